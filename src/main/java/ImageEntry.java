/*
 * Holds a named image with an enabled flag and tooltip text, as given.
 */
import java.awt.Image;

class ImageEntry {
	public String name;
	public Image icon;
	boolean enabled;
	String tooltip;
	
	public ImageEntry( String name, Image icon, boolean enabled, String tooltip) {
		this.name = name;
		this.icon = icon;
		this.enabled = enabled;
		this.tooltip = tooltip;
	}	
}
