import javax.swing.JTextArea;

/**
 * A text area that carries a reference to its MultiLineEdit, which stays null until set.
 */
class MultiLineTextArea extends JTextArea
 {
  MultiLineEdit editor=null;
  public MultiLineTextArea()
   { super();
    }
 }
