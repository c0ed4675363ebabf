/*
 * Prints a one-page report for a single thickness reading: title and page number, a label/value
 * column and the reading's waveform panel in a framed area. Which rows appear depends on the
 * reading's measure mode, scan mode, display mode, AGC setting and gate count. The object is its
 * own Pageable and Printable, and print draws only page index 0, through drawContent. drawContent
 * keeps the baseline in a local y and moves it down one line per row.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintDFx8ReadThick
  implements Pageable, Printable
{
  /**
   * Total pages, set to 1 by the constructor; shown as the "of N" figure.
   */
  private int pageCount;
  /**
   * A default PageFormat returned for every index; drawing uses the one passed to print.
   */
  private PageFormat pageFormat;
  /**
   * Start of the value column: the imageable left edge for the title, then indent plus grid-name
   * label width.
   */
  private int valueX;
  private int y;
  private int x0;
  private int x1;
  private int x2;
  private int x3;
  private int x4;
  private int x5;
  private int fontSize;
  private int x6;
  private ReadingDfx8Thick reading;
  private Font smallFont = new Font("Helvetica", 0, 8);
  private Font titleFont = new Font("Helvetica", 0, 12);

  public PrintDFx8ReadThick(ReadingDfx8Thick readingDfx8Thick) {
    this.reading = readingDfx8Thick;
    this.pageFormat = new PageFormat();
    this.pageCount = 1;
  }

  /**
   * Draws the full page into g2D; index only sets the page number text.
   */
  private void drawContent(Graphics g2D, PageFormat pf, int index)
  {
    int x = (int)pf.getImageableX();
    int y = (int)pf.getImageableY();
    this.valueX = x;
    this.y = y;
    g2D.setFont(this.titleFont);
    FontMetrics fm = g2D.getFontMetrics();

    int lineHeight = fm.getHeight();
    String pageText = Main.res.getString("LB_Page") + " " + (index + 1) + Main.res.getString("LB_of") + " " + this.pageCount;

    this.fontSize = this.titleFont.getSize();
    // The first baseline sits one title font size (12) below the imageable top.
    y += this.fontSize;
    // Right-aligns the page text against the imageable right edge, using the title font width.
    g2D.drawString(pageText, (int)(pf.getImageableX() + pf.getImageableWidth() - fm.stringWidth(pageText)), y);
    String title = Main.res.getString("LB_Reading_Report") + this.reading.location;
    g2D.drawString(title, this.valueX, y);

    y += lineHeight;
    g2D.setFont(this.smallFont);
    // line spacing and value column are measured with the title font's metrics
    lineHeight = fm.getHeight();

    x += 10;
    String label = "";
    label = Main.res.getString("LB_Grid_Name");
    y += 1 * lineHeight;
    // Every later value is drawn at this x, whatever the width of its own label.
    this.valueX = (x + fm.stringWidth(label));
    g2D.drawString(label, x, y);

    g2D.drawString(this.reading.grid.nameLog, this.valueX, y);

    label = "";
    String value = "";

    String text = "";

    // The base-material row is drawn in every measure mode except 4; mode 1 and the other non-4
    // modes draw the same row.
    if (this.reading.measureMode == 1)
    {
      label = "Base Mat'l";
      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      // The unit suffix follows Main.isMetric: two spaces, then MM or IN.
      text = Main.formatLength(this.reading.dispThickness) + (Main.isMetric ? "  MM" : "  IN");
      g2D.drawString(text, this.valueX, y);
    }
    else if (this.reading.measureMode != 4) {
      label = "Base Mat'l";
      y += 1 * lineHeight;
      g2D.drawString(label, x, y);
      text = Main.formatLength(this.reading.dispThickness) + (Main.isMetric ? "  MM" : "  IN");
      g2D.drawString(text, this.valueX, y);
    }

    // The coating row appears only in modes 1 and 4; mode 4 formats with formatCoatOnly, mode 1
    // with formatLength.
    if ((this.reading.measureMode == 1) || (this.reading.measureMode == 4))
    {
      label = "Coating:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);
      if (this.reading.measureMode == 4) {
        text = Main.formatCoatOnly(this.reading.coatingThickness) + (Main.isMetric ? "  MM" : "  IN");
        g2D.drawString(text, this.valueX, y);
      }
      else {
        text = Main.formatLength(this.reading.coatingThickness) + (Main.isMetric ? "  MM" : "  IN");
        g2D.drawString(text, this.valueX, y);
      }
      // The extra step after the coating row leaves a blank line.
      y += 1 * lineHeight;
    }

    // Two more steps leave blank space between the thickness values and the settings below.
    y += 1 * lineHeight;

    y += 1 * lineHeight;
    // Maximum and minimum rows appear only while scan mode is on.
    if (this.reading.scanModeOn)
    {
      label = "Maximum:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      text = Main.formatLength(this.reading.maxThickness) + (Main.isMetric ? "  MM" : "  IN");
      g2D.drawString(text, this.valueX, y);

      label = "Minimum:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      text = Main.formatLength(this.reading.minThickness) + (Main.isMetric ? "  MM" : "  IN");
      g2D.drawString(text, this.valueX, y);
    }

    label = Main.res.getString("LB_Mode");
    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.measType(this.reading.measureMode);
    g2D.drawString(value, this.valueX, y);

    label = "Display Mode:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = this.reading.ascanType();
    g2D.drawString(value, this.valueX, y);

    // Display mode 2 shows B-scan start and depth rows instead of delay and range.
    if (this.reading.displayMode == 2) {
      label = "BScan Start:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);
      value = Main.formatLength(this.reading.b_StartSurface);
      g2D.drawString(value, this.valueX, y);

      label = "BScan Depth:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);
      value = Main.formatLength(this.reading.b_WidthDepth);
      g2D.drawString(value, this.valueX, y);
    }
    else {
      label = "Delay:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetMeasDfx8.convertDelayToLength(this.reading.delay, this.reading.systemVelocity, this.reading.probeDelay);
      g2D.drawString(value, this.valueX, y);

      label = "Range:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetMeasDfx8.convertZoomToLength(this.reading.dispZoom, this.reading.systemVelocity);
      g2D.drawString(value, this.valueX, y);
    }

    label = "Velocity:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.velocity(this.reading.systemVelocity);
    g2D.drawString(value, this.valueX, y);

    // With AGC on, the target and max-gain rows replace the single gain row.
    if (this.reading.useAgc) {
      label = "AGC Target:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetupDfx.thresholdThick(this.reading.agcTarget);
      g2D.drawString(value, this.valueX, y);

      label = "AGC Max Gain:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetMeasDfx.gainThick(this.reading.agcMaxGain);
      g2D.drawString(value, this.valueX, y);
    }
    else
    {
      label = "Gain:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetMeasDfx.gainThick(this.reading.gain);
      g2D.drawString(value, this.valueX, y);
    }

    label = "Trans. Num.:";
    y += 1 * lineHeight;
    g2D.drawString(label, x, y);
    // The index is stored from zero and printed from one, e.g. 0 prints "1".
    value = String.valueOf(1 + this.reading.currProbeIndex);
    g2D.drawString(value, this.valueX, y);

    label = "Gate Start:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetMeasDfx8.convertDelayToLength(this.reading.startTimeG1, this.reading.systemVelocity, this.reading.probeDelay);
    g2D.drawString(value, this.valueX, y);

    label = Main.res.getString("LB_Threshold");
    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.thresholdFlaw(this.reading.thresholdG1);
    g2D.drawString(value, this.valueX, y);

    // Gate 2 rows need more than one gate, and the Gate 3 threshold needs more than two; the
    // nesting prints all of them for three gates.
    if (this.reading.numGates > 1) {
      label = "Gate 2 Start:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetMeasDfx8.convertDelayToLength(this.reading.startTimeG2, this.reading.systemVelocity, this.reading.probeDelay);
      g2D.drawString(value, this.valueX, y);

      label = "Threshold G2:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetupDfx.thresholdThick(this.reading.thresholdG2);
      g2D.drawString(value, this.valueX, y);

      if (this.reading.numGates > 2) {
        label = "Threshold G3:";

        y += 1 * lineHeight;
        g2D.drawString(label, x, y);

        value = SetupDfx.thresholdThick(this.reading.thresholdG3);
        g2D.drawString(value, this.valueX, y);
      }
    }

    // top-left corner of the waveform area
    int x_offset = 300;
    int y_offset = 130;

    Graphics g = null;
    // Display mode 4 gets depth labels and a 186 by 110 image area; every other mode uses 240 by
    // 170.
    if (this.reading.displayMode == 4)
    {
      // depth scale labels left of the B-scan image
      g2D.drawString(Main.formatLabel(this.reading.b_StartSurface), x_offset - 20, y_offset + 1);
      // Labels step through the depth span in fifths: start 0 and depth 50 give 0, 10, 20, 30, 40,
      // 50 from top to bottom, about 20 px apart and 20 px left of the image.
      g2D.drawString(Main.formatLabel(this.reading.b_StartSurface + 1.0D * this.reading.b_WidthDepth / 5.0D), x_offset - 20, y_offset + 24);
      g2D.drawString(Main.formatLabel(this.reading.b_StartSurface + 2.0D * this.reading.b_WidthDepth / 5.0D), x_offset - 20, y_offset + 44);
      g2D.drawString(Main.formatLabel(this.reading.b_StartSurface + 3.0D * this.reading.b_WidthDepth / 5.0D), x_offset - 20, y_offset + 64);
      g2D.drawString(Main.formatLabel(this.reading.b_StartSurface + 4.0D * this.reading.b_WidthDepth / 5.0D), x_offset - 20, y_offset + 84);
      g2D.drawString(Main.formatLabel(this.reading.b_StartSurface + this.reading.b_WidthDepth), x_offset - 20, y_offset + 101);

      // The frame starts one pixel left of and above the clip area created next.
      g2D.drawRect(299, 129, 188, 112);
      // create moves the origin to the image corner and clips to the area, so the panel draws in
      // its own coordinates.
      g = g2D.create(300, 130, 186, 110);
    }
    else {
      g2D.drawRect(299, 129, 241, 171);
      g = g2D.create(300, 130, 240, 170);
    }

    // The panel paints into the clipped copy, and dispose releases only that copy.
    this.reading.wavePanel.paintComponent(g);
    g.dispose();
  }

  /**
   * Returns PAGE_EXISTS (0) after drawing index 0 and NO_SUCH_PAGE (1) otherwise; drawContent
   * switches to the title font first, replacing the font set here.
   */
  public int print(Graphics g2D, PageFormat pf, int pageIndex) {
    if (pageIndex == 0) {
      g2D.setFont(this.smallFont);
      g2D.getFontMetrics();
      drawContent(g2D, pf, pageIndex);
      return 0;
    }
    return 1;
  }

  public int getNumberOfPages() {
    return this.pageCount;
  }

  /**
   * The same PageFormat is returned for any index.
   */
  public PageFormat getPageFormat(int i) {
    return this.pageFormat;
  }

  /**
   * This object paints every page itself.
   */
  public Printable getPrintable(int i) {
    return this;
  }
}
