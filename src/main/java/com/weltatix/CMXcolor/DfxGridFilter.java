/*
 * Filters grid files both for a Swing file chooser and for java.io listing calls that take a
 * FilenameFilter. The chooser form passes directories, and any file whose extension, taken after
 * the last dot and lower-cased, is "dfx". The name-based form applies only the extension test, so
 * a listed directory passes only if its name has that extension. The description text comes from
 * the resource bundle.
 */
package com.weltatix.CMXcolor;

import com.weltatix.dak3.Main;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

//----------------------------------------------------------------------------------------
//
public class DfxGridFilter extends FileFilter
                              implements FilenameFilter
  {
  //--------------------------------------------------------------------------------------
  //
  public boolean accept (File file)
    {
    if (file.isDirectory ())
      {
      return true;
      }

    String filename = file.getName ();
    String extension = null;
    int i = filename.lastIndexOf ('.');

    // A name whose only dot is its first character, or which ends in a dot, has no extension and
    // is rejected.
    if (i > 0 && i < filename.length()-1)
      {
      extension = filename.substring(i+1).toLowerCase ();
      }

    if (extension == null)
      {
      return false;
      }
    else
      {
      return extension.equals ("dfx");
      }
    }

  //--------------------------------------------------------------------------------------
  //
  public boolean accept(File dir, String filename)
    {
    String extension = null;
    int i = filename.lastIndexOf('.');

    if (i > 0 && i < filename.length()-1)
      {
      extension = filename.substring(i+1).toLowerCase ();
      }

    if (extension == null)
      {
      return false;
      }
    else
      {
      return extension.equals ("dfx");
      }
    }

  //--------------------------------------------------------------------------------------
  //
  public String getDescription ()
    {
    return Main.res.getString ("FD_Grid_Files");
    }
  }
//----------------------------------------------------------------------------------------
