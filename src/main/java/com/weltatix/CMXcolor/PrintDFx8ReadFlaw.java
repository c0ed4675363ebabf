/*
 * Prints a one-page report for a single flaw-detection reading: a title with the page number, a
 * column of setup labels and values, and the reading's waveform panel drawn into a fixed framed
 * area. The object is its own Pageable and Printable, so a print job gets one page, the same
 * PageFormat and this object as painter, then calls print, which draws only page index 0.
 * drawContent lays out all text by moving a local y down one line per row. Values line up at a
 * column set by the width of the grid-name label.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintDFx8ReadFlaw
  implements Pageable, Printable
{
  /**
   * Reported by getNumberOfPages and printed as the "of N" total; the constructor sets it to 1 and
   * nothing here changes it.
   */
  private int pageCount;
  /**
   * A default PageFormat handed out for every page index; the drawing itself uses the PageFormat
   * the job passes to print.
   */
  private PageFormat pageFormat;
  /**
   * x where value text starts: the left imageable edge for the title, then label x plus the
   * grid-name label width for every later row.
   */
  private int valueX;
  private int y;
  private int fontSize;
  private ReadingDfx8Flaw reading;
  private Font smallFont = new Font("Helvetica", 0, 8);
  private Font titleFont = new Font("Helvetica", 0, 12);

  /**
   * Keeps the reading by reference, so its fields are read when the page is drawn, not when this
   * object is built.
   */
  public PrintDFx8ReadFlaw(ReadingDfx8Flaw readingDfx8Flaw)
  {
    this.reading = readingDfx8Flaw;
    this.pageFormat = new PageFormat();
    this.pageCount = 1;
  }

  /**
   * Draws the whole page into g2D from pf's imageable origin; index only feeds the page number
   * shown.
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
    // Page text is built from resource strings with the one-based page number (index 0 shows as 1)
    // and pageCount.
    String pageText = Main.res.getString("LB_Page") + " " + (index + 1) + Main.res.getString("LB_of") + " " + this.pageCount;

    this.fontSize = this.titleFont.getSize();
    // drawString places text by its baseline, so the first row sits one title font size (12) below
    // the imageable top.
    y += this.fontSize;
    // Right-aligns the page text: its x is the imageable right edge minus the string width
    // measured in the title font.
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
    // Value column for all later rows: the 10 px indent plus the width of the grid-name label.
    this.valueX = (x + fm.stringWidth(label));
    g2D.drawString(label, x, y);

    g2D.drawString(this.reading.grid.nameLog, this.valueX, y);

    label = "";
    String value = "";
    // Picks the reading row by mode, and the first match wins: DAC, then AWS, then DGS, otherwise
    // plain FSH.
    if (0 != this.reading.useDAC) {
      // graphMeasDisp only chooses the label; a value outside 0..2 leaves the label empty, but the
      // value is still drawn.
      switch (this.reading.graphMeasDisp) {
      case 0:
        label = "FSH: ";
        break;
      case 1:
        label = "Percent DAC:";
        break;
      case 2:
        label = "dB DAC:";
        break;
      default:
        label = "";
      }

      value = this.reading.readingValue(true);
    }
    else if (this.reading.useAWS != 0) {
      label = "AWS IR:";
      value = this.reading.readingValue(true);
    }
    else if (this.reading.useDGS != 0) {
      switch (this.reading.grid.val2disp) {
      case 0:
        label = "FSH: ";
        value = ReadingDfx8Flaw.fsh(this.reading.fullScreen);
        break;
      default:
        label = "DGS: ";

        double dgsVal = this.reading.awsIR_or_DgsERS;
        // Rounds to two decimals, e.g. 3.14159 gives round(314.159) = 314, then 3.14.
        dgsVal = Math.round(100.0D * dgsVal) / 100.0D;
        // The raw value is compared, not the rounded one; -1000000.0 prints as "---" instead of a
        // number.
        value = this.reading.awsIR_or_DgsERS != -1000000.0 ? ReadingDfx8Flaw.dgs_ers(dgsVal) : "---";
      }
    }
    else {
      label = "FSH: ";
      value = this.reading.readingValue(true);
    }

    // Each row moves y down one line before drawing, so a label and its value share a baseline.
    y += 1 * lineHeight;
    g2D.drawString(label, x, y);
    g2D.drawString(value, this.valueX, y);

    label = "Detect Mode:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.detectMode(this.reading.detectMode);
    g2D.drawString(value, this.valueX, y);

    label = "Display Mode:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx8.ascanType(this.reading.displayMode);
    g2D.drawString(value, this.valueX, y);

    label = "Delay:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    // Delay is converted to a length from velocity and probe delay; the gate start rows below use
    // the same conversion.
    value = SetMeasDfx8.convertClicksToLength(this.reading.delay, this.reading.systemVelocity, this.reading.probeDelay);
    g2D.drawString(value, this.valueX, y);

    label = "Range:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetMeasDfx8.convertZoomToLength(this.reading.dispZoom, this.reading.systemVelocity);
    g2D.drawString(value, this.valueX, y);

    label = "Pulse width:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.pulseWidth(this.reading.pulseWidth);
    g2D.drawString(value, this.valueX, y);

    label = "Pulse Voltage:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.voltage(this.reading.pulserVolts);
    g2D.drawString(value, this.valueX, y);

    label = "Filter frequency:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.frequency(this.reading.flawFrequency);
    g2D.drawString(value, this.valueX, y);

    label = "Probe Type:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.probeType(this.reading.isDualProbe);
    g2D.drawString(value, this.valueX, y);

    label = "Velocity:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.velocity(this.reading.systemVelocity);
    g2D.drawString(value, this.valueX, y);

    label = "Gain:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetMeasDfx.gainFlaw(this.reading.gain);
    g2D.drawString(value, this.valueX, y);

    label = "Gate 1 Start:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetMeasDfx8.convertClicksToLength(this.reading.startTimeG1, this.reading.systemVelocity, this.reading.probeDelay);
    g2D.drawString(value, this.valueX, y);

    label = "   Width:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetMeasDfx8.convertWidthToLength(this.reading.widthTimeG1, this.reading.systemVelocity);
    g2D.drawString(value, this.valueX, y);

    label = "   Threshold:";

    y += 1 * lineHeight;
    g2D.drawString(label, x, y);

    value = SetupDfx.thresholdFlaw(this.reading.thresholdG1);
    g2D.drawString(value, this.valueX, y);

    // Gate 2 rows appear only with more than one gate, so with one gate every later row moves up
    // three lines.
    if (this.reading.numGates > 1) {
      label = "Gate 2 Start:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetMeasDfx8.convertClicksToLength(this.reading.startTimeG2, this.reading.systemVelocity, this.reading.probeDelay);
      g2D.drawString(value, this.valueX, y);

      label = "   Width:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetMeasDfx8.convertWidthToLength(this.reading.widthTimeG2, this.reading.systemVelocity);
      g2D.drawString(value, this.valueX, y);

      label = "   Threshold:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetupDfx.thresholdFlaw(this.reading.thresholdG2);
      g2D.drawString(value, this.valueX, y);
    }

    // The trig, AWS and DAC/TCG blocks are each optional and add their rows in this order.
    if (this.reading.useTRIG)
    {
      label = "Trig Mode ON";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      label = "   Angle:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = SetupDfx.angle(this.reading.trigAngle);
      g2D.drawString(value, this.valueX, y);

      label = "   Thick:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = Main.formatLabel(this.reading.trigThickness);
      g2D.drawString(value, this.valueX, y);

      label = "   Diameter:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = Main.formatLabel(this.reading.trigDiameter);
      g2D.drawString(value, this.valueX, y);

      label = "   X-Offset:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = Main.formatLabel(this.reading.trigXoffset);
      g2D.drawString(value, this.valueX, y);
    }

    if (this.reading.useAWS != 0)
    {
      label = "AWS Mode ON";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      label = "   Indication Level:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = Main.formatLabel(this.reading.indicationLevel);
      g2D.drawString(value, this.valueX, y);

      label = "   Indication Rating:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = Main.formatLabel(this.reading.awsIR_or_DgsERS);
      g2D.drawString(value, this.valueX, y);

      label = "   Atten. Factor:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      value = Main.formatLabel(this.reading.attenuationFactor);
      g2D.drawString(value, this.valueX, y);

      label = "   Sound Path:";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);

      double sound = this.reading.dispThickness;
      value = Main.formatLabel(sound);
      g2D.drawString(value, this.valueX, y);
    }

    // Only one of DAC or TCG is reported; if both are set, the DAC line is printed.
    if (0 != this.reading.useDAC)
    {
      label = "DAC Mode is ON";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);
    }
    else if (this.reading.useTCG) {
      label = "TCG Mode is ON";

      y += 1 * lineHeight;
      g2D.drawString(label, x, y);
    }

    // framed waveform area to the right of the text
    g2D.drawRect(299, 129, 241, 171);

    // create moves the origin to (300,130) and clips to 240 by 170, so the panel paints in its own
    // coordinates inside the frame drawn one pixel outside it. These coordinates are fixed and do
    // not follow pf.
    Graphics g = g2D.create(300, 130, 240, 170);

    // paintComponent is called directly on the copy; dispose then releases that copy and leaves
    // g2D as it was.
    this.reading.wavePanel.paintComponent(g);
    g.dispose();
  }

  /**
   * Returns PAGE_EXISTS (0) after drawing index 0 and NO_SUCH_PAGE (1) for any other index, which
   * ends the job. The font set here is replaced by the title font as soon as drawContent starts.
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
   * The same PageFormat is returned for any index, including out-of-range ones.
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
