/*
 * Loads a grid of thickness readings from a binary stream, or builds an empty one from a layout,
 * and keeps them in loc with one Reading per cell in row-major order. The header is read and
 * written field by field in a fixed order, with a checksum over its first block, and writeGrid
 * mirrors the layout the constructor reads. writeExcel and writeCsv export the same cells as
 * tables. buildFrame creates headerFields and the cell buttons, so it must run before writeGrid,
 * writeExcel, writeCsv, updateView or showColors have anything to work on. val2disp selects the
 * value getCurrVal returns, and stats, showColors, updateView and the exports all go through
 * getCurrVal.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.dak3.ShowDataFile;
import com.weltatix.util.BinaryFile;
import com.weltatix.util.Csv;
import com.weltatix.util.Excel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Also acts as the listener for its own zoom and close-all buttons.
 */
public class Grid extends JInternalFrame implements ActionListener,
ShowDataFile{
    private static final int UNUSED_SIZE = 528;
    public static final int CELL_HEIGHT = 18;
    public static final int CELL_WIDTH = 80;
    public static final int MINI_CELL_HEIGHT = 18;
    public static final int MINI_CELL_WIDTH = 18;
    public static final int MAX_NUM_READS = 5000;

    /**
     * Both sentinels lie far outside the ±100000 limits that stats treats as valid, so a cell
     * holding either one counts as cleared rather than as a reading.
     */
    public static final double DELETED_VAL = -6.0e38;
    public static final double OVERRANGE = 6.0e38;
    
    /**
     * Shared by all grids to stagger new frames; buildFrame advances it and wraps it back to 0.
     */
    public static int numOpenGrids = 0;

    /**
     * Bits 0-1 give logType, bit 2 saveGraphics and bit 3 isDLPlus; writeGrid writes the whole
     * value back as read.
     */
    public int flags;
    
    public boolean isDLPlus;

    public boolean saveGraphics;

    public static final int SEQUENTIAL_LOG = 0;
    public static final int GRID_LOG = 1;
    public int logType;

    //Here are a bunch of headers read in from the filestream.
 
    public int numReads;
    public String nameLog;
    public String note;
    public String logFirstID;
    public String logSecondID;
    
    /**
     * These are inclusive cell bounds from the header; for a grid log the width is dataXEnd -
     * dataXStart + 1, so 0..9 gives 10 columns.
     */
    int dataXStart;
    int dataYStart;
    int dataXEnd;
    int dataYEnd;
    int incrDirection;
    
    public int numCols;
    public int startRow;
    public int startCol;
    /**
     * Index i is in column i % numCols and row i / numCols.
     */
    public Reading[] loc;
    public String jobName;
    public String date;
    public String operator;
    public String commentOne;
    public String commentTwo;
    public String commentThree;
    public String commentFour;


    public static final int VAL2DISP_LAST = 0;
    public static final int VAL2DISP_COAT = 1;
    public static final int VAL2DISP_MIN = 2;
    public static final int VAL2DISP_MAX = 3;
    public int val2disp = VAL2DISP_LAST;
    /**
     * Holds the cell buttons made by buildFrame, in the same order as loc, so index i refers to
     * the same cell in both; it stays empty until buildFrame runs.
     */
    private Vector thicknessPoints = new Vector();
    private boolean fullSizeCells = true;
    /**
     * Holds the readings whose detail frames are open; close-all and GridCloser empty it.
     */
    public Vector openLocs = new Vector();
    public JButton closeAllB;
    public JToggleButton zoomB;
    public JComboBox value2Display = new JComboBox();
    public Main main;
    public HeaderFields headerFields;
    public Stats stats = new Stats();
    public BreakpointPanel breakpointPanel;
    public boolean isColored = false;

    //Constructor to take a filestream rather than a bunch of other data.
    public Grid(FileInputStream inStream, Main par) throws Exception{
	super(Main.res.getString("LB_Grid"), true, true, true, true);

	int i;
	main = par;
	
	// The first unsigned int sits outside the checksum; it is the headerLoc value that writeGrid
	// writes in that position.
	BinaryFile binFile = new BinaryFile(inStream);
	binFile.getUnsignedInt();
	binFile.clearCRC(); //The header CRC is computed from here on
	// For example, flags 0x0D (binary 1101) gives logType 1 (a grid log), saveGraphics true and
	// isDLPlus true.
	flags = binFile.getChar();		
	isDLPlus = (1==((flags>>3) & 0x01));
	logType = flags&0x03;
	saveGraphics = (1==((flags>>2) & 0x01));
	nameLog = binFile.getString(21);
	note = binFile.getString(21);
	logFirstID = binFile.getString(11);
	logSecondID = binFile.getString(11);
	// Skips one byte between the IDs and the coordinates; writeGrid writes 0 in its place.
	binFile.getChar();
	dataXStart = binFile.getInt();
	dataYStart = binFile.getInt();
	dataXEnd = binFile.getInt();
	dataYEnd = binFile.getInt();	
	incrDirection = binFile.getInt();
	// The checksum covers the flags byte through incrDirection; a mismatch aborts construction
	// with an exception.
	if (binFile.getCRC() != binFile.getUnsignedInt())
	    throw new Exception("Grid Header CRC error");
	//Now read in the rest of the header data.
	for (i = 0; i < 211; i++) //skip past unused stuff
	    binFile.getChar();
	// A text field whose first character is 0xFF is treated as never filled in and becomes empty.
	jobName = binFile.getString(21);
	if ((jobName.length()>0) && (jobName.charAt(0) == '\u00FF'))
	    jobName = "";
	date = binFile.getString(13);
	if ((date.length()>0) && (date.charAt(0) == '\u00FF'))
	    date = "";
	operator = binFile.getString(21);
	if ((operator.length()>0) && (operator.charAt(0) == '\u00FF'))
	    operator = "";
	commentOne = binFile.getString(41);
	if ((commentOne.length()>0) && (commentOne.charAt(0) == '\u00FF'))
	    commentOne = "";
	commentTwo = binFile.getString(41);
	if ((commentTwo.length()>0) && (commentTwo.charAt(0) == '\u00FF'))
	    commentTwo = "";
	commentThree = binFile.getString(41);
	if ((commentThree.length()>0) && (commentThree.charAt(0) == '\u00FF'))
	    commentThree = "";
	commentFour = binFile.getString(41);
	if ((commentFour.length()>0) && (commentFour.charAt(0) == '\u00FF'))
	    commentFour = "";
	for (i = 0; i < 20; i++)//skip...
	    binFile.getChar();
	startRow = dataYStart;
	startCol = dataXStart;
	// For example, a grid log with X 0..4 and Y 0..9 gives 5 columns and 50 readings, while a
	// sequential log over Y 0..49 gives 50 readings in one column.
	if (logType == GRID_LOG){
	    numReads = (dataYEnd - dataYStart + 1) * (dataXEnd - dataXStart +1);
	    numCols = dataXEnd - dataXStart +1;
	}
	else if (logType == SEQUENTIAL_LOG){
	    numReads = dataYEnd - dataYStart + 1;
	    numCols = 1;
	}
	else
	    throw new Exception("Invalid LOG type!"); 
	// Checked before loc is allocated, so an oversized header fails before any reading is read.
	if (numReads > MAX_NUM_READS)
	    throw new Exception("Out of Memory Error!  Try a smaller GRID!");	    
	loc = new Reading[numReads];
	for (i = 0; i < numReads; i++)
	    loc[i] = newReading(binFile, i);
	// val2disp still holds its default here, so these stats describe the last (material) reading
	// of each cell.
	stats = stats();
	inStream.close();
    }
    
  /*
Builds an empty Grid from the given layout instead of from a file.
 */
   public Grid(String nameLogIn,
	       String noteIn,
	       int numReadsIn,
	       int numColsIn,
	       int startRowIn, int startColIn, int incrDirectionIn,
	       Main par){

	       super(Main.res.getString("LB_Grid"), true, true, true, true);
	// flags is never set here, so it keeps the value 0: logType is SEQUENTIAL_LOG and saveGraphics
	// is false, whatever numCols is.
	main=par;
	numReads = numReadsIn;
	nameLog = nameLogIn;
	note = noteIn;
	numCols = numColsIn;
	startRow = startRowIn;
	startCol = startColIn;
	incrDirection = incrDirectionIn;
	dataXStart = startCol;
	dataYStart = startRow;
	dataXEnd = startCol+numCols-1;
	// Integer division drops a partial last row; with 50 readings, 5 columns and startRow 2,
	// dataYEnd is 50/5 + 2 - 1 = 11.
	dataYEnd = numReads/numCols+dataYStart-1;

	//The header text starts out blank.
	logFirstID = "";
	logSecondID = "";
	jobName = "";
	date = "";
	operator = "";
	commentOne = "";
	commentTwo = "";
	commentThree = "";
	commentFour = "";

	loc = new Reading[numReads];
	for (int i = 0; i < numReads; i++){
	    loc[i] = newReading(i);
	}
	stats = stats();
    }

    /**
     * Creates the reading at index i from the file; a subclass may create its own kind.
     */
    protected Reading newReading(BinaryFile binFile, int i) throws Exception{
	return new Reading(binFile, this, i);
    }

    /**
     * Creates the empty reading at index i of a new grid.
     */
    protected Reading newReading(int i){
	return new Reading(this, i);
    }


  /*
Writes this Grid, with the header text currently in the header fields,
to the stream in the binary grid format.
   */
    public void writeGrid(FileOutputStream outStream) throws Exception{
	int i;
	int headerLoc = 0;
	int totalLen = 0;
	
	// With saveGraphics, headerLoc equals numReads; otherwise it is the count of 26-reading blocks
	// rounded up, so 60 readings give (60+25)/26 = 3.
	if (saveGraphics){
	    headerLoc = numReads;
	}
	else{
	    headerLoc = (numReads+25)/26;
	}
	BinaryFile binFile = new BinaryFile(outStream);
	binFile.putInt(headerLoc);
	// The checksum restarts after headerLoc so it covers the same bytes the constructor checks.
	binFile.clearCRC();
	binFile.putChar((char)flags);
	binFile.putString(nameLog, 21);
	binFile.putString(note, 21);
	binFile.putString(logFirstID, 11);
	binFile.putString(logSecondID, 11);
	binFile.putChar(0);
	binFile.putInt(dataXStart);
	binFile.putInt(dataYStart);
	binFile.putInt(dataXEnd);
	binFile.putInt(dataYEnd);
	binFile.putInt(incrDirection);
	binFile.putInt(binFile.getCRC());
	for (i = 0; i < 211; i++)
	    binFile.putChar(0xFF);
	// Each header text is read from headerFields and also stored back into its field, so
	// buildFrame must have run first.
	jobName = headerFields.jobNameT.getText();
	binFile.putString(jobName, 21);
	date = headerFields.dateT.getText();
	binFile.putString(date, 13);
	operator = headerFields.operatorT.getText();
	binFile.putString(operator, 21);
	commentOne = headerFields.commentT0.getText();
	binFile.putString(commentOne, 41);
	commentTwo = headerFields.commentT1.getText();
	binFile.putString(commentTwo, 41);
	commentThree = headerFields.commentT2.getText();
	binFile.putString(commentThree, 41);
	commentFour = headerFields.commentT3.getText();
	binFile.putString(commentFour, 41);
	for (i = 0; i < 20; i++) //skip
	    binFile.putChar(0xFF);
	// Readings are written in index order, the same order in which the constructor reads them.
	for (i = 0; i < numReads; i++){
	    loc[i].outputReading(binFile, i); //this outputs a reading
	}
	// With saveGraphics, and numReads above zero, the file gets numReads extra blocks of 264 0xFF
	// characters each, so 10 readings add 2640 characters.
	if (saveGraphics){//Pad the remaining blocks with 0xFF
	    if((numReads * 2) > numReads){
		totalLen = numReads * 2;
		for(int j=0; j<totalLen-numReads; j++){
		    for (i=0; i< 66*4; i++){
			binFile.putChar(0xFF);
		    }
		}
	    }
	}
	else{
	    // Otherwise the readings are padded to a full multiple of 26 with 20 0xFF characters per
	    // missing slot; 60 readings in 3 blocks leave 78 - 60 = 18 slots, or 360 characters, and
	    // then 8 more 0xFF characters follow.
	    if((headerLoc * 26) > numReads){
		totalLen = headerLoc * 26;
		for(int j=0; j<totalLen-numReads; j++){
		    for (i=0; i< 5*4; i++){
			binFile.putChar(0xFF);
		    }
		}
	    }
	    for(int k=0; k<8; k++ ){
		binFile.putChar(0xFF);
	    }
	}
    }
    
    /**
     * Writes the labels in column 0 with their values in column 1 from row 0, then the table:
     * column letters along row 13, row numbers down column 0 from row 14, and each cell's
     * getCurrVal text after them. It reads header text from headerFields, so buildFrame must have
     * run.
     */
    public void writeExcel(FileOutputStream outStream){
	Excel writer = new Excel();
	writer.setOutFile(outStream);
	// Counts rows, for example 50 / 5 = 10; a partial last row is dropped.
	int rowLen = numReads/numCols;
	writer.writeHeader();
	int i, j;
	String s; 
	
	writer.writeString(0, 0, Main.res.getString("LB_Grid_Name"));
	s = nameLog;
	writer.writeString(0, 1, s);
	writer.writeString(1, 0, Main.res.getString("LB_Note"));
	writer.writeString(1, 1, note);

	writer.writeString(3, 0, Main.res.getString("LB_Job_Name"));
	writer.writeString(3, 1, headerFields.jobNameT.getText());
	writer.writeString(4, 0, Main.res.getString("LB_Date"));
	writer.writeString(4, 1, headerFields.dateT.getText()); 
	writer.writeString(5, 0, Main.res.getString("LB_Operator")); 
	writer.writeString(5, 1, headerFields.operatorT.getText()); 
	writer.writeString(6, 0, Main.res.getString("LB_Comments")); 
	writer.writeString(7, 1, headerFields.commentT0.getText());
	writer.writeString(8, 1, headerFields.commentT1.getText());
	writer.writeString(9, 1, headerFields.commentT2.getText());
	writer.writeString(10, 1, headerFields.commentT3.getText());
 	
	writer.writeString(12, 0, Main.res.getString("LB_Grid_Readings"));
	
	//Labels
	for(j = 0; j < numCols; j++){
	    writer.writeString(13, j + 1, formatX(j));
	}
	for(i = 0; i < rowLen; i++){
	    writer.writeString(i + 14, 0, formatY(i));
	}
	    //Main Grid

	for(j = 0; j < rowLen; j++){
	    for(i = 0; i < numCols; i++){
		// Row j, column i maps to loc index i + j * numCols, the row-major order used by loc.
		writer.writeString(j + 14, i + 1, Main.formatLength(getCurrVal(i + j * numCols)));
	    }
	}
	
	writer.writeTrailer();
	writer.close();
	writer =null;
    }

    /**
     * Writes the same content as writeExcel one line at a time, with a blank corner cell before
     * the column letters. Values whose formatted text parses as a double are written with
     * writeFloat and all others with writeString.
     */
    public void writeCsv(FileOutputStream outStream){
	    Csv writer = new Csv();
	    writer.setOutFile(outStream);
	    int rowLen = numReads/numCols;
	    int i, j;
	    writer.writeString(Main.res.getString("LB_Grid_Name"));
	    writer.writeString(nameLog);
	    writer.nextLine();
	    writer.writeString(Main.res.getString("LB_Note"));
	    writer.writeString(note);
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

	    //Labels
	    writer.writeString(" ");
	    for(j = 0; j < numCols; j++){
		writer.writeString(formatX(j));
	    }
	    writer.nextLine();

	    for(i = 0; i < rowLen; i++){
		writer.writeString(formatY(i));
		for(j = 0; j < numCols; j++){
		    //Readings that don't format as a number are written as text
		    double val = 0.0D;
		   try {
		       val = Double.parseDouble(Main.formatLength(getCurrVal(j + i * numCols)));
		       writer.writeFloat(Main.formatLength(getCurrVal(j + i * numCols)));
		   } catch (NumberFormatException e) {
		       writer.writeString(Main.formatLength(getCurrVal(j + i * numCols)));
		   }
		}
		writer.nextLine();
	    }
	    writer.close();
	    writer =null;
    }
    
    /**
     * Builds the window with header fields at the top, a scroll pane of cell buttons in the centre
     * and the controls at the bottom, then returns this same frame.
     */
    public JInternalFrame buildFrame(){
	ThicknessPoint pt;
	JPanel p3 = new JPanel();//The grid
	JPanel buttonPanel = new JPanel();
	JLabel noteL = new JLabel(Main.res.getString("LB_Note"), null, SwingConstants.RIGHT);
	Font f = new Font(noteL.getFont().getName(), noteL.getFont().getStyle(),
			  noteL.getFont().getSize() - 2);
	noteL.setFont(f);
	JTextField noteT = new JTextField(note);
	noteT.setHorizontalAlignment(SwingConstants.RIGHT);
	noteT.setEditable(false);
	noteT.setFont(f);
	noteL.setToolTipText(Main.res.getString("TT_note"));
	noteT.setToolTipText(Main.res.getString("TT_note"));
	
	JLabel autoIncL = new JLabel(Main.res.getString("LB_Auto_Inc"), null, SwingConstants.RIGHT);
	autoIncL.setFont(f);
	JTextField autoIncT = new JTextField(autoIncType());
	autoIncT.setHorizontalAlignment(SwingConstants.RIGHT);
	autoIncT.setEditable(false);
	autoIncT.setFont(f);
	autoIncL.setToolTipText(Main.res.getString("TT_autoInc"));
	autoIncT.setToolTipText(Main.res.getString("TT_autoInc"));
	buttonPanel.add(noteL);
	buttonPanel.add(noteT);
	buttonPanel.add(autoIncL);
	buttonPanel.add(autoIncT);

	zoomB = new JToggleButton(Main.res.getString("BT_Zoom"));
	zoomB.setFont(f);
	zoomB.addActionListener(this);
	buttonPanel.add(zoomB);
	zoomB.setToolTipText(Main.res.getString("TT_zoomB"));

	closeAllB = new JButton(Main.res.getString("BT_Close_All"));
	closeAllB.setFont(f);
	closeAllB.addActionListener(this);
	buttonPanel.add(closeAllB);
	closeAllB.setToolTipText(Main.res.getString("TT_closeAll"));
	// The item order matches the VAL2DISP_ constants 0 to 3.
	value2Display.addItem("Matl Read");
	value2Display.addItem("Coat Read");
	value2Display.addItem("Min Read");
	value2Display.addItem("Max Read");
	buttonPanel.add(value2Display);

	//The bottom of the window has the buttons
	
	p3.setLayout(null);
	// p3 has no layout manager, so each cell is placed by hand: index i goes to x = 80 * (i %
	// numCols) and y = 18 * (i / numCols), which with 5 columns puts index 7 at (160, 18).
	if (loc != null){
	    for(int i = 0; i < numReads; i++){
		pt = new ThicknessPoint(Main.formatLength(loc[i].dispThickness), loc[i].dispThickness);
		thicknessPoints.add(pt);			    
		if (loc[i].isDeleted){
		    pt.setText("");
		    pt.val = DELETED_VAL;
		    pt.setToolTipText(Main.res.getString("TT_deleted_reading"));
		}
		else
		    pt.setToolTipText(Main.res.getString("TT_detail"));
		pt.setBounds(CELL_WIDTH * (i % numCols), CELL_HEIGHT* (i / numCols),
			     CELL_WIDTH, CELL_HEIGHT);
		pt.setBackground(Color.white);
		// A click on a cell is passed to its own Reading.
		pt.addActionListener(loc[i]);
		p3.add(pt);
		// A cell can be clicked only when its reading is not deleted and the file was saved with
		// graphics.
		pt.setEnabled((!loc[i].isDeleted) && saveGraphics);
	    }
	}
	// The size follows the full-size cells, so 5 columns and 50 readings give 400 by 180.
	p3.setPreferredSize(new Dimension(numCols * CELL_WIDTH, 
					  CELL_HEIGHT * numReads / numCols));
	JScrollPane scrollPane = 
	    new JScrollPane(p3,
			    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	scrollPane.getVerticalScrollBar().setUnitIncrement(CELL_HEIGHT/2);
	scrollPane.getHorizontalScrollBar().setUnitIncrement(CELL_WIDTH/2);
	scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
	// Grid logs get lettered column headers and numbered row headers; sequential logs get an empty
	// column header and a SeqLabel row header.
	if (logType == GRID_LOG){
	    scrollPane.setColumnHeaderView(new XLabel(this)); 	
	    scrollPane.setRowHeaderView(new YLabel(this));	
	}
	else if (logType == SEQUENTIAL_LOG){
	    scrollPane.setColumnHeaderView(new JLabel()); 
	    scrollPane.setRowHeaderView(new SeqLabel(this)); 	
	}
	this.setTitle(Main.res.getString("LB_Grid")+nameLog);
	// The icon class is looked up once and cached in the static stringTableClass.
	ImageIcon img = 
	    new ImageIcon((stringTableClass == null
			   ? (stringTableClass = classForName("com.weltatix.oem.StringTable"))
			   : stringTableClass)
			  .getResource(Main.st.tinyIconName()));
	setFrameIcon(img);
	// Each new grid opens 20 pixels further down and to the right; the counter wraps after seven
	// positions, so offsets run from 0 to 120.
	this.setBounds(numOpenGrids * 20, numOpenGrids * 20, 
		       628, 450);
	numOpenGrids ++;
	if (numOpenGrids > 6)
	    numOpenGrids = 0;
	this.setVisible(true);
	JPanel p2 = (JPanel)this.getContentPane();
	p2.setLayout(new BorderLayout());
	p2.add(scrollPane, BorderLayout.CENTER);
	// headerFields is created here; writeGrid, writeExcel and writeCsv take their header text from
	// it.
	headerFields = new HeaderFields(this); 
	//must be made to relate back to 'this' Grid.
	p2.add(headerFields, BorderLayout.NORTH);
	p2.add(buttonPanel, BorderLayout.SOUTH);
	GridCloser gc = new GridCloser(this);
	this.addInternalFrameListener(gc);
	// Applies the current zoom state and val2disp to the newly created cells.
	this.updateView();

	return this;
    }

    /**
     * Colours each cell by its getCurrVal value times main.factor. colors[0] is the default, and
     * every one of the six breakpoints the value is below overrides it, so the last match wins;
     * breakpointPanel is used only when colouring is on. Obstructed cells (-10000) and values
     * below -100000, such as DELETED_VAL, keep their current background.
     */
    public void showColors(boolean showColorsIn){
	isColored = showColorsIn;
	for(int i = 0; i < thicknessPoints.size(); i++){
	    double val;
	    ThicknessPoint pt = (ThicknessPoint)thicknessPoints.elementAt(i);	
	    val = getCurrVal(i);
	    //-10000 marks an obstructed reading
	    if ((val != -10000.0) && !(val < -100000.0)){
		if (isColored){
		    pt.setBackground(breakpointPanel.colors[0]);
		    for(int j = 0; j < 6; j++){
			if (main.factor * (val) < breakpointPanel.vals[j])
			    pt.setBackground(breakpointPanel.colors[j]);
		    }
		}
		else
		    pt.setBackground(Color.white);
	    }
	}
    }

    /**
     * measureMode 4 gives OVERRANGE for every choice except the coating value, which is shown only
     * for modes 1 and 4; min and max also need scanModeOn. OVERRANGE exceeds +100000, so stats
     * counts these cells as cleared.
     */
    public double getCurrVal(int index){

	switch (val2disp){
	case VAL2DISP_LAST:
	    if (loc[index].measureMode != 4){
		return loc[index].dispThickness;

	    }
	    else
		return OVERRANGE;
	case VAL2DISP_COAT:
	    if ((loc[index].measureMode == 4) 
		|| (loc[index].measureMode == 1))
		return loc[index].coatingThickness;
	    else
		return OVERRANGE;
	case VAL2DISP_MIN:
	    if ((!loc[index].scanModeOn) 
		|| (loc[index].measureMode == 4))
		return OVERRANGE;
	    else
		return loc[index].minThickness;
	case VAL2DISP_MAX:
	    if ((!loc[index].scanModeOn) 
		|| (loc[index].measureMode == 4))
		return OVERRANGE;
	    else
		return loc[index].maxThickness;
	default:
	    return loc[index].dispThickness;
	}
    }

    public double getMatlVal(int index){
	return loc[index].dispThickness;
    }

    /**
     * Unlike getCurrVal, these getters return DELETED_VAL when a value does not apply, and
     * getMinVal and getMaxVal do not check measureMode.
     */
    public double getCoatVal(int index){
	if ((loc[index].measureMode == 4) 
	    || (loc[index].measureMode == 1))
	    return loc[index].coatingThickness;
	else
	    return DELETED_VAL;
    }

    public double getMaxVal(int index){
	if (!loc[index].scanModeOn)
	    return DELETED_VAL;
	else
	    return loc[index].maxThickness;
    }

    public double getMinVal(int index){
	if (!loc[index].scanModeOn)
	    return DELETED_VAL;
	else
	    return loc[index].minThickness;
    }

    /**
     * In one pass over getCurrVal, -10000 counts as an obstruction, a value beyond ±100000 or a
     * deleted reading counts as cleared, and all others add to the count, sum, squares, min and
     * max. The standard deviation is the population form sqrt((n·Σx² − (Σx)²)/n²); for the values
     * 2 and 4 it is sqrt((2·20 − 36)/4) = 1. With no counted readings the mean becomes 0/0, which
     * is NaN.
     */
    public Stats stats(){
	double val, sqSum;
	sqSum = 0.0;
	Stats s = new Stats();
	for(int i = 0; i < numReads; i++){
	    val = getCurrVal(i);//gets display value
	    if(val == -10000.0)//-10000 marks an obstruction
		s.numObstructs++;
	    else if (val > 100000.0 || (val < -100000.0) || (loc[i].isDeleted)){
		//cleared, out of range or deleted readings
		s.numClears++;		
	    }

	    else{
		s.numReads++;
		// mean holds the running sum until the division after the loop.
		s.mean = (s.mean + val);
		sqSum = sqSum + (val * val);
		if (val > s.max)
		    s.max = val;
		if (val < s.min)
		    s.min = val;
	    }
	}
	if (s.numReads > 0)
	    s.stdDev = Math.sqrt((s.numReads * sqSum - (s.mean * s.mean)) /
					  (double)(s.numReads * s.numReads));
	s.mean = (s.mean/ ((double)s.numReads));
	return s;
    }

    /**
     * incrDirection values 0 to 4 map to none, north, east, south and west; any other value gives
     * the error text.
     */
    public String autoIncType(){

	switch (incrDirection){
	case 0:
	    return Main.res.getString("STAT_NONE");
	case 1:
	    return Main.res.getString("STAT_NORTH");
	case 2:
	    return Main.res.getString("STAT_EAST");
	case 3:
	    return Main.res.getString("STAT_SOUTH");
	case 4:
	    return Main.res.getString("STAT_WEST");
	default:
	    return Main.res.getString("STAT_Error");
	}
    }

    public String formatSeq(int index){
	return Reading.getThisID(index, this);
    }

    /**
     * Rows are shown 1-based, so index 0 with startRow 2 shows "3".
     */
    public String formatY(int index){
	return Integer.toString(index + startRow+1);
    }

    /**
     * After startCol is added, 0 to 25 become the letters A to Z; from 26 on, both letters are the
     * same, so 26 gives "AA" and 27 gives "BB".
     */
    public String formatX(int index){
	index += startCol;
	if (index >= 26){
	    index -= 26;
	    char temp = (char)(index + 'A');
	    char temp2 = (char)(index + 'A');
	    return Character.toString(temp)
		+ Character.toString(temp2);
	}
	else
	    return  Character.toString((char)(index + 'A'));
    }

  /**
   * Zoom switches between 80 by 18 cells with text and 18 by 18 cells without text. Close-all
   * takes readings from the end of openLocs and removes each one before disposing its frame, until
   * the list is empty.
   */
  public void actionPerformed(ActionEvent e){
      Reading loc;
      if (e.getSource() == zoomB){
	  fullSizeCells = !((JToggleButton)e.getSource()).isSelected();
	  updateView();
      }
      else if (e.getSource() == closeAllB){
	  while(!openLocs.isEmpty()){
	      loc = (Reading)openLocs.lastElement();
	      openLocs.removeElement(loc); 
	      loc.frame.dispose();
	  }
      }
  }

  /**
   * Places every cell again for the current zoom state; in full size it refreshes the text from
   * getCurrVal, and deleted readings stay blank in both sizes.
   */
  public void updateView(){
      ThicknessPoint pt;
      for(int i = 0; i < thicknessPoints.size(); i++){
	  pt = (ThicknessPoint)thicknessPoints.elementAt(i);	
	  if (fullSizeCells){
	      if (loc[i].isDeleted){
		  pt.setText("");
		  pt.val = DELETED_VAL;
	      }
	      else
		  pt.setText(Main.formatLength(getCurrVal(i)));
	      pt.setBounds(CELL_WIDTH * (i % numCols), CELL_HEIGHT* (i / numCols),
			   CELL_WIDTH, CELL_HEIGHT);
	  }
	  else{
	      pt.setText("");
	      pt.setBounds(MINI_CELL_WIDTH * (i % numCols), MINI_CELL_HEIGHT* (i / numCols), 
			   MINI_CELL_WIDTH, MINI_CELL_HEIGHT);
	  }
      }
  }


  public String getFileName(){
      return nameLog;
  }

  /**
   * Caches the class looked up for the icon in buildFrame; it is null until first use.
   */
  static Class stringTableClass; 
  /**
   * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need no
   * try block.
   */
  static Class classForName(String className){
      try {
	  return Class.forName(className);
      } 
      catch (ClassNotFoundException e){
	  throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
