/*
 * Connects a checkbox action to its EnableDisableBox: each action passes the box's current
 * selected state to enableDisableThis.
 */
package com.weltatix.CMXcolor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class checkBoxChecked implements ActionListener
{
	EnableDisableBox myCheckBox;

	public checkBoxChecked(EnableDisableBox myCheckBox)
	{
		this.myCheckBox = myCheckBox;
	}
	public void actionPerformed(ActionEvent ae)
	{
		myCheckBox.enableDisableThis(myCheckBox.thisBox.isSelected());
	}
}
