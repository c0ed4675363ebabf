/*
 * Holds one flaw-detector reading from a grid log. The first constructor decodes a fixed binary
 * record from a BinaryFile, and outputReading writes the same layout back. The decoded fields feed
 * all text output: readingValue and value4Stats pick which measured value a grid cell shows or
 * counts, based on the mode bits and the grid's val2disp choice. writeCsv and buildFrame list the
 * same setup values, as CSV rows or as labels in a Swing internal frame. actionPerformed opens
 * that frame once per reading and records it in grid.openLocs, and closing the frame removes it so
 * the next action builds a new one.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.util.BinaryFile;
import com.weltatix.util.Csv;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Acts as listener for its own frame: as ActionListener it opens or raises the frame, and as
 * InternalFrameListener it reacts only to closing.
 */
public class ReadingDfxFlaw extends ReadingDfx implements ActionListener, InternalFrameListener {

    /**
     * Number of X-Y curve point pairs that are always read and written in each record;
     * numCorrectPts only limits how many of them are listed in the CSV and the frame.
     */
    public static final int NUM_CORRECT_PTS = 8;
    
    // Curve modes used for this reading.
    public boolean useAPI;
    public boolean useAWS;
    public boolean useTRIG;
    public int correctCurveType;
    public int graphMeasDisp;
    public int useDAC;
    public int useDGS;
    public boolean setDrawTCG;
    public boolean useTCG;
    
    public int attenuationFactor;
    public double indicationLevel;
    
    public int wasMaxPeak;
    
/**
 * Echo flags for the three gates, decoded from bits 7, 6 and 5 of flagsFlawWaveData; outputReading
 * writes flagsFlawWaveData as read, so changing these booleans alone does not change the saved
 * record.
 */
public boolean gotAnEchoG1;
public boolean gotAnEchoG2;
public boolean gotAnEchoG3;
public int min;

public int max;
public int unusedSpace;
public int stabilityCnt;

public long detectTimeG1;
public int pulserVolts;

/**
 * Gate flags decoded from flagsGate in the constructor; only the raw flagsGate value is saved by
 * outputReading, not these fields.
 */
public boolean dacPosPolarity;
public boolean dacMode;
public boolean gateOneMode;
public boolean gateTwoMode;

public int gateOneAlrm;
public int gateTwoAlrm;

    // Arrays for X-Y points on DGS, DAC, or TCG curves.
public long [] adjustPX;
/**
 * Y values are stored offset, and adding 127 gives the value passed to thresholdFlaw or gainFlaw;
 * for example a stored -27 is shown as 100.
 */
public int [] adjustPY;
/**
 * Count of curve points that are listed: the DAC and TCG listings show this many, the DGS tab one
 * fewer. It must be at most 8 for the listing loops to stay inside adjustPX and adjustPY.
 */
public int numCorrectPts;

public int trigerDAC;
public int curveDAC;
public static final boolean GRAPH_SPLINE=false;
public static final boolean GRAPH_LINEAR=true;

/**
 * Raw flag word from the record; graphCoreFit, refGainLock, trigDisplay and detectMode are decoded
 * from bits 13, 12, 10-11 and 8-9 of it.
 */
public int flawFlags;
public boolean graphCoreFit;
public boolean refGainLock;

public int trigDisplay;
public int detectMode;
public int damping;
public int flawFrequency;

public int wasTCGain;
public int pixelHeight;
public int referencePixel;
public int refGain;

public double trigThickness;
public double trigAngle;
public double trigXoffset;
public double trigDiameter;

/**
 * Target for reserved values read from the record; it keeps only the last one read, and
 * outputReading writes zeros in those slots instead.
 */
public int unusedDebug;



// component to display reading data elements.
public ReadingFrameDfxFlaw frame;
public DfxFlawWavePanel wavePanel;
/**
 * Stays null unless useDAC, useDGS or useTCG is set when buildFrame runs; then it holds a Normal
 * tab plus one curve tab, chosen in that priority order, and only that one curve panel is created.
 */
public JTabbedPane tabPanel;
public JPanel DACpanel;
public JPanel DGSpanel;
public JPanel TCGpanel;
/**
 * Curve selection codes held in curveDAC and turned into labels by DACdrawMode.
 */
public static final int CURVE_DISABLED = 0;
public static final int DAC_CURVE_MAIN = 1;
public static final int DAC_CURVE_2DB = 2;
public static final int DAC_CURVE_6DB = 3;
public static final int DAC_CURVE_10DB = 4;
public static final int DAC_CURVE_6DB12DB = 5;
public static final int DAC_CURVE_6DB14DB = 6;
public static final int DAC_CURVE_2DB6DB10DB = 7;

    /**
     * Shared formatter with one decimal place, used by indicationRating.
     */
    static DecimalFormat irFormat = new DecimalFormat("0.0");

    /**
     * Filled on first use by buildFrame and then reused to load the frame icon.
     */
    static Class stringTableClass;



    /** stream in a single new reading loc
    *	creates 1 new ReadingDfxFlaw component.
    *	@param in input stream, positioned at start of reading
    */

