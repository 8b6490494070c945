/*
 * Describes one dialog: its display name, title, position and size, the owning device id, a
 * borderless flag and a Vector of FieldLayout entries that callers fill through the public items
 * field. indexOfId finds an entry by its id, and sortByArea reorders the entries in place by width
 * times height.
 */
import java.util.Vector;

class DialogLayout
{
	public static final int TYPE_PLAIN = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_SIX = 6;
	public static final int TYPE_SEVEN = 7;
	public static final int TYPE_EIGHT = 8;
	public static final int TYPE_NINE = 9;
	public static final int TYPE_TEN = 10;
	public static final int TYPE_ELEVEN = 11;
	public static final int TYPE_TWELVE = 12;
	public static final int TYPE_THIRTEEN = 13;
	public static final int SCOPE_ONE = 1;
	public static final int SCOPE_TWO = 2;
	public static final int SCOPE_THREE = 3;

	public String displayName;
	public String title;
	int x;
	int y;
	int width;
	int height;

	String deviceId;
	public Vector items;		//FieldLayout
	public boolean borderless;

	public DialogLayout(String deviceId, String name, String title, int x,
		int y, int width, int height, boolean borderless)
	{
		this.displayName = name;
		this.title = title;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.deviceId = deviceId;
		// Starts with room for 12 entries and grows by 10 at a time when full.
		this.items = new Vector(12, 10);
		this.borderless = borderless;
	}


	int indexOfId(int id)
	{
		for(int i = 0; i < items.size(); i ++)
		{
			// Matches on the layout's id field; returns the first hit or -1.
			if (((FieldLayout)items.elementAt(i)).id == id) return i;
		}

		return -1;
	}



	public void setCaption(String caption)
	{
	}
	
	
	/**
	 * Sorts items in place, smallest area first, by comparing each slot with every later one and
	 * swapping in any smaller entry. Example: areas 50, 20, 30 become 20, 50, 30 after the first
	 * pass and 20, 30, 50 after the second; equal areas are never swapped.
	 */
	public void sortByArea()
	{
		int area = 0, otherArea = 0;
		FieldLayout first = null, other = null, swapped = null;

		for(int i = 0; i < items.size() - 1; i ++)
		{
			first = (FieldLayout)items.elementAt(i);
			area = first.width * first.height;

			for(int j = i + 1; j < items.size(); j ++)
			{
				other = (FieldLayout)items.elementAt(j);
				otherArea = other.width * other.height;

				if (otherArea < area)
				{
					swapped = (FieldLayout)items.elementAt(i);
					items.setElementAt(other, i);
					items.setElementAt(swapped, j);
					// Later entries are then compared against the new, smaller occupant of slot i.
					area = otherArea;
				}
			}
		}
	}
}
