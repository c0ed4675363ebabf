/*
 * Internal window created by Setup.newFrame that keeps a public back-reference to the Setup it
 * shows.
 */
package com.weltatix.CMXcolor;

import javax.swing.JInternalFrame;

public class SetupFrame extends JInternalFrame
{

	public SetupFrame( Setup mySetup, String name, boolean resize,
                         boolean closable, boolean maximize, boolean iconify )
    {
        super( name, resize, closable, maximize, iconify );
        
        setup = mySetup;
    }

    public Setup setup;
}
