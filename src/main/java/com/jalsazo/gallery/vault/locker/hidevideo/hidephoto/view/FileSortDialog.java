/*
 * Shows a dialog for choosing how a list of media items is sorted, sorts that list in place by
 * file name or by file modification time, and hands the sorted list back through a
 * ListUpdateListener. The constructor keeps the caller's list and seeds the two sort preferences
 * if they are absent. showDialog preselects radio buttons from those preferences, and its button
 * handler passes the chosen labels to sortItems. sortItems picks one of four inner comparators,
 * notifies the callback, and then saves the choice as the new preferences.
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
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ListUpdateListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileSortDialog {

    ListUpdateListener callback;
    /**
     * The constructor overwrites this with the caller's own list, so sorting reorders the caller's
     * list rather than a copy.
     */
    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    Activity activity;
    /**
     * Preference keys for the sort field and the sort direction; FileSortDialogHelper declares the
     * same two key strings.
     */
    public static String sortNameKey = "Nameofsorting";
    public static String sortTypeKey = "Typeofsorting";
    private Typeface typeface;

    // constructor
    public FileSortDialog(Activity activity, ArrayList<MediaItem> items,
                          ListUpdateListener callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        ensureDefaults();
    }

    /**
     * Writes "Name" and "Asending" for any key whose stored value reads back as null, so
     * showDialog can call equalsIgnoreCase on both values; a choice already stored is left
     * untouched.
     */
    public void ensureDefaults() {
        final String currentSortName = PhotoPrefs.getPref(activity, sortNameKey);
        if (currentSortName == null) {
            PhotoPrefs.setPref(activity, sortNameKey, "Name");
        }

        final String currentSortType = PhotoPrefs.getPref(activity, sortTypeKey);

        if (currentSortType == null) {
            PhotoPrefs.setPref(activity, sortTypeKey, "Asending");
        }

    }

    /**
     * Compares sortby and sort case-insensitively with the literals "Name", "Last modifyDate",
     * "Asending" and "Desending", so the dialog's radio button texts must equal these for any
     * branch to run. For example, ("name", "DESENDING") selects NameDescComparator. An empty list
     * or an unmatched pair sorts nothing and skips the callback, yet the pair is still saved as
     * preferences.
     */
    public void sortItems(String sortby, String sort) {

        try {

            if (sortby.equalsIgnoreCase("Name") && sort.equalsIgnoreCase("Asending")) {
                // Collections.sort reorders items in place, and the callback then receives that
                // same list object.
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new NameAscComparator());
                    callback.onListUpdated(items);
                }

            } else if (sortby.equalsIgnoreCase("Name") && sort.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new NameDescComparator());
                    callback.onListUpdated(items);
                }

            } else if (sortby.equalsIgnoreCase("Last modifyDate") && sort.equalsIgnoreCase("Asending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new LastModifiedAscComparator());
                    callback.onListUpdated(items);
                }
            } else if (sortby.equalsIgnoreCase("Last modifyDate") && sort.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new LastModifiedDescComparator());
                    callback.onListUpdated(items);
                }
            }
            // Runs only after the sort and the callback return; an exception from either jumps to
            // the empty catch, so the previous preferences stay stored.
            PhotoPrefs.setPref(activity, sortNameKey, sortby);
            PhotoPrefs.setPref(activity, sortTypeKey, sort);

        } catch (Exception e) {
        }
    }

    public void showDialog() {
        // prepare the custom dialog to customize according to our given design
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sortingdialog);

        dialog.setCancelable(true);
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Cairo-SemiBold.ttf");
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        final RadioGroup nameGroup = (RadioGroup) dialog.findViewById(R.id.myRadioGroup);
        final RadioButton lastmodified = (RadioButton) dialog.findViewById(R.id.lastmodified);
        final RadioButton name = (RadioButton) dialog.findViewById(R.id.name);

        // The saved choice decides which radio button starts checked; a saved value matching
        // neither label leaves the group with nothing checked.
        final String sortName = PhotoPrefs.getPref(activity, sortNameKey);
        if (sortName.equalsIgnoreCase("Name")) {
            name.setChecked(true);
        } else if (sortName.equalsIgnoreCase("Last modifyDate")) {
            lastmodified.setChecked(true);
        }

        final RadioGroup sortGroup = (RadioGroup) dialog.findViewById(R.id.mySortGroup);
        final RadioButton ascending = (RadioButton) dialog.findViewById(R.id.ascending);
        final RadioButton descending = (RadioButton) dialog.findViewById(R.id.descending);

        final String sortType = PhotoPrefs.getPref(activity, sortTypeKey);
        if (sortType.equalsIgnoreCase("Asending")) {
            ascending.setChecked(true);
        } else if (sortType.equalsIgnoreCase("Desending")) {
            descending.setChecked(true);
        }

        // if button is clicked, close the custom dialog and apply the selected sorting
        Button select = (Button) dialog.findViewById(R.id.btnSelectSort);
        select.setTypeface(typeface);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // sortItems matches the checked button's label text, not its id, so editing a
                // label in the layout changes which sort runs.
                int selectedID = nameGroup.getCheckedRadioButtonId();
                RadioButton name = (RadioButton) nameGroup.findViewById(selectedID);
                String nameby = name.getText().toString();

                selectedID = sortGroup.getCheckedRadioButtonId();
                RadioButton sort = (RadioButton) sortGroup
                        .findViewById(selectedID);
                String sortby = sort.getText().toString();

                sortItems(nameby, sortby);
            }
        });

        dialog.show();

    }

    /**
     * Compares only the last path segment, ignoring case, so directories play no part:
     * "/z/apple.jpg" sorts before "/a/Banana.jpg".
     */
    class NameAscComparator implements java.util.Comparator<MediaItem> {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {

            return new File(lhs.path).getName()
                    .compareToIgnoreCase(new File(rhs.path).getName());

        }
    }

    /**
     * Swaps the operands of the name comparison, which gives descending name order.
     */
    class NameDescComparator implements java.util.Comparator<MediaItem> {
        public int compare(MediaItem lhs, MediaItem rhs) {
            return new File(rhs.path).getName()
                    .compareToIgnoreCase(new File(lhs.path).getName());
        }
    }

    /**
     * Every comparison reads both files' modification times from disk and logs them, so the cost
     * grows with the number of comparisons the sort makes. For example, lhs at 1000 ms and rhs at
     * 2000 ms gives a negative result, which puts lhs first.
     */
    class LastModifiedAscComparator implements java.util.Comparator<MediaItem> {
        public int compare(MediaItem lhs, MediaItem rhs) {
            Log.e("SortingDialogue",
                    "compare 1 L Asending: "
                            + new Date(new File(rhs.path)
                            .lastModified()));
            Log.e("SortingDialogue",
                    "compare 2 L Asending: "
                            + new Date(new File(lhs.path)
                            .lastModified()));
            // File.lastModified gives 0 for a missing file, so such an item is ordered as if
            // dated at the epoch.
            return (new Date(new File(lhs.path).lastModified())
                    .compareTo(new Date(new File(rhs.path).lastModified())));


        }
    }

    /**
     * Swaps the operands of the ascending date comparison, so the newest file comes first; it also
     * reads and logs both times on each call.
     */
    class LastModifiedDescComparator implements java.util.Comparator<MediaItem> {
        public int compare(MediaItem lhs, MediaItem rhs) {
            Log.e("SortingDialogue",
                    "compare 1 L Desending: "
                            + new Date(new File(rhs.path)
                            .lastModified()));
            Log.e("SortingDialogue",
                    "compare 2 L Desending: "
                            + new Date(new File(lhs.path)
                            .lastModified()));
            return (new Date(new File(rhs.path).lastModified())
                    .compareTo(new Date(new File(lhs.path).lastModified())));

        }
    }
}
