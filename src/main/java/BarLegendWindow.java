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
 	
 	BarGraphFrame ownerGraphFrame=(BarGraphFrame)this.owner;

    itemCount = ownerGraphFrame.barCount;    // number of items in popup
	sampleIndex = ownerGraphFrame.sampleCount-1;       // index of highlighted item
	 
	// legendControlId 0 means a standalone popup at the focus component; otherwise it binds to the
	// control found by that code.
	if (ownerGraphFrame.legendControlId==0) {
	  ownerGraphFrame.legendComponent = this;
	  setTitle(title);

		  Rectangle bb = this.owner.focusComponent.bounds();
		  move(bb.x, bb.y);
		  setVisible(true);
		  toFront();
		  refresh();

		  if ( ownerGraphFrame.hostControlId != 0)
			  shown = true;
	}
	else { // embedded in another control
		 customInsets = new Insets(0, 0, 0, 0);  // no insets when embedded
		 int k = ownerGraphFrame.owner.findControlIndex ( ownerGraphFrame.legendControlId );	
		 ownerGraphFrame.legendComponent  = ownerGraphFrame.owner.getComponentAt (k );
		 if ( ownerGraphFrame.legendComponent instanceof GraphLabel )
		 	((GraphLabel ) ownerGraphFrame.legendComponent ).owner = this;
		 else if ( ownerGraphFrame.legendComponent instanceof KeyButton )
		 	((KeyButton ) ownerGraphFrame.legendComponent ).dialog = this;
		 	
		refresh();
	}
   }

   public void closeWindow() {
	  if (owner != null) {

		BarGraphFrame ownerGraphFrame=(BarGraphFrame)owner;
		// Releases popup button 1 and repaints only that button's area.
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
	   itemWidth = 6*12;

	   if ( ownerGraphFrame.modeString.charAt(0) == 't') itemHeight = 11 + 2;
	   else itemHeight = 2 * (11 + 2);

	   // Height is 55 plus one row per item of itemHeight + 4, less one itemHeight; e.g. 3 items at 13 give
	   // 55 + 51 - 13 = 93.
	   contentHeight = 11*5  + (itemHeight+4)*itemCount -  itemHeight;
	   if (owner.legendControlId == 0) {
		 layout();
	   }
	   // The selection is sampleCount minus one, so 0 yields -1 and values read as 0.
	   setLevel( owner.sampleCount - 1);
   }

   
 public void paint(Graphics g) {
	
	paintContent(g);
 }
	
 public void paintContent ( Graphics dc ) {

	  BarGraphFrame ownerGraphFrame=(BarGraphFrame)this.owner;

         int item;
         double value;

         String text = "AAA", xtext = "BBB";
		 Rectangle brect = new Rectangle(0, 0, 0, 0);

		int top = padTop( 6 + 4 );
		int cxItem = itemHeight;
		int cyItem = itemWidth;
		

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
		 Color cyan2  = new Color ( 0, 255, 255);
		 Color brownish  = new Color ( 255, 153, 0);

  		 colors[0] = red;
         colors[1] = blue;
         colors[2] = darkgray;
         colors[3] = white;
		 colors[4] = green;
		 colors[5] = yellow;
		 colors[6] = darkgreen;
		 colors[7] = magenta;
		 colors[8] = cyan2;
		 colors[9] = brownish;
		 // Entries 10 to 47 repeat the first ten colours, so indexes up to 47 are valid.
		 for ( int k = 10; k<48; k++ )
		 	 colors[k] = colors[k-10];
		 	
		 Dimension size = this.owner.legendComponent.size() ;
		 int wwidth  = size.width - this.insets().left - this.insets().right;
		 int hheight = size.height - this.insets().top  - this.insets().bottom;
		 Color c = devwin.panelColor;		 
		 dc.setColor(c);
		 devwin.fillGradient ( (Graphics2D) dc, devwin.panelColor, padLeft(0), padTop(0), wwidth ,hheight  ,true);
		 
		 dc.setFont(labelFont);

		    brect.x = padLeft(wwidth / 2 + 35 );
			brect.width = cyItem;						

			FontMetrics fontm = dc.getFontMetrics( labelFont ) ;				
			int yof = fontm.getHeight();
			
			boolean fineGranularitySaid=false;

			for (item = 0; item < 48; item++) {
				// skip unused series
				if (ownerGraphFrame.seriesModes[item] == 0)
					continue;
				// In time mode only the first shown series prints the timestamp, once at the top.
				if (ownerGraphFrame.modeString.charAt(0) == 't') {
					if (!fineGranularitySaid) {
					    long time;
					    int h, m, s;
					    if (sampleIndex>=0) time=(long)ownerGraphFrame.dataPoints[item][sampleIndex][1];
					    else time=0;
						 int ar[] = ownerGraphFrame.chartData.splitTime(time);
						 s = ar[0]; m = ar[1]; h = ar[2]; 
						 if ( ownerGraphFrame.rateMode != 0 )
					 	 	text= "t=" + h + ":" + m + ":" + s + " /per sec";
						 else
					  		text = "t=" + h + ":" + m + ":" + s;
					}
				}
				else {
					if (sampleIndex >= 0) {
						value = ownerGraphFrame.dataPoints[item][sampleIndex][1];
					}
				   else
					   value = 0;
				   text = ownerGraphFrame.formatValue(value);
				}

				if (ownerGraphFrame.rateMode != 0) {
					double value1;
					// Rate needs sampleIndex over 1; earlier samples show "waiting...". Equal times in
					// both samples divide by zero, giving infinity or NaN.
					if (sampleIndex > 1)
						value1 = (double)((ownerGraphFrame.dataPoints[item][sampleIndex][0]) -
										(ownerGraphFrame.dataPoints[item][sampleIndex-1][0])) /
								  (double)((ownerGraphFrame.dataPoints[item][sampleIndex][1]) -
										(ownerGraphFrame.dataPoints[item][sampleIndex-1][1]));	
					else {
						value1 = 0 ;
						xtext =  "waiting...";
					}
				   if ( sampleIndex > 1 )
				   		xtext =      ownerGraphFrame.formatValue (value1);
				} 
				else {
					if (sampleIndex >= 0) {
					   value = ownerGraphFrame.dataPoints[item][sampleIndex][0];
					}
					else {
					    value = 0;
					}
					xtext = ownerGraphFrame.formatValue(value);
				}
			
			brect.y = top+4; brect.height = cxItem;
			top = brect.y + brect.height;

			drawBorder(dc,  new Rectangle(brect.x - 1 - insets().left ,  brect.y + 2 - insets().top, brect.width, brect.height  ));					

			int brecty = brect.y;
			if (ownerGraphFrame.modeString.charAt(0) == 't') {
			  if (!fineGranularitySaid) {
				  dc.setColor(Color.black);
				  fineGranularitySaid = true;
				  dc.drawString ( text, padLeft(2), padTop(2)+ yof );
			  }
			}
			else {
				dc.setColor(Color.black);
			 	dc.drawString ( text, brect.x, brecty+ yof );	
				brecty += ( yof+1 );
			}
			dc.setColor(Color.black);
			dc.drawString ( xtext, brect.x+1, brecty+yof );

			String stext = ownerGraphFrame.seriesNames[ item ];
			// A mode of -1 uses the series' own colour index; otherwise mode minus one picks the
			// colour.
			if ( ownerGraphFrame.seriesModes[item] == -1 )
				dc.setColor(   colors [ ownerGraphFrame.seriesColorIndex[item]  ]   )	;
			else
				dc.setColor(colors[ownerGraphFrame.seriesModes[item] - 1]);
			 	dc.drawString ( stext, padLeft(2), brecty+yof );
		}
	// Embedded panels get a one-pixel outline.
	if ( ownerGraphFrame.legendControlId != 0 ) {
			dc.setColor ( Color.black );
			dc.drawRect ( 0, 0, wwidth-1, hheight-1  ) ;
	}
  }
 }
