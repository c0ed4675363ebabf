/*
 * Renders the MX grid's readings for printing as a fixed two-page report. The print system calls
 * getNumberOfPages, getPageFormat and getPrintable, then calls print for each page index. print
 * draws the heading through printHeader, then the cells of columns 0-9 with their column and row
 * labels: rows 0-49 on page 0 and rows 50-99 on page 1. printHeader leaves headerHeight, textX and
 * y in shared fields, and print uses headerHeight to place the grid, so the header must be drawn
 * first on each page.
 */
package com.weltatix.mx;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * Displays/Prints the main MX Grid.
 */

public class PrintMxGrid implements Pageable, Printable {
   /**
    * The frame is read at print time for its loc table, header fields, breakpoint panel and label
    * formatters.
    */
   public PrintMxGrid(MxFrame grid) {
    this.grid = grid;
    pageFormat = new PageFormat();

    // Integer division makes 10 / 11 zero, so horizontalPages is 1; with 100 rows, verticalPages
    // is 1 + 100 / 61 = 2.
    horizontalPages = 1 + 10 / 11;
    columnCount = 10;
    rowCount = MxFrame.numRows;
    verticalPages = 1 + rowCount / 61;

    // print() always covers two pages: rows 0-49 and rows 50-99.
    pageCount = 2;
   }

   public int getNumberOfPages() {
    return pageCount;
   }
  
   /**
    * Every page gets the same default PageFormat built in the constructor, whatever the index.
    */
   public PageFormat getPageFormat(int pageIndex) {
      return pageFormat;
   }

   /**
    * This one object prints every page; print tells the pages apart by pageIndex.
    */
   public Printable getPrintable(int pageIndex) {
      return this;
   }

