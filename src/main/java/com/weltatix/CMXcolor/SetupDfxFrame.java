/*
 * Internal window that keeps a public back-reference to the SetupDfx it shows and passes the title
 * and window options to JInternalFrame.
 */
package com.weltatix.CMXcolor;

import javax.swing.JInternalFrame;

public class SetupDfxFrame extends JInternalFrame
{

	public SetupDfxFrame( SetupDfx mySetupDfx, String name, boolean resize,
                         boolean closable, boolean maximize, boolean iconify )
    {
        super( name, resize, closable, maximize, iconify );
        
        setup = mySetupDfx;
    }

    public SetupDfx setup;
}
