/*
 * Shows a read-only page in a Swing editor pane with its own scroll pane, and renders HTML unless
 * it is built in simple mode. Pages load through openUrl, which builds a server address for paths
 * that start with '@'. When an activated link contains '@', the page loads in place and the host
 * also gets a DCLICK command with the pane's id. Any other link goes to the application window to
 * open as a document. As a component listener, it copies the bounds of the component it listens
 * to.
 */
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HtmlPane extends JEditorPane implements ComponentListener {
	ClientWindow host;
	int pageId;
	URL pageUrl = null;
	String currentText = null;
	boolean simpleMode;
	JScrollPane scrollPane;

	HtmlPane(ClientWindow host, int pageId,boolean simpleMode) {
		this.host = host;
		this.pageId = pageId;
		pageUrl = null;
		this.simpleMode = simpleMode;
		// Makes the HTML view use the component font set on the next line instead of the
		// stylesheet default.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setFont(devwin.plainFont);
		scrollPane = new JScrollPane(this);
		setEditable(false);
		if (!this.simpleMode) {
			setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
			setBorder(null);
			scrollPane.setBorder(null);
		}
		addHyperlinkListener(
                   new HyperlinkListener() {
                        public void hyperlinkUpdate(HyperlinkEvent e) {
                            try {
                                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					URL url = e.getURL();
					String link= url.toExternalForm();
					if (link.indexOf('@') != -1) {
						setPage(url);
						System.out.println("***web="+link);
						link =  link.replaceAll(":","@semicolon@");
						if (link.length() > 512) link = link.substring(0,512);
						if (!link.equals("")) {
							String toSend = "DCLICK:IDN="+pageId+":DSC="+link;
							host.sendCommand(toSend, 0,false);
						}
					}		
					else host.appWindow.openDocument(link);
				}
                            } catch (Exception ex) {
                                // Any failure, such as an event without a URL, is printed and the
                                // event is dropped.
                                ex.printStackTrace();
                            }
			}
                }
            );
		scrollPane.setVisible(true);
	}

	public void openUrl(String url) {
		try {
			// A leading '@' marks a path on the session's server. The scheme is https when SSL or
			// the app protocol asks for it. A host containing ':' is taken as IPv6 and bracketed.
			// An empty url throws and is reported as a failed fetch.
			if (url.charAt(0) == '@') {
				String secure = "";
				if (host.session.useSsl || host.appWindow.protocol.equals("https"))
					secure="s";
				String httpUrl="http"+secure+"://"+host.serverHost;
				if (host.serverHost.indexOf(':') != -1)
					httpUrl = "http"+secure+"://["+host.serverHost+"]";
				httpUrl += ":"+host.appWindow.webPort+"/"+url;
				pageUrl = new URL(httpUrl);
			}
			else pageUrl = new URL(url); 
			System.out.println("trying to get web:"+url);
			setPage(pageUrl);
		}
		catch (Exception ex) {
			// Failures are only printed, and pageUrl keeps whatever value it had when the failure
			// happened.
			System.out.println("Cannot get web page:"+url);
		}
	}


    public void componentHidden(ComponentEvent event) {
    }
    
    public void componentMoved(ComponentEvent event) {
    }
    
    public void componentResized(ComponentEvent event) {
        Component c = event.getComponent();
        // Takes the bounds of the component that fired the event, so this pane follows whatever
        // component it is registered on.
        this.reshape(c.getX(), c.getY(), c.getWidth(), c.getHeight());
    }
    
    public void componentShown(ComponentEvent event) {
    }
    
}
