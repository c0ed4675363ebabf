/*
 * Turns one fixed-size binary reading record into fields and back, and gives the reading small
 * display helpers. getReadingDfx8 reads two CRC-checked blocks in a fixed order, keeping each
 * packed flag word raw while also splitting it into bit fields, then derives a location name from
 * the record index; outpuDfx8Reading writes the same raw words and values back in the same order,
 * or 0xFF filler for a deleted reading. A bad first-block CRC marks the reading deleted, while a
 * bad second-block CRC throws unless the stored value is 0xFFFF. The grid's openLocs set decides
 * whether a click raises an existing frame, and closing a frame removes the reading from it.
 * getThisID and incAddress step an alphanumeric ID forward for single grids.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.util.BinaryFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class ReadingDfx8
implements ActionListener, InternalFrameListener
{
    /**
     * Count of 0xFF filler bytes that outpuDfx8Reading writes for a deleted reading, so a deleted
     * slot takes the same space as a live one.
     */
    final int READING_SIZE = 836;
    public static final int DETECT_ZERO = 0;
    public static final int DETECT_FLANK = 1;
    public static final int DETECT_PEAK = 2;

    public static final int DAC_OFF = 0;
    public static final int DAC_ON = 1;
    public static final int DAC_AUDIBLE = 2;

    public static final int GRAPH_MEAS_FULL_SCREEN = 0;
    public static final int GRAPH_MEAS_MAIN = 1;
    public static final int GRAPH_MEAS_DB = 2;

    public static final int ALARM_OFF = 0;
    public static final int ALARM_ON = 1;
    public static final int ALARM_AUDIBLE = 2;

    /**
     * Values of displayMode, which getReadingDfx8 takes from bits 8 to 10 of flagsSetup; ascanType
     * maps each to a resource string.
     */
    public static final int DISP_RF = 0;
    public static final int DISP_POS = 1;
    public static final int DISP_NEG = 2;
    public static final int DISP_FW = 3;
    public static final int DISP_BSCAN = 4;
    public static final int DISP_DIGITS = 5;

    public static final int NUM_DISP_MODES = 6;
    /**
     * polarityType treats a gate-one threshold at or below this value as positive and above it as
     * negative; getThresholdThick divides a threshold by THRESH_RANGING.
     */
    public static final char ZERO_THRESH = 0x7F;
    public static final char THRESH_RANGING = 0x6;

    public static final float CLICKS_IN_US_INT = 96.0f;
    public static final float CLICKS_IN_US = (float)96.0;
    public static final int ZOOM_DELAY_CONVERT = 160;
    /**
     * Length of adjustPX and adjustPY, and so the number of correction points read and written per
     * record whatever numCorrectPts holds.
     */
    public static final int NUM_CORRECT_PTS = 16;
    public static int numOpenReadings = 0;
    public static final double TEN_THOUSAND = 10000.0;
    public static final double MILLION = 1000000.0;
    public static final double OBST_READING = -TEN_THOUSAND;
    public static final double BAD_READING = -MILLION;
    public static final int SCREEN_HEIGHT = 170;
    public static final int GRAT_HEIGHT = 17;
    /**
     * Length of minWaveData and maxWaveData, so each record carries exactly this many min and max
     * samples; SetWidth_Extract also scales by it through DSP_POINTS_SCALE.
     */
    public static final int DSP_DATA_POINTS = 250;
    public static final int RF_WAVE_OFFSET = -2;
    private static final double DSP_POINTS_SCALE = DSP_DATA_POINTS;
    public JLabel gratOne;
    public JLabel gratTwo;
    public JLabel gratThree;
    public JLabel gratFour;
    public JLabel gratFive;
    public JLabel gratSix;

    public int flags;
    /**
     * Raw setup word; getReadingDfx8 splits it into isFlawdetect, measureMode, displayMode,
     * alarmOn, scanON and isCustomMat, but outpuDfx8Reading writes this word, not those fields, so
     * a change to them is saved only if it is also packed back here.
     */
    public int flagsSetup;
    public int alarmOn;
    public int scanON;
    public int isCustomMat;
    public int isFlawdetect;    // 1is fd, 0is th
    public int measureMode;
    public int displayMode;
    /**
     * Raw flaw-mode word, written back as read; useAPI, useAWSCurve, useAWS, useTRIG,
     * correctCurveType, useDAC, useTCG and useDGS are decoded from it.
     */
    public int flagsFlawModes;

    public int useDAC;
    public boolean useTCG;
    public boolean useAPI;
    public int useDGS;
    public boolean useAWSCurve;
    public int useAWS;
    public boolean useTRIG;
    public int correctCurveType;
    public boolean setDrawTCG;
    public int trigerDAC;

    /**
     * Raw graph word, the source of graphCoreTrigger, graphCoreCurve, useGraphcore, graphCoreFit,
     * drawGeraphCurve, graphMeasDisp and graphPosPolarity; only this word is written back.
     */
    public int gCore;
    
    private int spare1;
    private int spare2;
    public int useGraphcore;
    public boolean graphCoreFit;
    public boolean drawGeraphCurve;
    public boolean graphPosPolarity;
    public int graphMeasDisp;
    public int graphCoreTrigger;
    public int graphCoreCurve;
    /**
     * Raw word holding analogOut, schemaIndex, refGainLock, trigDisplay and detectMode;
     * outpuDfx8Reading saves the word, not the decoded fields.
     */
    public int flawFlags;

    public int schemaIndex;
    public boolean refGainLock;
    public int trigDisplay;
    public int detectMode;


