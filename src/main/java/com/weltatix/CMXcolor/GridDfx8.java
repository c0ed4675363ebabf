/*
 * Loads a binary grid data log into memory, shows it as a scrollable grid of clickable cells in an
 * internal frame, and saves it back as binary, Excel or CSV. The reading constructor checks a
 * CRC-protected header, then a comment block with its own CRC, and then builds one reading object
 * per cell into loc. buildFrame must run before the save methods or updateTextFields, because it
 * creates the header and footer panels they read and the points list whose indexes match loc.
 * Display value, statistics, colors and cell text all go through getCurrVal, so changing val2disp
 * changes all of them.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.dak3.ShowDataFile;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;
import com.weltatix.util.Csv;
import com.weltatix.util.Excel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Holds one grid log. It is also the frame that shows it, and the readings refer back to it for
 * its layout and display mode.
 */
public class  GridDfx8 extends JInternalFrame implements ShowDataFile
{
    /**
     * These version numbers are stamped into the header on every write, replacing whatever values
     * were read.
     */
    public static final int DATA_LOG_VER   =  1;       // DLOG SGN
    public static final int DATA_LOG_REV   =  0;
    public static final int DFX_MAGOR_VER  =  1;
    public static final int DFX_MINRO_VER  =  6;     // .DFX

    public static final int CELL_HEIGHT       = 18;   // cell size in normal view
    public static final int CELL_WIDTH        = 80;
    public static final int MINI_CELL_HEIGHT  = 18;   // cell size in compact view
    public static final int MINI_CELL_WIDTH   = 18;

    /**
     * Reading and header sizes given to a grid created empty; a loaded grid keeps the sizes from
     * its file.
     */
    public static final int READING_SIZE   = 832;
    public static final int HEADER_COMMENT_SIZE  = 48;
    /**
     * Upper bound on the cell count; the reading constructor throws when a grid's computed size is
     * larger.
     */
    public static final int MAX_NUM_READS  = 5000;
    /**
     * Both sentinels lie outside the plus or minus 100000 window, so stats counts them as cleared
     * and showColors leaves their cells white.
     */
    public static final double DELETED_VAL =      -6.0e38;
    public static final double OVERRANGE   =       6.0e38;
    public static final double CLOSENOUGH_TO_ZERO =5.877471754111438e-39;

    /**
     * Shared by every grid frame; buildFrame uses it to offset each new window by 20 pixels per
     * open grid.
     */
    public static int  numOpenGrids = 0;
    
    int    dataLogVersion;
    int    dataLogRevision;
    /**
     * Filled from the header on load and overwritten with the DFX constants in writeGrid.
     */
    public int    magorVersion;
    public int    minorRevision;
    /**
     * Raw flag byte, kept so writeGrid can write it back unchanged; the booleans and logType below
     * are decoded from it.
     */
    public int    headerFlags;
    public boolean isFlawDetect;
    public boolean isDLPlus;
    
    public static final int SEQUENTIAL_LOG  = 0;    // Types of grid acceptable in DFX
    public static final int GRID_LOG        = 1;
    
    /**
     * Either GRID_LOG or SEQUENTIAL_LOG; any other value makes the reading constructor throw.
     */
    public int    logType;

    /**
     * This set applies to thickness grids. The FSH to IR set below reuses the same numbers for
     * flaw grids, so what a val2disp value means depends on isFlawDetect.
     */
    public static final int VAL2DISP_LAST      =  0;  // Value to display in X,Y grid mode
    public static final int VAL2DISP_COAT      =  1;
    public static final int VAL2DISP_MIN       =  2;
    public static final int VAL2DISP_MAX       =  3;
    
    public static final int VAL2DISP_FSH       =  0;
    public static final int VAL2DISP_DAC       =  1;
    public static final int VAL2DISP_DB        =  2;
    public static final int VAL2DISP_ERS       =  3;
    public static final int VAL2DISP_IR        =  4;
    
    public int    val2disp = VAL2DISP_LAST;
    
    public int    numReads;
    public String nameLog;     // limited to 20 characters
    public String logFirstID;  // limited to 10 characters
    public String logSecondID; // limited to 10 characters
    int    dataXStart;
    int    dataYStart;
    int    dataXEnd;
    int    dataYEnd;
    int    incrDirection;
    long   readingSize;
    long   headerSize;
    /**
     * Cells per row: the X span for a grid log and 1 for a sequential log. Cell index i sits at
     * column i % numCols and row i / numCols.
     */
    public int    numCols;
    public int    startRow;
    public int    startCol;
    
