/*
 * Provides an undecorated window that passes every action, list selection and focus event it
 * receives straight on to the ClientWindow given at construction, so components inside it can use
 * this window as their listener while the client window does the handling. A close request hides
 * and then disposes it.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JWindow;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SubFrame extends JWindow implements ActionListener,  FocusListener, ListSelectionListener
{
	ClientWindow listener;
	
	public SubFrame(ClientWindow window)
	{
		listener = window;
		addWindowListener(
						 new WindowAdapter()
								 {
									 public void windowActivated(WindowEvent we)
									 {

									 }

									 // hide and release the window
									 public void windowClosing(WindowEvent we)

									 {
										SubFrame.this.setVisible(false);
										SubFrame.this.dispose();
									 }
								 }
		 );
	}

	public void actionPerformed(ActionEvent ae)
	{
		// Passed on unchanged, so the client window still sees the original source component.
		listener.actionPerformed(ae);
	}

	public void valueChanged(ListSelectionEvent lse)
	{
		listener.valueChanged(lse);
	}

	public void focusGained(FocusEvent fe)
	{
		listener.focusGained(fe);
	}

	public void focusLost(FocusEvent fe)
	{
		listener.focusLost(fe);
	}
}
