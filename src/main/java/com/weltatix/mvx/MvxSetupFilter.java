/*
 * File-chooser filter that shows folders and files whose last extension is svx, in any letter
 * case, under a localized description.
 */
package com.weltatix.mvx;

import com.weltatix.dak3.Main;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MvxSetupFilter extends FileFilter {

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true; // Make sure we can see directory entries
        }
        String s = f.getName();
        String ext = null;
        // Only the text after the last dot counts: "old.SVX" passes, while ".svx" or "setup." has
        // no extension and fails.
        int i = s.lastIndexOf('.');
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        if (ext == null) {
            return false;
        }
        return (ext.equals("svx"));
    }

    public String getDescription() {
        return Main.res.getString("FD_Setup_Files");
    }
}
