/*
 * Fetches images over HTTP from the application's web port and keeps them in devwin's shared cache
 * arrays of names, base ids and images, counted by imageCount. loadSlotImage runs on the caller's
 * thread. It creates or reuses the ImageControl for a slot, fetches screenshots at once, serves
 * cache hits directly and otherwise queues an ImageRequest. The worker in run takes each queued
 * request from the front of the queue and passes it to processRequest. That method checks the
 * cache again, builds the LOADGIF URL and fetches the image. It stores the image at index
 * imageCount and hands that index to the target chosen by targetKind. cancelRequests detaches a
 * closing window's requests so the worker skips them.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

// Class that uses a request queue to fetch images.
//  each request adds itself to the queue.
//  Run method picks requests one by one, removes them
//  from the queue and processes.

class ImageLoader
    extends Thread
{
/**
 * Worker thread that empties the pending queue from the front. It waits on the queue when it is
 * empty and is woken when a request is added.
 */
public devwin owner;
/**
 * Holds ImageRequest objects. The worker reads index 0 and removes it only after handling it, so
 * the request being processed still sits at the front.
 */
public Vector pending;
/**
 * Supplies the nonce that appears twice in each URL, once before LOADGIF and once after the '#'.
 */
public Random random;
/**
 * Holds the URL of the fetch in progress and is reset to null on every exit from the fetch code.
 */
public URL lastUrl;
/**
 * The worker loop keeps running while this stays true.
 */
boolean running;

public ImageLoader(devwin newOwner)
{
  super();
  pending=new Vector(10,2) {
    // Adding a request wakes the worker waiting on the empty queue in run.
    public synchronized boolean add(Object request) { super.add(request); notifyAll(); return true; }
  };
  lastUrl=null;
  running=false;
  owner=newOwner;
  random=new Random();
  System.out.println("BMP Server is up!");
  // The thread is started last, so pending and random already exist when run first reads them.
  this.start();
}

public void run()
{
  ImageRequest request;

  running=true;
  while(running)
  {
    // This unlocked size check is only a fast path; the wait itself happens under the lock after a
    // second check.
    if(pending.size() == 0)
      synchronized(pending) {
        // Checked again under the queue's lock, so a request added just now is not missed.
        try { if(pending.size() == 0) pending.wait(); } catch(InterruptedException e) {}
      }
    else
    { // new requests added
      request=(ImageRequest)pending.elementAt(0);
      if(request.parent != null)
         processRequest(request);
      // The request is removed whether processRequest succeeded or failed, so a failed fetch is
      // not retried.
      pending.removeElementAt(0);
    }
  }
  System.out.println("Bmp server ended");
}

/**
 * Puts an image on the slot control with the given id. imageStatus above 1 is turned into theme 1
 * with mode 0, and mode -2 marks the message-log control. The theme argument is stored in pending,
 * where 1 later means the control is resized to its image.
 */
