/*
 * Column header strip for a scroll pane over the grid: its preferred width gives each column one
 * CELL_WIDTH, and paint draws a raised box with the formatX label for each column.
 */
package com.weltatix.mvx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Column header strip with one 80-pixel cell per grid column, each labeled by formatX.
 */
class XLabel extends JComponent {
  public static final int X_AXIS_HEIGHT = 24;

  private Grid gridModel;

  public XLabel(Grid model) {
    gridModel = model;
    setPreferredSize(new Dimension(Grid.CELL_WIDTH * model.numCols, X_AXIS_HEIGHT));
  }

  public void paint(Graphics g) {
    // The baseline sits at the font size plus 2 from the top, e.g. 14 for a 12-point font, inside
    // the 24-pixel strip.
    int y = g.getFont().getSize() + 2;
    for (int j = 0; j < gridModel.numCols; j++) {
      // Boxes start 2 pixels in and are 2 pixels narrower than the cell, leaving a gap between
      // neighbours.
      int x = 2 + j * Grid.CELL_WIDTH;
      g.setColor(Color.lightGray);
      g.draw3DRect(x, 0, Grid.CELL_WIDTH - 2, X_AXIS_HEIGHT - 2, true);
      g.setColor(Color.black);
      g.drawString(gridModel.formatX(j), x + 32, y);
    }
  }
}
