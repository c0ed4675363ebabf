/*
 * Paints one raised 18-pixel label cell per grid row down the side of the MX grid, labelled with
 * the frame's formatY text.
 */
package com.weltatix.mx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Draws Y headers along side of MX grid.
 * 
 */

 class YLabel extends JComponent {
  public static final int X_AXIS_HEIGHT = 24;
  public static final int Y_AXIS_WIDTH = 30;

  public YLabel(MxFrame grid) {
    this.grid = grid;

    // Height is 18 pixels per row; 100 rows give 1800.
    setPreferredSize(new Dimension(Y_AXIS_WIDTH, 18 * grid.numRows));
  }

  public void paint(Graphics g) {
    int height = g.getFont().getSize() + 2;

    for (int j = 0; j < grid.numRows; j++) {
      g.setColor(Color.lightGray);
      g.draw3DRect(0, 2 + j * 18, Y_AXIS_WIDTH-2, 18 - 2, true);
      g.setColor ( Color.black );
	  String str = grid.formatY(j);      
      // The baseline is the font size plus 2, shifted down 18 pixels for each row.
      g.drawString(str, 8, height + j*18 );
    }
  }

  private MxFrame grid;
}
