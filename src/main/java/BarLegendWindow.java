/*
 * Shows, for one sample of a bar graph frame, a row per active series with its x or time text, its
 * value or rate, and its name in the series colour. The constructor reads counts from the owning
 * BarGraphFrame and either opens a popup at the owner's focus component or binds to a host control
 * found by legendControlId. refresh sizes the rows and calls setLevel, which stores the sample
 * index and repaints the legend component. paint hands off to paintContent, which reads
 * dataPoints, seriesModes, seriesNames and seriesColorIndex from the owner.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Popup or embedded panel listing values at a selected sample of a bar graph.
 */
class BarLegendWindow extends OverlayFrame {
	
 public BarLegendWindow(String title, ResizableGraphFrame owner) {
 	super(title, owner);
 	
 	// The owner must be a BarGraphFrame, or this cast throws ClassCastException.
 	BarGraphFrame ownerGraphFrame=(BarGraphFrame)this.owner;

    itemCount = ownerGraphFrame.barCount;    // number of items in popup
	// Starts on the newest sample; with sampleCount 0 this is -1, which paintContent reads as
	// value 0.
	sampleIndex = ownerGraphFrame.sampleCount-1;       // index of highlighted item
	 
	// legendControlId 0 means a standalone popup at the focus component; otherwise it binds to the
	// control found by that id.
	if (ownerGraphFrame.legendControlId==0) {
	  // Registering itself as legendComponent makes setLevel repaint this popup.
	  ownerGraphFrame.legendComponent = this;
	  setTitle(title);

		  // Places the popup at the top-left corner of the owner's focus component.
		  Rectangle focusBounds = this.owner.focusComponent.bounds();
		  move(focusBounds.x, focusBounds.y);
		  setVisible(true);
		  toFront();
		  refresh();

		  // shown is set only for a standalone popup whose owner has a nonzero hostControlId.
		  if ( ownerGraphFrame.hostControlId != 0)
			  shown = true;
	}
	else { // embedded in another control
		 customInsets = new Insets(0, 0, 0, 0);  // no insets when embedded
		 // The host control becomes legendComponent and gets a reference back to this legend, so
		 // repaints and sizes come from that control.
		 int k = ownerGraphFrame.owner.findControlIndex ( ownerGraphFrame.legendControlId );	
		 ownerGraphFrame.legendComponent  = ownerGraphFrame.owner.getComponentAt (k );
		 if ( ownerGraphFrame.legendComponent instanceof GraphLabel )
		 	((GraphLabel ) ownerGraphFrame.legendComponent ).owner = this;
		 else if ( ownerGraphFrame.legendComponent instanceof KeyButton )
		 	((KeyButton ) ownerGraphFrame.legendComponent ).dialog = this;
		 	
		refresh();
	}
   }

   /**
    * Releases button 1 on the owner and clears its popupWindow, then repaints only that button's
    * rectangle before disposing of this window.
    */
   public void closeWindow() {
	  if (owner != null) {

		BarGraphFrame ownerGraphFrame=(BarGraphFrame)owner;
		ownerGraphFrame.buttonStates[1] = 0;      // popup button released
		ownerGraphFrame.popupWindow = null;

		// compute invalidated region for this button
		// and notify owner to repaint it

		ownerGraphFrame.focusComponent.repaint(ownerGraphFrame.buttonRects[1].x,
												  ownerGraphFrame.buttonRects[1].y,
										 ownerGraphFrame.buttonRects[1].width,
										 ownerGraphFrame.buttonRects[1].height);
	  }

	  hide();
	  dispose();
   }

   /**
    * Repaints legendComponent rather than this window, so an embedded legend redraws inside its
    * host control.
    */
   public void setLevel(int selection) {
      BarGraphFrame ownerGraphFrame=(BarGraphFrame)this.owner;
	  itemCount = ownerGraphFrame.barCount;
	  sampleIndex= selection;
	  ownerGraphFrame.legendComponent.repaint();
   }
	
	
  /////////////////////
  // refresh method
  //

