package com.weltatix.CMXcolor;

import javax.swing.JInternalFrame;

/**
 * A special implementation of JInternalFrame that keeps a reference
 * to the Reading it is associated with so that it can set up
 * internal frame listener mechanisms.
 */
public class ReadingFrameDfxFlaw extends JInternalFrame
{
    public ReadingDfxFlaw reading;

    public ReadingFrameDfxFlaw(ReadingDfxFlaw reading, String title,
                       boolean resizable,
                       boolean closable,
                       boolean maximizable,
                       boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
        this.reading = reading;
        // Registering here means the reading receives this frame's events from construction on,
        // without callers adding it.
        this.addInternalFrameListener(reading);
    }
}
