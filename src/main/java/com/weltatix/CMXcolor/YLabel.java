/*
 * Draws the row labels for a grid as raised 18-pixel boxes in a 30-pixel-wide strip, each labelled
 * with formatY. There is one row per numReads/numCols, so the readings fill the columns row by
 * row.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class YLabel extends JComponent
{
    public static final int    X_AXIS_HEIGHT  = 24;
    public static final int    Y_AXIS_WIDTH   = 30;

    private Grid              gridModel;
    
    public YLabel(Grid model)
    {
        gridModel = model;
        // The height uses integer division. For example, 100 readings in 8 columns give 1800/8 =
        // 225 pixels, while paint draws 100/8 = 12 rows, which is 216 pixels.
        setPreferredSize(new Dimension(Y_AXIS_WIDTH,
        (18 * model.numReads) / model.numCols));
    }
    
    public void paint(Graphics g)
    {
        int baselineY, y, j;

        int font_height = g.getFont().getSize();
        
        baselineY = font_height + 2;

        // one row per column's worth of readings
        for (j = 0; j < gridModel.numReads/gridModel.numCols; j++)
        {
            y = 2 + j * 18;
            g.setColor(Color.lightGray);
            g.draw3DRect(0, y, Y_AXIS_WIDTH - 2,
            18 - 2, true);
            g.setColor(Color.black);
            // The label baseline is offset from the row top by font size plus 2, matching the box
            // drawn at 2 + j*18.
            g.drawString(gridModel.formatY(j), 8, j * 18 + baselineY);
        }
    }
}
