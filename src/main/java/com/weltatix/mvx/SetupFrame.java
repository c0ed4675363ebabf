/*
 * Closable, iconifiable internal frame for one Setup, which it registers as its frame-event
 * listener.
 */
package com.weltatix.mvx;

import javax.swing.JInternalFrame;

public class SetupFrame extends JInternalFrame {
  public Setup setup;

  public SetupFrame(Setup setup, String title) {
    super(title, false, true, false, true);
    this.setup = setup;
    this.addInternalFrameListener(setup);
  }
}
