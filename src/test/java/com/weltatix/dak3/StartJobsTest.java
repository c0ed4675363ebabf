/*
 * Drives the main window of the dak3 package end to end: each test starts a window for one gauge
 * style, clicks menu items looked up by field name, and then checks Main's static settings and the
 * props.txt written into a temporary directory. The class points user.dir at that directory once,
 * before all tests, and restores it afterwards. Gui.closeAll runs after each test, but props.txt
 * and Main's static fields carry over between tests, so a test that needs a fresh start deletes
 * the file or resets the fields itself. Covered jobs: start, settings, look, language, gauge,
 * help, about, open, save, COM port, a child run of Dak3Read and exit.
 */
package com.weltatix.dak3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatix.Gui;
import com.weltatix.help.HelpFrame;
import com.weltatix.oem.DakStrings;
import com.weltatix.oem.StringTable;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs of the main window that need no gauge family: start, settings, help, about and the
 * harmless mistakes of Open and Save. props.txt goes to a temporary working directory.
 */
class StartJobsTest
{
	/**
	 * The working directory as it was before the tests, put back by restoreWorkingDir.
	 */
	private static String oldUserDir;
	/**
	 * Temporary directory used as user.dir; it holds props.txt and every file the tests write, and
	 * it is kept for all tests.
	 */
	private static File dir;

	@BeforeAll
	static void workingDir()
	{
		// Saved before the override below, because restoreWorkingDir has nothing to restore
		// without it.
		oldUserDir = System.getProperty("user.dir");
		dir = Gui.tempDir();
		// With user.dir pointed here, props() reads the same props.txt that Main writes.
		System.setProperty("user.dir", dir.getPath());
	}

	@AfterAll
	static void restoreWorkingDir()
	{
		System.setProperty("user.dir", oldUserDir);
	}

	@AfterEach
	void close()
	{
		// Without this, window() could find a window left over from the previous test.
		Gui.closeAll();
	}

