/*
 * Paints a vertical strip of sequence labels beside a Grid, one raised light-gray box per row with
 * text from Grid.formatSeq. The row count is numReads/numCols in integer division, so any
 * remainder is dropped, and it is used both for the preferred height and in paint.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class SeqLabel extends JComponent{
    public static final int Y_AXIS_WIDTH = 80;
    public static final int X_AXIS_HEIGHT = 24;
    private Grid grid;
    
    public SeqLabel(Grid grid) {
        this.grid = grid;
        setPreferredSize(new Dimension(Y_AXIS_WIDTH, Grid.CELL_HEIGHT * grid.numReads/grid.numCols));
    }
    
    public void paint(Graphics g) {
        int baselineY = g.getFont().getSize() + 2;
        for(int axisIndex = 0; axisIndex < grid.numReads/grid.numCols; axisIndex++){
            g.setColor(Color.lightGray);
            g.draw3DRect(0, (axisIndex * Grid.CELL_HEIGHT + 2), SeqLabel.Y_AXIS_WIDTH - 2, Grid.CELL_HEIGHT - 2, true);
            
            g.setColor(Color.black);
            String seqText = grid.formatSeq(axisIndex);
            g.drawString(seqText, 8, axisIndex* Grid.CELL_HEIGHT + baselineY);
        }
       
        
    }


    
}
