/*
 * Prints one setup's settings on a single page. The Pageable methods give the printing system one
 * default PageFormat and this object as the Printable, and print draws only page 0. drawReport
 * keeps its drawing cursor in fields shared with line, so each line call moves down one step and
 * draws a localized label at x and its value at textX. These fields hold the last drawing state
 * between print calls.
 */
package com.weltatix.mvx;

import com.weltatix.dak3.Main;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * Single-page printout of one setup's settings as a label/value list (the shape of
 * cmx/PrintSetup, with the labels of mvx/PrintReading).
 */
public class PrintSetup implements Pageable, Printable {
  private PageFormat pageFormat;
  private int pageCount;
  private Setup setup;
  private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);
  private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
  private int textX, textY, x, yIncrement;
  /**
   * Set by drawReport before any line call, since line draws through it.
   */
  private Graphics g;

  public PrintSetup(Setup setup) {
    this.setup = setup;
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

  private void line(String key, String value) {
    textY += yIncrement;
    g.drawString(Main.res.getString(key), x, textY);
    g.drawString(value, textX, textY);
  }

  private void drawReport(Graphics g, PageFormat pageFormat, int pageIndex) {
    this.g = g;
    x = (int) pageFormat.getImageableX();
    textX = x;
    textY = (int) pageFormat.getImageableY();

    // print page header
    g.setFont(titleFont);
    FontMetrics fm = g.getFontMetrics();
    // The line step comes from the 12-point title font, so the 8-point rows below are spaced by
    // this larger height.
    yIncrement = fm.getHeight();
    String s = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + Main.res.getString("LB_of") + " " + pageCount;
    textY += titleFont.getSize();
    g.drawString(s, (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth() - fm.stringWidth(s)), textY);
    g.drawString(Main.res.getString("LB_Setup_Report") + setup.name, textX, textY);
    textY += yIncrement;

    g.setFont(smallFont);
    x += 10;
    // All values align after the width of the setup-file label.
    textX = x + fm.stringWidth(Main.res.getString("LB_Setup_File"));

    line("LB_Setup_File", setup.setupList.name);
    // The index is zero-based and is printed one-based.
    line("LB_Number", Integer.toString(setup.index + 1));
    line("LB_Setup_Name", setup.name);
    line("LB_Note", setup.note);
    line("LB_Delay", Main.formatLength(setup.screenDelay / 1000.0));
    line("LB_Width", Main.formatLength(setup.screenWidth / 1000.0));
    line("LB_Mode", setup.measType());
    // Mode 2 shows the AGC level; any other mode shows the gain.
    if (setup.measMode == 2)
      line("LB_AGC", Integer.toString(setup.agcLevel));
    else
      line("LB_Gain", Integer.toString(setup.gain));
    line("LB_Threshold", Integer.toString(setup.threshold));
    line("LB_View", setup.ascanType());
    line("LB_Polarity", setup.polarityType());
    if (setup.measMode != 0)
      line("LB_Gate_1", Main.formatLength((setup.screenDelay + setup.gatePixelStart * setup.screenWidth / 158.0) / 1000.0));
    if (setup.measMode == 2)
      line("LB_Gate_2", Main.formatLength((setup.screenDelay + setup.gateTwoPixelStart * setup.screenWidth / 158.0) / 1000.0));
  }

  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    // Only page 0 produces output.
    if (pageIndex == 0) {
      drawReport(g, pageFormat, pageIndex);
      return Printable.PAGE_EXISTS;
    }
    // Any higher index tells the printing system that page 0 was the last.
    return Printable.NO_SUCH_PAGE;
  }
}