    public ReadingDfxFlaw( BinaryFile in, GridDfx gr, int locNum ) throws Exception	{
        // Reads two CRC-checked blocks in a fixed field order, then skips a trailing fill.
        // outputReading writes the same order, so a field that is moved, added or resized here
        // must change there too. A bad CRC on the first block only marks the reading deleted,
        // while a bad CRC on the waveform block aborts loading.
        int calcCRC;
        int savedCRC;

        grid = gr;
        // Restart the running CRC so it covers only the first block's fields.
        in.clearCRC();
        flagsSetup = in.getUnsignedInt();
            // Display mode is bits 8-10 and pulse width bits 0-1 of the setup word; for example
            // 0x0302 gives display mode 3 and pulse width 2.
            displayMode = 7 & (flagsSetup>>8);
            pulseWidth = flagsSetup & 0x3;

        // Mode bits: API 12, AWS 11, TRIG 10, correction curve type 8-9, measurement display 6-7,
        // DAC 4-5, draw TCG 3, TCG 2, DGS 0-1. For example 0x0820 sets useAWS and gives useDAC 2
        // with graphMeasDisp 0.
        flagsFlawModes = in.getUnsignedInt();
            useAPI = 1 == (1 & (flagsFlawModes>>12));  // API
            useAWS = 1 == (1 & (flagsFlawModes>>11));  // AWS
            useTRIG = 1 == (1 & (flagsFlawModes>>10)); // TRIG mode
            correctCurveType  = 3 & (flagsFlawModes>>8);
            graphMeasDisp = 3 & (flagsFlawModes>>6);
            useDAC = 3 & (flagsFlawModes>>4);
            setDrawTCG = 1 == (1 & (flagsFlawModes >>3));
            useTCG = 1 == (1 & (flagsFlawModes >>2));
            useDGS = 3 & (flagsFlawModes);

        dispThickness = in.getFloat();
        awsIR_or_DgsERS = in.getFloat();
        fullScreen = in.getInt();
        curvePercent = in.getInt();
        curveDB = in.getInt();
        maxPeak = in.getInt();
        numberComment = in.getInt();
        curveHeight = in.getChar();
        stringComment = in.getString(21);
        // The CRC is taken before the stored value is read, so the stored CRC is not part of its
        // own check; a mismatch marks the reading deleted instead of failing the load.
        calcCRC = in.getCRC();
        savedCRC = in.getUnsignedInt();
        isDeleted = calcCRC != savedCRC;
        if( 0xffff != savedCRC )
            isDeleted |= calcCRC != savedCRC;
            
        // The second block starts here with a fresh CRC; it holds the echo, gate, curve and
        // waveform data.
        in.clearCRC();
        flagsFlawWaveData = in.getChar();
            gotAnEchoG1 = 1 == (1 & (flagsFlawWaveData >>7));
            gotAnEchoG2 = 1 == (1 & (flagsFlawWaveData >>6));
            gotAnEchoG3 = 1 == (1 & (flagsFlawWaveData >>5));


        min = in.getChar();
        max = in.getChar();
        // Reserved value, read only to advance the stream; outputReading writes 0 in its place.
        in.getChar();
        stabilityCnt = in.getUnsignedInt();
        detectTimeG1 = in.getLong();
        detectTimeG2 = in.getLong();
        detectTimeG3 = in.getLong();
        waveDataStart = in.getLong();
        zeroCross = in.getFloat();
        zeroCrossG2 = in.getFloat();
        zeroCrossG3 = in.getFloat();
        setMeasFlags = in.getChar();
            isDualProbe = 1 == (1 & (setMeasFlags >>7));
        dispSubZoom = in.getChar();
        dispZoom = in.getInt();
        delay = in.getLong();
        gain = in.getInt();
        startTimeG1 = in.getLong();
        widthTimeG1 = in.getLong();
        // Reserved field, discarded; the getInt after each later gate's width is handled the same
        // way.
        in.getInt();
        
        threshold = in.getChar();
        agcTarget = in.getChar();
        agcMaxGain = in.getInt();
        numGates = in.getChar();
        unusedDebug = in.getChar();

        startTimeG2 = in.getLong();
        widthTimeG2 = in.getLong();
        in.getInt();
        thresholdG2 = in.getChar();
        unusedDebug = in.getChar();

        startTimeG3 = in.getLong();
        widthTimeG3 = in.getLong();
        in.getInt();
        thresholdG3 = in.getChar();
        unusedDebug = in.getChar();
        
        // All eight point pairs are read regardless of numCorrectPts, because the record always
        // holds that many slots.
        adjustPX = new long[NUM_CORRECT_PTS];
        adjustPY = new int[NUM_CORRECT_PTS];
        for( int i=0; i<NUM_CORRECT_PTS; i++ ) {
            adjustPX[i] = in.getLong();
            adjustPY[i] = in.getUnsignedInt();
        }
        flawFlags = in.getInt();
            graphCoreFit = 1 == (1 & (flawFlags >>13));
            refGainLock = 1 == (1 & (flawFlags >>12));
            trigDisplay = 3 & (flawFlags >>10);
            detectMode = 3 & (flawFlags >>8);
        // Gate word: polarity bit 7, DAC mode bit 6, gate one mode bit 5, gate one alarm bits 3-4,
        // gate two mode bit 2, gate two alarm bits 0-1. For example 0xB5 gives true, false, true,
        // 2, true and 1.
        flagsGate = in.getChar();
            dacPosPolarity = 1 == (1 & (flagsGate >>7));
            dacMode = 1 == (1 & (flagsGate >>6));
            gateOneMode = 1 == (1 & (flagsGate >>5));
            gateOneAlrm = 3 & (flagsGate >>3);
            gateTwoMode = 1 == (1 & (flagsGate >>2));
            gateTwoAlrm = 3 & flagsGate;

        unusedDebug = in.getChar();
        unusedDebug = in.getChar();
        unusedDebug = in.getChar();
        probeDelay = in.getFloat();
        systemVelocity = in.getFloat();
        trigThickness = in.getFloat();
        trigAngle = in.getFloat();
        trigXoffset = in.getFloat();
        trigDiameter = in.getFloat();
        indicationLevel = in.getFloat();
        // Reserved float, read and discarded.
        in.getFloat();
        
        wasTCGain = in.getInt();
        pixelHeight = in.getInt();
        referencePixel = in.getInt();
        refGain = in.getInt();
        attenuationFactor = in.getInt();
        wasMaxPeak = in.getInt();
        unusedDebug = in.getInt();
        numCorrectPts = in.getChar();
        trigerDAC = in.getChar();
        currProbeIndex = in.getChar();
        curveDAC = in.getChar();
        pulserVolts = in.getChar();
        damping = in.getChar();
        flawFrequency = in.getChar();
        unusedDebug = in.getChar();
        unusedDebug = in.getChar();

        // The waveform always holds 240 samples; outputReading writes wave.length values, so this
        // length is part of the record layout.
        wave = new int[240];
        for( int i=0; i<wave.length; i++ ) wave[i] = in.getChar();

        in.getChar();    // padding before CRC
        calcCRC = in.getCRC();
        savedCRC = in.getUnsignedInt();
        // A stored CRC of 0xffff skips the check. Otherwise a mismatch stops loading with the
        // location number in the message, unlike the first block, which only marks the reading
        // deleted.
        if( 0xffff != savedCRC ) {
            if( calcCRC != savedCRC ) {
                throw new Exception("Waveform CRC error, loc="+locNum);
            }
        }

        // Skip the 46-value fill that closes each record; outputReading writes 46 values of 255
        // there.
        for( int i=46; i>0; i-- ) in.getChar();

// Build the location label from the grid's numbering scheme.
        if( grid.logType == 0 ) {
            location = getThisID(locNum, grid );
        } else if( grid.logType == 1 ) {
            // Row and column come from the index in row-major order plus the grid's start offsets;
            // for example, with 10 columns and both starts at 0, locNum 23 gives row 2 and column
            // 3, shown as D3. Any logType other than 0 or 1 leaves location unchanged.
            int row, col;
            row = locNum/grid.numCols + grid.startRow;
            col = locNum%grid.numCols + grid.startCol;

            // From column 26 on, one letter is shown twice: column 27 becomes BB.
            if( col >= 26 ) {
                col -= 26;
                int letter = 'A'+col;
                location = Character.toString((char)letter)+
                           Character.toString((char)letter);
            } else {
                location = Character.toString((char)('A'+col));
            }
            // Row numbers are shown one-based, which is why row 2 prints as 3.
            location += Integer.toString(row+1);
        }

    }

