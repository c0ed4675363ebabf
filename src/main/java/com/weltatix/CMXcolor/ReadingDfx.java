/*
 * Holds the setup, gate and waveform values of one reading in a grid, with helpers that turn clock
 * clicks into microseconds, a formatted thickness or a screen pixel column. The read constructor,
 * outputReading and updateFrame here only print a message. As an action listener it brings the
 * reading's frame forward if grid.openLocs holds this reading, otherwise it builds a frame and
 * adds it to the grid's desktop. As a frame listener it drops itself from openLocs when its frame
 * is closing. The static getThisID and incAddress derive a reading's ID by stepping an
 * alphanumeric counter from the grid's first logged ID.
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

public class ReadingDfx implements ActionListener, InternalFrameListener {

    /**
     * Threshold values up to this one count as positive polarity in polarityType; larger ones
     * count as negative.
     */
    public final static char ZERO_THRESH = 127;
    public final static char THRESH_RANGING = 6;
    /**
     * One microsecond is 100 clicks, so one click is 10 ns, which matches the divisor in
     * clickToTime and the 0.00000001 factor in convertClicksToLength.
     */
    public final static int CLICKS_IN_US = 100;
    public final static int ZOOM_DELAY_CONVERT = 160;

    public final static int ALARM_OFF = 0;
    public final static int ALARM_ON = 1;
    public final static int ALARM_AUDIBLE = 2;
    public static int numOpenReadings = 0;
    public final static double TEN_THOUSAND = 10000;
    public final static double MILLION = 1000000;
    public final static double OBST_READING = -10000;
    public final static double BAD_READING = -1000000;
    public final static int DRAW_OFFSET = 0;
    public final static int SCREEN_HEIGHT = 170;
    public final static int GRAT_HEIGHT = 17;
    public final static int DSP_DATA_POINTS = 240;

    public JLabel gratOne, gratTwo, gratThree, gratFour, gratFive, gratSix;

    //Flags
    public int flags, flagsSetup, flagsFlawModes, flagsFlawWaveData, flagsGate;

    //Setup Data
    public boolean isDeleted;

    public int pulseWidth, measureMode, displayMode;
    public boolean scanModeOn;
    public double dispThickness;
    public double coatingThickness;
    public double minThickness, maxThickness;
    public int maxPeak, curveHeight;
    public double awsIR_or_DgsERS;
    public int fullScreen, curvePercent, curveDB;

    //Comment
    public int numberComment;
    public String stringComment;
    public double b_StartDelay, b_DepthWidth, systemVelocity, probeDelay, unusedExtraSpace;

    //Gate stuff
    public int numGates, threshold, thresholdG2, thresholdG3;
    public long widthTimeG1, widthTimeG2, widthTimeG3;
    public long startTimeG1, startTimeG2, startTimeG3;
    public long delay;
    //hint: these are CLICKS!

    public long waveDataStart, detectTimeG1, detectTimeG2, detectTimeG3;
    public double zeroCross, zeroCrossG2, zeroCrossG3;

    //Extra data
    public int readingFlags;
    public boolean useAgc;
    public int gain, currProbeIndex, setMeasFlags;
    boolean isDualProbe;

    public double dispZoom;
    public int dispSubZoom, agcTarget, damping, flawFrequency, agcMaxGain, unusedSpace;

    //Part of the reading
    public int[] wave;
    public GridDfx grid;

    public String location;

    public ReadingFrame frame;

    public ReadingDfx() {
    }

    public ReadingDfx(BinaryFile in, GridDfx grid, int readingNum) throws Exception {
        System.out.println("This should be overridden!");
    }

    /**
     * Builds a placeholder reading that is flagged as deleted and tied to grid.
     */
    public ReadingDfx(GridDfx grid, int currentX) {
        if (grid.saveGraphics) {
            wave = new int[DSP_DATA_POINTS];
        }
        this.grid = grid;
        this.isDeleted = true;
    }

    public void outputReading(BinaryFile out, int sizeReading) throws Exception {
        System.out.println("This should be overridden!");
    }

    public void updateFrame() {
        System.out.println("This should be overridden!");
    }

    /**
     * Converts clicks to microseconds; for example, 250 clicks give 2.5.
     */
    double clickToTime(double clicks) {
        return (clicks / 100);
    }
    
    private JInternalFrame createFrame() {
	return new JInternalFrame();
    }

    public void actionPerformed(ActionEvent e) {
        // A reading found in openLocs already has a frame, so that frame is raised instead of
        // opening a second one.
        if (grid.openLocs.contains(this)) {
            this.frame.moveToFront();
        } else { //create a new frame for this reading
            // The new frame listens to its own reading's viewStat control and is added at index 0
            // of the grid's desktop pane.
            ReadingFrame frame = (ReadingFrame) createFrame();
            frame.reading.viewStat.addActionListener(frame);
            grid.getDesktopPane().add(frame, 0);
        }
    }

    public String ascanType() {
        // Display modes 0 to 5 map to resource strings, and any other value gives the STAT_Error
        // text.
        switch (displayMode) {
            case 0:
                return Main.res.getString("STAT_RF");
            case 1:
                return Main.res.getString("STAT_NEG_RECT");
            case 2:
                return Main.res.getString("STAT_POS_RECT");
            case 3:
                return Main.res.getString("STAT_FUL_RECT");
            case 4:
                return Main.res.getString("STAT_BScan");
            case 5:
                return Main.res.getString("STAT_Digits");
        }
        return Main.res.getString("STAT_Error");
    }

    public String convertClicksToLength(long clicks) {
        double thickness = 0;
        if (Main.isMetric) {
            // Clicks times 1e-8 gives seconds, times velocity gives the path length, and halving
            // it gives the one-way thickness. The metric branch also multiplies by 25.4, the
            // millimetres in an inch. For example, 1000 clicks at velocity 232000 give 1.16 before
            // that scaling.
            thickness = ((clicks * 0.00000001 * 25.4) * systemVelocity) / 2;
        } else {
            thickness = (clicks * 0.00000001 * systemVelocity) / 2;
        }
        return Main.formatLength(thickness);
    }

    public String polarityType() {
        if (threshold <= ZERO_THRESH) {
            return Main.res.getString("STAT_Pos");
        } else {
            return Main.res.getString("STAT_Neg");
        }
    }

    int scaleTimeToPixel(long clickTime) {
        int pixelValue;
        // A sub-zoom of 0 or 0xFF means no sub-zoom, and dispZoom is cast to long, so any fraction
        // is dropped. Clicks before delay give a negative pixel.
        if ((dispSubZoom == 0xFF) || (dispSubZoom == 0)) {
            pixelValue = (int) ((clickTime - delay) / (long) dispZoom);
        } else {
            // The sub-zoom scales the step by 255/dispSubZoom. For example, clickTime 1500, delay
            // 500, zoom 4 and sub-zoom 128 give 255000/512 = 498, against 250 with no sub-zoom.
            pixelValue = (int) ((255 * ((clickTime - delay))) / (dispSubZoom * (long) dispZoom));
        }
        return pixelValue;
    }

    public void internalFrameClosing(InternalFrameEvent e) {
        // Removing the reading lets the next action on it build a fresh frame.
        grid.openLocs.remove(this);
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void internalFrameOpened(InternalFrameEvent e) {
    }

    public void internalFrameIconified(InternalFrameEvent e) {
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    public void internalFrameActivated(InternalFrameEvent e) {
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
    }

    /**
     * Returns the ID of the reading i places after the grid's first logged
     * ID, or "" if i is past the grid's end or there is no first ID.
     */
    public static String getThisID(int i, GridDfx g) {
        String id = "";
        String nextID = "";

        // An i past dataYEnd or an empty first ID skips the loop and returns "".
        if (g.dataYEnd >= i && !g.logFirstID.equals("")) {
            id = new String(g.logFirstID);
            int readingsSoFar = 0;
            while (readingsSoFar < i) { //update the "thisID to next && count after each one
                nextID = incAddress(id); //give the new next
                // A failed increment keeps the last good ID while the count still advances, so the
                // result stops at the highest reachable ID. For example, first ID "A8" with i = 3
                // steps to "A9", "B0" and then "B1".
                if (!nextID.equals("")) {   //if it's OK
                    id = new String(nextID);
                }
                readingsSoFar++;
            }
        }
        return id;
    }

    /**
     * Adds one to given; a digit past 9 rolls over to 0 and a letter past Z
     * rolls over to A, carrying into the preceding character. Returns "" if
     * the string holds an illegal character or the first character overflows.
     */
    public static String incAddress(String given) {
        char[] chars = given.toCharArray();
        boolean carry = true;
        boolean ok = true;
        char charVal = ' ';
        int index;
        // An empty string starts with no carry, so the loop is skipped and an empty string comes
        // back.
        if (chars.length != 0) {
            index = chars.length - 1;
            charVal = chars[index];
        } else {
            index = -1;
            carry = false;
        }
        while (carry && (index >= 0) && ok) {
            //assume it's (upper)alphanumeric
            char minVal = '0';
            char maxVal = 'Z';
            // Each character is checked only when the carry reaches it, so characters left of
            // where the carry stops are never validated. For example, "a1" becomes "a2", but "a9"
            // fails on the 'a'.
            if ((charVal >= '0') && (charVal <= '9')) {
                minVal = '0';
                maxVal = '9';
            } else if ((charVal >= 'A') && (charVal <= 'Z')) {
                minVal = 'A';
                maxVal = 'Z';
            } else {
                //oops - illegal char
                ok = false;
            }

            if (ok) {
                // For example, "AZ9" sets 9 to 0, then Z to A, then A to B, giving "BA0".
                if (charVal < maxVal) {
                    //it needs to be charVal++, and that's all
                    charVal++;
                    chars[index] = charVal;
                    carry = false;
                } else {
                    //it needs to roll over, and we need a new val
                    chars[index] = minVal;
                    // A rollover at the first character, as in "Z9", leaves nothing to carry into,
                    // so the increment fails.
                    if (index > 0) {
                        index--;
                        charVal = chars[index];
                    } else {
                        ok = false;
                    }
                }
            }
        }
        if (ok) {
            //assemble the array into a string
            given = String.valueOf(chars);
        } else {
            given = "";
        }
        return given;
    }
}
