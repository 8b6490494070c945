/**
 * Mutable pair of public ints x and y, set together.
 */
class IntPair {
 public int x,y;
 public IntPair(int x,int y) {
  this.x = x;
  this.y = y;
 }
}
