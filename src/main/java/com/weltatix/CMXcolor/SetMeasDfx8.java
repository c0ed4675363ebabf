/*
 * Holds one DFX8 setup's measurement settings: two flags and a channel packed into one byte,
 * timebase values, gain and AGC values, and start, width, hold-off and threshold for up to three
 * gates. The BinaryFile constructor reads them in a fixed sequence, and writeFile emits the same
 * fields in the same order along with zero filler bytes. buildPanel turns the values into
 * SetupLabel rows, converting tick counts to lengths with the velocity and probe delay of the
 * owning SetupDfx8. parse later reads those same labels back into the fields, so buildPanel must
 * run first. The static converters and gain formatters use no instance state.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.util.BinaryFile;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.JPanel;

/**
 * Measurement settings of a DFX8 setup.
 *
 * @see SetupDfx8
 * @see Main
 */

public class SetMeasDfx8  {

	public boolean	dualPulse;
	public int	channel;
	public boolean	useAgc;
	public double	zoom;
	public double	delay;
	public int	gain;
	public double	startTimeG1;
	public double	widthTimeG1;
	public int	holdOffG1;
	public int	thresholdG1;
	public int	agcTarget;
	public int	agcMaxGain;
	public int	numGates;
	
	public double	startTimeG2;
	public double	widthTimeG2;
	public int	holdOffG2;
	public int	thresholdG2;
	
	public double	startTimeG3;
	public double	widthTimeG3;
	public int	holdOffG3;
	public int	thresholdG3;

	private SetupLabel	dualPulseSL,channelSL,useAgcSL;
	private SetupLabel	zoomSL,delaySL;
	public SetupLabel	gainSL;
	public SetupLabel	startTimeSL,stopTimeSL;
	private SetupLabel	holdOffG1SL;
	public SetupLabel	thresholdSL;
	private SetupLabel	agcTargetSL,agcMaxGainSL;
	private SetupLabel	numGatesSL;

	public SetupLabel	startTimeG2SL,stopTimeG2SL;
	private SetupLabel	holdOffG2SL;
	public SetupLabel	thresholdG2SL;
	private SetupLabel	startTimeG3SL,stopTimeG3SL,holdOffG3SL,thresholdG3SL;
	/**
	 * Owning setup, set only by the file constructor; buildPanel reads its systemVelocity and
	 * probeDelay.
	 */
	private SetupDfx8	setupDfx;

	/**
	 * Shared one-decimal pattern used by gainThick, gainFlaw and parse, so a displayed gain and a
	 * typed gain follow the same format.
	 */
	public	static DecimalFormat  gainFormat = new DecimalFormat("0.0");

	/**
     * Get Length in current units rounded off but unformatted.
     */
	public static String convertClicksToLength(double ticks, double systemVelocity, double probeDelay) {
		// Divides ticks by 96, removes probeDelay, halves the result and scales it by velocity;
		// e.g. ticks 960, probeDelay 2 and velocity 0.5 give (10 - 2) / 2 * 0.5 = 2, which
		// Main.formatLength then formats.
		double dist = systemVelocity * (((ticks / 96.0) - probeDelay ) / 2);
		return Main.formatLength(dist);

	}

	/**
     * Get Length in current units rounded off but unformatted.
     */
	public static String convertDelayToLength(long ticks, double systemVelocity, double probeDelay) {
		// A long divided by 96.0F is computed in float precision before probeDelay widens the
		// expression to double; the double overload below keeps full double precision.
		double dist = systemVelocity * ((ticks / 96.0F) - probeDelay ) / 2;
		return Main.formatLength(dist);

	}
	/**
	 * Get Length in current units rounded off but unformatted.
	 * 
	 */
	public static String convertDelayToLength(double ticks, double systemVelocity, double probeDelay) {
		double dist = systemVelocity * (((ticks / 96.0) - probeDelay ) / 2);
		return Main.formatLength(dist);

	}
	
