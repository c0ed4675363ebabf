/*
 * Supplies one product's strings for the StringTable interface: about-box text, image file names,
 * a gauge list and a language list. Gauges and languages are each kept as parallel arrays read by
 * index, and an engineering flag is flipped in place.
 */
package com.weltatix.oem;

/**
 * This perhaps is the chief "OEM" class.  It is a bag o strings specialized for
 * a particular OEM for this package.
 */
public class DakStrings implements StringTable 
{
	boolean isEngineering = false;
	
	/**
	 * Display names; entry i pairs with gaugeTypes[i], so both arrays must keep the same length
	 * and order, since numGauges counts only this one.
	 */
	private String[] gaugeNames = { 
			"MX1",
			"MX2",
			"MX-5DL",
			"MMX-6DL",
			"PX-7DL",
			"MMX-7DL",
			"MVX",
			"PVX",
			"PR-8V",
			"UMX2",
			"CMX",
			"CMX Color",
			"CMX Long",
			"DFX7",
			"DFX8",
	};
	
	/**
	 * Several names share one type: entries 2 to 4 all map to G_MX5DL, and entries 5 and 6 both
	 * map to G_MVX.
	 */
	private int[] gaugeTypes = { 
			G_MX1,
			G_MX2,
			G_MX5DL,
			G_MX5DL,
			G_MX5DL,
			G_MVX,
			G_MVX,
			G_PVX,
			G_P8V,
			G_UMX2,
			G_CMX,
			G_CMXCLR,
			G_CMXLNG,
			G_DFX7,
			G_DFX8, 
	};

	public DakStrings()
	{
	}
	
    public String aboutTitle()
    {
        return "DakView 3";
    }

    public String aboutCompany() 
    { 
            return "Example Instruments"; 
    }

    public String aboutWeb()   
    {
            return "http://www.gauge-maker.example" ;
    }

    public String flashName()
    {
            return "DakFlash.gif";
    }

    public String tinyIconName()
    {
            return "DakTiny.gif";
    }

    public String iconName()
    {
            return "DakIcon.gif";
    }

    public String wideIconName()
    {
            return "DakLogo.gif";
    }

	public String gaugeName(int i)   
    {
            return gaugeNames[i];            
    }
    
    public int gaugeType(int i)   
    {
            return gaugeTypes[i];            
    }

    public int numGauges() 
    { 
    		return gaugeNames.length;
    }
    
    /**
     * Hides the interface's default of 0; index 6 selects "MVX" in gaugeNames.
     */
    public static final int defaultGaugeNum = 6;
    
    public String[] languageList = { "MI_English", "MI_German", "MI_Spanish", };
    public String[] languageCodeList = { "EN", "GR", "SP", };

	public int numLanguages()
	{
		return languageList.length;
	}

	public String languageName(int index)
	{
		return languageList[index];
	}

	public String languageCode(int index)
	{
		return languageCodeList[index];
	}

	public boolean isEng()
	{
		return isEngineering;
	}

	public void toggleEng()
	{
		isEngineering = !isEngineering;
	}

	public String translateMXGauge(String s)
	{
		return s;
	}

}
