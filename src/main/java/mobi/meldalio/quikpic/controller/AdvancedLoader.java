/*
 * Loads album lists and media lists off the main thread, from the system media store or from
 * privacy folders on disk, and hands each result to every listener that asked for it. Calls to
 * start are keyed: the first call for a key runs one Loader task on the shared thread pool, and
 * later calls with that key only join its listener list. The task picks its job by an integer
 * type, fills items, and reports back through onLoadCompleted, which clears both maps for the key
 * before notifying. Some full media lists are also stored in TempDbHelper, which prefetch checks
 * first.
 */
package mobi.meldalio.quikpic.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.Resource.SortType;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.Utils;

public class AdvancedLoader {

    public Context mContext;
    public static AdvancedLoader sInstance;
    /**
     * Projection entry for video orientation: from Android Q on it is the real column; on older
     * releases it is the SQL expression "0 AS orientation", so the cursor still has a column of
     * that name and getVideos reads 0 for every video.
     */
    public static final String VIDEO_ORIENTATION_COLUMN = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? VideoColumns.ORIENTATION : String.format("0 AS %s", VideoColumns.ORIENTATION);

    /**
     * Creates the shared instance only once, so later calls keep the first Context; getInstance
     * returns null until this has run.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new AdvancedLoader(context);
        }
    }

    public static AdvancedLoader getInstance() {
        return sInstance;
    }

    /**
     * Listeners waiting on each key; a key stays here from the first start call until
     * onLoadCompleted removes it.
     */
    public HashMap<String, ArrayList<IAdvancedLoader>> mListeners = new HashMap<>();
    /**
     * The running task for each key, kept so stop can cancel it; start adds and onLoadCompleted
     * removes its keys together with mListeners.
     */
    public HashMap<String, AdvancedLoader.Loader> mLoaders = new HashMap<>();

    public AdvancedLoader(Context context) {
        this.mContext = context;
    }

    /**
     * onLoadStart is called on every caller at once, even one that joins a task already running
     * for the key. A joining caller's album, limit and type are ignored: it gets whatever the
     * first caller's task loads. Example: if start("123", ..., 20, 2, a) is followed by
     * start("123", ..., 0, 4, b) before it finishes, b also receives the 20-item list.
     */
    public void start(String key, Album album, int limitNumber, int type, IAdvancedLoader iAdvancedLoader) {
        iAdvancedLoader.onLoadStart();

        if (mListeners.containsKey(key)) {
            ArrayList<IAdvancedLoader> iLoaders = mListeners.get(key);
            iLoaders.add(iAdvancedLoader);
        } else {
            ArrayList<IAdvancedLoader> iLoaders = new ArrayList<>();
            iLoaders.add(iAdvancedLoader);
            mListeners.put(key, iLoaders);

            // The task is registered before it runs, so stop can find it right away.
            AdvancedLoader.Loader loader = new AdvancedLoader.Loader(key, album, limitNumber, type);
            mLoaders.put(key, loader);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The key is removed before listeners are called, so a listener that calls start with the same
     * key from its callback begins a new task instead of joining the finished one. A key with no
     * listeners, such as one already stopped, is ignored.
     */
    public final void onLoadCompleted(String key, ArrayList arrayList) {
        if (mListeners.containsKey(key)) {
            ArrayList<IAdvancedLoader> iLoaders = mListeners.get(key);
            mListeners.remove(key);
            mLoaders.remove(key);

            for (IAdvancedLoader iAdvancedLoader : iLoaders) {
                iAdvancedLoader.onLoadCompleted(arrayList);
            }
        }
    }

    /**
     * An AsyncTask cancelled this way does not run onPostExecute, so listeners are told here, with
     * a null list; callers must accept null as the result of a stopped load.
     */
    public void stop(String key) {
        if (mLoaders.containsKey(key)) {
            Loader loader = mLoaders.get(key);
            loader.cancel(true);
            onLoadCompleted(key, null);
        }
    }

    /**
     * Warms the cache: loads the whole album with no one listening and relies on the task to store
     * the list in TempDbHelper under the album id. Skipped when a list is already cached. Because
     * the key is the album id, a later start with that key joins this load.
     */
    public void prefetch(Album album) {
        String albumId = album.getId();
        if (TempDbHelper.getInstance().getMedias(albumId) == null) {
            // type 4: all media of the album from the media store
            start(albumId, album, 0, 4, new IAdvancedLoader() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadCompleted(ArrayList<?> arrayList) {

                }
            });
        }
    }

    /**
     * Same as prefetch for a privacy album; the type 5 task stores its list with addMediasPrivacy.
     */
    public void prefetchPrivacy(Album album) {
        String albumId = album.getId();
        if (TempDbHelper.getInstance().getMediasPrivacy(albumId) == null) {
            // type 5: all media of the privacy album
            start(albumId, album, 0, 5, new IAdvancedLoader() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadCompleted(ArrayList<?> arrayList) {

                }
            });
        }
    }

