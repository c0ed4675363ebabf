/*
 * Row header strip: its height and its box count are numReads / numCols, using integer division,
 * so 100 readings in 10 columns give 10 rows and 180 pixels, and a partial last row gets no label.
 */
package com.weltatix.mvx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Row header strip with one 18-pixel cell per row of readings, numReads/numCols rows.
 */
class YLabel extends JComponent {
  public static final int Y_AXIS_WIDTH = 30;

  private Grid gridModel;

  public YLabel(Grid model) {
    gridModel = model;
    setPreferredSize(new Dimension(Y_AXIS_WIDTH, (Grid.CELL_HEIGHT * model.numReads) / model.numCols));
  }

  public void paint(Graphics g) {
    int baselineY = g.getFont().getSize() + 2;
    for (int j = 0; j < gridModel.numReads / gridModel.numCols; j++) {
      int y = 2 + j * Grid.CELL_HEIGHT;
      g.setColor(Color.lightGray);
      g.draw3DRect(0, y, Y_AXIS_WIDTH - 2, Grid.CELL_HEIGHT - 2, true);
      g.setColor(Color.black);
      // The text baseline is measured from the cell top at j * CELL_HEIGHT, while the box above
      // starts 2 pixels lower.
      g.drawString(gridModel.formatY(j), 8, j * Grid.CELL_HEIGHT + baselineY);
    }
  }
}
