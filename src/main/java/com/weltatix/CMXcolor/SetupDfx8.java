/*
 * Turns one stored setup record from a binary setup file into fields, shows it in a Swing internal
 * frame, and reads edited values back from that frame. The reading constructor consumes the record
 * strictly in file order and unpacks its bit-packed flag words as it goes. It hands each of the
 * seven measure blocks to SetMeasDfx8, then checks two CRCs. buildFrame creates SetupLabel widgets
 * and keeps many of them in fields, so parse must run only after buildFrame on the same instance.
 * The frame listener methods and SetupList.openSetups together track which setups currently have a
 * window open. The static helpers turn stored codes into display strings.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.util.BinaryFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Acts as the button listener that opens this setup's window and as the listener for that window's
 * frame events.
 */
public class SetupDfx8 implements ActionListener, InternalFrameListener {

  /**
   * Counts cascaded windows, shared across every instance; buildFrame offsets each new frame by 20
   * pixels per count and wraps the count back to 0 after it passes 6.
   */
  public static int numOpenReadings = 0;
  
  /**
   * Twenty spaces appended before truncating in parse, so substring(0, 19) always has enough
   * characters.
   */
  private static String padding =     "                    ";
  public String name;
  public String note;

  /*============ measureModes ============================================ */
  public static final int NUM_MEASURES  = 7;
	/**
	 * Measure mode codes; these values match the cases of measType and index the setMeas array.
	 */
	public static final int PULSE_ECHO    = 0;
	public static final int PULSE_ECHO_COAT	= 1;
	public static final int PULSE_ECHO_TEMP	= 2;
	public static final int ECHO_ECHO	  = 3;
	public static final int COATING_ONLY  = 4;
	public static final int ECHO_ECHO_VERIFY  = 5;
	public static final int ECHO_ECHO_TCG	  = 6;
  /**
   * Same count as NUM_MEASURES; the loops in this class use NUM_MEASURES or a literal 7.
   */
  public static final int NUM_MEAS_MODE = 7;

  /*============ displayModes ============================================ */
	public static final int NORMAL_RF      = 0;
	/**
	 * Display mode codes, matching the cases of ascanType.
	 */
	public static final int RECT_POS       = 1;
	public static final int RECT_NEG       = 2;
	public static final int RECT_FW        = 3;
	public static final int BSCAN          = 4;
	public static final int DIGITS         = 5;
	public static final int NUM_DISP_MODES = 6;

  /*============ pulseWidths ============================================ */
  public static final int PULSE_SPIKE = 0;
  /**
   * Pulse width codes; the pulseWidth helper shows every value above 1 as WIDE.
   */
  public static final int PULSE_THIN  = 1;
  public static final int PULSE_WIDE  = 2;

  /**
   * Size of the correction-point tables read for flaw setups; numCorrectPts says how many of these
   * points are in use.
   */
  public static final  int      NUM_CORRECT_PTS    = 16;
                       /**
                        * Positions of the correction points, in the same units that
                        * SetMeasDfx.convertClicksToLength takes.
                        */
                       long[]   adjustPX           = new long [NUM_CORRECT_PTS];
                       int[]    adjustPY           = new int  [NUM_CORRECT_PTS];
  public               int      gCore;
  public               int      useGraphcore;
  public               boolean  graphCoreFit;
  public               boolean  drawGeraphCurve;
  public               int      graphMeasDisp;
  public               int      graphCoreTrigger;
  public               int      graphCoreCurve;
                       /**
                        * Scratch word reused by writeFile to pack several different bit groups
                        * before each write.
                        */
                       int      flags;
  public               int      flawFlags;
  public               int      modeFlags;
  public               int      alarmOn;
  public               int      scanON;
  public               int      isCustomMat;
  public               int      measureMode;
  public               int      displayMode;
  public               boolean  isDeleted;
  public               boolean  isFlawDetect;
  public               int      measMode;
  public               boolean  scanOn;
  public               int      psuedoFlawMode;
  public               boolean  isCustomMatl;
  public               int      pulseWidth;
  public               int      detectMode;
  public               int      analogOut;
  public               int      schemaIndex;
  public               boolean  refGainLock;
  public               int      trigDisp;
  public               boolean  useAWSCurve;
  public               String   probeName;
  public               int      flagsFlawModes;
  public               int      pulserVolts;
                       int      strangeMysteryFlag;
                       int      canMeasureHow;
  public               boolean  canPulseEcho;
  public               boolean  canPulseEchoCoat;
  public               boolean  canPulseEchoTemp;
  public               boolean  canEchoEcho;
  public               boolean  canEchoEchoVerify;
  public               boolean  canEchoEchoTCG;
  public               boolean  canEchoEchoTemp;
  public static final  int      NUM_MEAS           = 7;
                       /**
                        * One block per measure mode, filled in file order by the reading
                        * constructor.
                        */
                       SetMeasDfx8[] setMeas       = new SetMeasDfx8[ NUM_MEASURES ];
                       int[]    notUsed            = new int [8];
  public               int      flawFrequency;
  public               int      damping;
  public               int      measureRate;
  public               double   probDelay;
  public               double   probeDelay;
  public               double   onePointCalTime;
  public               double   onePointCalLength;
  public               double   twoPointCalTime;
  public               double   twoPointCalLength;
  public               double   systemVelocity;
  public               double   offBlockZero;
  public               double   coatVelocity;
  public               double   probeZeroFudge;
  public               double   coatVolocity;
  public               double   onePointCoatTime;
  public               double   onePointCoatLength;
  public               double   twoPointCoatTime;
  public               double   twoPointCoatLength;
  public               int      gateFlag;
  public               boolean  graphPosPolarity;
  public               int      dacMode;
  public               int      gateOneMode;
  public               int      gateOneAlrm;
  public               int      gateTwoMode;
  public               int      gateTwoAlrm;
  public               int      materialType;
  public               double   b_StartDelay;
  public               double   b_DepthWidth;
  public               double   lowLimit;
  public               double   highLimit;
  public               double   zeroThickness;
  public               double   maxThickness;
  public               int      currProbeIndex;
                       int      probeFlags;

 private SetupLabel   nameLabel;
 private SetupLabel   noteLabel;
 private SetupLabel   setupTypeLabel;
 private SetupLabel   pulseVoltsLabel;
 private SetupLabel   pulseWidthLabel;
 private SetupLabel   dampingLabel;
 private SetupLabel   filterFreqLabel;
 private SetupLabel   measureModeLabel;
 private SetupLabel   displayModeLabel;
 private SetupLabel   alarmLabel;
 private SetupLabel   probeLabel;
 private SetupLabel   detectLabel;
 private SetupLabel   spareLabelA;
 private SetupLabel   spareLabelB;
 private SetupLabel   zoomLabel;
 private SetupLabel   delayLabel;
 private SetupLabel   gate1DetectLabel;
 private SetupLabel   gate1ModeLabel;
 private SetupLabel   gate2DetectLabel;
 private SetupLabel   gate2ModeLabel;
 private SetupLabel   spareLabelC;
 private SetupLabel   echoEchoLabel;
 private SetupLabel   tempCompLabel;
 private SetupLabel   coatingLabel;
 private SetupLabel   pulseEchoLabel;
 private SetupLabel   probeDelayLabel;
 private SetupLabel   oneCalTimeLabel;
 private SetupLabel   oneCalLenLabel;
 private SetupLabel   twoCalTimeLabel;
 private SetupLabel   twoCalLenLabel;
 private EnableDisableBox  customVelocityBox;
 private SetupLabel   velocityLabel;
 private SetupLabel   probeZeroLabel;
 private SetupLabel   coatVelocityLabel;
 private SetupLabel   oneCoatTimeLabel;
 private SetupLabel   oneCoatLenLabel;
 private SetupLabel   twoCoatTimeLabel;
 private SetupLabel   twoCoatLenLabel;
 private SetupLabel   materialTypeLabel;
 private SetupLabel   bStartLabel;
 private SetupLabel   bDepthLabel;
 private SetupLabel   lowLimitLabel;
 private SetupLabel   highLimitLabel;
 private SetupLabel   probeIndexLabel;

  /**
   * Zero-based slot of this setup in its list; window titles show index+1.
   */
  public int index;
  
  public SetupList              setupList;
  /**
   * Set by buildFrame, and used afterwards by parse and the frame listener methods.
   */
  public SetupDfx8Frame            frame;

