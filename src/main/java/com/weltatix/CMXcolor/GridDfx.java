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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class GridDfx
   extends JInternalFrame
   implements ShowDataFile
{
   private static final long serialVersionUID = 1L;
   public static final int CELL_HEIGHT = 18;
   public static final int CELL_WIDTH = 80;
   public static final int MINI_CELL_HEIGHT = 18;
   public static final int MINI_CELL_WIDTH = 18;
   public static final int MAX_NUM_READS = 5000;
   public static final double    DELETED_VAL = -6e38;
   public static final double    OVERRANGE   =  6e38;
   public static int numOpenGrids = 0;

   // All the flags
   public int flags;
   public boolean isFlawDetect;
   public boolean saveGraphics;

   // THe logType can be one of the following:
   public static final int SEQUENTIAL_LOG = 0;  // T-gauge log
   public static final int GRID_LOG = 1;  // CMX Grid log
   public int logType;

   // A choice field for the user to choose which value gets displayed in the readings:
   public static final int VAL2DISP_LAST = 0;
   public static final int VAL2DISP_COAT = 1;
   public static final int VAL2DISP_MIN  = 2;
   public static final int VAL2DISP_MAX  = 3;
   public static final int VAL2DISP_FSH = 0;
   public static final int VAL2DISP_DAC = 1;
   public static final int VAL2DISP_DB  = 2;
   public static final int VAL2DISP_ERS = 3;
   public static final int VAL2DISP_IR  = 4;
   public int val2disp = VAL2DISP_LAST;

   public int numReads;

   // Info about the log:
   public String nameLog;  // Max 21 characters
   public String note;   // Max 21 characters

   // Header fields
   public String logFirstID;    // They must both be 11 chars or less
   public String logSecondID;

   public String jobName;    // Max 21 characters
   public String date;       // Max 13 characters
   public String operator;   // Max 21 characters

   public String commentOne;   // Max 41 characters
   public String commentTwo;   // Max 41 characters
   public String commentThree; // Max 41 characters
   public String commentFour;  // Max 41 characters

   // Stored as read from the file and written back when saving.
   // Note that this is not the same as the grid dimensions!
   int dataXStart;
   int dataYStart;
   int dataXEnd;
   int dataYEnd;

   // Arc readings in the grid can be either horizontal or vertical.
   // When the next reading is taken, the program needs to increment in either
   // X or Y (+ or -) in order to know the position of the next reading:
   int incrDirection;

   // Version of the grid file that was read:
   int dataLogVersion;

   public int numCols;
   public int startRow;  // These values are misleading.  They don't represent
   public int startCol;  // the first row or first col of the grid;

   public ReadingDfx loc[];

   private Vector points = new Vector();

   public boolean normalView = true;
   public Vector openLocs = new Vector();
   public JComboBox value2Display = new JComboBox();

   // A reference to the main application.
   public Main main;

   // The grids have internal panels.
   public HeaderFieldsDfx   headerFields;
   public FooterFieldsDfx   footerFields;
   public Stats stats = new Stats();
   public BreakpointPanelDfx breakpointPanel;
   public boolean isColored = false;

   //----------------------------------------------------
   public GridDfx(FileInputStream theStream, Main main)
    throws Exception
   {
      // Loads a grid file: a graphic record count, a CRC-checked header block, a CRC-checked text
      // block, 229 padding bytes, then one record per reading. Any header error, unknown log type
      // or oversized grid throws, leaving no usable grid.
      super(Main.res.getString("LB_Grid"), true, true, true, true);
      this.main = main;

      BinaryFile theBinaryFile = new BinaryFile(theStream);
      // number of graphic records, not needed here
      theBinaryFile.getUnsignedInt();
      // The CRC is cleared after the graphic record count, so the header CRC covers the flags
      // through incrDirection only.
      theBinaryFile.clearCRC();

      // Bit 7 selects flaw detection, bits 0-1 the log type and bit 2 saveGraphics. The whole word
      // is kept in flags so writeGrid can write back bits that are not decoded here.
      flags = theBinaryFile.getChar();
      isFlawDetect = (1 == (1 & (flags >> 7)));
      logType = (flags & 3);
      saveGraphics = (1 == (1 & (flags >> 2)));

      nameLog = theBinaryFile.getString( 21 );
      note = theBinaryFile.getString( 21 );

      logFirstID = theBinaryFile.getString( 11 );
      logSecondID = theBinaryFile.getString( 11 );
      // writeGrid always writes version 1, whatever was read here.
      dataLogVersion = theBinaryFile.getChar();

      dataXStart = theBinaryFile.getInt();
      dataYStart = theBinaryFile.getInt();
      dataXEnd   = theBinaryFile.getInt();
      dataYEnd   = theBinaryFile.getInt();
      incrDirection = theBinaryFile.getInt();

      // A header CRC mismatch aborts the load.
      int headerStringCRC = theBinaryFile.getCRC();
      long fileHeaderStringCRC = theBinaryFile.getUnsignedInt();
      if (headerStringCRC != fileHeaderStringCRC)
         throw new Exception ("Grid Header CRC error");

      theBinaryFile.clearCRC();
      date = theBinaryFile.getString( 13 );
      // A field whose first character is 0xFF is treated as empty.
      if (date.length() > 0 && date.charAt(0) == (char)0xFF)
         date = "";

      jobName = theBinaryFile.getString( 21 );
      if (jobName.length() > 0 && jobName.charAt(0) == (char)0xFF)
         jobName = "";

      operator = theBinaryFile.getString( 21 );
      if (operator.length() > 0 && operator.charAt(0) == (char)0xFF)
         operator = "";

      commentOne = theBinaryFile.getString( 41 );
      if (commentOne.length() > 0 && commentOne.charAt(0) == (char)0xFF)
         commentOne = "";
      commentTwo = theBinaryFile.getString( 41 );
      if (commentTwo.length() > 0 && commentTwo.charAt(0) == (char)0xFF)
         commentTwo = "";
      commentThree = theBinaryFile.getString( 41 );
      if (commentThree.length() > 0 && commentThree.charAt(0) == (char)0xFF)
         commentThree = "";
      commentFour = theBinaryFile.getString( 41 );
      if (commentFour.length() > 0 && commentFour.charAt(0) == (char)0xFF)
         commentFour = "";

      int commentCRCfield = theBinaryFile.getCRC();
      long commentCRCfieldFromFile = theBinaryFile.getUnsignedInt();
      // Unlike the header, a bad text-block CRC does not abort; all text fields are blanked and
      // loading continues.
      if (commentCRCfield != commentCRCfieldFromFile)
      {
         System.err.println ("-------> Comment field CRC ERROR!");

         // we'll reset the comment fields to blanks.
         date = "";
         jobName = "";
         operator = "";
         commentOne = "";
         commentTwo = "";
         commentThree = "";
         commentFour = "";
      }

      // Skip the 229 padding characters before the thickness (or flaw) data.
      for (int i = 0; i < 229; i++)
         theBinaryFile.getChar();
      //--------------------------------------------------------------------

      // Set the numReads, numCols variables
      startRow = dataYStart;
      startCol = dataXStart;
      if ( logType == 1)   // grid
      {
         // Both ends are inclusive. For example, X 0..9 and Y 0..4 give 10 columns, 5 rows and 50
         // readings. A sequential log is one column of the Y span.
         numReads = (dataYEnd - dataYStart + 1) * (dataXEnd - dataXStart + 1);
         numCols = (dataXEnd - dataXStart + 1);
      }
      else if (logType == 0)  // sequential
      {
         numReads = ( dataYEnd - dataYStart + 1);
         numCols = 1;
      }
      else
      {
         throw new Exception( "Invalid LOG type!" );
      }

      // If there's more than MAX_NUM_READS number of readings,
      // then we won't bother reading it into memory.
      if ( numReads > MAX_NUM_READS )
      {
         // The check runs before any reading array is allocated.
         throw new Exception( "Out of Memory Error!  Try a smaller GRID!" );
      }

      // All common attributes have been read.  Here we read either a flaw
      // detection grid or thickness grid, depending on the file.
      // We must decide the type of structure at run time.
      if (isFlawDetect)
      {
         // Records are read in index order. Index i is row-major: column i % numCols, row i /
         // numCols.
         loc = new ReadingDfx[numReads];
         for (int i = 0; i < numReads; i++)
         {
            loc[i] = new ReadingDfxFlaw( theBinaryFile, this, i );
         }
      }
      else
      {
         loc = new ReadingDfx[numReads];
         for (int i = 0; i < numReads; i++)
         {
            loc[i] = new ReadingDfxThick( theBinaryFile, this, i );
         }
      }

      // Now fill in the stats fields.
      stats = stats();

      // The stream is closed here only after every reading has been read.
      theStream.close();
   }

   /**
    * Copies the edited text back into the fields. headerFields and footerFields are created in
    * buildFrame, so that must have run first.
    */
   public void updateTextFields()
   {
      note      = footerFields.noteT.getText();

      date       = headerFields.dateT.getText();
      jobName    = headerFields.jobNameT.getText();
      operator   = headerFields.operatorT.getText();
      commentOne = headerFields.commentT0.getText();
      commentTwo = headerFields.commentT1.getText();
      commentThree = headerFields.commentT2.getText();
      commentFour = headerFields.commentT3.getText();
         
      this.repaint();
   }

   //-------------------------------------------------------------------------
   // Create a grid from scratch, without using a file
   public GridDfx
   ( String nameLog, String note, int numReads, int numCols, int startRow, int startCol, 
     int incrDirection, boolean isFlawDetect, Main main)
   {
      // Builds an empty grid. flags stays 0, so logType is SEQUENTIAL_LOG and saveGraphics is
      // false unless set afterwards.
      super( Main.res.getString( "LB_Grid" ), true, true, true, true);

      this.main = main;
      this.numReads = numReads;
      this.nameLog = nameLog;
      this.note = note;
      this.numCols = numCols;
      this.startRow = startRow;
      this.startCol = startCol;
      this.incrDirection = incrDirection;

      this.dataXStart = startCol;
      this.dataYStart = startRow;
      this.dataXEnd = startCol + numCols - 1;
      // Integer division drops a partial row. For example, numReads 50, numCols 10 and dataYStart
      // 2 give dataYEnd 6, which is 5 rows.
      this.dataYEnd = ( ( numReads / numCols ) + dataYStart - 1 );
      this.isFlawDetect = isFlawDetect;
   
      jobName = "";
      date = "";
      operator = "";
      commentOne = "";
      commentTwo = "";
      commentThree = "";
      commentFour = "";

      if (isFlawDetect)
      {
         // The array's runtime type is the subclass, so storing the other reading type in it
         // throws ArrayStoreException.
         loc = new ReadingDfxFlaw[ numReads ];

         for (int i = 0; i < numReads; ++i)
         {
            loc[ i ] = new ReadingDfxFlaw( this, i );
         }
      }
      else
      {
         loc = new ReadingDfxThick[ numReads ];

         for (int i = 0; i < numReads; ++i)
         {
            loc[ i ] = new ReadingDfxThick( this, i );
         }
      }

      // Fill in the stats fields.
      stats = stats();
   }

   //-------------------------------------------------------------------------
   public void writeGrid (FileOutputStream theStream)
   throws Exception
   {
      // Writes the same layout the file constructor reads.
      BinaryFile outStream = new BinaryFile( theStream );

      // just in case anything was updated
      updateTextFields();

      // Do file writing here
      int numGraphicBytes;
      // Without saved graphics the count is numReads / 26 rounded up. For example, 50 reads give
      // (50 + 25) / 26 = 2.
      if ( saveGraphics  )
      {
         numGraphicBytes = numReads;
      }
      else
      {
         numGraphicBytes = (  (numReads + 25) / 26 );
      }
      outStream.putInt( numGraphicBytes );

      // As when reading, the count stays outside the header CRC.
      outStream.clearCRC();

      // All this data was saved from the original read:
      outStream.putChar((char)(flags & 0xffff));  // store the full word of info
      outStream.putString( nameLog, 21 );
      outStream.putString( note, 21 );

      outStream.putString( logFirstID, 11 );
      outStream.putString( logSecondID, 11 );

      // here we hard-wire version 1:
      outStream.putChar( ( char )1 );

      outStream.putInt( dataXStart );
      outStream.putInt( dataYStart );
      outStream.putInt( dataXEnd   );
      outStream.putInt( dataYEnd   );
      outStream.putInt( incrDirection );

      // Write the file CRC and reset
      outStream.putInt( outStream.getCRC() );
      outStream.clearCRC();

      // Write out all the textfields.
      outStream.putString( date, 13 );
      outStream.putString( jobName, 21 );
      outStream.putString( operator, 21 );
      outStream.putString( commentOne, 41 );
      outStream.putString( commentTwo, 41);
      outStream.putString( commentThree, 41);
      outStream.putString( commentFour, 41 );
      outStream.putInt( outStream.getCRC() );

      // These 229 bytes match the padding the file constructor skips.
      for (int i = 0; i < 229; i++)
         outStream.putChar( ( char )0xff );

      // Doesn't do the screen position:
      for ( int i = 0; i < numReads; i++ )
      {
         // Readings are written in the same index order they are read.
         loc[ i ].outputReading( outStream, i );
      }

      // check how many bytes were output for the readings
      if (!saveGraphics)
      {
         // Pads the unused slots of the last 26-reading block. With 50 reads, 2 * 26 - 50 = 2
         // slots of 20 bytes each are written, then the fixed 8 bytes.
         for ( int i = 0; i < ( numGraphicBytes * 26 ) - numReads; i++ )
         {
            // do 20 for status and 0 for screen position
            for ( int j = 0; j < 20; j++ )
            {
               outStream.putChar( ( char ) 0xff );
            }
         }

         for ( int i = 0; i < 8; i++ )
         {
            outStream.putChar( ( char ) 0xff );
         }
      }
   }

   /**
    * Sheet layout: name and note in rows 0-1, job, date and operator in rows 3-5, comments in rows
    * 7-10, column letters in row 13, and readings from row 14 with row numbers in column 0. Header
    * text is taken from headerFields, so buildFrame must have run.
    */
   public void writeExcel (FileOutputStream theStream)
   {
      Excel theExcel = new Excel();
      theExcel.setOutFile(theStream);

      // just in case anything was updated
      updateTextFields();

      theExcel.writeHeader();

      theExcel.writeString( 0, 0, Main.res.getString( "LB_Grid_Name" ) );
      theExcel.writeString( 0, 1, nameLog );
      theExcel.writeString( 1, 0, Main.res.getString( "LB_Note" ) );
      theExcel.writeString( 1, 1, note );

      theExcel.writeString( 3, 0, Main.res.getString( "LB_Job_Name" ) );
      theExcel.writeString( 3, 1, headerFields.jobNameT.getText() );

      theExcel.writeString( 4, 0, Main.res.getString( "LB_Date" ) );
      theExcel.writeString( 4, 1, headerFields.dateT.getText() );

      theExcel.writeString( 5, 0, Main.res.getString( "LB_Operator" ) );
      theExcel.writeString( 5, 1, headerFields.operatorT.getText() );

      theExcel.writeString( 6, 0, Main.res.getString( "LB_Comments" ) );
      theExcel.writeString( 7, 1, headerFields.commentT0.getText() );
      theExcel.writeString( 8,1, headerFields.commentT1.getText() );
      theExcel.writeString( 9,1, headerFields.commentT2.getText() );
      theExcel.writeString( 10,1, headerFields.commentT3.getText() );
      
      theExcel.writeString( 12,0, Main.res.getString( "LB_Grid_Readings" ) );
      int numRows = ( numReads/numCols );
      for ( int i = 0; i < numCols; i++ )
         theExcel.writeString( 13, i + 1, formatX( i ) );

      for ( int i = 0; i < numRows; i++ )
         theExcel.writeString( 14 + i, 0, formatY( i ) );

      for ( int i = 0; i < numRows; i++ )
      {
         for ( int j = 0; j < numCols; j++ )
         {
            // Each cell holds the value selected by val2disp, at row-major index j + i * numCols.
            theExcel.writeString( 14 + i, 1 + j, cellText( j + i * numCols ) );
         }
      }

      theExcel.writeTrailer();
      theExcel.close();
   }

   public void writeCsv (FileOutputStream theStream)
   {
      Csv theCsv = new Csv();
      theCsv.setOutFile(theStream);

      // just in case anything was updated
      updateTextFields();

      theCsv.writeString( Main.res.getString( "LB_Grid_Name" ) );
      theCsv.writeString( nameLog );
      theCsv.nextLine();

      theCsv.writeString( Main.res.getString( "LB_Note" ) );
      theCsv.writeString( note );
      theCsv.nextLine();

      theCsv.writeString( Main.res.getString( "LB_Job_Name" ) );
      theCsv.writeString( headerFields.jobNameT.getText() );
      theCsv.nextLine();
      
      theCsv.writeString( Main.res.getString( "LB_Date" ));
      theCsv.writeString( headerFields.dateT.getText());
      theCsv.nextLine();
      
      theCsv.writeString( Main.res.getString( "LB_Operator" ));
      theCsv.writeString( headerFields.operatorT.getText());
      theCsv.nextLine();
      
      theCsv.writeString( Main.res.getString( "LB_Comments" ));
      theCsv.nextLine();
      theCsv.writeString( headerFields.commentT0.getText());
      theCsv.nextLine();
      theCsv.writeString( headerFields.commentT1.getText());
      theCsv.nextLine();
      theCsv.writeString( headerFields.commentT2.getText());
      theCsv.nextLine();
      theCsv.writeString( headerFields.commentT3.getText());
      theCsv.nextLine();
      theCsv.nextLine();
      
      theCsv.writeString( Main.res.getString( "LB_Grid_Readings" ));
      theCsv.nextLine();
      int numRows = (numReads/numCols );

      // The blank first cell lines the column letters up over the reading columns.
      theCsv.writeString( " " );
      for (int i = 0; i < numCols; i++)
      {
         theCsv.writeString( formatX( i ) );
      }
      theCsv.nextLine();
      for (int i = 0; i < numRows; i++)
      {
         theCsv.writeString( formatY( i ) );
         for (int j = 0; j < numCols; j++)
         {
            double val = 0.0;
            try
            {
               // If the formatted material value parses as a number, the current display value is
               // written as a number. Otherwise the formatted text is written as a string.
               Double.parseDouble( cellText( j + i * numCols ) );
               theCsv.writeFloat( cellText( j + i * numCols ) );
            }
            catch (NumberFormatException e)
            {
               theCsv.writeString( cellText( j + i * numCols ) );
            }
         }
         theCsv.nextLine();
      }
      theCsv.close();
   }

   //-------------------------------------------------------------------------
   // Actually builds all of the reading points, labels and
   // font structures
   public JInternalFrame buildFrame()
   {
      JPanel grid = new JPanel();

      // Items are listed in the order of the VAL2DISP constants: 0..4 for flaw grids and 0..3 for
      // thickness grids.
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


      // set layout to null because the only way I know how 
      // to keep the labels and points from being covered is 
      // by using setBounds()
      grid.setLayout( null );

      //-----------------------------------------------------------------------
      if ( loc != null )
      {
         for ( int i = 0; i < ( numReads ); i++)
         {
            DfxThicknessPoint analogPoint = null;

            DfxThicknessPoint g;
            if (isFlawDetect)
            {
               g =
                  new DfxThicknessPoint
                  (String.valueOf( loc[i].fullScreen), loc[i].fullScreen );
            }
            else
            {
               g =
                  new DfxThicknessPoint
                  (Main.formatLength( loc[i].dispThickness ),
                   loc[i].dispThickness );
            }

            points.add( g );

            if ( loc[i].isDeleted )
            {
               g.setDeleted();
               g.setToolTipText( Main.res.getString( "TT_deleted_reading" ) );
            }
            else
            {
               g.setToolTipText(
                  Main.res.getString( "TT_detail" ) );
            }

            // Row-major placement. For example, i = 23 with 10 columns puts the cell at x = 3 * 80
            // = 240, y = 2 * 18 = 36.
            g.setBounds
            ( ( i % numCols ) * CELL_WIDTH,
              ( i / numCols ) * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT );
            g.setBackground( Color.white );

            // the reading handles clicks on the point
            g.addActionListener( loc[i] );

            // add the point to the grid
            grid.add( g );

            // if the point was deleted then it can't be clicked
            if ( loc[i].isDeleted || saveGraphics == false )
               g.setEnabled( false );
            else
               g.setEnabled( true );
         }
      }

      // For example, 10 columns and 50 reads give 800 by 18 * 50 / 10 = 90 pixels. The
      // multiplication happens before the division.
      grid.setPreferredSize
      (
         new Dimension
            ( (numCols) * CELL_WIDTH, (CELL_HEIGHT) * numReads / numCols )
      );

      JScrollPane scrollPane = new JScrollPane
      (
         grid,
         ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
      );

      // increment scroll by half a cell when using scroll bars
      JScrollBar vertBar = scrollPane.getVerticalScrollBar();
      // The unit increment is 9 pixels vertically and 40 horizontally.
      vertBar.setUnitIncrement( CELL_HEIGHT / 2 );
      JScrollBar horzBar = scrollPane.getHorizontalScrollBar();
      horzBar.setUnitIncrement( CELL_WIDTH / 2 );

      scrollPane.setViewportBorder( BorderFactory.createEtchedBorder() );

      if ( logType == GRID_LOG )
      {
         // Add column and row headers:
         javax.swing.JComponent xLabel = new DfxXLabel( this );
         scrollPane.setColumnHeaderView( xLabel );

         javax.swing.JComponent yLabel = new DfxYLabel( this );
         scrollPane.setRowHeaderView( yLabel );
      }
      else if ( logType == SEQUENTIAL_LOG )
      {
         JLabel xLabel = new JLabel();
         scrollPane.setColumnHeaderView( xLabel );

         javax.swing.JComponent yLabel = new DfxSeqLabel( this );
         scrollPane.setRowHeaderView( yLabel );
      }

      // Get rid of the trailing characters from the grid name,
      // so that the grid window name won't have a bunch of weird
      // characters on the end:
      if (-1 != nameLog.indexOf( ( char )0 ) )
         nameLog = nameLog.substring( 0, nameLog.indexOf( ( char )0 ) );
      // nameLog itself is cut at the first NUL, so getFileName and later saves see the trimmed
      // name.
      this.setTitle( Main.res.getString( "LB_Grid" ) + nameLog );

      this.setFrameIcon(
         new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));

      // set the grid location in increments of 20 from top left
      // to a max of 6 grids, then loop to start.
      this.setBounds( numOpenGrids * 20, numOpenGrids * 20, 628, 450 );
      // Offsets cycle through 0..6 times 20 pixels. The counter is static, so it is shared by all
      // grids.
      numOpenGrids++;
      if (numOpenGrids > 6)
        numOpenGrids = 0;

      this.setVisible( true );

      JPanel pane = ( JPanel )this.getContentPane();
      pane.setLayout( new BorderLayout() );

      pane.add( scrollPane, BorderLayout.CENTER );

      // Adds a panel to the internal frame to hold several entry fields:
      headerFields = new HeaderFieldsDfx( this );
      pane.add( headerFields, BorderLayout.NORTH );

      // A panel w/ the note field:
      footerFields = new FooterFieldsDfx( this );
      pane.add( footerFields, BorderLayout.SOUTH );

      if (isFlawDetect)
         this.addInternalFrameListener( new DfxFlawGridCloser( this ) );
      else
         this.addInternalFrameListener( new DfxThickGridCloser( this ) );

      // Runs after the points exist so their text and size match normalView.
      this.updateView();

      return this;
   }

   //=========================================================================
   //=== Show Colors ==========================================================
   //=========================================================================
   // Shade the readings to match the colors of their respective breakpoints.
   public void showColors( boolean d )
   {
      // Runs over points, so it does nothing before buildFrame. breakpointPanel must be set before
      // colouring is turned on.
      isColored = d;
      for ( int y = 0; y < points.size();y++ )
      {
         DfxThicknessPoint point;
         point = (DfxThicknessPoint)points.elementAt( y );

         // First check if the reading is either obstructed or cleared.
         double value4Stats;
         if (isFlawDetect)
            value4Stats = ( ( ReadingDfxFlaw )loc[y] ).value4Stats();
         else
            value4Stats = getCurrVal(y);

         // -10000 is counted as an obstruction in stats(), and anything below -100000, including
         // DELETED_VAL, or a deleted reading, as a cleared reading. These cells stay white.
         if ( value4Stats == -10000 || value4Stats < -100000 || loc[y].isDeleted)
         {
            point.setBackground( Color.white );
         }
         else if (isColored)
         {
            // set default color for readings not below any breakpoint
            point.setBackground( breakpointPanel.colors[ 0 ] );

            // go through the six breakpoints
            for ( int w = 0; w < 6; w++ )
            {
               // Set the color of the point if it falls between its breakpoints.
               if (Main.factor * value4Stats < breakpointPanel.vals[w])
               {
                  // Every breakpoint the scaled value is below overwrites the colour, so the last
                  // matching index in 0..5 wins. A value below none keeps colors[0].
                  point.setBackground( breakpointPanel.colors[w] );
               }
            }
         }
         else
         {
            point.setBackground( Color.white );
         }
      }
   }

   //============================================================================
   //=== Functions for showing data only.  Do not try to access loc[i] directly,
   //=== since you won't be able to access a "Flaw" reading from there.
   //============================================================================
   public double getMatlVal( int i) { return loc[i].dispThickness; }

   public double getCoatVal( int i)
   {
      // Only measure modes 1 and 4 carry a coating value. The other modes return DELETED_VAL,
      // which stats and colouring treat as no reading.
      if (loc[i].measureMode == 4 || loc[i].measureMode == 1)
         return loc[i].coatingThickness;
      else
         return DELETED_VAL;
   }

   public double getMaxVal( int i)
   {
      if (loc[i].scanModeOn)
         return loc[i].maxThickness;
      else
         return DELETED_VAL;
   }

   public double getMinVal( int i)
   {
      if (loc[i].scanModeOn)
         return loc[i].minThickness;
      else
         return DELETED_VAL;
   }

   // This is the function that will check the val2disp variable and then
   // return the proper value to display.
   public double getCurrVal( int i)
   {
      // Flaw grids ignore val2disp. For thickness grids the flaw-named constants select the
      // material, coating, minimum and maximum values. An unavailable value returns OVERRANGE,
      // which stats() counts as a clear. Any val2disp outside 0..3 falls through to dispThickness.
      if (isFlawDetect)
      {
         return ( ( ReadingDfxFlaw )loc[i]).value4Stats();
      }
      else
      {
         switch( val2disp)
         {
            case VAL2DISP_FSH:
               // Here the value is the thickness value, except for when we
               // measure Coat-Only readings.  Then return OVERRANGE, since we'll
               // take the coat reading when we click the "Coat Read" button.
               if (loc[i].measureMode == 4) return OVERRANGE;
               else
                  return loc[i].dispThickness;
            case VAL2DISP_DAC:
               if (loc[i].measureMode == 4 ||
                   loc[i].measureMode == 1) //if = coat only or thickness/coat
                  return loc[i].coatingThickness;
               else
                  return OVERRANGE;
            case VAL2DISP_DB:
               if (loc[i].scanModeOn && (loc[i].measureMode != 4))
                  return loc[i].minThickness;
               else
                  return OVERRANGE;
            case VAL2DISP_ERS:
               if (loc[i].scanModeOn && (loc[i].measureMode != 4))
                  return loc[i].maxThickness;
               else
                  return OVERRANGE;
         }
      }

      //default
      return loc[i].dispThickness;
   }

   // A cell's text as the grid window shows it: the flaw reading's own value, or the length.
   public String cellText (int i)
   {
      if (isFlawDetect)
         return ( ( ReadingDfxFlaw )loc[i] ).readingValue( false );
      return Main.formatLength( getCurrVal(i) );
   }

   // A statistic as the stat panel shows it: in the flaw format, or as a length.
   public String statText (double val)
   {
      return isFlawDetect ? valueFormat(val) : Main.formatLength(val);
   }

   // Formats the value according to the value2Disp
   public String valueFormat (double val)
   {
      String str;
      // Uses the flaw formatters. A val2disp of 3 (VAL2DISP_ERS) gives "---".
      if (val2disp == VAL2DISP_FSH) str = ReadingDfxFlaw.fsh(val);
      else if (val2disp == VAL2DISP_DAC) str = ReadingDfxFlaw.fsh(val);
      else if (val2disp == VAL2DISP_DB) str = ReadingDfxFlaw.dB(val);
      else if (val2disp == VAL2DISP_IR) str = ReadingDfxFlaw.indicationRating(val);
      else str = "---";
      return str;
   }

   // Run through the grid, and compute the stats on the grid
   public Stats stats()
   {
      // Population statistics over readings that are neither obstructed, cleared nor deleted.
      double val;
      double sumOfSquares = 0;
      Stats sts = new Stats();

      for (int i = 0; i < numReads; i++)
      {
         val = getCurrVal (i);

         // I'm not sure if we have to test each # in sequence, since
         // some of them may be greater than the threshold test for other reasons.
         // Just in case we put the obstruct and cleared tests first.
         if (val == -10000)
            sts.numObstructs++;
         else if (val > 100000 || val < -100000 || loc[i].isDeleted)
            sts.numClears++;
         else
         {
            // The reading is just fine:
            sts.numReads++;
            // mean holds the running sum until the division below.
            sts.mean += val;
            sumOfSquares += val * val;

            if (val > sts.max)
               sts.max = val;
            if (val < sts.min)
               sts.min = val;
         }
      }

      // Compute the std deviation, and then divide the mean by the number of reads
      if ( sts.numReads > 0)
      {
         // This is sqrt((n * sum of squares - sum^2) / n^2). For example, values 2 and 4 give
         // sqrt((2 * 20 - 36) / 4) = 1, and a mean of 3.
         sts.stdDev =
          Math.sqrt ((sts.numReads * sumOfSquares - sts.mean * sts.mean) /
               (sts.numReads * sts.numReads));
      }

      sts.mean = sts.mean / sts.numReads;

      return sts;
   }

   public String autoIncType()
   {
      // Codes 0..4 are none, north, east, south and west. Any other value gives the error string.
      switch (incrDirection)
      {
         case 0: return Main.res.getString( "STAT_NONE" );
         case 1: return Main.res.getString( "STAT_NORTH" );
         case 2: return Main.res.getString( "STAT_EAST" );
         case 3: return Main.res.getString( "STAT_SOUTH" );
         case 4: return Main.res.getString( "STAT_WEST" );
         default: return Main.res.getString( "STAT_Error" );
      }
   }

   public String formatSeq( int i)
   { return ( ReadingDfx.getThisID(i, this)  ); }

   public String formatY( int i)
   {
      // Rows are labelled from 1. For example, i = 0 with startRow 0 gives "1".
      return ( Integer.toString( i + startRow + 1 ) );
   }

   public String formatX( int i)
   {
      // Offsets 0..25 give A..Z, and 26..51 give a doubled letter. For example, 27 gives "BB".
      i += startCol;
      if ( i >= 26 )
      {
         i -= 26;
         char x = ( char )( 0x41 + i );
         return ( Character.toString( x ) + Character.toString( x ) );
      }
      return ( Character.toString( ( char )( 0x41 + i ) ) );
   }

   public void updateView()
   {
      // points were added in loc order, so point i always belongs to reading i.
      for ( int i = 0; i < points.size(); i++ )
      {
         DfxThicknessPoint g = ( DfxThicknessPoint )points.elementAt( i );

         if ( normalView )
         {
            if ( loc[i].isDeleted )
               g.setDeleted();
            else
               g.setText( cellText(i) );
            
            g.setBounds
               ( ( i % numCols ) * CELL_WIDTH, ( i / numCols ) * CELL_HEIGHT,
                CELL_WIDTH, CELL_HEIGHT );
         }
         else  // miniature view
         {
            // The miniature view shows colour only, in 18 by 18 cells.
            g.setText( "" );

            g.setBounds
               ( ( i % numCols ) * MINI_CELL_WIDTH,
                ( i / numCols ) * MINI_CELL_HEIGHT, MINI_CELL_WIDTH, MINI_CELL_HEIGHT );
         }
      }
   }

   public String getFileName() { return nameLog; }
}
