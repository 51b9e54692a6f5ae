/*
 * Reads and writes single string values in the private "photogallerydata" preferences file.
 * getPref returns null for a key never set, and setPref's commit writes synchronously before
 * returning.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PhotoPrefs
{
  public static String getPref(Context context, String key)
  {
    return context.getSharedPreferences("photogallerydata", Context.MODE_PRIVATE).getString(key, null);
  }

  public static void setPref(Context context, String key, String value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("photogallerydata", Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    editor.commit();
  }
}
