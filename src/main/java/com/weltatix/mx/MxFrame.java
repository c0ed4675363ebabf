package com.weltatix.mx;

import com.weltatix.CMXcolor.Stats;
import com.weltatix.dak3.Main;
import com.weltatix.dak3.ShowDataFile;
import com.weltatix.oem.StringTable;
import com.weltatix.util.Csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Data window of the MX data loggers (MX-5DL family): ten files of up to 100 readings, as the
 * gauge sends them over the serial port (MxSerialReader writes them byte for byte).
 *
 * <p>The text it reads and writes: line 1 is the gauge model (prefixLine0), line 2 the units
 * (prefixLine1, ending in "MM" for millimetres), then one reading per line, file 1 readings 1-100,
 * file 2 readings 1-100 and so on, at most 1000 lines. A reading is a number as the gauge prints
 * it ("0.250", "+0.250", "- 1.5") or a text containing "OBSTR" (obstruction) or "CLR" (cleared).
 * Readings the file does not reach are "CLR". Bytes are taken as ISO-8859-1, line ends are CR/LF
 * or LF.
 */
public class MxFrame extends JInternalFrame implements ShowDataFile {

  public static int numRows = 100;      // readings per file
  public int numLocations = 10;         // files in the gauge

  public static int numOpenGrids = 0;

  public String fileName;
  public String prefixLine0;            // gauge model, "PX" in it means high resolution
  public String prefixLine1;            // units, ending in "MM" means metric
  public String[][] loc = new String[numLocations][numRows];   // [file][reading]

  public boolean isMetric;
  public boolean isHighRes;
  public DecimalFormat decFmt;

  public int whichFile = -1;            // -1 = all files, else the file index
  public Stats stats;
  public boolean isColored = false;

  public Main main;
  MxHeaderFields headerFields;
  MxBreakpointPanel breakpointPanel;
  MxCell[][] cells = new MxCell[numLocations][numRows];

  public MxFrame(File f, Main main) throws Exception {
    super("", true, true, true, true);
    this.main = main;
    fileName = f.getName();

    String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    BufferedReader in = new BufferedReader(new StringReader(text));
    prefixLine0 = in.readLine();
    prefixLine1 = in.readLine();
    if (prefixLine0 == null || prefixLine1 == null)
      throw new Exception("MX file has no header lines");
    prefixLine0 = prefixLine0.trim();
    prefixLine1 = prefixLine1.trim();

    // Each line after the header is the next reading, file by file.
    int n = 0;
    for (String line = in.readLine(); line != null; line = in.readLine(), n++) {
      if (n >= numLocations * numRows)
        throw new Exception("MX file has more than " + numLocations * numRows + " readings");
      if (!isObstruct(line) && !isClear(line))
        parseReading(line);  // throws NumberFormatException if it is no reading
      loc[n / numRows][n % numRows] = line;
    }
    if (n == 0)
      throw new Exception("MX file has no readings");
    for (; n < numLocations * numRows; n++)
      loc[n / numRows][n % numRows] = "CLR";

    stats = stats();
  }

  static boolean isObstruct(String s) {
    return s.indexOf("OBSTR") >= 0;
  }

  static boolean isClear(String s) {
    return s.indexOf("CLR") >= 0;
  }

  /**
   * The value of a number as the gauge prints it: '+' counts as a blank and "- " closes up to
   * "-", as PrintMxGrid does before it parses.
   */
  static double parseReading(String s) {
    return Double.parseDouble(plainNumber(s));
  }

  static String plainNumber(String s) {
    s = s.replace('+', ' ');
    while (s.indexOf("- ") >= 0)
      s = s.replaceAll("- ", "-");
    return s.trim();
  }

  /**
   * Counts the readings of whichFile (-1 = all files) with the rules of CMXcolor.Grid.stats().
   */
  public Stats stats() {
    double val, sqSum;
    sqSum = 0.0;
    Stats s = new Stats();
    int first = (whichFile < 0) ? 0 : whichFile;
    int last = (whichFile < 0) ? numLocations - 1 : whichFile;
    for (int i = first; i <= last; i++) {
      for (int j = 0; j < numRows; j++) {
        if (isObstruct(loc[i][j]))
          s.numObstructs++;
        else if (isClear(loc[i][j]))
          s.numClears++;
        else {
          val = parseReading(loc[i][j]);
          s.numReads++;
          // s.mean holds the running sum until the division below.
          s.mean = (s.mean + val);
          sqSum = sqSum + (val * val);
          if (val > s.max)
            s.max = val;
          if (val < s.min)
            s.min = val;
        }
      }
    }
    if (s.numReads > 0)
      s.stdDev = Math.sqrt((s.numReads * sqSum - (s.mean * s.mean)) /
                                    (double)(s.numReads * s.numReads));
    // With no valid reads this divides by zero and the mean becomes NaN, as in CMXcolor.Grid.
    s.mean = (s.mean / ((double)s.numReads));
    return s;
  }

