/*
 * Holds the image and video folder paths under external storage, built once when the class loads;
 * both end with a separator so file names can be appended.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util;

import android.os.Environment;

import java.io.File;

public class StoragePaths
{
  public static String imageDir;
  public static String videoDir;

  static
  {
    imageDir = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/image/";
    videoDir = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/video/";
  }
}
