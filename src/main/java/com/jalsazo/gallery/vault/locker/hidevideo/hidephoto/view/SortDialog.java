/*
 * Lets the user pick a sort field and direction for a list of albums, reorders that list in place
 * and passes it to onAlbumsLoaded. Construction fills missing preferences, and show preselects the
 * stored choice. The select button hands the checked button labels to applySort, which sorts by
 * folder name or folder modification time and then stores the labels. The class shares its keys
 * and PhotoPrefs file with LoggingSortDialog, so both dialogs remember one common choice.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.AlbumsLoadedCallback;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.Album;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SortDialog
{
  /**
   * Stored values are the radio button labels themselves, such as "Name" or "Last modifyDate", not
   * codes.
   */
  public static String sortNameKey = "Nameofsorting";
  public static String sortOrderKey = "Typeofsorting";
  Activity activity;
  AlbumsLoadedCallback listener;
  ArrayList<Album> items = new ArrayList();
  private Typeface typeface;

  public SortDialog(Activity activity, ArrayList<Album> items, AlbumsLoadedCallback listener)
  {
    this.activity = activity;
    // The caller's list is kept by reference, so applySort reorders it and returns that same
    // object to the listener.
    this.items = items;
    this.listener = listener;
    applyDefaults();
  }

  public void applyDefaults()
  {
    // The defaults "Name" and "Asending" are written only when no value is stored, so show always
    // finds both keys set.
    if (PhotoPrefs.getPref(this.activity, sortNameKey) == null)
      PhotoPrefs.setPref(this.activity, sortNameKey, "Name");
    if (PhotoPrefs.getPref(this.activity, sortOrderKey) == null)
      PhotoPrefs.setPref(this.activity, sortOrderKey, "Asending");
  }

  public void applySort(String sortName, String sortOrder)
  {
    try
    {
      // Label comparison ignores case, and only these four pairs sort. Any other label pair leaves
      // the list unsorted and the listener uncalled.
      if ((sortName.equalsIgnoreCase("Name")) && (sortOrder.equalsIgnoreCase("Asending")))
      {
        // There is no sort and no callback for an empty list, yet the labels are still stored.
        if ((this.items.size() > 0) && (this.items != null))
        {
          Collections.sort(this.items, new NameAscComparator());
          this.listener.onAlbumsLoaded(this.items);
        }
      }
      else if ((sortName.equalsIgnoreCase("Name")) && (sortOrder.equalsIgnoreCase("Desending")))
      {
        if ((this.items.size() > 0) && (this.items != null))
        {
          Collections.sort(this.items, new NameDescComparator());
          this.listener.onAlbumsLoaded(this.items);
        }
      }
      else if ((sortName.equalsIgnoreCase("Last modifyDate")) && (sortOrder.equalsIgnoreCase("Asending")))
      {
        if ((this.items.size() > 0) && (this.items != null))
        {
          Collections.sort(this.items, new ModifiedAscComparator());
          this.listener.onAlbumsLoaded(this.items);
        }
      }
      else if ((sortName.equalsIgnoreCase("Last modifyDate")) && (sortOrder.equalsIgnoreCase("Desending")) && (this.items.size() > 0) && (this.items != null))
      {
        Collections.sort(this.items, new ModifiedDescComparator());
        this.listener.onAlbumsLoaded(this.items);
      }
      // Both keys are written on every path that does not throw, including unmatched pairs.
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
    // FEATURE_NO_TITLE has to be requested before setContentView.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.sortingdialog);
    dialog.setCancelable(true);
    // Unlike LoggingSortDialog, this dialog sets the font on all four radio buttons as well as on
    // the title and the select button.
    this.typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Cairo-SemiBold.ttf");
    TextView titleView = (TextView)dialog.findViewById(R.id.txtTitle);
    titleView.setTypeface(this.typeface);
    final RadioGroup sortNameGroup = (RadioGroup)dialog.findViewById(R.id.myRadioGroup);
    RadioButton lastModifiedButton = (RadioButton)dialog.findViewById(R.id.lastmodified);
    lastModifiedButton.setTypeface(this.typeface);
    RadioButton nameButton = (RadioButton)dialog.findViewById(R.id.name);
    nameButton.setTypeface(this.typeface);
    // Preselects from the stored labels; a label matching neither option leaves the field group
    // unchecked.
    if (PhotoPrefs.getPref(this.activity, sortNameKey).equalsIgnoreCase("Name"))
      nameButton.setChecked(true);
    else if (PhotoPrefs.getPref(this.activity, sortNameKey).equalsIgnoreCase("Last modifyDate"))
      lastModifiedButton.setChecked(true);
    final RadioGroup sortOrderGroup = (RadioGroup)dialog.findViewById(R.id.mySortGroup);
    RadioButton ascendingButton = (RadioButton)dialog.findViewById(R.id.ascending);
    ascendingButton.setTypeface(this.typeface);
    RadioButton descendingButton = (RadioButton)dialog.findViewById(R.id.descending);
    descendingButton.setTypeface(this.typeface);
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
        dialog.dismiss();
        // Reads each group's checked button by id and passes its visible text, so the layout's
        // labels are the values applySort matches and stores.
        SortDialog.this.applySort(((RadioButton)sortNameGroup.findViewById(sortNameGroup.getCheckedRadioButtonId())).getText().toString(),
                ((RadioButton)sortOrderGroup.findViewById(sortOrderGroup.getCheckedRadioButtonId())).getText().toString());
      }
    });
    dialog.show();
  }

  class ModifiedDescComparator
    implements Comparator<Album>
  {
    ModifiedDescComparator()
    {
    }

    public int compare(Album first, Album second)
    {
      // Descending by the album folder's modification time in milliseconds. A missing folder reads
      // as time 0 and lands last.
      return new Date(new File(second.folderPath).lastModified()).compareTo(new Date(new File(first.folderPath).lastModified()));
    }
  }
  class ModifiedAscComparator
          implements Comparator<Album>
  {
    ModifiedAscComparator()
    {
    }

    public int compare(Album first, Album second)
    {
      return new Date(new File(first.folderPath).lastModified()).compareTo(new Date(new File(second.folderPath).lastModified()));
    }
  }

  class NameAscComparator
    implements Comparator<Album>
  {
    NameAscComparator()
    {
    }

    public int compare(Album first, Album second)
    {
      // Compares folder names only, not full paths, ignoring case. Albums with the same folder
      // name in different parents compare equal and keep their prior relative order, since
      // Collections.sort is stable.
      return new File(first.folderPath).getName().compareToIgnoreCase(new File(second.folderPath).getName());
    }
  }

  class NameDescComparator
    implements Comparator<Album>
  {
    NameDescComparator()
    {
    }

    public int compare(Album first, Album second)
    {
      // Putting second before first reverses the name order.
      return new File(second.folderPath).getName().compareToIgnoreCase(new File(first.folderPath).getName());
    }
  }
}
