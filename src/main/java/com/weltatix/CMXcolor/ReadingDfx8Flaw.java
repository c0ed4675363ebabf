/*
 * Holds one flaw reading for a grid location and shows it three ways: as a CSV block, as short
 * value strings for grid cells and statistics, and as a Swing internal window. The reading's mode
 * flags choose what is shown, checked in the order DAC, then AWS, then DGS, then plain full-screen
 * height. TCG only changes the curve table and the extra tab. The grid's openLocs list is shared
 * state: createFrame adds the reading to it, internalFrameClosing removes it, and actionPerformed
 * checks it to either raise the open window or build a new one.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;
import com.weltatix.oem.StringTable;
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
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Each reading acts as its own click handler and as the listener for the window it opens, so one
 * object owns at most one live frame at a time.
 */
public class ReadingDfx8Flaw extends ReadingDfx8 implements ActionListener, InternalFrameListener
   {
   public static final int NUM_CORRECT_PTS = 16;
   /**
    * Set by createFrame and replaced on each new open from actionPerformed. It is only meaningful
    * while the reading is in grid.openLocs.
    */
   public ReadingFrameDfx8Flaw frame;
   public Dfx8FlawWavePanel wavePanel;

   /**
    * Stays null unless the reading is in DAC, TCG or DGS mode. createFrame checks it for null to
    * decide the frame height.
    */
   public JTabbedPane tabPanel;
   public JPanel DACpanel;
   public JPanel TCGpanel;
   public JPanel DGSpanel;


	/**
	 * Codes for graphCoreCurve, turned into text by DACdrawMode.
	 */
	public static final int CURVE_DISABLED     = 0;
   public static final int DAC_CURVE_MAIN     = 1;
   public static final int DAC_CURVE_2DB      = 2;
   public static final int DAC_CURVE_6DB      = 3;
   public static final int DAC_CURVE_10DB     = 4;
   public static final int DAC_CURVE_6DB12DB  = 5;
   public static final int DAC_CURVE_6DB14DB  = 6;
   public static final int DAC_CURVE_2DB6DB10DB = 7;


   /**
    * One decimal place, used by indicationRating. For example, 12.36 becomes "12.4".
    */
   static DecimalFormat irFormat = new DecimalFormat("0.0");

   /**
    * Fills the reading from the binary file through the inherited reader, for the given grid and
    * group.
    */
   public ReadingDfx8Flaw(BinaryFile b, GridDfx8 g, int group) throws Exception
      {
      getReadingDfx8(b, g, group);
      }

   /**
    * Builds an empty placeholder. With isDeleted set, readingValue returns an empty string for it.
    */
   public ReadingDfx8Flaw(GridDfx8 g, int group)
      {
      grid = g;
      isDeleted = true;
      }


   /**
    * Writes label/value rows in a fixed order: the grid and location, the main value, the setup
    * values, the optional gate, trig and AWS blocks, the DAC or TCG curve table, and then every
    * waveform sample. It closes the writer when done.
    */
   public void writeCsv(FileOutputStream out)
      {
      String l1, l2;
      DecimalFormat myformat;
      myformat = new DecimalFormat("#0.000");

		Csv csv = new Csv();
      csv.setOutFile(out);

      csv.writeString(Main.res.getString("LB_Grid")); csv.writeString(grid.nameLog);
   	csv.nextLine();
      csv.writeString(Main.res.getString("LB_Loc")); csv.writeString(location);
   	csv.nextLine();


      // GENERAL INFO:
      l1 = l2 = null;

      // The main value row uses the same mode order as readingValue. Passing true makes
      // readingValue return the number even when the grid is showing some other quantity.
      if( 0 != useDAC )
         {
         switch( graphMeasDisp )
            {
            case 0:  l1 = "DAC FSH: ";     l2 = this.readingValue(true); break;
            case 2:  l1 = "dB DAC:";       l2 = this.readingValue(true); break;
            case 1:  l1 = "Percent DAC:";  l2 = this.readingValue(true); break;
            default: l1 = "";              l2 = this.readingValue(true); break;
            }
         }
      else if( useAWS != 0 )
         {
         l1 = "AWS IR:";
         l2 = this.readingValue(true);
         }
      else if( 0 != useDGS )
         {
         // In DGS mode, val2disp 0 writes full-screen height. Any other selection writes the ERS
         // value rounded to two places, or "---" when the -1000000.0 marker is stored.
         switch( grid.val2disp)
            {
            default:
               l1 = "DGS: ";
               l2 = awsIR_or_DgsERS != -1000000.0 ?
                  this.dgs_ers( Math.round(awsIR_or_DgsERS * 100.0) / 100.0) : "---";
               break;

            case 0:
               l1 = "DGS FSH: ";
               l2 = this.fsh(fullScreen);
               break;
            }
         }
      else
         {
         l1 = "FSH: ";
         l2 = this.readingValue(true);
         }
      csv.writeString(l1); csv.writeString(l2);
      csv.nextLine();

      csv.writeString("Detect Mode:");    csv.writeString( SetupDfx8.detectMode(detectMode) );
      csv.nextLine();

      csv.writeString("Display Mode:");   csv.writeString( SetupDfx8.ascanType(displayMode) );
      csv.nextLine();

      csv.writeString("Delay:");
      csv.nextLine();
      csv.writeString("Range:"); csv.writeString( SetMeasDfx8.convertZoomToLength( dispZoom , systemVelocity ) );
      csv.nextLine();
      csv.writeString("Pulse width:");    csv.writeString( SetupDfx8.pulseWidth(pulseWidth) );
      csv.nextLine();
      csv.writeString("Pulse Voltage:");  csv.writeString( SetupDfx8.voltage(pulserVolts) );
      csv.nextLine();
      csv.writeString("Filter frequency:");  csv.writeString( SetupDfx8.frequency(flawFrequency) );
   	csv.nextLine();
      csv.writeString("Probe Type:");  csv.writeString( SetupDfx8.probeType(isDualProbe) );
      csv.nextLine();
      csv.writeString("Velocity:");       csv.writeString( SetupDfx8.velocity(systemVelocity) );
   	csv.nextLine();
   	csv.writeString("Gain:");           csv.writeString( SetMeasDfx8.gainFlaw(gain) );
   	csv.nextLine();

      // A gate's rows are written only when more than one gate exists and that gate's alarm is
      // non-zero.
      if( (numGates>1) && gateOneAlrm != 0 )
         {
         csv.writeString("Gate 1 Start:");  csv.writeString( SetMeasDfx8.convertClicksToLength( startTimeG1, systemVelocity , probeDelay) );
         csv.nextLine();
         csv.writeString("   Width:");      csv.writeString( SetMeasDfx8.convertWidthToLength( widthTimeG1, systemVelocity ) );
      	csv.nextLine();
      	csv.writeString("   Threshold:");  csv.writeString( SetupDfx8.thresholdFlaw(thresholdG1) );
      	csv.nextLine();
         }
      if( (numGates>1) && gateTwoAlrm != 0 )
         {
         csv.writeString("Gate 2 Start:");  csv.writeString( SetMeasDfx8.convertClicksToLength( startTimeG2, systemVelocity, probeDelay ) );
         csv.nextLine();
         csv.writeString("   Width:");      csv.writeString( SetMeasDfx8.convertWidthToLength( widthTimeG2, systemVelocity ) );
      	csv.nextLine();
      	csv.writeString("   Threshold:");  csv.writeString( SetupDfx8.thresholdFlaw(thresholdG2) );
      	csv.nextLine();
         }
   	if( useTRIG )
         {
         csv.writeString("Trig Mode ON");
      	csv.nextLine();
         csv.writeString("   Angle:"); csv.writeString( SetupDfx8.angle(trigAngle) );
      	csv.nextLine();
         csv.writeString("   Thick:"); csv.writeString( Main.formatLabel(trigThickness) );
         csv.nextLine();
         csv.writeString("   Diameter:"); csv.writeString( Main.formatLabel(trigDiameter) );
         csv.nextLine();
         csv.writeString("   X-Offset:"); csv.writeString( Main.formatLabel(trigXoffset) );
         csv.nextLine();
         csv.writeString("   Path:"); csv.writeString( myformat.format(dispThickness) );
         csv.nextLine();
         csv.writeString("   Surface:"); csv.writeString( myformat.format(b_StartSurface) );
         csv.nextLine();
         csv.writeString("   Depth:"); csv.writeString( myformat.format(b_WidthDepth) );
         csv.nextLine();
      	}

   	if( useAWS != 0 )
         {
         csv.writeString("AWS Mode ON");
         csv.nextLine();
         csv.writeString("   Indication Level:"); csv.writeString( Main.formatLabel(indicationLevel) );
         csv.nextLine();
         csv.writeString("   Indication Rating:"); csv.writeString( Main.formatLabel(awsIR_or_DgsERS) );
         csv.nextLine();
         csv.writeString("   Atten. Factor:"); csv.writeString( Main.formatLabel(attenuationFactor) );
      	csv.nextLine();
         csv.writeString("   Sound Path:"); csv.writeString( Main.formatLabel(dispThickness) );
         csv.nextLine();
         }


      // DAC CURVE
   	if( 0 != this.useDAC )
         {
         csv.writeString("DAC Mode is ON:");
         csv.writeString("DAC curves:");     csv.writeString( DACdrawMode(graphCoreCurve) );
         csv.nextLine();
         csv.writeString("DAC X VAL");       csv.writeString("DAC Y VAL");
         csv.nextLine();
         for( int i = 0; i < numCorrectPts; i++ )
            {
            csv.writeString( SetMeasDfx8.convertClicksToLength( adjustPX[i],  systemVelocity, probeDelay ) );
            csv.writeString( SetupDfx8.thresholdFlaw( adjustPY[i] + 127 ) );
            csv.nextLine();
            }

         }
      else if( this.useTCG )
         {
         csv.writeString("TCG Mode is ON");
      		csv.nextLine();
         csv.writeString("TCG X VAL");       csv.writeString("TCG Y VAL");
         csv.nextLine();
         for( int i = 0; i < numCorrectPts; i++ )
            {
            csv.writeString( SetMeasDfx8.convertClicksToLength( adjustPX[i],  systemVelocity, probeDelay ) );
            // The TCG table formats its Y column as gain, where the DAC table formats it as a
            // threshold.
            csv.writeString( SetMeasDfx8.gainFlaw( adjustPY[i] + 127 ) );
            csv.nextLine();
            }
         }
         
      csv.writeString( "Waveform Data" );
     	csv.nextLine();
     	// Writes one row per stored sample: the sample index and then the amplitude that the
     	// switch below derives for the display mode.
     	for( int i=0; i<minWaveData.length; i++ )
      	{
         int amplitude = 0;
         if( displayMode == 1 ) amplitude = 128 - minWaveData[i];
         
         if( displayMode == 0 ) amplitude = 256 - minWaveData[i];
         else amplitude = minWaveData[i] - 128;
          
         
         // amplitude for the display mode, clamped to 0..128 except for mode 0
         switch( displayMode )
             {
            // Modes 1 and 2 each keep one side of the 128 midline, clamped to 0..128. A sample of
            // 100 gives 0 in mode 1 and 28 in mode 2.
            case 2:
               amplitude = 128 - minWaveData[i];
               if( amplitude<0) amplitude=0;
               else if( amplitude > 128 ) amplitude = 128;
               break;
               case 1:
               amplitude = minWaveData[i] - 128;
               if( amplitude<0) amplitude=0;
               else if( amplitude > 128 ) amplitude = 128;
               break;
               // Mode 0 is not clamped. A sample of 200 gives -72.
               case 0:
               amplitude = 128 - minWaveData[i];
               break;
               // Mode 3 keeps the larger distance from the midline in either direction. A sample
               // of 100 gives 28, and a sample of 200 gives 72.
               case 3:
               int up = minWaveData[i] - 128;
               int down = 128 - minWaveData[i];
               amplitude = (up>down) ? up : down;
               if( amplitude<0) amplitude=0;
               else if( amplitude > 128 ) amplitude = 128;
               break;
             }         
             
         
         csv.writeString( String.valueOf( i ) );
         csv.writeString( String.valueOf( amplitude ) );
         csv.nextLine();
     		}
     	csv.close();
      }

   /**
    * Passes the binary file and the index unchanged to the inherited output method.
    */
   public void outputReading(BinaryFile b, int index) throws Exception
		{
		this.outpuDfx8Reading(b, index);
		}

	/**
	 * Returns the text for the active mode's main value. It gives an empty string for a deleted
	 * reading and "OBST" when dispThickness holds the -10000 marker. When dacSTAT is false, the
	 * DAC, AWS and plain branches return the value only if grid.val2disp selects that quantity,
	 * and "---" otherwise. The DGS branch ignores dacSTAT.
	 */
	public String readingValue(boolean dacSTAT)
		{
		String whichVal = "";
      if( isDeleted ) return whichVal;
      if( this.dispThickness == -10000 )
         return "OBST";

      if( 0 != this.useDAC )
         {
         switch( graphMeasDisp )
            {
            case 0:
               if( (dacSTAT == true) || grid.val2disp == 0 )
                  whichVal = fsh(this.fullScreen);
               else
                  whichVal = "---";
               break;
            case 1:
               if( (dacSTAT == true) || grid.val2disp == 1 )
                  whichVal = fsh(this.curvePercent);
               else
                  whichVal = "---";
               break;
            // When AWS is also on, the dB slot shows the indication rating to one decimal.
            // Otherwise it shows the curve dB truncated to an integer.
            case 2:
               if( (dacSTAT == true) || grid.val2disp == 2 )
                  whichVal = this.useAWS != 0 ?
                  this.nowIR(this.awsIR_or_DgsERS) : dB(this.curveDB);
               else
            		whichVal = "---";
               break;
            default:
            whichVal = "---";
            }
         }
      else
      if( 0 != useAWS )
         {
         if( (dacSTAT == true) || grid.val2disp == 4 )
            whichVal = indicationRating(awsIR_or_DgsERS);
         else
            whichVal = "---";
         }
      else if( this.useDGS != 0 )
         {
         switch( grid.val2disp )
            {
            case 0:
               whichVal = fsh(this.fullScreen);
               break;
            case 1:
            case 2:
               whichVal = "---";
               break;
            // Rounds to two decimals before formatting: 1.23456 gives "1.23 ERS". The -1000000.0
            // marker gives "---".
            case 3:  whichVal = awsIR_or_DgsERS != -1000000.0 ?
               this.dgs_ers( Math.round(awsIR_or_DgsERS * 100.0) / 100.0) :
               "---";
               break;
            default:
               whichVal = "---";
               break;
            }
         }
      else
         {
         if( (dacSTAT == true) || grid.val2disp == 0  )
            whichVal = fsh(this.fullScreen);
         else
            whichVal = "---";
         }
		return whichVal;
		}


   /**
    * Returns the number to include in statistics, or -6E38 when this reading's mode does not match
    * the quantity the grid is showing. A DAC reading with graphMeasDisp 1 counts only when
    * val2disp is 1. Any reading that is neither DAC nor AWS, DGS included, uses the last branch
    * and counts fullScreen only when val2disp is 0.
    */
   public double value4Stats()
      {
      double returnValue = -6E38;
      if( 0 != this.useDAC )
         {
         switch( this.graphMeasDisp )
            {
            case 0:
               if( grid.val2disp == 0 )
                  returnValue = this.fullScreen;
               break;
            case 2:
               if( grid.val2disp == 2 )
                  returnValue = this.curveDB;
               break;
            case 1:
               if( grid.val2disp == 1 )
                  returnValue = this.curvePercent;
               break;
            }
         }
      else
      if( 0 != useAWS )
         {
         returnValue = grid.val2disp == 4 ? this.awsIR_or_DgsERS : -6E38;
         }
      else // normal mode
         {
         if( grid.val2disp == 0 )
            returnValue = this.fullScreen;
         }
      return returnValue;
      }

   public static String indicationRating(double val)
      {
      // Uses the shared one-decimal format, so 7.05 and 7.0 both keep one decimal place.
      return new StringBuffer().append( irFormat.format(val) ).append(" dB").toString();
      }

   /**
    * The int cast truncates toward zero: -3.7 gives "-3 dB" and 3.7 gives "3 dB".
    */
   public static String dB(double val)
		{
      return new StringBuffer().append( String.valueOf( (int) val) ).append(" dB").toString();
		}

   /**
    * Writes the full double text with no rounding, so 12.3 gives "12.3 dB".
    */
   public static String dBF(double val)
		{
      return new StringBuffer().append( String.valueOf( val) ).append(" dB").toString();
		}

   /**
    * Truncates to an integer percentage: 99.9 gives "99 %".
    */
   public static String fsh(double val)
		{
      return new StringBuffer().append( String.valueOf( (int)val ) ).append(" %").toString();
		}


   /**
    * Uses the plain double text, so callers round first. 1.5 gives "1.5 ERS".
    */
   public static String dgs_ers(double val)
		{
      return new StringBuffer().append( String.valueOf( val ) ).append(" ERS").toString();
		}

   /**
    * Rounds to one decimal through a long: 12.345 × 10 = 123.45, which rounds to 123, and 123 /
    * 10.0 gives "12.3 dB".
    */
   public static String nowIR(double val)
		{
      return dBF( Math.round(val * 10) / 10.0  );
      }

   /**
    * Divides by 96: 192 clicks gives 2.0.
    */
   double clickToTime(double val)
   {
   return val/96.0;
   }

   /**
    * Only the six single- and double-curve codes listed below have labels. Any value not matched,
    * including CURVE_DISABLED, returns "error".
    */
   public static String DACdrawMode(int val)
      {
      switch( val )
         {
         case DAC_CURVE_MAIN:   return "DAC";
         case DAC_CURVE_2DB:    return "-2 DB";
         case DAC_CURVE_6DB:    return "-6 DB";
         case DAC_CURVE_10DB:   return "-10 DB";
         case DAC_CURVE_6DB12DB:   return "-6 / -12 DB";
         case DAC_CURVE_6DB14DB:   return "-6 / -14 DB";
         }
      return "error";
      }
      
      
	/**
	 * Builds the reading's window with absolute layout. The grid name and the wave panel go at the
	 * top, a large bold main value sits at y 205, and then one 12-pixel row per setup value
	 * follows from y 240 down. In DAC, TCG or DGS mode the main panel becomes the "Normal" tab of
	 * a bottom-tabbed pane, with a second tab for the curve table. The method also positions and
	 * registers the frame.
	 */
	private JInternalFrame createFrame()
		{
      int y = 0;
      int yInc = 12;
      int barX = 120;
		String  title="", value="";

      JLabel data = new JLabel();

		wavePanel = new Dfx8FlawWavePanel(this);
		wavePanel.setBorder( BorderFactory.createEtchedBorder() );
		frame = new ReadingFrameDfx8Flaw(this, new StringBuffer().append( Main.res.getString("LB_Loc") ).append(location).toString()
                                        , false, true, false, true);
		JPanel mainPanel = new JPanel();
      if( 0 != this.useDAC )
         {
      	tabPanel = new JTabbedPane(SwingConstants.BOTTOM);
      	tabPanel.addTab("Normal", mainPanel);
         DACpanel = new JPanel();
         DACpanel.setLayout(null);
         tabPanel.addTab( "DAC", DACpanel );
         frame.getContentPane().add(tabPanel);
         }
      else if( this.useTCG )
         {
      	tabPanel = new JTabbedPane(SwingConstants.BOTTOM);
      	tabPanel.addTab("Normal", mainPanel);
         TCGpanel = new JPanel();
         TCGpanel.setLayout(null);
         tabPanel.addTab( "TCG", TCGpanel );
         frame.getContentPane().add(tabPanel);
         }
      else if( 0 != this.useDGS )
         {
      	tabPanel = new JTabbedPane(SwingConstants.BOTTOM);
      	tabPanel.addTab("Normal", mainPanel);
         DGSpanel = new JPanel();
         DGSpanel.setLayout(null);
         tabPanel.addTab( "DGS", DGSpanel );
         frame.getContentPane().add(tabPanel);
         }
      else
      	frame.getContentPane().add(mainPanel);

		frame.setTitle( new StringBuffer().append( Main.res.getString("LB_Loc") ).append(location).toString() );
		frame.setResizable( true );

		mainPanel.setLayout(null);
		mainPanel.add(wavePanel);


   	JLabel promptLabel = new JLabel( Main.res.getString("LB_Grid") );
   	promptLabel.setBounds(20, 0, 150, 20);
      mainPanel.add(promptLabel);
   	promptLabel = new JLabel( grid.nameLog ); promptLabel.setBounds(20, 14, 250, 20);
      mainPanel.add(promptLabel);


      // In DAC mode only graphMeasDisp values 0 to 2 set a title. Any other value leaves the title
      // and value empty.
      if( 0 != this.useDAC )
         {
         switch( this.graphMeasDisp )
            {
            case 0: title="FSH: ";value=this.fsh(this.fullScreen); break;
            case 1: title="DAC: ";value=this.fsh(this.curvePercent); break;
            case 2: title="DAC: ";value=this.dB(this.curveDB); break;
            }
         }
      else
      if( this.useAWS != 0 )
         { title="AWS IR:";value=this.nowIR(this.awsIR_or_DgsERS); }
      else
      if( this.useDGS != 0 )
         {
         switch( grid.val2disp )
            {
            case 0: title="FSH: ";value=this.fsh(this.fullScreen);
               break;
            default:
                  title="DGS: ";
                  value= awsIR_or_DgsERS != -1000000.0 ?
                  this.dgs_ers(  Math.round( this.awsIR_or_DgsERS * 100.0) / 100.0 ) : "---";
                  break;
            }
         }
      else
         { title="FSH: ";value=this.fsh(this.fullScreen); }
   	data.setText( new StringBuffer().append(title).append(value).toString() );
   	data.setBounds(20, 205, 250, 40);
      data.setFont( new Font("SansSerif", Font.BOLD, 18) );
   	mainPanel.add(data);
   	

      y=240;
   	promptLabel = new JLabel("Detect Mode:");
      JLabel
         valueLabel = new JLabel(SetupDfx8.detectMode(this.detectMode));
   	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
   	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
   	promptLabel = new JLabel("Display Mode:");
      valueLabel = new JLabel(SetupDfx8.ascanType(this.displayMode));
      y+=yInc;
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
   	// the delay label is positioned but not shown
   	promptLabel = new JLabel("Delay:");
      y+=yInc;
      	promptLabel.setBounds(20, y, 150, 20);
   	promptLabel = new JLabel("Range:");
      y+=yInc;
      // Rounds the range to four decimals: 1.234567 × 10000 = 12345.67, which rounds to 12346,
      // which shows as 1.2346.
      double
      	scaledRange = (SetWidth_Extract()*10000),
      	roundedRange = Math.round(scaledRange);
      valueLabel = new JLabel( Double.toString(roundedRange/ 10000) );
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
   	promptLabel = new JLabel("Pulse width:");
      y+=yInc;
      	valueLabel = new JLabel(SetupDfx8.pulseWidth(this.pulseWidth));
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
   	promptLabel = new JLabel("Pulse Voltage:");
      y+=yInc;
      	valueLabel = new JLabel( SetupDfx8.voltage(this.pulserVolts) );
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
   	promptLabel = new JLabel("Filter frequency:");
      y+=yInc;
      	valueLabel = new JLabel( SetupDfx8.frequency(this.flawFrequency ) );
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);

   	promptLabel = new JLabel("Probe Type:");
      y+=yInc;
      	valueLabel = new JLabel(SetupDfx8.probeType(this.isDualProbe));
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
   	promptLabel = new JLabel("Velocity:");
      y+=yInc;
      	valueLabel = new JLabel(SetupDfx8.velocity(systemVelocity));
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
   	promptLabel = new JLabel("Gain:");
      y+=yInc;
      	valueLabel = new JLabel(SetMeasDfx8.gainFlaw(this.gain));
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);

  		// y here tracks the next free row on the main tab. The frame height is derived from it at
  		// the end, so every added row must advance it.
  		y+=yInc;
   	if( (numGates>1) && 0 != gateOneAlrm )
         {
      	promptLabel = new JLabel("Gate 1 Start:");
         	valueLabel = new JLabel( SetMeasDfx8.convertClicksToLength( startTimeG1, systemVelocity , probeDelay) );
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      		y+=yInc;
      	promptLabel = new JLabel("   Width:");
         	valueLabel = new JLabel(SetMeasDfx8.convertWidthToLength(this.widthTimeG1, systemVelocity));
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      		y+=yInc;
         }
   	promptLabel = new JLabel("   Threshold:");
      	valueLabel = new JLabel(SetupDfx8.thresholdFlaw(this.thresholdG1));
      	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
      	mainPanel.add(promptLabel); mainPanel.add(valueLabel);

  		y+=yInc;
      if( numGates>1)
         {
      	promptLabel = new JLabel("Gate 2 Start:");
         	valueLabel = new JLabel( SetMeasDfx8.convertClicksToLength( startTimeG2, systemVelocity, probeDelay ) );
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      		y+=yInc;
      	promptLabel = new JLabel("   Width:");
         	valueLabel = new JLabel(SetMeasDfx8.convertWidthToLength(this.widthTimeG2, systemVelocity));
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      		y+=yInc;
      	promptLabel = new JLabel("   Threshold:");
         	valueLabel = new JLabel(SetupDfx8.thresholdFlaw(this.thresholdG2));
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
     		y+=yInc;
         }
   	if( this.useTRIG )
         {
         // Three fixed decimals, so 0.5 shows as "0.500".
         DecimalFormat myformat = new DecimalFormat("#0.000");
         promptLabel = new JLabel("Trig Mode ON");
         	promptLabel.setBounds(20, y, 150, 20); mainPanel.add(promptLabel);
      	promptLabel = new JLabel("   Angle:");
         	valueLabel = new JLabel( SetupDfx8.angle(this.trigAngle) );
      		y+=yInc;
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   Thick:");
         	valueLabel = new JLabel(Main.formatLabel(this.trigThickness) );
      		y+=yInc;
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   Diameter:");
         	valueLabel = new JLabel(Main.formatLabel(this.trigDiameter) );
      		y+=yInc;
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   X-Offset:");
         	valueLabel = new JLabel(Main.formatLabel(this.trigXoffset) );
      		y+=yInc;
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   Path:");
         	valueLabel = new JLabel( myformat.format(this.dispThickness) );
      		y+=yInc;
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   Surface:");
         	valueLabel = new JLabel( myformat.format(this.b_StartSurface) );
     		y+=yInc;
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   Depth:");
         	valueLabel = new JLabel( myformat.format(this.b_WidthDepth) );
      		y+=yInc;
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	y+=yInc;
          }

   	if( useAWS != 0 )
         {
         promptLabel = new JLabel("AWS Mode ON");
         	promptLabel.setBounds(20, y, 150, 20); mainPanel.add(promptLabel);
      	promptLabel = new JLabel("   Indication Level:");
      		y+=yInc;
         	valueLabel = new JLabel(Main.formatLabel( this.indicationLevel) );
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   Indication Rating:");
      		y+=yInc;
         	valueLabel = new JLabel(Main.formatLabel(this.awsIR_or_DgsERS) );
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   Atten. Factor:");
      		y+=yInc;
         	valueLabel = new JLabel( Main.formatLabel( this.attenuationFactor) );
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	promptLabel = new JLabel("   Sound Path:");
      		y+=yInc;
         	valueLabel = new JLabel( Main.formatLabel( this.dispThickness) );
         	promptLabel.setBounds(20, y, 150, 20); valueLabel.setBounds(barX, y, 150, 20);
         	mainPanel.add(promptLabel); mainPanel.add(valueLabel);
      	y+=yInc;
         }
   	if( 0 != this.useDAC )
   		{
   	   promptLabel = new JLabel("DAC Mode is ON:");
   	   	promptLabel.setBounds(20, y, 150, 20); mainPanel.add(promptLabel);
         y += yInc;
         // rows on the curve tab have their own vertical position
         int tabY = 190;
   	   promptLabel = new JLabel("DAC curves:");
         valueLabel = new JLabel( this.DACdrawMode(this.graphCoreCurve) );
         	promptLabel.setBounds(20, tabY, 150, 20); valueLabel.setBounds(barX, tabY, 150, 20);
         	DACpanel.add(promptLabel); DACpanel.add(valueLabel);
         tabY+=yInc*2;
   	   promptLabel = new JLabel("DAC X VAL");
         valueLabel = new JLabel( "DAC Y VAL");
         	promptLabel.setBounds(20, tabY, 150, 20); valueLabel.setBounds(barX, tabY, 150, 20);
         	DACpanel.add(promptLabel); DACpanel.add(valueLabel);
         tabY+=yInc;
   	   // Lists one X/Y pair per correction point, with X converted to a length and Y shifted by
   	   // 127 as in the CSV table.
   	   for( int i = 0; i < this.numCorrectPts; i++ )
            {
   	      promptLabel = new JLabel( SetMeasDfx8.convertClicksToLength( this.adjustPX[i],  systemVelocity, probeDelay ) );
            valueLabel = new JLabel( SetupDfx8.thresholdFlaw( adjustPY[i] + 127 ) );
            	promptLabel.setBounds(20, tabY, 150, 20); valueLabel.setBounds(barX, tabY, 150, 20);
            	DACpanel.add(promptLabel); DACpanel.add(valueLabel);
            	tabY+=yInc;
            }
         }
     	else if( this.useTCG )
   	   {
         // Unlike DAC and DGS, the TCG header row starts the tab at 190 with no curve-name row and
         // no double step.
         int tabY = 190;
   	   promptLabel = new JLabel("TCG Mode is ON");
   	   	promptLabel.setBounds(20, y, 150, 20); mainPanel.add(promptLabel);
         y += yInc;
         promptLabel = new JLabel("TCG X VAL");
         valueLabel = new JLabel( "TCG Y VAL");
         	promptLabel.setBounds(20, tabY, 150, 20); valueLabel.setBounds(barX, tabY, 150, 20);
         	TCGpanel.add(promptLabel); TCGpanel.add(valueLabel);
         tabY+=yInc;
   	   for( int i = 0; i < this.numCorrectPts; i++ )
            {
            promptLabel = new JLabel( SetMeasDfx8.convertClicksToLength( adjustPX[i], systemVelocity, probeDelay ) );
            valueLabel = new JLabel( SetMeasDfx8.gainFlaw( adjustPY[i] + 127 ) );
            	promptLabel.setBounds(20, tabY, 150, 20); valueLabel.setBounds(barX, tabY, 150, 20);
            	TCGpanel.add(promptLabel); TCGpanel.add(valueLabel);
            	tabY+=yInc;
            }
   	   }
   	else if( 0 != useDGS )
       {
   	   promptLabel = new JLabel("DGS Mode is ON:");
   	   	promptLabel.setBounds(20, y, 150, 20); mainPanel.add(promptLabel);
         y += yInc;
         int tabY = 190;
   	   promptLabel = new JLabel("DGS curves:");
         valueLabel = new JLabel( "DGS" );
         	promptLabel.setBounds(20, tabY, 150, 20); valueLabel.setBounds(barX, tabY, 150, 20);
         	DGSpanel.add(promptLabel); DGSpanel.add(valueLabel);
         tabY+=yInc*2;
   	   promptLabel = new JLabel("DGS X VAL");
         valueLabel = new JLabel( "DGS Y VAL");
         	promptLabel.setBounds(20, tabY, 150, 20); valueLabel.setBounds(barX, tabY, 150, 20);
         	DGSpanel.add(promptLabel); DGSpanel.add(valueLabel);
         tabY+=yInc;
   	   // The DGS table lists one fewer point than the DAC and TCG tables, stopping at
   	   // numCorrectPts - 1.
   	   for( int i = 0; i < this.numCorrectPts-1; i++ )
            {
            promptLabel = new JLabel( SetMeasDfx8.convertClicksToLength( adjustPX[i],  systemVelocity, probeDelay ) );
               valueLabel = new JLabel( SetupDfx8.thresholdFlaw( adjustPY[i] + 127 ) );
            	promptLabel.setBounds(20, tabY, 150, 20); valueLabel.setBounds(barX, tabY, 150, 20);
            	DGSpanel.add(promptLabel); DGSpanel.add(valueLabel);
            	tabY+=yInc;
            }

         }
		wavePanel.setBounds(10, 40, 250, 170);
		// The tabbed pane's tab strip needs 25 more pixels of height than a bare panel.
		if( null != tabPanel )
			frame.setSize(280, y+70 );
		else
			frame.setSize(280, y+45 );
      // Cascades new windows 20 pixels apart. The counter wraps to 0 after 6, so offsets range
      // from 0 to 120.
      frame.setLocation(numOpenReadings * 20, numOpenReadings * 20);
      frame.setFrameIcon(new ImageIcon( StringTable.class.getResource( Main.st.tinyIconName() )) );

      // cascade new reading windows, wrapping after a few
    	numOpenReadings++;
   	if( numOpenReadings > 6 )
   		numOpenReadings = 0;
      // Registering here, before the frame is shown, is what makes a second click on the same
      // location raise this window instead of building another.
      grid.openLocs.addElement(this);
      frame.setVisible(true);
      frame.addInternalFrameListener(this);

		return frame;
		}

   /**
    * Raises the window when it is already open. Otherwise it builds a new one, unless the reading
    * holds the -10000 thickness marker, in which case nothing opens. Adding at index 0 puts the
    * frame at the front of its desktop layer.
    */
   public void actionPerformed(ActionEvent e)
      {
    	if( grid.openLocs.contains( this ) )
         frame.moveToFront();
      else if( this.dispThickness != -10000 )
         {
          frame = (ReadingFrameDfx8Flaw)createFrame();
          grid.getDesktopPane().add(frame, 0);
         }
      }


   /**
    * Removing the reading here lets the next click build a fresh window. Without it,
    * actionPerformed would keep calling moveToFront on the closed frame.
    */
   public void internalFrameClosing(InternalFrameEvent e)
     {
      grid.openLocs.remove(this);
     }

   /**
    * Only closing affects openLocs, so the other frame events need no action.
    */
   public void internalFrameClosed(InternalFrameEvent e) {}
   public void internalFrameOpened(InternalFrameEvent e) {}
   public void internalFrameIconified(InternalFrameEvent e) {}
   public void internalFrameDeiconified(InternalFrameEvent e) {}
   public void internalFrameActivated(InternalFrameEvent e) {}
   public void internalFrameDeactivated(InternalFrameEvent e) {}

   }
