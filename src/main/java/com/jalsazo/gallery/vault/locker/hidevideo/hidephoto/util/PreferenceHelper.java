/*
 * Wraps the app's default SharedPreferences, a store separate from PhotoPrefs, with int, string
 * and string-list accessors whose writes use apply, so they reach disk asynchronously.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferenceHelper
{
  private SharedPreferences prefs;

  public PreferenceHelper(Context context)
  {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public int getInt(String key, int defaultValue)
  {
    return this.prefs.getInt(key, defaultValue);
  }

  public ArrayList<String> getStringList(String key)
  {
    // A list is stored as one string joined with a fixed separator. An unset key reads as an empty
    // string, which TextUtils.split turns into an empty list, and an element containing the
    // separator comes back split in two.
    return new ArrayList(Arrays.asList(TextUtils.split(this.prefs.getString(key, ""), "‚‗‚")));
  }

  public String getString(String key)
  {
    return this.prefs.getString(key, "");
  }

  public void putInt(String key, int value)
  {
    this.prefs.edit().putInt(key, value).apply();
  }

  public void putString(String key, String value)
  {
    this.prefs.edit().putString(key, value).apply();
  }

  public void putStringList(String key, ArrayList<String> list)
  {
    this.prefs.edit().putString(key, TextUtils.join("‚‗‚", (String[])list.toArray(new String[list.size()]))).apply();
  }
}
