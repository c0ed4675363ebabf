/*
 * Prints one Reading as a single-page report through the Pageable and Printable interfaces. The
 * page first lists the grid name, thickness, timing, mode, gain or AGC, threshold, view, polarity
 * and gate starts, stepping the shared y cursor down one line each time. It then draws the A-scan
 * area at a fixed spot on the page. What goes there depends on ascanMode: a bar chart of the wave
 * samples, a gridded area painted by the reading's wave panel, or the thickness in large type.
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

public class PrintReading implements Pageable, Printable {

  private int numPages;
  private Reading reading;
  private PageFormat pageFormat;
  private int x, y;
  private int colsPerPage, rowsPerPage;
  private int totalCols, totalRows;
  private int pageRows, pageCols;
  private int titleSize, labelWidth;
  private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
  private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);

  public PrintReading(Reading reading) {
    this.reading = reading;
    pageFormat = new PageFormat();
    // Fixed at one page, which matches print, since it only accepts index 0.
    numPages =  1;
  }

  private void drawReadingPage(Graphics g, PageFormat pf, int pageIndex){

    int xpos, ypos;

    xpos = (int)pf.getImageableX();
    ypos = (int)pf.getImageableY();

    x = xpos; y = ypos;

    g.setFont(titleFont);
    FontMetrics fontmetrics = g.getFontMetrics();
    int ls = fontmetrics.getHeight();

    String st = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + Main.res.getString("LB_of") + " " + numPages;

    int pw = fontmetrics.stringWidth(st);
    titleSize = titleFont.getSize();
    y += titleSize;
    g.drawString(st, (int)(pf.getImageableX() + pf.getImageableWidth() - pw), y);

    st = Main.res.getString("LB_Reading_Report") + reading.location;
    g.drawString(st, x, y);
    y += ls;

    g.setFont(smallFont);
    ls = fontmetrics.getHeight();

    xpos += 10;

    st = Main.res.getString("LB_Grid_Name");
    y += ls;

    // The value column starts just past the width of the grid-name label, and every later row uses
    // it.
    x = xpos + fontmetrics.stringWidth(st);
    g.drawString(st, xpos, y);
    g.drawString(reading.grid.fileName, x, y);

    st = Main.res.getString("LB_Thickness");
    y += ls;

    g.drawString(st, xpos, y);
    String hold = Main.formatLength(reading.len);
    hold += Main.isMetric ? "  MM" : "  IN";
    g.drawString(hold, x, y);

    st = Main.res.getString("LB_Delay");
    y += ls;

    g.drawString(st, xpos, y);
    // Screen delay and width are divided by 1000 before formatting, and the gate times below are
    // converted the same way.
    hold = Main.formatLength(reading.screenDelay / 1000.0);
    g.drawString(hold, x, y);

    st = Main.res.getString("LB_Width");
    y += ls;

    g.drawString(st, xpos, y);
    hold = Main.formatLength(reading.screenWidth / 1000.0);
    g.drawString(hold, x, y);

    st = Main.res.getString("LB_Mode");
    y += ls;

    g.drawString(st, xpos, y);
    hold = reading.measType();
    g.drawString(hold, x, y);

    // measMode 2 shows the AGC level, and any other mode shows the gain.
    st = reading.measMode == 2 ? Main.res.getString("LB_AGC") : Main.res.getString("LB_Gain");
    y += ls;

    g.drawString(st, xpos, y);
    hold = reading.measMode == 2 ? Integer.toString(reading.agcLevel): Integer.toString(reading.gain);
    g.drawString(hold, x, y);

    st = Main.res.getString("LB_Threshold");
    y += ls;

    g.drawString(st, xpos, y);
    hold = Integer.toString(reading.threshold);
    g.drawString(hold, x, y);

    st = Main.res.getString("LB_View");
    y += ls;

    g.drawString(st, xpos, y);
    hold = reading.ascanType();
    g.drawString(hold, x, y);

    st = Main.res.getString("LB_Polarity");
    y += ls;

    g.drawString(st, xpos, y);
    hold = reading.polarityType();
    g.drawString(hold, x, y);

    // A first gate line is printed for every mode except 0, and a second gate line only for mode
    // 2.
    if(reading.measMode != 0){
      st = Main.res.getString("LB_Gate_1");
      y += ls;

      g.drawString(st, xpos, y);
      // gate pixel position converted to time across the 158-pixel screen
      hold = Main.formatLength((reading.screenDelay + reading.gatePixelStart * reading.screenWidth / 158.0) / 1000.0);
      g.drawString(hold, x, y);
    }

    if(reading.measMode == 2){
      st = Main.res.getString("LB_Gate_2");
      y += ls;

      g.drawString(st, xpos, y);
      hold = Main.formatLength((reading.screenDelay + reading.gateTwoPixelStart * reading.screenWidth / 158.0) / 1000.0);
      g.drawString(hold, x, y);
    }

    // The plot's top-left corner sits at a fixed page position, not one worked out from the
    // imageable area.
    x = 300;
    y = 130;

    if(reading.ascanMode == 2){
      // Six time labels run down the left side in 16-point steps, from the delay to delay plus
      // width in fifths; e.g. delay 0 and width 5000 give 0, 1, 2, 3, 4 and 5.
      g.drawString(Main.formatLabel(reading.screenDelay / 1000.0), x - 20, y + 1);
      g.drawString(Main.formatLabel((reading.screenDelay + 1.0 * reading.screenWidth / 5.0) / 1000), x - 20, y + 17);
      g.drawString(Main.formatLabel((reading.screenDelay + 2.0 * reading.screenWidth / 5.0) / 1000), x - 20, y + 33);
      g.drawString(Main.formatLabel((reading.screenDelay + 3.0 * reading.screenWidth / 5.0) / 1000), x - 20, y + 49);
      g.drawString(Main.formatLabel((reading.screenDelay + 4.0 * reading.screenWidth / 5.0) / 1000), x - 20, y + 65);
      g.drawString(Main.formatLabel((reading.screenDelay + reading.screenWidth) / 1000.0), x - 20, y + 81);
      g.drawRect(299, 129, 129, 81);
    }
    else if(reading.ascanMode != 4){
      g.drawString(Main.formatLabel((reading.screenDelay + 0.23076923076923076923076923076923 * reading.screenWidth) / 1000.0), x + 23, y + 142);
      g.drawString(Main.formatLabel((reading.screenDelay + 0.43589743589743589743589743589744 * reading.screenWidth) / 1000.0), x + 57, y + 142);
      g.drawString(Main.formatLabel((reading.screenDelay + 0.65384615384615384615384615384615 * reading.screenWidth) / 1000.0), x + 89, y + 142);
      g.drawString(Main.formatLabel((reading.screenDelay + 0.88461538461538461538461538461538 * reading.screenWidth) / 1000.0), x + 125, y + 142);
      g.drawRect(x, y, 161, 129);
    }

    // A child Graphics whose origin is the plot corner, so everything below is drawn in
    // plot-relative pixels.
    Graphics g1 = g.create(x, y, 162, 130);

    if(reading.ascanMode == 2){
      g1.setColor(Color.green.darker());
      // Samples 1 to 127 are drawn as vertical bars, with heights halved to fit the plot.
      for(int i = 0; i < 127; i ++){
        g1.drawLine(i, 0, i, reading.wave[i+1]/2);
      }

      g1.setColor(Color.lightGray.darker());
      g1.drawLine(0, 16, 128, 16);
      g1.drawLine(0, 31, 128, 31);
      g1.drawLine(0, 47, 128, 47);
      g1.drawLine(0, 62, 128, 62);
    }
    else{
      switch(reading.ascanMode){

        case 0:
        case 1:

          g1.setColor(Color.lightGray.darker());
          g1.drawLine(0, 33, 160, 33);
          g1.drawLine(0, 65, 160, 65);
          g1.drawLine(0, 97, 160, 97);
          g1.drawLine(29, 0, 29, 128);
          g1.drawLine(63, 0, 63, 128);
          g1.drawLine(95, 0, 95, 128);
          g1.drawLine(131, 0, 131, 128);
          break;

        case 3:
          g1.setFont(new Font("SANS_SERIF", Font.BOLD, 30));
          hold = Main.formatLength(reading.len);
          g1.drawString(hold, 50, 75);
          // Mode 3 disposes of the child context itself and returns early, so it never reaches the
          // wave panel or the final dispose.
          g1.dispose();
          return;

        // Mode 4 and any mode not listed draw no gridlines, but the wave panel still paints the
        // trace.
        default:
          break;
      }
      reading.wavePanel.paintGraph(g1);
    }
    g1.dispose();
  }

  public int print(Graphics g, PageFormat pf, int pageIndex) {

    if(pageIndex == 0){
      g.setFont(smallFont);
      // The returned metrics are not used; drawReadingPage gets its own.
      g.getFontMetrics();

      drawReadingPage(g, pf, pageIndex);
      return (PAGE_EXISTS);
    }
    else return (NO_SUCH_PAGE);
  }

  public int getNumberOfPages(){
    return numPages;
  }

  public PageFormat getPageFormat(int pageIndex){
    return pageFormat;
  }


  public Printable getPrintable(int pageIndex){
    return this;
  }

}
