/*
 * File-chooser filter that shows directories and any file whose extension, compared
 * case-insensitively, is sx8; its description text comes from the application's resource bundle.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class Dfx8SetupFilter extends FileFilter {

	public boolean accept(File f)
    {
        if (f.isDirectory())
        	return true;

        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // A dot at index 0 or as the last character yields no extension, so ".sx8" and "name." are
        // rejected.
        if (i > 0 && i < s.length() - 1)
            ext = s.substring(i+1).toLowerCase();

			if (ext == null)
			 	return false;

		if (ext.equals("sx8"))
				return true;

		return false;
    }          

    public String getDescription() {
        return Main.res.getString("FD_Setup_Files");
    }    
	
}
