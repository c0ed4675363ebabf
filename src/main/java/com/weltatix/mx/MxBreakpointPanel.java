/*
 * Left-hand control for MxFrame's cell colours, built as six rows of a colour button and a value
 * field, with a toggle under them. update spreads the breakpoint values evenly over grid.stats and
 * writes them into the fields. The toggle parses the fields into vals, checks their order and
 * calls grid.showColors, which reads colors and vals. A colour button opens a chooser and stores
 * the choice in colors.
 */
package com.weltatix.mx;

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
 * Colour breakpoints of an MxFrame, as CMXcolor.BreakpointPanel. Values are in the file's own
 * units; vals[0] is the over-range row.
 */
class MxBreakpointPanel extends JPanel implements ActionListener {

  private JToggleButton paintToggle = new JToggleButton(Main.res.getString("BT_Color"));
  public final int NUM_BREAKS = 6;
  public Color[] colors = new Color[NUM_BREAKS];
  public ColorText[] colorTexts = new ColorText[NUM_BREAKS];
  public double vals[] = new double[NUM_BREAKS]; // Sequential colour breakpoint values
  public MxFrame grid;

  public MxBreakpointPanel(MxFrame grid) {
    this.grid = grid;
    final int cs = 20; // Colour box size
    final int tw = 75; // Text box width
    setLayout(null);

    for (int i = 0; i < NUM_BREAKS; i++) {
      ColorButton cbox = new ColorButton(i);
      // Default colours step around a circle, e.g. i = 0 gives (127, 254, 127) and i = 3, at angle
      // pi/2, gives (254, 127, 0).
      final Color color = new Color(
          (int) (127 * (1 + Math.sin(Math.PI * i / NUM_BREAKS))),
          (int) (127 * (1 + Math.cos(Math.PI * i / NUM_BREAKS))),
          (int) (127 * (1 + Math.sin(-Math.PI * i / NUM_BREAKS))));
      cbox.setBackground(color);
      colors[i] = color;
      // Rows are 22 pixels apart, with each 20-pixel box leaving a 2-pixel gap.
      cbox.setBounds(0, i * (2 + cs), cs, cs);
      cbox.addActionListener(this);
      add(cbox);
      cbox.setToolTipText(Main.res.getString("TT_breakPointColor"));

      // Row 0 gets a field too; it is never added to the panel, but update fills it and the toggle
      // parses it, so vals[0] still follows the statistics.
      ColorText term = new ColorText("", i);
      term.setToolTipText(Main.res.getString("TT_breakPointValue"));
      colorTexts[i] = term;
      term.setBounds(cs + 2, i * (2 + cs), tw, cs);
      if (i == 0) { // Top row shows an over-range label instead of a text field
        JLabel lab = new JLabel(Main.res.getString("LB_Over_Range"));
        lab.setBounds(cs + 6, i * (2 + cs), tw, cs);
        add(lab);
      } else {
        add(term);
      }
    }
    colorTexts[0].setEditable(false); // Top data field is not editable
    // Needs grid.stats and grid.decFmt to be set before the panel is built.
    update();

    paintToggle.setBounds(0, NUM_BREAKS * (2 + cs), cs + 2 + tw, cs);
    paintToggle.addActionListener(this);
    paintToggle.setToolTipText(Main.res.getString("TT_paintColor"));
    add(paintToggle);
  }

  // Get breakpoint values from the statistics of the files shown, and recolour with them
  public void update() {
    // Example: min 0.1 and max 0.6 give an increment of 0.1 and a lowest break of 0.15, so vals
    // become 0.65, 0.55, 0.45, 0.35, 0.25, 0.15, falling from row 0 down.
    double incBreak = (grid.stats.max - grid.stats.min) / (NUM_BREAKS - 1);
    double minBreak = grid.stats.min + (incBreak / 2);

    for (int i = 0; i < NUM_BREAKS; i++) {
      double val = minBreak + ((NUM_BREAKS - 1 - i) * incBreak);
      vals[i] = val;
      colorTexts[i].setText(grid.decFmt.format(val));
    }
    if (grid.isColored)
      grid.showColors(true);
  }

  public void actionPerformed(ActionEvent e) {
    if (paintToggle == e.getSource()) {
      double value = 0;
      for (int i = 0; i < NUM_BREAKS; i++) {
        try {
          StringBuffer sb = new StringBuffer(colorTexts[i].getText());
          // Accepts a comma as the decimal mark, so "0,250" parses as 0.250.
          while (sb.indexOf(",") != -1) {
            sb.setCharAt(sb.indexOf(","), '.');
          }
          value = Double.parseDouble(sb.toString());
          vals[i] = value;
        } catch (NumberFormatException ex) {
          // Parsing stops at the first bad field; vals of earlier rows are already overwritten,
          // but colours are not reapplied.
          colorTexts[i].setText(Main.res.getString("STAT_Error"));
          return;
        }
      }
      // Sanity check the order of sequential breakpoints
      for (int i = 0; i < NUM_BREAKS - 1; i++) {
        // showColors starts each cell at colors[0] and lets every later k with val < vals[k]
        // override it, so the values must not rise going down. On an order error with the toggle
        // on, nothing is repainted; with it off, colours are still cleared.
        if (vals[i] < vals[i + 1]) {
          JOptionPane.showMessageDialog(this, Main.res.getString("ED_Breakpoint_order"));
          if (paintToggle.isSelected()) return;
          break;
        }
      }
      grid.showColors(paintToggle.isSelected()); // Apply the changes
    } else if (e.getSource() instanceof ColorButton) {
      ColorButton src = (ColorButton) e.getSource();
      // Returns null on cancel, which leaves the button and colors unchanged.
      Color c = JColorChooser.showDialog(this, Main.res.getString("QD_Color_Title"), src.getBackground());
      if (c != null) {
        src.setBackground(c);
        // The new colour only reaches cells at the next showColors call.
        colors[src.which] = c;
      }
    }
  }

  class ColorButton extends JButton {

    /**
     * Row index into colors.
     */
    int which;

    public ColorButton(int which) {
      this.which = which;
      setContentAreaFilled(false);
      setOpaque(true);
      setBorder(BorderFactory.createRaisedBevelBorder());
    }
  }

  class ColorText extends JTextField {

    int which;

    public ColorText(String text, int which) {
      super(text);
      this.which = which;
    }
  }
}