  /**
   * Holds the per-measure tabs for thickness setups, or the TRIG/AWS/DAC/TCG/AVG tabs for flaw
   * setups.
   */
  private JTabbedPane                 tabbedPane;

  public boolean  gateOneAboveNotBelow;
  public boolean  gateTwoAboveNotBelow;
  public int      gateOneStatus;
  public int      gateTwoStatus;
  public int      useAWS;
  public boolean  useTRIG;
  public int      correctCurveType;
  public int      measDispDAC;
  public int      useDAC;
  public boolean  setDrawTCG;
  public boolean  useTCG;
  public boolean  useAPI;
  public boolean  useAVG;
  public int      numCorrectPts;
  public int      triggerDAC;
  public int      curveDAC;
  public int      wasTCGain;     // start of gain when Time Corrected Gain used
  public int      pixelHeight;
  public int      referencePixel;
  public int      refGain;
  public double   trigThickness;
  public double   trigAngle;
  public double   trigXoffset;
  public double   trigDiameter;
  public double   probeFreq;
  public double   NearFieldLength;
  public double   effectReflect;       /* effective reflector size */
  public double   dvk;
  public double   delayVal;
  public double   transLoss;
  public double   referenceLoss;
  public double   materialLoss;
  public double   scaleHeight;
  public double   tbType;
  public double   tbSize;
  public double   effDiam;

  /**
   * Display names indexed by materialType, with the custom entry last; they are resolved once,
   * when the class loads, from the Main.res resource bundle.
   */
  public static String
       materialNames[] = {   Main.res.getString("MAT_Aluminum"),
                             Main.res.getString("MAT_Beryllium"),
                             Main.res.getString("MAT_Brass"),
                             Main.res.getString("MAT_Bronze"),
                             Main.res.getString("MAT_Cadmium"),
                             Main.res.getString("MAT_Columbium"),
                             Main.res.getString("MAT_Copper"),
                             Main.res.getString("MAT_GlassPlate"),
                             Main.res.getString("MAT_Glycerine"),
                             Main.res.getString("MAT_Gold"), 
                             Main.res.getString("MAT_Inconel"),
                             Main.res.getString("MAT_Iron"),
                             Main.res.getString("MAT_IronCast"),
                             Main.res.getString("MAT_Lead"),
                             Main.res.getString("MAT_Magnesium"), 
                             Main.res.getString("MAT_Mercury"),
                             Main.res.getString("MAT_Molybdenum"),
                             Main.res.getString("MAT_Monel"),
                             Main.res.getString("MAT_Nickel"),
                             Main.res.getString("MAT_Nylon"),
                             Main.res.getString("MAT_Platinum"),
                             Main.res.getString("MAT_Plexiglass"),
                             Main.res.getString("MAT_Polystyrene"),
                             Main.res.getString("MAT_PVC"), 
                             Main.res.getString("MAT_QuartzGlass"),
                             Main.res.getString("MAT_RubberVulcanized"),
                             Main.res.getString("MAT_Silver"),
                             Main.res.getString("MAT_SteelCommon"),
                             Main.res.getString("MAT_Steel14340"),
                             Main.res.getString("MAT_SteelStainless"),
                             Main.res.getString("MAT_Teflon"), 
                             Main.res.getString("MAT_Tin"),
                             Main.res.getString("MAT_Titanium"),
                             Main.res.getString("MAT_Tungsten"),
                             Main.res.getString("MAT_Uranium"),
                             Main.res.getString("MAT_Water"),
                             Main.res.getString("MAT_Zinc"),
                             Main.res.getString("MAT_Zirconium"),
                             Main.res.getString("MAT_Custom")
                    };

  public int debugSchemaIndex;
  public int gainStepsize;
  public int keyClickMode;
  public int digitizer;

  /**
   * Shared formatters for every instance; setupUnits replaces velFormat to match the current unit
   * setting.
   */
  public static DecimalFormat velFormat = new DecimalFormat("0.0000");
  public static DecimalFormat timeFormat = new DecimalFormat("0.00000");
  public static DecimalFormat msecFormat = new DecimalFormat("0.0");

  /**
   * Lazily cached Class whose resources supply the frame icon.
   */
  static Class stringTableClass;

  /**
   * Wraps Class.forName and turns a ClassNotFoundException into a NoClassDefFoundError.
   */
  static Class classForName (String className) { try { return Class.forName (className); }
                                                catch (ClassNotFoundException e) {
                                                  throw new NoClassDefFoundError (e.getMessage ());
                                                } }

