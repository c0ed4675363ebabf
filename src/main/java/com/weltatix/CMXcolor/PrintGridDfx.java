package com.weltatix.CMXcolor;

import static com.weltatix.dak3.Main.formatLength;
import static com.weltatix.dak3.Main.isMetric;
import static com.weltatix.dak3.Main.res;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/** colorDAK utilities for printing */

public class PrintGridDfx implements Pageable, Printable {

  private int numPages;
  private GridDfx grid;
  private PageFormat pageFormat;
  private int xPos;
  private int yPos;
  private int colsPerPage;
  private int rowsPerPage;
  private int totalCols;
  private int totalRows;
  private int colPages;
  private int rowPages;
  private int titleSize;
  private int cellWidth;

  private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
  private Font largeFont = new Font("Helvetica", Font.PLAIN, 12);

  /**
    A wrapper for print output
  */
  public PrintGridDfx(GridDfx g) {
    grid = g;
    pageFormat = new PageFormat();
    g.updateTextFields();
    // This page count is only a first estimate, using 11 columns and 61 rows per page. print()
    // recomputes it from the real printable area when page 0 is printed; until then getNumberOfPages()
    // reports an unknown count. For example, 25 columns gives 1 + 25/11 = 3 column pages.
    colPages = 1 + g.numCols / 11;
    totalCols = g.numCols;
    // Integer division: any readings left over after the last full row are not counted as a row.
    totalRows = (g.numReads) / g.numCols;
    rowPages = 1 + totalRows / 61;
    // The leading 1 is the info page; every grid page follows it.
    numPages = 1 + colPages * rowPages;
  }

  /**
    Prints the page number and log name at the top of a given page
  */
  private void printHeader(Graphics g, PageFormat pf, int pi) {
    // Start page printing
    int left = (int) pf.getImageableX();
    int top = (int) pf.getImageableY();
    xPos = left;
    yPos = top;
    // Set the font
    g.setFont(largeFont);
    FontMetrics fm = g.getFontMetrics();
    // Move baseline down
    yPos += fm.getHeight();
    // Print page number like "Page 2 of 5" on right side
    int pageNumber = pi;
    String pageLabel = (res.getString("LB_Page") +" "+ (pageNumber+1) +
      res.getString("LB_of") +" "+ numPages);
    g.drawString(pageLabel,
      (int) ( left + pf.getImageableWidth() - fm.stringWidth(pageLabel) ), yPos);
    // Print log name
    g.drawString("Log Report for: "+ grid.nameLog, xPos, yPos);
  }

  /**
    Prints the job details, statistics and color legend on the first page
  */
  private void printInfoPage(Graphics g, PageFormat pf, int pi) {
    // Start page printing
    int left = (int) pf.getImageableX();
    int top = (int) pf.getImageableY();
    xPos = left;
    yPos = top;
    // Set the font
    g.setFont(largeFont);
    FontMetrics fm = g.getFontMetrics();
    int fh = fm.getHeight();
    // Print page number like "Page 2 of 5" on right side
    int pageNumber = pi;
    String pageLabel = (res.getString("LB_Page") +" "+ (pageNumber+1) +
      res.getString("LB_of") +" "+ numPages);
    // Move baseline down
    titleSize = largeFont.getSize();
    yPos += titleSize;
    g.drawString(pageLabel,
      (int) ( left + pf.getImageableWidth() - fm.stringWidth(pageLabel) ), yPos);

    g.drawString("Log Report for: "+ grid.nameLog, xPos, yPos);

    // Move baseline down
    yPos += fh;
    // Reset the font
    g.setFont(smallFont);
    // fm still holds the metrics of the large font, so the small-font lines keep the larger line
    // height.
    fh = fm.getHeight();
    // ------------------
    // Start of text data
    // ------------------
    // Move left margin over
    left += 10;

    // Print job name
    String labelOne = res.getString("LB_Job_Name");
    // Move baseline down
    yPos += fh;
    // Move column over to fit longest string
    xPos = left + fm.stringWidth(labelOne) + 1;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.jobName, xPos, yPos);