    /**
     * One reading per cell in row-major order. points holds the matching display buttons at the
     * same indexes.
     */
    public ReadingDfx8[] loc;
    
    public String date;
    public String jobName;
    public String jobNote;
    public String operator;
    public String commentOne;
    public String commentTwo;
    public String commentThree;
    public String commentFour;
    
    /**
     * Filled by buildFrame and empty before it, so updateView and showColors do nothing until the
     * frame is built.
     */
    private Vector points = new Vector();
    public boolean normalView = true;
    public java.util.Vector openLocs = new java.util.Vector();

    public JButton closeAllB;
    public JToggleButton zoomB;
    
    public JComboBox value2Display = new JComboBox();
    
    public Main main;
    
    public HeaderFieldsDfx8 headerFields;
    public FooterFieldsDfx8 footerFields;
    public Stats stats = new Stats();
    
    public BreakpointPanelDfx8 breakpointPanel;
    public boolean isColored = false;
        
    /**
     * Reads the file in a fixed order: five single-byte header fields, fixed-width strings,
     * little-endian coordinates and counts, then the header CRC, the comment block with its CRC,
     * and the readings. writeGrid writes the same layout, so any change must be made in both
     * places.
     */
    public GridDfx8(FileInputStream fin, Main currMain) throws Exception
    {
        super(Main.res.getString("LB_Grid"),true,true,true,true);         // Call superclass
        
        main = currMain;
        BinaryFile binaryFile = new BinaryFile(fin);
        // The CRC covers only the bytes read since this reset, so the header check covers exactly
        // the fields read below.
        binaryFile.clearCRC();
        
        // Now read in contents and init fields of this GridDfx8, assuming no errors
        dataLogVersion  = binaryFile.getChar();
        dataLogRevision = binaryFile.getChar();
        magorVersion    = binaryFile.getChar();
        minorRevision   = binaryFile.getChar();
        headerFlags     = binaryFile.getChar();        
        // Bit 7 of the flag byte selects flaw detection, bit 3 sets the DLPlus flag, and the low
        // two bits give the log type. For example, 0x81 gives a flaw-detect grid log.
        isFlawDetect = 0b00000001 == ((headerFlags >> 7) & 0b00000001);
        isDLPlus     = 0b00000001 == ((headerFlags >> 3) & 0b00000001);
        logType      = (headerFlags & 0b00000011);
        
        // String widths are fixed, here 21, 11 and 11, and writeGrid uses the same widths so the
        // file offsets stay aligned.
        nameLog      = binaryFile.getString(21);
        logFirstID   = binaryFile.getString(11);
        logSecondID  = binaryFile.getString(11);
        dataXStart    = binaryFile.getShortIntLitEnd();
        dataYStart    = binaryFile.getShortIntLitEnd();
        dataXEnd      = binaryFile.getShortIntLitEnd();
        dataYEnd      = binaryFile.getShortIntLitEnd();
        incrDirection = binaryFile.getShortIntLitEnd();
        numReads      = binaryFile.getShortIntLitEnd();
        readingSize   = binaryFile.getLongLitEnd();
        headerSize    = binaryFile.getLongLitEnd();

        // The computed CRC is taken before the stored one is read, so the stored value's own bytes
        // are not part of it.
        if (binaryFile.getCRC() != binaryFile.getUnsigneShortLitEnd())
        {
            throw new Exception ("Grid Header CRC error");
        }
        
        // Now read the comment fields, with their own CRC
        binaryFile.clearCRC();
        
        date           = binaryFile.getString(13);
        // A first character of 0xFF marks a field that was never written, which is shown as empty.
        if (date.length()>0 && date.charAt(0) == 0xFF) date = "";
        jobName        = binaryFile.getString(21);
        if (jobName.length()>0 && jobName.charAt(0) == 0xFF) jobName = "";
        jobNote        = binaryFile.getString(21);
        if (jobNote.length()>0 && jobNote.charAt(0) == 0xFF) jobNote = "";
        operator       = binaryFile.getString(21);
        if (operator.length()>0 && operator.charAt(0) == 0xFF) operator = "";
        commentOne = binaryFile.getString(41);
        if (commentOne.length()>0 && commentOne.charAt(0) == 0xFF) commentOne = "";
        commentTwo = binaryFile.getString(41);
        if (commentTwo.length()>0 && commentTwo.charAt(0) == 0xFF) commentTwo = "";
        commentThree = binaryFile.getString(41);
        if (commentThree.length()>0 && commentThree.charAt(0) == 0xFF) commentThree = "";
        commentFour = binaryFile.getString(41);
        if (commentFour.length()>0 && commentFour.charAt(0) == 0xFF) commentFour = "";
        
        // A bad comment CRC is not fatal; the comment fields are just cleared
        int crcCalc = binaryFile.getCRC();
        int crcRead = binaryFile.getUnsigneShortLitEnd();
        if (crcCalc != crcRead)
        {
            System.err.println("-------> Comment field CRC ERROR!");
            System.out.println("CrcRead: " +Integer.toHexString(crcRead) +", CrcCalc is : "+Integer.toHexString(crcCalc));
            
            date           = "";
            jobName        = "";
            jobNote        = "";
            operator       = "";
            commentOne     = "";
            commentTwo     = "";
            commentThree   = "";
            commentFour    = "";
        }

        // Record start coords
        startRow = dataYStart;
        startCol = dataXStart;
        
        // The header's numReads is replaced with a count derived from the coordinates. For
        // example, X 0 to 4 and Y 0 to 9 give 10 * 5 = 50 readings in 5 columns.
        if (logType==GRID_LOG)
        {
	    numReads = 1 + dataYEnd - dataYStart;
	    numReads = numReads * (1 + dataXEnd - dataXStart);
	    numCols  = 1 + dataXEnd - dataXStart;
        }
        else if (logType == SEQUENTIAL_LOG)
        {
	    // A sequential log is one column whose length is the Y span.
	    numReads = 1 + dataYEnd - dataYStart;
	    numCols  = 1;
        }
        else
        {
            throw new Exception ("Invalid LOG type!");
        }

        if (numReads > MAX_NUM_READS)
        {
            throw new Exception ("Out of Memory Error!  Try a smaller GRID!");
        }

        // Each reading constructor reads its own record from the stream in sequence, so readings
        // must be created in index order.
        if (isFlawDetect)
        {
            loc     = new ReadingDfx8[numReads];
            for (int i = 0; i < numReads; i++)
            {
                loc[i] = new ReadingDfx8Flaw(binaryFile,this,i);
            }
        }
        else
        {
            loc     = new ReadingDfx8[numReads];
            for (int i = 0; i < numReads; i++)
            {
                loc[i] = new ReadingDfx8Thick(binaryFile,this,i);
            }
        }
        // Statistics can only be computed after loc is fully filled, because getCurrVal reads
        // every entry.
        stats = stats();
        fin.close();
    }

