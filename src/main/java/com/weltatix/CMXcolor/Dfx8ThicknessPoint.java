/*
 * Bevel-bordered button carrying a label and a number; setDeleted blanks the text and replaces the
 * number with a fixed marker.
 */
package com.weltatix.CMXcolor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

class Dfx8ThicknessPoint extends JButton
{
	private double value;
  
	public Dfx8ThicknessPoint(String label, double value)
	{
  	super(label);	
  	this.setContentAreaFilled(false);
  	this.setOpaque(true);
  	this.setBorder(BorderFactory.createRaisedBevelBorder());
  	this.value = value;
	}
	
	public void setDeleted()
	{
		this.setText("");
		value = -6.0E38;
	}
}
