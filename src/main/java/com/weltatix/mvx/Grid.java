/*
 * Loads, edits and saves a .GVX grid log and shows it as an internal frame of cell buttons. The
 * stream constructor parses the header block, checks its CRC and reads one Reading per cell, while
 * the other constructor fills every cell with an empty Reading; both then compute stats once.
 * buildFrame must run before writeGrid, writeCsv or showColors, because it creates the cells
 * buttons and the headerFields those methods read. showColors also reads the colors and vals of
 * breakpointPanel. Closing the frame disposes the open reading windows and the engine map.
 */
package com.weltatix.mvx;

import com.weltatix.CMXcolor.Stats;
import com.weltatix.dak3.Main;
import com.weltatix.dak3.ShowDataFile;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;
import com.weltatix.util.Csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An MVX, PVX or PR-8V grid log (.GVX): a 2-byte big-endian block count N, then N+1 blocks of
 * 528 bytes. Block 0 is the grid header in the CMX color layout, each further block one reading
 * (see Reading). Cells are row-major, loc[col + row * numCols].
 */
public class Grid extends JInternalFrame implements ShowDataFile {
  public static final int BLOCK_SIZE = 528;
  /**
   * Pixel size of one cell button; buildFrame uses it for placement, panel size and scroll steps.
   */
  public static final int CELL_HEIGHT = 18;
  public static final int CELL_WIDTH = 80;
  /**
   * Upper bound on cells. A 100-column by 51-row rectangle gives 5100 cells, so the file
   * constructor throws before allocating loc.
   */
  public static final int MAX_NUM_READS = 5000;

  /**
   * Shared by all grids to cascade new frames; buildFrame wraps it back to 0 after 6.
   */
  public static int numOpenGrids = 0;

  public int flags;

  public int numReads;
  public int numCols;
  public int startRow;
  public int startCol;
  public String fileName;
  public String note = "";
  public String logFirstID = "";
  public String logSecondID = "";
  /**
   * Inclusive cell rectangle from the header; numCols and numReads are derived from it, and
   * writeGrid writes it back.
   */
  int dataXStart;
  int dataYStart;
  int dataXEnd;
  int dataYEnd;
  int incrDirection;

  public Reading[] loc;
  public String jobName;
  public String date;
  public String operator;
  public String commentOne;
  public String commentTwo;
  public String commentThree;
  public String commentFour;

  public Main main;
  public HeaderFields headerFields;
  public Stats stats = new Stats();
  public BreakpointPanel breakpointPanel;
  public boolean isColored = false;
  /**
   * Reading windows that are open; the closing listener disposes each of them.
   */
  public Vector openLocs = new Vector();
  public EngineMap engineMap;
  /**
   * One button per cell at the same index as loc; it stays null until buildFrame runs.
   */
  private JButton[] cells;

  // Reads a .GVX file.
  public Grid(FileInputStream inStream, Main par) throws Exception {
    super(Main.res.getString("LB_Grid"), true, true, true, true);
    int i;
    main = par;

    BinaryFile binFile = new BinaryFile(inStream);
    // The block count is discarded; numReads is derived from the header rectangle instead.
    binFile.getUnsignedInt(); // block count: one reading block per cell
    binFile.clearCRC(); //The header CRC is computed from here on
    // Block 0 has the CMX color grid header layout byte for byte.
    flags = binFile.getChar();
    fileName = binFile.getString(21);
    note = binFile.getString(21);
    logFirstID = binFile.getString(11);
    logSecondID = binFile.getString(11);
    binFile.getChar();
    dataXStart = binFile.getInt();
    dataYStart = binFile.getInt();
    dataXEnd = binFile.getInt();
    dataYEnd = binFile.getInt();
    incrDirection = binFile.getInt();
    // The CRC covers the bytes from flags through incrDirection, so a damaged header aborts the
    // whole load.
    if (binFile.getCRC() != binFile.getUnsignedInt())
      throw new Exception("Grid Header CRC error");
    for (i = 0; i < 211; i++) //skip past unused stuff
      binFile.getChar();
    jobName = blankIfErased(binFile.getString(21));
    date = blankIfErased(binFile.getString(13));
    operator = blankIfErased(binFile.getString(21));
    commentOne = blankIfErased(binFile.getString(41));
    commentTwo = blankIfErased(binFile.getString(41));
    commentThree = blankIfErased(binFile.getString(41));
    commentFour = blankIfErased(binFile.getString(41));
    for (i = 0; i < 20; i++) //skip...
      binFile.getChar();
    startRow = dataYStart;
    startCol = dataXStart;
    // With X 2..5 and Y 0..9, numCols is 4 and numReads is 10 * 4 = 40.
    numCols = dataXEnd - dataXStart + 1;
    numReads = (dataYEnd - dataYStart + 1) * numCols;
    if (numReads > MAX_NUM_READS)
      throw new Exception("Out of Memory Error!  Try a smaller GRID!");
    loc = new Reading[numReads];
    // Each cell's block follows the header in row-major order.
    for (i = 0; i < numReads; i++)
      loc[i] = new Reading(binFile, this, i);
    // Stats are computed only here; later edits to readings do not refresh them.
    stats = stats();
    inStream.close();
  }

