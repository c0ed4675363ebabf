package com.weltatix.mvx;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * One MVX reading: a thickness with the screen settings and the 160-sample wave it was taken
 * with. Stored as one 528-byte block of a .GVX file:
 * flags (measMode bits 0-1, ascanMode bits 2-4), len (float, inches), screenDelay and
 * screenWidth (2 bytes each, 1/1000 inch), gain, agcLevel, threshold, gatePixelStart,
 * gateTwoPixelStart (1 byte each), wave[160] (1 byte each), then 0xFF to the end of the block.
 * A block of all 0xFF is an empty cell; its first byte alone tells it, since flags are never 0xFF.
 */
public class Reading implements ActionListener, InternalFrameListener {

  public static final int WAVE_POINTS = 160;
  public static final int EMPTY_LEN = -1000000; // below -100000: shown blank, counted as a clear
  /**
   * Shared by all readings to cascade new frames; it wraps back to 0 after 6.
   */
  public static int numOpenReadings = 0;

  public boolean isDeleted;
  public int measMode; // 0 no gate, 1 gate 1, 2 gates 1 and 2 with AGC
  public int ascanMode; // 0 RF, 1 rectified, 2 B-scan, 3 digits
  public double len; // inches
  public int screenDelay; // 1/1000 inch
  public int screenWidth; // 1/1000 inch
  public int gain;
  public int agcLevel;
  public int threshold;
  public int gatePixelStart; // pixels of the 158-pixel screen
  public int gateTwoPixelStart;
  public int[] wave = new int[WAVE_POINTS];
  public Grid grid;
  public int index;
  public String location;
  public ReadingFrame frame;
  public WavePanel wavePanel;

  // An empty cell, for a new grid.
  public Reading(Grid grid, int index) {
    this.grid = grid;
    this.index = index;
    location = grid.formatX(index % grid.numCols) + grid.formatY(index / grid.numCols);
    isDeleted = true;
    len = EMPTY_LEN;
  }

  public Reading(BinaryFile file, Grid grid, int index) throws Exception {
    this(grid, index);
    int flags = file.getChar();
    isDeleted = (flags == 0xFF);
    measMode = flags & 0x03;
    ascanMode = (flags >> 2) & 0x07;
    len = file.getFloat();
    screenDelay = file.getUnsignedInt();
    screenWidth = file.getUnsignedInt();
    gain = file.getChar();
    agcLevel = file.getChar();
    threshold = file.getChar();
    gatePixelStart = file.getChar();
    gateTwoPixelStart = file.getChar();
    for (int i = 0; i < WAVE_POINTS; i++)
      wave[i] = file.getChar();
    for (int i = 14 + WAVE_POINTS; i < Grid.BLOCK_SIZE; i++)
      file.getChar();
    if (isDeleted)
      len = EMPTY_LEN;
  }

  // The mirror of the file constructor; an empty cell is written as 528 bytes of 0xFF.
  public void outputReading(BinaryFile file) throws Exception {
    int i = 0;
    if (!isDeleted) {
      file.putChar(measMode | (ascanMode << 2));
      file.putFloat(len);
      file.putInt(screenDelay);
      file.putInt(screenWidth);
      file.putChar(gain);
      file.putChar(agcLevel);
      file.putChar(threshold);
      file.putChar(gatePixelStart);
      file.putChar(gateTwoPixelStart);
      for (int j = 0; j < WAVE_POINTS; j++)
        file.putChar(wave[j]);
      i = 14 + WAVE_POINTS;
    }
    for (; i < Grid.BLOCK_SIZE; i++)
      file.putChar(0xFF);
  }

  public String measType() {
    return measType(measMode);
  }

  // The three modes of the MVX family, with the texts the CMX gauges use for the same modes.
  public static String measType(int measMode) {
    switch (measMode) {
      case 0:
        return "COATING OFF - P-E";
      case 1:
        return "COATING ON - PECT";
      case 2:
        return "THRU COAT - E-E";
      default:
        return Main.res.getString("STAT_Error");
    }
  }

  public String ascanType() {
    return com.weltatix.CMXcolor.Reading.ascanType(ascanMode);
  }

