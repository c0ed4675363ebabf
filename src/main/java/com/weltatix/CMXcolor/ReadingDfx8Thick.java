/*
 * Builds and manages an internal window that shows one thickness reading's waveform and its
 * measurement settings for a grid location. actionPerformed opens the window at most once at a
 * time: it calls createFrame and adds the result to the grid's desktop, or brings an already open
 * window to the front. grid.openLocs holds the open readings; createFrame adds this reading to it
 * and internalFrameClosing removes it. createFrame places every label at a fixed position, moving
 * a y cursor down row by row, and sizes the window from the final y. The static helpers step
 * through alphanumeric location IDs starting from the grid's first ID.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.util.BinaryFile;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class ReadingDfx8Thick extends ReadingDfx8
    implements ActionListener, InternalFrameListener
{
    /**
     * Set by createFrame each time the window is built, so both are null until the first call to
     * actionPerformed.
     */
    public Dfx8WavePanelThick wavePanel;
    public ReadingFrameDfx8Thick frame;

    public static final int BSCANwidth = 187;

    /**
     * Fills this reading's fields from dataFile through the inherited loader, using the grid and
     * log format; any read failure propagates to the caller.
     */
    public ReadingDfx8Thick(BinaryFile dataFile, GridDfx8 grid, int logFormat)
        throws Exception
    {
        getReadingDfx8(dataFile, grid, logFormat);
    }

    /**
     * Builds an empty reading that is bound to grid and flagged as deleted, without reading any
     * file data.
     */
    public ReadingDfx8Thick(GridDfx8 grid, int fileSize)
    {
        this.grid = grid;
        isDeleted = true;
    }

    /**
     * Writes this reading to dataFile through the inherited writer in the given log format.
     */
    public void outputReading(BinaryFile dataFile, int logForm)
        throws Exception
    {
        outpuDfx8Reading(dataFile, logForm);
    }

    //create the frame that displays reading data
    private JInternalFrame createFrame()
    {
        Container contentPane;
        JLabel labelContainer;
        // y is the top of the next text row and starts below the wave panel area; yGap is the step
        // between rows.
        int y = 200, yGap = 12, xGap = 110;

        wavePanel = new Dfx8WavePanelThick(this);
        wavePanel.setBorder(BorderFactory.createEtchedBorder());

        frame = new ReadingFrameDfx8Thick(this, Main.res.getString("LB_Loc") + location, false, true, false, true);

        contentPane = frame.getContentPane();
        frame.setTitle(Main.res.getString("LB_Loc") + location);
        frame.setResizable(true);

        // With a null layout, every component must get explicit bounds, or it keeps a zero size
        // and does not appear.
        contentPane.setLayout(null);

        contentPane.add(wavePanel);

        labelContainer = new JLabel(Main.res.getString("LB_Grid"));
        labelContainer.setBounds(20,0,150,20);
        contentPane.add(labelContainer);

        labelContainer = new JLabel(grid.nameLog);
        labelContainer.setBounds(20,14,250,20);
        contentPane.add(labelContainer);


        // Mode 4 is the only mode without a base-material row; mode 1 shows base and coating, mode
        // 4 shows only coating, and any other mode shows only base.
        if(measureMode != 4)
        {
            // display the Base Mat'l text on the display screen
            labelContainer = new JLabel("Base Mat'l: ");
            labelContainer.setBounds(20, y, 250, 40);
            labelContainer.setFont(new Font("SansSerif", Font.BOLD, 14));
            contentPane.add(labelContainer);

            labelContainer = new JLabel(Main.formatLength(dispThickness) +
                    (Main.isMetric ? "  MM" : "  IN"));
            labelContainer.setBounds(110, y, 250, 40);
            labelContainer.setFont(new Font("SansSerif", Font.BOLD, 14));
            contentPane.add(labelContainer);

            y += yGap;
        }

        if(measureMode == 1 || measureMode == 4)
        {
            // display the Coating text on the display screen
            JLabel coatLabel;
            JLabel coatText;

            coatLabel = new JLabel("Coating:");

            // Mode 4 formats the coating through formatCoatOnly, and mode 1 through the general
            // length formatter.
            if(measureMode == 4)
                coatText = new JLabel(Main.formatCoatOnly(coatingThickness));
            else
                coatText = new JLabel(Main.formatLength(coatingThickness));

            coatLabel.setBounds(20, y, 150, 40);
            coatLabel.setFont(new Font("SansSerif",Font.BOLD,14));
            coatText.setBounds(110, y, 150, 40);
            coatText.setFont(new Font("SansSerif", Font.BOLD, 14));
            contentPane.add(coatLabel);
            contentPane.add(coatText);

            y += + yGap;
        }

        // Two extra steps leave a gap between the thickness rows and the settings rows.
        y += + yGap;
        y += + yGap;

        JLabel label,data;

        // Minimum and maximum rows appear only in scan mode.
        if(scanModeOn)
        {
            label = new JLabel("Minimum:");
            data = new JLabel(Main.formatLength(minThickness));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);
            y += yGap;

            label = new JLabel("Maximum:");
            data = new JLabel(Main.formatLength(maxThickness));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);

            contentPane.add(label);
            contentPane.add(data);

            y += yGap;
        }

        label = new JLabel("Measure Mode:");
        data = new JLabel(SetupDfx.measType(measureMode));
        label.setBounds(20,y,150,20);
        data.setBounds(110,y,150,20);
        contentPane.add(label);
        contentPane.add(data);

        y += yGap;

        label = new JLabel("Display Mode:");
        data = new JLabel(ascanType());

        label.setBounds(20,y,150,20);
        data.setBounds(110,y,150,20);

        contentPane.add(label);
        contentPane.add(data);

        y += yGap;

        // Rows inside Main.st.isEng() blocks appear only when that check returns true, so the
        // window is taller in that case.
        if(Main.st.isEng())
        {
            label = new JLabel("Scan Mode:");
            data = new JLabel(String.valueOf(scanModeOn));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;
        }

        //Display Mode description
        if(displayMode == 4)
        {
            // Display mode 4 shows the B-scan start and depth here; every other mode shows the
            // converted delay instead.
            label = new JLabel("BScan Start:");
            data = new JLabel(Main.formatLength(b_StartSurface));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            label = new JLabel("BScan Depth:");
            data = new JLabel(Main.formatLength(b_WidthDepth));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);
        }
        else
        {
            label = new JLabel("Delay:");
            // Turns the delay into a length using the system velocity and the probe delay.
            data = new JLabel(SetMeasDfx8.convertDelayToLength(delay, systemVelocity, probeDelay));

            label.setBounds(20,y,150,20);
            data.setBounds(110,y,150,20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            label = new JLabel("Range:");
        }

        // In mode 4 this single step moves past the depth row; in the other branch it follows the
        // step after Delay and leaves one empty row before Velocity.
        y += yGap;

        label = new JLabel("Velocity:");
        data = new JLabel(SetupDfx.velocity(systemVelocity));
        label.setBounds(20,y,150,20);
        data.setBounds(110,y,150,20);
        contentPane.add(label);
        contentPane.add(data);

        y += yGap;

        if(Main.st.isEng())
        {
            label = new JLabel("Probe Zero:");
            data = new JLabel(Main.formatLength(probeDelay));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);
            y += yGap;

            label = new JLabel("Num. Gates:");
            data = new JLabel(String.valueOf(numGates));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            label = new JLabel("AGC On:");
            data = new JLabel(String.valueOf(useAgc));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;
        }

        // With AGC on, the target and maximum gain replace the fixed gain row.
        if(useAgc)
        {
            label = new JLabel("AGC Target:");
            data = new JLabel(SetupDfx.thresholdThick(agcTarget));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            label = new JLabel("AGC Max Gain:");
            data = new JLabel(SetMeasDfx8.gainThick(agcMaxGain));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;
        }
        else
        {
            label = new JLabel("Gain:");
            data = new JLabel(SetMeasDfx8.gainThick(gain));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;
        }

        label = new JLabel("Trans. Num.:");
        // The probe index is zero-based but shown one-based, so index 0 displays as "1".
        data = new JLabel(String.valueOf(currProbeIndex + 1));

        label.setBounds(20, y, 150, 20);
        data.setBounds(110, y, 150, 20);
        contentPane.add(label);
        contentPane.add(data);

        y += yGap;

        label = new JLabel("Gate Start:");
        data = new JLabel(SetMeasDfx8.convertDelayToLength(startTimeG1, systemVelocity, probeDelay));

        label.setBounds(20, y, 150, 20);
        data.setBounds(110, y, 150, 20);
        contentPane.add(label);
        contentPane.add(data);

        y += yGap;

        // threshold row is left blank
        label = new JLabel("Threshold:");
        y += yGap;

        if(Main.st.isEng())
        {
            label = new JLabel("Delay:");
            y += yGap;

            label = new JLabel("Wave Start:");
            // Wave start and detect time use this class's own click conversion, while gate start
            // uses the static converter that also takes the probe delay.
            data = new JLabel(convertClicksToLength(waveDataStart));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            label = new JLabel("Gate Start:");
            data = new JLabel(SetMeasDfx8.convertClicksToLength(startTimeG1, systemVelocity, probeDelay));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            label = new JLabel("Gate Stop:");

            y += yGap;

            label = new JLabel("Detect Time:");
            data = new JLabel(convertClicksToLength(detectTimeG1));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            label = new JLabel("Zero Cross:");
            data = new JLabel(Main.formatLength(zeroCrossG1));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;
        }

        // Gate 2 rows appear only when numGates is above 1, and the gate 3 threshold only when it
        // is above 2.
        if(numGates > 1)
        {
            label = new JLabel(("Gate 2 Start:"));
            data = new JLabel(SetMeasDfx8.convertDelayToLength(startTimeG2, systemVelocity, probeDelay));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);
            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            if(Main.st.isEng())
            {
                label = new JLabel(("Gate 2 Stop:"));

                y += yGap;

                label = new JLabel(("Detect Time G2:"));
                data = new JLabel(convertClicksToLength(detectTimeG2));
                label.setBounds(20, y, 150, 20);
                data.setBounds(110, y, 150, 20);
                contentPane.add(label);
                contentPane.add(data);

                y += yGap;

                label = new JLabel(("Zero Cross G2:"));
                data = new JLabel(Main.formatLength(zeroCrossG2));

                label.setBounds(20, y, 150, 20);
                data.setBounds(110, y, 150, 20);
                contentPane.add(label);
                contentPane.add(data);

                y += yGap;
            }

            label = new JLabel("Threshold G2:");
            data = new JLabel(SetupDfx.thresholdThick(thresholdG2));

            label.setBounds(20, y, 150, 20);
            data.setBounds(110, y, 150, 20);

            contentPane.add(label);
            contentPane.add(data);

            y += yGap;

            if(numGates > 2)
            {
                if(Main.st.isEng())
                {
                    label = new JLabel(("Gate 3 Start:"));

                    y += yGap;

                    label = new JLabel(("Gate 3 Stop:"));

                    y += yGap;

                    label = new JLabel(("Detect Time G3:"));
                    data = new JLabel(convertClicksToLength(detectTimeG3));

                    label.setBounds(20, y, 150, 20);
                    data.setBounds(110, y, 150, 20);
                    contentPane.add(label);
                    contentPane.add(data);

                    y += yGap;


                    label = new JLabel(("Zero Cross G3:"));
                    data = new JLabel(Main.formatLength(zeroCrossG3));

                    label.setBounds(20, y, 150, 20);
                    data.setBounds(110, y, 150, 20);
                    contentPane.add(label);
                    contentPane.add(data);

                    y += yGap;
                }

                label = new JLabel(("Threshold G3:"));
                data = new JLabel(SetupDfx.thresholdThick(thresholdG3));

                label.setBounds(20, y, 150, 20);
                data.setBounds(110, y, 150, 20);
                contentPane.add(label);
                contentPane.add(data);

                y += yGap;
            }
        }

        // Adds a small margin below the last row before the window height is computed.
        y += 5;

        if(displayMode == 4)
        {
            // The B-scan panel is 188 by 110, smaller than the 240 by 170 A-scan area, which
            // leaves room for the depth labels at its left.
            wavePanel.setBounds(30, 40, 188, 110);  //set bounds of wave display area for bscans

            //graduations for y-axis of bscan
            String g1 = Main.formatLabel(b_StartSurface);
            // Six depth marks split the span from start to start plus depth into fifths, e.g.
            // start 0.5 and depth 1.0 give 0.5, 0.7, 0.9, 1.1, 1.3, 1.5; multiplying by 1.0 keeps
            // the division in floating point.
            String g2 = Main.formatLabel(b_StartSurface + ((1.0 * b_WidthDepth) / 5.0));
            String g3 = Main.formatLabel(b_StartSurface + ((2.0 * b_WidthDepth) / 5.0));
            String g4 = Main.formatLabel(b_StartSurface + ((3.0 * b_WidthDepth) / 5.0));
            String g5 = Main.formatLabel(b_StartSurface + ((4.0 * b_WidthDepth) / 5.0));
            String g6 = Main.formatLabel(b_StartSurface + b_WidthDepth);

            gratOne = new JLabel(g1);
            gratTwo = new JLabel(g2);
            gratThree = new JLabel(g3);
            gratFour = new JLabel(g4);
            gratFive = new JLabel(g5);
            gratSix = new JLabel(g6);



            // The marks sit 20 pixels apart, from 35 to 135, so the first and last line up with
            // the top and bottom of the panel, which spans 40 to 150.
            gratOne.setBounds(3, 35,60,10);    //set bascan grat bounds
            gratTwo.setBounds(3, 55,60,10);
            gratThree.setBounds(3, 75,60,10);
            gratFour.setBounds(3, 95,60,10);
            gratFive.setBounds(3, 115,60,10);
            gratSix.setBounds(3, 135,60,10);

            contentPane.add(gratOne);
            contentPane.add(gratTwo);
            contentPane.add(gratThree);
            contentPane.add(gratFour);
            contentPane.add(gratFive);
            contentPane.add(gratSix);


            Font grats = new Font("SANS_SERIF",Font.PLAIN,10);
            gratOne.setFont(grats);
            gratTwo.setFont(grats);
            gratThree.setFont(grats);
            gratFour.setFont(grats);
            gratFive.setFont(grats);
            gratSix.setFont(grats);
        }
        else
            wavePanel.setBounds(10, 40, 240, 170);    //set bounds of wave display area otherwise

        // B-scan windows are narrower to match the smaller panel; the height adds 60 pixels below
        // the last row.
        if(displayMode == 4)
            frame.setSize(245, y + 60);
        else
            frame.setSize(275, y + 60);

        // New windows cascade by 20 pixels per open reading, e.g. a counter of 2 places the window
        // at (40, 40).
        frame.setLocation(numOpenReadings * 20, numOpenReadings * 20);

        // The class is looked up once and cached in stringTableClass; the icon name from
        // Main.st.tinyIconName() is resolved as a resource relative to that class.
        frame.setFrameIcon(new ImageIcon((stringTableClass == null ? (stringTableClass = classForName("com.weltatix.oem.StringTable")) : stringTableClass).getResource(Main.st.tinyIconName())));

        //cascade new frames, wrapping around after a few
        numOpenReadings++;
        // The counter resets to 0 once it passes 6, so offsets cycle through seven positions from
        // 0 to 120 pixels.
        if(numOpenReadings > 6)
            numOpenReadings = 0;

        //add this reading to the list of open reading
        grid.openLocs.addElement(this);

        // The window is shown before it is returned; actionPerformed then adds it to the desktop.
        frame.setVisible(true);
        frame.addInternalFrameListener(this);
        return frame;
    }

    /**
     * Toggles between reusing and creating: membership in grid.openLocs decides whether the
     * existing frame is brought forward or a new one is built.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(grid.openLocs.contains(this))
            frame.moveToFront();
        else
        {
            ReadingFrameDfx8Thick reading = (ReadingFrameDfx8Thick)createFrame();
            // Index 0 puts the new frame in front of the others in its desktop layer.
            grid.getDesktopPane().add(reading, 0);
        }
    }

    /**
     * Length is clicks × 1e-8 × velocity, halved, then scaled by 25.4 when metric; e.g. 500000
     * clicks at velocity 0.2 gives 0.005 × 0.2 ÷ 2 = 0.0005, or 0.0127 when metric, before
     * formatting.
     */
    public String convertClicksToLength(long clicks)
    {
        double converted=0;

        if(Main.isMetric)
            converted = (clicks * 1e-8 * 25.4 * systemVelocity)/2.0;
        else
            converted = (clicks * 1e-8 * systemVelocity)/2.0;

        return Main.formatLength(converted);
    }

    /**
     * Always returns the positive-polarity resource text, whatever the reading holds.
     */
    public String polarityType()
    {
        return Main.res.getString("STAT_Pos");
    }

    /**
     * Removing the reading here makes the next actionPerformed build a fresh window instead of
     * trying to bring forward the closed one.
     */
    public void internalFrameClosing(InternalFrameEvent e)
    {
        grid.openLocs.remove(this);     //remove this reading from the list of open readings
    }

    /**
     * The other frame events need no handling.
     */
    public void internalFrameClosed(InternalFrameEvent e)   {}
    public void internalFrameOpened(InternalFrameEvent e)   {}
    public void internalFrameIconified(InternalFrameEvent e)    {}
    public void internalFrameDeiconified(InternalFrameEvent e)  {}
    public void internalFrameActivated(InternalFrameEvent e)    {}
    public void internalFrameDeactivated(InternalFrameEvent e)  {}

  /**
   * Returns "" when index is past grid.dataYEnd or the first ID is empty; otherwise it steps the
   * first ID index times, so index 0 returns the first ID and "A1" with index 2 gives "A3". If a
   * step fails, the last valid ID is kept and returned.
   */
  public static String getThisID(int index, GridDfx grid)
  {
      String nxtId="";
      String thisId="";

      if(grid.dataYEnd < index || grid.logFirstID.equals(""))
          return "";

      thisId = new String(grid.logFirstID);

      for(int i = 0; i < index; i++)
      {
          nxtId = incAddress(thisId);
          if(!nxtId.equals(""))
            thisId = new String(nxtId);
      }
      return thisId;
  }

  /**
   * Increments an ID like an odometer on its rightmost character: digits wrap 9 to 0 and uppercase
   * letters wrap Z to A, carrying to the left, so "A9" becomes "B0". The result is "" on a carry
   * past the leftmost character ("Z9") or when it reaches any character that is not a digit or an
   * uppercase letter, including lowercase. An empty input also gives "".
   */
  public static String incAddress(String address)
  {
      int i;
      char ch;
      boolean ret = true;
      boolean done = false;
      char bot;
      char top;

      char[] sa = address.toCharArray();

      if(sa.length != 0)
      {
        i = sa.length-1;
        ch = sa[i];
        done = false;
      }
      else
      {
        i = -1;
        ch = ' ';
        done = true;
      }

      // Stops once a character is incremented without a carry, or when ret turns false.
      while (done == false && i >= 0 && ret == true)
      {
          if (ch >= '0' && ch <= '9')
          {
              bot = '0';
              top = '9';
          }
          else if (ch >= 'A' && ch <= 'Z')
          {
              bot = 'A';
              top = 'Z';
          }
          else
          {
              bot = 'a';
              top = 'z';
              // Any other character ends the loop with failure; the lowercase bounds are never
              // used, because ret is already false.
              ret = false;
          }

          if(ret == true)
          {
           if ( ch < top )
           {
              ch++;
              sa[i] = ch;
              done = true;
           }
           else
           {
              // On a carry, the character is reset to the bottom of its own range before the loop
              // moves to the character on its left.
              sa[i] = bot;
              if (i > 0)
              {
                 i--;
                 ch = sa[i];
              }
              else
              {
                 // A carry out of the leftmost character means the ID cannot grow within its
                 // length.
                 ret = false;
              }
           }
         }
      }

        if(ret == true)
            return String.valueOf(sa);
        else
            return "";
  }

    // loads a class by name, turning a missing class into an error
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds the class used for the frame icon lookup; it stays null until createFrame first needs
     * it.
     */
    static Class stringTableClass;
}
