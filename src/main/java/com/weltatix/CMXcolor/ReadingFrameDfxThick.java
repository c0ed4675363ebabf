package com.weltatix.CMXcolor;

import javax.swing.JInternalFrame;

/**
 * A special implementation of JInternalFrame that keeps a reference
 * to the Reading it is associated with so that it can set up
 * internal frame listener mechanisms.
 */
public class ReadingFrameDfxThick extends JInternalFrame
{
    public ReadingDfxThick reading;

    public ReadingFrameDfxThick(ReadingDfxThick reading, String title,
                                boolean resizable,
                                boolean closable,
                                boolean maximizable,
                                boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
        this.reading = reading;
        // Registering here means the reading receives this frame's events from construction on,
        // without any caller having to add it.
        this.addInternalFrameListener(reading);
    }
}
