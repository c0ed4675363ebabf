package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * The FooterFieldsDfx8
 * <p>
 * The grids footer jpanel
 * 
 * 
 */
public class FooterFieldsDfx8 extends JPanel implements ActionListener {

	/**
	 * The only editable component. It is filled from grid.jobNote once, at construction, and this
	 * class never writes edits back to the grid.
	 */
	public JTextField noteT;

	private static final long serialVersionUID = 1L;

	private GridDfx8 grid;

	private JLabel noteLabel;
	
	private JLabel autoIncLabel;
	
	private JTextField autoIncField;

	private JButton closeAllButton;
	
	private JToggleButton zoomButton; 

	// The width of pixels between each field.
	final int BETWEEN = 8;

	// The height, vertical position and width of the components
	final int C_HEIGHT = 15;
	/**
	 * Every component sits at y 2 with height 15, so it ends at 17, inside the 20 pixel preferred
	 * panel height.
	 */
	final int C_YPOS = 2;
	final int C_WIDTH = 7;

	// The width of the note label
	final int NOTE_LABELW = 37;

	// The width of the note field
	final int NOTE_WIDTH = 147;

	// Position of the note field relative to the start position
	final int NOTE_START = NOTE_LABELW;

	// Position of the auto increment label
	final int AUTOINC_START = NOTE_START + NOTE_WIDTH + BETWEEN;

	// Width of the auto increment label
	final int AUTOINC_LABEL = 63;

	// Position of the auto increment field, at the end of its label
	final int AUTOINC_STARTTEXT = AUTOINC_START + AUTOINC_LABEL;

	// The width of the auto increment field
	final int AUTOINC_TEXTWIDTH = 35;

	// The position and width of the zoom button
	final int ZOOMB_START = AUTOINC_STARTTEXT + AUTOINC_TEXTWIDTH + BETWEEN;
	/**
	 * The zoom button reuses the auto increment label width of 63 pixels and starts at 298.
	 */
	final int ZOOMB_WIDTH = AUTOINC_LABEL;

	// The position and width of the close all button
	final int CLOSEALL_START = ZOOMB_START + ZOOMB_WIDTH + BETWEEN;
	/**
	 * The close all button is 147 - 49 = 98 pixels wide and starts at 369, so the whole row spans
	 * 467 pixels from startPos.
	 */
	final int CLOSEALL_WIDTH = NOTE_WIDTH - 49;

	// The actual starting position for the elements on the screen
	int startPos;

	/**
	 * 
	 * The constructor for the footer panel
	 * 
	 * 
	 * @param g
	 *            The grid the panel should be added on
	 */
	public FooterFieldsDfx8(GridDfx8 g) {

		// Set the grid
		grid = g;

		// Turn off the layout manager
		this.setLayout(null);

		// Find the start position
		startPos = computeStartPos();

		// Set the size of the panel
		this.setPreferredSize(new Dimension(grid.getWidth(), 20));

		// Create and label for the note
		noteLabel = new JLabel(Main.res.getString("LB_Note"), null,
				SwingConstants.RIGHT); // NEVER TRANSLATE !

		// Use a Courier font for the footer components
		Font smallFont = new Font("Courier", noteLabel.getFont().getStyle(), 12);

		noteLabel.setToolTipText(Main.res.getString("TT_note")); // NEVER
																	// TRANSLATE
																	// !

		// Set the font of the note label
		noteLabel.setFont(smallFont);

		// Give the label a bounds
		noteLabel.setBounds(startPos, C_YPOS, NOTE_LABELW, C_HEIGHT);

		// Add the label to the main panel
		this.add(noteLabel);

		// Cut the note string at the first null character
		if (-1 != grid.jobNote.indexOf((char) 0))
			grid.jobNote = grid.jobNote.substring(0, grid.jobNote.indexOf((char) 0));

		// Create the textfield for the note
		noteT = new HeaderField(20, grid.jobNote);

		// Set the notefield so that it can be edited
		noteT.setEditable(true);

		// Set the notefield background to white
		noteT.setBackground(Color.white);

		// Set the font of the note field
		noteT.setFont(smallFont);

		// Add the note tooltip to the field
		noteT.setToolTipText(Main.res.getString("TT_note")); // NEVER TRANSLATE
																// !

		// Set the note location, right after the label
		noteT.setBounds(NOTE_START + startPos, C_YPOS, NOTE_WIDTH, C_HEIGHT);

		// Add the note field to this panel
		this.add(noteT);

		// Create a label for the autoInc field
		autoIncLabel = new JLabel(Main.res.getString("LB_Auto_Inc"), null,
				SwingConstants.RIGHT); // NEVER TRANSLATE !

		// Set the font of the label
		autoIncLabel.setFont(smallFont);

		// Add the tooltip to the label
		autoIncLabel.setToolTipText(Main.res.getString("TT_autoInc")); // NEVER
																		// TRANSLATE
																		// !

		// Set the autoIncLabels bounds
		autoIncLabel.setBounds(AUTOINC_START + startPos, C_YPOS, AUTOINC_LABEL,
				C_HEIGHT);

		// Add the autoIncLabel to this panel
		this.add(autoIncLabel);

		// Create a field for the autoInc value
		autoIncField = new JTextField(" " + grid.autoIncType());
		
		// Set the field so that it cannot be edited
		autoIncField.setEditable(false);

		// Set the autoInc field background to white
		autoIncField.setBackground(Color.white);

		// Set the font of the autoInc field
		autoIncField.setFont(smallFont);

		// Add the autoInc tooltip to the field
		autoIncField.setToolTipText(Main.res.getString("TT_autoInc")); // NEVER
																			// TRANSLATE
																			// !

		// Set the autoInc field location, right after its label
		autoIncField.setBounds(AUTOINC_STARTTEXT + startPos, C_YPOS,
				AUTOINC_TEXTWIDTH, C_HEIGHT);
		
		// Add the autoIncField to this panel
		this.add(autoIncField);
				
		// Create the zoom toggle button
		zoomButton = new JToggleButton(Main.res.getString("BT_Zoom"));

		// Set the font of the button
		zoomButton.setFont(smallFont);

		// Allow this class to respond to actions from the zoombutton
		zoomButton.addActionListener(this);

		// Add the tooltip to the button
		zoomButton.setToolTipText(Main.res.getString("TT_zoomB")); // NEVER
																		// TRANSLATE
																		// !

		// Set the size of the zoom button
		zoomButton.setBounds(ZOOMB_START + startPos, C_YPOS, ZOOMB_WIDTH,
				C_HEIGHT);

		// Add the zoom button to this panel
		this.add(zoomButton);

		// Create the close all button
		closeAllButton = new JButton(Main.res.getString("BT_Close_All")); // NEVER TRANSLATE !

		// Set the font of the button
		closeAllButton.setFont(smallFont);

		// Allow this class to respond to actions from the close all button
		closeAllButton.addActionListener(this);

		// Add the tooltip to the button
		closeAllButton.setToolTipText(Main.res.getString("TT_closeAll")); // NEVER
																			// TRANSLATE
																			// !

		// Set the size of the close all button
		closeAllButton.setBounds(CLOSEALL_START + startPos, C_YPOS, CLOSEALL_WIDTH,
				C_HEIGHT);

		// Add the close all button to this panel
		this.add(closeAllButton);

		// Update the possition of the component to center them on the grid
		updatePossition();

	}

