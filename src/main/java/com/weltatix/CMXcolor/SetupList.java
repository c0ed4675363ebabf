/*
 * A Swing internal frame that loads a list of setup records from a binary stream, shows each
 * record as a button in a scrollable column, and writes the records back out. The global
 * Main.gaugeStyle picks the behaviour everywhere. Style 8 hands reading, frame building,
 * rebuilding, writing and button actions to a com.weltatix.cmx.SetupList. Style 11 reads a fixed
 * 64 SetupDfx8 records, and any other style reads a count followed by that many SetupDfx records.
 * The constructor must run before buildFrame, which adds the window decorations and a
 * SetupListCloser that closes, hides or shows the views listed in openSetups along with this
 * frame.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class SetupList extends JInternalFrame implements ActionListener {

    /**
     * Used only by styles other than 8 and 11; index i is the i-th record read from the stream.
     */
    public SetupDfx[] setupList;
    /**
     * Used only by style 11, where it always holds 64 entries.
     */
    public SetupDfx8[] setup8List;
    /**
     * Length of whichever array the current style uses. It stays 0 for style 8, where the delegate
     * keeps its own list.
     */
    public int numSetups;
    /**
     * File name without its directory, set by buildFrame for styles other than 8.
     */
    public String name;
    /**
     * Each button is CELL_WIDTH by CELL_HEIGHT pixels, so row i starts at y = i * 18.
     */
    public static final int CELL_WIDTH = 180;
    public static final int CELL_HEIGHT = 18;
    /**
     * Shared by all instances to cascade new frames. The offset is numOpenSetups * 20, and the
     * counter resets once it passes 6, so frames cycle through seven offsets: 0, 20, ... up to
     * 120.
     */
    public static int numOpenSetups = 0;
    /**
     * Setup views opened from this list. SetupListCloser reads their frames, and writeSetupFile
     * calls parse() on each one.
     */
    public Vector openSetups = new Vector();
    /**
     * Non-null only for gauge style 8.
     */
    com.weltatix.cmx.SetupList cmxList = null;

    /**
     * For style 8 the stream is handed on unread. For the other styles each record is built from
     * the same BinaryFile together with this list and its index, and the stream is closed here
     * once the last record is built.
     */
    public SetupList(FileInputStream in) throws Exception {
    super(Main.res.getString("LB_Setup_Short"), true, true, true,true); //resizable, closable, maximizable, iconifiable
        if (Main.gaugeStyle == 8) {
            cmxList = new com.weltatix.cmx.SetupList(in);
        } else if (Main.gaugeStyle == 11) {
            BinaryFile setupFile = new BinaryFile(in);
            // Style 11 data carries no count, so the list size is fixed at 64.
            numSetups = 64;
            setup8List = new SetupDfx8[numSetups];
            for (int i = 0; i < numSetups; i++) {
                setup8List[i] = new SetupDfx8(setupFile,this, i);
            }
            in.close();
        } else {
            BinaryFile setupFile = new BinaryFile(in);
            // Other styles store the entry count first, ahead of the records.
            numSetups = setupFile.getUnsignedInt();
            setupList = new SetupDfx[numSetups];
            for (int i = 0; i < numSetups; i++) {
                setupList[i] = new SetupDfx(setupFile,this, i);
            }
            in.close();
        }


    }

    /**
     * Style 8 delegates the whole write. Otherwise, when Main.st.isEng() is true, parse() is
     * called on every open setup before anything is written, and then the count and every entry
     * follow in index order.
     */
    public void writeSetupFile(FileOutputStream oFile) throws Exception {
        if (Main.gaugeStyle == 8) {
            cmxList.writeSetupFile(oFile);
        } else {
            Object[] setups = openSetups.toArray();
            if (Main.st.isEng()) {
                for (int i = 0; i < setups.length; i++) {
                    ((com.weltatix.cmx.Setup)setups[i]).parse();
                }
            }
            BinaryFile outSetupFile = new BinaryFile(oFile);
            // The header count is the number of entries, written ahead of the entries.
            outSetupFile.putInt(numSetups);

            // Entries marked deleted are written too, so the number of records matches the count
            // written before them.
            for (int i = 0; i < numSetups; i++) {
                setupList[i].writeFile(outSetupFile);
            }
            oFile.close();
        }
    }

    public void buildFrame(String name) {
        // Keeps only the text after the last separator, e.g. "/data/run/a.dat" has its last '/' at
        // index 9 and becomes "a.dat". With no separator, lastIndexOf gives -1 and the whole name
        // is kept.
        name = name.substring(name.lastIndexOf(File.separatorChar) + 1, name.length()); //get filename
        if (Main.gaugeStyle == 8) {
            cmxList.buildFrame(name);
        } else if (Main.gaugeStyle == 11) {
            JPanel setupPanel = new JPanel();
            this.name = name;
            this.setTitle(Main.res.getString("LB_Setup_Short") + name);
            // With no layout manager the buttons are placed by setBounds. The panel's preferred
            // size is therefore set by hand below, so that the scroll pane knows the full height.
            setupPanel.setLayout(null);
            for (int i = 0; i < numSetups; i++) {
                JButton setupButton = new JButton(setup8List[i].name);
                setupButton.setBounds(0, i * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
                setupButton.setBackground(Color.white);
                setupButton.addActionListener(setup8List[i]);
                setupPanel.add(setupButton);
                // A deleted entry keeps its row but shows a blank, disabled button, so rows stay
                // aligned with array indices and with the row header.
                if (setup8List[i].isDeleted) {
                    setupButton.setText("                    ");
                    setupButton.setEnabled(false);
                    setupButton.setToolTipText(Main.res.getString("TT_deleted_setup"));
                } else {
                    setupButton.setEnabled(true);
                    setupButton.setToolTipText(Main.res.getString("TT_detail"));
                }
            }
            // The height covers every row, e.g. 64 entries give 180 x 1152 pixels.
            setupPanel.setPreferredSize(new Dimension(CELL_WIDTH, CELL_HEIGHT * numSetups));
            JScrollPane scrollPane = new JScrollPane(setupPanel,
                                                     ScrollPaneConstants.
                                                     VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     ScrollPaneConstants.
                                                     HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
            // Scrolling by one unit moves half a row, 9 pixels.
            scrollPane.getVerticalScrollBar().setUnitIncrement(CELL_HEIGHT / 2);
            scrollPane.setRowHeaderView(new RowLabel(this));
            this.setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
            // The position cascades by the shared counter, and the size is always 250 x 300.
            this.setBounds(numOpenSetups * 20, numOpenSetups * 20, 250, 300);
            numOpenSetups++;
            if (numOpenSetups > 6) {
                numOpenSetups = 0;
            }
            this.setVisible(true);
            this.getContentPane().add(scrollPane);
            // Ties the open setup views to this frame's closing and iconifying.
            this.addInternalFrameListener(new SetupListCloser(this));
        } else {
            // Same construction as the style 11 branch, but reading names, listeners and deleted
            // flags from setupList.
            JPanel setupPanel = new JPanel();
            this.name = name;
            this.setTitle(Main.res.getString("LB_Setup_Short") + name);
            setupPanel.setLayout(null);
            for (int i = 0; i < numSetups; i++) {
                JButton setupButton = new JButton(setupList[i].name);
                setupButton.setBounds(0, i * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
                setupButton.setBackground(Color.white);
                setupButton.addActionListener(setupList[i]);
                setupPanel.add(setupButton);
                if (setupList[i].isDeleted) {
                    setupButton.setText("                    ");
                    setupButton.setEnabled(false);
                    setupButton.setToolTipText(Main.res.getString("TT_deleted_setup"));
                } else {
                    setupButton.setEnabled(true);
                    setupButton.setToolTipText(Main.res.getString("TT_detail"));
                }
            }
            setupPanel.setPreferredSize(new Dimension(CELL_WIDTH, CELL_HEIGHT * numSetups));
            JScrollPane scrollPane = new JScrollPane(setupPanel,
                                                     ScrollPaneConstants.
                                                     VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     ScrollPaneConstants.
                                                     HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
            scrollPane.getVerticalScrollBar().setUnitIncrement(CELL_HEIGHT / 2);
            scrollPane.setRowHeaderView(new RowLabel(this));
            this.setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
            this.setBounds(numOpenSetups * 20, numOpenSetups * 20, 250, 300);
            numOpenSetups++;
            if (numOpenSetups > 6) {
                numOpenSetups = 0;
            }
            this.setVisible(true);
            this.getContentPane().add(scrollPane);
            this.addInternalFrameListener(new SetupListCloser(this));
        }
    }

    /**
     * Drops the current content and builds a fresh button column from each entry's current name
     * and deleted flag, picking the array by style. Title, bounds, listeners and numOpenSetups are
     * left alone, so it can be called repeatedly; revalidate lays the new scroll pane out.
     */
    public void rebuildFrame() {
        if (Main.gaugeStyle == 8) {
            cmxList.rebuildFrame();
        } else {
            this.getContentPane().removeAll();
            JPanel setupPanel = new JPanel();
            setupPanel.setLayout(null);
            for (int i = 0; i < numSetups; i++) {
                JButton setupButton = new JButton(Main.gaugeStyle == 11 ? setup8List[i].name : setupList[i].name);
                setupButton.setBounds(0, i * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
                setupButton.setBackground(Color.white);
                // The cast gives both branches the ActionListener type that addActionListener
                // takes.
                setupButton.addActionListener(Main.gaugeStyle == 11 ? (ActionListener) setup8List[i] : setupList[i]);
                setupPanel.add(setupButton);
                if (Main.gaugeStyle == 11 ? setup8List[i].isDeleted : setupList[i].isDeleted) {
                    setupButton.setText("                    ");
                    setupButton.setEnabled(false);
                    setupButton.setToolTipText(Main.res.getString("TT_deleted_setup"));
                } else {
                    setupButton.setEnabled(true);
                    setupButton.setToolTipText(Main.res.getString("TT_detail"));
                }
            }
            setupPanel.setPreferredSize(new Dimension(CELL_WIDTH, CELL_HEIGHT * numSetups));
            JScrollPane scrollPane = new JScrollPane(setupPanel,
                                                     ScrollPaneConstants.
                                                     VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     ScrollPaneConstants.
                                                     HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
            scrollPane.getVerticalScrollBar().setUnitIncrement(CELL_HEIGHT / 2);
            scrollPane.setRowHeaderView(new RowLabel(this));
            this.getContentPane().add(scrollPane);
            this.revalidate();
        }
    }

    /**
     * Only style 8 acts here. For the other styles each button's listener is its own entry, so
     * this frame receives no events from them.
     */
    public void actionPerformed(ActionEvent e) {
        if (Main.gaugeStyle == 8) {
            cmxList.actionPerformed(e);
        }
    }
}