    /**
     * Get Length in current units rounded off but unformatted.
     */
    public static String convertWidthToLength(long ticks, double systemVelocity) {
        double dist = 0;
        // For a long, any value at or below this tiny positive bound is zero or negative, so such
        // widths show as INF instead of a length.
        if (ticks <= 5.877471754111438e-39) {
            return "INF";
        }
        // Example: ticks 192 and velocity 3 give 192 / 96 * 3 * 0.5 = 3, with the quotient in
        // float precision because of 96.0F.
        dist = systemVelocity * (ticks / 96.0F) * 0.5;
		return Main.formatLength(dist);
	}

	public static String convertWidthToLength(double ticks, double systemVelocity) {
        double dist = 0;
        // For a double the bound catches zero, negative and very small positive values before the
        // division.
        if (ticks <= 5.877471754111438e-39) {
            return "INF";
        }
        dist = systemVelocity * ((ticks / 96.0)) * 0.5;
		return Main.formatLength(dist);
	}
	/**
	 * Get Length in current units rounded off but unformatted.
	 */
    public static String convertZoomToLength(double ticks, double systemVelocity) {
        // Same scale as the width conversion but with no INF check, so zero ticks give a zero
        // length.
        double dist = systemVelocity * (ticks / 96.0) / 2.0;
		return Main.formatLength(dist);
	}
	
	
/**
 * Read in from file.
 * @param  bf <tt>BinaryFile</tt> to read from.
 * @param  dfx Setup these measurement settings belong to.
 * @throws Exception
 * @see BinaryFile
 */
public	SetMeasDfx8 (BinaryFile bf, SetupDfx8 dfx) throws Exception {
	// The reads below must stay in this exact order because each getter consumes the next bytes of
	// the stream.
	setupDfx = dfx;
	// The first byte packs bit 7 dualPulse, bits 6-5 channel and bit 4 useAgc; e.g. 0xB0 gives
	// dualPulse true, channel (0xB0 >> 5) & 3 = 1 and useAgc true, while the low four bits are
	// ignored.
	int inputByte = bf.getChar();
	dualPulse = (1 == (1 & (inputByte >> 7)));
	channel = 3 & (inputByte >> 5);
	useAgc = (1 == (1 & (inputByte >> 4)));
	bf.getChar();bf.getChar();bf.getChar(); // skipped bytes
	zoom     = bf.getFloatLitEnd();
	delay    = bf.getFloatLitEnd();
	gain     = bf.getShortIntLitEnd();
	// Two more bytes after gain are consumed and discarded to reach the gate 1 block.
	bf.getChar();
	bf.getChar();
	startTimeG1  = bf.getFloatLitEnd();
	widthTimeG1  = bf.getFloatLitEnd();
	// Gate 1 hold-off uses the signed little-endian short reader, while gates 2 and 3 use the
	// unsigned reader.
	holdOffG1 = bf.getShortIntLitEnd();
	thresholdG1 = bf.getChar();
	agcTarget = bf.getChar();
	agcMaxGain = bf.getShortIntLitEnd();
	numGates = bf.getChar();
	bf.getChar(); // Skip blank byte in file
	startTimeG2  = bf.getFloatLitEnd();
	widthTimeG2  = bf.getFloatLitEnd();
	holdOffG2 = bf.getUnsigneShortLitEnd();
	thresholdG2 = bf.getChar();
	bf.getChar(); // Skip blank byte in file
	startTimeG3  = bf.getFloatLitEnd();
	widthTimeG3  = bf.getFloatLitEnd();
	holdOffG3 = bf.getUnsigneShortLitEnd();
	thresholdG3 = bf.getChar();
	bf.getChar(); // Skip blank byte in file
}

/**
 * Copies only the value fields; setupDfx and every SetupLabel stay null, so buildPanel and parse
 * on the copy reach null references.
 */
public SetMeasDfx8(SetMeasDfx8 dfx)    {
	dualPulse =  dfx.dualPulse;
	channel = dfx.channel;
	useAgc = dfx.useAgc;
	zoom =  dfx.zoom;
	delay =  dfx.delay;
	gain =  dfx.gain;
	startTimeG1 =  dfx.startTimeG1;
	widthTimeG1 =  dfx.widthTimeG1;
	holdOffG1 =  dfx.holdOffG1;
	thresholdG1 =  dfx.thresholdG1;
	agcTarget =  dfx.agcTarget;
	agcMaxGain =  dfx.agcMaxGain;
	numGates =  dfx.numGates;

	startTimeG2 =  dfx.startTimeG2;
	widthTimeG2 =  dfx.widthTimeG2;
	holdOffG2 =  dfx.holdOffG2;
	thresholdG2 = dfx.thresholdG2;

	startTimeG3 =  dfx.startTimeG3;
	widthTimeG3 =  dfx.widthTimeG3;
	holdOffG3 =  dfx.holdOffG3;
	thresholdG3 = dfx.thresholdG3;
}

/**
 * Write the settings to a file.
 * */
public    void writeFile(BinaryFile output) throws Exception {

    // Rebuilds the flag byte the constructor decodes. Only channel values 0 to 3 stay inside bits
    // 6-5; larger values also set higher bits.
    int outputByte = 0;
    if (dualPulse) {
        outputByte |= 0x01 << 7;
    }
    outputByte |= channel << 5;
    if (useAgc) {
        outputByte |= 0x01 << 4;
    }
    output.putChar((char)outputByte);
    output.putChar((char)0);output.putChar((char)0);output.putChar((char)0); // skipped bytes
    output.putFloat(zoom);
    output.putFloat(delay);
    output.putInt(gain);
    output.putFloat(startTimeG1);
    output.putFloat(widthTimeG1);
    output.putInt(holdOffG1);
    output.putChar((char)thresholdG1);
    output.putChar((char)agcTarget);
    output.putInt(agcMaxGain);
    output.putChar((char)numGates);
    
    // Write blank
    output.putChar((char)0); // Fill in blank spot in file

    output.putFloat(startTimeG2);
    output.putFloat(widthTimeG2);
    output.putInt(holdOffG2);
    output.putChar((char)thresholdG2);
    
    // Write blank
    output.putChar((char)0); // Fill in blank spot in file
    
    output.putFloat(startTimeG3);
    output.putFloat(widthTimeG3);
    output.putInt(holdOffG3);
    output.putChar((char)thresholdG3);

    // Write blank
    output.putChar((char)0); // Fill in blank spot in file
}

public	JPanel buildPanel()	{
	JPanel p = new JPanel();
	// Zero rows and two columns let GridLayout add as many rows as needed, two components per row.
	p.setLayout(new GridLayout(0,2));
	// When Main.st.isEng() is true every condition below holds, so all labels are created.
	// Otherwise AGC rows appear only with useAgc, gain and gate count only without it, and gate 2
	// and 3 rows only when numGates exceeds 1 or 2.
	if (Main.st.isEng()) {
	    p.add(dualPulseSL = new SetupLabel("Dual Pulser", String.valueOf(dualPulse)));
	    p.add(channelSL   = new SetupLabel("Channel", String.valueOf(channel)));
	    p.add(useAgcSL    = new SetupLabel("AGC Active", String.valueOf(useAgc)));
	    p.add(zoomSL      = new SetupLabel("Zoom", String.valueOf(zoom)));
	    p.add(delaySL     = new SetupLabel("Delay", String.valueOf(delay)));
	}
	if (Main.st.isEng() || (useAgc)) {
	    // Each label is kept in a field so parse can read its text back.
	    p.add(agcTargetSL = new SetupLabel("AGC Target", SetupDfx.thresholdThick(agcTarget)));
	    p.add(agcMaxGainSL = new SetupLabel("AGC Max Gain", gainThick(agcMaxGain)));
	}
	if (Main.st.isEng() || (!useAgc)) {
	    p.add(gainSL =    new SetupLabel("Gain", gainThick(gain)));
	    p.add(numGatesSL =new SetupLabel("Num. Gates", String.valueOf(numGates)));
	}
	// Start times are offset by the owning setup's probe delay; widths go through
	// convertWidthToLength, which applies no offset and shows INF for widths at or below zero.
	p.add(startTimeSL  =new SetupLabel("Start Time", convertClicksToLength(startTimeG1, setupDfx.systemVelocity, setupDfx.probeDelay)));
	if (Main.st.isEng())  {
	    // The Stop Time row shows the gate width as a length, not start plus width.
	    p.add(stopTimeSL  =new SetupLabel("Stop Time", convertWidthToLength(widthTimeG1, setupDfx.systemVelocity)));
	    // Gate 1 hold-off goes through the probe-delay conversion, unlike the gate 2 and 3
	    // hold-offs.
	    p.add(holdOffG1SL  =new SetupLabel("Hold Off", convertClicksToLength(holdOffG1, setupDfx.systemVelocity, setupDfx.probeDelay)));
	}
	p.add(thresholdSL =new SetupLabel("Threshold", String.valueOf(SetupDfx.thresholdThick(thresholdG1))));
	if (Main.st.isEng() || (numGates > 1))   {
	    p.add(holdOffG2SL  =new SetupLabel("Hold Off G2",convertWidthToLength(holdOffG2, setupDfx.systemVelocity)));
	    if (Main.st.isEng()) {
	        p.add(startTimeG2SL  =new SetupLabel("Start Time G2", convertClicksToLength(startTimeG2, setupDfx.systemVelocity, setupDfx.probeDelay)));
	        p.add(stopTimeG2SL  =new SetupLabel("Stop Time G2", convertWidthToLength(widthTimeG2, setupDfx.systemVelocity)));
	    }
	    
	    p.add(thresholdG2SL  =new SetupLabel("Threshold G2", String.valueOf(SetupDfx.thresholdThick(thresholdG2))));
	}
	if (Main.st.isEng() || (numGates > 2))   {
	    p.add(startTimeG3SL  =new SetupLabel("Start Time G3",  convertClicksToLength(startTimeG3, setupDfx.systemVelocity, setupDfx.probeDelay)));
	    if (Main.st.isEng()) {
	        p.add(stopTimeG3SL  =new SetupLabel("Stop Time G3", convertWidthToLength(widthTimeG3, setupDfx.systemVelocity)));
	        p.add(holdOffG3SL  =new SetupLabel("Hold Off G3", convertWidthToLength(holdOffG3, setupDfx.systemVelocity)));
	    }
	    p.add(thresholdG3SL  =new SetupLabel("Threshold G3", String.valueOf(SetupDfx.thresholdThick(thresholdG3))));
	}
	return p;
}

