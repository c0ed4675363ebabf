/*
 * Shows mean, standard deviation, maximum, minimum and the reading, clear and obstruct counts from
 * the frame's stats, with a combo box to choose all files or one. Picking an entry sets the
 * frame's whichFile, recomputes its stats, and refreshes this panel, the breakpoint panel and the
 * grid.
 */
package com.weltatix.mx;

import com.weltatix.dak3.Main;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**  Displays statistics, choice of files, etc.
 */

class StatPanel extends JPanel implements ActionListener {

  public MxFrame grid;
  /**
   * Index 0 means all files; indexes 1-10 pick one file.
   */
  private final String choices[] =
  {Main.res.getString("CH_ALL"),
   Main.res.getString("FILE_01"), Main.res.getString("FILE_02"),
   Main.res.getString("FILE_03"), Main.res.getString("FILE_04"),
   Main.res.getString("FILE_05"), Main.res.getString("FILE_06"),
   Main.res.getString("FILE_07"), Main.res.getString("FILE_08"),
   Main.res.getString("FILE_09"), Main.res.getString("FILE_10")};
  
  public JComboBox pickFile = new JComboBox(choices);
  JLabel meanT = new JLabel();
  JLabel stdDevT = new JLabel();
  JLabel maxT = new JLabel();
  JLabel minT = new JLabel();
  JLabel numReadsT = new JLabel();
  JLabel numClearsT = new JLabel();
  JLabel numObstructsT = new JLabel();

  public StatPanel(MxFrame grid) {
    this.grid = grid;

    // Eight label and value rows: the file chooser plus seven statistics.
    setLayout(new GridLayout(8, 2));
    // Runs before the labels are added, so grid.stats must already exist when the panel is built.
    update();
    
    add(new JLabel(Main.res.getString("CH_Show")));
    add(pickFile);

    pickFile.setToolTipText(Main.res.getString("TT_Pick_File"));
    pickFile.addActionListener(this);

    add(new JLabel(Main.res.getString("STAT_Mean")));
    add(meanT);

    add(new JLabel(Main.res.getString("STAT_Std_Dev")));
    add(stdDevT);

    add(new JLabel(Main.res.getString("STAT_Maximum")));
    add(maxT);

    add(new JLabel(Main.res.getString("STAT_Minimum")));
    add(minT);

    add(new JLabel(Main.res.getString("STAT_Readings")));
    add(numReadsT);

    add(new JLabel(Main.res.getString("STAT_Clear")));
    add(numClearsT);

    add(new JLabel(Main.res.getString("STAT_Obstructs")));
    add(numObstructsT);
  }

  public void update() {
  	// Units are metric when prefixLine1 ends in "MM"; high resolution is set when prefixLine0
  	// contains "PX".
  	grid.isMetric = (grid.prefixLine1.endsWith("MM"));
  	grid.isHighRes = (grid.prefixLine0.indexOf("PX") >= 0);

    // Called after both flags are set, so the frame sees the updated values.
    grid.setMetric();
 
    meanT.setText(grid.decFmt.format(grid.stats.mean));
    stdDevT.setText(grid.decFmt.format(grid.stats.stdDev));
    maxT.setText(grid.decFmt.format(grid.stats.max));
    minT.setText(grid.decFmt.format(grid.stats.min));
    numReadsT.setText(Integer.toString(grid.stats.numReads));
    numClearsT.setText(Integer.toString(grid.stats.numClears));
    numObstructsT.setText(Integer.toString(grid.stats.numObstructs));
  }

  public void actionPerformed(ActionEvent e) {
    // The index is shifted by one, so "all" gives -1 and FILE_01 gives 0.
    grid.whichFile = pickFile.getSelectedIndex() - 1;
    // Stats are recomputed for the new selection before any labels or panels are repainted.
    grid.stats = grid.stats();
    update();
    repaint();
    grid.breakpointPanel.update();
    grid.breakpointPanel.repaint();
    grid.repaint();
  }
}
