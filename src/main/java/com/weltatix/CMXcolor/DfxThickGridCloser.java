/*
 * Keeps the reading windows listed in a grid's openLocs in step with the grid's own internal
 * frame: closing the grid disposes every listed window and empties the list, iconifying hides them
 * and deiconifying shows them again without changing the list.
 */
package com.weltatix.CMXcolor;

import java.util.Enumeration;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

class DfxThickGridCloser implements InternalFrameListener
{
	GridDfx grid;
	
	public DfxThickGridCloser(GridDfx grid)
	{	
		super();
		this.grid = grid;
	}
	public void internalFrameClosing(InternalFrameEvent e)
	{
		while (!grid.openLocs.isEmpty())
		{
			// Each pass takes the last entry and removes it before disposing its frame, so the
			// list shrinks every time and the loop ends once it is empty.
			ReadingDfxThick current = (ReadingDfxThick) grid.openLocs.lastElement();
			grid.openLocs.removeElement(current);
			current.frame.dispose();
		}
	}
	public void internalFrameClosed(InternalFrameEvent e){}
	public void internalFrameOpened(InternalFrameEvent e){}
	public void internalFrameIconified(InternalFrameEvent e)
	{
		Enumeration openE = grid.openLocs.elements();
		
		while (openE.hasMoreElements() )
		{
			ReadingDfxThick current = (ReadingDfxThick)openE.nextElement();
			current.frame.setVisible(false);
		}
	}
	public void internalFrameDeiconified(InternalFrameEvent e)
	{
		Enumeration openE = grid.openLocs.elements();
		
		while (openE.hasMoreElements() )
		{
			ReadingDfxThick current = (ReadingDfxThick)openE.nextElement();
			current.frame.setVisible(true);
		}
	}
	public void internalFrameActivated(InternalFrameEvent e){}
	public void internalFrameDeactivated(InternalFrameEvent e){}
}
