/*
 * Paints one raised 80-pixel header cell per grid location along the top of the MX grid, labelled
 * with the frame's formatX text.
 */
package com.weltatix.mx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Draws X headers along top of MX grid.
 * 
 */


 class XLabel extends JComponent {

	  public static final int X_AXIS_HEIGHT = 24;
	  public static final int Y_AXIS_WIDTH = 30;

  public XLabel(MxFrame grid) {
    this.grid = grid;

    // Width is 80 pixels per location; 10 locations give 800.
    setPreferredSize(new Dimension(80 * grid.numLocations, X_AXIS_HEIGHT));
  }

   public void paint(Graphics g) {
    int height = g.getFont().getSize() + 2;

    for (int i = 0; i < grid.numLocations; i++) {
    	g.setColor(Color.lightGray);
      // Cell i starts at 2 + i * 80 and is 78 wide, leaving a gap.
      g.draw3DRect(2 + i * 80, 0, 80 - 2, X_AXIS_HEIGHT - 2, true);
      g.setColor(Color.black);
      String str = grid.formatX(i);
      g.drawString(str, 24 + i * 80 , height);
    }
  }

  private MxFrame grid;
}
