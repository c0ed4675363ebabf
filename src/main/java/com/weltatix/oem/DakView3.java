/*
 * Starts the viewer: records an optional file argument, loads settings through Main.load, picks a
 * Swing look and feel from Main.look, then builds the Main window with the DakStrings table.
 * Failing to set the look and feel ends the process with status 1.
 */
package com.weltatix.oem;

import com.weltatix.dak3.Main;

import javax.swing.UIManager;

public class DakView3
{ 
    public static String clickOnFileName = null;
    public DakView3()
    {
            new Main(new DakStrings()); 
    }
    public static void main(String[] args)
    {
    	// Only the first argument is kept.
    	if (args.length > 0)
    		Main.clickOnFileNames = new String(args[0]);
    	Main.load("DakView3");
        
        try
        {
            // Read after Main.load has run; 0 picks the platform look, 1 the cross-platform one,
            // and 2 Motif.
            switch (Main.look)
            {
                    case 0:
                            UIManager.setLookAndFeel(
                                    UIManager.getSystemLookAndFeelClassName());
                            break;
                    case 1:
                            UIManager.setLookAndFeel(
                                    UIManager.
                                           getCrossPlatformLookAndFeelClassName());
                            break;
                    case 2:
                            UIManager.setLookAndFeel(
                                    "com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                            break;
                    default:
                            UIManager.
                                      getSystemLookAndFeelClassName();
                            break;
            }
        }
        catch (Exception ex)
        {
                System.err.println("Can't set look and feel!");
                System.exit(1);
        }
    new DakView3();
    }
}