  // Report headings go on the first page of the report.
  private void printHeader(Graphics g, PageFormat pf, int pageIndex) {
    // The page label and report title go on every page; the gauge, job, date, operator and comment
    // lines and the color legend go only on page 0.
    int x = (int) pf.getImageableX();
    int halfWidth = (int) pf.getImageableWidth() / 2;
    int y0 = (int) pf.getImageableY();

    textX = x;
    y = y0;
    
    g.setFont(font);
    FontMetrics metrics = g.getFontMetrics();

    String s = Main.res.getString("LB_Page")+" "+(pageIndex+1)+Main.res.getString("LB_of")+" "+pageCount;

    // On later pages headerHeight stays at the font size, 8, because the method returns before it
    // is recomputed below.
    headerHeight = font.getSize(); 
    y += headerHeight;
    // The page label is right-aligned by subtracting its width from the right edge of the
    // imageable area.
    g.drawString(s, (int) (pf.getImageableX() + pf.getImageableWidth() - metrics.stringWidth(s)), y);
    g.drawString(Main.res.getString("LB_Data_Report")+grid.fileName, textX, y);
    
    // PROCESS HEADER FIELDS
    g.setFont(font);

    FontMetrics headerMetrics = g.getFontMetrics();
    int lineHeight = headerMetrics.getHeight();
    
    x += 10;
    y += lineHeight;

    if (pageIndex != 0) // intervening pages get no header...
      return;

	String s0 = Main.res.getString("LB_Gauge_Info");
    y += lineHeight;
    // Field values start 10 pixels past the gauge label's width, so every value lines up in one
    // column.
    textX = x + 10+headerMetrics.stringWidth(s0);
    g.drawString(s0, x, y);
    g.drawString(grid.prefixLine0, textX, y);
    g.drawString(grid.prefixLine1, halfWidth, y);

    String s1 = Main.res.getString("LB_Job_Name");
    y += lineHeight;
    g.drawString(s1, x, y);
    g.drawString(grid.headerFields.jobNameT.getText(), textX, y);

    String s2 = Main.res.getString("LB_Date");
    y += lineHeight;
    g.drawString(s2, x, y);
    g.drawString(grid.headerFields.dateT.getText(), textX, y);

    String s3 = Main.res.getString("LB_Operator");
    y += lineHeight;
    g.drawString(s3, x, y);
    g.drawString(grid.headerFields.operatorT.getText(), textX, y);

    String s4 = Main.res.getString("LB_Comments");
    y += lineHeight;
    g.drawString(s4, x, y);
    g.drawString(grid.headerFields.commentT0.getText(), textX, y);

    String s5 = grid.headerFields.commentT1.getText();
    y += lineHeight;
    g.drawString(s5, textX, y);

    String s6 = grid.headerFields.commentT2.getText();
    y += lineHeight;
    g.drawString(s6, textX, y);

    y+= lineHeight;
    String s7 = grid.headerFields.commentT3.getText();
    g.drawString(s7, textX, y);

	// On page 0 headerHeight spans from the top of the imageable area to the last comment line,
	// plus two line heights of gap.
	headerHeight = y - y0 + 2*lineHeight;

    if (grid.isColored) {
      int savedY = y;
      int savedTextX = textX;
      y = y0;
      // For an imageable width of 468, halfWidth is 234 and the legend starts at 468 - 58 = 410,
      // about seven eighths of the way across.
      int legendX = 2*halfWidth - halfWidth/4; // start of the color legend at right
      textX = legendX+headerMetrics.stringWidth("MMMMMMMMMM");
      y += lineHeight;
      y += lineHeight;
      y += lineHeight;
      g.drawString(Main.res.getString("BT_Color")+":", legendX, y);
      y += lineHeight;	
    	  
      // legend
      g.setColor(grid.breakpointPanel.colors[0].darker()); // to keep it from being too light to read
      // Entry 0 is labelled over range; each other entry shows its breakpoint value, and every
      // entry gets a square filled in its darker color.
      for (int i = 0; i < grid.breakpointPanel.NUM_BREAKS; i++) { // one entry per breakpoint color
        g.setColor(Color.BLACK);	
        String legend;
        if (i == 0)
          legend = Main.res.getString("LB_Over_Range");	
        else
          legend = "        "+grid.decFmt.format(grid.breakpointPanel.vals[i]);
        g.drawString(legend, legendX, y);										
        g.setColor(grid.breakpointPanel.colors[i].darker()); // to keep it from being too light to read
        g.fillRect(textX, y - lineHeight/2, lineHeight-4, lineHeight-4);
        y += lineHeight;
      }
	  // Restores the cursor to where the header lines ended, so the legend does not move it.
	  y = savedY;
	  textX = savedTextX;
    }
  }

	// ---------------------------------------------------
  // print method used to do all the work
	// ---------------------------------------------------

