import java.awt.Graphics;

class Hotspot 
 {
  public int posX,posY,tileId=-1,charCode=-1,sectorId=-1,pageIndex=-1;
  public int tileRows,frameCount,kind,layerCount,baseIndex,frameOffset;
  public int gridSize[],cellData[],offsetTable[];
  public String label=null,tag=null;
  public int frameIdx=-1;
  public ImageControl control=null;
  public String names[]=null;
  public int validCount=0;
  public int imageIds[],cellWidth=-1,cellHeight=-1;
  public boolean visible=false;
  public static final int KIND_FLAT=1,KIND_SPRITE=2,KIND_ANIM=3,KIND_CLIP=4;   
  public static final int KIND_LOOP=5,KIND_JUMP=6,KIND_DOOR=7,KIND_NPC=8;   
  public static final int KIND_ITEM=9,KIND_TRIGGER=10,KIND_CHEST=11;   
  public String text=null; 
  // textIndex is the cell's state (current entry of names); index is the cell's record number
  public int textIndex=-1,red,green,blue,imageIndex=-1,index=-1;
  
  
  /**
   * Each parameter sets the field of the same name; the field frameIdx keeps -1.
   */
  public Hotspot(ImageControl control,int posX,int posY,int tileRows,int frameCount,
                 int kind,int layerCount,int baseIndex,int frameOffset)
   { 
    super();
    this.control=control;
    this.posX=posX;
    this.posY=posY;
    this.tileRows=tileRows;
    this.frameCount=frameCount;
    this.kind=kind;
    this.layerCount=layerCount;
    this.baseIndex=baseIndex;
    this.frameOffset=frameOffset;
    gridSize=new int[3];
    cellData=new int[this.frameCount];
    offsetTable=new int[this.layerCount];
    imageIds=new int[3];
   }
  
  
  // draws the grid of cells starting at cell firstCell; odd rows/tiles are shifted by offsetTable[5]/[4]
  public void draw(int firstCell,Graphics g,int left,int top)
   {
    int i,j,state,cellIndex;
    int saveX=posX;
    int saveY=posY;
    // Cell size is taken from the first image on the first draw and cached after that.
    if(cellWidth==-1)
     if(imageIds[0]!=-1)
     cellWidth=(control.host.appWindow.images[imageIds[0]]).getWidth(control.component);
    if(cellHeight==-1)
     if(imageIds[0]!=-1)
     cellHeight=(control.host.appWindow.images[imageIds[0]]).getHeight(control.component); 
    // Both flags flip before use, so row 0 and column 0 count as odd. The shifts therefore apply
    // to columns 1, 3, … and rows 1, 3, ….
    boolean evenrow=true,eventile=true; 
    for(i=0;i<gridSize[2];i++)
     {
      evenrow = !evenrow;
      eventile = true;
      for(j=0;j<gridSize[1];j++)
       {
        eventile = !eventile;
        // Row-major from firstCell: with firstCell=10, gridSize[1]=4, i=2 and j=1, cellIndex=10+1+8=19.
        cellIndex=firstCell+j+i*gridSize[1];
        // A cell is drawn only if 0 <= state < min(validCount, 3) and imageIds[state] lies in 0..499.
        state=control.cells[cellIndex].textIndex-baseIndex;
        if(state>=validCount) 
         continue;
        if(state<0) 
         continue;
        if(state>=3) 
         continue;
        if(imageIds[state]<0) 
         continue;
        if(imageIds[state]>=500) 
         continue;
       posX = saveX + (j*cellWidth);
       posY = saveY + (i*cellHeight);
       // offsetTable[4] and [5] are read only when layerCount makes them exist.
       if(layerCount>4) 
        if(eventile) 
         posX-=offsetTable[4];
       if(layerCount>5) 
        if(evenrow) 
         posY-=offsetTable[5];
       g.drawImage((control.host.appWindow.images[imageIds[state]]), left+posX, top+posY,control.component);
       }
      }
    // posX and posY serve as scratch while drawing and are restored here.
    posX=saveX;
    posY=saveY;
    return;
    }

  
  
 }
