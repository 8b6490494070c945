import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BaseDialog extends Frame 
{
	public int width;
	public int height;
	public ScaledLayout layout;
	public ItemSpec[] items;
	public int itemCount;
	public boolean   shown = false;
	public ResizableGraphFrame owner;
	
	public int gap;
	
	public BaseDialog(String title, ResizableGraphFrame parent) 
	{
		// owner must be non-null; the constructor and showWindow dereference it.
		super(title);
		owner = parent;
		setTitle(title);
		gap = 12;
		devwin w = owner.owner.appWindow;
		setFont(devwin.lucidaFont);
		
		layout = new ScaledLayout();
		// Layout units come from gap, so 12 gives 12 pixel rows and 6 pixel columns.
		layout.unitHeight = gap;
		layout.unitWidth = gap/2;
		
		setLayout(layout);
		// The input method of a text field listens to the window too, and a window with listeners
		// gets no WINDOW_DESTROY in handleEvent; the close box closes the dialog here.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		// Holds at most 30 items; subclasses must not add more.
		items = new ItemSpec[30];
	}
	
	public void showWindow() 
	{
		// Opens at the owner canvas's top-left corner.
		Rectangle canvasBounds = owner.focusComponent.bounds();
		int x = canvasBounds.x;
		int y = canvasBounds.y;
		
		layout();
		move(x, y);
		setVisible(true);
		toFront();
		
		if(owner.hostControlId != 0) 
			shown = true;
	}
	
	void close()
	{
		items = null;
		hide();
		dispose();
	}
	
	public boolean readDoubleField(int controlId, double[] result, String errorMessage)
	{
		// Relies on component index equaling item index, which holds only if components are added
		// in items order.
		int index = indexOfId(controlId);
		if (index == -1)
			return false;
		
		TextField field = (TextField)getComponent(index);
		if (field == null)
			return false;
		String fieldStr = field.getText();
		try
		{
			// On failure result is left as it was and an error dialog is shown.
			result[0] = Double.parseDouble(fieldStr);
			return true;
		}
		catch(NumberFormatException e)
		{
			new ErrorDialog(errorMessage, "Error!", devwin.mainWindow, true);
			return false;
		}
		
	}
	
	public boolean readIntField(int controlId, int[] result, String errorMessage)
	{
		int index = indexOfId(controlId);
		if (index == -1)
			return false;
		
		TextField field = (TextField)getComponent(index);
		if (field == null)
			return false;
		String fieldStr = field.getText();
		try
		{
			result[0] = Integer.parseInt(fieldStr);
			return true;
		}
		catch(NumberFormatException e)
		{
			new ErrorDialog(errorMessage, "Error!", devwin.mainWindow, true);
			return false;
		}
		
	}
	
	/**
	 * Base version refuses, so OK on a dialog without an override closes nothing.
	 */
	public boolean applyChanges()
	{
		return false;
	}
	
	public boolean handleEvent(Event e) 
	{
		switch(e.id) 
		{
		case Event.WINDOW_DESTROY:
			close();
			return true;
		case Event.ACTION_EVENT:
			if (e.target instanceof Button)
			{
				int controlIndex = indexOfComponent((Component)e.target);
				if (controlIndex == -1)
					return super.handleEvent(e);
				
				//ok must've been pressed
				if (items[controlIndex].column == 1)
				{
					// A failed apply returns true without closing, so the user can correct the
					// input.
					if(!applyChanges())
						return true;
					owner.onLayoutChanged();
					owner.focusComponent.repaint();
				}
				// Any other button, e.g. Cancel, closes without applying.
				close();
				return true;
			}
		}
		return super.handleEvent(e);
	}
	
	public int indexOfComponent(Component c)
	{
		for (int i = 0; i < itemCount; i++)
		{
			if (getComponent(i) == c)
			{
				return i;
			}
		}
		return -1;
	}
	
	//returns the component index in the component list
	public int indexOfId(int id)
	{
		for (int i = 0; i < itemCount; i++)
		{
			if (items[i].column == id)
				return i;
		}
		return -1;
	}
	
}
