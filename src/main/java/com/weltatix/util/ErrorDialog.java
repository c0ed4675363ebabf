package com.weltatix.util;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Error messages. show() is a modal message that may be called from any thread; showModeless()
 * shows a window that does not block, so a transfer keeps running behind it.
 */
public class ErrorDialog
{
	private JFrame owner;

	public ErrorDialog(JFrame owner)
	{
		this.owner = owner;
	}

	/**
	 * Modal error message. Off the event thread it waits until the message is closed.
	 */
	public static void show(final Component parent, final String message)
	{
		Runnable r = new Runnable() {
			public void run()
			{
				JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Non-modal error window with the given title.
	 */
	public void showModeless(final String title, final String message)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				JOptionPane pane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
				JDialog dialog = pane.createDialog(owner, title);
				dialog.setModal(false);
				dialog.setVisible(true);
			}
		});
	}
}
