package com.weltatix.cmx;

/**
 * Window of a cmx Setup; Main prints it through cmx.PrintSetup.
 */
public class SetupFrame extends com.weltatix.CMXcolor.SetupFrame {

    public Setup setup;

    public SetupFrame(Setup mySetup, String name, boolean resize, boolean closable, boolean maximize, boolean iconify) {
        super(mySetup, name, resize, closable, maximize, iconify);
        setup = mySetup;
    }
}
