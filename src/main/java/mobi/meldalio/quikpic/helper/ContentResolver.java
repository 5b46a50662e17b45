/*
 * Reads photos and videos from the platform media store and turns the rows into bucket cursors,
 * counts and Media lists, inserts date or month header items into those lists, and fetches video
 * thumbnails or frames. Each lookup runs one query against the images table and one against the
 * videos table, and the results are merged with images first. Cursors that come back empty are
 * closed by addIfNotEmpty. One instance is kept in a static field, so init must run before
 * getInstance returns anything but null. The same instance registers an observer on both media
 * tables, so callers can reload when either table changes.
 */
package mobi.meldalio.quikpic.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.BaseItem;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.model.MediaHeader;
import mobi.meldalio.quikpic.util.DateUtil;
import mobi.meldalio.quikpic.util.LogUtil;
import mobi.meldalio.quikpic.util.Utils;

public class ContentResolver {
    /**
     * Set by the first init call and null until then; later init calls return it unchanged,
     * whatever context they pass.
     */
    public static ContentResolver sInstance;
    public Context mContext;

    public ContentResolver(Context context) {
        mContext = context;
    }

    /**
     * Builds the shared instance only on the first call; the context given to any later call is
     * ignored.
     */
    public static ContentResolver init(Context context) {
        if (sInstance == null) {
            sInstance = new ContentResolver(context);
        }
        return sInstance;
    }

    /**
     * Returns null if init has not run yet.
     */
    public static ContentResolver getInstance() {
        return sInstance;
    }

