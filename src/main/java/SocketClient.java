/*
 * Connects a client window to the server and carries the server's line-based command stream. The
 * constructor parses an optional session string and builds an opening request. Only for the main
 * window does it open a plain or TLS socket, send the request, read one reply line with the
 * assigned port and ids, and start the thread. run() then loops over incoming lines, passing each
 * to a CommandThread. processCommand dispatches a command by its prefix to tree, HTML, graph,
 * picture and layout handlers or to the window, and returns a reply string. The statics
 * devwin.mainWindow, useSsl and sslSocketFactory are shared by every client.
 */
import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class SocketClient extends Thread {
  /**
   * Starts as the constructor argument, is replaced by the window id from a PRT= session tag, and
   * finally by the first number in the server's reply.
   */
  public int port;
  public ClientWindow window;
  public Socket socket = null;
  public InputStreamReader inputReader = null;
  public BufferedReader bufferedReader = null;
  public PrintStream writer = null;
  /**
   * Set true after each line is read and false again once that line has been handed off; it stays
   * true if the loop leaves on a null line.
   */
  public boolean reading = false;
  /**
   * For the main window this comes from appWindow.mPort, or from the server reply when that is 0;
   * other windows take the main session's port. run() overwrites it again.
   */
  int deviceId = 0;

  /**
   * Built on the first TLS connection and reused by every later client.
   */
  public static SSLSocketFactory sslSocketFactory = null;

  static char[] passwordChars = "<password>".toCharArray();
  static char[] passwordCharsCopy = "<password>".toCharArray();
  
  /**
   * Static and never reset, so once any window with an "https" protocol sets it, all later clients
   * use TLS.
   */
  static boolean useSsl = false;

  /**
   * All connection work happens synchronously here; on any failure the socket is closed and the
   * thread is never started.
   */
  public SocketClient(int port, ClientWindow window, String session) {
    this.window = window;
    this.port = port;

    String fileRequest;
    // The main window registers itself in devwin so that secondary windows can later read
    // devwin.mainWindow.session.port. That means a main-window client must be built before any
    // other window's client.
    if (this.window.windowName.equals("MainWind")) {
      devwin.mainWindow = this.window;
      devwin.mainWindow.session = this;
      deviceId = this.window.appWindow.mPort;
      fileRequest = ":MAIN";
      // A first connection (deviceId 0) appends three tab-separated fields. Before analysis these
      // are the last source and target, for example ":MAIN\tA\tB\t"; afterwards they are fixed
      // placeholders.
      if (deviceId == 0) {
        if (!devwin.analyzed) {
          fileRequest = fileRequest + "\t" + devwin.lastSource + "\t" + devwin.lastTarget + "\t";
        } else {
          fileRequest = fileRequest + "\tdevwin\tdevwin\tdevwin\t";
        }
      }
    } else {
      deviceId = devwin.mainWindow.session.port;
      fileRequest = "";
    }

    if (useSsl == false && this.window.appWindow.protocol.equalsIgnoreCase("https"))
      useSsl = true;
    
    // Each tag is found with lastIndexOf, so the last occurrence wins, and its value runs up to
    // the next ':'. A tag with no ':' after it is ignored. A non-numeric value throws
    // NumberFormatException out of the constructor, because this parsing is outside the try block.
    if (session != null) {
      int pos = session.lastIndexOf("MPR=");
      if (pos != -1) {
        pos += 4;
        int end = session.indexOf(':', pos);
        if (end != -1)
          this.window.mainPort = Integer.parseInt(session.substring(pos, end));
      }
      pos = session.lastIndexOf("PRT=");
      if (pos != -1) {
        pos += 4;
        int end = session.indexOf(':', pos);
        if (end != -1) {
          // For example "PRT=5012:" sets both the window id and this client's port to 5012.
          this.window.windowId = Integer.parseInt(session.substring(pos, end));
          this.port = this.window.windowId;
        }
      }
      pos = session.lastIndexOf("SCR=");
      if (pos != -1) {
        pos += 4;
        int end = session.indexOf(':', pos);
        if (end != -1)
          this.window.lastText = session.substring(pos, end);
      }
      // Panel windows give up here when their text is the multipanel marker or the parent's client
      // has no socket. This needs a non-null parentWindow and lastText.
      if (session.startsWith("OpenWindowPANEL") && (
        this.window.lastText.equals("@meta/multipanel") || this.window.parentWindow.session.socket == null))
        return;
    } 
    // Only the main window opens a connection; every other window returns here with no socket, no
    // streams and no running thread.
    if (!this.window.windowName.equals("MainWind"))
      return; 
    try {
      // For example, deviceId 0 and port 8000 give "MPR=0:0:8000:@:MAIN..." followed by "\r\n";
      // println then adds a further line separator.
      String firstRequest = "MPR=" + deviceId + ":0:" + this.port + ":@" + fileRequest + "\r\n";
      if (!useSsl) {
        this.socket = new Socket();
        // The 4000 ms timeout bounds only the connect; later reads have no timeout set here.
        this.socket.connect(new InetSocketAddress(this.window.appWindow.address, (this.window.appWindow.webPort)), 4000);
      } else {
        if (sslSocketFactory == null) {
          // Uses the platform's default trust store
          sslSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        } 
        
        SSLSocket sslSocket = (SSLSocket)sslSocketFactory.createSocket();
        SSLParameters sslParams = sslSocket.getSSLParameters();
        // Setting the "HTTPS" endpoint identification algorithm makes the TLS handshake also check
        // that the certificate matches the server host name, not just the trust chain.
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(sslParams);
        sslSocket.connect(new InetSocketAddress(this.window.appWindow.address, (this.window.appWindow.webPort)), 4000);
        // Forcing the handshake now means certificate or host-name failures land in the catch
        // block below instead of on the first read.
        sslSocket.startHandshake();
        this.socket = sslSocket;
      } 
      if (this.window.appWindow.slotIndex == 1)
        new SocketConfigurer(this.socket); 
      // The charset follows the language: "CN" uses MS936, any other non-"EN" language uses MS932,
      // and "EN" uses the platform default. The reader and the writer always get the same choice.
      if (!this.window.appWindow.language.equals("EN")) {
        if (this.window.appWindow.language.equals("CN")) {
          this.inputReader = new InputStreamReader(this.socket.getInputStream(), "MS936");
        } else {
          this.inputReader = new InputStreamReader(this.socket.getInputStream(), "MS932");
        } 
      } else {
        this.inputReader = new InputStreamReader(this.socket.getInputStream());
      } 
      this.bufferedReader = new BufferedReader(this.inputReader);
      if (!this.window.appWindow.language.equals("EN")) {
        if (this.window.appWindow.language.equals("CN")) {
          // Non-EN writers use autoflush; the EN writer below is created without it.
          this.writer = new PrintStream(this.socket.getOutputStream(), true, "MS936");
        } else {
          this.writer = new PrintStream(this.socket.getOutputStream(), true, "MS932");
        } 
      } else {
        this.writer = new PrintStream(this.socket.getOutputStream());
      } 
      this.writer.println(firstRequest);
      // The server must answer with one line; null means it closed the connection before replying.
      String reply = this.bufferedReader.readLine();
      if (reply == null) {
        handleError(new IOException("1: Server closed connection"));
        close();
        return;
      } 
      // readLine already strips line terminators, so this search normally finds nothing and the
      // whole line is kept.
      int lineEnd = reply.indexOf("\r\n");
      if (lineEnd == -1)
        lineEnd = reply.length(); 
      reply = reply.substring(0, lineEnd);
      // Reply tokens: [0] is the port assigned to this client, [1] the device id, [2] the server
      // platform, [3] the language. For example "7001\t7001\tWIN\tEN" gives port 7001.
      String[] nums = this.window.splitTokens(reply, 5);
      this.port = Integer.parseInt(nums[0]);
      // Only a first connection adopts the id and platform data; a device id of 0 from the server
      // ends the attempt without starting the thread.
      if (deviceId == 0) {
        deviceId = Integer.parseInt(nums[1]);
        if (deviceId == 0) {
          close();
          return;
        } 
        this.window.appWindow.mPort = deviceId;
        this.window.appWindow.serverPlatform = nums[2];
        // The new language only affects streams built later; this connection's charset is already
        // fixed.
        this.window.appWindow.language = nums[3];
      } 
    } catch (Exception ex) {
      // Any exception during connect, handshake or the reply ends up here. Embedded clients show
      // an error dialog; otherwise the window's closeCount is incremented.
      String err = "Cannot connect to " + this.window.serverHost + "\nProbably there is a fierwall blocking TCP port " + this.window.appWindow.webPort;
      System.out.println(err + ":" + ex);
      if (devwin.embedded) {
        ex.printStackTrace();
        new ErrorDialog(err, "Java Client creating Error!", devwin.mainWindow, true);
      } else {
        this.window.closeCount++;
      } 
      close();
      return;
    } 
    if (this.window.windowName.equals("MainWind"))
      System.out.println("**New!** Web TCP Client sent, port=" + this.port + " Encoding=" + this.inputReader.getEncoding()); 
    // The reading thread is started only after a successful opening exchange.
    start();
  }
  
  @Override
  public void run() {
    // For the main window this makes deviceId equal to port, which is the condition handleError
    // uses to exit the whole client.
    if (this.window.windowName.equals("MainWind")) {
      this.deviceId = this.port;
    } else {
      this.deviceId = devwin.mainWindow.session.port;
    } 
    readLoop();
  }
  
  /**
   * Dispatch is by startsWith, tested in order, so a broader prefix earlier in the chain catches
   * longer names. For example every command beginning "tree" or "html" is handled by those blocks.
   * The reply is "No" unless a branch sets it; only "alive?" gives "Yes", and getSlotPos, tree
   * commands and the fallback return their handlers' strings.
   */
  String processCommand(String command) {
    String reply = "No";
    if (command.startsWith("multiCommand")) {
      // The Java literal "\b" is the backspace character, not a regex word boundary. Part 0 is the
      // "multiCommand" header and is skipped, and each sub-command's reply is discarded. For
      // example "multiCommand\bshowLeds..\balive?" runs two commands and returns "No".
      String[] parts = command.split("\b");
      for (int k = 1; k < parts.length; k++)
        processCommand(parts[k]); 
      return reply;
    } 
    if (command.startsWith("OK\t"))
      return "No"; 
    if (command.startsWith("alive?")) {
      reply = "Yes";
    } else if (command.startsWith("bringToTop")) {
      // A window shown as a page of a sheet (scrollPane set) raises the sheet and selects its own
      // page. If it has a scrollPane but no sheet, nothing is done.
      String[] strings = this.window.splitTokens(command, 2);
      JFrame frame;
      if (this.window.scrollPane != null) {
        if (this.window.sheet == null)
          return "No"; 
        frame = this.window.sheet;
        this.window.sheet.selectPage(this.window.scrollPane);
      } else {
        frame = this.window;
      } 
      frame.toFront();
      // A second token of "ALWAYS", in any letter case, also pins the frame on top.
      if (strings != null && strings[1] != null && 
        strings[1].equalsIgnoreCase("ALWAYS"))
        devwin.keepOnTop(frame, true); 
    } else if (command.startsWith("showHelp")) {
      this.window.handleOpenUrl(command);
    } else if (command.startsWith("callFunction")) {
      this.window.handleCallFunction(command);
    } else if (command.startsWith("showLeds")) {
      this.window.handleLedText(command);
    } else if (command.startsWith("loadBitmap")) {
      this.window.handleLoadImage(command);
    } else if (command.startsWith("showTheLed")) {
      this.window.handleLedValue(command);
    } else if (command.startsWith("selectLineMLB")) {
      this.window.handleListSelect(command);
    } else if (command.startsWith("executeDOSprog")) {
      this.window.handleLaunchProgram(command);
    } else if (command.startsWith("tableSetLine")) {
      this.window.handleTableUpdate(command);
    } else if (command.startsWith("tableEditCell")) {
      this.window.handleTableEditCell(command);
    } else if (command.startsWith("tableChangeCell")) {
      this.window.handleTableCells(command);
    } else if (command.startsWith("showMult")) {
      this.window.handleSetVisible(command);
    } else if (command.startsWith("colorMult")) {
      this.window.handleSetColors(command);
    } else if (command.startsWith("setLedImage")) {
      this.window.handleLedImage(command);
    } else if (command.startsWith("getSlotPos")) {
      reply = this.window.getSlotBounds(command);
    } else if (command.startsWith("freezeResizing")) {
      String[] strings = this.window.splitTokens(command, 2);
      // 0 unlocks resizing and sets selectedIndex to 1; any other number locks it and sets 0.
      if (Integer.parseInt(strings[1]) == 0) {
        this.window.setSizeLocked(false);
        this.window.selectedIndex = 1;
      } else {
        this.window.setSizeLocked(true);
        this.window.selectedIndex = 0;
      } 
    } else {
      if (command.startsWith("tree")) {
        // Token 1 is the tree id, which must match an existing control slot. treeCreate swaps the
        // placeholder component at that slot for the tree's scroll pane.
        String[] argTokens = this.window.splitTokens(command, 32);
        int treeId = Integer.parseInt(argTokens[1]);
        int controlIndex = this.window.findControlIndex(treeId);
        if (controlIndex == -1)
          return "No"; 
        TreeView treeView;
        if (argTokens[0].equals("treeCreate")) {
          int tsComponent = Integer.parseInt(argTokens[2]);
          treeView = new TreeView(treeId, this.window, tsComponent);
          // Rows are 18 pixels scaled by the font scale, so a scale of 1.5 gives 27.
          treeView.setRowHeight((int)(18.0D * devwin.fontScale));
          this.window.removeComponentAt(controlIndex);
          this.window.addComponentAt(treeView.scrollPane, controlIndex);
          this.window.contentPanel.layout();
          ((FieldLayout)this.window.dialogLayout.items.elementAt(controlIndex)).component = treeView.scrollPane;
          // Only a standalone window that is not in a sheet and has no parent slot is made visible
          // here.
          if (this.window.sheet == null && this.window.parentSlotId == 0)
            this.window.setVisible(true); 
          this.window.trees[this.window.treeCount++] = treeView;
          treeView.scrollPane.addComponentListener(treeView);
        } else {
          treeView = this.window.findTreeById(treeId);
          if (treeView == null) {
            System.out.println("no tree with id=" + treeId);
            return "No";
          } 
        } 
        // Creation and every later tree command both return the tree's own reply.
        return treeView.handleCommand(argTokens);
      } 
      // Token 1 is the pane id. htmlCreate reads token 2 as a wrap flag ("1" wraps); any other
      // html command opens the URL in token 2. This block always returns "No".
      if (command.startsWith("html")) {
        HtmlPane pane = null;
        String[] argTokens = this.window.splitTokens(command, 10);
        int paneId = Integer.parseInt(argTokens[1]);
        int controlIndex = this.window.findControlIndex(paneId);
        if (controlIndex == -1)
          return "No"; 
        if (argTokens[0].equals("htmlCreate")) {
          boolean wrap = (Integer.parseInt(argTokens[2]) == 1);
          pane = new HtmlPane(this.window, paneId, wrap);
          this.window.removeComponentAt(controlIndex);
          this.window.addComponentAt(pane.scrollPane, controlIndex);
          ((FieldLayout)this.window.dialogLayout.items.elementAt(controlIndex)).component = pane.scrollPane;
          if (this.window.sheet == null)
            this.window.setVisible(true); 
          this.window.pages[this.window.pageCount++] = pane;
          pane.scrollPane.addComponentListener(pane);
        } else {
          pane = this.window.findPageById(paneId);
          if (pane == null) {
            System.out.println("no html with id=" + paneId);
            return "No";
          } 
          if (argTokens[2].endsWith(".php")) {
            // PHP pages get 70% of the pane size as query parameters: 800x600 becomes
            // "?width=560&height=420".
            int w = pane.scrollPane.getWidth() * 7 / 10;
            int h = pane.scrollPane.getHeight() * 7 / 10;
            argTokens[2] = argTokens[2] + "?width=" + w + "&height=" + h;
          } 
          pane.openUrl(argTokens[2]);
        } 
        return "No";
      } 
      if (command.startsWith("setSplitControl")) {
        // Tokens: [1] control id, [2] size, [3] extent, [4] position. Size and extent are narrowed
        // to char, which keeps only their low 16 bits.
        String[] splitCtrl = this.window.splitTokens(command, 5);
        int splitId = Integer.parseInt(splitCtrl[1]);
        int controlIndex = this.window.findControlIndex(splitId);
        if (controlIndex == -1)
          return "No"; 
        Component splitParent = this.window.getComponentAt(controlIndex);
        if (splitParent == null)
          return "No"; 
        int splitPos = Integer.parseInt(splitCtrl[4]);
        ResizeHandle handle = this.window.findResizeHandle(splitParent);
        // A position of -1 asks for a new handle, so it is rejected when one already exists. Any
        // other position moves an existing handle or creates one.
        if (handle != null && splitPos == -1) {
          System.out.println("Error: redefining controlmove for id=" + splitCtrl[1]);
          return "No";
        } 
        char splitSize = (char)Integer.parseInt(splitCtrl[2]);
        char splitExtent = (char)Integer.parseInt(splitCtrl[3]);
        if (handle == null) {
          FieldLayout layout = (FieldLayout)this.window.dialogLayout.items.elementAt(controlIndex);
          KeyButton splitter = (KeyButton)layout.component;
          new ResizeHandle(this.window, splitter, splitId, splitSize, splitExtent, layout, splitPos);
        } else {
          handle.setPosition(splitPos);
        } 
        return reply;
      } 
      if (command.startsWith("graphOperation")) {
        String[] argTokens = null;
        // The "graphOperationM" form allows up to 145 tokens and the short form 7; token 2 is
        // passed as the numeric operation code.
        if (command.startsWith("graphOperationM")) {
          argTokens = this.window.splitTokens(command, 145);
        } else {
          argTokens = this.window.splitTokens(command, 7);
        } 
        int graphId = Integer.parseInt(argTokens[1]);
        Graph2d graph = this.window.findGraph2dById(graphId);
        if (graph == null) {
          System.out.println("No graph to graphOperation id=" + graphId);
          return "No";
        } 
        return graph.handleCommand(Integer.parseInt(argTokens[2]), argTokens);
      } 
      if (command.startsWith("graphVarsData")) {
        String[] argTokens = this.window.splitTokens(command, 300);
        int graphId = Integer.parseInt(argTokens[1]);
        int controlIndex = this.window.findControlIndex(graphId);
        if (controlIndex == -1)
          return "No"; 
        Graph2d graph = this.window.findGraph2dById(graphId);
        if (graph == null) {
          System.out.println("No graph to graphVarsData id=" + graphId);
          return "No";
        } 
        // Token i carries the value for series i-2, covering series 0 to 285. Indices without a
        // series are skipped without looking at their token. The loop stops at the first empty or
        // "\r"-prefixed value that belongs to an existing series.
        for (int i = 2; i < 288; i++) {
          DataSeries series = graph.getVariable(i - 2);
          if (series != null)
            if (argTokens[i].equals("") || argTokens[i].startsWith("\r")) {
              break;
            } else {
              series.addValue(argTokens[i], 0);
            }  
        } 
        return reply;
      } 
      if (command.startsWith("graphVarSet")) {
        String[] argTokens = this.window.splitTokens(command, 4);
        int graphId = Integer.parseInt(argTokens[1]);
        Graph2d graph = this.window.findGraph2dById(graphId);
        if (graph == null) {
          System.out.println("No graph to graphVarSet id=" + graphId);
          return "No";
        } 
        int seriesIndex = Integer.parseInt(argTokens[2]);
        DataSeries series = graph.getVariable(seriesIndex);
        if (series == null) {
          series = new DataSeries(graph, argTokens[3]);
          // Growing the Vector pads it with nulls. For example, index 5 with size 2 gives size 6
          // with slots 2 to 4 null.
          if (seriesIndex >= graph.variables.size())
            graph.variables.setSize(seriesIndex + 1); 
          graph.variables.setElementAt(series, seriesIndex);
        } else {
          series.title = argTokens[3];
        } 
      } else if (command.startsWith("graphSet")) {
        // Tokens: [2] grid color or "CLEAR", [3] background, [4]-[6] axis variables, [7] title,
        // [8]-[10] log-scale flags.
        String[] argTokens = this.window.splitTokens(command, 11);
        int graphId = Integer.parseInt(argTokens[1]);
        int controlIndex = this.window.findControlIndex(graphId);
        if (controlIndex == -1)
          return "No"; 
        Component creator = this.window.getComponentAt(controlIndex);
        if (creator == null)
          return "No"; 
        Graph2d graph = this.window.findGraph2dById(graphId);
        // CLEAR never creates a graph; on an existing graph it wipes the data and repaints without
        // applying the other tokens.
        if (graph == null) {
          if (argTokens[2].equals("CLEAR")) {
            System.out.println("No graph to CLEAR id=" + graphId);
            return "No";
          } 
          graph = new Graph2d(graphId, this.window, (JComponent)creator, controlIndex);
          this.window.graphs2d[this.window.graph2dCount++] = graph;
        } else if (argTokens[2].equals("CLEAR")) {
          graph.clearData();
          graph.repaintRegion(null);
          return "No";
        } 
        // "-1" leaves the current color unchanged
        if (!argTokens[2].equals("-1"))
          graph.gridColor = Integer.parseInt(argTokens[2]); 
        if (!argTokens[3].equals("-1"))
          graph.backgroundColor = Integer.parseInt(argTokens[3]); 
        // Unlike the colors, axis variables and log-scale flags have no keep-current value and are
        // always overwritten.
        graph.axisVariable[0] = Integer.parseInt(argTokens[4]);
        graph.axisVariable[1] = Integer.parseInt(argTokens[5]);
        graph.axisVariable[2] = Integer.parseInt(argTokens[6]);
        if (!argTokens[7].equals(""))
          graph.graphTitle = argTokens[7]; 
        graph.logScale[0] = Integer.parseInt(argTokens[8]);
        graph.logScale[1] = Integer.parseInt(argTokens[9]);
        graph.logScale[2] = Integer.parseInt(argTokens[10]);
        graph.applySettings();
        if (graph.canvas instanceof KeyButton)
          ((KeyButton)graph.canvas).doClick(); 
        graph.repaint();
      } else if (command.startsWith("graph3dSet")) {
        // This command is split on tabs directly. At most 3 values (tokens 2 to 4) are read, or up
        // to 12 (tokens 2 to 13) when there are at least 14 tokens. Reading stops at the first
        // empty token, and size counts the values parsed.
        String[] argTokens = command.split("\t");
        int graphId = Integer.parseInt(argTokens[1]);
        float[] scales = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };
        int size = 0;
        int endIdx = 4;
        if (argTokens.length >= 14)
          endIdx = 13; 

        for (int i = 2; i <= endIdx && (
          i < argTokens.length && !argTokens[i].equals("")); i++) {
          try {
            scales[i - 2] = Float.parseFloat(argTokens[i]);
          } catch (Exception e) {
            System.out.println("bad 3d color=" + argTokens[i]);
            // A value that fails to parse rejects the whole command before any graph is looked up
            // or created.
            return "No";
          } 
          size++;
        } 
        int controlIndex = this.window.findControlIndex(graphId);
        if (controlIndex == -1)
          return "No"; 
        Component creator = this.window.getComponentAt(controlIndex);
        if (creator == null)
          return "No"; 
        Graph3d graph = this.window.findGraph3dById(graphId);
        if (graph == null) {
          boolean reversed = false;
          // The token just after the last possible color chooses reversed mode ("1"), but only
          // when the graph is created.
          String back = endIdx + 1 < argTokens.length ? argTokens[endIdx + 1] : null;
          if (back != null && back.equals("1"))
            reversed = true; 
          graph = new Graph3d(graphId, this.window, (JComponent)creator, controlIndex, scales, size, reversed);
          this.window.graphs3d[this.window.graph3dCount++] = graph;
        } else {
          graph.setBackgroundColors(scales, size);
        } 
        if (graph.canvas instanceof KeyButton)
          ((KeyButton)graph.canvas).doClick(); 
        graph.refresh();
      } else if (command.startsWith("drawPrim,") || command
        .startsWith("axesPrim,") || command
        .startsWith("contPrim,")) {
        if (!Graph3d.addPrimitiveLine(this.window, command))
          return "No"; 
      } else if (command.startsWith("dataChunk")) {
        // Chunks for the same key in token 1 are concatenated in arrival order: "ab" then "cd"
        // stores "abcd". The map is created on first use.
        String[] argTokens = this.window.splitTokens(command, 3);
        if (this.window.tokenMap == null)
          this.window.tokenMap = new Hashtable<>(); 
        String preToken = (String)this.window.tokenMap.get(argTokens[1]);
        if (preToken == null) {
          this.window.tokenMap.put(argTokens[1], argTokens[2]);
        } else {
          this.window.tokenMap.put(argTokens[1], preToken + argTokens[2]);
        } 
      } else if (command.startsWith("command3d")) {
        if (!Graph3d.runCommand3d(this.window, command))
          return "No"; 
      } else if (command.startsWith("mouseMode")) {
        String[] argTokens = this.window.splitTokens(command, 3);
        int graphId = Integer.parseInt(argTokens[1]);
        int dragMode = Integer.parseInt(argTokens[2]);
        Graph3d graph = this.window.findGraph3dById(graphId);
        if (graph == null) {
          System.out.println("mouseMode no graph id" + graphId);
          return "No";
        } 
        graph.dragMode = dragMode;
      } else if (command.startsWith("3dMode")) {
        String[] argTokens = this.window.splitTokens(command, 2);
        // mode3d is static, so this changes the mode for every 3D graph.
        Graph3d.mode3d = Integer.parseInt(argTokens[1]);
      } else {
        if (command.startsWith("setModelFromDataChunk")) {
          Graph3d.setModelFromDataChunk(this.window, command);
          if (Graph3d.initialized == false)
            devwin.hideSplash(); 
          return "No";
        } 
        if (command.startsWith("displayModel")) {
          // Tokens: [1] graph id, [2] asset name or "all" (stored as null), [3] action code, [4]
          // model name. A ServerImagePanel canvas skips all of this and is only refreshed.
          String[] argTokens = command.split("\t");
          int graphId = Integer.parseInt(argTokens[1]);
          Graph3d graph = this.window.findGraph3dById(graphId);
          if (graph == null) {
            System.out.println("displayModel no graph id" + graphId);
            return "No";
          } 
          if (!(graph.canvas instanceof ServerImagePanel)) {
            String assetName = null;
            if (!argTokens[2].equals("all"))
              assetName = argTokens[2]; 
            String name = argTokens[4];
            SceneNode model = graph.findModel(name);
            if (model == null) {
              System.out.println("displayModel no model=" + name);
              return "No";
            } 
            // Action -3 defers clearing the selection, drag and focus indices and refreshing to
            // the Swing event thread, then returns.
            if (argTokens[3].equals("-3")) {
              final Graph3d delayedGraph = graph;
              SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                      System.out.println("got delayed displayModel -3");
                      delayedGraph.selectedIndex = -1;
                      delayedGraph.selectedSubIndex = -1;
                      delayedGraph.dragStartIndex = -1;
                      delayedGraph.focusIndex = -1;
                      delayedGraph.refresh();
                      devwin.hideSplash();
                    }
                  });
              return "No";
            } 
            // Action 0 sets the model's texture name and 1 its material name; any other code is
            // passed to showModel, followed by an ALIVE message.
            if (argTokens[3].equals("0")) {
              model.textureName = assetName;
            } else if (argTokens[3].equals("1")) {
              model.materialName = assetName;
            } else {
              graph.showModel(Integer.parseInt(argTokens[3]), model);
              graph.window.sendCommand("ALIVE", 0, false);
              // With a selection active, a childless model returns here without refresh or hiding
              // the splash.
              if (graph.selectedIndex != -1 && model.children.size() == 0)
                return "No"; 
            } 
          } 
          graph.refresh();
          if (!(graph.canvas instanceof ServerImagePanel))
            devwin.hideSplash(); 
        } else if (command.startsWith("CLONE3D:")) {
          // Replays a UI action on another client; token 1 picks the control kind, and any
          // unlisted value is treated as a 3D graph id.
          String[] argTokens = command.split("\t");
          if (argTokens[1].equals("button")) {
            int controlId = Integer.parseInt(argTokens[2]);
            if (controlId != -1) {
              Component component = this.window.getComponentById(controlId);
              if (component instanceof KeyButton) {
                KeyButton button = (KeyButton)component;
                // Themed buttons toggle mode: any positive mode becomes 0, otherwise 1.
                if (button.content != null && button.content.theme != 0) {
                  if (button.content.mode > 0) {
                    button.content.mode = 0;
                  } else {
                    button.content.mode = 1;
                  }  
                  button.repaint();
                } 
              } 
              // The flash happens for any component found, even when it is not a KeyButton.
              if (component != null)
                ClientWindow.flashComponent(component); 
            } 
          } else if (argTokens[1].equals("tree")) {
            int treeId = Integer.parseInt(argTokens[2]);
            TreeView tree = this.window.findTreeById(treeId);
            if (tree == null) {
              System.out.println("CLONE3D: No Tree id=" + treeId);
              return "No";
            } 
            // The array is rewritten in place into treeSelectNode form [treeSelectNode, id, node,
            // ""], which needs at least four tokens.
            argTokens[0] = "treeSelectNode";
            argTokens[1] = argTokens[2];
            argTokens[2] = argTokens[3];
            argTokens[3] = "";
            tree.handleCommand(argTokens);
          } else if (argTokens[1].equals("table")) {
            int tableId = Integer.parseInt(argTokens[2]);
            TableView table = this.window.findTableById(tableId);
            if (table == null) {
              System.out.println("CLONE3D: No MyTable id=" + tableId);
              return "No";
            } 
            // Token 3 is the row and token 4 the cell; the row is then selected with argument 1.
            table.selectedRow = Integer.parseInt(argTokens[3]);
            table.selectedCell = Integer.parseInt(argTokens[4]);
            table.selectRow(table.selectedRow, 1);
          } else if (argTokens[1].equals("check")) {
            int controlId = Integer.parseInt(argTokens[2]);
            int param = Integer.parseInt(argTokens[3]);
            Component component = this.window.getComponentById(controlId);
            if (component == null || !(component instanceof CheckBoxIcon)) {
              System.out.println("CLONE3D: No component id=" + controlId + " for check");
              return "No";
            } 
            CheckBoxIcon checkBox = (CheckBoxIcon)component;
            // 0 unchecks the box and any other value checks it.
            if (param == 0) {
              checkBox.setSelected(false);
            } else {
              checkBox.setSelected(true);
            } 
            ClientWindow.flashComponent(checkBox);
          } else if (argTokens[1].equals("radio")) {
            int controlId = Integer.parseInt(argTokens[2]);
            Component component = this.window.getComponentById(controlId);
            if (component == null || !(component instanceof RadioButton)) {
              System.out.println("CLONE3D: No component id=" + controlId + " for radio");
              return "No";
            } 
            RadioButton radio = (RadioButton)component;
            // Reapplies the radio button's current selection range rather than reading one from
            // the command.
            radio.selectRange(radio.selectedFrom, radio.selectedTo);
            ClientWindow.flashComponent(radio);
          } else if (argTokens[1].equals("edit")) {
            int controlId = Integer.parseInt(argTokens[2]);
            Component component = this.window.getComponentById(controlId);
            if (component == null) {
              System.out.println("CLONE3D: No component id=" + controlId + " for edit");
              return "No";
            } 
            if (component instanceof LineEdit) {
              ((LineEdit)component).setText(argTokens[3]);
            } else if (component instanceof PasswordField) {
              ((PasswordField)component).setText(argTokens[3]);
            } else if (component instanceof MultiLineEdit) {
              ((MultiLineEdit)component).textArea.setText(argTokens[3]);
            } 
          } else if (argTokens[1].equals("combo")) {
            int controlId = Integer.parseInt(argTokens[2]);
            Component component = this.window.getComponentById(controlId);
            if (component == null | !(component instanceof ComboBox)) {
              System.out.println("CLONE3D: No component id=" + controlId + " for combo");
              return "No";
            } 
            int param = Integer.parseInt(argTokens[3]);
            ComboBox combo = (ComboBox)component;
            // Only indices below the item count are applied; larger ones are ignored without a
            // message.
            if (param < combo.getItemCount()) {
              combo.armed = false;
              combo.setSelectedIndex(param);
              combo.armed = true;
              ClientWindow.flashComponent(combo);
            } 
          } else if (argTokens[1].equals("setActivePage")) {
            if (this.window.sheet != null) {
              // ignoreChange is set before selectPage, so the sheet can tell this page switch came
              // from a replay.
              this.window.sheet.ignoreChange = true;
              this.window.sheet.selectPage(this.window.scrollPane);
            } 
          } else {
            // Tokens: [2],[3] world x/y, [4] model set, [5]-[8] press and last points, [9] dirty,
            // [10] ready, [11] drag mode, [12],[13] sender canvas size, [14],[15] selection,
            // [16],[17] visible/enabled, [18]-[23] translation and rotation, [24] pressed button
            // (stored plus one).
            int graphId = Integer.parseInt(argTokens[1]);
            Graph3d graph = this.window.findGraph3dById(graphId);
            if (graph == null) {
              System.out.println("CLONE3D:  no graph id" + graphId);
              return "No";
            } 
            int modelset = Integer.parseInt(argTokens[4]);
            float wx = Float.parseFloat(argTokens[2]);
            float wy = Float.parseFloat(argTokens[3]);
            graph.pressPoint.setLocation(Float.parseFloat(argTokens[5]), 
                Float.parseFloat(argTokens[6]));
            graph.lastPoint.setLocation(Float.parseFloat(argTokens[7]), 
                Float.parseFloat(argTokens[8]));
            graph.dirty = argTokens[9].equalsIgnoreCase("true");
            graph.ready = argTokens[10].equalsIgnoreCase("true");
            graph.dragMode = Integer.parseInt(argTokens[11]);
            graph.selectedIndex = Integer.parseInt(argTokens[14]);
            graph.selectedSubIndex = Integer.parseInt(argTokens[15]);
            graph.visible = argTokens[16].equalsIgnoreCase("true");
            graph.enabled = argTokens[17].equalsIgnoreCase("true");
            for (int j = 0; j < 3; j++) {
              graph.translation[j] = Float.parseFloat(argTokens[18 + j]);
              graph.rotation[j] = Float.parseFloat(argTokens[21 + j]);
            } 
            graph.pressedButton = Integer.parseInt(argTokens[24]) + 1;
            // Rescale coordinates from the sender's canvas size to ours
            if (graph.ready && !(graph.canvas instanceof ServerImagePanel)) {
              float senderWidth = Float.parseFloat(argTokens[12]);
              float senderHeight = Float.parseFloat(argTokens[13]);
              float ownWidth = graph.width;
              float ownHeight = graph.height;
              wx = PrimitiveBatch.mapRange(wx, 0.0F, senderWidth, 0.0F, ownWidth);
              wy = PrimitiveBatch.mapRange(wy, 0.0F, senderHeight, 0.0F, ownHeight);
              // The rescaled press and last points are truncated to int when stored back.
              graph.pressPoint.x = (int)PrimitiveBatch.mapRange(graph.pressPoint.x, 0.0F, senderWidth, 0.0F, ownWidth);
              graph.pressPoint.y = (int)PrimitiveBatch.mapRange(graph.pressPoint.y, 0.0F, senderHeight, 0.0F, ownHeight);
              graph.lastPoint.x = (int)PrimitiveBatch.mapRange(graph.lastPoint.x, 0.0F, senderWidth, 0.0F, ownWidth);
              graph.lastPoint.y = (int)PrimitiveBatch.mapRange(graph.lastPoint.y, 0.0F, senderHeight, 0.0F, ownHeight);
            } 
            graph.moveTo(wx, wy, modelset);
            return reply;
          } 
        } else if (command.startsWith("pictureSet")) {
          // Tokens: [2] focus color or "CLEAR", [3] background, [4] image name, [5] scroll mode.
          // Unlike graphSet, colors have no -1 keep value, and only the mode does.
          String[] argTokens = this.window.splitTokens(command, 6);
          int graphId = Integer.parseInt(argTokens[1]);
          int controlIndex = this.window.findControlIndex(graphId);
          if (controlIndex == -1)
            return "No"; 
          Component creator = this.window.getComponentAt(controlIndex);
          if (creator == null)
            return "No"; 
          ScrollCanvas picture = this.window.findPictureById(graphId);
          if (picture == null) {
            if (argTokens[2].equals("CLEAR")) {
              System.out.println("No picture to CLEAR id=" + graphId);
              return "No";
            } 
            picture = new ScrollCanvas(graphId, this.window, (JComponent)creator);
            this.window.pictures[this.window.pictureCount++] = picture;
          } else if (argTokens[2].equals("CLEAR")) {
            // Clearing empties the item list and repaints without touching the colors or the mode.
            picture.items.setSize(0);
            picture.repaintRect(null);
            return "No";
          } 
          picture.focusColor = Integer.parseInt(argTokens[2]);
          picture.background = Integer.parseInt(argTokens[3]);
          if (!argTokens[4].equals(""))
            picture.setItemImage(null, argTokens[4]); 
          int pictureMode = Integer.parseInt(argTokens[5]);
          if (pictureMode != -1)
            picture.scrollMode = pictureMode; 
        } else if (command.startsWith("mpLayout")) {
          String[] argTokens = this.window.splitTokens(command, 500);
          WindowLayout.applyParams(this.window, argTokens);
        } else if (command.startsWith("picElemSet")) {
          // ADD appends a new element and INSERT places it at token 3. Any other opcode fetches
          // the existing element at that index, where an out-of-range index throws. REMOVE deletes
          // it, and any other opcode updates its fields.
          String[] argTokens = this.window.splitTokens(command, 19);
          int pictureId = Integer.parseInt(argTokens[1]);
          ScrollCanvas picture = this.window.findPictureById(pictureId);
          if (picture == null)
            return "No"; 
          String opcode = argTokens[2];
          int index = Integer.parseInt(argTokens[3]);
          int kind = Integer.parseInt(argTokens[4]);
          // Token 17 is a repaint flag: any nonzero value repaints the whole canvas after the
          // change.
          int refresh = Integer.parseInt(argTokens[17]);
          ElementInfo element = null;
          if (opcode.equals("ADD") || opcode.equals("INSERT")) {
            element = new ElementInfo(picture, (byte)kind);
            if (opcode.equals("ADD")) {
              picture.items.add(element);
            } else {
              picture.items.insertElementAt(element, index);
            } 
          } else {
            element = (ElementInfo)picture.items.elementAt(index);
            if (element == null)
              return "No"; 
            if (opcode.equals("REMOVE")) {
              picture.items.removeElementAt(index);
              if (refresh != 0)
                picture.repaintRect(null); 
              return "No";
            } 
          } 
          element.kind = (byte)kind;
          element.level = (byte)Integer.parseInt(argTokens[5]);
          element.flags = Integer.parseInt(argTokens[6]);
          element.depth = Integer.parseInt(argTokens[7]);
          element.offset = Integer.parseInt(argTokens[8]);
          element.tooltip = argTokens[9];
          // Only kind-2 elements with a non-empty tooltip load an image from that same token.
          if (!element.tooltip.equals("") && element.kind == 2)
            picture.setItemImage(element, argTokens[9]); 
          element.row = Integer.parseInt(argTokens[10]);
          element.pos = Integer.parseInt(argTokens[11]);
          element.code = Integer.parseInt(argTokens[12]);
          element.startRow = Integer.parseInt(argTokens[13]);
          element.startCol = Integer.parseInt(argTokens[14]);
          element.endRow = Integer.parseInt(argTokens[15]);
          element.endCol = Integer.parseInt(argTokens[16]);
          element.length = Integer.parseInt(argTokens[18]);
          if (refresh != 0)
            picture.repaintRect(null); 
        } else {
          // Every unrecognized command goes to the window's own handler, and its result becomes
          // the reply.
          reply = this.window.handleCommand(command);
        } 
      } 
    } 
    return reply;
  }

  /**
   * Reads until the window is marked closed, the server closes the stream or an I/O error occurs.
   * Each line goes to a new CommandThread along with the window and the writer, and close() always
   * runs afterwards.
   */
  void readLoop() {
    try {
      while (!this.window.closed) {
        String command = this.bufferedReader.readLine();
        this.reading = true;
        if (command == null) {
          handleError(new IOException("2: Server closed connection"));
          break;
        } 
        new CommandThread(this.window, command, this.writer);
        this.reading = false;
      } 
    } catch (IOException ex) {
      handleError(ex);
    } 
    close();
  }
  
  /**
   * Closes the writer, then the reader, then the socket, ignoring IOException. Nulling the fields
   * makes a second call close nothing.
   */
  void close() {
    try {
      if (this.writer != null)
        this.writer.close(); 
      if (this.bufferedReader != null)
        this.bufferedReader.close(); 
      if (this.socket != null)
        this.socket.close(); 
    } catch (IOException err) {}

    this.bufferedReader = null;
    this.writer = null;
    this.socket = null;
  }
  
  /**
   * Logs the failure. When devwin.newSession is set and deviceId equals port, which run() arranges
   * for the main window, it shows an always-on-top modal dialog and then exits the JVM. Otherwise
   * it only closes this window. During the constructor run() has not yet aligned the two values.
   */
  void handleError(IOException ex) {
    String err = "Exception while listening connections mport=" + this.deviceId + " port=" + this.port;
    System.out.println(err + ":" + ex);
    if (devwin.newSession && this.deviceId == this.port) {
      JOptionPane pane = new JOptionPane("Connection with the server lost.\nClosing client");
      JDialog dialog = pane.createDialog("Error!");
      dialog.setAlwaysOnTop(true);
      dialog.setVisible(true);
      System.exit(0);
    } 
    this.window.closeWindow();
  }
}
