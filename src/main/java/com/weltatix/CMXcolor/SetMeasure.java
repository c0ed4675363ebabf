/*
 * Holds measurement settings for one setup, with gate times kept as integer click counts.
 * buildPanel shows them as SetupLabel rows, converting gate times to lengths with the fixed scale
 * of convertClicksToLength(long). parse reads the same labels back and turns lengths into clicks
 * with convertLengthToClicks, so buildPanel must run first, in the mode that creates every label.
 * The other static converters take velocity, and sometimes probe delay, and scale ticks by 0.01.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JPanel;

/**
 * Measurement settings of a setup.
 * 
 * @see Main
 * @see Setup
 * 
 */




public class SetMeasure  {

	public boolean	dualPulse;
	public int	channel;
	public boolean	useAgc;
	public int	zoom;
	public long	delay;
	public int	gain;
	public long	startTime;
	public int	stopTime;
	public int	holdOff;
	public int	threshold;
	public int	agcTarget;
	public int	agcMaxGain;
	public int	numGates;
	public long	startTimeG2;
	public int	stopTimeG2;
	public int	holdOffG2;
	public int	thresholdG2;
	public long	startTimeG3;
	public int	stopTimeG3;
	public int	holdOffG3;
	public int	thresholdG3;

	private SetupLabel	dualPulseSL,channelSL,useAgcSL;
	private SetupLabel	zoomSL,delaySL,gainSL;
	private SetupLabel	startTimeSL,stopTimeSL,holdOffSL;
	private SetupLabel	thresholdSL;
	private SetupLabel	agcTargetSL,agcMaxGainSL,numGatesSL;

