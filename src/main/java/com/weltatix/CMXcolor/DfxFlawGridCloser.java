/*
 * Keeps the waveform frames listed in a grid's openLocs vector in step with the grid's own
 * internal frame. Closing the grid disposes every listed frame and empties the vector, iconifying
 * it hides them, and deiconifying it shows them again. The vector is shared with GridDfx. The
 * listener changes it only when the grid is closing.
 */
package com.weltatix.CMXcolor;

import java.util.Enumeration;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

//----------------------------------------------------------------------------------------
// Close open waveforms.
//
class DfxFlawGridCloser implements InternalFrameListener
  {
  GridDfx grid;

  //--------------------------------------------------------------------------------------
  //
  public DfxFlawGridCloser (GridDfx newGrid)
    {
    grid = newGrid;
    }

  //--------------------------------------------------------------------------------------
  //
  public void internalFrameOpened     (InternalFrameEvent e) {};
  public void internalFrameClosed     (InternalFrameEvent e) {};
  public void internalFrameActivated  (InternalFrameEvent e) {};
  public void internalFrameDeactivated(InternalFrameEvent e) {};

  //--------------------------------------------------------------------------------------
  //
  public void internalFrameClosing(InternalFrameEvent e)
    {
    // Taking the last element and removing it on each pass, until the vector is empty, avoids
    // walking an Enumeration over a vector that is being shrunk.
    while (grid.openLocs.isEmpty() == false)
      {
      ReadingDfxFlaw loc = (ReadingDfxFlaw) grid.openLocs.lastElement ();
      grid.openLocs.removeElement (loc);
      loc.frame.dispose ();
      }
    }

  //--------------------------------------------------------------------------------------
  //
  public void internalFrameIconified(InternalFrameEvent e)
    {
    // Hiding leaves the entries in openLocs, so deiconifying can show the same frames again.
    Enumeration test = grid.openLocs.elements ();

    while (test.hasMoreElements ())
      {
      ((ReadingDfxFlaw) test.nextElement ()).frame.setVisible (false);
      }
    }

  //--------------------------------------------------------------------------------------
  //
  public void internalFrameDeiconified(InternalFrameEvent e)
    {
    Enumeration test = grid.openLocs.elements ();

    while (test.hasMoreElements ())
      {
      ((ReadingDfxFlaw) test.nextElement ()).frame.setVisible (true);
      }
    }
  }
