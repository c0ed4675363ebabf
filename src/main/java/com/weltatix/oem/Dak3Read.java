package com.weltatix.oem;

import com.weltatix.dak3.Main;

public class Dak3Read
{ 
        public static String clickOnFileName = null;
        public Dak3Read() 
        {
                new Main(new DakStrings(), true);
                // The JVM exits with status 0 as soon as the Main constructor returns, unless the
                // gauge has no auto download and the normal window is open.
                if (Main.gaugeStyle >= 6 && Main.gaugeStyle <= 8)
                        System.exit(0);
        }
        public static void main(String[] args)
        {
        	if (args.length > 0)
        		Main.clickOnFileNames = new String(args[0]);
        	Main.load("DakView3");
                new Dak3Read();
        }
}
