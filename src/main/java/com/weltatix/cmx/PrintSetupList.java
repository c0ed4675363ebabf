/*
 * Prints a one-page table of the setups in a SetupList through the java.awt.print Pageable and
 * Printable interfaces. print draws page 0 itself, starting with a title line. Below it comes a
 * grid with a header row, one row per setup holding its name and note, and a column of 1-based row
 * numbers on the left. All rows share one height, derived from the page height and the setup
 * count. Each data column is a quarter of the imageable width.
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

public class PrintSetupList implements Pageable, Printable {
    private PageFormat pageFormat;
    private int pageCount;
    private SetupList list;
    private int titleSize;
    private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);
    private Font smallFont = new Font("Helvetica", Font.PLAIN, 7);
    private int textX, textY;
    private int rows, columns;
    private int d1, d2, d3, d4;
    private int cellWidth;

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

        s = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + //$NON-NLS-1$ //$NON-NLS-2$
        Main.res.getString("progD_of") + " " + pageCount; //$NON-NLS-1$ //$NON-NLS-2$

        titleSize = titleFont.getSize();
        textY += titleSize;
        g.drawString(s, (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth() - fm.stringWidth(s)), textY);
        String header = Main.res.getString("LB_Setup_List") + list.name; //$NON-NLS-1$
        g.drawString(header, textX, textY);

        textY += yIncrement;

        g.setFont(smallFont);
        yIncrement = fm.getHeight();

        x += 10;
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        int retrunMode;

        int x, y, yIncrement;

        if (pageIndex == 0) {
            x = (int) pageFormat.getImageableX();
            y = (int) pageFormat.getImageableY();
            textX = x;
            textY = y;

            // print page header
            String s;

            g.setFont(titleFont);
            FontMetrics fm = g.getFontMetrics();
            yIncrement = fm.getHeight();

            s = Main.res.getString("LB_Page") + " " + (pageIndex + 1) + //$NON-NLS-1$ //$NON-NLS-2$
            Main.res.getString("LB_of") + pageCount; //$NON-NLS-1$

            titleSize = titleFont.getSize();
            textY += titleSize;
            g.drawString(s, (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth() - fm.stringWidth(s)), textY);
            String header = Main.res.getString("LB_Setup_List") + list.name; //$NON-NLS-1$
            g.drawString(header, textX, textY);

            textY += yIncrement;

            x += 10;

            g.setFont(smallFont);
            fm = g.getFontMetrics();
            // cellWidth is the width of "WWWW" in the 7-point font; it sets the row-number column
            // width and offsets every later column and text.
            cellWidth = fm.stringWidth("WWWW");
            columns = 3;

            // rows is how many 7-point lines fit in the imageable height after two title heights
            // are taken off.
            rows = (int) ((pageFormat.getImageableHeight() - 2 * titleSize) / fm.getHeight());

            // The height is split over rows + 1 (or setups + 1 if more) so the header row and every
            // setup fit. For example, 648 / 70 = 9.
            int increment = (int) (pageFormat.getImageableHeight() / (1.0 + Math.max(rows, list.numSetups)));

            // The width is split into columns + 1 equal parts; with columns = 3 and a 468-point
            // imageable width, each cell is 117 wide, and only two such columns are drawn.
            int xIncrement = (int) (pageFormat.getImageableWidth() / (1.0 + columns));

            pageIndex--;

            // setup rows: name and note cells
            textX = x + cellWidth;
            // The table starts two title heights (24) below the imageable top; setup rows begin
            // one increment lower, under the header row.
            textY = y + 2 * titleSize;
            textY += increment;
            for (int i = 0; i < list.numSetups; i++) {
                textX = x + cellWidth;
                for (int j = 0; j < 2; j++) {
                    g.setColor(Color.black);
                    // Deleted setups keep their row and cell borders but print empty text;
                    // otherwise column 0 shows the name and column 1 the note.
                    String setupName = list.setupList[i].isDeleted ? "" : j == 0 ? list.setupList[i].name : list.setupList[i].note;
                    // Text baselines sit 2 pixels above each cell's bottom edge.
                    g.drawString(setupName, textX + cellWidth / 2 - 2, textY + increment - 2);
                    g.setColor(Color.lightGray);
                    // Data cell borders are light gray; the header cells and row-number cells
                    // drawn after the colour reset are outlined in black.
                    g.drawRect(textX, textY, xIncrement, increment);
                    textX += xIncrement;
                }
                textY += increment;
            }

            g.setColor(Color.black);

            // column headers
            textX = x + cellWidth;
            textY = y + 2 * titleSize;
            for (int j = 0; j < 2; j++) {
                g.drawString(j == 0 ? Main.res.getString("LB_Setup_Name") : Main.res.getString("LB_Note"), 2 + textX + cellWidth / 2, textY + increment - 2);
                g.drawRect(textX, textY, xIncrement, increment);
                textX += xIncrement;
            }

            // row numbers
            textX = x;
            textY = y + 2 * titleSize;
            textY += increment;
            for (int i = 0; i < list.numSetups; i++) {
                // Row numbers are 1-based, in a column cellWidth wide to the left of the data
                // cells.
                g.drawString(Integer.toString(i + 1), textX + cellWidth / 2 - 2, textY + increment - 2);
                g.drawRect(textX, textY, cellWidth, increment);
                textY += increment;
            }

            retrunMode = Printable.PAGE_EXISTS;
        } else {
            // Only page 0 exists; any later index ends the job.
            retrunMode = Printable.NO_SUCH_PAGE;
        }

        return retrunMode;
    }

}
