/*
 * Turns files under privacy folders into Album and Media model objects tagged as PRIVACY items. A
 * file counts as a photo or video by the MIME type guessed from its name, so only the extension
 * matters. For anything that is not an image, getMedia also reads a cached duration from a sidecar
 * file, and count leaves out sidecar files when sizing a folder.
 */
package mobi.meldalio.quikpic.helper;

import android.text.TextUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.Utils;

public class PrivacyContentResolver {

    public static int count(String path) {
        if (TextUtils.isEmpty(path))
            return 0;
        File folder = new File(path);
        if (!folder.exists()) {
            return 0;
        }
        File[] files = folder.listFiles();
        // listFiles() returns null if the path is not a readable directory, which counts as empty.
        if (files == null) return 0;
        int count = files.length;
        for (File f : files) {
            String name = f.getName();
            if (name.contains(".thumb") || name.contains(".info") || name.contains(".duration")) {
                count--;
            }
        }
        // After the sidecar entries are dropped, one further entry is subtracted: five files, one
        // of whose names contains ".thumb", give 5 - 1 - 1 = 3.
        count--;
        return count;
    }

    public static boolean isImageFile(String path) {
        // guessContentTypeFromName returns null for an unknown extension, which makes this false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    public static Album createAlbum(File file) {
        Album myItem = new Album();
        myItem.setName(file.getName());
        myItem.setPath(file.getAbsolutePath());
        myItem.setDateModified(file.lastModified());
        myItem.setDisplayMedias(new ArrayList<Media>());
        myItem.setAlbumDateMofified(file.lastModified());
        // The id joins the name with the modification time in milliseconds, e.g. "Trip_12345", so
        // touching the folder again gives a new id.
        myItem.setId(myItem.getName() + "_" + file.lastModified());
        myItem.setItemType(ItemType.PRIVACY);
        // create .nomedia file for each folder.
        CryptoUtils.getInstance().createNoMediaFileIfNeeded(myItem.getPath());

        return myItem;
    }

    public static Media getMedia(File file) {
        Media myItem = new Media();
        myItem.setName(file.getName());
        myItem.setPath(file.getAbsolutePath());
        myItem.setSize(file.length());
        // Media dates are stored in seconds, while the album keeps milliseconds.
        myItem.setDateModified(file.lastModified() / 1000);
        myItem.setItemType(ItemType.PRIVACY);
        myItem.setId(myItem.getName() + "_" + file.lastModified());
        if (isImageFile(myItem.getPath())) {
            myItem.setMediaType(MediaType.PHOTO);
        } else {
            // Use cached file if possible
            File durFile = FileUtils.getFileDuration(myItem.getPath());
            // The sidecar holds the duration as decimal text. A missing file leaves the duration
            // unset, and unreadable or non-numeric content is caught and logged, which also leaves
            // it unset.
            if (FileUtils.isExist(GalleryApplication.getContext(), durFile)) {
                byte[] bytes;
                try {
                    bytes = org.apache.commons.io.FileUtils.readFileToByteArray(durFile);
                    myItem.setDuration(Long.valueOf(new String(bytes)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Any file that is not an image is treated as a video here, with no check of its own
            // type.
            myItem.setMediaType(MediaType.VIDEO);
        }
        return myItem;
    }

    public static ArrayList<Media> getMediasPrivacy(String hiddenPath) {
        File folder = new File(hiddenPath);
        ArrayList<Media> medias = new ArrayList<>();
        // A missing, unreadable or empty folder returns null rather than an empty list.
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            // The returned list keeps the order in which Utils.sortbyTime leaves the array.
            Utils.sortbyTime(files);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (isImageFile(file.getAbsolutePath())
                        || PrivacyContentResolver.isVideoFile(file.getAbsolutePath())) {

                    // Unlike getMedia, only path, item type, size and media type are set, and
                    // name, id and dates stay at their defaults. Files that are neither image nor
                    // video are skipped, so a folder holding only such files returns an empty
                    // list.
                    Media myItem = new Media();
                    myItem.setPath(file.getAbsolutePath());
                    myItem.setItemType(ItemType.PRIVACY);
                    myItem.setSize(file.length());
                    myItem.setMediaType(PrivacyContentResolver.isImageFile(file.getAbsolutePath()) ? MediaType.PHOTO : MediaType.VIDEO);
                    medias.add(myItem);
                }
            }
            return medias;
        }
        return null;
    }
}
