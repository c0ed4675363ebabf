/*
 * Row header strip for a GridDfx: one raised 18-pixel cell per row, labelled by grid.formatY, and
 * each repaint also asks grid.footerFields to update its position.
 */
package com.weltatix.CMXcolor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

class DfxYLabel extends JComponent
{
	public static final int X_AXIS_HEIGHT = 24;
	public static final int Y_AXIS_WIDTH = 30;
	private GridDfx grid;
	
	public DfxYLabel(GridDfx grid)
	{
		super();
		this.grid = grid;
		// Rows are numReads divided by numCols in integer arithmetic, so 25 reads over 4 columns
		// give 6 rows and the remainder is dropped; numCols must be nonzero.
		setPreferredSize(new Dimension(Y_AXIS_WIDTH, 18*grid.numReads/grid.numCols));
	}
	public void paint(Graphics g)
	{
		int top = g.getFont().getSize() + 2;
		
		for (int i=0; i < grid.numReads/grid.numCols; i++)
		{
			g.setColor(Color.lightGray);
			g.draw3DRect(0, 2+i*18, Y_AXIS_WIDTH-2, 16, true);
			g.setColor(Color.black);
			g.drawString(grid.formatY(i), 8, i*18+top);
		}
		// Runs on every repaint of this strip, after the labels are drawn.
		grid.footerFields.updatePossition();
	}
}