	private SetupLabel	startTimeG2SL,stopTimeG2SL,holdOffG2SL,thresholdG2SL;
	private SetupLabel	startTimeG3SL,stopTimeG3SL,holdOffG3SL,thresholdG3SL;
	/**
	 * Shared one-decimal pattern for showing gain and AGC max gain and for parsing them back.
	 */
	public	static DecimalFormat  gainFormat = new DecimalFormat("0.0");
	
/**
 * Get Length in current units rounded off but unformatted.
 * @param clicks Number of clicks.
 * @return Length in current units.
 * @see Main
 */
public static String convertClicksToLength(long clicks) {
	// Fixed scale with no velocity argument; e.g. 1000 clicks give 1000 * 1e-08 * 233000 / 2 =
	// 1.165 before Main.formatLength formats it.
	double dist = clicks * 1e-08 * 233000.0 / 2.0;
	return Main.formatLength(dist);

}

/**
 * The inverse of convertClicksToLength(long): a length in current units, as shown, back to clicks.
 */
public static long convertLengthToClicks(String length) throws ParseException {
	// Parses with Main.decFmt, divides by Main.factor and then by the click scale 0.001165, and
	// rounds to the nearest click; with Main.factor 1, text 1.165 gives 1000. A ParseException
	// from the parse goes to the caller.
	return Math.round(Main.decFmt.parse(length).doubleValue() / Main.factor / (1e-08 * 233000.0 / 2.0));
}

/**
 * Get Length in current units rounded off but unformatted.
 * @param ticks Number of clicks.
 * @param systemVelocity Velocity of the material.
 * @param probeDelay Probe delay.
 * @return Length in current units.
 * @see Main
 */

public static String convertClicksToLength(long ticks, double systemVelocity, double probeDelay) {
	// Takes ticks at 0.01 each, removes probeDelay, adds 4.45, halves, then scales by velocity;
	// e.g. ticks 1000 and probeDelay 4.45 give about 10 / 2 = 5 times velocity. 4.45f is a float
	// literal, so the added value is its float approximation widened to double.
	double dist = systemVelocity * ((((double) ticks * 0.01) - probeDelay + 4.45f) / 2);
	return Main.formatLength(dist);

}
public static String convertDelayToLength(long ticks, double systemVelocity, double probeDelay) {
	// Same as the three-argument clicks conversion but without the 4.45 offset.
	double dist = systemVelocity * ((((double) ticks * 0.01) - probeDelay) / 2);
	return Main.formatLength(dist);

}
/**
 * Get Length in current units rounded off but unformatted.
 * @param ticks Number of clicks.
 * @param systemVelocity Velocity of the material.
 * @return Length in current units.
 * @see Main
 */
public static String convertWidthToLength(long ticks, double systemVelocity) {
	double dist = 0;
	// Only exactly zero shows INF; negative ticks still produce a negative length.
	if (ticks == 0) {
		return "INF";
	} 
	dist = systemVelocity * ((((double) ticks * 0.01)) / 2);
	return Main.formatLength(dist);
}


public static String convertZoomToLength(int ticks, double systemVelocity) {
	// 240 * ticks is int arithmetic and wraps for ticks above 8,947,848 before the double
	// multiply; e.g. ticks 10 give 2400 * 0.01 / 2 = 12 times velocity.
	double dist = systemVelocity * (240*ticks *.01) / 2;
	return Main.formatLength(dist);
}

public JPanel buildPanel()	{
		
	JPanel p = new JPanel();
	p.setLayout(new GridLayout(0,2));
	// Main.st.isEng() shows every row and creates every label; otherwise rows depend on useAgc and
	// numGates, and parse would then meet labels that were never created.
	if (Main.st.isEng()) {
	    p.add(dualPulseSL = new SetupLabel("Dual Pulser", String.valueOf(dualPulse)));
	    p.add(channelSL   = new SetupLabel("Channel", String.valueOf(channel)));
	    p.add(useAgcSL    = new SetupLabel("AGC Active", String.valueOf(useAgc)));
	    p.add(zoomSL      = new SetupLabel("Zoom", String.valueOf(zoom)));
	    p.add(delaySL     = new SetupLabel("Delay", String.valueOf(delay)));
	}
	if (Main.st.isEng() || (useAgc)) {
	    p.add(agcTargetSL = new SetupLabel("AGC Target", Setup.thresholdThick(agcTarget)));
	    // Gains are shown as the raw value with one decimal, e.g. 12 shows as 12.0.
	    p.add(agcMaxGainSL = new SetupLabel("AGC Max Gain", gainFormat.format(agcMaxGain)));
	}
	if (Main.st.isEng() || (!useAgc)) {
	    p.add(gainSL =    new SetupLabel("Gain", gainFormat.format(gain)));
	    p.add(numGatesSL =new SetupLabel("Num. Gates", String.valueOf(numGates)));
	}
	// Every gate time, including stop times and hold-offs, uses the fixed click scale, so no
	// velocity or probe delay enters here.
	p.add(startTimeSL  =new SetupLabel("Start Time", convertClicksToLength(startTime)));
	if (Main.st.isEng())  {
	    p.add(stopTimeSL  =new SetupLabel("Stop Time", convertClicksToLength(stopTime)));
	    p.add(holdOffSL  =new SetupLabel("Hold Off", convertClicksToLength(holdOff)));
	}
	p.add(thresholdSL =new SetupLabel("Threshold", String.valueOf(com.weltatix.cmx.Setup.thisThreshVal(threshold))));
	if (Main.st.isEng() || (numGates > 1))   {
	    p.add(holdOffG2SL  =new SetupLabel("Hold Off G2",convertClicksToLength(holdOffG2)));
	    if (Main.st.isEng()) {
	        p.add(startTimeG2SL  =new SetupLabel("Start Time G2", convertClicksToLength(startTimeG2)));
	        p.add(stopTimeG2SL  =new SetupLabel("Stop Time G2", convertClicksToLength(stopTimeG2)));
	    }
	    
	    p.add(thresholdG2SL  =new SetupLabel("Threshold G2", String.valueOf(com.weltatix.cmx.Setup.thisThreshVal(thresholdG2))));
	}
	if (Main.st.isEng() || (numGates > 2))   {
	    p.add(startTimeG3SL  =new SetupLabel("Start Time G3",  convertClicksToLength(startTimeG3)));
	    if (Main.st.isEng()) {
	        p.add(stopTimeG3SL  =new SetupLabel("Stop Time G3", convertClicksToLength(stopTimeG3)));
	        p.add(holdOffG3SL  =new SetupLabel("Hold Off G3", convertClicksToLength(holdOffG3)));
	    }
	    p.add(thresholdG3SL  =new SetupLabel("Threshold G3", String.valueOf(com.weltatix.cmx.Setup.thisThreshVal(thresholdG3))));
	}
	return p;
}

