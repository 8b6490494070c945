/**
 * Keeps copies of the first three entries of each array; each input needs at least three elements.
 */
class ZoomState {

    double[] xValues;
    double[] yValues;
    int[] indexValues;

    public ZoomState(double[] xs, double[] ys, int[] indices) {
        xValues = new double[3];
        yValues = new double[3];
        indexValues = new int[3];

        for (int i = 0; i < 3; i++) {
            xValues[i] = xs[i];
            yValues[i] = ys[i];
            indexValues[i] = indices[i];
        }
    }
    
}