  /**
   * Each read advances the file, so the order of the calls below is the record layout; every
   * discarded getChar or get call keeps later fields aligned. Any I/O error, or a CRC error on a
   * record that is not deleted, escapes as an exception.
   */
  public  SetupDfx8 (BinaryFile infile, SetupList sl, int index) throws Exception {
    
    setupList = sl;
    this.index = index;

      // Starts a fresh running CRC so that the first check covers only the name and note strings.
      infile.clearCRC ();
      
      name = infile.getString (21);
      note = infile.getString (21);

      // name and note carry their own CRC; a mismatch marks the setup as deleted
      int tCrc = infile.getCRC ();
      // The stored CRC is a little-endian short; masking with 0xFFFF makes it compare as unsigned,
      // so a stored -1 matches a computed 65535.
      int sCrc = infile.getShortIntLitEnd () & 0xFFFF;
      
      // Resets again so that the second CRC covers only the bytes after this one.
      infile.clearCRC ();
      
      isDeleted = ( ( tCrc != sCrc ) ? true : false );

      // measureMode, isFlawDetect and other packed mode bits
      modeFlags = infile.getUnsigneShortLitEnd ();
      // Bit 15 is flaw detect, bits 11-13 the measure mode, bits 8-10 the display mode, bits 6-7
      // the alarm, bit 5 the scan and bit 2 the custom material. For example 0x9A24 gives flaw
      // detect true, measMode 3, displayMode 2, alarmOn 0, scan on and custom material true.
      isFlawDetect = (1 == ((modeFlags >> 15) & 0x1 ));
      measMode     = (((modeFlags >> 11) & 0x7));
      displayMode  = ((modeFlags >> 8) & 0x7);
      alarmOn      = ((modeFlags >> 6) & 3);
      scanON       = ((modeFlags >> 5) &  1);
      scanOn       = (scanON == 1);
      isCustomMatl = (((modeFlags >> 2) &  1) == 1);

      // Bits 14-15 analogOut, bits 5-7 schemaIndex, bit 4 refGainLock, bits 2-3 trigDisp, bits 0-1
      // detectMode.
      flawFlags  = infile.getUnsigneShortLitEnd ();
      analogOut = (( flawFlags >> 14 ) & 3);
      schemaIndex = ((flawFlags >> 5)&7);
      refGainLock = (1 == ((flawFlags >> 4) & 1 )) ? true : false;
      trigDisp     = ( ( flawFlags >> 2) & 3 );
      detectMode   = ( ( flawFlags >> 0 ) & 3 );

      // Both are single values read by getChar; materialType later indexes materialNames, and
      // currProbeIndex is shown one-based.
      materialType     = infile.getChar ();
      currProbeIndex   = infile.getChar ();
      // These two values are read and not kept.
      infile.getChar ();
      infile.getChar ();
      probeName        = infile.getString (21);
      
      pulserVolts = infile.getChar ();

      damping   = infile.getChar ();
      pulseWidth = infile.getChar ();

      // One capability bit per measure mode, from bit 0 (pulse-echo) to bit 5 (echo-echo TCG).
      canMeasureHow = infile.getShortIntLitEnd ();

      // The shift binds tighter than &, so this is the same as (canMeasureHow >> 5) & 1, like the
      // lines that follow.
      canEchoEchoTCG     = ( (canMeasureHow >> 5 & 1) == 1 ) ? true : false;
      canEchoEchoVerify  = ( ((canMeasureHow >> 4) & 1) == 1 ) ? true : false;
      canEchoEcho        = ( ((canMeasureHow >> 3) & 1) == 1 ) ? true : false;
      canPulseEchoTemp   = ( ((canMeasureHow >> 2) & 1) == 1 ) ? true : false;
      canPulseEchoCoat  = ( ((canMeasureHow >> 1) & 1) == 1 ) ? true : false;
      canPulseEcho       = ( ( canMeasureHow & 1) == 1 ) ? true : false;

      infile.getChar ();
      infile.getChar ();
      
      // Each SetMeasDfx8 reads its own block from the same stream and gets this setup as its
      // owner, so all seven blocks are read for every setup, flaw or not.
      for (int m = 0;m < NUM_MEASURES; m++) { setMeas[m] = new SetMeasDfx8 (infile, this); } 
      
      infile.getChar ();

      // Seven values go into notUsed, which has room for eight.
      for (int n = 0;n < 7; n++) { notUsed[n] = infile.getChar (); } 

      // Bit 7 polarity, bit 6 DAC mode, bit 5 gate 1 above/below, bits 3-4 gate 1 status, bit 2
      // gate 2 above/below, bits 0-1 gate 2 status. For example 0xA9 gives positive polarity,
      // dacMode 0, gate 1 above with status 1, and gate 2 below with status 1.
      gateFlag = infile.getChar ();

      graphPosPolarity = (1 == ((gateFlag >> 7) & 1)) ? true : false;

      dacMode = ( (gateFlag >> 6) & 1 );

      gateOneAboveNotBelow = (1 == ((gateFlag >> 5 ) & 1));
      gateOneStatus  = ((gateFlag >> 3 ) & 3);
      gateTwoAboveNotBelow = (1 == ((gateFlag >> 2) & 1));
      gateTwoStatus  = (gateFlag & 3);

      infile.getChar ();

      // Bit 15 API, bit 14 AWS curve, bits 12-13 AWS mode, bit 10 TRIG, bits 8-9 curve type, bits
      // 4-5 DAC mode and bit 2 TCG; the tabs buildFrame adds depend on these.
      flagsFlawModes = infile.getUnsigneShortLitEnd ();

      useAPI =  ( 1 ==  ( 1 & ( flagsFlawModes >> 15 ) ) ) ?  true : false ;      
      useAWSCurve = ( 1 ==  ( ( 1 & ( flagsFlawModes >> 14 ) ) ) ) ?  true : false ;
      useAWS = ((flagsFlawModes >> 12) & 3);
      useTCG = (1 == ((1 & (flagsFlawModes >> 2))) ? true : false);
      useTRIG = (1 == (1 & (flagsFlawModes >> 10)));
      useDAC = ((flagsFlawModes >> 4) & 3);
      correctCurveType = ((flagsFlawModes >> 8) & 3);
      
        // Sixteen X values come first, then sixteen Y values, not interleaved pairs.
        for (int p=0; p<NUM_CORRECT_PTS; p+=1) {  
          adjustPX [p] = infile.getLongLitEnd ();
        }
        for (int p=0; p<NUM_CORRECT_PTS; p+=1) {
          adjustPY [p] = infile.getChar ();  
        }
        // Number of valid correction points; buildFrame shows only points below this count.
        numCorrectPts = infile.getChar ();
      infile.getChar ();

      // Bits 12-15 trigger, bits 8-11 curve, bits 6-7 graph core use, bit 5 fit, bit 4 draw curve,
      // bits 2-3 measure display.
      gCore = infile.getUnsigneShortLitEnd ();

      graphCoreTrigger = (gCore >> 12) & 0xF;
      graphCoreCurve = (gCore >> 8) & 0xF;
      useGraphcore = ((gCore >> 6) & 3);
      graphCoreFit = (1 == (((gCore >> 5)&1) ) ? true : false);
      drawGeraphCurve = (1 == (((gCore >> 4) & 1)) ? true : false);
      graphMeasDisp = (gCore >> 2) & 3;
      
      wasTCGain = infile.getShortIntLitEnd ();
      pixelHeight = infile.getShortIntLitEnd ();

      infile.getShortIntLitEnd ();
      refGain = infile.getShortIntLitEnd ();
      // Values read as little-endian floats and widened to double.
      trigThickness = infile.getFloatLitEnd ();
      trigAngle = infile.getFloatLitEnd ();
      trigXoffset = infile.getFloatLitEnd ();
      trigDiameter = infile.getFloatLitEnd ();

      probeFreq = infile.getFloatLitEnd ();
      NearFieldLength = infile.getFloatLitEnd ();
      effectReflect = infile.getFloatLitEnd ();

      dvk = infile.getFloatLitEnd ();
      delayVal = infile.getFloatLitEnd ();
      transLoss = infile.getFloatLitEnd ();
      referenceLoss = infile.getFloatLitEnd ();
      materialLoss = infile.getFloatLitEnd ();
      scaleHeight = infile.getFloatLitEnd ();
      tbType = infile.getShortIntLitEnd ();
       
      infile.getShortIntLitEnd (); 
      tbSize = infile.getFloatLitEnd ();
      effDiam = infile.getFloatLitEnd ();
      
      debugSchemaIndex = infile.getChar ();
      infile.getChar ();
 
    flawFrequency = infile.getChar ();
  gainStepsize = infile.getChar ();
    keyClickMode = infile.getChar ();
      digitizer  = infile.getChar ();
                 infile.getChar ();
      infile.getChar ();
      measureRate = infile.getShortIntLitEnd ();
      infile.getChar ();
      infile.getChar ();

      // Calibration and limit values. Lengths are kept in stored units, and buildFrame multiplies
      // them by Main.factor for display.
      probeDelay = infile.getFloatLitEnd ();
      onePointCalTime = infile.getFloatLitEnd () ;
      onePointCalLength = infile.getFloatLitEnd () ;
      twoPointCalTime = infile.getFloatLitEnd () ;
      twoPointCalLength = infile.getFloatLitEnd () ;
      systemVelocity = infile.getFloatLitEnd () ;
      probeZeroFudge = infile.getFloatLitEnd () ;
      coatVolocity = infile.getFloatLitEnd () ;

      onePointCoatTime = infile.getFloatLitEnd () ;
      onePointCoatLength = infile.getFloatLitEnd () ;
      twoPointCoatTime = infile.getFloatLitEnd () ;
      twoPointCoatLength = infile.getFloatLitEnd ();

      b_StartDelay = infile.getFloatLitEnd () ;
      b_DepthWidth = infile.getFloatLitEnd () ;
      lowLimit = infile.getFloatLitEnd () ;
      highLimit = infile.getFloatLitEnd () ;
      zeroThickness = infile.getFloatLitEnd ();
      maxThickness = infile.getFloatLitEnd ();
     
      infile.getFloatLitEnd ();
      infile.getFloatLitEnd ();

      // Covers everything from the mode flags up to here; this sum was restarted after the name
      // and note check.
      int tCRC = infile.getCRC ();
      int sCRC = infile.getShortIntLitEnd () & 0xFFFF;

      // a stored CRC of 0xFFFF is not checked
      if (sCRC != 0xFFFF && tCRC != sCRC) {
        // A mismatch on a record already marked deleted is tolerated and the record stays deleted;
        // only a live record throws, and the message carries its zero-based index.
        if(isDeleted) {
          isDeleted = true;
        } else {
          throw new Exception ("Setup CRC error, loc=" + index);
        }
      }
   }