	/**
	 * Get all the parameters from the fields.
	 * @throws NumberFormatException
	 */
	public	void parse() throws Exception {
		// As in each step below, the field turns red during parsing and back to black after, so a
		// throw leaves the failing field red and later fields unchanged.
		dualPulseSL.textF.setForeground(Color.RED);
		dualPulse = Boolean.parseBoolean(dualPulseSL.textF.getText().trim());
		dualPulseSL.textF.setForeground(Color.BLACK);
		
		channelSL.textF.setForeground(Color.RED);
		channel = Integer.parseInt(channelSL.textF.getText().trim());
		channelSL.textF.setForeground(Color.BLACK);
		
		useAgcSL.textF.setForeground(Color.RED);
		useAgc = Boolean.parseBoolean(useAgcSL.textF.getText().trim());
		useAgcSL.textF.setForeground(Color.BLACK);
		
		zoomSL.textF.setForeground(Color.RED);
		zoom = Integer.parseInt(zoomSL.textF.getText().trim());
		zoomSL.textF.setForeground(Color.BLACK);
		
		delaySL.textF.setForeground(Color.RED);
		// Delay is parsed as long, so text containing a decimal point or a unit throws. The gate
		// times are shown as lengths and turned back into clicks.
		delay = Long.parseLong(delaySL.textF.getText().trim());
		delaySL.textF.setForeground(Color.BLACK);
		
		gainSL.textF.setForeground(Color.RED);
		// intValue truncates toward zero, so text 12.7 stores 12.
		gain      = gainFormat.parse(gainSL.textF.getText().trim()).intValue();
		gainSL.textF.setForeground(Color.BLACK);
		
		startTimeSL.textF.setForeground(Color.RED);
		// The text is a length as displayed; convertLengthToClicks turns it back into clicks,
		// rounded to the nearest one.
		startTime  = convertLengthToClicks(startTimeSL.textF.getText().trim());
		startTimeSL.textF.setForeground(Color.BLACK);
		
		stopTimeSL.textF.setForeground(Color.RED);
		// The (int) cast keeps only the low 32 bits of the long click count.
		stopTime  = (int) convertLengthToClicks(stopTimeSL.textF.getText().trim());
		stopTimeSL.textF.setForeground(Color.BLACK);
		
		holdOffSL.textF.setForeground(Color.RED);
		holdOff = (int) convertLengthToClicks(holdOffSL.textF.getText().trim());
		holdOffSL.textF.setForeground(Color.BLACK);
		
		thresholdSL.textF.setForeground(Color.RED);
		threshold = Integer.parseInt(thresholdSL.textF.getText().trim());
		thresholdSL.textF.setForeground(Color.BLACK);
		
		agcTargetSL.textF.setForeground(Color.RED);
		agcTarget  = Integer.parseInt(agcTargetSL.textF.getText().trim());
		agcTargetSL.textF.setForeground(Color.BLACK);
		
		agcMaxGainSL.textF.setForeground(Color.RED);
		agcMaxGain = gainFormat.parse(agcMaxGainSL.textF.getText().trim()).intValue();
		agcMaxGainSL.textF.setForeground(Color.BLACK);
		
		numGatesSL.textF.setForeground(Color.RED);
		numGates      = Integer.parseInt(numGatesSL.textF.getText().trim());
		numGatesSL.textF.setForeground(Color.BLACK);
		
		startTimeG2SL.textF.setForeground(Color.RED);
		// Gate 2 and 3 times take the same length-to-clicks path as gate 1.
		startTimeG2   = convertLengthToClicks(startTimeG2SL.textF.getText().trim());
		startTimeG2SL.textF.setForeground(Color.BLACK);
		
		stopTimeG2SL.textF.setForeground(Color.RED);
		stopTimeG2   = (int) convertLengthToClicks(stopTimeG2SL.textF.getText().trim());
		stopTimeG2SL.textF.setForeground(Color.BLACK);
		
		holdOffG2SL.textF.setForeground(Color.RED);
		holdOffG2 = (int) convertLengthToClicks(holdOffG2SL.textF.getText().trim());
		holdOffG2SL.textF.setForeground(Color.BLACK);
		
		thresholdG2SL.textF.setForeground(Color.RED);
		thresholdG2 = Integer.parseInt(thresholdG2SL.textF.getText().trim());
		thresholdG2SL.textF.setForeground(Color.BLACK);
		
		startTimeG3SL.textF.setForeground(Color.RED);
		startTimeG3   = convertLengthToClicks(startTimeG3SL.textF.getText().trim());
		startTimeG3SL.textF.setForeground(Color.BLACK);
		
		stopTimeG3SL.textF.setForeground(Color.RED);
		stopTimeG3   = (int) convertLengthToClicks(stopTimeG3SL.textF.getText().trim());
		stopTimeG3SL.textF.setForeground(Color.BLACK);
		
		holdOffG3SL.textF.setForeground(Color.RED);
		holdOffG3 = (int) convertLengthToClicks(holdOffG3SL.textF.getText().trim());
		holdOffG3SL.textF.setForeground(Color.BLACK);
		
		thresholdG3SL.textF.setForeground(Color.RED);
		thresholdG3 = Integer.parseInt(thresholdG3SL.textF.getText().trim());
		thresholdG3SL.textF.setForeground(Color.BLACK);
	}

	
} // Ends SetMeasure class