   void refresh() {
  	   BarGraphFrame ownerGraphFrame=(BarGraphFrame)this.owner;

	   itemCount = ownerGraphFrame.barCount;    // number of items in popup
	   // Each value column is 72 pixels wide.
	   itemWidth = 6*12;

	   // In mode 't' each row holds one 13-pixel line because the time is drawn once at the top;
	   // otherwise each row stacks the x text over the value, giving 26.
	   if ( ownerGraphFrame.modeString.charAt(0) == 't') itemHeight = 11 + 2;
	   else itemHeight = 2 * (11 + 2);

	   // Height is 55 plus one row per item of itemHeight + 4, less one itemHeight; e.g. 3 items at 13 give
	   // 55 + 51 - 13 = 93.
	   contentHeight = 11*5  + (itemHeight+4)*itemCount -  itemHeight;
	   // layout is called only for a standalone popup; an embedded legend keeps its host control's
	   // layout.
	   if (owner.legendControlId == 0) {
		 layout();
	   }
	   // The selection is sampleCount minus one, so 0 yields -1 and values read as 0.
	   setLevel( owner.sampleCount - 1);
   }

   
 public void paint(Graphics g) {
	
	paintContent(g);
 }
	
 public void paintContent ( Graphics g ) {

	  BarGraphFrame ownerGraphFrame=(BarGraphFrame)this.owner;

         int item;
         double value;

         String xText = "AAA", valueText = "BBB";
		 Rectangle box = new Rectangle(0, 0, 0, 0);

		// The first row is placed below a top margin of padTop(10).
		int top = padTop( 6 + 4 );
		

         // Ten base colours fill slots 0 to 9, and the loop repeats them up to 48, so colors[23]
         // equals colors[3], white.
         Color colors[] = new Color[48]; 

         Color gray  = Color.gray;
         Color darkgray = Color.darkGray;
		 Color white   = Color.white;
		 Color darkgreen = new Color ( 0, 128 , 0 );
		 Color red = new Color(255, 0, 0);
         Color gray2  = Color.gray;
         Color blue = new Color ( 0, 0, 255 );
		 Color yellow = new Color(255, 255, 0);
		 Color green  = new Color ( 0, 255, 0 );
		 Color magenta  = new Color ( 255, 0, 255);		 
		 Color cyan  = new Color ( 0, 255, 255);
		 Color orange  = new Color ( 255, 153, 0);

  		 colors[0] = red;
         colors[1] = blue;
         colors[2] = darkgray;
         colors[3] = white;
		 colors[4] = green;
		 colors[5] = yellow;
		 colors[6] = darkgreen;
		 colors[7] = magenta;
		 colors[8] = cyan;
		 colors[9] = orange;
		 for ( int k = 10; k<48; k++ )
		 	 colors[k] = colors[k-10];
		 	
		 // The drawing area comes from legendComponent, so an embedded legend fills its host
		 // control's size less this frame's insets.
		 Dimension size = this.owner.legendComponent.size() ;
		 int areaWidth  = size.width - this.insets().left - this.insets().right;
		 int areaHeight = size.height - this.insets().top  - this.insets().bottom;
		 g.setColor(devwin.panelColor);
		 devwin.fillGradient ( (Graphics2D) g, devwin.panelColor, padLeft(0), padTop(0), areaWidth ,areaHeight  ,true);
		 
		 g.setFont(labelFont);

		    // The value column starts 35 pixels right of the middle; an area 200 wide puts it at
		    // padLeft(135).
		    box.x = padLeft(areaWidth / 2 + 35 );
			box.width = itemWidth;						

			FontMetrics fontm = g.getFontMetrics( labelFont ) ;				
			int fontHeight = fontm.getHeight();
			
			boolean timeShown=false;

			for (item = 0; item < 48; item++) {
				// skip unused series
				if (ownerGraphFrame.seriesModes[item] == 0)
					continue;
				// The time shown is element 1 of the first active series at the selected sample,
				// split into seconds, minutes and hours at indexes 0, 1 and 2.
				if (ownerGraphFrame.modeString.charAt(0) == 't') {
					if (!timeShown) {
					    long time;
					    int h, m, s;
					    if (sampleIndex>=0) time=(long)ownerGraphFrame.dataPoints[item][sampleIndex][1];
					    else time=0;
						 int parts[] = ownerGraphFrame.chartData.splitTime(time);
						 s = parts[0]; m = parts[1]; h = parts[2]; 
						 if ( ownerGraphFrame.rateMode != 0 )
					 	 	xText= "t=" + h + ":" + m + ":" + s + " /per sec";
						 else
					  		xText = "t=" + h + ":" + m + ":" + s;
					}
				}
				else {
					// Outside time mode the x text is element 1 of that series' sample.
					if (sampleIndex >= 0) {
						value = ownerGraphFrame.dataPoints[item][sampleIndex][1];
					}
				   else
					   value = 0;
				   xText = ownerGraphFrame.formatValue(value);
				}

				// The rate is the change in element 0 over the change in element 1; values 10 to
				// 40 over 2 to 5 give 30 / 3 = 10.
				if (ownerGraphFrame.rateMode != 0) {
					double rate;
					// A rate needs this sample and the one before it, so it begins from index 1; earlier
					// samples show "waiting...". Equal times in both samples divide by zero, giving
					// infinity or NaN.
					if (sampleIndex > 0)
						rate = ((ownerGraphFrame.dataPoints[item][sampleIndex][0]) -
										(ownerGraphFrame.dataPoints[item][sampleIndex-1][0])) /
								  ((ownerGraphFrame.dataPoints[item][sampleIndex][1]) -
										(ownerGraphFrame.dataPoints[item][sampleIndex-1][1]));	
					else {
						rate = 0 ;
						valueText =  "waiting...";
					}
				   if ( sampleIndex > 0 )
				   		valueText =      ownerGraphFrame.formatValue (rate);
				} 
				else {
					// Outside rate mode the value shown is element 0 of the sample.
					if (sampleIndex >= 0) {
					   value = ownerGraphFrame.dataPoints[item][sampleIndex][0];
					}
					else {
					    value = 0;
					}
					valueText = ownerGraphFrame.formatValue(value);
				}
			
			// Each row starts 4 pixels below the end of the one above, so rows stack down the
			// area.
			box.y = top+4; box.height = itemHeight;
			top = box.y + box.height;

			drawBorder(g,  new Rectangle(box.x - 1 - insets().left ,  box.y + 2 - insets().top, box.width, box.height  ));					

			int textY = box.y;
			// The time string is drawn once at the top left; every other row shows only its value.
			if (ownerGraphFrame.modeString.charAt(0) == 't') {
			  if (!timeShown) {
				  g.setColor(Color.black);
				  timeShown = true;
				  g.drawString ( xText, padLeft(2), padTop(2)+ fontHeight );
			  }
			}
			else {
				g.setColor(Color.black);
			 	g.drawString ( xText, box.x, textY+ fontHeight );	
				textY += ( fontHeight+1 );
			}
			g.setColor(Color.black);
			g.drawString ( valueText, box.x+1, textY+fontHeight );

			// A series mode of -1 takes its colour from seriesColorIndex; otherwise the mode less
			// one picks the colour, so mode 3 gives colors[2], dark gray.
			String name = ownerGraphFrame.seriesNames[ item ];
			if ( ownerGraphFrame.seriesModes[item] == -1 )
				g.setColor(   colors [ ownerGraphFrame.seriesColorIndex[item]  ]   )	;
			else
				g.setColor(colors[ownerGraphFrame.seriesModes[item] - 1]);
			 	g.drawString ( name, padLeft(2), textY+fontHeight );
		}
	// Only an embedded legend gets a black frame drawn round its area.
	if ( ownerGraphFrame.legendControlId != 0 ) {
			g.setColor ( Color.black );
			g.drawRect ( 0, 0, areaWidth-1, areaHeight-1  ) ;
	}
  }
 }