  // Builds an empty grid (every cell an empty reading) for NewGrid.
  public Grid(String name, int numColsIn, int numReadsIn, int startColIn, int startRowIn, Main par) {
    super(Main.res.getString("LB_Grid"), true, true, true, true);
    main = par;
    fileName = name;
    numCols = numColsIn;
    numReads = numReadsIn;
    startCol = startColIn;
    startRow = startRowIn;
    flags = 1; // grid log
    dataXStart = startCol;
    dataYStart = startRow;
    dataXEnd = startCol + numCols - 1;
    // The row count is numReads / numCols, so 12 cells over 4 columns starting at row 0 give
    // dataYEnd 2.
    dataYEnd = startRow + numReads / numCols - 1;
    jobName = "";
    date = "";
    operator = "";
    commentOne = "";
    commentTwo = "";
    commentThree = "";
    commentFour = "";
    loc = new Reading[numReads];
    for (int i = 0; i < numReads; i++)
      loc[i] = new Reading(this, i);
    stats = stats();
  }

  // writeGrid fills unused space with 0xFF, so a field starting with 0xFF is blank.
  private static String blankIfErased(String s) {
    // Only the first character is tested, so an empty string passes through unchanged.
    if ((s.length() > 0) && (s.charAt(0) == '\u00FF'))
      return "";
    return s;
  }

  /*
   * Writes this grid, with the header text currently in the header fields, as a .GVX file.
   */
  public void writeGrid(FileOutputStream outStream) throws Exception {
    int i;
    BinaryFile binFile = new BinaryFile(outStream);
    // The leading count is numReads, which the reader skips over.
    binFile.putInt(numReads);
    // Restarting the CRC here makes it cover the same span that the reader checks.
    binFile.clearCRC();
    binFile.putChar(flags);
    binFile.putString(fileName, 21);
    binFile.putString(note, 21);
    binFile.putString(logFirstID, 11);
    binFile.putString(logSecondID, 11);
    binFile.putChar(0);
    binFile.putInt(dataXStart);
    binFile.putInt(dataYStart);
    binFile.putInt(dataXEnd);
    binFile.putInt(dataYEnd);
    binFile.putInt(incrDirection);
    binFile.putInt(binFile.getCRC());
    // The 211 filler bytes match the bytes the reader skips.
    for (i = 0; i < 211; i++)
      binFile.putChar(0xFF);
    // The text comes from the live header fields and also updates the stored header strings.
    jobName = headerFields.jobNameT.getText();
    binFile.putString(jobName, 21);
    date = headerFields.dateT.getText();
    binFile.putString(date, 13);
    operator = headerFields.operatorT.getText();
    binFile.putString(operator, 21);
    commentOne = headerFields.commentT0.getText();
    binFile.putString(commentOne, 41);
    commentTwo = headerFields.commentT1.getText();
    binFile.putString(commentTwo, 41);
    commentThree = headerFields.commentT2.getText();
    binFile.putString(commentThree, 41);
    commentFour = headerFields.commentT3.getText();
    binFile.putString(commentFour, 41);
    for (i = 0; i < 20; i++)
      binFile.putChar(0xFF);
    // Each reading writes its own block, in the same cell order the reader expects.
    for (i = 0; i < numReads; i++)
      loc[i].outputReading(binFile);
  }

