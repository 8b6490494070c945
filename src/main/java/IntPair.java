/**
 * Mutable pair of ints with public fields.
 */
class IntPair {
 public int x,y;
 public IntPair(int i0,int i1) {
  x = i0;
  y = i1;
 }
}
