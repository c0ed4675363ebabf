/*
 * Drives the program as a user does, one gauge style at a time. Each test starts Main through
 * Gui.start, makes or opens files with the New, Save, Open, CSV and Print menu items, and checks
 * what the reopened frames, printouts and CSV text hold. All helpers share the static folder dir,
 * which @BeforeAll makes the working directory and @AfterAll undoes, and Gui.closeAll runs after
 * each test. Grid files come from newLog and saveAs, with reading fields set directly in between.
 * Setup files are built byte by byte through BinaryFile, big-endian for CMX Color and DFX7 and
 * little-endian for DFX8.
 */
package com.weltatix.CMXcolor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatix.Gui;
import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The window jobs of the CMX Color, CMX Long, DFX7 and DFX8 gauges (styles 8 to 11), run through
 * Main from its start. Grid files are made by the program's own New and Save, the test putting a
 * measurement into a location as a download fills it; setup files, which the program does not
 * make, are written from the layouts their readers parse.
 */
class DfxJobsTest
{
	/**
	 * The user.dir in force before the tests, put back after all of them.
	 */
	private static String oldUserDir;
	/**
	 * One folder shared by every test, which writes its files there and opens them from it; this
	 * is why saveAs deletes a name before writing it.
	 */
	private static File dir;

	@BeforeAll
	static void workingDir()
	{
		oldUserDir = System.getProperty("user.dir");
		dir = Gui.tempDir();
		// Set before any test starts Main, so each Main sees dir as its working directory.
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
		// Closes the frames a test leaves open so the next Gui.start begins with an empty desktop.
		Gui.closeAll();
	}

	// ------------------------------------------------------------------------- CMX Color (8)

