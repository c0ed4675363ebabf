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
 * Dialog that builds either a grid log or a sequential log. The static open flag allows only one
 * instance at a time. It is cleared by a successful OK, by Cancel, or by closing the frame.
 */
public class NewGrid extends JInternalFrame implements ActionListener, FocusListener {

	JLabel typeL = new JLabel();
	JComboBox typeCB = new JComboBox();
	JLabel nameL = new JLabel();
	HeaderField nameT = new HeaderField(20);
	
	JLabel noteL = new JLabel();
	HeaderField noteT = new HeaderField(20);
	
	JLabel topLeftL = new JLabel();
	HeaderField topLeftT = new HeaderField(5);

	JLabel botRightL = new JLabel();
	HeaderField botRightT = new HeaderField(5);
	
	JLabel sizeL = new JLabel();
	HeaderField sizeText = new HeaderField(5,"0");
	
	JLabel autoIncL = new JLabel();
	JComboBox autoIncCB = new JComboBox();

	JLabel saveGraphicsL = new JLabel();
	JCheckBox saveGraphicsCB = new JCheckBox();
	
	JButton ok = new JButton(Main.res.getString("BT_OK"));
	JButton cancel = new JButton(Main.res.getString("BT_Cancel"));
	JPanel contentPane;
	
	int startingLoc;
	int endingLoc;
	int numCols;
	Main main;
	
	/**
	 * Shared by every instance. While it is true, a new NewGrid disposes itself at once.
	 */
	private static boolean open = false;
	
	public NewGrid(Main main) {
		super("Create New Log",false,false,false,false);
		setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
		
		// The superclass constructor and frame icon have already run, but a second instance
		// returns here before it registers any listener or builds any content.
		if (open) {
			dispose(); // we don't want two of them!
			return;    // don't do anything!
		}
		open = true;

		addInternalFrameListener(new NewGridCloser());			
		
		this.main = main;
		
		JPanel jp = new JPanel();
		jp.setLayout(new GridLayout(0,2));
		jp.setBorder(BorderFactory.createEtchedBorder());
		typeL.setText(Main.res.getString("LB_type"));
		typeL.setBorder(BorderFactory.createEtchedBorder());		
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
		
		jp.add(typeL);
		jp.add(typeCB);
		jp.add(nameL);
		jp.add(nameT);
		jp.add(noteL);
		jp.add(noteT);	
		jp.add(topLeftL);
		jp.add(topLeftT);
		jp.add(botRightL);
		jp.add(botRightT);
		jp.add(autoIncL);
		jp.add(autoIncCB);
		jp.add(sizeL);
		jp.add(sizeText);
		jp.add(saveGraphicsL);
		jp.add(saveGraphicsCB);
		
		typeCB.addItem(Main.res.getString("LB_grid"));
		typeCB.addItem(Main.res.getString("LB_sequential"));
		
		typeCB.setToolTipText(Main.res.getString("LB_gridorseq"));
		nameT.setToolTipText(Main.res.getString("LB_LogFileName"));
		noteT.setToolTipText(Main.res.getString("LB_OptNote"));
		
		updateLogType();
		
		saveGraphicsCB.setSelected(true);
		
		// we automatically move to the next field when they hit 'enter'
		nameT.addActionListener(this);
		noteT.addActionListener(this);
		
		// for sequential we respond to hitting 'enter', but also losing focus
		// since the TAB key will do this too
		topLeftT.addActionListener(this);  
		topLeftT.addFocusListener(this);
		botRightT.addActionListener(this);
		botRightT.addFocusListener(this);
		sizeText.addActionListener(this); 
		sizeText.addFocusListener(this);
		
		// now set up Ok and Cancel buttons
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		buttons.add(ok);
		ok.setToolTipText(Main.res.getString("LB_LogCreate"));
		buttons.add(cancel);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		cancel.setToolTipText(Main.res.getString("LB_NoCreate"));
		
		// The type listener is added last, after updateLogType and the combo items. This keeps the
		// combo's initial selection from re-entering actionPerformed during construction.
		typeCB.addActionListener(this);
		
		contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(jp,BorderLayout.CENTER);
		contentPane.add(buttons,BorderLayout.SOUTH);
		
		setVisible(true);
		setResizable(false);
		pack();
		
	}
	
	public static final String LEGAL_FILE = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-." ;

