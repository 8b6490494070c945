/**
 * Plain holder for one item's row, column, position, size, label and index, all set by the
 * constructor.
 */
class ItemSpec
{
public int x;
public int y;
public int width;
public int height;
public int column;
public int row;
public String label;
public int index;

public ItemSpec(int aRow,int aColumn,int aX,int aY,int aWidth,
                int aHeight,String aLabel,int aIndex)
{
  row=aRow;
  column=aColumn;
  label=aLabel;
  index=aIndex;
  x=aX;
  y=aY;
  width=aWidth;
  height=aHeight;
}

}