    // create a placeholder reading, always marked deleted.
    public ReadingDfxFlaw( GridDfx grid, int locNum ) {
        // Gives a zeroed 240-sample waveform and leaves location unset; as a deleted reading it
        // shows an empty value and is written out as fill by outputReading.
        this.grid = grid;
        wave = new int[240];
        isDeleted = true;
    }

    // write out a CSV file. This is a flaw grid.
    public void writeCsv( FileOutputStream out ) {
        // Writes one reading as rows of label and value cells, in the same order and with the same
        // formatters as buildFrame, then closes the Csv.
        Csv csv = new Csv();

        csv.setOutFile( out );
        csv.writeString( Main.res.getString("LB_Grid"));
        csv.writeString( grid.nameLog );
        csv.nextLine();

        csv.writeString( Main.res.getString("LB_Loc"));
        csv.writeString( location );
        csv.nextLine();

        // The value label follows readingValue's choice: DAC readings are labelled by
        // graphMeasDisp, other readings as AWS IR or plain full-screen height.
        String name = null;
        if( 0 != useDAC ) {
            switch( graphMeasDisp ) {
            case 0:
                name = "FSH: ";
                break;
            case 1:
                name = "Percent DAC:";
                break;
            case 2:
                name = "dB DAC:";
                break;
            default:
                name = "";
                break;
            }
        } else {
            if( useAWS ) {
                name = "AWS IR:";
            } else {
                name = "FSH: ";
            }
        }

        csv.writeString(name);
        // Passing true makes the value appear even when the grid is set to show another quantity.
        csv.writeString( this.readingValue(true) );
        csv.nextLine();

        // SetupDfx values...
        csv.writeString( "Detect Mode:" );
        csv.writeString( SetupDfx.detectMode(detectMode) );
        csv.nextLine();

        csv.writeString( "Display Mode:" );
        csv.writeString( SetupDfx.ascanType(displayMode) );
        csv.nextLine();

        csv.writeString( "Delay:" );
        csv.writeString( SetMeasDfx.convertClicksToLength(delay, systemVelocity, probeDelay) );
        csv.nextLine();

        csv.writeString( "Range:" );
        csv.writeString( SetMeasDfx.convertZoomToLength(dispZoom, dispSubZoom, systemVelocity) );
        csv.nextLine();

        csv.writeString( "Pulse width:" );
        csv.writeString( SetupDfx.pulseWidth(pulseWidth) );
        csv.nextLine();

        csv.writeString( "Pulse Voltage:" );
        csv.writeString( SetupDfx.voltage(pulserVolts) );
        csv.nextLine();

        csv.writeString( "Filter frequency:" );
        csv.writeString( SetupDfx.frequency(flawFrequency) );
        csv.nextLine();

        csv.writeString( "Probe Type:" );
        csv.writeString( SetupDfx.probeType(isDualProbe) );
        csv.nextLine();

        csv.writeString( "Velocity:" );
        csv.writeString( SetupDfx.velocity(systemVelocity) );
        csv.nextLine();

        // SetMeasDfx values...
        csv.writeString( "Gain:" );
        csv.writeString( SetMeasDfx.gainFlaw(gain) );
        csv.nextLine();

        csv.writeString( "Gate 1 Start:" );
        csv.writeString( SetMeasDfx.convertClicksToLength(startTimeG1, systemVelocity, probeDelay) );
        csv.nextLine();
        csv.writeString( "   Width:" );
        csv.writeString( SetMeasDfx.convertWidthToLength(widthTimeG1, systemVelocity) );
        csv.nextLine();
        csv.writeString( "   Threshold:" );
        csv.writeString( SetupDfx.thresholdFlaw(threshold) );
        csv.nextLine();

        // Gate 2 rows appear only when there are two or more gates; gate 3 values are not written
        // to the CSV at all.
        if( numGates > 1 ) {
            csv.writeString( "Gate 2 Start:" );
            csv.writeString( SetMeasDfx.convertClicksToLength(startTimeG2, systemVelocity, probeDelay) );
            csv.nextLine();
            csv.writeString( "   Width:" );
            csv.writeString( SetMeasDfx.convertWidthToLength(widthTimeG2, systemVelocity) );
            csv.nextLine();
            csv.writeString( "   Threshold:" );
            csv.writeString( SetupDfx.thresholdFlaw(thresholdG2) );
            csv.nextLine();
        }

        if( useTRIG ) {
        	csv.writeString( "Trig Mode ON" );
        	csv.nextLine();
        	csv.writeString( "   Angle:" );
        	csv.writeString( SetupDfx.angle(trigAngle) );
        	csv.nextLine();
        	csv.writeString( "   Thick:" );
        	csv.writeString( Main.formatLabel(trigThickness) );
        	csv.nextLine();
        	csv.writeString( "   Diameter:" );
        	csv.writeString( Main.formatLabel(trigDiameter) );
        	csv.nextLine();
        	csv.writeString( "   X-Offset:" );
        	csv.writeString( Main.formatLabel(trigXoffset) );
        	csv.nextLine();
        }

        if( useAWS ) {
        	csv.writeString( "AWS Mode ON" );
        	csv.nextLine();
        	csv.writeString( "   Indication Level:" );
        	csv.writeString( Main.formatLabel(indicationLevel) );
        	csv.nextLine();
        	csv.writeString( "   Indication Rating:" );
        	csv.writeString( Main.formatLabel(awsIR_or_DgsERS) );
        	csv.nextLine();
        	csv.writeString( "   Atten. Factor:" );
        	csv.writeString( Main.formatLabel(attenuationFactor) );
        	csv.nextLine();
        	csv.writeString( "   Sound Path:" );
        	csv.writeString( Main.formatLabel(dispThickness) );
        	csv.nextLine();
        }

        // DAC takes precedence over TCG: TCG points are listed only when useDAC is 0, and DGS
        // points are not listed in the CSV.
        if( 0 != useDAC ) {
        	csv.writeString( "DAC Mode is ON:" );
        	csv.writeString( "DAC curves:" );
        	csv.writeString( DACdrawMode( curveDAC ) );
        	csv.nextLine();

        	csv.writeString( "DAC X VAL" );
        	csv.writeString( "DAC Y VAL" );
        	csv.nextLine();

        	for( int i=0; i<numCorrectPts; i++ ) {
            	csv.writeString( SetMeasDfx.convertClicksToLength(adjustPX[i], systemVelocity, probeDelay) );
        		// Adding 127 moves the stored point onto the display scale; DAC points go through
        		// thresholdFlaw and TCG points through gainFlaw.
        		csv.writeString( SetupDfx.thresholdFlaw(adjustPY[i]+127) );
        		csv.nextLine();
        	}
        } else {
            if( useTCG ) {
        		csv.writeString( "TCG Mode is ON" );
        		csv.nextLine();

        		csv.writeString( "TCG X VAL" );
        		csv.writeString( "TCG Y VAL" );
        		csv.nextLine();

        		for( int i=0; i<numCorrectPts; i++ ) {
            		csv.writeString( SetMeasDfx.convertClicksToLength(adjustPX[i], systemVelocity, probeDelay) );
        			csv.writeString( SetMeasDfx.gainFlaw(adjustPY[i]+127) );
        			csv.nextLine();
        		}
            }
        }

        // Waveform data
		csv.writeString( "Waveform Data" );
		csv.nextLine();
		// Samples are centred on 128. Mode 0 gives 128 minus the sample, unclipped. Mode 1 gives
		// the part below centre, mode 2 the part above, and mode 3 whichever side is larger; modes
		// 1-3 clip to 0-128. For example, a sample of 200 gives -72, 0, 72 and 72 for modes 0-3.
		// Other modes keep the sample minus 128.
		for( int i=0; i<wave.length; i++ ) {
			int y;
			if( displayMode == 0 ) y = 256-wave[i];
			else y = wave[i]-128;
			switch( displayMode ) {
			case 0:
				y = -wave[i]+128;
				break;
			case 2:
				y = wave[i]-128;
				if( y < 0 ) y = 0;
				else if( y > 128 ) y = 128;
				break;
			case 1:
				y = -wave[i]+128;
				if( y < 0 ) y = 0;
				else if( y > 128 ) y = 128;
				break;
			case 3:
				{
					int y1 = wave[i]-128;
					int y2 = -wave[i]+128;
					y = y1 > y2 ? y1 : y2;
					if( y < 0 ) y = 0;
					else if( y > 128 ) y = 128;
					break;
				}
			}
			// One row per sample: its index, then the converted value, giving 240 rows for a
			// loaded reading.
			csv.writeString(String.valueOf(i));
			csv.writeString(String.valueOf(y));
			csv.nextLine();
		}

        csv.close();
    }

