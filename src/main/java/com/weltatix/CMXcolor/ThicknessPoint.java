/*
 * A raised-bevel button that carries a caption and a numeric value in val. It is opaque but leaves
 * its content area unfilled, so only its background color shows behind the text.
 */
package com.weltatix.CMXcolor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

class ThicknessPoint extends JButton
{
    public double val;
    
    public ThicknessPoint(String s,double v)
    {
        super(s);
        this.setContentAreaFilled(false);                
        this.setOpaque(true);   
        this.setBorder(BorderFactory.createRaisedBevelBorder());      
        val=v;
    }
}
