/*
 * Keeps a local SQLite database with three tables, for favorite media, trashed media and hidden
 * albums, each keyed by the media-store _ID. Media and Album objects are written with
 * replace-on-conflict, so writing an existing id again overwrites its row. Rows are read back by
 * column position through initMedia and initTrashMedia, and those reads also delete rows whose
 * file no longer exists. One instance is held in a static field and opens its database in the
 * constructor, which runs onCreate or onUpgrade on first use.
 */
package mobi.meldalio.quikpic.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;

public class DbHelper extends SQLiteOpenHelper {

    //DB VERSION
    final static int VERSION = 4;
    //DB NAME
    final static String DBNAME = "quikpic.db";
    //TABLE
    final static String TABLE_FAVORITES = "favoriteTb";
    final static String TABLE_TRASH = "trashTb";
    final static String TABLE_HIDDEN = "hideTb";
    //COLUMN
    final static String COLUMN_MEDIA_TYPE = "_mediaType";
    /**
     * Holds the path a trashed item had before it was moved, and the path of a hidden album.
     */
    final static String COLUMN_PATH_ORG = "_orgPath";

    /**
     * initMedia reads this projection by index, so the order must stay: 0 _ID, 1 DATA, 2
     * DATE_MODIFIED, 3 SIZE, 4 BUCKET_ID, 5 media type, 6 WIDTH, 7 HEIGHT, 8 DURATION.
     */
    public static final String[] project = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID,
            COLUMN_MEDIA_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Video.VideoColumns.DURATION
    };
    /**
     * Same order as project, with the original path appended at index 9, which initTrashMedia
     * reads.
     */
    public static final String[] projectTrash = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID,
            COLUMN_MEDIA_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Video.VideoColumns.DURATION, COLUMN_PATH_ORG
    };
    /**
     * getHiddenAlbum reads index 0 as the album id and index 1 as its path.
     */
    public static final String[] projectHide = {MediaStore.Images.Media._ID, COLUMN_PATH_ORG};

    public Context mContext;

    public static DbHelper sInstance;
    public SQLiteDatabase mDB;


    /**
     * Opening the database here makes SQLiteOpenHelper create or upgrade it during construction,
     * so the first init call does that disk work on the caller's thread. mDB then serves every
     * later read and write.
     */
    public DbHelper(Context context) {
        super(context, DBNAME, null, VERSION);
        mDB = getReadableDatabase();
        mContext = context;
    }

    /**
     * Only the first call builds the instance; the contexts of later calls are ignored.
     */
    public static DbHelper init(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }

    public static DbHelper getInstance() {
        return sInstance;
    }

    /**
     * Creates the favorites, trash and hidden album tables.
     */
    private void createTable(SQLiteDatabase db) {

        // _ID is declared PRIMARY KEY with no type, and its uniqueness is what lets the
        // replace-on-conflict inserts overwrite an existing row instead of adding a duplicate.
        String CREATE_TABLE_FAVORITES = "CREATE TABLE IF NOT EXISTS "
                + TABLE_FAVORITES + " ( "
                + MediaStore.Images.Media._ID + " PRIMARY KEY, "
                + MediaStore.Images.Media.DATA + " TEXT, "
                + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, "
                + MediaStore.Images.Media.SIZE + " INTEGER, "
                + MediaStore.Images.Media.BUCKET_ID + " INTEGER, "
                + COLUMN_MEDIA_TYPE + " TEXT, "
                + MediaStore.Images.Media.WIDTH + " INTEGER, "
                + MediaStore.Images.Media.HEIGHT + " INTEGER, "
                + MediaStore.Video.VideoColumns.DURATION + " INTEGER "
                + " ) ";
        db.execSQL(CREATE_TABLE_FAVORITES);


        // Trash rows add the original path; DATA holds the item's current location.
        String CREATE_TABLE_TRASH = "CREATE TABLE IF NOT EXISTS "
                + TABLE_TRASH + " ( "
                + MediaStore.Images.Media._ID + " PRIMARY KEY, "
                + MediaStore.Images.Media.DATA + " TEXT, "
                + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, "
                + MediaStore.Images.Media.SIZE + " INTEGER, "
                + MediaStore.Images.Media.BUCKET_ID + " INTEGER, "
                + COLUMN_MEDIA_TYPE + " TEXT, "
                + MediaStore.Images.Media.WIDTH + " INTEGER, "
                + MediaStore.Images.Media.HEIGHT + " INTEGER, "
                + MediaStore.Video.VideoColumns.DURATION + " INTEGER, "
                + COLUMN_PATH_ORG + " TEXT "
                + " ) ";
        db.execSQL(CREATE_TABLE_TRASH);

        String CREATE_TABLE_HIDDEN = "CREATE TABLE IF NOT EXISTS "
                + TABLE_HIDDEN + " ( "
                + MediaStore.Images.Media._ID + " PRIMARY KEY, "
                + COLUMN_PATH_ORG + " TEXT "
                + " ) ";
        db.execSQL(CREATE_TABLE_HIDDEN);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Each step adds only what older schemas lack: a database at version 1 or 2 gets the trash
     * table, and anything up to version 3 gets the hidden table. Upgrading from 2 therefore runs
     * both steps, and upgrading from 3 runs only the second. The favorites table is not touched,
     * and IF NOT EXISTS makes repeated runs harmless.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 || oldVersion == 2) {

            String CREATE_TABLE_TRASH = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_TRASH + " ( "
                    + MediaStore.Images.Media._ID + " PRIMARY KEY, "
                    + MediaStore.Images.Media.DATA + " TEXT, "
                    + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, "
                    + MediaStore.Images.Media.SIZE + " INTEGER, "
                    + MediaStore.Images.Media.BUCKET_ID + " INTEGER, "
                    + COLUMN_MEDIA_TYPE + " TEXT, "
                    + MediaStore.Images.Media.WIDTH + " INTEGER, "
                    + MediaStore.Images.Media.HEIGHT + " INTEGER, "
                    + MediaStore.Video.VideoColumns.DURATION + " INTEGER, "
                    + COLUMN_PATH_ORG + " TEXT "
                    + " ) ";
            db.execSQL(CREATE_TABLE_TRASH);
        }
        if (oldVersion <= 3) {

            String CREATE_TABLE_HIDDEN = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_HIDDEN + " ( "
                    + MediaStore.Images.Media._ID + " PRIMARY KEY, "
                    + COLUMN_PATH_ORG + " TEXT "
                    + " ) ";
            db.execSQL(CREATE_TABLE_HIDDEN);
        }

    }

    /**
     * Stores a favorite. DATE_MODIFIED is written as getDateModified divided by 1000 using integer
     * division, so 12345678 becomes 12345. The media type is saved as its String.valueOf text,
     * which initMedia parses back.
     */
    public void insertMedia(Media media) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media._ID, media.getId());
        values.put(MediaStore.Images.Media.DATA, media.getPath());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, media.getDateModified() / 1000);
        values.put(MediaStore.Images.Media.SIZE, media.getSize());
        values.put(MediaStore.Images.Media.BUCKET_ID, media.getIdAlbum());
        values.put(COLUMN_MEDIA_TYPE, String.valueOf(media.getMediaType()));
        values.put(MediaStore.Images.Media.WIDTH, media.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, media.getHeight());
        values.put(MediaStore.Video.VideoColumns.DURATION, media.getDuration());
        mDB.insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns favorites newest first by stored DATE_MODIFIED. Rows whose file is gone are deleted
     * during the scan and left out. The finally block closes the cursor even if a row fails to
     * parse.
     */
    public ArrayList<Media> getMedias() {
        ArrayList<Media> medias = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDB.query(TABLE_FAVORITES, project, null, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " " + "DESC" + " ");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Media model = initMedia(cursor);
                    if (model != null)
                        medias.add(model);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return medias;
    }

    /**
     * Builds a starred Media from a row in project order. A missing file deletes the row and
     * returns null, which getMedias skips. DURATION is read only for VIDEO rows, so photos keep
     * the Media default. MediaType.valueOf throws on text that names no constant.
     */
    public final Media initMedia(Cursor cursor) {
        Media model = new Media();
        model.setId(String.valueOf(cursor.getLong(0)));
        model.setPath(cursor.getString(1));

        File file = new File(model.getPath());
        if (!file.exists()) {
            delete(model.getId());
            return null;
        }
        model.setDateModified(cursor.getLong(2));
        model.setSize(cursor.getLong(3));
        model.setIdAlbum(cursor.getString(4));
        MediaType mediaType = MediaType.valueOf(cursor.getString(5));
        model.setMediaType(mediaType);
        model.setWidth(cursor.getInt(6));
        model.setHeight(cursor.getInt(7));
        model.setItemType(ItemType.STAR);
        if (mediaType == MediaType.VIDEO) {
            model.setDuration(cursor.getLong(8));
        }
        return model;
    }

    public final void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a favorite by id; an id with no matching row deletes nothing.
     */
    public void delete(String id) {
        mDB.delete(TABLE_FAVORITES, MediaStore.Images.Media._ID + " =? ", new String[]{id});
    }

    /**
     * Returns true when a favorite row with this id exists; any query exception is reported as
     * false.
     */
    public boolean isExists(String id) {
        Cursor cursor = null;
        try {

            cursor = mDB.query(TABLE_FAVORITES, project, MediaStore.Images.Media._ID + " =? ", new String[]{id}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            closeCursor(cursor);
        }
        return true;
    }

    /**
     * Records an item moved to the trash. DATA is the new path given here, the original path goes
     * to COLUMN_PATH_ORG, and DATE_MODIFIED becomes the trashing time in seconds, so
     * getTrashMedias lists the most recently trashed items first. Trashing the same id again
     * replaces the earlier row.
     */
    public void insertTrashMedia(Media media, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media._ID, media.getId());
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.SIZE, media.getSize());
        values.put(MediaStore.Images.Media.BUCKET_ID, media.getIdAlbum());
        values.put(COLUMN_MEDIA_TYPE, String.valueOf(media.getMediaType()));
        values.put(MediaStore.Images.Media.WIDTH, media.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, media.getHeight());
        values.put(MediaStore.Video.VideoColumns.DURATION, media.getDuration());
        values.put(COLUMN_PATH_ORG, media.getPath());
        mDB.insertWithOnConflict(TABLE_TRASH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Media> getTrashMedias() {
        ArrayList<Media> medias = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDB.query(TABLE_TRASH, projectTrash, null, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " " + "DESC" + " ");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Media model = initTrashMedia(cursor);
                    if (model != null)
                        medias.add(model);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return medias;
    }

    /**
     * Mirrors initMedia for trash rows: it marks items as TRASH and reads the original path at
     * index 9. A row whose trashed file is gone is deleted and skipped.
     */
    public final Media initTrashMedia(Cursor cursor) {
        Media model = new Media();
        model.setId(String.valueOf(cursor.getLong(0)));
        model.setPath(cursor.getString(1));

        File file = new File(model.getPath());
        if (!file.exists()) {
            deleteTrashMedia(model.getId());
            return null;
        }
        model.setDateModified(cursor.getLong(2));
        model.setSize(cursor.getLong(3));
        model.setIdAlbum(cursor.getString(4));
        MediaType mediaType = MediaType.valueOf(cursor.getString(5));
        model.setMediaType(mediaType);
        model.setWidth(cursor.getInt(6));
        model.setHeight(cursor.getInt(7));
        model.setItemType(ItemType.TRASH);
        if (mediaType == MediaType.VIDEO) {
            model.setDuration(cursor.getLong(8));
        }
        model.setPathOrg(cursor.getString(9));
        return model;
    }

    public void deleteTrashMedia(String id) {
        mDB.delete(TABLE_TRASH, MediaStore.Images.Media._ID + " =? ", new String[]{id});
    }

    /**
     * Hides an album by storing its id and path; hiding it again replaces the earlier row.
     */
    public void insertHideAlbum(Album album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media._ID, album.getId());
        values.put(COLUMN_PATH_ORG, album.getPath());
        mDB.insertWithOnConflict(TABLE_HIDDEN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns hidden albums keyed by id; an empty table gives an empty map, never null.
     */
    public HashMap<String, Album> getHiddenAlbum() {
        HashMap<String, Album> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = mDB.query(TABLE_HIDDEN, projectHide, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Album model = new Album();
                    model.setId(cursor.getString(0));
                    model.setPath(cursor.getString(1));
                    map.put(model.getId(), model);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    public void deleteHiddenAlbum(String id) {
        mDB.delete(TABLE_HIDDEN, MediaStore.Images.Media._ID + " =? ", new String[]{id});
    }


    /**
     * Same check as isExists, run against the hidden table; any exception gives false.
     */
    public boolean isExistsHiddenAlbum(String id) {
        Cursor cursor = null;
        try {
            cursor = mDB.query(TABLE_HIDDEN, projectHide, MediaStore.Images.Media._ID + " =? ", new String[]{id}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            closeCursor(cursor);
        }
        return true;
    }
}
