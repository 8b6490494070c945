import java.awt.Font;
import java.util.Vector;

class ItemList
{
	Vector items;
	TableView owner;
	int height;
	
	int top = 0;
	int fontStyle = 0;
	int fontOffset = 0;
	Font font = null;
	
	ItemList(TableView owner)
	{
		this.owner = owner;
		// Row height starts at the owner's base row height.
		height = owner.baseRowHeight;
		items = new Vector(12, 10);
	}
	
	TableCell getItem(int i)
	{
		// Out-of-range indexes return null instead of throwing.
		if( (i >= 0) && (i < items.size()) )
			return (TableCell) items.elementAt(i);
		else
			return null;
	}
	
	int indexOfItem(TableCell item)
	{
		for (int i = 0; i < items.size(); i++)
		{
			// Compares by identity, not equals, so only the same cell object matches.
			if ((TableCell)items.elementAt(i) == item)
				return i;
		}
		
		return -1;
	}
	
}
