package com.weltatix.mx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatix.CMXcolor.Stats;
import com.weltatix.Gui;
import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.velocity.MXVelocity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The MX-5DL family (style 2) data window and the MX1/MX2 (styles 0, 1) velocity panel, through
 * the main window. MX files are text: model line, units line, then the readings file by file,
 * 100 lines a file.
 */
class MxJobsTest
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

	// ---- test files and driving the main window ----

	/** An MX file: the two header lines, then each file's readings, the files before the last padded to 100. */
	static File mxFile(File f, String model, String units, String[]... files) throws Exception
	{
		StringBuilder sb = new StringBuilder(model + "\r\n" + units + "\r\n");
		for (int i = 0; i < files.length; i++)
			for (int j = 0; j < (i < files.length - 1 ? 100 : files[i].length); j++)
				sb.append(j < files[i].length ? files[i][j] : "CLR").append("\r\n");
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	/** File 1: two numbers, an obstruction, a clear; file 2: three numbers and an obstruction. */
	File twoFiles() throws Exception
	{
		return mxFile(new File(dir, "LOG.TXT"), "MX-5DL", "IN",
				new String[] { "+0.250", " 0.300", "OBSTR", "CLR" },
				new String[] { "0.400", "0.500", "0.600", "OBSTR" });
	}

	static MxFrame open(File f)
	{
		Main m = Gui.start(StringTable.G_MX5DL, f.getParentFile());
		Gui.click(m, "openItem");
		Gui.chooseFile(f);
		return Gui.selected(m, MxFrame.class);
	}

	static String text(javax.swing.JLabel l)
	{
		return Gui.onEdt(l::getText);
	}

	// ---- the jobs ----

	@Test
	void openShowsTheReadingsOfEachFileInItsColumn() throws Exception
	{
		MxFrame g = open(twoFiles());
		assertEquals("MX-5DL", g.prefixLine0);
		assertEquals("IN", g.prefixLine1);
		assertEquals("+0.250", text(g.cells[0][0]));
		assertEquals("0.300", text(g.cells[0][1]));
		assertEquals("OBSTR", text(g.cells[0][2]));
		assertEquals("0.600", text(g.cells[1][2]));
		assertEquals("CLR", text(g.cells[9][99]));
		assertEquals("LOG.TXT", g.getFileName());
	}

	@Test
	void statisticsForOneFileAndForAll() throws Exception
	{
		MxFrame g = open(twoFiles());
		StatPanel sp = g.headerFields.sp;
		// All files at first
		assertEquals("0.410", text(sp.meanT));
		assertEquals("5", text(sp.numReadsT));
		assertEquals("2", text(sp.numObstructsT));
		assertEquals("993", text(sp.numClearsT));

		Gui.onEdt(() -> {
			sp.pickFile.setSelectedIndex(1); // file 1
			return null;
		});
		assertEquals("0.275", text(sp.meanT));
		assertEquals("0.300", text(sp.maxT));
		assertEquals("0.250", text(sp.minT));
		assertEquals("2", text(sp.numReadsT));
		assertEquals("1", text(sp.numObstructsT));
		assertEquals("97", text(sp.numClearsT));
	}

	@Test
	void colourOnPaintsNumbersByBreakpointAndLeavesTextsWhite() throws Exception
	{
		MxFrame g = open(twoFiles());
		MxBreakpointPanel bp = g.breakpointPanel;
		Gui.click(Gui.onEdt(() -> Gui.button(g.getContentPane(), Main.res.getString("BT_Color"))));
		Gui.idle();
		assertTrue(g.isColored);
		// Breakpoints run from 0.635 (over range) down to 0.285 in steps of 0.07.
		assertEquals(0.285, bp.vals[5], 1e-9);
		assertEquals(bp.colors[5], Gui.onEdt(g.cells[0][0]::getBackground)); // 0.250
		assertEquals(bp.colors[4], Gui.onEdt(g.cells[0][1]::getBackground)); // 0.300
		assertEquals(bp.colors[0], Gui.onEdt(g.cells[1][2]::getBackground)); // 0.600
		assertEquals(Color.white, Gui.onEdt(g.cells[0][2]::getBackground)); // OBSTR
		assertEquals(Color.white, Gui.onEdt(g.cells[0][3]::getBackground)); // CLR
	}

	@Test
	void saveReopensEqual() throws Exception
	{
		MxFrame g = open(twoFiles());
		Main m = g.main;
		File copy = new File(dir, "COPY.TXT");
		Gui.click(m, "saveItem");
		Gui.chooseFile(copy);
		Gui.idle();

		Gui.click(m, "openItem");
		Gui.chooseFile(copy);
		MxFrame again = Gui.waitFor(() -> m.desktop.getSelectedFrame() != g ? (MxFrame) m.desktop.getSelectedFrame() : null);
		assertEquals("COPY.TXT", again.fileName);
		assertEquals(g.prefixLine0, again.prefixLine0);
		assertEquals(g.prefixLine1, again.prefixLine1);
		for (int i = 0; i < 10; i++)
			assertArrayEquals(g.loc[i], again.loc[i]);
	}

	@Test
	void csvExportWritesHeaderAndATableOfTenFiles() throws Exception
	{
		MxFrame g = open(twoFiles());
		File csv = new File(dir, "LOG.CSV");
		Gui.click(g.main, "excelItem");
		Gui.chooseFile(csv);
		Gui.idle();
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1);
		String clr8 = ",\"CLR\",\"CLR\",\"CLR\",\"CLR\",\"CLR\",\"CLR\",\"CLR\",\"CLR\"\r\n";
		assertTrue(text.startsWith("\"" + Main.res.getString("LB_Gauge_Info") + "\",\"MX-5DL\",\"IN\"\r\n"), text);
		assertTrue(text.contains("\" \",\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\"\r\n"
				+ "\"1\",0.250,0.400" + clr8
				+ "\"2\",0.300,0.500" + clr8
				+ "\"3\",\"OBSTR\",0.600" + clr8
				+ "\"4\",\"CLR\",\"OBSTR\"" + clr8), text);
		assertTrue(text.endsWith("\"100\",\"CLR\",\"CLR\"" + clr8), text);
	}

	@Test
	void printCoversTwoPagesWithColours() throws Exception
	{
		MxFrame g = open(twoFiles());
		Gui.click(Gui.onEdt(() -> Gui.button(g.getContentPane(), Main.res.getString("BT_Color"))));
		Gui.idle();
		Gui.click(g.main, "printItem");
		assertEquals(2, Gui.printPages());
	}

	@Test
	void mx2PanelFollowsUnitsAndLanguage() throws Exception
	{
		Main m = Gui.start(StringTable.G_MX2, dir);
		MXVelocity p = m.mx2Panel;
		assertSame(p, Gui.onEdt(() -> ((BorderLayout) ((JPanel) m.getContentPane()).getLayout()).getLayoutComponent(BorderLayout.CENTER)));
		assertTrue(Gui.onEdt(p::isShowing));
		assertEquals("MX2 Material velocity", ((TitledBorder) p.getBorder()).getTitle());
		assertEquals(38, p.model.getRowCount());
		assertEquals("0.2510 IN/US", p.model.getValueAt(0, 1));

		Gui.click(m, "metricItem");
		Gui.waitFor(() -> "6375 M/S".equals(p.model.getValueAt(0, 1)));

		AbstractButton german = ((AbstractButton[]) Gui.field(m, "languageItems"))[1];
		Gui.click(german);
		Gui.waitFor(() -> "Aluminium".equals(p.model.getValueAt(0, 0)));
		assertEquals("MX2 Schallgeschwindigkeit Material", ((TitledBorder) p.getBorder()).getTitle());
		assertEquals("6375 M/S", p.model.getValueAt(0, 1));
	}

	// ---- the rules the jobs rest on ----

	/**
	 * A file that is empty, lacks the header lines, has no readings, has a line that is no
	 * reading, or more than ten files of readings, is refused with "invalid data file".
	 */
	@Test
	void filesNotInTheLayoutAreRefused() throws Exception
	{
		String[] bad = { "", "MX-5DL\r\n", "MX-5DL\r\nIN\r\n", "MX-5DL\r\nIN\r\n0.250\r\nHELLO\r\n",
				"MX-5DL\r\nIN\r\n" + "0.1\r\n".repeat(1001) };
		Main m = Gui.start(StringTable.G_MX5DL, dir);
		for (int i = 0; i < bad.length; i++) {
			File f = new File(dir, "BAD" + i);
			Files.write(f.toPath(), bad[i].getBytes(StandardCharsets.ISO_8859_1));
			Gui.click(m, "openItem");
			Gui.chooseFile(f);
			assertEquals(Main.res.getString("ED_Invalid_Data_File_"), Gui.answer(0), bad[i]);
			assertEquals(null, Gui.onEdt(m.desktop::getSelectedFrame));
		}
	}

	/**
	 * Counting as CMXcolor.Grid.stats(): a text holding OBSTR is an obstruction, one holding CLR
	 * a clear, anything else a number in the gauge's print ('+' and "- " allowed); no numbers
	 * leave the mean NaN and min/max at their start values.
	 */
	@Test
	void statisticsCountingRules() throws Exception
	{
		File f = mxFile(new File(dir, "S.TXT"), "MX-5DL", "IN",
				new String[] { "+1.0", "- 3.0", " 2.0 ", "  OBSTR ", "CLR." });
		MxFrame g = new MxFrame(f, null);
		Stats s = g.stats;
		assertEquals(3, s.numReads);
		assertEquals(1, s.numObstructs);
		assertEquals(996, s.numClears);
		assertEquals(0.0, s.mean, 1e-12);
		assertEquals(-3.0, s.min, 1e-12);
		assertEquals(2.0, s.max, 1e-12);
		assertEquals(Math.sqrt(14.0 / 3), s.stdDev, 1e-12);

		g.whichFile = 1;
		s = g.stats();
		assertEquals(0, s.numReads);
		assertEquals(100, s.numClears);
		assertTrue(Double.isNaN(s.mean));
		assertEquals(200000, s.min);
		assertEquals(-200000, s.max);
	}

	/** "PX" in the model line means high resolution, a units line ending in "MM" metric. */
	@Test
	void headerLinesChooseUnitsAndDecimals() throws Exception
	{
		MxFrame g = open(mxFile(new File(dir, "PX.TXT"), "PX-7DL", "UNITS MM  ", new String[] { "12.3456" }));
		assertTrue(g.isHighRes);
		assertTrue(g.isMetric);
		assertEquals("12.346", text(g.headerFields.sp.meanT));

		MxFrame low = open(mxFile(new File(dir, "MX.TXT"), "MX-5DL", "INCH", new String[] { "1.23456" }));
		assertEquals(false, low.isHighRes);
		assertEquals(false, low.isMetric);
		assertEquals("1.235", text(low.headerFields.sp.meanT));
	}
}
