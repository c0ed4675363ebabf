package com.weltatix.dak3;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal start-up dialog listing the gauge models. OK (or a double click) sets Main.gaugeNumber to
 * the chosen model; closing the window keeps the current one. The constructor returns once the
 * dialog is gone, so Main reads gaugeNumber right after it.
 */
public class GaugeSelector extends JDialog implements ActionListener
{
	private JList gaugeList;

	public GaugeSelector(Main main)
	{
		super(main, Main.res.getString("MI_setGauge"), true);

		String[] names = new String[Main.st.numGauges()];
		for (int i = 0; i < names.length; i++) {
			names[i] = Main.st.gaugeName(i);
		}
		gaugeList = new JList(names);
		gaugeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (Main.gaugeNumber >= 0 && Main.gaugeNumber < names.length) {
			gaugeList.setSelectedIndex(Main.gaugeNumber);
		}
		gaugeList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2) {
					choose();
				}
			}
		});

		JButton okButton = new JButton(Main.res.getString("BT_OK"));
		okButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);

		JPanel cp = (JPanel)getContentPane();
		cp.setLayout(new BorderLayout());
		cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cp.add(new JScrollPane(gaugeList), BorderLayout.CENTER);
		cp.add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);

		pack();
		// The main frame is not showing yet, so the dialog is centred on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void choose()
	{
		if (gaugeList.getSelectedIndex() >= 0) {
			Main.gaugeNumber = gaugeList.getSelectedIndex();
		}
		dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		choose();
	}
}
