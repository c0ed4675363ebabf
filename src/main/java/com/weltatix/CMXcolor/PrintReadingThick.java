/*
 * Prints a one-page report for a single thickness reading through the Java print API, with the
 * class acting both as the Pageable that reports one page and a default PageFormat and as the
 * Printable that draws it. print passes page 0 to drawPage, which writes a title row with a
 * right-aligned page counter and then label/value rows. Which rows appear depends on the reading's
 * measure mode, scan mode, saved-graphics flag, AGC use and gate count. It ends by framing a box
 * at a fixed page position and letting the reading's wave panel paint into a clipped child
 * Graphics.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintReadingThick implements Pageable, Printable {
/**
 * Fixed at 1; shown as the total in the "of" counter and returned by getNumberOfPages.
 */
private int pageCount;
private ReadingDfxThick reading;
private PageFormat pageFormat;
private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);
/**
 * x and y hold the pen position and are reset at the start of every drawPage call.
 */
private int x,y,spare1,spare2,spare3,spare4,spare5,spare6,titleSize,spare7;

    public PrintReadingThick(ReadingDfxThick r) {
        reading = r;
        // Built once with default paper and orientation; getPageFormat hands back this same object
        // for every page index.
        pageFormat = new PageFormat();
        pageCount=1;
    }
    private void drawPage(Graphics g, PageFormat pageFormat, int pageNum) {
        int lineSkip,temp;
        String pageNo;
        FontMetrics metrics;
        // Drawing starts at the imageable origin so the header stays out of the printer's
        // unprintable margin.
        x = (int)pageFormat.getImageableX();
        y = (int)pageFormat.getImageableY();;
        g.setFont(titleFont);
        metrics = g.getFontMetrics();
        lineSkip = metrics.getHeight();
        pageNo = Main.res.getString("LB_Page") +" "+ (pageNum + 1) + 
                                  Main.res.getString("LB_of") +" "+ pageCount;
        titleSize = titleFont.getSize();
        // drawString positions text by its baseline, so moving down by the title font's point size
        // keeps the title inside the imageable top edge.
        y += titleSize;
        // Right-aligns the counter: x is the imageable right edge minus the string's width.
        g.drawString(pageNo, (int)(pageFormat.getImageableX() + pageFormat.getImageableWidth() - metrics.stringWidth(pageNo)), y);
        g.drawString(Main.res.getString("LB_Reading_Report")+reading.location, x, y);
        y+=lineSkip;
        g.setFont(smallFont);
        lineSkip = metrics.getHeight();

//draw readings
        x += 10;
        // temp keeps the label column, 10 points in from the margin, while x moves on to become
        // the value column.
        temp = x;
        y+=lineSkip;
        
        g.drawString(Main.res.getString("LB_Grid_Name"), x, y);
        // The value column sits at the label column plus the width of the grid-name label, and
        // every later value row reuses this x.
        x += metrics.stringWidth(Main.res.getString("LB_Grid_Name"));
        g.drawString(reading.grid.nameLog, x, y);
        // Measure mode 4 has no base-material row; modes 1 and 4 add a coating row, with mode 4
        // formatted by formatCoatOnly and mode 1 by formatLength.
        if (reading.measureMode!=4){
            y+=lineSkip;
            g.drawString("Base Mat'l", temp, y);
            // The unit suffix is MM or IN according to Main.isMetric.
            g.drawString(Main.formatLength(reading.dispThickness)+(Main.isMetric ? "  MM" : "  IN"), x, y);
        }
        if (reading.measureMode == 1
              ||reading.measureMode==4) {
            y+=lineSkip;
            g.drawString("Coating:", temp, y);            
            if (reading.measureMode==4)
                g.drawString(Main.formatCoatOnly(reading.coatingThickness)
                  +(Main.isMetric ? "  MM" : "  IN"), x, y);
            else
                  g.drawString(Main.formatLength(reading.coatingThickness)
                  +(Main.isMetric ? "  MM" : "  IN"), x, y);
            y+=lineSkip;
        }
        // Two blank rows separate the thickness results from the settings below.
        y+=lineSkip;
        y+=lineSkip;
        if (reading.scanModeOn){
            // Incrementing y inside the argument moves down before drawing, so the label and its
            // value share one baseline.
            g.drawString("Maximum:", temp, y+=lineSkip);
            g.drawString(Main.formatLength(reading.maxThickness)+(Main.isMetric ? "  MM" : "  IN"), x, y);
            g.drawString("Minimum:", temp, y+=lineSkip);
            g.drawString(Main.formatLength(reading.minThickness)+(Main.isMetric ? "  MM" : "  IN"), x, y);
        }
        g.drawString(Main.res.getString("LB_Mode"), temp, y+=lineSkip);
        g.drawString(SetupDfx.measType(reading.measureMode), x, y);
        g.drawString("Display Mode:", temp, y+=lineSkip);
        g.drawString(reading.ascanType(), x, y);
        // Settings rows print only when the grid saves graphics; display mode 2 shows B-scan start
        // and depth, and every other mode shows delay and range converted to lengths with the
        // velocity.
        if (reading.grid.saveGraphics){
            if (reading.displayMode==2){
                g.drawString("BScan Start:", temp, y+=lineSkip);
                g.drawString(Main.formatLength(reading.b_StartDelay), x, y);
                g.drawString("BScan Depth:", temp, y+=lineSkip);
                g.drawString(Main.formatLength(reading.b_DepthWidth), x, y);
            } else {
                g.drawString("Delay:", temp, y+=lineSkip);
                g.drawString(SetMeasDfx.convertDelayToLength(reading.delay,reading.systemVelocity,reading.probeDelay), x, y);
                g.drawString("Range:", temp, y+=lineSkip);
                g.drawString(SetMeasDfx.convertZoomToLength(reading.dispZoom,reading.dispSubZoom,reading.systemVelocity), x, y);
            }        
            g.drawString("Velocity:", temp, y+=lineSkip);
            g.drawString(SetupDfx.velocity(reading.systemVelocity), x, y);
            // With AGC on, the target and maximum gain are printed in place of the fixed gain.
            if (reading.useAgc){
                g.drawString("AGC Target:", temp, y+=lineSkip);
                g.drawString(SetupDfx.thresholdThick(reading.agcTarget), x, y);
                g.drawString("AGC Max Gain:", temp, y+=lineSkip);
                g.drawString(SetMeasDfx.gainThick(reading.agcMaxGain), x, y);        
            } else {
                g.drawString("Gain:", temp, y+=lineSkip);
                g.drawString(SetMeasDfx.gainThick(reading.gain), x, y);
            }
            g.drawString("Trans. Num.:", temp, y+=lineSkip);
            // currProbeIndex counts from zero, so index 0 prints as 1.
            g.drawString(String.valueOf(1+reading.currProbeIndex), x, y);
            g.drawString("Gate Start:", temp, y+=lineSkip);
            g.drawString(SetMeasDfx.convertDelayToLength(reading.startTimeG1,reading.systemVelocity,reading.probeDelay), x, y);
            g.drawString(Main.res.getString("LB_Threshold"), temp, y+=lineSkip);
            g.drawString(SetupDfx.thresholdThick(reading.threshold), x, y);
            // More than one gate adds the gate-2 start and threshold; more than two also adds the
            // gate-3 threshold.
            if (reading.numGates>1){
                g.drawString("Gate 2 Start:", temp, y+=lineSkip);
                g.drawString(SetMeasDfx.convertDelayToLength(reading.startTimeG2,reading.systemVelocity,reading.probeDelay), x, y);
                g.drawString("Threshold G2:", temp, y+=lineSkip);
                g.drawString(SetupDfx.thresholdThick(reading.thresholdG2), x, y);
                if (reading.numGates>2){
                    g.drawString("Threshold G3:", temp, y+=lineSkip);
                    g.drawString(SetupDfx.thresholdThick(reading.thresholdG3), x, y);
                }
            }
        } 
        // These are absolute page coordinates, not offsets from the imageable origin or from where
        // the text rows ended.
        int startWavePanelX=300, startWavePanelY=130;
        Graphics g2 = null;
        // display mode 4 gets depth labels on the left and a narrower wave box
        if (reading.displayMode==4){
          // The six labels mark start + k*depth/5 for k = 0 to 5, 20 points left of the box; start
          // 2 and depth 10 give 2, 4, 6, 8, 10 and 12 from top to bottom.
          g.drawString( Main.formatLabel(reading.b_StartDelay), 
                                          startWavePanelX-20, startWavePanelY+1);
          g.drawString( Main.formatLabel(reading.b_StartDelay+1*(reading.b_DepthWidth)/5.),
                                          startWavePanelX-20, startWavePanelY+24);
          g.drawString( Main.formatLabel(reading.b_StartDelay+2*(reading.b_DepthWidth)/5.),
                                          startWavePanelX-20, startWavePanelY+44);
          g.drawString( Main.formatLabel(reading.b_StartDelay+3*(reading.b_DepthWidth)/5.),
                                          startWavePanelX-20, startWavePanelY+64);
          g.drawString( Main.formatLabel(reading.b_StartDelay+4*(reading.b_DepthWidth)/5.),
                                          startWavePanelX-20, startWavePanelY+84);
          g.drawString( Main.formatLabel(reading.b_StartDelay+reading.b_DepthWidth),
                                          startWavePanelX-20, startWavePanelY+101);
          // The border starts one unit outside the child area and is two units larger, so it
          // encloses the 186 by 110 region without overlapping it.
          g.drawRect(startWavePanelX-1, startWavePanelY-1, 
                                 188, 112);
          // create moves the origin to the panel corner and clips to the given size, so
          // paintComponent draws from its own (0,0) and cannot spill onto the text.
          g2 = g.create(startWavePanelX, startWavePanelY, 
                        186, 110);
        } else {
          g.drawRect(startWavePanelX-1, startWavePanelY-1,
                            241, 171);
          g2 = g.create(startWavePanelX, startWavePanelY,
                                           240, 170);
        }
        reading.wavePanel.paintComponent(g2);
        // Releases only the child context; g keeps its own state.
        g2.dispose();

}
    
    /**
     * Only index 0 exists; returning NO_SUCH_PAGE for any other index tells the print system the
     * document has ended.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        if (pageIndex==0) {
            g.setFont(smallFont);
            g.getFontMetrics();
            drawPage(g, pageFormat, pageIndex);
            return PAGE_EXISTS;
        } else {
            return NO_SUCH_PAGE;
        }
    }
  
    public int getNumberOfPages(){
        return pageCount;
    }
    public PageFormat getPageFormat(int pageIndex) {
        return pageFormat;
    }
    
    /**
     * Every page index maps to this same object.
     */
    public Printable getPrintable(int pageIndex) {
        return this;
    }

}
