/*
 * Prints a Grid as a multi-page report through the java.awt.print Pageable and Printable
 * interfaces, handing back itself as the Printable and one default PageFormat for every page. Page
 * 0 draws a summary of job details, statistics and an optional color legend. While doing so it
 * measures the small font against the imageable area and fills in rowsPerPage, colsPerPage,
 * pageRows, pageCols and numPages, which every later page reads. Data pages then tile the readings
 * table, moving across column tiles first and then down row tiles. The x and y fields act as a
 * shared drawing cursor between print and the two drawing helpers.
 */
package com.weltatix.mvx;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintGrid implements Pageable, Printable {

  private int numPages;
  private Grid grid;
  private PageFormat pageFormat;
  private int x, y;
  private int colsPerPage, rowsPerPage;
  private int totalCols, totalRows;
  private int pageRows, pageCols;
  private int titleSize, labelWidth;
  private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
  private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);

  public PrintGrid(Grid grid) {
    this.grid = grid;
    pageFormat = new PageFormat();
    // Early estimate of 11 columns and 61 rows per page, replaced once page 0 prints; e.g. numCols
    // 20 and numReads 400 give totalRows 20, pageCols 2, pageRows 1 and numPages 3. The integer
    // divisions need numCols above zero, and any partial last row is dropped.
    pageCols = 1 + grid.numCols / 11;
    totalCols = grid.numCols;
    totalRows = grid.numReads / grid.numCols;
    pageRows = 1 + totalRows / 61;
    numPages =  1 + pageCols * pageRows;
  }

  /**
   * Draws the page label right-aligned and the report title left-aligned on one baseline, a
   * title-font line below the top of the imageable area, and leaves y on that baseline.
   */
  private void drawPageHeader(Graphics g, PageFormat pf, int pageIndex){

    int xpos, ypos;

    xpos = (int)pf.getImageableX();
    ypos = (int)pf.getImageableY();

    x = xpos; y = ypos;

    g.setFont(titleFont);
    FontMetrics fontmetrics = g.getFontMetrics();
    y += fontmetrics.getHeight();

    String st = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + Main.res.getString("LB_of") + " " + numPages;
    int pw = fontmetrics.stringWidth(st);
    g.drawString(st, (int)(pf.getImageableX() + pf.getImageableWidth() - pw), y);

    st = Main.res.getString("LB_Grid_Report") + grid.fileName;
    g.drawString(st, x, y);
  }

  private void drawInfoPage(Graphics g, PageFormat pf, int pageIndex){

    int xpos, ypos;

    xpos = (int)pf.getImageableX();
    ypos = (int)pf.getImageableY();

    // Starts the shared cursor at the top-left of the imageable area.
    x = xpos; y = ypos;

    g.setFont(titleFont);
    FontMetrics fontmetrics = g.getFontMetrics();
    int ls = fontmetrics.getHeight();

    String st = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + Main.res.getString("LB_of") + " " + numPages;
    int pw = fontmetrics.stringWidth(st);

    titleSize = titleFont.getSize();
    y += titleSize;
    g.drawString(st, (int)(pf.getImageableX() + pf.getImageableWidth() - pw), y);

    st = Main.res.getString("LB_Grid_Report") + grid.fileName;
    g.drawString(st, x, y);
    y += ls;

    g.setFont(smallFont);
    ls = fontmetrics.getHeight();

    // The label column is indented 10 points, and values go in a second column starting just past
    // the widest label used so far.
    xpos += 10;

    st = Main.res.getString("LB_Job_Name");
    y += ls;

    // The value column starts just past this label's width.
    x = xpos + fontmetrics.stringWidth(st);
    g.drawString(st, xpos, y);
    g.drawString(grid.jobName, x, y);

    st = Main.res.getString("LB_Date");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(grid.date, x, y);

    st = Main.res.getString("LB_Operator");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(grid.operator, x, y);

    st = Main.res.getString("LB_Comments");
    y += ls;

    g.drawString(st, xpos, y);
    // The value column is moved again to clear the comments label, so the three comment lines
    // below and every value after them line up under the first comment.
    x = xpos + fontmetrics.stringWidth(st);
    g.drawString(grid.commentOne, x, y);

    st = grid.commentTwo;
    y += ls;

    g.drawString(st, x, y);

    st = grid.commentThree;
    y += ls;

    g.drawString(st, x, y);

    st = grid.commentFour;
    y += ls;

    g.drawString(st, x, y);
    // The extra step leaves a blank line between the comments and the units block.
    y += ls;

    st = Main.res.getString("LB_Units");
    y += ls;

    g.drawString(st, xpos, y);
    String units = Main.isMetric ? Main.res.getString("STAT_Millimeters") : Main.res.getString("STAT_Inches");
    g.drawString(units, x, y);

    st = Main.res.getString("STAT_Mean");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(Main.formatLength(grid.stats.mean), x, y);

    st = Main.res.getString("STAT_Std_Dev");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(Main.formatLength(grid.stats.stdDev), x, y);

    st = Main.res.getString("STAT_Maximum");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(Main.formatLength(grid.stats.max), x, y);

    st = Main.res.getString("STAT_Minimum");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(Main.formatLength(grid.stats.min), x, y);

    st = Main.res.getString("STAT_Readings");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(Integer.toString(grid.stats.numReads), x, y);

    st = Main.res.getString("STAT_Clear");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(Integer.toString(grid.stats.numClears), x, y);

    st = Main.res.getString("STAT_Obstructs");
    y += ls;

    g.drawString(st, xpos, y);
    g.drawString(Integer.toString(grid.stats.numObstructs), x, y);

    // The legend is drawn only for colored grids: first entry is the over-range label, then one
    // entry for each of vals[1..5], each with a square swatch in the value column.
    if(grid.isColored){
      y += ls;
      y += ls;
      y += ls;
      g.drawString(Main.res.getString("BT_Color") + ":", xpos, y);
      y += ls;
      g.setColor(grid.breakpointPanel.colors[0].darker());
      // color legend: one entry per breakpoint color
      for(int i = 0; i < 6; i++){
        g.setColor(Color.BLACK);
        if(i == 0)
          g.drawString(Main.res.getString("LB_Over_Range"), xpos, y);
        else
          g.drawString("        " + Main.formatLength(grid.breakpointPanel.vals[i]), xpos, y);
        g.setColor(grid.breakpointPanel.colors[i].darker());
        g.fillRect(x, y - ls / 2, ls - 6, ls - 6);
        y += ls;
      }
    }
  }

  public int print(Graphics g, PageFormat pf, int pageIndex) {

    int xpos, ypos;
    int xpitch, ypitch;
    double ch;

    if(pageIndex == 0){
      xpos = (int)pf.getImageableX();
      ypos = (int)pf.getImageableY();

      // page 0 is the summary page; work out the page layout for the data pages
      g.setFont(smallFont);
      FontMetrics fontmetrics = g.getFontMetrics();
      titleSize = titleFont.getSize();
      // Rows fit into the height left after two title sizes, and columns fit as many
      // "WOBST_W"-wide cells as the width allows; e.g. height 648, title 12 and font height 10
      // give 62, then 61 after the decrement. Each decrement keeps room for the label row or label
      // column.
      rowsPerPage = (int)((pf.getImageableHeight() - 2 * titleSize) / fontmetrics.getHeight());
      colsPerPage = (int)(pf.getImageableWidth() / fontmetrics.stringWidth("WOBST_W"));
      rowsPerPage --;
      colsPerPage --;
      // Ceiling divisions, so a part-filled last tile still gets its own page.
      pageCols = (grid.numCols + colsPerPage - 1) / colsPerPage;
      totalCols = grid.numCols;
      totalRows = grid.numReads / grid.numCols;
      pageRows = (totalRows + rowsPerPage - 1) / rowsPerPage;
      // The count changes from here on; until page 0 has printed, getNumberOfPages() reports an
      // unknown count.
      numPages =  1 + pageCols * pageRows;
      drawInfoPage(g, pf, pageIndex);
      return (PAGE_EXISTS);
    }
    else if (pageIndex < numPages){

      drawPageHeader(g, pf, pageIndex);

      xpos = (int)pf.getImageableX();
      ypos = (int)pf.getImageableY();

      g.setFont(smallFont);
      FontMetrics fontmetrics = g.getFontMetrics();
      labelWidth = fontmetrics.stringWidth("WWWW");

      // Dividing by one more than the per-page count leaves space for the label row and the label
      // column next to the data cells.
      ypitch = (int) (pf.getImageableHeight() / (1 + rowsPerPage));
      xpitch = (int) (pf.getImageableWidth() / (1 + colsPerPage));

      int pageNumber = pageIndex - 1;

      // Page 1 is the first data page; pageNumber modulo pageCols picks the column tile and the
      // quotient picks the row tile. E.g. pageCols 2 and pageIndex 3 give pageNumber 2, so column
      // tile 0 of row tile 1. The clamps stop the last tiles at the table edge.
      int firstCol = (pageNumber % pageCols) * colsPerPage;
      int lastCol = ((1 + pageNumber % pageCols) * colsPerPage);
      if(lastCol > totalCols)
        lastCol = totalCols;
      int firstRow = (pageNumber / pageCols) * rowsPerPage;
      int lastRow = (1 + pageNumber / pageCols) * rowsPerPage;
      if(lastRow > totalRows)
        lastRow = totalRows;

      x = xpos + labelWidth;
      y = ypos + 2 * titleSize + ypitch;

      for(int i = firstRow; i < lastRow; i ++){
        x = xpos + labelWidth;
        for(int j = firstCol; j < lastCol; j ++){

          ch = grid.loc[j + i * grid.numCols].len;
          // Values equal to -10000.0 or at or below -100000.0 print in black. Other values start
          // with colors[0], and the loop keeps the color of the last breakpoint whose value is
          // above the reading.
          if(grid.isColored && ch != -10000.0 && ch > -100000.0){
            g.setColor(grid.breakpointPanel.colors[0].darker());
            for(int k = 0; k < 6; k ++)
              if(grid.loc[j + i * grid.numCols].len < grid.breakpointPanel.vals[k])
                g.setColor(grid.breakpointPanel.colors[k].darker());
          }
          else
            g.setColor(Color.black);
          g.drawString(Main.formatLength(grid.loc[j + i * grid.numCols].len),
            x + labelWidth / 2 - 2, y + ypitch - 2);
          g.setColor(Color.lightGray);
          g.drawRect(x, y, xpitch, ypitch);
          x += xpitch;
        }
        y += ypitch;
      }

      // Column labels go in the row just below the title area, right above the first data row.
      g.setColor(Color.black);
      x = xpos + labelWidth;
      y = ypos + 2 * titleSize;

      for(int j = firstCol; j < lastCol; j ++){
        String label = grid.formatX(j);
        g.drawString(label, 2 + (x + labelWidth / 2), y + ypitch - 2);
        g.drawRect(x, y, xpitch, ypitch);
        x += xpitch;
      }

      // Row labels fill a labelWidth-wide column on the left edge, starting at the first data row.
      x = xpos;
      y = ypos + 2 * titleSize + ypitch;

      for(int i = firstRow; i < lastRow; i ++){
        String label = grid.formatY(i);
        g.drawString(label, x + labelWidth / 2 - 2, y + ypitch - 2);
        g.drawRect(x, y, labelWidth, ypitch);
        y += ypitch;
      }

      return (PAGE_EXISTS);
    }
    else return (NO_SUCH_PAGE);
  }

  public int getNumberOfPages(){
    // rowsPerPage is only set when page 0 prints, so any earlier call reports an unknown count.
    return rowsPerPage > 0 ? numPages : Pageable.UNKNOWN_NUMBER_OF_PAGES;
  }

  /**
   * Every page uses the same format, whatever the index.
   */
  public PageFormat getPageFormat(int pageIndex){
    return pageFormat;
  }


  public Printable getPrintable(int pageIndex){
    return this;
  }

}