// reading82
    public int analogOut;
    /**
     * Raw byte decoded into dacPosPolarity, dacMode and the two gates' mode and alarm bits; the
     * byte itself is what gets saved.
     */
    public int gateFlag;
    public boolean dacPosPolarity;
    public int dacMode;
    public int gateOneMode;
    public int gateOneAlrm;
    public int gateTwoMode;
    public int gateTwoAlrm;
    private int spare3;
    public double trigThickness;
    public double trigAngle;
    public double trigXoffset;
    public double trigDiameter;
    public int pixelHeight;
    public int refGain;
    public int numCorrectPts;
    public int currProbeIndex;
    public int pulserVolts;
    public int wasTCGain;
    private int spare4;
    private int spare5;
    public int damping;
    public int attenuationFactor;
    public int wasMaxPeak;
    public int maxPeakPercent;
    public double indicationLevel;
    public int flawFrequency;
    private int spare6;
    private int spare7;
    private int spare8;
    public double probeDelay;
    public double systemVelocity;
    public double b_StartSurface;
    public double b_WidthDepth;
    /**
     * Raw byte decoded into dualPulse, isDualProbe, channel and useAgc; saved as is.
     */
    public int resultSetup;
    private int spare9;
    private int spare10;
    private int spare11;
    public int dualPulse;
    public int channel;
    public boolean useAgc;
    public double delay;
    public int gain;
    private int spare12;
    private int spare13;
    public double startTimeG1;
    public double widthTimeG1;
    public int holdOffG1;
    public int thresholdG1;
    public int agcTarget;
    public int agcMaxGain;
    public int numGates;
    private int spare14;
    public double startTimeG2;
    public double widthTimeG2;
    public int holdOffG2;
    public int thresholdG2;
    private int spare15;
    public double startTimeG3;
    public double widthTimeG3;
    public int holdOffG3;
    public int thresholdG3;
    private int spare16;
    /**
     * Raw byte whose top three bits give gotAnEchoG1 to G3; saved as is.
     */
    public int waveDataFlags;
    private int spare17;
    public int waveMin;
    public int waveMax;
    public boolean gotAnEchoG1;
    public boolean gotAnEchoG2;
    public boolean gotAnEchoG3;
    public int stabilityCnt;
    public int detectTimeG1;
    public int detectTimeG2;
    public int detectTimeG3;
    public int waveDataStart;
    public double zeroCrossG1;
    public double zeroCrossG2;
    public double zeroCrossG3;
    public int detectPeakMaxTimeG1;
    public int detectPeakMinTimeG1;
    public int detectPeakMaxTimeG2;
    public int detectPeakMinTimeG2;
    public int detectPeakMaxTimeG3;
    public int detectPeakMinTimeG3;
    public int detectPeakMaxValueG1;
    public int detectPeakMinValueG1;
    public int detectPeakMaxValueG2;
    public int detectPeakMinValueG2;
    public int detectPeakMaxValueG3;
    public int detectPeakMinValueG3;
    public int maxPeakHold;
    public int maxPeak;
    public int maxPeakX;
    /**
     * Correction points: X values are read with getLongLitEnd and Y values with getChar, both
     * arrays sized NUM_CORRECT_PTS by getReadingDfx8.
     */
    public int[] adjustPX;
    public int[] adjustPY;
    /**
     * Paired min and max wave samples of DSP_DATA_POINTS entries each, allocated only when a
     * record is read; the other constructors leave them null.
     */
    public int[] minWaveData;
    public int[] maxWaveData;
    private int spare18;
    private int spare19;
    public boolean isDeleted;   // not saved in waveform

