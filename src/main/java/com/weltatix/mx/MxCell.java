/*
 * Centred, opaque grid cell with a white background and a light grey border; MxFrame.showColors
 * later repaints its background by breakpoint.
 */
package com.weltatix.mx;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * One reading of the MX grid.
 */
class MxCell extends JLabel {
  public MxCell(String s) {
    super(s, SwingConstants.CENTER);
    setOpaque(true);
    setBackground(Color.white);
    setBorder(BorderFactory.createLineBorder(Color.lightGray));
  }
}
