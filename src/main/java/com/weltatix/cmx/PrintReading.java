/*
 * Renders a one-page printed report of a single Reading through the java.awt.print Pageable and
 * Printable interfaces. The print system asks for the page count, format and printable, then calls
 * print, which draws only page 0 by handing off to drawReport. drawReport writes a header and then
 * a list of labelled values. Which rows appear depends on measureMode, grid.saveGraphics,
 * displayMode and useAgc. It then draws axis labels, a frame, and either the waveform or a
 * thickness readout inside a fixed box at (300, 130). textX and textY are fields that drawReport
 * resets at its start and advances as each row is drawn.
 */
package com.weltatix.cmx;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintReading implements Pageable, Printable {
    private PageFormat pageFormat;
    /**
     * Set to 1 in the constructor; it feeds getNumberOfPages and the "of N" part of the page
     * header.
     */
    private int pageCount;
    private Reading reading;
    private int titleSize;
    private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);
    private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
    /**
     * Pen position for the text rows; drawReport resets both from the imageable origin, so
     * repeated print calls for the same page lay out identically.
     */
    private int textX, textY;
    private int d1, d2, d3, d4, d5, d6, d7;

    public PrintReading(Reading reading) {
        this.reading = reading;
        // A default PageFormat is created here and returned for every page index, while drawReport
        // itself lays out against whatever PageFormat print receives.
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

        // Builds the page counter with pageIndex shifted to 1-based, so the only page drawn reads
        // as page 1.
        s = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + //$NON-NLS-1$
        Main.res.getString("LB_of") + " " + pageCount; //$NON-NLS-1$ //$NON-NLS-2$

        titleSize = titleFont.getSize();
        // The baseline moves down by the 12-point title size first so the header glyphs sit inside
        // the imageable area instead of above it.
        textY += titleSize;
        // Right-aligns the page counter: its left edge is the imageable right edge minus the
        // string width, on the same baseline as the left-aligned title.
        g.drawString(s, (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth() - fm.stringWidth(s)), textY);
        String header = Main.res.getString("LB_Reading_Report") + reading.location; //$NON-NLS-1$

        g.drawString(header, textX, textY);

        textY += yIncrement;

        g.setFont(smallFont);
        // fm was fetched while the title font was set, so this row spacing and the label width
        // measured below use the 12-point metrics, not smallFont's.
        yIncrement = fm.getHeight();

        x += 10;

        s = Main.res.getString("LB_Grid_Name"); //$NON-NLS-1$
        textY += yIncrement;
        // The value column is fixed from the width of the grid-name label plus the 10-pixel
        // indent, and every later row draws its value at this same textX.
        textX = x + fm.stringWidth(s);
        g.drawString(s, x, textY);
        g.drawString(reading.grid.nameLog, textX, textY);

        s = Main.res.getString("LB_Thickness"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        // Measure mode 4 prints dashes in place of a thickness value.
        if (reading.measureMode == 4)
            g.drawString("-------", textX, textY);
        else
            g.drawString(Main.formatLength(reading.dispThickness) + (Main.isMetric ? "  MM" : "  IN"), textX, textY); //$NON-NLS-1$ //$NON-NLS-2$

        s = "Coating:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Main.formatLength(reading.coatingThickness) + (Main.isMetric ? "  MM" : "  IN"), textX, textY); //$NON-NLS-1$ //$NON-NLS-2$

        s = "Maximum:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Main.formatLength(reading.maxThickness) + (Main.isMetric ? "  MM" : "  IN"), textX, textY); //$NON-NLS-1$ //$NON-NLS-2$

        s = "Minimum:"; //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(Main.formatLength(reading.minThickness) + (Main.isMetric ? "  MM" : "  IN"), textX, textY); //$NON-NLS-1$ //$NON-NLS-2$

        s = Main.res.getString("LB_Mode"); //$NON-NLS-1$
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString(reading.measType(), textX, textY);

        s = "Scan Mode:";
        textY += yIncrement;
        g.drawString(s, x, textY);
        g.drawString((reading.scanModeOn ? "ON" : "OFF"), textX, textY);

        // The instrument-settings block is printed only when the reading's grid has saveGraphics
        // set; otherwise the text list ends at Scan Mode.
        if (reading.grid.saveGraphics) {
            if (reading.displayMode == 2) {
                s = "BScan Start:";
                textY += yIncrement;
                g.drawString(s, x, textY);
                g.drawString(Main.formatLength(reading.b_StartDelay), textX, textY);

                s = "BScan Depth:";
                textY += yIncrement;
                g.drawString(s, x, textY);
                g.drawString(Main.formatLength(reading.b_DepthWidth), textX, textY);
            } else {
                // The delay is converted by clickToTime, the probe delay is subtracted, and the
                // result is multiplied by half the velocity, turning a round-trip time into a
                // one-way distance.
                double zeroMatValue = reading.clickToTime(reading.delay);
                double dWaterDist = (zeroMatValue - reading.probeDelay) * 0.5 * reading.systemVelocity;

                s = "DELAY:";
                textY += yIncrement;
                g.drawString(s, x, textY);
                g.drawString(Main.decFmt.format(dWaterDist), textX, textY);

                // dispZoom is masked to its low 8 bits (0 to 255) and scaled by 160 before
                // conversion; for example, a zoom of 10 becomes 1600 for clickToTime.
                zeroMatValue = reading.clickToTime((reading.dispZoom & 0xFF) * 160);
                dWaterDist = zeroMatValue * reading.systemVelocity * 0.5;

                s = "RANGE:";
                textY += yIncrement;
                g.drawString(s, x, textY);
                g.drawString(Main.formatLength(dWaterDist), textX, textY);
            }

            s = "Velocity";
            textY += yIncrement;
            g.drawString(s, x, textY);
            g.drawString(Main.formatLength(reading.systemVelocity), textX, textY);

            if (reading.useAgc) {
                s = "AGC Target:";
                textY += yIncrement;
                g.drawString(s, x, textY);
                g.drawString(String.valueOf(reading.agcTarget), textX, textY);

                s = "AGC Max Gain:";
                textY += yIncrement;
                g.drawString(s, x, textY);
                g.drawString(String.valueOf(reading.agcMaxGain), textX, textY);

                s = Main.res.getString("LB_Threshold");
                textY += yIncrement;
                g.drawString(s, x, textY);
                // The stored threshold is printed as its distance from 127, divided by 6 with
                // integer division: 100 gives 27 / 6 = 4, 140 gives 13 / 6 = 2, and 127 gives 0.
                int thres = reading.threshold;
                if (thres <= 127)
                    thres = 127 - reading.threshold;
                else
                    thres = reading.threshold - 127;
                g.drawString(Integer.toString(thres / 6), textX, textY);

                s = "Threshold G2: ";
                textY += yIncrement;
                g.drawString(s, x, textY);
                // The second threshold uses the same distance-from-127 conversion.
                thres = reading.thresholdG2;
                if (thres <= 127)
                    thres = 127 - reading.thresholdG2;
                else
                    thres = reading.thresholdG2 - 127;
                g.drawString(Integer.toString(thres / 6), textX, textY);

            } else {
                s = "Gain:";
                textY += yIncrement;
                g.drawString(s, x, textY);
                g.drawString(String.valueOf(reading.gain), textX, textY);

                s = Main.res.getString("LB_Threshold");
                textY += yIncrement;
                g.drawString(s, x, textY);
                int thres = (reading.threshold <= 127 ? 127 - reading.threshold : reading.threshold - 127);
                g.drawString(Integer.toString(thres / 6), textX, textY);
            }

            s = "Trans. Num.:";
            textY += yIncrement;
            g.drawString(s, x, textY);
            // The probe index is printed 1-based.
            g.drawString(String.valueOf(reading.currProbeIndex + 1), textX, textY);
        }

        // Top-left corner of the graph box; the labels, frames and clipped graph below are
        // positioned from these fixed page coordinates, independent of the PageFormat.
        int x1 = 300;
        int y1 = 130;

        // Mode 2 gets six vertical labels 16 pixels apart, stepping from b_StartDelay to
        // b_StartDelay + b_DepthWidth in fifths; with start 10 and depth 50 they read 10, 20, 30,
        // 40, 50, 60.
        if (reading.ascanModeTemp == 2) {

            s = Main.formatLabel(reading.b_StartDelay);
            g.drawString(s, x1 - 20, y1 + 1);
            s = Main.formatLabel(reading.b_StartDelay + reading.b_DepthWidth * 1.0 / 5.0);
            g.drawString(s, x1 - 20, y1 + 17);
            s = Main.formatLabel(reading.b_StartDelay + reading.b_DepthWidth * 2.0 / 5.0);
            g.drawString(s, x1 - 20, y1 + 33);
            s = Main.formatLabel(reading.b_StartDelay + reading.b_DepthWidth * 3.0 / 5.0);
            g.drawString(s, x1 - 20, y1 + 49);
            s = Main.formatLabel(reading.b_StartDelay + reading.b_DepthWidth * 4.0 / 5.0);
            g.drawString(s, x1 - 20, y1 + 65);
            s = Main.formatLabel(reading.b_StartDelay + reading.b_DepthWidth);
            g.drawString(s, x1 - 20, y1 + 81);

            g.drawRect(299, 129, 129, 81);
        } else if (reading.ascanModeTemp != 3) {
            // Every mode except 2 and 3 gets four labels under the box, each one more maxRange
            // (velocity × dispZoom × 4 / 25) past delayWater, which is derived from delay / 100
            // minus the probe delay; mode 3 gets no labels or frame.
            double maxRange = reading.systemVelocity * reading.dispZoom * 4.0 / 25.0;
            double Delay = reading.delay / 100.0 - reading.probeDelay;
            double delayWater = 0.5 * reading.systemVelocity * Delay;

            s = Main.formatLabel(delayWater + maxRange);
            g.drawString(s, x1 + 23, y1 + 142);
            s = Main.formatLabel(delayWater + 2.0 * maxRange);
            g.drawString(s, x1 + 57, y1 + 142);
            s = Main.formatLabel(delayWater + 3.0 * maxRange);
            g.drawString(s, x1 + 89, y1 + 142);
            s = Main.formatLabel(delayWater + 4.0 * maxRange);
            g.drawString(s, x1 + 125, y1 + 142);

            g.drawRect(300, 130, 161, 129);

        }

        // create origin for wave graph
        Graphics g1 = g.create(300, 130, 162, 130);

        // g1 is a copy of g translated to (300, 130) and clipped to 162 × 130, so the drawing
        // below uses box-relative coordinates and stays inside the box; it is disposed on every
        // path out.
        if (reading.displayMode == 2) {
            g1.setColor(Color.green.darker());
            // Draws 127 one-pixel columns whose heights come from wave[0..126], hanging from the
            // top edge of the box, so wave must hold at least 127 entries.
            for (int i = 0; i < 127; i++)
                g1.fillRect(i, 0, 1, reading.wave[i]);
            g1.setColor(Color.lightGray.darker());
            g1.drawLine(0, 16, 128, 16);
            g1.drawLine(0, 31, 128, 31);
            g1.drawLine(0, 47, 128, 47);
            g1.drawLine(0, 62, 128, 62);

        } else {
            // draw axes
            switch (reading.ascanModeTemp) {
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
                // Mode 3 replaces the graph with the thickness in a 30-point bold font, then
                // disposes g1 and returns early so paintGraph is never reached.
                g1.setFont(new Font("SANS_SERIF", Font.BOLD, 30));
                g1.drawString(Main.formatLength(reading.dispThickness), 50, 75);
                g1.dispose();
                return;
            default:
                break;
            }

            // Modes 0 and 1 get grid lines first; any other mode skips them but still has the wave
            // panel paint its graph into the clipped, translated copy.
            reading.wavePanel.paintGraph(g1);

            g1.setColor(Color.blue.darker());
        }
        g1.dispose();

    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        int retrunMode;

        // Only page 0 exists, matching pageCount of 1; any other index returns NO_SUCH_PAGE so the
        // print job stops.
        if (pageIndex == 0) {
            g.setFont(smallFont);
            g.getFontMetrics();
            drawReport(g, pageFormat, pageIndex);
            retrunMode = Printable.PAGE_EXISTS;
        } else
            retrunMode = Printable.NO_SUCH_PAGE;

        return retrunMode;
    }
}
