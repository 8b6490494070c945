/**
 * Copies the first three entries of each given array into new per-axis min, max and auto arrays;
 * shorter inputs throw.
 */
class ZoomState {

    double[] axisMin;
    double[] axisMax;
    int[] axisAuto;

    public ZoomState(double[] mins, double[] maxs, int[] autos) {
        axisMin = new double[3];
        axisMax = new double[3];
        axisAuto = new int[3];

        for (int i = 0; i < 3; i++) {
            axisMin[i] = mins[i];
            axisMax[i] = maxs[i];
            axisAuto[i] = autos[i];
        }
    }
    
}