    /**
     * Copies the edited header and footer text back into the fields. It needs buildFrame to have
     * created headerFields and footerFields first.
     */
    public void updateTextFields()
    {
        jobNote = footerFields.noteT.getText();
        date = headerFields.dateT.getText();
        jobName = headerFields.jobNameT.getText();
        operator = headerFields.operatorT.getText();
        commentOne = headerFields.commentT0.getText();
        commentTwo = headerFields.commentT1.getText();
        commentThree = headerFields.commentT2.getText();
        commentFour = headerFields.commentT3.getText();
        repaint();
    }
    
    /**
     * Builds a blank grid from explicit dimensions and fills every cell with a new flaw reading,
     * whatever isFlawDetect says.
     */
    public GridDfx8(  String  nameLog,                           // Creates a new, empty grid
                      String  jobNote,
                      int     numReads,
                      int     numCols,
                      int     startRow,
                      int     startCol,
                      int     incrDirection,
                      boolean isFlawDetect,
                      Main    currMain                           // parent class reference
                    )
    {
        super(Main.res.getString("LB_Grid"),true,true,true,true); // Call superclass
        
        main = currMain;
        
        this.numReads = numReads;
        this.nameLog  = nameLog;
        this.jobNote  = jobNote;
        this.numCols  = numCols;
        this.startRow = startRow;
        this.startCol = startCol;
        this.incrDirection = incrDirection;
        
        dataXStart = startCol;
        dataYStart = startRow; 
        dataXEnd   = startCol + numCols - 1;
        // The end row comes from the cell count. For example, 20 readings in 5 columns starting at
        // row 0 give dataYEnd 3; integer division drops any partial row.
        dataYEnd   = startRow + (numReads/numCols) - 1;

        readingSize = READING_SIZE;
        headerSize = HEADER_COMMENT_SIZE;
        
        this.isFlawDetect = isFlawDetect;
        // Init header and footer fields
        jobName       = "";
        date          = "";
        operator      = "";
        commentOne    = "";
        commentTwo    = "";
        commentThree  = "";
        commentFour   = "";
        
        // Init reading array to new reading
        loc     = new ReadingDfx8Flaw[numReads];
        for (int i = 0; i < numReads; i++)
        {
            loc[i] = new ReadingDfx8Flaw(this,i);
        }
        stats = stats();
    }