public void loadSlotImage(String imageName,int controlId,ClientWindow parent,
		int itemCount,String layout,String baseID,int imageStatus,
		int theme)
{
    Image currentImage;
    FieldLayout slot;
    int lookupIndex;

    currentImage = null;
    // The slot of that control id must already have a component.
    slot = parent.getSlotByControlId(controlId);
    if(slot == null || slot.component == null) {
	System.out.println("no control "+controlId+" for slot");
	return;
    }

    KeyButton keyButton = null;
    ImageControl ledPanel = null;

    GraphLabel graphLabel = null;
    Component comp = slot.component;

    // An ImageControl already registered for this id is reused. Otherwise a new one is created and
    // appended to parent.slots.
    ledPanel = parent.findLedById(controlId);
    if(ledPanel == null) {
	// parent.slots holds at most MAX_SLOTS controls, so no control is created past that count.
	if(parent.slotCount >= ClientWindow.MAX_SLOTS) {
	    System.out.println("Error: Too many slots for one dilalog"+parent.slotCount);
	    return;
	}
	ledPanel = new ImageControl(controlId,parent,(JComponent)comp,itemCount,layout);
	// For example, imageStatus 3 gives theme 1 and mode 0, while imageStatus -2 keeps mode -2 and
	// makes this control the message log.
	if(imageStatus > 1) {
	    ledPanel.theme = 1;
	    imageStatus = 0;
	}
	ledPanel.mode = imageStatus;
	if(ledPanel.mode == -2)
	    devwin.messageLog = ledPanel;
	ledPanel.pending = theme;
	parent.slots[parent.slotCount] = ledPanel;
	parent.slotCount++;
	if(comp instanceof KeyButton) {
	    keyButton = (KeyButton)comp;
	    keyButton.content = ledPanel;
	} else if(comp instanceof GraphLabel) {
	    graphLabel = (GraphLabel)comp;
	    graphLabel.imageControl = ledPanel;
	} else {
	    System.out.println("Error: Cannot put bitmap "+imageName+"on unsupported control id"+controlId);
	    return;
	}
    } else {
	ledPanel.pending = theme;
	// An itemCount of 0 keeps the control's current cell layout.
	if(itemCount != 0)
	    ledPanel.parseCells(layout,itemCount);
	// A screenshot or message-log image is never reused: the held image is dropped so a fresh one
	// is fetched below.
	if(imageName.equals("SCREENSHOT") || (ledPanel != null&& ledPanel.mode == -2)) {
	    ledPanel.image = null;
	    currentImage = null;
	} else
	    currentImage = ledPanel.image;
	// If the same image name is already shown, only a repaint is needed and nothing is fetched.
	if(currentImage != null && imageName.equals(ledPanel.tag)) {
	    ledPanel.repaint(null);
	    return;
	}
    }
    // Screenshots are fetched synchronously on the caller's thread, skip the queue and are not
    // added to the cache.
    if(imageName.equals("SCREENSHOT") || (ledPanel != null&& ledPanel.mode == -2)) {
        int portID = parent.session.port;
        int mainPort = devwin.mainWindow.session.port;
        int nonce = this.random.nextInt();
	String serverURL=parent.appWindow.protocol+"://"+parent.serverHost;
        // An IPv6 host contains ':' and must be put in brackets.
        if(parent.serverHost.indexOf(':') != -1)
	    serverURL = parent.appWindow.protocol+"://["+parent.serverHost+"]";
        String urlString = serverURL+":"+parent.appWindow.webPort+"/"+nonce+"LOADGIF"+":BMP="+imageName+":PRT="+portID+":MPR="+mainPort+":IDN="+controlId+":"+"#"+nonce+":";
	this.lastUrl = null;
        try {
            this.lastUrl = new URL(urlString);
            if(this.lastUrl == null) {
                System.out.println("Something wrong with MAPBUTTON URL="+urlString);
                this.lastUrl =null;
                return;
            }
            currentImage = fetchImage(this.lastUrl);
        } catch(Exception e) {
            System.out.println("Cannot get MAPBUTTON img="+urlString+","+e.getMessage());
            this.lastUrl =null;
            return;
        }
	if(currentImage == null)
	   return;
	ledPanel.tag = imageName;
	ledPanel.image = currentImage;
	ledPanel.repaint(null);
	return;
    }
    // A cache entry matches only when both the name and the baseID match.
    lookupIndex = findCachedImage(imageName,baseID);
    if(lookupIndex != -1)
	currentImage = devwin.images[lookupIndex];
    if(currentImage != null) {
	ledPanel.image = currentImage;
	ledPanel.tag = imageName;
	// Only a control with pending 1 that is not the message log is resized to the image.
	if(ledPanel.pending == 1 && ledPanel.mode != -2)
	    ledPanel.resizeToImage();
	ledPanel.repaint(null);
	return;
    }
    // A closed window queues nothing.
    if(parent.closed)
	return;
    // On a cache miss the worker fetches the image; the queued request carries ledPanel and baseID
    // so the result can be cached and shown.
    this.pending.add(new ImageRequest(imageName,controlId,parent,
		ledPanel,null,0,1,baseID,null,null,
		null,null));
    // Adding to pending has already woken a waiting worker through the queue's notifyAll.
    this.resume();
}

/**
 * Scans only the first imageCount cache entries in order and returns the first index whose name
 * and base id both match, or -1 when none does.
 */
