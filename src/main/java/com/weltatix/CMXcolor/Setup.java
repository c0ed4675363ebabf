/*
 * Shows one stored instrument setup in an internal window and writes edited values back into its
 * public fields. actionPerformed either brings the open window forward or calls buildFrame, which
 * fills a two-column grid of SetupLabel rows from the fields, adds one tab per SetMeasure panel,
 * registers the object in setupList.openSetups and listens for frame events. In engineering mode
 * (Main.st.isEng()) the rows are editable, and closing the window runs parse, which reads every
 * row back and disposes the frame only if all values parse. In the other mode closing just
 * disposes the frame. internalFrameClosed then removes the object from openSetups, so the next
 * action builds a fresh window.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class Setup
          implements ActionListener, InternalFrameListener 
{
   
   // static
   public static int     numOpenReadings = 0;
   
   /**
    * Twenty spaces appended by parse before it cuts text to 19 characters, so short entries come
    * out space-padded to a fixed width.
    */
   private  static String blanks   = "                    ";
   
   /**
    * After parse, name, note and nameProbe are upper-case and exactly 19 characters long, either
    * padded with spaces or truncated.
    */
   public   String       name;
   public   String       note;
   
   /**
    * Measurement mode codes stored in measMode; measType turns them into display text and has no
    * text for the last two.
    */
   public static final int PULSE_ECHO      = 0;
   public static final int PULSE_ECHO_COAT = 1;
   public static final int PULSE_ECHO_TEMP = 2;
   public static final int ECHO_ECHO       = 3;
   public static final int COATING_ONLY    = 4;
   public static final int ECHO_ECHO_VERIFY= 5;
   public static final int ECHO_ECHO_TCG   = 6;
   
   /**
    * Count of the measurement mode codes above, which run from 0 to 6.
    */
   public static final int NUM_MEAS_MODE   = 7;
   
   /**
    * Display mode codes stored in displayMode; ascanType turns them into resource strings.
    */
   public static final int NORMAL_RF       = 0;
   public static final int RECTIFIED_RF    = 1;
   public static final int BSCAN_RF        = 2;
   public static final int DIGITS_DISPLAY  = 3;
   
   public static final int NUM_DISP_MODES  = 4;

   // cmx fields
   protected int   flags;               
   /**
    * Instrument fields carried with the setup; of these, only measMode, displayMode and nameProbe
    * appear in the window.
    */
   public boolean isDeleted;  
   public int     measMode;
   public int     displayMode;
   public int     alarmOn;
   public boolean scanOn;
   public int     peakModeOff;
   public boolean isCustomMatl;
   public String  nameProbe;

   // not used
   public int  strangeMysteryFlag;
   int  canMeasureHow;
   
   // OEM fields
   public boolean     canPulseEcho;
   public boolean     canPulseEchoCoat;
   public boolean     canPulseEchoTemp;
   public boolean     canEchoEcho;

   // Setups can have up to seven sub measures
   public  static final int NUM_MEAS = 7;

   /**
    * The slots are not filled here; buildFrame and parse call into every one of the NUM_MEAS
    * entries, so all must be set beforehand.
    */
   public SetMeasure[]       setMeas = new SetMeasure[NUM_MEAS];
      
   // calibration fields
   public double      probeDelay;
   /**
    * Times are shown with timeFormat at five decimals; onePointCalLength is shown multiplied by
    * Main.factor, and parse divides the entered value by it again.
    */
   public double      onePointCalTime;
   public double      onePointCalLength;
   public double      twoPointCalTime;
   public double      twoPointCalLength;
   public double      systemVelocity;
   public double      probeZeroFudge;
   
   /**
    * Coating calibration values; coatVolocity is shown and read with the same velocity helpers as
    * systemVelocity.
    */
   public double      coatVolocity;
   public double      onePointCoatTime;
   public double      onePointCoatLength;
   public double      twoPointCoatTime;
   public double      twoPointCoatLength;

   // other parameters
   public int         materialType;
   public double      b_StartDelay;
   public double      b_DepthWidth;
   public double      lowLimit;
   public double      highLimit;

   /**
    * Zero-based; the window shows and accepts it one-based, so a stored 0 appears as 1.
    */
   public int         currProbeIndex;
   protected int                probeFlags;
   protected int                pulseWidth;

   // format stuff
   public static DecimalFormat  velFormat  = new DecimalFormat("0.0000");
   /**
    * Both formats are static and shared by every Setup; setupUnits replaces velFormat on each
    * buildFrame call according to Main.isMetric.
    */
   public static DecimalFormat  timeFormat = new DecimalFormat("0.00000");
   
   // where in the setup list am I
   public  int        index;         
   /**
    * Owning list: it supplies the list name in the title, the desktop pane, the openSetups
    * registry and rebuildFrame.
    */
   public  com.weltatix.cmx.SetupList  setupList;
   
   // who am I 
   public  SetupFrame frame;
   
   /**
    * Holds one tab per SetMeasure panel; parse selects each tab in turn.
    */
   private JTabbedPane tabbedPane;

   // significant parameters
   private SetupLabel setupNameLabel; 
   private SetupLabel noteLabel; 
   private SetupLabel measModeLabel;
   private SetupLabel displayModeLabel;
   private SetupLabel transducerLabel;

   // significant parameters - OEM specific
   private SetupLabel echoEchoLabel;
   /**
    * These rows, together with materialTypeLabel, probeDelayLabel and probeZeroLabel, are only
    * created in engineering mode and stay null otherwise, so parse can only succeed in that mode.
    */
   private SetupLabel tempCompLabel;
   private SetupLabel coatingLabel;
   private SetupLabel pulseEchoLabel;
   private SetupLabel probeDelayLabel;

   // significant calibration parameters
   private SetupLabel onePointCalTimeLabel;
   private SetupLabel onePointCalLenLabel;
   private SetupLabel twoPointCalTimeLabel;
   private SetupLabel twoPointCalLenLabel;
   private SetupLabel velocityLabel;
   private SetupLabel probeZeroLabel;

   private SetupLabel coatVelocityLabel;
   private SetupLabel onePointCoatTimeLabel;
   private SetupLabel onePointCoatLenLabel;
   private SetupLabel twoPointCoatTimeLabel;
   private SetupLabel twoPointCoatLenLabel;

   // not as significant parameters
   private SetupLabel materialTypeLabel;
   private SetupLabel bStartLabel;
   private SetupLabel bDepthLabel;
   private SetupLabel lowLimitLabel;
   private SetupLabel highLimitLabel;
   private SetupLabel probeIndexLabel;
   
   // ctor
   //
   public Setup()
   {
      super();
   }

   // build frame
   //
   public JInternalFrame buildFrame()
   {  
      // Builds and shows a fresh window on every call and rebinds every label field; setupList and
      // all setMeas entries must be set first.
      JPanel calPanel = new JPanel();
      
      tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
      tabbedPane.setBorder(new TitledBorder("Measure Parameters"));

      // create frame
      frame = newFrame(Main.res.getString( "LB_Setup" )  + (index + 1));
      // Replaces the title given to newFrame by adding the list name; index is zero-based, so the
      // first setup reads as 1.
      frame.setTitle(Main.res.getString( "LB_Setup" ) +(index + 1) +" : "+ setupList.name);
      
      JPanel content = (JPanel)frame.getContentPane();
                              
      frame.setResizable(true);
      
      content.setLayout(new BorderLayout());
      calPanel.setLayout(new GridLayout(0,2));
      calPanel.setBorder(new TitledBorder("Setup Parameters"));
      
      // setupUnits runs first so that velFormat matches the current unit system before the
      // velocity rows are formatted.
      setupUnits();
      calPanel.add(setupNameLabel         = new SetupLabel(Main.res.getString( "LB_Setup_Name" ), name ));
      calPanel.add(noteLabel              = new SetupLabel(Main.res.getString( "LB_Note" ),       note ));
      // Engineering mode shows the mode codes as raw numbers so that parse can read them back with
      // Integer.parseInt; otherwise measType and ascanType give readable names.
      if (Main.st.isEng()) {
         calPanel.add(measModeLabel       = new SetupLabel(Main.res.getString( "LB_Measure_Mode" ) , String.valueOf(measMode) ) );
         calPanel.add(displayModeLabel    = new SetupLabel(Main.res.getString( "LB_Display_Mode" ), String.valueOf(displayMode)) );
      }
      else {
         calPanel.add(measModeLabel       = new SetupLabel(Main.res.getString( "LB_Measure_Mode" ) , measType(measMode) ) );
         calPanel.add(displayModeLabel    = new SetupLabel(Main.res.getString( "LB_Display_Mode" ), ascanType(displayMode)) );
      }
      calPanel.add(transducerLabel        = new SetupLabel(Main.res.getString( "LB_Transducer" ), nameProbe) );
      // Shown one-based; parse subtracts 1.
      calPanel.add(probeIndexLabel        = new SetupLabel("Probe Index", String.valueOf(1+currProbeIndex) ));

      // The OEM capability flags, material type, probe delay and probe zero are only shown in
      // engineering mode.
      if (Main.st.isEng()) {
         calPanel.add(echoEchoLabel       = new SetupLabel("Echo Echo", String.valueOf(this.canEchoEcho) ));
         calPanel.add(tempCompLabel       = new SetupLabel("Temp Comp", String.valueOf(this.canPulseEchoTemp) ));
         calPanel.add(coatingLabel        = new SetupLabel("Coating",   String.valueOf(this.canPulseEchoCoat) ));
         calPanel.add(pulseEchoLabel      = new SetupLabel("Pulse Echo",String.valueOf(this.canPulseEcho) ));
         calPanel.add(materialTypeLabel   = new SetupLabel("materialType", String.valueOf(this.materialType )));
         calPanel.add(probeDelayLabel     = new SetupLabel("Probe Delay", timeFormat.format(probeDelay)) );
         calPanel.add(probeZeroLabel      = new SetupLabel("Probe Zero",  timeFormat.format(probeZeroFudge)) );
      }
      
      calPanel.add(onePointCalTimeLabel   = new SetupLabel("One Cal Time",   timeFormat.format(onePointCalTime)  ));
      // The one-point length is multiplied by Main.factor for display, and parse divides the
      // entered value by the same factor.
      calPanel.add(onePointCalLenLabel    = new SetupLabel("One Cal Len",    Main.decFmt.format(Main.factor * onePointCalLength)  ));
      calPanel.add(twoPointCalTimeLabel   = new SetupLabel("Two Cal Time",   timeFormat.format(twoPointCalTime)  ));
      calPanel.add(twoPointCalLenLabel    = new SetupLabel("Two Cal Len",    Main.decFmt.format(twoPointCalLength)  ));
      calPanel.add(velocityLabel          = new SetupLabel("Velocity",       velocity(systemVelocity)  ));
      
      calPanel.add(coatVelocityLabel         = new SetupLabel("Coat Velocity",      velocity(coatVolocity)  ));
      calPanel.add(onePointCoatTimeLabel     = new SetupLabel("One Coat Time",      timeFormat.format(onePointCoatTime) ));
      calPanel.add(onePointCoatLenLabel      = new SetupLabel("One Coat Len",       Main.decFmt.format(onePointCoatLength)  ));
      calPanel.add(twoPointCoatTimeLabel     = new SetupLabel("Two Coat Time",      timeFormat.format(twoPointCoatTime) ));
      calPanel.add(twoPointCoatLenLabel      = new SetupLabel("Two Coat Len",       Main.decFmt.format(twoPointCoatLength)  ));

      calPanel.add(bStartLabel               = new SetupLabel("B Start",      Main.decFmt.format(b_StartDelay)  ));
      calPanel.add(bDepthLabel               = new SetupLabel("B Depth",      Main.decFmt.format(b_DepthWidth)  ));
      calPanel.add(lowLimitLabel             = new SetupLabel("Low Limit",    Main.decFmt.format(lowLimit)  ));
      calPanel.add(highLimitLabel            = new SetupLabel("High Limit",   Main.decFmt.format(highLimit)  ));
      
      content.add(calPanel, BorderLayout.CENTER);
      
      // Calls buildPanel on every setMeas entry, so a null slot throws here; the tab titles are
      // the indices 0 to 6.
      for (int i=0; i < NUM_MEAS; i++) {
         tabbedPane.addTab(String.valueOf(i), setMeas[i].buildPanel());
      }
   
      content.add(tabbedPane,BorderLayout.SOUTH);

      // Outside engineering mode only the original tabs 0 and 5 remain. Removal runs from the
      // highest index down so that earlier removals don't shift the indices still to be removed,
      // and the E-E title is set while that tab still sits at index 5.
      if (! Main.st.isEng()) {
         tabbedPane.setTitleAt(0, "P-E");
         tabbedPane.setTitleAt(5, "E-E");
         tabbedPane.removeTabAt(6);
         tabbedPane.removeTabAt(4);
         tabbedPane.removeTabAt(3);
         tabbedPane.removeTabAt(2);
         tabbedPane.removeTabAt(1);
      }
      
      // frame stuff
      frame.setLocation(numOpenReadings * 20 , numOpenReadings * 20);

      // Engineering mode shows more rows, so its window is taller.
      if (Main.st.isEng()) {
        frame.setSize(640, 700);
      }
      else  {
        frame.setSize(640, 480);
      }

      // The icon class is looked up once and cached; the icon name is resolved relative to it with
      // getResource, and classForName turns a missing class into an error.
      if (stringTableClass == null) {
         stringTableClass = classForName("com.weltatix.oem.StringTable");
      }
      frame.setFrameIcon(new ImageIcon(stringTableClass.getResource( Main.st.tinyIconName() )));   
   
      numOpenReadings++;
      if( numOpenReadings > 6) {
        numOpenReadings = 0;
      }
      
      // Registering here lets actionPerformed find the open window; internalFrameClosed removes it
      // again.
      setupList.openSetups.addElement( this );

      frame.setVisible(true);

      // listen
      frame.setDefaultCloseOperation(javax.swing.JInternalFrame.DO_NOTHING_ON_CLOSE);
      frame.addInternalFrameListener(this);
      
      return(frame);
   }   
   
   /**
    * Creates the setup window; a subclass may create its own kind.
    */
   protected SetupFrame newFrame(String title)
   {
      // Created non-resizable, closable, not maximizable and iconifiable; buildFrame then makes it
      // resizable.
      return new SetupFrame(this, title, false, true, false, true);
   }

   /**
    * Reads every row back into the fields and needs a frame built in engineering mode, since in
    * the other mode the labels are null or hold text names, and both lead into the catch. Any
    * exception shows an error dialog and returns with the frame still open; only a full success
    * disposes it. Fields assigned before the failing one keep their new values.
    */
   public void parse()     
   {
      try {
         name = setupNameLabel.textF.getText();
         name = name.toUpperCase();
         // trim removes the leading space that SetupLabel adds. For example, " abc" becomes "ABC"
         // followed by 16 spaces, and input longer than 19 characters is cut.
         name = (name.trim() + blanks).substring(0, 19);

         note = noteLabel.textF.getText();
         note = note.toUpperCase();
         note = (note.trim() + blanks).substring(0, 19);

         // Each field is turned red before its parse and black after it, so if the parse throws,
         // the offending field stays red while the error dialog shows.
         measModeLabel.textF.setForeground(Color.RED);
         measMode = Integer.parseInt(measModeLabel.textF.getText().trim());
         measModeLabel.textF.setForeground(Color.BLACK);
         
         displayMode = Integer.parseInt(displayModeLabel.textF.getText().trim());
         
         nameProbe = transducerLabel.textF.getText();
         nameProbe = nameProbe.toUpperCase();
         nameProbe = (nameProbe.trim() + blanks).substring(0, 19);

         echoEchoLabel.textF.setForeground(Color.RED);
         // Boolean.parseBoolean never throws; any text other than "true", in any letter case,
         // gives false.
         canEchoEcho = Boolean.parseBoolean(echoEchoLabel.textF.getText().trim());
         echoEchoLabel.textF.setForeground(Color.BLACK);

         tempCompLabel.textF.setForeground(Color.RED);
         canPulseEchoTemp = Boolean.parseBoolean(tempCompLabel.textF.getText().trim());
         tempCompLabel.textF.setForeground(Color.BLACK);

         coatingLabel.textF.setForeground(Color.RED);
         canPulseEchoCoat = Boolean.parseBoolean(coatingLabel.textF.getText().trim());
         coatingLabel.textF.setForeground(Color.BLACK);

         pulseEchoLabel.textF.setForeground(Color.RED);
         canPulseEcho = Boolean.parseBoolean(pulseEchoLabel.textF.getText().trim());
         pulseEchoLabel.textF.setForeground(Color.BLACK);

         probeDelayLabel.textF.setForeground(Color.RED);
         probeDelay = Double.parseDouble(probeDelayLabel.textF.getText().trim());
         probeDelayLabel.textF.setForeground(Color.BLACK);
         
         onePointCalTime = Double.parseDouble(onePointCalTimeLabel.textF.getText().trim());
         onePointCalLenLabel.textF.setForeground(Color.RED);
         onePointCalLength = Double.parseDouble(onePointCalLenLabel.textF.getText().trim()) / Main.factor;
         onePointCalLenLabel.textF.setForeground(Color.BLACK);
         twoPointCalTimeLabel.textF.setForeground(Color.RED);
         twoPointCalTime = Double.parseDouble(twoPointCalTimeLabel.textF.getText().trim());
         twoPointCalTimeLabel.textF.setForeground(Color.BLACK);
         twoPointCalLenLabel.textF.setForeground(Color.RED);
         twoPointCalLength = Double.parseDouble(twoPointCalLenLabel.textF.getText().trim());
         twoPointCalLenLabel.textF.setForeground(Color.BLACK);
         velocityLabel.textF.setForeground(Color.RED);  
         // Velocities are read by SetupDfx.parseVelocity rather than Double.parseDouble.
         systemVelocity = SetupDfx.parseVelocity(velocityLabel.textF.getText().trim());
         velocityLabel.textF.setForeground(Color.BLACK);
            
         probeZeroLabel.textF.setForeground(Color.RED);
         probeZeroFudge = Double.parseDouble(probeZeroLabel.textF.getText().trim());
         probeZeroLabel.textF.setForeground(Color.BLACK);
         
         coatVelocityLabel.textF.setForeground(Color.RED);
         coatVolocity = SetupDfx.parseVelocity(coatVelocityLabel.textF.getText().trim());
         coatVelocityLabel.textF.setForeground(Color.BLACK);

         onePointCoatTimeLabel.textF.setForeground(Color.RED);
         onePointCoatTime = Double.parseDouble(onePointCoatTimeLabel.textF.getText().trim());
         onePointCoatTimeLabel.textF.setForeground(Color.BLACK);

         onePointCoatLenLabel.textF.setForeground(Color.RED);
         onePointCoatLength = Double.parseDouble(onePointCoatLenLabel.textF.getText().trim());
         onePointCoatLenLabel.textF.setForeground(Color.BLACK);

         twoPointCoatTime = Double.parseDouble(twoPointCoatTimeLabel.textF.getText().trim());

         twoPointCoatLenLabel.textF.setForeground(Color.RED);
         twoPointCoatLength = Double.parseDouble(twoPointCoatLenLabel.textF.getText().trim());
         twoPointCoatLenLabel.textF.setForeground(Color.BLACK);

         materialTypeLabel.textF.setForeground(Color.RED);
         materialType = Integer.parseInt(materialTypeLabel.textF.getText().trim());
         materialTypeLabel.textF.setForeground(Color.BLACK);

         bStartLabel.textF.setForeground(Color.RED);
         b_StartDelay = Double.parseDouble(bStartLabel.textF.getText().trim());
         bStartLabel.textF.setForeground(Color.BLACK);

         bDepthLabel.textF.setForeground(Color.RED);
         b_DepthWidth = Double.parseDouble(bDepthLabel.textF.getText().trim());
         bDepthLabel.textF.setForeground(Color.BLACK);

         lowLimitLabel.textF.setForeground(Color.RED);
         lowLimit   = Double.parseDouble(lowLimitLabel.textF.getText().trim());
         lowLimitLabel.textF.setForeground(Color.BLACK);

         highLimitLabel.textF.setForeground(Color.RED);
         highLimit = Double.parseDouble(highLimitLabel.textF.getText().trim());
         highLimitLabel.textF.setForeground(Color.BLACK);

         probeIndexLabel.textF.setForeground(Color.RED);
         // Converts the one-based display value back to the zero-based index.
         currProbeIndex = Integer.parseInt(probeIndexLabel.textF.getText().trim()) - 1;
         probeIndexLabel.textF.setForeground(Color.BLACK);
                  
         // Each tab is selected before its SetMeasure parses, so if one throws, its tab is showing
         // when the dialog appears.
         for (int i=0; i < NUM_MEAS; i++) {
           tabbedPane.setSelectedIndex(i);           
           setMeas[i].parse();
         }
         
      } catch (Exception e) {
         JOptionPane.showMessageDialog(frame, "Invalid Data Found!", "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }

      // Disposing fires internalFrameClosed, which removes this setup from openSetups.
      frame.dispose();
   }  

   /**
    * If the window is already open it is brought forward rather than built twice; otherwise a new
    * frame is built and added to the desktop at index 0.
    */
   public void actionPerformed(ActionEvent e)
   {
      if( setupList.openSetups.contains(this) ) {
         frame.moveToFront();
      }
      else {
           setupList.getDesktopPane().add(buildFrame(), 0 );
      }      
   }

   /**
    * Maps a display mode code to its resource string; any unknown code gives the STAT_Error
    * string.
    */
   static public String ascanType(int ascanType)
   {
        switch (ascanType){
            case NORMAL_RF:
                return Main.res.getString("STAT_RF");

            case RECTIFIED_RF:
                return Main.res.getString("STAT_Rect");

            case BSCAN_RF:
                return Main.res.getString("STAT_BScan");

            case DIGITS_DISPLAY:
                return Main.res.getString("STAT_Digits");

            default:
                return Main.res.getString("STAT_Error");
        }        
   }
   
   /**
    * Metric values are multiplied by 1000 and by Main.factor and then truncated to an int; for
    * example, 0.25 with a factor of 2 gives "500". Otherwise velFormat prints four decimals, so
    * 0.2330 gives "0.2330".
    */
   static public String velocity(double cmxVel)
   {
      String s;
      
      if( Main.isMetric ) {
         int metric = (int)( Main.factor * (cmxVel*1000) );
         s =  Integer.toString(metric);
      }
      else {
        s = velFormat.format(cmxVel);
      }
      
      return(s);
   }

   /**
    * Returns the distance of thickInt from 127 divided by 6 and rounded down. For example, 100
    * gives 27/6 = 4, 140 gives 13/6 = 2, and 127 gives 0.
    */
   static public String thresholdThick(int thickInt)
   {
       int thinned;
       
       if( thickInt <= 127 ) {
          thinned = 127 - thickInt;
       }
       else {
           thinned = thickInt - 127;
       }
       int div = thinned / 6;
       return(String.valueOf(div));
   }

   /**
    * Replaces the static velFormat shared by every Setup: no decimals in metric mode, four
    * decimals otherwise.
    */
   public void setupUnits()
   {
      if (Main.isMetric) {
         velFormat    = new DecimalFormat("0.");
      }
      else {
         velFormat    = new DecimalFormat("0.0000");
      }
   }     
   
   /**
    * Turns a measurement mode code into a fixed label; the two echo-echo variants 5 and 6, and any
    * unknown code, get the STAT_Error string.
    */
   public static String measType(int digit)
   {
      String s;
      
      switch( digit ) {
         case Setup.PULSE_ECHO:
            s = "COATING OFF - P-E";
            break;
         case Setup.PULSE_ECHO_COAT:
            s = "COATING ON - PECT";
            break;
         case Setup.PULSE_ECHO_TEMP:
            s = "TEMP COMP - PETP";
            break;
         case Setup.ECHO_ECHO:
            s = "THRU COAT - E-E";
            break;
         case Setup.COATING_ONLY:
            s = "COATING ONLY - CT";
            break;

         case Setup.ECHO_ECHO_VERIFY:
         case Setup.ECHO_ECHO_TCG:
         default:
            s = Main.res.getString("STAT_Error");
            break;

      }
      
      return(s);
   }
   
   /**
    * Outside engineering mode the window just closes. In engineering mode parse decides, disposing
    * the frame only on valid input, and rebuildFrame runs on the list either way.
    */
   public void internalFrameClosing(InternalFrameEvent e) 
   {
      if (! Main.st.isEng()) {
         frame.dispose();
      }
      else {
         parse();
         setupList.rebuildFrame();
      } 

   }
   
   /**
    * Fired after dispose; dropping the entry lets actionPerformed build a new window the next
    * time.
    */
   public void internalFrameClosed(InternalFrameEvent e) 
   {
      setupList.openSetups.remove(this);
   }

   /**
    * The remaining InternalFrameListener events need no action.
    */
   public void internalFrameOpened(InternalFrameEvent e)
   {
      
   }
   
   public void internalFrameIconified(InternalFrameEvent e)
   {
      
   }
   
   public void internalFrameDeiconified(InternalFrameEvent e)
   {
      
   }
   
   public void internalFrameActivated(InternalFrameEvent e)
   {
      
   }
   
   public void internalFrameDeactivated(InternalFrameEvent e)
   {
      
   }

   /**
    * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError, so callers need no try
    * block.
    */
   static Class classForName(String name)
   {
      Class c;
      
      try {
        c = Class.forName(name);
      }
      catch( ClassNotFoundException e ) {
          throw new NoClassDefFoundError(e.getMessage());
      }

      return(c);
   }

   // loaded on first use, holds the icon resources
   static Class stringTableClass;
}