    /**
     * Writes the record layout that the first constructor reads, recomputing both CRCs from the
     * values written instead of reusing stored ones. Flag words such as flagsSetup,
     * flagsFlawModes, flawFlags and flagsGate are written raw, so changing a decoded field like
     * useAWS alone does not change the file.
     */
    public void outputReading( BinaryFile out, int locNum ) throws Exception {
        int calcCRC;

        // A deleted reading is written as 528 fill values of 0xff, with no CRC, in place of a
        // record.
        if( isDeleted ) {
int dbg;
for( dbg=0; dbg<528; dbg++ ) {
	out.putChar( 0xff );
}
return;
        }
        out.clearCRC();
        out.putInt( flagsSetup );
        out.putInt( flagsFlawModes );

        out.putFloat( dispThickness );
        out.putFloat( awsIR_or_DgsERS );
        out.putInt( fullScreen );
        out.putInt( curvePercent );
        out.putInt( curveDB );
        out.putInt( maxPeak );
        out.putInt( numberComment );
        out.putChar( (char)curveHeight );
        out.putString( stringComment, 21 );
        // CRC of the first block, written right after it, which is where the constructor expects
        // it.
        calcCRC = out.getCRC();
        out.putInt( calcCRC );


        out.clearCRC();
        out.putChar( (char)flagsFlawWaveData );
        out.putChar( (char)min );
        out.putChar( (char)max );
        out.putChar( 0 );
        out.putInt( stabilityCnt );
        out.putLong( detectTimeG1 );
        out.putLong( detectTimeG2 );
        out.putLong( detectTimeG3 );
        out.putLong( waveDataStart );
        out.putFloat( zeroCross );
        out.putFloat( zeroCrossG2 );
        out.putFloat( zeroCrossG3 );
        out.putChar( (char)setMeasFlags );
        out.putChar( (char)dispSubZoom );
        out.putInt( (int)dispZoom );
        out.putLong( delay );
        out.putInt( gain );
        out.putLong( startTimeG1 );
        out.putLong( widthTimeG1 );
        // Zeros fill the reserved fields that the constructor discards.
        out.putInt( 0 );
        out.putChar( (char)threshold );
        out.putChar( (char)agcTarget );
        out.putInt( (char)agcMaxGain );
        out.putChar( (char)numGates );
        out.putChar( 0 );
        out.putLong( startTimeG2 );
        out.putLong( widthTimeG2 );
        out.putInt( 0 );
        out.putChar( (char)thresholdG2 );
        out.putChar( 0 );
        out.putLong( startTimeG3 );
        out.putLong( widthTimeG3 );
        out.putInt( 0 );
        out.putChar( (char)thresholdG3 );
        out.putChar( 0 );
        for( int i=0; i<NUM_CORRECT_PTS; i++ ) {
            out.putLong( adjustPX[i] );
            out.putInt( adjustPY[i] );
        }

        out.putInt( flawFlags );
        out.putChar( (char)flagsGate );
        out.putChar( 0 );
        out.putChar( 0 );
        out.putChar( 0 );

        out.putFloat( probeDelay );
        out.putFloat( systemVelocity );
        out.putFloat( trigThickness );
        out.putFloat( trigAngle );
        out.putFloat( trigXoffset );
        out.putFloat( trigDiameter );
        out.putFloat( indicationLevel );
        out.putLong( 0 );

        out.putInt( wasTCGain );
        out.putInt( pixelHeight );
        out.putInt( referencePixel );
        out.putInt( refGain );
        out.putInt( attenuationFactor );
        out.putInt( wasMaxPeak );
        out.putInt( 0 );
        out.putChar( (char)numCorrectPts );
        out.putChar( (char)trigerDAC );
        out.putChar( (char)currProbeIndex );
        out.putChar( (char)curveDAC );
        out.putChar( (char)pulserVolts );
        out.putChar( (char)damping );
        out.putChar( (char)flawFrequency );
        out.putChar( 0 );
        out.putChar( 0 );

        for( int i=0; i<wave.length; i++ ) {
        	out.putChar( (char)wave[i] );
        }
        // Padding before the waveform CRC, matching the value the constructor skips.
        out.putChar( 0 );
        calcCRC = out.getCRC();
        out.putInt( calcCRC );
        // Trailing fill of 46 values of 255, matched by the 46 values the constructor skips.
        for( int i=46; i>0; i-- ) out.putChar( 255 );
    }

