package com.weltatix.mvx;

import com.weltatix.dak3.Main;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * MVX / PVX / PR-8V grid files (.gvx), for file choosers and for listing a folder.
 */
public class MvxGridFilter extends FileFilter implements FilenameFilter {

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true; // Make sure we can see directory entries
        }
        return accept(f, f.getName());
    }

    public boolean accept(File f, String name) {
        String ext = null;
        int i = name.lastIndexOf('.');
        if (i > 0 && i < name.length() - 1) {
            ext = name.substring(i + 1).toLowerCase();
        }
        if (ext == null) {
            return false;
        }
        return (ext.equals("gvx"));
    }

    public String getDescription() {
        return Main.res.getString("FD_Grid_Files");
    }
}