	/**
	 * Returns the name left-justified and space-padded to exactly 20 characters. For example,
	 * "LOG1" becomes "LOG1" followed by 16 spaces. An empty input gives 20 spaces, not null.
	 */
	public static String verifyName(String n, String legal) {
		// generates a name that is left justified, confined to the 
		// characters listed in "legal"
		// will fill to 20 characters with spaces
		// returns null if any illegal characters are found
		
		int i;
		
		if (null == n)
			return null;
		
		// Longer input is rejected, never truncated.
		if (n.length() > 20)
			return null;
		
		StringBuffer name = new StringBuffer(20);
		for (i = 0; i < 20; i++)
			name.insert(i, ' ');
		
		for (i = 0; i < 20 && i < n.length(); i++) {
			char c = n.charAt(i);
			if (-1 == legal.indexOf(c)) {
				return null;
			}
			
			// Overwrites the padding space at position i, so the buffer stays 20 long.
			name.deleteCharAt(i);
			name.insert(i, c);
		}
		return new String(name);
	}

	public static final String LEGAL_NOTE = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\'_#/.-()" ;
	/**
	 * True for an empty string. There is no length limit here, unlike verifyName. Lower case is
	 * rejected because LEGAL_NOTE lists only capitals.
	 */
	private boolean isLegalNote(String n) {		
		boolean b = true;
		// all grid names are legal, but not all notes
		for (int i = 0; i < n.length() && b; i++) {
			char c = n.charAt(i);
			if (-1 == LEGAL_NOTE.indexOf(c))
				b = false;  // illegal character in the note, we quit
		}
		return b;
	}
	
	
	
	/**
	 * Results go through Rectangle(width, height), so the letter index is stored in width and the
	 * row in height. Callers must read .width and .height, not x and y. For example, "C12" gives
	 * width 2 and height 11, and "BB5" gives width 27 and height 4.
	 */
	public static Rectangle parseGridCoord(String s) {
		
		// looks for grid coordinates, a single letter followed by digits,
		// or a doubled letter (AA through ZZ) followed by digits
		// note that it will tolerate leading and trailing spaces, but not lower case
		// returns null on error (SHOULD deposit an error message
		//   in the error dialog, but doesnt now)
		// return x = high-level row coordinate (0-51)
		// return y = sub-row coordinate (0-999)
		
		int x = 0, y = 0;
		
		if (s.trim().length() < 2)
			return null;     // not enough characters

		
		String tmp = s.trim();  // leading and trailing spaces
		char c0 = tmp.charAt(0);   // first letter of grid
		if ( c0 >= 'A' && c0 <= 'Z') {
			char c1 = tmp.charAt(1); // character in 2nd position
			if (c1 >= '0' && c1 <= '9') {
				// it's a single-letter position
				x = c0 - 'A';    // determine the first-letter index
				try {
					y = Integer.parseInt(tmp.substring(1,tmp.length())) - 1;
				} catch (NumberFormatException e) {
					return null; // error in parsing
				}
			} else if ( c1 == c0) { 
				// it's a doubled-letter grid coordinate...
				x = 26 + ( c0 - 'A');    // 26 plus the letter number
				try {
					y = Integer.parseInt(tmp.substring(2,tmp.length())) - 1;
				} catch (NumberFormatException e) {
					return null; // error in parsing
				}
			} else
				return null; // not a legal second character!
		} else {
			return null;  // first character of grid not legal!
		}
		
		// Accepts typed row numbers 1 through 1000 only, so "A0" is rejected.
		if (y < 0 || y > 999) 
			return null;
		
		return new Rectangle(x,y);
	}
	
