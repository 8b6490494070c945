/**
 * Mutable pair of ints with public fields.
 */
class IntPair {
 public int first,second;
 public IntPair(int i0,int i1) {
  first = i0;
  second = i1;
 }
}
