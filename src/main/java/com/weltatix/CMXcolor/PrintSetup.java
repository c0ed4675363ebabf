/*
 * Prints a one-page summary of a single Setup: a header with the setup name and a right-aligned
 * page counter, then a column of labels with a value beside each. Values come straight from Setup
 * fields and from entries 0 and 5 of its setMeas array. Velocity, measure type and display type go
 * through Setup's own formatters, and the B-scan values through Main.decFmt. As with the reading
 * report, the class is its own Pageable and Printable, declares one page with a default
 * PageFormat, and print draws page 0 only.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintSetup implements Pageable, Printable {
private int pageCount;
private Setup setup;
private PageFormat pageFormat;
private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);
private int x,y,spare1,spare2,spare3,spare4,spare5,spare6,titleSize,spare7;

    public PrintSetup(Setup s) {
        setup = s;
        // Default PageFormat, returned unchanged by getPageFormat for any index.
        pageFormat = new PageFormat();
        pageCount=1;
    }
    private void drawPage(Graphics g, PageFormat pageFormat, int pageNum) {
        int lineSkip,temp;
        String pageNo;
        FontMetrics metrics;

        // The header starts at the imageable origin; the title row's baseline then drops by the
        // title font's point size.
        x = (int)pageFormat.getImageableX();
        y = (int)pageFormat.getImageableY();
        g.setFont(titleFont);
        metrics = g.getFontMetrics();
        lineSkip = metrics.getHeight();
        pageNo = Main.res.getString("LB_Page")+" "+(pageNum + 1) + 
                                         Main.res.getString("LB_of")+" "+pageCount;
        titleSize = titleFont.getSize();
        y += titleSize;
        // The page counter is right-aligned at the imageable right edge minus its width.
        g.drawString(pageNo, (int)(pageFormat.getImageableX() + pageFormat.getImageableWidth() - metrics.stringWidth(pageNo)), y);
        g.drawString(Main.res.getString("LB_Setup_Report")+setup.name, x, y);
        y+=lineSkip;
        g.setFont(smallFont);
        lineSkip = metrics.getHeight();

        // temp is the label column, indented 10 points.
        x += 10;
        temp = x;
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Setup_File"), x, y);        
        // The value column is the label column plus the width of the measure-mode label, so every
        // value lines up after that label's width.
        x = temp + metrics.stringWidth(Main.res.getString("LB_Measure_Mode"));
        g.drawString(setup.setupList.name, x, y);
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Number"), temp, y);
        // The stored index counts from zero and is printed plus one.
        g.drawString(Integer.toString(setup.index+1), x, y);
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Setup_Name"), temp, y);
        g.drawString(setup.name, x, y);
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Note"), temp, y);
        g.drawString(setup.note, x, y);
        y+=lineSkip;
        // x minus the measure-mode label width equals temp, so from here on labels land in the
        // same column as the earlier rows.
        g.drawString(Main.res.getString("LB_Velocity"), x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(Setup.velocity(setup.systemVelocity), x, y);
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Measure_Mode"), x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(setup.measType(setup.measMode), x, y);
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Display_Mode"), x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(setup.ascanType(setup.displayMode), x, y);
        y+=lineSkip;
        g.drawString("B Scan Start:", x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        // B-scan start and depth go through Main.decFmt directly, not through a length formatter
        // with units.
        g.drawString(Main.decFmt.format(setup.b_StartDelay), x, y);
        y+=lineSkip;
        g.drawString("B Scan Depth:", x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(Main.decFmt.format(setup.b_DepthWidth), x, y);
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Transducer"), x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(setup.nameProbe, x, y);
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Transducer"), x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(Integer.toString(setup.currProbeIndex), x, y);
        y+=lineSkip;
        g.drawString("Pulser Voltage:", x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(Integer.toString(setup.strangeMysteryFlag), x, y);
        y+=lineSkip;
        g.drawString(Main.res.getString("LB_Gain"), x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        // Gain and pulse-echo threshold come from setMeas[0].
        g.drawString(Integer.toString(setup.setMeas[0].gain), x, y);
        y+=lineSkip;
        g.drawString("PE Thresh.:", x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(Integer.toString(setup.setMeas[0].threshold), x, y);
        y+=lineSkip;
        g.drawString("AGC Target:", x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        // The AGC values and both echo-echo thresholds come from setMeas[5], so setMeas must have
        // at least six entries or an ArrayIndexOutOfBoundsException is thrown.
        g.drawString(Integer.toString(setup.setMeas[5].agcTarget), x, y);
        y+=lineSkip;
        g.drawString("AGC Max Gain:", x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(Integer.toString(setup.setMeas[5].agcMaxGain), x, y);
        y+=lineSkip;
        g.drawString("EE Thresh. 1:", x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(Integer.toString(setup.setMeas[5].threshold), x, y);
        y+=lineSkip;
        g.drawString("EE Thresh. 2:", x-metrics.stringWidth(Main.res.getString("LB_Measure_Mode")), y);
        g.drawString(Integer.toString(setup.setMeas[5].thresholdG2), x, y);
}
    
    /**
     * Only page index 0 is drawn; any other index returns NO_SUCH_PAGE, which ends the job.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        if (pageIndex==0) {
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
     * The same object serves every page index.
     */
    public Printable getPrintable(int pageIndex) {
        return this;
    }

}