	/**
	 * Get all the parameters from the fields.
	 * @throws NumberFormatException
	 */
	public	void parse() throws Exception {
		// Each field turns red before its text is parsed and back to black after, so if a parse
		// throws, that field stays red and later fields keep their old values. Every label must
		// exist, which buildPanel guarantees only when Main.st.isEng() is true; otherwise a
		// missing label throws NullPointerException.
		dualPulseSL.textF.setForeground(Color.RED);
		// Boolean.parseBoolean never throws: any text other than true, ignoring case, gives false.
		dualPulse = Boolean.parseBoolean(dualPulseSL.textF.getText().trim());
		dualPulseSL.textF.setForeground(Color.BLACK);
		
		channelSL.textF.setForeground(Color.RED);
		channel = Integer.parseInt(channelSL.textF.getText().trim());
		channelSL.textF.setForeground(Color.BLACK);
		
		useAgcSL.textF.setForeground(Color.RED);
		useAgc = Boolean.parseBoolean(useAgcSL.textF.getText().trim());
		useAgcSL.textF.setForeground(Color.BLACK);
		
		zoomSL.textF.setForeground(Color.RED);
		zoom = Double.parseDouble(zoomSL.textF.getText().trim());
		zoomSL.textF.setForeground(Color.BLACK);
		
		delaySL.textF.setForeground(Color.RED);
		delay = Double.parseDouble(delaySL.textF.getText().trim());
		delaySL.textF.setForeground(Color.BLACK);
		
		gainSL.textF.setForeground(Color.RED);
		// Inverts gainThick by adding 32, multiplying by 5 and rounding; e.g. text 8.0 gives (8 +
		// 32) * 5 = 200. Text gainFormat cannot read raises ParseException.
		gain      = (int)Math.round((gainFormat.parse(gainSL.textF.getText().trim()).doubleValue() + 32) * 5.0);
		gainSL.textF.setForeground(Color.BLACK);
		
		startTimeSL.textF.setForeground(Color.RED);
		// Long.parseLong accepts only integer text, which is then widened to the double field.
		startTimeG1  = Long.parseLong(startTimeSL.textF.getText().trim());
		startTimeSL.textF.setForeground(Color.BLACK);
		
		stopTimeSL.textF.setForeground(Color.RED);
		widthTimeG1  = Integer.parseInt(stopTimeSL.textF.getText().trim());
		stopTimeSL.textF.setForeground(Color.BLACK);
		
		holdOffG1SL.textF.setForeground(Color.RED);
		holdOffG1  = Integer.parseInt(holdOffG1SL.textF.getText().trim());
		holdOffG1SL.textF.setForeground(Color.BLACK);
		
		thresholdSL.textF.setForeground(Color.RED);
		thresholdG1 = Integer.parseInt(thresholdSL.textF.getText().trim());
		thresholdSL.textF.setForeground(Color.BLACK);
		
		agcTargetSL.textF.setForeground(Color.RED);
		agcTarget  = Integer.parseInt(agcTargetSL.textF.getText().trim());
		agcTargetSL.textF.setForeground(Color.BLACK);
		
		agcMaxGainSL.textF.setForeground(Color.RED);
		agcMaxGain = Integer.parseInt(agcMaxGainSL.textF.getText().trim());
		agcMaxGainSL.textF.setForeground(Color.BLACK);
		
		numGatesSL.textF.setForeground(Color.RED);
		numGates      = Integer.parseInt(numGatesSL.textF.getText().trim());
		numGatesSL.textF.setForeground(Color.BLACK);
		
		startTimeG2SL.textF.setForeground(Color.RED);
		startTimeG2   = Long.parseLong(startTimeG2SL.textF.getText().trim());
		startTimeG2SL.textF.setForeground(Color.BLACK);
		
		stopTimeG2SL.textF.setForeground(Color.RED);
		widthTimeG2   = Integer.parseInt(stopTimeG2SL.textF.getText().trim());
		stopTimeG2SL.textF.setForeground(Color.BLACK);
		
		holdOffG2SL.textF.setForeground(Color.RED);
		holdOffG2 = Integer.parseInt(holdOffG2SL.textF.getText().trim());
		holdOffG2SL.textF.setForeground(Color.BLACK);
		
		thresholdG2SL.textF.setForeground(Color.RED);
		thresholdG2 = Integer.parseInt(thresholdG2SL.textF.getText().trim());
		thresholdG2SL.textF.setForeground(Color.BLACK);
		
		startTimeG3SL.textF.setForeground(Color.RED);
		startTimeG3   = Long.parseLong(startTimeG3SL.textF.getText().trim());
		startTimeG3SL.textF.setForeground(Color.BLACK);
		
		stopTimeG3SL.textF.setForeground(Color.RED);
		widthTimeG3   = Integer.parseInt(stopTimeG3SL.textF.getText().trim());
		stopTimeG3SL.textF.setForeground(Color.BLACK);
		
		holdOffG3SL.textF.setForeground(Color.RED);
		holdOffG3 = Integer.parseInt(holdOffG3SL.textF.getText().trim());
		holdOffG3SL.textF.setForeground(Color.BLACK);
		
		thresholdG3SL.textF.setForeground(Color.RED);
		thresholdG3 = Integer.parseInt(thresholdG3SL.textF.getText().trim());
		thresholdG3SL.textF.setForeground(Color.BLACK);
	}

	/**
	 * Display form of a raw gain: divide by 5 and subtract 32, with one decimal; e.g. 200 gives
	 * 8.0 and 0 gives -32.0.
	 */
	public static String gainThick(int val)    {
		return gainFormat.format((double)val/ 5.0 - 32);
	}

	/**
	 * Same scaling without the offset; e.g. 200 gives 40.0.
	 */
	public static String gainFlaw(int val)     {
		return gainFormat.format((double)val/ 5.0);
	}
	
} // Ends SetMeasDfx8 class
