/*
 * Shows an undecorated white window holding one centred bold line of text, sized 450 by 115 scaled
 * by devwin.dpiScale and centred on the screen; it becomes visible as soon as it is constructed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

class SplashDialog extends JWindow
{
	String text;
	JLabel label;

	public SplashDialog(String text)
	{
		this.text = text;
		init();
	}

	public void init()
	{
		JPanel jp = (JPanel)getContentPane();
		jp.setBackground(Color.white);

		int width  = (int) (450 * devwin.dpiScale);
		int height = (int) (115 * devwin.dpiScale);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((screenSize.width  - width )/2, (screenSize.height - height)/2, width,  height);

		label = new JLabel(text, JLabel.CENTER);
		label.setFont(new Font("Sans-Serif", Font.BOLD, (int) (12 *devwin.dpiScale) ));
		jp.add(label, BorderLayout.CENTER);
		// A 10-pixel dark red line border frames the label.
		jp.setBorder(BorderFactory.createLineBorder(new Color(156, 20, 20,255),10));
		setVisible(true);
	}
}
