package com.weltatix.CMXcolor;

import javax.swing.JInternalFrame;

/**
 * A special implementation of JInternalFrame that keeps a reference
 * to the Reading it is associated with so that it can set up
 * internal frame listener mechanisms.
 */
public class ReadingFrameDfx8Flaw extends JInternalFrame
{
    public ReadingDfx8Flaw reading;

    public ReadingFrameDfx8Flaw(ReadingDfx8Flaw reading, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
        this.reading = reading;
        // Registering here means the reading gets this frame's events from construction on,
        // without callers adding it.
        this.addInternalFrameListener(reading);
    }
}
