/*
 * Keeps six colour bands that Grid.showColors uses to paint the cells. The constructor spreads
 * starting values evenly over the grid's stats range, highest at the top, and picks starting
 * colours from sines and cosines. A colour button opens a chooser. The toggle reads every field
 * back into inches, checks that the values fall from top to bottom, and then calls grid.showColors
 * with the toggle's state.
 */
package com.weltatix.mvx;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Six colour breakpoints for a Grid, as CMXcolor.BreakpointPanel. colors[0] is the over-range
 * colour. vals[] are kept in inches, like the readings, and shown in the current units.
 */
public class BreakpointPanel extends JPanel implements ActionListener {

  public static final int NUM_BREAKS = 6;
  private JToggleButton paintToggle = new JToggleButton(Main.res.getString("BT_Color"));
  public Color[] colors = new Color[NUM_BREAKS];
  public JTextField[] colorTexts = new JTextField[NUM_BREAKS];
  public double[] vals = new double[NUM_BREAKS]; // Sequential colour breakpoint values
  public Grid grid;

  public BreakpointPanel(Grid grid) {
    this.grid = grid;
    final int cs = 20; // Colour box size
    final int tw = 75; // Text box width
    setLayout(null);

    // grid.stats must already be filled in. With min 0.1 and max 0.6, the step is 0.1 and the
    // lowest break is 0.15, so vals[1] is 0.55 and vals[5] is 0.15.
    double incBreak = (grid.stats.max - grid.stats.min) / (NUM_BREAKS - 1);
    double minBreak = grid.stats.min + (incBreak / 2);

    for (int i = 0; i < NUM_BREAKS; i++) {
      ColorButton cbox = new ColorButton(i);
      // Each channel lies in 0..254; row 0 gets (127, 254, 127).
      final Color color = new Color(
          (int) (127 * (1 + Math.sin(Math.PI * i / NUM_BREAKS))),
          (int) (127 * (1 + Math.cos(Math.PI * i / NUM_BREAKS))),
          (int) (127 * (1 + Math.sin(-Math.PI * i / NUM_BREAKS))));
      cbox.setBackground(color);
      colors[i] = color;
      cbox.setBounds(0, i * (2 + cs), cs, cs);
      cbox.addActionListener(this);
      add(cbox);
      cbox.setToolTipText(Main.res.getString("TT_breakPointColor"));

      vals[i] = minBreak + ((NUM_BREAKS - 1 - i) * incBreak);
      if (i == 0) { // Top row shows an over-range label instead of a text field
        JLabel lab = new JLabel(Main.res.getString("LB_Over_Range"));
        lab.setBounds(cs + 6, i * (2 + cs), tw, cs);
        add(lab);
        // Row 0 is fixed at 25.0 inches. Its text field is never added to the panel, but
        // actionPerformed still parses it.
        vals[0] = 25.0;
        colorTexts[0] = new JTextField(Main.formatLength(25.0));
        colorTexts[0].setEditable(false);
      } else {
        colorTexts[i] = new JTextField(Main.formatLength(vals[i]));
        colorTexts[i].setToolTipText(Main.res.getString("TT_breakPointValue"));
        colorTexts[i].setBounds(cs + 2, i * (2 + cs), tw, cs);
        add(colorTexts[i]);
      }
    }

    paintToggle.setBounds(0, NUM_BREAKS * (2 + cs), cs + 2 + tw, cs);
    paintToggle.addActionListener(this);
    paintToggle.setToolTipText(Main.res.getString("TT_paintColor"));
    add(paintToggle);
  }

  public void actionPerformed(ActionEvent e) {
    if (paintToggle == e.getSource()) {
      for (int i = 0; i < NUM_BREAKS; i++) {
        try {
          // The text is in the current units; the value is kept in inches.
          vals[i] = Double.parseDouble(colorTexts[i].getText().replace(',', '.')) / Main.factor;
        } catch (NumberFormatException ex) {
          colorTexts[i].setText(Main.res.getString("STAT_Error"));
          // Fields before the bad one already hold their new values, and the colours are not
          // applied.
          return;
        }
      }
      // Sanity check the order of sequential breakpoints
      for (int i = 0; i < NUM_BREAKS - 1; i++) {
        if (vals[i] < vals[i + 1]) {
          JOptionPane.showMessageDialog(this, Main.res.getString("ED_Breakpoint_order"));
          // When the toggle has just been switched off, the cells still go back to white after the
          // warning; when it is on, colouring is skipped.
          if (paintToggle.isSelected()) return;
          break;
        }
      }
      grid.showColors(paintToggle.isSelected()); // Apply the changes
    } else if (e.getSource() instanceof ColorButton) {
      ColorButton src = (ColorButton) e.getSource();
      Color c = JColorChooser.showDialog(this, Main.res.getString("QD_Color_Title"), src.getBackground());
      // A cancelled chooser returns null and the old colour stays; a new colour shows on the cells
      // only at the next toggle.
      if (c != null) {
        src.setBackground(c);
        colors[src.which] = c;
      }
    }
  }

  class ColorButton extends JButton {

    /**
     * Index into colors for this button's row.
     */
    int which;

    public ColorButton(int which) {
      this.which = which;
      setContentAreaFilled(false);
      setOpaque(true);
      setBorder(BorderFactory.createRaisedBevelBorder());
    }
  }
}
