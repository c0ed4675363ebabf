package com.weltatix.mvx;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The setups of a .SVX file: a 2-byte big-endian count N, then N blocks of 528 bytes, one setup
 * each (see Setup). One button per setup opens its window.
 */
public class SetupList extends JInternalFrame {

  public Setup[] setupList;
  public int numSetups;
  public String name;
  public static final int CELL_WIDTH = 180;
  public static final int CELL_HEIGHT = 18;
  public static int numOpenSetups = 0;
  public Vector openSetups = new Vector();

  public SetupList(FileInputStream in) throws Exception {
    super(Main.res.getString("LB_Setup_Short"), true, true, true, true);
    try {
      BinaryFile setupFile = new BinaryFile(in);
      numSetups = setupFile.getUnsignedInt();
      setupList = new Setup[numSetups];
      for (int i = 0; i < numSetups; i++) {
        setupList[i] = new Setup(setupFile, this, i);
      }
    } finally {
      in.close();
    }
  }

  public void buildFrame(String name) {
    // Keeps only the text after the last separator, e.g. "dir/a" becomes "a".
    name = name.substring(name.lastIndexOf(File.separatorChar) + 1, name.length());
    this.name = name;
    this.setTitle(Main.res.getString("LB_Setup_Short") + name);
    JPanel setupPanel = new JPanel();
    setupPanel.setLayout(null);
    for (int i = 0; i < numSetups; i++) {
      JButton setupButton = new JButton(setupList[i].name);
      setupButton.setBounds(0, i * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
      setupButton.setBackground(Color.white);
      setupButton.addActionListener(setupList[i]);
      setupPanel.add(setupButton);
      if (setupList[i].isDeleted) {
        // A deleted setup keeps its row so later rows don't shift; it is blank and disabled.
        setupButton.setText("                    ");
        setupButton.setEnabled(false);
        setupButton.setToolTipText(Main.res.getString("TT_deleted_setup"));
      } else {
        setupButton.setToolTipText(Main.res.getString("TT_detail"));
      }
    }
    setupPanel.setPreferredSize(new Dimension(CELL_WIDTH, CELL_HEIGHT * numSetups));
    JScrollPane scrollPane = new JScrollPane(setupPanel,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
    scrollPane.getVerticalScrollBar().setUnitIncrement(CELL_HEIGHT / 2);
    this.setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
    this.setBounds(numOpenSetups * 20, numOpenSetups * 20, 250, 300);
    numOpenSetups++;
    if (numOpenSetups > 6) {
      numOpenSetups = 0;
    }
    this.setVisible(true);
    this.getContentPane().add(scrollPane);
    // On close, any setup windows still open from this list are disposed.
    this.addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameClosing(InternalFrameEvent e) {
        while (!openSetups.isEmpty()) {
          Setup s = (Setup) openSetups.lastElement();
          openSetups.removeElement(s);
          s.frame.dispose();
        }
      }
    });
  }
}
