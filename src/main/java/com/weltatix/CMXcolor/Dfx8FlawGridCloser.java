package com.weltatix.CMXcolor;

import java.util.Enumeration;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Ties the reading frames listed in grid.openLocs to the grid frame's window events, so closing,
 * iconifying or restoring the grid acts on every open reading frame.
 */
class Dfx8FlawGridCloser implements InternalFrameListener {
	GridDfx8 grid;
	
	public Dfx8FlawGridCloser (GridDfx8 g) {
		this.grid = g;
	}
	
	public void internalFrameClosing(InternalFrameEvent e) {
		
		// Each reading is removed before its frame is disposed, so the loop ends when the list is
		// empty even if dispose does nothing to openLocs.
		while (!grid.openLocs.isEmpty()){
			ReadingDfx8Flaw loc = (ReadingDfx8Flaw)grid.openLocs.lastElement();
			grid.openLocs.removeElement(loc);
			loc.frame.dispose();
		}
	}
	
	public void internalFrameClosed(InternalFrameEvent e) {
	}
	
	public void internalFrameOpened(InternalFrameEvent e) {
	}
	
	public void internalFrameIconified(InternalFrameEvent e) {
		// make sure the iconification of the grid file frame also 
		// iconifies all the open reading frames
		Enumeration openLocsEnum = grid.openLocs.elements();
		 // Frames are only hidden, not disposed, so they stay in openLocs and deiconifying shows
		 // them again.
		 while (openLocsEnum.hasMoreElements()){
			 ReadingDfx8Flaw loc = (ReadingDfx8Flaw)openLocsEnum.nextElement(); 
			 loc.frame.setVisible(false);
		 } 
	}
	
	public void internalFrameDeiconified(InternalFrameEvent e) {
		// make sure the de-iconification of the grid file frame also 
		// DEiconifies all the open reading frames
		Enumeration openLocsEnum = grid.openLocs.elements();
		 while (openLocsEnum.hasMoreElements()){
			 ReadingDfx8Flaw loc = (ReadingDfx8Flaw)openLocsEnum.nextElement(); 
			 loc.frame.setVisible(true);
		 } 
	}
	
	public void internalFrameActivated(InternalFrameEvent e) {
	}
	
	public void internalFrameDeactivated(InternalFrameEvent e) {
	}
}