  public void writeCsv(FileOutputStream outStream) {
    Csv writer = new Csv();
    writer.setOutFile(outStream);
    // rowLen is the number of rows: 40 cells over 4 columns give 10 rows.
    int rowLen = numReads / numCols;
    int i, j;
    writer.writeString(Main.res.getString("LB_Grid_Name"));
    writer.writeString(fileName);
    writer.nextLine();
    writer.writeString(Main.res.getString("LB_Note"));
    writer.writeString(note);
    writer.nextLine();

    writer.writeString(Main.res.getString("LB_Job_Name"));
    writer.writeString(headerFields.jobNameT.getText());
    writer.nextLine();
    writer.writeString(Main.res.getString("LB_Date"));
    writer.writeString(headerFields.dateT.getText());
    writer.nextLine();
    writer.writeString(Main.res.getString("LB_Operator"));
    writer.writeString(headerFields.operatorT.getText());
    writer.nextLine();
    writer.writeString(Main.res.getString("LB_Comments"));
    writer.nextLine();
    writer.writeString(headerFields.commentT0.getText());
    writer.nextLine();
    writer.writeString(headerFields.commentT1.getText());
    writer.nextLine();
    writer.writeString(headerFields.commentT2.getText());
    writer.nextLine();
    writer.writeString(headerFields.commentT3.getText());
    writer.nextLine();
    writer.nextLine();

    writer.writeString(Main.res.getString("LB_Grid_Readings"));
    writer.nextLine();

    //Labels
    writer.writeString(" ");
    for (j = 0; j < numCols; j++) {
      writer.writeString(formatX(j));
    }
    writer.nextLine();

    for (i = 0; i < rowLen; i++) {
      writer.writeString(formatY(i));
      for (j = 0; j < numCols; j++) {
        //Readings that don't format as a number are written as text
        String val = Main.formatLength(loc[i * numCols + j].len);
        try {
          Double.parseDouble(val);
          writer.writeFloat(val);
        } catch (NumberFormatException e) {
          writer.writeString(val);
        }
      }
      writer.nextLine();
    }
    // Closing the writer finishes the CSV, which is written into outStream.
    writer.close();
    writer = null;
  }

