/*
 * Raised-bevel button that labels itself with a thickness string and keeps the matching numeric
 * value separately; marking it deleted blanks the label and replaces the value with a large
 * negative number.
 */
package com.weltatix.CMXcolor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

class DfxThicknessPoint extends JButton
{	
	private double thickness;
	
	public DfxThicknessPoint(String thick, double value)
	{
		super(thick);
		setContentAreaFilled(false);
		setOpaque(true);
		setBorder(BorderFactory.createRaisedBevelBorder());
		thickness = value;
	}
	public void setDeleted()
	{
		setText("");
		thickness = -6E38;
	}
}
