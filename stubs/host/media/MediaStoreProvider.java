/*
 * Stands in for the phone's media provider (MediaStore, authority "media"), which is part of the host,
 * not of the app; Robolectric has none. It is registered by the start run and the tests with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"), never in the app's manifest.
 * Like the phone's media scanner it indexes the pictures and videos under the external storage,
 * skipping hidden folders and folders that hold a .nomedia file, and it follows the files on disk at
 * each query. A video's duration, width and height are what android.media.MediaMetadataRetriever
 * reads from its file, as the phone's media scanner asks its decoder. Only what the app calls:
 * query, insert and delete on content://media/external/images/media and
 * content://media/external/video/media (and their items).
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // One table for both kinds, as on the phone, so an id names one file; "images" and "video"
        // are the views the two collections read (the segment after "external" in their uris).
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " _display_name TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
                + " mime_type TEXT, orientation INTEGER, duration INTEGER)");
        mDb.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = " + TYPE_IMAGE);
        mDb.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = " + TYPE_VIDEO);
        rescan();
        return true;
    }

    /**
     * Not strict, so a selection may close the WHERE clause itself, as "1) GROUP BY 1,(2" does.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (rescan()) {
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        }
        if (uri.getPathSegments().size() > 3) {
            selection = DatabaseUtils.concatenateWhere(MediaStore.MediaColumns._ID + "=?", selection);
            selectionArgs = DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()},
                    selectionArgs == null ? new String[0] : selectionArgs);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(uri.getPathSegments().get(1));
        return qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * The row takes what a scan of its file gives, overridden by the given values; a file that is
     * indexed already keeps its row and id.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = scan(new File(values.getAsString(MediaStore.MediaColumns.DATA)));
        row.putAll(values);
        String[] args = {row.getAsString(MediaStore.MediaColumns.DATA)};
        long id;
        if (mDb.update("files", row, MediaStore.MediaColumns.DATA + "=?", args) == 0) {
            id = mDb.insert("files", null, row);
        } else {
            id = DatabaseUtils.longForQuery(mDb, "SELECT _id FROM files WHERE _data=?", args);
        }
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    /**
     * Removes the rows and their files, as the phone's provider does.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        Cursor c = query(uri, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        while (c.moveToNext()) {
            new File(c.getString(1)).delete();
            count += mDb.delete("files", MediaStore.MediaColumns._ID + "=?", new String[]{c.getString(0)});
        }
        c.close();
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Updates always throw here, whereas the phone's provider changes the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Always null here; the phone's provider answers with the MIME type of an item or of a
     * collection.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Adds the media files found on disk that have no row and drops the rows whose file is gone.
     * Returns whether the index changed.
     */
    private synchronized boolean rescan() {
        Map<String, File> found = new HashMap<>();
        walk(Environment.getExternalStorageDirectory(), found);
        boolean changed = false;
        Cursor c = mDb.query("files", new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (found.remove(c.getString(1)) == null) {
                mDb.delete("files", MediaStore.MediaColumns._ID + "=?", new String[]{c.getString(0)});
                changed = true;
            }
        }
        c.close();
        for (File f : found.values()) {
            mDb.insert("files", null, scan(f));
            changed = true;
        }
        return changed;
    }

    private void walk(File dir, Map<String, File> found) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                walk(f, found);
            } else if (mimeType(f) != null) {
                found.put(f.getAbsolutePath(), f);
            }
        }
    }

    /**
     * The picture or video type guessed from the file name, or null for other files.
     */
    private static String mimeType(File f) {
        String type = URLConnection.guessContentTypeFromName(f.getName());
        return type != null && (type.startsWith("image/") || type.startsWith("video/")) ? type : null;
    }

    /**
     * The row of one file. Bucket ids are the hash of the lower-cased folder path, as on the phone.
     * A video's width, height and duration are 0 where the decoder reads none.
     */
    private static ContentValues scan(File f) {
        // A scan sets no date_added, though the phone's provider gives every row it indexes one.
        ContentValues values = new ContentValues();
        String type = mimeType(f);
        boolean video = type != null && type.startsWith("video/");
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video ? TYPE_VIDEO : TYPE_IMAGE);
        values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        values.put(MediaStore.MediaColumns.BUCKET_ID, f.getParent().toLowerCase(Locale.ROOT).hashCode());
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.SIZE, f.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        if (video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(f.getAbsolutePath());
            values.put(MediaStore.MediaColumns.WIDTH, metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            values.put(MediaStore.MediaColumns.HEIGHT, metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            values.put(MediaStore.MediaColumns.ORIENTATION, 0);
            values.put(MediaStore.MediaColumns.DURATION, metadata(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            values.put(MediaStore.MediaColumns.WIDTH, options.outWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, options.outHeight);
            int exif = ExifInterface.ORIENTATION_NORMAL;
            try {
                exif = new ExifInterface(f.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, exif);
            } catch (IOException ignored) {
            }
            values.put(MediaStore.MediaColumns.ORIENTATION, exif == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : exif == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : exif == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        }
        return values;
    }

    private static long metadata(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Long.parseLong(value);
    }
}