    // Print date
    labelOne = res.getString("LB_Date");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.date, xPos, yPos);

    // Print operator
    labelOne = res.getString("LB_Operator");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.operator, xPos, yPos);
    // Print note
    labelOne = res.getString("LB_Note");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.note, xPos, yPos);
    // Print comments
    labelOne = res.getString("LB_Comments");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.commentOne, xPos, yPos);

    String s = grid.commentTwo;
    // Move baseline down
    yPos += fh;
    g.drawString(s, xPos, yPos);

    String t = grid.commentThree;
    // Move baseline down
    yPos += fh;
    g.drawString(t, xPos, yPos);

    String u = grid.commentFour;
    // Move baseline down
    yPos += fh;
    g.drawString(u, xPos, yPos);

    // extra line insert
    yPos += fh;

    // Print units
    labelOne = res.getString("LB_Units");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString((isMetric ? res.getString("STAT_Millimeters"):
      res.getString("STAT_Inches")), xPos, yPos);

    // Print stats
    // mean
    labelOne = res.getString("STAT_Mean");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.statText(grid.stats.mean), xPos, yPos);

    // standard deviation
    labelOne = res.getString("STAT_Std_Dev");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.statText(grid.stats.stdDev), xPos, yPos);

    // max
    labelOne = res.getString("STAT_Maximum");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.statText(grid.stats.max), xPos, yPos);

    // min
    labelOne = res.getString("STAT_Minimum");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(grid.statText(grid.stats.min), xPos, yPos);

    // readings
    labelOne = res.getString("STAT_Readings");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(Integer.toString(grid.stats.numReads), xPos, yPos);

    // clear 
    labelOne = res.getString("STAT_Clear");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(Integer.toString(grid.stats.numClears), xPos, yPos);

    // obstructs
    labelOne = res.getString("STAT_Obstructs");
    // Move baseline down
    yPos += fh;
    g.drawString(labelOne, left, yPos);
    // Print field
    g.drawString(Integer.toString(grid.stats.numObstructs), xPos, yPos);

    if (grid.isColored) {
      // extra line insert
      yPos += fh;
      yPos += fh;
      yPos += fh;
      // print next label "Color"
      g.drawString(res.getString("BT_Color") +":", left, yPos);
      // extra line insert
      yPos += fh;

      // print each row
      g.setColor(grid.breakpointPanel.colors[0].darker());
      // Row 0 is labelled as over range. The other rows show their breakpoint value, and each row
      // gets a colour swatch.
      for (int i=0; i<grid.breakpointPanel.NUM_BREAKS; i++) {
        // first a legible-dark border to indicate value if light
        g.setColor(Color.BLACK);
        // now handle low end special case
        if (i == 0) {
          g.drawString(res.getString("LB_Over_Range"), left, yPos);
        } else {
          g.drawString("        "+ formatLength(grid.breakpointPanel.vals[i]),
            left, yPos);
        }
        // then the color fill
        g.setColor(grid.breakpointPanel.colors[i].darker());
        // The swatch sits in the field column, raised by half a line so it lines up with the text
        // baseline.
        g.fillRect(xPos, yPos - fh/2, fh - 6, fh - 6);
        // go down to the next row
        yPos += fh;
      }
    }
  }

  /**
    Prints the info page or the reading values on a given page
  */
  public int print(Graphics g, PageFormat pf, int pi) {

    if (pi == 0) {
      // Work out the page layout from the printable area
      g.setFont(smallFont);
      FontMetrics fm = g.getFontMetrics();
      // titleSize is also set inside printInfoPage; it is set here first so the layout leaves room
      // for the title area.
      titleSize = largeFont.getSize();
      rowsPerPage = (int) ( (pf.getImageableHeight() - 2*titleSize) / fm.getHeight() );
      colsPerPage = (int) ( pf.getImageableWidth() / fm.stringWidth("WOBST_W") );
      // One row and one column are held back for the heading row and the row-label column.
      rowsPerPage--;
      colsPerPage--;
      colPages = (grid.numCols + colsPerPage - 1) / colsPerPage;
      totalCols = grid.numCols;
      totalRows = grid.numReads / grid.numCols;
      rowPages = (totalRows + rowsPerPage - 1) / rowsPerPage;
      // This replaces the constructor's estimate. Every later page depends on rowsPerPage and
      // colsPerPage, which are set only here, so page 0 must be printed first.
      numPages = 1 + colPages * rowPages;
      printInfoPage(g, pf, pi);
      return Printable.PAGE_EXISTS;
    }
    // If printing beyond last page, return
    if (pi < numPages) {
      printHeader(g, pf, pi);
    } else {
      return Printable.NO_SUCH_PAGE;
    }
    g.setFont(smallFont);
    FontMetrics fm = g.getFontMetrics();
    // cellWidth is the width of the row-label column and the extra shift used for dual cells.
    cellWidth = fm.stringWidth("WWWW");
    // one setup
    int left = (int) pf.getImageableX();
    int top = (int) pf.getImageableY();
    // The printable height below the title area is split into rowsPerPage + 1 equal rows: one
    // heading row plus the data rows.
    int cellHeight = (int) ( (pf.getImageableHeight() - 2*titleSize) / (1.0 + rowsPerPage) );
    int colWidth = (int) ( pf.getImageableWidth() / (1.0 + colsPerPage) );
    int startX;
    int endX;
    int startY;
    int endY;
    // deconstruct pageIndex to title (1,1) and indices (2,1), (2,2)
    pi--;

    // Grid pages run across column blocks first, then down row blocks. With colPages = 3, grid
    // page 4 shows column block 1 of row block 1.
    startX = (pi % colPages) * colsPerPage;
    endX = (1 + pi % colPages) * colsPerPage;
    // The last column block is cut short at the grid's width.
    if (endX > totalCols) {
      endX = totalCols;
    }

    startY = (pi / colPages) * rowsPerPage;
    endY = (1 + pi / colPages) * rowsPerPage;
    // The last row block is cut short at the number of full rows.
    if (endY > totalRows) {
      endY = totalRows;
    }
    // Print table cells

    xPos = left + cellWidth;
    // Data rows start below the title area and one heading row.
    yPos = top + 2*titleSize + cellHeight;
    for (int j = startY; j<endY; j++) {
      xPos = left + cellWidth;
      for (int i = startX; i<endX; i++) {
        double v = grid.getCurrVal(i + j*grid.numCols);
        // Readings equal to -10000.0 or below -100000 get no breakpoint colour and print in black.
        if (grid.isColored
            && (v != -10000.0)
            && (v > -100000)) {
          g.setColor(grid.breakpointPanel.colors[0].darker());
          // Every breakpoint is tested, so the last index whose value is above v sets the colour.
          // If none is above v, colors[0] stays.
          for (int k=0; k<grid.breakpointPanel.NUM_BREAKS; k++) {
            if (v < grid.breakpointPanel.vals[k]) {
              g.setColor(grid.breakpointPanel.colors[k].darker());
            }
          }
        } else {
          g.setColor(Color.black);
        }
        // A logType of 1 shows one value per cell. Any other type shows four fields per reading:
        // matl, coat, max and min.
        if (grid.logType == 1) {
          if (grid.isFlawDetect) {
            // flaw or texture
            g.drawString(
              ( (ReadingDfxFlaw)grid.loc[i + j*grid.numCols]
                ).readingValue(true),
              xPos + cellWidth/2 - 2,
              yPos + cellHeight - 2);
          } else {
            // singleton without flaw detect or texture
            g.drawString(formatLength(
              grid.getCurrVal(i + j*grid.numCols)),
              xPos + cellWidth/2 - 2,
              yPos + cellHeight - 2);
          }
          // one-field cell test rect draw this one
          g.setColor(Color.lightGray);
          g.drawRect(xPos, yPos, colWidth, cellHeight);
          xPos += colWidth;
        } else {
          // dual has a bit different draw behavior
          // handle matl, double cell width for this 
          // NOTICE, text alignment weird unless these are aligned
          xPos += cellWidth;
          // Saves the breakpoint colour so each of the four values is drawn in it, while the
          // borders in between are light gray.
          Color defaultColor = g.getColor();
          g.drawString(formatLength(
            grid.getMatlVal(i + j*grid.numCols)),
            xPos+12,
            yPos + cellHeight - 2);
          // one-field cell test rect draw, now double nec one
          g.setColor(Color.lightGray);
          g.drawRect(xPos, yPos, colWidth, cellHeight);
          xPos += colWidth;
          // handle coat
          g.setColor(defaultColor);
          g.drawString(formatLength(
            grid.getCoatVal(i + j*grid.numCols)),
            xPos+12,
            yPos + cellHeight - 2);
          // one-field cell test rect draw, now double nec one
          g.setColor(Color.lightGray);
          g.drawRect(xPos, yPos, colWidth, cellHeight);
          xPos += colWidth;
          // handle maximum
          g.setColor(defaultColor);
          g.drawString(formatLength(
            grid.getMaxVal(i + j*grid.numCols)),
            xPos+12,
            yPos + cellHeight - 2);
          // one-field cell test rect draw, now double nec one
          g.setColor(Color.lightGray);
          g.drawRect(xPos, yPos, colWidth, cellHeight);
          xPos += colWidth;
          // handle minimum
          g.setColor(defaultColor);
          g.drawString(formatLength(
            grid.getMinVal(i + j*grid.numCols)),
            xPos+12,
            yPos + cellHeight - 2);
          // one-field cell test rect draw, now double nec one
          g.setColor(Color.lightGray);
          g.drawRect(xPos, yPos, colWidth, cellHeight);
          xPos += colWidth;
        }
      }
      // xPos is reset at the start of each row; only yPos carries over between rows.
      yPos += cellHeight;
    }
    // reset to original color
    g.setColor(Color.black);

    // Some free variables for labelling positioning
    xPos = left + cellWidth;
    // Headings are drawn after the cells, in black, into the row reserved above the data.
    yPos = top + 2*titleSize ;
    // Print column headings
    for (int i = startX; i<endX; i++) {
      if (grid.logType == 1) {
        g.drawString(grid.formatX(i),
          2 + xPos + cellWidth/2,
          yPos + cellHeight - 2);
        g.drawRect(xPos, yPos, colWidth, cellHeight);
        xPos += colWidth;
      } else {
        // handle matl, double cell width for this 
        // NOTICE, text alignment weird unless these are aligned
        xPos += cellWidth;
        g.drawString("Matl Read",
          2 + xPos,
          yPos + cellHeight - 2);
        // one-field cell test rect draw, now double nec one
        g.drawRect(xPos, yPos, colWidth, cellHeight);
        xPos += colWidth;
        // handle coat
        g.drawString("Coat Read",
          2 + xPos,
          yPos + cellHeight - 2);
        // one-field cell test rect draw, now double nec one
        g.drawRect(xPos, yPos, colWidth, cellHeight);
        xPos += colWidth;
        // handle maximum
        g.drawString("Max Read",
          2 + xPos,
          yPos + cellHeight - 2);
        // one-field cell test rect draw, now double nec one
        g.drawRect(xPos, yPos, colWidth, cellHeight);
        xPos += colWidth;
        // handle minimum
        g.drawString("Min Read",
          2 + xPos,
          yPos + cellHeight - 2);
        // one-field cell test rect draw, now double nec one
        g.drawRect(xPos, yPos, colWidth, cellHeight);
        xPos += colWidth;
      }
    }
    // Some free variables for labelling positioning
    xPos = left ;
    yPos = top + 2*titleSize + cellHeight;
    // Print row headings
    for (int j = startY; j<endY; j++) {
      if (grid.logType == 1) {
        g.drawString(grid.formatY(j),
          xPos + cellWidth/2 - 2,
          yPos + cellHeight - 2);
          // one-field cell test rect draw this one
          g.drawRect(xPos, yPos, cellWidth, cellHeight);
        yPos += cellHeight;
      } else {
        // handle matl, double cell width for this 
        // NOTICE, text alignment weird unless these are aligned
        g.drawString(grid.formatSeq(j),
          xPos + cellWidth/2 - 2,
          yPos + cellHeight - 2);
        // one-field cell test rect draw, now double nec one
        g.drawRect(xPos, yPos, 2 * cellWidth, cellHeight);
        yPos += cellHeight;
      }
    }

    return Printable.PAGE_EXISTS;
  }

/**
  Get the number of pages in the document.
*/
public int getNumberOfPages() {
  return rowsPerPage > 0 ? numPages : Pageable.UNKNOWN_NUMBER_OF_PAGES;
}

/**
  Get the page format of a specific page. This just responds with the
  same page format regardless of what page is asked for.
*/
public PageFormat getPageFormat(int pi) {
  // Every page uses the same default PageFormat created in the constructor.
  return pageFormat;
}

/**
  Get a Printable which knows how to print the current page. This
  just responds with itself regardless of what page is asked for.
*/
public Printable getPrintable(int pi) {
  return this;
}

}
