/**
 * Holds the minimum and maximum of a set's values.
 */
class ValueRange {
   double min, max;

   ValueRange(double min, double max) {
      this.min = min;
      this.max = max;
   }
}
