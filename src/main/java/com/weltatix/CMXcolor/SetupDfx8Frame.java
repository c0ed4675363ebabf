/*
 * Internal window that keeps a public back-reference to the SetupDfx8 it shows and passes the
 * title and window options to JInternalFrame.
 */
package com.weltatix.CMXcolor;

import javax.swing.JInternalFrame;

public class SetupDfx8Frame extends JInternalFrame
{

	public SetupDfx8Frame( SetupDfx8 mySetupDfx8, String name, boolean resize,
                         boolean closable, boolean maximize, boolean iconify )
    {
        super( name, resize, closable, maximize, iconify );
        
        setup = mySetupDfx8;
    }

    public SetupDfx8 setup;
}
