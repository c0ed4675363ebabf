/*
 * Prints a log's grid of readings through the Java printing API. Page 0 is a summary sheet with
 * job details, statistics and an optional color legend; each later page shows one block of the
 * grid as boxed cells under column and row headers. The object serves as its own Pageable and
 * Printable, so the print system calls print for every page index. Printing index 0 recomputes how
 * many rows and columns fit and the total page count; the grid pages depend on those values, so
 * page 0 must be printed first. The drawing methods share originX and originY as a moving text
 * cursor.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 *  Class for printing grids from DFx8 data.
 */

// --------------------------- PrintGridDfx8 ------------------------------------------------------
public class PrintGridDfx8
  implements Printable, Pageable
{
  /**
   * The 8-point font is used for the grid cells and the summary details; the 12-point title font
   * is used for the page headings.
   */
  private Font smallFont;
  private Font titleFont;
  /**
   * Point size of the title font, used as a vertical spacing unit: twice this height is kept free
   * above the grid on each grid page.
   */
  private int titleSize;
  private GridDfx8 grid;
  private PageFormat pageFormat;
  /**
   * Drawing cursor shared by drawHeader, drawFirstPage and print. Each of them resets it from the
   * imageable origin before use, so no position carries over between pages.
   */
  private int originX;
  private int originY;
  private int numPages;
  /**
   * Both counts are set only when page 0 is printed, and they exclude the header column and header
   * row that each grid page adds.
   */
  private int colsPerPage;
  private int rowsPerPage;
  private int totalCols;
  private int totalRows;
  private int colPages;
  private int rowPages;
  /**
   * Width of "WWWW" in the small font, measured on each grid page. It sizes the row-label column
   * and the left inset of cell text.
   */
  private int labelWidth;

// --------------------------- PrintGridDfx8 ----------------------------------------------------------
  public PrintGridDfx8(GridDfx8 aGrid)
  {
    super();
    smallFont = new Font("Helvetica", Font.PLAIN, 8);
    titleFont = new Font("Helvetica", Font.PLAIN, 12);
    grid = aGrid;
    pageFormat = new PageFormat();
    // These are first estimates, which assume about 11 columns and 61 rows per page. For example,
    // 25 columns give 1 + 25/11 = 3 column pages. Printing page 0 replaces all of these values.
    colPages = 1 + aGrid.numCols / 11;
    totalCols = aGrid.numCols;
    // Readings are stored row-major, numCols to a row, so integer division gives the number of
    // whole rows; for example, 500 readings in 25 columns give 20 rows. A zero numCols throws
    // ArithmeticException here.
    totalRows = aGrid.numReads / aGrid.numCols;
    rowPages = 1 + totalRows / 61;
    // The extra 1 counts the summary page that comes before the grid pages.
    numPages = 1 + colPages * rowPages;
  }

// --------------------------- drawHeader ----------------------------------------------------------
  private void drawHeader(Graphics gr, PageFormat pf, int pageIndex)
  {
    // Draws the title line of a grid page: "Page N of M" right-aligned against the imageable right
    // edge, and the log name at the left, on one baseline a font height below the imageable top.
    FontMetrics fm;
    int x = (int)pf.getImageableX();
    int y = (int)pf.getImageableY();
    originX = x;
    originY = y;
    gr.setFont(titleFont);
    fm = gr.getFontMetrics();
    originY += fm.getHeight();
    String info = (Main.res.getString("LB_Page") + " " + (pageIndex + 1) + Main.res.getString("LB_of") + " " + numPages);
    gr.drawString(info, (int)(pf.getImageableX() + pf.getImageableWidth() - fm.stringWidth(info)), originY);
    info = "Log Report for: " + grid.nameLog;
    gr.drawString(info, originX, originY);
  }

// --------------------------- drawFirstPage ----------------------------------------------------------
  private void drawFirstPage(Graphics gr, PageFormat pf, int pageIndex)
  {
    // Draws the summary page. The page-count heading and log name come first. Labels follow at an
    // indent of 10, each with its value in a column that starts after the width of the job-name
    // label. Then come the units and statistics, and, for colored logs, a legend of breakpoint
    // swatches.
    FontMetrics fm;
    int stringSize;
    int x = (int)pf.getImageableX();
    int y = (int)pf.getImageableY();
    originX = x;
    originY = y;
    gr.setFont(titleFont);
    fm = gr.getFontMetrics();
    stringSize = fm.getHeight();

    String info = (Main.res.getString("LB_Page") + " " + (pageIndex + 1) + Main.res.getString("LB_of") + " " + numPages);
    titleSize = titleFont.getSize();
    // The baseline is set from the point size rather than the font height, so the first line here
    // sits slightly higher than on the grid pages.
    originY += titleSize;
    gr.drawString(info, (int)(pf.getImageableX() + pf.getImageableWidth() - fm.stringWidth(info)), originY);

    info = "Log Report for: " + grid.nameLog;
    gr.drawString(info, originX, originY);
    originY += stringSize;

    gr.setFont(smallFont);
    // Line spacing and label widths keep using the title font metrics
    stringSize = fm.getHeight();

    x += 10;
    info = Main.res.getString("LB_Job_Name");  //Job Name:
    originY += stringSize;
    originX = x + fm.stringWidth(info);
    gr.drawString(info, x, originY);
    gr.drawString(grid.jobName, originX, originY);

    info = Main.res.getString("LB_Date");                 // Date:
    originY += stringSize;
    gr.drawString(info, x, originY);
    gr.drawString(grid.date, originX, originY);

    info = Main.res.getString("LB_Operator");              // Operator:
    originY += stringSize;
    gr.drawString(info, x, originY);
    gr.drawString(grid.operator, originX, originY);

    info = Main.res.getString("LB_Note");                  // Note:
    originY += stringSize;
    gr.drawString(info, x, originY);
    gr.drawString(grid.jobNote, originX, originY);

    info = Main.res.getString("LB_Comments");              // Comments:
    originY += stringSize;
    gr.drawString(info, x, originY);
    info = grid.commentOne;
    gr.drawString(info, originX, originY);
    info = grid.commentTwo;
    originY += stringSize;
    gr.drawString(info, originX, originY);
    info = grid.commentThree;
    originY += stringSize;
    gr.drawString(info, originX, originY);
    info = grid.commentFour;
    originY += stringSize;
    gr.drawString(info, originX, originY);

    // Leaves one empty line between the comment lines and the units and statistics block.
    originY += stringSize;
    info = Main.res.getString("LB_Units");                 // Units:
    originY += stringSize;
    gr.drawString(info, x, originY);
    String gridUnits;
    if (Main.isMetric) {                                   // CMXcolor units always inches or mm
      gridUnits = Main.res.getString("STAT_Millimeters");
    } else {
      gridUnits = Main.res.getString("STAT_Inches");
    }
    gr.drawString(gridUnits, originX, originY);

    info = Main.res.getString("STAT_Mean");                  // Mean:
    originY += stringSize;
    gr.drawString(info, x, originY);
    info = grid.statText(grid.stats.mean);
    gr.drawString(info, originX, originY);

    info = Main.res.getString("STAT_Std_Dev");               // Std dev
    originY += stringSize;
    gr.drawString(info, x, originY);
    info = grid.statText(grid.stats.stdDev);
    gr.drawString(info, originX, originY);

    info = Main.res.getString("STAT_Maximum");                // Maximum
    originY += stringSize;
    gr.drawString(info, x, originY);
    info = grid.statText(grid.stats.max);
    gr.drawString(info, originX, originY);

    info = Main.res.getString("STAT_Minimum");                 // Minimum
    originY += stringSize;
    gr.drawString(info, x, originY);
    info = grid.statText(grid.stats.min);
    gr.drawString(info, originX, originY);

    info = Main.res.getString("STAT_Readings");                 // Good readings:
    originY += stringSize;
    gr.drawString(info, x, originY);
    info = Integer.toString(grid.stats.numReads);
    gr.drawString(info, originX, originY);

    info = Main.res.getString("STAT_Clear");                  // Clears:
    originY += stringSize;
    gr.drawString(info, x, originY);
    info = Integer.toString(grid.stats.numClears);
    gr.drawString(info, originX, originY);

    info = Main.res.getString("STAT_Obstructs");                 // Obstructions:
    originY += stringSize;
    gr.drawString(info, x, originY);
    info = Integer.toString(grid.stats.numObstructs);
    gr.drawString(info, originX, originY);

    int squareSize = stringSize;
    if (grid.isColored) {
      // Three line advances leave a gap of two empty lines before the color legend.
      originY += stringSize;
      originY += stringSize;
      originY += stringSize;
      info = Main.res.getString("BT_Color") + ":";                 // Colors:
      gr.drawString(info, x, originY);
      originY += stringSize;
      Color tmpColor = grid.breakpointPanel.colors[0].darker();
      gr.setColor(tmpColor);
      for (int i=0; i < grid.breakpointPanel.NUM_BREAKS; ++i) {
        // The color is reset to black for each label, because the swatch drawn on the previous
        // pass left the graphics color set to that swatch's color.
        gr.setColor(Color.black);
        if (i==0) {
          gr.drawString(Main.res.getString("LB_Over_Range"), x, originY);
        } else {
          gr.drawString("        " + Main.formatLength(grid.breakpointPanel.vals[i]), x, originY);
        }
        tmpColor = grid.breakpointPanel.colors[i].darker();
        gr.setColor(tmpColor);
        // The swatch is six pixels smaller than a line and is raised half a line, so it sits
        // beside the text rather than below its baseline.
        gr.fillRect(originX, originY - stringSize/2, squareSize-6, squareSize-6);
        originY += stringSize;
      }
    }
  }  // end drawFirstPage

// --------------------------- print ----------------------------------------------------------
  /**
   *  Prints the page at the specified index into the specified {@link Graphics} context in the specified
   *  format.
   *  @param g context into which the page is drawn.
   *  @param pf the size and orientation of the page.
   *  @param pageIndex the zero based index of the page to be drawn.
   */
  public int print(Graphics g, PageFormat pf, int pageIndex)
  {
    // For index 0 this measures the page and draws the summary. For indices 1 to numPages-1 it
    // draws one block of the grid. Any other index returns NO_SUCH_PAGE, which ends the job.
    int cellHeight;
    int cellWidth;
    int x;
    int y;

    x = (int)pf.getImageableX();
    y = (int)pf.getImageableY();

    if (pageIndex == 0)
    {
      g.setFont(smallFont);
      FontMetrics fm = g.getFontMetrics();
// Fit rows and columns of character cells on the page:
      titleSize = titleFont.getSize();
      // Rows that fit below the two title heights in the small font's line height. For example,
      // 648 points of height with a 12-point title and a 10-point line give (648 - 24) / 10 = 62
      // rows.
      rowsPerPage = (int)((pf.getImageableHeight() - 2 * titleSize) / fm.getHeight());
      // Each column gets the width of a sample string of seven characters.
      colsPerPage = (int)(pf.getImageableWidth() / fm.stringWidth("WOBST_W"));
      // One row and one column are kept back for the column-header row and the row-label column.
      rowsPerPage -= 1;
      colsPerPage -= 1;
      // Ceiling division. For example, 100 rows at 61 rows per page give (100 + 60) / 61 = 2 row
      // pages.
      colPages = (grid.numCols + colsPerPage - 1) / colsPerPage;
      totalCols = grid.numCols;
      totalRows = grid.numReads / grid.numCols;
      rowPages = (totalRows + rowsPerPage - 1) / rowsPerPage;
      // This count replaces the constructor's estimate, and getNumberOfPages starts reporting it
      // once rowsPerPage is positive.
      numPages = 1 + colPages * rowPages;
      drawFirstPage(g, pf, pageIndex);
    }
    else if (pageIndex < numPages)
    {
      drawHeader(g, pf, pageIndex);
      g.setFont(smallFont);
      FontMetrics fm = g.getFontMetrics();

      labelWidth = fm.stringWidth("WWWW");

      x = (int)pf.getImageableX();
      y = (int)pf.getImageableY();
      // The extra 1 makes room for the header row and the label column, so the cells and headers
      // together fill the imageable area.
      cellHeight = (int)((pf.getImageableHeight() - 2 * titleSize) / (1.0 + rowsPerPage));
      cellWidth = (int)((pf.getImageableWidth()) / (1.0 + colsPerPage));

      // Grid pages are numbered from 0 after the summary. The column block advances fastest: with
      // 3 column pages, page index 5 gives pageCurrent 4, which is column block 1 of row block 1.
      int pageCurrent = pageIndex - 1;
      int colLeft = (pageCurrent % colPages) * colsPerPage;
      // The last block in each direction is cut back to the real column or row count, so a partial
      // page draws only the cells that exist.
      int colRight = (1 + pageCurrent % colPages) * colsPerPage;
      if (colRight > totalCols) {
        colRight = totalCols;
      }
      int rowTop = (pageCurrent / colPages) * rowsPerPage;
      int rowBottom = (1 + pageCurrent / colPages) * rowsPerPage;
      if (rowBottom > totalRows) {
        rowBottom = totalRows;
      }

      originX = x + labelWidth;
      // The data rows start one cell below the header row, which itself sits two title heights
      // below the imageable top.
      originY = y + titleSize * 2 + (cellHeight + 0);
  // Print the grid
      for (int row=rowTop; row < rowBottom; ++row) {
        originX = x + labelWidth;
        for (int col=colLeft; col < colRight; ++col) {
          // Readings are indexed row-major, col + row * numCols, in the grid's flat arrays.
          double currVal = grid.getCurrVal(col + row * grid.numCols);
          // Flat, obstructed and short readings are printed in black
          if ((grid.isColored) && (currVal != -10000.0) && (currVal > -100000.0)
              && (currVal != -6E38)) {
            Color tmpColor = grid.breakpointPanel.colors[0].darker();
            g.setColor(tmpColor);
            // Each breakpoint that the value falls below overwrites the color, so the color of the
            // highest-indexed such breakpoint is used. If none applies, the color stays the darker
            // version of colors[0].
            for (int br=0; br < grid.breakpointPanel.NUM_BREAKS; ++br) {
              if (currVal < grid.breakpointPanel.vals[br]) {
                tmpColor = grid.breakpointPanel.colors[br].darker();
                g.setColor(tmpColor);
              }
            }
          } else {
            g.setColor(Color.black);
          }
          // Log type 1 prints one value per column. Any other type prints four cells per column:
          // material, coating, maximum and minimum.
          if (grid.logType == 1) {
            if (grid.isFlawDetect) {
              // In flaw-detect mode, the reading objects are cast to ReadingDfx8Flaw and print
              // their own text instead of a formatted length.
              String flawOut = ((ReadingDfx8Flaw)grid.loc[col + row * grid.numCols]).readingValue(true);
              g.drawString(flawOut, originX + labelWidth/2 - 2, originY + cellHeight - 2);
            } else {
              g.drawString(Main.formatLength(grid.getCurrVal(col + row * grid.numCols)),
                             originX + labelWidth/2 - 2, originY + cellHeight - 2);
            }
            // The light gray box borders the cell. The next cell's value color is chosen again at
            // the top of the loop, so this gray does not carry over into it.
            g.setColor(Color.lightGray);
            g.drawRect(originX, originY, cellWidth, cellHeight);
            originX += cellWidth;
          } else {                                                    // Two-sided
            // In the two-sided layout, each column group is first shifted right by one label
            // width.
            originX += labelWidth;
            // The value color is saved so that it can be restored after each light gray border,
            // because all four readings share one color.
            Color oldcolor = g.getColor();
            g.drawString(Main.formatLength(grid.getMatlVal(col + row * grid.numCols)),
                           originX + 12, originY + cellHeight - 2);
            g.setColor(Color.lightGray);
            g.drawRect(originX, originY, cellWidth, cellHeight);
            originX += cellWidth;
            g.setColor(oldcolor);
            g.drawString(Main.formatLength(grid.getCoatVal(col + row * grid.numCols)),
                           originX + 12, originY + cellHeight - 2);
            g.setColor(Color.lightGray);
            g.drawRect(originX, originY, cellWidth, cellHeight);
            originX += cellWidth;
            g.setColor(oldcolor);
            g.drawString(Main.formatLength(grid.getMaxVal(col + row * grid.numCols)),
                           originX + 12, originY + cellHeight - 2);
            g.setColor(Color.lightGray);
            g.drawRect(originX, originY, cellWidth, cellHeight);
            originX += cellWidth;
            g.setColor(oldcolor);
            g.drawString(Main.formatLength(grid.getMinVal(col + row * grid.numCols)),
                           originX + 12, originY + cellHeight - 2);
            g.setColor(Color.lightGray);
            g.drawRect(originX, originY, cellWidth, cellHeight);
            originX += cellWidth;
          }
        }
        originY += cellHeight;
      }
  // Put boxes around column headers
      g.setColor(Color.black);
      originX = x + labelWidth;
      // Column headers take the row directly above the first data row, which was reserved by the
      // extra 1 in cellHeight.
      originY = y + titleSize * 2;
      for (int col=colLeft; col < colRight; ++col) {
        if (grid.logType == 1) {
          g.drawString(grid.formatX(col), originX + 2 + labelWidth/2,
                       originY + cellHeight - 2);
          g.drawRect(originX, originY, cellWidth, cellHeight);
          originX += cellWidth;
        } else {                                                    // Two-sided
          // The same label-width shift as in the data rows keeps the four headings lined up over
          // their cells.
          originX += labelWidth;
          g.drawString("Matl Read", originX + 2, originY + cellHeight - 2);
          g.drawRect(originX, originY, cellWidth, cellHeight);
          originX += cellWidth;
          g.drawString("Coat Read", originX + 2, originY + cellHeight - 2);
          g.drawRect(originX, originY, cellWidth, cellHeight);
          originX += cellWidth;
          g.drawString("Max Read", originX + 2, originY + cellHeight - 2);
          g.drawRect(originX, originY, cellWidth, cellHeight);
          originX += cellWidth;
          g.drawString("Min Read", originX + 2, originY + cellHeight - 2);
          g.drawRect(originX, originY, cellWidth, cellHeight);
          originX += cellWidth;
        }
      }
  // Put boxes around row headers
      originX = x;
      // Row labels start level with the first data row and run down the left label column.
      originY = y + titleSize * 2 + (cellHeight + 0);
      for (int row=rowTop; row < rowBottom; ++row) {
        if (grid.logType == 1) {
          g.drawString(grid.formatY(row), originX + labelWidth/2 - 2, originY + cellHeight - 2);
          g.drawRect(originX, originY, labelWidth, cellHeight);
          originY += cellHeight;
        } else {
          g.drawString(grid.formatSeq(row), originX + labelWidth/2 - 2, originY + cellHeight - 2);
          // The two-sided layout draws the row label box twice as wide, matching the extra
          // label-width shift used in that layout's cells.
          g.drawRect(originX, originY, 2*labelWidth, cellHeight);
          originY += cellHeight;
        }
      }
    } else {
      // Tells the print system that the index is past the last page, which ends the job.
      return NO_SUCH_PAGE;
    }
    return PAGE_EXISTS;
  }  // end print
// --------------------------- getNumberOfPages -------------------------------------------------
  public int getNumberOfPages() {
    // Reports an unknown count until print has been called for page 0.
    return rowsPerPage > 0 ? numPages : Pageable.UNKNOWN_NUMBER_OF_PAGES;
  }

// --------------------------- getPageFormat ------------------------------------------------------
  public PageFormat getPageFormat(int pageIndex) {
    // Every page uses the default PageFormat created in the constructor; the page index is not
    // used.
    return pageFormat;
  }

// --------------------------- getPrintable -------------------------------------------------------
  public Printable getPrintable(int pageIndex) {
    // Every page is drawn by this object's print method, which uses the page index to choose what
    // to draw.
    return this;
  }
}    // end class PrintGridDfx8