  // the copy constructor
  public SetupDfx8 (SetupDfx8 ss) {
    System.out.println ("Hello from the Copy Constructor!");
    System.exit (-99);

    index = ss.index;
    // A deleted source copies only its index and deletion flag, and nothing else.
    if (ss.isDeleted) {
      isDeleted = true;
      return;
    } else isDeleted = false;

    // Fresh String objects are made for the text fields, and the measure blocks below are copied
    // through SetMeasDfx8's copy constructor.
    name = new String (ss.name);
    note = new String (ss.note);
    isFlawDetect = ss.isFlawDetect;
    measMode = ss.measMode;
    
    displayMode = ss.displayMode;
    alarmOn = ss.alarmOn;
    scanOn = ss.scanOn;
  
    psuedoFlawMode = ss.psuedoFlawMode;
    isCustomMatl = ss.isCustomMatl;
    
    pulseWidth  = ss.pulseWidth;
    materialType = ss.materialType;

    currProbeIndex = ss.currProbeIndex;
    probeName = new String (ss.probeName);
    
    strangeMysteryFlag = ss.strangeMysteryFlag;
    pulseWidth  = ss.pulseWidth;
    
    canEchoEcho = ss.canEchoEcho;
    canPulseEchoTemp = ss.canPulseEchoTemp;
    canPulseEchoCoat = ss.canPulseEchoCoat;
    canPulseEcho = ss.canPulseEcho;

    setMeas = new SetMeasDfx8[NUM_MEASURES];
    // Flaw setups copy only the first measure block and leave the other slots null; thickness
    // setups copy all seven.
    int signalMeasuresToDecode = isFlawDetect ? 1 : NUM_MEASURES;
    for (int m = 0;m < signalMeasuresToDecode; m++) { setMeas[m] = new SetMeasDfx8 (ss.setMeas[m]); }


    // Gate, DAC, AWS, TRIG and correction-point state is copied only for flaw setups.
    if (isFlawDetect) {
    	graphPosPolarity = ss.graphPosPolarity;
    	dacMode = ss.dacMode;
      gateOneAboveNotBelow = ss.gateOneAboveNotBelow;
      gateOneStatus = ss.gateOneStatus;
      gateTwoAboveNotBelow = ss.gateTwoAboveNotBelow;
      gateTwoStatus = ss.gateTwoStatus;
      useAWS = ss.useAWS;
      useTRIG = ss.useTRIG;
      correctCurveType = ss.correctCurveType;
    	 measDispDAC = ss.measDispDAC;
    	 
      useDAC = ss.useDAC;
      setDrawTCG = ss.setDrawTCG;
      useTCG = ss.useTCG;
      useAPI = ss.useAPI;

      useAVG = ss.useAVG;
     
      // New arrays are allocated so that the copy does not share correction points with the
      // source.
      adjustPX = new long [NUM_CORRECT_PTS];
      adjustPY = new int [NUM_CORRECT_PTS];
    
      for (int p = 0; p < NUM_CORRECT_PTS; p++) { adjustPX[p] = ss.adjustPX[p]; adjustPY[p] = ss.adjustPY[p]; } 
      
      numCorrectPts = ss.numCorrectPts;
      
      triggerDAC = ss.triggerDAC;
      curveDAC = ss.curveDAC;
      
      wasTCGain = ss.wasTCGain; // start of gain when Time Corrected Gain used
      pixelHeight = ss.pixelHeight;
      referencePixel = ss.referencePixel;
      
      refGain = ss.refGain;
      trigThickness = ss.trigThickness;
      trigAngle = ss.trigAngle;
      trigXoffset = ss.trigXoffset;
      trigDiameter = ss.trigDiameter;
   }
  
    // Calibration, coating and limit values are copied for both setup types.
    probeDelay = ss.probeDelay;
    onePointCalTime = ss.onePointCalTime;
    onePointCalLength = ss.onePointCalLength;
    
    twoPointCalTime = ss.twoPointCalTime;
    twoPointCalLength = ss.twoPointCalLength;
    systemVelocity = ss.systemVelocity;
    
    probeZeroFudge = ss.probeZeroFudge;
    coatVolocity = ss.coatVolocity;
    
    onePointCoatTime = ss.onePointCoatTime;
    onePointCoatLength = ss.onePointCoatLength;
  
    twoPointCoatTime = ss.twoPointCoatTime;
    twoPointCoatLength = ss.twoPointCoatLength;
    b_StartDelay = ss.b_StartDelay;
    b_DepthWidth = ss.b_DepthWidth;
  
    lowLimit = ss.lowLimit;
    highLimit = ss.highLimit;

  }

