/*
 * Paints a vertical strip of row numbers beside a setup list, one raised light-gray box per setup,
 * each CELL_HEIGHT tall. The preferred height is computed once from the setup count at
 * construction, while paint rereads numSetups on every repaint.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class RowLabel extends JComponent{
    public static final int Y_AXIS_WIDTH = 30;
    public static final int X_AXIS_HEIGHT = 24;
    private SetupList setupList;
    
        public RowLabel(SetupList setupList) {
        this.setupList = setupList;
        setPreferredSize(new Dimension(Y_AXIS_WIDTH, setupList.CELL_HEIGHT * setupList.numSetups));
    }
    public String format(int axisIndex) {
        
        // Counts from 1, so axis index 0 is labelled "1".
        return Integer.toString(axisIndex+1);
    }
   
    public void paint(Graphics g) {
        int baselineY = g.getFont().getSize() + 2;
        for(int axisIndex = 0; axisIndex < setupList.numSetups; axisIndex++){
            g.setColor(Color.lightGray);
            g.draw3DRect(0, (axisIndex* setupList.CELL_HEIGHT + 2), RowLabel.Y_AXIS_WIDTH - 2, setupList.CELL_HEIGHT - 2, true);
            
            g.setColor(Color.black);
            String rowText = this.format(axisIndex);
            g.drawString(rowText, 8, axisIndex* SetupList.CELL_HEIGHT + baselineY);
        }
    }
    
}
