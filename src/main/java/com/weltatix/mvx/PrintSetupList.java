/*
 * Prints a setup list as one page: a right-aligned page count and the list name at the top, then a
 * grid of one-based row numbers beside name and note cells, one row per setup. Row height is
 * shared between the page's line capacity and the setup count, so the whole list fits on a single
 * page.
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

/**
 * Single-page table of a setup list: a row-number column plus name and note columns, one row per
 * setup (the shape of cmx/PrintSetupList).
 */
public class PrintSetupList implements Pageable, Printable {
  private PageFormat pageFormat;
  private int pageCount;
  private SetupList list;
  private int titleSize;
  private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);
  private Font smallFont = new Font("Helvetica", Font.PLAIN, 7);

  public PrintSetupList(SetupList list) {
    this.list = list;
    pageFormat = new PageFormat();
    pageCount = 1;
  }

  public int getNumberOfPages() {
    return pageCount;
  }

  public PageFormat getPageFormat(int pageIndex) {
    return pageFormat;
  }

  public Printable getPrintable(int pageIndex) {
    return this;
  }

  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    // Only page 0 exists; getPrintable hands back this object for every index, and this check ends
    // the job.
    if (pageIndex != 0)
      return Printable.NO_SUCH_PAGE;

    int x = (int) pageFormat.getImageableX();
    int y = (int) pageFormat.getImageableY();
    int textX = x;
    int textY = y;

    // print page header
    g.setFont(titleFont);
    FontMetrics fm = g.getFontMetrics();
    String s = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + Main.res.getString("LB_of") + " " + pageCount;
    titleSize = titleFont.getSize();
    textY += titleSize;
    // The right edge of the imageable area minus the text width right-aligns the page count.
    g.drawString(s, (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth() - fm.stringWidth(s)), textY);
    g.drawString(Main.res.getString("LB_Setup_List") + list.name, textX, textY);

    x += 10;

    g.setFont(smallFont);
    fm = g.getFontMetrics();
    int cellWidth = fm.stringWidth("WWWW");
    int columns = 3;
    int rows = (int) ((pageFormat.getImageableHeight() - 2 * titleSize) / fm.getHeight());
    // Split over rows + 1, or setups + 1 if more, so every setup fits on the page.
    int increment = (int) (pageFormat.getImageableHeight() / (1.0 + Math.max(rows, list.numSetups)));
    // Width is split as if for three columns plus one, though only two data columns follow the
    // row-number column.
    int xIncrement = (int) (pageFormat.getImageableWidth() / (1.0 + columns));

    // setup rows: name and note cells; deleted setups keep their row but are blank
    textY = y + 2 * titleSize + increment;
    // Rows start one increment below the header band, leaving that row for the column headers
    // drawn afterwards.
    for (int i = 0; i < list.numSetups; i++) {
      textX = x + cellWidth;
      for (int j = 0; j < 2; j++) {
        g.setColor(Color.black);
        String setupName = list.setupList[i].isDeleted ? "" : j == 0 ? list.setupList[i].name : list.setupList[i].note;
        // Text sits 2 points above the cell's bottom edge; each text is drawn in black, then its
        // border in light gray.
        g.drawString(setupName, textX + cellWidth / 2 - 2, textY + increment - 2);
        g.setColor(Color.lightGray);
        g.drawRect(textX, textY, xIncrement, increment);
        textX += xIncrement;
      }
      textY += increment;
    }

    // The last border left the colour light gray, and the headers and row numbers need black.
    g.setColor(Color.black);

    // column headers
    textX = x + cellWidth;
    textY = y + 2 * titleSize;
    for (int j = 0; j < 2; j++) {
      g.drawString(j == 0 ? Main.res.getString("LB_Setup_Name") : Main.res.getString("LB_Note"), 2 + textX + cellWidth / 2, textY + increment - 2);
      g.drawRect(textX, textY, xIncrement, increment);
      textX += xIncrement;
    }

    // row numbers, one-based
    textX = x;
    textY = y + 2 * titleSize + increment;
    for (int i = 0; i < list.numSetups; i++) {
      g.drawString(Integer.toString(i + 1), textX + cellWidth / 2 - 2, textY + increment - 2);
      g.drawRect(textX, textY, cellWidth, increment);
      textY += increment;
    }

    return Printable.PAGE_EXISTS;
  }
}