  /**
   * Mirrors the bit packing of the reading constructor for the fields it writes.
   */
  public 
void writeFile (BinaryFile dos) throws Exception {
    
    // a deleted setup is written as a blank record
    if (isDeleted) {
      // Fills the deleted slot with 0xFF values in place of the record.
      for (int k = 0; k < 528; k++) dos.putChar (0xFF);
          
      return;
    }
    System.out.println ("Hello from the Writing Setup File!");
    System.exit (-99);
    
    // Name and note get their own checksum, as on reading.
    dos.clearCRC ();
    
    dos.putString (name, 21);
    dos.putString (note, 21);

    dos.putInt (dos.getCRC ());
    dos.clearCRC ();
 
  //
  // store bit-fields packed into integer
  //
  
    flags = 0;
    // Packs the mode word with the same bit positions the reader decodes; psuedoFlawMode also goes
    // into bits 3-4, which the reader does not unpack.
    flags |= ((isFlawDetect ? 1 : 0) << 15);
    flags |= (measMode << 11);
    flags |= (displayMode << 8);
    flags |= (alarmOn << 6);
    flags |= ((scanOn ? 1 : 0) << 5);
    flags |= (psuedoFlawMode << 3);
    flags |= ((isCustomMatl ? 1 : 0) << 2);
 
    dos.putInt (flags);
    dos.putInt (flawFlags);
    dos.putChar ( (char) materialType );
    dos.putChar ( (char) currProbeIndex );
    
    dos.putString (probeName, 21);

    // Keeps the upper six bits of strangeMysteryFlag and puts the pulse width in the low two bits.
    // For example 0x5D with width 2 gives 0x5C | 2 = 0x5E.
    flags  = strangeMysteryFlag;
     flags &= 0xFC;
     flags |= pulseWidth;
     dos.putChar ( (char) flags );
 
     flags  = 0;
     // Only capability bits 0-3 are packed; the verify and TCG bits stay zero here.
     flags |= ((canEchoEcho == true          ? 1 : 0) << 3);
     flags |= ((canPulseEchoTemp == true     ? 1 : 0) << 2);
     flags |= ((canPulseEchoCoat == true     ? 1 : 0) << 1);
     flags |= ((canPulseEcho   == true ? 1 : 0) << 0);
     dos.putInt (flags);
     
    // Matches the copy constructor: one measure block for flaw setups and seven for thickness
    // setups.
    int signalMeasures = isFlawDetect ? 1 : NUM_MEASURES;
    for (int m=0; m<signalMeasures;m++) { 
      setMeas [m].writeFile (dos);
    }

    // The gate byte is written only for flaw setups, with the bit layout the reader decodes.
    if (isFlawDetect) {
       flags  = 0;
       int polarity = (graphPosPolarity == true          ? 1 : 0);
       int shifted = flags << 5;
       flags |= (polarity << 7);
       flags |= ((dacMode & 1) << 6);
       flags |= ((gateOneAboveNotBelow ? 1 : 0) << 5);
       flags |= ((gateOneStatus & 3) << 3);
       flags |= ((gateTwoAboveNotBelow ? 1 : 0) << 2);
       flags |= (gateTwoStatus & 3);
       dos.putChar ( (char) flags );
   }


    // Written in the same order the reader reads them.
    dos.putFloat (probeDelay);
    dos.putFloat (onePointCalTime);
    dos.putFloat (onePointCalLength);
    dos.putFloat (twoPointCalTime);
    dos.putFloat (twoPointCalLength);
    dos.putFloat (systemVelocity);
    dos.putFloat (probeZeroFudge);
    dos.putFloat (coatVolocity);
    dos.putFloat (onePointCoatTime);
    dos.putFloat (onePointCoatLength);
    dos.putFloat (twoPointCoatTime);
    dos.putFloat (twoPointCoatLength);
    dos.putFloat (b_StartDelay);
    dos.putFloat (b_DepthWidth);
    dos.putFloat (lowLimit);
    dos.putFloat (highLimit);

    // Writes the running checksum of everything since the name and note checksum.
    dos.putInt (dos.getCRC ());

    // Trailing fill of 0xFF values after the checksum.
    for (int j = 0; j < 96; j++) 
      dos.putChar (0xFF);
    
  }

//======================================================== BuildDialog
public JInternalFrame  buildFrame () 
{
  // Holds the two-column grid of general setup fields.
  JPanel panel = new JPanel ();
  // The border title tells the user whether this is a flaw or a thickness setup.
  tabbedPane = new JTabbedPane (JTabbedPane.BOTTOM);
  if (isFlawDetect)
    tabbedPane.setBorder (new TitledBorder ("Flaw Toolkits"));
  else
    tabbedPane.setBorder (new TitledBorder ("Measure Parameters"));

  // The window title adds the owning list's name to the one-based setup number.
  frame = new SetupDfx8Frame (this, Main.res.getString ("LB_Setup")+Integer.toString (index+1), false, true, false, true);
  frame.setTitle (Main.res.getString ("LB_Setup")+(index+1)+" : "+setupList.name);
  JPanel cp = (JPanel) frame.getContentPane ();
  
  frame.setResizable (true);

  cp.setLayout (new BorderLayout ());
  // A GridLayout with zero rows and two columns grows one row for every two components added.
  panel.setLayout (new GridLayout (0,2));
  panel.setBorder (new TitledBorder ("Setup Parameters"));
  
  // Updates the shared velocity formatter for the current unit setting before any value is
  // formatted.
  setupUnits ();
  
  // Keeping the widgets in fields is what lets parse read the edited text back later.
  panel.add (nameLabel         = new SetupLabel ( Main.res.getString("LB_Setup_Name"), name));
  panel.add (noteLabel         = new SetupLabel ( Main.res.getString("LB_Note"),      note));
  panel.add (setupTypeLabel    = new SetupLabel ( "Setup Type", setupType (   )));


  // Flaw setups show the detect method and a single/dual probe type taken from the first measure
  // block; thickness setups show the measure mode, transducer name and probe index instead.
  if (isFlawDetect) {
    panel.add (detectLabel       = new SetupLabel (Main.res.getString ("LB_Detect"), detectMode (detectMode)));
    panel.add (probeLabel        = new SetupLabel ("Probe type", probeType (setMeas [0].dualPulse)));
  } else {
    panel.add (measureModeLabel  = new SetupLabel (Main.res.getString ("LB_Measure_Mode"), measType (measMode)));
    panel.add (probeLabel        = new SetupLabel (Main.res.getString ("LB_Transducer"), probeName));
    // Shown one-based; parse reads this text back into currProbeIndex.
    panel.add (probeIndexLabel    = new SetupLabel ( "Probe Index", String.valueOf(1+currProbeIndex)));
  }
  
  panel.add (pulseVoltsLabel   = new SetupLabel ("Pulse Volts", voltage (pulserVolts)));
  panel.add (pulseWidthLabel   = new SetupLabel ("Pulse Width", pulseWidth (pulseWidth))); 
  panel.add (dampingLabel      = new SetupLabel ("Damping", damping (damping))); 
  panel.add (filterFreqLabel   = new SetupLabel ("Filter Frequency", frequency (flawFrequency))); 

  // Flaw setups show only the first measure block's gates, delay, zoom and gain, converted to
  // lengths with the system velocity and probe delay.
  if (isFlawDetect) {
    panel.add (delayLabel        = new SetupLabel ("Delay", SetMeasDfx.convertClicksToLength (setMeas [0].delay, systemVelocity, probeDelay)));
    panel.add (zoomLabel         = new SetupLabel ("Zoom", SetMeasDfx8.convertZoomToLength (setMeas [0].zoom, systemVelocity)));
  
    panel.add (gate1ModeLabel    = new SetupLabel ("Gate1 Mode", gateAlarmStatus (gateOneStatus)));
    panel.add (gate2ModeLabel    = new SetupLabel ("Gate2 Mode", gateAlarmStatus (gateTwoStatus)));

    panel.add (setMeas [0].thresholdSL    = new SetupLabel ("Gate 1 Height", thresholdFlaw (setMeas [0].thresholdG1)));
    panel.add (setMeas [0].thresholdG2SL  = new SetupLabel ("Gate 2 Height", thresholdFlaw (setMeas [0].thresholdG2)));
    
    panel.add (gate1DetectLabel  = new SetupLabel ("Gate1 Detect", gateAlarmPol (gateOneAboveNotBelow)));
    panel.add (gate2DetectLabel  = new SetupLabel ("Gate2 Detect", gateAlarmPol (gateTwoAboveNotBelow)));

    panel.add (setMeas [0].startTimeSL    = new SetupLabel ("Gate 1 Start", SetMeasDfx.convertClicksToLength (setMeas [0].startTimeG1, systemVelocity, probeDelay)));    
    panel.add (setMeas [0].startTimeG2SL = new SetupLabel ("Gate 2 Start", SetMeasDfx.convertClicksToLength (setMeas [0].startTimeG2, systemVelocity, probeDelay))); 
    panel.add (setMeas [0].stopTimeSL   = new SetupLabel ("Gate 1 Width", SetMeasDfx.convertWidthToLength (setMeas [0].widthTimeG1, systemVelocity)));
    panel.add (setMeas [0].stopTimeG2SL = new SetupLabel ("Gate 2 Width", SetMeasDfx.convertWidthToLength (setMeas [0].widthTimeG2, systemVelocity))); 
    
    panel.add (setMeas [0].gainSL     = new SetupLabel ("Gain", SetMeasDfx.gainFlaw (setMeas [0].gain)));
    panel.add (probeDelayLabel   = new SetupLabel ("Probe Delay", msecFormat.format (probeDelay - 4.449999809265137)));
    
  } else {
    // Only the engineering build shows these raw values as editable text in the forms parse
    // accepts: true/false, plain integers and plain decimals.
    if (Main.st.isEng ()) {
      panel.add (echoEchoLabel     = new SetupLabel ("Echo Echo",      String.valueOf (canEchoEcho))); 
      panel.add (tempCompLabel     = new SetupLabel ("Temp Comp",      String.valueOf (canPulseEchoTemp)));
      panel.add (coatingLabel      = new SetupLabel ("Coating",        String.valueOf (canPulseEchoCoat)));
      panel.add (pulseEchoLabel    = new SetupLabel ("Pulse Echo",     String.valueOf (canPulseEcho)));
      panel.add (materialTypeLabel = new SetupLabel ("materialType",  String.valueOf (materialType)));
      panel.add (displayModeLabel  = new SetupLabel ("Display Mode",  String.valueOf (displayMode)));
      panel.add (probeDelayLabel   = new SetupLabel ("Probe Delay",   timeFormat.format (probeDelay)));
      panel.add (probeZeroLabel    = new SetupLabel ("Probe Zero",    timeFormat.format (probeZeroFudge)));
    }
    panel.add (coatVelocityLabel = new SetupLabel ("Coat Velocity", velocity (coatVolocity)));
    panel.add (oneCoatTimeLabel    = new SetupLabel ("One Coat Time",   timeFormat.format (onePointCoatTime)));
    // Lengths are shown multiplied by Main.factor; parse divides by the same factor, so the stored
    // value keeps its units.
    panel.add (oneCoatLenLabel     = new SetupLabel ("One Coat Len",    Main.decFmt.format (Main.factor * onePointCoatLength)));
    panel.add (twoCoatTimeLabel    = new SetupLabel ("Two Coat Time",   timeFormat.format (twoPointCoatTime)));
    panel.add (twoCoatLenLabel     = new SetupLabel ("Two Coat Len",    Main.decFmt.format (Main.factor * twoPointCoatLength)));
    
    panel.add (bStartLabel     = new SetupLabel ("B Start", Main.decFmt.format (Main.factor * b_StartDelay)));
    panel.add (bDepthLabel     = new SetupLabel ("B Depth", Main.decFmt.format (Main.factor * b_DepthWidth)));
    panel.add (lowLimitLabel     = new SetupLabel ("Low Limit", Main.decFmt.format (Main.factor * lowLimit)));
    panel.add (highLimitLabel     = new SetupLabel ("High Limit", Main.decFmt.format (Main.factor * highLimit)));

    // The alarm code uses the same text mapping as the gate status: 1 is on, 2 is audible and any
    // other value is off.
    panel.add (alarmLabel        = new SetupLabel ("Alarm Enabled", gateAlarmStatus (alarmOn)));
    // A custom material shows the custom name whatever materialType holds.
    if (isCustomMatl) {
      panel.add (materialTypeLabel = new SetupLabel ("Material Type", Main.res.getString ("MAT_Custom")));
    } else {
      panel.add (materialTypeLabel = new SetupLabel ("Material Type", materialNames [materialType] ));
    }
  }

  // Shown for both setup types.
  panel.add (oneCalTimeLabel   = new SetupLabel ("One Cal Time",  timeFormat.format (onePointCalTime)));
  panel.add (oneCalLenLabel    = new SetupLabel ("One Cal Len",  Main.decFmt.format (Main.factor * onePointCalLength)));
  panel.add (twoCalTimeLabel   = new SetupLabel ("Two Cal Time", timeFormat.format (twoPointCalTime)));
  panel.add (twoCalLenLabel    = new SetupLabel ("Two Cal Len",  Main.decFmt.format (Main.factor * twoPointCalLength)));

  panel.add (velocityLabel  = new SetupLabel ("Velocity", velocity (systemVelocity)));
  
  // The check box is linked to the velocity field, and the field starts editable only when custom
  // material is selected.
  if (Main.st.isEng ()) {
    panel.add (customVelocityBox = new EnableDisableBox ("Custom Velocity", isCustomMatl, velocityLabel));
    customVelocityBox.thisBox.addActionListener(new checkBoxChecked(customVelocityBox));

    // set the editable based on if the isCustomMatl box
    velocityLabel.textF.setEditable (customVelocityBox.thisBox.isSelected());
  }

  cp.add (panel, BorderLayout.CENTER);

  
  // Flaw setups get one tab for each enabled toolkit, decided by the flags unpacked from
  // flagsFlawModes.
  if (isFlawDetect) {    
    if (useTRIG) {
      // The blank labels below fill out the grid rows so that the tab keeps a similar height.
      JPanel TRIG = new JPanel ();
      TRIG.setLayout (new GridLayout (0,2));
      TRIG.add (new SetupLabel ("Angle",     String.valueOf ((int)trigAngle)));
      TRIG.add (new SetupLabel ("Diameter",  Main.labelFmt.format (trigDiameter)));
      TRIG.add (new SetupLabel ("Thickness", Main.labelFmt.format (trigThickness)));
      TRIG.add (new SetupLabel ("X Offset",  Main.labelFmt.format (trigXoffset)));
      TRIG.add (new JLabel (" ")); TRIG.add (new JLabel (" "));
      TRIG.add (new JLabel (" ")); TRIG.add (new JLabel (" "));
      TRIG.add (new JLabel (" ")); TRIG.add (new JLabel (" "));

      tabbedPane.addTab ("TRIG",  TRIG);
    }

    // Any nonzero AWS mode adds the tab. The reference pixel is shifted by 127 before
    // thresholdFlaw, so a reference pixel of 0 shows 0 percent.
    if (useAWS != 0) {
      JPanel AWSpanel = new JPanel ();
      AWSpanel.setLayout (new GridLayout (0,2));
      AWSpanel.add (new SetupLabel ("Ref Gain", SetMeasDfx.gainFlaw (refGain) ));
      AWSpanel.add (new SetupLabel ("% Screen Height", thresholdFlaw (referencePixel+127)));
      AWSpanel.add (new JLabel (" ")); AWSpanel.add (new JLabel (" "));
      AWSpanel.add (new JLabel (" ")); AWSpanel.add (new JLabel (" "));
      AWSpanel.add (new JLabel (" ")); AWSpanel.add (new JLabel (" "));
      AWSpanel.add (new JLabel (" ")); AWSpanel.add (new JLabel (" "));
      tabbedPane.addTab ("AWS", AWSpanel);
    }
    

    // Shows reference gain and curve settings, then one row per correction point: position as a
    // length and height as a percentage, with blanks beyond numCorrectPts.
    if (useDAC != 0) {
      JPanel dacPanel = new JPanel ();
      dacPanel.setLayout (new GridLayout (0,2));

      dacPanel.add (new SetupLabel ("Reference Gain ", SetMeasDfx.gainFlaw (refGain)));
      dacPanel.add (new SetupLabel ("Curves",          curveDAC (curveDAC)));
      dacPanel.add (new SetupLabel ("Trigger",         triggerDAC (triggerDAC)));
      dacPanel.add (new SetupLabel ("Measure",         measDispDAC (measDispDAC)));
      
      // Always adds sixteen rows, so the grid size does not depend on how many points are in use.
      for (int pt = 0; pt<NUM_CORRECT_PTS; pt++) {
        if (pt < numCorrectPts)
          dacPanel.add (new SetupLabel (SetMeasDfx.convertClicksToLength (adjustPX [pt], systemVelocity, probeDelay), thresholdFlaw (adjustPY [pt]+127)));
        else 
          dacPanel.add (new JLabel (" "));
      }
      tabbedPane.addTab ("DAC", dacPanel);
    }
    
    
    // As in the DAC tab, but the Y value is divided by 5.0, so a stored 30 shows as 6.0.
    if (useTCG) {
      JPanel tcgPanel = new JPanel ();
      tcgPanel.setLayout (new GridLayout (0,2));
      
      tcgPanel.add (new SetupLabel ("Reference Gain ", SetMeasDfx.gainFlaw (refGain)));
      tcgPanel.add (new JLabel (" "));
      
      // Valid points get a label and the rest get blanks.
      for (int pt = 0; pt<NUM_CORRECT_PTS;pt++) {
        if (pt < numCorrectPts)
          tcgPanel.add (new SetupLabel  (SetMeasDfx.convertClicksToLength (adjustPX [pt], systemVelocity, probeDelay), String.valueOf (adjustPY [pt]/5.0)));
        else 
          tcgPanel.add (new JLabel (" "));
      }
      tabbedPane.addTab ("TCG", tcgPanel);
    }

    // Adds a tab that contains only blank labels.
    if (useAVG) {
      JPanel avgPanel = new JPanel ();
      
      avgPanel.add (new JLabel (" "));   avgPanel.add (new JLabel (" "));   avgPanel.add (new JLabel (" "));   avgPanel.add (new JLabel (" "));
      avgPanel.add (new JLabel (" "));   avgPanel.add (new JLabel (" "));   avgPanel.add (new JLabel (" "));   avgPanel.add (new JLabel (" "));
      avgPanel.add (new JLabel (" "));   avgPanel.add (new JLabel (" "));

      tabbedPane.addTab ("AVG", avgPanel);
    }
    
  } else {
    // Thickness setups get one tab per measure block, titled with its index, and each block builds
    // its own panel.
    for (int tab=0; tab<NUM_MEASURES; tab++) { 
      tabbedPane.addTab (String.valueOf (tab), setMeas [tab].buildPanel ());
    }
    // Outside the engineering build, tab 0 is renamed and tabs 1-4 are removed, leaving P-E, E-E
    // and E-EV.
    if (!Main.st.isEng()) {
      tabbedPane.setTitleAt (0, "P-E");
    
      if (!isFlawDetect) {    
        
        tabbedPane.setTitleAt (5, "E-E");
        tabbedPane.setTitleAt (6, "E-EV");
        // Removal runs from the highest index down, so the remaining target indices do not shift.
        tabbedPane.removeTabAt (4);
        tabbedPane.removeTabAt (3);
        tabbedPane.removeTabAt (2);
        tabbedPane.removeTabAt (1);
      }
    }
  }

  cp.add (tabbedPane, BorderLayout.SOUTH);
  
  // Cascades new frames from 0 to 120 pixels, following the wrapping counter.
  frame.setLocation (numOpenReadings*20, numOpenReadings*20);
  
  if (Main.st.isEng()) frame.setSize(640, 700);
  else                 frame.setSize(640, 580);

  // Loads the class through the cached reference, created on first use, and reads the icon as a
  // resource relative to that class.
  frame.setFrameIcon (new ImageIcon ((stringTableClass == null ?
  stringTableClass = classForName ("com.weltatix.oem.StringTable") : stringTableClass).getResource (Main.st.tinyIconName())));
  // Wraps to 0 after reaching 7, so only seven cascade positions are used.
  numOpenReadings++;
  if (numOpenReadings > 6) numOpenReadings = 0;
  // Registers the window as open; actionPerformed checks this and internalFrameClosed removes it.
  setupList.openSetups.addElement (this);
  frame.setVisible (true);
  // Closing does not dispose the frame by itself; internalFrameClosing decides whether to parse or
  // simply dispose.
  frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
  frame.addInternalFrameListener (this);

  return frame;
}

/**
 * Reads the edited text fields back into this setup's fields. It depends on the widgets buildFrame
 * created, so it is valid only while that frame exists.
 */
public 
 void parse () {
  System.out.println ("Hello from the Setup Parser!");
  System.exit (-98);

// Any parse failure in this block shows an error dialog and returns, leaving the frame open; the
// frame is disposed only after every field and measure block parses.
if (Main.st.isEng ()) {
  try {
    // each field is shown red while it is parsed, so a bad entry stays marked
    name = nameLabel.textF.getText();
    name = name.toUpperCase();
    // Trims the text, upper-cases it and pads or cuts it to 19 characters. For example "ab "
    // becomes "AB" followed by 17 spaces.
    name = ( name.trim () + padding ).substring (0, 19);
    note = noteLabel.textF.getText();
    note = note.toUpperCase();
      note = ( note.trim () + padding ).substring (0, 19);
    
    measureModeLabel.textF.setForeground(Color.RED );
    // Measure and display modes are plain integer codes, the same ones shown by the engineering
    // build.
    measMode = Integer.parseInt ( measureModeLabel.textF.getText().trim() );
    measureModeLabel.textF.setForeground(Color.BLACK );

    displayMode = Integer.parseInt (displayModeLabel.textF.getText().trim());
  
    probeName = probeLabel.textF.getText();
    probeName = probeName.toUpperCase();
    probeName = ( probeName.trim () + padding ).substring (0, 19);

    echoEchoLabel.textF.setForeground(Color.RED );   canEchoEcho = Boolean.parseBoolean (echoEchoLabel.textF.getText().trim());
    echoEchoLabel.textF.setForeground(Color.BLACK ); 
    
    tempCompLabel.textF.setForeground(Color.RED );   canPulseEchoTemp = Boolean.parseBoolean (tempCompLabel.textF.getText().trim());
    tempCompLabel.textF.setForeground(Color.BLACK ); 
    
    coatingLabel.textF.setForeground(Color.RED );   canPulseEchoCoat = Boolean.parseBoolean (coatingLabel.textF.getText().trim());
    coatingLabel.textF.setForeground(Color.BLACK ); 
    
    pulseEchoLabel.textF.setForeground(Color.RED );   canPulseEcho = Boolean.parseBoolean (pulseEchoLabel.textF.getText().trim());
    pulseEchoLabel.textF.setForeground(Color.BLACK ); 
    
    probeDelayLabel.textF.setForeground(Color.RED );   probeDelay = Double.parseDouble (probeDelayLabel.textF.getText().trim());
    probeDelayLabel.textF.setForeground(Color.BLACK ); 
    
    onePointCalTime = Double.parseDouble ( oneCalTimeLabel.textF.getText().trim() );
    
    // Dividing by Main.factor undoes the display scaling done in buildFrame.
    oneCalLenLabel.textF.setForeground(Color.RED );  onePointCalLength = Double.parseDouble (oneCalLenLabel.textF.getText().trim()) / Main.factor;
    oneCalLenLabel.textF.setForeground(Color.BLACK ); 

    twoCalTimeLabel.textF.setForeground(Color.RED );    twoPointCalTime = Double.parseDouble (twoCalTimeLabel.textF.getText().trim());
    twoCalTimeLabel.textF.setForeground(Color.BLACK ); 
    
    twoCalLenLabel.textF.setForeground(Color.RED );    twoPointCalLength = Double.parseDouble (twoCalLenLabel.textF.getText().trim()) / Main.factor;
    twoCalLenLabel.textF.setForeground(Color.BLACK ); 

    if ( (Main.gaugeStyle == 6) && Main.st.isEng() ) {isCustomMatl = customVelocityBox.thisBox.isSelected();}
    
    velocityLabel.textF.setForeground(Color.RED );
    // Velocities go through SetupDfx.parseVelocity, not Double.parseDouble.
    systemVelocity = SetupDfx.parseVelocity (velocityLabel.textF.getText().trim());
    velocityLabel.textF.setForeground(Color.BLACK ); 

    probeZeroLabel.textF.setForeground(Color.RED );    probeZeroFudge = Double.parseDouble (probeZeroLabel.textF.getText().trim());
    probeZeroLabel.textF.setForeground(Color.BLACK ); 
    
    coatVelocityLabel.textF.setForeground(Color.RED );   coatVolocity = SetupDfx.parseVelocity (coatVelocityLabel.textF.getText().trim());
    coatVelocityLabel.textF.setForeground(Color.BLACK ); 
    
    oneCoatTimeLabel.textF.setForeground(Color.RED );    onePointCoatTime = Double.parseDouble (oneCoatTimeLabel.textF.getText().trim());
    oneCoatTimeLabel.textF.setForeground(Color.BLACK ); 
    
    oneCoatLenLabel.textF.setForeground(Color.RED );     onePointCoatLength = Double.parseDouble (oneCoatLenLabel.textF.getText().trim()) / Main.factor;
    oneCoatLenLabel.textF.setForeground(Color.BLACK ); 
    
    twoPointCoatTime = Double.parseDouble (twoCoatTimeLabel.textF.getText().trim());
    
    twoCoatLenLabel.textF.setForeground(Color.RED );     twoPointCoatLength = Double.parseDouble (twoCoatLenLabel.textF.getText().trim()) / Main.factor;
    twoCoatLenLabel.textF.setForeground(Color.BLACK );

    materialTypeLabel.textF.setForeground(Color.RED );   materialType = Integer.parseInt (materialTypeLabel.textF.getText().trim());
    materialTypeLabel.textF.setForeground(Color.BLACK );
    
    bStartLabel.textF.setForeground(Color.RED );     b_StartDelay = Double.parseDouble (bStartLabel.textF.getText().trim()) / Main.factor;
    bStartLabel.textF.setForeground(Color.BLACK ); 
    
    bDepthLabel.textF.setForeground(Color.RED );      b_DepthWidth = Double.parseDouble (bDepthLabel.textF.getText().trim()) / Main.factor;
    bDepthLabel.textF.setForeground(Color.BLACK ); 
    
    lowLimitLabel.textF.setForeground(Color.RED );     lowLimit = Double.parseDouble (lowLimitLabel.textF.getText().trim()) / Main.factor;
    lowLimitLabel.textF.setForeground(Color.BLACK ); 
    
    highLimitLabel.textF.setForeground(Color.RED );      highLimit = Double.parseDouble (highLimitLabel.textF.getText().trim()) / Main.factor;
    highLimitLabel.textF.setForeground(Color.BLACK ); 
    
    probeIndexLabel.textF.setForeground(Color.RED );  currProbeIndex = Integer.parseInt (probeIndexLabel.textF.getText().trim());
    probeIndexLabel.textF.setForeground(Color.BLACK );
    
    // Parses one measure block for flaw setups and seven otherwise, matching writeFile.
    int signalMeasuresToDecode = isFlawDetect ? 1 : 7;
    for (int m=0; m<signalMeasuresToDecode; m++) { 
      // Selects each measure tab before parsing it, so the failing block's tab is the one showing
      // when the error dialog appears.
      tabbedPane.setSelectedIndex(m);
      setMeas [m].parse ();
    }

  } catch (Exception e)  {
    // The dialog is attached to this setup's frame, and the early return keeps the frame open for
    // correction.
    JOptionPane.showMessageDialog(frame, "Invalid Data Found!", "Error", JOptionPane.ERROR_MESSAGE);
    return;
  }
  // Reached only after every parse step in the try block succeeded.
  frame.dispose ();
 
  } else if  ( (Main.gaugeStyle == 6) && Main.st.isEng() )  {
    try {
      isCustomMatl = customVelocityBox.thisBox.isSelected();
      systemVelocity = Double.parseDouble (velocityLabel.textF.getText().trim());

      int signalMeasuresToDecode = isFlawDetect ? 1 : 7;
      for (int m=0; m<signalMeasuresToDecode; m++) { 
        setMeas [m].parse ();
      }

    } catch (Exception e)  {
      JOptionPane.showMessageDialog(frame, "Fix something!  Invalid Data Found!", "Error", JOptionPane.ERROR_MESSAGE);
    }
  }  

}

/**
 * Opens this setup's window, or brings the window to the front if it is already open.
 */
public void actionPerformed(ActionEvent event) {

  // openSetups is filled by buildFrame and emptied by internalFrameClosed, so this decides between
  // reusing the window and building a new one.
  if (setupList.openSetups.contains (this)) {
    frame.moveToFront ();
  } else {
   // A new frame is inserted at position 0 of the desktop pane's components.
   setupList.getDesktopPane ().add (buildFrame() , 0);
  }
}

/**
 * Returns FLAW for flaw-detect setups and THICKNESS for all others.
 */
public
String setupType () {
  String typeStr = "";
  if (isFlawDetect)      typeStr = "FLAW";
  else                   typeStr = "THICKNESS";
  return typeStr;
}

/**
 * Truncates toward zero, so 45.9 becomes "45" and -2.5 becomes "-2".
 */
public static
String angle (double a) {
  return String.valueOf ((int)a);
}



/**
 * Looks up the localized above or below text for a gate's trigger direction.
 */
public static 
String    gateAlarmPol (boolean on) {
    String sval;
    if ( on )  sval = Main.res.getString ("STAT_ABOVE");
    else       sval = Main.res.getString ("STAT_BELOW");
    return sval;
  }

/**
 * 1 maps to on, 2 to audible, and 0, 3 or any other value to off.
 */
public static 
String    gateAlarmStatus (int on) {
  String sval;
  switch ( on ) {
    case 1:           sval = Main.res.getString ("STAT_ON"); break;
    case 2:           sval = Main.res.getString ("STAT_AUDIBLE"); break;
    default:          sval = Main.res.getString ("STAT_OFF"); 
  }
  return sval;
}

