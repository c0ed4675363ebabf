/*
 * File-chooser filter that lists directories and files with a "dvx" extension in any letter case;
 * its description text comes from the Main resource bundle.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DfxSetupFilter extends FileFilter
{
    public boolean accept(File f)
    {
        if (f.isDirectory())
            return true;

        String extension = null;
        String s = f.getName();
        // The dot must be neither first nor last, so ".dvx" and "setup." have no extension and are
        // rejected, while "Run.DVX" yields "dvx" and passes.
        int i = s.lastIndexOf('.');
        if (i > 0 && i < s.length() - 1)
            extension = s.substring(i + 1).toLowerCase();
        if (extension == null)
            return false;
        if (extension.equals("dvx"))
            return true;
        return false;
    }

    public String getDescription()
    {
        return Main.res.getString("FD_Setup_Files");
    }
}
