/*
 * Returns the text after the last slash, or the whole string when there is none.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util;

public class UrlUtils
{
  public static String getLastPathSegment(String path)
  {
    return path.substring(1 + path.lastIndexOf("/"), path.length());
  }
}
