/**
 * Holds an x and y pair in doubles.
 */
class ValueRange {
   double xPos, yPos;

   ValueRange(double x, double y) {
      xPos = x;
      yPos = y;
   }
}
