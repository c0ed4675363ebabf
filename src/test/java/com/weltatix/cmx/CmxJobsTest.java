package com.weltatix.cmx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatix.Gui;
import com.weltatix.CMXcolor.NewGrid;
import com.weltatix.CMXcolor.SetupLabel;
import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The CMX (style 7) and UMX2 (style 6) jobs through the main window: grids (.CGX) and setup
 * files (.CSX), built here from their record layouts.
 */
class CmxJobsTest
{
	private static String oldUserDir;
	private File dir;

	@BeforeAll
	static void workingDir()
	{
		oldUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", Gui.tempDir().getPath());
	}

	@AfterAll
	static void restoreWorkingDir()
	{
		System.setProperty("user.dir", oldUserDir);
	}

	@BeforeEach
	void folder()
	{
		dir = Gui.tempDir();
	}

	@AfterEach
	void close()
	{
		Gui.closeAll();
	}

	// ---- test files, from the layouts ----

	/**
	 * A grid log (.CGX) as the gauge sends it: 2-byte block count; 528-byte header (flags,
	 * names, X = column and Y = row range with its CRC, job texts); per reading a 20-byte header
	 * (flags, 4 floats, CRC) and, with graphics, a 508-byte wave block; without graphics 8 pad
	 * bytes follow every 26th reading.
	 */
	static void writeCgx(File f, String name, int startCol, int startRow, int cols, boolean graphics, double... vals) throws Exception
	{
		int rows = vals.length / cols;
		try (FileOutputStream fos = new FileOutputStream(f)) {
			BinaryFile b = new BinaryFile(fos);
			b.putInt(graphics ? vals.length : (vals.length + 25) / 26);
			b.clearCRC();
			b.putChar(1 + 8 + (graphics ? 4 : 0));
			b.putString(name, 21);
			b.putString("NOTE", 21);
			b.putString("", 11);
			b.putString("", 11);
			b.putChar(0);
			b.putInt(startCol);
			b.putInt(startRow);
			b.putInt(startCol + cols - 1);
			b.putInt(startRow + rows - 1);
			b.putInt(0);
			b.putInt(b.getCRC());
			fill(b, 211);
			b.putString("JOB", 21);
			b.putString("DATE", 13);
			b.putString("OPERATOR", 21);
			for (int i = 0; i < 4; i++)
				b.putString("", 41);
			fill(b, 20);
			for (int i = 0; i < vals.length; i++) {
				b.clearCRC();
				b.putInt(0); // measure mode 0, RF display, no scan
				b.putFloat(vals[i]);
				b.putFloat(0);
				b.putFloat(0);
				b.putFloat(0);
				b.putInt(b.getCRC());
				if (!graphics) {
					if ((i + 1) % 26 == 0)
						fill(b, 8);
					continue;
				}
				b.clearCRC();
				b.putFloat(0); // B-scan start, depth
				b.putFloat(1);
				b.putFloat(0.2330); // velocity, probe delay
				b.putFloat(1);
				b.putChar(1); // gates, thresholds
				b.putChar(100);
				b.putChar(100);
				b.putChar(100);
				for (int k = 0; k < 3; k++)
					b.putInt(1000); // stop times
				for (int k = 0; k < 8; k++)
					b.putLong(500); // start times, delay, wave start, detect times
				for (int k = 0; k < 3; k++)
					b.putFloat(20); // zero crossings
				b.putChar(0); // reading flags, spare
				b.putChar(0);
				b.putInt(30); // gain, probe, zoom, AGC target, AGC max
				b.putChar(0);
				b.putChar(5);
				b.putChar(0);
				b.putChar(0);
				for (int k = 0; k < 240; k++)
					b.putChar(128 + (int) (100 * Math.sin(k / 8.0)));
				b.putInt(b.getCRC());
				fill(b, 188);
			}
		}
	}

	static void fill(BinaryFile b, int n) throws Exception
	{
		for (int i = 0; i < n; i++)
			b.putChar(0xFF);
	}