    public void updateFrame() {
    }

    /**
     * Returns the text shown for this cell. A deleted reading gives an empty string, and a
     * thickness of exactly -10000 gives OBST. Otherwise the mode picks the quantity, and "---"
     * appears when the grid's val2disp asks for a different one, unless forceShow is true. The DGS
     * branch always follows val2disp and ignores forceShow.
     */
    public String readingValue( boolean forceShow ) {
        String value;

        if( isDeleted )	{
            value = "";
        } else if( dispThickness == -10000 ) {
            value = "OBST";
        } else {
            if( 0 != useDAC ) {
                switch( graphMeasDisp ) {
                case 0: // FSH
                    if( !forceShow && grid.val2disp != 0 ) value = "---";
                    else value = fsh(fullScreen);
                    break;
                case 1: // %DAC
                    if( !forceShow && grid.val2disp != 1 ) value = "---";
                    else value = fsh(curvePercent);
                    break;
                case 2: // dB
                    if( !forceShow && grid.val2disp != 2 ) value = "---";
                    else {
                    	// In DAC dB mode, an AWS reading shows its indication rating rounded to
                    	// one decimal instead of curveDB.
                    	if( useAWS ) value = nowIR(awsIR_or_DgsERS);
                    	else value = dB(curveDB);
                    }
                    break;
                default:
                    value = "---";
                    break;
                }
            } else {
                if( useAWS ) {
                    if( !forceShow && grid.val2disp != 4 ) value = "---";
                    else value = indicationRating(awsIR_or_DgsERS);
                } else {
                	if( 0 != useDGS ) {
                		switch( grid.val2disp ) {
                		case 0:
                			value = fsh( fullScreen );
                			break;
                		case 1:
                			value = "---";
                			break;
                		case 2:
                			value = "---";
                			break;
                		case 3:
                			// A value of -1E06 prints as ---. Any other value is rounded to two
                			// decimals, so 1.237 becomes 1.24 and prints as 1.24 ERS.
                			if( awsIR_or_DgsERS != -1E06 ) {
                				value = dgs_ers( Math.round(awsIR_or_DgsERS*100.0)/100.0 );
                			} else {
                				value = "---";
                			}
                			break;
                		default:
                			value = "---";
                			break;
                		}
                	} else {
                		if( !forceShow && grid.val2disp != 0 ) value = "---";
                		else value = fsh(fullScreen);
                	}
                }
            }
        }

        return value;
    }

    /**
     * Gives the number used for grid statistics: the quantity readingValue would show, but only
     * when it matches val2disp, otherwise -6E38. DGS readings take the plain branch and count
     * fullScreen only when val2disp is 0.
     */
    public double value4Stats() {
        double val;

        if( 0 != useDAC ) {
            switch( graphMeasDisp ) {
                case 0: // FSH
                    if( grid.val2disp == 0 ) val = fullScreen;
                    else val = -6E38;
                    break;
                case 1: // %DAC
                    if( grid.val2disp == 1 ) val = curvePercent;
                    else val = -6E38;
                    break;
                case 2: // dB
                    if( grid.val2disp == 2 ) val = curveDB;
                    else val = -6E38;
                    break;
                default:
                    val = -6E38;
                    break;
            }
        } else {
            if( useAWS ) {
                if( grid.val2disp == 4 ) val = awsIR_or_DgsERS;
                else val = -6E38;
            } else {
                if( grid.val2disp == 0 ) val = fullScreen;
                else val = -6E38;
            }
        }

        return val;
    }


    /**
     * Uses irFormat, so 3.27 becomes 3.3 dB.
     */
    public static String indicationRating( double value ) {
        return irFormat.format(value) + " dB";
    }

    /**
     * Truncates toward zero: -3.7 gives -3 dB.
     */
    public static String dB( double value ) {
        return String.valueOf((int)value)+" dB";
    }

    /**
     * Prints the full double, so 5.0 gives 5.0 dB.
     */
    public static String dBF( double value ) {
        return String.valueOf(value)+" dB";
    }

    /**
     * Truncates like dB: 87.9 gives 87 %.
     */
    public static String fsh( double value ) {
        return String.valueOf((int)value)+" %";
    }

    /**
     * Prints the double as given; the callers round it to two decimals first.
     */
    public static String dgs_ers( double value ) {
        return String.valueOf(value)+" ERS";
    }

    /**
     * Rounds to one decimal before printing: 4.56 becomes 46 tenths, then 4.6, shown as 4.6 dB.
     */
    public static String nowIR( double value ) {
        value = Math.round(value*10.0)/10.0;
        return dBF(value);
    }

    /**
     * Divides by 100: 250 clicks give 2.5.
     */
    double clickToTime( double in ) {
        return in/100.0;
    }


