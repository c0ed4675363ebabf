/*
 * Prints a one-page report of one Setup's stored settings through the java.awt.print Pageable and
 * Printable interfaces. The print system queries the page count, format and printable, then calls
 * print, which draws page 0 through drawReport and rejects every other index. drawReport writes a
 * right-aligned page counter and a title, then a single column of labels with their values beside
 * them. Each row advances the shared textY field by one line.
 */
package com.weltatix.cmx;

import com.weltatix.dak3.Main;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintSetup implements Pageable, Printable {
    private PageFormat pageFormat;
    /**
     * Set to 1 in the constructor; reported by getNumberOfPages and shown in the page header.
     */
    private int pageCount;
    private Setup setup;
    private int titleSize;
    private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);
    private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
    private int textX, textY;
    private int d1, d2, d3, d4, d5, d6, d7;

    public PrintSetup(Setup setup) {
        this.setup = setup;
        // The same default PageFormat is returned for every page index.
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

    private void drawReport(Graphics g, PageFormat pageFormat, int pageIndex) {

        int x, yIncrement;

        x = (int) pageFormat.getImageableX();
        textX = x;
        textY = (int) pageFormat.getImageableY();

        // print page header
        String s;

        g.setFont(titleFont);
        FontMetrics fm = g.getFontMetrics();
        yIncrement = fm.getHeight();

        s = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + //$NON-NLS-1$
        Main.res.getString("LB_of") + " " + pageCount; //$NON-NLS-1$ //$NON-NLS-2$

        titleSize = titleFont.getSize();
        // Drops the baseline by the 12-point title size so the first line sits within the
        // imageable area; the page counter is right-aligned to the imageable edge on that
        // baseline.
        textY += titleSize;
        g.drawString(s, (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth() - fm.stringWidth(s)), textY);
        String header = Main.res.getString("LB_Setup_Report") + setup.name; //$NON-NLS-1$
        g.drawString(header, textX, textY);

        textY += yIncrement;

        g.setFont(smallFont);
        // fm still holds the title-font metrics, so the row spacing and the value-column offset
        // below are measured in the 12-point font.
        yIncrement = fm.getHeight();

        x += 10;

        // All values share one column, placed after the width of the measure-mode label plus the
        // 10-pixel indent.
        textX = x + fm.stringWidth(Main.res.getString("LB_Measure_Mode"));

        s = Main.res.getString("LB_Setup_File"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(setup.setupList.name, textX, textY);

        s = Main.res.getString("LB_Number"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        // The setup index is shown 1-based; the transducer index further down is printed as
        // stored.
        g.drawString(Integer.toString(setup.index + 1), textX, textY);

        s = Main.res.getString("LB_Setup_Name"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(setup.name, textX, textY);

        s = Main.res.getString("LB_Note"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(setup.note, textX, textY);

        s = Main.res.getString("LB_Velocity"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        // The velocity text comes from the static Setup.velocity formatter rather than
        // Main.formatLength.
        g.drawString(Setup.velocity(setup.systemVelocity), textX, textY);

        s = Main.res.getString("LB_Measure_Mode"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(setup.measType(), textX, textY);

        s = Main.res.getString("LB_Display_Mode"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(setup.ascanType(), textX, textY);

        s = "B Scan Start:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        // B-scan start and depth are formatted with Main.decFmt.
        g.drawString(Main.decFmt.format(setup.b_StartDelay), textX, textY);

        s = "B Scan Depth:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Main.decFmt.format(setup.b_DepthWidth), textX, textY);

        s = Main.res.getString("LB_Transducer"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(setup.nameProbe, textX, textY);

        s = Main.res.getString("LB_Transducer"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Integer.toString(setup.currProbeIndex), textX, textY);

        s = "Pulser Voltage:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        // The Pulser Voltage row shows strangeMysteryFlag as a plain integer.
        g.drawString(Integer.toString(setup.strangeMysteryFlag), textX, textY);

        s = Main.res.getString("LB_Gain"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        // Gain and PE threshold come from setMeas[0], and the AGC values and both EE thresholds
        // from setMeas[5], so setMeas needs at least six entries; thresholds are printed as
        // stored, not converted the way the reading report converts them.
        g.drawString(Integer.toString(setup.setMeas[0].gain), textX, textY);

        s = "PE Thresh.:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Integer.toString(setup.setMeas[0].threshold), textX, textY);

        s = "AGC Target:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Integer.toString(setup.setMeas[5].agcTarget), textX, textY);

        s = "AGC Max Gain:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Integer.toString(setup.setMeas[5].agcMaxGain), textX, textY);

        s = "EE Thresh. 1:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Integer.toString(setup.setMeas[5].threshold), textX, textY);

        s = "EE Thresh. 2:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Integer.toString(setup.setMeas[5].thresholdG2), textX, textY);

    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        int retrunMode;

        // Only page 0 is drawn; other indexes return NO_SUCH_PAGE, which ends the job at one page.
        if (pageIndex == 0) {
            drawReport(g, pageFormat, pageIndex);
            retrunMode = Printable.PAGE_EXISTS;
        } else
            retrunMode = Printable.NO_SUCH_PAGE;

        return retrunMode;
    }
}
