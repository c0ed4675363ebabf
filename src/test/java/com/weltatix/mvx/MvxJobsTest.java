/*
 * Exercises the MVX, PVX and PR-8V jobs on binary .GVX grid files and .SVX setup files that the
 * tests write with BinaryFile. They open them through Main's Open item and check the internal
 * frames, labels, CSV export, printing and saving that result. gvx and svx lay the data out in
 * 528-byte blocks after a two-byte leading int, and reading and setup each fill one block; the
 * blocks written entirely of 0xFF are the empty cell A2 and the deleted second setup. Each test
 * starts a window for one gauge style in a temporary user.dir that holds these files, and
 * Gui.closeAll runs after each test. Frame and label lookups go through the event thread.
 */
package com.weltatix.mvx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the MVX, PVX and PR-8V gauges (styles 3, 4, 5), through Main's menu items, on
 * .GVX and .SVX files the tests write in the layout Grid, Reading and Setup describe.
 */
class MvxJobsTest
{
	/**
	 * The working directory as it was before the tests, put back after all of them.
	 */
	private static String oldUserDir;
	/**
	 * Temporary user.dir, shared by all tests, where the test files and saves are written.
	 */
	private static File dir;

	@BeforeAll
	static void workingDir()
	{
		oldUserDir = System.getProperty("user.dir");
		dir = Gui.tempDir();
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
		Gui.closeAll();
	}

	// ---- test files -------------------------------------------------------------------------

	/** One reading block: flags, len, delay, width, gain, AGC, threshold, gates, wave, 0xFF. */
	private static void reading(BinaryFile b, int measMode, int ascanMode, double len) throws Exception
	{
		// One flags byte: measMode in the low two bits and ascanMode above them; for example, (2,
		// 2) packs to 2 | 8 = 10.
		b.putChar(measMode | (ascanMode << 2));
		b.putFloat(len);
		// Delay and width in thousandths of an inch, 1.500 and 3.160, the values behind the gate 2
		// position checked in cellOpensItsReadingWindow.
		b.putInt(1500);
		b.putInt(3160);
		b.putChar(40);
		b.putChar(60);
		b.putChar(100);
		b.putChar(79);
		b.putChar(20);
		for (int i = 0; i < 160; i++)
			b.putChar(128 + (int) (100 * Math.sin(i / 4.0)));
		// By this point 174 bytes are written, so the padding ends the block at exactly 528.
		for (int i = 174; i < 528; i++)
			b.putChar(0xFF);
	}