    /**
     * Writes the header, the comment block and then every reading, in the same order and widths
     * the reading constructor expects. Each block is closed by a CRC of the bytes written since
     * the last clearCRC.
     */
    public void  writeGrid(FileOutputStream fOut) throws Exception
    {
        // Picks up any edits from the text fields first, so the comment block saves what is on
        // screen.
        updateTextFields();
        
        BinaryFile binaryFile = new BinaryFile(fOut);
        binaryFile.clearCRC();
        
        dataLogVersion  = DATA_LOG_VER;
        dataLogRevision = DATA_LOG_REV;
        magorVersion    = DFX_MAGOR_VER;
        minorRevision   = DFX_MINRO_VER;
        
        binaryFile.putChar((char) dataLogVersion);
	binaryFile.putChar((char) dataLogRevision);
	binaryFile.putChar((char) magorVersion);
	binaryFile.putChar((char) minorRevision);
        binaryFile.putChar((char) headerFlags);        
        
        binaryFile.putString(nameLog, 21);
        binaryFile.putString(logFirstID, 11);
        binaryFile.putString(logSecondID, 11);
        binaryFile.putShortIntLitEnd(dataXStart);
        binaryFile.putShortIntLitEnd(dataYStart);
        binaryFile.putShortIntLitEnd(dataXEnd);
        binaryFile.putShortIntLitEnd(dataYEnd);
        binaryFile.putShortIntLitEnd(incrDirection);
        binaryFile.putShortIntLitEnd(numReads);
        binaryFile.putLongLitEnd(readingSize);
        binaryFile.putLongLitEnd(headerSize);
        // The header CRC is written as a little-endian short right after the fields it covers,
        // matching the check on load.
        binaryFile.putShortIntLitEnd(binaryFile.getCRC());
        
        binaryFile.clearCRC();
        
        binaryFile.putString(date,13);
	binaryFile.putString(jobName,21);
	binaryFile.putString(jobNote,21);
	binaryFile.putString(operator,21);
        
        binaryFile.putString(commentOne,41);
        binaryFile.putString(commentTwo,41);
        binaryFile.putString(commentThree,41);
        binaryFile.putString(commentFour,41);
        
        binaryFile.putShortIntLitEnd(binaryFile.getCRC());
        
        // Each reading is handed its own index and writes its record in cell order, which is the
        // order the reading constructor reads them back.
        for (int i = 0; i < numReads; i++)  // write all readings
        {
            loc[i].outpuDfx8Reading(binaryFile,i);
        }
    }
    
    /**
     * Lays the sheet out as label and value pairs in rows 0 to 10, a title in row 12, column
     * letters in row 13 from column 1, and row numbers in column 0 from row 14. Cell i goes to row
     * 14 + i / numCols, column 1 + i % numCols.
     */
    public void writeExcel(FileOutputStream fout)
    {
        Excel excel = new Excel();
        excel.setOutFile(fout);
        
        updateTextFields();
        
        excel.writeHeader();
        
        excel.writeString(0, 0, Main.res.getString("LB_Grid_Name"));
        excel.writeString(0, 1, nameLog);
        excel.writeString(1, 0, Main.res.getString("LB_Note"));
        excel.writeString(1, 1, jobNote);
        excel.writeString(3, 0, Main.res.getString("LB_Job_Name"));
        excel.writeString(3, 1, headerFields.jobNameT.getText());
        
        excel.writeString(4, 0, Main.res.getString("LB_Date"));
        excel.writeString(4, 1, headerFields.dateT.getText());
        excel.writeString(5, 0, Main.res.getString("LB_Operator"));
        excel.writeString(5, 1, headerFields.operatorT.getText());
        excel.writeString(6, 0, Main.res.getString("LB_Comments"));
        excel.writeString(7, 1, headerFields.commentT0.getText());
        excel.writeString(8, 1, headerFields.commentT1.getText());
        excel.writeString(9, 1, headerFields.commentT2.getText());
        excel.writeString(10, 1, headerFields.commentT3.getText());
        
        excel.writeString(12, 0, Main.res.getString("LB_Grid_Readings"));
        
        // Integer division, so any readings past the last full row are not exported.
        int rows = numReads / numCols;
        
        for (int col=0; col < numCols; col++)
        {
            excel.writeString(13, col+1, formatX(col));
        }
        
        for (int row=0; row < rows; row++)
        {
            excel.writeString(row+14, 0, formatY(row));
        }
        
        for (int row=0; row < rows; row++)
        {
            for (int col=0; col < numCols; col++)
            {
                excel.writeString(row+14, col+1, cellText(col + row*numCols));
            }
        }
        
        excel.writeTrailer();
        excel.close();
    }