    /**
     * Maps the curve codes 1-6 to labels; any other code, including CURVE_DISABLED, yields error.
     */
    public static String DACdrawMode( int curveCode ) {
    	String retVal = "";

    	switch( curveCode ) {
    	case DAC_CURVE_MAIN:
    		retVal = "DAC";
    		break;
    	case DAC_CURVE_2DB:
    		retVal = "-2 DB";
    		break;
    	case DAC_CURVE_6DB:
    		retVal = "-6 DB";
    		break;
    	case DAC_CURVE_10DB:
    		retVal = "-10 DB";
    		break;
    	case DAC_CURVE_6DB12DB:
    		retVal = "-6 / -12 DB";
    		break;
    	case DAC_CURVE_6DB14DB:
    		retVal = "-6 / -14 DB";
    		break;
    	default:
    		retVal = "error";
    		break;
    	}

    	return retVal;
    }

    /**
     * Builds the reading's internal frame with absolute positioning. A wave panel and a bold value
     * label sit at the top, then one row per setting at 12-pixel steps from y 240, with prompts at
     * x 20 and values at x 120. Curve points go on a separate DAC, DGS or TCG tab. The final yLoc
     * sets the frame height, so every added row grows the frame, and registering in grid.openLocs
     * stops actionPerformed from building a second frame.
     */
    private JInternalFrame buildFrame()	{
    	int yLoc;
    	int spacing = 12;
    	int col2Offset = 120;
    	JLabel jLabel = null;
    	JLabel prompt;
        wavePanel = new DfxFlawWavePanel(this);
        wavePanel.setBorder(BorderFactory.createEtchedBorder());

        frame = new ReadingFrameDfxFlaw(this,
            Main.res.getString("LB_Loc")+location,false,true,false,true);

        // panel1 holds all the general labels; it becomes the Normal tab when a curve tab is
        // needed, and otherwise fills the frame directly.
        JPanel panel1 = new JPanel();
        if( 0 != useDAC ) {
            tabPanel = new JTabbedPane(JTabbedPane.BOTTOM);
            tabPanel.addTab( "Normal", panel1 );
            DACpanel = new JPanel();
            DACpanel.setLayout( null );
            tabPanel.addTab( "DAC", DACpanel );
            frame.getContentPane().add( tabPanel );
        } else if (0 != useDGS) {
            tabPanel = new JTabbedPane(JTabbedPane.BOTTOM);
            tabPanel.addTab( "Normal", panel1 );
            DGSpanel = new JPanel();
            DGSpanel.setLayout( null );
            tabPanel.addTab( "DGS", DGSpanel );
            frame.getContentPane().add( tabPanel );
        } else if ( useTCG ) {
            tabPanel = new JTabbedPane(JTabbedPane.BOTTOM);
            tabPanel.addTab( "Normal", panel1 );
            TCGpanel = new JPanel();
            TCGpanel.setLayout( null );
            tabPanel.addTab( "TCG", TCGpanel );
            frame.getContentPane().add( tabPanel );
        } else {
            frame.getContentPane().add( panel1 );
        }
        frame.setTitle( Main.res.getString("LB_Loc")+location );
        frame.setResizable( true );

        JPanel panel = panel1;
        panel.setLayout( null );
        panel.add(wavePanel);

        // grid data
        prompt = new JLabel( Main.res.getString("LB_Grid"));
        prompt.setBounds(   20,   0, 150, 20);
        panel.add( prompt );
        jLabel = new JLabel(grid.nameLog);
        jLabel.setBounds(   20,  14, 250, 20);
        panel.add( jLabel );

        // location value, bold
        String valFx = "";
        String prompt1 = "";
        // The bold headline follows the same mode choice as readingValue but always shows the
        // value. In DAC mode both the percent and the dB value use the DAC prompt.
        if( 0 != useDAC ) {
            switch( graphMeasDisp  ) {
                case 0: // FSH
                    prompt1 = "FSH: ";
                    valFx = fsh(fullScreen);
                    break;
                case 1: // %DAC
                    prompt1 = "DAC:";
                    valFx = fsh(curvePercent);
                    break;
                case 2: // dB
                    prompt1 = "DAC:";
                    valFx = dB(curveDB);
                    break;
                default:
                    prompt1 = "";
                    valFx = "";
                    break;
            }
        } else {
            if( useAWS )	{
                prompt1 = "AWS IR:";
                valFx = nowIR(awsIR_or_DgsERS);
            } else {
            	// For DGS, any val2disp other than 0 shows the ERS value here, where readingValue
            	// shows --- for 1 and 2.
            	if( 0 != useDGS ) {
            		switch( grid.val2disp ) {
            		case 0:
                        prompt1 = "DGS FSH: ";
                        valFx = fsh(fullScreen);
            			break;
            		default:
                        prompt1 = "DGS: ";
                        valFx = awsIR_or_DgsERS != -1E06 ? dgs_ers( Math.round(awsIR_or_DgsERS*100.0)/100.0 ) : "---";
            			break;
            		}
            	} else {
            		prompt1 = "FSH: ";
            		valFx = fsh(fullScreen);
            	}
            }
        }

        jLabel = new JLabel(prompt1+valFx);
        jLabel.setBounds(   20, 205, 250, 40);
        jLabel.setFont(new Font("SansSerif",Font.BOLD,18));
        panel.add( jLabel );

        // SetupDfx values...
        yLoc = 240;
        prompt = new JLabel( "Detect Mode:" );
        jLabel = new JLabel( SetupDfx.detectMode(detectMode) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Display Mode:" );
        jLabel = new JLabel( SetupDfx.ascanType(displayMode) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Delay:" );
        jLabel = new JLabel( SetMeasDfx.convertClicksToLength(delay, systemVelocity, probeDelay) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Range:" );
        jLabel = new JLabel( SetMeasDfx.convertZoomToLength(dispZoom, dispSubZoom, systemVelocity) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Pulse width:" );
        jLabel = new JLabel( SetupDfx.pulseWidth(pulseWidth) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Pulse Voltage:" );
        jLabel = new JLabel( SetupDfx.voltage(pulserVolts) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Filter frequency:" );
        jLabel = new JLabel( SetupDfx.frequency(flawFrequency) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Probe Type:" );
        jLabel = new JLabel( SetupDfx.probeType(isDualProbe) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Velocity:" );
        jLabel = new JLabel( SetupDfx.velocity(systemVelocity) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );


        // SetMeasDfx values...
        yLoc += spacing;
        prompt = new JLabel( "Gain:" );
        jLabel = new JLabel( SetMeasDfx.gainFlaw(gain) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "Gate 1 Start:" );
        jLabel = new JLabel( SetMeasDfx.convertClicksToLength(startTimeG1, systemVelocity, probeDelay) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "   Width:" );
        jLabel = new JLabel( SetMeasDfx.convertWidthToLength(widthTimeG1, systemVelocity) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        yLoc += spacing;
        prompt = new JLabel( "   Threshold:" );
        jLabel = new JLabel( SetupDfx.thresholdFlaw(threshold) );
        prompt.setBounds(   20, yLoc, 150, 20);
        jLabel.setBounds( col2Offset, yLoc, 150, 20);
        panel.add( prompt );
        panel.add( jLabel );

        // Without gate 2, TRIG, AWS or curve rows, yLoc ends at 240 + 12 × 12 = 384, which gives a
        // frame height of 384 + 12 + 45 = 441.
        if( numGates > 1 ) {
            yLoc += spacing;
            prompt = new JLabel( "Gate 2 Start:" );
            jLabel = new JLabel( SetMeasDfx.convertClicksToLength(startTimeG2, systemVelocity, probeDelay) );
            prompt.setBounds(   20, yLoc, 150, 20);
            jLabel.setBounds( col2Offset, yLoc, 150, 20);
            panel.add( prompt );
            panel.add( jLabel );

            yLoc += spacing;
            prompt = new JLabel( "   Width:" );
            jLabel = new JLabel( SetMeasDfx.convertWidthToLength(widthTimeG2, systemVelocity) );
            prompt.setBounds(   20, yLoc, 150, 20);
            jLabel.setBounds( col2Offset, yLoc, 150, 20);
            panel.add( prompt );
            panel.add( jLabel );

            yLoc += spacing;
            prompt = new JLabel( "   Threshold:" );
            jLabel = new JLabel( SetupDfx.thresholdFlaw(thresholdG2) );
            prompt.setBounds(   20, yLoc, 150, 20);
            jLabel.setBounds( col2Offset, yLoc, 150, 20);
            panel.add( prompt );
            panel.add( jLabel );
        }

        if( useTRIG ) {
	// Trig Mode ON
	// angle
	// thick
	// Diameter
	// X-Offset
	        yLoc += spacing;
	        prompt = new JLabel( "Trig Mode ON" );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        panel.add( prompt );

	        yLoc += spacing;
	        prompt = new JLabel( "   Angle:" );
	        jLabel = new JLabel( SetupDfx.angle(trigAngle) );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        jLabel.setBounds( col2Offset, yLoc, 150, 20);
	        panel.add( prompt );
	        panel.add( jLabel );

	        yLoc += spacing;
	        prompt = new JLabel( "   Thick:" );
	        jLabel = new JLabel( Main.formatLabel(trigThickness) );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        jLabel.setBounds( col2Offset, yLoc, 150, 20);
	        panel.add( prompt );
	        panel.add( jLabel );

	        yLoc += spacing;
	        prompt = new JLabel( "   Diameter:" );
	        jLabel = new JLabel( Main.formatLabel(trigDiameter) );
	        prompt.setBounds(   20, yLoc, 150, 20);	
	        jLabel.setBounds( col2Offset, yLoc, 150, 20);
	        panel.add( prompt );
	        panel.add( jLabel );

	        yLoc += spacing;
	        prompt = new JLabel( "   X-Offset:" );
	        jLabel = new JLabel( Main.formatLabel(trigXoffset) );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        jLabel.setBounds( col2Offset, yLoc, 150, 20);
	        panel.add( prompt );
	        panel.add( jLabel );
        }

        if( useAWS  ) {
	        yLoc += spacing;
	        prompt = new JLabel( "AWS Mode ON" );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        panel.add( prompt );

	        yLoc += spacing;
	        prompt = new JLabel( "   Indication Level:" );
	        jLabel = new JLabel( Main.formatLabel(indicationLevel) );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        jLabel.setBounds( col2Offset, yLoc, 150, 20);
	        panel.add( prompt );
	        panel.add( jLabel );

	        yLoc += spacing;
	        prompt = new JLabel( "   Indication Rating:" );
	        jLabel = new JLabel( Main.formatLabel(awsIR_or_DgsERS) );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        jLabel.setBounds( col2Offset, yLoc, 150, 20);
	        panel.add( prompt );
	        panel.add( jLabel );

	        yLoc += spacing;
	        prompt = new JLabel( "   Atten. Factor:" );
	        jLabel = new JLabel( Main.formatLabel(attenuationFactor) );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        jLabel.setBounds( col2Offset, yLoc, 150, 20);
	        panel.add( prompt );
	        panel.add( jLabel );

	        yLoc += spacing;
	        prompt = new JLabel( "   Sound Path:" );
	        jLabel = new JLabel( Main.formatLabel(dispThickness) );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        jLabel.setBounds( col2Offset, yLoc, 150, 20);
	        panel.add( prompt );
	        panel.add( jLabel );
        }

        // Curve points are listed on their own tab, starting at a fixed height.
        if( 0 != useDAC ) {
	        // Only the Mode is ON line goes on the main panel and advances yLoc. Tab rows use
	        // their own counter from 190, so they do not change the frame height: header at 190,
	        // column heads at 214, first point at 226.
	        yLoc += spacing;
	        prompt = new JLabel( "DAC Mode is ON:" );
	        prompt.setBounds(   20, yLoc, 150, 20);
	        panel.add( prompt );

            int tabLoc = 190;
            prompt = new JLabel( "DAC curves:" );
            JLabel value = new JLabel( DACdrawMode(curveDAC) );
            prompt.setBounds(   20, tabLoc, 150, 20);
            value.setBounds( col2Offset, tabLoc, 150, 20);
            DACpanel.add( prompt );
            DACpanel.add( value );

            tabLoc += spacing;
            tabLoc += spacing;
            prompt = new JLabel( "DAC X VAL" );
            value = new JLabel( "DAC Y VAL" );
            prompt.setBounds(   20, tabLoc, 150, 20);
            value.setBounds( col2Offset, tabLoc, 150, 20);
            DACpanel.add( prompt );
            DACpanel.add( value );

            tabLoc += spacing;
            for( int i=0; i<numCorrectPts; i++ ) {
                JLabel prompt2 = new JLabel( SetMeasDfx.convertClicksToLength(adjustPX[i], systemVelocity, probeDelay) );
                JLabel value2 = new JLabel( SetupDfx.thresholdFlaw(adjustPY[i]+127) );
                prompt2.setBounds(   20, tabLoc, 150, 20);
                value2.setBounds( col2Offset, tabLoc, 150, 20);
                DACpanel.add( prompt2 );
                DACpanel.add( value2 );
                tabLoc += spacing;
            }
        } else {
            // TCG puts its column headings directly at 190 with no curves row, so its first point
            // sits at 202.
            if( useTCG ) {
                int tabLoc = 190;
                yLoc += spacing;
                prompt = new JLabel( "TCG Mode is ON" );
                prompt.setBounds(   20, yLoc, 150, 20);
                panel.add( prompt );

                prompt = new JLabel( "TCG X VAL" );
                JLabel value = new JLabel( "TCG Y VAL" );
                prompt.setBounds(   20, tabLoc, 150, 20);
                value.setBounds( col2Offset, tabLoc, 150, 20);
                TCGpanel.add( prompt );
                TCGpanel.add( value );

                tabLoc += spacing;
                for( int i=0; i<numCorrectPts; i++ ) {
                    JLabel prompt2 = new JLabel( SetMeasDfx.convertClicksToLength(adjustPX[i], systemVelocity, probeDelay) );
                    JLabel value2 = new JLabel( SetMeasDfx.gainFlaw(adjustPY[i]+127) );
                    prompt2.setBounds(   20, tabLoc, 150, 20);
                    value2.setBounds( col2Offset, tabLoc, 150, 20);
                    TCGpanel.add( prompt2 );
                    TCGpanel.add( value2 );
                    tabLoc += spacing;
                }
            } else {
            	// The DGS tab lists one point fewer than numCorrectPts, unlike the DAC and TCG
            	// tabs; with numCorrectPts at 0 or 1, no points are listed.
            	if( 0 != useDGS ) {
                    yLoc += spacing;
                    prompt = new JLabel( "DGS Mode is ON:" );
                    prompt.setBounds(   20, yLoc, 150, 20);
                    panel.add( prompt );

                    int tabLoc = 190;
                    prompt = new JLabel( "DGS curves:" );
                    JLabel value = new JLabel( "DGS" );
                    prompt.setBounds(   20, tabLoc, 150, 20);
                    value.setBounds( col2Offset, tabLoc, 150, 20);
                    DGSpanel.add( prompt );
                    DGSpanel.add( value );

                    tabLoc += spacing;
                    tabLoc += spacing;
                    prompt = new JLabel( "DGS X VAL" );
                    value = new JLabel( "DGS Y VAL" );
                    prompt.setBounds(   20, tabLoc, 150, 20);
                    value.setBounds( col2Offset, tabLoc, 150, 20);
                    DGSpanel.add( prompt );
                    DGSpanel.add( value );

                    tabLoc += spacing;
                    for( int i=0; i<numCorrectPts-1; i++ ) {
                        JLabel prompt2 = new JLabel( SetMeasDfx.convertClicksToLength(adjustPX[i], systemVelocity, probeDelay) );
                        JLabel value2 = new JLabel( SetupDfx.thresholdFlaw(adjustPY[i]+127) );
                        prompt2.setBounds(   20, tabLoc, 150, 20);
                        value2.setBounds( col2Offset, tabLoc, 150, 20);
                        DGSpanel.add( prompt2 );
                        DGSpanel.add( value2 );
                        tabLoc += spacing;
                    }
            	}
            }
        }

        // The wave graph sits between the grid name rows and the bold value label at y 205.
        wavePanel.setBounds( 10 ,40, 240, 170);   // waveform graph rectangle
        // A tabbed frame gets 25 more pixels of height than a plain one, 70 against 45 below the
        // last row, to leave room for the tab strip.
        if( null != tabPanel ) frame.setSize( 275, yLoc+spacing+70 );
        else frame.setSize( 275, yLoc+spacing+45 );
        frame.setLocation( numOpenReadings*20, numOpenReadings*20 );

        // The class is looked up once and cached in stringTableClass; the icon file named by
        // Main.st is loaded as a resource relative to that class.
        frame.setFrameIcon( new ImageIcon(
            ((stringTableClass==null)?
                (stringTableClass=classForName("com.weltatix.oem.StringTable")):
		        stringTableClass).getResource( Main.st.tinyIconName() ) ) );

        // The cascade counter takes the values 0 to 6, so frames are offset 0 to 120 pixels down
        // and right and then start again at 0.
        numOpenReadings++; if( numOpenReadings > 6 ) numOpenReadings = 0;
        // This registration is what makes actionPerformed bring the frame forward instead of
        // building another; internalFrameClosing removes it again.
        grid.openLocs.addElement( this );
        frame.setVisible(true);
        frame.addInternalFrameListener(this);

        return frame;
    }


/**************************************
*	Methods to implement ActionListener interface.
**************************************/

    public void actionPerformed( ActionEvent e ) {
        // If the frame is already registered in grid.openLocs, it is brought to the front;
        // otherwise a new frame is built and added to the grid's desktop at index 0.
        ReadingFrameDfxFlaw readingFrame;

        if( grid.openLocs.contains(this) ) {
            frame.moveToFront();
        } else {
            readingFrame = (ReadingFrameDfxFlaw)buildFrame();
            grid.getDesktopPane().add( readingFrame, 0 );
        }
    }


/**************************************
*	Methods to implement internalFrame interface.
**************************************/

    public void internalFrameActivated(InternalFrameEvent e){}
    public void internalFrameClosed(InternalFrameEvent e) {}
    public void internalFrameClosing (InternalFrameEvent e){
        // Removing the reading when its frame closes lets the next action build a fresh frame
        // instead of calling moveToFront on a closed one.
        grid.openLocs.remove(this);
    }
    public void internalFrameDeactivated (InternalFrameEvent e){}
    public void internalFrameDeiconified (InternalFrameEvent e){}
    public void internalFrameIconified (InternalFrameEvent e){}
    public void internalFrameOpened(InternalFrameEvent e){}

    
    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so callers such as
     * buildFrame need no try block.
     */
    static Class classForName( String className ) {
        Class c;
        try{
            c = Class.forName(className);
        }catch(ClassNotFoundException ce){
            throw new NoClassDefFoundError(ce.getMessage());
        }
        return c;
    }
}