	/**
	 * Grid TESTGRID, columns A-C, rows 1-2: A1 0.25 (P-E, RF), B1 0.5 (PECT, rectified), C1
	 * obstructed, A2 empty, B2 1.0 (E-E, B-scan), C2 0.75 (P-E, digits); job name JOB 7.
	 */
	private static File gvx(String name) throws Exception
	{
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			BinaryFile b = new BinaryFile(out);
			// Leading int, written before clearCRC, so it stays outside the header CRC.
			b.putInt(6);
			b.clearCRC();
			b.putChar(1);
			b.putString("TESTGRID", 21);
			b.putString("", 21);
			b.putString("", 11);
			b.putString("", 11);
			b.putChar(0);
			b.putInt(0);
			b.putInt(0);
			b.putInt(2);
			b.putInt(1);
			b.putInt(0);
			// The CRC covers every byte put since clearCRC; changing any of them makes the file be
			// refused, as gridHeaderWithBadCrcIsRefused does with one of the ints.
			b.putInt(b.getCRC());
			// The padding together with the job fields below fills the 528-byte header block.
			for (int i = 0; i < 211; i++)
				b.putChar(0xFF);
			b.putString("JOB 7", 21);
			b.putString("12/17/26", 13);
			b.putString("ANNA", 21);
			for (int i = 0; i < 4; i++)
				b.putString(i == 0 ? "BLOCK 3" : "", 41);
			for (int i = 0; i < 20; i++)
				b.putChar(0xFF);
			// Cells are written in row order, A1 B1 C1 then A2 B2 C2, which is the loc[] index
			// order used by the tests.
			reading(b, 0, 0, 0.25);
			reading(b, 1, 1, 0.5);
			// C1 gets length -10000, which the grid counts as an obstruction (numObstructs 1).
			reading(b, 0, 0, -10000);
			// An all-0xFF block is the empty cell A2, read back as a deleted reading.
			for (int i = 0; i < 528; i++)
				b.putChar(0xFF);
			reading(b, 2, 2, 1.0);
			reading(b, 0, 3, 0.75);
		}
		return f;
	}

	/** Three setups: SETUP ONE (PECT), a deleted one, THIN WALL (E-E). */
	private static File svx(String name) throws Exception
	{
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			BinaryFile b = new BinaryFile(out);
			// Three setup slots; the middle slot is written as all 0xFF and reads back as deleted.
			b.putInt(3);
			setup(b, "SETUP ONE", "NOTE A", 1);
			for (int i = 0; i < 528; i++)
				b.putChar(0xFF);
			setup(b, "THIN WALL", "", 2);
		}
		return f;
	}

	private static void setup(BinaryFile b, String name, String note, int measMode) throws Exception
	{
		b.putString(name, 21);
		b.putString(note, 21);
		b.putChar(measMode);
		b.putInt(500);
		b.putInt(1580);
		b.putChar(30);
		b.putChar(50);
		b.putChar(200);
		b.putChar(10);
		b.putChar(40);
		// The name, note and settings take 52 bytes, so the padding fills the block to 528.
		for (int i = 52; i < 528; i++)
			b.putChar(0xFF);
	}

	// ---- helpers ----------------------------------------------------------------------------

	private static <T extends JInternalFrame> T open(Main m, File f, Class<T> type)
	{
		// Opens f through the menu and returns the frame of the type that ends up selected.
		Gui.click(m, "openItem");
		Gui.chooseFile(f);
		return Gui.selected(m, type);
	}

	private static void save(Main m, File f)
	{
		Gui.click(m, "saveItem");
		Gui.chooseFile(f);
		// Waits until the file has bytes, then lets the remaining events run, so the caller reads
		// a finished file.
		Gui.waitFor(() -> f.length() > 0);
		Gui.idle();
	}

	/** The first frame of this type on the desktop, or null; called on the event thread. */
	private static <T extends JInternalFrame> T frameIn(Main m, Class<T> type)
	{
		for (JInternalFrame f : m.desktop.getAllFrames())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	private static <T extends JInternalFrame> T frame(Main m, Class<T> type)
	{
		return Gui.onEdt(() -> frameIn(m, type));
	}

	private static void select(JInternalFrame f)
	{
		Gui.onEdt(() -> {
			f.setSelected(true);
			return null;
		});
	}

	private static List<String> labels(Component c)
	{
		List<String> out = new ArrayList<>();
		Gui.onEdt(() -> {
			collect(c, out);
			return null;
		});
		return out;
	}

	/**
	 * Depth-first in component order, so a value label follows its caption label; the gate 2 check
	 * relies on this with indexOf + 1.
	 */
	private static void collect(Component c, List<String> out)
	{
		if (c instanceof JLabel)
			out.add(((JLabel) c).getText());
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, out);
	}

	private static String res(String key)
	{
		// Reads from Main's bundle for the current language.
		return Main.res.getString(key);
	}

	// ---- jobs -------------------------------------------------------------------------------

	@Test
	void newGridIsSavedAsGvxAndReopensEqual() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		Gui.click(m, "newItem");
		NewGrid ng = Gui.selected(m, NewGrid.class);
		Gui.onEdt(() -> {
			ng.nameT.setText("NEWLOG");
			ng.topLeftT.setText("B2");
			ng.botRightT.setText("D5");
			return null;
		});
		Gui.click(ng.ok);
		Grid g = Gui.selected(m, Grid.class);
		assertTrue(m.openGrids.contains(g));
		Gui.onEdt(() -> {
			g.headerFields.jobNameT.setText("PIPE RUN");
			return null;
		});

		File f = new File(dir, "NEWLOG.GVX");
		save(m, f);
		byte[] bytes = Files.readAllBytes(f.toPath());
		// B2..D5 gives 3 columns by 4 rows, that is 12 readings, plus the header: 2 + 13 * 528
		// bytes.
		assertEquals(2 + 13 * 528, bytes.length);
		// The name starts at byte 3, after the two-byte leading int and the one flag byte.
		assertEquals("NEWLOG", new String(bytes, 3, 6, StandardCharsets.ISO_8859_1));

		Grid back = open(m, f, Grid.class);
		assertNotSame(g, back);
		assertEquals(g.fileName, back.fileName);
		assertEquals("PIPE RUN", back.jobName);
		assertEquals(3, back.numCols);
		assertEquals(12, back.numReads);
		assertEquals("B", back.formatX(0));
		assertEquals("5", back.formatY(3));
		// A new grid has no measurements, so every cell is read back as deleted.
		for (Reading r : back.loc)
			assertTrue(r.isDeleted);
	}

	@Test
	void openGvxShowsItsHeaderValuesAndStatistics() throws Exception
	{
		Main m = Gui.start(StringTable.G_PVX, dir);
		Grid g = open(m, gvx("OPEN.GVX"), Grid.class);
		assertEquals("TESTGRID", g.fileName);
		assertEquals("JOB 7", Gui.onEdt(() -> g.headerFields.jobNameT.getText()));
		assertEquals("C2", g.loc[5].location);
		assertEquals(0.5, g.loc[1].len);
		assertEquals(1, g.loc[1].measMode);
		assertEquals(1, g.loc[1].ascanMode);
		// Only the four measured cells count: (0.25 + 0.5 + 1.0 + 0.75) / 4 = 0.625; the
		// obstructed C1 and the empty A2 are left out.
		assertEquals(4, g.stats.numReads);
		assertEquals(1, g.stats.numObstructs);
		assertEquals(0.625, g.stats.mean, 1e-9);
		assertTrue(labels(g).contains("0.625"));
		assertTrue(Gui.button(g, "OBST.") != null);
		assertNull(frame(m, EngineMap.class), "only the PR-8V has an engine map");
	}

	@Test
	void openSvxListsTheSetups() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		SetupList list = open(m, svx("SETS.SVX"), SetupList.class);
		assertEquals("SETS", list.name);
		// The list is named after the file without its extension.
		assertEquals(res("LB_Setup_Short") + "SETS", list.getTitle());
		assertEquals(3, list.numSetups);
		assertTrue(Gui.button(list, "SETUP ONE").isEnabled());
		assertTrue(Gui.button(list, "THIN WALL").isEnabled());
	}

	@Test
	void cellOpensItsReadingWindow() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		Grid g = open(m, gvx("CELL.GVX"), Grid.class);
		// The B2 cell button is found by its text, 1.000.
		Gui.click(Gui.button(g, "1.000"));
		ReadingFrame rf = Gui.waitFor(() -> frameIn(m, ReadingFrame.class));
		assertEquals(res("LB_Loc") + "B2", rf.getTitle());
		List<String> l = labels(rf);
		assertTrue(l.contains("1.000  IN"));
		assertTrue(l.contains("THRU COAT - E-E"));
		assertTrue(l.contains(res("LB_AGC")));
		assertTrue(l.contains(res("STAT_BScan")));
		assertTrue(l.contains(res("STAT_Pos")));
		assertTrue(l.contains(res("LB_Gate_2")));
		assertEquals("1.900", l.get(l.indexOf(res("LB_Gate_2")) + 1), "gate 2 at delay 1.500 + 20 * 3.160 / 158");
		assertTrue(rf.reading.wavePanel.isShowing());

		// a second click raises the same window
		Gui.click(Gui.button(g, "1.000"));
		Gui.idle();
		assertEquals(1, g.openLocs.size());
	}

	@Test
	void setupButtonOpensItsSetupWindow() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		SetupList list = open(m, svx("WIN.SVX"), SetupList.class);
		Gui.click(Gui.button(list, "THIN WALL"));
		SetupFrame sf = Gui.waitFor(() -> frameIn(m, SetupFrame.class));
		// THIN WALL is the third slot in the file, so it is shown as setup 3 of WIN.
		assertEquals(res("LB_Setup") + "3 : WIN", sf.getTitle());
		List<String> l = labels(sf);
		assertTrue(l.contains("THIN WALL"));
		assertTrue(l.contains("THRU COAT - E-E"));
		assertTrue(l.contains(res("STAT_Neg")));
		assertTrue(l.contains("50"), "E-E shows the AGC level");
		assertTrue(l.contains("1.580"), "screen width 1580/1000 in");
	}

	@Test
	void csvExportWritesTheReadingTable() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		open(m, gvx("CSV.GVX"), Grid.class);
		File csv = new File(dir, "OUT.CSV");
		Gui.click(m, "excelItem");
		Gui.chooseFile(csv);
		Gui.waitFor(() -> csv.length() > 0);
		Gui.idle();
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("\"" + res("LB_Grid_Name") + "\",\"TESTGRID\"\r\n"));
		assertTrue(text.contains("\"JOB 7\""));
		// The header row has a blank corner and the column letters; obstructed cells are exported
		// as "OBST." and empty cells as "".
		assertTrue(text.contains("\" \",\"A\",\"B\",\"C\"\r\n"));
		assertTrue(text.contains("\"1\",0.250,0.500,\"OBST.\"\r\n"));
		assertTrue(text.endsWith("\"2\",\"\",1.000,0.750\r\n"));
	}

	@Test
	void printGridPrintsSummaryAndTable() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		open(m, gvx("PRINT.GVX"), Grid.class);
		Gui.click(m, "printItem");
		// Printing a grid gives two pages, the summary and the table.
		assertEquals(2, Gui.printPages());
	}

	@Test
	void printReadingPrintsTheSelectedReadingWindow() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		Grid g = open(m, gvx("PREAD.GVX"), Grid.class);
		Gui.click(Gui.button(g, "0.250"));
		ReadingFrame rf = Gui.waitFor(() -> frameIn(m, ReadingFrame.class));
		// The printed page follows the selected frame; with the reading window selected, printing
		// gives a single page.
		select(rf);
		Gui.click(m, "printItem");
		assertEquals(1, Gui.printPages());
	}

	@Test
	void printSetupListAndSetup() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		SetupList list = open(m, svx("PSET.SVX"), SetupList.class);
		Gui.click(m, "printItem");
		assertEquals(1, Gui.printPages());

		Gui.click(Gui.button(list, "SETUP ONE"));
		SetupFrame sf = Gui.waitFor(() -> frameIn(m, SetupFrame.class));
		select(sf);
		Gui.click(m, "printItem");
		assertEquals(1, Gui.printPages());
	}

	@Test
	void pr8vGridComesWithAnEngineMapThatPrints() throws Exception
	{
		Main m = Gui.start(StringTable.G_P8V, dir);
		Grid g = open(m, gvx("ENGINE.GVX"), Grid.class);
		EngineMap map = frame(m, EngineMap.class);
		assertTrue(map.grid == g);
		// A lower desktop position means the frame is nearer the front.
		assertTrue(Gui.onEdt(() -> m.desktop.getPosition(map) < m.desktop.getPosition(g)), "the map shows in front of its grid");
		JTable t = Gui.find(map, JTable.class);
		assertEquals(2, t.getRowCount());
		assertEquals("C", t.getColumnName(3));
		// Row index 1 (row 2), column C, holds C2's 0.750, so the table columns start at index 1,
		// after a label column.
		assertEquals("0.750", t.getValueAt(1, 3));
		assertFalse(t.isCellEditable(0, 1));

		select(map);
		Gui.click(m, "printItem");
		assertEquals(2, Gui.printPages());
	}

	// ---- rules ------------------------------------------------------------------------------

	@Test
	void emptyCellIsBlankCountedAsClearAndSavedAsAnErasedBlock() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		File in = gvx("EMPTY.GVX");
		Grid g = open(m, in, Grid.class);
		assertTrue(g.loc[3].isDeleted);
		assertEquals("", Main.formatLength(g.loc[3].len));
		assertEquals(1, g.stats.numClears);
		// Cell A2 is the fourth button (index 3) in the container of A1's button, because the
		// cells appear in the same order as loc[].
		AbstractButton cell = Gui.onEdt(() -> (AbstractButton) ((Container) Gui.button(g, "0.250").getParent()).getComponent(3));
		assertEquals("", cell.getText());
		assertFalse(cell.isEnabled());

		// writeGrid is the mirror of the reader: the saved file equals the one read
		File out = new File(dir, "EMPTY2.GVX");
		save(m, out);
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	void breakpointsOutOfOrderWarnAndLeaveTheGridUncoloured() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		Grid g = open(m, gvx("ORDER.GVX"), Grid.class);
		Gui.onEdt(() -> {
			// Breakpoints must rise from one colour field to the next, and 2.000 breaks that
			// order.
			g.breakpointPanel.colorTexts[5].setText("2.000"); // above the next one up
			return null;
		});
		Gui.click(g.breakpointPanel, "paintToggle");
		assertEquals(res("ED_Breakpoint_order"), Gui.answer(0));
		Gui.idle();
		assertEquals(Color.white, Gui.onEdt(Gui.button(g, "0.250")::getBackground));
	}

	@Test
	void gridHeaderWithBadCrcIsRefused() throws Exception
	{
		File f = gvx("BAD.GVX");
		byte[] bytes = Files.readAllBytes(f.toPath());
		// Byte 72 falls among the ints after clearCRC, so the stored CRC no longer matches.
		bytes[2 + 70]++; // the X end, covered by the header CRC
		Files.write(f.toPath(), bytes);
		Main m = Gui.start(StringTable.G_MVX, dir);
		Gui.click(m, "openItem");
		Gui.chooseFile(f);
		assertEquals(res("ED_Invalid_Data_File_"), Gui.answer(0));
		assertNull(frame(m, Grid.class));
	}

	@Test
	void deletedSetupKeepsItsRowBlankAndDisabled() throws Exception
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		SetupList list = open(m, svx("DEL.SVX"), SetupList.class);
		assertTrue(list.setupList[1].isDeleted);
		assertFalse(list.setupList[0].isDeleted);
		// A deleted setup's row shows only spaces, is disabled, and explains itself in its
		// tooltip.
		AbstractButton row = Gui.button(list, "                    ");
		assertFalse(row.isEnabled());
		assertEquals(res("TT_deleted_setup"), row.getToolTipText());
	}

	@Test
	void newGridRefusesBadNameCornersAndInvertedRange()
	{
		Main m = Gui.start(StringTable.G_MVX, dir);
		Gui.click(m, "newItem");
		NewGrid ng = Gui.selected(m, NewGrid.class);
		// Each case has name, top left, bottom right and the expected message key: empty name, a
		// corner that starts with a digit, row 0, and corners in reverse order.
		String[][] cases = {
			{ "", "A1", "B2", "ED_Invalid_Grid" },
			{ "LOG", "1A", "B2", "ED_Upper_Left" },
			{ "LOG", "A1", "B0", "ED_Lower_Right" },
			{ "LOG", "C4", "A1", "ED_Negative_size_" },
		};
		for (String[] c : cases) {
			Gui.onEdt(() -> {
				ng.nameT.setText(c[0]);
				ng.topLeftT.setText(c[1]);
				ng.botRightT.setText(c[2]);
				return null;
			});
			Gui.click(ng.ok);
			assertEquals(res(c[3]), Gui.answer(0));
		}
		assertNull(frame(m, Grid.class));
		assertTrue(Gui.onEdt(ng::isShowing), "the dialog stays open");
	}
}