    /**
     * Writes the same label and value lines as writeExcel, then a grid whose first column holds
     * the row labels.
     */
    public void writeCsv(FileOutputStream fout)
    {
        Csv csv = new Csv();
        csv.setOutFile(fout);
        
        updateTextFields();
        
        csv.writeString(Main.res.getString("LB_Grid_Name"));
        csv.writeString(nameLog);
        csv.nextLine();
        csv.writeString(Main.res.getString("LB_Note"));
        csv.writeString(jobNote);
        csv.nextLine();
        csv.writeString(Main.res.getString("LB_Job_Name"));
        csv.writeString(headerFields.jobNameT.getText());
        csv.nextLine();
        
        csv.writeString(Main.res.getString("LB_Date"));
        csv.writeString(headerFields.dateT.getText());
        csv.nextLine();
        csv.writeString(Main.res.getString("LB_Operator"));
        csv.writeString(headerFields.operatorT.getText());
        csv.nextLine();
        
        csv.writeString(Main.res.getString("LB_Comments"));
        csv.nextLine();
        csv.writeString(headerFields.commentT0.getText());
        csv.nextLine();
        csv.writeString(headerFields.commentT1.getText());
        csv.nextLine();
        csv.writeString(headerFields.commentT2.getText());
        csv.nextLine();
        csv.writeString(headerFields.commentT3.getText());
        csv.nextLine();
        
        csv.nextLine();
        csv.writeString(Main.res.getString("LB_Grid_Readings"));        
        csv.nextLine();
        
        int rows = numReads / numCols;
        
        // Blank corner cell, so the column letters line up over the reading columns rather than
        // the row labels.
        csv.writeString(" ");
        
        for (int col=0; col < numCols; col++)
        {
            csv.writeString(formatX(col));
        }
        csv.nextLine();
        
        for (int row=0; row < rows; row++)
        {
            csv.writeString(formatY(row));
            for (int col=0; col < numCols; col++)
            {
                // Text that parses as a double is written as a number. Anything else, such as a
                // deleted or out-of-range label, falls into the catch and is written as text.
                try
                {
                    // Numeric readings are written as numbers, anything else as text
                    Double.parseDouble(cellText(col + row*numCols));
                    csv.writeFloat(cellText(col + row*numCols));
                }
                catch (NumberFormatException e)
                {
                    csv.writeString(cellText(col + row*numCols));
                }
            }
            csv.nextLine();
        }
        csv.close();
    }    
    