    /**
     * One background load. Its fields are set before it runs; items is written on the pool thread
     * and read in onPostExecute on the main thread. The helpers below check isCancelled while they
     * work and return null once it is set, which callers treat as no result.
     */
    public class Loader extends AsyncTask<Void, Void, Void> {

        public Album album;
        public int limitNumber;
        public int type;
        public String key;
        /**
         * Result of the load: Album lists for types 0 and 1, Media lists for 2 to 5; it stays null
         * for any other type.
         */
        public ArrayList<?> items;

        public Loader(String key, Album album, int limitNumber, int type) {
            this.key = key;
            this.type = type;
            this.album = album;
            this.limitNumber = limitNumber;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... voids) {

            if (type == 0) {
                // all media store albums
                items = getAllAlbums();

            } else if (type == 1) {
                // all privacy albums
                items = getPrivacyAlbums();

            } else if (type == 2) {
                // media store album, limited
                int count = ContentResolver.getInstance().count(album);
                // The total count is stored before the limited fetch, so the album can report its
                // full size while items holds only a limited slice.
                album.setNumber(count);
                items = getMedias(album, limitNumber);

            } else if (type == 3) {
                // privacy album, limited
                int count = PrivacyContentResolver.count(album.getPath());
                album.setNumber(count);
                items = getPrivacyMedias(album.getPath(), limitNumber);

            } else if (type == 4) {
                // media store album, all media
                if ("favoriteID".equals(album.getId())) {
                    // Favorites and trash come from the app database, not the media store, and are
                    // cached under the same fixed ids they were matched on.
                    items = DbHelper.getInstance().getMedias();
                    TempDbHelper.getInstance().addMedias("favoriteID", items);

                } else if ("trashID".equals(album.getId())) {
                    ArrayList<Media> trashMedias = DbHelper.getInstance().getTrashMedias();
                    items = trashMedias;
                    TempDbHelper.getInstance().addMedias("trashID", trashMedias);

                } else {
                    // Ordinary albums go through getMedias(album), which caches the full list
                    // itself.
                    items = getMedias(album);
                }

            } else if (type == 5) {
                // privacy album, all media
                ArrayList<Media> privacyMedias = getPrivacyMedias(album.getPath(), 0);
                items = privacyMedias;
                TempDbHelper.getInstance().addMediasPrivacy(album.getId(), privacyMedias);

            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Called only for a task that was not cancelled; passes items, which may be null, to
            // the outer onLoadCompleted.
            onLoadCompleted(key, items);
        }

        // FOR MEDIA STORE
        public ArrayList<Media> getPhotos(String bucketId, int limitNumber) {
            // Reads image rows into Media objects ordered by date_modified descending. The limit
            // is written into the sort clause: limit 20 gives "date_modified DESC limit 20 ",
            // while 0 gives just "date_modified DESC", which returns every row.
            String[] projection = new String[]{ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_MODIFIED,
                    ImageColumns.SIZE, ImageColumns.BUCKET_ID, ImageColumns.WIDTH, ImageColumns.HEIGHT, ImageColumns.MIME_TYPE, ImageColumns.ORIENTATION};
            Cursor cursor = null;
            String sizePerPage = (limitNumber == 0) ? "DESC" : "DESC limit " + limitNumber + " ";
            // Returns null, not an empty list, when cancelled, so callers can tell a stopped load
            // from an empty bucket.
            if (isCancelled()) return null;
            // The two virtual ids take all images on the device with no bucket filter; any other
            // value is matched against bucket_id as a query argument.
            if ("albumPictureID".equals(bucketId) || "videoID".equals(bucketId)) {
                cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, ImageColumns.DATE_MODIFIED + " " + sizePerPage);
            } else {
                cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        ImageColumns.BUCKET_ID + " =?", new String[]{bucketId}, ImageColumns.DATE_MODIFIED + " " + sizePerPage);
            }

