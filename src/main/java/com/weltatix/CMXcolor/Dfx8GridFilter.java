package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files whose text after the last dot is "gx8", ignoring case. It works
 * both as a Swing chooser filter and as a FilenameFilter, and its description comes from Main.res.
 */
public class Dfx8GridFilter extends FileFilter implements FilenameFilter {
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }

        String s = f.getName();
        String extension = null;
        int i = s.lastIndexOf('.');

        // A leading dot, such as ".gx8", or a trailing dot gives no extension, so the name is
        // rejected.
        if ((i > 0) && (i < s.length() - 1)) {
            extension = s.substring(i + 1).toLowerCase();
        }

        if (extension == null) {
            return false;
        } else {
			return extension.equals("gx8");
        }
    }

    public boolean accept(File f, String s) {
        String extension = null;
        int i = s.lastIndexOf('.');

        if ((i > 0) && (i < s.length() - 1)) {
            extension = s.substring(i + 1).toLowerCase();
        }

        if (extension == null) {
            return false;
        } else {
            // This name-based check matches "gx8", like the chooser filter.
            return extension.equals("gx8");
        }
    }

    public String getDescription() {
        return Main.res.getString("FD_Grid_Files");
    }
}