	/**
	 * One 528-byte setup record: name 21, note 21, CRC; flags, 2 bytes, material, probe index,
	 * probe name 21, pulser byte, probe flags, seven 50-byte measure blocks, 10 bytes, 16 floats,
	 * 4 floats, CRC; 12 bytes. Spare places hold 0x5A so that keeping them shows.
	 */
	static byte[] setupRecord(String name, double velocity) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BinaryFile b = new BinaryFile(out);
		b.clearCRC();
		b.putString(name, 21);
		b.putString("NOTE " + name, 21);
		b.putInt(b.getCRC());
		b.clearCRC();
		b.putInt((1 << 8) | (1 << 2) | 0x8000); // RF display, custom material, a spare bit
		b.putChar(0x5A);
		b.putChar(0x5A);
		b.putChar(38); // custom material
		b.putChar(2); // probe index
		b.putString("PROBE", 21);
		b.putChar(0x41); // pulser
		b.putInt(0x31); // pulse-echo, spare bits 4-5
		for (int m = 0; m < 7; m++) {
			b.putChar(0x1A); // AGC, spare bits
			b.putChar(0x5A);
			b.putInt(3); // zoom, delay, gain
			b.putLong(200);
			b.putInt(40 + m);
			b.putLong(300);
			b.putLong(900);
			b.putInt(10);
			b.putChar(100 + m); // threshold, AGC target, AGC max gain, gates
			b.putChar(120);
			b.putInt(60);
			b.putChar(2);
			for (int g = 0; g < 2; g++) {
				b.putChar(0x5A);
				b.putLong(400);
				b.putLong(800);
				b.putInt(11);
				b.putChar(150);
			}
			b.putChar(0x5A);
		}
		for (int i = 0; i < 10; i++)
			b.putChar(0x5A);
		double[] floats = { 1.5, 2, 0.1, 4, 0.5, velocity, 0.25, 0.076, 1, 0.01, 2, 0.02, 0, 1, 0.1, 0.5 };
		for (double v : floats)
			b.putFloat(v);
		for (int i = 0; i < 16; i++)
			b.putChar(0x5A);
		b.putInt(b.getCRC());
		for (int i = 0; i < 12; i++)
			b.putChar(0x5A);
		return out.toByteArray();
	}

	static void writeCsx(File f, byte[]... records) throws Exception
	{
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(0);
			fos.write(records.length);
			for (byte[] r : records)
				fos.write(r);
		}
	}

	// ---- driving the main window ----

	static Main open(int style, File f)
	{
		Main m = Gui.start(style, f.getParentFile());
		openIn(m, f);
		return m;
	}

	static void openIn(Main m, File f)
	{
		Gui.click(m, "openItem");
		Gui.chooseFile(f);
		Gui.idle();
	}

	static int print(Main m, JInternalFrame f)
	{
		select(f);
		Gui.click(m, "printItem");
		return Gui.printPages();
	}

	static void select(JInternalFrame f)
	{
		Gui.onEdt(() -> {
			f.setSelected(true);
			return null;
		});
	}

	/** Clicks the grid cell showing this value and returns the reading window it opens. */
	static ReadingFrame openCell(Main m, Grid g, double value)
	{
		AbstractButton cell = Gui.onEdt(() -> Gui.button(g.getContentPane(), Main.formatLength(value)));
		Gui.click(cell);
		return Gui.waitFor(() -> Gui.find(m.desktop, ReadingFrame.class));
	}

	/** Clicks the setup button with this name and returns the setup window it opens. */
	static SetupFrame openSetup(Main m, SetupList list, String name)
	{
		Gui.click(Gui.onEdt(() -> Gui.button(list.getContentPane(), name)));
		return Gui.waitFor(() -> Gui.find(m.desktop, SetupFrame.class));
	}

	// ---- the jobs ----

	@Test
	void newGridSavedAsCgxReopensWithTheSameNameSizeAndLabels() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMX, dir);
		Gui.click(m, "newItem");
		NewGrid ng = Gui.waitFor(() -> Gui.find(m.desktop, NewGrid.class));
		Gui.onEdt(() -> {
			((JTextField) Gui.field(ng, "nameT")).setText("LOG1");
			((JTextField) Gui.field(ng, "topLeftT")).setText("B3");
			((JTextField) Gui.field(ng, "botRightT")).setText("D4");
			return null;
		});
		Gui.click(ng, "ok");
		Gui.selected(m, com.weltatix.CMXcolor.Grid.class);

		File f = new File(dir, "LOG1.CGX");
		Gui.click(m, "saveItem");
		Gui.chooseFile(f);
		Gui.idle();
		assertTrue(f.length() > 0);

		openIn(m, f);
		Grid g = Gui.selected(m, Grid.class);
		assertEquals("LOG1", g.nameLog.trim());
		assertEquals(3, g.numCols);
		assertEquals(6, g.numReads);
		assertEquals("B", g.formatX(0));
		assertEquals("D", g.formatX(2));
		assertEquals("3", g.formatY(0));
		assertTrue(g.loc[5].isDeleted);
	}

	@Test
	void openCgxShowsItsReadingsAndACellOpensItsReadingWindow() throws Exception
	{
		File f = new File(dir, "PIPE.CGX");
		writeCgx(f, "PIPE", 0, 0, 2, true, 0.111, 0.222, 0.333, 0.444);
		Main m = open(StringTable.G_CMX, f);
		Grid g = Gui.selected(m, Grid.class);
		assertEquals("PIPE", g.nameLog);
		assertEquals(4, g.numReads);
		assertEquals(0.333, g.loc[2].dispThickness, 1e-6);

		ReadingFrame rf = openCell(m, g, 0.222);
		assertSame(g.loc[1], rf.reading);
		assertEquals("B1", rf.reading.location);
		assertEquals("COATING OFF - P-E", rf.reading.measType());
	}

	@Test
	void csvExportWritesTheHeaderAndEveryReading() throws Exception
	{
		File f = new File(dir, "PIPE.CGX");
		writeCgx(f, "PIPE", 1, 4, 2, true, 0.111, 0.222, 0.333, 0.444);
		Main m = open(StringTable.G_UMX2, f);
		Gui.selected(m, Grid.class);

		File csv = new File(dir, "PIPE.CSV");
		Gui.click(m, "excelItem");
		Gui.chooseFile(csv);
		Gui.idle();
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("\"PIPE\""), text);
		assertTrue(text.contains("\"JOB\""), text);
		assertTrue(text.contains("\" \",\"B\",\"C\"\r\n\"5\",0.111,0.222\r\n\"6\",0.333,0.444\r\n"), text);
	}

	@Test
	void printGrid() throws Exception
	{
		File f = new File(dir, "PIPE.CGX");
		writeCgx(f, "PIPE", 0, 0, 2, true, 0.111, 0.222, 0.333, 0.444);
		Main m = open(StringTable.G_CMX, f);
		assertTrue(print(m, Gui.selected(m, Grid.class)) >= 1);
	}

	@Test
	void printReading() throws Exception
	{
		File f = new File(dir, "PIPE.CGX");
		writeCgx(f, "PIPE", 0, 0, 2, true, 0.111, 0.222, 0.333, 0.444);
		Main m = open(StringTable.G_CMX, f);
		ReadingFrame rf = openCell(m, Gui.selected(m, Grid.class), 0.444);
		assertEquals(1, print(m, rf));
	}

	@Test
	void csxInCmxShowsASetupListWhoseButtonsOpenSetupWindows() throws Exception
	{
		File f = new File(dir, "SETS.CSX");
		writeCsx(f, setupRecord("STEEL", 0.2330), setupRecord("ALU", 0.2510));
		Main m = Gui.start(StringTable.G_CMX, dir);
		Gui.click(m, "metricItem");
		openIn(m, f);
		SetupList list = Gui.selected(m, SetupList.class);
		assertFalse(list instanceof UmxSetups);
		assertEquals("SETS", list.name);
		assertEquals(2, list.numSetups);

		SetupFrame sf = openSetup(m, list, "ALU");
		assertSame(list.setupList[1], sf.setup);
		assertEquals(0.2510, sf.setup.systemVelocity, 1e-6);
		assertEquals(0x41, sf.setup.strangeMysteryFlag);
		assertEquals(41, sf.setup.setMeas[1].gain);
		SetupLabel velocity = Gui.field(sf.setup, "velocityLabel");
		assertEquals("6375", Gui.onEdt(velocity.textF::getText).trim(), "0.2510 in/us in whole m/s");
	}

	@Test
	void printSetupListAndSetup() throws Exception
	{
		File f = new File(dir, "SETS.CSX");
		writeCsx(f, setupRecord("STEEL", 0.2330), setupRecord("ALU", 0.2510));
		Main m = open(StringTable.G_CMX, f);
		SetupList list = Gui.selected(m, SetupList.class);
		assertEquals(1, print(m, list));
		SetupFrame sf = openSetup(m, list, "STEEL");
		assertEquals(1, print(m, sf));
	}

	@Test
	void umxSetupsEditorSavesAChangedVelocity() throws Exception
	{
		File f = new File(dir, "UMX.CSX");
		writeCsx(f, setupRecord("UMX", 0.2000));
		Main m = open(StringTable.G_UMX2, f);
		UmxSetups u = Gui.selected(m, UmxSetups.class);
		JTextField velocity = Gui.field(u, "velocityField");
		assertEquals("0.2000 IN/US", Gui.onEdt(velocity::getText));
		Gui.onEdt(() -> {
			velocity.setText("0.2500");
			velocity.dispatchEvent(new KeyEvent(velocity, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
			return null;
		});

		File saved = new File(dir, "UMX2.CSX");
		Gui.click(m, "saveItem");
		Gui.chooseFile(saved);
		Gui.idle();

		Main again = open(StringTable.G_UMX2, saved);
		UmxSetups reopened = Gui.selected(again, UmxSetups.class);
		assertEquals(0.25, reopened.setupList[0].systemVelocity, 1e-6);
		assertFalse(reopened.setupList[0].isDeleted);
	}

	/** In metric the limits show in whole mm; Save after a focus-out on one keeps them as stored. */
	@Test
	void umxSetupsSavedUneditedInMetricAreByteIdentical() throws Exception
	{
		File f = new File(dir, "UMX.CSX");
		writeCsx(f, setupRecord("UMX", 0.2000));
		Main m = Gui.start(StringTable.G_UMX2, dir);
		Gui.click(m, "metricItem");
		openIn(m, f);
		UmxSetups u = Gui.selected(m, UmxSetups.class);
		JTextField low = ((SetupLabel) Gui.field(u, "lowAlarmLabel")).textF;
		String shown = Gui.onEdt(low::getText);
		Gui.onEdt(() -> {
			u.focusLost(new FocusEvent(low, FocusEvent.FOCUS_LOST));
			return null;
		});
		assertEquals(shown, Gui.onEdt(low::getText), "a focus-out leaves the field as shown");

		File saved = new File(dir, "SAME.CSX");
		Gui.click(m, "saveItem");
		Gui.chooseFile(saved);
		Gui.idle();
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(saved.toPath()));
	}

	// ---- the rules the jobs rest on ----

	/**
	 * A record whose CRC fails is locked out (a blank, disabled button) and written back as it
	 * was; so is every byte the program does not interpret: an unedited save is byte-identical.
	 */
	@Test
	void aSetupWithABadCrcIsLockedOutAndEveryUninterpretedByteIsKept() throws Exception
	{
		byte[] broken = setupRecord("BAD", 0.2000);
		broken[100] ^= 1;
		File f = new File(dir, "UMX.CSX");
		writeCsx(f, setupRecord("GOOD", 0.2000), broken);
		byte[] before = Files.readAllBytes(f.toPath());

		Main m = open(StringTable.G_CMX, f);
		SetupList list = Gui.selected(m, SetupList.class);
		assertTrue(list.setupList[1].isDeleted);
		AbstractButton good = Gui.onEdt(() -> Gui.button(list.getContentPane(), "GOOD"));
		assertTrue(good.isEnabled());
		assertNull(Gui.onEdt(() -> Gui.button(list.getContentPane(), "BAD")));
		Gui.closeAll();

		m = open(StringTable.G_UMX2, f);
		Gui.selected(m, UmxSetups.class);
		File saved = new File(dir, "SAME.CSX");
		Gui.click(m, "saveItem");
		Gui.chooseFile(saved);
		Gui.idle();
		assertArrayEquals(before, Files.readAllBytes(saved.toPath()));
	}

	@Test
	void aGridWithABadHeaderOrReadingCrcIsRefusedWithItsReason() throws Exception
	{
		File f = new File(dir, "BAD.CGX");
		writeCgx(f, "BAD", 0, 0, 1, true, 0.5);
		byte[] b = Files.readAllBytes(f.toPath());
		b[3] ^= 1; // in the name
		Files.write(f.toPath(), b);
		Main m = Gui.start(StringTable.G_CMX, dir);
		Gui.click(m, "openItem");
		Gui.chooseFile(f);
		assertEquals("Grid Header CRC error", Gui.answer(0));

		b[3] ^= 1;
		b[2 + 528 + 4] ^= 1; // in the first reading's thickness
		Files.write(f.toPath(), b);
		Gui.click(m, "openItem");
		Gui.chooseFile(f);
		assertTrue(Gui.answer(0).startsWith("Reading Header CRC error"));
		assertNull(Gui.onEdt(() -> Gui.find(m.desktop, Grid.class)));
	}

	/**
	 * Without graphics a reading is its 20-byte header, with 8 pad bytes after every 26th, and
	 * its cell opens no window.
	 */
	@Test
	void aGridWithoutGraphicsReadsPastTheBlockPaddingAndOpensNoReadingWindow() throws Exception
	{
		double[] vals = new double[30];
		for (int i = 0; i < vals.length; i++)
			vals[i] = 0.1 + i / 100.0;
		File f = new File(dir, "PLAIN.CGX");
		writeCgx(f, "PLAIN", 0, 0, 3, false, vals);
		Main m = open(StringTable.G_CMX, f);
		Grid g = Gui.selected(m, Grid.class);
		assertEquals(30, g.numReads);
		assertEquals(0.39, g.loc[29].dispThickness, 1e-6);
		AbstractButton cell = Gui.onEdt(() -> Gui.button(g.getContentPane(), Main.formatLength(0.39)));
		assertFalse(cell.isEnabled());
	}

	/** A new sequential log keeps its size and IDs through Save and Open. */
	@Test
	void aNewSequentialLogReopensWithItsIds() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMX, dir);
		Gui.click(m, "newItem");
		NewGrid ng = Gui.waitFor(() -> Gui.find(m.desktop, NewGrid.class));
		Gui.onEdt(() -> {
			((javax.swing.JComboBox<?>) Gui.field(ng, "typeCB")).setSelectedIndex(1);
			((JTextField) Gui.field(ng, "nameT")).setText("SEQ");
			((JTextField) Gui.field(ng, "topLeftT")).setText("A01");
			((JTextField) Gui.field(ng, "botRightT")).setText("A05");
			((JTextField) Gui.field(ng, "sizeText")).setText("5");
			return null;
		});
		Gui.click(ng, "ok");
		Gui.selected(m, com.weltatix.CMXcolor.Grid.class);
		File f = new File(dir, "SEQ.CGX");
		Gui.click(m, "saveItem");
		Gui.chooseFile(f);
		Gui.idle();

		openIn(m, f);
		Grid g = Gui.selected(m, Grid.class);
		assertEquals(5, g.numReads);
		assertEquals("A01", g.formatSeq(0));
		assertEquals("A05", g.formatSeq(4));
		assertNotNull(g.loc[4]);
	}
}