  /* ============ detectModes (for flaw detect mode only) ====== */
  public static 
  String detectMode (int mode) {
    String sval;
    // Codes 0-2 name the detect method; any other code gives an empty string.
    switch ( mode ) {
      case 0:           sval = "ZERO CROSS"; break;
      case 1:           sval = "FLANK";      break;
      case 2:           sval = "PEAK";       break;
      default:          sval = "";           break;
    }
    return sval;
  }


  
  /**
   * Codes 0-7 name the DAC trigger; out-of-range codes show as OFF, the same as 0.
   */
  public static  
  String triggerDAC (int tDAC ) {
    String sval;
    switch (tDAC ) {
      case 0:           sval = "OFF"; break;
      case 1:           sval = "GATE"; break;
      case 2:           sval = "DAC";break;
      case 3:           sval = "-2DB";break;
      case 4:           sval = "-6DB";break;
      case 5:           sval = "-10DB";break;
      case 6:           sval = "-12DB";break;
      case 7:           sval = "-14DB";break;
      default:          sval = "OFF";break;
    }
    return sval;
  }

  /**
   * Codes 0-7 name the DAC curve set; out-of-range codes show as OFF.
   */
  public static  
  String curveDAC (int tDAC ) {
    String sval;
    switch (tDAC ) {
      case 0:           sval = "OFF";  break;
      case 1:           sval = "DAC";  break;
      case 2:           sval = "-2DB"; break;
      case 3:           sval = "-6DB"; break;
      case 4:           sval = "-10DB";break;
      case 5:           sval = "-6DB / -12DB";break;
      case 6:           sval = "-6DB / -14DB";break;
      case 7:           sval = "-2/-6/-10 DB";break;
      default:          sval = "OFF";  break;
    }
    return sval;
  }

