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
	public static final int MAX_SLOTS=300;	
	public static ConfirmDialog confirmDialog=null;
	static File currentFile=null;
	static KeyButton loadLocalButton=null;
	// Sends the events one at a time, in the order they were made; its thread ends when idle.
	static final ExecutorService sender=new ThreadPoolExecutor(0,1,1,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
	int sheetIndex;
	ConfigEntry dialogLayout=null;
	SubFrame contentFrame=null;
	boolean noFrame=false;
	JScrollBar bottomScrollBar=null;
	JScrollBar rightScrollBar=null;
	ContentPanel contentPanel=null;
	public String serverHost; 
	public SocketClient session;
	public String [] pendingTokens;
	public int pendingCount;
	public boolean closed;    
	public int closeCount=0;
	public String windowName;
	public int readPos;
	public int fieldEnd; 
	public String protocolData;
	public MenuBar menuBar=null;
	public ClientWindow parentWindow;
	public Vector childWindows;
	public devwin appWindow;
	public ImageControl [] slots;
	public int slotCount; 
	public TableView [] tables; 
	public int tableCount;
	public ScrollCanvas [] labelGroups;
	public int labelGroupCount;
	public GraphCanvas3 [] slotGroups; 
	public int slotGroupCount;
	public GraphCanvas [] actions;
	public int actionCount;
	public TreeView [] tooltipHolders;
	public int tooltipCount; 
	public HtmlPane [] pages;
	public int pageCount;
	public GroupController groupHandler;
	public ScaledLayout2 zoomLayout=null;
	public String deviceId;
	public int lastControlId=0;
	public int lastSlotIndex=-1;
	public int lastCellRow=-1;
	public int lastCellCol=-1;
	public boolean debugClicks=false;
	public boolean scrollable=false;
	public Vector tooltips=null;
	public GraphLabel draggedControl=null;
	public String pendingCommand="";
	public OptionBoxTimer dialogOptions=null; 
	Component focusedComponent=null;
	String windowTitle;
	boolean initialized=false;
	boolean sizeLocked=false;
	public int componentMappingCount=0; 
	public ResizeHandle [] componentMappings=null;
	public SheetWindow sheet=null;
	public IconScrollPane scrollPane=null;
	long creationTime= System.currentTimeMillis();
	long lastClickTime = 0; 
	String lastCommand="";
	String templateKey="g";
	boolean dragging=false;
	int mouseX=-1;
	int mouseY=-1;
	Vector listBoxes=null;
	ResizeHandle hoverHandle=null;
	ResizeHandle hoverEntry=null; 
	int selectedIndex=-1;
	boolean closing=false;
	boolean closePending=false;
	boolean showScrollbars=true;
	FieldLayout currentSlot=null; 
	int slotHint=-1;
	int slotLimit=-1;
	int rowCount=0;
	int [] slotFlags=null;
	boolean sendRequested=false;
	int clickCount=0;
	int [] rowsBuffer=null;
	int [] colsBuffer=null;
	int[] tableIds=null;	
	int[] scratchIndex=null;
	int[] scratchFlags=null;
	int[] scratchSizes=null;
	int[] scratchOffsets=null;
	int[] scratchIds=null;
	int scratchCount=0;
	int pendingRepaints=0;
	int retryCount=0;
	int rowStep=0;
	int savedRow=0;
	int savedIndex=0;
	int resizeCount=0;
	int updateCount=0;
	Hashtable tokenMap=null;
	int pressCount=0;
	int windowId=0;
	String lastText=""; 
	static Vector openWindows=new Vector(12,10);					
	
	public ClientWindow(String serverHost, String name,
		ClientWindow parent, String config,  devwin appWin)
	{
		super(name);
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

		tooltipHolders=new TreeView[10];
		tooltipCount=0;

		pages=new HtmlPane [10];
		pageCount=0;

		labelGroups=new ScrollCanvas[5];
		labelGroupCount=0;

		slotGroups=new GraphCanvas3[5];
		slotGroupCount=0;

		actions=new GraphCanvas[5];
		actionCount=0;

		groupHandler=null;
     
		int p=0;     
		if (!windowName.equals("MainWind")) {
			int ix = config.indexOf(":PRT=");
			int ix2 = config.indexOf(":", ix + 5);
			p = Integer.parseInt(config.substring(ix + 5, ix2));
		}
		session=new SocketClient(p, this, config);
		if (windowName.equals("MainWind"))
		{
			sendCommand("OPENWINDOW:DEV=fictivdevice:TYP=fictivtype",0,false);			
			Dimension d = getToolkit().getScreenSize();
			move(d.width/2,d.height/2);
			if (devwin.embedded || (session.port == 0)) {			
				return;
			}
		}
		if (!windowName.equals("MainWind"))
		{
			protocolData=config.replace ('`', '\n');
			parseWindowDefinition();
		}
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		WindowAdapter l = new WindowAdapter () {
			@Override
			public void windowClosing(WindowEvent e) {
				ClientWindow.this.postEvent(new Event(this, Event.WINDOW_DESTROY, null)); 
			}
		};
		if (sheet == null)
			addWindowListener(l);
		else 
			sheet.addWindowListener(l);
		if (windowName.equals("MainWind"))
			return;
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
		Object b = ev.getSource();
		KeyButton k;
		if (b instanceof JMenuItem) { 
			MenuItemCommand mi = (MenuItemCommand) b;    
			if (mi.commandId == 1234567) {
				System.out.println("Client exit requested");
				if (devwin.mainWindow.session != null) devwin.mainWindow.session.close();   
				System.exit(0);
			}
			sendCommand("MENU:IDN="+mi.commandId,0,false); 			
			return ;
		}    
		if (b instanceof KeyButton)
		{
			k=(KeyButton)b;
			if (k.sprite != null) return;
			if (k.icon != null) return;
			if ((k.content != null) && (k.content.mode < 0)) return; 
			if (k.clickCount == 0) lind =1;
			ctrlKey=true;
			id=k.model.spacing;
		} 
		else if (b instanceof CheckBoxIcon)
		{
			id=((CheckBoxIcon)b).slot.spacing;
			sendCommand(cmd+":IDN="+id, 0,ctrlKey);
			return ;
		}
		else if (b instanceof RadioButton)
		{				
			RadioButton  r = (RadioButton) b;    
			r.selectRange(r.selectedFrom, r.selectedTo); 
			id=r.wrapper.spacing;      			     
			sendCommand(cmd+":IDN="+id+":XCO="+
			     r.selectedFrom+":YCO="+r.selectedTo, 0,false);				    			
			return ;
		}
		else if (b instanceof ComboBox)
		{
			ComboBox  c = (ComboBox ) b;
			if (!c.armed) return ;
			if ((c == focusedComponent)) 
			{
				//treat the combo box like a cell editor
				String s=(String) c.getSelectedItem();
				boolean modified=false;
				if ((c.selection.text != null) && !c.selection.text.equals(s))
					modified=true;
				c.selection.text=s; 
				c.selection.table.owner.measureCell(c.selection, true, -1, c.selection.width); 
				int cellH=c.selection.table.owner.editRow;   
				int cellC=c.selection.table.owner.editCol;   
				c.selection.table.owner.endEdit(true);  
				if (modified)
					sendCommand("TBLED:IDN="+c.selection.table.owner.componentId+":YCO="+cellH+":XCO="+cellC+":DSC="+c.selection.text+":LND="+c.getSelectedIndex()   , 0,false);
				return;
			}
			id=((ComboBox)b).wrapper.spacing; 			
			sendCommand(cmd+":IDN="+id+":LND="+c.getSelectedIndex(), 0,false);
			return ;
		}		
		sendCommand(cmd+":IDN="+id, 0,ctrlKey);		
	}
 
	@Override
	public void keyPressed(KeyEvent ev)
	{
		String s;
		EditField2 f2;
		EditField f1;	
		Object b = ev.getSource();      
		if (b instanceof EditField2)
		{ 
			f2 = (EditField2)b;
			if (f2 == focusedComponent) return ;
			if (f2.item.spacing <= 0)
				return; 
			if (f2.edited)
			{
				if (devwin.collaboration) {    
					s=f2.getText();                                  
					sendCommand("CLONE3D:\tedit\t"+f2.item.spacing +
					    "\t" + s + "\t", 0,false);  
				}
				return ;
			}

			f2.edited = true;
			s="CLICK:IDN="+f2.item.spacing; 
			sendCommand(s, 5,false);

			if (devwin.collaboration) {  
				s=f2.getText();                                  
				sendCommand("CLONE3D:\tedit\t"+f2.item.spacing +
				    "\t" + s + "\t", 0,false);  
			}      
		}
		else if (b instanceof EditField)
		{
			f1 = (EditField)b;
			if (f1 == focusedComponent) return ;
			if (f1.item.spacing <= 0)  return;
			if (f1.edited)
			{
				if (devwin.collaboration) {    
					s=f1.getText();                                  
					sendCommand("CLONE3D:\tedit\t"+f1.item.spacing +
					    "\t" + s + "\t", 0,false);  
				}
				return;
			}
			f1.edited = true;
			sendCommand("CLICK:IDN="+f1.item.spacing , 5,false);
			if (devwin.collaboration) {     
				s=f1.getText();                                  
				sendCommand("CLONE3D:\tedit\t"+f1.item.spacing +
				    "\t" + s + "\t", 0,false);  
			}
		}
		else if (b instanceof CellWrapper)
		{
			CellWrapper  w = (CellWrapper)b ;
			if (w.editor == focusedComponent) return ;
			if (w.editor.item.spacing <= 0)
				return;
			if (w.editor.edited)
			{   
				if (devwin.collaboration) 
				{
					s = w.editor.getText(); 
					sendCommand("CLONE3D:\tedit\t"+w.editor.item.spacing +
					    "\t" + s + "\t", 0,false); 
				}
				return ;
			}			
			w.editor.edited = true;
			s="CLICK:IDN="+w.editor.item.spacing ; 
			sendCommand(s, 5,false);
				
			if (devwin.collaboration) {
				s = w.editor.getText();						
				sendCommand("CLONE3D:\tedit\t"+w.editor.item.spacing +
				    "\t" + s + "\t", 0,false);
			} 
		}
		else if ((b instanceof KeyButton) && (ev.getKeyChar() == '\n'))
		{   //Enter presses the button
			KeyButton kb = (KeyButton) b; 
			kb.rounded=true;   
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
		TableView v=null;
		GraphLabel g;
		ScrollCanvas l=null;
		if (b instanceof KeyButton)
		{
			KeyButton k = (KeyButton) b; 
			v = k.sprite; 
			l = k.icon;
		}
		else if (b instanceof GraphLabel)
		{ 
			g = (GraphLabel) b;
			v = g.model; 
			l = g.legend; 
		}
		else if (b instanceof ClientWindow)
		{
			ClientWindow win= (ClientWindow) b; 
			TableView t2 = null;
			ScrollCanvas  i2 = null;
			for (int ii= 0;ii<win.tableCount;ii++)
			{
				t2 = win.tables[ii];
				if ((t2.canvas instanceof GraphLabel) && t2.canvas.isEnabled())
				{ 
					v = t2;
					break;
				} 
			}
			if (win.labelGroups != null)
				for (int ii = 0;ii<win.labelGroupCount;ii++)
				{
					i2 = win.labelGroups[ii];
					if ((i2.canvas instanceof GraphLabel) && i2.canvas.isEnabled())
					{
						l = i2;
						break;
					}
				}
			if ((v == null) &&
			    (t2 != null) &&
			    t2.canvas.isEnabled() && !(t2.canvas.hasFocus()))
				v = t2;
			if ((l == null) && 
			    (i2 != null) && 
			    i2.canvas.isEnabled() && !(i2.canvas.hasFocus()))
				l = i2;
		}
		if (v != null)
			v.handleKey(ev.getKeyCode());
		else if (l != null)
			l.handleKey(ev.getKeyCode());
	}
     
	@Override
	public void keyReleased(KeyEvent ev)
	{
		String s; 
		int bid;
		EditField2 f2;
		EditField f1;
		Object b = ev.getSource();      
		if ((b instanceof KeyButton) && (ev.getKeyChar() == '\n'))
		{   //Enter presses the button
			KeyButton kb = (KeyButton) b; 
			kb.rounded=false;
			if ((kb.content != null) && (kb.content.mode >= 0) 
			    && (kb.content.theme == 0))			{
			    kb.content.mode=0; 
			}    
			kb.repaint();
			kb.doClick();
		}      
		else if (((b instanceof EditField2) || 
		     (b instanceof EditField) || 
		     (b instanceof LabeledEdit)) && 
		    (ev.getKeyChar() == '\n')) 
		{             
			s=""; bid=0; 
			f2 = null;
			if (b instanceof EditField2) {  
				f2 = (EditField2)b; 
				s=f2.getText(); 
				bid = f2.item.spacing ;				
			} else if (b instanceof EditField) {   
				f1 = (EditField)b;   
				s=f1.getText();				
				bid = f1.item.spacing ;		    			
			} else if (b instanceof LabeledEdit) {
				LabeledEdit e2 = (LabeledEdit)b ;    
				s=e2.getText(); 			
				bid = e2.item.spacing; 
			}		
			if (b == focusedComponent)
			{
				boolean modified=false;
				if ((f2.cell.text != null) && !(f2.cell.text.equals(s)))
					modified=true; 	
				f2.cell.text=s; 
				f2.cell.table.owner.measureCell(f2.cell, true, -1, f2.cell.width); 
				int cellH=f2.cell.table.owner.editRow;   
				int cellC=f2.cell.table.owner.editCol;   
				f2.cell.table.owner.endEdit(true); 
				if (modified && (!f2.cell.table.owner.autoCommit))
					sendCommand("TBLED:IDN="+f2.cell.table.owner.componentId+":YCO="+f2.cell.table.owner.editRow+":XCO="+f2.cell.table.owner.editCol+":DSC="+f2.cell.text , 0,false);
			}
			else sendCommand("TBLED:IDN="+bid+":DSC="+s , 0,false); 
		} 	
	}
	
	@Override
	public void keyTyped(KeyEvent ev) {}

	@Override
	public void focusGained(FocusEvent ev)
	{
		Object b = ev.getSource();      
		if (b instanceof KeyButton)  {              
			KeyButton k = (KeyButton)b ;        
			k.focused=true;
		}        
	}
     
	@Override
	public void focusLost(FocusEvent ev)
	{
		Object b = ev.getSource();      
		if (b instanceof KeyButton) {
			KeyButton k = (KeyButton)b ;        
			k.focused=false;
		}        
	}
    
	@Override
	public void mousePressed(MouseEvent ev)
	{      
		mouseX=ev.getX();
		mouseY=ev.getY();
		int [] _rows=new int[1];
		int [] _cols=new int[1];   
		Object b = ev.getSource();      
		KeyButton k;
		GraphLabel g;
		if (b instanceof KeyButton)
		{
			k = (KeyButton)b;
			if (!k.isEnabled()) return;
			k.rounded=true;   
			k.clickCount=ev.getClickCount();
			if (k.sprite != null)
				k.sprite.hitTest(ev.getX(), ev.getY(), 0, false, _cols, _rows);
			else if (k.icon != null)
				k.icon.handleMouse(ev.getX(), ev.getY(), 0, false, _cols);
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
					sendCommand("RCLICK:IDN="+k.model.spacing+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND=-1:WID=-1:HIG=-1" , 0,true);
			}
		}
		else if (b instanceof GraphLabel)
		{
			g = (GraphLabel)b;
			if (!g.isEnabled()) return;  
			if (g.model != null)
			{
				g.model.hitTest(ev.getX(), ev.getY(), 0, false, _cols, _rows);
				g.repaint();
			}
			else if (g.legend != null)
			{
				g.legend.handleMouse(ev.getX(), ev.getY(), 0, false, _cols);
				g.repaint();
			}
			else if ((g.owner != null) && (g.owner instanceof ResizableGraphFrame))
				((ResizableGraphFrame)g.owner).mousePressed(ev); 
			else if (g.overview != null && g.overview.mode >= 0) 
			{
				if (g.overview.theme == 0)	g.overview.mode=1;
				else{
					if (g.overview.mode > 0)
						g.overview.mode=0;
					else g.overview.mode=1;
				}
				g.repaint() ;
			}
		} 		
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{      
		if (TableView.lastPressedView != null)
			TableView.lastPressedView.releaseMouse();
		if (ScrollCanvas.active != null)
			ScrollCanvas.active.repaintArrows(); 
		setCursorType(Cursor.DEFAULT_CURSOR);
		if (dragging)
			contentPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));     
		int [] _rows=new int[1];
		int [] _cols=new int[1];	
		Object b = ev.getSource();      
		KeyButton k;
		GraphLabel g; 
		if (b instanceof KeyButton)
		{
			k = (KeyButton) b; 
			k.rounded=false;
			if ((k.dialog != null) && (k.dialog instanceof ResizableGraphFrame))
				((ResizableGraphFrame)k.dialog).mouseReleased(ev);
			else if (k.sprite != null)
				k.sprite.hitTest(ev.getX(), ev.getY(), ev.getClickCount(), false, _cols, _rows);
			else if (k.icon != null)
				k.icon.handleMouse(ev.getX(), ev.getY(), ev.getClickCount(), false, _cols);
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
					sendCommand("CLICK:IDN="+k.model.spacing+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND="+998 +":WID="+(-1)+":HIG="+ (-1), 0,true);
				}
			}
		}		
		else if (b instanceof GraphLabel)
		{
			g = (GraphLabel)b; 
			if ((g.owner != null) && (g.owner instanceof ResizableGraphFrame))
				((ResizableGraphFrame)g.owner).mouseReleased(ev);
			else if (g.model != null)
				g.model.hitTest(ev.getX(), ev.getY(), ev.getClickCount(), false, _cols, _rows);
			else if (g.legend != null)
				g.legend.handleMouse(ev.getX(), ev.getY(), ev.getClickCount(), false, _cols);
			else if (g.overview != null && (g.overview.mode >= 0) && 
			    (g.overview.theme == 0)) {
				g.overview.mode=0;
				g.repaint();
			}
		}
		dragging=false;
	}
        
	@Override
	public void mouseEntered(MouseEvent ev)
	{
		Component b = (Component) ev.getSource();
		KeyButton k;
		if (b instanceof KeyButton)
		{
			k=(KeyButton) b;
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
		Component b = (Component) ev.getSource();
		KeyButton k;
		if (b instanceof KeyButton)
		{
			k=(KeyButton) b;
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
		int id,idx,i,lind;
		String s,cmd;
		Object b = ev.getSource();
		KeyButton k;   
		MyList list;
		GraphLabel gl;
		if (b instanceof ListSelectorHost)
		{
			list=((ListSelectorHost)b).control;
			list.selectedIndex=list.list.getSelectedIndex();
			lind =1;
			s="CLICK";
			if (ev.getClickCount( ) >= 2)
			{
				lind =2;
				s="DCLICK";
			}
			if (list.widget.spacing > 0)
			{
				lind =1;
				sendCommand(s+":IDN="+list.widget.spacing+":LND="+
				    list.selectedIndex , 0,false); 
			}
		}
		else if (b instanceof KeyButton)
		{
			k=(KeyButton) b;
			if (!k.isEnabled()) return;
			if ((k.content != null) && (k.content.mode < 0))
			{
				id=-1;
				idx=-1;
				i=k.content.hitTest(ev.getX(), ev.getY());
				if (i != -1)
				{
					id=k.content.cells[i].cellWidth;
					idx=k.content.cells[i].cellHeight;
				}
				if (ev.getClickCount( ) <= 1)
					cmd="CLICK:IDN=";
				else cmd="DCLICK:IDN=";
				sendCommand(cmd+k.model.spacing+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND="+i
				    +":WID="+id+":HIG="+idx, 0,true);
			}
		}
		else if (b instanceof GraphLabel)
		{
			gl=(GraphLabel) b;
			if (!gl.isEnabled()) return;
			if (gl.overview != null) 
			{
				id=-1;
				idx=-1; 
				i=gl.overview.hitTest(ev.getX(), ev.getY());
				if (i != -1)
				{
					id=gl.overview.cells[i].cellWidth;
					idx=gl.overview.cells[i].cellHeight;
				}
				if (ev.getClickCount( ) <= 1)
					cmd="CLICK:IDN=";
				else cmd="DCLICK:IDN=";
				sendCommand(cmd+gl.spec.spacing+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND="+i
				    +":WID="+id+":HIG="+idx, 0,true);
			}
		} 	
	}
		
	@Override
	public void mouseDragged(MouseEvent ev)
	{
		KeyButton k; 
		Object b = ev.getSource();      
		if (b instanceof KeyButton)
		{
			k = (KeyButton) b;
			if (k.sprite != null)
				k.sprite.handleMouseDown(ev.getX(), ev.getY(),false);
			else if (k.icon != null)
				k.icon.dragThumb(ev.getX(), ev.getY(),false);
			else if ((k.content != null) && (k.content.mode == -2) 
			    && !dragging)
			{
				dragging =true;
				devwin.dragSource = k.model;
				contentPanel.setCursor(new Cursor(Cursor.MOVE_CURSOR));
				sendCommand("CLICK:IDN="+k.model.spacing+":XCO="+(int) (ev.getX() / devwin.fontScale)+":YCO="+(int) (ev.getY() / devwin.fontScale)+":LND="+997 +":WID="+(-1)+":HIG="+ (-1), 0,true);
			}
		}
		else if (b instanceof GraphLabel)
		{
			GraphLabel g= (GraphLabel) b;
			if (g.model != null)
				g.model.handleMouseDown(ev.getX(), ev.getY(),false);
			else if (g.legend != null)
				g.legend.dragThumb(ev.getX(), ev.getY(),false);
		}
	}
     
	@Override
	public void mouseMoved(MouseEvent ev)
	{  
		if (!initialized) return;  
		Object b = ev.getSource();
		FieldLayout layout=null;  
		KeyButton k; 
		GraphLabel g;                      
		if (b instanceof KeyButton)
		{
			k = (KeyButton) b;
			layout=k.model;   
			if ((k.dialog != null) && (k.dialog instanceof ResizableGraphFrame))
			{
				((ResizableGraphFrame)k.dialog).onMouseMoveAt(ev);
			}
			else if (k.sprite != null)
			{
				k.sprite.handleMouseDown(ev.getX(), ev.getY(),true);
			}
			else if (k.icon != null)
			{                         
				k.icon.dragThumb(ev.getX(), ev.getY(),true);
			}
		}
		else if (b instanceof GraphLabel)
		{
			g = (GraphLabel) b; 
			layout=g.spec; 
			if ((g.owner != null) && (g.owner instanceof ResizableGraphFrame))
			{
				((ResizableGraphFrame)g.owner).onMouseMoveAt(ev);
			}
			else if (g.model != null)
			{  
				g.model.handleMouseDown(ev.getX(), ev.getY(),true);
			}
			else if (g.legend != null)
			{   	
				g.legend.dragThumb(ev.getX(), ev.getY(),true);
			}
		}
		else if (b instanceof MetalComboBoxButton)
		{ 
			layout=((ComboBox)(((MetalComboBoxButton)b).getParent())).wrapper;
		} 
		Hotspot cell = null;
		int id=-1;
		TableView v=null;
		ScrollCanvas sc=null;
		int [] _rows=new int[1];
		int [] _cols=new int[1];
		int hitIndex=-1;
		int hitWidth=-1;
		int hitHeight=-1;
		if (layout == null)
		{ 
			int idx=findComponentIndex((Component)b);
			if ((idx >= 0) && (idx < dialogLayout.items.size()))
			{	
				layout=(FieldLayout)dialogLayout.items.elementAt(idx);
				id = layout.spacing;			
			}
		}
		else id=layout.spacing; 		
		if ((layout != null) && (layout.spacing > 0))
		{         
			mouseX = ev.getX();
			mouseY = ev.getY();
			int c=-1;
			int r=-1;
			ImageControl im_ctrl = findLedById(layout.spacing); 
			if (im_ctrl != null)
			{
				hitIndex=im_ctrl.hitTest(mouseX,mouseY);
				if (hitIndex != -1)				
				{   
					cell = im_ctrl.cells[hitIndex];
					hitWidth = im_ctrl.cells[hitIndex].cellWidth;  
					hitHeight = im_ctrl.cells[hitIndex].cellHeight; 
				}				
			}			  
			else if ((v = findTableById(layout.spacing)) != null)			   
			{     
				if ((focusedComponent != null) && (focusedComponent instanceof ComboBox))
					v.endEdit(true);
				v.hitTest(mouseX, mouseY, 0, true, _cols, _rows);
				c = _cols[0];  
				r = _rows[0]; 
				hitWidth = r;     
				hitHeight = c; 
				if ((hitWidth == -1) || (hitHeight == -1))
				{
					r=lastCellRow;  
					c=lastCellCol;
				}			     
			}
			else if ((sc=findLabelGroupById(layout.spacing)) != null)			   
			{     
				sc.handleMouse(mouseX, mouseY, 0, true,_cols);
				c = _cols[0];  
				hitHeight=c;  
				if (hitHeight == -1)
				{ 
					c=lastCellCol;
				}			     
			}  		
			if ((debugClicks || (tooltips != null)) &&
			    ((lastControlId != layout.spacing) || 
			    (lastSlotIndex != hitIndex) || 
			    (lastCellRow != r) || (lastCellCol != c)))
			{		
				if (debugClicks && (layout.spacing > 2) && 
				    (layout.spacing < 32767))
					sendCommand("DCLICK:IDN="+layout.spacing+":SCR=9999"+":XCO=" + (mouseX)+ ":YCO=" +(mouseY)+ ":LND="+ hitIndex+":WID="+hitWidth+":HIG="+ hitHeight, 0,true);  
				lastControlId=layout.spacing;
				lastSlotIndex=hitIndex; 
				lastCellRow=r; 
				lastCellCol=c;       					     
				if (findTooltipEntry(layout.spacing) != null)
				{
					if (devwin.charFlag)
					{
						ToolTipManager.sharedInstance().setDismissDelay(3000);
						devwin.charFlag = false;
					}    
					if (((v != null) && v.dirty) ||  ((sc != null) && sc.dirty)||
					    ((im_ctrl != null) && im_ctrl.dirty))				    
					{
						if (v != null)
						{ 
							ItemList row;
							TableCell cell_;
							if (((row = v.getRow(lastCellCol)) != null) &&
							    ((cell_ = row.getItem(lastCellRow)) != null) && 
							    (cell_.tooltip != null) &&
							    !cell_.tooltip.equals("")) {
								v.canvas.setToolTipText(cell_.tooltip);    
							} else {
								v.canvas.setToolTipText("");
								ToolTipManager.sharedInstance().setDismissDelay(0);
								devwin.charFlag = true;
							}	 
						}
						else if  (sc != null)
						{
							ElementInfo el = sc.itemAt(lastCellCol);   
							if ((el != null) && (el.label != null) &&  
							    !el.label .equals(""))
								sc.canvas.setToolTipText(el.label);    
							else {
								sc.canvas.setToolTipText("");
								ToolTipManager.sharedInstance().setDismissDelay(0);
								devwin.charFlag = true;	 
							}
						}
						else if  (im_ctrl != null)
						{
							if ((cell != null) && (cell.tag != null) && 
							    !cell.tag.equals(""))
								im_ctrl.component.setToolTipText(cell.tag);    
							else {
								im_ctrl.component.setToolTipText("");
								ToolTipManager.sharedInstance().setDismissDelay(0);
								devwin.charFlag = true;	 
							}
						}
					}
				}       
			}
		}
		else {
			lastSlotIndex = -1;
			lastControlId=id;                
			lastCellRow=-1; 
			lastCellCol=-1;    
		}
	} 
     
	@Override
	public void valueChanged(ListSelectionEvent ev)
	{
		MyList list;
		int newIndex;   
		Object b = ev.getSource();
		if (b instanceof ListSelectorHost)
		{
			list = ((ListSelectorHost)b).control; 
			newIndex=list.list.getSelectedIndex();
			if (newIndex != -1)
			{
				list.selectedIndex=newIndex;
				try {       
					list.list.ensureIndexIsVisible(list.selectedIndex);
				}catch (Exception EE){System.out.println("Exception in MyList valueChanged");}
			}		     
		}
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent ev)
	{
		if (ev.getAdjustable().getOrientation() == Adjustable.HORIZONTAL)
			zoomLayout.offsetX = zoomLayout.bounds.width * ev.getValue()/100; 		
		else zoomLayout.offsetY = zoomLayout.bounds.height * ev.getValue()/100;      
		contentPanel.doLayout();
	}
     
	public void setSizeLocked(boolean value)
	{
		sizeLocked=value; 
		if (isResizable() == !value) return ;
		if (sheetIndex == 0)
			setResizable(!value);
		else if (scrollPane.isVisible())
		{
			scrollPane.setVisible(false);
			scrollPane.setVisible(true);
		}     
		if (!devwin.boundsFix || (sheetIndex != 0)) return;
		Rectangle r = getBounds();
		if (value)                   
			setBounds((int)r.getX(), (int)r.getY(), (int)r.getWidth() - 11,
			    (int)r.getHeight() -15);		
		else setBounds((int)r.getX(), (int)r.getY(), (int)r.getWidth() + 11,
			(int)r .getHeight() + 15);		
	}

	void notifyActions()
	{
		if (!devwin.refreshActions || (actionCount == 0)) return;
		for (int i = 0;i< actionCount;i++)
		{
			GraphCanvas a = actions[i];
			if (a.canvas instanceof RefreshablePanel)
				((RefreshablePanel)(a.canvas)).refresh(); 
		}                     
	}

	public void setWindowFont(Font font) { contentPanel.setFont(font); }    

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
	
	public void setContentLayout(LayoutManager l )  { 
		contentPanel.setLayout(l); 
	}	
	public void setContentBackground(Color c ) { contentPanel.setBackground(c); }   
	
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
			if ((slot.spacing  <= 2) || (slot.spacing >= 32767))     
				continue;
			r = component.bounds();
			if (r.inside(me.getX(),me.getY()))
			{ 
				if ((component instanceof KeyButton) ||
				    (component instanceof ComboBox) ||
				    (component instanceof EditField2) ||
				    (component instanceof ComboBox))
				{
					dx=me.getX()-r.x;
					dy=me.getY()-r.y;  
					sendCommand("DCLICK:IDN="+slot.spacing +":SCR=9999"+":XCO=" + (dx)+ ":YCO=" + (dy)+ ":LND=-1:WID=-1:HIG=-1" ,0,true);
				}
				return slot.spacing ;
			}  	
		}   
		return  -1;
	} 
    
	public int hitTestEvent(MouseEvent me) { return  -1; }
	
	public void buildMenu(int[] stream, String[] tokens,Object parent)
	{
		String [] tk= tokens[stream[0]++].split("::");
		String caption=tk[0];
		int neb=Integer.parseInt(tk[1]); 
		int id=Integer.parseInt(tk[2]); 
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
		if ((neb == 0) && !(parent instanceof JMenuBar))
		{
			JMenu m=(JMenu)parent;
			if (caption.equals("!separator"))
				m.addSeparator();
			else if (caption.equals("separator")) {
				m.addSeparator();
			}	
			else {  
				m.add(new MenuItemCommand(caption,id,this));  
			}
		} 
		else
		{
			JMenu m = new JMenu(caption);
			if (parent instanceof JMenuBar)
				((JMenuBar)parent).add(m);
			else if (parent instanceof JMenu)
				((JMenu)parent).add(m);
			for (i =0;i< neb;i++)
				buildMenu(stream, tokens,m);
		}
	} 
	
	public int readIntField(int vn) {
		readPos=protocolData.indexOf(vn, readPos);
		fieldEnd=protocolData.indexOf('\t', readPos+1);
		int ret=  Integer.parseInt(protocolData.substring(readPos+1, fieldEnd));
		readPos=fieldEnd+1;
		return ret;
	}
	
	public String readStringField(int vn)   {   
		readPos=protocolData.indexOf(vn, readPos);
		fieldEnd=protocolData.indexOf('\t', readPos+1);
		String st=  protocolData.substring(readPos+1, fieldEnd);
		readPos=fieldEnd+1;
		return st;
	}
    
	int placeInParent(ClientWindow parent) 
	{  
		int l =0;
		int t=0;
		FieldLayout sl;
		for (int i= 0;i<dialogLayout.items.size();i++)
		{  
			sl = (FieldLayout)dialogLayout.items.elementAt(i);
			int r = sl.left+sl.width;
			if (r > l) l=r;
			int b = sl.top+sl.height;
			if (b > t) t=b;
		}																		      
		if (l != 0)
			if (l + 4 < dialogLayout.rowCount)
				dialogLayout.rowCount=l + 4;
		if (t != 0)
			if (t + 4 < dialogLayout.code) 
				dialogLayout.code=t + 4;			   			
		Rectangle r2 = new Rectangle(dialogLayout.index, 
		    dialogLayout.order, dialogLayout.rowCount, dialogLayout.code); 
		ScaledLayout2 zl =parent.zoomLayout;							
		ScaledLayout2.scaleRectBy(r2, 6, 13);   	   
		int w=r2.width;
		int h=r2.height; 						
		WindowLayout.addSlot(parent, 3, sheetIndex, 
		    0, 0, w, h, 1, "");     
		return (parent.dialogLayout.indexOfCode(sheetIndex)); 
	}
    
	public void parseWindowDefinition()
	{		
		JPanel win_panel; 
		String s;
		int a;	 
		TitledBorder border;
		int hasDrawerHotspots;
		int cs;
		boolean nonSheet=false;    
		if (closed) return;
		int ix = protocolData.indexOf('\t');  
		if (ix != 10)
		{   
			if (protocolData.substring(10, ix).equals("NF"))
				noFrame=true;
			else if (protocolData.startsWith("OpenWindowPANEL"))
			{
				s=protocolData.substring(15, ix);
				a=s.indexOf("SHEET");	   
				if (a != -1)
				{ 
					sheetIndex=Integer.parseInt(s.substring(0, a));
					int shid=Integer.parseInt(s.substring(a+5)); 
					sheet = SheetWindow.findSheet(shid);
					if (sheet == null)
					{
						sheet = new SheetWindow(shid, sheetIndex, parentWindow);
						nonSheet = true; 
					}
					sheetIndex=0;
				}
				else sheetIndex=Integer.parseInt(s);
			}
			else
			{
				int shid=Integer.parseInt(protocolData.substring(10, ix));
				sheet = SheetWindow.findSheet(shid);
				if (sheet == null)
				{
					sheet = new SheetWindow(shid, 0, null);
					nonSheet=true;	
				}
			}
		}  
		readPos=protocolData.indexOf('\t',ix+1);
		readPos=readPos+1;
		fieldEnd=0;
		deviceId=readStringField(109);
		int neb=readIntField(110);
		int win_x = readIntField(120);
		int win_y = readIntField(121);
		int win_width = readIntField(119);
		int win_height = readIntField(104); 
		windowTitle = readStringField(116);		
		if ( windowTitle.equals("Collaboration"))
			devwin.collaboration = true;
		
		readIntField(115);
		readIntField(103);
		if (readIntField(98) > 255)
			hasDrawerHotspots =0;
		else hasDrawerHotspots =2;
		readStringField(102);	
		readIntField(102);  
		readIntField(102); 
		int checked=readIntField(102);
		templateKey=readStringField(99);
		dialogLayout= new ConfigEntry(deviceId, "dialogname", windowTitle, win_x, win_y,
		    win_width, win_height,noFrame);
		if (dialogLayout.enabled) { 
			contentFrame=new SubFrame(this);
		}  
		s="somet ";
		for (int i=0;i<neb;i++) {    
			int type = readIntField(99); 
			int id = readIntField(105); 
			int x = readIntField(120); 
			int y = readIntField(121); 
			int width = readIntField(119); 
			int height = readIntField(104); 
			String text = readStringField(116); 
			int flags = readIntField(98);  
			FieldLayout sl = new FieldLayout(type, id, x, y, width, height,
			    text, flags, 1, false);   
			dialogLayout.items.add(sl);   
		}
		// place this panel in the next free cell of the parent's grid
		if ((sheetIndex != 0) && (parentWindow.slotLimit >= 0) && 
		    (parentWindow.slotHint >= 0))
		{
			savedRow=parentWindow.retryCount;
			if (savedRow >= parentWindow.slotHint)
				parentWindow.slotHint++;
			savedIndex=parentWindow.rowStep; 
			if ((parentWindow.rowStep + 1) >= parentWindow.slotLimit) {
				parentWindow.rowStep=0;
				parentWindow.retryCount++;
			} 
			else parentWindow.rowStep++;
		}
		if ((parentWindow != null) && (sheetIndex != 0) && (sheet == null))
		{
			contentPanel=new ContentPanel(this);
			IconScrollPane sp = new IconScrollPane(this, null, contentPanel);
			scrollPane = sp;
			sp.getViewport().setBackground(Palette.THUMB_COLOR);
			int index = parentWindow.dialogLayout.indexOfCode(sheetIndex);
			if (index == -1)
				index = placeInParent(parentWindow);
			currentSlot = (FieldLayout)parentWindow.dialogLayout.items.elementAt(index);
			currentSlot.component = sp;
			if (currentSlot.index == 0)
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
			parentWindow.contentPanel.resizeListener.componentResized(null);
			scrollPane.requestFocus();
		}
		else if (sheet != null)
		{
			scrollPane =new IconScrollPane(this, sheet, new ContentPanel(this));
			contentPanel = scrollPane.view; 
		}
		else {
			contentPanel=(new ContentPanel(this));
			setContentPane((new JPanel(new BorderLayout(0,0))));
			getContentPane().add(contentPanel);
			getContentPane().add("East", rightScrollBar); 
			getContentPane().add("South", bottomScrollBar); 
			bottomScrollBar.addAdjustmentListener(this);
			rightScrollBar.addAdjustmentListener(this); 
		}      
		if (contentFrame != null)
			zoomLayout=(new ScaledLayout2(contentFrame, dialogLayout.rowCount, dialogLayout.code, this));
		else zoomLayout=(new ScaledLayout2(this, dialogLayout.rowCount, dialogLayout.code, this));
		contentPanel.setLayout(zoomLayout);       
		dialogLayout.sortByArea();      
		for (int sfi = 0;sfi<dialogLayout.items.size();sfi++) {
			FieldLayout sl = (FieldLayout)
			    dialogLayout.items.elementAt(sfi); 
			int ix2 = sl.text.indexOf('&',0);
			if (ix2 != -1)
			{
				if (ix2 == 0)
					sl.text=(sl.text.substring(1));
				else sl.text=(sl.text.substring(0,ix2) + sl.text.substring(ix2+1));
			}
			switch(sl.kind){        
				case 1:
				{
					CheckBoxIcon cb = new CheckBoxIcon(this, sl); 
					LookAndFeels.applyColorScheme(templateKey, cb);
					contentPanel.add(cb);
					break;
				}
				case 2:
				{
					RadioButton rb = new RadioButton(this, sl);
					LookAndFeels.applyColorScheme(templateKey, rb);
					contentPanel.add(rb);
					break;
				}
				case 3:
				{
					KeyButton pb = new KeyButton(this, sl);
					if (sl.text.equals("")) pb.selected=true; 
					LookAndFeels.applyColorScheme(templateKey, pb);
					contentPanel.add(pb);
					break;
				}
				case 4: //static text
				{
					GraphLabel st = new GraphLabel(this, sl);
					LookAndFeels.applyColorScheme(templateKey, st);
					contentPanel.add(st);   
					break;
				}
				case 5:
				{
					if (sl.text.equals(" "))
						sl.text="";
					if (sl.height > 22)
					{  
						sl.kind=11; 
						LabeledEdit le = new LabeledEdit(this, sl);
						contentPanel.add(le);
						break;
					}
					EditField2 e2 = new EditField2(this, sl);
					contentPanel.add(e2);
					break;
				}
				case 6:
				case 9:
				{
					MyList ml = new MyList(this, sl);
					if (sl.kind == 9)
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
					if (sl.kind == 13) { 
						sl.kind=7;
						sl.required=true; 				   
					} 
					ComboBox myCombo = new ComboBox(this, sl);
					contentPanel.add(myCombo);
					break;
				}
				case 8:
				{
					cs=1;
					if (sl.width > sl.height) cs=0;
					addComponent(new ScrollBarControl(this, sl)); 
					break;
				}
				case 10:
				{
					if (sl.text.equals(" "))
						sl.text="";
					EditField ef = new EditField(this,sl);
					contentPanel.add(ef);
					break;
				}
				case 12:
				{
					border = BorderFactory.createTitledBorder(
					    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
					border.setTitle(sl.text);
					border.setTitleFont(devwin.titleFont);
					border.setTitleColor(Color.black);
					win_panel=new JPanel();
					LookAndFeels.applyColorScheme(templateKey, win_panel);
					win_panel.setBorder(border);
					sl.component=win_panel;
					addComponent(win_panel);
					break;
				}
				default: 
				{
					addComponent(new GraphLabel(this, sl));
					break;
				}
			}
		}			
		if (contentFrame != null)
			LookAndFeels.applyColorScheme(templateKey, contentFrame);
		LookAndFeels.applyColorScheme(templateKey, contentPanel);
		if (!closed)
		{
			if ((sheetIndex != 0) && (sheet == null))
			{
				if ((dialogLayout.items.size() == 0) && (currentSlot != null))
				{
					zoomLayout.bounds.setBounds(0, 0, currentSlot.width-2, currentSlot.height-2);
					zoomLayout.applyContentBounds(zoomLayout.bounds);
					dialogLayout.index=0;
					dialogLayout.order=0;
					dialogLayout.rowCount=zoomLayout.bounds.width;
					dialogLayout.code=zoomLayout.bounds.height;
				}
				scrollPane.layout();
				parentWindow.pack(); 
				scrollPane.view.resizeListener.componentResized(null);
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
				if (nonSheet && (sheet.parentIndex == 0))
				{    
					setWindowIcon();
					sheet.pack();
					Dimension d=sheet.getSize();
					sheet.setSize(d.width+1+scrollPane.getVerticalScrollBar().getWidth() , 
					    d.height+1+scrollPane.getHorizontalScrollBar().getHeight()); 
					sheet.setVisible(true);	    			
				}
			}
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
		if (checked == 1) 	debugClicks=true;
	}

	public void setWindowIcon() 
	{
		int l = devwin.loaderThread.findCachedImage("BMP_SYSV", "local");
		if (l != -1) {	
			if (sheet == null)	setIconImage(devwin.images[l]);
			else sheet.setIconImage(devwin.images[l]);    
			return;
		} 
		devwin.loaderThread.pending.add(new ImageRequest("BMP_SYSV", -2, 
		    this, null, null, 0, 6, "local",null,null,null,null));
		devwin.loaderThread.resume();    
	}
	 
	@Override
	public boolean handleEvent(Event ev)
	{                         
		FieldLayout sl;
		int i;
		switch (ev.id) {
			case Event.WINDOW_DESTROY:   
				closeCount++;    
				if (groupHandler != null)
					handleCollabCommand("callFunction\tgrpEnd\t"); 
				if (!closed) { 
					String closeString = "CLOSEWINDOW";
					if (windowName.equals("MainWind"))
						closeString = "CLOSEMAINWINDOW";
					sendCommand(closeString, 0,false);
					if (!devwin.mainWindow.closed && !windowName.equals("MainWind"))
						return super.handleEvent(ev); 
				}   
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
				sl=(FieldLayout)dialogLayout.items.elementAt(i);
				if ((sl.kind != 5) && (sl.kind != 10))
					return super.handleEvent(ev);
				EditField2 e = (EditField2)ev.target;
				if ((e == focusedComponent) && (i==0) && (ev.key==10))
				{ 
					e.cell.text=e.getText(); 
					e.cell.table.owner.measureCell(e.cell, true, -1, e.cell.width); 
					e.cell.table.owner.endEdit(true); 
					if (!e.cell.table.owner.autoCommit)
						sendCommand("TBLED:IDN="+e.cell.table.owner.componentId+":YCO="+e.cell.table.owner.editRow+":XCO="+e.cell.table.owner.editCol+":DSC="+e.cell.text , 0,false); 
					return super.handleEvent(ev);
				}			   
				if (!e.edited && (e != focusedComponent) && (sl.spacing  > 0)) {
					e.edited = true; 
					sendCommand("CLICK:IDN="+sl.spacing, 5,false);
					return super.handleEvent(ev);
				}    
				return super.handleEvent(ev);
			}
			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			{
				i=findControlIndexOf((Component)ev.target); 
				if (i == -1) return super.handleEvent(ev);
				sl=(FieldLayout)dialogLayout.items.elementAt(i);
				if ((sl.kind == 8) && (sl.spacing  > 0))
				{ 
					int scr=0;
					if (ev.id == Event.SCROLL_LINE_DOWN) scr=1;
					sendCommand("CLICK:IDN="+sl.spacing +":SCR="+scr , 5,true);
					return true;				
				}   
				return super.handleEvent(ev);
			}
			case Event.LIST_SELECT:
				break; 
			case Event.ACTION_EVENT:
				if (closed) return super.handleEvent(ev);
				if ((ev.target == this) && (ev.arg == this))
				{    
					if (sheet == null)
					{
						if (sheetIndex == 0)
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
							scrollPane.view.resizeListener.componentResized(null);				    
							setVisible(false);
							setState(ICONIFIED);
						}    				    
						if (sheetIndex == 0)				
							toFront();
					}
					else {
						sheet.toFront();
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
		
		if (ev.target == zoomLayout) return true;
		boolean ctrlKey=false;
		i=findControlIndexOf((Component)ev.target);
		if (i == -1) return super.handleEvent(ev);
		sl=(FieldLayout)dialogLayout.items.elementAt(i);
		String cmd="CLICK";   
		if (sl.kind == 2)
		{
			RadioButton r= (RadioButton) ev.target;     
			r.selectRange(r.selectedFrom, r.selectedTo); 
		}
		else if (sl.kind == 3)
		{
			if (ev.target instanceof KeyButton)			
			{
				KeyButton k=(KeyButton)ev.target;
				if ((k.sprite != null) || (k.icon != null)) 			      	
					return super.handleEvent(ev);
				if (devwin.nativeLook && (k.content != null)) k.repaint();
			}
			ctrlKey=true;
		}	
		else if (sl.kind == 4)
			ctrlKey=true;
		else if ((sl.kind == 7) && (ev.target instanceof ComboBox))
		{
			ComboBox t=(ComboBox )ev.target; 
			if (!t.armed) return super.handleEvent(ev); 
			if ((t == focusedComponent) && (i==0)) 
			{   //treat the combo box like a cell editor
				t.selection.text=(String) t.getSelectedItem();
				t.selection.table.owner.measureCell(t.selection, true, -1, t.selection.width); 
				t.selection.table.owner.endEdit(true); 
				sendCommand("TBLED:IDN="+t.selection.table.owner.
					componentId+":YCO="+t.selection.table.
					owner.editRow+":XCO="+t.selection.table.owner.editCol
					+":DSC="+t.selection.text +":LND="+t.getSelectedIndex()  , 0,false);  
				return super.handleEvent(ev); 
			}			  				    
			sendCommand(cmd+":IDN="+sl.spacing+":LND="+t.getSelectedIndex(), 0,false);
			return super.handleEvent(ev);
		}	 
		sendCommand(cmd+":IDN="+sl.spacing, 0,ctrlKey);
		return super.handleEvent(ev);			
	} 
     
	@Override
	public boolean gotFocus(Event evt, Object what)
	{
		return true;
	}
		
	public boolean sendCommand(String cmd, int mask,boolean ignore)
	{
		int sourcePort=session.port;
		int mprtNum,win;
		if (windowName.equals("MainWind"))
		{   
			mprtNum=sourcePort;
			win=appWindow.visible;
			if (appWindow.mode == 1) win=2;    
			cmd+=":SJV="+win;      
		} 
		else { 
			if (ignore)
			{
				if (! initialized)
				{
					System.out.println("Too fast click, dialog not initialized yet:"+cmd);
					return true;
				}
				long cur_time = System.currentTimeMillis();
				if (cur_time < creationTime + 500L)
				{
					System.out.println("Too fast click (less than 500ms)"+cmd);
					return true;
				}
				if (cmd.equals(lastCommand) &&
				    (cur_time < lastClickTime + 500L))
				{
					System.out.println("Same command: too fast click (less than 500ms)"+cmd);
					return true;
				}
				lastClickTime = cur_time; 
				lastCommand = cmd;
			}
			mprtNum=devwin.mainWindow.session.port; 	
		} 
		cmd=("/COM="+cmd+":PRT="+ sourcePort + ":MPR=" + mprtNum+":"+"\r\n"); 
		int rval=0;
		int state=0;
		final String outLine=cmd;      
		if (devwin.mainWindow.session.writer != null)
		{
			sender.execute(new Runnable () {  
				@Override
				public void run() {  
					int retry=300;
					while (devwin.mainWindow.session.reading) 
					{
						try {
							Thread.sleep(10);
						}catch (Exception ee){}
						if (--retry <= 0) break;
					} 
					devwin.mainWindow.session.writer.println(outLine); 
					devwin.mainWindow.session.writer.flush();
				}
			});	
		}
		if (rval != 0)
		{   	    
			devwin e=appWindow;
			if ((closeCount == 0) && (sheetIndex == 0) && 
			    (sheet == null))
				new ErrorDialog("Lost connection with the server.\nClosing window.", 
				    "Error!",devwin.mainWindow, true);				
			closeWindow();
			if (state == 0)    
				e.postEvent(new Event(e, Event.WINDOW_DESTROY,null)); 
		}
		return true;
	} 
    
	public String handleCommand(String s )
	{
		int id,i,i2,arg;
		Component component;          
		FieldLayout sla;
		String result="No";		  		     
		String[] a;
		String ss;
		MyList list;     
		ComboBox t;
		TableView tv;
		if (s.startsWith("setCaption"))
		{
			a=splitTokens(s,3); 
			String caption=a[1];
			if (sheet != null )
			{
				if (caption.startsWith("SHEET:")) 
					sheet.setTitle(caption.substring(6)); 
				else sheet.setPageTitle(scrollPane, caption, a[2]);
			}
			else setTitle(caption);  
		}
		else if (s.startsWith("popupMenu"))
		{		
			a=splitTokens(s,100);
			id=Integer.parseInt(a[1]);
			int xpos=Integer.parseInt(a[2]);
			int ypos=Integer.parseInt(a[3]);
			int nmenus=Integer.parseInt(a[4]);
			i=findControlIndex(id);
			if (i != -1 && nmenus > 0)
			{
				sla=(FieldLayout)dialogLayout.items.elementAt(i);		 
				component=getComponentAt(i);		 
				JPopupMenu popup = new JPopupMenu();							
				int pos=5;
				for (int i4=0;i4<nmenus;i4++)
				{
					if (a[pos].equals("separator"))
					{
						popup.addSeparator();
						pos+=2;
					}
					else 
						popup.add(new MenuItemCommand(a[pos++], 
						    Integer.parseInt(a[pos++]), this));
				} 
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
			a=s.split("\t");		 
			JMenuBar mb = new JMenuBar(); 
			int[] stream=new int[1];
			stream[0]=1;
			int nmenus=Integer.parseInt((a[stream[0]++].split("::"))[1]);
			for (i=0;i<nmenus;i++)
				buildMenu(stream, a, mb);

			if (devwin.newSession && (mb.getMenuCount() > 0)) {	
				JMenu exitMenu = mb.getMenu(0);
				exitMenu.addSeparator();
				exitMenu.add(new MenuItemCommand("Exit Client", 
				    1234567, this));					
			}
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
			i=err.indexOf(9, 0);    
			new ErrorDialog(err.substring(i+1), 
			    err.substring(0, i),this, false);	    
		}
		else if (s.startsWith("confirm"))
		{   
			boolean enabled=true;
			if ((this == devwin.mainWindow) && (appWindow.mode == 0))
				enabled=false;	   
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
			ClientWindow win = new ClientWindow(serverHost, "Child", this, s, appWindow);
			if (!getTitle().equals("Devices Types"))
				childWindows.add(win);    
			if (win.sheetIndex == 0)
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
			a=splitTokens(s,3);
			id=Integer.parseInt(a[1]);
			ss=a[2];
			i=findControlIndex(id);
			if ((i == -1) || (ss == null))
				return "No";	    
			sla=(FieldLayout)dialogLayout.items.elementAt(i);
			component=getComponentAt(i);
			if (ss.startsWith("TOOLTIP:"))
			{
				String tip =ss.substring(8);
				TreeView tw = null;
				ScrollCanvas le2 = null;
				ImageControl im_ctrl=null;
				int neb;
				if (tip.startsWith("LED:") && ((neb = tip.indexOf(':', 4)) != -1) 
					&& ((((im_ctrl =findLedById(id)) != null) 
						&& (im_ctrl.cells != null) &&
						 (im_ctrl.cellCount > 0)) || 	
					 (tw = findTooltipById(id)) != null  
					|| (le2 = findLabelGroupById(id)) != null))
				{
					int n=Integer.parseInt(tip.substring(4,neb));
					if (im_ctrl != null)
					{ 	
						Hotspot ce;
						if ((n < im_ctrl.cellCount) && ((ce = im_ctrl.cells[n]) != null))
						{     
							String r2=tip.substring(neb+1);								
							if (r2.indexOf("`")!= -1)
							{   
								r2=r2.replaceAll("`","<br>");
								r2="<html>"+r2+"</html>";
							}							       
							ce.tag=r2;
							im_ctrl.dirty=true;									
						}
					} 
					else if (tw != null)
					{        
						String r2=tip.substring(neb+1);
						if (r2.indexOf("`")!= -1)
						{					   	
							r2=r2.replaceAll("`","<br>");
							r2="<html>"+r2+"</html>";
						}  
						tw.setNodeText(n, r2);					 	
					}
					else { 
						ElementInfo el;
						if ((le2 != null) && (el = le2.itemAt(n))!=null)
						{	
							String r2=tip.substring(neb+1);						 	 
							if (r2.indexOf("`")!= -1)
							{  			 
								r2=r2.replaceAll("`","<br>"); 	r2="<html>"+r2+"</html>";
							}
							el.label=r2;
							le2.dirty=true;
						}
					}
					tip="";
				}   
				else {
					TableView tv2;
					if (tip.startsWith("TABLE:") && ((neb = tip.indexOf(':', 6)) != -1) && ((tv2 = findTableById(id)) != null))
					{   
						int rn=Integer.parseInt(tip.substring(6,neb));
						int neb2=tip.indexOf(':', neb+1);
						int cn=Integer.parseInt(tip.substring(neb+1,neb2));					
						ItemList row;
						TableCell tme;
						if (((row=tv2.getRow(rn)) != null) &&
						    ((tme = row.getItem(cn)) != null))								     
						{
							String r2=tip.substring(neb2+1);
							if (r2.indexOf("`")!= -1)
							{							    
								r2=r2.replaceAll("`","<br>");
								r2="<html>"+r2+"</html>";
							}  
							tme.tooltip=r2;
							tv2.dirty=true;	
						}
						tip="";
					}
				}
				if (sla.component instanceof JComponent) 
				{   
					JComponent jc = (JComponent)sla.component; 	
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
					ComponentEntry ce = findTooltipEntry(id);
					if (ce != null)
						ce.label=tip;
					else
					{
						ce = new ComponentEntry(id, tip);
						tooltips.add(ce);							    		
					}
					ce.component=jc;			     
				}	   
				return "No";
			}
			if (component instanceof GraphLabel)
			{
				ss=ss.replaceAll("`", "<br>"); 
				((GraphLabel)component).setText(ss);
				if ((devwin.configHolder == null) && 
				    ss.equals("Ready"))
					devwin.configHolder=(GraphLabel)component;
			}     
			else if (component instanceof EditField2 )
				((EditField2 )component).setText(ss);
			else if (component instanceof EditField)
				((EditField)component).setText(ss);
			else if (component instanceof LabeledEdit)
			{
				ss=ss.replace('`','\n');  				   
				((LabeledEdit)component).textArea.setText(ss);
			}
			else if (component instanceof KeyButton)
				((KeyButton)component).setLabel(ss);
			else if (component instanceof CheckBoxIcon)
				((CheckBoxIcon)component).setLabel(ss);
			if (component instanceof RadioButton)
				((RadioButton)component).setLabel(ss);
			else {
				TitledBorder border;
				if ((sla == null) || (sla.kind != 12) || !(component instanceof JPanel) ||
				    ((border = (TitledBorder)((JPanel)component).getBorder()) == null))
					return "No";
				border.setTitle(ss); 
				component.repaint(); 
			}
		} 
		else if (s.startsWith("getText"))
		{
			a=splitTokens(s,201);
			result="Er:getText";
			i=1;
			while ((i < a.length) && 	
			    (a[i] != null) && !(a[i].equals("")) 
			    && (a[i].charAt(0) != '\r') && 
			    (a[i].charAt(0) != '\n'))
			{
				String str2;
				Component comp;
				id=Integer.parseInt(a[i]);
				i2=findControlIndex(id);    
				if ((i2 != -1) && 
				    (comp=getComponentAt(i2)) != null)
				{
					HtmlPane h;
					if ((h=findPageById(id)) !=null)
					{
						str2=h.getPage().toExternalForm();
					}
					else if (comp instanceof GraphLabel )
						str2=((GraphLabel )comp).getText();
					else if (comp instanceof EditField2 )
					{
						EditField2 e = (EditField2 )comp;
						str2=e.getText(); 
						e.edited = false;
					}
					else if (comp instanceof EditField)
					{
						EditField ed=(EditField)comp; 
						str2=ed.getText();
						ed.edited=false;
					}
					else  if (comp instanceof LabeledEdit)
					{
						LabeledEdit le=(LabeledEdit)comp; 
						str2=le.textArea.getText();
						str2=str2.replace ('\n', '`');
						le.edited=false;
					}
					else if (comp instanceof KeyButton)
						str2=((KeyButton)comp).getLabel();
					else if (comp instanceof CheckBoxIcon)
						str2=((CheckBoxIcon)comp).getLabel();
					else if (comp instanceof RadioButton)
						str2=((RadioButton)comp).getLabel();
					else if (comp instanceof ComboBox)						    
						str2=((String)((ComboBox)comp).getSelectedItem());
					else  str2="Er:getText";						       
				}
				else str2="Er:getText";
				if (str2 == null || str2.equals("")) str2=appWindow.emptyText;	    	
				if (i == 1) result=str2;
				else result=result+"\t"+str2;
				i++;
			}
			return result;
		}
		else if (s.startsWith("clearListBox"))
		{
			a=splitTokens(s,2);
			id=Integer.parseInt(a[1]);
			i=findControlIndex(id);    
			if (i == -1)
				return "No";				
			component=getComponentAt(i); 
			if (component instanceof MyList)
			{
				list = (MyList)component; 
				list.items.setSize(0);
				list.selectedIndex=-1;
				list.list.setListData(list.items);
			}	
			else if (component instanceof ComboBox)
			{   
				t=((ComboBox)component);
				t.armed=false; 
				t.removeAllItems();
				t.armed=true;
			} 
			else  
			{
				tv=findTableById(id);
				if (tv != null)
					tv.clearRows();
			} 
		} 
		else if (s.startsWith("getNLines") ||
		     s.startsWith("selectLastLine"))
		{
			i2=0;
			a=splitTokens(s,2);
			i=findControlIndex(Integer.parseInt(a[1]));    
			if (i == -1)
				return "Er";
			component=getComponentAt(i);	
			if (component instanceof MyList)
			{
				list = (MyList)component;
				i2=list.items.size();
				if (s.startsWith("selectLastLine") && (i2 != 0)) 
				{  
					list.selectedIndex=i2-1;
					list.list.setSelectedIndex(i2-1);
					list.list.ensureIndexIsVisible(list.list.getSelectedIndex());
				}	
			}
			else if (component instanceof ComboBox)
				i2=((ComboBox)component).getItemCount();   
			result=i2+" ";
		}
		else if (s.startsWith("isLineSelected"))
		{   
			a=splitTokens(s,3);
			id=Integer.parseInt(a[1]);
			int line=Integer.parseInt(a[2]);
			i=findControlIndex(id);    
			if (i == -1)
				return "Er";
			i2=0;
			component=getComponentAt(i);					
			if (component instanceof MyList)
			{
				if (((MyList)component).list.isSelectedIndex(line)) i2=1;
				else i2=0; 
			}
			result=i2+" ";		
		}
		else if (s.startsWith("deleteLine"))
		{   
			a=splitTokens(s, 3);
			id=Integer.parseInt(a[1]);
			arg=Integer.parseInt(a[2]); 
			i=findControlIndex(id); 
			if (i == -1)				
			{    
				System.out.println("deleteLine no id="+id);
				return "No";
			}				
			component=getComponentAt(i); 
			if (component instanceof MyList)
			{
				list = (MyList)component; 
				int sel;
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
				tv = findTableById(id);
				if (tv != null) tv.removeRow(arg);	       
			}
			return "No";  
		}
		else if (s.startsWith("add2List"))
		{ 
			a=splitTokens(s,5); 
			id=Integer.parseInt(a[1]);
			arg=Integer.parseInt(a[2]);
			int pos=Integer.parseInt(a[3]);
			String item=a[4]; 										
			i=findControlIndex(id); 
			if (i == -1)				
			{    
				System.out.println("add2List for "+
				    dialogLayout.displayName+" no control="+id);
				return "No";
			}  
			sla =(FieldLayout)dialogLayout.items.elementAt(i);
			component=sla.component;
			if (component instanceof MyList)
			{
				list =(MyList) component ; 
				if (arg == -1)
				{
					arg=list.list.getSelectedIndex(); 
					list.selectedIndex=arg;
				} 
				if ((pos != 1) || (arg == -1))
					list.items.add(item);
				else {
					list.items.add(arg, item);
					if (arg <=list.selectedIndex)
						list.selectedIndex++;
				}
				list.list.setListData(list.items);
				if (list.selectedIndex != list.list.getSelectedIndex())
					list.list.setSelectedIndex(list.selectedIndex);
				list.doLayout();
			}
			else if (component instanceof GraphLabel)
				((GraphLabel)component).setText(item);
			else if (component instanceof EditField2)
			{	
				EditField2 ef2 = (EditField2)component;
				ef2.setText(item);	
				if (!devwin.nativeLook)
					ef2.setFont(devwin.readOnlyFont);
				else { 
					ef2.select(0, 0);
					sla.left-=6;
					sla.width+=6;
					sla.height-=1;
				}
				ef2.setEditable(false);
			}				    		    
		}
		else if (s.startsWith("getString"))
		{ 			
			a=splitTokens(s,3);    
			id=Integer.parseInt(a[1]);
			arg=Integer.parseInt(a[2]);
			i=findControlIndex(id);    
			if (i == -1)
				return "Er:getString";
			component=getComponentAt(i);
			if (component instanceof MyList)			
			{
				list = (MyList)component;	
				if (arg == -1)
					arg=list.list.getSelectedIndex();
				if ((arg == -1) || (arg >= list.items.size()))
					return "Er:getString";
				result=(String)list.items.elementAt(arg);
			}
			else if (component instanceof ComboBox)	
			{	
				t=((ComboBox)component);
				if (arg == -1)
					arg=t.getSelectedIndex();
				if (arg == -1)
					return "Er:getString";
				result=(String)t.getItemAt(arg);
			}
			else if (component instanceof ComboBox)
			{	 
				t=((ComboBox )component);
				if (arg == -1)
				{   
					result=(String)t.getSelectedItem(); 
					System.out.println("MyCombo="+result);
				}	    	    
				else {
					arg=t.getSelectedIndex(); 
					if (arg == -1)
						return "Er:getString";
					result=(String)t.getItemAt(arg);
				}
			}
			else if (component instanceof EditField2)
			{
				EditField2 e2 = (EditField2)component;
				result=e2.getText(); 
				e2.edited = false;
			}
			else if (component instanceof EditField)
			{
				EditField ed=(EditField)component; 
				result=ed.getText();
				ed.edited=false;
			}
			else  if (component instanceof LabeledEdit)
			{
				LabeledEdit le=(LabeledEdit)component; 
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
			a=splitTokens(s,4);
			id=Integer.parseInt(a[1]);
			arg=Integer.parseInt(a[2]);
			String item=a[3]; 
			i=findControlIndex(id); 
			if (i == -1)				
				return "No";	
			component = getComponentAt(i);	
			if (component instanceof MyList)
			{
				list = (MyList)component; 
				int sel;
				if (arg == -1)
				{
					sel=list.list.getSelectedIndex(); 
					list.selectedIndex=sel;
				}	
				else sel=arg;
				if ((sel != -1) && (sel < list.items.size()))
				{
					list.items.setElementAt(item,sel);
					list.list.setListData(list.items);	    
				}
				else {
					list.items.add(item);
					list.list.setListData(list.items);			    
				}	
				if ((arg == -1) && (sel != -1))
				{ 
					list.selectedIndex=sel;   
					list.list.setSelectedIndex(sel);			
				}
			}
		}
		else if (s.startsWith("getIndex"))
		{
			a=splitTokens(s,2);
			arg=-1;
			i=findControlIndex(Integer.parseInt(a[1]));    
			if (i == -1)
				return "Er:getIndex";
			component=getComponentAt(i);			
			if (component instanceof MyList)
			{
				list = (MyList)component; 
				arg=list.list.getSelectedIndex();
				if (arg == -1)
					return "Er:getIndex";
			}
			else if (component instanceof ComboBox)
			{		   
				t=((ComboBox )component);
				arg=t.getSelectedIndex();
			}
			result=arg+" ";   		  		
		}		
		else if (s.startsWith("setIndex"))
		{
			a=splitTokens(s,3);
			id=Integer.parseInt(a[1]);
			arg=Integer.parseInt(a[2]);
			i= findControlIndex(id);
			if (i == -1) return result;     
			component = getComponentAt(i);
			if (component instanceof MyList)
			{
				list = (MyList)component; 
				list.selectedIndex=arg;	    
				if ((arg < list.items.size()))
				{
					list.list.setSelectedIndex(arg);			    
					list.list.ensureIndexIsVisible(list.list.getSelectedIndex());
				}
			} 
			else if (component instanceof ComboBox)
			{ 
				t=(ComboBox )component;
				if (arg < t.getItemCount())
				{
					t.armed=false;
					t.setSelectedIndex(arg);
					t.armed=true;			    
				}
			} 
			else {
				tv=findTableById(id);
				if ((tv != null) && (arg == -1))
					tv.endEdit(true);
			}	
		}
		else if (s.startsWith("tableOperation"))
		{ 
			a= splitTokens(s,4);    
			id=Integer.parseInt(a[1]);
			tv = findTableById(id);
			if (tv == null)
			{
				System.out.println("bad control for tableOperation:"+id);
				return "No";
			}
			if (a[2].equals("PRINTR"))
			{ 
				new ReportPrinter(tv, a[3]);
			} 
			else { 
				JFileChooser fc=new JFileChooser();		    
				ExtensionFileFilter filter;				    			
				if (a[2].indexOf(",CSV") != -1)
					filter=new ExtensionFileFilter(new String[]{"csv"},"csv files");
				else 				
					filter=new ExtensionFileFilter(new String[]{"txt"},"txt files");
				fc.addChoosableFileFilter(filter);
					
				ss=a[3];
				i=ss.lastIndexOf('/');
				if (i == -1) i=ss.lastIndexOf('\\');
				if (i != -1) ss=ss.substring(i+1);
				fc.setSelectedFile(new File(ss));									 
				if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
				{
					String path=fc.getSelectedFile().getPath();	
					boolean saved=false;
					if (a[2].equals("SAVETEXTR")) saved=tv.writeToFile(path, false,false);
					else if (a[2].equals("SAVETEXTR,CSV")) saved=tv.writeToFile(path, false,true);
					else if (a[2].equals("SAVETEXTWITHTITLER")) saved=tv.writeToFile(path, true,false);
					else if (a[2].equals("SAVETEXTWITHTITLER,CSV")) saved=tv.writeToFile(path, true, true);
					if (saved) new ErrorDialog("Table saved in file:\n"+path, "Done",this, false);
					else new ErrorDialog("Table not saved in file:\n"+path, "Error!",this, true);
				}
			}		    
		}
		else if (s.startsWith("findLBString"))
		{
			String s2;
			arg=-1;
			a=splitTokens(s,3);
			id=Integer.parseInt(a[1]);
			s2=a[2];
			i=findControlIndex(id);
			if (i == -1)				
				return "Er:findLBString";
			component=getComponentAt(i);			
			if (component instanceof MyList)
			{
				list = (MyList)component; 
				for (i2=0;i2<list.items.size();i2++)
				{
					String line=(String)list.items.elementAt(i2);
					if ((line.length() >= s2.length()) &&
					    (line.substring(0,s2.length()).equalsIgnoreCase(s2)))
					{
						arg=i2;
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
			int n_tokens=st.countTokens();
			int flag=0;
			int nItems=0;
			for (i2=0;i2<n_tokens;i2++)
			{
				String ts=st.nextToken();
				if (ts.equalsIgnoreCase("initCombo")) flag=1;
				else if (flag == 1)
				{
					i=findControlIndex(Integer.parseInt(ts));    
					if (i == -1)
						return "No";				
					component=getComponentAt(i);							
					if (!(component instanceof ComboBox))
						return "No";
					selCombo=((ComboBox)component);				
					selCombo.armed=false;
					nItems=selCombo.getItemCount();				
					flag=2;
				} 
				else if (flag == 2)
				{
					if ((Integer.parseInt(ts) > 1) && (nItems != 0)) selCombo.removeAllItems();				
					flag=3;
				}
				else 
				{ 
					selCombo.addItem(ts);
					flag++;
				}
			}
			selCombo.armed=true;
			return result;
		}
		else if (s.startsWith("selectComboEx"))
		{
			a=splitTokens(s,4); 
			id=Integer.parseInt(a[1]);
			String prefix=a[2]; 
			int exact=Integer.parseInt(a[3]);
			i=findControlIndex(id);
			if (i == -1)				    
				return "No";				
			component=getComponentAt(i);	    
			ComboBox selectedAtCombo = (ComboBox)component;
			i2=selectedAtCombo.getItemCount();
			selectedAtCombo.armed=false;  
			if (exact != 1) 
			{
				for (i=0;i<i2;i++)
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
			a=splitTokens(s,3); 
			id=Integer.parseInt(a[1]);
			int checked=Integer.parseInt(a[2]);							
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
				if ((k.content != null) && (k.content.mode >= 0))
				{   
					k.content.mode=checked;				
					k.repaint();
				}
			}   
		}    
		else if (s.startsWith("isCheckButton"))
		{
			a=splitTokens(s,2);
			int neb;
			i=findControlIndex(Integer.parseInt(a[1]));    
			if (i == -1)
				return "0 ";
			component=getComponentAt(i);	
			if (component instanceof CheckBoxIcon)
			{
				if (((CheckBoxIcon)getComponentAt(i)).isSelected()) 
					neb=1;
				else neb=0;
				result=neb+" ";	
			}
			else if (component instanceof RadioButton)
			{
				if (((RadioButton)getComponentAt(i)).isSelected()) neb=1;
				else neb=0;
				result=neb+" ";	
			}   
			else if (component instanceof KeyButton)
			{
				KeyButton k=(KeyButton)component;  	 
				if ((k.content != null) && (k.content.mode >= 0)) 
					result=k.content.mode+" ";						    
			}
			else return "0 ";
		} 
		else if (s.startsWith("radioButton"))
		{  	
			a=splitTokens(s,4);
			int from=Integer.parseInt(a[1]);
			int to=Integer.parseInt(a[2]);
			i=findControlIndex(Integer.parseInt(a[3]));	
			if (i == -1)
				return "No";
			((RadioButton)getComponentAt(i)).selectRange(from, to);
		}
		else if (s.startsWith("isRadioButton"))
		{  	
			a=splitTokens(s,3);
			int from=Integer.parseInt(a[1]);
			int to=Integer.parseInt(a[2]);
			arg=from;
			for (i=from;i<=to;i++)
			{	
				i2=findControlIndex(i);
				if ((i2 != -1) && 
				    ((RadioButton)getComponentAt(i2)).isSelected())
				{
					arg=i;
					break;
				}    
			} 
			return arg+" ";	  	  
		} 
		else if (s.startsWith("sendCommand"))
		{
			a = splitTokens(s, 3);
			id=Integer.parseInt(a[1]);
			int from=Integer.parseInt(a[2]);
			i=findControlIndex(id);
			if (i == -1)
			{ 
				String cmd="CLICK";    
				if (from == 2) cmd="DCLICK";  
				sendCommand(cmd+":IDN="+id, 0,false);
			}
			else {
				component = getComponentAt(i); 
				if ((component instanceof MyList) && (from == 1))
				{
					list=(MyList)component;  
					sendCommand("CLICK:IDN="+list.widget.spacing+":LND="+list.selectedIndex, 0,false);
				} 
				else {
					creationTime -= 500L;
					postEvent(new Event(component, Event.ACTION_EVENT, null));
				}
			}
		}
		else if (s.startsWith("setWindowHeight"))				
		{
			a=splitTokens(s,2);
			id=Integer.parseInt(a[1]);
			i=findControlIndex(id);
			if (i == -1)
			{ 
				System.out.println("setWindowHeight error id="+id);
				return "No";
			}			     
			setSizeLocked(true);  
			Rectangle r2=getComponentAt(i).getBounds();
			zoomLayout.bounds.height=(r2.y+r2.height);
			if (devwin.boundsFix)
				zoomLayout.bounds.height=(zoomLayout.bounds.height-15);
			pack(); 
			doLayout();
		}
		else if (s.startsWith("setWindowWidth"))				
		{
			a=splitTokens(s,2);
			id=Integer.parseInt(a[1]);
			i=findControlIndex(id);
			if (i == -1)
			{ 
				System.out.println("setWindowWidth error id="+id);
				return "No";
			}			     
			setSizeLocked(true); 
			Rectangle r2=getComponentAt(i).getBounds();
			zoomLayout.bounds.width=(r2.x+r2.width);
			pack(); 
			doLayout();
		}	
		else if (s.startsWith("setWindowSize"))
		{
			a=splitTokens(s,3);			
			WindowLayout.setWindowSize(this,Integer.parseInt(a[1]) , Integer.
			    parseInt(a[2]));
		}
		else if (s.startsWith("deleteControl"))
		{
			a=splitTokens(s,2);
			WindowLayout.removeSlot(this,Integer.parseInt(a[1]));
		}
		else if (s.startsWith("createControl"))
		{
			a=splitTokens(s,9);
			WindowLayout.addSlot(this,Integer.parseInt(a[1]), Integer.parseInt(a[2]),
			    Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]),
			    Integer.parseInt(a[6]), Integer.parseInt(a[7]), a[8]);
		}
		else if (s.startsWith("coverWinWithButtons"))
		{
			a=splitTokens(s,7);
			WindowLayout.layoutGrid(this,
			    Integer.parseInt(a[1]),
			    Integer.parseInt(a[2]),
			    Integer.parseInt(a[3]),
			    Integer.parseInt(a[4]),
			    Integer.parseInt(a[5]),
			    Integer.parseInt(a[6]));			     		
		}    
		else if (s.startsWith("createMultiPanel"))
		{
			a=splitTokens(s,4);
			WindowLayout.resetState(this,Integer.parseInt(a[1]),
			    Integer.parseInt(a[2]),Integer.parseInt(a[3]));
		}
		else if (s.startsWith("setWindowPos"))
		{
			a=splitTokens(s,5);
			int a1=Integer.parseInt(a[1]);
			int a2=Integer.parseInt(a[2]);
			int a3=Integer.parseInt(a[3]);
			WindowLayout.placeSlot(this,a1, a2,Integer.parseInt(a[4]),a3);
		}		
		else if (s.startsWith("setFocus"))
		{
			a=splitTokens(s,2);
			id=Integer.parseInt(a[1]);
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
			a=splitTokens(s,2);
			id=Integer.parseInt(a[1]);  
			if ((id == 0) && (scrollPane != null) && (sheet != null))
			{
				sheet.ignoreChange = true;
				sheet.selectPage(scrollPane);
				return "No"; 
			}
			tv=findTableById(id); 
			if (tv != null)
			{
				tv.repaintRegion((Rectangle)null);
				return "No";
			}
			ScrollCanvas l=findLabelGroupById(id);
			if (l != null)
			{
				l.repaintRect((Rectangle) null);
				return "No";
			}
			ImageControl im_ctrl=findLedById(id);
			if (im_ctrl != null)
			{
				im_ctrl.repaint((Rectangle) null);
				return "No";
			}
			GraphCanvas3 w=findSlotGroupById(id);
			if (w != null)
			{
				w.repaintRegion((Rectangle) null);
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
			a=splitTokens(s,4);
			id=Integer.parseInt(a[1]); 
			int size=Integer.parseInt(a[2]);
			int side=Integer.parseInt(a[3]);
			i=findControlIndex(id);    
			if (i == -1)
			{
				System.out.println("changeSlotSize error id="+id);
				return "No";				
			}
			sla=(FieldLayout)dialogLayout.items.elementAt(i);
			Component comp=sla.component; 
			switch(side) {
				case 0: 
				case 1: 
					if (sla.width == size) return "No";
					if (side == 0)
						sla.left=(sla.left + sla.width-size);  
					sla.width=size; 
					break;
				case 2:
				case 3:	
					if (sla.height == size) return "No";
					if (side == 2)
						sla.top=(sla.top + sla.height-size); 
					sla.height=size; 
					break;
				default: return "No";		   
			}
			contentPanel.doLayout();
			comp.doLayout(); 
			ImageControl im_ctrl_2=findLedById(id);
			if (im_ctrl_2 != null) 
				im_ctrl_2.component.validate();			
		}
		else if (s.startsWith("changeSlotPos"))
		{
			a=splitTokens(s,6);
			if (!WindowLayout.setSlotBounds(this, Integer.parseInt(a[1]), Integer.parseInt(a[2]),
			    Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5])))
				return "No";
		} 
		else if (s.startsWith("getSelLines"))
		{
			a=splitTokens(s,2);
			i=findControlIndex(Integer.parseInt(a[1]));
			if (i == -1)
				return "Er:getSelLines";
			component=getComponentAt(i);
			if (!(component instanceof MyList))
				return "Er:getSelLines";
			int[] stream=((MyList)component).list.getSelectedIndices();     			
			if ((stream == null) || (stream.length == 0))
				return "Er:getSelLines";
			result=stream.length+" ";
			for (i2=0;i2<stream.length;i2++){
				result=result+stream[i2]+" ";
			}
			return result;
		}    
		else if (s.startsWith("MOVE_ICON"))
		{	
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
			a = splitTokens(s, 3);
			int initial = Integer.parseInt(a[1]);
			ss = a[2];
			ClientWindow win = this; 
			while ((win.sheetIndex != 0) || (win.sheet != null)) 
				if (win.parentWindow != null) 
					win = win.parentWindow;
				else break;
			Color c = JColorChooser.showDialog(win, ss, new Color(initial));
			if (c == null) result="0";
			else {
				int rgb = c.getRGB();
				result="1\t"+rgb+"\t";
			}
			if (win != null) win.toFront();
			return result;
		}     
		else if (s.startsWith("setLoadLocalButton"))
		{
			a = s.split("\t");
			id=Integer.parseInt(a[1]);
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
			loadLocalButton = pb;
			pb.removeActionListener(this);
			pb.removeKeyListener(this);
			pb.addActionListener(new ActionListener () { 
				@Override
				public void actionPerformed(ActionEvent e) {
					(new Thread(new Runnable () { 
						@Override
						public void run() {                
							LocalFileLoader.load();                
						} 
					})).start();			
				}
			});		
			return "No";
		}
		else if (s.startsWith("downloadFile"))
		{
			a = splitTokens(s, 2);
			String gUrl = appWindow.protocol+"://"+serverHost;
			if (serverHost.indexOf(':') != -1)
				gUrl = appWindow.protocol+"://["+serverHost+"]";
			String tokens[] = a[1].split("/"); 
			String fname = tokens[tokens.length-1];  
			NetUtil.downloadFile(gUrl +":"+appWindow.webPort + "/"+a[1], fname, null);
			new ErrorDialog("File saved as "+devwin.rootDir+"/"+fname, "Message",this, false);
		}	
		else if (s.startsWith("getOption"))
		{
			a = splitTokens(s, 2);
			if (a[1].equalsIgnoreCase("SYSFONTSIZE") && (devwin.iniProperties != null))
				result = devwin.iniProperties.getProperty("SYSFONTSSIZE", "0");	
			else {	
				System.out.println("Unknown option=["+s+"]");
				result = "unknown option";
			}		
		}
		else if (s.startsWith("setOption"))
		{
			a = splitTokens(s, 3);
			if (!a[1].equalsIgnoreCase("SYSFONTSIZE") || (devwin.iniProperties == null))
			{
				System.out.println("Unknown option=["+s+"]");
				return "No";
			}
			devwin.iniProperties.setProperty("SYSFONTSSIZE", a[2]);	
			devwin.saveIni();
			devwin.restartApplication();	
		}		
		else System.out.println("Unknown command=["+s+"]");		
		return result;
	}

	public void handleLoadImage(String s)
	{
		String [] a =splitTokens(s,6);
		int id=Integer.parseInt(a[1]);
		String name=a[2];
		int p1=Integer.parseInt(a[3]);
		int p2=Integer.parseInt(a[4]);
		int p3=Integer.parseInt(a[5]);
		int i4=0; 
		for (int i2=0;i2<6;i2++)
			i4=s.indexOf('\t', i4)+1;
		String rest=s.substring(i4);
		devwin.loaderThread.loadSlotImage(name, id, this, p1, 
		    rest, deviceId,p2,p3);
	}
    
	public void handleLedText(String s)
	{	
		String [] a =splitTokens(s,4);
		int id=Integer.parseInt(a[1]);
		int neb=Integer.parseInt(a[3]);
		ImageControl im_ctrl = findLedById(id);
		int i4=0; 
		for (int i2=0;i2<4;i2++)
			i4=s.indexOf('\t', i4)+1;  
		String s3=s.substring(i4); 
		if ((im_ctrl != null) && (neb != 0))
			im_ctrl.parseCells(s3, neb);
		if ((im_ctrl != null) && (im_ctrl.image != null))
			im_ctrl.repaint( (Rectangle)null);			 
	}

	public void handleLedValue(String s)
	{	
		String [] a = splitTokens(s, 3);
		int id=Integer.parseInt(a[1]);
		int neb=Integer.parseInt(a[2]);
		ImageControl im_ctrl = findLedById(id);
		int i4=0; 
		for (int i2=0;i2<3;i2++)
			i4=s.indexOf('\t', i4)+1;  
		String s3=s.substring(i4); 
		if ((im_ctrl != null) && (im_ctrl.cellCount != 0))
			im_ctrl.parseCell(s3, neb);
		if ((im_ctrl != null) && (im_ctrl.image != null))
			im_ctrl.repaint( (Rectangle)null);			 
	}

	public void handleTableCells(String s)
	{
		String [] b =splitTokens(s,16);
		TableView v = findTableById(Integer.parseInt(b[1]));
		if (v == null) return;
		v.updateCell(Integer.parseInt(b[2]), Integer.parseInt(b[3]), Integer.parseInt(b[4]),
		    Integer.parseInt(b[5]), Integer.parseInt(b[6]), Integer.parseInt(b[7]),
		    Integer.parseInt(b[8]), Integer.parseInt(b[9]), b[10], b[11],
		    Integer.parseInt(b[12]), Integer.parseInt(b[13]), Integer.parseInt(b[14]),
		    Integer.parseInt(b[15]));	  
	}   

	public void handleTableHeaders(String s)
	{ 
		String [] b1 =splitTokens(s,5);
		TableView v = findTableById(Integer.parseInt(b1[1]));
		if (v == null)	return; 
		int x=Integer.parseInt(b1[2]);
		int y=Integer.parseInt(b1[3]);
		int i3=0;
		String[] opts=null;
		v.autoCommit=false;
		if (b1[4].equals("STRONG")) v.autoCommit=true;
		else if (!b1[4].equals("NOMENU")) { 
			int neb=Integer.parseInt(b1[4]);
			for (int i2=0;i2<5;i2++)
				i3=s.indexOf('\t', i3)+1; 
			opts=splitTokens(s.substring(i3),neb);
		}
		v.beginEdit(x, y, opts);    
	}

	public void handleTableUpdate(String s)
	{
		String [] b =splitTokens(s,15);
		int id=Integer.parseInt(b[1]);
		char btn=b[2].charAt(0);
		int r=Integer.parseInt(b[3]);
		int c=Integer.parseInt(b[4]);
		int wIdx=Integer.parseInt(b[5]);
		int cID=Integer.parseInt(b[6]);
		int cIdx=Integer.parseInt(b[7]);
		int t_W=Integer.parseInt(b[8]);
		int t_H=Integer.parseInt(b[9]);
		int s_W=Integer.parseInt(b[10]);
		int s_H=Integer.parseInt(b[11]);
		int align=Integer.parseInt(b[12]);
		int lw=Integer.parseInt(b[13]);
		int rw=Integer.parseInt(b[14]);
		TableView v = findTableById(id); 
		if (v == null) 
		{ 
			int gIndex =findControlIndex(id);
			if (gIndex == -1) return ; 
			Component g = getComponentAt(gIndex); 
			v=new TableView(id, this,(JComponent)g);
			tables[tableCount]=v;
			tableCount++;
			if (g instanceof KeyButton)  
				((KeyButton)g).sprite=v;
			else if (g instanceof GraphLabel)
				((GraphLabel)g).model=v; 
			else {
				System.out.println("Error: Cannot put Table on unsupported control id"+id);
				return ;
			}	
		}
		int i4=0;
		for (int i2=0;i2<15;i2++)
			i4=s.indexOf('\t', i4)+1; 
		String s3=s.substring(i4);
		if (v != null)
			v.addRow(s3, r, btn, c, wIdx,cID,cIdx,t_W,t_H,s_W,s_H,align,lw, rw);   
	}     
	
	public void handleLedImage(String s)
	{
		String [] a =splitTokens(s,4);
		int id=Integer.parseInt(a[1]);
		int index=Integer.parseInt(a[2]);
		String str2=a[3];
		ImageControl im_ctrl = findLedById(id);
		if (im_ctrl == null) return;
		if (im_ctrl.cells == null) return;
		for (int i=0;i<im_ctrl.cellCount;i++)
		{		
			Hotspot ce = im_ctrl.cells[i];
			if (ce == null) continue;
			if (ce.index != index) continue;
			if (str2.charAt(0) == '$')
			{	
				String text=str2.substring(1);
				if (!text.equals(ce.text))
				{
					ce.text=text;
					im_ctrl.repaint((Rectangle)null);
				}
			}				
			else {
				ce.visible = true;
				int i4=devwin.loaderThread.findCachedImage(str2, deviceId);
				if (i4 != -1) ce.imageIndex=i4;
				else {
					devwin.loaderThread.pending.add(new ImageRequest(str2, id, 
					    this, im_ctrl, ce, 0, 2,deviceId,null,null,null,null));
					devwin.loaderThread.resume();
				}
				if ((im_ctrl.image != null) && (ce.imageIndex  != -1))
				{					 			
					if (ce.cellWidth <= 0) 
						ce.cellWidth = devwin.images[ce.imageIndex].getWidth(im_ctrl.component);
					if (ce.cellHeight <= 0)
						ce.cellHeight =  devwin.images[ce.imageIndex].getHeight(im_ctrl.component);
					im_ctrl.repaint(new Rectangle(ce.posX, ce.posY, ce.cellWidth,ce.cellHeight));
				} 			 
			}
			return;
		}
	}

	public String getSlotBounds(String s)
	{
		Rectangle r;
		int ctrl_id,slot;
		Component mp;
		String result="Er:getSlotPos";
		String [] saa=splitTokens(s,3);
		ctrl_id=Integer.parseInt(saa[1]);
		slot=findControlIndex(ctrl_id);
		if (slot == -1)
		{			    
			System.out.println("getSlotPos error id="+ctrl_id);
			return result;
		}
		mp=((FieldLayout)dialogLayout.items.elementAt(slot)).component;
		if (mp == null)
			return result;
		ImageControl im_ctrl_2=null;
		if (mp instanceof KeyButton)
			im_ctrl_2=((KeyButton)mp).content;
		else if (mp instanceof GraphLabel)
			im_ctrl_2=((GraphLabel)mp).overview;
		if ((im_ctrl_2 != null) && (im_ctrl_2.image == null) && (im_ctrl_2.pending == 1) && (im_ctrl_2.mode != -2)) 
			im_ctrl_2.waitFor(3000);                 
		r=mp.getBounds();
		result=r.x+" "+r.y+" "+r.width+" "+r.height+" ";
		return result;    
	}
    
	public void handleSetVisible(String s)
	{                            
		FieldLayout fl;
		Component mp;
		StringTokenizer st = new StringTokenizer(s, "\t");
		int n_tokens=st.countTokens();
		int opt=1;
		int neb=0;
		for (int i=0;i<n_tokens;i++)
		{
			String token=st.nextToken();
			if (i != 0)
			{
				if (i == 1)
					opt=Integer.parseInt(token);
				else if (i == 2)
					Integer.parseInt(token);
				else if (i == 3) 
					neb=Integer.parseInt(token);
				else {
					int id=Integer.parseInt(token);
					TreeView tv2=null;
					fl=null;
					if (id == 0)
						mp=this;
					else {
						int i3=findControlIndex(id);    	       
						if (i3 == -1)				
							continue;  
						fl=(FieldLayout)dialogLayout.items.elementAt(i3);
						tv2 = findTooltipById(id);
						if (tv2 != null) mp=tv2;
						else mp=fl.component;
						if (mp == null) continue;
					}
					if ((opt <= 1) && (neb != 0)) 
						WindowLayout.setSlotVisible(this, id,opt);    
					switch(opt) {
						case 0:			     
							mp.setVisible(false);
							break;  
						case 1:		     
							mp.setVisible(true);
							break;  
						case 2:		     
							mp.setEnabled(false);
							break;  
						case 3:		     
							mp.setEnabled(true); 
							if (tv2 != null)
								tv2.repaint();
							break;  
						case 4:
						case 5: 
							mp.requestFocus();
							break;    			       
						default: break;
					} 
					if (mp instanceof IconScrollPane)
					{ 
						ClientWindow w = ((IconScrollPane)mp).context;
						switch(opt) {
							case 0:			     
								w.contentPanel.setVisible(false); 
								break;  
							case 1:		     
								w.contentPanel.setVisible(true);
								break;  
							case 2:		     
								w.contentPanel.setEnabled(false);
								break;  
							case 3:		     
								w.contentPanel.setEnabled(true);
								break;  
							default: break;
						}
					}
					else if ((fl != null) && (fl.kind == 12))
					{
						mp.repaint(); 
						repaint();
					}
					if ((mp == this) && (opt == 1 || opt == 3) && devwin.boundsFix) 
						toFront();
				}
			}
		}
	}    

	public static void flashComponent(Component mp)
	{   
		final Component c=mp;
		final Color c2= mp.getBackground();					
		c.setBackground(Color.RED);
		c.repaint();
		(new Thread(new Runnable(){  
			@Override
			public void run(){				    
				try { 
					Thread.sleep(500);    				
				}catch (Exception e){}	
				c.setBackground(c2);
				c.repaint();

				try { 
					Thread.sleep(500);
				}catch (Exception e){}
				c.setBackground(Color.RED);
				c.repaint();

				try { 
					Thread.sleep(500);
				}catch (Exception e){}
				c.setBackground(c2);
				c.repaint();
			}
		})).start();   
	}

	public void handleSetColors(String s)
	{
		FieldLayout fl;
		Component mp;
		StringTokenizer st = new StringTokenizer(s, "\t");
		int n_tokens=st.countTokens();
		int fontStyle=0;
		int fontDelta=0;
		int nodeIndex = -1; 
		String[] sa = new String[15];
		for (int i=0;i<15;i++)
		{
			sa[i]=st.nextToken();
			if (i != 0)
			{
				if (i == 1)
					Integer.parseInt(sa[i]);
				else if (i == 11)
					fontStyle = Integer.parseInt(sa[i]);
				else if (i == 12)
					fontDelta= Integer.parseInt(sa[i]);   
				else if (i == 13)
					nodeIndex = Integer.parseInt(sa[i]);
				else if (i == 14)
					Integer.parseInt(sa[i]);     
			}
		}
		Color background=new Color(Integer.parseInt(sa[2]),
		    Integer.parseInt(sa[3]),Integer.parseInt(sa[4]));
		Color foreground=new Color(Integer.parseInt(sa[8]),
		    Integer.parseInt(sa[9]),Integer.parseInt(sa[10]));  
		// fontStyle: 1 bold, 2 italic, 3 bold italic
		Font f = null;
		if (fontDelta != 0)
		{
			int style=0;
			if ((fontStyle == 1) || (fontStyle == 3))
				style|= Font.BOLD;
			if ((fontStyle == 2) || (fontStyle == 3))
				style|= Font.ITALIC; 
			f= new Font(devwin.fontFamily,
			    style, devwin.baseFontSize+fontDelta);
		}  
		else if (fontStyle == 1)     
			f = devwin.headerFont;
		else if (fontStyle == 2)
			f = devwin.smallItalicFont;
		else if (fontStyle == 3)
			f = devwin.italicFont;
		for (int i=15;i<n_tokens;i++)
		{
			int id=Integer.parseInt(st.nextToken());    
			fl = null;
			if (id == 0)
			{
				if (scrollPane != null) 
					mp=scrollPane; 
				else mp = contentPanel;
			}
			else {
				int i3=findControlIndex(id);    	       
				if (i3 == -1)
					continue;  
				fl=(FieldLayout)dialogLayout.items.elementAt(i3);
				mp = fl.component; 
			}
			BackgroundStyle style = null;
			if ((fl != null) && (nodeIndex == -1))
				style = fl.style;     	    					
			if (style == null)      
			{
				style = new BackgroundStyle(id, this, fontStyle, fontDelta); 
				if ((fl != null) && (nodeIndex == -1)) 
					fl.style=style;	    	
			}
			style.backgroundColor=background; 
			style.foregroundColor=foreground; 
			TreeView w;
			TreeItemNode x;
			if (((w = findTooltipById(id)) != null) && (nodeIndex !=-1) &&
			    ((x = w.findNode(nodeIndex)) != null))
			{
				x.style = style;
				x.refresh();				
				continue; 
			} 
			if (mp != null)
			{
				mp.setBackground(background);
				mp.setForeground(foreground);
				if (mp instanceof MyList)
				{   
					MyList l = (MyList)mp;
					l.list.setBackground(background);
					l.list.setForeground(foreground); 
				} 
				if (f!= null)
				{   
					if (style.fontBackup == null) 						
						style.fontBackup = mp.getFont();	 	    
					mp.setFont(f);
					style.font = f;
				}
				TitledBorder tb;
				if ((fl != null) && (fl.kind == 12) && 
				    (mp instanceof JPanel) && 
				    ((tb = (TitledBorder)((JPanel)mp).getBorder()) != null))
				{
					tb.setTitleColor(foreground);
					if (f != null) 
					{
						if (style.fontBackup == null) 
							style.fontBackup = tb.getTitleFont();	    			
						tb.setTitleFont(f);
						style.font = f;
					}
				}    
				mp.repaint();
			}
		}
	}

	public void handleListSelect(String s)
	{
		String [] a =splitTokens(s,4);
		int id=Integer.parseInt(a[1]);
		int select=Integer.parseInt(a[2]);
		int c=findControlIndex(id); 
		if (c == -1)
			return; 
		int line=Integer.parseInt(a[3]);   
		Component mp = getComponentAt(c);
		if (!(mp instanceof MyList)) {
			TableView tv = findTableById(id);
			if (tv != null)
				tv.selectRow(line, select);
			return ;
		}
		MyList v = (MyList)mp;
		if (select==1)
		{			     
			v.selectedIndex=line;
			v.list.setSelectedIndex(line);			     
			v.list.ensureIndexIsVisible(v.list.getSelectedIndex());			     
		} else { 
			if (v.selectedIndex == line)
				v.selectedIndex=-1;
			v.list.getSelectionModel().clearSelection();
		}
	}
    
	public void handleOpenLink(String s)
	{
		String[] a =splitTokens(s,3);	
		if (a[1].startsWith("ssh "))
			new SshLauncher(a[1], a[2]);
		else appWindow.launchProgram(a[1]);
	}

	public void handleCollabCommand(String s)
	{
		if (s.indexOf("\tORDERBY\t") != -1)
		{
			String [] cs=splitTokens(s,5);
			TableView tv = findTableById(Integer.parseInt(cs[2]));
			if (tv == null) return;
			tv.sortRows(Integer.parseInt(cs[3]), 
			    Integer.parseInt(cs[4]));	   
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
		String []a = splitTokens(cmd, 2);
		String s = "";
		if (SocketClient.useSsl || appWindow.protocol.equals("https")) s = "s";
		String gUrl = "http"+s+"://"+serverHost;
		if (serverHost.indexOf(':') != -1)
			gUrl = "http"+s+"://["+serverHost+"]";
		String ss = a[1];
		if ((ss.charAt(0) != '@') && (ss.charAt(0) != '/') && (ss.charAt(0) != '\\') && (ss.charAt(1) != ':'))
			ss = "@" + ss;
		gUrl = (gUrl + ":"+ appWindow.webPort + "/"+ss).replaceAll("@@", "@");  
		if (gUrl.endsWith(".mp4"))
			VideoPlayer.play(gUrl);
		else appWindow.openUrlWindow(gUrl);
	}
  
	FieldLayout getSlotByControlId(int ctrl)
	{
		int x = dialogLayout.indexOfCode(ctrl); 
		if (x != -1)
			return (FieldLayout)dialogLayout.items.elementAt(x);
		return null;    
	}     

	public ImageControl findLedById(int id)
	{      
		for (int i2 = 0;i2<slotCount;i2++)
			if (slots[i2].controlId == id)
				return slots[i2];     
		return null;  
	}

	public TableView findTableById(int id) 
	{    
		for (int i2 =0;i2<tableCount;i2++)
			if (tables[i2].componentId == id) return tables[i2];
		return null;
	}     

	public HtmlPane findPageById(int id) 
	{    
		for (int i2 =0;i2<pageCount;i2++)
			if (pages[i2].pageId == id) return pages[i2];
		return null;
	}     

	public TreeView  findTooltipById(int id) 
	{    
		for (int i2 =0;i2<tooltipCount;i2++)
			if (tooltipHolders[i2].objectId == id) 
				return tooltipHolders[i2];
		return null;
	} 	
	
	public ScrollCanvas findLabelGroupById(int id)
	{
		for (int i2 =0;i2<labelGroupCount;i2++)
			if (labelGroups[i2].windowId == id) 
				return labelGroups[i2];
		return null;
	}    

	public  GraphCanvas3 findSlotGroupById(int id) 
	{ 
		for (int i2 =0;i2<slotGroupCount;i2++)
			if (slotGroups[i2].windowId == id) 
				return slotGroups[i2];
		if ((parentWindow != null) && (parentWindow != devwin.mainWindow))
			return parentWindow.findSlotGroupById(id);
		return null;
	}
    
	public  GraphCanvas findActionById(int id) 
	{
		for (int i2 =0;i2<actionCount;i2++)
			if (actions[i2].viewId == id) 
				return actions[i2];
		if ((parentWindow != null) && (parentWindow != devwin.mainWindow))
			return parentWindow.findActionById(id);
		return null;
	} 

	public ResizeHandle findComponentMapping(Component c)
	{
		for (int i2 = 0;i2<componentMappingCount;i2++)    
			if (componentMappings[i2].component == c)
				return componentMappings[i2];
		return null ;
	} 
     
	ComponentEntry findTooltipEntry(int id)
	{
		if (tooltips == null) return null; 
		for (int x = 0;x<tooltips.size();x++)
		{   
			ComponentEntry ce =  (ComponentEntry)tooltips.elementAt(x);
			if (ce.id == id) return ce;
		}
		return null;
	} 
	
	public void handleResizeDrag(ResizeHandle handle, Point pos, boolean horizontal)
	{  
		if (!initialized) return ;
		Rectangle r = new Rectangle();	
		FieldLayout z = handle.item;
		ScaledLayout2 l = zoomLayout;
		l.scalePoint(pos);  
		Dimension cd = contentPanel.getSize();
		int max_w = cd.width-l.margin;
		if (cd.width < l.bounds.width) max_w= l.bounds.width;
		int max_h = cd.height-l.spacing;
		if (cd.height < l.bounds.height) max_h= l.bounds.height;
		Point bottom =
		    l.scalePoint(new Point(l.bounds.width, l.bounds.height)); 
		int maxx = bottom.x;
		int maxy = bottom.y;
		if (pos.x < 0) pos.x=0;
		if (pos.x > maxx*l.unitX) pos.x = (int)(maxx*l.unitX);
		if (pos.y < 0) pos.y=0;
		if (pos.y > maxy*l.unitY) pos.y = (int)(maxy*l.unitY);
		double delta;
		if (handle.orientation == 'H')
		{
			delta = pos.x - z.left;  
			z.scaleX= (double)pos.x / z.left;
		} 
		else {  
			delta = pos.y - z.top;  
			z.scaleY= (double)pos.y / z.top; 
		} 
		double sx0 = max_w / ((maxx - z.left - z.width) * l.unitX) * (pos.x - z.left * l.unitX); 
		double sx1 = (max_w - sx0) / max_w * l.unitX;
		double dx = (max_w + (double)max_w / z.left * delta) / max_w;
		double sy0 = max_h / ((maxy - z.top - z.height) * l.unitY) * (pos.y - z.top * l.unitY); 
		double sy1 = (max_h - sy0) / max_h * l.unitY;
		double dy = (max_h + (double)max_h / z.top * delta) / max_h; 
		FieldLayout f;
		for (int i=0;i < dialogLayout.items.size(); i++)
		{
			f =(FieldLayout)dialogLayout.items.elementAt(i); 
			if (f == z) continue;
			if (handle.orientation == 'H')
			{    
				if (f.left < z.left)
				{					    
					if ((handle.mode != 'A') &&
					    ((f.top < z.top) || ((f.top+f.height) >  
					    (z.top + z.height)))) continue; 
					f.scaleWidth=dx; 
					f.scaleX=f.scaleWidth; 
					f.offsetX = 0;    
				}
				else {  
					if ((handle.mode != 'A') && 
					    ((f.top < z.top) || ((f.top +f.height) > 
					    (z.top + z.height)))) 
						continue;
					f.scaleWidth= sx1 ;  
					f.scaleX=f.scaleWidth; 
					f.offsetX = (int)sx0; 
				}
			}
			else {
				if (f.top < z.top) {   
					if ((handle.mode != 'A') && 
					    ((f.left < z.left) || 
					    ((f.left + f.width) > 
					    (z.left + z.width)))) continue;
					f.scaleHeight = dy;  
					f.scaleY=f.scaleHeight; 
					f.offsetY = 0;    
				}
				else {  
					if ((handle.mode != 'A') && 
					    ((f.left < z.left) || 
					    ((f.left + f.width) > (z.left + z.width)))) 
						continue;  
					f.scaleHeight= sy1 ;  
					f.scaleY=f.scaleHeight; 
					f.offsetY = (int)sy0;   
				}
			}
			f.layoutBounds(r);
			if ((f.group != null) && f.component.isVisible())
			{
				f.component.setVisible(false);
				f.component.setVisible(true);
			} 
		}
		ContentPanel.refreshLayout(this, true); 
	} 

	public String [] splitTokens(String s,int neb) {  
		String [] result=new String[neb];    
		result[0]=s ;
		int Offset=0;    
		for (int i2=0;i2<neb;i2++)
		{
			int offset2=s.indexOf('\t', Offset);
			if (offset2 == -1)
				break;   
			result[i2]= s.substring(Offset , offset2); 
			Offset=offset2+1;
		}
		return result;
	} 

	public Component getComponentById(int id)
	{
		if (dialogLayout == null) return null;
		FieldLayout fl;
		int i3 = 0;
		while (true)
		{
			if (i3 >= dialogLayout.items.size()) return null;
			fl = (FieldLayout)dialogLayout.items.elementAt(i3);
			if (fl.spacing == id)
				break;
			i3++;
		}
		if (fl.component != null) return fl.component; 
		return getComponentAt(i3);
	}
	
	public int findControlIndex(int id)
	{
		if (dialogLayout == null) 
		{   
			System.out.println("di==null , trying to get id="+id+", window port="+session.port+", scr="+session.window.lastText);
			return -1;
		}
		for (int i2 = 0;i2<dialogLayout.items.size();i2++)
			if (((FieldLayout)dialogLayout.items.elementAt(i2)).spacing  == id) 
				return i2;
		return -1;
	} 

	public int findControlIndexOf(Component l)
	{
		for (int i2= 0;i2<dialogLayout.items.size();i2++)
			if (getComponentAt(i2) == l)
				return i2; 
		return -1;
	}     

	static ClientWindow findWindowById(int id)
	{
		if  (id == devwin.mainWindow.session.port) 
			return devwin.mainWindow;
		ClientWindow win;
		for (int i2 =0;i2<openWindows.size();i2++)
		{
			win = (ClientWindow)openWindows.elementAt(i2);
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
		int i2=0; 
		while (i2 < childWindows.size())
		{
			try {
				ClientWindow child = (ClientWindow)childWindows.elementAt(i2);
				child.closeWindow();
				if (childWindows.contains(child)) i2++;
			}catch (Exception e) { 
				System.out.println("excepton closing children"); 
				break;
			}
		}
		if (groupHandler != null)
			handleCollabCommand("callFunction\tgrpEnd\t");
		if ((parentWindow != null) && (sheetIndex != 0)) 
		{
			int index = parentWindow.dialogLayout.indexOfCode(sheetIndex);
			if (index != -1)
			{
				FieldLayout slot = (FieldLayout)parentWindow.dialogLayout.items.elementAt(index);
				if (slot.component != null)					    
					slot.component.setVisible(false);
			}
		} 
		for (i2 =0;i2<actionCount;i2++)     
			actions[i2].clearBuffer();  
		if (currentSlot != null) currentSlot.group=null;	 
		if (this == devwin.mainWindow) return;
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
		for (int x2=0;x2<count;x2++)
			if (c == contentPanel.getComponent(x2)) return x2; 
		return -1; 
	}

	int findHitSlot(MouseEvent ev)
	{
		ImageControl im_ctrl_2=null;
		lastControlId = 0;
		lastSlotIndex=-1;
		int idx=findComponentIndex((Component)ev.getSource());
		if (idx < 0) return 0;
		FieldLayout sl =(FieldLayout) dialogLayout.items.elementAt(idx); 
		mouseX = ev.getX(); 
		mouseY =ev.getY();
		lastControlId=sl.spacing;
		if (sl.component instanceof KeyButton)
			im_ctrl_2=((KeyButton)sl.component).content;
		else if (sl.component instanceof GraphLabel)
			im_ctrl_2=((GraphLabel)sl.component).overview;
		if (im_ctrl_2 != null)
			lastSlotIndex = im_ctrl_2.hitTest(ev.getX(),ev.getY()); 
		return lastControlId;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent ev2)
	{   
		TableView v=null;
		Object b = ev2.getSource();
		if (b instanceof KeyButton)
		{
			KeyButton k=(KeyButton) b;
			if (k.sprite != null)
				v=k.sprite;
		}		
		else if (b instanceof GraphLabel)
		{
			GraphLabel gl=(GraphLabel) b; 
			if (gl.model != null)
				v=gl.model;
		}
		if (v== null) return;    
		int x = ev2.getWheelRotation(); //the total number of clicks 
		int i;
		if (x < 0 )
		{ 
			x= -x;
			i = v.topRow - v.headerCount;
			if (x > i) x=i;
			if ((v.topRow-x) >= v.headerCount)
			{
				v.endEdit(true);
				v.topRow-=x;
				v.refresh();  
			}
		} 
		else {  
			i = v.rows.size()-1 - v.topRow;
			if (x > i) x = i;
			if ((v.topRow + x) <= (v.rows.size()-1))
			{
				v.endEdit(true);
				v.topRow+=x;     
				v.refresh(); 
			}
		}   
		ev2.getScrollType();     
	}	
}
