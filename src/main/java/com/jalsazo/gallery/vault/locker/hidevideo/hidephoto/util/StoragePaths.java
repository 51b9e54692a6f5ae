package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util;

import android.os.Environment;

import java.io.File;

public class StoragePaths
{
  public static String imageDir;
  public static String videoDir;

  /**
   * Every path is built once, at class load, from the external storage root. Each ends with a
   * slash, so a file name can be appended directly.
   */
  static
  {
    String visibleRoot = Environment.getExternalStorageDirectory() + File.separator + "PhotoGallery/";
    String hiddenImages = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/image/";
    String hiddenVideos = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/video/";
    String hiddenImagesCopy = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/image/";
    String hiddenRoot = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/";
    String hiddenImagesAlt = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/image/";
    imageDir = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/image/";
    videoDir = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/video/";
  }
}
