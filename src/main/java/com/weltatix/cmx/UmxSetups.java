/*
 * Shows an editor for the first loaded setup, with a material velocity and its material list, a
 * coating velocity and its coating list, a high/low alarm switch with two limits, and a save
 * button. Values are kept in inches and inches per microsecond in the setupList entries inherited
 * from SetupList. Main.isMetric decides whether the fields show those units or m/s and mm.
 * refreshFields copies table velocities into setupList[0] and formats it into the fields; the
 * focus-lost handlers parse single fields back into setupList[0]; the save button runs
 * updateFromTextField, which parses all four fields, copies them into every setup and then asks
 * Main to save. The listeners use focus ownership and key releases to tell user picks from
 * programmatic ones.
 */
package com.weltatix.cmx;

import com.weltatix.CMXcolor.SetupLabel;
import com.weltatix.dak3.Main;

import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileInputStream;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class UmxSetups extends SetupList
implements ActionListener, ItemListener, KeyListener , FocusListener
{


    final int DEFAULT_STEEL = 28;


    /**
     * Index of the custom entry in the material list and in the velocity table. englishVelocity
     * has 39 entries, so this is 38, the same as S_CUST_MAT. Static arrays are filled before
     * instance fields are initialized, so the static arrays being declared further down does not
     * matter.
     */
    final int CUSTOM_INDEX = englishVelocity.length - 1;
    /**
     * Last coating combo position, 8 for the nine-entry myCoatingIndex, the same value as
     * CUST_COAT_INDEX.
     */
    final int CUSTOM_COAT_INDEX = myCoatingIndex.length - 1;

    /**
     * The base name given to the constructor, with everything up to its last backslash removed and
     * .CSX appended; actionPerformed passes it to Main.saveNowSetup.
     */
    public String setUpfileName;

    private JButton saveButton;

    private JComboBox materialCombo = null;
    private JComboBox coatCombo = null;

    private JTextField velocityField;
    private JTextField coatVelocityField;

    private JCheckBox alarmCheckBox;
    private SetupLabel highAlarmLabel;
    private SetupLabel lowAlarmLabel;

    /**
     * These borders are kept as fields so that initMaterialText can set their titles after the
     * panels are built.
     */
    private TitledBorder materialBorder;
    private TitledBorder coatBorder;
    private TitledBorder alarmBorder;


    /**
     * Display names indexed like englishVelocity, with custom last. Each initMaterialText call
     * rebuilds the array, and because it is static, all instances share it.
     */
    static String[] materialNames;


    private Main mainApp;

    /**
     * The value of Main.isMetric when the fields were last formatted; paintComponent compares
     * against it to reformat after a unit switch.
     */
    private boolean lastMetric;



    /**
     * Consecutive indexes 0 to 38 into englishVelocity and materialNames; S_MAT_39 is 38 and is
     * used as the custom slot.
     */
    final static int S_MAT_01=0;
    final static int S_MAT_02=S_MAT_01+1;
    final static int S_MAT_03=S_MAT_02+1;
    final static int S_MAT_04=S_MAT_03+1;
    final static int S_MAT_05=S_MAT_04+1;
    final static int S_MAT_06=S_MAT_05+1;
    final static int S_MAT_07=S_MAT_06+1;
    final static int S_MAT_08=S_MAT_07+1;
    final static int S_MAT_09=S_MAT_08+1;
    final static int S_MAT_10=S_MAT_09+1;
    final static int S_MAT_11=S_MAT_10+1;
    final static int S_MAT_12=S_MAT_11+1;
    final static int S_MAT_13=S_MAT_12+1;
    final static int S_MAT_14=S_MAT_13+1;
    final static int S_MAT_15=S_MAT_14+1;
    final static int S_MAT_16=S_MAT_15+1;
    final static int S_MAT_17=S_MAT_16+1;
    final static int S_MAT_18=S_MAT_17+1;
    final static int S_MAT_19=S_MAT_18+1;
    final static int S_MAT_20=S_MAT_19+1;
    final static int S_MAT_21=S_MAT_20+1;
    final static int S_MAT_22=S_MAT_21+1;
    final static int S_MAT_23=S_MAT_22+1;
    final static int S_MAT_24=S_MAT_23+1;
    final static int S_MAT_25=S_MAT_24+1;
    final static int S_MAT_26=S_MAT_25+1;
    final static int S_MAT_27=S_MAT_26+1;
    final static int S_MAT_28=S_MAT_27+1;
    final static int S_MAT_29=S_MAT_28+1;
    final static int S_MAT_30=S_MAT_29+1;
    final static int S_MAT_31=S_MAT_30+1;
    final static int S_MAT_32=S_MAT_31+1;
    final static int S_MAT_33=S_MAT_32+1;
    final static int S_MAT_34=S_MAT_33+1;
    final static int S_MAT_35=S_MAT_34+1;
    final static int S_MAT_36=S_MAT_35+1;
    final static int S_MAT_37=S_MAT_36+1;
    final static int S_MAT_38=S_MAT_37+1;
    final static int S_MAT_39=S_MAT_38+1;

    /**
     * Two names for the same custom index, 38.
     */
    final static int S_CUST_MAT=S_MAT_39;
    final static int CUST_MAT_INDEX=S_MAT_39;


    /**
     * Velocities in inches per microsecond: they are formatted with IN/US, and times 25400 they
     * give m/s. For example, 0.232 gives 5892.8, shown as 5893. The last slot belongs to the
     * custom material and holds 0, which itemStateChanged copies if the user picks that entry from
     * the list.
     */
    public final static double[] englishVelocity = {
    	0.251,   //S_MAT_01
	    0.508,   //S_MAT_02
    	0.173,   //S_MAT_03
    	0.139,   //S_MAT_04
		0.109,   //S_MAT_05
        0.194,   //S_MAT_06
	   	0.183,   //S_MAT_07
	    0.227,   //S_MAT_08
	    0.076,   //S_MAT_09
	    0.128,   //S_MAT_10
	    0.229,   //S_MAT_11
	    0.232,   //S_MAT_12
		0.180,   //S_MAT_13
		0.085,   //S_MAT_14
	    0.230,   //S_MAT_15
	    0.057,   //S_MAT_16
    	0.246,   //S_MAT_17
    	0.211,   //S_MAT_18
	    0.222,   //S_MAT_19
	    0.106,   //S_MAT_20
	    0.156,   //S_MAT_21
    	0.106,   //S_MAT_22
	    0.092,   //S_MAT_23
	    0.094,   //S_MAT_24
	    0.226,   //S_MAT_25
	    0.091,   //S_MAT_26
    	0.142,   //S_MAT_27
    	0.232,   //S_MAT_28
    	0.233,   //S_MAT_29
    	0.223,   //S_MAT_30
	    0.054,   //S_MAT_31
	    0.131,   //S_MAT_32
    	0.240,   //S_MAT_33
	    0.204,   //S_MAT_34
	    0.133,   //S_MAT_35
	    0.058,   //S_MAT_36
	    0.166,   //S_MAT_37
    	0.183,   //S_MAT_38
		0, //S_CUST_MAT
	};

	/**
	 * Maps coating combo positions to englishVelocity indexes. Position 0 is S_MAT_09 (index 8),
	 * and the final position 8 is the custom slot.
	 */
	final static int[] myCoatingIndex = {
		 S_MAT_09,
        S_MAT_14,
        S_MAT_16,
        S_MAT_23,
		S_MAT_24,
	 	S_MAT_26,
		S_MAT_31,
		S_MAT_36,
		S_CUST_MAT
	};
    /**
     * Coat combo position of the custom entry, the last of the nine above.
     */
    final static int CUST_COAT_INDEX = 8;

	/**
	 * Maps material combo positions to material type codes. It is the identity 0 to 38, so the
	 * combo index and the stored materialType coincide.
	 */
	final static int[] myMaterialIndex = {
		 S_MAT_01,
		S_MAT_02,
		S_MAT_03,
		S_MAT_04,
		S_MAT_05,
		S_MAT_06,
		S_MAT_07,
		S_MAT_08,
		S_MAT_09,
		S_MAT_10,
		S_MAT_11,
		S_MAT_12,
		S_MAT_13,
		S_MAT_14,
		S_MAT_15,
		S_MAT_16,
		S_MAT_17,
		S_MAT_18,
		S_MAT_19,
		S_MAT_20,
		S_MAT_21,
		S_MAT_22,
		S_MAT_23,
		S_MAT_24,
		S_MAT_25,
		S_MAT_26,
		S_MAT_27,
		S_MAT_28,
		S_MAT_29,
		S_MAT_30,
		S_MAT_31,
		S_MAT_32,
		S_MAT_33,
		S_MAT_34,
		S_MAT_35,
		S_MAT_36,
		S_MAT_37,
		S_MAT_38,
		S_CUST_MAT
	};



    /**
     * Lazily cached result of loadClass, used to resolve the frame icon resource.
     */
    static Class stringTableClass;

  
    //constructor when called
    public UmxSetups(FileInputStream inputStream,String fileName, Main ref)throws Exception
    {
    	// The stream goes to SetupList, whose setupList entries the rest of the constructor reads
    	// and displays.
    	super(inputStream);
        setLayout(new FlowLayout());
        int slash;
        // Only the part after the last backslash is kept. The test is > 0, so a backslash at
        // position 0 is not stripped, and forward slashes are left alone. For example,
        // C:\data\part1 becomes part1, and the save name becomes part1.CSX.
        if((slash=fileName.lastIndexOf('\\'))>0)
        {
            fileName=fileName.substring(slash+1);
        }
        setUpfileName=fileName+ ".CSX";
        this.setTitle(Main.res.getString("LB_Setup_Short")+" "+fileName);
        // The icon is found relative to the StringTable class, which is loaded by name once and
        // cached in stringTableClass.
        this.setFrameIcon(new ImageIcon((stringTableClass == null ? (stringTableClass = loadClass("com.weltatix.oem.StringTable")) : stringTableClass).getResource(Main.st.tinyIconName())));
        mainApp=ref;
        setBounds(10, 10, 450, 300);
        setVisible(true);


        //Material JPanel
        JPanel materialPanel = new JPanel();
        // Two rows and any number of columns, putting the text field above its combo. The same
        // layout object is reused for the coat panel.
        GridLayout materialLayout = new GridLayout(2,0);
        materialLayout.setVgap(10);
        materialPanel.setLayout(materialLayout);

        // Losing focus runs applyVelocity; releasing a key switches the material combo to the
        // custom entry.
        velocityField = new JTextField();
        velocityField.addFocusListener(this);
        velocityField.addKeyListener(this);
        materialPanel.add(velocityField);
        materialCombo = new JComboBox ();
        materialPanel.add(materialCombo);


        // The title starts empty and is filled from the resources by initMaterialText.
        materialPanel.setBorder(BorderFactory.createCompoundBorder(
        materialBorder=BorderFactory.createTitledBorder((String)null),
        BorderFactory.createEmptyBorder(5,10,10,10)));

        JPanel materialRow = new JPanel();
        materialRow.setLayout(new FlowLayout());
        materialRow.add(materialPanel);
        this.add(materialRow);

        //Save Button
        JPanel saveRow = new JPanel();
        saveRow.setLayout(new FlowLayout());
        saveRow.setBorder(BorderFactory.createEmptyBorder(15,10,10,10));

        // The button text and tooltip are also set in initMaterialText.
        saveButton = new JButton((String) null);
        saveButton.addActionListener(this);
        saveRow.add(saveButton);

        this.add(saveRow);


        // Coat panel
        JPanel coatPanel = new JPanel();
        coatPanel.setLayout(materialLayout);
        coatPanel.setBorder(BorderFactory.createCompoundBorder(
        coatBorder=BorderFactory.createTitledBorder((String)null),
        BorderFactory.createEmptyBorder(5,10,10,10)));

        // The coat combo's item listener is attached in initMaterialText, after its items are
        // loaded.
        coatCombo = new JComboBox ( );


        coatVelocityField = new JTextField();
        coatVelocityField.addFocusListener(this);
        coatVelocityField.addKeyListener(this);

        coatPanel.add(coatVelocityField);
        coatPanel.add(coatCombo);
        JPanel coatRow = new JPanel();
        coatRow.setLayout(new FlowLayout());
        coatRow.add(coatPanel);
        this.add(coatRow);


        // alarm button
        JPanel alarmPanel = new JPanel();
        // Three rows: the checkbox, the high limit and the low limit.
        GridLayout alarmLayout=new GridLayout(3,0);
        alarmLayout.setVgap(10);
        alarmPanel.setLayout(alarmLayout);
        alarmPanel.setBorder(BorderFactory.createCompoundBorder(
        alarmBorder=BorderFactory.createTitledBorder((String)null),
        BorderFactory.createEmptyBorder(10,10,10,10)));
        
        alarmCheckBox = new JCheckBox("Enable/disable Alarm high/low");
        alarmCheckBox.setToolTipText("Check to enable high/low alarm LEDs");
        // itemStateChanged stores the checkbox state in setupList[0].alarmOn as 1 or 0.
        alarmCheckBox.addItemListener(this);
        alarmPanel.add(alarmCheckBox);

        // The limit fields start at 0.000 and are overwritten by refreshFields at the end of the
        // constructor. Their key events reach keyReleased but match no branch there.
        highAlarmLabel = new SetupLabel("Alarm High","0.000");
        highAlarmLabel.textF.setEditable(true);
        highAlarmLabel.setBorder(BorderFactory.createEmptyBorder());
        highAlarmLabel.textF.addKeyListener(this);
        highAlarmLabel.textF.addFocusListener(this);
        highAlarmLabel.textF.setToolTipText("Alarm High");
       	highAlarmLabel.textF.setSize(5,10);	
        alarmPanel.add(highAlarmLabel);

        lowAlarmLabel = new SetupLabel("Alarm Low","0.000");
        lowAlarmLabel.textF.setEditable(true);
        lowAlarmLabel.setBorder(BorderFactory.createEmptyBorder());
        lowAlarmLabel.textF.addKeyListener(this);
        lowAlarmLabel.textF.addFocusListener(this);
    	lowAlarmLabel.textF.setToolTipText("Alarm Low");
		lowAlarmLabel.textF.setSize(5,10);
        alarmPanel.add(lowAlarmLabel);

        JPanel alarmRow = new JPanel();
        alarmRow.setLayout(new FlowLayout());
        alarmRow.add(alarmPanel);
        this.add(alarmRow);
 
        //Graphic User Appearance/Behvaior set up
        initMaterialText();

        // initMaterialText must run first, because it fills both combos and adds their item
        // listeners. The programmatic selection here fires itemStateChanged, but the combo does
        // not own focus, so the stored velocity is not replaced there.
        materialCombo.setSelectedIndex(setupList[0].materialType);
        // The coat position is found by matching the stored coat velocity against each coating's
        // table velocity within 1e-6. The default, S_MAT_09, is 8, the custom position, so an
        // unmatched velocity such as 0.1 selects the custom entry. Setting i to the array length
        // ends the loop at the first match.
        int coatPick = S_MAT_09;
        for(int i = 0; i < myCoatingIndex.length; i++)
        {
            if((Math.abs(englishVelocity[myCoatingIndex[i]]-setupList[0].coatVolocity))<= .000001) //floating point.
            {
                coatPick = i;
                i = myCoatingIndex.length;
            }
        }
        
        coatCombo.setSelectedIndex(coatPick);

        // Recorded so that paintComponent does not reformat again until the unit setting changes.
        lastMetric=Main.isMetric; //units the text is shown in
        // Besides formatting, this loads table velocities into setupList[0] when a non-custom
        // material or coating is selected.
        refreshFields();
    }

    //Graphic User Interface
    private void initMaterialText()
    {
        // The names follow englishVelocity order, so a combo index is also a table index. Adding
        // or moving a material means changing this list, the velocity table and the S_MAT
        // constants together.
        materialNames = new String[]
        {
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

       	velocityField.setToolTipText(Main.res.getString("TT_velocity"));

       	materialCombo.setToolTipText(Main.res.getString("TT_materials"));
       	// The item listener is removed while the items are rebuilt, so removeAllItems and addItem
       	// do not reach itemStateChanged; it is added back afterwards.
       	materialCombo.removeItemListener(this);
       	materialCombo.removeAllItems();
       	for(int i = 0; i < materialNames.length; i++) materialCombo.addItem(materialNames[i]);
       	materialCombo.addItemListener(this);
       	// Focus and key listeners are added on every call, so each further call registers them
       	// again.
       	materialCombo.addFocusListener(this);
       	materialCombo.addKeyListener(this);

		materialBorder.setTitle(Main.res.getString("Material_Velocity"));
        saveButton.setText(Main.res.getString("MI_fileSave"));
       	saveButton.setToolTipText(Main.res.getString("FD_Setup_Files"));
        coatBorder.setTitle(Main.res.getString("QD_Velocity_Coat"));

        alarmBorder.setTitle("Alarm High/Low");
      	coatCombo.removeItemListener(this);
      	coatCombo.removeAllItems();
        // The first eight coatings are added by table index, then the custom name at CUSTOM_INDEX,
        // which is the same slot as the last myCoatingIndex entry. The coat combo thus has nine
        // entries aligned with myCoatingIndex.
        for(int i = 0; i < myCoatingIndex.length - 1; i++) coatCombo.addItem(materialNames[myCoatingIndex[i]]);
        coatCombo.addItem(materialNames[CUSTOM_INDEX]);

        coatCombo.addItemListener(this);


        coatVelocityField.setToolTipText(Main.res.getString("TT_velocity"));

        coatCombo.setToolTipText(Main.res.getString("TT_materials"));



    }

    /**
     * A value shown in metric, back in English units: divided by perInch, unless it equals the
     * shown rounding of the stored value, which is then kept, so an unedited value saves as read.
     */
    private static double fromMetric(double stored, double shown, double perInch)
    {
        // Math.round returns a long, which is compared with the double. Take a stored 0.232 in/us
        // and a shown 5893 m/s: round(5892.8) is 5893, so 0.232 is kept. A shown 6000 gives
        // 6000/25400, about 0.23622.
        return (Math.round(stored*perInch) == shown) ? stored : shown/perInch;
    }

    /**
     * US symbols force a dot as the decimal separator, so Double.parseDouble can read the text
     * back once the unit is stripped. For example, 0.232 becomes 0.2320 IN/US.
     */
    private String formatEnglishVelocity(double dv)
    {
        //takes a double in English units, returns a string with 4 decimals after the decimal place.
        java.text.DecimalFormat df = new java.text.DecimalFormat("0.0000", new java.text.DecimalFormatSymbols(java.util.Locale.US));
        return new String(df.format(dv)+" IN/US");
    }

    /**
     * The leading space in the pattern is a literal prefix, and 000 pads to at least three digits,
     * so 5893 gives " 5893 M/S". The space before M/S is where parsing splits off the unit.
     */
    private String formatMetricVelocity(int iv)
    {
        //takes an int in metric units, returns it as a whole number with " M/S" appended.
        java.text.DecimalFormat df = new java.text.DecimalFormat(" 000");
        return new String(df.format(iv)+" M/S");
    }

    /**
     * Same output as formatEnglishVelocity, without the unit suffix.
     */
    private String formatFourDecimals(double dv)
    {
        //takes a double in English units, returns a string with 4 decimals after the decimal place.
        java.text.DecimalFormat df = new java.text.DecimalFormat("0.0000", new java.text.DecimalFormatSymbols(java.util.Locale.US));
        return new String(df.format(dv));
    }

    /**
     * Used for alarm limits in inches; for example, 1.5 gives 1.500.
     */
    private String formatThreeDecimals(double dv)
    {
        //takes a double in English units, returns a string with 3 decimals after the decimal place.
        java.text.DecimalFormat df = new java.text.DecimalFormat("0.000", new java.text.DecimalFormatSymbols(java.util.Locale.US));
        return new String(df.format(dv));
    }



    /**
     * Millimetre limits, prefixed by a space and zero-padded, so 25 gives " 0025". The only space
     * is at index 0, so parsing keeps the whole text and trim removes the space.
     */
    private String formatMetricLimit(int iv)
    {
        //takes an int in metric units, returns it as a whole number of at least 4 digits.
        java.text.DecimalFormat df = new java.text.DecimalFormat(" 0000");
        return new String(df.format(iv));
    }


    /**
     * Resyncs setupList[0] with the table for non-custom picks, then formats it into every field
     * in the current units. The apply methods also call it to replace an unparsable entry with the
     * stored value.
     */
    private void refreshFields()
    {
        int materialPick = materialCombo.getSelectedIndex();
        int coatPick = coatCombo.getSelectedIndex();

		// Either combo may have no selection, for example while its items are being rebuilt;
		// nothing is written then.
		if ((materialPick == -1) || (coatPick == -1)) return;

        // A material combo index is a table index, so index 27 loads englishVelocity[27]. A custom
        // pick keeps whatever velocity is stored.
        if (materialPick != CUSTOM_INDEX)
			setupList[0].systemVelocity = englishVelocity[materialPick];
        if (Main.isMetric)
        	velocityField.setText(formatMetricVelocity((int)Math.round(setupList[0].systemVelocity*25400)));
        else
        	velocityField.setText(formatEnglishVelocity(setupList[0].systemVelocity));

        if (coatPick != CUST_COAT_INDEX)
		{
        	// The combo position is translated through myCoatingIndex, so position 0 gives table
        	// index 8, velocity 0.076.
        	int pcp = myCoatingIndex[coatPick];
        	setupList[0].coatVolocity=englishVelocity[pcp];
		}
        if (Main.isMetric)
        	coatVelocityField.setText(formatMetricVelocity((int)Math.round(setupList[0].coatVolocity*25400)));
        else
        	coatVelocityField.setText(formatEnglishVelocity(setupList[0].coatVolocity));
        
      	// setSelected fires itemStateChanged only when the state changes, and that handler writes
      	// the same value back.
      	alarmCheckBox.setSelected(setupList[0].alarmOn == 1);

        if (Main.isMetric)
        {
        	// Inches times 25.4 gives millimetres, rounded; for example, 1.0 in shows as 0025.
        	highAlarmLabel.textF.setText(formatMetricLimit((int)Math.round(setupList[0].highLimit*25.4)));
        	lowAlarmLabel.textF.setText(formatMetricLimit((int)Math.round(setupList[0].lowLimit*25.4)));
        }
        else
		{
        	highAlarmLabel.textF.setText(formatThreeDecimals(setupList[0].highLimit));
        	lowAlarmLabel.textF.setText(formatThreeDecimals(setupList[0].lowLimit));
		}
    }



    /**
     * Parses all four fields and writes them to every setup, together with the combo picks and the
     * alarm state, only if each one is a number. A parse failure sets updateOK to true, so the
     * returned !updateOK is true exactly on success, which is when actionPerformed saves.
     */
    public boolean updateFromTextField()
    {
        // check for value validity
        boolean updateOK = false;
        double velocity = 0;
        double coatVelocity = 0;
        double lowLimit = 0;
        double highLimit = 0;

        try
        {

            String vtext = velocityField.getText();
            // The text after the last space is a unit label and is dropped, so " 5893 M/S" becomes
            // " 5893". A space at index 0 alone is left for trim.
            int lastValidIndex=vtext.lastIndexOf(' ');
            if(lastValidIndex>0)
            {
               vtext=vtext.substring(0,lastValidIndex);
            }
            double enValue = Double.parseDouble(vtext.trim());
            // In metric mode an unchanged rounded value keeps the stored unrounded velocity, so
            // saving without edits does not snap it to a whole m/s.
            if (Main.isMetric)
                velocity = fromMetric(setupList[0].systemVelocity, enValue, 25400);
            else
                velocity = enValue;

            vtext = coatVelocityField.getText();
            lastValidIndex=vtext.lastIndexOf(' ');
            if(lastValidIndex>0)
            {
               vtext=vtext.substring(0,lastValidIndex);
            }
            enValue = Double.parseDouble(vtext.trim());
            if (Main.isMetric)
                coatVelocity = fromMetric(setupList[0].coatVolocity, enValue, 25400);
            else
                coatVelocity = enValue;


            vtext = highAlarmLabel.textF.getText();
            lastValidIndex=vtext.lastIndexOf(' ');
            if(lastValidIndex>0)
            {
               vtext=vtext.substring(0,lastValidIndex);
            }
            highLimit = Double.parseDouble(vtext.trim());
            // In English mode the high field text is rewritten to three decimals with a leading
            // space, while the low field is left as typed; the final refreshFields reformats both
            // on success.
            if (Main.isMetric)
                highLimit = fromMetric(setupList[0].highLimit, highLimit, 25.4);
            else
            	highAlarmLabel.textF.setText(" "+formatThreeDecimals(highLimit));

            vtext = lowAlarmLabel.textF.getText();
            lastValidIndex=vtext.lastIndexOf(' ');
            if(lastValidIndex>0)
            {
               vtext=vtext.substring(0,lastValidIndex);
            }
            lowLimit = Double.parseDouble(vtext.trim());
            if (Main.isMetric)
                lowLimit = fromMetric(setupList[0].lowLimit, lowLimit, 25.4);
        }
        catch (NumberFormatException e)
        {
            // not a number: show an error in the velocity field
            velocityField.setText(Main.res.getString("STAT_Error"));
            // A failure in any of the four fields, not only the velocity field, lands here. It
            // skips every write below, leaving setupList unchanged.
            updateOK = true;

        }

        if (!updateOK)
        {
        	int pMat = materialCombo.getSelectedIndex();
        	int pCoat = coatCombo.getSelectedIndex();
			// Every setup in the list gets the same values, not only setupList[0], which the
			// single-field handlers edit.
			for (int s = 0; s < numSetups; s++)
			{
				setupList[s].isCustomMatl = (pMat == CUST_MAT_INDEX);
				setupList[s].materialType = myMaterialIndex[pMat];
				setupList[s].systemVelocity = velocity;
            	setupList[s].coatVolocity = coatVelocity;
            	setupList[s].alarmOn = alarmCheckBox.isSelected() ? 1:0;
            	setupList[s].highLimit = highLimit;
            	setupList[s].lowLimit = lowLimit;
			}
            // Redisplays the stored values in the current units. For a non-custom material or
            // coating it reloads only setupList[0] from the table; the other setups keep the
            // parsed values.
            refreshFields();
        }

        return !updateOK;
    }



    /**
     * Focus-lost handler for the velocity field. Reformats the entry with its unit and stores it
     * in setupList[0] only. Metric shows the rounded m/s but stores the unrounded value / 25400,
     * unless it equals the shown rounding of the stored value, which is then kept.
     * Unparsable text is replaced with the stored value by refreshFields.
     */
    private void applyVelocity()
    {
       	String vtext = velocityField.getText();
        double enValue = 0;
        try
        {
            int lastValidIndex=vtext.lastIndexOf(' ');
            if(lastValidIndex>0)
            {
               vtext=vtext.substring(0,lastValidIndex);
            }
            enValue = Double.parseDouble(vtext.trim());

            if (Main.isMetric)
            {
                // The display shows the rounded entered number, while storage follows fromMetric.
                // For example, 5892.6 shows as 5893, but over a stored 0.232 it stores
                // 5892.6/25400, because round(5892.8) is 5893, not 5892.6.
                velocityField.setText(formatMetricVelocity((int)Math.round(enValue)));
                setupList[0].systemVelocity = fromMetric(setupList[0].systemVelocity, enValue, 25400);
            }
            else
            {
                velocityField.setText(formatEnglishVelocity(enValue));
                setupList[0].systemVelocity = enValue;
            }
        }
        catch (NumberFormatException e)
        {
            refreshFields();
        }

    }

    /**
     * Focus-lost counterpart of applyVelocity for the coating field. It reformats the entry with
     * its unit and stores it in setupList[0].coatVolocity, going through fromMetric in metric
     * mode, so an unchanged rounded value keeps the stored one. Unparsable text makes
     * refreshFields restore the stored value.
     */
    private void applyCoatVelocity()
    {
        String vtext = coatVelocityField.getText();
        double enValue = 0;
        try
        {
            int lastValidIndex=vtext.lastIndexOf(' ');
            if(lastValidIndex>0)
            {
              vtext=vtext.substring(0,lastValidIndex);
            }
            enValue = Double.parseDouble(vtext.trim());

            if (Main.isMetric)
            {
                coatVelocityField.setText(formatMetricVelocity((int)Math.round(enValue)));
                setupList[0].coatVolocity = fromMetric(setupList[0].coatVolocity, enValue, 25400);
            }
            else
            {
          	  coatVelocityField.setText(formatEnglishVelocity(enValue));
                setupList[0].coatVolocity = enValue;
            }
        }
        catch (NumberFormatException e)
        {
            refreshFields();
        }

    }


    /**
     * Stores the low limit in inches; a metric entry is taken as mm and divided by 25.4, unless it
     * equals the shown rounding of the stored value, which is then kept.
     * Unparsable text is restored from setupList[0].
     */
    private void applyLowLimit()
    {
        String vtext = lowAlarmLabel.textF.getText();
        double enValue = 0;
        double mValue = 0;
        try
        {
            int lastValidIndex=vtext.lastIndexOf(' ');
            if(lastValidIndex>0)
            {
              vtext=vtext.substring(0,lastValidIndex);
            }
            enValue = Double.parseDouble(vtext.trim());

            if (Main.isMetric)
            {
                // Take 25 mm over a stored 1.0 in: round(25.4) is 25, so 1.0 is kept. An entry of
                // 30 gives 30/25.4, about 1.1811 in.
                lowAlarmLabel.textF.setText(formatMetricLimit((int)Math.round(enValue)));
                setupList[0].lowLimit = fromMetric(setupList[0].lowLimit, enValue, 25.4);
            }
            else
            {
          	  // The leading space keeps the text parseable: a space at index 0 is not treated as a
          	  // unit separator.
          	  lowAlarmLabel.textF.setText(" "+formatThreeDecimals(enValue));
                setupList[0].lowLimit = enValue;
            }
        }
        catch (NumberFormatException e)
        {
            refreshFields();
        }

    }

    /**
     * Same steps as applyLowLimit for the high limit: parse, reformat in the current units, and
     * store in setupList[0].highLimit, with fromMetric keeping an unchanged rounded mm value.
     */
    private void applyHighLimit()
    {
        String vtext = highAlarmLabel.textF.getText();
        double enValue = 0;
        double mValue = 0;
        try
        {
            int lastValidIndex=vtext.lastIndexOf(' ');
            if(lastValidIndex>0)
            {
              vtext=vtext.substring(0,lastValidIndex);
            }
            enValue = Double.parseDouble(vtext.trim());


            if (Main.isMetric)
            {
                highAlarmLabel.textF.setText(formatMetricLimit((int)Math.round(enValue)));
                setupList[0].highLimit = fromMetric(setupList[0].highLimit, enValue, 25.4);
            }
            else
            {
          	  highAlarmLabel.textF.setText(" "+formatThreeDecimals(enValue));
                setupList[0].highLimit = enValue;
            }
        }
        catch (NumberFormatException e)
        {
            refreshFields();
        }

    }


//-----------------------------
//private stuff above this line
//public stuff below

    public void focusLost(FocusEvent e)
    {
        double thickness = 0;
        double coatThickness = 0;
        double scrap = 0;

        // Each editable field stores its own value when it loses focus. The material combo also
        // registers this listener but matches no branch, so its focus loss does nothing.
        if (e.getSource().equals(velocityField))
            applyVelocity();
        else if (e.getSource() == coatVelocityField)
         	 applyCoatVelocity();
        else if (e.getSource().equals(lowAlarmLabel.textF))     
            applyLowLimit();
        else if (e.getSource().equals(highAlarmLabel.textF))     
            applyHighLimit();

      }
    
    public void focusGained(FocusEvent e)
    {
    }



    public void actionPerformed(ActionEvent ae)
    {

        // Saving happens only when every field parsed. On failure the error text stays in the
        // velocity field and nothing is saved.
        if(this.updateFromTextField())
        {
            mainApp.saveNowSetup(setUpfileName);
        };
    }


    /**
     * Acts on a combo only when the combo itself has focus; the alarm checkbox state is stored in
     * setupList[0]. Programmatic selections (the constructor,
     * initMaterialText, keyReleased switching to the custom entry) therefore never overwrite a
     * velocity with a table value.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        //take the velocity of the material or coating the user picked

        if((ie.getSource()==materialCombo&materialCombo.isFocusOwner()))
        {
            // The deselect and select events of one change both land here, and each reads the
            // current selection, so the result is the same. Picking the custom entry copies the
            // table's last slot, which is 0.
            setupList[0].systemVelocity=englishVelocity[materialCombo.getSelectedIndex()];
            refreshFields();
        }
        else if((ie.getSource()==coatCombo&coatCombo.isFocusOwner()))
        {
            // The combo position is mapped to a table index first; for example, position 0 gives
            // index 8.
            setupList[0].coatVolocity=englishVelocity[myCoatingIndex[coatCombo.getSelectedIndex()]];
            refreshFields();
        }
        else if (ie.getSource() == alarmCheckBox)
        {
            setupList[0].alarmOn = alarmCheckBox.isSelected() ? 1:0;
        }
    }


    /**
     * Any key released in a velocity field, including Tab or an arrow key, marks the pick as
     * custom, so refreshFields will not replace the typed value from the table. The combo does not
     * own focus at that moment, so itemStateChanged ignores the change.
     */
    public void keyReleased(KeyEvent ke)
    {
        if (ke.getSource() == velocityField)
        {
            materialCombo.setSelectedIndex(CUSTOM_INDEX);
        }
        else if (ke.getSource() == coatVelocityField)
        {
            coatCombo.setSelectedIndex(CUST_COAT_INDEX);
        }
    }

    public void keyPressed(KeyEvent ke)
    {
    }

    public void keyTyped(KeyEvent ke)
    {
    }



    public void paint(Graphics g)
    {
        super.paint(g);
    }

    public void paintComponent(Graphics g)
    {
        // A unit switch made elsewhere is picked up on the next repaint. lastMetric is updated
        // before refreshing, so the reformat runs once per switch; it also reloads table
        // velocities for non-custom picks.
        if(lastMetric!=Main.isMetric)
        {
            lastMetric=Main.isMetric;
            refreshFields();
        }

        super.paintComponent(g);

    }

    /**
     * Looks a class up by name and turns ClassNotFoundException into NoClassDefFoundError, so
     * callers need no checked handling; the constructor uses it for the icon's anchor class.
     */
    static Class loadClass(String n) {
        try {
            return Class.forName(n);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
