/*
 * Prints a TableView as a paged text report. The constructor shows the print and page dialogs and
 * starts the job, and the print system then calls print once per page. The first print call runs
 * computeLayout to pick a font and column widths that fit, draws page 0 while counting how many
 * body rows fit, and derives pageCount from that count. Later calls, told apart by the finished
 * flag, reuse this state and draw the header rows plus their own slice of body rows.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

class ReportPrinter implements Printable {
   public final double pointsPerInch = 72.0;
   public TableView report;
   double leftMargin, topMargin, imageableWidth, imageableHeight, usableWidth;
   int maxRowChars = 0, columnCount = 0;
   double charWidth, lineHeight;
   Font font = null;
   double[] columnWidths = null;
   String title;
   int firstBodyRow = 0, rowsPerPage = 0, pageCount = 1;
   boolean finished = false;
   
   public ReportPrinter(TableView report, String title) {
      this.report = report;
      this.title = title;

      PrinterJob job = PrinterJob.getPrinterJob();
      // Cancelling the print dialog prints nothing.
      if (job.printDialog()) {
         PageFormat pageFormat = job.pageDialog(job.defaultPage());
         Paper paper = pageFormat.getPaper();
         // The chosen paper gets an imageable area with a 10-point border on every side.
         paper.setImageableArea(10, 10, paper.getWidth() - 20, paper.getHeight() - 20);
         pageFormat.setPaper(paper);
         job.setPrintable(this, pageFormat);

         // Failures of the print job are only reported on standard output.
         try {
            job.print();
         } catch (Exception err) {
            System.out.println("Web Printing problem " + err.getMessage());
         }
      }
   }
   
   /**
    * Returns false when the table has no rows or its rows have no cells, which makes print report
    * no page.
    */
   public boolean computeLayout(PageFormat pageFormat, Graphics2D g2) {
      firstBodyRow = report.headerCount;
   
      leftMargin = pageFormat.getImageableX();
      topMargin = pageFormat.getImageableY();
      imageableWidth = pageFormat.getImageableWidth();
      imageableHeight = pageFormat.getImageableHeight();
      usableWidth = imageableWidth - leftMargin;
      
      if (report.rows.size() <= 0) return false;
      
      // Every row is printed, so every row counts, also those scrolled above the view.
      for (int i = 0; i < report.rows.size(); i++) {
         int rowChars = 0;
         
         ItemList row = (ItemList) report.rows.elementAt(i);
         // An R row past the end leaves null padding rows; every row walk skips them.
         if (row == null) continue;

         if (row.items.size() > columnCount) columnCount = row.items.size();

         for (int j = 0; j < row.items.size(); j++) {
            int cellChars = 20;
            TableCell itemCell = (TableCell) row.items.elementAt(j);
            // A cell's share is its trimmed text plus one separating character; a cell without
            // text counts as 20.
            if (itemCell.text != null) cellChars = itemCell.text.trim().length() + 1;
            rowChars += cellChars;
         }
            
         if (rowChars > maxRowChars) maxRowChars = rowChars;
      }
      
      if (maxRowChars == 0) return false;
      
      // For example 500 points across and a widest row of 100 characters give 5 points per
      // character and a 10-point line.
      charWidth = usableWidth / maxRowChars;
      lineHeight = charWidth * 2.0;
      
      double wWidth = g2.getFontMetrics().stringWidth("W");
      double fmHeight = g2.getFontMetrics().getHeight();
      // When the current font is shorter than that estimate, its own W width and height are used
      // instead.
      if (fmHeight < lineHeight) {
         charWidth = wWidth;
         lineHeight = fmHeight;
      }
      
      int passCount = 9;
      columnWidths = new double[columnCount];
         
      // shrink the font until all columns fit the page width
      for (int pass = 0; pass < passCount; pass++) {
         // The font size is the line height cut to whole points; each pass rebuilds the font and
         // remeasures every column at that size.
         font = new Font(devwin.fontFamily, Font.PLAIN, (int) lineHeight);
         g2.setFont(font);
      
         for (int j = 0; j < columnCount; j++) columnWidths[j] = 0.0;

         for (int i = 0; i < report.rows.size(); i++) {
            ItemList row = (ItemList) report.rows.elementAt(i);
            if (row == null) continue;

            for (int j = 0; j < row.items.size(); j++) {
               TableCell itemCell = (TableCell) row.items.elementAt(j);
               if (itemCell.text != null) {
                  String itemCellText = itemCell.text.trim();
                  
                  double cellWidth = g2.getFontMetrics().stringWidth(itemCellText);
                  // Each column is as wide as its widest trimmed text plus 5 points.
                  if (cellWidth + 5.0 > columnWidths[j]) columnWidths[j] = cellWidth + 5.0;
               }
            }
         }
         
         double totalWidth = 0.0;
         for (int j = 0; j < columnCount; j++) totalWidth += columnWidths[j];

         if (totalWidth <= usableWidth) break;
         
         // Each pass that overflows shrinks by a tenth; below 5 points per character it stops and
         // keeps the last font even if the columns still overflow.
         charWidth *= 0.9;
         if (charWidth < 5.0) break;        
         lineHeight = charWidth * 2.0;
      }
      
      return true;
   }
   
   void drawRow(Graphics2D g2, ItemList row, double yPos) {
      int rowWidth = 0;
      boolean searching = true;
      double xPos = 0.0;
      if (row == null) return;
               
      for (int j = 0; j < row.items.size(); j++) {
         TableCell itemCell = (TableCell) row.items.elementAt(j);
         
         rowWidth += itemCell.width;
         
         // Cells lying left of the table's horizontal scroll offset are skipped.
         if (rowWidth >= row.owner.scrollX) {
            if (searching) {
               // The first visible cell starts left of zero by its hidden part: widths 50 and 50
               // with scrollX 70 put the second cell at -20.
               xPos = -(itemCell.width - (rowWidth - row.owner.scrollX));
               searching = false;
            }
         
            // Only cells with text and without a tag are drawn, but every visible cell still
            // advances x by its column width.
            if (itemCell.tag == null && itemCell.text != null) g2.drawString(itemCell.text.trim(), (float) xPos, (float) yPos);
            // From here x advances by the printer's measured column width, not by the cell's
            // screen width.
            xPos += columnWidths[j];
         }
      }
   }

   @Override
   public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
      Graphics2D g2 = (Graphics2D) g;
      
      // Layout is computed only on the first call; later calls with finished set reuse it.
      if ((!finished) && (!computeLayout(pageFormat, g2))) {
         finished = true;
         return Printable.NO_SUCH_PAGE;
      }
      
      // pageCount stays 1 until the first pass sets it, so only page 0 can be drawn before the
      // count exists.
      if (pageIndex >= pageCount) {
         finished = true;
         return Printable.NO_SUCH_PAGE;
      }
      
      g2.setFont(font);
      g2.setColor(Color.black);
      // Drawing coordinates start at the imageable area's top-left corner.
      g2.translate(leftMargin, topMargin);

      double pos = 10.0;  
      g2.drawString("Page " + (pageIndex + 1) + " : " + title, 0.0f, (float) pos);
      
      double yPos = pos + lineHeight + 2.0;
      
      for (int i = 0; i < report.headerCount; i++) {
         ItemList row = (ItemList) report.rows.elementAt(i);
         drawRow(g2, row, yPos);
         yPos = yPos + lineHeight + 2.0;
      }
      // One blank line separates the header rows from the body.
      yPos += lineHeight + 2.0;
      
      // the first pass counts the rows that fit on one page
      if (!finished) {
         firstBodyRow = report.headerCount;
         rowsPerPage = 0;
      }
      else firstBodyRow = report.headerCount + pageIndex * rowsPerPage;
      
      for (int i = firstBodyRow; i < report.rows.size(); i++) {
         ItemList row = (ItemList) report.rows.elementAt(i);
         drawRow(g2, row, yPos);
         
         if (!finished) rowsPerPage++;
      
         yPos = yPos + lineHeight + 2.0;
         // Stops 10 points above the imageable height; later pages also stop after rowsPerPage
         // rows so pages do not overlap.
         if (yPos >= imageableHeight - 10.0) break;
         if (finished && i - firstBodyRow + 1 >= rowsPerPage) break;
      }
      
      if (!finished) {
         pageCount = 1;
         int k = 0;

         // This yields body rows over rowsPerPage, rounded up: 25 rows at 10 per page give 3
         // pages.
         for (int i = report.headerCount; i < report.rows.size(); i++) {
            k++;
            if (k > rowsPerPage) {
               pageCount++;
               k = 1;
            }
         }

         finished = true;
         return Printable.PAGE_EXISTS;
      }
      
      return Printable.PAGE_EXISTS;
   }
}
