/*
 * Decodes one setup block from the binary stream and shows it in its own internal window.
 * SetupList's constructor calls the constructor once per setup, in file order, and each call
 * consumes exactly one block. SetupList.buildFrame makes this Setup the listener of its button, so
 * a click either raises the existing SetupFrame or builds a new one. The SetupFrame registers this
 * Setup as its frame listener, so closing the window drops it from the list's openSetups vector,
 * which SetupList also empties when the list itself closes.
 */
package com.weltatix.mvx;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * One setup of a .SVX file, one 528-byte block: name[21], note[21], flags (measMode bits 0-1,
 * ascanMode bits 2-4), screenDelay and screenWidth (2 bytes each, 1/1000 inch), gain, agcLevel,
 * threshold, gatePixelStart, gateTwoPixelStart (1 byte each), then 0xFF to the end of the block.
 * A first name byte of 0xFF marks a deleted setup. As an ActionListener it opens its SetupFrame.
 */
public class Setup implements ActionListener, InternalFrameListener {

  /**
   * Shared by all setups of every list, and separate from SetupList's own counter; each new setup
   * window is offset 20 pixels further, wrapping back to the corner after the seventh.
   */
  public static int numOpenSetups = 0;

  public String name;
  public String note;
  public boolean isDeleted;
  public int index;
  public SetupList setupList;
  public int measMode;
  public int ascanMode;
  public int screenDelay;
  public int screenWidth;
  public int gain;
  public int agcLevel;
  public int threshold;
  public int gatePixelStart;
  public int gateTwoPixelStart;
  public SetupFrame frame;

  public Setup(BinaryFile file, SetupList setupList, int index) throws Exception {
    this.setupList = setupList;
    this.index = index;
    name = file.getString(21);
    note = file.getString(21);
    // Tested on the raw name, before the blanking at the end of the constructor clears it.
    isDeleted = (name.length() > 0) && (name.charAt(0) == '\u00FF');
    int flags = file.getChar();
    // Example: flags 0x0E gives measMode 0x0E & 3 = 2 and ascanMode (0x0E >> 2) & 7 = 3.
    measMode = flags & 0x03;
    ascanMode = (flags >> 2) & 0x07;
    screenDelay = file.getUnsignedInt();
    screenWidth = file.getUnsignedInt();
    gain = file.getChar();
    agcLevel = file.getChar();
    threshold = file.getChar();
    gatePixelStart = file.getChar();
    gateTwoPixelStart = file.getChar();
    // The 52 bytes read above are followed by padding up to the block end; skipping it leaves the
    // stream at the start of the next setup.
    for (int i = 52; i < Grid.BLOCK_SIZE; i++)
      file.getChar();
    // Deleted setups show an empty name and note, and SetupList also shows their button blank and
    // disabled.
    if (isDeleted) {
      name = "";
      note = "";
    }
  }

  public String measType() {
    return Reading.measType(measMode);
  }

  public String ascanType() {
    return com.weltatix.CMXcolor.Reading.ascanType(ascanMode);
  }

  public String polarityType() {
    return Reading.polarityType(threshold);
  }

  public SetupFrame buildFrame() {
    // Numbers count from 1, so index 0 shows as setup 1; setupList.name is set by
    // SetupList.buildFrame, which also creates the buttons that lead here.
    frame = new SetupFrame(this, Main.res.getString("LB_Setup") + (index + 1) + " : " + setupList.name);
    JPanel info = new JPanel(new GridLayout(0, 2));
    Reading.addRow(info, Main.res.getString("LB_Setup_Name"), name);
    Reading.addRow(info, Main.res.getString("LB_Note"), note);
    Reading.addSettings(info, measMode, gain, agcLevel, threshold, screenDelay, screenWidth,
                        ascanMode, gatePixelStart, gateTwoPixelStart);
    frame.getContentPane().add(info, BorderLayout.NORTH);
    frame.pack();
    frame.setLocation(numOpenSetups * 20, numOpenSetups * 20);
    frame.setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
    numOpenSetups++;
    if (numOpenSetups > 6)
      numOpenSetups = 0;
    // actionPerformed checks this entry to bring the frame forward instead of building another.
    setupList.openSetups.addElement(this);
    frame.setVisible(true);
    return frame;
  }

  public void actionPerformed(ActionEvent e) {
    if (setupList.openSetups.contains(this))
      frame.moveToFront();
    else
      setupList.getDesktopPane().add(buildFrame(), 0);
  }

  public void internalFrameClosing(InternalFrameEvent e) {
    // Removing the entry means the next click builds a fresh frame instead of raising the closed
    // one.
    setupList.openSetups.remove(this);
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