	/**
	 * Builds a grid log from the two corner fields. It shows an error and returns false on any bad
	 * corner, on an inverted range, or on more than 5000 squares.
	 */
	private boolean createGrid(String name, String note) {
		Rectangle topLeft = parseGridCoord(topLeftT.getText());
		if (null == topLeft) {
			ErrorDialog.show(contentPane, Main.res.getString("ED_Upper_Left"));
			return false;               // invalid starting grid location
		}
		
		Rectangle botRight = parseGridCoord(botRightT.getText());
		if (null == botRight) {
			ErrorDialog.show(contentPane, Main.res.getString("ED_Lower_Right"));
			return false;       // invalid ID for stop location in grid		
		}
		
		// Both ends are inclusive. For example, A1 to C10 gives sizex 3, sizey 10 and size 30.
		int sizex = botRight.width - topLeft.width + 1;
		int sizey = botRight.height - topLeft.height + 1;
		int size = sizex * sizey;        // total number of squares

		if (sizex < 1 || sizey < 1) {
			ErrorDialog.show(contentPane, Main.res.getString("ED_Negative_size_"));
			return false;
		}
		
		// The raw combo index is passed on: 0 None, 1 North, 2 East, 3 South, 4 West, in the order
		// updateLogType adds them.
		int sequence = autoIncCB.getSelectedIndex(); // pre-determined
		

		// check for out of memory
		if (size > 5000) {
			ErrorDialog.show(main.contentPane,"Out of Memory Error!  Try a smaller GRID!");
			return false;  // avoids catastrophe
		}

		Grid g = new Grid(name, note, size, sizex, topLeft.height, topLeft.width, sequence, main);
		g.saveGraphics = saveGraphicsCB.isSelected();
		g.isDLPlus = true;
		g.logType = 1;      // grid log
		// Bits are logType plus 8 for isDLPlus plus 4 for saveGraphics. A grid with graphics gives
		// 1+8+4 = 13, or 9 without graphics.
		g.flags = g.logType;
		if (g.isDLPlus)
			g.flags = g.flags + 8;
		if (g.saveGraphics)
			g.flags = g.flags + 4;
		
		JInternalFrame logFrame  = g.buildFrame();
		main.desktop.add(logFrame, 0);
		// If selection is vetoed, the log frame is still on the desktop and is still added to
		// openGrids.
		try {
			logFrame.setSelected(true);
		} catch (Exception e) {
			// do nothing	
		}
		
		main.openGrids.add(g);
		
		return true;    // successful
	}
	
