package com.weltatix.dak3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Shows the start-up image in an undecorated window centred on the screen, and closes it after
 * the given time. It runs before the resource bundle is loaded, so it shows no text.
 */
public class SplashScreen extends JWindow implements ActionListener
{
	public SplashScreen(ImageIcon image, Main main, int millis)
	{
		super(main);
		getContentPane().add(new JLabel(image));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);

		// The timer closes the window, so the main frame is built while the image shows.
		Timer timer = new Timer(millis, this);
		timer.setRepeats(false);
		timer.start();
	}

	public void actionPerformed(ActionEvent e)
	{
		dispose();
	}
}
