/*
 * Shows a dialog for setting up a new log and builds it as a GridDfx8. The log is either a grid
 * whose cells are addressed by letter and row number, or a sequential run of labels. Pressing
 * Enter in, or leaving, the start, end and size fields recomputes the other fields: grids use
 * parseGridCoord, and sequential labels are stepped with Reading.incAddress. OK validates the name
 * and note, then createGrid or createSequential builds the log, adds its frame to main.desktop and
 * adds it to main.openGrids. A static flag stops a second dialog from opening while one is open,
 * and the gauge and type combos reconfigure the other controls through actionPerformed and
 * updateLogType.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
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
import javax.swing.border.Border;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class NewGridDfx8 extends JInternalFrame implements ActionListener, FocusListener {

  JLabel typeL = new JLabel();
  JComboBox typeCB = new JComboBox();
  JLabel isFlawL = new JLabel();
  JComboBox isFlawCB = new JComboBox();
  JLabel nameL = new JLabel();
  HeaderField nameT = new HeaderField(20);     //  name, note, topLeft, botRight
  JLabel noteL = new JLabel();
  HeaderField noteT = new HeaderField(20);
  JLabel topLeftL = new JLabel();
  HeaderField topLeftT = new HeaderField(5);
  JLabel botRightL = new JLabel();
  HeaderField botRightT = new HeaderField(5);
  JLabel sizeL = new JLabel();
  HeaderField sizeText = new HeaderField(5, "0");
  JLabel autoIncL = new JLabel();
  JComboBox autoIncCB = new JComboBox();
  JLabel saveGraphicsL = new JLabel();
  JCheckBox saveGraphicsCB = new JCheckBox();
  JButton ok = new JButton(Main.res.getString("BT_OK"));
  JButton cancel = new JButton(Main.res.getString("BT_Cancel"));
  JPanel contentPane;
  int startingLoc, endingLoc, numCols;
  Main main;
  /**
   * Shared by all instances: true while a dialog is open. It is cleared by a successful OK, by
   * Cancel, and by NewGridCloser when the frame is closed.
   */
  private static boolean gridDialogOpen = false;

  /**
   * Characters allowed in a log name. Letters are uppercase only, so a lowercase name fails
   * verifyName.
   */
  public static final String LEGAL_FILE = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-.";
  /**
   * Characters allowed in notes. isLegalNote also uses this set to check sequential start labels.
   */
  public static final String LEGAL_NOTE = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!'_#/.-()";

  public NewGridDfx8(Main main) {
	  
	  // The icon is set before the open-dialog check, so even an instance that is about to be
	  // disposed loads it; stringTableClass is loaded once and reused.
	  this.setFrameIcon(new ImageIcon((stringTableClass == null ? (stringTableClass = loadClass("com.weltatix.oem.StringTable")) : stringTableClass).getResource(Main.st.tinyIconName())));

	  // A second instance disposes itself before adding the closer or any controls, so it never
	  // touches the flag held by the open dialog.
	  if (gridDialogOpen) {
		 this.dispose();
		 return;
	  }
	  gridDialogOpen = true;
	  this.addInternalFrameListener(new NewGridCloser());
	  this.main = main;

      JPanel editPanel = new JPanel();
      // Two columns, any number of rows: each label/control pair added below fills one row, in the
      // order added.
      editPanel.setLayout(new GridLayout(0,2));
	  Border etched = BorderFactory.createEtchedBorder();
	  editPanel.setBorder(etched);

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

      editPanel.add(typeL);
      editPanel.add(typeCB);
      editPanel.add(isFlawL);
      editPanel.add(isFlawCB);
      editPanel.add(nameL);
      editPanel.add(nameT);
      editPanel.add(noteL);
      editPanel.add(noteT);
      editPanel.add(topLeftL);
      editPanel.add(topLeftT);
      editPanel.add(botRightL);
      editPanel.add(botRightT);
      editPanel.add(autoIncL);
      editPanel.add(autoIncCB);
      editPanel.add(sizeL);
      editPanel.add(sizeText);
      editPanel.add(saveGraphicsL);
      editPanel.add(saveGraphicsCB);

      typeCB.addItem(Main.res.getString("LB_grid"));
      typeCB.addItem(Main.res.getString("LB_sequential"));
      typeCB.setToolTipText(Main.res.getString("LB_gridorseq"));

      isFlawCB.addItem("FLAW");
      isFlawCB.addItem("THICKNESS");
		isFlawCB.setToolTipText("Select the Gauge Type");
      nameT.setToolTipText(Main.res.getString("LB_LogFileName"));
      noteT.setToolTipText(Main.res.getString("LB_OptNote"));
      // Sets up the combo items, labels and field limits for the grid type, which is selected at
      // index 0 once typeCB is filled.
      updateLogType();

		// Stays checked and locked while the gauge is FLAW (index 0); actionPerformed enables it
		// for any other gauge.
		saveGraphicsCB.setSelected(true);
		saveGraphicsCB.setEnabled(false);

      // Enter in any text field goes to actionPerformed; only the three range fields also
      // recompute on focus loss.
      nameT.addActionListener(this);
      noteT.addActionListener(this);
      topLeftT.addActionListener(this);
      topLeftT.addFocusListener(this);
	  botRightT.addActionListener(this);
		botRightT.addFocusListener(this);
      sizeText.addActionListener(this);
		sizeText.addFocusListener(this);

      JPanel bottomPane = new JPanel();
      bottomPane.setLayout(new FlowLayout());
      bottomPane.add(ok);
      ok.setToolTipText(Main.res.getString("LB_LogCreate"));
      bottomPane.add(cancel);
      ok.addActionListener(this);
      cancel.addActionListener(this);
      cancel.setToolTipText(Main.res.getString("LB_NoCreate"));

      // The combo listeners are added after the combos are filled, so filling them never reaches
      // actionPerformed.
      typeCB.addActionListener(this);
      isFlawCB.addActionListener(this);
		contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
      contentPane.add(editPanel, "Center");
      contentPane.add(bottomPane, "South");

      this.setVisible(true);
      this.setResizable(false);
      this.pack();
  }  /*   Constructor   */

  /**
   * Returns null for a null name, a name over 20 characters or any character outside legalChars.
   * Otherwise it returns exactly 20 characters: the name padded with NUL. For example "AB" gives
   * 'A','B' then 18 NULs. An empty name passes as 20 NULs, so callers check the length themselves.
   */
  public String verifyName(String name, String legalChars) {
      if(null==name) return(null);
      if(name.length()>20) return(null);
      char c;
      StringBuffer sb = new StringBuffer(20);
	 // Pre-fills 20 NUL characters so the result has a fixed length whatever the name's length.
	 for (int i = 0; i < 20; i++)
		sb.insert(i, (char)0);
      for(int i = 0; i<20 && i<name.length(); i++) {
         c=name.charAt(i);
         if(-1==legalChars.indexOf(c)) return(null);
         // Delete then insert swaps the NUL at i for c, so the buffer stays 20 long.
         sb.deleteCharAt(i);
         sb.insert(i, c);
      }
      return(new String(sb));
  }  /*   verifyName   */

  /**
   * Stops at the first character not in LEGAL_NOTE; an empty string is legal.
   */
  private boolean isLegalNote(String note) {
      boolean result = true;
      for(int i=0; i<note.length() && result; i++) {
			if (-1 == LEGAL_NOTE.indexOf(note.charAt(i)))
				result = false;
      }
      return(result);
  }  /*   isLegalNote   */

  /**
   * Packs the column into width and the zero-based row into height. "B12" gives (1, 11) and "CC5"
   * gives (28, 4). Lowercase, mixed letter pairs such as "AB5", a bare "AA", and rows outside
   * 1..1000 return null.
   */
  public Rectangle parseGridCoord(String location) {
		location = location.trim();
      if(location.length()<2) return(null);
      char c=location.charAt(0);
      if(c < 'A' || c > 'Z') return(null);
		int col, row;
      char c2 = location.charAt(1);
      if(c2 >= '0' && c2 <= '9') {                					// A...Z = 0...25
         col = c - 'A';                 									// AA...ZZ = 26...51
         try {
            row = Integer.parseInt(location.substring(1,location.length()))-1;
         } catch (NumberFormatException nfe) {
            return(null);
         }
      } else if(c2 == c) {
         col = 26 + (c-'A');
         try {
            row = Integer.parseInt(location.substring(2,location.length())) - 1;
         } catch (NumberFormatException nfe) {
            return(null);
         }
      } else {
         return(null);
		}
      // "A0" parses to row -1 and is rejected here, as is any row above 1000.
      if(row <0 || row > 999) return(null);
      return(new Rectangle(col,row));
  }  /*   parseGridCoord   */

  /**
   * Rejects either corner if it fails to parse, and rejects a bottom-right that lies left of or
   * above the top-left. Then size is rows times columns: A1 to C4 gives 3 columns by 4 rows, size
   * 12.
   */
  private boolean createGrid(String name, String note) {
      Rectangle rUpper = parseGridCoord(topLeftT.getText());
      if(null == rUpper){
			ErrorDialog.show(contentPane, Main.res.getString("ED_Upper_Left"));
         return(false);
      }
      Rectangle rLower = parseGridCoord(botRightT.getText());
      if(null == rLower){
	ErrorDialog.show(contentPane, Main.res.getString("ED_Lower_Right"));
         return(false);
      } else if(rLower.width < rUpper.width || rLower.height < rUpper.height){
	ErrorDialog.show(contentPane, Main.res.getString("ED_Negative_size_"));
         return(false);
      }
      int cols = rLower.width - rUpper.width + 1;
      int rows = rLower.height - rUpper.height + 1;
      int size = rows * cols;
      int autoInc = autoIncCB.getSelectedIndex();
      // This error is shown on the main window's content pane rather than on the dialog.
      if(size>5000) {
			ErrorDialog.show(main.contentPane, "Out of Memory Error!  Try a smaller GRID!");
         return(false);
      }
      GridDfx8 log;
      boolean isFlaw = (0 == isFlawCB.getSelectedIndex());
      // The top-left row (height) is passed before the top-left column (width).
      log = new GridDfx8(name, note, size, cols, rUpper.height, rUpper.width, autoInc, isFlaw, main);
      // createGrid only runs when index 0 is selected, so grid logs get logType 1 here.
      if(0==typeCB.getSelectedIndex())
         log.logType =  1;
      else log.logType =  0;
      log.logFirstID = log.logSecondID = "";	// IDs are for sequential logs only
      // Flags are logType, plus 128 for a flaw gauge, plus 8 always: a flaw grid gives 1+128+8 =
      // 137 and a thickness grid gives 9.
      log.headerFlags = log.logType;
      	if (log.isFlawDetect)
		 log.headerFlags += 128;

		log.headerFlags += 8;
      JInternalFrame jif = log.buildFrame();
      main.desktop.add(jif,0);
      // setSelected can be vetoed; the exception is ignored and the frame stays on the desktop
      // unselected.
      try {
         jif.setSelected(true);
      } catch (Exception g) {  }
      main.openGrids.add(log);
      return(true);
  }  /*   createGrid     */

  /**
   * Fills the end label by stepping the start label size-1 times: size 3 steps twice, size 1
   * copies the start. A size of 0 or less, or an illegal start label, blanks the end label. A
   * non-numeric size shows an error and returns false.
   */
  private boolean applyRangeToBotRight() {
      int cntr;
      try {
         cntr = Integer.parseInt(sizeText.getText());
      } catch (NumberFormatException nfe) {
         ErrorDialog.show(contentPane, "Invalid Range specified! Use 0 through 512.");
         return(false);
      }
      // 512 is the same cap that updateSizeFromRange and createSequential use. A negative count is
      // not an error here; it just blanks the end label.
      if(cntr > 512) {
			ErrorDialog.show(contentPane, "Invalid Range specified! Use 0 through 512.");
         return(false);
      }
      String newAddress="";
		if (cntr > 0 && isLegalNote(topLeftT.getText())) {
			newAddress = topLeftT.getText();
			// the start address is the first entry, so step cntr-1 times
			while (--cntr > 0)
			   newAddress = Reading.incAddress(newAddress);
      }
      botRightT.setText(newAddress);
      return(true);
  }  /*   applyRangeToBotRight     */

  /**
   * Neither corner is checked to come first. Example: A1 to E10 is (9-0+1) * (4-0+1) = 50 entries.
   * If either corner is invalid, the size becomes 0.
   */
  private boolean updateSizeFromGrid() {
      Rectangle rUpper = parseGridCoord(topLeftT.getText());
      Rectangle rLower = parseGridCoord(botRightT.getText());
      if(null == rUpper || null == rLower) {
         sizeText.setText(String.valueOf(0));
         return(false);
      }
      int sizeRect = (rLower.height - rUpper.height + 1) * (rLower.width - rUpper.width + 1);
      sizeText.setText(String.valueOf(sizeRect));
      return(true);
  }  /*   updateSizeFromGrid   */

  /**
   * Counts the labels from start to end, inclusive, trying at most 512. If the end matches after
   * two steps, the size is 3. When the lengths differ, the search is skipped and 0 is written
   * without an error.
   */
  private boolean updateSizeFromRange() {
      int cntr=0;
      String topLeft=topLeftT.getText();
      String botRight=botRightT.getText();
      if(topLeft.length()==botRight.length()) {
         boolean match = false;
         String currentLocation = topLeft;
         // The match is tested before stepping, so a start equal to the end counts as 1.
         while(cntr<512 && !match) {
            match = botRight.equals(currentLocation);
            cntr += 1;
            currentLocation = Reading.incAddress(currentLocation);
         }
         if(0==cntr || !match) {
            ErrorDialog.show(contentPane, "Invalid Range specified! ");
            return(false);
         }
      }
      sizeText.setText(String.valueOf(cntr));
      return(true);
  }  /*   updateSizeFromRange   */

  /**
   * Walks at most size labels looking for the end label, and the log gets as many rows as labels
   * walked. Size 10 with the end at the 4th label gives 4 rows. A size of 0 or less never enters
   * the loop and fails.
   */
  private boolean createSequential(String name, String note) {
      String topLeft=topLeftT.getText();
      String botRight=botRightT.getText();
      if(!isLegalNote(topLeftT.getText())) {
	ErrorDialog.show(contentPane, "Invalid character in start label.");
         return(false);
      }
      if(topLeft.length()!=botRight.length()) {
         ErrorDialog.show(contentPane, "Start and stop must be equal length! ");
         return(false);
      }
      int cntr;
      try {
         cntr = Integer.parseInt(sizeText.getText());
      } catch (NumberFormatException nfe) {
         ErrorDialog.show(contentPane, "Invalid Range specified! Use 1 through 512.");
         return(false);
      }
      if(cntr>512) {
			ErrorDialog.show(contentPane, "Invalid Range specified! Use 1 through 512.");
         return(false);
      }
      boolean match = false;
      int i=0;
      String currentLocation = topLeft;
      while(i<cntr && !match) {
         match = botRight.equals(currentLocation);
         i += 1;
         currentLocation = Reading.incAddress(currentLocation);
      }
      if(0==i || !match) {
         ErrorDialog.show(contentPane, "Invalid Range specified! ");
         return(false);
      }
      GridDfx8 log;
      int cols=1;
      int rows=i;
      int autoInc=0;
      int autoIncCBIndex = autoIncCB.getSelectedIndex();
      // Combo index 0, 1, 2 maps to autoInc 0, 1, 3; any other index, such as -1 with nothing
      // selected, keeps 0.
      switch(autoIncCBIndex) {
         case 0: autoInc=0; break;
         case 1: autoInc=1; break;
         case 2: autoInc=3; break;
      }
      boolean isFlaw = (0 == isFlawCB.getSelectedIndex());
      // One column, with zero start offsets.
      log = new GridDfx8(name, note, rows, cols, 0, 0, autoInc, isFlaw, main);
      // No logType is set in this method, so the flags start from whatever value the new log
      // already holds; the +128 and +8 rules are the same as for grids.
      log.headerFlags = log.logType;
      	if (log.isFlawDetect)
		  log.headerFlags += 128;

		log.headerFlags += 8;
      // Sequential logs keep the raw start and end labels as their two IDs.
      log.logFirstID = topLeftT.getText();
      log.logSecondID = botRightT.getText();
      // One reading per row, of the flaw or thickness kind to match the gauge.
      log.loc = new ReadingDfx8[rows];
      for(int j = 0; j < rows; j++) {
         if(log.isFlawDetect)
             log.loc[j] = new ReadingDfx8Flaw(log,j);
         else log.loc[j] = new ReadingDfx8Thick(log,j);
      }
      JInternalFrame jif = log.buildFrame();
      main.desktop.add(jif,0);
      try {
         jif.setSelected(true);
      } catch (Exception g) {  }
      main.openGrids.add(log);
      return(true);
  }  /*   createSequential     */

  /**
   * Grid mode: five direction choices, 5-character coordinates and a size field that is only
   * computed. Sequential mode: three choices, 10-character labels and a 3-character size the user
   * can edit. Refilling autoIncCB resets its selection.
   */
  public void updateLogType() {
      if(typeCB.getSelectedIndex() == 0) {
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
  }  /*   updateLogType   */

  /**
   * Dispatches on the event source. Enter in a field validates it and moves focus to the next
   * field, and OK closes the dialog only if the log is built; any failure leaves it open.
   */
  public void actionPerformed(ActionEvent e) {
      if(e.getSource() == typeCB) {
         updateLogType();
      } else if(e.getSource() == isFlawCB) {
         saveGraphicsCB.setEnabled(0 != isFlawCB.getSelectedIndex());
      } else if(e.getSource() == nameT) {
         if(null == verifyName(nameT.getText(), LEGAL_FILE) || 0==nameT.getText().length()){
	 ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Grid"));
         } else {
            noteT.requestFocusInWindow();
         }
      } else if(e.getSource() == noteT) {
         if(isLegalNote(noteT.getText())) {
            topLeftT.requestFocusInWindow();
         } else {
	   ErrorDialog.show(contentPane, "Invalid note");
         }
      } else if(e.getSource() == topLeftT) {
         if(typeCB.getSelectedIndex() == 0) {  /* grid  */
            if(updateSizeFromGrid()) {
               botRightT.requestFocusInWindow();
					}
         } else {  /* sequential  */
            if(applyRangeToBotRight()) {
               botRightT.requestFocusInWindow();
				}
			}
         // Runs whatever the result above, so focus reaches the end field even after an error
         // dialog.
         botRightT.requestFocusInWindow();
      } else if(e.getSource() == botRightT) {
         if(typeCB.getSelectedIndex() == 1) {  /* sequential  */
            if(updateSizeFromRange()) {
               autoIncCB.requestFocusInWindow();
					}
         } else if(typeCB.getSelectedIndex() == 0) {  // grid
            if(updateSizeFromGrid()) {
               autoIncCB.requestFocusInWindow();
				}
			}
      } else if(e.getSource() == sizeText) {
			if(applyRangeToBotRight()) {
            saveGraphicsCB.requestFocusInWindow();
			}
      } else if(e.getSource() == ok) {
         String name;
         String note;
         String tempName = nameT.getText();
         name = verifyName(tempName, LEGAL_FILE);
         // The length test is needed because verifyName pads an empty name instead of returning
         // null.
         if(null == name || 0==tempName.length()) {
            ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Grid"));
            return;
         }
         // The note is also padded to 20 characters; an empty note is accepted but one over 20
         // characters is not.
         tempName = verifyName(noteT.getText(), LEGAL_NOTE);
         if(null == tempName) {
            ErrorDialog.show(contentPane, Main.res.getString("ED_Invalid_Note"));
            return;
         }
         note = tempName;
         if(0==typeCB.getSelectedIndex()) {   /*  GridDfxLog    */
            if(!createGrid(name,note)) return;
         } else {    /*  SequentialLog    */
            if(!createSequential(name,note)) return;
         }
			// Clears the flag directly, because the closer only sets it on frame closing.
			gridDialogOpen = false;
         this.dispose();
      } else if(e.getSource() == cancel) {
			gridDialogOpen = false;
         this.dispose();
      }
  }  /*   actionPerformed   */

  public void focusGained(FocusEvent e) {
      System.out.print(" ");
  }  /*   focusGained     */

  /**
   * In sequential mode, leaving the start field first rewrites the end from the current size and
   * then recounts the size from start to end.
   */
  public void focusLost(FocusEvent e) {
      if(e.getSource() == topLeftT) {
         if(typeCB.getSelectedIndex() == 0) {  /* grid  */
            updateSizeFromGrid();
				}
			else {  /* sequential  */
            applyRangeToBotRight();
				updateSizeFromRange();
         }
      } else if(e.getSource() == botRightT) {
         if(typeCB.getSelectedIndex() == 0) {  /* grid  */
            updateSizeFromGrid();
         } else if(typeCB.getSelectedIndex() == 1) {  /* sequential  */
            updateSizeFromRange();
			}
      } else if(e.getSource() == sizeText) {
          if(typeCB.getSelectedIndex() == 1) {  /* sequential  */
              applyRangeToBotRight();
      }
	  }
  }  /*   focusLost      */

private static Class stringTableClass;

		/**
		 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the
		 * constructor's icon lookup needs no try block.
		 */
		static Class loadClass(String clsName) {

			try {
				return Class.forName(clsName);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

  /**
   * Clears the open-dialog flag when the frame begins closing; it is added only by the instance
   * that set the flag, and its other callbacks do nothing.
   */
  class NewGridCloser implements InternalFrameListener {

     public void internalFrameClosing(InternalFrameEvent e) {
          gridDialogOpen = false;
     }

	 public void internalFrameClosed(InternalFrameEvent e) { }
	 public void internalFrameOpened(InternalFrameEvent e) { }
	 public void internalFrameIconified(InternalFrameEvent e) { }
	 public void internalFrameDeiconified(InternalFrameEvent e) { }
	 public void internalFrameActivated(InternalFrameEvent e) { }
	 public void internalFrameDeactivated(InternalFrameEvent e) { }

  }  /*  class NewGridCloser    */

}   /*      END NewGridDfx8 Class  */
