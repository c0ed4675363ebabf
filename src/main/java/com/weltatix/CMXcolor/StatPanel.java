/*
 * A panel of label and value pairs showing a Grid's current Stats, with the grid's value2Display
 * selector as its last row. Lengths are formatted by Main.formatLength and counts are shown as
 * plain integers. The constructor reads grid.stats at once, so the grid's stats must already be
 * set. Picking another selector item makes actionPerformed switch what the grid shows, recompute
 * stats, redraw, and refresh the header panels.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

class StatPanel extends JPanel implements ActionListener {
    Grid grid;
    JLabel mean;
    JLabel stdDev;
    JLabel max;
    JLabel min;
    JLabel numReads;
    JLabel numClears;
    JLabel numObstructs;

    public StatPanel(Grid gd) {
        grid=gd;
        // Eight rows hold seven statistics plus the selector row. Two columns pair each caption
        // with its value, so the order of the add calls fixes the layout.
        this.setLayout(new GridLayout(8,2));
        this.add(new JLabel(Main.res.getString("STAT_Mean")));
        this.add(mean=new JLabel(Main.formatLength(grid.stats.mean)));
        this.add(new JLabel(Main.res.getString("STAT_Std_Dev")));
        this.add(stdDev=new JLabel(Main.formatLength(grid.stats.stdDev)));
        this.add(new JLabel(Main.res.getString("STAT_Maximum")));
        this.add(max=new JLabel(Main.formatLength(grid.stats.max)));
        this.add(new JLabel(Main.res.getString("STAT_Minimum")));
        this.add(min=new JLabel(Main.formatLength(grid.stats.min)));
        this.add(new JLabel(Main.res.getString("STAT_Readings")));
        this.add(numReads=new JLabel(Integer.toString(grid.stats.numReads)));
        this.add(new JLabel(Main.res.getString("STAT_Clear")));
        this.add(numClears=new JLabel(Integer.toString(grid.stats.numClears)));
        this.add(new JLabel(Main.res.getString("STAT_Obstructs")));
        this.add(numObstructs=new JLabel(Integer.toString(grid.stats.numObstructs)));
        this.add(new JLabel("Show:"));
        this.add(grid.value2Display);
        grid.value2Display.addActionListener(this);
    }

    /**
     * Only re-reads grid.stats, so the caller must have stored fresh stats beforehand.
     */
    public void updateVals() {
        mean.setText(Main.formatLength(grid.stats.mean));
        stdDev.setText(Main.formatLength(grid.stats.stdDev));
        max.setText(Main.formatLength(grid.stats.max));
        min.setText(Main.formatLength(grid.stats.min));
        numReads.setText(Integer.toString(grid.stats.numReads));
        numClears.setText(Integer.toString(grid.stats.numClears));
        numObstructs.setText(Integer.toString(grid.stats.numObstructs));
    }

    public void actionPerformed(ActionEvent e){
        // The selection is stored before stats() runs, so the new stats are computed for the newly
        // chosen value. Colors, the view and the header panels bp and sp are refreshed only after
        // that.
        grid.val2disp=grid.value2Display.getSelectedIndex();
        grid.stats = grid.stats(); //what should be displayed on the grid and stat panel.
        grid.showColors(false);
        grid.updateView();
        grid.headerFields.bp.updateVals();
        grid.headerFields.sp.updateVals();
    }
}
