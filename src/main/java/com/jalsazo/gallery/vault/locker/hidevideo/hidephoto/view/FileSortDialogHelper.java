/*
 * Shows the same sort dialog as FileSortDialog and sorts a media list in place by file name or
 * modification time, but reports the result through SortCallbackAlt.onSorted. The constructor
 * stores the caller's list and fills in any missing sort preferences. showDialog checks the radio
 * buttons that match the stored preferences and sends the chosen labels to sortItems. sortItems
 * picks a comparator, sorts, calls back, and then persists the choice. Unlike FileSortDialog, its
 * ascending date comparator does no logging.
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
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.SortCallbackAlt;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileSortDialogHelper {

    SortCallbackAlt callback;
    /**
     * The constructor replaces this with the list it is given, so the caller sees the reordering
     * directly.
     */
    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    Activity activity;
    /**
     * These are the same key strings FileSortDialog uses for the sort field and the direction.
     */
    public static String sortNameKey = "Nameofsorting";
    public static String sortTypeKey = "Typeofsorting";
    private Typeface typeface;

    // constructor
    public FileSortDialogHelper(Activity activity, ArrayList<MediaItem> items,
                                SortCallbackAlt callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        ensureDefaults();
    }

    /**
     * Seeds "Name" and "Asending" only where the stored value is null; showDialog depends on both
     * values being non-null when it calls equalsIgnoreCase.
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
     * Runs a branch only when both labels match the literals case-insensitively, for example
     * ("Last modifyDate", "Asending") selects LastModifiedAscComparator. If the list is empty or
     * no branch matches, the list is left as it is and onSorted is not called, but both labels are
     * still written to preferences.
     */
    public void sortItems(String sortby, String sort) {

        try {

            if (sortby.equalsIgnoreCase("Name") && sort.equalsIgnoreCase("Asending")) {
                // The sort mutates the shared list, and onSorted receives that same instance.
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new NameAscComparator());
                    callback.onSorted(items);
                }

            } else if (sortby.equalsIgnoreCase("Name") && sort.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new NameDescComparator());
                    callback.onSorted(items);
                }

            } else if (sortby.equalsIgnoreCase("Last modifyDate") && sort.equalsIgnoreCase("Asending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new LastModifiedAscComparator());
                    callback.onSorted(items);
                }
            } else if (sortby.equalsIgnoreCase("Last modifyDate") && sort.equalsIgnoreCase("Desending")) {
                if (items.size() > 0 && items != null) {
                    Collections.sort(items, new LastModifiedDescComparator());
                    callback.onSorted(items);
                }
            }
            // Reached only if sorting and onSorted finish without throwing; otherwise the empty
            // catch skips these writes and the old choice remains.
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

        // Turns the stored field choice into the initially checked button; an unrecognised stored
        // value checks neither button.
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
                // The label text of the checked button is what sortItems compares, so it must stay
                // equal to the literals there.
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
     * Orders by the final path segment, ignoring case, for example "/b/a.png" before "/a/B.png".
     */
    class NameAscComparator implements java.util.Comparator<MediaItem> {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {

            return new File(lhs.path).getName()
                    .compareToIgnoreCase(new File(rhs.path).getName());

        }
    }

    /**
     * Reversed operands give descending name order.
     */
    class NameDescComparator implements java.util.Comparator<MediaItem> {
        public int compare(MediaItem lhs, MediaItem rhs) {
            return new File(rhs.path).getName()
                    .compareToIgnoreCase(new File(lhs.path).getName());
        }
    }

    /**
     * Reads both modification times from disk on every comparison; for example, times of 500 and
     * 900 ms place the 500 ms file first.
     */
    class LastModifiedAscComparator implements java.util.Comparator<MediaItem> {
        public int compare(MediaItem lhs, MediaItem rhs) {
            // A file that does not exist reports 0 as its modification time, so it orders as the
            // oldest.
            return (new Date(new File(lhs.path).lastModified())
                    .compareTo(new Date(new File(rhs.path).lastModified())));


        }
    }

    /**
     * Reversed operands put the most recently modified file first, and both times are logged on
     * each comparison.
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
