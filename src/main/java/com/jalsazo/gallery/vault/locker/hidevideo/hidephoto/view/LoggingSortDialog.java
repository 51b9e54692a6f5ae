/*
 * Shows a dialog for choosing a sort field and order, sorts the given media list in place and
 * hands it back through the callback. The constructor seeds default preferences, show reads them
 * to preselect radio buttons, and the select button passes the checked labels to applySort, which
 * sorts and then saves them. The preference keys and file are the ones SortDialog uses, so a
 * choice made in either dialog preselects the other. The date comparators log each file date they
 * compare.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ImageListCallback;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The same sort dialog as SortDialog, but for MediaItem lists, reporting through onImagesLoaded.
 * Both the date and the name sorts read path.
 */
public class LoggingSortDialog
{
  /**
   * Key under which the chosen sort field label is stored in PhotoPrefs.
   */
  public static String sortNameKey = "Nameofsorting";
  public static String sortOrderKey = "Typeofsorting";
  Activity activity;
  ImageListCallback listener;
  /**
   * Replaced in the constructor by the caller's own list, so sorting reorders the caller's list.
   */
  ArrayList<MediaItem> items = new ArrayList();
  private Typeface typeface;

  public LoggingSortDialog(Activity activity, ArrayList<MediaItem> items, ImageListCallback listener)
  {
    this.activity = activity;
    this.items = items;
    this.listener = listener;
    // Runs before any show, so the getPref calls there never see null.
    applyDefaults();
  }

  public void applyDefaults()
  {
    // Only missing values are filled, so a choice saved earlier survives a new dialog.
    if (PhotoPrefs.getPref(this.activity, sortNameKey) == null)
      PhotoPrefs.setPref(this.activity, sortNameKey, "Name");
    if (PhotoPrefs.getPref(this.activity, sortOrderKey) == null)
      PhotoPrefs.setPref(this.activity, sortOrderKey, "Asending");
  }

  public void applySort(String sortName, String sortOrder)
  {
    try
    {
      // The labels must match one of these four pairs, ignoring case. Because show passes radio
      // button text, those button labels decide whether any sort happens. Any other pair sorts
      // nothing and calls no callback.
      if ((sortName.equalsIgnoreCase("Name")) && (sortOrder.equalsIgnoreCase("Asending")))
      {
        // An empty list is left alone and the callback is not called, though the choice is still
        // saved below.
        if ((this.items.size() > 0) && (this.items != null))
        {
          Collections.sort(this.items, new NameAscComparator());
          this.listener.onImagesLoaded(this.items);
        }
      }
      else if ((sortName.equalsIgnoreCase("Name")) && (sortOrder.equalsIgnoreCase("Desending")))
      {
        if ((this.items.size() > 0) && (this.items != null))
        {
          Collections.sort(this.items, new NameDescComparator());
          this.listener.onImagesLoaded(this.items);
        }
      }
      else if ((sortName.equalsIgnoreCase("Last modifyDate")) && (sortOrder.equalsIgnoreCase("Asending")))
      {
        if ((this.items.size() > 0) && (this.items != null))
        {
          Collections.sort(this.items, new ModifiedAscComparator());
          this.listener.onImagesLoaded(this.items);
        }
      }
      else if ((sortName.equalsIgnoreCase("Last modifyDate")) && (sortOrder.equalsIgnoreCase("Desending")) && (this.items.size() > 0) && (this.items != null))
      {
        Collections.sort(this.items, new ModifiedDescComparator());
        this.listener.onImagesLoaded(this.items);
      }
      // The choice is saved after whichever branch ran, so the next show preselects it. If sorting
      // throws, the catch skips this save.
      PhotoPrefs.setPref(this.activity, sortNameKey, sortName);
      PhotoPrefs.setPref(this.activity, sortOrderKey, sortOrder);
      return;
    }
    catch (Exception exception)
    {
    }
  }

