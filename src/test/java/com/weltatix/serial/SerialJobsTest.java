package com.weltatix.serial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatix.Gui;
import com.weltatix.CMXcolor.GridDfx;
import com.weltatix.dak3.Main;

import gauge.GaugeStandIn;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every serial job, from Main's menus, against the gauge stand-in (stubs/gauge) on a
 * socat pseudo-terminal pair whose other end the program opens as COM1.
 */
class SerialJobsTest
{
	/**
	 * Expected dialog texts are looked up in this English bundle, so each assertion compares
	 * against the text the program shows in English.
	 */
	private static final ResourceBundle RES = ResourceBundle.getBundle("com.weltatix.util.Res_EN");
	private static String oldUserDir;
	/**
	 * The redirected working directory; the upgrade test writes the static programming files here.
	 */
	private static File work;
	/**
	 * Filled by link() and gauge() and emptied by unlink(), so a loop can tear down one pair and
	 * start another within a test.
	 */
	private final List<Process> socats = new ArrayList<>();
	private final List<GaugeStandIn> gauges = new ArrayList<>();

	@BeforeAll
	static void workingDir()
	{
		oldUserDir = System.getProperty("user.dir");
		work = Gui.tempDir();
		System.setProperty("user.dir", work.getPath());
	}

	@AfterAll
	static void restoreWorkingDir()
	{
		System.setProperty("user.dir", oldUserDir);
		// link() sets these properties; clearing them keeps the COM1 mapping from outlasting this
		// class.
		System.clearProperty("comm.ports");
		System.clearProperty("dak3read.ports");
	}

	@AfterEach
	void closeAll()
	{
		unlink();
		Gui.closeAll();
	}

	/** Stops the stand-ins and the socat pairs. */
	private void unlink()
	{
		// The lists are cleared after stopping, so the unlink() in closeAll() does nothing after a
		// test that already unlinked.
		gauges.forEach(GaugeStandIn::stop);
		gauges.clear();
		socats.forEach(Process::destroy);
		socats.clear();
	}

	// ------------------------------------------------------------------ the link and the gauge

