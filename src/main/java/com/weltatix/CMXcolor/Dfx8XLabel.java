/*
 * Draws a horizontal strip of raised 80-pixel cells, one per grid column, each labelled by
 * grid.formatX for that column. The preferred width is 80 pixels per column, so 5 columns ask for
 * 400.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class Dfx8XLabel extends JComponent
{
    public static final int X_AXIS_HEIGHT = 24;
    public static final int Y_AXIS_WIDTH = 30;
    private GridDfx8 grid;
    
    public Dfx8XLabel(GridDfx8 grid)
    {
        this.grid = grid;
        this.setPreferredSize(new Dimension((80 * grid.numCols), X_AXIS_HEIGHT));
    }
    
    public void paint(Graphics g)
    {
        int y = g.getFont().getSize()+2, x = 0;
        
        for(int i = 0; i < grid.numCols; i++)
        {
            g.setColor(Color.lightGray);
            g.draw3DRect(2+(i * 80), x, 80-2, X_AXIS_HEIGHT-2, true);
            g.setColor(Color.black);
            g.drawString(grid.formatX(i), 34 +(i * 80), y);
        }
    }
}
