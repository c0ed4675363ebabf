package com.weltatix.cmx;

import com.weltatix.util.BinaryFile;

/**
 * One CMX / UMX2 reading: the CMX Color reading, with its window a cmx ReadingFrame.
 */
public class Reading extends com.weltatix.CMXcolor.Reading {

    public Reading(BinaryFile file, Grid grid, int loc) throws Exception {
        super(file, grid, loc);
    }

    public Reading(Grid grid, int loc) {
        super(grid, loc);
    }

    /**
     * The measure mode of this reading as text.
     */
    public String measType() {
        return measType(measureMode);
    }

    protected com.weltatix.CMXcolor.ReadingFrame newFrame(String title) {
        return new ReadingFrame(this, title, false, true, false, true);
    }
}