  public JInternalFrame buildFrame() {
    JPanel p3 = new JPanel(); //The grid
    // With no layout manager, cell i sits at column i % numCols and row i / numCols; with 4
    // columns, cell 9 lands at x 80, y 18.
    p3.setLayout(null);
    cells = new JButton[numReads];
    for (int i = 0; i < numReads; i++) {
      JButton pt = new JButton(Main.formatLength(loc[i].len));
      cells[i] = pt;
      // An empty cell keeps its place but is blank and cannot be opened.
      if (loc[i].isDeleted) {
        pt.setText("");
        pt.setToolTipText(Main.res.getString("TT_deleted_reading"));
      }
      else
        pt.setToolTipText(Main.res.getString("TT_detail"));
      pt.setBounds(CELL_WIDTH * (i % numCols), CELL_HEIGHT * (i / numCols),
                   CELL_WIDTH, CELL_HEIGHT);
      pt.setBackground(Color.white);
      // The Reading is the button's listener, so a click opens that reading.
      pt.addActionListener(loc[i]);
      pt.setEnabled(!loc[i].isDeleted);
      p3.add(pt);
    }
    // The panel height is the row count times CELL_HEIGHT, which lets the scroll pane scroll the
    // whole grid.
    p3.setPreferredSize(new Dimension(numCols * CELL_WIDTH, CELL_HEIGHT * numReads / numCols));
    JScrollPane scrollPane = new JScrollPane(p3,
                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.getVerticalScrollBar().setUnitIncrement(CELL_HEIGHT / 2);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(CELL_WIDTH / 2);
    scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
    scrollPane.setColumnHeaderView(new XLabel(this));
    scrollPane.setRowHeaderView(new YLabel(this));
    this.setTitle(Main.res.getString("LB_Grid") + fileName);
    setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
    // Frames cascade at offsets 0, 20 ... 140 pixels, then start again at 0.
    this.setBounds(numOpenGrids * 20, numOpenGrids * 20, 628, 450);
    numOpenGrids++;
    if (numOpenGrids > 6)
      numOpenGrids = 0;
    this.setVisible(true);
    JPanel p2 = (JPanel)this.getContentPane();
    p2.setLayout(new BorderLayout());
    p2.add(scrollPane, BorderLayout.CENTER);
    headerFields = new HeaderFields(this);
    p2.add(headerFields, BorderLayout.NORTH);
    // Closing the grid closes its reading windows and its engine map.
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosing(InternalFrameEvent e) {
        // The last open reading is removed before its frame is disposed, and the loop runs until
        // the list is empty.
        while (!openLocs.isEmpty()) {
          Reading r = (Reading)openLocs.lastElement();
          openLocs.removeElement(r);
          r.frame.dispose();
        }
        if (engineMap != null)
          engineMap.dispose();
      }
    });
    // The PR-8V (style 5) shows the grid as an engine map beside the grid window.
    if (main.hasEngineMap) {
      engineMap = new EngineMap(this);
      // Main adds the grid in front after buildFrame, so the map goes in front of it afterwards.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          main.desktop.add(engineMap, 0);
        }
      });
    }
    return this;
  }

  public void showColors(boolean showColorsIn) {
    isColored = showColorsIn;
    for (int i = 0; i < numReads; i++) {
      double val = loc[i].len;
      //-10000 marks an obstructed reading
      if ((val != -10000.0) && !(val < -100000.0)) {
        if (isColored) {
          // colors[0] is over range; every breakpoint above the value overrides it, the last wins.
          cells[i].setBackground(breakpointPanel.colors[0]);
          // For a value of 5 where only vals[2] and vals[4] exceed 5, colors[4] is applied last
          // and stays.
          for (int j = 0; j < 6; j++) {
            if (val < breakpointPanel.vals[j])
              cells[i].setBackground(breakpointPanel.colors[j]);
          }
        }
        else
          cells[i].setBackground(Color.white);
      }
    }
  }

  public Stats stats() {
    double val, sqSum;
    sqSum = 0.0;
    Stats s = new Stats();
    // Each cell falls into exactly one class: obstruction, cleared (out of range or deleted), or a
    // valid reading that feeds the sum, the sum of squares, max and min.
    for (int i = 0; i < numReads; i++) {
      val = loc[i].len;
      if (val == -10000.0) //-10000 marks an obstruction
        s.numObstructs++;
      else if (val > 100000.0 || (val < -100000.0) || (loc[i].isDeleted)) {
        //cleared, out of range or empty readings
        s.numClears++;
      }
      else {
        s.numReads++;
        s.mean = (s.mean + val);
        sqSum = sqSum + (val * val);
        if (val > s.max)
          s.max = val;
        if (val < s.min)
          s.min = val;
      }
    }
    // At this point mean still holds the sum, giving the population deviation sqrt((n*Σx² − (Σx)²)
    // / n²). For readings 1 and 3: (2*10 − 16) / 4 = 1, so stdDev is 1.
    if (s.numReads > 0)
      s.stdDev = Math.sqrt((s.numReads * sqSum - (s.mean * s.mean)) /
                                    (double)(s.numReads * s.numReads));
    // With no valid readings this is 0.0 / 0.0, so the mean becomes NaN.
    s.mean = (s.mean / ((double)s.numReads));
    return s;
  }

  public String formatY(int index) {
    // Row labels are one-based, so index 0 with startRow 0 shows "1".
    return Integer.toString(index + startRow + 1);
  }

  public String formatX(int index) {
    // Columns 0 to 25 map to A to Z, and 26 and above map to doubled letters: startCol 24 plus
    // index 3 gives 27, which shows "BB".
    index += startCol;
    if (index >= 26) {
      index -= 26;
      char temp = (char)(index + 'A');
      return Character.toString(temp) + Character.toString(temp);
    }
    else
      return Character.toString((char)(index + 'A'));
  }

  public String getFileName() {
    return fileName;
  }
}
