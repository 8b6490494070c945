/*
 * Shows an HTML page in a Swing frame whose read-only JEditorPane follows clicked links, sized 600
 * by 400 scaled by devwin.fontScale and centred on the screen. The constructor loads the page,
 * wires the link listener, adds a Close button, sets the icon from the image cache when it is
 * found, and shows the frame; actionPerformed then handles the button commands.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class BrowserWindow extends JFrame implements ActionListener
{

    /**
     * Computed once per instance from devwin.fontScale when the fields are initialised: a scale of
     * 1.5 gives a 900 by 600 frame.
     */
    private final int WIDTH = (int) (600 * devwin.fontScale);
    private final int HEIGHT = (int) (400 * devwin.fontScale);

    private JEditorPane helpPane;
    private URL pageUrl;

    public BrowserWindow(String title, URL url)
    {
        super(title);

        pageUrl = url;
        helpPane = new JEditorPane();
        // Scales within 0.01 of 1 keep the pane's default look; any other scale makes the pane
        // honour its component font and use devwin.boldFont.
        if ((devwin.fontScale > 0.99) && (devwin.fontScale < 1.01)) {
        // everything is OK ;-)
        } else {
            helpPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
            helpPane.setFont(devwin.boldFont);
        }
        helpPane.setEditable(false);

        try {
            // Load the initial page
            helpPane.setPage(pageUrl);
        } catch (Exception e) {
            // A failing initial load is only logged; the frame still opens with an empty pane.
            System.out.println("HelpWindow error="+e.getMessage());
        }

        // Follow activated links inside the pane
        helpPane.addHyperlinkListener (new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent event)
            {
                try {
                    // Only ACTIVATED events, that is clicks, navigate; entering or leaving a link
                    // does nothing, and a failed load only prints a stack trace.
                    if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    {
                        helpPane.setPage (event.getURL());
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        });

        //Put the HTML content on a scrolling pane
        getContentPane().add(new JScrollPane(helpPane));
        //Add the buttons
        addButtons();

        // Dispose the frame when it is closed
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        centerWindow();

        // The lookup returns -1 when the image is not cached, and the frame then keeps its default
        // icon.
        int iconIndex = devwin.loaderThread.findCachedImage("BMP_LAN4","local");
        if (iconIndex != -1) {
           setIconImage(devwin.images[iconIndex]);
        }

        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        try {
            if (cmd == "Contents") {
                helpPane.setPage (pageUrl);
            }
            if (cmd == "Close") {
                // Close posts a WINDOW_CLOSING event through processWindowEvent, so the frame's
                // default close operation runs just as for the title-bar close: dispose normally,
                // or exit when main changed it.
                processWindowEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private void addButtons()
    {
        JPanel panel = new JPanel();
        // The contents button is created but not placed on the panel
        JButton contentsButton = new JButton ("Contents");
        contentsButton.addActionListener(this);

        JButton closeButton = new JButton ("Close");
        closeButton.addActionListener(this);
        panel.add (closeButton);

        getContentPane().add (panel, BorderLayout.SOUTH);
    }

    private void centerWindow()
    {
        Dimension dims = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new Dimension(WIDTH, HEIGHT));
        // Centring example: on a 1920 by 1080 screen a 600 by 400 frame is placed at (660, 340).
        setLocation((dims.width - WIDTH) / 2, (dims.height - HEIGHT) / 2);
    }


    /**
     * Standalone run that loads index.html from the class path; the close operation is switched to
     * exit only after the constructor has already shown the frame.
     */
    public static void main(String[] args) {
        URL url = ClassLoader.getSystemResource("index.html");
        devwin.loaderThread = new ImageLoader(new devwin());   // the window looks up its icon there
        new BrowserWindow("Test", url).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

}