  public String polarityType() {
    return polarityType(threshold);
  }

  // The polarity rule of CMXcolor.Reading: thresholds at or below 127 are positive.
  public static String polarityType(int threshold) {
    if (threshold <= com.weltatix.CMXcolor.Reading.ZERO_THRESH)
      return Main.res.getString("STAT_Pos");
    else
      return Main.res.getString("STAT_Neg");
  }

  // The label rows shared by the reading and setup windows, in the order of PrintReading.
  static void addSettings(JPanel p, int measMode, int gain, int agcLevel, int threshold,
                          int screenDelay, int screenWidth, int ascanMode,
                          int gatePixelStart, int gateTwoPixelStart) {
    addRow(p, Main.res.getString("LB_Delay"), Main.formatLength(screenDelay / 1000.0));
    addRow(p, Main.res.getString("LB_Width"), Main.formatLength(screenWidth / 1000.0));
    addRow(p, Main.res.getString("LB_Mode"), measType(measMode));
    if (measMode == 2)
      addRow(p, Main.res.getString("LB_AGC"), Integer.toString(agcLevel));
    else
      addRow(p, Main.res.getString("LB_Gain"), Integer.toString(gain));
    addRow(p, Main.res.getString("LB_Threshold"), Integer.toString(threshold));
    addRow(p, Main.res.getString("LB_View"), com.weltatix.CMXcolor.Reading.ascanType(ascanMode));
    addRow(p, Main.res.getString("LB_Polarity"), polarityType(threshold));
    if (measMode != 0)
      addRow(p, Main.res.getString("LB_Gate_1"),
             Main.formatLength((screenDelay + gatePixelStart * screenWidth / 158.0) / 1000.0));
    if (measMode == 2)
      addRow(p, Main.res.getString("LB_Gate_2"),
             Main.formatLength((screenDelay + gateTwoPixelStart * screenWidth / 158.0) / 1000.0));
  }

  static void addRow(JPanel p, String label, String value) {
    p.add(new JLabel(label));
    p.add(new JLabel(value));
  }

  public ReadingFrame buildFrame() {
    frame = new ReadingFrame(this, Main.res.getString("LB_Loc") + location);
    JPanel info = new JPanel(new GridLayout(0, 2));
    addRow(info, Main.res.getString("LB_Thickness"),
           Main.formatLength(len) + (Main.isMetric ? "  MM" : "  IN"));
    addSettings(info, measMode, gain, agcLevel, threshold, screenDelay, screenWidth, ascanMode,
                gatePixelStart, gateTwoPixelStart);
    wavePanel = new WavePanel(this);
    wavePanel.setPreferredSize(new Dimension(162, 130));
    JPanel wavePane = new JPanel();
    wavePane.add(wavePanel);
    JPanel contentPane = (JPanel)frame.getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(info, BorderLayout.NORTH);
    contentPane.add(wavePane, BorderLayout.CENTER);
    frame.pack();
    // Cascades each new frame 20 px down and right, from 0 to 120 px.
    frame.setLocation(numOpenReadings * 20, numOpenReadings * 20);
    frame.setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
    numOpenReadings++;
    if (numOpenReadings > 6)
      numOpenReadings = 0;
    // Registered so a second click brings this frame forward instead of building another.
    grid.openLocs.addElement(this);
    frame.setVisible(true);
    return frame;
  }

  // opens the reading frame or brings it to the front
  public void actionPerformed(ActionEvent e) {
    if (grid.openLocs.contains(this))
      frame.moveToFront();
    else if (!isDeleted)
      grid.getDesktopPane().add(buildFrame(), 0);
  }

  public void internalFrameClosing(InternalFrameEvent e) {
    // Removing it here lets the next click build a new frame.
    grid.openLocs.remove(this);
  }
  public void internalFrameClosed(InternalFrameEvent e) {
  }
  public void internalFrameOpened(InternalFrameEvent e) {
  }
  public void internalFrameIconified(InternalFrameEvent e) {
  }
  public void internalFrameDeiconified(InternalFrameEvent e) {
  }
  public void internalFrameActivated(InternalFrameEvent e) {
  }
  public void internalFrameDeactivated(InternalFrameEvent e) {
  }
}
