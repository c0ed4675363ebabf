/*
 * Shows four centred lines of text in a window that does not block the rest of the program.
 * Callers change any line at any time through its setter, and the window is placed once, in the
 * middle of the screen.
 */
package com.weltatix.util;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modeless window with four text lines for following a transfer while debugging.
 */
public class DebugInfoDialog extends JDialog
{
	private JLabel text1Label;
	private JLabel text2Label;
	private JLabel text3Label;
	private JLabel text4Label;

	public DebugInfoDialog()
	{
		// A null owner with modal false: the dialog belongs to no frame and leaves every other
		// window usable while it is open.
		super((java.awt.Frame)null, false);

		JPanel cp = (JPanel)getContentPane();
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));  // vertical
		cp.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		text1Label = new JLabel();
		text2Label = new JLabel();
		text3Label = new JLabel();
		text4Label = new JLabel();
		JLabel[] labels = { text1Label, text2Label, text3Label, text4Label };
		for (int i = 0; i < labels.length; i++) {
			labels[i].setAlignmentX(0.5f);
			cp.add(Box.createRigidArea(new Dimension(0, 10)));  // 10 pixels of space
			cp.add(labels[i]);
		}

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a 300 by 200 window on the screen; on a 1920 by 1080 screen its corner is at
		// (810, 440).
		setBounds((d.width - 300) / 2, (d.height - 200) / 2, 300, 200);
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

	public void setText4(String text4)
	{
		text4Label.setText(text4);
	}
}
