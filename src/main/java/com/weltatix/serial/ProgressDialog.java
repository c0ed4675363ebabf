/*
 * A non-modal progress window for a data transfer, with three status lines, a Cancel button and a
 * progress bar stacked vertically. The progress bar starts hidden. The caller updates the text
 * with the three setters and shows or moves the bar with setBarVisible and setBarValue, while its
 * own work keeps running. Clicking Cancel sets the public wasCanceled flag and disposes the
 * window, so a caller that checks wasCanceled between steps can stop.
 */
package com.weltatix.serial;

import com.weltatix.dak3.Main;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog implements ActionListener
{
    /**
     * True if the user has clicked the "Cancel" button
    */

    public boolean wasCanceled = false;


    private JLabel text1Label;
    private JLabel text2Label;
    private JLabel text3Label;

    /**
     * The Cancel button.
    */

    private JButton cancelButton;

    private JProgressBar progressBar;

    public ProgressDialog(JFrame parent)
    {
	// Passing false makes the dialog non-modal, so showing it does not block the thread that goes
	// on with the transfer.
	super(parent, false);

	setTitle(Main.res.getString("QD_Data_Transfer"));   
	JPanel cp = (JPanel)getContentPane();
	cp.setLayout(new BoxLayout( cp, BoxLayout.Y_AXIS ));  // vertical
	
	cp.setBorder( BorderFactory.createEmptyBorder( 15, 15, 15, 15 ) );

	text1Label = new JLabel();
	text1Label.setAlignmentX(0.5f);
	cp.add(Box.createRigidArea(new Dimension(0, 10)));  // 10 pixels of space
	cp.add(text1Label);
	cp.add(Box.createRigidArea(new Dimension(0, 10))); 
	text2Label = new JLabel();
	text2Label.setAlignmentX(0.5f);
	cp.add(text2Label);
	cp.add(Box.createRigidArea(new Dimension(0, 10))); 
	text3Label = new JLabel();
	text3Label.setAlignmentX(0.5f);
	cp.add(text3Label);
	cp.add(Box.createRigidArea(new Dimension(0, 10))); 

	cancelButton = new JButton(Main.res.getString("BT_Cancel"));
	cancelButton.setAlignmentX(0.5f);
	cancelButton.setPreferredSize(new Dimension(45,15));
	cancelButton.addActionListener(this);
	cp.add(cancelButton);
	cp.add(Box.createRigidArea(new Dimension(0, 10))); 


	// The arguments are horizontal orientation, a minimum of 0 and a maximum of 100, so
	// setBarValue takes a percentage. The default model clamps values outside that range.
	progressBar = new JProgressBar(0, 0, 100); 
	progressBar.setAlignmentX(0.5f);
	progressBar.setStringPainted(true);     // default is false 
	cp.add(progressBar);

	setResizable(false);

	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	// For example, on a 1024x768 screen this gives x=(1024-275)/2=374 and y=(768-125)/2=321.
	setBounds((d.width-275)/2, (d.height-125)/2, 275, 200);

	progressBar.setVisible(false);
    }

    public void setText1(String text1)
    {
	text1Label.setText(text1);
    }

    public void setText2(String text2)
    {
	text2Label.setText(text2);
    }

    public void setText3(String text3)
    {
	text3Label.setText(text3);
    }

    public void setBarVisible(boolean yes)
    {
	progressBar.setVisible(yes); 
	repaint();
    }

    public void setBarValue(int num)
    {
	progressBar.setValue(num); 
	repaint();
    }

// --------- interface ActionListener --------------------

    public void actionPerformed(ActionEvent evt)
    {

	// Cancel button clicked
	wasCanceled = true;
	// The flag is set before dispose, so any code that sees the window close can already read
	// wasCanceled as true.
	dispose();
    }

}