	/**
	 * Fills the stop ID by stepping from the start ID. A size of 3 applies incAddress twice.
	 */
	private boolean computeBotRight() {
		// called when they take focus away from the "Top Left" coordinate
		// so that we can compute the bottom right on the basis of the
		// size and starting location

		String tmp = "";    // to hold stop ID
		
		int size;
		try {
			size = Integer.parseInt(sizeText.getText());
		} catch (NumberFormatException e) {
			ErrorDialog.show(contentPane, "Invalid Range specified! Use 0 through 512.");
			return false;    // error returned
		}
		if (size > 512) { 
			ErrorDialog.show(contentPane, "Invalid Range specified! Use 0 through 512.");
			return false;    // error returned
		}
		
		if ( size > 0 && isLegalNote(topLeftT.getText())) {
			tmp = topLeftT.getText();
			
			for (int i = size-1; i > 0; i--) { // use size after subtracting one
				tmp = Reading.incAddress(tmp);  // compute next location
			}
		}
		
		// Left blank when size is 0 or negative, or when the start ID has a character outside
		// LEGAL_NOTE.
		botRightT.setText(tmp);  // out with the old, in with the new
		
		return true;
	}
	
	
	private boolean computeSizeFromGrid() {
		// determines the grid size based on the starting and stopping locations

		Rectangle topLeft = parseGridCoord(topLeftT.getText());
		Rectangle botRight = parseGridCoord(botRightT.getText());
		
		int size = 0;
		
		if (topLeft != null && botRight != null) {
			size = (botRight.height - topLeft.height + 1)
				* (botRight.width - topLeft.width + 1);
			sizeText.setText(String.valueOf(size));
		} else {
			sizeText.setText(String.valueOf(0));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Counts IDs from start to stop inclusive, capped at 512.
	 */
	private boolean computeSizeFromRange() {
		// determines the size based on the starting and stopping locations
		// if the IDs differ in length the size is set to 0

		int size = 0;
		boolean stopped = false;  // not stopped yet!
		
		String start = topLeftT.getText();  // starting ID
		String stop = botRightT.getText();  // stopping ID
 		
		// With unequal lengths, no count is done. Size is written as 0 and the method returns true
		// without a dialog.
		if (start.length() == stop.length()) {
			String s = start;
			// size is incremented after the match, so start equal to stop gives 1, and one
			// increment away gives 2.
			for (size = 0; size < 512 && !stopped; size++) {
				if (stop.equals(s)) {
					stopped = true;  // end announced
				}
				s = Reading.incAddress(s);   // increment to next target address
			}
			if (size == 0 || !stopped) {
				ErrorDialog.show(contentPane, "Invalid Range specified! ");
				return false;
			}
		}

		sizeText.setText(String.valueOf(size));
		return true;
	}
	
	
	/**
	 * Builds a one-column sequential log. The stop ID must be reached within the size field's
	 * count, or it is rejected.
	 */
	private boolean createSequentialLog(String name, String note) {
		boolean stopped = false;   // stopping location reached?
		
		String start = topLeftT.getText();  // starting ID
		String stop = botRightT.getText();  // stopping ID
		
		if (!isLegalNote(topLeftT.getText())) {
			ErrorDialog.show(contentPane, "Invalid character in start label.");
			return false;    // illegal starting label
		}
		
		if (start.length() != stop.length()) {
			ErrorDialog.show(contentPane, "Start and stop muct be equal length! ");
			return false;  // different lengths!		
		}
		
		int sizex = 1;     // sequential log has one column
		int sizey = 1;
		String s = start;
		int maxSize;
		try {
			maxSize = Integer.parseInt(sizeText.getText());
		} catch (NumberFormatException e) {
			ErrorDialog.show(contentPane, "Invalid Range specified! Use 1 through 512.");
			return false;  // invalid number entered!
		}
		
		if (maxSize > 512) {
			ErrorDialog.show(contentPane, "Invalid Range specified! Use 1 through 512.");
			return false;  // invalid number entered!
		}
		
		int size;
		// A size field of 0 or less makes size 0, which fails the check below.
		for (size = 0; size < maxSize && !stopped; size++) {
			if (stop.equals(s)) {
				stopped = true;  // end announced
			}
			s = Reading.incAddress(s);   // increment to next target address
		}

		
		if (size == 0 || !stopped) {
			ErrorDialog.show(contentPane, "Invalid Range specified! ");
			return false;
		}
		
		int sequence;
		
		// Combo indices do not map one-to-one to sequence codes: Decrement is 1 and Increment is
		// 3. Reordering the combo items changes the meaning.
		switch (autoIncCB.getSelectedIndex()) {
			case 1:
				sequence = 1;   // decrement
				break;
			case 2:
				sequence = 3;   // increment
				break;
			default:
				sequence = 0;   // none
		}

		Grid g = new Grid(name, note, size, sizex, 0, 0,sequence, main);
		g.saveGraphics = saveGraphicsCB.isSelected();
		g.isDLPlus = true;
		g.logType = 0;      // sequential log
		g.flags = g.logType;
		if (g.isDLPlus)
			g.flags = g.flags + 8;
		if (g.saveGraphics)
			g.flags = g.flags + 4;
		
		g.logFirstID = topLeftT.getText();     // setting starting ID
		g.logSecondID = botRightT.getText();   // setting stopping ID

		// Only sequential logs get their Reading array here, with one entry per counted ID.
		g.loc = new Reading[size];  // size and blank the reading array
		for (int i = 0; i < size; i++) {
			g.loc[i] = new Reading(g,i); // set up location i
		}
		JInternalFrame logFrame  = g.buildFrame();
		main.desktop.add(logFrame, 0);
		
		try {
			logFrame.setSelected(true);
		} catch (Exception e) {
			// do nothing
		}
		
		main.openGrids.add(g);
		
		return true;    // successful!
	}
	

	/**
	 * Refills autoIncCB and relabels the range fields for the selected type. Any previous
	 * auto-increment choice is lost.
	 */
	public void updateLogType() {
		// called when the log type is changed, to update dependent fields
		
		if (typeCB.getSelectedIndex() == 0) {
			// grid is chosen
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
			// For a grid, the size is always derived from the corners.
			sizeText.setEnabled(false);  // not allowed to set for grid
		} else {
			// sequential is chosen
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
		
			// Three characters are enough for the 512 limit. The grid branch leaves this limit as
			// it was.
			sizeText.changeMaxChars(3);
			sizeText.setToolTipText(Main.res.getString("LB_EnterLogSize"));
			sizeText.setEnabled(true);  // size may be set for sequential
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// handles 'enter' in the fields, the type selection, and 'ok' or 'cancel'
		
		if (e.getSource() == typeCB) {
			updateLogType();
		} else if (e.getSource() == nameT) {
			// An empty name pads to 20 spaces and passes verifyName, hence the separate length
			// check.
			if (null == verifyName(nameT.getText(), LEGAL_FILE) || nameT.getText().length() == 0) {
				ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Grid"));
			} else {
				noteT.requestFocusInWindow();
			}
		} else if (e.getSource() == noteT) {
			if (isLegalNote(noteT.getText())) {
				topLeftT.requestFocusInWindow();
			} else {
				ErrorDialog.show(contentPane,"Invalid note");
			}
		} else if (e.getSource() == topLeftT) {
			if (typeCB.getSelectedIndex() == 0) {
				// it's a grid -- go ahead and fill the size
				if (computeSizeFromGrid())
					botRightT.requestFocusInWindow();
			} else {
				// it's a sequential log
				// compute the 'stop' location
				if (computeBotRight())
					botRightT.requestFocusInWindow();
			}
			// Focus moves on even when the computation above failed.
			botRightT.requestFocusInWindow();
		} else if (e.getSource() == botRightT) {
			if (typeCB.getSelectedIndex() == 1) {
				// it's a sequential log
				// compute the size from the range
				if (computeSizeFromRange())
					autoIncCB.requestFocusInWindow();
			} else if (typeCB.getSelectedIndex() == 0) {
				// it's a grid -- go ahead and fill the size
				if (computeSizeFromGrid())
					autoIncCB.requestFocusInWindow();
			}
		} else if (e.getSource() == sizeText) {
			// state we must be in a sequential log...
			// fill in the stop location
			if (computeBotRight()) {
				saveGraphicsCB.requestFocusInWindow();
			}
		} else if (e.getSource() == ok) {
			// they want to fill in the grid
			// verify that none of the entries are empty 
			// or have bad data in them
			
			String name = verifyName(nameT.getText(), LEGAL_FILE);
			if (null == name || nameT.getText().length() == 0) {
				ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Grid"));
				return;
			}
			// An empty note is allowed and becomes 20 spaces.
			String note = verifyName(noteT.getText(), LEGAL_NOTE);
			if (null == note) {
				ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Note"));
				return;
			}
			
			if (typeCB.getSelectedIndex() == 0) {
				if (!createGrid(name, note)) {
					return;  // couldn't create the default grid
				}
			} else {
				if (!createSequentialLog(name, note)) {
					return;  // couldn't create the sequential log
				}
			}
			
			// Reached only after a successful creation. On failure the dialog stays open and the
			// flag stays set.
			open = false;
			dispose();
			 
		} else if (e.getSource() == cancel) {
			open = false;
			dispose();
		}
	}
	
	public void focusGained(FocusEvent e) {
			System.out.print(" ");
	}
	
	public void focusLost(FocusEvent e) {
			// we get called when we move out of the range or size fields
			// if we are doing a sequential log, we compute the 
			//    last location and the size
			// if we are doing a grid, we fill in the entire size
			//    based on the starting and ending locations
		if (e.getSource() == topLeftT) {
			// For a sequential log, the stop ID is recomputed first and then the size is recounted
			// from it. If the stop ID was left blank, the lengths differ and the size becomes 0.
			if (typeCB.getSelectedIndex() == 0) {
				computeSizeFromGrid();
			} else {
				computeBotRight();
				computeSizeFromRange();
			}			
		} else if (e.getSource() == botRightT) {
			if (typeCB.getSelectedIndex() == 0) {
				// grid is chosen
				computeSizeFromGrid();
			} else if (typeCB.getSelectedIndex() == 1) {
				// it's sequential
				computeSizeFromRange();
			}
		} else if (e.getSource() == sizeText) {
			if (typeCB.getSelectedIndex() == 1) {
				// it's a sequential log
				computeBotRight();   // fill in the last ID #
			} // no action in a grid

		}
	}
	
	class NewGridCloser implements InternalFrameListener {
		
		public void internalFrameClosing(InternalFrameEvent e) {
			// Without this, closing the frame would block any later NewGrid from opening.
			open = false;
		}
		
		public void internalFrameClosed(InternalFrameEvent e) {}
		public void internalFrameOpened(InternalFrameEvent e) {}
		public void internalFrameIconified(InternalFrameEvent e) {}
		public void internalFrameDeiconified(InternalFrameEvent e) {}
		public void internalFrameActivated(InternalFrameEvent e) {}
		public void internalFrameDeactivated(InternalFrameEvent e) {}
	}
}
