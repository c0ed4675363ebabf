/*
 * The GridDfx8 counterpart of StatPanelDfx, with the same caption and value grid, selector row and
 * formatting choice. Empty value labels are created first and filled by updateVals at the end of
 * the constructor. Text comes from grid.valueFormat when grid.isFlawDetect is set, and from
 * Main.formatLength otherwise. A selector change stores the chosen index, recomputes the stats,
 * redraws the grid, and updates the header and footer fields that depend on them.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

class StatPanelDfx8 extends JPanel implements ActionListener
{
    GridDfx8 grid;
    JLabel mean;
    JLabel stdDev;
    JLabel max;
    JLabel min;
    JLabel numReads;
    JLabel numClears;
    JLabel numObstructs;

    public StatPanelDfx8(GridDfx8 gd)
    {
    	grid=gd;
        this.setLayout(new GridLayout(8,2));
        this.add(new JLabel(Main.res.getString("STAT_Mean")));
        // The value labels start blank; updateVals fills them only after the selector row has also
        // been added.
        this.add(mean=new JLabel());
        this.add(new JLabel(Main.res.getString("STAT_Std_Dev")));
        this.add(stdDev=new JLabel());
        this.add(new JLabel(Main.res.getString("STAT_Maximum")));
        this.add(max=new JLabel());
        this.add(new JLabel(Main.res.getString("STAT_Minimum")));
        this.add(min=new JLabel());
        this.add(new JLabel(Main.res.getString("STAT_Readings")));
        this.add(numReads=new JLabel());
        this.add(new JLabel(Main.res.getString("STAT_Clear")));
        this.add(numClears=new JLabel());
        this.add(new JLabel(Main.res.getString("STAT_Obstructs")));
        this.add(numObstructs=new JLabel());
        this.add(new JLabel("Show:"));
        this.add(grid.value2Display);
        grid.value2Display.addActionListener(this);
        updateVals();
    }

    public void updateVals()
    {
		// The flag decides the formatter for the four measured values only; read, clear and
		// obstruct counts print as integers either way.
		if (grid.isFlawDetect)
		{
		    mean.setText(grid.valueFormat(grid.stats.mean));
		    stdDev.setText(grid.valueFormat(grid.stats.stdDev));
		    max.setText(grid.valueFormat(grid.stats.max));
		    min.setText(grid.valueFormat(grid.stats.min));
		    numReads.setText(Integer.toString(grid.stats.numReads));
		    numClears.setText(Integer.toString(grid.stats.numClears));
		    numObstructs.setText(Integer.toString(grid.stats.numObstructs));
		} else
		{
		    mean.setText(Main.formatLength(grid.stats.mean));
		    stdDev.setText(Main.formatLength(grid.stats.stdDev));
		    max.setText(Main.formatLength(grid.stats.max));
		    min.setText(Main.formatLength(grid.stats.min));
		    numReads.setText(Integer.toString(grid.stats.numReads));
		    numClears.setText(Integer.toString(grid.stats.numClears));
		    numObstructs.setText(Integer.toString(grid.stats.numObstructs));
		}
    }

    public void actionPerformed(ActionEvent e)
    {
    	// The index must be stored before grid.stats() runs so that the statistics describe the
    	// newly selected value.
    	grid.val2disp=grid.value2Display.getSelectedIndex();
        grid.stats = grid.stats(); //what should be displayed on the grid and stat panel.
        grid.showColors(false);
        grid.updateView();
        // The header's bp and sp panels and the footer note are refreshed, as in StatPanelDfx.
        grid.headerFields.bp.updateVals();
        grid.headerFields.sp.updateVals();
        grid.footerFields.noteT.updateUI();
    }
}
