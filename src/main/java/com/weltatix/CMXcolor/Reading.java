/*
 * Decodes one stored thickness reading from a grid log file, writes it back in the same layout,
 * and can show it in a Swing internal frame. The constructor reads a CRC-checked header of packed
 * mode flags and four thickness values. When the grid saves graphics, it then reads a second
 * CRC-checked block of setup values and a 240-point waveform, and derives a location label from
 * the grid. outputReading writes the same fields in the same order, so the two methods must change
 * together. actionPerformed builds the window once through buildFrame, registers it in
 * grid.openLocs, and internalFrameClosing removes it again.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
import com.weltatix.util.BinaryFile;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

//-----------------------------------------------------------------------------
//	Reading.java
//
//	Description:	Holds the information for one reading, i.e. one thickness
// 								measurement location, together with the setup values
// 								stored with the measurement.
//-----------------------------------------------------------------------------
public class Reading
   implements ActionListener, InternalFrameListener
{
	/**
	 * Threshold value taken as the zero axis: polarityType treats thresholds at or below it as
	 * positive, and the gate 2 and 3 threshold rows measure their distance from it.
	 */
	public static final char ZERO_THRESH = 127;
	/**
	 * Divisor that turns a threshold's distance from ZERO_THRESH into an axis shift, e.g.
	 * threshold 139 is 12 from 127, giving a shift of 2.
	 */
	public static final char THRESH_RANGING = 6;
	/**
	 * Time values in the file count 1/100 microsecond clicks, so 100 of them make one microsecond.
	 */
	public static final int CLICKS_IN_US = 100;
	public static final int ZOOM_DELAY_CONVERT = 160;
	/**
	 * Shared across all readings; it staggers each newly built frame by 20 pixels and wraps back
	 * to 0 once it passes 6.
	 */
	public static int numOpenReadings = 0;
 	
	// displayMode constants
	 public final static int NORMAL_RF = 0;
	 public final static int RECTIFIED_RF = 1;
	 public final static int BSCAN_RF = 2;
	 public final static int DIGITS_DISPLAY = 3;
	 public final static int NUM_DISP_MODES = 4;
	
	 /**
	  * Number of waveform samples per reading; it also sets the trailing filler size (240 - 52 =
	  * 188 chars) on both read and write.
	  */
	 public final int DSP_DATA_POINTS = 240;
	
	 
	public JComboBox viewStat = new JComboBox();		//	dropdown selection for view menu 	
	public WavePanel wavePanel;
	/**
	 * Graticule labels along the waveform axis; buildFrame creates six in B-scan layout but only
	 * the first four otherwise, so gratFive and gratSix can be null.
	 */
	public JLabel gratOne;
	public JLabel gratTwo;
	public JLabel gratThree;
	public JLabel gratFour;
	public JLabel gratFive;
	public JLabel gratSix;
	/**
	 * Raw packed word: bit 0 is scan mode, bits 1-3 the display mode, bits 4-7 the measure mode;
	 * it is written back unchanged.
	 */
	public int flags;
	/**
	 * True when the stored header CRC is 0xFFFF (an erased slot) or for a blank reading;
	 * outputReading then writes only 0xFF filler.
	 */
	public boolean isDeleted;
	public int measureMode;
	public int displayMode;
	/**
	 * Layout mode for the frame: displayMode when graphics were saved, otherwise 3 (digits only),
	 * because no waveform exists to draw.
	 */
	public int ascanModeTemp;
	public boolean scanModeOn;
	public double dispThickness;
	public double coatingThickness;
	public double minThickness;
	public double maxThickness;
	public double b_StartDelay;
	public double b_DepthWidth;
	public double systemVelocity;
	public double probeDelay;
	public int numGates;
	public int threshold;
	public int thresholdG2;
	public int thresholdG3;
	public long startTime;	// 1/100 uS.
	public long startTimeG2;	// 1/100 uS.
	public long startTimeG3;	// 1/100 uS.
	public int stopTime;	// 1/100 uS.
	public int stopTimeG2;
	public int stopTimeG3;
	public long delay;	// 1/100 uS.	
	public long waveDataStart; 
	public long detectTime; // 1/100 uS.
	public long detectTimeG2;
	public long detectTimeG3;
	public double zeroCross;
	public double zeroCrossG2;
	public double zeroCrossG3;
	public int readingFlags;
	public boolean useAgc;
	public int gain;
	public int currProbeIndex;
	public int dispZoom;
	public int agcTarget;
	public int agcMaxGain;
	/**
	 * Waveform samples, each stored as one char; allocated only when the grid saves graphics.
	 */
	public int wave[];	
	public Grid grid;
	/**
	 * Label shown in the frame title; left null when grid.logType is neither 0 nor 1.
	 */
	public String location;
	/**
	 * Set by buildFrame through newFrame, so it stays null until the reading has been opened once.
	 */
	public ReadingFrame frame; 	

		
	/**
	 * Leaves every field at its default; grid stays null, so the file and frame methods need a
	 * grid before they are used.
	 */
	public Reading()	{
	}
	
	/**
	 * Reads one reading at the file's current position; loc is the reading's zero-based index in
	 * the grid and decides both the padding and the location label. Throws when a non-erased
	 * header or waveform fails its CRC.
	 */
	public Reading(BinaryFile file, Grid grid, int loc)
		throws Exception 
		{
		this.grid = grid;

		//------------------------------------------------------------------------		
		//	Parse the reading header
		//------------------------------------------------------------------------		
		file.clearCRC();
		// The CRC was cleared just before, so the header CRC covers exactly the flags word and the
		// four floats that follow.
		flags = file.getUnsignedInt();
		// Assumed deleted until the stored CRC shows a real record.
		isDeleted = true;
		// The shift binds tighter than the mask, so this is (flags >> 4) & 0xF. For flags 0x25:
		// measure mode 2, display mode (0x25 >> 1) & 7 = 2 (B-scan), and bit 0 set, so scan mode
		// is on.
		measureMode = 0x000F & flags >> 4;
		displayMode = 0x07 & flags >> 1;
		scanModeOn = (0x00000001 == (0x00000001 & flags));
		dispThickness = file.getFloat();
		coatingThickness = file.getFloat();
		minThickness = file.getFloat();
		maxThickness = file.getFloat();
		// Take the running CRC before reading the stored value, so the stored CRC itself is not
		// folded in.
		int calcCRC = file.getCRC();
		int fileCRC = file.getUnsignedInt();
		// A stored CRC of 0xFFFF marks an erased slot: isDeleted stays true and no check is made.
		// Any other value must equal the computed CRC.
		if (fileCRC != 0xFFFF)	{
			isDeleted = false;
			if (calcCRC != fileCRC)
				throw new Exception("Reading Header CRC error: " +fileCRC);
			}
			
		//------------------------------------------------------------------------		
		//	Parse the entire reading data
		//------------------------------------------------------------------------		
		if (!grid.saveGraphics)
			{
			// Without graphics, every 26th reading (loc 25, 51, 77, ...) is followed by 8 filler
			// chars, which are skipped here to stay aligned with the next record.
			if ((loc + 1) % 26 == 0)
				for (int i=0; i<8; i++)
					file.getChar();
			}
			
		else {						//	is save graphics
			///	parse non numeric values

			wave = new int[DSP_DATA_POINTS];	// stored in file as char
			// Restart the CRC so the waveform checksum covers only the setup block and the
			// samples.
			file.clearCRC();
			b_StartDelay = file.getFloat();
			b_DepthWidth = file.getFloat();
			systemVelocity = file.getFloat();
			probeDelay = file.getFloat();
			// The count and the thresholds are single chars in the file; numGates decides in
			// buildFrame how many gate rows are shown.
			numGates = file.getChar();
			threshold = file.getChar();
			thresholdG2 = file.getChar();
			thresholdG3 = file.getChar();
			stopTime = file.getUnsignedInt();
			stopTimeG2 = file.getUnsignedInt();
			stopTimeG3 = file.getUnsignedInt();
			startTime = file.getLong();
			startTimeG2 = file.getLong();
			startTimeG3 = file.getLong();
			delay = file.getLong();
			waveDataStart = file.getLong();
			detectTime = file.getLong();
			detectTimeG2 = file.getLong();
			detectTimeG3 = file.getLong();			
			zeroCross = file.getFloat();
			zeroCrossG2 = file.getFloat();
			zeroCrossG3 = file.getFloat();
			readingFlags = file.getChar();
			// Only bit 0 of readingFlags is decoded; it switches the frame between AGC
			// target/max-gain rows and a plain gain row.
			useAgc = (0x0001 == (0x0001 & readingFlags));
			file.getChar();		/// not used, reserved
			gain = file.getUnsignedInt();
        	currProbeIndex = file.getChar();
			dispZoom = file.getChar();
			agcTarget = file.getChar();
			agcMaxGain = file.getChar();
						
			// Fills all DSP_DATA_POINTS samples in order; the count must match the write loop in
			// outputReading.
			for (int i=0; i <wave.length; i++) 
				{
				wave[i] = file.getChar();
				}
				
			//------------------------------------------------------------------------		
			//	Check the waveform CRC
			//------------------------------------------------------------------------			
			int calcWaveCRC = file.getCRC();
			// Same 0xFFFF convention as the header: an erased waveform CRC skips the check, but it
			// does not mark the reading deleted. The 188 filler chars after this are skipped to
			// keep the file position on the next reading.
			int fileWaveCRC = file.getUnsignedInt();
			if (fileWaveCRC != 0xFFFF)
				{
				if (calcWaveCRC != fileWaveCRC)
					throw new Exception("Waveform CRC error, loc=" +loc);
				}
				
			// seek ahead the remainder of space alloted for this reading
			for(int j=0; j<(DSP_DATA_POINTS  - 52); j++)	
				file.getChar();
			}		
		
		// Log type 0 counts forward from the grid's first ID; log type 1 builds a
		// spreadsheet-style column letter plus row number.
		if (grid.logType == 0)
			location = getThisID(loc, grid);
		else if (grid.logType == 1) {
			// Row-major layout: with numCols 10, startRow 0 and startCol 0, loc 23 gives row 2,
			// col 3, so the label is "D3".
			int row = loc / grid.numCols + grid.startRow;
			int col = loc % grid.numCols + grid.startCol;
			// Columns from 26 up repeat one letter twice, e.g. col 27 becomes 1, giving "BB".
			if (col >= 26) {
				col -= 26;
				char ch = (char)('A' + col);
				String charStr = Character.toString(ch);
				location = charStr + charStr;
				}
			else 
				location = Character.toString((char)('A' + col));
			
			// Rows are shown counting from 1.
			location += Integer.toString(row + 1);
			}
		}
		
	/**
	 * Creates an empty, deleted reading for a grid slot; the waveform buffer is allocated only
	 * when the grid saves graphics.
	 */
	public Reading(Grid grid, int loc) {
		if (grid.saveGraphics)	
			wave = new int[DSP_DATA_POINTS];	
		this.grid = grid;
		isDeleted = true;
		
		}
		
	/**
	 * Writes the reading in the exact order the file constructor reads it. Deleted readings are
	 * written as 0xFF filler of the same size used by erased slots.
	 */
	public void outputReading(BinaryFile file, int loc)
		throws Exception	{
		// Deleted readings write nothing but 0xFF, which also makes the stored header CRC word
		// read back as 0xFFFF.
		if (isDeleted)	{
			if (grid.saveGraphics) 	{
				// 264 iterations of two chars give 528 chars of filler.
				for (int i=0; i < 264; i++) {
					///	FF is delete char
					file.putChar(0xFF);
					file.putChar(0xFF);
					}
				}	
				
			// if not taking graphics
			else {
				// 20 filler chars take the place of a header, plus the same 8-char pad after every
				// 26th reading that the reader skips.
				for (int i=0; i<20; i++) 
					file.putChar(0xFF);
				if ((loc + 1) % 26 == 0)
					for (int i=0; i<8; i++)
						file.putChar(0xFF);
				}
			return;
			}


		//	write the reading header
		file.clearCRC();
		// Header fields go out in read order so that the CRC taken after them matches what the
		// constructor computes.
		file.putInt(flags);
		file.putFloat(dispThickness);
		file.putFloat(coatingThickness);
		file.putFloat(minThickness);
		file.putFloat(maxThickness);
		// The CRC is taken after the floats and before it is written, the same span the reader
		// checks.
		file.putInt(file.getCRC());
		
		//	write 8 padding chars after every 26th reading
		if (!grid.saveGraphics)	{
			// The same every-26th-reading padding that the constructor skips (e.g. loc 25).
			if ((loc + 1) % 26 == 0)
				for (int i=0; i<8; i++)
					file.putChar(0xFF);
			}		//	end if is not saving graphics
			
		else	{
			// A fresh CRC for the waveform block, matching the reader's second clearCRC.
			file.clearCRC();

			/// numeric values
			file.putFloat(b_StartDelay);
			file.putFloat(b_DepthWidth);
			file.putFloat(systemVelocity);
			file.putFloat(probeDelay);
			// Narrowed to char because the reader takes these fields with getChar.
			file.putChar((char)numGates);
			file.putChar((char)threshold);
			file.putChar((char)thresholdG2);
			file.putChar((char)thresholdG3);
			file.putInt(stopTime);
			file.putInt(stopTimeG2);
			file.putInt(stopTimeG3);
			file.putLong(startTime);
			file.putLong(startTimeG2);
			file.putLong(startTimeG3);
			file.putLong(delay);
			file.putLong(waveDataStart);
			file.putLong(detectTime);
			file.putLong(detectTimeG2);
			file.putLong(detectTimeG3);
			file.putFloat(zeroCross);
			file.putFloat(zeroCrossG2);
			file.putFloat(zeroCrossG3);
			file.putChar((char)readingFlags);
			// Fills the reserved char that the reader skips.
			file.putChar(0);	// dummy char
			file.putInt(gain);
        		file.putChar((char)currProbeIndex);
			file.putChar((char)dispZoom);
			file.putChar((char)agcTarget);
			file.putChar((char)agcMaxGain);
			
			// Samples are written as chars, so values outside the char range are truncated.
			for (int i=0; i<wave.length; i++)
				file.putChar((char)wave[i]);
				
			//	write the waveform CRC to the file
			int calcWaveCRC = file.getCRC();
			// A computed CRC is always written here, so a waveform saved by this method is checked
			// again on its next read.
			file.putInt(calcWaveCRC);
			
			// 188 filler chars pad out the space kept for each reading, matching the reader's skip
			// loop.
			for (int j=0; j<(DSP_DATA_POINTS  - 52); j++)
				file.putChar(0xFF);
			
			}		// end if is saving 	
			
		}
			


	/**
	 * Refreshes the frame 
	 */	
	public void updateFrame() {
		// Reapplies the layout for the current ascanModeTemp: digits mode hides the graticule
		// labels and uses a smaller panel, B-scan and the other modes show them at their own panel
		// bounds. gratOne and gratTwo are used without null checks, so this must only run after
		// buildFrame has created them.
		if ((ascanModeTemp == 3)) {
			gratOne.setVisible(false);
			gratTwo.setVisible(false);
			// The extra labels are null checked because the non-B-scan layout never creates
			// gratFive and gratSix.
			if (null != gratThree)
				gratThree.setVisible(false);
			if (null != gratFour)
				gratFour.setVisible(false);
			if (null != gratFive)
				gratFive.setVisible(false);
			if (null != gratSix)
				gratSix.setVisible(false);
        
			// Digits-mode panel bounds; buildFrame itself leaves the panel at the non-B-scan size
			// and only hides the labels in this mode.
			wavePanel.setBounds(10, 40, 210, 128);
			}
		
		else { 
			// for all other modes
			if ((ascanModeTemp == 2)) {	// B scan mode
				wavePanel.setBounds(30, 40, 188, 104);
				gratOne.setVisible(true);
				gratTwo.setVisible(true);
				if (null != gratThree)
					gratThree.setVisible(true);
				if (null != gratFour)
					gratFour.setVisible(true);
				if (null != gratFive)
					gratFive.setVisible(true);
				if (null != gratSix)
					gratSix.setVisible(true);
				}	else {	//	not B Scan
					
					wavePanel.setBounds(10, 40, 240, 170);
					gratOne.setVisible(true);
					gratTwo.setVisible(true);
					if (null != gratThree)
						gratThree.setVisible(true);
					if (null != gratFour)
						gratFour.setVisible(true);
					if (null != gratFive)
						gratFive.setVisible(true);
					if (null != gratSix)
						gratSix.setVisible(true);
					}
			
			}
		}
		
		
	/**
     * Clicks to time(uS)
     */
	public double clickToTime(double clicks)	{
		// Converts 1/100 microsecond clicks to microseconds, e.g. 250 clicks gives 2.5.
		return clicks/CLICKS_IN_US;
	}


	/**
	 * Constructs graphical reading file
	 */
	private JInternalFrame buildFrame() 	{
		// Lays out the reading window with absolute positions; loffset is the y position of the
		// next info row and grows by iPitch for each row added, and the final loffset sets the
		// frame height.
		int loffset = 0;
		int iPitch = 12;
		int column1 = 100;
	
		Font f2;

	
		wavePanel = new WavePanel(this);
		wavePanel.setBorder(BorderFactory.createEtchedBorder());
		// newFrame must be called before the labels are added, since they go into its content
		// pane.
		frame = newFrame(Main.res.getString("LB_Loc") + location);
		Container contentPane = frame.getContentPane();
		frame.setTitle(Main.res.getString("LB_Loc") + location);
		frame.setResizable(true);
	
		//	display mode		
		if (grid.saveGraphics)	{
			// Only readings saved with graphics keep their recorded display mode.
			ascanModeTemp = displayMode;
			} 
		else {
			// Without a waveform the frame is forced into digits layout.
			ascanModeTemp = 3;
			}
	
		// A null layout means each component is placed only by its own setBounds call.
		contentPane.setLayout(null);
		contentPane.add(wavePanel);		// adds wave panel to iframe
	
		// Reading file info
		JLabel lblGrid = new JLabel(Main.res.getString("LB_Grid"));	//	just the label
		lblGrid.setBounds(20, 0, 150, 20);
		contentPane.add(lblGrid);
		
		JLabel lblGridName = new JLabel(grid.nameLog);	//	the grid log name
		lblGridName.setBounds(20, 14, 250, 20);
		contentPane.add(lblGridName);							

	
		// Info rows start below the wave panel and the large thickness label.
		loffset = 230;			// first info row below the wave panel

	
		// Measure mode 4 is the coating-only mode in measType, so the large wall thickness value
		// is not shown for it.
		if (measureMode != 4)		{
			// Big thickness label
			JLabel lblBigThkData = new JLabel(Main.formatLength(dispThickness)
								+ (Main.isMetric ? "  MM" : "  IN"));
			lblBigThkData.setBounds(57, 172, 250, 40);
			lblBigThkData.setFont(new Font("SansSerif", Font.BOLD, 18));
			contentPane.add(lblBigThkData);
			}
		/// end main thickness label


		// Reading file info data
		if ((measureMode == 1) || (measureMode == 4))	{
			//	coating thickness data label
			JLabel lblCoatingThkData = new JLabel("Coat Thickness"),
					coatingData = new JLabel(Main.formatLength(coatingThickness));
								
			lblCoatingThkData.setBounds(20, loffset, 150, 20);
			coatingData.setBounds(column1, loffset, 150, 20);

			contentPane.add(lblCoatingThkData);
			contentPane.add(coatingData);
			loffset += iPitch;								// increase offset
			}
		/// end reading info section
		

		if (scanModeOn)		/// scan mode is on for this reading
			{
			// minimum and max labels
			JLabel lblMinData = new JLabel("Minimum");
			JLabel minData = new JLabel(Main.formatLength(minThickness));
			lblMinData.setBounds(20, loffset, 150, 20);
			minData.setBounds(column1, loffset, 150, 20);
			contentPane.add(lblMinData);
			contentPane.add(minData);
			loffset += iPitch;
			
			JLabel lblMaxData = new JLabel("Maximum");
			JLabel maxData = new JLabel(Main.formatLength(maxThickness));
			lblMaxData.setBounds(20, loffset, 150, 20);
			maxData.setBounds(column1, loffset, 150, 20);
			contentPane.add(lblMaxData);
			contentPane.add(maxData);
			loffset += iPitch;
			//	end min and max labels
			}
		/// end scan mode is on for this reading
		
		
			
		/// mode for taking the reading		
		JLabel lblMeasureMode = new JLabel("Measure Mode:");
		// Modes outside 0-6 show the STAT_Error resource text.
		JLabel lblMeasureModeData = new JLabel(measType(measureMode));
		lblMeasureMode.setBounds(20, loffset, 150, 20);
		lblMeasureModeData.setBounds(column1, loffset, 150, 20);
		contentPane.add(lblMeasureMode);
		contentPane.add(lblMeasureModeData);
		loffset += iPitch;
	
		
		
		/// display for showing measurements
		JLabel lblDisplayMode = new JLabel("Display Mode");
		JLabel displayModeData = new JLabel(ascanType(displayMode));
		lblDisplayMode.setBounds(20, loffset, 150, 20);
		displayModeData.setBounds(column1, loffset, 150, 20);
		contentPane.add(lblDisplayMode);
		contentPane.add(displayModeData);
		loffset += iPitch;
	

		// Rows inside Main.st.isEng() checks appear only when that check is true.
		if (Main.st.isEng())		{
			// Scan mode
			JLabel lblScanMode = new JLabel("Scan Mode:");
			JLabel lblScanModeData = new JLabel(String.valueOf(scanModeOn));
			lblScanMode.setBounds(20, loffset, 150, 20);
			lblScanModeData.setBounds(column1, loffset, 150, 20);
			contentPane.add(lblScanMode);
			contentPane.add(lblScanModeData);
			loffset += iPitch;
			}
	
			
	
		///	begin if we are taking screen grabs
		if (grid.saveGraphics)	{	
			// B-scan readings show the scan window start and depth instead of delay and range.
			if (displayMode == 2) {
				// display is B-scan mode
				JLabel lblBStart = new JLabel("BScan Start:");
				JLabel lblBStartData = new JLabel(Main.formatLength(b_StartDelay));
				lblBStart.setBounds(20, loffset, 150, 20);
				lblBStartData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblBStart);
				contentPane.add(lblBStartData);
				loffset += iPitch;
	
	
				JLabel lblBDepth = new JLabel("BScan Depth:");
				JLabel bDepthData = new JLabel(Main.formatLength(b_DepthWidth));
				lblBDepth.setBounds(20, loffset, 150, 20);
				bDepthData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblBDepth);
				contentPane.add(bDepthData);
				} 
			else {			/// any other display mode
				// Converts the delay into a one-way distance: delay 1000 clicks is 10
				// microseconds; minus a probeDelay of 2 gives 8, and halved gives 4 times
				// systemVelocity.
				double delayDist = ((clickToTime(delay) - probeDelay) * 0.5)
									* systemVelocity;
				JLabel lblDelay = new JLabel("Delay:");
				JLabel lblDelayData = new JLabel(Main.decFmt.format(delayDist));
				lblDelay.setBounds(20, loffset, 150, 20);
				lblDelayData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblDelay);
				contentPane.add(lblDelayData);
				loffset += iPitch;
	
	
				//	Grid range
				JLabel lblRange = new JLabel("Range:");
				// The range text comes from SetMeasure.convertZoomToLength using the zoom level
				// and the velocity.
				JLabel lblRangeData = 
								new JLabel(SetMeasure.convertZoomToLength(dispZoom,
								systemVelocity));
					
				lblRange.setBounds(20, loffset, 150, 20);
				lblRangeData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblRange);
				contentPane.add(lblRangeData);
				}
			
			//	system velocity data
			loffset += iPitch;
			// Neither branch above advances loffset after its last row, so the increment just
			// before this row does it for both.
			JLabel lblSystemVel = new JLabel("Velocity:");
			JLabel systemVelData = new JLabel(Main.formatLength(systemVelocity));
					
			lblSystemVel.setBounds(20, loffset, 150, 20);
			systemVelData.setBounds(column1, loffset, 150, 20);
			contentPane.add(lblSystemVel);
			contentPane.add(systemVelData);
			loffset += iPitch;
			

			
			if (Main.st.isEng())				{
					
				// Probe Zero
				JLabel lblProbeZero = new JLabel("Probe Zero");
				JLabel probeZeroData = new JLabel(Main.formatLength(probeDelay));
					
				lblProbeZero.setBounds(20, loffset, 150, 20);
				probeZeroData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblProbeZero);
				contentPane.add(probeZeroData);
				loffset += iPitch;
				
				// Number of Gates
				JLabel lblNumGates = new JLabel("Num. Gates");
				JLabel nmGatesData = new JLabel(String.valueOf(numGates));
					
				lblNumGates.setBounds(20, loffset, 150, 20);
				nmGatesData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblNumGates);
				contentPane.add(nmGatesData);
				loffset += iPitch;
				
				//	AGC					
				JLabel lblAGC = new JLabel("AGC ON");
				JLabel agcData = new JLabel(String.valueOf(useAgc));
					
				lblAGC.setBounds(20, loffset, 150, 20);
				agcData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblAGC);
				contentPane.add(agcData);
				loffset += iPitch;
				}
		
			// With AGC on, the target and maximum gain are shown; otherwise the fixed gain is
			// shown.
			if (useAgc)		{						// AGC Target
				JLabel lblAgcTarget = new JLabel("AGC Target");
				JLabel agcTargetData =
								new JLabel(SetupDfx.thresholdThick(agcTarget));
					
				lblAgcTarget.setBounds(20, loffset, 150, 20);
				agcTargetData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblAgcTarget);
				contentPane.add(agcTargetData);
				loffset += iPitch;
				
				//	AGC Max Gain
				JLabel lblAgsMaxGain = new JLabel("AGC Max Gain");
				JLabel agsMaxData = new JLabel(SetMeasure.gainFormat.format(agcMaxGain));
					
				lblAgsMaxGain.setBounds(20, loffset, 150, 20);
				agsMaxData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblAgsMaxGain);
				contentPane.add(agsMaxData);
				loffset += iPitch;
				}
						
			else							{					//	Gain on non AGC 
				//	gain data label for non agc
				JLabel lblGain = new JLabel("Gain");
				JLabel gainData = new JLabel(SetMeasure.gainFormat.format(gain));
					
				lblGain.setBounds(20, loffset, 150, 20);
				gainData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblGain);
				contentPane.add(gainData);
				loffset += iPitch;
				}
			
	
			JLabel lblProbeNum = new JLabel("Trans. Num.");
			// The stored index counts from 0, but the transducer number is shown counting from 1.
			JLabel probeNumData = new JLabel(String.valueOf(1 + currProbeIndex));
					
			lblProbeNum.setBounds(20, loffset, 150, 20);
			probeNumData.setBounds(column1, loffset, 150, 20);
			contentPane.add(lblProbeNum);
			contentPane.add(probeNumData);
			loffset += iPitch;
	
			JLabel lblThreshold = new JLabel("Threshold");
			JLabel lblThresholdData = new JLabel(SetupDfx.thresholdThick(threshold));
					
			lblThreshold.setBounds(20, loffset, 150, 20);
			lblThresholdData.setBounds(column1, loffset, 150, 20);
			contentPane.add(lblThreshold);
			contentPane.add(lblThresholdData);
			loffset += iPitch;
			
	
			if (Main.st.isEng())	{
				//	delay as length
				JLabel lblDelay = new JLabel("Delay");
				// These time fields are shown as distances through convertClicksToLength, not as
				// times.
				JLabel delayData = new JLabel(convertClicksToLength(delay));
				lblDelay.setBounds(20, loffset, 150, 20);
				delayData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblDelay);
				contentPane.add(delayData);
				loffset += iPitch;
	
			
				// WaveDataStart
				JLabel lblWaveStart = new JLabel("Wave Start");
				JLabel lblWaveStartData =
								new JLabel(convertClicksToLength(waveDataStart));
				lblWaveStart.setBounds(20, loffset, 150, 20);
				lblWaveStartData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblWaveStart);
				contentPane.add(lblWaveStartData);
				loffset += iPitch;
				
				//	Grid gate start range
				JLabel lblGateStart = new JLabel("Gate Start");
				JLabel lblGateStartData = new JLabel(convertClicksToLength(startTime));
				lblGateStart.setBounds(20, loffset, 150, 20);
				lblGateStartData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblGateStart);
				contentPane.add(lblGateStartData);
				loffset += iPitch;
				
				//	Grid gate stop range
				JLabel lblGateStop = new JLabel("Gate Stop");
				JLabel lblGateStopData = 
								new JLabel(convertClicksToLength(stopTime));
				lblGateStop.setBounds(20, loffset, 150, 20);
				lblGateStopData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblGateStop);
				contentPane.add(lblGateStopData);
				loffset += iPitch;
	
				// Detect Time
				JLabel lblDetectTime = new JLabel("Detect Time");
				JLabel detectTimeData = 
								new JLabel(convertClicksToLength(detectTime));
				lblDetectTime.setBounds(20, loffset, 150, 20);
				detectTimeData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblDetectTime);
				contentPane.add(detectTimeData);
				loffset += iPitch;
	
				
				
				// Zero Cross
				JLabel lblZeroCross = new JLabel("Zero Cross");
				JLabel lblZeroCrossData = new JLabel(Main.formatLength(zeroCross));
				lblZeroCross.setBounds(20, loffset, 150, 20);
				lblZeroCrossData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblZeroCross);
				contentPane.add(lblZeroCrossData);
				loffset += iPitch;
				}		// end if is Eng
				
			
			
			//	if there are multiple gates specified
			if (numGates > 1)					{
				//	Gate 2 gate start range
				JLabel lblGate2Start = new JLabel("Gate 2 Start");
				// Gate 2 rows appear only when numGates is at least 2, and gate 3 rows only when
				// it is at least 3.
				JLabel lblGate2StartData =
								new JLabel(convertClicksToLength(startTimeG2));
				lblGate2Start.setBounds(20, loffset, 150, 20);
				lblGate2StartData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblGate2Start);
				contentPane.add(lblGate2StartData);
				loffset += iPitch;

				
				if (Main.st.isEng()){
					//	Gate 2 gate stop range
					JLabel lblGate2Stop = new JLabel("Gate 2 Stop");
					JLabel lblGate2StopData =
									new JLabel(convertClicksToLength(stopTimeG2));
					lblGate2Stop.setBounds(20, loffset, 150, 20);
					lblGate2StopData.setBounds(column1, loffset, 150, 20);
					contentPane.add(lblGate2Stop);
					contentPane.add(lblGate2StopData);
					loffset += iPitch;
	
					// Gate 2  Detect Time
					JLabel lblDetectTime2 = new JLabel("Detect Time G2");
					JLabel detectTimeData2 = 
									new JLabel(convertClicksToLength(detectTimeG2));
					lblDetectTime2.setBounds(20, loffset, 150, 20);
					detectTimeData2.setBounds(column1, loffset, 150, 20);
					contentPane.add(lblDetectTime2);
					contentPane.add(detectTimeData2);
					loffset += iPitch;
					
					// Zero Cross
					JLabel lblZeroCross2 = new JLabel("Zero Cross G2");
					JLabel lblZeroCrossData2 =
									new JLabel(Main.formatLength(zeroCrossG2));
					lblZeroCross2.setBounds(20, loffset, 150, 20);
					lblZeroCrossData2.setBounds(column1, loffset, 150, 20);
					contentPane.add(lblZeroCross2);
					contentPane.add(lblZeroCrossData2);
					loffset += iPitch;
					}	// end if if is eng unit
					

				// Distance of the gate 2 threshold from the zero axis, taken either side of 127.
				int thrAxisDist;
				if (thresholdG2 <= ZERO_THRESH)
					thrAxisDist = ZERO_THRESH - thresholdG2;
				else
					thrAxisDist = thresholdG2 - ZERO_THRESH;
					
				// Integer division drops the remainder, e.g. a distance of 17 gives a shift of 2.
				int thrAxisShift = thrAxisDist / (THRESH_RANGING);
					
				// Threshold Gate 2
				JLabel lblColorThresh = new JLabel("Threshold G2");
				JLabel lblColorThreshData = new JLabel(SetupDfx.thresholdThick(thresholdG2));
				lblColorThresh.setBounds(20, loffset, 150, 20);
				lblColorThreshData.setBounds(column1, loffset, 150, 20);
				contentPane.add(lblColorThresh);
				contentPane.add(lblColorThreshData);
				loffset += iPitch;
					
				// Gate 3 timing rows also need the isEng check, but the gate 3 threshold row is
				// always shown once numGates exceeds 2.
				if (numGates > 2)					{		///	if three or more gates	
					if (Main.st.isEng())	{
						//	Gate 3 gate start range
						JLabel lblGate3Start = new JLabel("Gate 3 Start");
						JLabel lblGate3StartData =
										new JLabel(convertClicksToLength(startTimeG3));
						lblGate3Start.setBounds(20, loffset, 150, 20);
						lblGate3StartData.setBounds(column1, loffset, 150, 20);
						contentPane.add(lblGate3Start);
						contentPane.add(lblGate3StartData);
						loffset += iPitch;
						
						// Gate 3 gate stop range
						JLabel lblGate3Stop = new JLabel("Gate 3 Stop");
						JLabel lblGate3StopData =
										new JLabel(convertClicksToLength(stopTimeG3));
						lblGate3Stop.setBounds(20, loffset, 150, 20);
						lblGate3StopData.setBounds(column1, loffset, 150, 20);
						contentPane.add(lblGate3Stop);
						contentPane.add(lblGate3StopData);
						loffset += iPitch;
						
						// Gate 3 Detect Time
						JLabel lblDetectTime3 = new JLabel("Detect Time G3");
						JLabel detectTimeData3 =
										new JLabel(convertClicksToLength(detectTimeG3));
						lblDetectTime3.setBounds(20, loffset, 150, 20);
						detectTimeData3.setBounds(column1, loffset, 150, 20);
						contentPane.add(lblDetectTime3);
						contentPane.add(detectTimeData3);
						loffset += iPitch;
						
						// Zero Cross
						JLabel lblZeroCross3 = new JLabel("Zero Cross G3");
						JLabel lblZeroCrossData3 =
										new JLabel(Main.formatLength(zeroCrossG3));
						
						lblZeroCross3.setBounds(20, loffset, 150, 20);
						lblZeroCrossData3.setBounds(column1, loffset, 150, 20);
						contentPane.add(lblZeroCross3);
						contentPane.add(lblZeroCrossData3);
						loffset += iPitch;
						}		// end if is Eng
					
					// Same distance from ZERO_THRESH as for gate 2, now for gate 3.
					if (thresholdG3 <= ZERO_THRESH)
						thrAxisDist = ZERO_THRESH - thresholdG3;
					else
						thrAxisDist = thresholdG3 - ZERO_THRESH;
						
					thrAxisShift = thrAxisDist / (THRESH_RANGING);
					
					// Threshold Gate 3
					JLabel lblColorThresh3 = new JLabel("Threshold G3");
					// For gate 3 the computed axis shift is shown, where gate 2 shows the
					// SetupDfx.thresholdThick text.
					JLabel lblColorThreshData3 =
									new JLabel(String.valueOf(thrAxisShift));
					
					lblColorThresh3.setBounds(20, loffset, 150, 20);
					lblColorThreshData3.setBounds(column1, loffset, 150, 20);
					contentPane.add(lblColorThresh3);
					contentPane.add(lblColorThreshData3);
					loffset += iPitch;
					} // end if number of gates larger than 2
				} // end if number of gates larger than 1



			////	view mode selector
			JLabel lblView = new JLabel(Main.res.getString("LB_View"));
			// Extra gap before the view selector row.
			loffset += 5;
	
	
			// A fresh combo box replaces the field's earlier one so that items are not added
			// twice.
			viewStat = new JComboBox();
	
			// B-scan readings offer only B-scan and digits views; in this branch displayMode is
			// always BSCAN_RF, so index 0 is selected.
			if (BSCAN_RF == displayMode)		{
				viewStat.addItem(Main.res.getString("CH_BSCAN"));
				viewStat.addItem(Main.res.getString("CH_DIGITS"));
	
	
				switch (displayMode)			{
					case BSCAN_RF:
						viewStat.setSelectedIndex(0);
						break;
					case DIGITS_DISPLAY:
						viewStat.setSelectedIndex(1);
						break;
					default:
						viewStat.setSelectedIndex(0);
					}
		
	
				}					// end if is B scan 
			
			
			//	DL+ units also offer RF and rectified views
			else	if (grid.isDLPlus) {
				// Items must stay in this order, because the switch below selects by index: RF 0,
				// rectified 1, digits 2; any other mode falls back to RF.
				viewStat.addItem(Main.res.getString("CH_RF"));
				viewStat.addItem(Main.res.getString("CH_RECT"));
				viewStat.addItem(Main.res.getString("CH_DIGITS"));
	
				switch (displayMode)			{
					case NORMAL_RF:
						viewStat.setSelectedIndex(0);
						break;
					case RECTIFIED_RF:
						viewStat.setSelectedIndex(1);
						break;
					case DIGITS_DISPLAY:
						viewStat.setSelectedIndex(2);
						break;
					default:
						viewStat.setSelectedIndex(0);
					}			// end switch
		
				}				//	end else if
				
			else				{
				// Other units offer only the digits view.
				viewStat.addItem(Main.res.getString("CH_DIGITS"));
				viewStat.setSelectedIndex(0);
				}
	
	
			//	placing view select menu on screen
			lblView.setBounds(20, loffset, 150, 20);
			viewStat.setBounds(column1, loffset, 75, 20);
			contentPane.add(lblView);
			contentPane.add(viewStat);
			// end of view select 
			}					/// end if saving graphics 
	
	
			
		//	draw the graticule labels
		if (ascanModeTemp == 2) {	// for B Scan
			// B-scan graticules run down the left edge and mark the depth window in fifths.
			wavePanel.setBounds(30, 40, 188, 110);
	
			gratOne = new JLabel(Main.formatLabel(b_StartDelay));
			// Label k sits at b_StartDelay + k * b_DepthWidth / 5; start 1.0 and width 5.0 give
			// labels 1, 2, 3, 4, 5 and 6.
			gratTwo = new JLabel(Main.formatLabel((b_StartDelay + ((1 * b_DepthWidth) / 5))));
			gratThree = new JLabel(Main.formatLabel((b_StartDelay + ((2 * b_DepthWidth) / 5))));
			gratFour = new JLabel(Main.formatLabel((b_StartDelay + ((3 * b_DepthWidth) / 5))));
			gratFive = new JLabel(Main.formatLabel((b_StartDelay + ((4 * b_DepthWidth) / 5))));
			gratSix = new JLabel(Main.formatLabel(b_StartDelay + b_DepthWidth));
	
			// Labels are spaced 20 pixels apart vertically, from y 35 to y 135.
			gratOne.setBounds(3, 35, 60, 10);
			gratTwo.setBounds(3, 55, 60, 10);
			gratThree.setBounds(3, 75, 60, 10);
			gratFour.setBounds(3, 95, 60, 10);
			gratFive.setBounds(3, 115, 60, 10);
			gratSix.setBounds(3, 135, 60, 10);
	
			contentPane.add(gratOne);
			contentPane.add(gratTwo);
			contentPane.add(gratThree); 
			contentPane.add(gratFour);
			contentPane.add(gratFive); 
			contentPane.add(gratSix);
	
			f2 = new Font("SANS_SERIF", Font.PLAIN, 10);
	
			gratOne.setFont(f2);
			gratTwo.setFont(f2); 
			gratThree.setFont(f2);
			gratFour.setFont(f2);  
			gratFive.setFont(f2); 
			gratSix.setFont(f2);
			
			} else {	// for any other Scan modes
				// Other modes put four labels along the bottom of the waveform, starting at the
				// delay distance.
				wavePanel.setBounds(10, 40, 240, 170);
	
				// Width of one graticule step: velocity 0.25 and zoom 5 give 0.25 * 5 * 4 / 25 =
				// 0.2, so with a delay distance of 1.0 the labels read 1.2, 1.4, 1.6 and 1.8.
				double delta = (1 * systemVelocity * dispZoom * 4 / 25.0);
				double flightTime = (((double) delay / CLICKS_IN_US) - probeDelay);
				double delayDist = (0.5 * systemVelocity * flightTime);
	
	
				gratOne = new JLabel(Main.formatLabel((delayDist + (delta))));
				gratTwo = new JLabel(Main.formatLabel((delayDist + (2 * delta))));
				gratThree = new JLabel(Main.formatLabel((delayDist + (3 *  delta))));
				gratFour = new JLabel(Main.formatLabel((delayDist + (4 * delta))));
	
				// The x positions 30, 64, 96 and 132 line the labels up under the graticule
				// divisions.
				gratOne.setBounds(8 + 22, 170, 60, 10);
				gratTwo.setBounds(8 + 22 + 34, 170, 60, 10);
				gratThree.setBounds(8 + 22 + 34 + 32, 170, 60, 10);
				gratFour.setBounds(8 + 22 + 34 + 32 + 36, 170, 60, 10);
	
				contentPane.add(gratOne);
				contentPane.add(gratTwo);
				contentPane.add(gratThree); 
				contentPane.add(gratFour);
	
				f2 = new Font("SANS_SERIF", Font.PLAIN, 10);
	
				gratOne.setFont(f2);
				gratTwo.setFont(f2); 
				gratThree.setFont(f2);
				gratFour.setFont(f2);
				
				// In digits layout the labels exist, so updateFrame can show them later, but they
				// start hidden.
				if (ascanModeTemp == 3)		{
					gratOne.setVisible(false);
					gratTwo.setVisible(false);
					if (null != gratThree)
						gratThree.setVisible(false);
					if (null != gratFour)
						gratFour.setVisible(false);
				}			/// end if display in digits mode	
					
				
			}				/// end else not in BScan mode 
	
		// The B-scan window is narrower, and the height follows the last info row plus a 60-pixel
		// margin.
		if (ascanModeTemp == 2)			// for BScan
			frame.setSize((235), (loffset + 60));
		else
			frame.setSize((265), (loffset + 60));
	
		// Cascades new frames diagonally at 0, 20, ... 120 pixels before the counter wraps.
		frame.setLocation((numOpenReadings * 20), (numOpenReadings * 20));
		frame.setFrameIcon(new ImageIcon(StringTable.class.getResource(Main.st.tinyIconName())));
		numOpenReadings++;
		// The counter runs 0 to 6 and then starts again at 0.
		if (numOpenReadings > 6) numOpenReadings = 0;
		// Registering here is what lets actionPerformed bring the frame to the front instead of
		// building a second one.
		grid.openLocs.addElement(this);
		frame.setVisible(true);
		// The reading listens to its own frame so that closing it removes it from openLocs.
		frame.addInternalFrameListener(this);
	
		return frame;
	
		} 
		
		

	/**
	 * Creates the reading window; a subclass may create its own kind.
	 */
	protected ReadingFrame newFrame(String title)	{
		// Builds the ReadingFrame that buildFrame fills in.
		return new ReadingFrame(this, title, false, true, false, true);
		}

	//	opens the reading frame or brings it to the front
	public void actionPerformed(ActionEvent e)	{
		// An open frame is only raised. A closed one is rebuilt, but only when graphics were
		// saved; other readings open no window here.
		if (grid.openLocs.contains(this))
			frame.moveToFront();
		else 
			if (!grid.saveGraphics)
				return;
			else 		{
				// A fresh frame, labels and combo box are built on each reopen, because closing
				// drops the reading from openLocs.
				ReadingFrame rdgFrame = (ReadingFrame)buildFrame();
				// The listener is attached after buildFrame because buildFrame replaces viewStat
				// with a new combo box.
				rdgFrame.reading.viewStat.addActionListener(rdgFrame);
				// Index 0 places the new frame in front of the other desktop children.
				grid.getDesktopPane().add(rdgFrame, 0);
				}
		}

	
	public static String ascanType(int displayMode)	{
		// Maps the four display modes to their status resource strings; any other value gives
		// STAT_Error.
		switch (displayMode)	{
			case NORMAL_RF:
				return Main.res.getString("STAT_RF");
			case RECTIFIED_RF:
				return Main.res.getString("STAT_Rect");
			case BSCAN_RF:
				return Main.res.getString("STAT_BScan");
			case DIGITS_DISPLAY:
				return Main.res.getString("STAT_Digits");
			default:
				return Main.res.getString("STAT_Error");
			}
		}			/// end function for ascan type

	

	// consolidated duplicated code for data labels		
	public String convertClicksToLength(long click)				{
		// Turns clicks into a one-way distance: clicks times 1e-8 gives seconds, times
		// systemVelocity gives distance, and halving removes the return trip.
		double lengthToPr = 0.0;
		
		// The metric branch also multiplies by 25.4 to go from inches to millimetres. With 2000
		// clicks (2e-5 s) and velocity 200000, the imperial result is 2.0 and the metric one 50.8.
		if (Main.isMetric)
			lengthToPr = (click * 0.00000001 * 25.4 * systemVelocity) / 2;
		else
			lengthToPr = (click * 0.00000001 * systemVelocity) / 2;
	
		return Main.formatLength(lengthToPr);				
		}
	
	public String polarityType()				{
		// Thresholds at or below the zero axis of 127 count as positive, those above as negative.
		if (threshold <= ZERO_THRESH)				
			return Main.res.getString("STAT_Pos");				
		else			
			return Main.res.getString("STAT_Neg");
		}

	public static String measType(int saveMode)			{
		// The measure mode comes from 4 flag bits, so values 7 to 15 can reach the default case.
		switch (saveMode)			{
			case 0:
				return "COATING OFF - P-E";
			case 1:
				return "COATING ON - PECT";
			case 2:
				return "TEMP COMP - PETP";
			case 3:
				return "THRU COAT - E-E";
			case 4:
				return "COATING ONLY - CT";
			case 5:
				return "THRU VERIFY - E-EV";
			case 6:
				return "TIME CONTROL - TCG";
			default:
				return Main.res.getString("STAT_Error"); // Should not get here
			}		/// end switch
		}
			

	public void internalFrameClosing(InternalFrameEvent e)	{
		// Removing the reading here means the next actionPerformed call builds a new frame.
		grid.openLocs.remove(this);
		}
	public void internalFrameClosed(InternalFrameEvent e)	{
		}
	public void internalFrameOpened(InternalFrameEvent e)	{
		}
	public void internalFrameIconified(InternalFrameEvent e)	{
		}
	public void internalFrameDeiconified(InternalFrameEvent e)	{
		}
	public void internalFrameActivated(InternalFrameEvent e)		{
		}
	public void internalFrameDeactivated(InternalFrameEvent e)		{
		}
	
	///	returns the ID of the reading at loc by incrementing the grid's first ID loc times
	public static String getThisID(int loc, Grid grid) 	{

		// Both names start empty, so an empty string is returned when no ID can be produced.
		String thisID = "";
		String nextID = "";

		// No ID when loc is past grid.dataYEnd or the grid has no first ID.
		if ((grid.dataYEnd < loc) || grid.logFirstID.equals(""))	{
			//	no ID for this location, return an empty string
			}		///	end if wrong row
		else
			{
			thisID = new String(grid.logFirstID);

			// Steps forward loc times from the first ID: a first ID "A8" with loc 3 gives A9, B0,
			// then B1.
			for (int i=0; i<loc; i++)
				{
				nextID = incAddress(thisID);
				// When an increment fails (overflow or an unsupported char), the last valid ID is
				// kept, so later steps repeat it.
				if (!nextID.equals("")) 
					thisID = new String(nextID);	//	if something returned
				}
			}

		return thisID;
		}
		
	/// increments an alphanumeric address; returns an empty string
	/// on overflow or an unsupported character
	public static String incAddress(String aStr)
	{
	// Adds one to the rightmost char with carry, within each char's own range: digits 0-9 and
	// capitals A-Z. On overflow a char resets to '0' or 'A' and the carry moves one position left,
	// so "A9" gives "B0" and "AZ" gives "BA".
	boolean go = true;
	char c;
	boolean incAdd = true;

	int na;	//	character a position is reset to on overflow
	int S;	//	highest character of the current range

	// Works on a char array so each position can be reset and the carry passed left without
	// building new strings.
	char[] charArray = aStr.toCharArray();
	int len = charArray.length;
	int x = len - 1;
	
	if (len != 0)
		c = charArray[x];
	else {
		// An empty input skips the loop with incAdd still true, so it returns the empty string
		// from the char array.
		x = -1;
		go = false;
		c = ' ';
		}

	//	on overflow reset the character and carry 1 character left
	while (go && (x >= 0) && incAdd) {
		// Each position's range is chosen from its own current char, so letters and digits can be
		// mixed in one address.
		if ((c >= '0') && (c <= '9'))		{
			na = 48;
			S = 57;
			}
		
		else if ((c >= 'A') && (c <= 'Z'))		{
			na = 65;
			S = 90;
			}
		
		else		{ // unsupported character
			// A char outside both ranges stops the increment, and the whole call returns "". A
			// char is checked only when the carry reaches it, so "A-1" still gives "A-2".
			na = 48;
			S = 122;
			incAdd = false;		
			}		/// end else
			
		if (incAdd)			{
			// Below the top of its range, the char is simply bumped and the loop ends.
			if (c < S)			{		//	no overflow at this position
				c++;
				charArray[x] = c;
				go = false;
				}			/// end if no overflow
			
			else		{
				// At the top of its range the char wraps to the range start, e.g. '9' becomes '0'
				// and 'Z' becomes 'A'.
				charArray[x] = (char)(na);	//	reset the character
				
				if (x > 0)	{
					x --;
					c = charArray[x];
					}
				
				else		{
					// A carry past the leftmost char means the address has run out of range, e.g.
					// "Z9" or "99".
					incAdd = false;
					}			//	id string out of range
				}				/// end else continue backward through array
			}
		}								/// end while continue
	
	//	assemble the charArray back into a string
	if (incAdd)
		{
		// Only a completed increment returns the new string; every failure case returns "".
		return String.valueOf(charArray);
		} 
	else
		return "";		//	requested address is beyond range
	}				/// end function incAddress
	
	
}