	/**
	 * Loads props.txt afresh on each call, so assertions see what was last written; it throws if
	 * the file does not exist yet.
	 */
	private static Properties props() throws Exception
	{
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "props.txt"))) {
			p.load(in);
		}
		return p;
	}

	/**
	 * Reads a key from bundle com.weltatix.util.Res_<bundle>; for example, text("GR", "MI_set")
	 * reads MI_set from Res_GR, so expected labels follow the bundles instead of literals.
	 */
	private static String text(String bundle, String key)
	{
		return ResourceBundle.getBundle("com.weltatix.util.Res_" + bundle).getString(key);
	}

	/**
	 * Returns element i of a JCheckBoxMenuItem array field of Main, named by arrayField, such as
	 * languageItems; an index outside the array throws.
	 */
	private static AbstractButton item(Main m, String arrayField, int i)
	{
		JCheckBoxMenuItem[] items = Gui.field(m, arrayField);
		return items[i];
	}

	/**
	 * First window of the type that is showing, or null; hidden windows do not match, which is how
	 * the splash screen is seen to be gone.
	 */
	private static <T extends Window> T window(Class<T> type)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	@Test
	void firstStartShowsSplashAndGaugeSelectorThenTheChosenGauge()
	{
		// Without props.txt the start counts as a first one, and the next assertion expects that
		// to turn the gauge selector on.
		new File(dir, "props.txt").delete();
		Main.load("DakView3");
		assertTrue(Main.showGaugeSelector);
		Main.clickOnFileNames = null;
		// Index of the CMX Color row in the gauge list, selected in the selector below.
		int cmxColor = Gui.gaugeFor(StringTable.G_CMXCLR);

		// invokeLater returns at once, so this thread can watch for the selector and splash while
		// the event thread builds Main.
		SwingUtilities.invokeLater(() -> new Main(new DakStrings()));
		GaugeSelector selector = Gui.waitFor(() -> window(GaugeSelector.class));
		assertTrue(Gui.onEdt(() -> window(SplashScreen.class) != null), "splash shows while the gauge is chosen");
		JList<?> list = Gui.find(selector, JList.class);
		// The selector offers one row per gauge of the string table.
		assertEquals(new DakStrings().numGauges(), list.getModel().getSize());
		// The selection and the OK click run in one event-thread task, so nothing can come between
		// them.
		Gui.onEdt(() -> {
			list.setSelectedIndex(cmxColor);
			Gui.button(selector, text("EN", "BT_OK")).doClick();
			return null;
		});

		Main m = Gui.waitFor(() -> window(Main.class));
		assertEquals(cmxColor, Main.gaugeNumber);
		assertEquals(StringTable.G_CMXCLR, Main.gaugeStyle);
		assertTrue(m.getTitle().endsWith("CMX Color"));
		// The splash goes away only after the chosen gauge is up.
		Gui.waitFor(() -> window(SplashScreen.class) == null);
	}

	@Test
	void settingsGoToPropsTxtAndComeBackOnTheNextStart() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		Gui.click(m, "metricItem");
		Gui.click(item(m, "languageItems", 2));
		// Lets the events from the clicks run before props.txt is read back.
		Gui.idle();
		Rectangle bounds = Gui.onEdt(m::getBounds);
		Properties p = props();
		assertEquals("true", p.getProperty("isMetric"));
		assertEquals("2", p.getProperty("language"));
		assertEquals(Integer.toString(Gui.gaugeFor(StringTable.G_MVX)), p.getProperty("gauge"));

		// The fields are reset to other values, so the checks after load can pass only if the
		// values come from props.txt.
		Gui.closeAll();
		Main.isMetric = false;
		Main.language = 0;
		Main.gaugeNumber = 0;
		Main.load("DakView3");
		// load puts the saved bounds into xPos, yPos, xSize and ySize, and these match the first
		// window's bounds.
		assertEquals(bounds, new Rectangle(Main.xPos, Main.yPos, Main.xSize, Main.ySize));
		Main m2 = Gui.onEdt(() -> new Main(new DakStrings()));
		assertTrue(Main.isMetric);
		assertEquals(2, Main.language);
		assertEquals(StringTable.G_MVX, Main.gaugeStyle);
		// the place on screen is left to the X server (no window manager here), the size is not
		Gui.waitFor(() -> bounds.getSize().equals(m2.getSize()));
		// Language 2 labels the File menu from the SP bundle.
		assertEquals(text("SP", "MI_file"), ((JMenu) Gui.field(m2, "fileMenu")).getText());
	}

	@Test
	void unitsAndResolutionChangeTheFormat()
	{
		Main m = Gui.start(StringTable.G_PVX, dir);
		// Trace for 1.0: inches at normal resolution give three decimals, "1.000"; metric
		// multiplies by 25.4, "25.40"; high resolution adds one decimal, "25.400"; inches at high
		// resolution give "1.0000".
		assertEquals("1.000", Main.formatLength(1.0));
		Gui.click(m, "metricItem");
		Gui.idle();
		assertEquals("25.40", Main.formatLength(1.0));
		Gui.click(m, "highResItem");
		Gui.idle();
		assertEquals("25.400", Main.formatLength(1.0));
		Gui.click(m, "inchesItem");
		Gui.idle();
		assertEquals("1.0000", Main.formatLength(1.0));
		// Choosing inches leaves high resolution on and turns metric off.
		assertTrue(((JCheckBoxMenuItem) Gui.field(m, "highResItem")).getState());
		assertFalse(((JCheckBoxMenuItem) Gui.field(m, "metricItem")).getState());
	}

	@Test
	void lookMenuSwitchesTheLookAndFeel() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		Gui.click(m, "motifLookItem");
		Gui.idle();
		// Look codes as checked here: Motif is 2, the Windows item is 0 and uses the system look,
		// and Metal is 1 and uses the cross-platform look.
		assertEquals(2, Main.look);
		assertEquals("com.sun.java.swing.plaf.motif.MotifLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
		Gui.click(m, "winLookItem");
		Gui.idle();
		assertEquals(0, Main.look);
		assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
		assertEquals(UIManager.getUI(m.getJMenuBar()).getClass(), m.getJMenuBar().getUI().getClass(), "the open window takes the look");
		// The look choice is written to props.txt as soon as it is made.
		assertEquals("0", props().getProperty("look"));
		Gui.click(m, "metalLookItem");
		Gui.idle();
		assertEquals(1, Main.look);
		assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
	}

	@Test
	void languageRelabelsMenusAndTheOpenPanel()
	{
		Main m = Gui.start(StringTable.G_MX1, dir);
		// The material names in the MX1 panel's table come from the language bundle.
		assertEquals(text("EN", "MAT_Aluminum"), Gui.onEdt(() -> m.mx1Panel.model.getValueAt(0, 0)));
		Gui.click(item(m, "languageItems", 1));
		Gui.idle();
		assertEquals(1, Main.language);
		// Language index 1 takes its labels from the GR bundle.
		assertEquals(text("GR", "MI_set"), ((JMenu) Gui.field(m, "setMenu")).getText());
		assertEquals(text("GR", "MI_help"), ((JMenu) Gui.field(m, "helpMenu")).getText());
		assertEquals(text("GR", "MI_English"), item(m, "languageItems", 0).getText());
		assertEquals(text("GR", "MAT_Aluminum"), Gui.onEdt(() -> m.mx1Panel.model.getValueAt(0, 0)), "the velocity panel relabels too");
	}

	@Test
	void gaugeMenuSwitchesTheWindow() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMXCLR, dir);
		// The gauge menu items are in the same order that Gui.gaugeFor indexes.
		int mx1 = Gui.gaugeFor(StringTable.G_MX1);
		Gui.click(item(m, "gaugeItems", mx1));
		Gui.idle();
		assertEquals(StringTable.G_MX1, Main.gaugeStyle);
		assertTrue(m.getTitle().endsWith("MX1"));
		// MX1 hides the File menu and shows mx1Panel in place of the desktop.
		assertFalse(((JMenu) Gui.field(m, "fileMenu")).isVisible());
		assertTrue(m.mx1Panel.isShowing());

		int dfx8 = Gui.gaugeFor(StringTable.G_DFX8);
		Gui.click(item(m, "gaugeItems", dfx8));
		Gui.idle();
		assertEquals(StringTable.G_DFX8, Main.gaugeStyle);
		assertTrue(((JMenu) Gui.field(m, "fileMenu")).isVisible());
		assertFalse(((JMenu) Gui.field(m, "comMenu")).isVisible());
		assertTrue(m.desktop.isShowing());
		assertTrue(item(m, "gaugeItems", dfx8).isSelected());
		// The gauge choice is written to props.txt straight away, with no explicit save.
		assertEquals(Integer.toString(dfx8), props().getProperty("gauge"));

		// Switching from DFX8 to MVX must undo each hide that DFX8 did.
		Gui.click(item(m, "gaugeItems", Gui.gaugeFor(StringTable.G_MVX)));
		Gui.idle();
		assertTrue(((JMenu) Gui.field(m, "comMenu")).isVisible(), "what DFX8 hides comes back");
		assertTrue(((AbstractButton) Gui.field(m, "importItem")).isVisible());
		assertTrue(((JMenu) Gui.field(m, "unitsMenu")).isVisible());
	}

	@Test
	void gaugeSelectorItemIsKept() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		assertFalse(m.showGaugeSelectorMI.isSelected());
		Gui.click(m.showGaugeSelectorMI);
		Gui.idle();
		assertTrue(Main.showGaugeSelector);
		// Saving directly ensures props.txt holds the flag before it is read.
		Main.save();
		assertEquals("true", props().getProperty("gaugeSelector"));
	}

	@Test
	void helpOpensThePageOfTheGaugeAndLanguage()
	{
		Main m = Gui.start(StringTable.G_CMXCLR, dir);
		Gui.click(m, "helpContentsItem");
		HelpFrame help = Gui.waitFor(() -> window(HelpFrame.class));
		// The help page name depends on gauge and language: CMX Color in English opens
		// help05_EN.html.
		assertTrue(Gui.find(help, JEditorPane.class).getPage().toString().endsWith("help05_EN.html"));
		Gui.closeAll();

		m = Gui.start(StringTable.G_MVX, dir);
		Gui.click(item(m, "languageItems", 1));
		// The window's help button opens the same kind of page, here MVX in GR, help03_GR.html.
		Gui.click(m, "helpButton");
		help = Gui.waitFor(() -> window(HelpFrame.class));
		JEditorPane page = Gui.find(help, JEditorPane.class);
		assertTrue(page.getPage().toString().endsWith("help03_GR.html"));
		assertTrue(page.getText().contains("Raster"));
	}

	@Test
	void aboutShowsTitleCompanyAndVersion()
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		Gui.click(m, "helpAboutItem");
		// Gui.answer(0) gives the dialog text that the two checks below inspect.
		String msg = Gui.answer(0);
		assertTrue(msg.startsWith("DakView 3\nExample Instruments ENG 3.8f"), msg);
		assertTrue(msg.endsWith("http://www.gauge-maker.example"), msg);
	}

	@Test
	void openOfAnUnknownExtensionAndSaveWithoutGridLeaveTheProgramGoing() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMXCLR, dir);
		// A .txt file has an extension that the Open job does not handle.
		File notes = new File(dir, "notes.txt");
		try (FileOutputStream out = new FileOutputStream(notes)) {
			out.write("text".getBytes());
		}
		Gui.click(m, "openItem");
		Gui.chooseFile(notes);
		Gui.idle();
		assertNull(Gui.find(JOptionPane.class), "an unknown extension opens nothing and says nothing");
		assertEquals(0, m.desktop.getAllFrames().length);

		// Saving with no grid open gives a warning, and the window stays up.
		Gui.click(m, "saveItem");
		assertEquals(text("EN", "ED_mustSelectGrid"), Gui.answer(0));
		assertTrue(m.isShowing());
	}

	@Test
	void dak3ReadOpensTheNormalWindowForAGaugeWithoutAutoDownload() throws Exception
	{
		Gui.start(StringTable.G_MVX, dir);
		// The child JVM runs in dir with the same class path, so it reads the props.txt just
		// saved, with gauge MVX.
		Main.save();
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "com.weltatix.oem.Dak3Read")
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "run.log")).start();
		try {
			// waitFor returns false while the child is still alive after 8 s; a child that ends
			// sooner fails the test, and its output is kept in run.log.
			assertFalse(run.waitFor(8, java.util.concurrent.TimeUnit.SECONDS), "the window stays open");
		} finally {
			// The child is killed even when the assertion fails.
			run.destroyForcibly();
		}
	}

	@Test
	void comPortChoiceIsKept() throws Exception
	{
		// comm.ports names two ports, each paired with a device file; it is cleared in finally so
		// later tests see no ports.
		System.setProperty("comm.ports", "COM1=/dev/null,COM2=/dev/zero");
		try {
			Main m = Gui.start(StringTable.G_MVX, dir);
			// The second port, index 1, is saved both by name (COM2) and by index, and the auto
			// item saves index 0.
			Gui.click(item(m, "setCom", 1));
			Gui.idle();
			assertEquals("COM2", props().getProperty("comPortName"));
			assertEquals("1", props().getProperty("comPort"));
			Gui.click(m, "autoComItem");
			Gui.idle();
			assertEquals("0", props().getProperty("comPort"));
		} finally {
			System.clearProperty("comm.ports");
		}
	}

	@Test
	@SuppressWarnings("removal")
	void exitSavesTheGeometryAndSettings() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX7, dir);
		Gui.onEdt(() -> {
			m.setBounds(40, 50, 700, 500);
			return null;
		});
		// setBounds takes effect asynchronously, so the test waits for the new height before
		// closing.
		Gui.waitFor(() -> m.getHeight() == 500);
		SecurityManager old = System.getSecurityManager();
		// Grants every permission except exit, which throws; the exit at the end of the closing
		// handler then ends in the catch below instead of stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p)
			{
			}

			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		Rectangle closed;
		try {
			closed = Gui.onEdt(() -> {
				// The bounds are read before the close; x is compared with this actual value
				// because the X server picks the position, while the size keeps the 700 x 500 that
				// was set.
				Rectangle r = m.getBounds();
				try {
					m.dispatchEvent(new java.awt.event.WindowEvent(m, java.awt.event.WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException e) {
					// the program ends here
				}
				return r;
			});
		} finally {
			// The old manager is restored even if the close fails.
			System.setSecurityManager(old);
		}
		Properties p = props();
		assertEquals(Integer.toString(closed.x), p.getProperty("xPos"));
		assertEquals("700", p.getProperty("xSize"));
		assertEquals("500", p.getProperty("ySize"));
		assertEquals(Integer.toString(Gui.gaugeFor(StringTable.G_DFX7)), p.getProperty("gauge"));
	}
}