            ArrayList<Media> list = new ArrayList<>();

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The cursor is closed on this early exit too.
                    if (isCancelled()) {
                        ContentResolver.closeCursor(cursor);
                        return null;
                    }
                    // A row that fails to read is skipped silently, so the list can be shorter
                    // than the cursor.
                    try {
                        Media item = new Media();
                        item.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex(ImageColumns._ID))));
                        item.setPath(cursor.getString(cursor.getColumnIndex(ImageColumns.DATA)));
                        item.setDateModified(cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_MODIFIED)));
                        item.setSize(cursor.getLong(cursor.getColumnIndex(ImageColumns.SIZE)));
                        item.setIdAlbum(cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID)));
                        item.setWidth(cursor.getInt(cursor.getColumnIndex(ImageColumns.WIDTH)));
                        item.setHeight(cursor.getInt(cursor.getColumnIndex(ImageColumns.HEIGHT)));
                        item.setMimeType(cursor.getString(cursor.getColumnIndex(ImageColumns.MIME_TYPE)));
                        item.setOrientation(cursor.getInt(cursor.getColumnIndex(ImageColumns.ORIENTATION)));
                        item.setMediaType(MediaType.PHOTO);
                        list.add(item);
                    } catch (Exception e) {

                    }
                }
            }
            ContentResolver.closeCursor(cursor);
            return list;
        }

        /**
         * Same as getPhotos for the video table, adding duration; orientation comes from
         * VIDEO_ORIENTATION_COLUMN, so before Android Q it is 0 for every row.
         */
        public ArrayList<Media> getVideos(String bucketId, int limitNumber) {
            String[] projection = new String[]{VideoColumns._ID, VideoColumns.DATA, VideoColumns.DATE_MODIFIED,
                    VideoColumns.SIZE, VideoColumns.DURATION
                    , VideoColumns.BUCKET_ID, VideoColumns.WIDTH, VideoColumns.HEIGHT, VideoColumns.MIME_TYPE, VIDEO_ORIENTATION_COLUMN};

            Cursor cursor = null;
            String sizePerPage = (limitNumber == 0) ? "DESC" : "DESC limit " + limitNumber + " ";
            if (isCancelled()) return null;
            // Both virtual ids also return every video; getMedias is where videoID drops the
            // photos.
            if ("albumPictureID".equals(bucketId) || "videoID".equals(bucketId)) {
                cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, VideoColumns.DATE_MODIFIED + " " + sizePerPage + " ");
            } else {
                cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                        VideoColumns.BUCKET_ID + " =?", new String[]{bucketId}, VideoColumns.DATE_MODIFIED + " " + sizePerPage + " ");
            }
            ArrayList<Media> listRs = new ArrayList<>();

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    if (isCancelled()) {
                        ContentResolver.closeCursor(cursor);
                        return null;
                    }
                    try {
                        Media item = new Media();
                        item.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex(VideoColumns._ID))));
                        item.setPath(cursor.getString(cursor.getColumnIndex(VideoColumns.DATA)));
                        item.setDateModified(cursor.getLong(cursor.getColumnIndex(VideoColumns.DATE_MODIFIED)));
                        item.setSize(cursor.getLong(cursor.getColumnIndex(VideoColumns.SIZE)));
                        item.setDuration(cursor.getLong(cursor.getColumnIndex(VideoColumns.DURATION)));
                        item.setIdAlbum(cursor.getString(cursor.getColumnIndex(VideoColumns.BUCKET_ID)));
                        item.setWidth(cursor.getInt(cursor.getColumnIndex(VideoColumns.WIDTH)));
                        item.setHeight(cursor.getInt(cursor.getColumnIndex(VideoColumns.HEIGHT)));
                        item.setMimeType(cursor.getString(cursor.getColumnIndex(VideoColumns.MIME_TYPE)));
                        item.setOrientation(cursor.getInt(cursor.getColumnIndex(VideoColumns.ORIENTATION)));
                        item.setMediaType(MediaType.VIDEO);
                        listRs.add(item);

                    } catch (Exception e) {
                    }
                }
            }
            ContentResolver.closeCursor(cursor);
            return listRs;
        }

        /**
         * Album media for a single bucket or a merged album. When the album carries extra bucket
         * ids, such as those initAlbums gives the camera album for its subfolders, each bucket is
         * queried unsorted and the joined list is sorted once. The limit applies to each query, so
         * with limit 20 and two extra ids the list can hold up to 3 × (20 photos + 20 videos) =
         * 120 items.
         */
        public ArrayList<Media> getMedias(Album album, int limitNumber) {
            ArrayList<Media> medias;
            if (album.getIds() != null && album.getIds().size() > 0) {
                medias = getMedias(album.getId(), limitNumber, false);
                // Null here only comes from an empty album id; the extra buckets are then not
                // queried.
                if (medias != null) {
                    for (int i = 0; i < album.getIds().size(); i++) {
                        ArrayList<Media> bucketMedias = getMedias(album.getIds().get(i), limitNumber, false);
                        if (bucketMedias != null) {
                            medias.addAll(bucketMedias);
                        }
                    }
                    Utils.sortbyTime(medias);
                }
            } else {
                // With no extra ids the single-bucket call sorts its own list.
                medias = getMedias(album.getId(), limitNumber, true);
            }

            // Only full lists are cached, so a limited preview never stands in for the whole
            // album, nor does the part that a cancelled load has read.
            if (medias != null && limitNumber == 0 && !isCancelled()) {
                TempDbHelper.getInstance().addMedias(album.getId(), medias);
            }
            return medias;
        }

        public ArrayList<Media> getMedias(Album album) {
            return getMedias(album, 0);
        }

        /**
         * Joins the photos and videos of one bucket. A null from either query, which means
         * cancellation, counts as empty, so for a non-empty id this never returns null. Example:
         * bucketId "videoID" queries photos too but discards them, giving every video on the
         * device, while "albumPictureID" keeps both.
         */
        public ArrayList<Media> getMedias(String bucketId, int limitNumber, boolean isSort) {
            if (TextUtils.isEmpty(bucketId)) return null;
            ArrayList<Media> photos = getPhotos(bucketId, limitNumber);
            ArrayList<Media> videos = getVideos(bucketId, limitNumber);

            ArrayList<Media> media = new ArrayList<>();
            if (!"videoID".equals(bucketId) && photos != null) {
                media.addAll(photos);
            }
            if (videos != null) {
                media.addAll(videos);
            }

            // Sorting is needed because photos and videos come from two queries and are appended
            // one after the other.
            if (isSort) {
                Utils.sortbyTime(media);
            }

            return media;
        }

        /**
         * Builds one Album per bucket from the album cursors, each with a single cover Media, and
         * arranges them: the folder equal to FileUtils.CAMERA_ALBUM goes first, other folders
         * whose path contains that path are held apart as camera subfolders, and all remaining
         * folders are appended in row order. Returns null for an empty cursor list, and on
         * cancellation after closing every cursor.
         */
        public ArrayList<Album> initAlbums(ArrayList<Cursor> cursors) {
            if (cursors.size() > 0) {
                ArrayList<Album> albums = new ArrayList<>();
                HashMap<String, Album> albumHashMap = new HashMap<>();
                ArrayList<Album> albumLocations = new ArrayList<>();
                for (Cursor cursor : cursors) {
                    while (cursor.moveToNext()) {
                        if (isCancelled()) {
                            for (Cursor c : cursors) ContentResolver.closeCursor(c);
                            return null;
                        }
                        try {
                            int columnIndexAlbumId = cursor.getColumnIndex(ImageColumns.BUCKET_ID);
                            int columnIndexBucketName = cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
                            int columnIndexData = cursor.getColumnIndex(ImageColumns.DATA);
                            int columnIndexID = cursor.getColumnIndex(ImageColumns._ID);
                            int columnIndexDateModified = cursor.getColumnIndex(ImageColumns.DATE_MODIFIED);
                            int columnIndexSize = cursor.getColumnIndex(ImageColumns.SIZE);

                            // A cursor lacking any of these columns has every one of its rows
                            // skipped this way.
                            if (columnIndexAlbumId == -1 || columnIndexBucketName == -1 || columnIndexData == -1 ||
                                    columnIndexID == -1 || columnIndexDateModified == -1 || columnIndexSize == -1) {
                                continue;
                            }

                            String albumId = String.valueOf(cursor.getLong(columnIndexAlbumId));
                            String albumName = cursor.getString(columnIndexBucketName);
                            String data = cursor.getString(columnIndexData);   // /EXTERNAL/combra/Anh/abc.jpg
                            String mediaId = String.valueOf(cursor.getLong(columnIndexID));
                            long timeModify = cursor.getLong(columnIndexDateModified);
                            long size = cursor.getLong(columnIndexSize);
                            // With no bucket name the parent folder's name is used: a file at
                            // /a/b/c.jpg gives "b".
                            if (TextUtils.isEmpty(albumName)) {
                                File file = new File(data);
                                File folder = new File(file.getParent());
                                albumName = folder.getName();
                            }

                            if (albumHashMap.containsKey(albumId) && (albumHashMap.get(albumId).getDateModified() / 1000) < timeModify) {
                                ArrayList<Media> medias = new ArrayList<>();
                                Media m = new Media();
                                m.setId(mediaId);
                                m.setPath(data);
                                m.setDateModified(timeModify);
                                m.setSize(size);

                                // A cursor with a duration column yields video covers; one without
                                // it yields photo covers.
                                int durationColumn = cursor.getColumnIndex(VideoColumns.DURATION);
                                if (durationColumn != -1) {
                                    m.setDuration(cursor.getLong(durationColumn));
                                    m.setMediaType(MediaType.VIDEO);
                                } else {
                                    m.setMediaType(MediaType.PHOTO);
                                }
                                medias.add(m);
                                Album album = albumHashMap.get(albumId);
                                album.setDateModified(timeModify);
                                album.setDisplayMedias(medias);

                            } else {
                                // The first row seen for a bucket creates its album; its path is
                                // the folder of that row's file, and its album date is that
                                // folder's last-modified time from FileUtils.
                                if (!albumHashMap.containsKey(albumId)) {
                                    Album album = new Album();
                                    album.setId(albumId);
                                    album.setName(albumName);
                                    ArrayList<Media> medias = new ArrayList<>();
                                    Media m = new Media();
                                    m.setId(mediaId);
                                    m.setPath(data);
                                    m.setDateModified(timeModify);
                                    m.setSize(size);
                                    int durationColumn = cursor.getColumnIndex(VideoColumns.DURATION);
                                    if (durationColumn != -1) {
                                        m.setDuration(cursor.getLong(durationColumn));
                                        m.setMediaType(MediaType.VIDEO);
                                    } else {
                                        m.setMediaType(MediaType.PHOTO);
                                    }

                                    medias.add(m);
                                    album.setDateModified(timeModify);
                                    album.setDisplayMedias(medias);
                                    String location = new File(data).getParent();
                                    album.setPath(location);

                                    File file = new File(location);
                                    album.setAlbumDateMofified(FileUtils.getLastModified(GalleryApplication.getContext(), file));
                                    // The album is registered before placement, so later rows of
                                    // the same bucket never create a second entry, even when an
                                    // empty location keeps it out of every list.
                                    albumHashMap.put(albumId, album);

                                    if (!TextUtils.isEmpty(location)) {
                                        // Example with P as the camera path: an album at exactly P
                                        // is inserted at index 0, one at P/Screenshots goes to
                                        // albumLocations instead of albums, and one at an
                                        // unrelated path is appended.
                                        if (location.contains(FileUtils.CAMERA_ALBUM)) {
                                            if (location.equals(FileUtils.CAMERA_ALBUM)) {
                                                albums.add(0, album);
                                            } else {
                                                albumLocations.add(album);
                                            }
                                        } else {
                                            albums.add(album);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // After each cursor, if index 0 is the camera album, it takes the ids of all
                    // subfolders collected so far and may take a subfolder's cover and dates. With
                    // no albums, get(0) throws and the catch skips this step. Because it repeats
                    // per cursor, the ids set after the last cursor cover subfolders from every
                    // cursor.
                    try {
                        Album dcim = albums.get(0);
                        if (albums.size() > 0 && FileUtils.CAMERA_ALBUM.equals(dcim.getPath()) && albumLocations.size() > 0) {
                            ArrayList<String> listIds = new ArrayList<>();
                            for (int i = 0; i < albumLocations.size(); i++) {
                                Album subAlbum = albumLocations.get(i);
                                listIds.add(subAlbum.getId());
                                if (subAlbum.getDateModified() > dcim.getDateModified()) {
                                    dcim.setDateModified(subAlbum.getDateModified() / 1000);
                                    dcim.setDisplayMedias(subAlbum.getDisplayMedias());
                                    dcim.setAlbumDateMofified(subAlbum.getAlbumDateMofified());
                                }
                            }
                            dcim.setIds(listIds);
                        }
                    } catch (Exception ignored) {

                    }
                    // Each cursor is closed as soon as its rows and the camera merge are done.
                    ContentResolver.closeCursor(cursor);
                }

                albumHashMap.clear();
                return albums;
            }

            return null;
        }

        /**
         * Keeps the camera album first whatever the sort setting: it is taken out when it sits at
         * index 0 with the camera path, the rest are sorted by date or by name, and it is put back
         * at index 0. A null from initAlbums is returned as is.
         */
        public ArrayList<Album> getAllAlbums() {
            ArrayList<Album> albums = initAlbums(ContentResolver.getInstance().getCursorAlbums());
            SortType sortType = SettingHelper.getInstance().getSortType();
            if (albums != null && albums.size() > 0) {
                Album dcim = albums.get(0);
                String dcimPath = FileUtils.CAMERA_ALBUM;
                String location = dcim.getPath();
                if (TextUtils.isEmpty(dcimPath) || TextUtils.isEmpty(location)) {
                    dcim = null;
                } else if (FileUtils.CAMERA_ALBUM.equals(location)) {
                    albums.remove(dcim);
                } else {
                    dcim = null;
                }
                if (sortType == SortType.DATE) {
                    Utils.sortbyTimeAlbum(albums);
                } else {
                    Utils.sortbyName(albums);
                }
                if (dcim != null) {
                    albums.add(0, dcim);
                }
            }
            return albums;
        }

        // FOR PRIVACY
        public ArrayList<Album> getPrivacyAlbums() {
            // Scans the privacy roots: the .QuickPic folder under each storage path FileUtils
            // reports, or CryptoUtils.ROOT when it reports none. Each subfolder of a root becomes
            // one album, in the order of the sort setting.
            ArrayList<Album> list = new ArrayList<>();
            String[] paths = FileUtils.getExtSdCardPathsForActivity(mContext);
            ArrayList<File> dirs = new ArrayList<>();
            if (paths != null) {
                for (String path : paths) {
                    dirs.add(new File(path, ".QuickPic"));
                }
            } else {
                dirs.add(CryptoUtils.ROOT);
            }


            for (int i = 0; i < dirs.size(); i++) {
                File[] files = dirs.get(i).listFiles();
                if (files != null && files.length > 0) {
                    if (SettingHelper.getInstance().getSortType() == SortType.NAME) {
                        Utils.sortbyName(files);
                    } else {
                        Utils.sortbyTime(files);
                    }

                    for (int j = 0; j < files.length; j++) {
                        // Cancellation returns null and drops the albums already found.
                        if (isCancelled()) return null;
                        if (files[j].isDirectory()) {
                            File file = files[j];
                            Album album = PrivacyContentResolver.createAlbum(file);
                            // A limit of 1 loads just the cover item. A folder with no image or
                            // video is deleted from disk here. A null list means the scan was
                            // cancelled or the folder could not be read (createAlbum has just put a
                            // .nomedia file in it), so nothing is deleted then.
                            ArrayList<Media> medias = getPrivacyMedias(album.getPath(), 1);
                            if (medias != null && medias.size() > 0) {
                                album.setDisplayMedias(medias);
                                list.add(album);
                            } else if (medias != null) {
                                FileUtils.deleteFile(mContext, file);
                            }
                        }
                    }
                }
            }
            return list;
        }

        public ArrayList<Media> getPrivacyMedias(String pathFolder, int limitNumber) {
            // Builds Media for the image and video files of one folder, in the order
            // Utils.sortbyTime gives.
            ArrayList<Media> medias;
            File folder = new File(pathFolder);

            medias = new ArrayList<>();

            // Returns null for an empty, missing or unreadable folder and an empty list when files
            // exist but none are media.
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                Utils.sortbyTime(files);
                // Example: with limit 3 and files [a.txt, b.jpg, c.jpg, d.jpg], the loop stops at
                // c.jpg (i = 2) holding two items.
                for (int i = 0; i < files.length; i++) {
                    if (isCancelled()) return null;
                    File file = files[i];
                    // File type is judged by name only, through the two tests below.
                    if (isImageFile(file.getAbsolutePath()) || isVideoFile(file.getAbsolutePath())) {
                        medias.add(PrivacyContentResolver.getMedia(file));
                        // The limit counts files by position i, including files that are not
                        // media, so a limit of 1 can stop only when the first file is media.
                        if (limitNumber != 0 && (limitNumber == i + 1)) {
                            break;
                        }
                    }
                }
                return medias;
            } else {
                return null;
            }
        }

        /**
         * True when the MIME type guessed from the file name starts with "image", for example
         * "image/jpeg" for a.jpg; an unknown extension gives null and so false. The file's
         * contents are not read.
         */
        public boolean isImageFile(String path) {
            boolean isImage = false;
            try {
                String mimeType = URLConnection.guessContentTypeFromName(path);
                isImage = mimeType != null && mimeType.startsWith("image");
            } catch (Exception ignored) {

            }
            return isImage;
        }

        /**
         * Same name-based test with the "video" prefix.
         */
        public boolean isVideoFile(String path) {
            boolean isVideo = false;
            try {
                String mimeType = URLConnection.guessContentTypeFromName(path);
                isVideo = mimeType != null && mimeType.startsWith("video");
            } catch (Exception ignored) {

            }
            return isVideo;
        }
    }
}
