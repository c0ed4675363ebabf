/*
 * Decides which entries a Swing file chooser shows. Directories always pass. A file passes only
 * when the text after its last dot, lower-cased, is "dfx" or "dvx". The chooser's description text
 * comes from the shared resource bundle.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//----------------------------------------------------------------------------------------
//
public class DfxFileFilter extends FileFilter
  {
  //--------------------------------------------------------------------------------------
  //
  public boolean accept (File file)
    {
    if (file.isDirectory ())
      {
      return true;
      }

    String fileName = file.getName ();
    String extension = null;

    int i = fileName.lastIndexOf ('.');
    // A dot at index 0 or as the last character yields no extension, so names like ".dfx" or
    // "scan." are rejected.
    if (i > 0 && i < fileName.length() - 1)
      {
      extension = fileName.substring(i + 1).toLowerCase ();
      }

    if (extension == null)
      {
      return false;
      }
    else
      {
      return extension.equals ("dfx") || extension.equals ("dvx");
      }
    }

  //--------------------------------------------------------------------------------------
  //
  public String getDescription ()
    {
    return Main.res.getString ("FD_All_Files");
    }
  }
