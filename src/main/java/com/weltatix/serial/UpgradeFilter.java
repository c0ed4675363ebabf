package com.weltatix.serial;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class UpgradeFilter extends FileFilter {
	// Accept all directories and all files that end in a ".bin".

	public boolean accept(File f) 
	{
		if (f.isDirectory()) 
		{
			return true;
		}

		String extension = null;
		String name = f.getName();
		int i = name.lastIndexOf('.');

		// The dot must be neither first nor last. "a.bin" and "A.BIN" pass; ".bin" and "a." do
		// not.
		if((i > 0) && (i < name.length() - 1)) 
		{
			extension = name.substring(i+1).toLowerCase();
		}

		if (extension == null) 
		{
			return false;
		}


		if (extension.equals("bin")) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}

	//The description of this filter
	public String getDescription() 
	{
		return "Upgrade files";
	}
}
