import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.UIManager;

class LookAndFeels
{
	static public void setNativeLookAndFeel()
	{
		try
		{
			// Failures are only printed to stdout, so the caller keeps whatever look and feel was
			// active before.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			System.out.println("Error setting native LAF: " + e);
		}
	}

	static public void setJavaLookAndFeel()
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception e)
		{
			System.out.println("Error setting Java LAF: " + e);
		}
	}

	static public void setMotifLookAndFeel()
	{
		try
		{
			// Loaded by class name, so a runtime without this class lands in the catch and the
			// current look and feel stays.
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
		}
		catch (Exception e)
		{
			System.out.println("Error setting Motif LAF: " + e);
		}
	}

	/**
	 * Returns the code base of the application, as reported by the JNLP
	 * BasicService.
	 * 
	 * @return codeBase
	 * @throws Exception
	 *             if the service cannot be looked up
	 */
	public static URL getCodeBase() throws Exception
	{

		Object service = null;
		// Only works when running under Java Web Start; elsewhere lookup throws and the exception
		// goes to the caller.
		service = ServiceManager.lookup("javax.jnlp.BasicService");
		return ((BasicService) service).getCodeBase();
	}

	public static void applyColorScheme(String schemeString, Component comp)
	{
		// Only the first letter is checked, so "white" and "w" both match; a null schemeString
		// throws, and an empty one falls to the default.
		if (schemeString.startsWith("w")) //white
		{
			comp.setBackground(Color.white);
		}
		else if (schemeString.startsWith("b")) //black
		{
			comp.setBackground(Color.black);
			// The white scheme sets no foreground, so whatever foreground was set before stays.
			comp.setForeground(Color.white);
		}
		else //default
		{
			comp.setBackground(devwin.panelColor);
		}
	}
}