  public void show()
  {
    final Dialog dialog = new Dialog(this.activity, R.style.ThemeWithCorners);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.sortingdialog);
    dialog.setCancelable(true);
    // The font asset is loaded again on each show. Here only the title and the select button use
    // it; the radio buttons keep their layout font.
    this.typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Cairo-SemiBold.ttf");
    ((TextView)dialog.findViewById(R.id.txtTitle)).setTypeface(this.typeface);
    final RadioGroup sortNameGroup = (RadioGroup)dialog.findViewById(R.id.myRadioGroup);
    RadioButton lastModifiedButton = (RadioButton)dialog.findViewById(R.id.lastmodified);
    RadioButton nameButton = (RadioButton)dialog.findViewById(R.id.name);
    // A stored value matching neither label leaves the group with no button checked.
    if (PhotoPrefs.getPref(this.activity, sortNameKey).equalsIgnoreCase("Name"))
      nameButton.setChecked(true);
    else if (PhotoPrefs.getPref(this.activity, sortNameKey).equalsIgnoreCase("Last modifyDate"))
      lastModifiedButton.setChecked(true);
    final RadioGroup sortOrderGroup = (RadioGroup)dialog.findViewById(R.id.mySortGroup);
    RadioButton ascendingButton = (RadioButton)dialog.findViewById(R.id.ascending);
    RadioButton descendingButton = (RadioButton)dialog.findViewById(R.id.descending);
    if (PhotoPrefs.getPref(this.activity, sortOrderKey).equalsIgnoreCase("Asending"))
      ascendingButton.setChecked(true);
    else if (PhotoPrefs.getPref(this.activity, sortOrderKey).equalsIgnoreCase("Desending"))
      descendingButton.setChecked(true);
    Button selectButton = (Button)dialog.findViewById(R.id.btnSelectSort);
    selectButton.setTypeface(this.typeface);
    selectButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Dismissing first means the callback's work runs after the dialog closes. The checked ids
        // are still read from the dismissed dialog's views.
        dialog.dismiss();
        LoggingSortDialog.this.applySort(((RadioButton)sortNameGroup.findViewById(sortNameGroup.getCheckedRadioButtonId())).getText().toString(),
                ((RadioButton)sortOrderGroup.findViewById(sortOrderGroup.getCheckedRadioButtonId())).getText().toString());
      }
    });
    dialog.show();
  }

  class ModifiedDescComparator
    implements Comparator<MediaItem>
  {
    ModifiedDescComparator()
    {
    }

    public int compare(MediaItem first, MediaItem second)
    {
      // Each comparison logs two error-level lines, so sorting n items logs roughly 2·n·log n
      // lines.
      Log.e("SortingDialogue", "compare 1 L Desending: " + new Date(new File(second.path).lastModified()));
      Log.e("SortingDialogue", "compare 2 L Desending: " + new Date(new File(first.path).lastModified()));
      // Newer first: the second item's date is compared with the first's. File.lastModified
      // returns 0 for a missing file, so such items sort last here and first in ascending order.
      return new Date(new File(second.path).lastModified()).compareTo(new Date(new File(first.path).lastModified()));
    }
  }
  class ModifiedAscComparator
          implements Comparator<MediaItem>
  {
    ModifiedAscComparator()
    {
    }

    public int compare(MediaItem first, MediaItem second)
    {
      Log.e("SortingDialogue", "compare 1 L Asending: " + new Date(new File(second.path).lastModified()));
      Log.e("SortingDialogue", "compare 2 L Asending: " + new Date(new File(first.path).lastModified()));
      return new Date(new File(first.path).lastModified()).compareTo(new Date(new File(second.path).lastModified()));
    }
  }

  class NameAscComparator
    implements Comparator<MediaItem>
  {
    NameAscComparator()
    {
    }

    public int compare(MediaItem first, MediaItem second)
    {
      // Only the file name after the last separator is compared, ignoring case, so "a.jpg" sorts
      // before "B.jpg".
      return new File(first.path).getName().compareToIgnoreCase(new File(second.path).getName());
    }
  }

  class NameDescComparator
    implements Comparator<MediaItem>
  {
    NameDescComparator()
    {
    }

    public int compare(MediaItem first, MediaItem second)
    {
      // Arguments are swapped to reverse the name order.
      return new File(second.path).getName().compareToIgnoreCase(new File(first.path).getName());
    }
  }
}
