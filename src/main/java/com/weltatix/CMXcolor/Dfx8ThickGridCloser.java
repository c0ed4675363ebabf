/*
 * Keeps the grid's open reading windows in step with the grid's internal frame. Closing the frame
 * disposes every reading window and empties grid.openLocs; iconifying hides them and deiconifying
 * shows them again. The list is shared with the grid, and each entry is cast to ReadingDfx8Thick.
 */
package com.weltatix.CMXcolor;

import java.util.Enumeration;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

class Dfx8ThickGridCloser implements InternalFrameListener
{
	GridDfx8 grid;
	public Dfx8ThickGridCloser(GridDfx8 grid)
	{
		this.grid = grid;
	}   
    public void internalFrameClosing(InternalFrameEvent e)
    {
        // Takes the last entry, removes it, then disposes its frame, repeating until the list is
        // empty so each window is disposed once.
        while(!grid.openLocs.isEmpty())
        {
           ReadingDfx8Thick temp = (ReadingDfx8Thick)grid.openLocs.lastElement();
           grid.openLocs.removeElement(temp);
           temp.frame.dispose();
        }
    }   
    public void internalFrameClosed(InternalFrameEvent e)
    {
    }    
    public void internalFrameOpened(InternalFrameEvent e) 
    {	
    }   
    public void internalFrameIconified(InternalFrameEvent e) 
    {
        // Iterates without removing, so the list keeps its entries and the same windows reappear
        // on deiconify.
        Enumeration enumeration = grid.openLocs.elements();
        while(enumeration.hasMoreElements())
        {
        	 ReadingDfx8Thick temp = (ReadingDfx8Thick)enumeration.nextElement();
					temp.frame.setVisible(false);
        }
    }   
    public void internalFrameDeiconified(InternalFrameEvent e) 
    {
        Enumeration enumeration = grid.openLocs.elements();
        while(enumeration.hasMoreElements())
        {
        	 ReadingDfx8Thick temp = (ReadingDfx8Thick)enumeration.nextElement();
					temp.frame.setVisible(true);
        }
   }
    public void internalFrameActivated(InternalFrameEvent e){}
    public void internalFrameDeactivated(InternalFrameEvent e) {}
}
