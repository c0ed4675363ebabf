package com.weltatix.mvx;

import javax.swing.JInternalFrame;

/**
 * Frame tied to a Reading; the reading hears its frame events.
 */
public class ReadingFrame extends JInternalFrame {
  public Reading reading;

  public ReadingFrame(Reading reading, String title) {
    super(title, false, true, false, true);
    this.reading = reading;
    this.addInternalFrameListener(reading);
  }
}
