/*
 * Paints the row labels beside a grid of readings: one raised box, 18 pixels tall, per row, for
 * numReads / numCols rows, each showing the text grid.formatSeq returns for that row index. The
 * preferred height is set once at construction, so it doesn't follow later changes to numReads or
 * numCols.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

//----------------------------------------------------------------------------------------
//
class DfxSeqLabel extends JComponent
  {
  public static final int X_AXIS_HEIGHT   = 24;
  public static final int Y_AXIS_WIDTH    = 80;

  private GridDfx grid;

  //--------------------------------------------------------------------------------------
  //
  public DfxSeqLabel (GridDfx grid)
    {
    this.grid = grid;
    setPreferredSize (new Dimension (Y_AXIS_WIDTH, (18*grid.numReads)/grid.numCols));
    }

  //--------------------------------------------------------------------------------------
  //
  public void paint (Graphics g)
    {
    int offset = 2;
    // Each row's text baseline sits the font size plus 2 pixels below that row's top.
    int fontSize = g.getFont ().getSize () + offset;

    for (int r = 0; r < (grid.numReads)/grid.numCols; r++)
      {
      g.setColor (Color.lightGray);
      g.draw3DRect (0, 0+r*18+offset, Y_AXIS_WIDTH-2, 18-offset, true);

      g.setColor (Color.black);
      g.drawString (grid.formatSeq (r), 8, r*18 + fontSize);
      }
    }
  }
//----------------------------------------------------------------------------------------
