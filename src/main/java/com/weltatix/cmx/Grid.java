package com.weltatix.cmx;

import com.weltatix.dak3.Main;
import com.weltatix.util.BinaryFile;

import java.io.FileInputStream;

/**
 * A CMX / UMX2 log (.CGX). The file layout is the CMX Color grid's, so this is that grid with its
 * readings made as cmx Readings, whose windows print through cmx.PrintReading.
 */
public class Grid extends com.weltatix.CMXcolor.Grid {

    public Grid(FileInputStream inStream, Main par) throws Exception {
        super(inStream, par);
    }

    protected com.weltatix.CMXcolor.Reading newReading(BinaryFile binFile, int i) throws Exception {
        return new Reading(binFile, this, i);
    }

    protected com.weltatix.CMXcolor.Reading newReading(int i) {
        return new Reading(this, i);
    }
}