  /**
   * Decimal places as Main.updateUnits chooses them, for the units of this file.
   */
  public void setMetric() {
    if (isHighRes)
      decFmt = new DecimalFormat(isMetric ? "#0.000" : "#0.0000");
    else
      decFmt = new DecimalFormat(isMetric ? "#0.00" : "#0.000");
  }

  public String formatX(int index) {
    // Columns are the gauge's files, numbered from 1.
    return Integer.toString(index + 1);
  }

  public String formatY(int index) {
    // Rows are the readings of a file, numbered from 1.
    return Integer.toString(index + 1);
  }

  /**
   * Colours every numeric cell by the breakpoints, as PrintMxGrid does on paper; obstructed and
   * cleared cells stay white.
   */
  public void showColors(boolean showColorsIn) {
    isColored = showColorsIn;
    for (int i = 0; i < numLocations; i++)
      for (int j = 0; j < numRows; j++) {
        String s = loc[i][j];
        if (isColored && !isObstruct(s) && !isClear(s)) {
          double val = parseReading(s);
          cells[i][j].setBackground(breakpointPanel.colors[0]);
          for (int k = 0; k < 6; k++)
            if (val < breakpointPanel.vals[k])
              cells[i][j].setBackground(breakpointPanel.colors[k]);
        }
        else
          cells[i][j].setBackground(Color.white);
      }
  }

  public JInternalFrame buildFrame() {
    JPanel p3 = new JPanel(new GridLayout(numRows, numLocations)); // the readings
    for (int j = 0; j < numRows; j++)
      for (int i = 0; i < numLocations; i++) {
        cells[i][j] = new MxCell(loc[i][j].trim());
        p3.add(cells[i][j]);
      }
    // Cells are 80 by 18, matching XLabel and YLabel.
    p3.setPreferredSize(new Dimension(80 * numLocations, 18 * numRows));
    JScrollPane scrollPane = new JScrollPane(p3,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.getVerticalScrollBar().setUnitIncrement(9);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(40);
    scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
    scrollPane.setColumnHeaderView(new XLabel(this));
    scrollPane.setRowHeaderView(new YLabel(this));

    setTitle(fileName);
    setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
    setBounds(numOpenGrids * 20, numOpenGrids * 20, 760, 450);
    // New frames cascade 20 pixels apart and wrap back to the corner after the seventh.
    numOpenGrids++;
    if (numOpenGrids > 6)
      numOpenGrids = 0;
    JPanel p2 = (JPanel)getContentPane();
    p2.setLayout(new BorderLayout());
    p2.add(scrollPane, BorderLayout.CENTER);
    // The header builds the statistics and breakpoint panels and sets breakpointPanel.
    headerFields = new MxHeaderFields(this);
    p2.add(headerFields, BorderLayout.NORTH);
    setVisible(true);
    return this;
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * Writes the two header lines and all 1000 readings back in the layout the constructor reads.
   */
  public void writeGrid(FileOutputStream fos) throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append(prefixLine0).append("\r\n");
    sb.append(prefixLine1).append("\r\n");
    for (int i = 0; i < numLocations; i++)
      for (int j = 0; j < numRows; j++)
        sb.append(loc[i][j]).append("\r\n");
    fos.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
  }

  public void writeCsv(FileOutputStream fos) throws IOException {
    Csv writer = new Csv();
    writer.setOutFile(fos);
    writer.writeString(Main.res.getString("LB_Gauge_Info"));
    writer.writeString(prefixLine0);
    writer.writeString(prefixLine1);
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
    // The blank first cell lines the file numbers up over the reading columns.
    writer.writeString(" ");
    for (int i = 0; i < numLocations; i++)
      writer.writeString(formatX(i));
    writer.nextLine();
    for (int j = 0; j < numRows; j++) {
      writer.writeString(formatY(j));
      for (int i = 0; i < numLocations; i++) {
        // Numbers are written as numbers, OBSTR and CLR entries as text.
        if (isObstruct(loc[i][j]) || isClear(loc[i][j]))
          writer.writeString(loc[i][j].trim());
        else
          writer.writeFloat(plainNumber(loc[i][j]));
      }
      writer.nextLine();
    }
    writer.close();
  }
}

