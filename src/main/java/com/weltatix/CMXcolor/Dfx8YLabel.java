/*
 * Draws a 30-pixel-wide column of raised 18-pixel cells, one per grid row (numReads / numCols),
 * each labelled by grid.formatY for that row.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class Dfx8YLabel extends JComponent
{
    public static final int X_AXIS_HEIGHT = 24;
    public static final int Y_AXIS_WIDTH = 30;
    private GridDfx8 grid;
    
    public Dfx8YLabel(GridDfx8 grid)
    {
        this.grid = grid;
        // The height is 18 pixels per row, so 40 reads in 4 columns give 180.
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
            g.drawString(grid.formatY(i), 8, y +(i * 18));
        }
        // Every repaint of this strip also asks the grid's footer fields to update their position.
        grid.footerFields.updatePossition();
    }
}