public int findCachedImage(String name,String baseId)
{
  int i;

  for(i=0;i<devwin.imageCount;i++)
  {
    if(name.equals(devwin.imageNames[i]) && baseId.equals(devwin.imageBaseIds[i]))
    {
      return(i);
    }
  }
  // not in the cache
  return(-1);
}

/**
 * The request's targetKind field picks the target kind: 1 is a panel, 2 and 3 are hotspot images, 4 is
 * a group, 5 is a table cell, 6 is a window icon, 7 is a tree node, 8 is the scroll pane and 9 is
 * an element or canvas. Returning false means the fetch failed.
 */
public boolean processRequest(ImageRequest rq)
{
  String urlString;
  int imageWidth;
  int portID;
  int mainPort;
  int nonce;
  Image currentImage;
  Image tempImage;
  boolean screenshot;
  int lookupIndex;
  String name = null;
  int targetKind = 0;
  String baseID=null;
  int slot=0;
  int controlId=0;
    ClientWindow parent;
    ElementInfo elem;
    ImageControl panelImage;
    TreeItemNode treeNode;
    Hotspot hotspot;
    ScrollCanvas scrollCanvas;
    TableCell cell;

    panelImage = rq.panel;
    name = rq.name;
    baseID = rq.baseId;
    controlId = rq.controlId;
    parent = rq.parent;
    hotspot = rq.hotspot;
    targetKind = rq.targetKind;
    slot = rq.slot;
    cell = rq.cell;
    treeNode = rq.treeNode;
    elem = rq.element;
    scrollCanvas =rq.picture;

    // Returning true for a closed window counts the request as handled rather than failed.
    if(parent == null || parent.closed)
	return(true);
    currentImage = null;
    tempImage = null;
    urlString= null;
    lookupIndex = -1;
    screenshot = false;
    // Screenshots skip the cache lookup, so they always fall through to a fetch.
    if(name.equals("SCREENSHOT") || (panelImage != null&& panelImage.mode == -2))
	screenshot = true;
    if(screenshot == false) {
	lookupIndex = findCachedImage(name,baseID);
	if(lookupIndex != -1)
	    currentImage = devwin.images[lookupIndex];
    }
    if(currentImage != null&& screenshot == false) {
	if(rq.parent == null); // window closed
	else {
	    // On a cache hit the target receives the existing cache index lookupIndex, and the cache
	    // is left unchanged.
	    if(targetKind == 6) {
	    if(parent.sheet == null)
		parent.setIconImage(currentImage);
	    else
		parent.sheet.setIconImage(currentImage);
	    }
	    else if(targetKind == 1) {
		panelImage.image = currentImage;
		panelImage.tag = name;
		if(panelImage.pending == 1 && panelImage.mode != -2)
		    panelImage.resizeToImage();
		panelImage.repaint(null);
	    } else if(targetKind == 2) {
		hotspot.imageIndex = lookupIndex;
		panelImage.repaint(null);
	    } else if(targetKind == 3) {
		// slot selects which state image of the hotspot is filled.
		hotspot.imageIds[slot] = lookupIndex;
		panelImage.repaint(null);
	    } else if(targetKind == 4 && parent.groupHandler != null) {
		// groupSlots is indexed by the control id, and refreshBitmap is told both the slot and the
		// id.
		parent.groupHandler.groupSlots[controlId] = lookupIndex;
		parent.groupHandler.refreshBitmap(slot,controlId);
	    } else if(targetKind == 5) {
		cell.imageIndex = lookupIndex;
		// A negative alignment lets the image grow the table. The row and column widen to the
		// image size plus the text offset, unless the offset is noOffset.
		if(cell.imageAlign < 0) {
		    int tableHeight = 0;
		    // For example, an image 20 high and 30 wide with textOffset 4 raises an 18-pixel row
		    // to 24, and widens a 30-pixel cell to 34 and measures it again.
		    tableHeight = currentImage.getHeight(cell.row.owner.canvas);
		    if(cell.textOffset != TableView.noOffset)
			tableHeight += cell.textOffset;
		    if(cell.row.height < tableHeight)
			cell.row.height = tableHeight;
		    int tableWidth = 0;
		    tableWidth = currentImage.getWidth(cell.row.owner.canvas);
		    if(cell.textOffset != TableView.noOffset)
			tableWidth += cell.textOffset;
		    if(cell.width < tableWidth) {
			cell.width = tableWidth;
			cell.row.owner.measureCell(cell,false,-1,cell.width);
		    }

		}
		cell.row.owner.repaintRegion(null);
	    } else if(targetKind == 7) {
		treeNode.imageIndex = lookupIndex;
		treeNode.refresh();
	    } else if(targetKind == 8)
		parent.scrollPane.setTabIcon(slot,lookupIndex);
	    else if(targetKind == 9) {
		if(elem!= null) {
		    elem.index = lookupIndex;
		    elem.parent.repaintRect(null);
		}
		else if(scrollCanvas!= null) {
		    scrollCanvas.imageIndex = lookupIndex;
		    scrollCanvas.repaintRect(null);
		}
	    } else if(rq.graph instanceof Graph2d)
		((Graph2d)rq.graph).bmpIconIndex = lookupIndex;
	    else if(rq.graph instanceof Graph3d)
		((Graph3d)rq.graph).iconIndex = lookupIndex;
	    else
		System.out.println("ERROR: wrong BMPRequest.type="+targetKind);
	}
	return(true);
    }
    // The IDN field carries the request's control id, or -1 for group requests.
    lookupIndex =controlId;
    // Group requests send -1 as IDN instead of their control id.
    if(targetKind == 4)
	lookupIndex =-1;
    portID = parent.session.port;
    mainPort = devwin.mainWindow.session.port;
    nonce = this.random.nextInt();
    String serverURL=parent.appWindow.protocol+"://"+parent.serverHost;
    if(parent.serverHost.indexOf(':') != -1)
        serverURL = parent.appWindow.protocol+"://["+parent.serverHost+"]";
    // Uses the same URL format as the screenshot path in loadSlotImage, with lookupIndex as IDN.
    urlString = serverURL+":"+parent.appWindow.webPort+"/"+nonce+"LOADGIF"+":BMP="+name+":PRT="+portID+":MPR="+mainPort+":IDN="+lookupIndex+":"+"#"+nonce+":";
    this.lastUrl = null;
    try {
    	this.lastUrl = new URL(urlString);
	if(this.lastUrl == null) {
	    System.out.println("Something wrong with URL");
	    this.lastUrl = null;
	    return(false);
	}
    	tempImage = fetchImage(this.lastUrl);
    } catch(MalformedURLException e) {
	System.out.println("Improper URL: "+urlString);
    	this.lastUrl = null;
	return(false);
    } catch(NullPointerException e) {
	System.out.println("URL Null Pointer exception?...");
    	this.lastUrl = null;
	// A NullPointerException returns true, so the request counts as handled, unlike the other
	// failures.
	return(true);
    } catch(IOException e) {
	this.lastUrl = null;
	System.out.println("IO exception getting Image");
	return(false);
    }
    this.lastUrl = null;
    if(tempImage == null) {
	System.out.println("Error: Image "+name+" for id="+controlId);
	return(false);
    }
    // -9 marks a width that was never read; it appears in the log when the window closed before
    // the width check.
    imageWidth = -9;
    // getWidth returns -1 while the width is still unknown, so an image not yet loaded is rejected
    // here and never cached.
    if(rq.parent == null || rq.parent.closed || (imageWidth=tempImage.getWidth(this.owner)) < 1) {
	System.out.println("ignoring stopped request for "+name+",width="+imageWidth);
	return(false);
    }

    // good image, add to the cache
    devwin.imageNames[devwin.imageCount] = name;
    devwin.imageBaseIds[devwin.imageCount] = baseID;
    devwin.images[devwin.imageCount] = tempImage;
    if(targetKind == 6) {
	if(parent.sheet == null)
	    parent.setIconImage(tempImage);
	else
	    parent.sheet.setIconImage(tempImage);
    } else if(targetKind == 1) {
	panelImage.image = tempImage;
	panelImage.tag = name;
	if(panelImage.pending == 1 && panelImage.mode != -2)
	    panelImage.resizeToImage();
	panelImage.repaint(null);
    } else if(targetKind == 2) {
	hotspot.imageIndex = devwin.imageCount;
	if(hotspot.visible) {
	    // A cell width or height of 0 or less is taken from the image itself.
	    if(hotspot.cellWidth <= 0)
		hotspot.cellWidth = devwin.images[hotspot.imageIndex].getWidth(panelImage.component);
	    if(hotspot.cellHeight <= 0)
		hotspot.cellHeight = devwin.images[hotspot.imageIndex].getHeight(panelImage.component);
	}
	panelImage.repaint(null);
    } else if(targetKind == 3) {
	hotspot.imageIds[slot] = devwin.imageCount;
	panelImage.repaint(null);
    } else if(targetKind == 4 && parent.groupHandler != null) {
	parent.groupHandler.groupSlots[controlId] = devwin.imageCount;
	parent.groupHandler.refreshBitmap(slot,controlId);
    } else if(targetKind == 5) {
	cell.imageIndex = devwin.imageCount;
	if(cell.imageAlign < 0) {
	    int tableHeight = 0;
	    tableHeight = tempImage.getHeight(cell.row.owner.canvas);
	    if(cell.textOffset != TableView.noOffset)
		tableHeight += cell.textOffset;
	    if(cell.row.height < tableHeight)
		cell.row.height = tableHeight;
	    int tableWidth = 0;
	    tableWidth = tempImage.getWidth(cell.row.owner.canvas);
	    if(cell.textOffset != TableView.noOffset)
		tableWidth += cell.textOffset;
	    if(cell.width < tableWidth) {
		cell.width = tableWidth;
		cell.row.owner.measureCell(cell,false,-1,cell.width);
	    }

	}
	cell.row.owner.repaintRegion(null);
    } else if(targetKind == 7) {
	treeNode.imageIndex = devwin.imageCount;
	treeNode.refresh();
    } else if(targetKind == 8)
	parent.scrollPane.setTabIcon(slot,devwin.imageCount);
    else if(targetKind == 9) {
	if(elem!= null) {
	    elem.index = devwin.imageCount;
	    elem.parent.repaintRect(null);
	}
	else if(scrollCanvas!= null) {
	    scrollCanvas.imageIndex = devwin.imageCount;
 	    scrollCanvas.repaintRect(null);
	}
    } else if(rq.graph instanceof Graph2d)
	((Graph2d)rq.graph).bmpIconIndex = devwin.imageCount;
    else if(rq.graph instanceof Graph3d)
	((Graph3d)rq.graph).iconIndex = devwin.imageCount;
    else
	System.out.println("ERROR: wrong BMPRequest.type="+targetKind);
    // The count is raised only after the targets are updated. A screenshot does not raise it, so
    // its entry at imageCount is overwritten by the next stored image.
    if(screenshot == false)
        devwin.imageCount++;
    return(true);
}

