/*
 * Reads a setup file into one Setup per record, shows one button per setup in a scrollable
 * internal frame, and writes the file back. The constructor reads the 2-byte count, then copies
 * each 528-byte record into its own array for a Setup to decode. buildFrame must run before the
 * frame shows anything, and rebuildFrame replaces the buttons later. openSetups holds the setups
 * whose windows are open: closing this list disposes those windows, iconifying hides them, and
 * writeSetupFile parses them in engineering mode before writing every record back in order.
 */
package com.weltatix.cmx;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame listing the setups of one CMX / UMX2 / CMX Color setup file (.CSX): a 2-byte
 * count, then that many 528-byte setup records (see Setup). One button per setup opens its window.
 */
public class SetupList extends JInternalFrame implements ActionListener {

    /**
     * Entry i is the record at position i in the file and got i as its index.
     */
    public Setup[] setupList;
    public int numSetups;
    public String name = "";
    public static final int CELL_WIDTH = 180;
    public static final int CELL_HEIGHT = 18;
    /**
     * Shared by all lists to cascade their frames: it counts 0 to 6 and then wraps to 0, giving
     * offsets of 0 to 120 pixels.
     */
    public static int numOpenSetups = 0;
    /**
     * Setups whose windows are open; the frame listener and writeSetupFile read it.
     */
    public Vector openSetups = new Vector();

    public SetupList(FileInputStream in) throws Exception {
        super(Main.res.getString("LB_Setup_Short"), true, true, true, true); //resizable, closable, maximizable, iconifiable
        BinaryFile setupFile = new BinaryFile(in);
        // The count is unsigned; zero gives an empty array and an empty pane.
        numSetups = setupFile.getUnsignedInt();
        setupList = new Setup[numSetups];
        for (int i = 0; i < numSetups; i++) {
            byte[] record = new byte[Setup.RECORD_SIZE];
            // Each byte is narrowed from getChar; the Setup keeps the array so that bytes it does
            // not interpret are written back as read.
            for (int j = 0; j < record.length; j++) {
                record[j] = (byte) setupFile.getChar();
            }
            setupList[i] = new Setup(record, this, i);
        }
        in.close();
    }

    /**
     * Writes the count and every record, after taking in the edits of open setup windows in
     * engineering mode.
     */
    public void writeSetupFile(FileOutputStream oFile) throws Exception {
        Object[] setups = openSetups.toArray();
        // Parsing comes before any byte is written, so edits made in open windows reach the
        // records that writeFile serializes; outside engineering mode those edits are not taken
        // in.
        if (Main.st.isEng()) {
            for (int i = 0; i < setups.length; i++) {
                ((Setup) setups[i]).parse();
            }
        }
        BinaryFile outSetupFile = new BinaryFile(oFile);
        outSetupFile.putInt(numSetups);
        // Deleted records are written too, byte for byte, so the count and positions stay as read.
        for (int i = 0; i < numSetups; i++) {
            setupList[i].writeFile(outSetupFile);
        }
        oFile.close();
    }

    public void buildFrame(String name) {
        // With no separator, lastIndexOf gives -1 and the whole name stays.
        name = name.substring(name.lastIndexOf(File.separatorChar) + 1, name.length()); //get filename
        this.name = name;
        this.setTitle(Main.res.getString("LB_Setup_Short") + name);
        this.setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
        // For example, with numOpenSetups at 2 the frame opens at (40, 40), 250 by 300.
        this.setBounds(numOpenSetups * 20, numOpenSetups * 20, 250, 300);
        numOpenSetups++;
        if (numOpenSetups > 6) {
            numOpenSetups = 0;
        }
        this.setVisible(true);
        this.getContentPane().add(buildPane());
        // On close the open setup windows of this list go; iconifying hides them.
        this.addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) {
                // The listener takes setups from the end of the list until it is empty, disposing
                // each one's window.
                while (!openSetups.isEmpty()) {
                    Setup s = (Setup) openSetups.lastElement();
                    openSetups.removeElement(s);
                    s.frame.dispose();
                }
            }

            // Hidden, not disposed, so deiconifying can show the same windows again.
            public void internalFrameIconified(InternalFrameEvent e) {
                for (int i = 0; i < openSetups.size(); i++) {
                    ((Setup) openSetups.elementAt(i)).frame.setVisible(false);
                }
            }

            public void internalFrameDeiconified(InternalFrameEvent e) {
                for (int i = 0; i < openSetups.size(); i++) {
                    ((Setup) openSetups.elementAt(i)).frame.setVisible(true);
                }
            }
        });
    }

    /**
     * Rebuilds the buttons after names or deleted flags change.
     */
    public void rebuildFrame() {
        this.getContentPane().removeAll();
        this.getContentPane().add(buildPane());
        this.revalidate();
    }

    /**
     * One button per setup, a deleted one blank and disabled, with the setup numbers beside them.
     */
    private JScrollPane buildPane() {
        JPanel setupPanel = new JPanel();
        setupPanel.setLayout(null);
        // The panel has no layout manager, so each button is placed by hand: setup 3 (i = 2) sits
        // at y = 36.
        for (int i = 0; i < numSetups; i++) {
            JButton setupButton = new JButton(setupList[i].name);
            setupButton.setBounds(0, i * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
            setupButton.setBackground(Color.white);
            // The Setup itself handles the click, not this list.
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
        // The panel has no layout manager, so the scroll pane uses this size: 10 setups give 180
        // pixels.
        setupPanel.setPreferredSize(new Dimension(CELL_WIDTH, CELL_HEIGHT * numSetups));
        JScrollPane scrollPane = new JScrollPane(setupPanel,
                                                 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(CELL_HEIGHT / 2);
        // The row numbers start at 1 and line up with the buttons because both use CELL_HEIGHT and
        // the same height.
        JComponent rowLabel = new JComponent() {
            public void paint(Graphics g) {
                // The baseline sits 2 pixels below the font size: a 12-point font puts row i's
                // number at y = i * 18 + 14.
                int base = g.getFont().getSize() + 2;
                for (int i = 0; i < numSetups; i++) {
                    g.setColor(Color.lightGray);
                    g.draw3DRect(0, i * CELL_HEIGHT + 2, 28, CELL_HEIGHT - 2, true);
                    g.setColor(Color.black);
                    g.drawString(Integer.toString(i + 1), 8, i * CELL_HEIGHT + base);
                }
            }
        };
        rowLabel.setPreferredSize(new Dimension(30, CELL_HEIGHT * numSetups));
        scrollPane.setRowHeaderView(rowLabel);
        return scrollPane;
    }

    /**
     * Clicks go to each Setup, so this method does nothing.
     */
    public void actionPerformed(ActionEvent e) {
    }
}