	@Test
	void cmxColorNewGridIsSavedAndOpensAtItsStart() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMXCLR, dir);
		// B3 to C4 is two columns by two rows, so four locations, with C4 the last at index 3.
		newLog(m, false, false, "B3", "C4");
		File f = saveAs(m, "saveItem", "NEW.CCX");
		Grid back = open(m, f, Grid.class);
		assertEquals(4, back.numReads);
		assertEquals("B3", back.formatX(0) + back.formatY(0));
		assertEquals("C4", back.loc[3].location);
		// Nothing was measured, so the new location is still deleted after Save and Open.
		assertTrue(back.loc[0].isDeleted);
		// A second log in the same running Main, never saved; the cast shows that CMX Color's New
		// makes a Grid for a sequential log too.
		assertEquals("1", ((Grid) newLog(m, true, false, "A01", "A03")).formatY(0), "a sequential log's CSV rows count from 1");
	}

	@Test
	void cmxColorSequentialLogWithoutSizeIsRefusedWithAMessage() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMXCLR, dir);
		// The size field is left empty here, unlike the "10" newLog always passes, so OK is
		// refused with the range message.
		Gui.click(newDialog(m, true, false, true, "A01", "A03", ""), "ok");
		assertEquals("Invalid Range specified! Use 1 through 512.", Gui.answer(0));
		// No ShowDataFile on the desktop means the refusal opened no log window.
		assertFalse(Gui.onEdt(() -> Arrays.stream(m.desktop.getAllFrames()).anyMatch(f -> f instanceof com.weltatix.dak3.ShowDataFile)), "no log opened");
	}

	@Test
	void cmxColorReadingWindowGridCsvAndPrints() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMXCLR, dir);
		Grid g = open(m, cmxColorFile(m), Grid.class);
		// Index 0 is A1, which cmxColorFile filled with 0.25.
		JInternalFrame rf = clickCell(m, g, 0);
		assertTrue(rf instanceof ReadingFrame);
		// print returns the number of pages printed, so any count above zero shows the frame
		// printed.
		assertTrue(print(m, rf) > 0, "reading printed");
		assertTrue(print(m, g) > 0, "grid printed");
		// ISO-8859-1 maps each byte to one character, and A1's 0.25 must appear as
		// Main.formatLength writes it.
		String csv = new String(Files.readAllBytes(saveAs(m, "excelItem", "CLR.CSV").toPath()), "ISO-8859-1");
		assertTrue(csv.contains(Main.formatLength(0.25)), csv);
	}

	@Test
	void cmxColorSetupListOpensAndPrints() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMXCLR, dir);
		File f = new File(dir, "CLR.CSX");
		try (FileOutputStream out = new FileOutputStream(f)) {
			BinaryFile b = new BinaryFile(out);
			// A two-byte record count, then two 528-byte records.
			b.putInt(2);
			for (int i = 0; i < 2; i++) {
				// Each record holds a name and a note (42 bytes) with a CRC over just them at
				// offset 42, a body from offset 44 to 513 with its own CRC at 514, then zeros up
				// to offset 528.
				b.clearCRC();
				b.putString("SETUP" + i, 21);
				b.putString("NOTE", 21);
				// getCRC is read before putInt, so the CRC bytes do not count towards it, and the
				// next clearCRC starts the body's CRC afresh.
				b.putInt(b.getCRC());
				b.clearCRC();
				// k runs over the record offsets, so this writes the 470 body bytes from 44 to
				// 513.
				for (int k = 44; k < 514; k++)
					b.putChar(0);
				b.putInt(b.getCRC());
				for (int k = 516; k < 528; k++)
					b.putChar(0);
			}
		}
		com.weltatix.cmx.SetupList list = open(m, f, com.weltatix.cmx.SetupList.class);
		assertEquals(2, list.numSetups);
		// Records keep their file order, so index 1 is the second one, "SETUP1".
		assertEquals("SETUP1", list.setupList[1].name);
		assertTrue(print(m, list) > 0);
	}

	// ------------------------------------------------------------------ CMX Long and DFX7 (9, 10)

	@Test
	void cmxLongNewGridMadeAtB3ReopensAtB3() throws Exception
	{
		Main m = Gui.start(StringTable.G_CMXLNG, dir);
		newLog(m, false, false, "B3", "C4");
		File f = saveAs(m, "saveItem", "NEW.CCL");
		GridDfx back = open(m, f, GridDfx.class);
		assertEquals(4, back.numReads);
		// Columns B and C.
		assertEquals(2, back.numCols);
		assertEquals("B3", back.formatX(0) + back.formatY(0));
		assertEquals("C4", back.loc[3].location);
	}

	@Test
	void dfx7SequentialLogIsSavedAndReopens() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX7, dir);
		// A sequential log of three locations, A01 through A03, whose end IDs must come back
		// unchanged in logFirstID and logSecondID.
		GridDfx g = (GridDfx) newLog(m, true, false, "A01", "A03");
		assertEquals(3, g.numReads);
		GridDfx back = open(m, saveAs(m, "saveItem", "SEQ.DFX"), GridDfx.class);
		assertEquals(3, back.numReads);
		assertEquals("A01", back.logFirstID);
		assertEquals("A03", back.logSecondID);
	}

	@Test
	void dfx7ThicknessGridWithGraphicsIsSavedAndReopenedEqual() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX7, dir);
		// The five-argument newLog turns graphics on. A1 gets measured and B1 stays deleted.
		GridDfx g = (GridDfx) newLog(m, false, false, "A1", "B1");
		ReadingDfxThick r = (ReadingDfxThick) g.loc[0];
		measure(r, 0.25);
		File f = saveAs(m, "saveItem", "THICK.DFX");
		GridDfx back = open(m, f, GridDfx.class);
		ReadingDfxThick b = (ReadingDfxThick) back.loc[0];
		assertFalse(b.isDeleted);
		assertTrue(back.loc[1].isDeleted);
		// flags 0x0101 must come back both as the raw value and split into pulseWidth 1 and
		// scanModeOn.
		assertEquals(r.flags, b.flags);
		assertEquals(1, b.pulseWidth);
		assertTrue(b.scanModeOn);
		assertEquals(Arrays.asList(r.dispThickness, r.coatingThickness, r.minThickness, r.maxThickness, r.systemVelocity, r.probeDelay, r.b_DepthWidth, r.zeroCross),
				Arrays.asList(b.dispThickness, b.coatingThickness, b.minThickness, b.maxThickness, b.systemVelocity, b.probeDelay, b.b_DepthWidth, b.zeroCross));
		assertEquals(Arrays.asList(r.widthTimeG1, r.startTimeG1, r.detectTimeG1), Arrays.asList(b.widthTimeG1, b.startTimeG1, b.detectTimeG1));
		assertEquals(Arrays.asList(r.readingFlags, r.gain, r.agcMaxGain, r.dispSubZoom, r.currProbeIndex, r.agcTarget, r.damping, r.flawFrequency, r.threshold),
				Arrays.asList(b.readingFlags, b.gain, b.agcMaxGain, b.dispSubZoom, b.currProbeIndex, b.agcTarget, b.damping, b.flawFrequency, b.threshold));
		assertEquals(r.dispZoom, b.dispZoom);
		// readingFlags 1 from measure is read back as AGC on.
		assertTrue(b.useAgc);
		// The wave comes back only because the log was made with graphics; measure filled it with
		// 0, 1, 2 and so on.
		assertArrayEquals(r.wave, b.wave);
	}

	@Test
	void dfx7ThicknessGridWithoutGraphicsKeepsEveryReading() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX7, dir);
		// A1 to E6 is five columns by six rows, 30 locations, with graphics off.
		GridDfx g = (GridDfx) newLog(m, false, false, false, "A1", "E6");
		for (int i = 0; i < 30; i++)
			measure((ReadingDfxThick) g.loc[i], 0.25);
		GridDfx back = open(m, saveAs(m, "saveItem", "SHORT.DFX"), GridDfx.class);
		assertEquals(30, back.numReads);
		for (int i = 0; i < 30; i++)
			assertEquals(0.25, back.loc[i].dispThickness, 1e-6, "reading " + i);
	}

	@Test
	void dfx7ThicknessReadingWindowGridCsvAndPrints() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX7, dir);
		GridDfx g = open(m, dfx7File(m, false), GridDfx.class);
		JInternalFrame rf = clickCell(m, g, 0);
		assertTrue(rf instanceof ReadingFrameDfxThick);
		assertTrue(print(m, rf) > 0, "thickness reading printed");
		assertTrue(print(m, g) > 0, "grid printed");
		String csv = new String(Files.readAllBytes(saveAs(m, "excelItem", "THICK.CSV").toPath()), "ISO-8859-1");
		assertTrue(csv.contains(Main.formatLength(0.25)), csv);
	}

	@Test
	void dfx7LogOfTwentyOneColumnsPrintsEveryColumnBand() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX7, dir);
		// newLog's grid is printed straight away, without being saved first.
		assertEquals(4, print(m, newLog(m, false, false, "A1", "U1")), "the info page and three bands of columns");
	}

	@Test
	void dfx7FlawReadingWindowItsCsvAndPrint() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX7, dir);
		GridDfx g = open(m, dfx7File(m, true), GridDfx.class);
		assertTrue(g.isFlawDetect);
		ReadingDfxFlaw r = (ReadingDfxFlaw) g.loc[0];
		// The 0x3500 written by dfx7File must survive Save and Open, and its bits must read back
		// as graphCoreFit and refGainLock.
		assertEquals(0x3500, r.flawFlags);
		assertTrue(r.graphCoreFit && r.refGainLock, "core fit and ref gain lock kept");
		JInternalFrame rf = clickCell(m, g, 0);
		assertTrue(rf instanceof ReadingFrameDfxFlaw);
		assertTrue(print(m, rf) > 0, "flaw reading printed");
		// Selects the reading window before File > CSV, so the export is taken from the flaw
		// reading and includes its wave values.
		Gui.onEdt(() -> {
			rf.setSelected(true);
			return null;
		});
		String csv = new String(Files.readAllBytes(saveAs(m, "excelItem", "FLAW.CSV").toPath()), "ISO-8859-1");
		assertTrue(csv.contains("A1"), csv);
		// dfx7File set flagsSetup to 2 << 8, which DFX7 reads as Positive rectified.
		assertEquals(Main.res.getString("STAT_POS_RECT"), r.ascanType());
		assertTrue(csv.contains("\"200\",\"72\""), "the part of the wave above centre: " + csv);
	}

	@Test
	void flawGridCsvAndPrintedStatisticsShowPercentFshInMetric() throws Exception
	{
		for (int style : new int[] { StringTable.G_DFX7, StringTable.G_DFX8 }) {
			Main m = Gui.start(style, dir);
			JInternalFrame g = style == StringTable.G_DFX7 ? open(m, dfx7File(m, true), GridDfx.class) : open(m, dfx8File(m, true), GridDfx8.class);
			// Switches to metric before the export. Percent of full screen height is not a length,
			// so "55 %" must appear and 55 formatted as a length must not.
			Gui.click(m, "metricItem");
			String csv = new String(Files.readAllBytes(saveAs(m, "excelItem", "FSH.CSV").toPath()), "ISO-8859-1");
			assertTrue(csv.contains("55 %") && !csv.contains(Main.formatLength(55)), csv);
			Stats stats = style == StringTable.G_DFX7 ? ((GridDfx) g).stats : ((GridDfx8) g).stats;
			// The statistics drawn on the first printed page, rendered off screen without a
			// printer.
			List<String> printed = drawn(style == StringTable.G_DFX7 ? new PrintGridDfx((GridDfx) g) : new PrintGridDfx8((GridDfx8) g));
			// The printed mean is a percentage too, so it must not appear as a formatted length.
			assertFalse(printed.contains(Main.formatLength(stats.mean)), printed.toString());
			assertTrue(printed.contains("0 %"), "standard deviation " + printed);
		}
	}

	@Test
	void dfx7SetupWindowsShowTheFlawZoomAndPrint() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX7, dir);
		File f = new File(dir, "SET.DVX");
		try (FileOutputStream out = new FileOutputStream(f)) {
			BinaryFile b = new BinaryFile(out);
			// A record count of 2, then FLAWSET and THICKSET; SetupList keeps this order, FLAWSET
			// at 0 and THICKSET at 1.
			b.putInt(2);
			dfx7Setup(b, "FLAWSET", true);
			dfx7Setup(b, "THICKSET", false);
		}
		SetupList list = open(m, f, SetupList.class);
		assertEquals(2, list.numSetups);
		Gui.click(Gui.button(list, "THICKSET"));
		// Waits until clicking THICKSET's button has set that setup's frame.
		Gui.waitFor(() -> list.setupList[1].frame);
		Gui.click(Gui.button(list, "FLAWSET"));
		SetupDfxFrame sf = Gui.waitFor(() -> list.setupList[0].frame);
		SetupLabel zoom = Gui.field(list.setupList[0], "zoomLabel");
		// The zoom label must come from zoom 2 with sub-zoom 128 and the record's 0.25 velocity;
		// the next check makes sure the sub-zoom is not ignored.
		assertEquals(SetMeasDfx.convertZoomToLength(2, 128, list.setupList[0].systemVelocity), zoom.textF.getText().trim());
		assertNotEquals(SetMeasDfx.convertZoomToLength(2, 0, list.setupList[0].systemVelocity), zoom.textF.getText().trim());
		assertTrue(print(m, sf) > 0, "setup printed");
		SetupDfx s = list.setupList[0];
		// The first printed page must include the setup type and the pulser voltage text.
		assertTrue(drawn(new PrintDfxSetup(s)).containsAll(Arrays.asList(s.setupType(), SetupDfx.voltage(s.pulserVolts))));
	}

	// ------------------------------------------------------------------------------ DFX8 (11)

	@Test
	void dfx8NewGridMadeAtB3ReopensAtB3() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX8, dir);
		// flaw is true, so this is a DFX8 flaw grid; the checks look only at its locations.
		newLog(m, false, true, "B3", "C4");
		GridDfx8 back = open(m, saveAs(m, "saveItem", "NEW.GX8"), GridDfx8.class);
		assertEquals(4, back.numReads);
		assertEquals(2, back.numCols);
		assertEquals("B3", back.formatX(0) + back.formatY(0));
		assertEquals("C4", back.loc[3].location);
	}

	@Test
	void dfx8SequentialLogIsSavedAndReopens() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX8, dir);
		GridDfx8 g = (GridDfx8) newLog(m, true, true, "A01", "A03");
		assertEquals(3, g.numReads);
		GridDfx8 back = open(m, saveAs(m, "saveItem", "SEQ.GX8"), GridDfx8.class);
		assertEquals(3, back.numReads);
		assertEquals("A01", back.logFirstID);
	}

	@Test
	void dfx8CloseAllClosesTheOpenFlawAndThicknessReadings() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX8, dir);
		// Opens a flaw grid and then a thickness grid in the same Main. For each, the A1 window
		// must be of the matching type, and the grid's close-all button must empty openLocs and
		// dispose that window.
		for (boolean flaw : new boolean[] { true, false }) {
			GridDfx8 g = open(m, dfx8File(m, flaw), GridDfx8.class);
			JInternalFrame rf = clickCell(m, g, 0);
			assertTrue(flaw ? rf instanceof ReadingFrameDfx8Flaw : rf instanceof ReadingFrameDfx8Thick);
			Gui.click(g.footerFields, "closeAllButton");
			Gui.waitFor(() -> g.openLocs.isEmpty() && !rf.isDisplayable());
		}
	}

	@Test
	void dfx8ShowChangesTheStatistics() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX8, dir);
		GridDfx8 g = open(m, dfx8File(m, false), GridDfx8.class);
		javax.swing.JLabel mean = Gui.field(g.headerFields.sp, "mean");
		// The mean of A1's 0.25 and B1's 0.5 is 0.375.
		assertEquals(Main.formatLength(0.375), Gui.onEdt(mean::getText));
		Gui.onEdt(() -> {
			// With Min Read the values are the minimums 0.125 and 0.375, whose mean is 0.25.
			g.value2Display.setSelectedIndex(2); // Min Read
			return null;
		});
		assertEquals(Main.formatLength(0.25), Gui.onEdt(mean::getText));
	}

	@Test
	void dfx8ReadingWindowsFlawCsvGridCsvAndPrints() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX8, dir);
		GridDfx8 thick = open(m, dfx8File(m, false), GridDfx8.class);
		JInternalFrame tf = clickCell(m, thick, 0);
		assertTrue(print(m, tf) > 0, "thickness reading printed");
		assertTrue(print(m, thick) > 0, "grid printed");
		String csv = new String(Files.readAllBytes(saveAs(m, "excelItem", "T8.CSV").toPath()), "ISO-8859-1");
		assertTrue(csv.contains(Main.formatLength(0.25)), csv);

		GridDfx8 flaw = open(m, dfx8File(m, true), GridDfx8.class);
		ReadingDfx8Flaw r = (ReadingDfx8Flaw) flaw.loc[0];
		JInternalFrame ff = clickCell(m, flaw, 0);
		assertTrue(print(m, ff) > 0, "flaw reading printed");
		Gui.onEdt(() -> {
			ff.setSelected(true);
			return null;
		});
		csv = new String(Files.readAllBytes(saveAs(m, "excelItem", "F8.CSV").toPath()), "ISO-8859-1");
		assertTrue(csv.contains(r.location), csv);
		// resultSetup 0x80 in dfx8File.
		assertTrue(r.isDualProbe, "probe type read from the record");
		// The same 2 << 8 that DFX7 reads as Positive rectified is Negative rectified in a DFX8
		// flagsSetup.
		assertEquals(Main.res.getString("STAT_NEG_RECT"), r.ascanType());
		assertTrue(csv.contains("\"0\",\"28\""), "the part of the wave below centre, as drawn: " + csv);

		// the printouts convert times as the reading windows do
		ReadingDfx8 t = thick.loc[0];
		// Gate 1's start of 2000 must print as each reading window converts it:
		// convertDelayToLength for thickness and convertClicksToLength for flaw, both given the
		// reading's velocity and probe delay.
		assertTrue(drawn(new PrintDFx8ReadThick((ReadingDfx8Thick) t)).contains(SetMeasDfx8.convertDelayToLength(t.startTimeG1, t.systemVelocity, t.probeDelay)));
		assertTrue(drawn(new PrintDFx8ReadFlaw(r)).contains(SetMeasDfx8.convertClicksToLength(r.startTimeG1, r.systemVelocity, r.probeDelay)));
	}

	@Test
	void dfx8SetupWindowsShowTheFileValuesAndCloseWithTheirList() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX8, dir);
		SetupList list = open(m, dfx8Setups(), SetupList.class);
		Gui.click(Gui.button(list, "THICKSET"));
		SetupDfx8Frame tf = Gui.waitFor(() -> list.setup8List[1].frame);
		SetupDfx8 t = list.setup8List[1];
		// Measure mode 3, alarm 1 and the custom material come from the flags word 0x1844, and the
		// coat velocity from cal[7] = 0.125.
		assertEquals(t.measType(3), text(t, "measureModeLabel"));
		assertEquals(Main.res.getString("MAT_Custom"), text(t, "materialTypeLabel"));
		assertEquals(t.velocity(0.125), text(t, "coatVelocityLabel"));
		assertEquals(t.gateAlarmStatus(1), text(t, "alarmLabel"));

		Gui.click(Gui.button(list, "FLAWSET"));
		SetupDfx8Frame ff = Gui.waitFor(() -> list.setup8List[0].frame);
		SetupDfx8 s = list.setup8List[0];
		assertEquals(SetupDfx8.msecFormat.format(6.5 - 4.449999809265137), text(s, "probeDelayLabel"));
		// The gate byte is 49, that is (1 << 5) | (2 << 3) | 1; each gate's alarm and polarity
		// must land on its own label.
		assertEquals(s.gateAlarmStatus(2), text(s, "gate1ModeLabel"));
		assertEquals(s.gateAlarmStatus(1), text(s, "gate2ModeLabel"));
		assertEquals(s.gateAlarmPol(true), text(s, "gate1DetectLabel"));
		assertEquals(s.gateAlarmPol(false), text(s, "gate2DetectLabel"));
		// Gate 1 starts at 1000, converted with this setup's velocity and the file's probe delay
		// of 6.5.
		assertEquals(SetMeasDfx.convertClicksToLength(1000.0, s.systemVelocity, 6.5), s.setMeas[0].startTimeSL.textF.getText().trim());
		javax.swing.JTabbedPane tabs = Gui.field(s, "tabbedPane");
		// Flaw modes 0x0414 must give exactly these three tabs, in this order.
		assertEquals(Arrays.asList("TRIG", "DAC", "TCG"), Gui.onEdt(() -> {
			List<String> titles = new java.util.ArrayList<>();
			for (int i = 0; i < tabs.getTabCount(); i++)
				titles.add(tabs.getTitleAt(i));
			return titles;
		}));

		Gui.onEdt(() -> {
			// Iconifying the list must hide its setup windows; restoring and closing the list must
			// dispose both of them.
			list.setIcon(true);
			return null;
		});
		assertFalse(Gui.onEdt(ff::isVisible), "setup windows hide with their list");
		Gui.onEdt(() -> {
			list.setIcon(false);
			list.doDefaultCloseAction();
			return null;
		});
		assertFalse(Gui.onEdt(() -> ff.isDisplayable() || tf.isDisplayable()), "setup windows close with their list");
	}

	@Test
	void dfx8SetupListPrints() throws Exception
	{
		Main m = Gui.start(StringTable.G_DFX8, dir);
		SetupList list = open(m, dfx8Setups(), SetupList.class);
		assertTrue(print(m, list) > 0);
	}

	// --------------------------------------------------------------------------------- all three

	@Test
	void enterInABreakpointFieldRecoloursTheGrid() throws Exception
	{
		for (int style : new int[] { StringTable.G_CMXCLR, StringTable.G_DFX7, StringTable.G_DFX8 }) {
			Main m = Gui.start(style, dir);
			JInternalFrame g = style == StringTable.G_CMXCLR ? open(m, cmxColorFile(m), Grid.class)
					: style == StringTable.G_DFX7 ? open(m, dfx7File(m, false), GridDfx.class) : open(m, dfx8File(m, false), GridDfx8.class);
			Object panel = Gui.field(g, "breakpointPanel");
			// Turns colouring on, then waits until A1's cell is no longer white.
			Gui.click(panel, "paintToggle");
			Component cell = Gui.onEdt(() -> cells(g)[0]);
			Color before = Gui.waitFor(() -> cell.getBackground() != Color.white ? cell.getBackground() : null);
			JTextField[] fields = Gui.field(panel, "colorTexts");
			Gui.onEdt(() -> {
				// A1 holds 0.25 in all three files, so moving the sixth breakpoint to 0.125 must
				// change its colour; postActionEvent fires the field's action listeners as Enter
				// does.
				fields[5].setText("0.125");
				fields[5].postActionEvent(); // Enter
				return null;
			});
			assertNotEquals(before, Gui.onEdt(cell::getBackground), "style " + style);
		}
	}

	// ------------------------------------------------------------------------- jobs through Main

	/** File > New, the New dialog filled in and OK, as a user does; returns the new grid. */
	private static JInternalFrame newLog(Main m, boolean sequential, boolean flaw, String from, String to)
	{
		// Graphics on.
		return newLog(m, sequential, flaw, true, from, to);
	}

	private static JInternalFrame newLog(Main m, boolean sequential, boolean flaw, boolean graphics, String from, String to)
	{
		// Size is always "10", so a sequential log passes the range check.
		JInternalFrame dialog = newDialog(m, sequential, flaw, graphics, from, to, "10");
		Gui.onEdt(() -> {
			((AbstractButton) Gui.field(dialog, "ok")).doClick();
			return null;
		});
		// After OK, waits for a selected ShowDataFile other than the dialog, which is the new log.
		return Gui.waitFor(() -> {
			JInternalFrame f = m.desktop.getSelectedFrame();
			return f != dialog && f instanceof com.weltatix.dak3.ShowDataFile ? f : null;
		});
	}

	/** File > New and the New dialog filled in, not yet confirmed; returns the dialog. */
	private static JInternalFrame newDialog(Main m, boolean sequential, boolean flaw, boolean graphics, String from, String to, String size)
	{
		Gui.click(m, "newItem");
		JInternalFrame dialog = Gui.waitFor(() -> {
			JInternalFrame f = m.desktop.getSelectedFrame();
			// CMX Color opens a NewGrid; DFX7 and CMX Long open a NewGridDfx, and DFX8 opens a
			// NewGridDfx8.
			return f instanceof NewGridDfx || f instanceof NewGridDfx8 || f instanceof NewGrid ? f : null;
		});
		Gui.onEdt(() -> {
			// Index 1 of typeCB is the sequential log.
			if (sequential)
				((JComboBox<?>) Gui.field(dialog, "typeCB")).setSelectedIndex(1);
			// NewGrid has no flaw choice; in the others index 0 is flaw and 1 is thickness.
			if (!(dialog instanceof NewGrid))
				((JComboBox<?>) Gui.field(dialog, "isFlawCB")).setSelectedIndex(flaw ? 0 : 1);
			((AbstractButton) Gui.field(dialog, "saveGraphicsCB")).setSelected(graphics);
			((JTextField) Gui.field(dialog, "nameT")).setText("LOG" + from);
			((JTextField) Gui.field(dialog, "topLeftT")).setText(from);
			((JTextField) Gui.field(dialog, "botRightT")).setText(to);
			((JTextField) Gui.field(dialog, "sizeText")).setText(size);
			return null;
		});
		return dialog;
	}

	/** File > Save or File > CSV (item) into dir under this name. */
	private static File saveAs(Main m, String item, String name)
	{
		File f = new File(dir, name);
		// Deleting first means that f.length() > 0 proves this save wrote the file, not an earlier
		// test using the same dir.
		f.delete();
		Gui.click(m, item);
		Gui.chooseFile(f);
		// Lets queued work finish before the file is checked.
		Gui.idle();
		assertTrue(f.length() > 0, name + " written");
		return f;
	}

	/** File > Open of this file; returns the selected frame once it is of this type. */
	private static <T> T open(Main m, File f, Class<T> type)
	{
		Gui.click(m, "openItem");
		Gui.chooseFile(f);
		return Gui.selected(m, type);
	}

	/** Selects this frame as a user's click on it does, then File > Print; the pages printed. */
	private static int print(Main m, JInternalFrame f)
	{
		Gui.onEdt(() -> {
			// The selected frame is the one File > Print prints.
			f.setSelected(true);
			return null;
		});
		Gui.click(m, "printItem");
		return Gui.printPages();
	}

	/** The strings a Pageable draws on its first page. */
	private static List<String> drawn(java.awt.print.Pageable p) throws Exception
	{
		List<String> drawn = new java.util.ArrayList<>();
		// A 612 by 792 image is used only to catch drawString on page 0, which is printed with the
		// Pageable's own format.
		p.getPrintable(0).print(new javax.swing.DebugGraphics(new java.awt.image.BufferedImage(612, 792, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics()) {
			@Override
			public void drawString(String str, int x, int y)
			{
				// Only this drawString overload is caught, so text drawn through other overloads
				// is not collected.
				drawn.add(str);
			}
		}, p.getPageFormat(0), 0);
		return drawn;
	}

	/** Clicks the grid cell of location i, which opens its reading window; returns the window. */
	private static JInternalFrame clickCell(Main m, JInternalFrame grid, int i)
	{
		// A snapshot of the frames before the click; the frame that is not in it afterwards is the
		// reading window.
		List<JInternalFrame> before = Gui.onEdt(() -> Arrays.asList(m.desktop.getAllFrames()));
		Gui.click((AbstractButton) Gui.onEdt(() -> cells(grid)[i]));
		return Gui.waitFor(() -> {
			for (JInternalFrame f : m.desktop.getAllFrames())
				if (!before.contains(f))
					return f;
			return null;
		});
	}

	private static Component[] cells(JInternalFrame grid)
	{
		// The cells are the components of the scroll pane's view, and the tests take index i as
		// location i.
		return ((Container) Gui.find(grid, JScrollPane.class).getViewport().getView()).getComponents();
	}

	private static String text(Object setup, String label)
	{
		return ((SetupLabel) Gui.field(setup, label)).textF.getText().trim();
	}

	// ------------------------------------------------------------------ grids and their readings

	/** A CMX Color grid A1..B1 made by New and Save, A1 holding 0.25 and B1 0.5. */
	private static File cmxColorFile(Main m)
	{
		Grid g = (Grid) newLog(m, false, false, "A1", "B1");
		for (int i = 0; i < 2; i++) {
			Reading r = g.loc[i];
			// Marks the location as measured; New left it deleted.
			r.isDeleted = false;
			r.flags = 0x01;
			r.dispThickness = 0.25 * (i + 1);
			r.minThickness = r.dispThickness - 0.125;
			r.maxThickness = r.dispThickness + 0.125;
			r.systemVelocity = 0.25;
			r.b_DepthWidth = 1;
			r.dispZoom = 2;
			// The wave is allocated here with the reading's DSP_DATA_POINTS length and filled with
			// 0, 1, 2 and so on.
			r.wave = new int[r.DSP_DATA_POINTS];
			for (int k = 0; k < r.wave.length; k++)
				r.wave[k] = k;
		}
		return saveAs(m, "saveItem", "CLR.CCX");
	}

	/** Fills a DFX7 thickness location with graphics as a download does. */
	private static void measure(ReadingDfxThick r, double thick)
	{
		r.isDeleted = false;
		r.flags = 0x0101; // pulse width 1, scan on
		r.dispThickness = thick;
		r.coatingThickness = 0.0625;
		r.minThickness = thick - 0.125;
		r.maxThickness = thick + 0.125;
		r.b_DepthWidth = 1;
		r.systemVelocity = 0.25;
		r.probeDelay = 4.5;
		r.numGates = 1;
		r.threshold = 40;
		r.widthTimeG1 = 300;
		r.startTimeG1 = 100;
		r.detectTimeG1 = 2000;
		r.zeroCross = 0.5;
		r.readingFlags = 1; // AGC
		r.gain = 320;
		r.dispZoom = 2;
		r.agcMaxGain = 60;
		r.dispSubZoom = 128;
		r.currProbeIndex = 3;
		r.agcTarget = 50;
		r.damping = 1;
		r.flawFrequency = 2;
		// Unlike the other helpers, measure keeps the wave array the reading already has, so its
		// length is the reading's own.
		for (int k = 0; k < r.wave.length; k++)
			r.wave[k] = k;
	}

	/** A DFX7 grid A1..B1 made by New and Save, A1 holding 0.25 (55% FSH, Positive rectified) and B1 0.5. */
	private static File dfx7File(Main m, boolean flaw)
	{
		GridDfx g = (GridDfx) newLog(m, false, flaw, "A1", "B1");
		for (int i = 0; i < 2; i++) {
			if (flaw) {
				ReadingDfxFlaw r = (ReadingDfxFlaw) g.loc[i];
				r.isDeleted = false;
				// A1 55 and B1 56 percent of full screen height.
				r.fullScreen = 55 + i;
				r.flawFlags = 0x3500; // core fit, ref gain lock, trig display 1, detect mode 1
				r.flagsSetup = 2 << 8; // Positive rectified
				r.dispThickness = 0.25 * (i + 1);
				// The correction point arrays are sized NUM_CORRECT_PTS and all zero.
				r.adjustPX = new long[ReadingDfxFlaw.NUM_CORRECT_PTS];
				r.adjustPY = new int[ReadingDfxFlaw.NUM_CORRECT_PTS];
				r.systemVelocity = 0.25;
				r.probeDelay = 4.5;
				r.dispZoom = 2;
				r.dispSubZoom = 128;
				r.numGates = 1;
				r.threshold = 40;
				for (int k = 0; k < r.wave.length; k++)
					r.wave[k] = k;
			} else
				measure((ReadingDfxThick) g.loc[i], 0.25 * (i + 1));
		}
		return saveAs(m, "saveItem", flaw ? "FLAW.DFX" : "THICK.DFX");
	}

	/**
	 * A DFX8 grid A1..B1 made by New and Save. Thickness: A1 0.25 and B1 0.5, each min/max
	 * 0.125 either side with scan on; flaw: 55 and 56% FSH with a dual probe, Negative rectified.
	 * Gate 1 starts at 2000.
	 */
	private static File dfx8File(Main m, boolean flaw)
	{
		GridDfx8 g = (GridDfx8) newLog(m, false, flaw, "A1", "B1");
		for (int i = 0; i < 2; i++) {
			ReadingDfx8 r = g.loc[i];
			r.isDeleted = false;
			// 2 << 8 is applied before the bitwise OR, so a flaw reading gets 0x8000 | 0x0200 |
			// 0x0020 = 0x8220, and a thickness reading 0x0020.
			r.flagsSetup = (flaw ? 0x8000 | 2 << 8 : 0) | 0x0020; // scan on; flaw: Negative rectified
			r.dispThickness = 0.25 * (i + 1);
			r.minThickness = r.dispThickness - 0.125;
			r.maxThickness = r.dispThickness + 0.125;
			r.fullScreen = 55 + i;
			r.resultSetup = 0x80; // dual probe
			r.systemVelocity = 0.25;
			r.probeDelay = 4.5;
			r.dispZoom = 2;
			r.numGates = 1;
			r.startTimeG1 = 2000;
			r.adjustPX = new int[ReadingDfx8.NUM_CORRECT_PTS];
			r.adjustPY = new int[ReadingDfx8.NUM_CORRECT_PTS];
			r.minWaveData = new int[ReadingDfx8.DSP_DATA_POINTS];
			r.maxWaveData = new int[ReadingDfx8.DSP_DATA_POINTS];
			for (int k = 0; k < ReadingDfx8.DSP_DATA_POINTS; k++) {
				// Integer division steps each envelope by one every four points: k = 0 to 3 gives
				// min 100 and max 150, k = 4 gives 99 and 151.
				r.minWaveData[k] = 100 - k / 4;
				r.maxWaveData[k] = 150 + k / 4;
			}
		}
		return saveAs(m, "saveItem", flaw ? "FLAW.GX8" : "THICK.GX8");
	}

	// ------------------------------------------------------------ setup files from their layouts

	/** One DFX7 setup record as SetupDfx reads it: zoom 2 with sub-zoom 128, velocity 0.25. */
	private static void dfx7Setup(BinaryFile b, String name, boolean flaw) throws Exception
	{
		// The same name, note and CRC head as the CMX Color record above, then a body whose CRC
		// runs from the flags word to the last calibration float.
		b.clearCRC();
		b.putString(name, 21);
		b.putString("NOTE", 21);
		b.putInt(b.getCRC());
		b.clearCRC();
		b.putInt(flaw ? 0x8000 : 0x0800); // flaw detect, or measure mode 1
		for (int i = 0; i < 4; i++)
			b.putChar(0); // detect mode, spare, material, probe index
		b.putString("PROBE", 21);
		b.putChar(0); // pulser volts
		b.putInt(0); // probe flags
		// A flaw record holds one measure block, a thickness record holds SetupDfx.NUM_MEAS of
		// them.
		for (int meas = 0; meas < (flaw ? 1 : SetupDfx.NUM_MEAS); meas++) {
			b.putChar(0);
			b.putChar(128); // sub-zoom
			b.putInt(2); // zoom
			b.putLong(0); // delay
			b.putInt(300); // gain
			b.putLong(1000);
			b.putLong(2000);
			b.putInt(0);
			b.putChar(40);
			b.putChar(0);
			b.putInt(0);
			b.putChar(1); // gates
			for (int gate = 0; gate < 2; gate++) {
				b.putChar(0);
				b.putLong(0);
				b.putLong(0);
				b.putInt(0);
				b.putChar(0);
			}
			b.putChar(0);
		}
		// Gate and tool flags, the correction points and the rest of the flaw data are written
		// only in a flaw record.
		if (flaw) {
			b.putChar(0); // gate flags
			b.putChar(0);
			b.putInt(0); // tool flags
			for (int i = 0; i < SetupDfx.NUM_CORRECT_PTS; i++) {
				b.putLong(0);
				b.putInt(0);
			}
			for (int i = 0; i < 4; i++)
				b.putChar(0);
			for (int i = 0; i < 4; i++)
				b.putInt(0);
			for (int i = 0; i < 4; i++)
				b.putFloat(0);
			for (int i = 0; i < 220; i++)
				b.putChar(0);
		}
		for (int i = 0; i < 8; i++)
			b.putChar(0); // damping, filter, six spare
		b.putInt(0); // measure rate
		for (int i = 0; i < 20; i++)
			b.putFloat(i == 5 ? 0.25 : 0); // probe delay ... high limit, 4 spare; [5] velocity
		// The body's CRC is read before it is written, so it covers only the body, followed by 12
		// bytes of zeros.
		b.putInt(b.getCRC());
		for (int i = 0; i < 12; i++)
			b.putChar(0);
	}

	/**
	 * A DFX8 setup file as SetupList reads it for style 11: 64 records, the first a flaw setup
	 * (probe delay 6.5, gate 1 alarm 2 above, gate 2 alarm 1 below, gate 1 start 1000, the TRIG,
	 * DAC and TCG toolkits), the second a thickness setup (measure mode 3, alarm 1, custom material,
	 * coat velocity 0.125), the rest deleted.
	 */
	private static File dfx8Setups() throws Exception
	{
		// Each record is built in memory first, so its length is known when the deleted records
		// are sized.
		java.io.ByteArrayOutputStream rec = new java.io.ByteArrayOutputStream();
		File f = new File(dir, "SET.SX8");
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < 2; i++) {
				boolean flaw = i == 0;
				rec.reset();
				BinaryFile b = new BinaryFile(rec);
				b.clearCRC();
				b.putString(flaw ? "FLAWSET" : "THICKSET", 21);
				b.putString("NOTE", 21);
				// DFX8 writes the head CRC little-endian as well.
				b.putShortIntLitEnd(b.getCRC());
				b.clearCRC();
				// For thickness, (3 << 11) | (1 << 6) | (1 << 2) = 6144 + 64 + 4 = 6212, that is
				// 0x1844.
				b.putShortIntLitEnd(flaw ? 0x8000 : (3 << 11) | (1 << 6) | (1 << 2)); // flaw, or mode 3 + alarm 1 + custom
				b.putShortIntLitEnd(0); // flaw flags
				for (int k = 0; k < 4; k++)
					b.putChar(0); // material, probe index, 2 spare
				b.putString("PROBE", 21);
				for (int k = 0; k < 3; k++)
					b.putChar(0); // volts, damping, pulse width
				b.putShortIntLitEnd(0x0C); // echo-echo, temperature
				b.putChar(0);
				b.putChar(0);
				for (int meas = 0; meas < SetupDfx8.NUM_MEASURES; meas++) {
					for (int k = 0; k < 4; k++)
						b.putChar(0);
					b.putFloatLitEnd(2); // zoom
					b.putFloatLitEnd(0); // delay
					b.putShortIntLitEnd(300); // gain
					b.putChar(0);
					b.putChar(0);
					b.putFloatLitEnd(1000); // gate 1 start
					b.putFloatLitEnd(500); // gate 1 width
					b.putShortIntLitEnd(0);
					b.putChar(40);
					b.putChar(0);
					b.putShortIntLitEnd(0);
					b.putChar(1);
					b.putChar(0);
					for (int gate = 0; gate < 2; gate++) {
						b.putFloatLitEnd(0);
						b.putFloatLitEnd(0);
						b.putShortIntLitEnd(0);
						b.putChar(0);
						b.putChar(0);
					}
				}
				for (int k = 0; k < 8; k++)
					b.putChar(0);
				// 32 + 16 + 1 = 49.
				b.putChar((1 << 5) | (2 << 3) | 1); // gate 1 above, alarm 2; gate 2 below, alarm 1
				b.putChar(0);
				b.putShortIntLitEnd(flaw ? 0x0414 : 0); // flaw modes: TRIG, DAC, TCG
				for (int k = 0; k < SetupDfx8.NUM_CORRECT_PTS; k++)
					b.putLongLitEnd(0);
				for (int k = 0; k < SetupDfx8.NUM_CORRECT_PTS + 2; k++)
					b.putChar(0);
				for (int k = 0; k < 5; k++)
					b.putShortIntLitEnd(0); // gCore, TCG gain, pixel height, spare, ref gain
				for (int k = 0; k < 13; k++)
					b.putFloatLitEnd(0);
				b.putShortIntLitEnd(0);
				b.putShortIntLitEnd(0);
				b.putFloatLitEnd(0);
				b.putFloatLitEnd(0);
				for (int k = 0; k < 8; k++)
					b.putChar(0);
				b.putShortIntLitEnd(0); // measure rate
				b.putChar(0);
				b.putChar(0);
				// cal[0] is the probe delay of 6.5, cal[5] the velocity of 0.25 and cal[7] the
				// coat velocity of 0.125. The other twelve of the 20 floats are zero.
				double[] cal = { 6.5, 0, 0, 0, 0, 0.25, 0, 0.125 }; // probe delay .. coat velocity
				for (int k = 0; k < 20; k++)
					b.putFloatLitEnd(k < cal.length ? cal[k] : 0);
				// The body's CRC, little-endian, is the last field of the record.
				b.putShortIntLitEnd(b.getCRC());
				out.write(rec.toByteArray());
			}
			// Both records follow the same layout, so the last record's size fits every slot; a
			// slot filled with 0xFF is a deleted record.
			byte[] deleted = new byte[rec.size()];
			Arrays.fill(deleted, (byte) 0xFF);
			// 62 deleted records fill the file up to 64 slots.
			for (int i = 2; i < 64; i++)
				out.write(deleted);
		}
		return f;
	}
}
