/*
 * Accepts files with a ccl or clx extension, case-insensitive, both in a Swing file chooser and as
 * a FilenameFilter. The chooser version also keeps directories visible.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public class CmxLngFileFilter extends FileFilter implements FilenameFilter {

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true; // Make sure we can see directory entries
        }
        String s = f.getName();
        String ext = null;
        int i = s.lastIndexOf('.');
        // The extension is taken after the last dot, so "a.b.CLX" yields "clx". A leading-only or
        // trailing dot leaves ext null and the file is refused.
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        if (ext == null) {
            return false;
        }
        return (ext.equals("ccl") || ext.equals("clx"));
    }

    /**
     * Here ext is the file name being tested, not an extension, and the directory argument is not
     * used.
     */
    public boolean accept(File f, String ext) {
        String s = null;
        int i = ext.lastIndexOf('.');
        if (i > 0 && i < ext.length() - 1) {
            s = ext.substring(i + 1).toLowerCase();
        }
        if (s == null) {
            return false;
        }
        return (s.equals("ccl") || s.equals("clx"));
    }

    public String getDescription() {
        return Main.res.getString("FD_All_Files");
    }
}