// End of reading8
    public int pulseWidth;
    public boolean scanModeOn;
    public double dispThickness;
    public double coatingThickness;
    public double minThickness;
    public double maxThickness;
    public double awsIR_or_DgsERS;
    public int fullScreen;
    public int curvePercent;
    public int curveDB;
    public long saveDate;
    public long saveTime;
    public int numberComment;
    public String stringComment;
    public double unusedExtraSpace;
    public int readingFlags;
    public int setMeasFlags;
    boolean isDualProbe;
    public double dispZoom;
    public int unusedSpace;

    /**
     * Owning grid; its logType, numCols, startRow, startCol and first ID decide location, and its
     * openLocs set and desktop pane are used for frames.
     */
    public GridDfx8 grid;
    /**
     * Display name of this reading's grid position, set by getReadingDfx8 only when logType is 0
     * or 1; otherwise it stays null.
     */
    public String location;
    /**
     * Frame shown for this reading; actionPerformed calls moveToFront on it whenever the grid
     * lists this reading as open, so it must be set by then.
     */
    public ReadingFrame frame;

    /**
     * Leaves every field at its default, with null arrays and isDeleted false, so outpuDfx8Reading
     * needs the arrays filled or isDeleted set before it can write this reading.
     */
    public ReadingDfx8()
    {

    }

    /**
     * Reads a record straight from file; any exception from getReadingDfx8 aborts construction.
     */
    public ReadingDfx8(BinaryFile file, GridDfx8 Grid, int loc) throws Exception
    {
        getReadingDfx8(file, Grid, loc);
    }

    /**
     * Reads one record from the file's current position in the exact order outpuDfx8Reading writes
     * it, and needs Grid non-null for the location step. loc is the record's index in the grid,
     * used both in the CRC error text and to build location. When the second block's CRC fails the
     * method throws with fields partly filled, while a failed first block only sets isDeleted.
     */
    public void getReadingDfx8(BinaryFile file, GridDfx8 Grid, int loc) throws Exception
    {
        grid = Grid;
        // Restarts the running CRC so it covers only the first block's bytes.
        file.clearCRC();

        flagsSetup = file.getUnsigneShortLitEnd();
            // Bit layout of flagsSetup: 15 flaw detect, 11 to 13 measure mode, 8 to 10 display
            // mode, 6 and 7 alarm, 5 scan, 2 custom material. For 0x8520 this gives isFlawdetect
            // 1, measureMode 0, displayMode 5 (DISP_DIGITS), alarmOn 0, scanON 1, isCustomMat 0.
            isFlawdetect = (flagsSetup >> 15) & 1;
        measureMode = (flagsSetup >> 11) & 7;
        displayMode = (flagsSetup >> 8) & 7;
        alarmOn = (flagsSetup >> 6) & 3;
        scanON = (flagsSetup >> 5) & 1;
        scanModeOn = (scanON == 1);
        isCustomMat = (flagsSetup >> 2) & 1;

        flagsFlawModes = file.getUnsigneShortLitEnd();
        // useAWSCurve reads bit 12, which is also the low bit of the two-bit useAWS field from
        // bits 12 and 13, so useAWS 1 or 3 always comes with useAWSCurve true.
        useAPI = (1 == (1 & (flagsFlawModes >> 15)));
        useAWSCurve = (1 == (1 & (flagsFlawModes >> 12)));
    
        useAWS = ((flagsFlawModes >> 12) & 3);
    
        useTRIG = (1 == (1 & (flagsFlawModes >> 10))); //using triangulation
        // Bits 8 and 9 hold correctCurveType, 4 and 5 useDAC, 2 useTCG and 0 and 1 useDGS;
        // flagsFlawModes 0x0114 gives correctCurveType 1, useDAC 1, useTCG true, useDGS 0 and
        // useTRIG false.
        correctCurveType = (3 & (flagsFlawModes >> 8));
        
        useDAC = ((flagsFlawModes >> 4) & 3);
    
        useTCG = (1 == (1 & (flagsFlawModes >> 2)));

        useDGS = (3 & (flagsFlawModes >> 0));
      
        gCore = file.getUnsigneShortLitEnd();
        // Graph word layout: trigger in bits 12 to 15, curve in 8 to 11, useGraphcore in 6 and 7,
        // fit in 5, draw in 4, measurement display in 2 and 3, polarity in 1; bit 0 is not
        // decoded.
        graphCoreTrigger = ((gCore >> 12 ) & 0xF);	//trig source data line
        graphCoreCurve = ((gCore >> 8 ) & 0xF);
        useGraphcore = ((gCore >> 6) & 3);
        graphCoreFit = (1 == ((gCore >> 5) & 1));
        drawGeraphCurve = (1 == ((gCore >> 4) & 1));
        graphMeasDisp = ((gCore >> 2) & 3); //draw measurements over screen
        graphPosPolarity = (1 == ((gCore >> 1) & 1)); //force derivative curve to be positive

        // Spare bytes are kept in fields so they can be written back unchanged and every later
        // value keeps its offset.
        spare1 = file.getChar();
        spare2 = file.getChar();
        dispThickness = file.getFloatLitEnd();
        coatingThickness = file.getFloatLitEnd();

        minThickness = file.getFloatLitEnd();
        maxThickness = file.getFloatLitEnd();
        awsIR_or_DgsERS = file.getFloatLitEnd();
        fullScreen = file.getLongLitEnd();
        curvePercent = file.getLongLitEnd();
        curveDB = file.getLongLitEnd();
        saveDate = file.getUnsignedLongLitEnd();
        saveTime = file.getUnsignedLongLitEnd();
        // The running CRC is taken before the stored two bytes are consumed, so it spans just the
        // block data.
        int crc = file.getCRC();
        // Masking with 65535 maps a sign-extended short into 0 to 65535, so it compares correctly
        // with the 16-bit sum and with 0xFFFF; a stored -1 becomes 0xFFFF.
        int crcStored = file.getShortIntLitEnd() & 65535;
        // The rest of the record is still read afterwards, so a deleted reading keeps its values
        // in memory but is saved as filler.
        isDeleted = crc != crcStored; // delete any with bad CRC

        if(0xFFFF != crcStored)
            if(crc != crcStored)
                isDeleted = true;

 // get rest of 82 records
        file.clearCRC();
        // Second CRC block, starting from a cleared CRC. flawFlags layout: analogOut in bits 14
        // and 15, schemaIndex 5 to 7, refGainLock 4, trigDisplay 2 and 3, detectMode 0 and 1.
        flawFlags = file.getUnsigneShortLitEnd();
        analogOut = ((flawFlags >> 14) & 3);

        schemaIndex = ((flawFlags >> 5) & 7);
        refGainLock = (1 == ((flawFlags >> 4) & 1));

        trigDisplay = ((flawFlags >> 2) & 3);
        detectMode = ((flawFlags >> 0) & 3);
        // gateFlag layout: dacPosPolarity bit 7, dacMode 6, gateOneMode 5, gateOneAlrm 3 and 4,
        // gateTwoMode 2, gateTwoAlrm 0 and 1; 0xA9 gives positive polarity, dacMode 0, gateOneMode
        // 1, gateOneAlrm 1, gateTwoMode 0, gateTwoAlrm 1.
        gateFlag = file.getChar();
        dacPosPolarity = (1 == ((gateFlag >> 7) & 1)); //1 is positive, 0 is negative

        dacMode = ((gateFlag >> 6) & 1);
        gateOneMode = ((gateFlag >> 5) & 1);
        gateOneAlrm = ((gateFlag >> 3) & 3);
        gateTwoMode = ((gateFlag >> 2) & 1);
        gateTwoAlrm = ((gateFlag >> 0) & 3);

        spare3 = file.getChar();
        trigThickness = file.getFloatLitEnd();
        trigAngle = file.getFloatLitEnd();
        trigXoffset = file.getFloatLitEnd();
        trigDiameter = file.getFloatLitEnd();
        pixelHeight = file.getShortIntLitEnd();
        refGain = file.getShortIntLitEnd();
        // numCorrectPts is stored and written back, but the correction loops below always use
        // NUM_CORRECT_PTS, so all sixteen points are read regardless of it.
        numCorrectPts = file.getChar();
        currProbeIndex = file.getChar();
        pulserVolts = file.getChar();
        damping = file.getChar();
        wasMaxPeak = file.getLongLitEnd();
        maxPeakPercent = file.getLongLitEnd();
        probeDelay = file.getFloatLitEnd();
        systemVelocity = file.getFloatLitEnd();
        b_StartSurface = file.getFloatLitEnd();
        b_WidthDepth = file.getFloatLitEnd();
        wasTCGain = file.getShortIntLitEnd();
        spare4 = file.getChar();
        spare5 = file.getChar();
        attenuationFactor = file.getLongLitEnd();
        indicationLevel = file.getFloatLitEnd();
        flawFrequency = file.getChar();
        spare6 = file.getChar();
        spare7 = file.getChar();
        spare8 = file.getChar();

        // Arrays are allocated fresh on every read, replacing any earlier ones held by this
        // object.
        adjustPX = new int[NUM_CORRECT_PTS];
        adjustPY = new int[NUM_CORRECT_PTS];
        minWaveData = new int[DSP_DATA_POINTS];
        maxWaveData = new int[DSP_DATA_POINTS];

        for(int i=0; i<NUM_CORRECT_PTS; ++i) adjustPX[i] = file.getLongLitEnd();
        for(int i=0; i<NUM_CORRECT_PTS; ++i) adjustPY[i] = file.getChar();

        resultSetup = file.getChar();
        // dualPulse takes the bits from 7 upward masked to three bits, and isDualProbe is true for
        // any non-zero dualPulse; channel comes from bits 5 and 6, useAgc from bit 4.
        dualPulse = ((resultSetup >> 7) & 7);
        isDualProbe = (dualPulse != 0);
        channel = ((resultSetup >> 5) & 3);
        useAgc = (1 == ((resultSetup >> 4) & 1));
        spare9 = file.getChar();
        spare10 = file.getChar();
        spare11 = file.getChar();
        dispZoom = file.getFloatLitEnd();
        delay = file.getFloatLitEnd();
        gain = file.getShortIntLitEnd();
        spare12 = file.getChar();
        spare13 = file.getChar();
        startTimeG1 = file.getFloatLitEnd();
        widthTimeG1 = file.getFloatLitEnd();
        holdOffG1 = file.getShortIntLitEnd();
        thresholdG1 = file.getChar();
        agcTarget = file.getChar();
        agcMaxGain = file.getShortIntLitEnd();
        numGates = file.getChar();
        spare14 = file.getChar();
        startTimeG2 = file.getFloatLitEnd();
        widthTimeG2 = file.getFloatLitEnd();
        holdOffG2 = file.getShortIntLitEnd();
        thresholdG2 = file.getChar();
        spare15 = file.getChar();
        startTimeG3 = file.getFloatLitEnd();
        widthTimeG3 = file.getFloatLitEnd();
        holdOffG3 = file.getShortIntLitEnd();
        thresholdG3 = file.getChar();
        spare16 = file.getChar();
        waveDataFlags = file.getChar();
        // Bits 7, 6 and 5 flag an echo in gates one, two and three; the lower bits are kept only
        // inside waveDataFlags.
        gotAnEchoG1 = (1 == ((waveDataFlags >> 7) & 1));
        gotAnEchoG2 = (1 == ((waveDataFlags >> 6) & 1));
        gotAnEchoG3 = (1 == ((waveDataFlags >> 5) & 1));
        waveMin = file.getChar();
        waveMax = file.getChar();
        spare17 = file.getChar();
        stabilityCnt = file.getLongLitEnd();
        detectTimeG1 = file.getLongLitEnd();
        detectTimeG2 = file.getLongLitEnd();
        detectTimeG3 = file.getLongLitEnd();
        waveDataStart = file.getLongLitEnd();
        zeroCrossG1 = file.getFloatLitEnd();
        zeroCrossG2 = file.getFloatLitEnd();
        zeroCrossG3 = file.getFloatLitEnd();
        detectPeakMaxTimeG1 = file.getLongLitEnd();
        detectPeakMinTimeG1 = file.getLongLitEnd();
        detectPeakMaxTimeG2 = file.getLongLitEnd();
        detectPeakMinTimeG2 = file.getLongLitEnd();
        detectPeakMaxTimeG3 = file.getLongLitEnd();
        detectPeakMinTimeG3 = file.getLongLitEnd();
        detectPeakMaxValueG1 = file.getChar();
        detectPeakMinValueG1 = file.getChar();
        detectPeakMaxValueG2 = file.getChar();
        detectPeakMinValueG2 = file.getChar();
        detectPeakMaxValueG3 = file.getChar();
        detectPeakMinValueG3 = file.getChar();
        maxPeakHold = file.getLongLitEnd();
        maxPeak = file.getLongLitEnd();
        maxPeakX = file.getLongLitEnd();

        // All min samples come before all max samples rather than interleaved, and the writer
        // keeps the same order.
        for(int i=0; i<DSP_DATA_POINTS; ++i) minWaveData[i] = file.getChar();
        for(int i=0; i<DSP_DATA_POINTS; ++i) maxWaveData[i] = file.getChar();

        spare18 = file.getChar();
        spare19 = file.getChar();

        // Unlike the first block, a mismatch here throws with loc in the message instead of only
        // marking the reading deleted.
        crc = file.getCRC();
        crcStored = file.getShortIntLitEnd() & 65535;
        if(0xFFFF != crcStored) // accept FFFF CRC as good
           if(crc != crcStored)
              throw(new Exception("Waveform CRC error, loc=" + loc));

        if(grid.logType == 0) // only do id for single grid for now
           location = getThisID(loc, grid);
        else if(grid.logType == 1) // this is a gws grid
        {
            // Grid-style location: loc runs row by row across numCols columns, offset by startRow
            // and startCol. With numCols 10 and both starts 0, loc 23 gives row 2, col 3 and
            // location "D3", the row being printed one-based.
            int row = (loc/grid.numCols) + grid.startRow;
            int col = (loc%grid.numCols) + grid.startCol;
            String colName;
            // Columns 26 and up drop by 26 and use a doubled letter, so col 26 becomes "AA" and
            // col 27 "BB".
            if(col >= 26)
            {
                col -=  26;
                colName = (char)('A'+col) + "";
                colName = colName + colName;
            }
            else
                colName = (char)('A'+col) + "";
            location = colName + (row+1); // 0 is 1
        }
    }

    /**
     * Placeholder for an empty grid slot: marked deleted, so outpuDfx8Reading writes it as filler;
     * arrays and location stay null.
     */
    public ReadingDfx8(GridDfx8 Grid, int loc)
    {
        grid = Grid;
        isDeleted = true;
    }

    /**
     * Writes this reading at the file's current position, as filler when deleted, otherwise as the
     * two CRC blocks in the same field order getReadingDfx8 reads. Packed words are written raw,
     * so the decoded flag fields do not affect the output.
     */
    public void outpuDfx8Reading(BinaryFile file, int loc) throws Exception
    {
        // The filler is READING_SIZE bytes, so a live record written below must take the same
        // number of bytes for later records to keep their places.
        if(this.isDeleted) // deleted readings are written as 0xFF filler
        {
            for(int i=0; i<READING_SIZE; ++i)
               file.putChar(0xFF);
            return;
        }
        // Each block's CRC restarts here and its value is written right after the block's last
        // field, where the reader expects the stored CRC.
        file.clearCRC();

        file.putShortIntLitEnd(flagsSetup);
        file.putShortIntLitEnd(flagsFlawModes);
        file.putShortIntLitEnd(gCore);
        file.putChar((char) spare1);
        file.putChar((char) spare2);

        file.putFloatLitEnd(dispThickness);
    
        file.putFloatLitEnd(coatingThickness);
 
        file.putFloatLitEnd(minThickness);
    
        file.putFloatLitEnd(maxThickness);
  
        file.putFloatLitEnd(awsIR_or_DgsERS);
   
        file.putLongLitEnd(fullScreen);
 
        file.putLongLitEnd(curvePercent);
  
        file.putLongLitEnd(curveDB);
    
        file.putLongLitEnd(saveDate);
   
        file.putLongLitEnd(saveTime);
   
        file.putShortIntLitEnd(file.getCRC());

        // The second block restarts the CRC, so the two stored sums are independent of each other.
        file.clearCRC();
        file.putShortIntLitEnd(flawFlags);
        file.putChar((char) gateFlag);
        file.putChar((char)spare3);
        file.putFloatLitEnd(trigThickness);
        file.putFloatLitEnd(trigAngle);
        file.putFloatLitEnd(trigXoffset);
        file.putFloatLitEnd(trigDiameter);
        file.putShortIntLitEnd(pixelHeight);
        file.putShortIntLitEnd(refGain);
        file.putChar(numCorrectPts);
        file.putChar(currProbeIndex);
        file.putChar(pulserVolts);
        file.putChar(damping);
     
        file.putLongLitEnd(wasMaxPeak);
 
        file.putLongLitEnd(maxPeakPercent);
 
        file.putFloatLitEnd(probeDelay);
    
        file.putFloatLitEnd(systemVelocity);
  
        file.putFloatLitEnd(b_StartSurface);
    
        file.putFloatLitEnd(b_WidthDepth);
   
        file.putShortIntLitEnd(wasTCGain);
        file.putChar((char) spare4);
        file.putChar((char) spare5);
        file.putLongLitEnd(attenuationFactor);
  
        file.putFloatLitEnd(indicationLevel);
 
        file.putChar( flawFrequency);
        file.putChar((char) spare6);
        file.putChar((char) spare7);
        file.putChar((char) spare8);

        // Loops run to NUM_CORRECT_PTS and DSP_DATA_POINTS, so the arrays must be at least that
        // long or the write fails partway, leaving the block and its CRC incomplete.
        for(int i=0; i<NUM_CORRECT_PTS; ++i) file.putLongLitEnd(adjustPX[i]);
        for(int i=0; i<NUM_CORRECT_PTS; ++i) file.putChar(adjustPY[i]);

        file.putChar((char) resultSetup);
        file.putChar((char) spare9);
        file.putChar((char) spare10);
        file.putChar((char) spare11);
        file.putFloatLitEnd(dispZoom);
        file.putFloatLitEnd(delay);
        file.putShortIntLitEnd(gain);
        file.putChar((char) spare12);
        file.putChar((char) spare13);
        file.putFloatLitEnd(startTimeG1);
        file.putFloatLitEnd(widthTimeG1);
        file.putShortIntLitEnd(holdOffG1);
        file.putChar( thresholdG1);
        file.putChar((char) agcTarget);
        file.putShortIntLitEnd(agcMaxGain);
        file.putChar((char) numGates);
        file.putChar((char) spare14);
        file.putFloatLitEnd(startTimeG2);
        file.putFloatLitEnd(widthTimeG2);
        file.putShortIntLitEnd(holdOffG2);
        file.putChar( thresholdG2);
        file.putChar((char) spare15);
        file.putFloatLitEnd(startTimeG3);
        file.putFloatLitEnd(widthTimeG3);
        file.putShortIntLitEnd(holdOffG3);
        file.putChar( thresholdG3);
        file.putChar((char) spare16);
        file.putChar((char) waveDataFlags);
        file.putChar((char) waveMin);
        file.putChar((char) waveMax);
        file.putChar((char) spare17);
        file.putLongLitEnd(stabilityCnt);
        file.putLongLitEnd(detectTimeG1);
        file.putLongLitEnd(detectTimeG2);
        file.putLongLitEnd(detectTimeG3);
        file.putLongLitEnd(waveDataStart);
        file.putFloatLitEnd(zeroCrossG1);
        file.putFloatLitEnd(zeroCrossG2);
        file.putFloatLitEnd(zeroCrossG3);
        file.putLongLitEnd(detectPeakMaxTimeG1);
        file.putLongLitEnd(detectPeakMinTimeG1);
        file.putLongLitEnd(detectPeakMaxTimeG2);
        file.putLongLitEnd(detectPeakMinTimeG2);
        file.putLongLitEnd(detectPeakMaxTimeG3);
        file.putLongLitEnd(detectPeakMinTimeG3);
        file.putChar((char) detectPeakMaxValueG1);
        file.putChar((char) detectPeakMinValueG1);
        file.putChar((char) detectPeakMaxValueG2);
        file.putChar((char) detectPeakMinValueG2);
        file.putChar((char) detectPeakMaxValueG3);
        file.putChar((char) detectPeakMinValueG3);
        file.putLongLitEnd(maxPeakHold);
        file.putLongLitEnd(maxPeak);
        file.putLongLitEnd(maxPeakX);


        for(int i=0; i<DSP_DATA_POINTS; ++i) file.putChar((char) minWaveData[i]);
        for(int i=0; i<DSP_DATA_POINTS; ++i) file.putChar((char) maxWaveData[i]);
    
        file.putChar((char) spare18);
        file.putChar((char) spare19);
        file.putShortIntLitEnd(file.getCRC());
    }

    /**
     * Base version does no frame work and only prints a notice to standard output.
     */
    public void updateFrame()
    {
        System.out.println("This should be overridden!");
    }

    /**
     * Multiplies dispZoom by DSP_POINTS_SCALE (250), systemVelocity and 0.5, then divides by
     * CLICKS_IN_US (96); dispZoom 2 and systemVelocity 0.25 give 62.5 / 96, about 0.651. The float
     * cast rounds to single precision before widening back to double.
     */
    double SetWidth_Extract()
    {
        return (float) (dispZoom * DSP_POINTS_SCALE * systemVelocity * 0.5 / CLICKS_IN_US);
    }

    /**
     * Divides a click count by CLICKS_IN_US, so 192 clicks give 2.0.
     */
    double clickToTime(double clicks)
    {
        return clicks / CLICKS_IN_US;
    }

    private JInternalFrame createFrame() 
	{
        return new JInternalFrame();
    }
    /**
     * Membership of this reading in grid.openLocs decides between raising the stored frame and
     * building a new frame added to the grid's desktop pane; internalFrameClosing removes the
     * entry again.
     */
    public void actionPerformed(ActionEvent e)
	{
		if(grid.openLocs.contains(this))
			frame.moveToFront();
		else
		{
            ReadingFrame rgFrame  = (ReadingFrame) createFrame();
			rgFrame.reading.viewStat.addActionListener(rgFrame);
            // Index 0 places the frame first among the desktop pane's children, which Swing paints
            // on top.
            grid.getDesktopPane().add(rgFrame, 0);
	    }
    }

    public String ascanType()
    {
        // displayMode comes from a three-bit field, so values 6 and 7 can occur and fall to
        // STAT_Error.
        switch(displayMode)
        {
            case DISP_RF:
            return Main.res.getString("STAT_RF"); // full RF
            case DISP_POS:
            return Main.res.getString("STAT_POS_RECT");
            case DISP_NEG:
            return Main.res.getString("STAT_NEG_RECT");
            case DISP_FW:
            return Main.res.getString("STAT_FUL_RECT");
            case DISP_BSCAN:
            return Main.res.getString("STAT_BScan");
            case DISP_DIGITS:
            return Main.res.getString("STAT_Digits");
            default:
            return Main.res.getString("STAT_Error");
        }

    }

    public String convertClicksToLength(long clicks)
    {
        double len = 0.0;
        // 10.0E-9 equals 1e-8 per click; the product with systemVelocity is halved, and the metric
        // branch also multiplies by 25.4. With 1000 clicks and systemVelocity 0.2 the length is
        // 1e-6 in the inch branch and 2.54e-5 in the metric branch before Main.formatLength
        // formats it.
        if(Main.isMetric)
            len = (double)clicks * 10.0E-9 * 25.4 * systemVelocity / 2;
        else
           len = (double)clicks * 10.0E-9 * systemVelocity / 2;

        return Main.formatLength(len);
    }

    int getThresholdThick(int thresh /*thresholdG1*/)
    {
        // Integer division by THRESH_RANGING (6) truncates, so 127 gives 21; the char cast keeps
        // the low 16 bits, turning a negative quotient such as -1 into 65535.
        return (char)(thresh/THRESH_RANGING);
    }

    public String polarityType()
    {
        // Only thresholdG1 is checked: values up to 0x7F report positive, 0x80 and above negative.
        if( thresholdG1 <= ZERO_THRESH )
             return Main.res.getString("STAT_Pos");
        else
             return Main.res.getString("STAT_Neg");
    }

    // InternalFrameListener implementation
    public void internalFrameClosing(InternalFrameEvent e)
    { 
        // Dropping the reading from openLocs makes the next actionPerformed build a new frame
        // instead of raising the closing one.
        grid.openLocs.remove(this);
    }
    public void internalFrameClosed(InternalFrameEvent e) {}
    public void internalFrameOpened(InternalFrameEvent e) {}

    public void internalFrameIconified(InternalFrameEvent e) {}
    public void internalFrameDeiconified(InternalFrameEvent e) {}
    public void internalFrameActivated(InternalFrameEvent e) {}
    public void internalFrameDeactivated(InternalFrameEvent e) {}  

    // steps the grid's first ID forward once per location
    public static String getThisID(int id, GridDfx8 grid)
    {
        // Returns "" when id exceeds dataYEnd or the grid's first ID is empty. Otherwise starts
        // from logFirstID and calls incAddress id times; with first ID "A1", id 2 yields "A3" and
        // id 0 returns the first ID itself.
        String strID = "";
        String tempStr = "";
        if(grid.dataYEnd >= id &&
           !grid.logFirstID.equals(""))
        {
            strID = new String(grid.logFirstID);
            for(int i=0; i<id; ++i)
            {
               tempStr = incAddress(strID);
               // When incAddress fails with "", the last good ID is kept, so later steps leave it
               // unchanged rather than blanking the result.
               if(!tempStr.equals(""))
                  strID = new String(tempStr);
            }
        }
        return strID;
    }

    // increments 123A to 123B, 123Z to 124A and 12Z9 to 13A0;
    // returns "" for an empty string or one that cannot be incremented
    public static String incAddress(String s)
    {
        // Works from the last character leftward: a digit or capital below its range end is
        // incremented and the walk stops, while one at the end wraps to '0' or 'A' and carries
        // left. Any other character met on the walk ends it and the method returns "".
        int index;
        char c;
        boolean addChar = true;
        boolean carry = true; /* Add 1 to digit */
        char[] cTemp = s.toCharArray();
        if(cTemp.length != 0)
        {
            index = cTemp.length - 1;
            c = cTemp[index];
        }
        else
        {
            // An empty input skips the loop with carry still true, so the empty array comes back
            // as "".
            c = ' ';
            index = -1;
            addChar = false;
        }
        while(addChar && index >= 0 && carry)
        {
            int firstChar, lastChar;
               if(c >= '0' && c <= '9')
               {
                   firstChar = '0';
                   lastChar = '9';
               }
               else if(c >= 'A' && c <= 'Z')
               {
                   firstChar = 'A';
                  lastChar = 'Z';
               }
               else
               {
                   // A character that is neither a digit nor a capital clears carry, which makes
                   // the method return "".
                   firstChar = '0'; // default to digits
                   lastChar = 'z';
                  carry = false;
               }
           if(carry)
           {
                 // "A9" traces as '9' wrapping to '0', the walk moving to 'A', which becomes 'B',
                 // giving "B0".
                 if(c < lastChar) /* Can we just increment this char? */
                  {
                      ++c;
                   cTemp[index] = c;
                      addChar = false;
                    }
                  else
                  {
                      cTemp[index] = (char) firstChar;
                      if(index > 0)
                      {
                         --index;
                         // A space to the left is treated as '0', so the next pass writes '1' over
                         // it; " 9" becomes "10".
                         if(cTemp[index] == ' ')
                            c = '0'; // always 1st address with char
                      else
                            c = cTemp[index];
                     }
                      else /* at end and still carry? */
                      {
                        // A carry out of the leftmost character means the ID has run out, so "ZZ"
                        // or "99" returns "" instead of growing longer.
                        carry = false;
                        addChar = false;
                     }
                   }
           }
        }
        // carry is still true only when some character was incremented in place or the input was
        // empty.
        if(carry)
        {
           return String.valueOf(cTemp);
        }
        return "";
    }
}
