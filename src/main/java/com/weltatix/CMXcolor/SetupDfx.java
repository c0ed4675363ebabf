/*
 * Reads one instrument setup record from a BinaryFile, checks it against two stored CRCs and shows
 * it as a Swing internal frame of labelled values. The reading constructor takes the record field
 * by field: two getString(21) header strings under their own CRC, a packed flag word, probe data,
 * one or seven SetMeasDfx blocks chosen by the flaw-detect bit, a block read only for flaw setups,
 * then calibration and limit floats under a second CRC; a mismatch in either marks the setup
 * deleted. buildFrame turns the fields into SetupLabel rows and a tabbed pane of tool or per-mode
 * pages, registers the setup in setupList.openSetups and listens to its frame. internalFrameClosed
 * removes that registration, and actionPerformed checks it to raise an open frame or build a new
 * one. The static helpers map stored codes to display text.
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

public class SetupDfx implements ActionListener,  InternalFrameListener { 

	/**
	 * Each buildFrame increments this and resets it to 0 once it passes 6. New frames therefore
	 * cascade at offsets 0, 20, ... 120 pixels and then start again at the corner.
	 */
	public static int numOpenReadings =0; //for window offsets.
	//padding used when fixing the length of edited names.
	private static String blanks = "                    ";
	
	//header information
	public String name;
	public String note;
	
	public static final int PULSE_ECHO = 0;
	public static final int PULSE_ECHO_COAT = 1;
	public static final int PULSE_ECHO_TEMP = 2;
	public static final int ECHO_ECHO = 3;
	public static final int COATING_ONLY = 4;
	public static final int ECHO_ECHO_VERIFY = 5;
	public static final int ECHO_ECHO_TCG = 6;
	public static final int NUM_MEAS_MODE = 7;

	public static final int NORMAL_RF = 0;
	public static final int RECT_NEG = 1;
	public static final int RECT_POS = 2;
	public static final int RECT_FW = 3;
	public static final int BSCAN = 4;
	public static final int DIGITS = 5;
	public static final int NUM_DISP_MODES = 6;
	
	public static final int PULSE_SPIKE = 0;
	public static final int PULSE_THIN = 1;
	public static final int PULSE_WIDE = 2;

	public static final int NUM_CORRECT_PTS = 8;
	
	/**
	 * Scratch value shared by the reading constructor and writeFile, overwritten with each packed
	 * word in turn. After construction it holds the last word read: the flaw tool word for flaw
	 * setups, or the second flags char for thickness setups.
	 */
	int flags;
	public boolean isDeleted;
	/** flip flop between thickness appl & flaw detection appl */
	public boolean isFlawDetect; //bit 15
	/**
	 * Four bits are read, so values 0 to 15 can arrive. measType names only 0 to 6 and shows the
	 * STAT_Error string for the rest.
	 */
	public int measMode; //bits 14,13,12,11
	public int displayMode; //bits 10,9,8
	public int alarmOn; //bits 7,6
	public boolean scanOn; //bit 5
	public int psuedoFlawMode; //bits 4,3
	public boolean isCustomMatl; //bit 2
	public int pulseWidth; //bits 1,0
	
	/**
	 * Only two bits are kept, so the value is 0 to 3. detectMode() shows 3 as an empty string.
	 */
	public int detectMode; //bits 1,0 of the second flags byte
	public String nameProbe; //name: 21 bytes
	public int pulserVolts;
	
	int strangeMysteryFlag;
	int canMeasureHow;
	public boolean canPulseEcho; //probe flag bit 0
	public boolean canPulseEchoCoat; //probe flag bit 1
	public boolean canPulseEchoTemp; //probe flag bit 2
	public boolean canEchoEcho; //probe flag bit 3
	public boolean canEchoEchoVerify; //probe flag bit 4
	public boolean canEchoEchoTCG; //probe flag bit 5

	/** for each operating mode */
	public static final int NUM_MEAS = 7;
	/**
	 * For flaw setups only slot 0 is filled and slots 1 to 6 stay null. Loops over the array
	 * therefore either use the same isFlawDetect ? 1 : NUM_MEAS bound as the reader or run only on
	 * the thickness path.
	 */
	SetMeasDfx setMeas[] = new SetMeasDfx[NUM_MEAS];

	//some probe parameters
	public int flawFrequency;
	public int damping;
	public int measureRate;
	public double probeDelay;
	public double onePointCalTime;
	public double onePointCalLength;
	public double twoPointCalTime;
	public double twoPointCalLength;
	public double systemVelocity;
	public double probeZeroFudge; //probe zero offset
	
	public double coatVolocity; //Coat Velocity
	public double onePointCoatTime;
	public double onePointCoatLength;
	public double twoPointCoatTime;
	public double twoPointCoatLength;
	public int materialType;
		
	/* thickness lines */
	public double b_StartDelay;
	public double b_DepthWidth;
	public double lowLimit;
	public double highLimit;
	public int currProbeIndex;


	/**
	 * Only bits 0 to 5 are decoded, into the six can* flags below.
	 */
	int probeFlags; //read right after the pulser volts byte.
		
	//Labels for window.
	private SetupLabel nameLabel;
	private SetupLabel noteLabel;
	private SetupLabel setupTypeLabel;
	private SetupLabel pulseVoltsLabel;
	private SetupLabel pulseWidthLabel;
	private SetupLabel dampingLabel;
	private SetupLabel filterFreqLabel;
	private SetupLabel measModeLabel;
	private SetupLabel displayModeLabel;
	private SetupLabel alarmLabel;
	private SetupLabel probeLabel;
	private SetupLabel detectModeLabel;
	private SetupLabel unusedLabel1;
	private SetupLabel unusedLabel2;
	private SetupLabel zoomLabel;
	private SetupLabel delayLabel;
	private SetupLabel gate1DetectLabel;
	private SetupLabel gate1ModeLabel;	
	private SetupLabel gate2DetectLabel;
	private SetupLabel gate2ModeLabel;	
	private SetupLabel unusedLabel3;
	private SetupLabel echoEchoLabel;
	private SetupLabel tempCompLabel;
	private SetupLabel coatingLabel;
	private SetupLabel pulseEchoLabel;
	private SetupLabel probeDelayLabel;
	private SetupLabel oneCalTimeLabel;
	private SetupLabel oneCalLenLabel;
	private SetupLabel twoCalTimeLabel;
	private SetupLabel twoCalLenLabel;
	private EnableDisableBox customVelBox;
	private SetupLabel velocityLabel;
	private SetupLabel probeZeroLabel;
	private SetupLabel coatVelocityLabel;
	private SetupLabel oneCoatTimeLabel;
	private SetupLabel oneCoatLenLabel;
	private SetupLabel twoCoatTimeLabel;
	private SetupLabel twoCoatLenLabel;
	private SetupLabel materialTypeLabel;
	private SetupLabel bStartLabel;
	private SetupLabel bDepthLabel;
	private SetupLabel lowLimitLabel;
	private SetupLabel highLimitLabel;
	private SetupLabel probeIndexLabel;
	//index of this setup in its list; shown in the frame title.
	public int index;
	/**
	 * Supplies the name shown in the frame title, the openSetups registry of open windows, the
	 * desktop pane that new frames are added to, and rebuildFrame.
	 */
	public SetupList setupList;
	public SetupDfxFrame frame;
	
	/**
	 * Each buildFrame replaces this pane. parse selects tabs on it by index, so parse relies on
	 * buildFrame having run first.
	 */
	private JTabbedPane tabbedPane;

	//flaw detection settings.
	public boolean dacPosPolarity; //bit 7
	public boolean dacMode; //bit 6
	public boolean gateOneAboveNotBelow; //bit 5; "true" means detection above the threshold; false means detection below threshold.
	public int gateOneStatus; //bits 4,3; 00 means gate disabled; 01 means gate enabled; 10 means audible alarm enabled.
	public boolean gateTwoAboveNotBelow; //bit 2; "true" means detection above the threshold; false means detection below threshold.
	public int gateTwoStatus; //bits 1,0; 00 means gate disabled; 01 means gate enabled; 10 means audible alarm enabled.
	public boolean useAWS; //bit 11
	public boolean useTRIG; //bit 10
	public int correctCurveType; //bits 9,8
	public int measDispDAC; //bits 7,6: 0=%FSH; 1=%DAC; 2=DB
	public int useDAC; //bits 5,4
	public boolean setDrawTCG; //bit 3
	public boolean useTCG; //bit 2
	public int useDGS; //bits 1,0
	public boolean useAPI; //bit 12
	/**
	 * Both arrays are allocated only on the flaw path, so they stay null for thickness setups.
	 */
	public long adjustPX[]; //one per correction point
	public int adjustPY[]; //one per correction point
	/**
	 * Read after all eight pairs and not range-checked. buildFrame shows the first numCorrectPts
	 * pairs and leaves the remaining grid rows blank.
	 */
	public int numCorrectPts; //0-8 DAC correction points defined.
	public int triggerDAC; //trigger mode: 0=Off,1=Gate,2=DAC,-2db,etc.
	public int curveDAC;
	public int wasTCGain;
	public int pixelHeight;
	public int referencePixel;
	public int refGain;
	public double trigThickness;
	public double trigAngle;
	public double trigXoffset;
	public double trigDiameter;

	/**
	 * The 39 names are fetched through Main.res once, when the class loads, and are indexed by
	 * materialType 0 to 38, with Custom last. buildFrame uses the MAT_Custom string directly when
	 * isCustomMatl is set. Otherwise materialType must lie in 0 to 38, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] 	materialNames = {

		Main.res.getString("MAT_Aluminum"),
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
	
	/**
	 * Static, so every setup shares it. setupUnits replaces it on each buildFrame, which means the
	 * unit mode current at the latest build decides the format for all later velocity() calls.
	 */
	public static DecimalFormat velFormat = new DecimalFormat("0.0000");
	public static DecimalFormat timeFormat = new DecimalFormat("0.00000");
	public static DecimalFormat msecFormat = new DecimalFormat("0.0");

	/**
	 * Filled on the first buildFrame and reused after that, so the icon resource class is looked
	 * up only once.
	 */
	static Class stringTableClass;

	
	//read byte file constructor, setups dfx objects as the file is read.
	public SetupDfx(BinaryFile inFile, SetupList setupList, int index) throws Exception {

		// Every get call advances the stream, so the order of calls, including the discarded
		// getChar and getFloat reads, is the record layout. Adding or dropping one read shifts
		// every field after it. No frame is built here; buildFrame does that on demand.
		this.setupList = setupList;
		this.index = index;
		// The CRC is cleared before the header and again after its stored value is read. The first
		// check therefore covers only the two strings, the second covers everything from the flag
		// word through the four unused floats, and the trailing 12 chars fall under neither.
		inFile.clearCRC();
		name = inFile.getString(21); //21-chars bounded string.
		note = inFile.getString(21); //21-chars bounded string.
		int computedCRC = inFile.getCRC();
		int storedCRC = inFile.getUnsignedInt();
		inFile.clearCRC();
		// A mismatch only sets isDeleted; reading continues to the end of the record either way,
		// so the stream finishes at the same position.
		isDeleted = (computedCRC!=storedCRC); //if crc's do not agree, then the setup is locked out.!

		flags = inFile.getUnsignedInt();
		// Example: flags 0x8B05 gives isFlawDetect true (bit 15), measMode 1 (bits 14..11 = 0001),
		// displayMode 3 (bits 10..8 = 011), alarmOn 0, scanOn false, psuedoFlawMode 0,
		// isCustomMatl true (bit 2) and pulseWidth 1 (THIN).
		isFlawDetect = ((1 == (0x1 & (flags >> 15)))? true :  false);
		measMode = (0xF & (flags >> 11));
		displayMode = (0x7 & (flags >> 8));
		alarmOn = (0x3 & (flags >> 6));
		scanOn = (1 == (0x1 & (flags >> 5))? true :  false);
		psuedoFlawMode = (0x3 & (flags >> 3));
		isCustomMatl = ((1 == (0x1 & (flags >> 2)))? true : false);
		pulseWidth = (0x3 & flags);
		
		// flags is reused for this char, and only its low two bits survive as detectMode. The char
		// after it is read and dropped.
		flags = inFile.getChar();
		detectMode = (0x3 & flags);
		inFile.getChar();
		materialType = inFile.getChar();
		currProbeIndex = inFile.getChar();
		nameProbe = inFile.getString(21);
		// Raw level; voltage() turns it into the shown figure.
		pulserVolts = inFile.getChar();
		
		probeFlags = inFile.getInt();
		canEchoEchoTCG = (1 == (0x1 & (probeFlags >> 5))? true :  false);
		canEchoEchoVerify = (1 == (0x1 & (probeFlags >> 4))? true :  false);
		canEchoEcho = (1 == (0x1 & (probeFlags >> 3))? true :  false);
		canPulseEchoTemp = ((1 == (0x1 & (probeFlags >> 2)))? true :  false);
		canPulseEchoCoat = (1 == (0x1 & (probeFlags >> 1))? true :  false);
		canPulseEcho  = (1 == (0x1 & probeFlags)? true :  false);

		//flaw setups store one measurement block, thickness setups one per mode.
		int nMeasToRead = isFlawDetect? 1: NUM_MEAS;
		for (int i = 0; i < nMeasToRead; i++) {
			setMeas[i] = new SetMeasDfx(inFile, this);
		}
		
		// Example gate byte 0xAD (1010 1101): dacPosPolarity true, dacMode false, gate one above
		// with status 1, gate two above with status 1.
		if (isFlawDetect) {
			
				flags = inFile.getChar();
				dacPosPolarity = (1 == (0x1 & (flags >> 7)));
				dacMode = (1 == (0x1 & (flags >> 6)));
				gateOneAboveNotBelow = (1 == (0x1 & (flags >> 5)));
				gateOneStatus = (0x3 & (flags >> 3));
				gateTwoAboveNotBelow = (1 == (0x1 & (flags >> 2)));
				gateTwoStatus = (flags&0x3);	
				// Skipped char that pads the gate byte.
				inFile.getChar();
				
			// Example tool word 0x0C25: useAPI false, useAWS true, useTRIG true, correctCurveType
			// 0, measDispDAC 0, useDAC 2, setDrawTCG false, useTCG true, useDGS 1. buildFrame adds
			// a tab for each tool that is set.
			flags = inFile.getUnsignedInt();
			useAPI = (1 == (0x1 & (flags >> 12)));
			useAWS = (1 == (0x1 & (flags >> 11)));
			useTRIG = (1 == (0x1 & (flags >> 10)));
			correctCurveType = ((flags>>8)&0x3);
			measDispDAC = ((flags>>6)&0x3);
			useDAC = ((flags>>4)&0x3);
			setDrawTCG = (1 == (0x1 & (flags >> 3)));
			useTCG = (1 == (0x1 & (flags >> 2)));
			useDGS = (flags&0x3);
			adjustPX = new long[NUM_CORRECT_PTS];
			adjustPY = new int[NUM_CORRECT_PTS];
				// All eight point pairs are read whatever numCorrectPts holds, so the block size
				// is fixed.
				for(int i=0; i<NUM_CORRECT_PTS; i++){
					adjustPX[i] = inFile.getLong();
					adjustPY[i] = inFile.getUnsignedInt();
				}
			
			// These chars follow the eight fixed pairs, so they sit at the same offset whatever
			// count was stored.
			numCorrectPts = inFile.getChar();
			triggerDAC = inFile.getChar();
			curveDAC = inFile.getChar();
			inFile.getChar();
			
			wasTCGain = inFile.getInt();
			pixelHeight = inFile.getInt();
			referencePixel = inFile.getInt();
			refGain = inFile.getInt();
			trigThickness = inFile.getFloat();
			trigAngle = inFile.getFloat();
			trigXoffset = inFile.getFloat();
			trigDiameter = inFile.getFloat();
			// Discards 220 chars that close the flaw block. Thickness records have no such block,
			// so the offset of everything from damping onward depends on isFlawDetect.
			for(int i=0; i<220; i++) inFile.getChar();
		}
		// The tail from here is read for both setup types.
		damping = inFile.getChar();
		flawFrequency = inFile.getChar();
		// Six chars are read and ignored here; writeFile puts six zeros in the same place.
		inFile.getChar();
		inFile.getChar();
		inFile.getChar();
		inFile.getChar();
		inFile.getChar();
		inFile.getChar();
		measureRate = inFile.getInt();
		probeDelay = inFile.getFloat();
		onePointCalTime = inFile.getFloat();
		onePointCalLength = inFile.getFloat();
		twoPointCalTime = inFile.getFloat();
		twoPointCalLength = inFile.getFloat();
		systemVelocity = inFile.getFloat();
		probeZeroFudge = inFile.getFloat();
		coatVolocity = inFile.getFloat();
		onePointCoatTime = inFile.getFloat();
		onePointCoatLength = inFile.getFloat();
		twoPointCoatTime = inFile.getFloat();
		twoPointCoatLength = inFile.getFloat();
		b_StartDelay = inFile.getFloat();
		b_DepthWidth = inFile.getFloat();
		lowLimit = inFile.getFloat();
		highLimit = inFile.getFloat();
		
		//unused floats before the second crc
		inFile.getFloat();
		inFile.getFloat();
		inFile.getFloat();
		inFile.getFloat();
		// The second check is ORed into isDeleted, so a failure in either part locks the setup
		// out.
		int computedCRCpart2 = inFile.getCRC();
		int storedCRCpart2 = inFile.getUnsignedInt();
		isDeleted = isDeleted || (computedCRCpart2!=storedCRCpart2); //if crc's do not agree, then the setup is locked out.!
		// The 12 chars after the second CRC are consumed but not checked; writeFile fills them
		// with 0xFF.
		for (int i=0; i<12; i++) {
			inFile.getChar();
		}
	}
	
	/** copy constructor. */
	public SetupDfx(SetupDfx orig) {
		System.out.println("Hello from the Copy Constructor!");
		System.exit(-99);

		index = orig.index;
		setupList = orig.setupList;
		// A deleted original yields a copy holding only index, setupList and isDeleted; every
		// other field keeps its default.
		if (orig.isDeleted) {
			isDeleted = true;
			return;
		}
		else isDeleted = false;
		name = new String(orig.name);
		note = new String(orig.note);
		isFlawDetect = orig.isFlawDetect; //bit 15
		measMode = orig.measMode; //bits 14,13,12,11
		displayMode = orig.displayMode; //bits 10,9,8
		alarmOn = orig.alarmOn; //bits 7,6
		scanOn = orig.scanOn; //bit 5
		psuedoFlawMode = orig.psuedoFlawMode; //bits 4,3
		isCustomMatl = orig.isCustomMatl; //bit 2
		pulseWidth = orig.pulseWidth; //bits 1,0
		materialType = orig.materialType;
		currProbeIndex = orig.currProbeIndex;
		nameProbe = new String(orig.nameProbe);
		strangeMysteryFlag = orig.strangeMysteryFlag;
		pulseWidth = orig.pulseWidth;
		canEchoEcho = orig.canEchoEcho;
		canPulseEchoTemp = orig.canPulseEchoTemp;
		canPulseEchoCoat = orig.canPulseEchoCoat;
		canPulseEcho  = orig.canPulseEcho;
		
		// The array is rebuilt with the reader's shape: a flaw copy fills only slot 0, so
		// orig.setMeas[1..6] is never touched for flaw setups.
		setMeas = new SetMeasDfx[NUM_MEAS];
		int numMeas = isFlawDetect? 1: NUM_MEAS; //flaw copies 1 measurement block, thickness copies all 7.
		for (int i = 0; i <numMeas; i++) setMeas[i] = new SetMeasDfx (orig.setMeas[i]);
		
		if (isFlawDetect) {
			dacPosPolarity = orig.dacPosPolarity;
			dacMode = orig.dacMode;
			gateOneAboveNotBelow = orig.gateOneAboveNotBelow;
			gateOneStatus = orig.gateOneStatus;
			gateTwoAboveNotBelow = orig.gateTwoAboveNotBelow;
			gateTwoStatus = orig.gateTwoStatus;
			
			useAWS = orig.useAWS; //bit 11
			useTRIG = orig.useTRIG; //bit 10
			correctCurveType = orig.correctCurveType;
			measDispDAC = orig.measDispDAC;
			useDAC = orig.useDAC;
			setDrawTCG = orig.setDrawTCG;
			useTCG = orig.useTCG;
			useAPI = orig.useAPI;
			adjustPX = new long[NUM_CORRECT_PTS];
			adjustPY = new int[NUM_CORRECT_PTS];
			for(int i=0; i<NUM_CORRECT_PTS; i++) {
				adjustPX[i] = orig.adjustPX[i];
				adjustPY[i] = orig.adjustPY[i];
			}
			numCorrectPts = orig.numCorrectPts; //0-8 DAC correction points defined.
			triggerDAC = orig.triggerDAC;
			curveDAC = orig.curveDAC;
			wasTCGain = orig.wasTCGain;
			
			pixelHeight = orig.pixelHeight;
			referencePixel = orig.referencePixel;
			refGain = orig.refGain;
			trigThickness = orig.trigThickness;
			trigAngle = orig.trigAngle;
			trigXoffset = orig.trigXoffset;
			trigDiameter = orig.trigDiameter;
		}
		
		this.probeDelay=orig.probeDelay;
		this.onePointCalTime = orig.onePointCalTime;
		this.onePointCalLength = orig.onePointCalLength;
		this.twoPointCalTime = orig.twoPointCalTime;
		this.twoPointCalLength = orig.twoPointCalLength;
		this.systemVelocity = orig.systemVelocity;
		this.probeZeroFudge = orig.probeZeroFudge;
		
		this.coatVolocity = orig.coatVolocity;
		this.onePointCoatTime = orig.onePointCoatTime;
		this.onePointCoatLength = orig.onePointCoatLength;
		this.twoPointCoatTime = orig.twoPointCoatTime;
		this.twoPointCoatLength = orig.twoPointCoatLength;

		this.b_StartDelay = orig.b_StartDelay;
		this.b_DepthWidth = orig.b_DepthWidth;
		this.lowLimit = orig.lowLimit;
		this.highLimit = orig.highLimit;
	}
	
	public void writeFile(BinaryFile outFile) throws Exception {
		if (isDeleted) {
			// A deleted setup is written as 528 putChar(0xFF) calls, and the method returns
			// without writing name, CRCs or any other field.
			for (int i = 0; i < 528; i++) outFile.putChar(0xFF);
			return;
		}
		System.out.println("Hello from the Writing Setup File!");
		System.exit(-99);
		
		outFile.clearCRC();
		outFile.putString(name,21);
		outFile.putString(note,21);
		outFile.putInt(outFile.getCRC());
		
		outFile.clearCRC();
		flags=0;
		// Packs fields back into the bit positions the reading constructor unpacks. Values are not
		// masked, so an out-of-range field spills into its neighbours: measMode 16 shifted left by
		// 11 lands on bit 15, the flaw-detect bit.
		flags |= (isFlawDetect?1:0)<<15;
		flags |= (measMode<<11);
		flags |= (displayMode<<8);
		flags |= (alarmOn<<6);
		flags |= (scanOn?1:0)<<5;
		flags |= (psuedoFlawMode<<3);
		flags |= (isCustomMatl?1:0)<<2;
		flags |= pulseWidth;
		outFile.putInt(flags);
		outFile.putChar((char)detectMode);
		outFile.putChar((char)0);
		outFile.putChar((char)materialType);
		outFile.putChar((char)currProbeIndex);
		outFile.putString(nameProbe,21);
		flags = pulserVolts;
		outFile.putChar((char)flags);
		flags = 0;
		flags |= (canEchoEcho?1:0)<<3;
		flags |= (canPulseEchoTemp?1:0)<<2;
		flags |= (canPulseEchoCoat?1:0)<<1;
		flags |= (canPulseEcho?1:0);
		outFile.putInt(flags);
		
		int numMeas = isFlawDetect? 1: NUM_MEAS; //flaw setups save 1 measurement block, thickness setups save all 7.
		for (int i = 0; i <numMeas; i++) setMeas[i].writeFile(outFile);
		
		if (isFlawDetect) {
			flags = 0;
			dacMode = (1== (0x1 & (flags >>  6))? true :  false);
			gateOneAboveNotBelow = (1== (0x1 & (flags >>  4))? true :  false);
			gateOneStatus = (0x3 & (flags >>  3));
			gateTwoAboveNotBelow = (1== (0x1 & (flags >>  2))? true :  false);
			gateTwoStatus = (0x3 & flags);
		}
		
		outFile.putChar((char)damping);
		outFile.putChar((char)flawFrequency);
		// Six zero chars fill the six slots the reader skips after flawFrequency.
		for (int i=0; i<6; i++) outFile.putChar((char)0);
		outFile.putInt(measureRate);
		outFile.putFloat(probeDelay);
		outFile.putFloat(onePointCalTime);
		outFile.putFloat(onePointCalLength);
		outFile.putFloat(twoPointCalTime);
		outFile.putFloat(twoPointCalLength);
		outFile.putFloat(systemVelocity);
		outFile.putFloat(probeZeroFudge);
		
		outFile.putFloat(coatVolocity);
		outFile.putFloat(onePointCoatTime);
		outFile.putFloat(onePointCoatLength);
		outFile.putFloat(twoPointCoatTime);
		outFile.putFloat(twoPointCoatLength);
		
		outFile.putFloat(b_StartDelay);
		outFile.putFloat(b_DepthWidth);
		outFile.putFloat(lowLimit);
		outFile.putFloat(highLimit);
		for (int i=0; i<4; i++) outFile.putFloat(0);
		outFile.putInt(outFile.getCRC());
		
		for (int i=0; i<12; i++) outFile.putChar(0xFF);
	}
	
	/**
	 * Builds a new frame on each call. It lays out a two-column info grid of SetupLabel rows
	 * chosen by isFlawDetect and Main.st.isEng(), puts a tabbed pane of tool pages (flaw) or
	 * per-mode SetMeasDfx panels (thickness) below it, cascades and sizes the frame, then
	 * registers this setup in openSetups and itself as frame listener before returning the frame
	 * for the caller to add to a desktop.
	 */
	public JInternalFrame buildFrame(){
		JPanel infoPanel = new JPanel();
		tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		
		// The tabbed pane's border title tells flaw tool pages apart from thickness measurement
		// pages.
		if (isFlawDetect) tabbedPane.setBorder(new TitledBorder("Flaw Toolkits"));
		else tabbedPane.setBorder(new TitledBorder("Measure Parameters"));
		
		frame = new SetupDfxFrame(this, Main.res.getString("LB_Setup")+(index+1), false, true, false, true);
		frame.setTitle(Main.res.getString("LB_Setup")+(index+1)+" : "+setupList.name);
		JPanel pane = (JPanel)frame.getContentPane();
		
		frame.setResizable(true);
		pane.setLayout(new BorderLayout());
		infoPanel.setLayout(new GridLayout(0,2));
		infoPanel.setBorder(new TitledBorder("Setup Parameters"));
		
		// Must run before any velocity() call below, because it resets the shared velFormat used
		// by those calls.
		setupUnits();
		
		//these labels are all present in thick and flaw
		infoPanel.add(nameLabel = new SetupLabel(Main.res.getString("LB_Setup_Name"),name));
		infoPanel.add(noteLabel = new SetupLabel(Main.res.getString("LB_Note"),note));
		infoPanel.add(setupTypeLabel = new SetupLabel("Setup Type", setupType()));
				
		if (isFlawDetect) {
			infoPanel.add(detectModeLabel = new SetupLabel(Main.res.getString("LB_Detect"), detectMode(detectMode)));
			// Flaw setups take the probe kind from the single measurement block's dualPulse flag
			// rather than from nameProbe.
			infoPanel.add(probeLabel = new SetupLabel("Probe type", probeType(setMeas[0].dualPulse)));
		} else {
			infoPanel.add(measModeLabel = new SetupLabel(Main.res.getString("LB_Measure_Mode"), measType(measMode)));
			infoPanel.add(probeLabel = new SetupLabel(Main.res.getString("LB_Transducer"), nameProbe));
			// Shown one-based; parse subtracts 1 when reading it back.
			infoPanel.add(probeIndexLabel = new SetupLabel("Probe Index", String.valueOf(1 + currProbeIndex)));
		}
	
	//populate info panel with labels
	infoPanel.add(pulseVoltsLabel = new SetupLabel("Pulse Volts", voltage(pulserVolts)));
	infoPanel.add(pulseWidthLabel = new SetupLabel("Pulse Width", pulseWidth(pulseWidth)));
	infoPanel.add(dampingLabel = new SetupLabel("Damping", damping(damping)));
	infoPanel.add(filterFreqLabel = new SetupLabel("Filter Frequency", frequency(flawFrequency)));
	
	
	//things that are only flaw applications
	if(isFlawDetect) {
		// Delay and gate start positions go through convertClicksToLength with both systemVelocity
		// and probeDelay; gate widths go through convertWidthToLength with velocity only.
		infoPanel.add(delayLabel = new SetupLabel("Delay", SetMeasDfx.convertClicksToLength(setMeas[0].delay, systemVelocity, probeDelay)));
		infoPanel.add(zoomLabel = new SetupLabel("Zoom", SetMeasDfx.convertZoomToLength(setMeas[0].zoom, setMeas[0].dispSubZoom, systemVelocity)));
		
		infoPanel.add(gate1ModeLabel = new SetupLabel("Gate1 Mode", gateAlarmStatus(gateOneStatus)));
		infoPanel.add(gate2ModeLabel = new SetupLabel("Gate2 Mode", gateAlarmStatus(gateTwoStatus)));
		// These labels are stored on setMeas[0] rather than in this class, so the measurement
		// block holds references to its own gate fields.
		infoPanel.add(setMeas[0].thresholdSL = new SetupLabel("Gate 1 Height", thresholdFlaw(setMeas[0].threshold)));
		infoPanel.add(setMeas[0].thresholdG2SL = new SetupLabel("Gate 2 Height", thresholdFlaw(setMeas[0].thresholdG2)));
		infoPanel.add(gate1DetectLabel = new SetupLabel("Gate1 Detect", gateAlarmPol(gateOneAboveNotBelow)));
		infoPanel.add(gate2DetectLabel = new SetupLabel("Gate2 Detect", gateAlarmPol(gateTwoAboveNotBelow)));
		infoPanel.add(setMeas[0].startTimeSL = new SetupLabel("Gate 1 Start", SetMeasDfx.convertClicksToLength(setMeas[0].startTime,systemVelocity, probeDelay)));
		infoPanel.add(setMeas[0].startTimeG2SL = new SetupLabel("Gate 2 Start", SetMeasDfx.convertClicksToLength(setMeas[0].startTimeG2,systemVelocity,probeDelay)));
		infoPanel.add(setMeas[0].stopTimeSL = new SetupLabel("Gate 1 Width", SetMeasDfx.convertWidthToLength(setMeas[0].stopTime,systemVelocity)));
		infoPanel.add(setMeas[0].stopTimeG2SL = new SetupLabel("Gate 2 Width", SetMeasDfx.convertWidthToLength(setMeas[0].stopTimeG2,systemVelocity)));
		infoPanel.add(
				setMeas[0].gainSL = new SetupLabel("Gain", SetMeasDfx.gainFlaw(setMeas[0].gain)));
		// probeDelay is shown with 4.45 subtracted and one decimal place; the engineering
		// thickness view below shows it unadjusted with five decimals.
		infoPanel.add(probeDelayLabel = new SetupLabel("Probe Delay", msecFormat.format(probeDelay - 4.45f)));
	}
	
	else {
		// Rows added only in engineering mode. parse reads these same labels, so parse in that
		// mode depends on this branch having built them.
		if (Main.st.isEng()) {
			infoPanel.add(echoEchoLabel = new SetupLabel("Echo Echo", String.valueOf(canEchoEcho)));
			infoPanel.add(tempCompLabel = new SetupLabel("Temp Comp", String.valueOf(canPulseEchoTemp)));
			infoPanel.add(coatingLabel = new SetupLabel("Coating", String.valueOf(canPulseEchoCoat)));
			infoPanel.add(pulseEchoLabel = new SetupLabel("Pulse Echo", String.valueOf(canPulseEcho)));
			infoPanel.add(materialTypeLabel = new SetupLabel("materialType", String.valueOf(materialType)));
			infoPanel.add(probeDelayLabel = new SetupLabel("Probe Delay", timeFormat.format(probeDelay)));
			infoPanel.add(probeZeroLabel = new SetupLabel("Probe Zero", timeFormat.format(probeZeroFudge)));
		}
		
		//coat values are available in eng and non-eng modes.
		infoPanel.add(coatVelocityLabel = new SetupLabel("Coat Velocity", velocity(coatVolocity)));;
		infoPanel.add(oneCoatTimeLabel = new SetupLabel("One Coat Time", timeFormat.format(onePointCoatTime)));
		// Lengths are multiplied by Main.factor for display; parse divides the edited text by the
		// same factor, so the stored value keeps one unit.
		infoPanel.add(oneCoatLenLabel = new SetupLabel("One Coat Len", Main.decFmt.format(Main.factor * onePointCoatLength)));
		infoPanel.add(twoCoatTimeLabel = new SetupLabel("Two Coat Time", timeFormat.format(twoPointCoatTime)));
		infoPanel.add(twoCoatLenLabel = new SetupLabel("Two Coat Len", Main.decFmt.format(Main.factor * twoPointCoatLength)));
		infoPanel.add(bStartLabel = new SetupLabel("B Start", Main.decFmt.format(Main.factor * b_StartDelay)));
		infoPanel.add(bDepthLabel = new SetupLabel("B Depth", Main.decFmt.format(Main.factor * b_DepthWidth)));
		infoPanel.add(lowLimitLabel = new SetupLabel("Low Limit", Main.decFmt.format(Main.factor * lowLimit)));
		infoPanel.add(highLimitLabel = new SetupLabel("High Limit", Main.decFmt.format(Main.factor * highLimit)));
		infoPanel.add(alarmLabel = new SetupLabel("Alarm Enabled", gateAlarmStatus(alarmOn)));
		
		// With the custom flag set, materialType is not used as an index here.
		if (isCustomMatl) infoPanel.add(new SetupLabel("Material Type", Main.res.getString("MAT_Custom") ));
		else infoPanel.add(new SetupLabel("Material Type", materialNames[materialType] ));
	}
	
	//cal values are available in both modes.
	infoPanel.add(oneCalTimeLabel = new SetupLabel("One Cal Time", timeFormat.format(onePointCalTime)));
	infoPanel.add(oneCalLenLabel = new SetupLabel("One Cal Len", Main.decFmt.format(Main.factor * onePointCalLength)));
	infoPanel.add(twoCalTimeLabel = new SetupLabel("Two Cal Time", timeFormat.format(twoPointCalTime)));
	infoPanel.add(twoCalLenLabel = new SetupLabel("Two Cal Len", Main.decFmt.format(Main.factor * twoPointCalLength)));

	infoPanel.add(velocityLabel = new SetupLabel("Velocity",velocity(systemVelocity)));
	if(Main.st.isEng()) {

		// The checkbox starts from isCustomMatl and is bound to velocityLabel. The velocity field
		// is editable only while the box is selected, and checkBoxChecked handles later toggles.
		infoPanel.add(customVelBox = new EnableDisableBox("Custom Velocity",isCustomMatl,velocityLabel));
		customVelBox.thisBox.addActionListener(new checkBoxChecked(customVelBox));
		velocityLabel.textF.setEditable(customVelBox.thisBox.isSelected());
	}
	
	pane.add(infoPanel,BorderLayout.CENTER);
	
	//tool pages shown in the tabbed pane below the info panel
	if(isFlawDetect) {
		// Each tool page is added only when its flag from the tool word is set. Blank JLabels pad
		// the two-column grid to a similar height on each page.
		if (useTRIG) {
			JPanel trigPage = new JPanel();
			trigPage.setLayout(new GridLayout(0, 2));
			trigPage.add(new SetupLabel("Angle", String.valueOf((int)trigAngle)));
			trigPage.add(new SetupLabel("Diameter", Main.labelFmt.format(trigDiameter)));
			trigPage.add(new SetupLabel("Thickness", Main.labelFmt.format(trigThickness)));
			trigPage.add(new SetupLabel("X Offset", Main.labelFmt.format(trigXoffset)));
			trigPage.add(new JLabel(" "));
			trigPage.add(new JLabel(" "));
			trigPage.add(new JLabel(" "));
			trigPage.add(new JLabel(" "));
			trigPage.add(new JLabel(" "));
			trigPage.add(new JLabel(" "));
			tabbedPane.addTab("TRIG", trigPage);
		}
	
		if (useAWS) {
			JPanel awsPage = new JPanel();
			awsPage.setLayout(new GridLayout(0,2));
			awsPage.add(new SetupLabel("Ref Gain", SetMeasDfx.gainFlaw(refGain)));
			// The stored pixel is shifted by 127 before thresholdFlaw. Example: referencePixel 50
			// gives 177, then 50, then (50 + 1) / 1.27 = 40.2, shown as "40".
			awsPage.add(new SetupLabel("% Screen Height", thresholdFlaw(referencePixel + 127)));
			awsPage.add(new JLabel(" "));
			awsPage.add(new JLabel(" "));
			awsPage.add(new JLabel(" "));
			awsPage.add(new JLabel(" "));
			awsPage.add(new JLabel(" "));
			awsPage.add(new JLabel(" "));
			awsPage.add(new JLabel(" "));
			awsPage.add(new JLabel(" "));
			tabbedPane.addTab("AWS", awsPage);
		}
	
		if(useDAC != 0) {
			JPanel dacPage = new JPanel();
			dacPage.setLayout(new GridLayout(0, 2));
			dacPage.add(new SetupLabel("Reference Gain ", SetMeasDfx.gainFlaw(refGain)));
			dacPage.add(new SetupLabel("Curves",curveDAC(curveDAC)));
			dacPage.add(new SetupLabel("Trigger",triggerDAC(triggerDAC)));
			dacPage.add(new SetupLabel("Measure", measDispDAC(measDispDAC)));
	
			// One row per correction point: the first numCorrectPts rows show position and height,
			// the rest are blank. Example: adjustPY 100 gives 227, then 100, then 101 / 1.27 =
			// 79.5, shown as "79".
			for (int i=0; i<NUM_CORRECT_PTS; i++) {
				if (i<numCorrectPts)
					dacPage.add(new SetupLabel(SetMeasDfx.convertClicksToLength(adjustPX[i],systemVelocity, probeDelay), thresholdFlaw(adjustPY[i] + 127)));
				else
					dacPage.add(new JLabel(" "));
			}
			tabbedPane.addTab("DAC", dacPage);
		}
	
		if (useTCG) {
			JPanel tcgPage = new JPanel();
			tcgPage.setLayout(new GridLayout(0, 2));
			tcgPage.add(new SetupLabel("Reference Gain ", SetMeasDfx.gainFlaw(refGain)));
			tcgPage.add(new JLabel(" "));
	
			for (int i=0; i<NUM_CORRECT_PTS;i++) {
				if (i<numCorrectPts)
					tcgPage.add(new SetupLabel(SetMeasDfx.convertClicksToLength(adjustPX[i], systemVelocity, probeDelay), String.valueOf(adjustPY[i]/(double)5)));
				else
					tcgPage.add(new JLabel(" "));
			}
			tabbedPane.addTab("TCG", tcgPage);
		}
		
		// No layout is set on this page, so the JPanel default FlowLayout arranges the blank
		// labels.
		if (useDGS != 0) {
			JPanel avgPage = new JPanel();
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			avgPage.add(new JLabel(" "));
			tabbedPane.addTab("AVG", avgPage);
		}
	} else {
		// Tabs are titled by mode number "0" to "6", so a tab's index matches the
		// PULSE_ECHO..ECHO_ECHO_TCG constants until tabs are removed.
		for(int i=0; i<NUM_MEAS; i++) {
			tabbedPane.addTab(String.valueOf(i), setMeas[i].buildPanel());
		}
	
		if(!Main.st.isEng()) {
			tabbedPane.setTitleAt(0, "P-E");
			if(!isFlawDetect) {
				// Titles are set before removal because removing tabs shifts higher indices down.
				// Removing 4, 3, 2, 1 from the highest down keeps each remaining index valid,
				// leaving P-E, E-E and E-EV as the three tabs.
				tabbedPane.setTitleAt(5, "E-E");
				tabbedPane.setTitleAt(6, "E-EV");
	
				//modes 1,2,3,4 are only shown in engineering mode
				tabbedPane.removeTabAt(4);
				tabbedPane.removeTabAt(3);
				tabbedPane.removeTabAt(2);
				tabbedPane.removeTabAt(1);
			}
		}
	}
		
	pane.add(tabbedPane, BorderLayout.SOUTH);
		
	// Uses the counter before it is advanced, so the first frame opens at (0, 0) and the seventh
	// at (120, 120).
	frame.setLocation(numOpenReadings*20, numOpenReadings*20);
	
	// Engineering mode gets a taller frame for its extra rows.
	if (Main.st.isEng()) frame.setSize(640,700);
	else frame.setSize(640,580);

		// loadClass fills the static cache on first use; the icon path comes from
		// Main.st.tinyIconName() and is resolved against that class's resources.
		frame.setFrameIcon(new ImageIcon((stringTableClass == null ?
				(stringTableClass = loadClass("com.weltatix.oem.StringTable")) :
					stringTableClass).getResource(Main.st.tinyIconName())));
		
	numOpenReadings++;
	if (numOpenReadings > 6) numOpenReadings = 0;
	
	// actionPerformed tests this membership to decide between moveToFront and building a new
	// frame; internalFrameClosed removes the entry.
	setupList.openSetups.addElement(this); //add this guy to the vector of open windows.
	frame.setVisible(true);
	// Closing does not dispose the frame by itself; internalFrameClosing decides what happens.
	frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
	frame.addInternalFrameListener(this);
	
	return frame;
	}

	/**parses data from the setup open in a setup window to into the currently 
	 * open setup dataSet
	 **/
	public void parse() {
		System.out.println("Hello from the Setup Parser!");
		System.exit(-98);
		
		// Each field is set red before it is parsed and back to black after. If a parse throws,
		// that field stays red, which marks the bad entry when the error dialog shows.
		if (Main.st.isEng()) {
			
			/** start parsing the setup frame. **/
			try {
				name = nameLabel.textF.getText();
				name = name.toUpperCase();
				// The name is upper-cased, trimmed, padded with blanks and cut to 19 characters.
				// For example "abc" becomes "ABC" followed by 16 spaces, and a 25-character name
				// keeps its first 19.
				name = new String(
					(name.trim() + blanks)).substring(0, 19);
				
				note = noteLabel.textF.getText();
				note = note.toUpperCase();
				note = new String(
							(note.trim() + blanks)).substring(0, 19);
				
				measModeLabel.textF.setForeground(Color.red);
				measMode = Integer.parseInt(measModeLabel.textF.getText().trim());
				measModeLabel.textF.setForeground(Color.black);
				
				if (displayModeLabel != null) displayMode = Integer.parseInt(displayModeLabel.textF.getText().trim());
				nameProbe = probeLabel.textF.getText();
				nameProbe = nameProbe.toUpperCase();
				nameProbe = new String(
						(nameProbe.trim() + blanks)).substring(0, 19);
		
				echoEchoLabel.textF.setForeground(Color.red);
				canEchoEcho = Boolean.parseBoolean(echoEchoLabel.textF.getText().trim());
				echoEchoLabel.textF.setForeground(Color.black);
				
				tempCompLabel.textF.setForeground(Color.red);
				canPulseEchoTemp = Boolean.parseBoolean(tempCompLabel.textF.getText().trim());
				tempCompLabel.textF.setForeground(Color.black);
				
				coatingLabel.textF.setForeground(Color.red);
				canPulseEchoCoat = Boolean.parseBoolean(coatingLabel.textF.getText().trim());
				coatingLabel.textF.setForeground(Color.black);
				
				pulseEchoLabel.textF.setForeground(Color.red);
				canPulseEcho = Boolean.parseBoolean(pulseEchoLabel.textF.getText().trim());
				pulseEchoLabel.textF.setForeground(Color.black);		
				
				probeDelayLabel.textF.setForeground(Color.red);
				probeDelay = Double.parseDouble(probeDelayLabel.textF.getText().trim());
				probeDelayLabel.textF.setForeground(Color.black);
				
				onePointCalTime = Double.parseDouble(oneCalTimeLabel.textF.getText().trim());
				
				oneCalLenLabel.textF.setForeground(Color.red);
				// Divides by Main.factor to undo the display multiplication in buildFrame.
				onePointCalLength = Double.parseDouble(oneCalLenLabel.textF.getText().trim()) / Main.factor;
				oneCalLenLabel.textF.setForeground(Color.black);
				
				twoCalTimeLabel.textF.setForeground(Color.red);
				twoPointCalTime = Double.parseDouble(twoCalTimeLabel.textF.getText().trim());
				twoCalTimeLabel.textF.setForeground(Color.black);
				
				twoCalLenLabel.textF.setForeground(Color.red);
				twoPointCalLength = Double.parseDouble(twoCalLenLabel.textF.getText().trim()) / Main.factor;
				twoCalLenLabel.textF.setForeground(Color.black);

				if (Main.gaugeStyle == 6 && Main.st.isEng()) {
					//velocity types are only available in this mode.
					isCustomMatl = customVelBox.thisBox.isSelected();
				}
				
				velocityLabel.textF.setForeground(Color.red);
				// parseVelocity reverses velocity(), including the metric scaling.
				systemVelocity = parseVelocity(velocityLabel.textF.getText().trim());
				velocityLabel.textF.setForeground(Color.black);	
				
				probeZeroLabel.textF.setForeground(Color.red);
				probeZeroFudge = Double.parseDouble(probeZeroLabel.textF.getText().trim());
				probeZeroLabel.textF.setForeground(Color.black);

				coatVelocityLabel.textF.setForeground(Color.red);
				coatVolocity = parseVelocity(coatVelocityLabel.textF.getText().trim());
				coatVelocityLabel.textF.setForeground(Color.black);
				
				oneCoatTimeLabel.textF.setForeground(Color.red);
				onePointCoatTime = Double.parseDouble(oneCoatTimeLabel.textF.getText().trim());
				oneCoatTimeLabel.textF.setForeground(Color.black);
				
				oneCoatLenLabel.textF.setForeground(Color.red);
				onePointCoatLength = Double.parseDouble(oneCoatLenLabel.textF.getText().trim()) / Main.factor;
				oneCoatLenLabel.textF.setForeground(Color.black);

				twoPointCoatTime = Double.parseDouble(twoCoatTimeLabel.textF.getText().trim());
				
				twoCoatLenLabel.textF.setForeground(Color.red);
				twoPointCoatLength = Double.parseDouble(twoCoatLenLabel.textF.getText().trim()) / Main.factor;
				twoCoatLenLabel.textF.setForeground(Color.black);

				materialTypeLabel.textF.setForeground(Color.red);
				materialType = Integer.parseInt(materialTypeLabel.textF.getText().trim());
				materialTypeLabel.textF.setForeground(Color.black);

				bStartLabel.textF.setForeground(Color.red);
				b_StartDelay = Double.parseDouble(bStartLabel.textF.getText().trim()) / Main.factor;
				bStartLabel.textF.setForeground(Color.black);

				bDepthLabel.textF.setForeground(Color.red);
				b_DepthWidth = Double.parseDouble(bDepthLabel.textF.getText().trim()) / Main.factor;
				bDepthLabel.textF.setForeground(Color.black);
			
				lowLimitLabel.textF.setForeground(Color.red);
				lowLimit = Double.parseDouble(lowLimitLabel.textF.getText().trim()) / Main.factor;
				lowLimitLabel.textF.setForeground(Color.black);
				
				highLimitLabel.textF.setForeground(Color.red);
				highLimit = Double.parseDouble(highLimitLabel.textF.getText().trim()) / Main.factor;
				highLimitLabel.textF.setForeground(Color.black);	
				
				probeIndexLabel.textF.setForeground(Color.red);
				// Converts the one-based probe index shown back to the zero-based stored value.
				currProbeIndex = Integer.parseInt(probeIndexLabel.textF.getText().trim()) - 1;
				probeIndexLabel.textF.setForeground(Color.black);
				
				int numMeas = isFlawDetect? 1: NUM_MEAS; //flaw setups parse 1 measurement block, thickness setups parse all 7.
				for (int i = 0; i <numMeas; i++) {
					tabbedPane.setSelectedIndex(i);
					setMeas[i].parse();
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Invalid Data Found!", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Reached only when every field parsed.
			frame.dispose();
		} else if (Main.gaugeStyle == 6 && Main.st.isEng()) {
			try {
				//velocity types are only available in this mode.
				isCustomMatl = customVelBox.thisBox.isSelected();
				systemVelocity = parseVelocity(velocityLabel.textF.getText().trim());
				int numMeas = isFlawDetect? 1: NUM_MEAS; //flaw setups parse 1 measurement block, thickness setups parse all 7.
				for (int i = 0; i <numMeas; i++) {
					setMeas[i].parse();
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Fix something!  Invalid Data Found!", "Error", JOptionPane.ERROR_MESSAGE);
			} 
		}
	}
	
	/** brings the window for this setup to the front if its open or opens it.*/
	public void actionPerformed(ActionEvent evt) {
		// Brings forward the frame of a setup that is already open rather than building a second
		// frame.
		if (setupList.openSetups.contains(this))
			frame.moveToFront();
		else
			setupList.getDesktopPane().add(buildFrame(),0);
	}

	/*****************string helpers section. *****************/
	
	public String setupType() {
		// Chosen only by isFlawDetect.
		if (isFlawDetect) return("FLAW");
		else return("THICKNESS");
	}

	public static String angle(double angle) {
		return(String.valueOf((int)angle));
	}
	
	public static String gateAlarmPol(boolean detectPolarity) {
		if (detectPolarity)
			return(Main.res.getString("STAT_ABOVE"));
		else
			return(Main.res.getString("STAT_BELOW"));

	}

	/**
	 * Values other than 1 and 2, including 3, fall to the default and show the STAT_OFF string.
	 * The same helper shows alarmOn on thickness setups.
	 */
	public static String gateAlarmStatus(int status) {
		switch(status) {
		case 0:
		default: return(Main.res.getString("STAT_OFF"));
		case 1:return(Main.res.getString("STAT_ON"));
		case 2:return(Main.res.getString("STAT_AUDIBLE"));
		}
	}
	
	/**
	 * Codes outside 0 to 2 give an empty string.
	 */
	public static String detectMode(int detectMode) {
		String stringValue;
		switch (detectMode) {
		case 0: stringValue="ZERO CROSS"; break;
		case 1: stringValue="FLANK"; break;
		case 2: stringValue="PEAK"; break;
		default: stringValue="";
		}
		return(stringValue);
	}
	
	/**
	 * Codes above 7 or below 0 show as OFF, the same text as code 0.
	 */
	public static String triggerDAC(int triggerDAC) {
		String stringValue;
		switch (triggerDAC) {
		case 0: stringValue="OFF"; break;
		case 1: stringValue="GATE"; break;
		case 2: stringValue="DAC"; break;
		case 3: stringValue="-2DB"; break;
		case 4: stringValue="-6DB"; break;
		case 5: stringValue="-10DB"; break;
		case 6: stringValue="-12DB"; break;
		case 7: stringValue="-14DB"; break;
		default: stringValue="OFF";
		}
		return(stringValue);
	}
	
	/**
	 * Out-of-range codes show OFF, the same text as code 0.
	 */
	public static String curveDAC(int curveDAC) {
		String stringValue;
		switch (curveDAC) {
		case 0: stringValue="OFF"; break;
		case 1: stringValue="DAC"; break;
		case 2: stringValue="-2DB"; break;
		case 3: stringValue="-6DB"; break;
		case 4: stringValue="-10DB"; break;
		case 5: stringValue="-6DB / -12DB"; break;
		case 6: stringValue="-6DB / -14DB"; break;
		case 7: stringValue="-2/-6/-10 DB"; break;
		default: stringValue="OFF";
		}
		return(stringValue);
	}
	
	/**
	 * Code 3, possible from the two stored bits, shows "Error".
	 */
	public static String measDispDAC(int measDispDAC) {
		String stringValue;
		switch (measDispDAC) {
		case 0: stringValue="%FSH"; break;
		case 1: stringValue="%DAC"; break;
		case 2: stringValue="DB"; break;
		default: stringValue="Error";
		}
		return(stringValue);
	}

	/**
	 * Switches on the mode constants, so the meaning of each stored measMode number is set by
	 * those constants.
	 */
	public static String measType(int mode) {

		switch(mode) {
		case PULSE_ECHO:return("COATING OFF - P-E");
		case PULSE_ECHO_COAT:return("COATING ON - PECT");
		case PULSE_ECHO_TEMP:return("TEMP COMP - PETP");
		case ECHO_ECHO:return("THRU COAT - E-E");
		case COATING_ONLY:return("COATING ONLY - CT");
		case ECHO_ECHO_VERIFY:return("THRU VERIFY - E-EV");
		case ECHO_ECHO_TCG:return("TIME CONTROL - TCG"); 
		default:return(Main.res.getString("STAT_Error"));
		}
	}
	
	/** returns the string representation of the given disp mode.*/
	public static String ascanType(int method){
		// Codes follow NORMAL_RF through DIGITS; anything else gives the STAT_Error string.
		switch(method)    {
		case 0 : return(Main.res.getString("STAT_RF"));
		case 1 : return(Main.res.getString("STAT_NEG_RECT"));
		case 2 : return(Main.res.getString("STAT_POS_RECT"));
		case 3 : return(Main.res.getString("STAT_FUL_RECT"));
		case 4 : return(Main.res.getString("STAT_BScan"));
		case 5 : return(Main.res.getString("STAT_Digits"));
		default: return(Main.res.getString("STAT_Error"));
		}
	}
	
	/** returns a display string describing the current voltage.*/
	public static String voltage(int level) {
		// Three bands: below 30 gives "200", 30 to 82 gives "150", and 83 or more gives "100".
		// Negative levels fall in the first band.
		if (level < 30) return("200");
		if (level < 83) return ("150");
		// level >= 83
		return("100");
	}

	/** returns a displayable string describing the current pulse width. */
	public static String pulseWidth(int level) {
		// PULSE_WIDE shares the default, so 3 or any unknown code shows as "WIDE".
		switch (level) {
		case PULSE_SPIKE:return("SPIKE");
		case PULSE_THIN:return("THIN");
		case PULSE_WIDE:default:return("WIDE");
		}
	}
	
	public static String probeType(boolean isDualElement) {
		if (isDualElement)
			return("DUAL");
		else
			return("SINGLE");		
	}
	
	/**
	 * Codes 0 to 5 map to fixed figures; anything else shows "ERROR".
	 */
	public static String damping(int dam) {
		switch (dam) {
		case 0: return ("50");
		case 1: return ("75");
		case 2: return ("100");
		case 3: return ("300");
		case 4: return ("600");
		case 5: return ("1500");
		default: return("ERROR");
		}
	}
	
	/**
	 * Only 0, 2, 5 and 10 are known; others, such as 1, show "ERROR".
	 */
	public static String frequency(int freq) {
		switch (freq) {
		case 0: return("WIDE");
		case 2: return("2 MHz");
		case 5: return("5 MHz");
		case 10: return("10 MHz");
		default: return("ERROR");
		}
	}
	
	/**
	 * The metric path truncates to an integer after multiplying by 1000 and Main.factor, so with a
	 * factor of 1 a velocity of 0.2337 shows as "233". Otherwise the shared velFormat is used.
	 */
	public static String velocity(double velocity) {
		String ret;
		if (Main.isMetric) {
			ret = Integer.toString((int)(Main.factor*(velocity*1000)));
		} else {
			ret = velFormat.format(velocity);
		}
		return(ret);
	}
	
	/** The inverse of velocity(): a velocity shown in m/s (metric) or in/us, back in in/us. */
	static double parseVelocity(String text) {
		// Example with a factor of 1: "233" becomes 0.233. The truncation in velocity() means a
		// value displayed and parsed back can differ from the one stored.
		double vel = Double.parseDouble(text);
		if (Main.isMetric) vel = vel / (1000 * Main.factor);
		return vel;
	}
	
	/**
	 * Distance from 127 in either direction, integer-divided by 6: 133 and 121 both give 6 / 6 =
	 * "1", and 127 gives "0".
	 */
	public static String thresholdThick(int thres) {
		if (thres <= 127) thres = 127 - thres;
		else thres = thres - 127;
		return(String.valueOf(thres/6));
	}
	
	/**
	 * Distance from 127 plus 1, divided by 1.27 and truncated: 200 gives 73, then 74 / 1.27 =
	 * 58.3, shown as "58"; 127 gives "0".
	 */
	public static String thresholdFlaw(int thres) {
		if (thres <= 127) thres = 127-thres;
		else thres = thres-127;
		return(String.valueOf((int)((thres+1)/1.27)));
	}

	/**
	 * Swaps the static velFormat by the current Main.isMetric setting, so the change affects every
	 * setup, not only this one.
	 */
	public void setupUnits() {
		if (Main.isMetric) {
			velFormat = new DecimalFormat("0.");
		} else {
			velFormat = new DecimalFormat("0.0000");
		}
	}
		
	/**
	 * In engineering mode the edits are parsed and the setup list is rebuilt; otherwise the frame
	 * is simply disposed, which then fires internalFrameClosed.
	 */
	@Override
	public void internalFrameClosing(InternalFrameEvent arg0) {
		if (Main.st.isEng()) {
			parse();
			setupList.rebuildFrame();
		} else {
			frame.dispose();
		}
	}
	
	/**
	 * Dropping the setup here lets a later actionPerformed build a fresh frame.
	 */
	@Override
	public void internalFrameClosed(InternalFrameEvent arg0) {
		setupList.openSetups.remove(this);
		return;
	}
	
	/**
	 * The remaining listener methods are required by InternalFrameListener and do nothing.
	 */
	@Override
	public void internalFrameActivated(InternalFrameEvent arg0) {
		return;
	}


	@Override
	public void internalFrameDeactivated(InternalFrameEvent arg0) {
		return;
	}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent arg0) {
		return;
		
	}

	@Override
	public void internalFrameIconified(InternalFrameEvent arg0) {
		return;
		
	}

	@Override
	public void internalFrameOpened(InternalFrameEvent arg0) {
		return;

		
	}

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so buildFrame needs no
     * throws clause for the icon lookup.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
