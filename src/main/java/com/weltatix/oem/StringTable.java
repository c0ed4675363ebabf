package com.weltatix.oem;

public interface StringTable 
{

	public static final String VERSION   = "ENG 3.8f";
	public static final String COPYDATE = "2004-2012\n";

	String aboutTitle();
	String aboutCompany();
	String aboutWeb();

	public String flashName();

	public String tinyIconName();

	public String iconName();

	public String wideIconName();

	/**
	 * Type codes run from 0 to 11 with no gaps. helpFileNames is laid out by these values.
	 */
	public static final int G_MX1    = 0;
	public static final int G_MX2    = 1;
	public static final int G_MX5DL     = 2;
	public static final int G_MVX    = 3;
	public static final int G_PVX    = 4;
	public static final int G_P8V    = 5;
	public static final int G_UMX2   = 6;
	public static final int G_CMX    = 7;
	public static final int G_CMXCLR = 8;
	public static final int G_CMXLNG = 9;
	public static final int G_DFX7   = 10;
	public static final int G_DFX8 = 11;

	/**
	 * gaugeNum is a list position from 0 to numGauges() - 1, not a G_ type code.
	 */
	public String gaugeName(int gaugeNum);
    public int gaugeType(int gaugeNum);

	public int numGauges();

	/**
	 * The gauge to use when the list is established.
	 */
	public static final int defaultGaugeNum = 0;

	/**
	 * Indexed by G_ type code, so it needs one entry per code, 12 in all. Models of the same type
	 * share a help prefix.
	 */
	public String[] helpFileNames = new String[]
	                              { 
			//        MX1        MX2        MX5DL
			"help01_", "help01_", "help02_",
			//        MVX, 		 PVX
			"help03_", "help03_",
			//        P8V		 UMX2		CMX
			"help04_", "help05_", "help05_",
			//        CMX Clr,   CMXLng,    DFX7
			"help05_", "help05_", "help05_",
			//        DFX8
			"help05_",
	                              };

	public int numLanguages();

	/**
	 * language code and language name for menu are from the same parallel arrays.
	 */
	public String languageName(int index);

	/**
	 * "EN", "GR", etc.
	 */
	public String languageCode(int index);

	public boolean isEng();

	public void toggleEng();

	public String translateMXGauge(String string);
}
