/*
 * Draws a fixed-width strip of raised cells, one per grid row, each holding the grid's sequence
 * label for that row.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class Dfx8SeqLabel extends JComponent
{
    public static final int X_AXIS_HEIGHT = 24;
    public static final int Y_AXIS_WIDTH = 80;
    private GridDfx8 grid;
    
    public Dfx8SeqLabel(GridDfx8 grid)
    {
        this.grid = grid;
        // Height is 18 pixels per row, with rows = numReads / numCols, so 40 reads in 4 columns
        // give 180.
        this.setPreferredSize(new Dimension(Y_AXIS_WIDTH, (((18 * grid.numReads) / grid.numCols))));
    }
    
    public void paint(Graphics g)
    {
        int y = g.getFont().getSize()+2, x = 0;
        
        for(int i = 0; i < grid.numReads / grid.numCols; i++)
        {
            g.setColor(Color.lightGray);
            g.draw3DRect(x, 2 +(i * 18), Y_AXIS_WIDTH-2, 18-2, true);
            g.setColor(Color.black);
            // The text baseline sits font size plus 2 pixels below the top of each 18-pixel step.
            g.drawString(grid.formatSeq(i), 8, y +(i * 18));
        }
    }
}