/**
 * When newSession is set, ImageIO.read loads the image and blocks until done, returning null on
 * any error. Otherwise owner.getImage starts the load and a MediaTracker waits for it. In that
 * case the image is returned even if loading did not complete, and the caller's width check
 * filters such images out.
 */
public Image fetchImage(URL url)
{
  boolean interrupted;
  int status;
  MediaTracker tracker;
  Image image;

  if(devwin.newSession == true) {
      try {
       return(ImageIO.read(url));
      } catch(Exception e) {
                 System.out.println("error getting image " +
                                                e.getMessage());
	  return(null);
	  }
  }
  image=owner.getImage(url);
  tracker = new MediaTracker(owner);
  tracker.addImage(image, 0);
  interrupted = false;
  try {
      tracker.waitForID(0);
  } catch( InterruptedException e) {
      interrupted = true;
  }
  // Passing false reads the status without starting any new loading.
  status = tracker.statusID(0, false);
  if(status != MediaTracker.COMPLETE)
   System.out.println("Failed to load "+url.getPath()+", interrupted:"+interrupted+", status:"+status);
  return(image);
}

/**
 * The queue is locked while the parent links are cleared, so the worker takes no request from it
 * meanwhile. Requests stay in the queue and are dropped by run.
 */
public void cancelRequests(ClientWindow parent)
{
  int i;
  ImageRequest rq;

  synchronized(pending) {
  for(i=0;i<pending.size();i++)
   {
      rq = (ImageRequest) pending.elementAt(i);
      // Requests are matched by reference to the same window object.
      if(parent == rq.parent)
         rq.parent = null;
   }
  }
}


}
