/*
 * Two-column panel pairing a right-aligned label with a check box set to the given initial state,
 * and holding the SetupLabel whose text field it can make editable or read-only.
 */
package com.weltatix.CMXcolor;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class EnableDisableBox extends JPanel
{
	JLabel labelF;
	JCheckBox thisBox;
	SetupLabel myLabel;
	
	public EnableDisableBox(String label, boolean mode, SetupLabel mySetupLabel)
	{
		super();
		setLayout(new GridLayout(0,2));
		myLabel = mySetupLabel;
		
		labelF = new JLabel(label, null, JLabel.RIGHT);
		thisBox = new JCheckBox();
		
		thisBox.setSelected(mode);
		
		thisBox.setHorizontalAlignment(JCheckBox.LEFT);
		
		setBorder(BorderFactory.createEtchedBorder());
		labelF.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		
		add(labelF);
		add(thisBox);		
	}
	/**
	 * Only the SetupLabel's text field changes; the check box is not touched here.
	 */
	public void enableDisableThis(boolean mode)
	{
		myLabel.textF.setEditable(mode);
	}
}