  /**
   * Codes 0-2 choose the DAC measure display unit; any other code gives "Error".
   */
  public static  
  String measDispDAC (int tDAC) {
    String sval;
    switch (tDAC ) {
      case 0:           sval = "%FSH"; break;
      case 1:              sval = "%DAC"; break;
      case 2:              sval = "DB"; break;
      default:          sval = "Error"; break;
    }
    return sval;
  }


  /**
   * Cases 0-6 match the measure mode constants PULSE_ECHO through ECHO_ECHO_TCG; others give the
   * localized error text.
   */
  public static 
  String measType( int input ) {
    String m = "";
    switch (input) {
    case 0:
      m = "COATING OFF - P-E";
      break;
    case 1:
      m = "COATING ON - PECT";
      break;
    case 2:
      m = "TEMP COMP - PETP";
      break;
    case 3:
      m = "THRU COAT - E-E";
      break;
    case 4:
      m = "COATING ONLY - CT";
      break;
    case 5:
      m = "THRU VERIFY - E-EV";
      break;
    case 6:
      m = "TIME CONTROL - TCG";
      break;
    default:
      m = Main.res.getString ("STAT_Error");
    }
    return m;
  }

  /**
   * Cases 0-5 match the display mode constants NORMAL_RF through DIGITS; others give the localized
   * error text.
   */
  public static 
    String ascanType (int input) {
      String m = "";
      switch (input) {
      case 0:
        m = Main.res.getString ("STAT_RF");
        break;
      case 1:
        m = Main.res.getString ("STAT_POS_RECT");
        break;
      case 2:
        m = Main.res.getString ("STAT_NEG_RECT");
        break;
      case 3:
        m = Main.res.getString ("STAT_FUL_RECT");
        break;
      case 4:
        m = Main.res.getString ("STAT_BScan");
        break;
      case 5:
        m = Main.res.getString ("STAT_Digits");
        break;
      default:
        m = Main.res.getString ("STAT_Error");
        break;
      }
      return m;
  }

