/*
 * Lays out one caption and one text field side by side in a two-column grid; Setup uses it for
 * each parameter row and reads the value back through the public textF. The text starts with a
 * space before the given value, which Setup.parse trims off, and it is editable only in
 * engineering mode.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// SetupLabel is the component used to display one of the values
// shown on the SetupFrame Panel.
//
public class SetupLabel extends JPanel
{


   public SetupLabel(String labelText, String defValue)
   {
      super();
      
      setLayout(new GridLayout(0,2));

      labelF = new JLabel(labelText, null, JLabel.RIGHT);
      textF  = new JTextField(" " + defValue);
      textF.setEditable(Main.st.isEng());
      textF.setHorizontalAlignment(JTextField.LEFT);
      textF.setBackground(Color.white);
      
      setBorder(BorderFactory.createEtchedBorder());
      // Only the caption gets inner padding; the etched border frames the whole row.
      labelF.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3, 3));
      
      add(labelF);
      add(textF);
   }

   public JLabel       labelF;
   public JTextField   textF;
}