    /**
     * Returns one cursor per media kind that has at least one bucket, photos first and then
     * videos. The caller owns these cursors and must close them. Empty results are closed here and
     * left out, as are null ones, so the list may hold zero, one or two cursors.
     */
    public ArrayList<Cursor> getCursorAlbums() {
        // The positional GROUP BY 1 in the selection refers to the first projected column,
        // BUCKET_ID, so reordering these arrays changes what rows are grouped by.
        String[] project_photo = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE
        };
        String[] project_video = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION
        };

        // Buckets are sorted by display name, and buckets with the same name are sorted by their
        // newest DATE_MODIFIED first, through the aggregate MAX in the sort clause.
        final ArrayList<Cursor> cursors = new ArrayList<>();
        // The selection closes the WHERE clause early so the provider groups rows by bucket
        final Cursor photoCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                project_photo, "1" + ") GROUP BY 1,(" + "2",
                null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " asc, MAX(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC ");
        addIfNotEmpty(cursors, photoCursor);
        // The video query repeats the same grouping and order, so both cursors share their first
        // six column names; the video one adds DURATION as a seventh.
        final Cursor videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                project_video, "1" + ") GROUP BY 1,(" + "2",
                null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " asc, MAX(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC ");
        addIfNotEmpty(cursors, videoCursor);
        return cursors;
    }

    /**
     * Totals one album's items across its main bucket id and each extra id from getIds. For
     * example, 4 items in the main bucket plus 3 and 2 in two extra ids gives 9. A null or empty
     * id list counts only the main bucket.
     */
    public int count(Album album) {
        int total = count(album.getId());
        if (album.getIds() != null && album.getIds().size() > 0) {
            for (int i = 0; i < album.getIds().size(); i++) {
                total = total + count(album.getIds().get(i));
            }
        }
        return total;
    }

    public int count(String idAlbum) {
        int count = 0;
        // count(*) yields one row with a single integer column, read at index 0 below.
        String[] colums = {" count(*) "};
        String[] args = {String.valueOf(idAlbum)};
        Cursor photoCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, colums, MediaStore.Images.Media.BUCKET_ID + " = ?  ", args, null);
        final Cursor videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, colums, MediaStore.Video.Media.BUCKET_ID + " = ?  ", args, null);
        ArrayList<Cursor> cursors = new ArrayList<>();
        if (photoCursor != null && photoCursor.getCount() > 0)
            cursors.add(photoCursor);
        if (videoCursor != null && videoCursor.getCount() > 0)
            cursors.add(videoCursor);
        // Images and videos are counted separately and then summed, so a bucket with 5 photos and
        // 2 videos returns 7.
        for (Cursor cursor : cursors
        ) {
            while (cursor.moveToNext()) {
                count = count + cursor.getInt(0);
            }
            closeCursor(cursor);

        }
        return count;
    }

    /**
     * Copies the given list and inserts a MediaHeader before the first item of each distinct
     * formatted day, labelled with the today string, the yesterday string or the formatted date.
     * Inserting at i shifts the current media to i+1, which the loop visits next; that day is
     * already in the set by then, so no second header appears. The input must hold only Media,
     * with each day's items adjacent. Trace: items dated A, A, B become header A, A, A, header B,
     * B.
     */
    public ArrayList<Media> createMediasWithHeader(ArrayList medias) {
        ArrayList byTime = new ArrayList<>();
        byTime.addAll(medias);
        HashSet<String> times = new HashSet<>();
        for (int i = 0; i < byTime.size(); i++) {
            Media media = (Media) byTime.get(i);
            String date = DateUtil.getInstance().formatDate(media.getDateModified());
            String month = DateUtil.getInstance().formatMonth(media.getDateModified());
            media.setDate(date);
            media.setMonth(month);

            if (!times.contains(media.getDate())) {
                BaseItem header = new MediaHeader();
                // Today and yesterday are tested on the raw timestamp, not on the formatted
                // string.
                if (DateUtils.isToday(media.getDateModified())) {
                    header.setDate(mContext.getString(R.string.today));
                } else if (DateUtil.isYesterday(media.getDateModified())) {
                    header.setDate(mContext.getString(R.string.yesterday));
                } else {
                    header.setDate(date);
                }
                header.setDateModified(media.getDateModified());
                byTime.add(i, header);
                times.add(media.getDate());
            }
        }
        times.clear();
        return byTime;
    }

    /**
     * Same scheme as createMediasWithHeader but keyed on the formatted month, so one header opens
     * each month. Day and month strings are still written onto every media.
     */
    public ArrayList<Media> createMediasWithHeaderByMonth(ArrayList medias) {
        ArrayList byTime = new ArrayList<>();
        byTime.addAll(medias);
        HashSet<String> times = new HashSet<>();
        for (int i = 0; i < byTime.size(); i++) {
            Media media = (Media) byTime.get(i);
            String date = DateUtil.getInstance().formatDate(media.getDateModified());
            String month = DateUtil.getInstance().formatMonth(media.getDateModified());
            media.setDate(date);
            media.setMonth(month);
            if (!times.contains(media.getMonth())) {
                BaseItem header = new MediaHeader();
                header.setMonth(month);
                header.setDateModified(media.getDateModified());
                byTime.add(i, header);
                times.add(media.getMonth());
            }
        }
        times.clear();
        return byTime;
    }

    /**
     * Keeps a cursor that has rows in the list; a null or empty one is closed instead.
     */
    private static void addIfNotEmpty(ArrayList<Cursor> cursors, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0)
            cursors.add(cursor);
        else
            closeCursor(cursor);
    }

    /**
     * Closes a cursor if it is not null, and prints and swallows any exception, so callers can use
     * it in cleanup without their own try block.
     */
    public static void closeCursor(final Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the media-store row for a content uri by resolving the uri to a file path and matching
     * DATA in both tables. Returns null when the path is empty or when neither table has a match.
     * When both tables match, the image row is returned.
     */
    public Media getMedia(Uri uri) {
        String path = Utils.getRealPathFromURI(mContext, uri);
        if (TextUtils.isEmpty(path)) return null;
        String[] project_photo = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.ORIENTATION,
        };

        // The constant 0 aliased as the orientation column lets the shared reading code below use
        // the same column name on video rows.
        String[] project_video = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.MIME_TYPE, "0 AS " + MediaStore.Images.Media.ORIENTATION, MediaStore.Video.Media.DURATION
        };
        ArrayList<Cursor> cursors = new ArrayList<>();

        Cursor photoCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project_photo,
                MediaStore.Images.Media.DATA + " =?", new String[]{path}, null);

        Cursor videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, project_video,
                MediaStore.Video.Media.DATA + " =?", new String[]{path}, null);

        addIfNotEmpty(cursors, photoCursor);
        addIfNotEmpty(cursors, videoCursor);

        for (final Cursor cursor : cursors
        ) {
            // Only the first matching row of a cursor is used.
            if (cursor.moveToNext()) {
                Media model = new Media();
                model.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                model.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                model.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                model.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
                model.setIdAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
                model.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                model.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                model.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                model.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                String date = DateUtil.getInstance().formatDate(model.getDateModified());
                String month = DateUtil.getInstance().formatMonth(model.getDateModified());
                model.setDate(date);
                model.setMonth(month);
                // A DURATION column exists only in the video projection, so its presence, not the
                // row's data, decides between VIDEO and PHOTO.
                int durationColumn = cursor.getColumnIndex(
                        MediaStore.Video.Media.DURATION);
                if (durationColumn != -1) {
                    long duration = cursor.getLong(durationColumn);
                    model.setDuration(duration);
                    model.setMediaType(MediaType.VIDEO);
                } else {
                    model.setMediaType(MediaType.PHOTO);
                }
                // Returning here skips the video cursor when the image cursor has already matched,
                // so every cursor of the list is closed first.
                for (Cursor each : cursors) closeCursor(each);

                return model;
            }
            // A cursor with no row is closed here before the loop moves on to the next one.
            closeCursor(cursor);
        }


        return null;
    }


    /**
     * One observer is registered on both tables with descendants included, so a change to any
     * single item uri also reaches it.
     */
    public void registerContentResolver(ContentObserver contentObserver) {
        mContext.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * A single unregister call detaches the observer from both tables.
     */
    public void unRegisterContentResolver(ContentObserver contentObserver) {
        mContext.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Long.parseLong throws on a non-numeric id here, whereas getThumbnailVideo returns null in
     * that case.
     */
    public Bitmap getVideoBitmap(String id) {
        return MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), Long.parseLong(id), MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    /**
     * Lists the photos and videos of one bucket, each built from _ID, DATA, DATE_MODIFIED and
     * SIZE, and marks videos by their DURATION column. The final order comes from
     * Utils.sortbyTime, not from the per-query DESC order, because the two result sets are simply
     * appended. Each cursor is closed once read.
     */
    public ArrayList<Media> getMedias(String albumId) {
        ArrayList<Media> medias = new ArrayList<>();
        String[] project_photo = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE};
        String[] project_video = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};
        ArrayList<Cursor> cursors = new ArrayList<>();
        final Cursor photoCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project_photo,
                MediaStore.Images.Media.BUCKET_ID + " =?", new String[]{albumId},
                MediaStore.Images.Media.DATE_MODIFIED + " " + "DESC" + "");
        final Cursor videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, project_video,
                MediaStore.Video.Media.BUCKET_ID + " =?", new String[]{albumId},
                MediaStore.Video.Media.DATE_MODIFIED + " " + "DESC" + " ");
        addIfNotEmpty(cursors, photoCursor);
        addIfNotEmpty(cursors, videoCursor);

        // Both cursors are read through the image column names; _ID, DATA, DATE_MODIFIED and SIZE
        // are the same column names in both tables.
        for (Cursor cursor : cursors
        ) {
            while (cursor.moveToNext()) {
                Media model = new Media();
                model.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                model.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                model.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                model.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
                // The album id comes from the argument rather than from a column, since every row
                // matched it.
                model.setIdAlbum(albumId);

                int durationColumn = cursor.getColumnIndex(
                        MediaStore.Video.Media.DURATION);
                if (durationColumn != -1) {
                    long duration = cursor.getLong(durationColumn);
                    model.setDuration(duration);
                    model.setMediaType(MediaType.VIDEO);
                } else {
                    model.setMediaType(MediaType.PHOTO);
                }
                medias.add(model);
            }
            closeCursor(cursor);
        }


        Utils.sortbyTime(medias);
        return medias;
    }

    /**
     * Any failure, including a non-numeric id, yields null.
     */
    public Bitmap getThumbnailVideo(String id) {
        try {
            return MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), Long.parseLong(id), MediaStore.Video.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a full-screen sized frame directly from the file path; any failure yields null.
     */
    public Bitmap getThumbnailVideoFull(String path) {
        try {
            return ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the sync frame nearest to 1 microsecond, which is the first key frame, and returns
     * null on any failure. The finally block releases the retriever on both paths; the empty catch
     * covers the IOException that release declares.
     */
    public Bitmap getFirstFrameVideo(String path) {
        Bitmap bitmap;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Inserts a JPEG row whose DATA is the uri's path. It sets the display name when media is
     * given and the date taken otherwise, and always sets the date added in seconds. All
     * failures are ignored, and only the resulting uri, or "NULL", is logged.
     */
    public void insertImage(Uri uri, Media media) {
        try {
            String name = uri.getPath();
            ContentValues values = new ContentValues();
            if (media != null) {
                values.put(MediaStore.Images.Media.DISPLAY_NAME, media.getName());
            } else {
                // DATE_TAKEN is stored in milliseconds, while DATE_ADDED below is stored in
                // seconds.
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            }
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, name);
            final Uri result = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            LogUtil.log("insertImage", result == null ? "NULL" : result.getPath());
        } catch (Exception e) {

        }
    }


}
