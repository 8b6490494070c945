/*
 * Builds a dialog window from a tab-separated definition sent by a server and keeps it in step
 * with that server in both directions. The constructor hands the definition to
 * parseWindowDefinition. That method fills dialogLayout with FieldLayout items and adds one
 * component per item to contentPanel, in the same order, so item index i and component i describe
 * the same control. The Swing listener methods and the older handleEvent turn user input into
 * command strings for sendCommand, which queues them on the shared single-thread sender.
 * handleCommand and the handle* methods apply server requests to controls found by id. A window is
 * a top-level frame, a panel placed in a slot of its parent window, or a page of a SheetWindow.
 * The static openWindows list and closeWindow track each window's life and close its children with
 * it.
 */
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.metal.MetalComboBoxButton;

class ClientWindow extends JFrame implements
	ActionListener,MouseListener, MouseMotionListener, KeyListener,
	FocusListener, ListSelectionListener,AdjustmentListener,MouseWheelListener
{	
	/**
	 * Capacity of the slots array; findLedById only scans the first slotCount entries.
	 */
	public static final int MAX_SLOTS=300;	
	/**
	 * Most recent confirm or yes/no dialog opened by handleCommand; it is static, so one dialog is
	 * shared by all windows and the reply is read from its result.
	 */
	public static ConfirmDialog confirmDialog=null;
	static File currentFile=null;
	/**
	 * Button chosen by the setLoadLocalButton command; its action starts LocalFileLoader.load
	 * instead of sending a command.
	 */
	static KeyButton loadLocalButton=null;
	// Sends the events one at a time, in the order they were made; its thread ends when idle.
	static final ExecutorService sender=new ThreadPoolExecutor(0,1,1,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
	/**
	 * Id of the slot in parentWindow that shows this window as an embedded panel; 0 means a
	 * top-level frame or a sheet page, since parseWindowDefinition resets it to 0 after creating a
	 * sheet.
	 */
	int parentSlotId;
	/**
	 * Parsed window definition; lookups by control id rely on its items being in the same order as
	 * contentPanel's components.
	 */
	DialogLayout dialogLayout=null;
	/**
	 * Extra frame created when the definition is borderless; getContentPane, setContentPane,
	 * doLayout and the input listeners are then redirected to it.
	 */
	SubFrame contentFrame=null;
	/**
	 * Set when the definition header carries "NF"; passed on to DialogLayout.
	 */
	boolean noFrame=false;
	/**
	 * Horizontal and vertical bars are added only to plain top-level frames; their values pan
	 * zoomLayout through adjustmentValueChanged.
	 */
	JScrollBar bottomScrollBar=null;
	JScrollBar rightScrollBar=null;
	ContentPanel contentPanel=null;
	public String serverHost; 
	/**
	 * Connection whose port identifies this window in every outgoing command; the bytes themselves
	 * are written through the main window's session.
	 */
	public SocketClient session;
	public String [] pendingTokens;
	public int pendingCount;
	/**
	 * Becomes true once in closeWindow and never goes back; it stops definition parsing,
	 * ACTION_EVENT handling and repeated closes.
	 */
	public boolean closed;    
	/**
	 * Counts WINDOW_DESTROY events so the lost-connection dialog in sendCommand only appears
	 * before the user has tried to close.
	 */
	public int closeCount=0;
	public String windowName;
	/**
	 * Read cursor into protocolData, shared by readIntField and readStringField; each call moves
	 * it past the field it read.
	 */
	public int readPos;
	/**
	 * Index of the tab that ended the last field read.
	 */
	public int fieldEnd; 
	/**
	 * Window definition with every backtick turned into a newline.
	 */
	public String protocolData;
	public MenuBar menuBar=null;
	public ClientWindow parentWindow;
	/**
	 * Windows opened from this one through OpenWindow; each removes itself in closeWindow.
	 */
	public Vector childWindows;
	public devwin appWindow;
	/**
	 * Fixed-size arrays paired with count fields; every find*ById method scans only the first
	 * count entries of its array.
	 */
	public ImageControl [] slots;
	public int slotCount; 
	public TableView [] tables; 
	public int tableCount;
	public ScrollCanvas [] pictures;
	public int pictureCount;
	public Graph2d [] graphs2d; 
	public int graph2dCount;
	public Graph3d [] graphs3d;
	public int graph3dCount;
	public TreeView [] trees;
	public int treeCount; 
	public HtmlPane [] pages;
	public int pageCount;
	/**
	 * Created on the first group call in handleCallFunction and dropped again when a grpEnd call
	 * arrives.
	 */
	public GroupController groupHandler;
	public ZoomLayout zoomLayout=null;
	public String deviceId;
	/**
	 * Last hovered control id, image cell, table cell and row; mouseMoved only updates tooltips or
	 * sends a debug report when one of them changes.
	 */
	public int lastControlId=0;
	public int lastSlotIndex=-1;
	public int lastHitCell=-1;
	public int lastHitRow=-1;
	/**
	 * Turned on when the definition's debug field is 1; mouseMoved then reports every hover change
	 * to the server.
	 */
	public boolean debugClicks=false;
	public boolean scrollable=false;
	/**
	 * ComponentEntry records created by setText with a TOOLTIP: prefix; mouseMoved only manages
	 * tooltips for ids found here.
	 */
	public Vector tooltips=null;
	public GraphLabel draggedControl=null;
	public String pendingCommand="";
	public OptionBoxTimer dialogOptions=null; 
	/**
	 * Component currently editing a table cell; the input handlers compare event sources with it
	 * to take the table-edit path instead of the normal one.
	 */
	Component cellEditor=null;
	String windowTitle;
	/**
	 * Set at the end of the constructor for child windows only; before that, sendCommand drops
	 * throttled clicks and mouseMoved and handleResizeDrag do nothing.
	 */
	boolean initialized=false;
	boolean sizeLocked=false;
	public int resizeHandleCount=0; 
	public ResizeHandle [] resizeHandles=null;
	public SheetWindow sheet=null;
	public IconScrollPane scrollPane=null;
	/**
	 * creationTime, lastClickTime and lastCommand feed the 500 ms click throttle in sendCommand;
	 * the sendCommand server command moves creationTime back 500 ms so its click gets through.
	 */
	long creationTime= System.currentTimeMillis();
	long lastClickTime = 0; 
	String lastCommand="";
	/**
	 * Colour-scheme key read from the definition and passed to LookAndFeels.applyColorScheme for
	 * each new control.
	 */
	String templateKey="g";
	/**
	 * True between the start of an icon drag and the mouse release; mouseReleased then sends the
	 * drop report and restores the cursor.
	 */
	boolean dragging=false;
	int mouseX=-1;
	int mouseY=-1;
	Vector listBoxes=null;
	ResizeHandle hoverHandle=null;
	ResizeHandle draggedHandle=null; 
	int selectedIndex=-1;
	boolean closing=false;
	boolean closePending=false;
	boolean showScrollbars=true;
	/**
	 * Slot in the parent's layout that hosts this embedded panel; its group link is cleared again
	 * in closeWindow.
	 */
	FieldLayout currentSlot=null; 
	/**
	 * Grid of panel cells; -1 in either size means no grid, and parseWindowDefinition then skips
	 * grid placement for child panels.
	 */
	int gridRows=-1;
	int gridCols=-1;
	int gridChildCount=0;
	int [] childWeights=null;
	boolean modalParent=false;
	int weight=0;
	int [] rowHeights=null;
	int [] rowOffsets=null;
	int[] initialRowHeights=null;	
	int[] initialRowOffsets=null;
	int[] colWidths=null;
	int[] colOffsets=null;
	int[] initialColWidths=null;
	int[] initialColOffsets=null;
	int lastVisibleCol=0;
	int lastVisibleRow=0;
	int nextGridRow=0;
	int nextGridCol=0;
	int gridRow=0;
	int gridCol=0;
	int preferredWidth=0;
	int preferredHeight=0;
	/**
	 * Main window ports are matched through session.port; findWindowById matches all other windows
	 * on windowId.
	 */
	Hashtable tokenMap=null;
	int mainPort=0;
	int windowId=0;
	/**
	 * Only printed in findControlIndex's diagnostic message.
	 */
	String lastText=""; 
	/**
	 * Every constructed window is added here, and closeWindow removes it; findWindowById searches
	 * this list.
	 */
	static Vector openWindows=new Vector(12,10);					
	
	/**
	 * The window named "MainWind" opens the session with port 0 and sends OPENWINDOW. Every other
	 * window reads its port from config and builds itself from the definition in the same config
	 * string.
	 */
	public ClientWindow(String serverHost, String name,
		ClientWindow parent, String config,  devwin appWin)
	{
		super(name);
		// Registered before anything can fail, so closeWindow can always find and remove it.
		openWindows.add(this);
		bottomScrollBar=new JScrollBar(JScrollBar.HORIZONTAL);
		rightScrollBar=new JScrollBar(JScrollBar.VERTICAL);
		this.serverHost=serverHost;
		closed=false;
		closeCount=0;
		windowName=name;
		parentWindow=parent;
		childWindows=new Vector(12,10);

		appWindow=appWin;
		slots=new ImageControl[MAX_SLOTS];
		slotCount=0;
		tables=new TableView[20];
		tableCount=0;  

		trees=new TreeView[10];
		treeCount=0;

		pages=new HtmlPane [10];
		pageCount=0;

		pictures=new ScrollCanvas[5];
		pictureCount=0;

		graphs2d=new Graph2d[5];
		graph2dCount=0;

		graphs3d=new Graph3d[5];
		graph3dCount=0;

		groupHandler=null;
     
		int port=0;     
		if (!windowName.equals("MainWind")) {
			// The port sits between ":PRT=" and the next colon; for ":PRT=5123:" prtAt+5 points at
			// '5' and the substring is "5123". Integer.parseInt throws NumberFormatException if
			// those characters are not a number.
			int prtAt = config.indexOf(":PRT=");
			int prtEnd = config.indexOf(":", prtAt + 5);
			port = Integer.parseInt(config.substring(prtAt + 5, prtEnd));
		}
		session=new SocketClient(port, this, config);
		if (windowName.equals("MainWind"))
		{
			// Sent before any definition exists; for the main window sendCommand takes the branch
			// that adds visibility and never throttles.
			sendCommand("OPENWINDOW:DEV=fictivdevice:TYP=fictivtype",0,false);			
			Dimension d = getToolkit().getScreenSize();
			// Places the frame's top-left corner at the centre of the screen.
			move(d.width/2,d.height/2);
			// An embedded main window, or one without a port, stops here with no close listener
			// attached and initialized still false.
			if (devwin.embedded || (session.port == 0)) {			
				return;
			}
		}
		if (!windowName.equals("MainWind"))
		{
			// The definition travels on one line with backticks in place of newlines, so they are
			// turned back before parsing.
			protocolData=config.replace ('`', '\n');
			parseWindowDefinition();
		}
		// Closing is left to the WINDOW_DESTROY branch of handleEvent, so the server is told
		// before the window goes away.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		WindowAdapter l = new WindowAdapter () {
			@Override
			public void windowClosing(WindowEvent e) {
				// Turns the Swing close into an old-style AWT event so the handleEvent close logic
				// runs.
				ClientWindow.this.postEvent(new Event(this, Event.WINDOW_DESTROY, null)); 
			}
		};
		// Sheet pages listen on their sheet frame, because that is the frame the user closes.
		if (sheet == null)
			addWindowListener(l);
		else 
			sheet.addWindowListener(l);
		if (windowName.equals("MainWind"))
			return;
		// Only windows that got past parsing accept throttled clicks and mouse moves.
		initialized=true; 
	}
     
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd;
		int id=-1;
		int lind =1;
		cmd="CLICK";   
		boolean ctrlKey=false;
		Object source = ev.getSource();
		KeyButton k;
		if (source instanceof JMenuItem) { 
			// Every JMenuItem this class creates is a MenuItemCommand, so the cast holds for menus
			// built by buildMenu and popupMenu.
			MenuItemCommand mi = (MenuItemCommand) source;    
			// 1234567 is the id of the "Exit Client" item that handleCommand adds for new
			// sessions; it closes the main session and ends the process instead of messaging the
			// server.
			if (mi.commandId == 1234567) {
				System.out.println("Client exit requested");
				if (devwin.mainWindow.session != null) devwin.mainWindow.session.close();   
				System.exit(0);
			}
			sendCommand("MENU:IDN="+mi.commandId,0,false); 			
			return ;
		}    
		if (source instanceof KeyButton)
		{
			k=(KeyButton)source;
			// Buttons that host a table, a scroll canvas or an image panel in a negative mode
			// report themselves through the mouse handlers, so the action is ignored here.
			if (k.table != null) return;
			if (k.scrollCanvas != null) return;
			if ((k.content != null) && (k.content.mode < 0)) return; 
			if (k.clickCount == 0) lind =1;
			ctrlKey=true;
			id=k.item.id;
		} 
		else if (source instanceof CheckBoxIcon)
		{
			id=((CheckBoxIcon)source).item.id;
			sendCommand(cmd+":IDN="+id, 0,ctrlKey);
			return ;
		}
		else if (source instanceof RadioButton)
		{				
			RadioButton  r = (RadioButton) source;    
			// The radio group's range is selected again before reporting, and the report carries
			// that range as XCO and YCO.
			r.selectRange(r.selectedFrom, r.selectedTo); 
			id=r.item.id;      			     
			sendCommand(cmd+":IDN="+id+":XCO="+
			     r.selectedFrom+":YCO="+r.selectedTo, 0,false);				    			
			return ;
		}
		else if (source instanceof ComboBox)
		{
			ComboBox  c = (ComboBox ) source;
			// armed is false while code changes a combo's items or selection (clearListBox,
			// setIndex, initCombo, selectComboEx), so those changes send nothing.
			if (!c.armed) return ;
			if ((c == cellEditor)) 
			{
				//treat the combo box like a cell editor
				String s=(String) c.getSelectedItem();
				boolean modified=false;
				// The server is only told when the chosen text differs from the cell's previous
				// text; a cell with null text counts as unchanged.
				if ((c.selection.text != null) && !c.selection.text.equals(s))
					modified=true;
				c.selection.text=s; 
				c.selection.row.owner.measureCell(c.selection, true, -1, c.selection.width); 
				// Row and column are read before endEdit is called, and the TBLED message carries
				// them.
				int editRow=c.selection.row.owner.editRow;   
				int editCol=c.selection.row.owner.editCol;   
				c.selection.row.owner.endEdit(true);  
				if (modified)
					sendCommand("TBLED:IDN="+c.selection.row.owner.componentId+":YCO="+editRow+":XCO="+editCol+":DSC="+c.selection.text+":LND="+c.getSelectedIndex()   , 0,false);
				return;
			}
			id=c.item.id; 			
			sendCommand(cmd+":IDN="+id+":LND="+c.getSelectedIndex(), 0,false);
			return ;
		}		
		sendCommand(cmd+":IDN="+id, 0,ctrlKey);		
	}
 
	@Override
	public void keyPressed(KeyEvent ev)
	{
		String s;
		LineEdit textField;
		PasswordField passwordField;	
		Object source = ev.getSource();      
		if (source instanceof LineEdit)
		{ 
			textField = (LineEdit)source;
			// A field that is editing a table cell is handled by keyReleased on Enter, so key
			// presses here are ignored.
			if (textField == cellEditor) return ;
			// Controls with id 0 or below are not reported to the server.
			if (textField.item.id <= 0)
				return; 
			if (textField.edited)
			{
				if (devwin.collaboration) {    
					s=textField.getText();                                  
					sendCommand("CLONE3D:\tedit\t"+textField.item.id +
					    "\t" + s + "\t", 0,false);  
				}
				return ;
			}

			textField.edited = true;
			s="CLICK:IDN="+textField.item.id; 
			sendCommand(s, 5,false);

			if (devwin.collaboration) {  
				s=textField.getText();                                  
				sendCommand("CLONE3D:\tedit\t"+textField.item.id +
				    "\t" + s + "\t", 0,false);  
			}      
		}
		else if (source instanceof PasswordField)
		{
			passwordField = (PasswordField)source;
			if (passwordField == cellEditor) return ;
			if (passwordField.item.id <= 0)  return;
			if (passwordField.edited)
			{
				if (devwin.collaboration) {    
					s=passwordField.getText();                                  
					sendCommand("CLONE3D:\tedit\t"+passwordField.item.id +
					    "\t" + s + "\t", 0,false);  
				}
				return;
			}
			passwordField.edited = true;
			sendCommand("CLICK:IDN="+passwordField.item.id , 5,false);
			if (devwin.collaboration) {     
				s=passwordField.getText();                                  
				sendCommand("CLONE3D:\tedit\t"+passwordField.item.id +
				    "\t" + s + "\t", 0,false);  
			}
		}
		else if (source instanceof MultiLineTextArea)
		{
			MultiLineTextArea  wrapper = (MultiLineTextArea)source ;
			if (wrapper.editor == cellEditor) return ;
			if (wrapper.editor.item.id <= 0)
				return;
			if (wrapper.editor.edited)
			{   
				if (devwin.collaboration) 
				{
					s = wrapper.editor.getText(); 
					sendCommand("CLONE3D:\tedit\t"+wrapper.editor.item.id +
					    "\t" + s + "\t", 0,false); 
				}
				return ;
			}			
			wrapper.editor.edited = true;
			s="CLICK:IDN="+wrapper.editor.item.id ; 
			sendCommand(s, 5,false);
				
			if (devwin.collaboration) {
				s = wrapper.editor.getText();						
				sendCommand("CLONE3D:\tedit\t"+wrapper.editor.item.id +
				    "\t" + s + "\t", 0,false);
			} 
		}
		else if ((source instanceof KeyButton) && (ev.getKeyChar() == '\n'))
		{   //Enter presses the button
			KeyButton kb = (KeyButton) source; 
			kb.pressed=true;   
			if ((kb.content != null) && (kb.content.mode >= 0))				
			{
				if (kb.content.theme == 0)
					kb.content.mode=1;
				else {
					if (kb.content.mode > 0)
						kb.content.mode=0;
					else kb.content.mode=1;
				}
			} 
			kb.repaint();
			return ;      
		}
		TableView table=null;
		GraphLabel label;
		ScrollCanvas picture=null;
		if (source instanceof KeyButton)
		{
			KeyButton k = (KeyButton) source; 
			table = k.table; 
			picture = k.scrollCanvas;
		}
		else if (source instanceof GraphLabel)
		{ 
			label = (GraphLabel) source;
			table = label.table; 
			picture = label.picture; 
		}
		else if (source instanceof ClientWindow)
		{
			ClientWindow win= (ClientWindow) source; 
			TableView lastTable = null;
			ScrollCanvas  lastPicture = null;
			for (int i= 0;i<win.tableCount;i++)
			{
				lastTable = win.tables[i];
				if ((lastTable.canvas instanceof GraphLabel) && lastTable.canvas.isEnabled())
				{ 
					table = lastTable;
					break;
				} 
			}
			if (win.pictures != null)
				for (int i = 0;i<win.pictureCount;i++)
				{
					lastPicture = win.pictures[i];
					if ((lastPicture.canvas instanceof GraphLabel) && lastPicture.canvas.isEnabled())
					{
						picture = lastPicture;
						break;
					}
				}
			if ((table == null) &&
			    (lastTable != null) &&
			    lastTable.canvas.isEnabled() && !(lastTable.canvas.hasFocus()))
				table = lastTable;
			if ((picture == null) && 
			    (lastPicture != null) && 
			    lastPicture.canvas.isEnabled() && !(lastPicture.canvas.hasFocus()))
				picture = lastPicture;
		}
		if (table != null)
			table.handleKey(ev.getKeyCode());
		else if (picture != null)
			picture.handleKey(ev.getKeyCode());
	}
     
	@Override
	public void keyReleased(KeyEvent ev)
	{
		String text; 
		int id;
		LineEdit textField;
		PasswordField passwordField;
		Object source = ev.getSource();      
		if ((source instanceof KeyButton) && (ev.getKeyChar() == '\n'))
		{   //Enter presses the button
			KeyButton kb = (KeyButton) source; 
			kb.pressed=false;
			if ((kb.content != null) && (kb.content.mode >= 0) 
			    && (kb.content.theme == 0))			{
			    // Only theme 0 buttons are momentary; toggle themes keep the state that keyPressed
			    // gave them.
			    kb.content.mode=0; 
			}    
			kb.repaint();
			// doClick triggers actionPerformed, which sends the button's CLICK.
			kb.doClick();
		}      
		else if (((source instanceof LineEdit) || 
		     (source instanceof PasswordField) || 
		     (source instanceof MultiLineEdit)) && 
		    (ev.getKeyChar() == '\n')) 
		{             
			text=""; id=0; 
			textField = null;
			if (source instanceof LineEdit) {  
				textField = (LineEdit)source; 
				text=textField.getText(); 
				id = textField.item.id ;				
			} else if (source instanceof PasswordField) {   
				passwordField = (PasswordField)source;   
				text=passwordField.getText();				
				id = passwordField.item.id ;		    			
			} else if (source instanceof MultiLineEdit) {
				MultiLineEdit labeledEdit = (MultiLineEdit)source ;    
				text=labeledEdit.getText(); 			
				id = labeledEdit.item.id; 
			}		
			// For a cell editor, textField is set only when the source is a LineEdit, and the cell
			// is re-measured and the edit closed before anything is sent.
			if (source == cellEditor)
			{
				boolean modified=false;
				if ((textField.cell.text != null) && !(textField.cell.text.equals(text)))
					modified=true; 	
				textField.cell.text=text; 
				textField.cell.row.owner.measureCell(textField.cell, true, -1, textField.cell.width); 
				textField.cell.row.owner.endEdit(true); 
				// TBLED is sent only for real changes, and only when the table is not in
				// autoCommit mode, which handleTableEditCell sets for "STRONG" edits.
				if (modified && (!textField.cell.row.owner.autoCommit))
					sendCommand("TBLED:IDN="+textField.cell.row.owner.componentId+":YCO="+textField.cell.row.owner.editRow+":XCO="+textField.cell.row.owner.editCol+":DSC="+textField.cell.text , 0,false);
			}
			else sendCommand("TBLED:IDN="+id+":DSC="+text , 0,false); 
		} 	
	}
	
	@Override
	public void keyTyped(KeyEvent ev) {}

	@Override
	public void focusGained(FocusEvent ev)
	{
		Object source = ev.getSource();      
		if (source instanceof KeyButton)  {              
			KeyButton k = (KeyButton)source ;        
			k.focused=true;
		}        
	}
     
	@Override
	public void focusLost(FocusEvent ev)
	{
		Object source = ev.getSource();      
		if (source instanceof KeyButton) {
			KeyButton k = (KeyButton)source ;        
			k.focused=false;
		}        
	}
    
	@Override
	public void mousePressed(MouseEvent ev)
	{      
		mouseX=ev.getX();
		mouseY=ev.getY();
		int [] cellOut=new int[1];
		int [] rowOut=new int[1];   
		Object source = ev.getSource();      
		KeyButton k;
		GraphLabel label;
		if (source instanceof KeyButton)
		{
			k = (KeyButton)source;
			if (!k.isEnabled()) return;
			k.pressed=true;   
			k.clickCount=ev.getClickCount();
			if (k.table != null)
				k.table.hitTest(ev.getX(), ev.getY(), 0, false, rowOut, cellOut);
			else if (k.scrollCanvas != null)
				k.scrollCanvas.handleMouse(ev.getX(), ev.getY(), 0, false, rowOut);
			else if (k.dialog != null && (k.dialog instanceof ResizableGraphFrame))
				((ResizableGraphFrame)k.dialog).mousePressed(ev); 
			else if (k.content != null)
			{
				if (k.content.mode >= 0)
				{
					if (k.content.theme == 0)
						k.content.mode=1;
					else {
						if (k.content.mode > 0)
							k.content.mode=0;
						else k.content.mode=1;
					}
					k.repaint();
				}
				else if ((k.content.mode == -2) && (ev.getButton() == MouseEvent.BUTTON3))
					sendCommand("RCLICK:IDN="+k.item.id+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND=-1:WID=-1:HIG=-1" , 0,true);
			}
		}
		else if (source instanceof GraphLabel)
		{
			label = (GraphLabel)source;
			if (!label.isEnabled()) return;  
			if (label.table != null)
			{
				label.table.hitTest(ev.getX(), ev.getY(), 0, false, rowOut, cellOut);
				label.repaint();
			}
			else if (label.picture != null)
			{
				label.picture.handleMouse(ev.getX(), ev.getY(), 0, false, rowOut);
				label.repaint();
			}
			else if ((label.owner != null) && (label.owner instanceof ResizableGraphFrame))
				((ResizableGraphFrame)label.owner).mousePressed(ev); 
			else if (label.imageControl != null && label.imageControl.mode >= 0) 
			{
				if (label.imageControl.theme == 0)	label.imageControl.mode=1;
				else{
					if (label.imageControl.mode > 0)
						label.imageControl.mode=0;
					else label.imageControl.mode=1;
				}
				label.repaint() ;
			}
		} 		
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{      
		// The pressed table is kept in a static field, because the release may arrive on a
		// different component than the press.
		if (TableView.lastPressedView != null)
			TableView.lastPressedView.releaseMouse();
		if (ScrollCanvas.active != null)
			ScrollCanvas.active.repaintArrows(); 
		setCursorType(Cursor.DEFAULT_CURSOR);
		if (dragging)
			contentPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));     
		int [] cellOut=new int[1];
		int [] rowOut=new int[1];	
		Object source = ev.getSource();      
		KeyButton k;
		GraphLabel label; 
		if (source instanceof KeyButton)
		{
			k = (KeyButton) source; 
			k.pressed=false;
			if ((k.dialog != null) && (k.dialog instanceof ResizableGraphFrame))
				((ResizableGraphFrame)k.dialog).mouseReleased(ev);
			else if (k.table != null)
				k.table.hitTest(ev.getX(), ev.getY(), ev.getClickCount(), false, rowOut, cellOut);
			else if (k.scrollCanvas != null)
				k.scrollCanvas.handleMouse(ev.getX(), ev.getY(), ev.getClickCount(), false, rowOut);
			else if (k.content != null)
			{
				if (k.content.mode >= 0)
				{
					if (k.content.theme == 0)
					{ k.content.mode=0;
						k.repaint();
					}
				} 
				else if ((k.content.mode == -2) && dragging)
				{
					dragging=false; 
					sendCommand("CLICK:IDN="+k.item.id+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND="+998 +":WID="+(-1)+":HIG="+ (-1), 0,true);
				}
			}
		}		
		else if (source instanceof GraphLabel)
		{
			label = (GraphLabel)source; 
			if ((label.owner != null) && (label.owner instanceof ResizableGraphFrame))
				((ResizableGraphFrame)label.owner).mouseReleased(ev);
			else if (label.table != null)
				label.table.hitTest(ev.getX(), ev.getY(), ev.getClickCount(), false, rowOut, cellOut);
			else if (label.picture != null)
				label.picture.handleMouse(ev.getX(), ev.getY(), ev.getClickCount(), false, rowOut);
			else if (label.imageControl != null && (label.imageControl.mode >= 0) && 
			    (label.imageControl.theme == 0)) {
				label.imageControl.mode=0;
				label.repaint();
			}
		}
		// Cleared on every release, so a drag never outlives the button press.
		dragging=false;
	}
        
	@Override
	public void mouseEntered(MouseEvent ev)
	{
		Component source = (Component) ev.getSource();
		KeyButton k;
		if (source instanceof KeyButton)
		{
			k=(KeyButton) source;
			// Hover highlighting applies only to enabled image buttons in mode -1.
			if (k.content != null && k.isEnabled() && (k.content.mode == -1))
			{
				k.content.hovered=true;
				k.repaint();
			}
		}
	}
     
	@Override
	public void mouseExited(MouseEvent ev)
	{
		Component source = (Component) ev.getSource();
		KeyButton k;
		if (source instanceof KeyButton)
		{
			k=(KeyButton) source;
			if (k.content != null && k.isEnabled() && (k.content.mode == -1))
			{
				k.content.hovered=false;
				k.repaint();
			}
		}
	}
     
	@Override
	public void mouseClicked(MouseEvent ev)
	{          
		int cellWidth,cellHeight,hit,lind;
		String s,cmd;
		Object source = ev.getSource();
		KeyButton k;   
		ListBox list;
		GraphLabel label;
		if (source instanceof ListSelectorHost)
		{
			list=((ListSelectorHost)source).control;
			list.selectedIndex=list.list.getSelectedIndex();
			lind =1;
			s="CLICK";
			// A click count of 2 or more switches the report to DCLICK with LND 2.
			if (ev.getClickCount( ) >= 2)
			{
				lind =2;
				s="DCLICK";
			}
			// Lists without a positive id keep their selection locally and send nothing.
			if (list.item.id > 0)
			{
				lind =1;
				sendCommand(s+":IDN="+list.item.id+":LND="+
				    list.selectedIndex , 0,false); 
			}
		}
		else if (source instanceof KeyButton)
		{
			k=(KeyButton) source;
			if (!k.isEnabled()) return;
			// Only image buttons in negative modes report clicks here; other buttons report
			// through actionPerformed.
			if ((k.content != null) && (k.content.mode < 0))
			{
				cellWidth=-1;
				cellHeight=-1;
				hit=k.content.hitTest(ev.getX(), ev.getY());
				if (hit != -1)
				{
					cellWidth=k.content.cells[hit].cellWidth;
					cellHeight=k.content.cells[hit].cellHeight;
				}
				if (ev.getClickCount( ) <= 1)
					cmd="CLICK:IDN=";
				else cmd="DCLICK:IDN=";
				sendCommand(cmd+k.item.id+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND="+hit
				    +":WID="+cellWidth+":HIG="+cellHeight, 0,true);
			}
		}
		else if (source instanceof GraphLabel)
		{
			label=(GraphLabel) source;
			if (!label.isEnabled()) return;
			if (label.imageControl != null) 
			{
				cellWidth=-1;
				cellHeight=-1; 
				hit=label.imageControl.hitTest(ev.getX(), ev.getY());
				if (hit != -1)
				{
					cellWidth=label.imageControl.cells[hit].cellWidth;
					cellHeight=label.imageControl.cells[hit].cellHeight;
				}
				if (ev.getClickCount( ) <= 1)
					cmd="CLICK:IDN=";
				else cmd="DCLICK:IDN=";
				sendCommand(cmd+label.spec.id+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND="+hit
				    +":WID="+cellWidth+":HIG="+cellHeight, 0,true);
			}
		} 	
	}
		
	@Override
	public void mouseDragged(MouseEvent ev)
	{
		KeyButton k; 
		Object source = ev.getSource();      
		if (source instanceof KeyButton)
		{
			k = (KeyButton) source;
			if (k.table != null)
				k.table.handleMouseDown(ev.getX(), ev.getY(),false);
			else if (k.scrollCanvas != null)
				k.scrollCanvas.dragThumb(ev.getX(), ev.getY(),false);
			else if ((k.content != null) && (k.content.mode == -2) 
			    && !dragging)
			{
				// dragging stops later drag events from sending the start message again;
				// devwin.dragSource lets a MOVE_ICON command reach this window.
				dragging =true;
				devwin.dragSource = k.item;
				contentPanel.setCursor(new Cursor(Cursor.MOVE_CURSOR));
				sendCommand("CLICK:IDN="+k.item.id+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND="+997 +":WID="+(-1)+":HIG="+ (-1), 0,true);
			}
		}
		else if (source instanceof GraphLabel)
		{
			GraphLabel label= (GraphLabel) source;
			if (label.table != null)
				label.table.handleMouseDown(ev.getX(), ev.getY(),false);
			else if (label.picture != null)
				label.picture.dragThumb(ev.getX(), ev.getY(),false);
		}
	}
     
	@Override
	public void mouseMoved(MouseEvent ev)
	{  
		if (!initialized) return;  
		Object source = ev.getSource();
		FieldLayout layout=null;  
		KeyButton k; 
		GraphLabel label;                      
		if (source instanceof KeyButton)
		{
			k = (KeyButton) source;
			layout=k.item;   
			if ((k.dialog != null) && (k.dialog instanceof ResizableGraphFrame))
			{
				((ResizableGraphFrame)k.dialog).onMouseMoveAt(ev);
			}
			else if (k.table != null)
			{
				k.table.handleMouseDown(ev.getX(), ev.getY(),true);
			}
			else if (k.scrollCanvas != null)
			{                         
				k.scrollCanvas.dragThumb(ev.getX(), ev.getY(),true);
			}
		}
		else if (source instanceof GraphLabel)
		{
			label = (GraphLabel) source; 
			layout=label.spec; 
			if ((label.owner != null) && (label.owner instanceof ResizableGraphFrame))
			{
				((ResizableGraphFrame)label.owner).onMouseMoveAt(ev);
			}
			else if (label.table != null)
			{  
				label.table.handleMouseDown(ev.getX(), ev.getY(),true);
			}
			else if (label.picture != null)
			{   	
				label.picture.dragThumb(ev.getX(), ev.getY(),true);
			}
		}
		else if (source instanceof MetalComboBoxButton)
		{ 
			// The arrow button inside a combo box reports moves for its parent combo.
			layout=((ComboBox)(((MetalComboBoxButton)source).getParent())).item;
		} 
		Hotspot hotspot = null;
		int id=-1;
		TableView table=null;
		ScrollCanvas picture=null;
		int [] cellOut=new int[1];
		int [] rowOut=new int[1];
		int hitIndex=-1;
		int hitWidth=-1;
		int hitHeight=-1;
		// Other sources are looked up by position in contentPanel; the size check guards against
		// components with no layout item.
		if (layout == null)
		{ 
			int idx=findComponentIndex((Component)source);
			if ((idx >= 0) && (idx < dialogLayout.items.size()))
			{	
				layout=(FieldLayout)dialogLayout.items.elementAt(idx);
				id = layout.id;			
			}
		}
		else id=layout.id; 		
		if ((layout != null) && (layout.id > 0))
		{         
			mouseX = ev.getX();
			mouseY = ev.getY();
			int hitRow=-1;
			int hitCell=-1;
			ImageControl ledPanel = findLedById(layout.id); 
			if (ledPanel != null)
			{
				hitIndex=ledPanel.hitTest(mouseX,mouseY);
				if (hitIndex != -1)				
				{   
					hotspot = ledPanel.cells[hitIndex];
					hitWidth = ledPanel.cells[hitIndex].cellWidth;  
					hitHeight = ledPanel.cells[hitIndex].cellHeight; 
				}				
			}			  
			else if ((table = findTableById(layout.id)) != null)			   
			{     
				// A combo box used as a cell editor is closed as soon as the mouse moves over its
				// table.
				if ((cellEditor != null) && (cellEditor instanceof ComboBox))
					table.endEdit(true);
				table.hitTest(mouseX, mouseY, 0, true, rowOut, cellOut);
				hitRow = rowOut[0];  
				hitCell = cellOut[0]; 
				// For tables the debug report's WID and HIG carry the hit cell and row, not a
				// size.
				hitWidth = hitCell;     
				hitHeight = hitRow; 
				// When the hit test misses, the last cell and row are kept, so the tooltip stays
				// on the previous cell.
				if ((hitWidth == -1) || (hitHeight == -1))
				{
					hitCell=lastHitCell;  
					hitRow=lastHitRow;
				}			     
			}
			else if ((picture=findPictureById(layout.id)) != null)			   
			{     
				picture.handleMouse(mouseX, mouseY, 0, true,rowOut);
				hitRow = rowOut[0];  
				hitHeight=hitRow;  
				if (hitHeight == -1)
				{ 
					hitRow=lastHitRow;
				}			     
			}  		
			// Work is done only when tooltips or debugging are in use and the hovered control,
			// cell or row changed since the last move.
			if ((debugClicks || (tooltips != null)) &&
			    ((lastControlId != layout.id) || 
			    (lastSlotIndex != hitIndex) || 
			    (lastHitCell != hitCell) || (lastHitRow != hitRow)))
			{		
				// Debug reports skip ids of 2 or less and 32767 or more, the same range
				// findControlAt skips. They use raw pixel coordinates, not fontScale units.
				if (debugClicks && (layout.id > 2) && 
				    (layout.id < 32767))
					sendCommand("DCLICK:IDN="+layout.id+":SCR=9999"+":XCO=" + (mouseX)+ ":YCO=" +(mouseY)+ ":LND="+ hitIndex+":WID="+hitWidth+":HIG="+ hitHeight, 0,true);  
				lastControlId=layout.id;
				lastSlotIndex=hitIndex; 
				lastHitCell=hitCell; 
				lastHitRow=hitRow;       					     
				if (findTooltipEntry(layout.id) != null)
				{
					// charFlag records that a tooltip was last cleared with dismiss delay 0; the
					// next time a tooltip applies, the delay is set back to 3000 ms.
					if (devwin.charFlag)
					{
						ToolTipManager.sharedInstance().setDismissDelay(3000);
						devwin.charFlag = false;
					}    
					// Tooltip text is only reassigned for components marked dirty, which happens
					// when setText with TOOLTIP: changed their per-item tips.
					if (((table != null) && table.dirty) ||  ((picture != null) && picture.dirty)||
					    ((ledPanel != null) && ledPanel.dirty))				    
					{
						if (table != null)
						{ 
							ItemList row;
							TableCell tableCell;
							if (((row = table.getRow(lastHitRow)) != null) &&
							    ((tableCell = row.getItem(lastHitCell)) != null) && 
							    (tableCell.tooltip != null) &&
							    !tableCell.tooltip.equals("")) {
								table.canvas.setToolTipText(tableCell.tooltip);    
							} else {
								table.canvas.setToolTipText("");
								// An empty tip with dismiss delay 0 hides any tooltip still
								// showing for a cell that has none.
								ToolTipManager.sharedInstance().setDismissDelay(0);
								devwin.charFlag = true;
							}	 
						}
						else if  (picture != null)
						{
							ElementInfo item = picture.itemAt(lastHitRow);   
							if ((item != null) && (item.label != null) &&  
							    !item.label .equals(""))
								picture.canvas.setToolTipText(item.label);    
							else {
								picture.canvas.setToolTipText("");
								ToolTipManager.sharedInstance().setDismissDelay(0);
								devwin.charFlag = true;	 
							}
						}
						else if  (ledPanel != null)
						{
							if ((hotspot != null) && (hotspot.tag != null) && 
							    !hotspot.tag.equals(""))
								ledPanel.component.setToolTipText(hotspot.tag);    
							else {
								ledPanel.component.setToolTipText("");
								ToolTipManager.sharedInstance().setDismissDelay(0);
								devwin.charFlag = true;	 
							}
						}
					}
				}       
			}
		}
		else {
			// Leaving a known control resets the remembered cell and row, so re-entering the same
			// control counts as a change.
			lastSlotIndex = -1;
			lastControlId=id;                
			lastHitCell=-1; 
			lastHitRow=-1;    
		}
	} 
     
	@Override
	public void valueChanged(ListSelectionEvent ev)
	{
		ListBox list;
		int newIndex;   
		Object source = ev.getSource();
		if (source instanceof ListSelectorHost)
		{
			list = ((ListSelectorHost)source).control; 
			newIndex=list.list.getSelectedIndex();
			if (newIndex != -1)
			{
				list.selectedIndex=newIndex;
				try {       
					list.list.ensureIndexIsVisible(list.selectedIndex);
				}catch (Exception e){System.out.println("Exception in ListBox valueChanged");}
			}		     
		}
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent ev)
	{
		// The scroll bar value is used as a percentage of the layout size: with bounds width 800
		// and value 25, offsetX becomes 200.
		if (ev.getAdjustable().getOrientation() == Adjustable.HORIZONTAL)
			zoomLayout.offsetX = zoomLayout.bounds.width * ev.getValue()/100; 		
		else zoomLayout.offsetY = zoomLayout.bounds.height * ev.getValue()/100;      
		contentPanel.doLayout();
	}
     
	public void setSizeLocked(boolean value)
	{
		sizeLocked=value; 
		// Nothing changes when the frame's resizable state already matches the request.
		if (isResizable() == !value) return ;
		if (parentSlotId == 0)
			setResizable(!value);
		else if (scrollPane.isVisible())
		{
			scrollPane.setVisible(false);
			scrollPane.setVisible(true);
		}     
		if (!devwin.boundsFix || (parentSlotId != 0)) return;
		Rectangle r = getBounds();
		if (value)                   
			setBounds((int)r.getX(), (int)r.getY(), (int)r.getWidth() - 11,
			    (int)r.getHeight() -15);		
		else setBounds((int)r.getX(), (int)r.getY(), (int)r.getWidth() + 11,
			(int)r .getHeight() + 15);		
	}

	void refreshGraphs3d()
	{
		if (!devwin.refreshActions || (graph3dCount == 0)) return;
		for (int i = 0;i< graph3dCount;i++)
		{
			Graph3d graph = graphs3d[i];
			if (graph.canvas instanceof RefreshablePanel)
				((RefreshablePanel)(graph.canvas)).refresh(); 
		}                     
	}

	public void setWindowFont(Font font) { contentPanel.setFont(font); }    

	/**
	 * Adding or removing components at an index shifts the indexes of the ones after it, which
	 * must keep matching dialogLayout.items for id lookups.
	 */
	public Component addComponent(Component comp)  {   
		return contentPanel.add(comp); 
	}

	public Component addNamedComponent(String name, Component comp)
	{
		return contentPanel.add(name, comp);
	}
  
	public Component addComponentAt(Component comp, int index)  {           
		return contentPanel.add(comp, index); 
	}

	public void removeComponentAt(int index)  {
		contentPanel.remove(index);
	} 

	public void removeComponent(Component comp)   
	{
		contentPanel.remove(comp);  
	}
	
	public LayoutManager getContentLayout()   { 
		return contentPanel.getLayout(); 
	} 
	
	public void setContentLayout(LayoutManager layout )  { 
		contentPanel.setLayout(layout); 
	}	
	public void setContentBackground(Color c ) { contentPanel.setBackground(c); }   
	
	/**
	 * Index-based access to contentPanel's children, used with indexes from findControlIndex.
	 */
	public Component getComponentAt(int index)         
	{
		return contentPanel.getComponent(index); 
	}
	
	public int getContentComponentCount()    
	{
		return contentPanel.countComponents(); 
	}
	
	public Insets getContentInsets()  
	{
		return contentPanel.insets(); 
	}
	
	public Dimension getContentSize() {
		return contentPanel.getSize( );
	}
	
	public void setCursorType(int type) {
		// Sheet pages set the cursor on their sheet frame, because that is the visible window.
		if (sheet == null)
			setCursor(type);
		else sheet.setCursor(type); 
	} 

	public int findControlAt(MouseEvent me)
	{
		FieldLayout slot; 
		Component component;
		Rectangle r; 
		int dx,dy;    
		for (int i=0;i<dialogLayout.items.size();i++)
		{
			slot=(FieldLayout)dialogLayout.items.elementAt(i);
			component =slot.component;
			if (component == draggedControl) continue;
			if ((slot.id  <= 2) || (slot.id >= 32767))     
				continue;
			// Component bounds are in the parent's coordinates, so the event point is expected in
			// the same space.
			r = component.bounds();
			if (r.inside(me.getX(),me.getY()))
			{ 
				if ((component instanceof KeyButton) ||
				    (component instanceof ComboBox) ||
				    (component instanceof LineEdit) ||
				    (component instanceof ComboBox))
				{
					dx=me.getX()-r.x;
					dy=me.getY()-r.y;  
					sendCommand("DCLICK:IDN="+slot.id +":SCR=9999"+":XCO=" + (dx)+ ":YCO=" + (dy)+ ":LND=-1:WID=-1:HIG=-1" ,0,true);
				}
				return slot.id ;
			}  	
		}   
		return  -1;
	} 
    
	public int hitTestEvent(MouseEvent me) { return  -1; }
	
	public void buildMenu(int[] cursor, String[] tokens,Object parent)
	{
		String [] parts= tokens[cursor[0]++].split("::");
		String caption=parts[0];
		int childCount=Integer.parseInt(parts[1]); 
		int id=Integer.parseInt(parts[2]); 
		// Only the first '&' is removed: "Save &As" becomes "Save As".
		int i=caption.indexOf('&',0);    
		if (i != -1)
		{   //caption has a mnemonic key like:OPEN &file
			if (i == 0)
				caption=caption.substring(1);
			else 				
				caption=caption.substring(0,i)+caption.substring(i+1); 			
		}
		if (caption.charAt(0) == '!')
			caption=caption.substring(1);   
		// Top-level entries always become JMenus, even with no children, because a menu bar only
		// holds menus.
		if ((childCount == 0) && !(parent instanceof JMenuBar))
		{
			JMenu menu=(JMenu)parent;
			if (caption.equals("!separator"))
				menu.addSeparator();
			else if (caption.equals("separator")) {
				menu.addSeparator();
			}	
			else {  
				menu.add(new MenuItemCommand(caption,id,this));  
			}
		} 
		else
		{
			JMenu menu = new JMenu(caption);
			if (parent instanceof JMenuBar)
				((JMenuBar)parent).add(menu);
			else if (parent instanceof JMenu)
				((JMenu)parent).add(menu);
			for (i =0;i< childCount;i++)
				buildMenu(cursor, tokens,menu);
		}
	} 
	
	public int readIntField(int marker) {
		// Searches for the marker code from the cursor; the value runs from just after the marker
		// to the next tab. With the marker at 10 and the tab at 13, characters 11 and 12 are
		// parsed. Fields must be read in the order they appear.
		readPos=protocolData.indexOf(marker, readPos);
		fieldEnd=protocolData.indexOf('\t', readPos+1);
		int value=  Integer.parseInt(protocolData.substring(readPos+1, fieldEnd));
		readPos=fieldEnd+1;
		return value;
	}
	
	public String readStringField(int marker)   {   
		readPos=protocolData.indexOf(marker, readPos);
		fieldEnd=protocolData.indexOf('\t', readPos+1);
		String value=  protocolData.substring(readPos+1, fieldEnd);
		readPos=fieldEnd+1;
		return value;
	}
    
	int placeInParent(ClientWindow parent) 
	{  
		int right =0;
		int bottom=0;
		FieldLayout item;
		for (int i= 0;i<dialogLayout.items.size();i++)
		{  
			item = (FieldLayout)dialogLayout.items.elementAt(i);
			int itemRight = item.left+item.width;
			if (itemRight > right) right=itemRight;
			int itemBottom = item.top+item.height;
			if (itemBottom > bottom) bottom=itemBottom;
		}																		      
		// Sizes only shrink: items reaching x=200 in a 300-wide dialog give a width of 204, while
		// a dialog of 150 stays 150.
		if (right != 0)
			if (right + 4 < dialogLayout.width)
				dialogLayout.width=right + 4;
		if (bottom != 0)
			if (bottom + 4 < dialogLayout.height) 
				dialogLayout.height=bottom + 4;			   			
		Rectangle bounds = new Rectangle(dialogLayout.x, 
		    dialogLayout.y, dialogLayout.width, dialogLayout.height); 
		ZoomLayout.scaleRectBy(bounds, 6, 13);   	   
		int w=bounds.width;
		int h=bounds.height; 						
		WindowLayout.addSlot(parent, 3, parentSlotId, 
		    0, 0, w, h, 1, "");     
		return (parent.dialogLayout.indexOfId(parentSlotId)); 
	}
    
	public void parseWindowDefinition()
	{		
		JPanel groupBox; 
		String s;
		int sheetAt;	 
		TitledBorder border;
		int hasDrawerHotspots;
		int orientation;
		boolean newSheet=false;    
		if (closed) return;
		int firstTab = protocolData.indexOf('\t');  
		// A first tab at position 10 means no kind marker, so the window is a plain frame.
		if (firstTab != 10)
		{   
			if (protocolData.substring(10, firstTab).equals("NF"))
				noFrame=true;
			else if (protocolData.startsWith("OpenWindowPANEL"))
			{
				// "PANEL12" makes this window a panel in slot 12 of the parent. "PANEL12SHEET3"
				// finds or creates sheet 3 for parent slot 12 and then resets parentSlotId to 0,
				// so the window is handled as a sheet page.
				s=protocolData.substring(15, firstTab);
				sheetAt=s.indexOf("SHEET");	   
				if (sheetAt != -1)
				{ 
					parentSlotId=Integer.parseInt(s.substring(0, sheetAt));
					int sheetId=Integer.parseInt(s.substring(sheetAt+5)); 
					sheet = SheetWindow.findSheet(sheetId);
					if (sheet == null)
					{
						sheet = new SheetWindow(sheetId, parentSlotId, parentWindow);
						newSheet = true; 
					}
					parentSlotId=0;
				}
				else parentSlotId=Integer.parseInt(s);
			}
			else
			{
				// Any other marker is a sheet id, and the sheet is created at top level when it
				// does not exist yet.
				int sheetId=Integer.parseInt(protocolData.substring(10, firstTab));
				sheet = SheetWindow.findSheet(sheetId);
				if (sheet == null)
				{
					sheet = new SheetWindow(sheetId, 0, null);
					newSheet=true;	
				}
			}
		}  
		// The second tab-separated field is skipped; header fields start after it.
		readPos=protocolData.indexOf('\t',firstTab+1);
		readPos=readPos+1;
		fieldEnd=0;
		deviceId=readStringField(109);
		int fieldCount=readIntField(110);
		int winX = readIntField(120);
		int winY = readIntField(121);
		int winWidth = readIntField(119);
		int winHeight = readIntField(104); 
		windowTitle = readStringField(116);		
		// The title "Collaboration" turns on the global collaboration mode, which makes the key
		// handlers send CLONE3D edits.
		if ( windowTitle.equals("Collaboration"))
			devwin.collaboration = true;
		
		// These values are read only to move the cursor past them, because fields must be consumed
		// in order.
		readIntField(115);
		readIntField(103);
		if (readIntField(98) > 255)
			hasDrawerHotspots =0;
		else hasDrawerHotspots =2;
		readStringField(102);	
		readIntField(102);  
		readIntField(102); 
		int debug=readIntField(102);
		templateKey=readStringField(99);
		dialogLayout= new DialogLayout(deviceId, "dialogname", windowTitle, winX, winY,
		    winWidth, winHeight,noFrame);
		if (dialogLayout.borderless) { 
			// A borderless definition gets its own SubFrame, which later receives the zoom layout,
			// the listeners and the title handling.
			contentFrame=new SubFrame(this);
		}  
		s="somet ";
		// Each control takes eight fields in fixed order: type, id, x, y, width, height, text and
		// flags.
		for (int i=0;i<fieldCount;i++) {    
			int type = readIntField(99); 
			int id = readIntField(105); 
			int x = readIntField(120); 
			int y = readIntField(121); 
			int width = readIntField(119); 
			int height = readIntField(104); 
			String text = readStringField(116); 
			int flags = readIntField(98);  
			FieldLayout item = new FieldLayout(type, id, x, y, width, height,
			    text, flags, 1, false);   
			dialogLayout.items.add(item);   
		}
		// place this panel in the next free cell of the parent's grid
		if ((parentSlotId != 0) && (parentWindow.gridCols >= 0) && 
		    (parentWindow.gridRows >= 0))
		{
			gridRow=parentWindow.nextGridRow;
			if (gridRow >= parentWindow.gridRows)
				parentWindow.gridRows++;
			gridCol=parentWindow.nextGridCol; 
			// With 3 columns and nextGridCol 2, this panel takes column 2 and the next one starts
			// the following row at column 0.
			if ((parentWindow.nextGridCol + 1) >= parentWindow.gridCols) {
				parentWindow.nextGridCol=0;
				parentWindow.nextGridRow++;
			} 
			else parentWindow.nextGridCol++;
		}
		if ((parentWindow != null) && (parentSlotId != 0) && (sheet == null))
		{
			// An embedded panel is shown in a scroll pane that replaces the component at its
			// slot's index in the parent, so the parent's item and component indexes stay aligned.
			contentPanel=new ContentPanel(this);
			IconScrollPane sp = new IconScrollPane(this, null, contentPanel);
			scrollPane = sp;
			sp.getViewport().setBackground(Palette.THUMB_COLOR);
			int index = parentWindow.dialogLayout.indexOfId(parentSlotId);
			if (index == -1)
				index = placeInParent(parentWindow);
			currentSlot = (FieldLayout)parentWindow.dialogLayout.items.elementAt(index);
			currentSlot.component = sp;
			// Slots with border 0 show the panel flush, with no border and no scroll bars.
			if (currentSlot.border == 0)
			{
				Border empty = BorderFactory.createEmptyBorder();
				sp.setBorder(empty);
				contentPanel.setBorder(empty);
				showScrollbars = false;
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			}
			currentSlot.group = this;
			parentWindow.contentPanel.remove(index);
			parentWindow.contentPanel.add(sp, index);
			// The resize call with null makes the parent lay out again around the new panel.
			parentWindow.contentPanel.resizeListener.componentResized(null);
			scrollPane.requestFocus();
		}
		else if (sheet != null)
		{
			// A sheet page uses the scroll pane's own view as its content panel.
			scrollPane =new IconScrollPane(this, sheet, new ContentPanel(this));
			contentPanel = scrollPane.view; 
		}
		else {
			// A plain frame gets the content panel in the centre plus the east and south scroll
			// bars, which pan the zoom layout.
			contentPanel=(new ContentPanel(this));
			setContentPane((new JPanel(new BorderLayout(0,0))));
			getContentPane().add(contentPanel);
			getContentPane().add("East", rightScrollBar); 
			getContentPane().add("South", bottomScrollBar); 
			bottomScrollBar.addAdjustmentListener(this);
			rightScrollBar.addAdjustmentListener(this); 
		}      
		if (contentFrame != null)
			zoomLayout=(new ZoomLayout(contentFrame, dialogLayout.width, dialogLayout.height, this));
		else zoomLayout=(new ZoomLayout(this, dialogLayout.width, dialogLayout.height, this));
		// The zoom layout positions every control from its layout item, so the items must be ready
		// before components are added.
		contentPanel.setLayout(zoomLayout);       
		// Sorting happens before components are created, so contentPanel ends up in the same order
		// as the sorted items.
		dialogLayout.sortByArea();      
		for (int i = 0;i<dialogLayout.items.size();i++) {
			FieldLayout item = (FieldLayout)
			    dialogLayout.items.elementAt(i); 
			int mnemonicAt = item.text.indexOf('&',0);
			if (mnemonicAt != -1)
			{
				if (mnemonicAt == 0)
					item.text=(item.text.substring(1));
				else item.text=(item.text.substring(0,mnemonicAt) + item.text.substring(mnemonicAt+1));
			}
			// Each case adds exactly one component, which keeps item index and component index
			// equal for the id lookups.
			switch(item.kind){        
				case 1:
				{
					CheckBoxIcon cb = new CheckBoxIcon(this, item); 
					LookAndFeels.applyColorScheme(templateKey, cb);
					contentPanel.add(cb);
					break;
				}
				case 2:
				{
					RadioButton rb = new RadioButton(this, item);
					LookAndFeels.applyColorScheme(templateKey, rb);
					contentPanel.add(rb);
					break;
				}
				case 3:
				{
					KeyButton pb = new KeyButton(this, item);
					if (item.text.equals("")) pb.blank=true; 
					LookAndFeels.applyColorScheme(templateKey, pb);
					contentPanel.add(pb);
					break;
				}
				case 4: //static text
				{
					GraphLabel label = new GraphLabel(this, item);
					LookAndFeels.applyColorScheme(templateKey, label);
					contentPanel.add(label);   
					break;
				}
				case 5:
				{
					// A single space in the definition stands for an empty text field.
					if (item.text.equals(" "))
						item.text="";
					// Text fields taller than 22 become multi-line editors, and their kind is
					// changed to 11 for later lookups; a field 40 high becomes a MultiLineEdit.
					if (item.height > 22)
					{  
						item.kind=11; 
						MultiLineEdit le = new MultiLineEdit(this, item);
						contentPanel.add(le);
						break;
					}
					LineEdit textField = new LineEdit(this, item);
					contentPanel.add(textField);
					break;
				}
				case 6:
				case 9:
				{
					ListBox ml = new ListBox(this, item);
					// Kind 9 lists allow multiple selected ranges, which getSelLines reports; kind
					// 6 lists select one line.
					if (item.kind == 9)
						ml.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
					else ml.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					contentPanel.add(ml);   
					if (listBoxes == null) listBoxes= new Vector(12,10);
					listBoxes.add(ml);
					break;    
				}
				case 7:
				case 13:
				{
					// Kind 13 becomes a kind 7 combo with required set, so later code only checks
					// kind 7.
					if (item.kind == 13) { 
						item.kind=7;
						item.required=true; 				   
					} 
					ComboBox combo = new ComboBox(this, item);
					contentPanel.add(combo);
					break;
				}
				case 8:
				{
					orientation=1;
					if (item.width > item.height) orientation=0;
					addComponent(new ScrollBarControl(this, item)); 
					break;
				}
				case 10:
				{
					if (item.text.equals(" "))
						item.text="";
					PasswordField passwordField = new PasswordField(this,item);
					contentPanel.add(passwordField);
					break;
				}
				case 12:
				{
					// Group boxes are plain panels with a titled etched border; setText and
					// handleSetColors change that title when the kind is 12.
					border = BorderFactory.createTitledBorder(
					    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
					border.setTitle(item.text);
					border.setTitleFont(devwin.titleFont);
					border.setTitleColor(Color.black);
					groupBox=new JPanel();
					LookAndFeels.applyColorScheme(templateKey, groupBox);
					groupBox.setBorder(border);
					item.component=groupBox;
					addComponent(groupBox);
					break;
				}
				default: 
				{
					addComponent(new GraphLabel(this, item));
					break;
				}
			}
		}			
		if (contentFrame != null)
			LookAndFeels.applyColorScheme(templateKey, contentFrame);
		LookAndFeels.applyColorScheme(templateKey, contentPanel);
		// If the window was closed while parsing, it is closed properly now instead of being
		// shown.
		if (!closed)
		{
			if ((parentSlotId != 0) && (sheet == null))
			{
				// A panel with no controls takes the slot's size minus 2 pixels, so it fills the
				// slot.
				if ((dialogLayout.items.size() == 0) && (currentSlot != null))
				{
					zoomLayout.bounds.setBounds(0, 0, currentSlot.width-2, currentSlot.height-2);
					zoomLayout.applyContentBounds(zoomLayout.bounds);
					dialogLayout.x=0;
					dialogLayout.y=0;
					dialogLayout.width=zoomLayout.bounds.width;
					dialogLayout.height=zoomLayout.bounds.height;
				}
				scrollPane.layout();
				parentWindow.pack(); 
				scrollPane.view.resizeListener.componentResized(null);
				// The frame object of an embedded panel is never shown; only its scroll pane
				// inside the parent is seen.
				setVisible(false);					
			}
			else if (sheet == null)
			{
				if (contentFrame == null)
				{
					setWindowIcon();
					setTitle(windowTitle);
				}
			}
			else {
				sheet.addPage(this); 
				System.out.println("adding page "+windowTitle+" to sheet"+sheet.sheetId+" panel="+sheet.parentIndex);
				// Only a newly created top-level sheet is packed and shown. It is made one pixel
				// plus a scroll bar's size larger in each direction, so its first page fits
				// without scrolling.
				if (newSheet && (sheet.parentIndex == 0))
				{    
					setWindowIcon();
					sheet.pack();
					Dimension d=sheet.getSize();
					sheet.setSize(d.width+1+scrollPane.getVerticalScrollBar().getWidth() , 
					    d.height+1+scrollPane.getHorizontalScrollBar().getHeight()); 
					sheet.setVisible(true);	    			
				}
			}
			// Window-level mouse and key listeners go on whichever frame actually receives the
			// input.
			if (contentFrame != null)
			{
				contentFrame.addMouseListener(this);
				contentFrame.addMouseMotionListener(this);
				contentFrame.addKeyListener(this);
			}
			else { 
				addMouseListener(this);
				addMouseMotionListener(this);
				addKeyListener(this);
			}    		
		}
		else closeWindow();
		if (debug == 1) 	debugClicks=true;
	}

	public void setWindowIcon() 
	{
		int imageIndex = devwin.loaderThread.findCachedImage("BMP_SYSV", "local");
		if (imageIndex != -1) {	
			if (sheet == null)	setIconImage(devwin.images[imageIndex]);
			else sheet.setIconImage(devwin.images[imageIndex]);    
			return;
		} 
		devwin.loaderThread.pending.add(new ImageRequest("BMP_SYSV", -2, 
		    this, null, null, 0, 6, "local",null,null,null,null));
		devwin.loaderThread.resume();    
	}
	 
	@Override
	public boolean handleEvent(Event ev)
	{                         
		FieldLayout item;
		int i;
		switch (ev.id) {
			case Event.WINDOW_DESTROY:   
				// Closing ends any group call session first, so the server sees grpEnd before the
				// close message.
				closeCount++;    
				if (groupHandler != null)
					handleCallFunction("callFunction\tgrpEnd\t"); 
				if (!closed) { 
					String closeString = "CLOSEWINDOW";
					if (windowName.equals("MainWind"))
						closeString = "CLOSEMAINWINDOW";
					sendCommand(closeString, 0,false);
					// While the main window is open, a child window only asks the server to close
					// it and stays open; the actual close comes later through shutDownWindow.
					if (!devwin.mainWindow.closed && !windowName.equals("MainWind"))
						return super.handleEvent(ev); 
				}   
				// Closing a stand-alone main window ends the whole process.
				if (!devwin.embedded && windowName.equals("MainWind"))
				{
					System.out.println("Closing Client");
					System.exit(0);
				}
				closeWindow(); 
				return true;
			case Event.KEY_PRESS:
			{
				i=findControlIndexOf((Component)ev.target); 
				if (i == -1) return super.handleEvent(ev);
				item=(FieldLayout)dialogLayout.items.elementAt(i);
				// Only kinds 5 and 10, the line and password fields, are handled on key press.
				if ((item.kind != 5) && (item.kind != 10))
					return super.handleEvent(ev);
				LineEdit textField = (LineEdit)ev.target;
				// Enter (key 10) in the table cell editor at index 0 commits the cell, and sends
				// TBLED unless the table commits on its own.
				if ((textField == cellEditor) && (i==0) && (ev.key==10))
				{ 
					textField.cell.text=textField.getText(); 
					textField.cell.row.owner.measureCell(textField.cell, true, -1, textField.cell.width); 
					textField.cell.row.owner.endEdit(true); 
					if (!textField.cell.row.owner.autoCommit)
						sendCommand("TBLED:IDN="+textField.cell.row.owner.componentId+":YCO="+textField.cell.row.owner.editRow+":XCO="+textField.cell.row.owner.editCol+":DSC="+textField.cell.text , 0,false); 
					return super.handleEvent(ev);
				}			   
				// Like keyPressed, only the first key after a read reports the field with a CLICK.
				if (!textField.edited && (textField != cellEditor) && (item.id  > 0)) {
					textField.edited = true; 
					sendCommand("CLICK:IDN="+item.id, 5,false);
					return super.handleEvent(ev);
				}    
				return super.handleEvent(ev);
			}
			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			{
				i=findControlIndexOf((Component)ev.target); 
				if (i == -1) return super.handleEvent(ev);
				item=(FieldLayout)dialogLayout.items.elementAt(i);
				if ((item.kind == 8) && (item.id  > 0))
				{ 
					int scr=0;
					// The step is sent as SCR 0 for up and SCR 1 for down, subject to the click
					// throttle.
					if (ev.id == Event.SCROLL_LINE_DOWN) scr=1;
					sendCommand("CLICK:IDN="+item.id +":SCR="+scr , 5,true);
					return true;				
				}   
				return super.handleEvent(ev);
			}
			case Event.LIST_SELECT:
				break; 
			case Event.ACTION_EVENT:
				if (closed) return super.handleEvent(ev);
				// The self-addressed ACTION_EVENT posted by the OpenWindow command asks the window
				// to show itself.
				if ((ev.target == this) && (ev.arg == this))
				{    
					if (sheet == null)
					{
						if (parentSlotId == 0)
						{
							if (contentFrame != null)	    
							{
								doLayout();
								contentFrame.pack();
								contentFrame.setVisible(true);
							}
							else {
								doLayout();
								pack();			    
								setVisible(true);
							}
						}
						else
						{				    
							// An embedded panel only relays out its parent; its own frame is
							// hidden and iconified.
							scrollPane.view.resizeListener.componentResized(null);				    
							setVisible(false);
							setState(ICONIFIED);
						}    				    
						if (parentSlotId == 0)				
							toFront();
					}
					else {
						sheet.toFront();
						// An empty page in a sheet that belongs to a panel makes the parent window
						// lay out again.
						if ((sheet.parentIndex != 0) && (dialogLayout.items.size() == 0))
						{
							System.out.println("My aassUUa Usituation..");
							sheet.parent.getSize();
							sheet.parent.contentPanel.resizeListener.componentResized(null);
						}
					}
					return true; 
				}
				break;
			default: return super.handleEvent(ev);
		} 
		
		// Events aimed at the zoom layout are consumed without sending anything.
		if (ev.target == zoomLayout) return true;
		boolean ctrlKey=false;
		i=findControlIndexOf((Component)ev.target);
		if (i == -1) return super.handleEvent(ev);
		item=(FieldLayout)dialogLayout.items.elementAt(i);
		String cmd="CLICK";   
		if (item.kind == 2)
		{
			RadioButton r= (RadioButton) ev.target;     
			r.selectRange(r.selectedFrom, r.selectedTo); 
		}
		else if (item.kind == 3)
		{
			if (ev.target instanceof KeyButton)			
			{
				KeyButton k=(KeyButton)ev.target;
				// Buttons that host a table or a scroll canvas do not send plain clicks.
				if ((k.table != null) || (k.scrollCanvas != null)) 			      	
					return super.handleEvent(ev);
				if (devwin.nativeLook && (k.content != null)) k.repaint();
			}
			// Clicks on buttons and labels pass through the 500 ms throttle in sendCommand.
			ctrlKey=true;
		}	
		else if (item.kind == 4)
			ctrlKey=true;
		else if ((item.kind == 7) && (ev.target instanceof ComboBox))
		{
			ComboBox combo=(ComboBox )ev.target; 
			if (!combo.armed) return super.handleEvent(ev); 
			// Here the combo cell editor commit always sends TBLED, even when the text is
			// unchanged.
			if ((combo == cellEditor) && (i==0)) 
			{   //treat the combo box like a cell editor
				combo.selection.text=(String) combo.getSelectedItem();
				combo.selection.row.owner.measureCell(combo.selection, true, -1, combo.selection.width); 
				combo.selection.row.owner.endEdit(true); 
				sendCommand("TBLED:IDN="+combo.selection.row.owner.
					componentId+":YCO="+combo.selection.row.
					owner.editRow+":XCO="+combo.selection.row.owner.editCol
					+":DSC="+combo.selection.text +":LND="+combo.getSelectedIndex()  , 0,false);  
				return super.handleEvent(ev); 
			}			  				    
			sendCommand(cmd+":IDN="+item.id+":LND="+combo.getSelectedIndex(), 0,false);
			return super.handleEvent(ev);
		}	 
		sendCommand(cmd+":IDN="+item.id, 0,ctrlKey);
		return super.handleEvent(ev);			
	} 
     
	@Override
	public boolean gotFocus(Event evt, Object what)
	{
		// Returning true marks the focus event as handled.
		return true;
	}
		
	public boolean sendCommand(String cmd, int mask,boolean dropFastClicks)
	{
		int sourcePort=session.port;
		int mainWindowPort,visibility;
		// The main window appends its visibility as SJV, using 2 whenever appWindow.mode is 1.
		if (windowName.equals("MainWind"))
		{   
			mainWindowPort=sourcePort;
			visibility=appWindow.visible;
			if (appWindow.mode == 1) visibility=2;    
			cmd+=":SJV="+visibility;      
		} 
		else { 
			// When throttled, a click is dropped before initialization, within 500 ms of creation,
			// or when it repeats the last command within 500 ms. A repeat at 300 ms is dropped and
			// does not move lastClickTime, so another try at 600 ms is sent.
			if (dropFastClicks)
			{
				if (! initialized)
				{
					System.out.println("Too fast click, dialog not initialized yet:"+cmd);
					return true;
				}
				long now = System.currentTimeMillis();
				if (now < creationTime + 500L)
				{
					System.out.println("Too fast click (less than 500ms)"+cmd);
					return true;
				}
				if (cmd.equals(lastCommand) &&
				    (now < lastClickTime + 500L))
				{
					System.out.println("Same command: too fast click (less than 500ms)"+cmd);
					return true;
				}
				lastClickTime = now; 
				lastCommand = cmd;
			}
			mainWindowPort=devwin.mainWindow.session.port; 	
		} 
		// The wire form is "/COM=<command>:PRT=<this port>:MPR=<main port>:" followed by CR LF.
		cmd=("/COM="+cmd+":PRT="+ sourcePort + ":MPR=" + mainWindowPort+":"+"\r\n"); 
		int rval=0;
		int state=0;
		final String outLine=cmd;      
		// Without a writer the command is discarded.
		if (devwin.mainWindow.session.writer != null)
		{
			// The single-thread executor writes commands in the order they were queued, away from
			// the calling thread.
			sender.execute(new Runnable () {  
				@Override
				public void run() {  
					// Waits while the session is reading, up to 300 tries of 10 ms (about 3
					// seconds), then writes anyway.
					int retry=300;
					while (devwin.mainWindow.session.reading) 
					{
						try {
							Thread.sleep(10);
						}catch (Exception e){}
						if (--retry <= 0) break;
					} 
					devwin.mainWindow.session.writer.println(outLine); 
					devwin.mainWindow.session.writer.flush();
				}
			});	
		}
		if (rval != 0)
		{   	    
			if ((closeCount == 0) && (parentSlotId == 0) && 
			    (sheet == null))
				new ErrorDialog("Lost connection with the server.\nClosing window.", 
				    "Error!",devwin.mainWindow, true);				
			closeWindow();
			if (state == 0)    
				appWindow.postEvent(new Event(appWindow, Event.WINDOW_DESTROY,null)); 
		}
		return true;
	} 
    
	public String handleCommand(String s )
	{
		int id,i,j,arg;
		Component component;          
		FieldLayout layout;
		String result="No";		  		     
		String[] args;
		String text;
		ListBox list;     
		ComboBox combo;
		TableView table;
		if (s.startsWith("setCaption"))
		{
			args=splitTokens(s,3); 
			String caption=args[1];
			if (sheet != null )
			{
				// A caption starting with "SHEET:" renames the whole sheet; any other caption
				// renames only this page, using the third token.
				if (caption.startsWith("SHEET:")) 
					sheet.setTitle(caption.substring(6)); 
				else sheet.setPageTitle(scrollPane, caption, args[2]);
			}
			else setTitle(caption);  
		}
		else if (s.startsWith("popupMenu"))
		{		
			// Arguments are control id, x, y and item count, then per item either a caption and id
			// pair or "separator" plus a filler token.
			args=splitTokens(s,100);
			id=Integer.parseInt(args[1]);
			int xpos=Integer.parseInt(args[2]);
			int ypos=Integer.parseInt(args[3]);
			int nmenus=Integer.parseInt(args[4]);
			i=findControlIndex(id);
			if (i != -1 && nmenus > 0)
			{
				layout=(FieldLayout)dialogLayout.items.elementAt(i);		 
				component=getComponentAt(i);		 
				JPopupMenu popup = new JPopupMenu();							
				int pos=5;
				for (int k=0;k<nmenus;k++)
				{
					if (args[pos].equals("separator"))
					{
						popup.addSeparator();
						pos+=2;
					}
					else 
						popup.add(new MenuItemCommand(args[pos++], 
						    Integer.parseInt(args[pos++]), this));
				} 
				// Positions arrive in server units and are multiplied by fontScale, the reverse of
				// the division used for outgoing clicks.
				popup.show(component,(int)(xpos * devwin.fontScale),
				    (int)(ypos * devwin.fontScale));
				return result;
			}
			System.out.println("popupMenu: id="+id+
			    " not found or n_menus="+nmenus+" is bad");
			return "No";
		} 		
		else if (s.startsWith("showMenu"))
		{   
			args=s.split("\t");		 
			JMenuBar mb = new JMenuBar(); 
			int[] cursor=new int[1];
			cursor[0]=1;
			// The token after the command has the form "x::n", and n is the number of top-level
			// menus.
			int nmenus=Integer.parseInt((args[cursor[0]++].split("::"))[1]);
			for (i=0;i<nmenus;i++)
				buildMenu(cursor, args, mb);

			// New sessions get an "Exit Client" item at the end of the first menu; actionPerformed
			// handles its id without asking the server.
			if (devwin.newSession && (mb.getMenuCount() > 0)) {	
				JMenu exitMenu = mb.getMenu(0);
				exitMenu.addSeparator();
				exitMenu.add(new MenuItemCommand("Exit Client", 
				    1234567, this));					
			}
			// The first menu bar set on a zoomed window enlarges the zoom bounds by 16 by 5.
			if ((getJMenuBar() == null) && 
			    (zoomLayout != null))
			{
				zoomLayout.bounds.width = (zoomLayout.bounds.width+16);
				zoomLayout.bounds.height = (zoomLayout.bounds.height+5);
			}        
			setJMenuBar(mb); 
			pack(); 
			doLayout();			 
			return result;
		}
		else if (s.startsWith("error"))
		{
			new ErrorDialog(s.substring(6), "Error!",this, true);	    
		}  
		else if (s.startsWith("message"))
		{
			String err=s.substring(8);
			// "message" is followed by the title, a tab (character 9) and the text.
			i=err.indexOf(9, 0);    
			new ErrorDialog(err.substring(i+1), 
			    err.substring(0, i),this, false);	    
		}
		else if (s.startsWith("confirm"))
		{   
			boolean enabled=true;
			// On the main window with appWindow.mode 0, the dialog opens disabled and the reply is
			// always "No".
			if ((this == devwin.mainWindow) && (appWindow.mode == 0))
				enabled=false;	   
			// confirmM gets an OptionBoxTimer of 59 instead of 9, and its text starts one
			// character later.
			if (s.startsWith("confirmM"))   
				confirmDialog = new ConfirmDialog(this, "Confirm",
				    s.substring(9),enabled, false, appWindow, 
				    new OptionBoxTimer(59, null));
			else confirmDialog = new ConfirmDialog(this, "Confirm",
				s.substring(8),enabled, false, appWindow, 
				new OptionBoxTimer(9, null));   
			if (!enabled) result="No";
			else result=confirmDialog.result;    
		}
		else if (s.startsWith("yesNo"))
		{     
			toFront();   
			boolean enabled=true;
			if ((this == devwin.mainWindow ) && (appWindow.mode  == 0))
				enabled=false;	    
			if (s.startsWith("yesNoM"))    	    
				confirmDialog = new ConfirmDialog(this,"Answer",
				    s.substring(7),
				    enabled, true, appWindow, 
				    new OptionBoxTimer(59, null));
			else confirmDialog = new ConfirmDialog(this,"Answer",
				s.substring(6),
				enabled, true, appWindow, 
				new OptionBoxTimer(9, null));
			if (!enabled) result="No";
			else result=confirmDialog.result;    		 
		} 
		else if (s.startsWith("OpenWindow"))
		{
			// The whole command string is the new window's config, including its port and
			// definition.
			ClientWindow win = new ClientWindow(serverHost, "Child", this, s, appWindow);
			// Windows opened from the "Devices Types" window are not recorded as children, so they
			// are not closed with it.
			if (!getTitle().equals("Devices Types"))
				childWindows.add(win);    
			// Only windows not placed in a slot are asked to show themselves; embedded panels are
			// already inside the parent.
			if (win.parentSlotId == 0)
				win.postEvent(new Event(win, Event.ACTION_EVENT, win));   
		}
		else if (s.startsWith("shutDownWindow"))
		{
			closeWindow(); 
		}
		else if (s.startsWith("closeApplet"))
		{ 
			System.out.println("closeApplet***********");
			devwin.interrupted = true;						
			if (devwin.newSession)				
			{
				System.out.println("Closing Client");						
				System.exit(0);
			} 		    		
			closeWindow();
		} 
		else if (s.startsWith("setText"))
		{
			args=splitTokens(s,3);
			id=Integer.parseInt(args[1]);
			text=args[2];
			i=findControlIndex(id);
			if ((i == -1) || (text == null))
				return "No";	    
			layout=(FieldLayout)dialogLayout.items.elementAt(i);
			component=getComponentAt(i);
			// Tooltip text has three forms. "LED:n:text" targets image cell n, tree node n or
			// picture element n. "TABLE:row:col:text" targets one table cell. Anything else is the
			// control's own tooltip. A backtick in the text becomes a line break in HTML.
			if (text.startsWith("TOOLTIP:"))
			{
				String tip =text.substring(8);
				TreeView tree = null;
				ScrollCanvas picture = null;
				ImageControl ledPanel=null;
				int colonAt;
				// Image panels are tried first, then trees, then pictures; the first match fixes
				// which branch uses the number n.
				if (tip.startsWith("LED:") && ((colonAt = tip.indexOf(':', 4)) != -1) 
					&& ((((ledPanel =findLedById(id)) != null) 
						&& (ledPanel.cells != null) &&
						 (ledPanel.cellCount > 0)) || 	
					 (tree = findTreeById(id)) != null  
					|| (picture = findPictureById(id)) != null))
				{
					// In "LED:4:Pump on", n is 4 and the tip is "Pump on".
					int n=Integer.parseInt(tip.substring(4,colonAt));
					if (ledPanel != null)
					{ 	
						Hotspot hotspot;
						if ((n < ledPanel.cellCount) && ((hotspot = ledPanel.cells[n]) != null))
						{     
							String tipText=tip.substring(colonAt+1);								
							// "a`b" becomes "<html>a<br>b</html>".
							if (tipText.indexOf("`")!= -1)
							{   
								tipText=tipText.replaceAll("`","<br>");
								tipText="<html>"+tipText+"</html>";
							}							       
							hotspot.tag=tipText;
							ledPanel.dirty=true;									
						}
					} 
					else if (tree != null)
					{        
						String tipText=tip.substring(colonAt+1);
						if (tipText.indexOf("`")!= -1)
						{					   	
							tipText=tipText.replaceAll("`","<br>");
							tipText="<html>"+tipText+"</html>";
						}  
						tree.setNodeTooltip(n, tipText);					 	
					}
					else { 
						ElementInfo element;
						if ((picture != null) && (element = picture.itemAt(n))!=null)
						{	
							String tipText=tip.substring(colonAt+1);						 	 
							if (tipText.indexOf("`")!= -1)
							{  			 
								tipText=tipText.replaceAll("`","<br>"); 	tipText="<html>"+tipText+"</html>";
							}
							element.label=tipText;
							picture.dirty=true;
						}
					}
					// After a per-item tip the control-level tip is reset to the "" literal, so
					// the identity check below clears the control's own tooltip.
					tip="";
				}   
				else {
					TableView tipTable;
					// In "TABLE:2:3:Total", row 2 and cell 3 get the tip "Total".
					if (tip.startsWith("TABLE:") && ((colonAt = tip.indexOf(':', 6)) != -1) && ((tipTable = findTableById(id)) != null))
					{   
						int rowIndex=Integer.parseInt(tip.substring(6,colonAt));
						int nextColonAt=tip.indexOf(':', colonAt+1);
						int cellIndex=Integer.parseInt(tip.substring(colonAt+1,nextColonAt));					
						ItemList row;
						TableCell tableCell;
						if (((row=tipTable.getRow(rowIndex)) != null) &&
						    ((tableCell = row.getItem(cellIndex)) != null))								     
						{
							String tipText=tip.substring(nextColonAt+1);
							if (tipText.indexOf("`")!= -1)
							{							    
								tipText=tipText.replaceAll("`","<br>");
								tipText="<html>"+tipText+"</html>";
							}  
							tableCell.tooltip=tipText;
							tipTable.dirty=true;	
						}
						tip="";
					}
				}
				// Each control with a tip gets one tooltip entry, which is updated in place on
				// later calls; mouseMoved needs that entry before it manages per-item tips.
				if (layout.component instanceof JComponent) 
				{   
					JComponent jc = (JComponent)layout.component; 	
					if (tip=="") jc.setToolTipText(null);
					else {
						if (tip.indexOf("`")!= -1)
						{
							tip=tip.replaceAll("`","<br>");
							tip="<html>"+tip+"</html>";
						}		
						jc.setToolTipText(tip);
					}
					if (tooltips==null) 
						tooltips=new Vector(10,2); 
					ComponentEntry entry = findTooltipEntry(id);
					if (entry != null)
						entry.label=tip;
					else
					{
						entry = new ComponentEntry(id, tip);
						tooltips.add(entry);							    		
					}
					entry.component=jc;			     
				}	   
				return "No";
			}
			if (component instanceof GraphLabel)
			{
				// Labels show backticks as HTML line breaks.
				text=text.replaceAll("`", "<br>"); 
				((GraphLabel)component).setText(text);
				// The first label whose text is "Ready" is kept in devwin.configHolder.
				if ((devwin.configHolder == null) && 
				    text.equals("Ready"))
					devwin.configHolder=(GraphLabel)component;
			}     
			else if (component instanceof LineEdit )
				((LineEdit )component).setText(text);
			else if (component instanceof PasswordField)
				((PasswordField)component).setText(text);
			else if (component instanceof MultiLineEdit)
			{
				// Multi-line editors show backticks as real newlines; getText and getString turn
				// them back.
				text=text.replace('`','\n');  				   
				((MultiLineEdit)component).textArea.setText(text);
			}
			else if (component instanceof KeyButton)
				((KeyButton)component).setLabel(text);
			else if (component instanceof CheckBoxIcon)
				((CheckBoxIcon)component).setLabel(text);
			// Radio buttons take the new label; for any other control this branch then only
			// renames a kind 12 group box's title, and otherwise returns "No".
			if (component instanceof RadioButton)
				((RadioButton)component).setLabel(text);
			else {
				TitledBorder border;
				if ((layout == null) || (layout.kind != 12) || !(component instanceof JPanel) ||
				    ((border = (TitledBorder)((JPanel)component).getBorder()) == null))
					return "No";
				border.setTitle(text); 
				component.repaint(); 
			}
		} 
		else if (s.startsWith("getText"))
		{
			args=splitTokens(s,201);
			result="Er:getText";
			i=1;
			// Ids are read until a missing or empty token, or one starting with CR or LF. Each
			// control's text is joined with tabs, so "getText\t3\t7\t" can reply "abc\t12".
			while ((i < args.length) && 	
			    (args[i] != null) && !(args[i].equals("")) 
			    && (args[i].charAt(0) != '\r') && 
			    (args[i].charAt(0) != '\n'))
			{
				String controlText;
				Component comp;
				id=Integer.parseInt(args[i]);
				j=findControlIndex(id);    
				if ((j != -1) && 
				    (comp=getComponentAt(j)) != null)
				{
					HtmlPane page;
					// An HTML page reports its current URL, not text.
					if ((page=findPageById(id)) !=null)
					{
						controlText=page.getPage().toExternalForm();
					}
					else if (comp instanceof GraphLabel )
						controlText=((GraphLabel )comp).getText();
					else if (comp instanceof LineEdit )
					{
						LineEdit textField = (LineEdit )comp;
						controlText=textField.getText(); 
						// Reading a field clears its edited flag, so the next key press sends a
						// new CLICK.
						textField.edited = false;
					}
					else if (comp instanceof PasswordField)
					{
						PasswordField passwordField=(PasswordField)comp; 
						controlText=passwordField.getText();
						passwordField.edited=false;
					}
					else  if (comp instanceof MultiLineEdit)
					{
						MultiLineEdit le=(MultiLineEdit)comp; 
						controlText=le.textArea.getText();
						controlText=controlText.replace ('\n', '`');
						le.edited=false;
					}
					else if (comp instanceof KeyButton)
						controlText=((KeyButton)comp).getLabel();
					else if (comp instanceof CheckBoxIcon)
						controlText=((CheckBoxIcon)comp).getLabel();
					else if (comp instanceof RadioButton)
						controlText=((RadioButton)comp).getLabel();
					else if (comp instanceof ComboBox)						    
						controlText=((String)((ComboBox)comp).getSelectedItem());
					else  controlText="Er:getText";						       
				}
				else controlText="Er:getText";
				// Empty texts are replaced by appWindow.emptyText, which keeps the tab-joined
				// reply fields non-empty.
				if (controlText == null || controlText.equals("")) controlText=appWindow.emptyText;	    	
				if (i == 1) result=controlText;
				else result=result+"\t"+controlText;
				i++;
			}
			return result;
		}
		else if (s.startsWith("clearListBox"))
		{
			args=splitTokens(s,2);
			id=Integer.parseInt(args[1]);
			i=findControlIndex(id);    
			if (i == -1)
				return "No";				
			component=getComponentAt(i); 
			if (component instanceof ListBox)
			{
				list = (ListBox)component; 
				// Items are kept in the ListBox's own vector, and the JList is given that vector
				// again after each change.
				list.items.setSize(0);
				list.selectedIndex=-1;
				list.list.setListData(list.items);
			}	
			else if (component instanceof ComboBox)
			{   
				combo=((ComboBox)component);
				// Disarming the combo stops removeAllItems from sending a selection command.
				combo.armed=false; 
				combo.removeAllItems();
				combo.armed=true;
			} 
			else  
			{
				table=findTableById(id);
				if (table != null)
					table.clearRows();
			} 
		} 
		else if (s.startsWith("getNLines") ||
		     s.startsWith("selectLastLine"))
		{
			j=0;
			args=splitTokens(s,2);
			i=findControlIndex(Integer.parseInt(args[1]));    
			if (i == -1)
				return "Er";
			component=getComponentAt(i);	
			if (component instanceof ListBox)
			{
				list = (ListBox)component;
				j=list.items.size();
				// selectLastLine also selects and shows the last line; empty lists are left alone.
				if (s.startsWith("selectLastLine") && (j != 0)) 
				{  
					list.selectedIndex=j-1;
					list.list.setSelectedIndex(j-1);
					list.list.ensureIndexIsVisible(list.list.getSelectedIndex());
				}	
			}
			else if (component instanceof ComboBox)
				j=((ComboBox)component).getItemCount();   
			// Replies are a number followed by a space, as in "5 ".
			result=j+" ";
		}
		else if (s.startsWith("isLineSelected"))
		{   
			args=splitTokens(s,3);
			id=Integer.parseInt(args[1]);
			int line=Integer.parseInt(args[2]);
			i=findControlIndex(id);    
			if (i == -1)
				return "Er";
			j=0;
			component=getComponentAt(i);					
			if (component instanceof ListBox)
			{
				if (((ListBox)component).list.isSelectedIndex(line)) j=1;
				else j=0; 
			}
			result=j+" ";		
		}
		else if (s.startsWith("deleteLine"))
		{   
			args=splitTokens(s, 3);
			id=Integer.parseInt(args[1]);
			arg=Integer.parseInt(args[2]); 
			i=findControlIndex(id); 
			if (i == -1)				
			{    
				System.out.println("deleteLine no id="+id);
				return "No";
			}				
			component=getComponentAt(i); 
			if (component instanceof ListBox)
			{
				list = (ListBox)component; 
				int sel;
				// Line -1 means the selected line.
				if (arg == -1)
				{
					sel=list.list.getSelectedIndex(); 
					list.selectedIndex=sel;
				}	
				else sel=arg;
				if ((sel != -1) && (sel < list.items.size()))
				{
					list.items.remove(sel);
					list.list.setListData(list.items);		    
					if (sel == list.selectedIndex)
					{ //deleting selected element
						if (sel < list.items.size())			   
							list.list.setSelectedIndex(sel);
						else {
							int last=list.items.size()-1;
							list.selectedIndex=last;		    
							if (last >= 0)
								list.list.setSelectedIndex(last);		   
						}	
					}
				}
			}
			else { 
				table = findTableById(id);
				if (table != null) table.removeRow(arg);	       
			}
			return "No";  
		}
		else if (s.startsWith("add2List"))
		{ 
			args=splitTokens(s,5); 
			id=Integer.parseInt(args[1]);
			arg=Integer.parseInt(args[2]);
			int pos=Integer.parseInt(args[3]);
			String item=args[4]; 										
			i=findControlIndex(id); 
			if (i == -1)				
			{    
				System.out.println("add2List for "+
				    dialogLayout.displayName+" no control="+id);
				return "No";
			}  
			layout =(FieldLayout)dialogLayout.items.elementAt(i);
			component=layout.component;
			if (component instanceof ListBox)
			{
				list =(ListBox) component ; 
				// Position -1 means insert at the selected line; with no selection the item is
				// appended.
				if (arg == -1)
				{
					arg=list.list.getSelectedIndex(); 
					list.selectedIndex=arg;
				} 
				// Only pos 1 with a valid line inserts; any other pos appends.
				if ((pos != 1) || (arg == -1))
					list.items.add(item);
				else {
					list.items.add(arg, item);
					if (arg <=list.selectedIndex)
						list.selectedIndex++;
				}
				list.list.setListData(list.items);
				// Re-selects in the JList when its selection no longer matches selectedIndex after
				// the list data changes.
				if (list.selectedIndex != list.list.getSelectedIndex())
					list.list.setSelectedIndex(list.selectedIndex);
				list.doLayout();
			}
			else if (component instanceof GraphLabel)
				((GraphLabel)component).setText(item);
			else if (component instanceof LineEdit)
			{	
				LineEdit textField = (LineEdit)component;
				textField.setText(item);	
				// A line edit filled through add2List becomes read-only; in native look it is
				// shifted 6 pixels left, made 6 wider and 1 lower.
				if (!devwin.nativeLook)
					textField.setFont(devwin.readOnlyFont);
				else { 
					textField.select(0, 0);
					layout.left-=6;
					layout.width+=6;
					layout.height-=1;
				}
				textField.setEditable(false);
			}				    		    
		}
		else if (s.startsWith("getString"))
		{ 			
			args=splitTokens(s,3);    
			id=Integer.parseInt(args[1]);
			arg=Integer.parseInt(args[2]);
			i=findControlIndex(id);    
			if (i == -1)
				return "Er:getString";
			component=getComponentAt(i);
			if (component instanceof ListBox)			
			{
				list = (ListBox)component;	
				// Line -1 reads the selected line; a missing selection or an index past the end
				// replies "Er:getString".
				if (arg == -1)
					arg=list.list.getSelectedIndex();
				if ((arg == -1) || (arg >= list.items.size()))
					return "Er:getString";
				result=(String)list.items.elementAt(arg);
			}
			else if (component instanceof ComboBox)	
			{	
				combo=((ComboBox)component);
				if (arg == -1)
					arg=combo.getSelectedIndex();
				if (arg == -1)
					return "Er:getString";
				result=(String)combo.getItemAt(arg);
			}
			else if (component instanceof ComboBox)
			{	 
				combo=((ComboBox )component);
				if (arg == -1)
				{   
					result=(String)combo.getSelectedItem(); 
					System.out.println("MyCombo="+result);
				}	    	    
				else {
					arg=combo.getSelectedIndex(); 
					if (arg == -1)
						return "Er:getString";
					result=(String)combo.getItemAt(arg);
				}
			}
			else if (component instanceof LineEdit)
			{
				LineEdit textField = (LineEdit)component;
				result=textField.getText(); 
				textField.edited = false;
			}
			else if (component instanceof PasswordField)
			{
				PasswordField passwordField=(PasswordField)component; 
				result=passwordField.getText();
				passwordField.edited=false;
			}
			else  if (component instanceof MultiLineEdit)
			{
				MultiLineEdit le=(MultiLineEdit)component; 
				result=le.textArea.getText();
				result=result.replace ('\n', '`');
				le.edited=false;
			}
			else if (component instanceof GraphLabel)
				result=((GraphLabel)component).getText();
			else  result=appWindow.emptyText;
		}
		else if (s.startsWith("replaceLine"))
		{
			args=splitTokens(s,4);
			id=Integer.parseInt(args[1]);
			arg=Integer.parseInt(args[2]);
			String item=args[3]; 
			i=findControlIndex(id); 
			if (i == -1)				
				return "No";	
			component = getComponentAt(i);	
			if (component instanceof ListBox)
			{
				list = (ListBox)component; 
				int sel;
				if (arg == -1)
				{
					sel=list.list.getSelectedIndex(); 
					list.selectedIndex=sel;
				}	
				else sel=arg;
				// A line index that is out of range appends the new text instead.
				if ((sel != -1) && (sel < list.items.size()))
				{
					list.items.setElementAt(item,sel);
					list.list.setListData(list.items);	    
				}
				else {
					list.items.add(item);
					list.list.setListData(list.items);			    
				}	
				// When the selected line was replaced, it is selected again.
				if ((arg == -1) && (sel != -1))
				{ 
					list.selectedIndex=sel;   
					list.list.setSelectedIndex(sel);			
				}
			}
		}
		else if (s.startsWith("getIndex"))
		{
			args=splitTokens(s,2);
			arg=-1;
			i=findControlIndex(Integer.parseInt(args[1]));    
			if (i == -1)
				return "Er:getIndex";
			component=getComponentAt(i);			
			if (component instanceof ListBox)
			{
				list = (ListBox)component; 
				arg=list.list.getSelectedIndex();
				if (arg == -1)
					return "Er:getIndex";
			}
			else if (component instanceof ComboBox)
			{		   
				combo=((ComboBox )component);
				arg=combo.getSelectedIndex();
			}
			result=arg+" ";   		  		
		}		
		else if (s.startsWith("setIndex"))
		{
			args=splitTokens(s,3);
			id=Integer.parseInt(args[1]);
			arg=Integer.parseInt(args[2]);
			i= findControlIndex(id);
			// An unknown id gives the default reply "No".
			if (i == -1) return result;     
			component = getComponentAt(i);
			if (component instanceof ListBox)
			{
				list = (ListBox)component; 
				// selectedIndex takes the value even when it is past the end, and only a valid
				// index is selected in the JList.
				list.selectedIndex=arg;	    
				if ((arg < list.items.size()))
				{
					list.list.setSelectedIndex(arg);			    
					list.list.ensureIndexIsVisible(list.list.getSelectedIndex());
				}
			} 
			else if (component instanceof ComboBox)
			{ 
				combo=(ComboBox )component;
				if (arg < combo.getItemCount())
				{
					combo.armed=false;
					combo.setSelectedIndex(arg);
					combo.armed=true;			    
				}
			} 
			else {
				table=findTableById(id);
				// For tables, index -1 ends the current cell edit.
				if ((table != null) && (arg == -1))
					table.endEdit(true);
			}	
		}
		else if (s.startsWith("tableOperation"))
		{ 
			args= splitTokens(s,4);    
			id=Integer.parseInt(args[1]);
			table = findTableById(id);
			if (table == null)
			{
				System.out.println("bad control for tableOperation:"+id);
				return "No";
			}
			// PRINTR prints the table; the other operations ask for a file and save the table as
			// text, with a header row for the TITLER variants and comma-separated when ",CSV" is
			// present.
			if (args[2].equals("PRINTR"))
			{ 
				new ReportPrinter(table, args[3]);
			} 
			else { 
				JFileChooser chooser=new JFileChooser();		    
				ExtensionFileFilter filter;				    			
				// The ",CSV" suffix selects the csv filter in the save dialog.
				if (args[2].indexOf(",CSV") != -1)
					filter=new ExtensionFileFilter(new String[]{"csv"},"csv files");
				else 				
					filter=new ExtensionFileFilter(new String[]{"txt"},"txt files");
				chooser.addChoosableFileFilter(filter);
					
				text=args[3];
				// Only the last path segment is offered as the file name, whether the separator is
				// '/' or '\'.
				i=text.lastIndexOf('/');
				if (i == -1) i=text.lastIndexOf('\\');
				if (i != -1) text=text.substring(i+1);
				chooser.setSelectedFile(new File(text));									 
				if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
				{
					String path=chooser.getSelectedFile().getPath();	
					boolean saved=false;
					if (args[2].equals("SAVETEXTR")) saved=table.writeToFile(path, false,false);
					else if (args[2].equals("SAVETEXTR,CSV")) saved=table.writeToFile(path, false,true);
					else if (args[2].equals("SAVETEXTWITHTITLER")) saved=table.writeToFile(path, true,false);
					else if (args[2].equals("SAVETEXTWITHTITLER,CSV")) saved=table.writeToFile(path, true, true);
					if (saved) new ErrorDialog("Table saved in file:\n"+path, "Done",this, false);
					else new ErrorDialog("Table not saved in file:\n"+path, "Error!",this, true);
				}
			}		    
		}
		else if (s.startsWith("findLBString"))
		{
			String prefix;
			arg=-1;
			args=splitTokens(s,3);
			id=Integer.parseInt(args[1]);
			prefix=args[2];
			i=findControlIndex(id);
			if (i == -1)				
				return "Er:findLBString";
			component=getComponentAt(i);			
			if (component instanceof ListBox)
			{
				list = (ListBox)component; 
				for (j=0;j<list.items.size();j++)
				{
					String line=(String)list.items.elementAt(j);
					// Matching is a case-insensitive prefix test; the first match is selected and
					// its index returned, otherwise "-1 ".
					if ((line.length() >= prefix.length()) &&
					    (line.substring(0,prefix.length()).equalsIgnoreCase(prefix)))
					{
						arg=j;
						list.selectedIndex=arg;
						list.list.setSelectedIndex(arg);
						break;
					}
				}
			}
			result=arg+" ";   		  
		}
		else if (s.startsWith("initCombo"))
		{   
			ComboBox selCombo = null;
			StringTokenizer st = new StringTokenizer(s, "\t");
			int tokenCount=st.countTokens();
			int state=0;
			int itemCount=0;
			for (j=0;j<tokenCount;j++)
			{
				String token=st.nextToken();
				// Tokens after the command are the combo id, a mode value, then the items to add.
				// Mode above 1 clears existing items first, so "initCombo\t7\t2\tA\tB" leaves
				// exactly A and B.
				if (token.equalsIgnoreCase("initCombo")) state=1;
				else if (state == 1)
				{
					i=findControlIndex(Integer.parseInt(token));    
					if (i == -1)
						return "No";				
					component=getComponentAt(i);							
					if (!(component instanceof ComboBox))
						return "No";
					selCombo=((ComboBox)component);				
					selCombo.armed=false;
					itemCount=selCombo.getItemCount();				
					state=2;
				} 
				else if (state == 2)
				{
					if ((Integer.parseInt(token) > 1) && (itemCount != 0)) selCombo.removeAllItems();				
					state=3;
				}
				else 
				{ 
					selCombo.addItem(token);
					state++;
				}
			}
			// Re-armed only after all items are added, so filling the combo sends nothing.
			selCombo.armed=true;
			return result;
		}
		else if (s.startsWith("selectComboEx"))
		{
			args=splitTokens(s,4); 
			id=Integer.parseInt(args[1]);
			String prefix=args[2]; 
			int exact=Integer.parseInt(args[3]);
			i=findControlIndex(id);
			if (i == -1)				    
				return "No";				
			component=getComponentAt(i);	    
			ComboBox selectedAtCombo = (ComboBox)component;
			j=selectedAtCombo.getItemCount();
			selectedAtCombo.armed=false;  
			// exact 1 selects the item equal to the text; otherwise the first item starting with
			// it.
			if (exact != 1) 
			{
				for (i=0;i<j;i++)
				{
					if (((String)selectedAtCombo.getItemAt(i)).startsWith(prefix))
					{
						selectedAtCombo.setSelectedIndex(i);
						break;
					}
				}
			}
			else selectedAtCombo.setSelectedItem(prefix);
			selectedAtCombo.armed=true;			 
		} 
		else if (s.startsWith("checkButton"))
		{
			args=splitTokens(s,3); 
			id=Integer.parseInt(args[1]);
			int checked=Integer.parseInt(args[2]);							
			i=findControlIndex(id);	
			if (i == -1)
			{  			    
				System.out.println("No component id="+id+" for checkButton");
				return "No";
			}	    
			component=getComponentAt(i);	
			if (component instanceof CheckBoxIcon)
			{
				CheckBoxIcon cb=(CheckBoxIcon)getComponentAt(i);	
				if (checked == 0)
					cb.setSelected(false);
				else cb.setSelected(true);
			}
			else if (component instanceof RadioButton)
			{
				RadioButton r=(RadioButton)getComponentAt(i);	
				if ( checked == 0)
					r.setSelected(false);
				else r.setSelected(true);
			}
			else if (component instanceof KeyButton)
			{										
				KeyButton k=(KeyButton)component; 
				// Image buttons with a non-negative mode use mode as their checked state and store
				// the number as sent.
				if ((k.content != null) && (k.content.mode >= 0))
				{   
					k.content.mode=checked;				
					k.repaint();
				}
			}   
		}    
		else if (s.startsWith("isCheckButton"))
		{
			args=splitTokens(s,2);
			int checked;
			i=findControlIndex(Integer.parseInt(args[1]));    
			if (i == -1)
				return "0 ";
			component=getComponentAt(i);	
			if (component instanceof CheckBoxIcon)
			{
				if (((CheckBoxIcon)getComponentAt(i)).isSelected()) 
					checked=1;
				else checked=0;
				result=checked+" ";	
			}
			else if (component instanceof RadioButton)
			{
				if (((RadioButton)getComponentAt(i)).isSelected()) checked=1;
				else checked=0;
				result=checked+" ";	
			}   
			else if (component instanceof KeyButton)
			{
				KeyButton k=(KeyButton)component;  	 
				// An image button replies with its mode; other buttons fall to the default "No".
				if ((k.content != null) && (k.content.mode >= 0)) 
					result=k.content.mode+" ";						    
			}
			else return "0 ";
		} 
		else if (s.startsWith("radioButton"))
		{  	
			args=splitTokens(s,4);
			int from=Integer.parseInt(args[1]);
			int to=Integer.parseInt(args[2]);
			i=findControlIndex(Integer.parseInt(args[3]));	
			if (i == -1)
				return "No";
			((RadioButton)getComponentAt(i)).selectRange(from, to);
		}
		else if (s.startsWith("isRadioButton"))
		{  	
			args=splitTokens(s,3);
			int from=Integer.parseInt(args[1]);
			int to=Integer.parseInt(args[2]);
			arg=from;
			// Ids from..to are checked in order; the reply is the first selected id, or from when
			// none is selected.
			for (i=from;i<=to;i++)
			{	
				j=findControlIndex(i);
				if ((j != -1) && 
				    ((RadioButton)getComponentAt(j)).isSelected())
				{
					arg=i;
					break;
				}    
			} 
			return arg+" ";	  	  
		} 
		else if (s.startsWith("sendCommand"))
		{
			args = splitTokens(s, 3);
			id=Integer.parseInt(args[1]);
			int from=Integer.parseInt(args[2]);
			i=findControlIndex(id);
			// An id with no control still sends its CLICK, or DCLICK when from is 2.
			if (i == -1)
			{ 
				String cmd="CLICK";    
				if (from == 2) cmd="DCLICK";  
				sendCommand(cmd+":IDN="+id, 0,false);
			}
			else {
				component = getComponentAt(i); 
				if ((component instanceof ListBox) && (from == 1))
				{
					list=(ListBox)component;  
					sendCommand("CLICK:IDN="+list.item.id+":LND="+list.selectedIndex, 0,false);
				} 
				else {
					// Moving creationTime back 500 ms lets the posted click pass the throttle even
					// in a new window.
					creationTime -= 500L;
					postEvent(new Event(component, Event.ACTION_EVENT, null));
				}
			}
		}
		else if (s.startsWith("setWindowHeight"))				
		{
			args=splitTokens(s,2);
			id=Integer.parseInt(args[1]);
			i=findControlIndex(id);
			if (i == -1)
			{ 
				System.out.println("setWindowHeight error id="+id);
				return "No";
			}			     
			setSizeLocked(true);  
			Rectangle bounds=getComponentAt(i).getBounds();
			// Height becomes the bottom edge of the given control, and 15 pixels less with
			// devwin.boundsFix.
			zoomLayout.bounds.height=(bounds.y+bounds.height);
			if (devwin.boundsFix)
				zoomLayout.bounds.height=(zoomLayout.bounds.height-15);
			pack(); 
			doLayout();
		}
		else if (s.startsWith("setWindowWidth"))				
		{
			args=splitTokens(s,2);
			id=Integer.parseInt(args[1]);
			i=findControlIndex(id);
			if (i == -1)
			{ 
				System.out.println("setWindowWidth error id="+id);
				return "No";
			}			     
			setSizeLocked(true); 
			Rectangle bounds=getComponentAt(i).getBounds();
			zoomLayout.bounds.width=(bounds.x+bounds.width);
			pack(); 
			doLayout();
		}	
		else if (s.startsWith("setWindowSize"))
		{
			args=splitTokens(s,3);			
			WindowLayout.setWindowSize(this,Integer.parseInt(args[1]) , Integer.
			    parseInt(args[2]));
		}
		else if (s.startsWith("deleteControl"))
		{
			args=splitTokens(s,2);
			WindowLayout.removeSlot(this,Integer.parseInt(args[1]));
		}
		else if (s.startsWith("createControl"))
		{
			args=splitTokens(s,9);
			WindowLayout.addSlot(this,Integer.parseInt(args[1]), Integer.parseInt(args[2]),
			    Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]),
			    Integer.parseInt(args[6]), Integer.parseInt(args[7]), args[8]);
		}
		else if (s.startsWith("coverWinWithButtons"))
		{
			args=splitTokens(s,7);
			WindowLayout.layoutGrid(this,
			    Integer.parseInt(args[1]),
			    Integer.parseInt(args[2]),
			    Integer.parseInt(args[3]),
			    Integer.parseInt(args[4]),
			    Integer.parseInt(args[5]),
			    Integer.parseInt(args[6]));			     		
		}    
		else if (s.startsWith("createMultiPanel"))
		{
			args=splitTokens(s,4);
			WindowLayout.resetState(this,Integer.parseInt(args[1]),
			    Integer.parseInt(args[2]),Integer.parseInt(args[3]));
		}
		else if (s.startsWith("setWindowPos"))
		{
			args=splitTokens(s,5);
			int x=Integer.parseInt(args[1]);
			int y=Integer.parseInt(args[2]);
			int h=Integer.parseInt(args[3]);
			WindowLayout.placeSlot(this,x, y,Integer.parseInt(args[4]),h);
		}		
		else if (s.startsWith("setFocus"))
		{
			args=splitTokens(s,2);
			id=Integer.parseInt(args[1]);
			i=findControlIndex(id);
			if (i == -1)
			{   
				System.out.println("setFocus error id="+id);
				return "No";
			}
			getComponentAt(i).requestFocus();
		}
		else if (s.startsWith("invalidate"))
		{
			args=splitTokens(s,2);
			id=Integer.parseInt(args[1]);  
			// Id 0 in a sheet page brings this page forward, with the sheet told to ignore the
			// resulting change.
			if ((id == 0) && (scrollPane != null) && (sheet != null))
			{
				sheet.ignoreChange = true;
				sheet.selectPage(scrollPane);
				return "No"; 
			}
			// Tables, pictures, image panels and 2D graphs are tried in that order before the
			// plain component.
			table=findTableById(id); 
			if (table != null)
			{
				table.repaintRegion(null);
				return "No";
			}
			ScrollCanvas picture=findPictureById(id);
			if (picture != null)
			{
				picture.repaintRect(null);
				return "No";
			}
			ImageControl ledPanel=findLedById(id);
			if (ledPanel != null)
			{
				ledPanel.repaint(null);
				return "No";
			}
			Graph2d graph2d=findGraph2dById(id);
			if (graph2d != null)
			{
				graph2d.repaintRegion(null);
				return "No";
			}
			i=findControlIndex(id);    
			if (i == -1)
			{
				System.out.println("invalidate error id="+id);
				return "No";				    
			}
			Component comp = getComponentAt(i);  
			comp.invalidate();
			comp.repaint();
		}	
		else if (s.startsWith("changeSlotSize"))
		{
			args=splitTokens(s,4);
			id=Integer.parseInt(args[1]); 
			int size=Integer.parseInt(args[2]);
			int side=Integer.parseInt(args[3]);
			i=findControlIndex(id);    
			if (i == -1)
			{
				System.out.println("changeSlotSize error id="+id);
				return "No";				
			}
			layout=(FieldLayout)dialogLayout.items.elementAt(i);
			Component comp=layout.component; 
			// Side 0 moves the left edge and keeps the right one: left 10, width 100, size 80
			// gives left 30. Side 1 keeps the left edge. Sides 2 and 3 do the same for top and
			// bottom.
			switch(side) {
				case 0: 
				case 1: 
					// Equal sizes return at once, with no relayout.
					if (layout.width == size) return "No";
					if (side == 0)
						layout.left=(layout.left + layout.width-size);  
					layout.width=size; 
					break;
				case 2:
				case 3:	
					if (layout.height == size) return "No";
					if (side == 2)
						layout.top=(layout.top + layout.height-size); 
					layout.height=size; 
					break;
				default: return "No";		   
			}
			contentPanel.doLayout();
			comp.doLayout(); 
			ImageControl ledPanel=findLedById(id);
			if (ledPanel != null) 
				ledPanel.component.validate();			
		}
		else if (s.startsWith("changeSlotPos"))
		{
			args=splitTokens(s,6);
			if (!WindowLayout.setSlotBounds(this, Integer.parseInt(args[1]), Integer.parseInt(args[2]),
			    Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5])))
				return "No";
		} 
		else if (s.startsWith("getSelLines"))
		{
			args=splitTokens(s,2);
			i=findControlIndex(Integer.parseInt(args[1]));
			if (i == -1)
				return "Er:getSelLines";
			component=getComponentAt(i);
			if (!(component instanceof ListBox))
				return "Er:getSelLines";
			// The reply is the count followed by the indexes, as "2 1 4 ".
			int[] selected=((ListBox)component).list.getSelectedIndices();     			
			if ((selected == null) || (selected.length == 0))
				return "Er:getSelLines";
			result=selected.length+" ";
			for (j=0;j<selected.length;j++){
				result=result+selected[j]+" ";
			}
			return result;
		}    
		else if (s.startsWith("MOVE_ICON"))
		{	
			// Marks the window of the icon being dragged as dragging, so its mouse release sends
			// the drop report.
			if (devwin.dragSource != null)
			{
				devwin.dragSource.owner.dragging =true;
				devwin.dragSource.owner.contentPanel.setCursor(new Cursor(Cursor.MOVE_CURSOR));
			}	    
		}
		else if (s.startsWith("pushResizing"))
		{   
			contentPanel.resizeListener.componentResized(null);
		} 
		else if (s.startsWith("showColorDialog"))
		{ 
			args = splitTokens(s, 3);
			int initial = Integer.parseInt(args[1]);
			text = args[2];
			ClientWindow win = this; 
			// The dialog is owned by the nearest window that is neither an embedded panel nor a
			// sheet page.
			while ((win.parentSlotId != 0) || (win.sheet != null)) 
				if (win.parentWindow != null) 
					win = win.parentWindow;
				else break;
			Color color = JColorChooser.showDialog(win, text, new Color(initial));
			if (color == null) result="0";
			else {
				// Color.getRGB includes the alpha byte, so opaque colours come back as negative
				// numbers.
				int rgb = color.getRGB();
				result="1\t"+rgb+"\t";
			}
			if (win != null) win.toFront();
			return result;
		}     
		else if (s.startsWith("setLoadLocalButton"))
		{
			args = s.split("\t");
			id=Integer.parseInt(args[1]);
			i=findControlIndex(id);
			if (i == -1)
			{ 
				System.out.println("setLoadLocalButton: no id="+id);
				return "No";
			}	    
			component=getComponentAt(i);	
			if (!(component instanceof KeyButton))
			{
				System.out.println("setLoadLocalButton:  id="+id+" is not a button");
				return "No";
			}
			KeyButton pb = (KeyButton)component; 
			// The button's normal action and key listeners are removed, so it no longer sends
			// commands to the server.
			loadLocalButton = pb;
			pb.removeActionListener(this);
			pb.removeKeyListener(this);
			pb.addActionListener(new ActionListener () { 
				@Override
				public void actionPerformed(ActionEvent e) {
					(new Thread(new Runnable () { 
						@Override
						public void run() {                
							// The loader runs on its own thread, away from the event dispatch
							// thread.
							LocalFileLoader.load();                
						} 
					})).start();			
				}
			});		
			return "No";
		}
		else if (s.startsWith("downloadFile"))
		{
			args = splitTokens(s, 2);
			String baseUrl = appWindow.protocol+"://"+serverHost;
			// Hosts containing ':' are put in square brackets so the port can follow.
			if (serverHost.indexOf(':') != -1)
				baseUrl = appWindow.protocol+"://["+serverHost+"]";
			String tokens[] = args[1].split("/"); 
			String fileName = tokens[tokens.length-1];  
			NetUtil.downloadFile(baseUrl +":"+appWindow.webPort + "/"+args[1], fileName, null);
			new ErrorDialog("File saved as "+devwin.rootDir+"/"+fileName, "Message",this, false);
		}	
		else if (s.startsWith("getOption"))
		{
			args = splitTokens(s, 2);
			// Only SYSFONTSIZE is known; it is read from devwin.iniProperties with "0" as the
			// default.
			if (args[1].equalsIgnoreCase("SYSFONTSIZE") && (devwin.iniProperties != null))
				result = devwin.iniProperties.getProperty("SYSFONTSSIZE", "0");	
			else {	
				System.out.println("Unknown option=["+s+"]");
				result = "unknown option";
			}		
		}
		else if (s.startsWith("setOption"))
		{
			args = splitTokens(s, 3);
			if (!args[1].equalsIgnoreCase("SYSFONTSIZE") || (devwin.iniProperties == null))
			{
				System.out.println("Unknown option=["+s+"]");
				return "No";
			}
			// Saving the option writes the ini file and restarts the application.
			devwin.iniProperties.setProperty("SYSFONTSSIZE", args[2]);	
			devwin.saveIni();
			devwin.restartApplication();	
		}		
		else System.out.println("Unknown command=["+s+"]");		
		return result;
	}

	public void handleLoadImage(String s)
	{
		String [] args =splitTokens(s,6);
		int id=Integer.parseInt(args[1]);
		String name=args[2];
		int width=Integer.parseInt(args[3]);
		int imageStatus=Integer.parseInt(args[4]);
		int theme=Integer.parseInt(args[5]);
		int restStart=0; 
		for (int i=0;i<6;i++)
			restStart=s.indexOf('\t', restStart)+1;
		String rest=s.substring(restStart);
		devwin.loaderThread.loadSlotImage(name, id, this, width, 
		    rest, deviceId,imageStatus,theme);
	}
    
	public void handleLedText(String s)
	{	
		String [] args =splitTokens(s,4);
		int id=Integer.parseInt(args[1]);
		int itemCount=Integer.parseInt(args[3]);
		ImageControl ledPanel = findLedById(id);
		int dataStart=0; 
		for (int i=0;i<4;i++)
			dataStart=s.indexOf('\t', dataStart)+1;  
		String cellData=s.substring(dataStart); 
		if ((ledPanel != null) && (itemCount != 0))
			ledPanel.parseCells(cellData, itemCount);
		if ((ledPanel != null) && (ledPanel.image != null))
			ledPanel.repaint(null);			 
	}

	public void handleLedValue(String s)
	{	
		String [] args = splitTokens(s, 3);
		int id=Integer.parseInt(args[1]);
		int cellIndex=Integer.parseInt(args[2]);
		ImageControl ledPanel = findLedById(id);
		int dataStart=0; 
		for (int i=0;i<3;i++)
			dataStart=s.indexOf('\t', dataStart)+1;  
		String cellData=s.substring(dataStart); 
		if ((ledPanel != null) && (ledPanel.cellCount != 0))
			ledPanel.parseCell(cellData, cellIndex);
		if ((ledPanel != null) && (ledPanel.image != null))
			ledPanel.repaint(null);			 
	}

	public void handleTableCells(String s)
	{
		String [] args =splitTokens(s,16);
		TableView table = findTableById(Integer.parseInt(args[1]));
		if (table == null) return;
		table.updateCell(Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]),
		    Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]),
		    Integer.parseInt(args[8]), Integer.parseInt(args[9]), args[10], args[11],
		    Integer.parseInt(args[12]), Integer.parseInt(args[13]), Integer.parseInt(args[14]),
		    Integer.parseInt(args[15]));	  
	}   

	public void handleTableEditCell(String s)
	{ 
		String [] args =splitTokens(s,5);
		TableView table = findTableById(Integer.parseInt(args[1]));
		if (table == null)	return; 
		int row=Integer.parseInt(args[2]);
		int col=Integer.parseInt(args[3]);
		int optionsStart=0;
		String[] opts=null;
		table.autoCommit=false;
		if (args[4].equals("STRONG")) table.autoCommit=true;
		else if (!args[4].equals("NOMENU")) { 
			int optionCount=Integer.parseInt(args[4]);
			for (int i=0;i<5;i++)
				optionsStart=s.indexOf('\t', optionsStart)+1; 
			opts=splitTokens(s.substring(optionsStart),optionCount);
		}
		table.beginEdit(row, col, opts);    
	}

	public void handleTableUpdate(String s)
	{
		String [] args =splitTokens(s,15);
		int id=Integer.parseInt(args[1]);
		char rowType=args[2].charAt(0);
		int columnCount=Integer.parseInt(args[3]);
		int rowIndex=Integer.parseInt(args[4]);
		int borderStyle=Integer.parseInt(args[5]);
		int backColor=Integer.parseInt(args[6]);
		int headerSelectedColor=Integer.parseInt(args[7]);
		int headerForeColor=Integer.parseInt(args[8]);
		int selectColor=Integer.parseInt(args[9]);
		int rowHeight=Integer.parseInt(args[10]);
		int focusCol=Integer.parseInt(args[11]);
		int deferRepaint=Integer.parseInt(args[12]);
		int fontStyle=Integer.parseInt(args[13]);
		int fontOffset=Integer.parseInt(args[14]);
		TableView table = findTableById(id); 
		if (table == null) 
		{ 
			int index =findControlIndex(id);
			if (index == -1) return ; 
			Component control = getComponentAt(index); 
			table=new TableView(id, this,(JComponent)control);
			tables[tableCount]=table;
			tableCount++;
			if (control instanceof KeyButton)  
				((KeyButton)control).table=table;
			else if (control instanceof GraphLabel)
				((GraphLabel)control).table=table; 
			else {
				System.out.println("Error: Cannot put Table on unsupported control id"+id);
				return ;
			}	
		}
		int dataStart=0;
		// Row data starts after the fifteenth tab.
		for (int i=0;i<15;i++)
			dataStart=s.indexOf('\t', dataStart)+1; 
		String rowData=s.substring(dataStart);
		if (table != null)
			table.addRow(rowData, columnCount, rowType, rowIndex, borderStyle,backColor,headerSelectedColor,headerForeColor,selectColor,rowHeight,focusCol,deferRepaint,fontStyle, fontOffset);   
	}     
	
	public void handleLedImage(String s)
	{
		String [] args =splitTokens(s,4);
		int id=Integer.parseInt(args[1]);
		int index=Integer.parseInt(args[2]);
		String value=args[3];
		ImageControl ledPanel = findLedById(id);
		if (ledPanel == null) return;
		if (ledPanel.cells == null) return;
		for (int i=0;i<ledPanel.cellCount;i++)
		{		
			Hotspot hotspot = ledPanel.cells[i];
			if (hotspot == null) continue;
			if (hotspot.index != index) continue;
			// Text is only redrawn when it actually changed.
			if (value.charAt(0) == '$')
			{	
				String text=value.substring(1);
				if (!text.equals(hotspot.text))
				{
					hotspot.text=text;
					ledPanel.repaint(null);
				}
			}				
			else {
				hotspot.visible = true;
				int imageIndex=devwin.loaderThread.findCachedImage(value, deviceId);
				if (imageIndex != -1) hotspot.imageIndex=imageIndex;
				else {
					devwin.loaderThread.pending.add(new ImageRequest(value, id, 
					    this, ledPanel, hotspot, 0, 2,deviceId,null,null,null,null));
					devwin.loaderThread.resume();
				}
				if ((ledPanel.image != null) && (hotspot.imageIndex  != -1))
				{					 			
					// Cells without a size take the size of their image before the redraw area is
					// computed.
					if (hotspot.cellWidth <= 0) 
						hotspot.cellWidth = devwin.images[hotspot.imageIndex].getWidth(ledPanel.component);
					if (hotspot.cellHeight <= 0)
						hotspot.cellHeight =  devwin.images[hotspot.imageIndex].getHeight(ledPanel.component);
					ledPanel.repaint(new Rectangle(hotspot.posX, hotspot.posY, hotspot.cellWidth,hotspot.cellHeight));
				} 			 
			}
			return;
		}
	}

	public String getSlotBounds(String s)
	{
		Rectangle r;
		int id,index;
		Component control;
		String result="Er:getSlotPos";
		String [] args=splitTokens(s,3);
		id=Integer.parseInt(args[1]);
		index=findControlIndex(id);
		if (index == -1)
		{			    
			System.out.println("getSlotPos error id="+id);
			return result;
		}
		control=((FieldLayout)dialogLayout.items.elementAt(index)).component;
		if (control == null)
			return result;
		ImageControl ledPanel=null;
		if (control instanceof KeyButton)
			ledPanel=((KeyButton)control).content;
		else if (control instanceof GraphLabel)
			ledPanel=((GraphLabel)control).imageControl;
		// When an image is still pending, the panel's waitFor(3000) runs first, so the bounds can
		// reflect the loaded image.
		if ((ledPanel != null) && (ledPanel.image == null) && (ledPanel.pending == 1) && (ledPanel.mode != -2)) 
			ledPanel.waitFor(3000);                 
		r=control.getBounds();
		result=r.x+" "+r.y+" "+r.width+" "+r.height+" ";
		return result;    
	}
    
	public void handleSetVisible(String s)
	{                            
		FieldLayout item;
		Component control;
		StringTokenizer st = new StringTokenizer(s, "\t");
		int tokenCount=st.countTokens();
		int action=1;
		int updateGrid=0;
		for (int i=0;i<tokenCount;i++)
		{
			String token=st.nextToken();
			if (i != 0)
			{
				if (i == 1)
					action=Integer.parseInt(token);
				else if (i == 2)
					Integer.parseInt(token);
				else if (i == 3) 
					updateGrid=Integer.parseInt(token);
				else {
					int id=Integer.parseInt(token);
					TreeView tree=null;
					item=null;
					if (id == 0)
						control=this;
					else {
						int index=findControlIndex(id);    	       
						if (index == -1)				
							continue;  
						item=(FieldLayout)dialogLayout.items.elementAt(index);
						tree = findTreeById(id);
						if (tree != null) control=tree;
						else control=item.component;
						if (control == null) continue;
					}
					// Only hide and show update the layout grid, and only when the grid flag is
					// set.
					if ((action <= 1) && (updateGrid != 0)) 
						WindowLayout.setSlotVisible(this, id,action);    
					switch(action) {
						case 0:			     
							control.setVisible(false);
							break;  
						case 1:		     
							control.setVisible(true);
							break;  
						case 2:		     
							control.setEnabled(false);
							break;  
						case 3:		     
							control.setEnabled(true); 
							if (tree != null)
								tree.repaint();
							break;  
						case 4:
						case 5: 
							control.requestFocus();
							break;    			       
						default: break;
					} 
					// An embedded panel passes the change on to its own content panel.
					if (control instanceof IconScrollPane)
					{ 
						ClientWindow panelWindow = ((IconScrollPane)control).context;
						switch(action) {
							case 0:			     
								panelWindow.contentPanel.setVisible(false); 
								break;  
							case 1:		     
								panelWindow.contentPanel.setVisible(true);
								break;  
							case 2:		     
								panelWindow.contentPanel.setEnabled(false);
								break;  
							case 3:		     
								panelWindow.contentPanel.setEnabled(true);
								break;  
							default: break;
						}
					}
					else if ((item != null) && (item.kind == 12))
					{
						control.repaint(); 
						repaint();
					}
					// With devwin.boundsFix, showing or enabling the window itself brings it to
					// the front.
					if ((control == this) && (action == 1 || action == 3) && devwin.boundsFix) 
						toFront();
				}
			}
		}
	}    

	public static void flashComponent(Component component)
	{   
		final Color background= component.getBackground();					
		component.setBackground(Color.RED);
		component.repaint();
		(new Thread(new Runnable(){  
			@Override
			public void run(){				    
				try { 
					Thread.sleep(500);    				
				}catch (Exception e){}	
				component.setBackground(background);
				component.repaint();

				try { 
					Thread.sleep(500);
				}catch (Exception e){}
				component.setBackground(Color.RED);
				component.repaint();

				try { 
					Thread.sleep(500);
				}catch (Exception e){}
				component.setBackground(background);
				component.repaint();
			}
		})).start();   
	}

	public void handleSetColors(String s)
	{
		FieldLayout item;
		Component control;
		StringTokenizer st = new StringTokenizer(s, "\t");
		int tokenCount=st.countTokens();
		int fontStyle=0;
		int fontDelta=0;
		int nodeIndex = -1; 
		String[] fields = new String[15];
		for (int i=0;i<15;i++)
		{
			fields[i]=st.nextToken();
			if (i != 0)
			{
				if (i == 1)
					Integer.parseInt(fields[i]);
				else if (i == 11)
					fontStyle = Integer.parseInt(fields[i]);
				else if (i == 12)
					fontDelta= Integer.parseInt(fields[i]);   
				else if (i == 13)
					nodeIndex = Integer.parseInt(fields[i]);
				else if (i == 14)
					Integer.parseInt(fields[i]);     
			}
		}
		Color background=new Color(Integer.parseInt(fields[2]),
		    Integer.parseInt(fields[3]),Integer.parseInt(fields[4]));
		Color foreground=new Color(Integer.parseInt(fields[8]),
		    Integer.parseInt(fields[9]),Integer.parseInt(fields[10]));  
		// fontStyle: 1 bold, 2 italic, 3 bold italic
		Font font = null;
		// A size change builds a new font from devwin.baseFontSize; style 3 with change 2 on a
		// base of 12 gives bold italic 14. Without a size change the preset fonts are used.
		if (fontDelta != 0)
		{
			int style=0;
			if ((fontStyle == 1) || (fontStyle == 3))
				style|= Font.BOLD;
			if ((fontStyle == 2) || (fontStyle == 3))
				style|= Font.ITALIC; 
			font= new Font(devwin.fontFamily,
			    style, devwin.baseFontSize+fontDelta);
		}  
		else if (fontStyle == 1)     
			font = devwin.headerFont;
		else if (fontStyle == 2)
			font = devwin.smallItalicFont;
		else if (fontStyle == 3)
			font = devwin.italicFont;
		for (int i=15;i<tokenCount;i++)
		{
			int id=Integer.parseInt(st.nextToken());    
			item = null;
			if (id == 0)
			{
				if (scrollPane != null) 
					control=scrollPane; 
				else control = contentPanel;
			}
			else {
				int index=findControlIndex(id);    	       
				if (index == -1)
					continue;  
				item=(FieldLayout)dialogLayout.items.elementAt(index);
				control = item.component; 
			}
			BackgroundStyle style = null;
			// Each control keeps one BackgroundStyle that is reused across calls; tree node
			// colours always get a new style that is not stored on the item.
			if ((item != null) && (nodeIndex == -1))
				style = item.style;     	    					
			if (style == null)      
			{
				style = new BackgroundStyle(id, this, fontStyle, fontDelta); 
				if ((item != null) && (nodeIndex == -1)) 
					item.style=style;	    	
			}
			style.backgroundColor=background; 
			style.foregroundColor=foreground; 
			TreeView tree;
			TreeItemNode node;
			if (((tree = findTreeById(id)) != null) && (nodeIndex !=-1) &&
			    ((node = tree.findNode(nodeIndex)) != null))
			{
				node.style = style;
				node.refresh();				
				continue; 
			} 
			if (control != null)
			{
				control.setBackground(background);
				control.setForeground(foreground);
				if (control instanceof ListBox)
				{   
					ListBox list = (ListBox)control;
					list.list.setBackground(background);
					list.list.setForeground(foreground); 
				} 
				if (font!= null)
				{   
					// The control's original font is saved only once, before the first change.
					if (style.fontBackup == null) 						
						style.fontBackup = control.getFont();	 	    
					control.setFont(font);
					style.font = font;
				}
				TitledBorder tb;
				if ((item != null) && (item.kind == 12) && 
				    (control instanceof JPanel) && 
				    ((tb = (TitledBorder)((JPanel)control).getBorder()) != null))
				{
					tb.setTitleColor(foreground);
					if (font != null) 
					{
						if (style.fontBackup == null) 
							style.fontBackup = tb.getTitleFont();	    			
						tb.setTitleFont(font);
						style.font = font;
					}
				}    
				control.repaint();
			}
		}
	}

	public void handleListSelect(String s)
	{
		String [] args =splitTokens(s,4);
		int id=Integer.parseInt(args[1]);
		int select=Integer.parseInt(args[2]);
		int index=findControlIndex(id); 
		if (index == -1)
			return; 
		int line=Integer.parseInt(args[3]);   
		Component control = getComponentAt(index);
		if (!(control instanceof ListBox)) {
			TableView table = findTableById(id);
			if (table != null)
				table.selectRow(line, select);
			return ;
		}
		ListBox list = (ListBox)control;
		if (select==1)
		{			     
			list.selectedIndex=line;
			list.list.setSelectedIndex(line);			     
			list.list.ensureIndexIsVisible(list.list.getSelectedIndex());			     
		} else { 
			if (list.selectedIndex == line)
				list.selectedIndex=-1;
			list.list.getSelectionModel().clearSelection();
		}
	}
    
	public void handleLaunchProgram(String s)
	{
		String[] args =splitTokens(s,3);	
		// Commands starting with "ssh " open an SshLauncher with the second argument; any other
		// command is launched by the application window.
		if (args[1].startsWith("ssh "))
			new SshLauncher(args[1], args[2]);
		else appWindow.launchProgram(args[1]);
	}

	public void handleCallFunction(String s)
	{
		if (s.indexOf("\tORDERBY\t") != -1)
		{
			String [] args=splitTokens(s,5);
			TableView table = findTableById(Integer.parseInt(args[2]));
			if (table == null) return;
			table.sortRows(Integer.parseInt(args[3]), 
			    Integer.parseInt(args[4]));	   
			return; 
		}
		if (groupHandler == null)
		{
			groupHandler = new GroupController(this);
			appWindow.addSession(groupHandler);
		}	  
		groupHandler.handleCommand(s);      
		if (s.indexOf("grpEnd\t") != -1)
		{ 
			appWindow.removeSession(groupHandler);
			groupHandler = null;   
		} 
	}
    
	public void handleOpenUrl(String cmd)
	{
		String []args = splitTokens(cmd, 2);
		String sslSuffix = "";
		if (SocketClient.useSsl || appWindow.protocol.equals("https")) sslSuffix = "s";
		String url = "http"+sslSuffix+"://"+serverHost;
		if (serverHost.indexOf(':') != -1)
			url = "http"+sslSuffix+"://["+serverHost+"]";
		String path = args[1];
		// Paths starting with '@', '/', '\' or a drive letter are kept as they are, so
		// "docs/a.html" becomes "@docs/a.html".
		if ((path.charAt(0) != '@') && (path.charAt(0) != '/') && (path.charAt(0) != '\\') && (path.charAt(1) != ':'))
			path = "@" + path;
		// Any doubled "@@" is collapsed to a single "@".
		url = (url + ":"+ appWindow.webPort + "/"+path).replaceAll("@@", "@");  
		if (url.endsWith(".mp4"))
			VideoPlayer.play(url);
		else appWindow.openUrlWindow(url);
	}
  
	FieldLayout getSlotByControlId(int id)
	{
		int index = dialogLayout.indexOfId(id); 
		if (index != -1)
			return (FieldLayout)dialogLayout.items.elementAt(index);
		return null;    
	}     

	public ImageControl findLedById(int id)
	{      
		for (int i = 0;i<slotCount;i++)
			if (slots[i].controlId == id)
				return slots[i];     
		return null;  
	}

	public TableView findTableById(int id) 
	{    
		for (int i =0;i<tableCount;i++)
			if (tables[i].componentId == id) return tables[i];
		return null;
	}     

	public HtmlPane findPageById(int id) 
	{    
		for (int i =0;i<pageCount;i++)
			if (pages[i].pageId == id) return pages[i];
		return null;
	}     

	public TreeView  findTreeById(int id) 
	{    
		for (int i =0;i<treeCount;i++)
			if (trees[i].objectId == id) 
				return trees[i];
		return null;
	} 	
	
	public ScrollCanvas findPictureById(int id)
	{
		for (int i =0;i<pictureCount;i++)
			if (pictures[i].controlId == id) 
				return pictures[i];
		return null;
	}    

	public  Graph2d findGraph2dById(int id) 
	{ 
		for (int i =0;i<graph2dCount;i++)
			if (graphs2d[i].windowId == id) 
				return graphs2d[i];
		if ((parentWindow != null) && (parentWindow != devwin.mainWindow))
			return parentWindow.findGraph2dById(id);
		return null;
	}
    
	public  Graph3d findGraph3dById(int id) 
	{
		for (int i =0;i<graph3dCount;i++)
			if (graphs3d[i].viewId == id) 
				return graphs3d[i];
		if ((parentWindow != null) && (parentWindow != devwin.mainWindow))
			return parentWindow.findGraph3dById(id);
		return null;
	} 

	public ResizeHandle findResizeHandle(Component c)
	{
		for (int i = 0;i<resizeHandleCount;i++)    
			if (resizeHandles[i].component == c)
				return resizeHandles[i];
		return null ;
	} 
     
	ComponentEntry findTooltipEntry(int id)
	{
		if (tooltips == null) return null; 
		for (int i = 0;i<tooltips.size();i++)
		{   
			ComponentEntry entry =  (ComponentEntry)tooltips.elementAt(i);
			if (entry.id == id) return entry;
		}
		return null;
	} 
	
	public void handleResizeDrag(ResizeHandle handle, Point pos, boolean horizontal)
	{  
		if (!initialized) return ;
		Rectangle r = new Rectangle();	
		FieldLayout target = handle.item;
		ZoomLayout zoom = zoomLayout;
		zoom.scalePoint(pos);  
		Dimension size = contentPanel.getSize();
		int maxW = size.width-zoom.extraWidth;
		if (size.width < zoom.bounds.width) maxW= zoom.bounds.width;
		int maxH = size.height-zoom.extraHeight;
		if (size.height < zoom.bounds.height) maxH= zoom.bounds.height;
		Point bottom =
		    zoom.scalePoint(new Point(zoom.bounds.width, zoom.bounds.height)); 
		int maxx = bottom.x;
		int maxy = bottom.y;
		// The drag position is clamped to the zoomed content area, so the handle cannot leave the
		// window.
		if (pos.x < 0) pos.x=0;
		if (pos.x > maxx*zoom.zoomX) pos.x = (int)(maxx*zoom.zoomX);
		if (pos.y < 0) pos.y=0;
		if (pos.y > maxy*zoom.zoomY) pos.y = (int)(maxy*zoom.zoomY);
		double delta;
		if (handle.orientation == 'H')
		{
			delta = pos.x - target.left;  
			target.scaleX= (double)pos.x / target.left;
		} 
		else {  
			delta = pos.y - target.top;  
			target.scaleY= (double)pos.y / target.top; 
		} 
		double sx0 = maxW / ((maxx - target.left - target.width) * zoom.zoomX) * (pos.x - target.left * zoom.zoomX); 
		double sx1 = (maxW - sx0) / maxW * zoom.zoomX;
		double dx = (maxW + (double)maxW / target.left * delta) / maxW;
		double sy0 = maxH / ((maxy - target.top - target.height) * zoom.zoomY) * (pos.y - target.top * zoom.zoomY); 
		double sy1 = (maxH - sy0) / maxH * zoom.zoomY;
		double dy = (maxH + (double)maxH / target.top * delta) / maxH; 
		FieldLayout item;
		for (int i=0;i < dialogLayout.items.size(); i++)
		{
			item =(FieldLayout)dialogLayout.items.elementAt(i); 
			if (item == target) continue;
			if (handle.orientation == 'H')
			{    
				if (item.left < target.left)
				{					    
					if ((handle.mode != 'A') &&
					    ((item.top < target.top) || ((item.top+item.height) >  
					    (target.top + target.height)))) continue; 
					item.scaleWidth=dx; 
					item.scaleX=item.scaleWidth; 
					item.offsetX = 0;    
				}
				else {  
					if ((handle.mode != 'A') && 
					    ((item.top < target.top) || ((item.top +item.height) > 
					    (target.top + target.height)))) 
						continue;
					item.scaleWidth= sx1 ;  
					item.scaleX=item.scaleWidth; 
					item.offsetX = (int)sx0; 
				}
			}
			else {
				if (item.top < target.top) {   
					if ((handle.mode != 'A') && 
					    ((item.left < target.left) || 
					    ((item.left + item.width) > 
					    (target.left + target.width)))) continue;
					item.scaleHeight = dy;  
					item.scaleY=item.scaleHeight; 
					item.offsetY = 0;    
				}
				else {  
					if ((handle.mode != 'A') && 
					    ((item.left < target.left) || 
					    ((item.left + item.width) > (target.left + target.width)))) 
						continue;  
					item.scaleHeight= sy1 ;  
					item.scaleY=item.scaleHeight; 
					item.offsetY = (int)sy0;   
				}
			}
			item.layoutBounds(r);
			// Visible embedded panels are hidden and shown again so they pick up the new bounds.
			if ((item.group != null) && item.component.isVisible())
			{
				item.component.setVisible(false);
				item.component.setVisible(true);
			} 
		}
		ContentPanel.refreshLayout(this, true); 
	} 

	public String [] splitTokens(String s,int count) {  
		// Splits on tabs into at most count tokens. A token with no tab after it is never filled
		// and stays null, so "setText\t5\tHi\t" gives "setText", "5", "Hi", but without the last
		// tab the third token is null.
		String [] result=new String[count];    
		result[0]=s ;
		int start=0;    
		for (int i=0;i<count;i++)
		{
			int tab=s.indexOf('\t', start);
			if (tab == -1)
				break;   
			result[i]= s.substring(start , tab); 
			start=tab+1;
		}
		return result;
	} 

	public Component getComponentById(int id)
	{
		if (dialogLayout == null) return null;
		FieldLayout item;
		int i = 0;
		while (true)
		{
			if (i >= dialogLayout.items.size()) return null;
			item = (FieldLayout)dialogLayout.items.elementAt(i);
			if (item.id == id)
				break;
			i++;
		}
		if (item.component != null) return item.component; 
		return getComponentAt(i);
	}
	
	public int findControlIndex(int id)
	{
		if (dialogLayout == null) 
		{   
			System.out.println("di==null , trying to get id="+id+", window port="+session.port+", scr="+session.window.lastText);
			return -1;
		}
		for (int i = 0;i<dialogLayout.items.size();i++)
			if (((FieldLayout)dialogLayout.items.elementAt(i)).id  == id) 
				return i;
		return -1;
	} 

	public int findControlIndexOf(Component component)
	{
		for (int i= 0;i<dialogLayout.items.size();i++)
			if (getComponentAt(i) == component)
				return i; 
		return -1;
	}     

	static ClientWindow findWindowById(int id)
	{
		if  (id == devwin.mainWindow.session.port) 
			return devwin.mainWindow;
		ClientWindow win;
		for (int i =0;i<openWindows.size();i++)
		{
			win = (ClientWindow)openWindows.elementAt(i);
			if (win.windowId == id) return win;
		}
		return null; 
	}
    
	void closeWindow()
	{
		if (closing)
		{
			closePending=true;		     
			return;
		}
		// A second call after the first one finished does nothing.
		if (closed)
			return;
		closed=true;
		devwin.loaderThread.cancelRequests(this);  
		if (parentWindow != null) 
		{
			parentWindow.childWindows.remove(this);
		}
		openWindows.remove(this);
		// each child removes itself from childWindows when closed; one that stays is stepped over
		int i=0; 
		while (i < childWindows.size())
		{
			try {
				ClientWindow child = (ClientWindow)childWindows.elementAt(i);
				child.closeWindow();
				if (childWindows.contains(child)) i++;
			}catch (Exception e) { 
				System.out.println("excepton closing children"); 
				break;
			}
		}
		if (groupHandler != null)
			handleCallFunction("callFunction\tgrpEnd\t");
		if ((parentWindow != null) && (parentSlotId != 0)) 
		{
			int index = parentWindow.dialogLayout.indexOfId(parentSlotId);
			if (index != -1)
			{
				FieldLayout slot = (FieldLayout)parentWindow.dialogLayout.items.elementAt(index);
				if (slot.component != null)					    
					slot.component.setVisible(false);
			}
		} 
		for (i =0;i<graph3dCount;i++)     
			graphs3d[i].clearBuffer();  
		if (currentSlot != null) currentSlot.group=null;	 
		if (this == devwin.mainWindow) return;
		// A sheet page leaves its sheet and is disposed without hiding a frame.
		if (sheet != null)
		{			
			sheet.removePage(this); 
			dispose();
			return;
		}
		if (contentFrame != null)
		{                   
			contentFrame.setVisible(false); 
			contentFrame.dispose();
		}                 
		setVisible(false);
		dispose();
	}

	void setCursorShape(Cursor c)
	{
		if (scrollPane != null)
			scrollPane.setCursor(c);
		else if (contentFrame != null)
			contentFrame.setCursor(c);
		else setCursor(c);
	}

	@Override
	public Container getContentPane()
	{
		if (contentFrame != null) return contentFrame.getContentPane();
		return super.getContentPane(); 			    	
	}
	
	@Override
	public void setContentPane(Container c)
	{
		if (contentFrame != null) contentFrame.setContentPane(c);
		else super.setContentPane(c);
	}
	
	@Override
	public void doLayout()
	{
		if (contentFrame != null) contentFrame.doLayout();
		else super.doLayout(); 
	}

	int findComponentIndex(Component c)
	{
		if (c instanceof ClientWindow)
			return 0;
		if (c instanceof ListSelectorHost)
			c = ((ListSelectorHost)c).control;   
		if (c instanceof MetalComboBoxButton)
			c = c.getParent();
		int count=contentPanel.getComponentCount();
		for (int i=0;i<count;i++)
			if (c == contentPanel.getComponent(i)) return i; 
		return -1; 
	}

	int findHitSlot(MouseEvent ev)
	{
		ImageControl ledPanel=null;
		lastControlId = 0;
		lastSlotIndex=-1;
		int idx=findComponentIndex((Component)ev.getSource());
		if (idx < 0) return 0;
		FieldLayout item =(FieldLayout) dialogLayout.items.elementAt(idx); 
		mouseX = ev.getX(); 
		mouseY =ev.getY();
		lastControlId=item.id;
		if (item.component instanceof KeyButton)
			ledPanel=((KeyButton)item.component).content;
		else if (item.component instanceof GraphLabel)
			ledPanel=((GraphLabel)item.component).imageControl;
		if (ledPanel != null)
			lastSlotIndex = ledPanel.hitTest(ev.getX(),ev.getY()); 
		return lastControlId;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent ev)
	{   
		TableView table=null;
		Object source = ev.getSource();
		if (source instanceof KeyButton)
		{
			KeyButton k=(KeyButton) source;
			if (k.table != null)
				table=k.table;
		}		
		else if (source instanceof GraphLabel)
		{
			GraphLabel label=(GraphLabel) source; 
			if (label.table != null)
				table=label.table;
		}
		if (table== null) return;    
		int clicks = ev.getWheelRotation(); //the total number of clicks 
		int available;
		// Upward scrolling stops at the first row under the headers: topRow 5, headerCount 1 and
		// rotation -10 give 4 steps and topRow 1.
		if (clicks < 0 )
		{ 
			clicks= -clicks;
			available = table.topRow - table.headerCount;
			if (clicks > available) clicks=available;
			if ((table.topRow-clicks) >= table.headerCount)
			{
				table.endEdit(true);
				table.topRow-=clicks;
				table.refresh();  
			}
		} 
		else {  
			// Downward scrolling stops when the last row is the top row.
			available = table.rows.size()-1 - table.topRow;
			if (clicks > available) clicks = available;
			if ((table.topRow + clicks) <= (table.rows.size()-1))
			{
				table.endEdit(true);
				table.topRow+=clicks;     
				table.refresh(); 
			}
		}   
		ev.getScrollType();     
	}	
}
