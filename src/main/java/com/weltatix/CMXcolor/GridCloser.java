/*
 * Keeps a grid's open reading frames in step with the grid window: closing the grid disposes them
 * all, iconifying hides them and deiconifying shows them again.
 */
package com.weltatix.CMXcolor;

import java.util.Enumeration;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

class GridCloser implements InternalFrameListener {

    Grid grid;
  public GridCloser(Grid parent){
      grid = parent;
  }
  
    public void internalFrameClosing(InternalFrameEvent e){
	Reading loc;
	// Removing each reading before disposing its frame makes the loop end once openLocs is empty.
	while(!grid.openLocs.isEmpty()){
	    loc = (Reading)grid.openLocs.lastElement();
	    grid.openLocs.removeElement(loc);
	    loc.frame.dispose();
	}
    }
    public void internalFrameClosed(InternalFrameEvent e){}
    public void internalFrameOpened(InternalFrameEvent e){}
    public void internalFrameIconified(InternalFrameEvent e){
	for(Enumeration loe = grid.openLocs.elements(); loe.hasMoreElements();)
	    ((Reading)(loe.nextElement())).frame.setVisible(false);
    }
    public void internalFrameDeiconified(InternalFrameEvent e){ 
	for(Enumeration loe = grid.openLocs.elements(); loe.hasMoreElements();)
	    ((Reading)(loe.nextElement())).frame.setVisible(true);
    } 
    public void internalFrameActivated(InternalFrameEvent e){}
    public void internalFrameDeactivated(InternalFrameEvent e){}
}