	/** A new socat pair: returns the gauge's end; the program's end is COM1. */
	private String link(String comProperty) throws Exception
	{
		File d = Gui.tempDir();
		File gauge = new File(d, "ttyGAUGE");
		File com = new File(d, "ttyCOM1");
		// Both ends are raw with echo off, so bytes pass through unchanged. With -d -d, socat's
		// log goes to socat.log in the same fresh folder.
		Process p = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + gauge, "pty,raw,echo=0,link=" + com)
				.redirectErrorStream(true).redirectOutput(new File(d, "socat.log")).start();
		socats.add(p);
		// socat creates the two symlinks only once its ptys exist; waiting up to 5 s keeps the
		// program from opening COM1 before the device is there.
		await(() -> gauge.exists() && com.exists(), 5000);
		// For example "COM1=/tmp/x/ttyCOM1". The property name is a parameter so that the Dak3Read
		// test can keep its mapping out of comm.ports and hand it to a child JVM instead.
		System.setProperty(comProperty, "COM1=" + com);
		return gauge.getPath();
	}

	private String link() throws Exception
	{
		return link("comm.ports");
	}

	private GaugeStandIn gauge(String mode, String end, String... args) throws Exception
	{
		GaugeStandIn g = GaugeStandIn.start(mode, end, args);
		gauges.add(g);
		return g;
	}

	private static void await(Callable<Boolean> c, long ms) throws Exception
	{
		// Polls c on the event thread every 100 ms; a false or null result keeps waiting, and an
		// AssertionError ends the wait after ms milliseconds.
		long end = System.currentTimeMillis() + ms;
		while (!Boolean.TRUE.equals(Gui.onEdt(c))) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}

	/** The job is over: no progress dialog, and COM1 can be opened again. */
	private static void awaitPortFree() throws Exception
	{
		// The job counts as over only when both hold: no ProgressDialog is showing, and COM1
		// opens. A PortInUseException means the program still holds the port.
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (w instanceof ProgressDialog))
					return false;
			try {
				SerialPort p = CommPortIdentifier.getPortIdentifier("COM1").open("test", 0);
				// The probe closes the port at once, so the next job or the next check can open
				// it.
				p.close();
				return true;
			} catch (PortInUseException e) {
				return false;
			}
		}, 20000);
	}

	// ------------------------------------------------------------------ files made by the tests

	private static String gridExt(int style)
	{
		// For example, style 6 or 7 gives .CGX. Styles 10, 2 and every style not listed give .DFX.
		return style == 3 ? ".GVX" : style == 6 || style == 7 ? ".CGX" : style == 8 ? ".CCX" : style == 9 ? ".CCL" : ".DFX";
	}

	private static String setupExt(int style)
	{
		// Style 3 gives .SVX, 9 gives .CLX and 10 gives .DVX; every other style gives .CSX.
		return style == 3 ? ".SVX" : style == 9 ? ".CLX" : style == 10 ? ".DVX" : ".CSX";
	}

	private static char logChar(int style)
	{
		return style <= 5 ? 'g' : 'L';
	}

	private static char setupChar(int style)
	{
		return style <= 5 ? 's' : 'S';
	}

	/** A 4-cell grid written by the program's own grid class of that style. */
	private static File grid(Main m, int style, File dir, String name) throws Exception
	{
		File f = new File(dir, name + gridExt(style));
		// The grid is built and written on the event thread, and buildFrame() runs before
		// writeGrid() in every branch.
		Gui.onEdt(() -> {
			try (FileOutputStream out = new FileOutputStream(f)) {
				if (style == 3) {
					com.weltatix.mvx.Grid g = new com.weltatix.mvx.Grid(name, 2, 4, 0, 0, m);
					g.buildFrame();
					g.writeGrid(out);
				} else if (style >= 9) {
					GridDfx g = new GridDfx(name, "", 4, 2, 0, 0, 0, false, m);
					g.logType = 1;
					g.logFirstID = g.logSecondID = "";
					g.saveGraphics = true;
					g.buildFrame();
					g.writeGrid(out);
				} else {
					com.weltatix.CMXcolor.Grid g = new com.weltatix.CMXcolor.Grid(name, "", 4, 2, 0, 0, 0, m);
					g.buildFrame();
					g.writeGrid(out);
				}
			}
			return null;
		});
		return f;
	}

	/** A setup file of two deleted (blank) setups: count, then two 0xFF records. */
	private static File setups(int style, File dir, String name) throws Exception
	{
		return blocks(new File(dir, name + setupExt(style)), 2, 2, (byte) 0xFF);
	}

	private static File blocks(File f, int count, int blocks, byte fill) throws Exception
	{
		// The layout is a two-byte big-endian count followed by 528-byte blocks. For example,
		// count 2 with 2 blocks gives 1058 bytes, where b[0]=0 and b[1]=2.
		byte[] b = new byte[2 + 528 * blocks];
		Arrays.fill(b, fill);
		b[0] = (byte) (count >> 8);
		b[1] = (byte) count;
		// The loop starts at index 2 so the count survives. It runs only for a zero fill and turns
		// the payload into a pattern: b[2]=14, b[3]=21, and so on.
		for (int i = 2; fill == 0 && i < b.length; i++)
			b[i] = (byte) (i * 7);
		Files.write(f.toPath(), b);
		return f;
	}

	/** What goes over the line for a file: count, then the blocks the protocol sends. */
	private static byte[] framed(File f, boolean dataLog) throws Exception
	{
		byte[] b = Files.readAllBytes(f.toPath());
		// Reads the big-endian count back. A data log carries one block more than its count, and
		// the rest is padded with 0xFF.
		int count = 256 * (b[0] & 0xFF) + (b[1] & 0xFF);
		byte[] out = new byte[2 + 528 * (dataLog ? count + 1 : count)];
		Arrays.fill(out, (byte) 0xFF);
		// Example: the empty log blocks(...,0,1,0) has count 0, so the expected data is 2+528=530
		// bytes, the whole file. For setups(), count 2 and not a log gives 1058 bytes, which is
		// also the whole file.
		System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
		return out;
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void importSavesTheGridAndTheSetupsUnderTheStyleExtensionAndOpensThem() throws Exception
	{
		for (int style : new int[] { 3, 7, 8, 9, 10 }) {
			File dir = Gui.tempDir();
			// The gauge's copies live in a separate folder, so the file checked afterwards can
			// only be the one the program saved.
			File gaugeDir = Gui.tempDir();
			Main m = Gui.start(style, dir);
			File grid = grid(m, style, gaugeDir, "LOG" + style);
			File setups = setups(style, gaugeDir, "SET" + style);
			// Styles 9 and 10 both expect GridDfx. For setup windows, every style from 9 up
			// expects CMXcolor.SetupList.
			Class<?> gridWindow = style == 3 ? com.weltatix.mvx.Grid.class
					: style == 7 ? com.weltatix.cmx.Grid.class
							: style == 8 ? com.weltatix.CMXcolor.Grid.class : GridDfx.class;
			Class<?> setupWindow = style == 3 ? com.weltatix.mvx.SetupList.class
					: style >= 9 ? com.weltatix.CMXcolor.SetupList.class : com.weltatix.cmx.SetupList.class;

			for (File served : new File[] { grid, setups }) {
				boolean log = served == grid;
				gauge("send", link(), (log ? logChar(style) : setupChar(style)) + ":" + served);
				Gui.click(m, "importItem");
				// The file is accepted under its default name, which must equal the gauge's name
				// with the style's extension, in the program's folder.
				File got = Gui.approveFile();
				assertEquals(served.getName(), got.getName(), "default name with the style's extension");
				assertEquals(dir.getPath(), got.getParent());
				Class<?> window = log ? gridWindow : setupWindow;
				Gui.selected(m, window);
				assertArrayEquals(framed(served, log), Files.readAllBytes(got.toPath()));
				awaitPortFree();
				unlink();
			}
		}
	}

	@Test
	void importAllSavesEveryLogTheGaugeSendsAndOpensEachAskingBeforeOverwriting() throws Exception
	{
		for (int style : new int[] { 3, 6, 7, 8, 10 }) {
			File dir = Gui.tempDir();
			File gaugeDir = Gui.tempDir();
			Main m = Gui.start(style, dir);
			File a = grid(m, style, gaugeDir, "LOGA");
			File b = grid(m, style, gaugeDir, "LOGB");
			// A one-byte file under LOGA's name makes the program ask about overwriting. The first
			// option is taken, and the later byte check requires the file to have been replaced by
			// the full transfer.
			Files.write(new File(dir, a.getName()).toPath(), new byte[] { 1 });
			gauge("send", link(), logChar(style) + ":" + a, logChar(style) + ":" + b);
			Gui.click(m, "importMultiItem");
			Gui.chooseFile(dir);
			assertTrue(Gui.answer(0).startsWith(RES.getString("QD_FileExists1")), "style " + style);
			// One frame is opened for each of the two logs.
			await(() -> m.desktop.getAllFrames().length == 2, 40000);
			for (File f : new File[] { a, b })
				assertArrayEquals(framed(f, true), Files.readAllBytes(new File(dir, f.getName()).toPath()));
			awaitPortFree();
			unlink();
		}
	}

	@Test
	void importAndImportAllTakeTheBlockOfALogWhoseHeaderCountsNoBlocks() throws Exception
	{
		for (String item : new String[] { "importItem", "importMultiItem" }) {
			File dir = Gui.tempDir();
			Main m = Gui.start(8, dir);
			// The header counts no blocks but holds one block of patterned data, which framed()
			// still expects as a log's extra block.
			File empty = blocks(new File(Gui.tempDir(), "LOG0.CCX"), 0, 1, (byte) 0);
			GaugeStandIn g = gauge("send", link(), "L:" + empty);
			Gui.click(m, item);
			if (item.equals("importItem"))
				Gui.approveFile();
			else
				Gui.chooseFile(dir);
			await(() -> g.served() == 1, 10000); // its one block is acknowledged
			awaitPortFree(); // and the job ends with it
			assertArrayEquals(framed(empty, true), Files.readAllBytes(new File(dir, empty.getName()).toPath()));
			unlink();
		}
	}

	@Test
	void exportSendsGridSetupsAndLogoAndAsksBeforeOverwriting() throws Exception
	{
		// A snapshot of the watchdog threads alive before any export, for the check at the end.
		List<Thread> before = monitors();
		for (int style : new int[] { 3, 7, 8, 10 }) {
			File dir = Gui.tempDir();
			Main m = Gui.start(style, dir);
			List<File> files = new ArrayList<>(List.of(grid(m, style, dir, "LOG" + style), setups(style, dir, "SET" + style)));
			if (style == 8)
				files.add(blocks(new File(dir, "LOGO.BIN"), 2, 2, (byte) 0));
			for (File f : files) {
				boolean log = f.getName().startsWith("LOG" + style);
				boolean overwrite = log && (style == 8 || style == 3);
				File out = Gui.tempDir();
				GaugeStandIn g = overwrite ? gauge("receive", link(), out.getPath(), "-E") : gauge("receive", link(), out.getPath());
				Gui.click(m, "exportItem");
				Gui.chooseFile(f);
				if (overwrite)
					assertTrue(Gui.answer(0).startsWith(RES.getString("QD_FileExists1")));
				await(() -> g.received().size() == 1, 15000);
				File saved = g.received().get(0);
				// For example, a style-8 log arrives as type 'C', LOGO.BIN as 'T', and a style-7
				// setup file as 'S'.
				char type = log ? (overwrite ? 'C' : logChar(style)) : f.getName().endsWith(".BIN") ? 'T' : setupChar(style);
				assertEquals(type, saved.getName().charAt(3), saved.getName());
				assertArrayEquals(framed(f, log), Files.readAllBytes(saved.toPath()));
				awaitPortFree();
				unlink();
			}
		}
		// no watchdog is left to probe the ports (in auto-detect) after the jobs
		await(() -> before.containsAll(monitors()), 5000);
	}

	/** The serial watchdog threads still running. */
	private static List<Thread> monitors()
	{
		List<Thread> l = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof SerialMonitor && t.isAlive())
				l.add(t);
		return l;
	}

	@Test
	void exportAllErasesTheGaugeThenSendsEveryChosenLogAndSkipsOtherFiles() throws Exception
	{
		for (int style : new int[] { 3, 7, 10 }) {
			File dir = Gui.tempDir();
			Main m = Gui.start(style, dir);
			File a = grid(m, style, dir, "LOGA");
			File b = grid(m, style, dir, "LOGB");
			// Named ASET so it sorts ahead of LOGA and LOGB in the chooser.
			File setups = setups(style, dir, "ASET"); // listed, and so sent, before the logs
			File out = Gui.tempDir();
			GaugeStandIn g = gauge("receive", link(), out.getPath());
			Gui.click(m, "exportAllItem");
			// Takes the first option of the dialog shown before the file chooser.
			Gui.answer(0);
			javax.swing.JFileChooser fc = Gui.waitFor(() -> Gui.find(javax.swing.JFileChooser.class));
			Gui.onEdt(() -> {
				// The default filter would hide the setup file, so the chooser is switched to All
				// Files. The next line waits until the chooser's model lists the setup file before
				// choosing it.
				fc.setFileFilter(fc.getAcceptAllFileFilter()); // All Files, to pick the setup file too
				return null;
			});
			Gui.waitFor(() -> ((javax.swing.plaf.basic.BasicFileChooserUI) fc.getUI()).getModel().contains(setups));
			Gui.chooseFiles(setups, a, b);
			// The setup file is reported as not a data log and skipped; only the two logs arrive,
			// in order.
			assertEquals(setups.getName() + RES.getString("QD_Not_data_Log"), Gui.answer(0));
			await(() -> g.received().size() == 2, 30000);
			assertArrayEquals(framed(a, true), Files.readAllBytes(g.received().get(0).toPath()));
			assertArrayEquals(framed(b, true), Files.readAllBytes(g.received().get(1).toPath()));
			assertEquals(dir.getPath(), Main.defaultPath, "the chosen files' folder is the default folder");
			awaitPortFree();
			// Checked again after the port is free, so no late transfer of the setup file can slip
			// past the count.
			assertEquals(2, g.received().size(), "the setup file is not sent");
			unlink();
		}
	}

	@Test
	void exportAllClosesThePortWhenAChosenFileCannotBeOpened() throws Exception
	{
		File dir = Gui.tempDir();
		Main m = Gui.start(7, dir);
		GaugeStandIn g = gauge("receive", link(), Gui.tempDir().getPath());
		Gui.click(m, "exportAllItem");
		Gui.answer(0);
		// This file is never created, so the program fails to open it after the choice.
		Gui.chooseFiles(new File(dir, "GONE.CGX")); // removed after it was chosen
		assertEquals(RES.getString("QD_FileSystemError"), Gui.answer(0));
		awaitPortFree();
		assertEquals(0, g.received().size());
	}

	@Test
	void mxReadOnDoneSavesAndOpensWhatTheGaugeSentAndOnClosingTheWindowOpensNothing() throws Exception
	{
		File sent = new File(Gui.tempDir(), "mx.txt");
		Files.write(sent.toPath(), "MX-5DL\r\nIN\r\n0.250\r\n0.300\r\n".getBytes(StandardCharsets.ISO_8859_1));
		for (boolean close : new boolean[] { true, false }) {
			File dir = Gui.tempDir();
			Main m = Gui.start(2, dir);
			GaugeStandIn g = gauge("mx", link(), sent.getPath());
			Gui.click(m, "importItem");
			File captured = new File(dir, "READ1.TXT");
			Gui.chooseFile(captured);
			JDialog d = Gui.dialog(RES.getString("QD_in_progress"));
			g.trigger();
			AbstractButton done = Gui.button(d, RES.getString("BT_Done"));
			await(done::isEnabled, 10000);
			Thread.sleep(500);
			if (close) {
				Gui.onEdt(() -> {
					// Closing the dialog through its window, rather than through Done, must free
					// the port without showing an error or opening a frame.
					d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
					return null;
				});
				awaitPortFree();
				Thread.sleep(500);
				Gui.idle();
				assertNull(Gui.find(JOptionPane.class), "no error such as " + RES.getString("ED_Invalid_Data_File_"));
				assertEquals(0, m.desktop.getAllFrames().length, "nothing is opened");
			} else {
				// Done saves under the chosen name READ1.TXT and opens a frame; the saved bytes
				// must match what the gauge sent.
				Gui.click(done);
				Gui.selected(m, JInternalFrame.class);
				assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(captured.toPath()));
				awaitPortFree();
			}
			unlink();
		}
	}

	@Test
	void gaugeUpgradeSendsTheImageInBootModeAndInUserModeAlsoAfterAWrongFile() throws Exception
	{
		// placeholders for the gauge maker's static programming files, in the working directory
		String[] statics = { "Genb2319.cde", "Genm2319.cde", "Gens2319.cde", "Genw2319.cde", "Genu2319.cde", "Gene2319.cde" };
		for (int i = 0; i < statics.length; i++) {
			// The six files have lengths 10, 13, ..., 25 and distinct byte patterns, so a wrong
			// image sent in any slot fails the comparison.
			byte[] b = new byte[10 + 3 * i];
			for (int j = 0; j < b.length; j++)
				b[j] = (byte) (j * 31 + i);
			Files.write(new File(work, statics[i]).toPath(), b);
		}
		File dir = Gui.tempDir();
		File bin = new File(dir, "FIRMWARE.BIN");
		byte[] image = new byte[384];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 13);
		Files.write(bin.toPath(), image);

		File wrong = new File(dir, "FIRMWARE.TXT");
		// The same bytes as the good image under a .TXT name, so only the extension differs.
		Files.write(wrong.toPath(), image);

		for (boolean boot : new boolean[] { true, false }) {
			Main m = Gui.start(8, dir);
			File out = Gui.tempDir();
			// a wrong file first: the job ends and frees the port, so the next try in this run works
			gauge(boot ? "boot" : "user", link(), out.getPath());
			upgrade(m, boot, wrong);
			// Boot mode rejects the file by its extension, while user mode shows ED_reading_file.
			assertEquals(boot ? wrong.getName() + " has invalid extension" : RES.getString("ED_reading_file"), Gui.answer(0));
			awaitPortFree();
			unlink();
			gauge(boot ? "boot" : "user", link(), out.getPath());
			upgrade(m, boot, bin);
			File program = new File(out, "program.bin");
			await(program::exists, 30000);
			assertArrayEquals(image, Files.readAllBytes(program.toPath()));
			// Boot mode expects Genm, Gens and Genw as image1 to image3, with Genb also arriving
			// as kernel.bin. User mode expects Genu, Gene and Genw.
			String[] images = boot ? new String[] { "Genm2319.cde", "Gens2319.cde", "Genw2319.cde" }
					: new String[] { "Genu2319.cde", "Gene2319.cde", "Genw2319.cde" };
			for (int i = 0; i < images.length; i++)
				assertArrayEquals(Files.readAllBytes(new File(work, images[i]).toPath()),
						Files.readAllBytes(new File(out, "image" + (i + 1) + ".bin").toPath()), images[i]);
			if (boot)
				assertArrayEquals(Files.readAllBytes(new File(work, "Genb2319.cde").toPath()),
						Files.readAllBytes(new File(out, "kernel.bin").toPath()));
			awaitPortFree();
			unlink();
		}
	}

	/** Help > Gauge upgrade..., the mode and the first baud rate chosen, OK, then this file. */
	private static void upgrade(Main m, boolean boot, File f)
	{
		Gui.click(m, "gaugeUpgradeItem");
		UpgradeSettings settings = Gui.waitFor(SerialJobsTest::upgradeSettings);
		Gui.onEdt(() -> {
			((JRadioButton) Gui.field(settings, boot ? "bootMode" : "userMode")).setSelected(true);
			((JComboBox<?>) Gui.field(settings, "baudSelect")).setSelectedIndex(0);
			return null;
		});
		Gui.click(settings, "okButton");
		Gui.chooseFile(f);
	}

	private static UpgradeSettings upgradeSettings()
	{
		// Returns null while no settings window is showing.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof UpgradeSettings)
				return (UpgradeSettings) w;
		return null;
	}

	@Test
	void dak3ReadDownloadsEveryLogWritesACsvForEachAndExits() throws Exception
	{
		List<Process> runs = new ArrayList<>();
		List<File> folders = new ArrayList<>();
		for (int style : new int[] { 7, 8 }) {
			File dir = Gui.tempDir();
			File gaugeDir = Gui.tempDir();
			Main m = Gui.start(style, dir);
			File a = grid(m, style, gaugeDir, "LOGA");
			File b = grid(m, style, gaugeDir, "LOGB");
			File empty = new File(gaugeDir, "LOG0" + gridExt(style)); // a log of one block, no readings
			Gui.onEdt(() -> {
				try (FileOutputStream out = new FileOutputStream(empty)) {
					// The empty log is written by CMXcolor.Grid with a first size of 0, whatever
					// the style.
					com.weltatix.CMXcolor.Grid g = new com.weltatix.CMXcolor.Grid("LOG0", "", 0, 1, 0, 0, 0, m);
					g.buildFrame();
					g.writeGrid(out);
				}
				return null;
			});
			// The windows are closed before the child JVM starts.
			Gui.closeAll();
			// The pair is mapped under dak3read.ports, and its value is copied into the child's
			// -Dcomm.ports when the command is built. So the second loop pass overwriting the
			// property does not affect the first child.
			String end = link("dak3read.ports");
			gauge("send", end, "L:" + a, "L:" + b, "L:" + empty);
			Properties p = new Properties();
			p.put("comPort", "1");
			p.put("comPortName", "COM1");
			p.put("look", "0");
			p.put("isMetric", "false");
			p.put("isHighRes", "false");
			p.put("gaugeSelector", "false");
			// Dak3Read runs in this folder and reads props.txt from it.
			p.put("defaultDir", dir.getPath());
			p.put("gauge", Integer.toString(Gui.gaugeFor(style)));
			p.put("language", "0");
			p.put("upgradeVerbose", "false");
			p.put("bigFlashSpace", "false");
			p.put("upgradeBaudIndex", "0");
			p.put("upgradeMode", "0");
			for (String k : new String[] { "xPos", "yPos", "xSize", "ySize" })
				p.put(k, "0");
			try (FileOutputStream out = new FileOutputStream(new File(dir, "props.txt"))) {
				p.store(out, null);
			}
			runs.add(new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					"-Dcomm.ports=" + System.getProperty("dak3read.ports"), "com.weltatix.oem.Dak3Read")
					.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "run.log")).start());
			folders.add(dir);
		}
		for (int i = 0; i < runs.size(); i++) {
			Process run = runs.get(i);
			File dir = folders.get(i);
			// A child still running after 90 s is killed, and its log is shown in the failure.
			if (!run.waitFor(90, java.util.concurrent.TimeUnit.SECONDS)) {
				run.destroyForcibly();
				throw new AssertionError("Dak3Read did not exit: " + Files.readString(new File(dir, "run.log").toPath()));
			}
			assertEquals(0, run.exitValue());
			String[] csv = dir.list((d, n) -> n.endsWith(".CSV"));
			Arrays.sort(csv);
			// One CSV is expected for each of the three logs, including the log with no readings.
			assertArrayEquals(new String[] { "LOG0.CSV", "LOGA.CSV", "LOGB.CSV" }, csv, Files.readString(new File(dir, "run.log").toPath()));
			assertEquals(0, dir.list((d, n) -> n.toLowerCase().endsWith(".ccx")).length, "the downloads are deleted");
		}
	}

	// ------------------------------------------------------------------ mistakes the code checks for

	@Test
	void exportOfAWrongTypeFileShowsTheErrorAndEndsTheJob() throws Exception
	{
		File dir = Gui.tempDir();
		Main m = Gui.start(8, dir);
		File notes = new File(dir, "notes.txt");
		Files.write(notes.toPath(), "not a gauge file".getBytes(StandardCharsets.ISO_8859_1));
		link();
		Gui.click(m, "exportItem");
		Gui.chooseFile(notes);
		assertEquals(RES.getString("ED_Not_setup_grid"), Gui.answer(0));
		awaitPortFree();
		Thread.sleep(500);
		Gui.idle();
		// The error must end the job before any ProgressDialog appears.
		assertNull(Gui.find(ProgressDialog.class), "no transfer is started");
	}

	@Test
	void cancelWithNoGaugeAnsweringEndsTheJobAndFreesThePort() throws Exception
	{
		File dir = Gui.tempDir();
		Main m = Gui.start(8, dir);
		link();
		Gui.click(m, "importItem");
		Gui.click(progress(), "cancelButton");
		awaitPortFree();
	}

	private static ProgressDialog progress()
	{
		// Waits for a showing ProgressDialog and returns it.
		return Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof ProgressDialog)
					return (ProgressDialog) w;
			return null;
		});
	}
}