  public int print(Graphics g, PageFormat pf, int pageIndex) {
  	int x,y1,h;
    FontMetrics fm;

    // PAGE ONE set up paging based on current page
    if (pageIndex == 0) {
	    x = (int) pf.getImageableX();
	    y1 = (int) pf.getImageableY();

    	g.setFont(font);
    	fm = g.getFontMetrics();
    	h = fm.getHeight();

      // Rows fit the imageable height less two header heights, and columns fit the width of
      // "WOBST.W"; both are then reduced by one.
      maxRowsPerPage = (int) ((pf.getImageableHeight() - 2*headerHeight)/h);
     	maxColumnsPerPage = (int) (pf.getImageableWidth()/fm.stringWidth("WOBST.W"));
      
      maxRowsPerPage--;
     	maxColumnsPerPage--;

    	pageCount = 2;
    }

    // Only indices 0 and 1 draw; any other index returns NO_SUCH_PAGE, which ends the print job.
    if (pageIndex < pageCount) {
      printHeader(g, pf, pageIndex);
      g.setFont(font);
      FontMetrics fm2 = g.getFontMetrics();
      rowLabelWidth = fm2.stringWidth("WWW");
      // Recomputed on each page from that page's format.
      maxColumnsPerPage = (int) (pf.getImageableWidth()/fm2.stringWidth("WOBST.W")) - 1;

      int x0 = (int) pf.getImageableX();
      int y0 = (int) pf.getImageableY();
      // For an imageable height of 648 points this gives boxes 10 high.
      int boxh = (int) (pf.getImageableHeight()/62.0); // cell height fits 62 rows per page
      int boxw = (int) (pf.getImageableWidth()/(1+maxColumnsPerPage));

        // grid
        int upperBound = 10;
        int i,j;
          int offset = 0;
          int rows = pageIndex - 1;
          // loc must hold at least 100 rows and 10 columns for these ranges.
          int firstRow = pageIndex == 0 ? 0 : 50;
          int lastRow = pageIndex == 0 ? 50 : 100;

       	textX = x0 + rowLabelWidth;
       	// Skips (pageIndex + 1) header heights plus one box for the column header row; on page 1,
       	// with headerHeight 8 and boxes 10 high, the first row starts at y0 + 26.
       	y = y0 + (pageIndex + 1) * headerHeight + boxh;
        for (j = firstRow; j < lastRow; j++) { // rows
           	textX = x0 + rowLabelWidth;  // reset beginning of each row
            for (i = offset; i < upperBound; i++ ) { // columns
              String s = grid.loc[i][j];
              // Only numeric cells are shaded; cells containing OBSTR or CLR are drawn in black.
              if ( grid.isColored && ( -1 == s.indexOf("OBSTR")) && (-1 == s.indexOf("CLR"))) {
          	    g.setColor(grid.breakpointPanel.colors[0].darker());
                for (int k = 0; k < 6; k++) {
                  s = s.replace('+',' ');
                  // Collapses "- " to "-" so parseDouble sees the sign next to the digits,
                  // repeating until a pass returns the same String object.
                  for (String s1 = s ; s1 != (s = s.replaceAll("- ","-")) ; s1 = s);
                  // Each k whose breakpoint is above the reading overrides the color, so the last
                  // such k among 0-5 decides; a reading below none of them keeps colors[0].
                  if(Double.parseDouble(s) < grid.breakpointPanel.vals[k])
                    g.setColor(grid.breakpointPanel.colors[k].darker()); // to keep it from being too light to read										
                }
              }
	  		  else
				  g.setColor(Color.black);
              // The cell text is the trimmed original string, not the stripped copy used for
              // parsing.
              g.drawString(grid.loc[i][j].trim(), textX + rowLabelWidth/2 - 2, y+boxh-2);
              g.setColor(Color.lightGray);
              g.drawRect(textX, y, boxw, boxh);
              textX += boxw;
            }
         y += boxh;
       }

        g.setColor(Color.black);
       	textX = x0 + rowLabelWidth;
       	// The column header row sits one box above the first data row.
       	y = y0 + (pageIndex + 1) * headerHeight; // header row
       	for (i = offset; i < upperBound; i++ ) { // columns	
       		g.drawString(grid.formatX(i), 6+textX, y+boxh-2);
       		g.drawRect(textX, y, boxw, boxh);
       		textX += boxw;
       	}

       	// print left side of grid with labels
       	textX = x0;
       	// Row labels fill a column rowLabelWidth wide at the left edge, aligned with the data rows
       	// drawn above.
       	y = y0 + (pageIndex + 1) * headerHeight + boxh; // reset for left side labels
       	for (j = firstRow; j < lastRow; j++ ) { // left side labels
       		g.drawString(grid.formatY(j), textX + rowLabelWidth/2 - 2, y+boxh-2);
       		g.drawRect(textX, y, rowLabelWidth, boxh);
       		y += boxh;

       	}

      return Printable.PAGE_EXISTS;
    }
     else {
      return Printable.NO_SUCH_PAGE;
    }
  }

  private MxFrame grid;
  private PageFormat pageFormat;
  private int pageCount;
  
  private Font font = new Font("Helvetica", Font.PLAIN, 8);
  private int headerHeight;  // height of header in pixels
  private int rowLabelWidth; // width of row label
  private int horizontalPages;	// number of horizontal pages
  private int verticalPages;	// number of vertical pages
  private int rowCount;		// number of rows to print
  private int columnCount;	// number of columns to print
  private int maxRowsPerPage, maxColumnsPerPage;
  /**
   * Drawing cursor shared between printHeader and print.
   */
  private int textX, y;
}
