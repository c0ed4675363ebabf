/*
 * Prints a setup list as a one-page table: a title row with the list name and page counter, then a
 * grid with a narrow number column and two wider columns for each setup's name and note. print
 * does all of the drawing itself for page 0 and shrinks the row height so the whole list fits the
 * imageable height. Names and notes come from setup8List when that array is non-null, otherwise
 * from setupList, and deleted setups appear as empty cells. Like the other print classes, it
 * reports one page with a default PageFormat and returns itself as the Printable.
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

public class PrintSetupList implements Pageable, Printable {
private int pageCount;
private SetupList setupList;
private PageFormat pageFormat;
/**
 * A 7-point font keeps table text inside the small rows.
 */
private Font smallFont = new Font("Helvetica", Font.PLAIN, 7);
private Font titleFont = new Font("Helvetica", Font.PLAIN, 12);
/**
 * columns, rows and cellWidth are fields but are recomputed on every print call.
 */
private int x,y,columns,rows,spare3,spare4,spare5,spare6,titleSize,cellWidth;
    public PrintSetupList(SetupList s) {
        setupList = s;
        pageFormat = new PageFormat();
        pageCount=1;
    }
    private void drawPage(Graphics g, PageFormat pageFormat, int pageNum) {
        int lineSkip,startx;
        String pageNo;
        FontMetrics metrics;
        x = (int)pageFormat.getImageableX();
        y = (int)pageFormat.getImageableY();

        g.setFont(titleFont);
        metrics = g.getFontMetrics();
        lineSkip = metrics.getHeight();
        pageNo = Main.res.getString("LB_Page")+" "+(pageNum + 1) + 
                                         Main.res.getString("progD_of")+" "+pageCount;
        titleSize = titleFont.getSize();
        y += titleSize;
        g.drawString(pageNo, (int)(pageFormat.getImageableX() + pageFormat.getImageableWidth() - metrics.stringWidth(pageNo)), y);
        g.drawString(Main.res.getString("LB_Setup_List")+setupList.name, x, y);
        y+=lineSkip;
        g.setFont(smallFont);
        lineSkip = metrics.getHeight();
        startx = x + 10;
    }
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        String pageNo;
        FontMetrics metrics;
        int lineSkip,i,temp,columnWidth,rowHeight,startY,pg;

        if (pageIndex==0) {
            x = (int)pageFormat.getImageableX();
            y = (int)pageFormat.getImageableY();
            startY = y;
            g.setFont(titleFont);
            metrics = g.getFontMetrics();
            lineSkip = metrics.getHeight();
            pageNo = Main.res.getString("LB_Page")+" "+(pageIndex + 1) + 
                                         Main.res.getString("LB_of")+pageCount;
            titleSize = titleFont.getSize();
            y += titleSize;
            g.drawString(pageNo,(int)(pageFormat.getImageableX() + pageFormat.getImageableWidth() - metrics.stringWidth(pageNo)),y);
            g.drawString(Main.res.getString("LB_Setup_List")+setupList.name,x,y);
            y+=lineSkip;
            temp = x + 10;
            g.setFont(smallFont);
            metrics = g.getFontMetrics();
            // Width of "WWWW" in the small font; used as the width of the number column and as the
            // inset before the text columns.
            cellWidth=metrics.stringWidth("WWWW");
            columns = 3;
            // rows is how many small-font lines fit below two title heights. rowHeight then splits
            // the whole imageable height into rows + 1 bands (setups + 1 if more), so every setup
            // fits. For example, height 648, title 12 and line height 9 give rows = 624/9 = 69 and
            // rowHeight = 648/70 = 9.
            rows = (int)(((pageFormat.getImageableHeight() - 2 * titleSize)/metrics.getHeight()));
            
            rowHeight  = (int)(pageFormat.getImageableHeight()/(1.0 + Math.max(rows, setupList.numSetups)));
            // The imageable width is divided by columns + 1, which is 4, so a width of 468 gives
            // 117-point columns, of which two are drawn.
            columnWidth  =  (int)(pageFormat.getImageableWidth()/(1+columns));
                
            pg = pageIndex-1;
                
            x = temp + cellWidth;
            // The header row sits at startY + 2*titleSize, and data rows begin one rowHeight below
            // it.
            y = startY + 2*titleSize + rowHeight;
            for (i = 0 ; i<setupList.numSetups ; i++){
                // Each row restarts at the first text column, just right of the number column.
                x = temp+cellWidth;
                for (int j=0 ; j<2 ; j++){
                    g.setColor(Color.black);
                    // The baseline at y + rowHeight - 2 keeps text 2 points above the cell's
                    // bottom border; a deleted setup prints an empty string, but its cell is still
                    // outlined.
                    g.drawString(setupList.setup8List != null // style 11 fills setup8List
                                 ? (setupList.setup8List[i].isDeleted? "" : (j==0? setupList.setup8List[i].name : setupList.setup8List[i].note))
                                 : (setupList.setupList[i].isDeleted? "" : (j==0? setupList.setupList[i].name : setupList.setupList[i].note)),
                                 x+(cellWidth/2)-2, y+rowHeight-2);
                    // Data cell borders are light gray; the setColor call after the loop restores
                    // black for the header and number cells.
                    g.setColor(Color.lightGray);
                    g.drawRect(x,y,columnWidth,rowHeight);
                    x += columnWidth;
                }
                y += rowHeight;
            }
                
            g.setColor(Color.black);
            x=temp+cellWidth;
            y=startY + 2*titleSize;
            for (i=0 ; i<2 ; i++){
                // Header labels go in the row just above the first data row, with the same
                // baseline offset.
                g.drawString(i==0?Main.res.getString("LB_Setup_Name"):Main.res.getString("LB_Note"),2+x+(cellWidth/2),y+rowHeight-2);
                g.drawRect(x,y,columnWidth,rowHeight);
                x += columnWidth;
            }
            x=temp;
            y=startY + 2*titleSize + rowHeight;
            for (i = 0 ; i<setupList.numSetups+0 ; i++){
                // Row numbers count from 1, matching position i in the list, including deleted
                // entries.
                g.drawString(Integer.toString(i+1),x+(cellWidth/2)-2,y+rowHeight-2);
                    // Center-adjust amount is manually tuned
                g.drawRect(x,y,cellWidth,rowHeight);
                y += rowHeight;
            }
            // Page 0 always exists; any higher index returns NO_SUCH_PAGE.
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
    public Printable getPrintable(int pageIndex) {
        return this;
    }
}