    /**
     * Builds the whole window: absolutely positioned cell buttons in a scroll pane, header and
     * footer panels, and a close listener chosen by grid kind. It then calls updateView to fill in
     * the cell text.
     */
    public JInternalFrame buildFrame()
    {        
        JPanel viewport = new JPanel();
        
        JLabel noteL = new JLabel(Main.res.getString("LB_Note"), null, SwingConstants.RIGHT);
        Font f = new Font(noteL.getFont().getName(), noteL.getFont().getStyle(), noteL.getFont().getSize()-2);
        noteL.setFont(f);
        // Cuts the note at its first NUL character, so only the text before it is shown.
        if (-1!=jobNote.indexOf(0))
        {
            jobNote = jobNote.substring(0, jobNote.indexOf(0));
        }
        JTextField noteT = new JTextField(jobNote);
        noteT.setHorizontalAlignment(JTextField.RIGHT);
        noteT.setEditable(false);
        noteT.setFont(f);
        
        noteL.setToolTipText(Main.res.getString("TT_note"));
        noteT.setToolTipText(Main.res.getString("TT_note"));
        
        JLabel autoIncL = new JLabel(Main.res.getString("LB_Auto_Inc"), null, SwingConstants.RIGHT);
        autoIncL.setFont(f);
        JTextField autoIncT = new JTextField(autoIncType());
        autoIncT.setHorizontalAlignment(JTextField.RIGHT);
        autoIncT.setEditable(false);
        autoIncT.setFont(f);

        autoIncL.setToolTipText(Main.res.getString("TT_autoInc"));
        autoIncT.setToolTipText(Main.res.getString("TT_autoInc"));        

        // Finish adding helpful information to Grid View      
        if (isFlawDetect)
        {
            value2Display.addItem("% FSH");
            value2Display.addItem("% DAC");
            value2Display.addItem("DB DAC");
            value2Display.addItem("ERS DGS");
            value2Display.addItem("IR AWS");
        }        
        else
        {
            value2Display.addItem("Matl Read");
            value2Display.addItem("Coat Read");
            value2Display.addItem("Min Read");
            value2Display.addItem("Max Read");                
        }
        
        // With no layout manager, each cell's setBounds below fixes its position.
        viewport.setLayout(null);
        if (loc != null)
        {            
            for (int i = 0; i < numReads; i++)
            {
                Dfx8ThicknessPoint tp = null;
                if (isFlawDetect)
                {
                    // The initial text is replaced by updateView at the end of this method.
                    tp = new Dfx8ThicknessPoint(String.valueOf(loc[i].fullScreen), loc[i].fullScreen);
                }
                else
                {
                    tp = new Dfx8ThicknessPoint(Main.formatLength(loc[i].dispThickness), loc[i].dispThickness);
                }
                
                points.add(tp);
                if (loc[i].isDeleted)
                {
                    tp.setDeleted();
                    tp.setToolTipText(Main.res.getString("TT_deleted_reading"));
                }
                else tp.setToolTipText(Main.res.getString("TT_detail"));

                // Row-major placement. For example, with 5 columns, cell 7 goes to x = 2 * 80 =
                // 160 and y = 1 * 18 = 18.
                tp.setBounds( (i     % numCols) * CELL_WIDTH,
                              (i / numCols) * CELL_HEIGHT,
                                    CELL_WIDTH,
                                    CELL_HEIGHT
                            );
                tp.setBackground(Color.white);
                // Clicking a cell is handled by its own reading object.
                tp.addActionListener(loc[i]);
                
                viewport.add(tp);
                tp.setEnabled(!loc[i].isDeleted);
            }
        }
               
        // The preferred size matches the normal cell size, so the scroll bars cover the whole
        // grid.
        viewport.setPreferredSize(new Dimension( numCols * CELL_WIDTH, CELL_HEIGHT * numReads / numCols));

        JScrollPane sp = new JScrollPane(viewport, 
                                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        JScrollBar vsb = sp.getVerticalScrollBar();
        vsb.setUnitIncrement(9);
        
        JScrollBar hsb = sp.getHorizontalScrollBar();
        hsb.setUnitIncrement(40);
        
        sp.setViewportBorder(BorderFactory.createEtchedBorder());
        
        // Grid logs get letter and number headers. Sequential logs get an empty column header and
        // a sequence label down the side.
        if (logType == GRID_LOG) 
        {
            sp.setColumnHeaderView(new Dfx8XLabel(this));
            sp.setRowHeaderView(new Dfx8YLabel(this));
        }
        else if (logType == SEQUENTIAL_LOG)
        {
            sp.setColumnHeaderView(new JLabel());
            sp.setRowHeaderView(new Dfx8SeqLabel(this));
        }

        // The name is trimmed at its first NUL here, so the title and getFileName show the trimmed
        // name from now on.
        if (-1!=nameLog.indexOf(0))
        {
            nameLog = nameLog.substring(0, nameLog.indexOf(0));
        }
        setTitle(Main.res.getString("LB_Grid") +nameLog);
        setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
        setBounds(20*numOpenGrids, 20*numOpenGrids, 628, 450);
        
        // Cascade new grid frames, wrapping after a few
        numOpenGrids++;
        // Once the counter passes 6 it goes back to 0, so new frames are offset by 0 to 120 pixels
        // before starting again at the corner.
        if(numOpenGrids>6) numOpenGrids=0;
        
        setVisible(true);
                
        JPanel contentPanel = (JPanel) this.getContentPane();
        contentPanel.setLayout(new BorderLayout());
        
        contentPanel.add(sp,BorderLayout.CENTER);
        
        // The header and footer panels are created only here, and updateTextFields and the save
        // methods depend on them.
        headerFields = new HeaderFieldsDfx8(this);
        contentPanel.add(headerFields,BorderLayout.NORTH);
        
        footerFields = new FooterFieldsDfx8(this);
        contentPanel.add(footerFields,BorderLayout.SOUTH);
        
        if (isFlawDetect)
        {
            this.addInternalFrameListener( new Dfx8FlawGridCloser(this));
        }
        else
        {
            this.addInternalFrameListener( new Dfx8ThickGridCloser(this));            
        }
        
        updateView();
        
        return (JInternalFrame)this;
    } // End BuildFrame for GridDfx8 objects
    
    /**
     * Colors each cell from breakpointPanel, which must be set before colors are turned on. Points
     * and loc share indexes, so cell i is colored from reading i.
     */
    public void showColors(boolean showColors)
    {
        int i,j;
        double d;
        isColored = showColors;        
        ReadingDfx8Flaw r;
        Dfx8ThicknessPoint p;
        
        for (i=0; i< points.size(); i++)
        {
            p = (Dfx8ThicknessPoint)points.elementAt(i);
            
            if (isFlawDetect)
            {
                 r = (ReadingDfx8Flaw)loc[i];
                 d = r.value4Stats();
            }
            else
            {
                d = getCurrVal(i);
            }
            
            // -10000 marks an obstruction. Anything below -100000, such as DELETED_VAL, or a
            // deleted reading has no value to color. These stay white.
            if (d == -10000.0 || d < -100000.0 || loc[i].isDeleted)
            {
                p.setBackground(Color.white);
            }
            else
            {
               if (isColored)
               {
                   p.setBackground(breakpointPanel.colors[0]);
                   // The last index j from 0 to 5 whose breakpoint is above the scaled value wins,
                   // and colors[0] is used if none is. For example, with vals 10, 8, 6, 4, 2, 0
                   // and a scaled value of 5, j = 0, 1 and 2 match, so colors[2] is used.
                   for (j = 0; j < 6; j++)
                   {
                       if (Main.factor * d < breakpointPanel.vals[j])
                       {
                            p.setBackground(breakpointPanel.colors[j]);
                       }
                   }
               }
               else
               {
                   p.setBackground(Color.white);
               }
            }
        }
    }
    
    public double getMatlVal(int i)
    {
        return loc[i].dispThickness;
    }
    
    /**
     * Only measure modes 1 and 4 carry a coating value; any other mode returns DELETED_VAL, which
     * falls outside the statistics window.
     */
    public double getCoatVal(int i)
    { 
        switch(loc[i].measureMode)
        {
            case 1:
            case 4:
                return loc[i].coatingThickness;
            default:
                return DELETED_VAL;
        }
    }
    
    public double getMaxVal(int i)
    {
        if (loc[i].scanModeOn)
        {
            return loc[i].maxThickness;
        }
        else
        {
            return DELETED_VAL;
        }
    }
    
    public double getMinVal(int i)
    {
        if (loc[i].scanModeOn)
        {
            return loc[i].minThickness;
        }
        else
        {
            return DELETED_VAL;
        }
    }
            
    /**
     * Chooses the value that display, statistics and coloring use. Flaw grids always use the
     * reading's own statistic value; thickness grids choose by val2disp.
     */
    public double getCurrVal(int i)
    {
        if (isFlawDetect)
        {
            ReadingDfx8Flaw r = (ReadingDfx8Flaw)loc[i];
            return r.value4Stats();
        }
        
        switch (val2disp)
        {        	
	case (VAL2DISP_LAST):
            // In measure mode 4 the material value is replaced by OVERRANGE, so stats counts that
            // cell as cleared.
            if (loc[i].measureMode != 4)
            {
                return loc[i].dispThickness;
            }
            else
            {
                return OVERRANGE;
            }

	case (VAL2DISP_COAT):            
            switch(loc[i].measureMode)
            {
                case 1:
                case 4:
                    return loc[i].coatingThickness;
                default:
                    return OVERRANGE;
            }
 
	case (VAL2DISP_MIN):
            // Min and max exist only when scan mode was on; otherwise OVERRANGE keeps the cell out
            // of the statistics.
            if(loc[i].scanModeOn && loc[i].measureMode != 4)
            {
                return loc[i].minThickness;
            }
            else
            {
                return OVERRANGE;
            }

	case (VAL2DISP_MAX):
            if(loc[i].scanModeOn && loc[i].measureMode != 4)
            {
                return loc[i].maxThickness;
            }
            else
            {
                return OVERRANGE;
            }

        default:
            return loc[i].dispThickness;
        }
    }
    
    /**
     * A cell's text as the grid window shows it: the flaw reading's own value, or the length.
     */
    public String cellText(int i)
    {
        if (isFlawDetect)
        {
            return ((ReadingDfx8Flaw)loc[i]).readingValue(false);
        }
        return Main.formatLength(getCurrVal(i));
    }

    /**
     * A statistic as the stat panel shows it: in the flaw format, or as a length.
     */
    public String statText(double value)
    {
        return isFlawDetect ? valueFormat(value) : Main.formatLength(value);
    }

    /**
     * FSH and DAC share the percentage formatter. ERS and any other value give "---".
     */
    public String valueFormat(double value)
    {
        if (val2disp == VAL2DISP_FSH)
        {
            return ReadingDfx8Flaw.fsh(value);
        }
        else if (val2disp == VAL2DISP_DAC)
        {
            return ReadingDfx8Flaw.fsh(value);
        }             
        else if (val2disp == VAL2DISP_DB)
        {
            return ReadingDfx8Flaw.dB(value);
        }             
        else if (val2disp == VAL2DISP_IR)
        {
            return ReadingDfx8Flaw.indicationRating(value);
        }                
        else return "---";
    }
    
    /**
     * Sorts each cell into one of three groups: obstructions, cleared cells (deleted or beyond
     * plus or minus 100000), or counted readings, which add to the sum, the sum of squares, and
     * the min and max.
     */
    public Stats stats()
    {
        Stats stats1 = new Stats();
        
        double x;
        double squared = 0;
        
        for (int i=0; i<numReads; i++)
        {
            x = getCurrVal(i);
            
            if (x == -10000.0)
            {
                stats1.numObstructs++;
            }
            else if (x > 100000 || x < -100000 || loc[i].isDeleted)
            {
                stats1.numClears++;
            }
            else
            {
                stats1.numReads++;
                stats1.mean += x;
                squared += x*x;
                
                if (x > stats1.max) stats1.max = x;
                if (x < stats1.min) stats1.min = x;
            }          
        }
        if (stats1.numReads > 0)
        {
            // Compute Std Dev
            stats1.stdDev = Math.sqrt(
                    (stats1.numReads*squared-(stats1.mean*stats1.mean)
                    )/(stats1.numReads*stats1.numReads));
        }
        // Turns the sum into the mean after the deviation step, which needs the raw sum. With no
        // counted readings this divides by zero and gives NaN.
        stats1.mean /= (double)stats1.numReads;
        return stats1;
    }

    /**
     * Maps incrDirection 0 to 4 to none, north, east, south or west; any other value shows the
     * error string.
     */
    public String autoIncType()
    {
        switch (incrDirection)
        {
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
        
    public String formatSeq(int i)
    {
        return ReadingDfx8.getThisID(i,this);
    }
    
    /**
     * One-based row label offset by startRow. For example, startRow 0 and j 0 give "1".
     */
    public String formatY(int j)
    {
        return Integer.toString(j + startRow+1);
    }

    /**
     * Column letters offset by startCol: 0 to 25 give A to Z, and from 26 the letter is doubled.
     * For example, 27 gives "BB".
     */
    public String formatX(int i)
    {
        char c;
        i += startCol;
        
        if (i>=26)
        {
            i = i - 26;
            c = (char)(i+65);
            return Character.toString(c)+Character.toString(c);
        }
        c = (char)(i+65);
        return Character.toString(c);
    }
    
    /**
     * Redraws every cell in place. Normal view shows the text in 80 by 18 cells; compact view
     * clears the text and packs the cells into 18 by 18 squares.
     */
    public void updateView()
    {
        Dfx8ThicknessPoint tp;
        
        for (int i = 0; i < points.size(); i++)
        {
	    tp = (Dfx8ThicknessPoint)points.elementAt(i);
            if (normalView)
            {
                // Deleted cells keep their deleted look and never get a reading value.
                if (loc[i].isDeleted)
                {
                    tp.setDeleted();
                }
                else
                {
                    tp.setText(cellText(i));
                }
		tp.setBounds( (i % numCols)* CELL_WIDTH,
                              (i / numCols) * CELL_HEIGHT,
                              CELL_WIDTH,
                              CELL_HEIGHT
                            );
            }
            else
            {
                tp.setText("");
                tp.setBounds( (i % numCols)* MINI_CELL_WIDTH,
                              (i / numCols) * MINI_CELL_HEIGHT,
                              MINI_CELL_WIDTH,
                              MINI_CELL_HEIGHT
                            );
            }
        }
    }
    
    /**
     * Returns the log name, which is NUL-trimmed only after buildFrame has run.
     */
    public String getFileName() { return nameLog; }
    
}  // End class GridDfx8
