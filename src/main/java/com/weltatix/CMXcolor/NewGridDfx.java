/*
 * Collects the settings for a new log in a Swing internal frame and, on OK, builds either a grid
 * log addressed by letter-and-number corners or a sequential log running from a start label to an
 * end label. Action and focus listeners keep the corner fields and the entry count in step, using
 * parseGridCoord for grid corners and Reading.incAddress to step sequential labels. On OK the name
 * and note are checked, then createGridLog or createSequentialLog fills a GridDfx with one reading
 * per entry, sets its flag bits and adds its frame to the main desktop. A static flag shared by
 * all instances allows one such frame at a time; OK, Cancel and the frame's closing event clear
 * it.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Keeps every widget in a field so the listener methods, which this frame implements itself, can
 * tell event sources apart by identity and read their values.
 */
public class NewGridDfx extends JInternalFrame
        implements ActionListener, FocusListener {

    JLabel typeL = new JLabel();
    JComboBox typeCB = new JComboBox();

    JLabel isFlawL = new JLabel();
    JComboBox isFlawCB = new JComboBox();
    JLabel nameL = new JLabel();
    HeaderField nameT = new HeaderField(20);
    JLabel noteL = new JLabel();
    HeaderField noteT = new HeaderField(20);
    JLabel topLeftL = new JLabel();
    HeaderField topLeftT = new HeaderField(5);
    JLabel botRightL = new JLabel();
    HeaderField botRightT = new HeaderField(5);
    JLabel sizeL = new JLabel();
    /**
     * Starts at 0; in grid mode it is disabled and only shows the computed entry count.
     */
    HeaderField sizeText = new HeaderField(5, "0");
    JLabel autoIncL = new JLabel();
    JComboBox autoIncCB = new JComboBox();
    JLabel saveGraphicsL = new JLabel();
    JCheckBox saveGraphicsCB = new JCheckBox();

    JButton ok = new JButton(Main.res.getString("BT_OK"));
    JButton cancel = new JButton(Main.res.getString("BT_Cancel"));

    JPanel contentPane;
    int startingLoc, endingLoc, numCols;

    /**
     * Supplies the desktop, content pane and open-grid list that new logs are added to.
     */
    Main main;
    /**
     * Shared by every instance: true while one frame is showing, so a second constructor call
     * disposes its own frame at once.
     */
    private static boolean open;
    /**
     * Characters allowed in a log name; only upper-case letters are listed, so verifyName rejects
     * lower-case input.
     */
    public static final String LEGAL_FILE = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-.";
    /**
     * Characters allowed in the note and, through isLegalNote, in sequential start labels.
     */
    public static final String LEGAL_NOTE = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!'_#/.-()";

    /**
     * Builds the form unless another instance is open, in which case only the icon is set before
     * the frame is disposed, and nothing is wired.
     */
    public NewGridDfx(Main m) {

        setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
        if (open) {
            this.dispose();
            return;
        }
        open = true;
        addInternalFrameListener(new NewGridCloser());
        main = m;

        JPanel p1 = new JPanel();
        // Two columns pair each label with its control, so the order of the adds below sets the
        // row order.
        p1.setLayout(new GridLayout(0, 2));
        p1.setBorder(BorderFactory.createEtchedBorder());

        typeL.setText(Main.res.getString("LB_type"));
        typeL.setBorder(BorderFactory.createEtchedBorder());
        isFlawL.setText("  Type:");
        isFlawL.setBorder(BorderFactory.createEtchedBorder());
        nameL.setText(Main.res.getString("LB_name"));
        nameL.setBorder(BorderFactory.createEtchedBorder());
        noteL.setText(Main.res.getString("LB_note"));
        noteL.setBorder(BorderFactory.createEtchedBorder());
        topLeftL.setText(Main.res.getString("LB_topLeft"));
        topLeftL.setBorder(BorderFactory.createEtchedBorder());
        botRightL.setText(Main.res.getString("LB_botRight"));
        botRightL.setBorder(BorderFactory.createEtchedBorder());
        sizeL.setText(Main.res.getString("LB_Size"));
        sizeL.setBorder(BorderFactory.createEtchedBorder());
        autoIncL.setText(Main.res.getString("LB_autoInc"));
        autoIncL.setBorder(BorderFactory.createEtchedBorder());
        saveGraphicsL.setText(Main.res.getString("LB_saveGraph"));
        saveGraphicsL.setBorder(BorderFactory.createEtchedBorder());

        p1.add(typeL);
        p1.add(typeCB);
        p1.add(isFlawL);
        p1.add(isFlawCB);
        p1.add(nameL);
        p1.add(nameT);
        p1.add(noteL);
        p1.add(noteT);
        p1.add(topLeftL);
        p1.add(topLeftT);
        p1.add(botRightL);
        p1.add(botRightT);
        p1.add(autoIncL);
        p1.add(autoIncCB);
        p1.add(sizeL);
        p1.add(sizeText);
        p1.add(saveGraphicsL);
        p1.add(saveGraphicsCB);
        typeCB.addItem(Main.res.getString("LB_grid"));
        typeCB.addItem(Main.res.getString("LB_sequential"));
        typeCB.setToolTipText(Main.res.getString("LB_gridorseq"));
        isFlawCB.addItem("FLAW");
        isFlawCB.addItem("THICKNESS");
        isFlawCB.setToolTipText("Select the Gauge Type");

        nameT.setToolTipText(Main.res.getString("LB_LogFileName"));
        noteT.setToolTipText(Main.res.getString("LB_OptNote"));

        // Runs before typeCB gets its listener, so the auto-increment choices and field limits
        // start in grid mode, the first type item.
        updateLogType();
        // Starts checked and locked because FLAW, the first gauge item, always saves graphics.
        saveGraphicsCB.setSelected(true);
        saveGraphicsCB.setEnabled(false);

        nameT.addActionListener(this);
        noteT.addActionListener(this);
        topLeftT.addActionListener(this);
        // The focus listeners recompute derived values when the user tabs away from a range field,
        // not only on Enter.
        topLeftT.addFocusListener(this);
        botRightT.addActionListener(this);
        botRightT.addFocusListener(this);
        sizeText.addActionListener(this);
        sizeText.addFocusListener(this);
        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout());
        p2.add(ok);
        ok.setToolTipText(Main.res.getString("LB_LogCreate"));
        p2.add(cancel);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        cancel.setToolTipText(Main.res.getString("LB_NoCreate"));
        typeCB.addActionListener(this);
        isFlawCB.addActionListener(this);
        contentPane = (JPanel) this.getContentPane();

        contentPane.setLayout(new BorderLayout());
        contentPane.add(p1, BorderLayout.CENTER);
        contentPane.add(p2, BorderLayout.SOUTH);

        setVisible(true);
        setResizable(false);
        pack();
    }

    /**
     * Returns null for null input, for input over 20 characters, or when any character is missing
     * from legalChars; otherwise returns 20 characters: the input followed by NULs, so "LOG1"
     * becomes "LOG1" plus 16 NULs. Empty input is not rejected and yields 20 NULs, so callers
     * check the length themselves.
     */
    public String verifyName(String newName, String legalChars) {
        int i;
        char c;
        if (null == newName) {
            return null;
        }
        if (newName.length() > 20) {
            return null;
        }
        StringBuffer b = new StringBuffer(20);
        // Fills all 20 slots with NUL so each input character can replace one slot in place.
        for (i = 0; i < 20; ++i) {
            b.insert(i, (char) 0);
        }

        for (i = 0; i < 20 && i < newName.length(); i++) {
            c = newName.charAt(i);
            if (-1 == legalChars.indexOf(c)) {
                return null;
            }
            // Deleting and then inserting at i swaps that slot's NUL for c and keeps the length at
            // 20.
            b.deleteCharAt(i);
            b.insert(i, c);
        }
        return new String(b);
    }

    /**
     * True when every character appears in LEGAL_NOTE; an empty string passes, and the loop stops
     * at the first bad character.
     */
    private boolean isLegalNote(String note) {
        int i;
        char c;

        boolean res = true;
        for (i = 0; i < note.length() && res; i++) {
            c = note.charAt(i);
            if (-1 == LEGAL_NOTE.indexOf(c)) {
                res = false;
            }
        }
        return res;
    }

    /**
     * Turns a label such as "E010" into a Rectangle whose width is the zero-based column and whose
     * height is the zero-based row, or returns null if the text is not a label. Spaces around it
     * are ignored.
     */
    public Rectangle parseGridCoord(String s) {
        int r = 0, c = 0;

        s = s.trim();
        if (s.length() < 2) {
            return null;
        }
        // The first character must be an upper-case letter; it is held as an int so it can become
        // the column index.
        c = s.charAt(0);
        if (c < 'A' || c > 'Z') {
            return null;
        }
        char c2 = s.charAt(1);
        if (c2 >= '0' && c2 <= '9') {
            // single letter column: A..Z map to 0..25
            c -= 'A';
            try {
                // Row digits follow the single letter and are one-based: "E010" parses 010 as 10,
                // giving row 9 and column 4.
                r = Integer.parseInt(s.substring(1, s.length())) - 1;
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (c2 == c) {
            // doubled letter column: AA..ZZ continue from 26
            c -= ('A' - 26);
            try {
                // For "BB3" the column is 1 + 26 = 27 and the row is 2; the digits start after
                // both letters.
                r = Integer.parseInt(s.substring(2, s.length())) - 1;
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            // A second character that is neither a digit nor the same letter, as in "AB3", is
            // rejected.
            return null;
        }

        // Text rows 1 through 1000 are accepted; "A0" gives -1 and "AA-1" gives -2, and both are
        // rejected.
        if (r < 0 || r > 999) {
            return null;
        }
        // The Rectangle(width, height) constructor is used only to hold the pair: column in width,
        // row in height.
        return new Rectangle(c, r);
    }

    /**
     * Builds a grid log from the two corner fields. On a bad corner, a reversed range or an
     * oversized grid it shows an error and returns false. On success the new log's frame is shown
     * and the log joins main.openGrids.
     */
    private boolean createGridLog(String logName, String message) {
        int wd, ht, size, adi;
        boolean isFlaw;

        Rectangle start, stop;
        start = parseGridCoord(topLeftT.getText());
        if (null == start) {
            ErrorDialog.show(contentPane, Main.res.getString("ED_Upper_Left"));
            return false;
        }
        stop = parseGridCoord(botRightT.getText());
        if (null == stop) {
            ErrorDialog.show(contentPane, Main.res.getString("ED_Lower_Right"));
            return false;
        }
        // The bottom-right column and row must each be at or past those of the top-left corner.
        if ((stop.width < start.width) || (stop.height < start.height)) {
            ErrorDialog.show(contentPane, Main.res.getString("ED_Negative_size_"));
            return false;
        }

        // Corners are inclusive: A1 to C4 gives columns 0..2 and rows 0..3, so wd 3, ht 4 and size
        // 12.
        wd = stop.width - start.width + 1;
        ht = stop.height - start.height + 1;
        size = wd * ht;
        // In grid mode the auto-increment index 0..4 (none, north, east, south, west) is passed on
        // unchanged.
        adi = autoIncCB.getSelectedIndex();

        if (size > 5000) {
            ErrorDialog.show(main.contentPane, "Out of Memory Error!  Try a smaller GRID!");
            return false;
        }
        isFlaw = isFlawCB.getSelectedIndex() == 0 ? true : false;
        // Passes the entry count, the width, and the first row and first column taken from the
        // top-left corner.
        GridDfx log = new GridDfx(logName, message, size, wd, start.height, start.width, adi, isFlaw, main);
        log.logType = 1;
        log.logFirstID = log.logSecondID = "";	// IDs are for sequential logs only
        log.saveGraphics = true;
        // Only THICKNESS logs can turn graphics off; FLAW grids always save them, matching the
        // locked checkbox.
        if (false == isFlaw) {
            if (false == saveGraphicsCB.isSelected()) {
                log.saveGraphics = false;
            }
        }
        // Flags add up the log type, 128 when log.isFlawDetect is set, 4 for saved graphics and 8
        // always: a flaw-detect grid gives 1 + 128 + 4 + 8 = 141, a thickness grid without
        // graphics 1 + 8 = 9.
        log.flags = log.logType;
        if (log.isFlawDetect) {
            log.flags += 128;
        }
        if (log.saveGraphics) {
            log.flags += 4;
        }
        log.flags += 8;
        // Puts into each of the size slots a reading of the kind that matches the log's detect
        // mode, tagged with its index.
        for (int i = 0; i < size; i++) {
            if (log.isFlawDetect) {
                log.loc[i] = new ReadingDfxFlaw(log, i);
            } else {
                log.loc[i] = new ReadingDfxThick(log, i);
            }
        }
        JInternalFrame jif = log.buildFrame();
        // Position 0 puts the new frame in front of the others in its desktop layer.
        main.desktop.add(jif, 0);
        try {
            // setSelected can be vetoed; a failure only leaves the frame unselected.
            jif.setSelected(true);
        } catch (Exception e) {
        }
        main.openGrids.add(log);
        return true;
    }

    /**
     * Fills the bottom-right field by stepping the start label forward size - 1 times with
     * Reading.incAddress, so a size of 1 copies the start label. The field is cleared when the
     * size is 0 or less or the start label holds a character outside LEGAL_NOTE. Returns false,
     * leaving the field as it was, when the size text is not a number or exceeds 512.
     */
    private boolean updateBotRightFromSize() {
        int size;
        String lower;

        try {
            size = Integer.parseInt(sizeText.getText());
        } catch (NumberFormatException e) {
            ErrorDialog.show(contentPane, "Invalid Range specified! Use 0 through 512.");
            return false;
        }
        if (size > 512) {
            ErrorDialog.show(contentPane, "Invalid Range specified! Use 0 through 512.");
            return false;
        }
        lower = "";
        if (size > 0) {
            if (isLegalNote(topLeftT.getText())) {
                lower = topLeftT.getText();

                // For size 3 the loop runs twice and yields the third label after the start.
                for (int i = size - 1; i > 0; i--) {
                    lower = Reading.incAddress(lower);
                }
            }
        }
        botRightT.setText(lower);
        return true;
    }

    /**
     * Recomputes the grid entry count shown from both corners; A1 to B2 shows 2 × 2 = 4. If either
     * corner fails to parse it shows 0 and returns false.
     */
    private boolean updateSizeFromGrid() {
        Rectangle start, stop;
        start = parseGridCoord(topLeftT.getText());
        stop = parseGridCoord(botRightT.getText());

        if ((start == null) || (stop == null)) {
            sizeText.setText(String.valueOf(0));
            return false;
        }
        int size = (stop.height - start.height + 1)
                * (stop.width - start.width + 1);
        sizeText.setText(String.valueOf(size));
        return true;
    }

    /**
     * Counts sequential labels from start to end inclusive by stepping the start label with
     * Reading.incAddress until it equals the end label, checking at most 512 labels. If the two
     * labels differ in length no count is tried: 0 is shown and true returned.
     */
    private boolean updateSizeFromRange() {
        String lower, upper, s;
        boolean found;

        int i = 0;
        lower = topLeftT.getText();
        upper = botRightT.getText();
        if (lower.length() != upper.length()) {
            // do nothing
        } else {
            found = false;
            s = lower;
            // Each pass compares before stepping and i grows after the compare, so equal labels
            // give 1 and an end two steps past the start gives 3.
            for (i = 0; (i < 512) && !found; i++) {
                found = upper.equals(s);
                s = Reading.incAddress(s);
            }
            // An end label not reached within 512 labels brings an error and leaves the size text
            // as it was.
            if ((i == 0) || !found) {
                ErrorDialog.show(contentPane, "Invalid Range specified! ");
                return false;
            }
        }
        sizeText.setText(String.valueOf(i));
        return true;
    }

    /**
     * Builds a sequential log that covers the start through end labels. It shows an error and
     * returns false for an illegal start label, labels of unequal length, a size that is not a
     * number or is over 512, or an end not reached.
     */
    private boolean createSequentialLog(String logName, String message) {
        String lower, upper, s;
        int size, adi;
        boolean found, isFlaw;
        lower = topLeftT.getText();
        upper = botRightT.getText();
        if (!isLegalNote(topLeftT.getText())) {
            ErrorDialog.show(contentPane, "Invalid character in start label.");
            return false;
        }
        if (lower.length() != upper.length()) {
            ErrorDialog.show(contentPane, "Start and stop must be equal length! ");
            return false;
        }
        // The size field serves as the search limit: the end label must be reached within that
        // many labels, and the actual count then replaces it. A size of 0 or less skips the loop
        // and is reported as an invalid range.
        try {
            size = Integer.parseInt(sizeText.getText());
        } catch (NumberFormatException e) {
            ErrorDialog.show(contentPane, "Invalid Range specified! Use 1 through 512.");
            return false;
        }
        if (size > 512) {
            ErrorDialog.show(contentPane, "Invalid Range specified! Use 1 through 512.");
            return false;
        }
        found = false;
        s = lower;
        int i = 0;
        for (i = 0; (i < size) && !found; i++) {
            found = upper.equals(s);
            s = Reading.incAddress(s);
        }
        if ((i == 0) || !found) {
            ErrorDialog.show(contentPane, "Invalid Range specified! ");
            return false;
        }
        // size becomes the inclusive label count, which can be lower than the typed limit.
        size = i;
        int temp = autoIncCB.getSelectedIndex();
        // Maps the sequential choices to the codes passed to the log: none 0, decrement 1,
        // increment 3.
        switch (temp) {
            case 1:
                adi = 1;
                break;
            case 2:
                adi = 3;
                break;
            default:
                adi = 0;
                break;
        }
        isFlaw = isFlawCB.getSelectedIndex() == 0 ? true : false;
        // A sequential log is one column wide, starting at row 0 and column 0.
        GridDfx log = new GridDfx(logName, message, size, 1, 0, 0, adi, isFlaw, main);
        log.saveGraphics = saveGraphicsCB.isSelected();
        log.isFlawDetect = isFlawCB.getSelectedIndex() == 0 ? true : false;
        log.logType = 0;
        // Type 0 plus 128 for flaw detection, 4 for graphics and 8 always; a flaw log with
        // graphics gives 140.
        log.flags = log.logType;
        if (log.isFlawDetect) {
            log.flags += 128;
        }
        if (log.saveGraphics) {
            log.flags += 4;
        }
        log.flags += 8;
        // The start and end labels become the log's IDs; grid logs store empty IDs.
        log.logFirstID = topLeftT.getText();
        log.logSecondID = botRightT.getText();
        // The reading array is sized to the counted labels before each slot gets a flaw or
        // thickness reading.
        log.loc = new ReadingDfx[size];
        for (i = 0; i < size; i++) {
            if (log.isFlawDetect) {
                log.loc[i] = new ReadingDfxFlaw(log, i);
            } else {
                log.loc[i] = new ReadingDfxThick(log, i);
            }
        }
        JInternalFrame jif = log.buildFrame();
        main.desktop.add(jif, 0);
        try {
            jif.setSelected(true);
        } catch (Exception e) {
        }
        main.openGrids.add(log);
        return true;
    }

    /**
     * Switches the form between grid and sequential modes: it refills the auto-increment choices,
     * which resets their selection, then relabels the range fields and sets their character
     * limits. Grid mode disables the size field because the corners fix the count, while
     * sequential mode enables it for up to three digits.
     */
    public void updateLogType() {
        if (typeCB.getSelectedIndex() == 0) {
            //grid
            autoIncCB.removeAllItems();
            autoIncCB.addItem(Main.res.getString("STAT_NONE"));
            autoIncCB.addItem(Main.res.getString("STAT_NORTH"));
            autoIncCB.addItem(Main.res.getString("STAT_EAST"));
            autoIncCB.addItem(Main.res.getString("STAT_SOUTH"));
            autoIncCB.addItem(Main.res.getString("STAT_WEST"));
            autoIncCB.setToolTipText(Main.res.getString("LB_IncDirect"));
            topLeftL.setText(Main.res.getString("LB_topLeft"));
            botRightL.setText(Main.res.getString("LB_botRight"));
            topLeftT.changeMaxChars(5);
            topLeftT.setToolTipText(Main.res.getString("LB_GridRange"));
            botRightT.changeMaxChars(5);
            botRightT.setToolTipText("Example:  E010");
            sizeText.setToolTipText(Main.res.getString("LB_NumLogEnt"));
            sizeText.setEnabled(false);
        } else {
            autoIncCB.removeAllItems();
            autoIncCB.addItem(Main.res.getString("STAT_NONE"));
            autoIncCB.addItem(Main.res.getString("TT_Decrement"));
            autoIncCB.addItem(Main.res.getString("TT_Increment"));
            autoIncCB.setToolTipText(Main.res.getString("LB_GridIncDir"));
            topLeftL.setText(Main.res.getString("LB_SartID"));
            topLeftT.setToolTipText(Main.res.getString("LB_SeqHelp"));
            botRightL.setText(Main.res.getString("LB_EndID"));
            botRightT.setToolTipText(Main.res.getString("LB_SetLogSize"));
            topLeftT.changeMaxChars(10);
            botRightT.changeMaxChars(10);
            sizeText.changeMaxChars(3);
            sizeText.setToolTipText(Main.res.getString("LB_EnterLogSize"));
            sizeText.setEnabled(true);
        }
    }

    /**
     * Handles Enter in each text field, the two combo boxes and the buttons, choosing the action
     * by comparing the event source with each widget. Enter in a field validates or recomputes
     * and, if that works, moves focus to the next field.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String logName, message, res;

        if (e.getSource() == typeCB) {
            updateLogType();
        } else if (e.getSource() == isFlawCB) {
            // FLAW locks graphics saving on; THICKNESS lets the user clear it.
            saveGraphicsCB.setEnabled(isFlawCB.getSelectedIndex() == 0 ? false : true);
            if (isFlawCB.getSelectedIndex() == 0) {
                saveGraphicsCB.setSelected(true);
            }
        } else if (e.getSource() == nameT) {
            res = verifyName(nameT.getText(), LEGAL_FILE);
            // The empty check is needed because verifyName accepts an empty name.
            if ((null == res) || (nameT.getText().length() == 0)) {
                ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Grid"));
            } else {
                noteT.requestFocusInWindow();
            }
        } else if (e.getSource() == noteT) {
            if (isLegalNote(noteT.getText())) {
                topLeftT.requestFocusInWindow();
            } else {
                ErrorDialog.show(contentPane, "Invalid note");
            }
        } else if (e.getSource() == topLeftT) {
            boolean success = false;
            // Grid mode recomputes the count from the corners; sequential mode derives the end
            // label from the size field.
            if (typeCB.getSelectedIndex() == 0) {
                success = updateSizeFromGrid();
                if (success) {
                    botRightT.requestFocusInWindow();
                }
            } else {
                success = updateBotRightFromSize();
                if (success) {
                    botRightT.requestFocusInWindow();
                }
            }

            /* do the next step either way */
            botRightT.requestFocusInWindow();
        } else if (e.getSource() == botRightT) {
            boolean success = false;
            if (typeCB.getSelectedIndex() == 1) {
                success = updateSizeFromRange();
                if (success) {
                    autoIncCB.requestFocusInWindow();
                }
            } else if (typeCB.getSelectedIndex() == 0) {
                success = updateSizeFromGrid();
                if (success) {
                    autoIncCB.requestFocusInWindow();
                }
            }
        } else if (e.getSource() == sizeText) {
            // Enter in the size field rebuilds the end label from the start label and the size.
            boolean success = updateBotRightFromSize();
            if (success) {
                saveGraphicsCB.requestFocusInWindow();
            }
        } else if (e.getSource() == ok) {
            //create the user readings

            res = verifyName(nameT.getText(), LEGAL_FILE);
            // The name and the note both come back padded to 20 characters with NULs; the note may
            // be empty.
            if ((null == res) || (nameT.getText().length() == 0)) {
                ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Grid"));
                return;
            }
            logName = res;
            res = verifyName(noteT.getText(), LEGAL_NOTE);
            if (null == res) {
                ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Note"));
                return;
            }
            message = res;

            // If creation fails the frame stays open with the flag still set, so the user can
            // correct the fields.
            if (typeCB.getSelectedIndex() == 0) {
                if (false == createGridLog(logName, message)) {
                    return;
                }
            } else {
                if (false == createSequentialLog(logName, message)) {
                    return;
                }
            }
            //make sure next time this window is opened, we know it is closed.
            open = false;
            dispose();
        } else if (e.getSource() == cancel) {
            //make sure next time this window is opened, we know it is closed.
            open = false;
            dispose();
        }
    }

    /**
     * Writes one space to standard output and changes no field.
     */
    @Override
    public void focusGained(FocusEvent e) {
        System.out.print(" ");
    }

    /**
     * Recomputes derived values when focus leaves a range field, as Enter does but without moving
     * focus; error dialogs can still appear.
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (e.getSource() == topLeftT) {
            if (typeCB.getSelectedIndex() == 0) {
                updateSizeFromGrid();
            } else {
                // In sequential mode the end label is first rebuilt from the size, then the size
                // is recounted from that range.
                updateBotRightFromSize();
                updateSizeFromRange();
            }
        } else if (e.getSource() == botRightT) {
            if (typeCB.getSelectedIndex() == 0) {
                updateSizeFromGrid();
            } else if (typeCB.getSelectedIndex() == 1) {
                updateSizeFromRange();
            }
        } else if (e.getSource() == sizeText) {
            if (typeCB.getSelectedIndex() == 1) {
                updateBotRightFromSize();
            }
        }
    }

    /////////////////////////////////////////////////////////////
    class NewGridCloser implements InternalFrameListener {

        /**
         * The other callbacks are required by the interface and do nothing.
         */
        @Override
        public void internalFrameOpened(InternalFrameEvent e) {
        }

        /**
         * Clears the shared flag when the frame closes by a route other than OK or Cancel, so a
         * new frame can be opened later.
         */
        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            //the event might not have called the windows cancel,ok
            open = false;
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
        }

        @Override
        public void internalFrameIconified(InternalFrameEvent e) {
        }

        @Override
        public void internalFrameDeiconified(InternalFrameEvent e) {
        }

        @Override
        public void internalFrameActivated(InternalFrameEvent e) {
        }

        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {
        }
    } // inner class NewGridCloser
/////////////////////////////////////////////////////////////
}
