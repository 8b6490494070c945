import javax.swing.JTextArea;

/**
 * A text area that carries a reference to its LabeledEdit, which stays null until set.
 */
class CellWrapper extends JTextArea
 {
  LabeledEdit editor=null;
  public CellWrapper()
   { super();
    }
 }
