// A stand-in for the device's media provider (MediaStore, authority "media"), which the Robolectric host lacks.
// It keeps image and video rows in an in-memory SQLite table and fills the columns a device derives from _data.
// Register it from test code with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.stub;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers query, insert, update and delete on content://media/&lt;volume&gt;/images/media and .../video/media
 * and on their item URIs (.../media/&lt;id&gt;). Selection, arguments and sort order reach SQLite as given,
 * the selection in parentheses after the provider's own terms, as a device does.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGES = 1;
    private static final int IMAGES_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;

    // MediaStore.Files.FileColumns.MEDIA_TYPE values.
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private static final String TABLE = "files";

    private static final List<String> COLUMNS = Arrays.asList(
            "_id", "_data", "_size", "_display_name", "title", "mime_type", "media_type", "date_added",
            "date_modified", "datetaken", "bucket_id", "bucket_display_name", "description", "width", "height",
            "orientation", "duration", "is_pending");

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Only these extensions get a MIME type. Any other extension leaves mime_type unset on
        // insert and makes addFile throw, while a device recognises many more media types.
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp", "heic", "image/heic", "mp4", "video/mp4",
                "m4v", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/avi", "mov", "video/quicktime"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The "*" segment accepts any volume name, and where() never reads it, so every volume
        // shares one table and a row added under one volume shows under all of them. A device
        // keeps its internal and external volumes apart.
        matcher.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        matcher.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGES_ID);
        matcher.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        matcher.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
        db = SQLiteDatabase.create(null);
        // These columns are only a small part of the device's. clean() silently drops any other
        // key on insert and update, such as relative_path, which a device stores.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " description TEXT, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER,"
                + " is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /**
     * Inserts a row for an existing image or video file, chosen by its extension; the provider fills the
     * other columns from the file. Returns the new row's item URI.
     */
    public static Uri addFile(ContentResolver resolver, File file) {
        String mimeType = mimeTypeOf(file.getName());
        if (mimeType == null) {
            throw new IllegalArgumentException("Not an image or video file: " + file);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        return resolver.insert(mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        StringBuilder sql = new StringBuilder("SELECT ");
        if (projection == null || projection.length == 0) {
            sql.append('*');
        } else {
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if (i > 0) {
                    sql.append(", ");
                }
                // A column this table lacks reads as null, as an unset column does on a device.
                if (column.matches("[A-Za-z_][A-Za-z0-9_]*") && !COLUMNS.contains(column.toLowerCase(Locale.ROOT))) {
                    sql.append("NULL AS ").append(column);
                } else {
                    sql.append(column);
                }
            }
        }
        sql.append(" FROM ").append(TABLE).append(" WHERE ").append(where);
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        if (match != IMAGES && match != VIDEO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = clean(values);
        row.put("media_type", match == IMAGES ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        // Only the names, MIME type, size and dates come from the file here. Width, height,
        // orientation and duration stay null unless the caller sets them, whereas a device's media
        // scanner reads them from the file.
        if (data != null) {
            File file = new File(data);
            String name = file.getName();
            putIfAbsent(row, "_display_name", name);
            putIfAbsent(row, "title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            putIfAbsent(row, "mime_type", mimeTypeOf(name));
            if (!row.containsKey("_size")) {
                row.put("_size", file.length());
            }
            if (!row.containsKey("date_modified")) {
                row.put("date_modified", file.lastModified() / 1000);
            }
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = db.insert(TABLE, null, row);
        if (id == -1) {
            return null;
        }
        Uri item = ContentUris.withAppendedId(collection(uri), id);
        notifyChange(item);
        notifyChange(collection(uri));
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        ContentValues row = clean(values);
        row.remove("_id");
        row.remove("media_type");
        if (row.size() == 0) {
            return 0;
        }
        int count = db.update(TABLE, row, where, args.toArray(new String[0]));
        if (count > 0) {
            notifyChange(uri);
            notifyChange(collection(uri));
        }
        return count;
    }

    /**
     * Deletes the matching rows and, as a device does, their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        List<String> paths = new ArrayList<>();
        int count;
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("SELECT _data FROM " + TABLE + " WHERE " + where, whereArgs);
            try {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            count = db.delete(TABLE, where, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (String path : paths) {
            if (path != null && new File(path).isFile()) {
                new File(path).delete();
            }
        }
        if (count > 0) {
            notifyChange(uri);
            notifyChange(collection(uri));
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case VIDEO:
                return "vnd.android.cursor.dir/video";
            case IMAGES_ID:
            case VIDEO_ID:
                Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
                try {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    cursor.close();
                }
            default:
                return null;
        }
    }

    /**
     * The provider's own terms for the URI (media type, row id) as parameters, then the caller's
     * selection as given, in parentheses; the caller's arguments follow the provider's.
     */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        StringBuilder where = new StringBuilder("media_type = ?");
        args.add(String.valueOf(match == IMAGES || match == IMAGES_ID ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO));
        if (match == IMAGES_ID || match == VIDEO_ID) {
            where.append(" AND _id = ?");
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(')');
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where.toString();
    }

    /**
     * Keeps the known columns and, when _data is given, sets bucket_id and bucket_display_name from it as a
     * device does (whatever the caller put there): the parent folder path's lowercase hashCode, and the
     * parent folder's name.
     */
    private static ContentValues clean(ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        for (String key : new ArrayList<>(row.keySet())) {
            String column = key.toLowerCase(Locale.ROOT);
            if (!COLUMNS.contains(column) || column.equals("bucket_id") || column.equals("bucket_display_name")) {
                row.remove(key);
            }
        }
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            File parent = new File(data).getParentFile();
            if (parent == null) {
                parent = new File("/");
            }
            row.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", parent.getName());
        }
        return row;
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key) && value != null) {
            row.put(key, value);
        }
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * The collection URI (content://media/&lt;volume&gt;/&lt;images|video&gt;/media) of a collection or item URI.
     */
    private static Uri collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(uri.getAuthority())
                .appendPath(segments.get(0)).appendPath(segments.get(1)).appendPath(segments.get(2)).build();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
