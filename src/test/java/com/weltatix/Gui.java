package com.weltatix;

import com.weltatix.dak3.Main;
import com.weltatix.oem.DakStrings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the main window for a gauge, clicks Main's menu items as a user does, and
 * answers the file choosers, option panes and print dialogs the jobs open.
 */
public final class Gui
{
	public static final int WAIT_MS = 15000;
	private static Main current;

	private Gui()
	{
	}

	/** A fresh empty folder for a test's files. */
	public static File tempDir()
	{
		try {
			return Files.createTempDirectory("dak").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** First gauge number of the given style (G_ code) in DakStrings. */
	public static int gaugeFor(int style)
	{
		DakStrings st = new DakStrings();
		for (int i = 0; i < st.numGauges(); i++)
			if (st.gaugeType(i) == style)
				return i;
		throw new IllegalArgumentException("no gauge of style " + style);
	}

	/**
	 * Starts the main window as DakView3 does after reading props.txt: the gauge of this style,
	 * English, inches, no gauge selector, files kept in dir, serial port COM1.
	 */
	public static Main start(int style, File dir)
	{
		closeAll();
		Main.gaugeNumber = gaugeFor(style);
		Main.showGaugeSelector = false;
		Main.language = 0;
		Main.isMetric = false;
		Main.isHighRes = false;
		Main.defaultPath = dir.getPath();
		Main.comPortFlag = 1;
		Main.comPortName = "COM1";
		Main.clickOnFileNames = null;
		Main.nowOverWrite = Main.CMX_COLOR_OVERLOG; // its value when the program starts
		current = onEdt(() -> new Main(new DakStrings()));
		return current;
	}

	/** Disposes every window left by a test (the JVM goes on). */
	public static void closeAll()
	{
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
		current = null;
	}

	/** Runs on the event thread and waits for the result. */
	public static <T> T onEdt(Callable<T> c)
	{
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> ex = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					r.set(c.call());
				} catch (Exception e) {
					ex.set(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (ex.get() != null)
			throw new RuntimeException(ex.get());
		return r.get();
	}

	/** A field of an object, private ones included (searched up the class chain). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name)
	{
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// try the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/**
	 * Clicks a button or menu item held in a field of owner (e.g. Main's "openItem") without
	 * waiting: the dialogs it opens are answered with the methods below.
	 */
	public static void click(Object owner, String fieldName)
	{
		click((AbstractButton) field(owner, fieldName));
	}

	public static void click(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits until the event queue has run what was posted so far. */
	public static void idle()
	{
		onEdt(() -> null);
	}

	/** Polls c on the event thread until it gives a non-null, non-false value. */
	public static <T> T waitFor(Callable<T> c)
	{
		long end = System.currentTimeMillis() + WAIT_MS;
		while (true) {
			T t = onEdt(c);
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			sleep(100);
		}
	}

	public static void sleep(long ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first component of this type in a showing window, or null. */
	public static <T> T find(Class<T> type)
	{
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				T t = find(w, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
			return (T) c;
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type);
				if (t != null)
					return t;
			}
		}
		if (c instanceof JInternalFrame)
			return find(((JInternalFrame) c).getContentPane(), type);
		return null;
	}

	/** The button with this text inside c, or null. */
	public static AbstractButton button(Component c, String text)
	{
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				AbstractButton b = button(k, text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Waits for a file chooser, picks f in it and approves, as a user does. */
	public static void chooseFile(File f)
	{
		JFileChooser fc = waitFor(() -> find(JFileChooser.class));
		onEdt(() -> {
			fc.setSelectedFile(f);
			fc.approveSelection();
			return null;
		});
	}

	/** Waits for a file chooser, picks all of fs in it and approves (multi-selection). */
	public static void chooseFiles(File... fs)
	{
		JFileChooser fc = waitFor(() -> find(JFileChooser.class));
		onEdt(() -> {
			fc.setSelectedFiles(fs);
			fc.approveSelection();
			return null;
		});
	}

	/**
	 * Waits for a file chooser and presses its approve button on the name it proposes, as a user
	 * does; returns the file chosen.
	 */
	public static File approveFile()
	{
		JFileChooser fc = waitFor(() -> find(JFileChooser.class));
		return onEdt(() -> {
			((javax.swing.plaf.basic.BasicFileChooserUI) fc.getUI()).getDefaultButton(fc).doClick();
			return fc.getSelectedFile();
		});
	}

	/** Waits for a file chooser and cancels it. */
	public static void cancelFile()
	{
		JFileChooser fc = waitFor(() -> find(JFileChooser.class));
		onEdt(() -> {
			fc.cancelSelection();
			return null;
		});
	}

	/**
	 * Waits for an option pane (message, question or error), presses the option at index
	 * (0 = OK / Yes, 1 = No ...) and returns the message shown.
	 */
	public static String answer(int index)
	{
		JOptionPane p = waitFor(() -> find(JOptionPane.class));
		return onEdt(() -> {
			String msg = String.valueOf(p.getMessage());
			Object[] options = p.getOptions();
			if (options != null) {
				p.setValue(options[index]);
			} else {
				int[] values = p.getOptionType() == JOptionPane.DEFAULT_OPTION ? new int[] { JOptionPane.OK_OPTION }
						: p.getOptionType() == JOptionPane.OK_CANCEL_OPTION ? new int[] { JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION }
								: new int[] { JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION };
				p.setValue(values[index]);
			}
			return msg;
		});
	}

	/** Waits for a dialog with this title and returns it. */
	public static JDialog dialog(String title)
	{
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
	}

	/** The selected internal frame of the main window, once there is one of this type. */
	public static <T> T selected(Main m, Class<T> type)
	{
		return waitFor(() -> type.isInstance(m.desktop.getSelectedFrame()) ? type.cast(m.desktop.getSelectedFrame()) : null);
	}

	/**
	 * Answers the print dialog that Main opens with Print, and returns the number of pages the
	 * job printed (the test print service writes PostScript; see TestPrintLookup).
	 */
	public static int printPages()
	{
		TestPrintLookup.reset();
		Window d = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().equals("sun.print.ServiceDialog"))
					return w;
			return null;
		});
		onEdt(() -> {
			// the test printer, also where the machine has printers of its own
			JComboBox<?> printers = find(d, JComboBox.class);
			for (int i = 0; i < printers.getItemCount(); i++)
				if (TestPrintLookup.service().getName().equals(String.valueOf(printers.getItemAt(i))))
					printers.setSelectedIndex(i);
			button(d, "Print").doClick();
			return null;
		});
		return waitFor(() -> TestPrintLookup.pages() > 0 && !d.isShowing() ? TestPrintLookup.pages() : null);
	}
}