	/**
	 * 
	 * Method compute startPos
	 * <p>
	 * When the display size is resized this function determines the new startPos
	 * for the grid items.
	 * 
	 */
	private int computeStartPos() {
		// The row is placed a fixed 248 pixels left of the grid's horizontal middle. For a grid
		// 800 wide, startPos is 400 - 248 = 152 and the row ends at 619. A grid narrower than 496
		// pixels gives a negative startPos, which puts the note label partly left of the panel
		// edge.
		return (grid.getWidth() / 2) - 248;
	}

	/**
	 * 
	 * Method updatePossition
	 * 
	 * Updated the possition of the grid items
	 * 
	 */
	public void updatePossition() {

		// Recompute the position of the grid's items
		startPos = computeStartPos();

		// Move the note and autoInc fields
		noteLabel.setLocation(startPos, C_YPOS);
		// These use the same offsets as the setBounds calls in the constructor, so both places
		// must change together. Only locations move here, and the sizes set there are kept.
		noteT.setLocation(NOTE_START + startPos, C_YPOS);
		autoIncLabel.setLocation(AUTOINC_START + startPos, C_YPOS);
		autoIncField.setLocation(AUTOINC_STARTTEXT + startPos, C_YPOS);

		// Move the zoom button
		zoomButton.setLocation(ZOOMB_START + startPos, C_YPOS);

		// Move the close all button
		closeAllButton.setLocation(CLOSEALL_START + startPos, C_YPOS);

	}

	/**
	 * Only the zoom and close all buttons register this listener. An event from any other source
	 * has no effect.
	 */
	public void actionPerformed(ActionEvent event) {

		Object eventSource = event.getSource(); // Identify the event's
												// origin

		if (zoomButton == eventSource) {

			// A selected toggle means the zoomed view, so normalView holds the inverse of the
			// selection state.
			grid.normalView = !((JToggleButton) event.getSource()).isSelected();

			// Update the view 
			grid.updateView();

		} else if (closeAllButton == eventSource) {

			// Each pass removes exactly one entry, so the loop ends once every open location is
			// closed. An empty list does nothing.
			while (!grid.openLocs.isEmpty()) {

	            // The mode flag decides the cast, so every entry must match the current mode or
	            // the cast throws ClassCastException. The flag is tested again on each pass.
	            if (grid.isFlawDetect) {

		            ReadingDfx8Flaw reading = (ReadingDfx8Flaw) grid.openLocs.lastElement();

		            // remove the location from the list of open locations 
		            grid.openLocs.removeElement(reading);
		            // The entry is already out of the list when its frame is disposed.
		            reading.frame.dispose();
		            
	            } else {

		            // This is the same removal as above, for ReadingDfxThick entries.
		            ReadingDfx8Thick reading = (ReadingDfx8Thick) grid.openLocs.lastElement();
		            
		            // remove the location from the list of open locations 
		            grid.openLocs.removeElement(reading);
		            reading.frame.dispose();

	            }
			}
		}
	}
}