  /**
   * Maps a stored pulser value to a voltage band: below 30 gives 200, 30 to 82 gives 150, and 83
   * or more gives 100.
   */
  public static 
  String voltage (int v) {
   String voltage;
     if (v < 30) voltage = "200";
     else if (v < 83) voltage = "150";
     else voltage = "100";
    return voltage;  
  }

  /**
   * Uses the PULSE_SPIKE and PULSE_THIN codes; every other value, including negatives, shows as
   * WIDE.
   */
  public static 
  String pulseWidth (int pw) {
    String r;
    switch (pw) {
      case 0: r = "SPIKE"; break;
      case 1: r = "THIN";  break;
      default: r = "WIDE";
    }
    return r;
  }

  /**
   * True means a dual-element probe; buildFrame passes the first measure block's dualPulse flag.
   */
  public static 
  String probeType (boolean t) {
    String r;
    if (t) r = "DUAL";
    else r = "SINGLE";
    return r;
  }

  /**
   * Codes 0-5 map to damping values; any other code gives "ERROR".
   */
  public static 
  String damping (int code) {
    String damp = "";
    switch (code) {
      case 0:           damp = "50";    break;
      case 1:           damp = "75";    break;
      case 2:           damp = "100";   break;
      case 3:           damp = "300";   break;
      case 4:           damp = "600";   break;
      case 5:           damp = "1500";  break;
      default:          damp = "ERROR"; 
    }
    return damp;
  }
  
  /**
   * Only codes 0, 2, 5 and 10 are recognized; for example code 3 gives "ERROR".
   */
  public static 
  String frequency (int code) {
    String  freq = "";
    switch (code) {
      case 0:          freq = "WIDE";   break;
      case 2:          freq = "2 MHz";  break;
      case 5:          freq = "5 MHz";  break;
      case 10:         freq = "10 MHz"; break;
      default:         freq = "ERROR";  break;
    }
    return freq;
  }




  /**
   * In metric mode this scales by 1000 and Main.factor and truncates to an integer; for example
   * 0.2330 with a factor of 1 gives "233". Otherwise it uses velFormat with four decimals.
   */
  public static 
  String velocity (double vel) {
    if (Main.isMetric) return (Integer.toString ((int)(Main.factor * (vel*1000.))) );
    else return velFormat.format (vel);
  }

  
/**
 * Takes the distance from 127 and divides it by 6 in integer arithmetic; for example t = 67 gives
 * 60 / 6 = "10", and t = 130 gives 3 / 6 = "0".
 */
public static
String thresholdThick (int t) {
  int thresh;
  
  if (t <= 127) thresh = (127 - t);
  else          thresh = (t - 127);

  return String.valueOf (thresh/6);
}


/**
 * Turns the distance from 127 into a rounded percentage; for example t = 0 gives 127 / 1.27 = 100
 * and t = 191 gives 64 / 1.27 ≈ 50.4, rounded to "50".
 */
public static
String  thresholdFlaw (int t) {
  int thresh;
  
  if (t <= 127) thresh = (127 - t);
  else          thresh = (t - 127);

  return String.valueOf ((int)(0.5+thresh/1.27));
}


/**
 * Replaces the shared formatter, so the change affects every instance; metric mode uses a
 * no-decimal pattern.
 */
public  
void  setupUnits () {
    if (Main.isMetric) velFormat = new DecimalFormat("0.");
    else          velFormat = new DecimalFormat("0.0000");
}

  // ====================================  InternalFrame methods
    
  public void internalFrameClosing (InternalFrameEvent e) {
    // In the engineering build the edits are parsed and the owning list is rebuilt, and parse
    // disposes the frame only if every field was valid; other builds just close the window.
    if (Main.st.isEng()) {
      parse ();
               setupList.rebuildFrame ();
    }
    else frame.dispose ();
    }

    /**
     * Runs after disposal and unregisters the window, so the next actionPerformed builds a new
     * frame.
     */
    public void internalFrameClosed (InternalFrameEvent e)   { setupList.openSetups.remove (this); }
    /**
     * The remaining frame events need no handling.
     */
    public void internalFrameOpened (InternalFrameEvent e)   { }
    public void internalFrameIconified (InternalFrameEvent e)   {}
    public void internalFrameDeiconified (InternalFrameEvent e)   {}
    public void internalFrameActivated (InternalFrameEvent e)    {}
    public void internalFrameDeactivated (InternalFrameEvent e)  { }  



}
