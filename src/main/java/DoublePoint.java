/**
 * Holds an x and y pair in doubles.
 */
class DoublePoint {
   double xPos, yPos;

   DoublePoint(double x, double y) {
      xPos = x;
      yPos = y;
   }
}
