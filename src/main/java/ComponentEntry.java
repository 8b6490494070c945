/*
 * Holds an id, a label and a Swing component that the constructor leaves null.
 */
import javax.swing.JComponent;

class ComponentEntry {
    int id;
    String label;
    JComponent component;

    ComponentEntry(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
