/*
 * Draws the column header strip for a grid: one raised 80-pixel box per grid column, each labelled
 * with the grid's formatX text. The preferred width grows by 80 for every column.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class XLabel extends JComponent
{
    public static final int    X_AXIS_HEIGHT  = 24;
    public static final int    Y_AXIS_WIDTH   = 30;

    private Grid              gridModel;
    
    public XLabel(Grid model)
    {
        gridModel = model;
        setPreferredSize(new Dimension(80 * model.numCols,
        X_AXIS_HEIGHT));
    }
    
    public void paint(Graphics g)
    {
        int x,
        y, j;

        // The text baseline sits 2 pixels below the font size, so the label fits inside the
        // 24-pixel strip.
        y = g.getFont().getSize() + 2;

        for (j = 0; j < gridModel.numCols; j++)
        {
            x = 2 + j * 80;
            g.setColor(Color.lightGray);
            g.draw3DRect(x, 0, 80 - 2, X_AXIS_HEIGHT
                    - 2, true);
            g.setColor(Color.black);
            // The 32-pixel offset places the label near the middle of the 80-pixel box.
            g.drawString(gridModel.formatX(j), x + 32, y);
        }
    }
}
