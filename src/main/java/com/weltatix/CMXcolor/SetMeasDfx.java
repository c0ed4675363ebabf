/*
 * Holds one measurement setup: pulser and AGC flags, zoom, delay, gain, and start, stop, hold-off
 * and threshold values for up to three gates. The binary constructor and writeFile share one fixed
 * field order, including a reserved char after each gate block, so a record written by one reads
 * back in the other. buildPanel turns the fields into labelled text fields, showing most times as
 * lengths through the static click converters, and parse reads those text fields back into the
 * fields. The range table and snapping helpers turn a zoom value into a display width.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.util.BinaryFile;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.JPanel;

public class SetMeasDfx
{
	/**
	 * extractWidth multiplies this by scale and zoom/255, then converts the result like a click
	 * count.
	 */
	private static final double DISPLAY_SPAN = 240.0;
	/**
	 * The first three fields are packed into one flag char: dualPulse in bit 7, channel in bits
	 * 5–6 (0–3), useAgc in bit 4.
	 */
	public boolean dualPulse;
	public int channel;
	public boolean useAgc;
	public int zoom;
	public int dispSubZoom;
	public long delay;
	public int gain;
	public long startTime;
	public long stopTime;
	public int holdOff;
	public int threshold;
	public int agcTarget;
	public int agcMaxGain;
	/**
	 * Outside engineering mode, buildPanel shows gate 2 fields only when this exceeds 1 and gate 3
	 * fields only when it exceeds 2.
	 */
	public int numGates;
	public long startTimeG2;
	public long stopTimeG2;
        public int holdOffG2;
	public int thresholdG2;
	public long startTimeG3;
	public long stopTimeG3;
        public int holdOffG3;
	public int thresholdG3;



        
        //***************************************************************************************************************
    //time to length conversions
    /**
     * convertClicksToLength - takes gate position in 10 ns clicks and returns corresponding distance traveled by sound wave
     */
    public static String convertClicksToLength(long clicks, double velocity, double probeDelay){
        double length =0;
        // Clicks times 0.01 gives microseconds, probeDelay is subtracted in the same units, then
        // the result is scaled by velocity and halved for the round trip. Example: 1000 clicks,
        // probeDelay 2, velocity 0.233 gives (10 - 2) * 0.233 / 2 = 0.932.
        length= ((((clicks * .01) - probeDelay) * velocity) / 2);
        return Main.formatLength(length);
    }
    public static String convertClicksToLength(double clicks, double velocity, double probeDelay){
        double length =0;
        // Unlike the long overload, this adds a 4.45 offset (a float literal widened to double)
        // before scaling. Int and long arguments bind to the long overload, so only double
        // arguments reach this one.
        length= ((((clicks * .01) - probeDelay + 4.45f) * velocity) / 2);
        
        return Main.formatLength(length);
    }
    /**
     * convertDelayToLength - takes delay position amount in 10ns clicks and returns corresponding distance traveled by sound wave
     */
    public static String convertDelayToLength(long clicks, double velocity, double probeDelay){
        double length =0;
        // Same formula as the long convertClicksToLength; neither delay overload adds the 4.45
        // offset.
        length = (((((clicks * .010)) - probeDelay) * velocity) / 2);
        return Main.formatLength(length);
    }
    public static String convertDelayToLength(double clicks, double velocity, double probeDelay){
        double length =0;
        length = (((((clicks * .010)) - probeDelay) * velocity) / 2);
        return Main.formatLength(length);
    }
    /**
     * convertWidthToLength - takes gate width value in 10 ns clicks and returns correct corresponding distance traveled by sound wave.
     *@see convertClicksToLength(long clicks) used instead if Start time value is sought
     */
    public static String convertWidthToLength(long clicks, double velocity){
        double length = 0;
        // A zero width is shown as INF instead of a zero length; negative widths are converted as
        // they are.
        if(clicks == 0){
            return "INF";
        }
        // No probe delay is subtracted because a width is a span, not a position: 500 clicks at
        // velocity 0.233 give 5 * 0.233 / 2 = 0.5825.
        length = (((clicks *.01) * velocity) / 2);
        return Main.formatLength(length);
    }
    public static String convertWidthToLength(double clicks, double velocity){
        double length = 0;
        if(clicks == 0){
            return "INF";
        }
        length = (((clicks *.01) * velocity) / 2);
        return Main.formatLength(length);
    }

	/**
	 * Must equal rangeTable's length, since nearestRangeIndex loops to this count instead of the
	 * array length.
	 */
	static final int RANGE_TABLE_SIZE = 38;

	/**
	 * The millimetre block restarts at small values, so the table is not sorted overall and the
	 * nearest search scans every entry.
	 */
	static final double[] rangeTable = {

		// these are 19 possible DAKOTA display ranges, in inches.

		0.0500,
		0.1000,
		0.2000,
		0.5000,
		1.0,
		2.0,
		5.0,
		10.0,
		12.0,
		15.0,
		20.0,
		30.0,
		50.0,
		100.0,
		150.0,
		200.0,
		300.0,
		400.0,
		800.000,



		// and these are 19 more ranges given in mm, converted to inches

		1.0/25.4,
		2.0/25.4,
		5.0/25.4,
		10.0/25.4,
		20.0/25.4,
		50.0/25.4,
		100.0/25.4,
		125.0/25.4,
		200/25.4,
		250/25.4,
		300/25.4,
		500/25.4,
		1000/25.4,
		2000/25.4,
		2500/25.4,
		4000/25.4,
		5000/25.4,
		10000/25.4,
		20000/25.4

	};



	//----------------------------------------------------------------------------------------------
	private static int nearestRangeIndex(double axisRange)
	{
		// The large starting difference lets the first entry win the first comparison for any
		// input closer than that.
		double diff = 999999999,adiff;
		int rangeIndex=0;

		// find the range table entry closest to axisRange

		for(int i=0; i<RANGE_TABLE_SIZE; i++){
			adiff = axisRange - rangeTable[i];
			if(adiff < 0.0) adiff = - adiff;
			// Strict less-than keeps the earlier index on a tie. Example: 0.4 is 0.1 from 0.5 but
			// about 0.0063 from 10/25.4, so index 22 is returned.
			if(adiff < diff){
				diff = adiff;
				rangeIndex = i;
			}
		}
		return rangeIndex;		// return the closest table entry
	}



	//---------------------------------------------------------------------------------------
	//do some rounding or snapping to make the extracted value look nicer. allow extra
	//noise in the low range.
	private static double snapToRange(double x)
	{
		double dx,y;

		int rangeIndex=nearestRangeIndex(x);
		// Relative error is taken against the larger of the two values, so the divisor is
		// positive; an x of 0 falls to the else branch and never divides by zero.
		if(rangeTable[rangeIndex] < x) dx = ((x - rangeTable[rangeIndex]) / x);
		else dx = ((rangeTable[rangeIndex] - x) / rangeTable[rangeIndex]);
		
		
		// Example: 0.998 is 0.002 from 1.0, below 1/240 (about 0.00417), so 1.0 is returned; 0.995
		// is 0.005 away and is rounded instead.
		if(dx < (1.0/240.0))return rangeTable[rangeIndex];	//allow 1/2 pixel error
		
		
		// Adding 0.5 and truncating through the long cast rounds half up for non-negative x:
		// 0.2796 becomes 279.6 + 0.5 = 280.1, truncated to 280, giving 0.28.
		y = (long)(.5 + (x * 1000.0))/1000.0;	// round to 3 places after the decimal point

		return y;
	}

    
    

	// zoom is a fraction of 255 of the display span
	public static double extractWidth(double scale, int zoom, double velocity) 
	{

		// Example: scale 1, zoom 255, velocity 0.233 gives 240 * 0.233 * 0.005 = 0.2796. The
		// nearest table entry, 0.2, is more than 28% off, so snapToRange returns 0.28.
		double width = scale * zoom / 255.0 * DISPLAY_SPAN * velocity * .5 * .01;
		return  snapToRange(width);
	}

	public static String convertZoomToLength(double scale, int zoom, double velocity){
            return  Main.formatLength(extractWidth(scale, zoom, velocity));
	}


	public SetMeasDfx(BinaryFile bf, SetupDfx setupDfx) throws Exception
	{
                // The setupDfx reference supplies the velocity and probe delay that buildPanel
                // needs; the reads below must follow exactly the order writeFile uses.
                this.setupDfx = setupDfx;
			int n = bf.getChar();
			// The flag char is decoded by shifting and masking; bits outside 4–7 are ignored.
			this.dualPulse = ( 1 == (0x00000001 &(n >> 7)));	// bit 7
			this.channel = ( 3 & (n >> 5));
			this.useAgc = ( 1 == (0x00000001 & (n >> 4)));

			this.dispSubZoom = bf.getChar();
			this.zoom = bf.getInt();
			this.delay = bf.getLong();
			this.gain = bf.getInt();
			this.startTime = bf.getLong();
			this.stopTime = bf.getLong();
			this.holdOff = bf.getInt();
			this.threshold = bf.getChar();
			this.agcTarget = bf.getChar();
			this.agcMaxGain= bf.getInt();
			this.numGates = bf.getChar();

			// Reserved char after the first gate block, read into n and discarded to keep the
			// stream aligned with writeFile.
			n = bf.getChar();
			this.startTimeG2 = bf.getLong();
			this.stopTimeG2 = bf.getLong();
                        this.holdOffG2 = bf.getInt();
			this.thresholdG2 = bf.getChar();

			// The same discarded reserved char follows the gate 2 block, and again the gate 3
			// block below.
			n = bf.getChar();
			this.startTimeG3 = bf.getLong();
			this.stopTimeG3 = bf.getLong();
                        this.holdOffG3 = bf.getInt();
			this.thresholdG3 = bf.getChar();

			n = bf.getChar();
	}

        /**
         * Copies the twenty-two stored settings only; the setupDfx link and the SetupLabel fields
         * are left null in the copy.
         */
        public SetMeasDfx(SetMeasDfx copyFrom){
            this.dualPulse = copyFrom.dualPulse;
            this.channel = copyFrom.channel;
            this.useAgc = copyFrom.useAgc;
            this.zoom = copyFrom.zoom;
            this.dispSubZoom = copyFrom.dispSubZoom;
            this.delay = copyFrom.delay;
            this.gain = copyFrom.gain;
            this.startTime = copyFrom.startTime;
            this.stopTime = copyFrom.stopTime;
            this.holdOff = copyFrom.holdOff;
            this.threshold = copyFrom.threshold;
            this.agcTarget = copyFrom.agcTarget;
            this.agcMaxGain = copyFrom.agcMaxGain;
            this.numGates = copyFrom.numGates;
            this.startTimeG2 = copyFrom.startTimeG2;
            this.stopTimeG2 =copyFrom.stopTimeG2;
            this.holdOffG2 = copyFrom.holdOffG2;
            this.thresholdG2 = copyFrom.thresholdG2;
            this.startTimeG3 = copyFrom.startTimeG3;
            this.stopTimeG3 =copyFrom.stopTimeG3;
            this.holdOffG3 = copyFrom.holdOffG3;
            this.thresholdG3 =copyFrom.thresholdG3;

        }


	public void writeFile(BinaryFile bf) throws Exception
	{
		char flgs = 0;

		if(dualPulse)flgs |= 0x00000001 << 7;
                // channel is ORed in unmasked, so it must stay within 0–3 to land only in bits
                // 5–6.
                flgs |= this.channel << 5;
		if(useAgc)flgs |= (0x00000001 << 4);
		bf.putChar(flgs);
		// flgs is reset to zero and reused for the reserved chars that the constructor reads and
		// discards.
		flgs = 0;
		bf.putChar((char)dispSubZoom);
		bf.putInt(zoom);
		bf.putLong(delay);
		bf.putInt(gain);
		bf.putLong(startTime);
		bf.putLong(stopTime);
		bf.putInt(holdOff);
		// The char casts keep only the low 16 bits of these int values.
		bf.putChar((char)threshold);
		bf.putChar((char)agcTarget);
		bf.putInt(agcMaxGain);
		bf.putChar((char)numGates);
		bf.putChar(flgs);		// future use, zero here

		bf.putLong(startTimeG2);
		bf.putLong(stopTimeG2);
                bf.putInt(holdOffG2);
		bf.putChar((char)thresholdG2);
		bf.putChar(flgs);		// future use, zero here

		bf.putLong(startTimeG3);
		bf.putLong(stopTimeG3);
                bf.putInt(holdOffG3);
		bf.putChar((char)thresholdG3);
		bf.putChar(flgs);		// future use, zero here


	}


        /**
         * These labels are assigned only in buildPanel and only under its mode and gate
         * conditions, so any of them may still be null.
         */
        private SetupLabel dualPulseSL, channelSL, agcActiveSL, zoomSL, delaySL,
                            holdOffSL, agcTargetSL, agcMaxGainSL,
                            numGatesSL, holdOffG2SL,
                            startTimeG3SL, stopTimeG3SL, holdOffG3SL, thresholdG3SL;
        public SetupLabel gainSL, startTimeSL, stopTimeSL, thresholdSL,
                            startTimeG2SL, stopTimeG2SL, thresholdG2SL;
        private SetupDfx setupDfx;
        
        /**
         * buildPanel - creates a grid of measurement setup fields; engineering-only fields are added in engineering mode.
         */
        public JPanel buildPanel(){
            
            JPanel panel = new JPanel();
            // Zero rows with two columns lets rows grow as labels are added, two SetupLabels per
            // row.
            panel.setLayout(new GridLayout(0, 2));

            
           if(Main.st.isEng()){
                        panel.add(dualPulseSL = new SetupLabel("Dual Pulser", String.valueOf(dualPulse)));
                        panel.add(channelSL = new SetupLabel("Channel", String.valueOf(channel)));
                        panel.add(agcActiveSL = new SetupLabel("AGC Active", String.valueOf(useAgc)));
                        panel.add(zoomSL = new SetupLabel("Zoom", String.valueOf(zoom)));
                        panel.add(delaySL = new SetupLabel("Delay", String.valueOf(delay)));
            }
               // Outside engineering mode, AGC target and max gain appear only when AGC is on, and
               // the fixed gain and gate count only when it is off.
               if(Main.st.isEng() || useAgc){
                        panel.add(agcTargetSL = new SetupLabel("AGC Target", SetupDfx.thresholdThick(agcTarget)));
                        panel.add(agcMaxGainSL = new SetupLabel("AGC Max Gain", gainThick(agcMaxGain)));
               }
               if(Main.st.isEng() || !useAgc){
                        panel.add(gainSL = new SetupLabel("Gain", gainThick(gain)));
                        panel.add(numGatesSL = new SetupLabel("Num. Gates", String.valueOf(numGates)));
               }
                        // Positions use convertClicksToLength, which subtracts the probe delay,
                        // while stop times use convertWidthToLength, which does not. holdOff is an
                        // int and binds to the long overload.
                        panel.add(startTimeSL = new SetupLabel("Start Time", convertClicksToLength(startTime, setupDfx.systemVelocity , setupDfx.probeDelay)));
            if(Main.st.isEng()){
                        panel.add(stopTimeSL = new SetupLabel("Stop Time", convertWidthToLength(stopTime, setupDfx.systemVelocity)));
                        panel.add(holdOffSL = new SetupLabel("Hold Off", convertClicksToLength(holdOff, setupDfx.systemVelocity , setupDfx.probeDelay)));
            }
                        panel.add(thresholdSL = new SetupLabel("Threshold", String.valueOf(SetupDfx.thresholdThick(threshold))));
            
            if(Main.st.isEng() || numGates  >1){
                        // Gate 2 hold-off is converted as a width, without the probe delay, unlike
                        // the first gate's hold-off.
                        panel.add(holdOffG2SL = new SetupLabel("Hold Off G2", convertWidthToLength(holdOffG2, setupDfx.systemVelocity)));
                if(Main.st.isEng()){
                        panel.add(startTimeG2SL = new SetupLabel("Start Time G2", convertClicksToLength(startTimeG2, setupDfx.systemVelocity , setupDfx.probeDelay)));
                        panel.add(stopTimeG2SL = new SetupLabel("Stop Time G2", convertWidthToLength(stopTimeG2, setupDfx.systemVelocity)));
                }
                        panel.add(thresholdG2SL = new SetupLabel("Threshold G2", String.valueOf(SetupDfx.thresholdThick(thresholdG2))));
            }
            if(Main.st.isEng() || numGates > 2){
                        panel.add(startTimeG3SL = new SetupLabel("Start Time G3", convertClicksToLength(startTimeG3, setupDfx.systemVelocity , setupDfx.probeDelay)));
                if(Main.st.isEng()){
                        panel.add(stopTimeG3SL = new SetupLabel("Stop Time G3", convertWidthToLength(stopTimeG3, setupDfx.systemVelocity)));
                        panel.add(holdOffG3SL = new SetupLabel("Hold Off G3", convertWidthToLength(holdOffG3, setupDfx.systemVelocity)));
                }
                        panel.add(thresholdG3SL = new SetupLabel("Threshold G3", String.valueOf(SetupDfx.thresholdThick(thresholdG3))));
            }


            return panel;
        }
        /**
         * Requires buildPanel to have run in engineering mode, the only mode that assigns every
         * label read here. Each field is set red before parsing and back to black only after
         * success. On a NumberFormatException or ParseException the failing field stays red,
         * earlier fields are already updated, and later ones keep their values.
         */
        public void parse() throws Exception
	{
			dualPulseSL.textF.setForeground(Color.RED);
                        // Boolean.parseBoolean never throws: any text other than true, ignoring
                        // case, gives false.
                        dualPulse = Boolean.parseBoolean(dualPulseSL.textF.getText().trim());
                        dualPulseSL.textF.setForeground(Color.BLACK);

                        channelSL.textF.setForeground(Color.RED);
		        channel = Integer.parseInt(channelSL.textF.getText().trim());
                        channelSL.textF.setForeground(Color.BLACK);
                        
                        agcActiveSL.textF.setForeground(Color.RED);
			useAgc = Boolean.parseBoolean(agcActiveSL.textF.getText().trim());
                        agcActiveSL.textF.setForeground(Color.BLACK);
                        
                        zoomSL.textF.setForeground(Color.RED);
			zoom = Integer.parseInt(zoomSL.textF.getText().trim());
                        zoomSL.textF.setForeground(Color.BLACK);
                        
                        delaySL.textF.setForeground(Color.RED);
		        delay = Long.parseLong(delaySL.textF.getText().trim());
                        delaySL.textF.setForeground(Color.BLACK);
                        
                        gainSL.textF.setForeground(Color.RED);
			// Inverts gainThick: a displayed 10.0 becomes (10.0 + 32) * 5 = 210.
			gain = (int)Math.round((gainFormat.parse(gainSL.textF.getText().trim()).doubleValue() + 32) * 5);
                        gainSL.textF.setForeground(Color.BLACK);
                        
                        startTimeSL.textF.setForeground(Color.RED);
			startTime = Long.parseLong(startTimeSL.textF.getText().trim());
                        startTimeSL.textF.setForeground(Color.BLACK);
                        
                        stopTimeSL.textF.setForeground(Color.RED);
			// Integer.parseInt limits these long fields to the int range on input.
			stopTime = Integer.parseInt(stopTimeSL.textF.getText().trim());
                        stopTimeSL.textF.setForeground(Color.BLACK);
                        
                        holdOffSL.textF.setForeground(Color.RED);
			holdOff = Integer.parseInt(holdOffSL.textF.getText().trim());
                        holdOffSL.textF.setForeground(Color.BLACK);
                        
                        thresholdSL.textF.setForeground(Color.RED);
			threshold = Integer.parseInt(thresholdSL.textF.getText().trim());
                        thresholdSL.textF.setForeground(Color.BLACK);
                        
                        agcTargetSL.textF.setForeground(Color.RED);
			agcTarget = Integer.parseInt(agcTargetSL.textF.getText().trim());
                        agcTargetSL.textF.setForeground(Color.BLACK);
                        
                        agcMaxGainSL.textF.setForeground(Color.RED);
			agcMaxGain = Integer.parseInt(agcMaxGainSL.textF.getText().trim());
                        agcMaxGainSL.textF.setForeground(Color.BLACK);
                        
                        numGatesSL.textF.setForeground(Color.RED);
			numGates = Integer.parseInt(numGatesSL.textF.getText().trim());
                        numGatesSL.textF.setForeground(Color.BLACK);
                        
                        startTimeG2SL.textF.setForeground(Color.RED);
			startTimeG2 = Long.parseLong(startTimeG2SL.textF.getText().trim());
                        startTimeG2SL.textF.setForeground(Color.BLACK);
                        
                        stopTimeG2SL.textF.setForeground(Color.RED);
			stopTimeG2 = Integer.parseInt(stopTimeG2SL.textF.getText().trim());
                        stopTimeG2SL.textF.setForeground(Color.BLACK);
                        
                        holdOffG2SL.textF.setForeground(Color.RED);
		        holdOffG2 = Integer.parseInt(holdOffG2SL.textF.getText().trim());
                        holdOffG2SL.textF.setForeground(Color.BLACK);
                        
                        thresholdG2SL.textF.setForeground(Color.RED);
			thresholdG2 = Integer.parseInt(thresholdG2SL.textF.getText().trim());
                        thresholdG2SL.textF.setForeground(Color.BLACK);
                        
                        startTimeG3SL.textF.setForeground(Color.RED);
			startTimeG3 = Long.parseLong(startTimeG3SL.textF.getText().trim());
                        startTimeG3SL.textF.setForeground(Color.BLACK);
                        
                        stopTimeG3SL.textF.setForeground(Color.RED);
			stopTimeG3 = Integer.parseInt(stopTimeG3SL.textF.getText().trim());
                        stopTimeG3SL.textF.setForeground(Color.BLACK);
                        
                        holdOffG3SL.textF.setForeground(Color.RED);
			holdOffG3 = Integer.parseInt(holdOffG3SL.textF.getText().trim());
                        holdOffG3SL.textF.setForeground(Color.BLACK);
                        
                        thresholdG3SL.textF.setForeground(Color.RED);
			thresholdG3 = Integer.parseInt(thresholdG3SL.textF.getText().trim());
                        thresholdG3SL.textF.setForeground(Color.BLACK);
           
	}
        public static String gainThick(int g){
            // Maps the stored gain to display units by dividing by 5 and subtracting 32: 210 shows
            // as 10.0.
            return gainFormat.format( (g/ 5.0)- 32);
        }
        public static String gainFlaw(int g){
            // Same scale without the 32 offset: 210 shows as 42.0.
            return gainFormat.format( (g/ 5.0));
        }
        
        
        /**
         * One decimal place, shared by both display methods and by parse when reading gain back.
         */
        public static DecimalFormat gainFormat = new DecimalFormat("0.0");

}
