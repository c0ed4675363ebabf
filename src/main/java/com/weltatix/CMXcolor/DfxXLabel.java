/*
 * Column header strip for a GridDfx: one raised cell 80 pixels wide per grid column, labelled by
 * grid.formatX for that column index.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class DfxXLabel extends JComponent
{
	public static final int X_AXIS_HEIGHT = 24;
	public static final int Y_AXIS_WIDTH = 30;
	private GridDfx grid;

	public DfxXLabel(GridDfx grid)
	{
		super();
		this.grid = grid;
		setPreferredSize(new Dimension(80*grid.numCols, X_AXIS_HEIGHT));
	}
	
	public void paint(Graphics g)
	{
		// The baseline is the font size plus 2 pixels, and each label starts 34 pixels into its
		// cell.
		int top = g.getFont().getSize() + 2;
		
		for (int i=0; i < grid.numCols; i++)
		{
			g.setColor(Color.lightGray);
			g.draw3DRect(2+i*80, 0, 80-2, 22, true);
			g.setColor(Color.black);
			g.drawString(grid.formatX(i), 34+i*80, top);
		}
	}
}
