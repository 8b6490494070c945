/**
 * Pairs a byte code with a text label; both fields stay mutable.
 */
class ByteLabel {

    byte code;
    String label;

    public ByteLabel(byte code, String label) {
        this.code = code;
        this.label = label;
    }    
}
