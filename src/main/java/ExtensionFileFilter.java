import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter
{

	private static String typeUnknownText = "Type Unknown";
	private static String hiddenFileText = "Hidden File";

	/**
	 * Keys are lower-cased extensions; values are unused markers.
	 */
	private Hashtable extensions = null;
	private String description = null;
	private String cachedDescription = null;
	private boolean showHidden = true;
	
	public ExtensionFileFilter(){
		extensions = new Hashtable();
	}

	public ExtensionFileFilter(String extension){
		this(extension, null);
	}

	public ExtensionFileFilter(String extension, String description){
		this();
		if(extension!=null) addExtension(extension);
		if(description!=null) setDescription(description);
	}

	public ExtensionFileFilter(String[] filters){
		this(filters, null);
	}

	public ExtensionFileFilter(String[] filters, String description){
		this();
		for (int i = 0; i < filters.length; i++){
			//add filters one by one
			addExtension(filters[i]);
		}
		
		if(description!=null) setDescription(description);
	}

	public boolean accept(File f){
		if (f != null){
			if (f.isDirectory()){
				return true;
			}
		
			// Matching is case-insensitive because both sides are lower-cased.
			if ( (getExtension(f) != null) && (extensions.get(getExtension(f)) != null))
				return true;
			else
				return false;
		}
		return false;
	}
	
	public String getExtension(File f){
		if (f != null){
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			// A leading or trailing dot gives no extension, e.g. ".profile" or "file." return
			// null.
			if (i > 0 && i < filename.length() - 1){
				return filename.substring(i + 1).toLowerCase();
			}
		}
		return null;
	}
	
	public void addExtension(String extension){
	  	if (extensions == null){
			extensions = new Hashtable(5);
		}
		// Any change clears the cached description so it is rebuilt on next use.
		extensions.put(extension.toLowerCase(), this);
		cachedDescription = null;
	}
	
	public String getDescription(){
		if (cachedDescription == null){
			if (description != null && !isShowHidden()){
				cachedDescription = description;
			}else{
				// Builds e.g. "Images (.png, .jpg)"; Hashtable gives no fixed order for the
				// extensions.
				cachedDescription = (description == null)? "(" : description + " (";
					Enumeration  extensionList = extensions.keys();
					// keys() is never null, but with no extensions nextElement throws
					// NoSuchElementException.
					if ((extensionList != null)){
						cachedDescription += "." + (String)extensionList.nextElement();
						while (extensionList.hasMoreElements()){
							cachedDescription += ", " + (String)extensionList.nextElement();
						}
					}
				cachedDescription += ")";
			}
		}
		return cachedDescription;
	}
	
	public void setDescription(String description){
		this.description = description;
		cachedDescription = null;
	}
	
	public void setShowHidden(boolean showHidden){
		this.showHidden = showHidden;
		cachedDescription = null;
	}
	
	public boolean isShowHidden(){
		return showHidden;
	}
}
