/*
 * Lays out a grid of readings for printing as a multi-page report. Page 0 holds run details,
 * statistics and an optional color legend, and each later page holds one rectangular tile of the
 * grid. The constructor makes a rough page-count estimate. When print renders page 0, it
 * recomputes the tiling from font metrics and stores rows and columns per page in fields that the
 * grid pages then read. The x and y fields are a shared drawing cursor that each drawing method
 * resets to the imageable origin and advances as it writes. Readings are taken from the grid in
 * row-major order, index = column + row * numCols.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintGrid implements Pageable, Printable {
    private int numPages;
    private Grid grid;
    private PageFormat pageFormat;
    /**
     * Drawing cursor shared by the drawing methods; each method resets it to the page's imageable
     * origin before advancing it.
     */
    private int x, y;
    /**
     * Both stay zero until page 0 of print sets them, and getNumberOfPages tests rowsPerPage for
     * exactly that.
     */
    private int colsPerPage, rowsPerPage;
    private int totalCols, totalRows;
    private int pagesDown, pagesAcross;
    /**
     * Stays zero until drawReportInfo first runs.
     */
    private int titleFontSize;
    private int cellWidth; // width of the row label column
    private Font smallFont = new Font("Helvetica", Font.PLAIN, 8);
    private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);

    public PrintGrid(Grid g) {
        this.grid = g;
        this.pageFormat = new PageFormat();
        // The estimate assumes at most 11 columns and 61 rows per page. For example, 25 columns
        // and 500 readings give 3 pages across, 20 rows, 1 page down, and 4 pages counting the
        // report page. Page 0 of print replaces these figures.
        pagesAcross = 1 + g.numCols / 11; // 11 columns per page max
        totalCols = g.numCols;
        // Integer division drops any readings that do not fill a whole row.
        totalRows = g.numReads / g.numCols;
        pagesDown = 1 + totalRows / 61; // 61 rows per page max
        // The leading 1 counts the report page that comes before the grid tiles.
        this.numPages = 1 + pagesAcross * pagesDown;
    }

    private void drawHeader(Graphics g, PageFormat pf, int pageIndex) {
        int x = (int)pf.getImageableX();
        int y = (int)pf.getImageableY();
        this.x = x;  this.y = y;
        
        /* page number and title */
        g.setFont(this.titleFont);
        FontMetrics fm = g.getFontMetrics();
        // The baseline moves down one line height so the text sits inside the imageable area
        // instead of rising above its top.
        this.y += fm.getHeight();
        String str = Main.res.getString("LB_Page") + " " + (pageIndex+1) + Main.res.getString("LB_of") + " " + this.numPages;
        // Right-aligns the page label by starting it its own width left of the imageable area's
        // right edge; the title shares the same baseline at the left edge.
        g.drawString(str, (int)(pf.getImageableX()+pf.getImageableWidth()-fm.stringWidth(str)), this.y);
        g.drawString("Log Report for: " + grid.nameLog, this.x, this.y);
    }

    /**
     * Draws page 0 top to bottom, advancing this.y one line per entry, with labels at the local x
     * and values at this.x.
     */
    private void drawReportInfo(Graphics g, PageFormat pf, int pageIndex) {
        int x = (int)pf.getImageableX();
        int y = (int)pf.getImageableY();
        this.x = x;  this.y = y;
        
        g.setFont(this.titleFont);
        FontMetrics fm = g.getFontMetrics();
        int textHeight = fm.getHeight();

        /* page number and title */
        String str = Main.res.getString("LB_Page") + " " + (pageIndex+1) + Main.res.getString("LB_of") + " " + this.numPages;
        // Records the title size, which print's page-0 row count and the grid pages'
        // 2*titleFontSize header offset both read.
        titleFontSize = this.titleFont.getSize();
        this.y += titleFontSize;
        g.drawString(str, (int)(pf.getImageableX()+pf.getImageableWidth()-fm.stringWidth(str)), this.y);
        g.drawString("Log Report for: " + grid.nameLog, this.x, this.y);
        this.y += textHeight;
            
        /* run report info: labels at x, values at this.x */
        g.setFont(this.smallFont);
        // fm was taken while the title font was set, so vertSep and the label widths below are
        // measured in the 12-point font even though the text is drawn in the 8-point one.
        int vertSep = fm.getHeight() ;
        x += 10 ;
        str = Main.res.getString("LB_Job_Name");
        this.y += vertSep ;
        // Values start where the job-name label ends; the date and operator values reuse this
        // column.
        this.x = x + fm.stringWidth(str) ;
        g.drawString(str, x, this.y) ;
        g.drawString(grid.jobName, this.x, this.y) ;
        str = Main.res.getString("LB_Date");
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(grid.date, this.x, this.y) ;
        str = Main.res.getString("LB_Operator");
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(grid.operator, this.x, this.y) ;
        str = Main.res.getString("LB_Comments");
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        // The value column moves to the end of the comments label, and the further comment lines
        // and every statistics value below use that column.
        this.x = x + fm.stringWidth(str) ;
        g.drawString(grid.commentOne, this.x, this.y) ;
        str = grid.commentTwo ;
        this.y += vertSep ;
        g.drawString(str, this.x, this.y) ;
        str = grid.commentThree ;
        this.y += vertSep ;
        g.drawString(str, this.x, this.y) ;
        str = grid.commentFour ;
        this.y += vertSep ;
        g.drawString(str, this.x, this.y) ;

        /* statistics */
        this.y += vertSep ;        
        str = Main.res.getString("LB_Units") ;
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        // The units text follows Main.isMetric, matching how Main.formatLength is expected to show
        // the lengths below.
        str = (Main.isMetric) ? Main.res.getString("STAT_Millimeters") : Main.res.getString("STAT_Inches") ;
        g.drawString(str, this.x, this.y);
        str = Main.res.getString("STAT_Mean") ;
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(Main.formatLength(grid.stats.mean), this.x, this.y);
        str = Main.res.getString("STAT_Std_Dev") ;
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(Main.formatLength(grid.stats.stdDev), this.x, this.y);
        str = Main.res.getString("STAT_Maximum") ;
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(Main.formatLength(grid.stats.max), this.x, this.y) ;
        str = Main.res.getString("STAT_Minimum") ;
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(Main.formatLength(grid.stats.min), this.x, this.y) ;
        str = Main.res.getString("STAT_Readings") ;
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(Integer.toString(grid.stats.numReads), this.x, this.y) ;
        str = Main.res.getString("STAT_Clear") ;
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(Integer.toString(grid.stats.numClears), this.x, this.y) ;
        str = Main.res.getString("STAT_Obstructs") ;
        this.y += vertSep ;
        g.drawString(str, x, this.y) ;
        g.drawString(Integer.toString(grid.stats.numObstructs), this.x, this.y) ;

        if (grid.isColored) {
            this.y += vertSep ;
            this.y += vertSep ;
            this.y += vertSep ;
            g.drawString(Main.res.getString("BT_Color") + ":", x, this.y) ;
            this.y += vertSep ;
            g.setColor(grid.breakpointPanel.colors[0].darker());
    
            /* color legend: breakpoint value and its color swatch */
            for (int i=0; i<grid.breakpointPanel.NUM_BREAKS; i++) {
                g.setColor(Color.black);
                // Entry 0 labels the over-range color; the other entries print their breakpoint
                // value, indented by spaces.
                if (i == 0) {
                    g.drawString(Main.res.getString("LB_Over_Range"), x, this.y);
                } else {
                    g.drawString("        " + Main.formatLength(grid.breakpointPanel.vals[i]), x, this.y);
                }
                g.setColor(grid.breakpointPanel.colors[i].darker());
                // Each swatch is a square vertSep-6 wide in the value column, raised half a line
                // so it sits beside its text.
                g.fillRect(this.x, this.y-vertSep/2, vertSep-6, vertSep-6);
                this.y += vertSep ;
            }
        }
    }

    /**
     * Page 0 recomputes the layout, and the grid pages rely on the values it sets, so page 0 must
     * be printed before any other page. getNumberOfPages reports an unknown count until then.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (pageIndex == 0) {
            int x = (int)pf.getImageableX();
            int y = (int)pf.getImageableY();
            
            /* work out how many rows and columns fit on a page */
            g.setFont(this.smallFont);
            FontMetrics fm = g.getFontMetrics();
            // Rows per page is the usable height, less room for the title, divided by the
            // small-font line height. On the first page-0 call titleFontSize is still zero,
            // because drawReportInfo sets it only afterwards.
            rowsPerPage = (int)((pf.getImageableHeight() - 2*titleFontSize) / fm.getHeight()) ;
            // Uses the small-font width of a sample label as the width budget for each column.
            colsPerPage = (int)(pf.getImageableWidth() / fm.stringWidth("WOBST_W"));

            // One row and one column are given up for the headers. For example, 700 points of
            // height at 10 points a line gives 70, then 69 reading rows.
            rowsPerPage = rowsPerPage - 1 ;
            colsPerPage = colsPerPage - 1 ;
            // Ceiling division: 25 columns at 10 per page give (25+9)/10 = 3 pages across.
            pagesAcross = (grid.numCols + colsPerPage - 1) / colsPerPage;
            totalCols = grid.numCols;
            totalRows = grid.numReads / grid.numCols;
            pagesDown = (totalRows + rowsPerPage - 1) / rowsPerPage;
            // Overwrites the constructor's estimate, so any index from this count upward gets
            // NO_SUCH_PAGE.
            this.numPages = 1 + pagesAcross * pagesDown;

            drawReportInfo(g, pf, pageIndex);
            return Printable.PAGE_EXISTS;
            
        } else if (pageIndex < this.numPages) {
            // Grid pages use rowsPerPage, colsPerPage, pagesAcross and titleFontSize as page 0
            // left them.
            drawHeader(g, pf, pageIndex);

            /* grid info */
            g.setFont(this.smallFont);
            FontMetrics fm = g.getFontMetrics();
            cellWidth = fm.stringWidth("WWWW");
            int x = (int)pf.getImageableX();
            int y = (int)pf.getImageableY();

            /* cell size from the page layout */
            int cellHeight = (int) (pf.getImageableHeight() / (1.0+rowsPerPage));
            // This local cellWidth is the data cell width and shadows the field, so this.cellWidth
            // (the label width, measured above) and cellWidth mean different things below.
            int cellWidth = (int) (pf.getImageableWidth()  / (1.0+colsPerPage));
            
            /* draw the grid readings */
            int colStart = ((pageIndex-1) % pagesAcross) * colsPerPage;
            int colEnd = (1 + (pageIndex-1) % pagesAcross) * colsPerPage;
            // The last band across or down is clipped to the grid's real size.
            if (colEnd > totalCols) colEnd = totalCols;
            int rowStart = ((pageIndex-1) / pagesAcross) * rowsPerPage;
            int rowEnd = (1 + (pageIndex-1) / pagesAcross) * rowsPerPage;
            if (rowEnd > totalRows) rowEnd = totalRows;
            
            this.x = x + this.cellWidth; // have room to draw sequence number
            // Reading rows start below the title area and one cell-high column header row.
            this.y = y + 2*this.titleFontSize + cellHeight;             // leave room for the column header row
            for (int j=rowStart; j<rowEnd; j++) {
                // x returns to just past the label column at the start of every row.
                this.x = x + this.cellWidth ; // have room to draw sequence number
                for (int i=colStart; i<colEnd; i++) {
                    Color tempColor;
                    double currVal = grid.getCurrVal(i + (j*grid.numCols));
                    // Values equal to -10000, or at or below -100000, are drawn black instead of
                    // colored.
                    if (grid.isColored && currVal != -10000 && currVal > -100000) {
                        g.setColor(grid.breakpointPanel.colors[0].darker());
                        // Every k where currVal is below vals[k] overrides the color, so the
                        // highest such index wins; colors[0] stays if none match.
                        for (int k=0; k<grid.breakpointPanel.NUM_BREAKS; k++) {
                            if (currVal < grid.breakpointPanel.vals[k]) 
                            g.setColor(grid.breakpointPanel.colors[k].darker());
                        }
                    } else {
                        g.setColor(Color.black);
                    }
                    // Log type 1 draws one cell per reading. Other types skip one label width and
                    // then draw four cells per reading: material, coat, max and min.
                    if (grid.logType == 1) {
                        g.drawString(Main.formatLength(grid.getCurrVal(i + (j*grid.numCols))), this.x + this.cellWidth/2 - 2, this.y + cellHeight - 2);
                        // The border is drawn in gray after the text; the next cell's color is
                        // chosen again at the top of the loop.
                        g.setColor(Color.lightGray);
                        g.drawRect(this.x, this.y, cellWidth, cellHeight);
                        this.x += cellWidth ;
                    } else {
                        this.x += this.cellWidth;
                        // tempColor keeps the breakpoint color so each of the four values is drawn
                        // in it after the gray borders in between.
                        tempColor = g.getColor();
                        g.drawString(Main.formatLength(grid.getMatlVal(i + (j*grid.numCols))), this.x+12, this.y + cellHeight - 2);
                        g.setColor(Color.lightGray);
                        g.drawRect(this.x, this.y, cellWidth, cellHeight);
                        this.x += cellWidth;
                        g.setColor(tempColor);
                        g.drawString(Main.formatLength(grid.getCoatVal(i + (j*grid.numCols))), this.x+12, this.y + cellHeight - 2);
                        g.setColor(Color.lightGray);
                        g.drawRect(this.x, this.y, cellWidth, cellHeight);
                        this.x += cellWidth;
                        g.setColor(tempColor);
                        g.drawString(Main.formatLength(grid.getMaxVal(i + (j*grid.numCols))), this.x+12, this.y + cellHeight - 2);
                        g.setColor(Color.lightGray);
                        g.drawRect(this.x, this.y, cellWidth, cellHeight);
                        this.x += cellWidth;
                        g.setColor(tempColor);
                        g.drawString(Main.formatLength(grid.getMinVal(i + (j*grid.numCols))), this.x+12, this.y + cellHeight - 2);
                        g.setColor(Color.lightGray);
                        g.drawRect(this.x, this.y, cellWidth, cellHeight);
                        this.x += cellWidth;
                    }
                }
                this.y += cellHeight;
            }

            /* draw the X header */
            g.setColor(Color.black);
            this.x = x + this.cellWidth;
            this.y = y + 2*this.titleFontSize;
            for (int i=colStart; i<colEnd; i++) {
                if (grid.logType == 1) {
                    g.drawString(grid.formatX(i), this.x + 2 + this.cellWidth/2, this.y + cellHeight - 2);
                    g.drawRect(this.x, this.y, cellWidth, cellHeight);
                    this.x += cellWidth;
                } else {
                    this.x += this.cellWidth;
                    g.drawString("Matl Read", this.x + 2, this.y + cellHeight - 2);
                    g.drawRect(this.x, this.y, cellWidth, cellHeight);
                    this.x += cellWidth;
                    g.drawString("Coat Read", this.x + 2, this.y + cellHeight - 2);
                    g.drawRect(this.x, this.y, cellWidth, cellHeight);
                    this.x += cellWidth;
                    g.drawString("Max Read", this.x + 2, this.y + cellHeight - 2);
                    g.drawRect(this.x, this.y, cellWidth, cellHeight);
                    this.x += cellWidth;
                    g.drawString("Min Read", this.x + 2, this.y + cellHeight - 2);
                    g.drawRect(this.x, this.y, cellWidth, cellHeight);
                    this.x += cellWidth;
                }
            }

            /* draw the Y header */
            this.x = x;
            // Row labels start one header row below the title area, level with the first reading
            // row.
            this.y = y + 2*this.titleFontSize + cellHeight;
            for (int i=rowStart; i<rowEnd; i++) {
                if (grid.logType == 1) {
                    g.drawString(grid.formatY(i), this.x + this.cellWidth/2 - 2, this.y + cellHeight - 2);
                    g.drawRect(this.x, this.y, this.cellWidth, cellHeight);
                    this.y += cellHeight;
                } else {
                    g.drawString(grid.formatSeq(i), this.x + this.cellWidth/2 - 2, this.y + cellHeight - 2);
                    // The box is twice the label width, covering the extra gap each reading row
                    // leaves before its four cells.
                    g.drawRect(this.x, this.y, this.cellWidth*2, cellHeight);
                    this.y += cellHeight;
                }
            }
            return Printable.PAGE_EXISTS;
        } else {
            return Printable.NO_SUCH_PAGE;
        }
    }

    public int getNumberOfPages() {
        // rowsPerPage becomes positive only after page 0 is laid out, so before then the count is
        // reported as unknown.
        return rowsPerPage > 0 ? this.numPages : Pageable.UNKNOWN_NUMBER_OF_PAGES;
    }

    public PageFormat getPageFormat(int pageIndex) {
        // Returns the same default PageFormat for every index; print lays out against whichever
        // PageFormat it is handed.
        return this.pageFormat;
    }

    public Printable getPrintable(int pageIndex) {
        // Every page goes through this object's print method.
        return this;
    }
}
