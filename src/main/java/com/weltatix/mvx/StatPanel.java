package com.weltatix.mvx;

import com.weltatix.dak3.Main;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Caption and value pairs for the grid's statistics.
 */
class StatPanel extends JPanel {

  public StatPanel(Grid grid) {
    // Seven rows of 2; cells fill row by row, so each caption is added just before its value.
    this.setLayout(new GridLayout(7, 2));
    this.add(new JLabel(Main.res.getString("STAT_Mean")));
    this.add(new JLabel(Main.formatLength(grid.stats.mean)));
    this.add(new JLabel(Main.res.getString("STAT_Std_Dev")));
    this.add(new JLabel(Main.formatLength(grid.stats.stdDev)));
    this.add(new JLabel(Main.res.getString("STAT_Maximum")));
    this.add(new JLabel(Main.formatLength(grid.stats.max)));
    this.add(new JLabel(Main.res.getString("STAT_Minimum")));
    this.add(new JLabel(Main.formatLength(grid.stats.min)));
    this.add(new JLabel(Main.res.getString("STAT_Readings")));
    this.add(new JLabel(Integer.toString(grid.stats.numReads)));
    this.add(new JLabel(Main.res.getString("STAT_Clear")));
    this.add(new JLabel(Integer.toString(grid.stats.numClears)));
    this.add(new JLabel(Main.res.getString("STAT_Obstructs")));
    this.add(new JLabel(Integer.toString(grid.stats.numObstructs)));
  }
}
