package com.weltatix.cmx;

/**
 * Window of a cmx Reading; Main prints it through cmx.PrintReading.
 */
public class ReadingFrame extends com.weltatix.CMXcolor.ReadingFrame {

    public Reading reading;

    public ReadingFrame(Reading reading, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(reading, title, resizable, closable, maximizable, iconifiable);
        this.reading = reading;
    }
}
