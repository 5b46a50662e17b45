/*
 * Works with media files directly through java.io.File or, when a plain file operation fails,
 * through the Storage Access Framework. SD card volume roots are derived from the app's external
 * files directories. getDocumentFile takes the tree URI that PermissionUtils reports for a file,
 * strips the volume root from the file's path and resolves the rest as a document in that tree,
 * optionally creating missing folders on the way. deleteFile, mkdir, createFile, isExist,
 * getLastModified, isDir and getOutputStream each try the File route first and fall back to that
 * document lookup. The remaining helpers derive paths: extensions, unique or random names, sidecar
 * files, cache temp files whose shared name prefix clearCache matches, and the default camera
 * folder.
 */
package mobi.meldalio.quikpic.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.documentfile.UsefulDocumentFile;

public class FileUtils {
    public final static File ROOT = Environment.getExternalStorageDirectory();
    public final static String DATA_PATH = Environment.getDataDirectory().getAbsolutePath();
    /**
     * Computed once when the class loads, so a camera folder that appears later is not reflected
     * here.
     */
    public final static String CAMERA_ALBUM = getDefaultCameraFolder();


    /**
     * Only builds a path inside the app cache directory and does not create the file. An old file
     * at that path is deleted first. The fixed prefix is what clearCache matches later; for
     * example, source "a.jpg" gives "1gallery_temp_a.jpg".
     */
    public static File generateTempFile(File src) {
        File root = GalleryApplication.getContext().getCacheDir();
        File tmp = new File(root, "1gallery_temp_" + src.getName());
        if (tmp.exists()) tmp.delete();
        return tmp;
    }

    public static void clearCache() {
        File root = GalleryApplication.getContext().getCacheDir();
        if (root != null && root.exists() && root.listFiles().length > 0) {
            for (File file : root.listFiles()) {
                // Only entries whose name contains the temp prefix are removed; anything else in
                // the cache directory is left alone.
                if (file.getName().contains("1gallery_temp_")) {
                    LogUtil.log("clearCache", file.getAbsolutePath());
                    deleteFile(GalleryApplication.getContext(), file);
                }
            }
        }

    }

    /**
     * Probe order for getSubTitles: the first existing match wins, so .srt beats .sub and .txt.
     */
    public static ArrayList<String> SUBTITLE = new ArrayList<>();

    static {
        SUBTITLE.add(".srt");
        SUBTITLE.add(".sub");
        SUBTITLE.add(".txt");
    }

    /**
     * Swaps the media file's extension for each subtitle extension in turn and returns the first
     * file that exists, or null. For example, "/v/movie.mp4" is checked as "/v/movie.srt", then
     * ".sub", then ".txt".
     */
    public static File getSubTitles(String path) {
        String ext = getExtension(new File(path).getName());
        for (int i = 0; i < SUBTITLE.size(); i++) {
            File file = new File(path.replace(ext, SUBTITLE.get(i)));
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Finds a free name in dest's folder by trying the bare name, then appending -1, -2 and so on.
     * For example, dest "photo.png" with ext ".jpg" gives "photo.jpg", or "photo-1.jpg" if that
     * exists. The returned file is not created, but missing parent folders are.
     */
    public static File getUniqueFileWithExtension(File dest, String ext) {
        File folder = new File(dest.getParent());
        String filename = dest.getName();
        if(!folder.exists()){
            folder.mkdirs();
        }
        String filenameWoExt = getFileNameWithoutExtension(filename);

        File file = new File(folder, filenameWoExt + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, filenameWoExt + "-" + i + ext);
        }
        return file;
    }

    public static File getRandomFile(String src, String ext) {
        // Keeps only the part from the last dot, so "jpg" yields no extension, while ".jpg" and
        // "x.jpg" both yield ".jpg".
        ext = getExtension(ext);
        String filename = UUID.randomUUID().toString();
        return new File(src, filename + ext);
    }

    public static File getUniqueFileWithExtension(File src) {
        return getUniqueFileWithExtension(src, getExtension(src.getName()));
    }

    public static File getUniqueFileJPG(File src) {
        return getUniqueFileWithExtension(src, ".jpg");
    }


    /**
     * Sidecar path built next to the media file by adding a suffix.
     */
    public static File getFileVideoThumb(final String path) {
        return new File(path + ".thumb");
    }

    /**
     * Same sidecar scheme as the thumbnail: "clip.mp4" maps to "clip.mp4.duration".
     */
    public static File getFileDuration(final String path) {
        return new File(path + ".duration");
    }

    /**
     * Returns the suffix from the last dot, dot included, or an empty string when there is no dot
     * or the input is empty; for example, "a.b.mp4" gives ".mp4".
     */
    public static String getExtension(String path) {
        String extension = "";
        if (!TextUtils.isEmpty(path) && path.contains(".")) {
            extension = path.substring(path.lastIndexOf("."));
        }
        return extension;
    }

    /**
     * Cuts at the last dot only, so "a.b.mp4" gives "a.b", and a name without a dot comes back
     * unchanged.
     */
    public static String getFileNameWithoutExtension(String filename) {
        if (filename.contains(".")) {
            int dotIndex = filename.lastIndexOf('.');
            filename = filename.substring(0, dotIndex);
        }
        return filename;
    }

    /**
     * Asks the media scanner, by broadcast, to index the content at uri; the call returns without
     * waiting for the scan.
     */
    public static void updateContentResolver(Context context, Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        context.sendBroadcast(mediaScanIntent.setData(uri));
    }

    /**
     * Only composes a path string and creates nothing on disk. An empty parent means the primary
     * external storage root.
     */
    public static String createFolder(String name, String parentPath) {
        if (TextUtils.isEmpty(parentPath))
            return new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
        return new File(parentPath, name).getAbsolutePath();
    }

    /**
     * Reports free space on the SD card volume that holds location, or on primary external storage
     * when location is empty or not on an SD card.
     */
    public static long getBytesAvailable(String location) {
        StatFs stat;
        if (TextUtils.isEmpty(location)) {
            stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        } else {
            if (FileUtils.isOnExtSdCard(GalleryApplication.getContext(), location)) {
                File file = new File(location);
                String sdCard = FileUtils.getExtSdCardFolder(GalleryApplication.getContext(), file);
                stat = new StatFs(sdCard);
            } else {
                stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            }
        }

        return stat.getAvailableBytes();
    }


    /**
     * True when the path lies under one of the SD card roots from getExtSdCardPaths; an empty path
     * never does.
     */
    public static boolean isOnExtSdCard(Context context, String file) {
        if (TextUtils.isEmpty(file)) return false;
        return getExtSdCardFolder(context, new File(file)) != null;
    }

    public static boolean isOnExtSdCard(Context context, File file) {
        return getExtSdCardFolder(context, file) != null;
    }

    /**
     * Compares the file's canonical path, with links and ".." resolved, against each SD card root
     * by prefix and returns the first root that matches. Returns null for a null file, for no
     * match, or for an I/O error while resolving the path.
     */
    public static String getExtSdCardFolder(Context context, File file) {
        if (file == null) return null;
        String[] extSdPaths = getExtSdCardPaths(context);
        try {
            for (String extSdPath : extSdPaths) {
                if (file.getCanonicalPath().startsWith(extSdPath)) {
                    return extSdPath;
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * Derives SD card roots from the app's per-volume external files directories by cutting each
     * path at "/Android/data". For example, "/storage/ABCD-1234/Android/data/app/files/external"
     * gives "/storage/ABCD-1234".
     */
    public static String[] getExtSdCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external")) {
            // Skips null entries and the primary volume's directory, so only secondary volumes
            // remain.
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("getExtSdCardPaths", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    paths.add(path);
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }

    public static void createDocumentFile(Context context, File file) {
        getDocumentFile(context, file, true, false);
    }

    public static UsefulDocumentFile createDocumentFolder(Context context, File file) {
        return getDocumentFile(context, file, true, true);
    }

    public static UsefulDocumentFile getDocumentFile(Context context, File file, boolean isDirectory) {
        return getDocumentFile(context, file, isDirectory, false);
    }

    /**
     * Returns null when the file is null, when no URI permission covers it, or when it is not
     * under an SD card root. Otherwise the file's path below that root is resolved inside the
     * granted tree.
     */
    public static UsefulDocumentFile getDocumentFile(Context context, File file, boolean isDirectory, boolean createDirectories) {
        if (file == null) return null;
        UriPermission uriPermission = PermissionUtils.getUriPermission(context, file);
        if (uriPermission == null) return null;
        Uri treeUri = uriPermission.getUri();
        if (treeUri != null) {
            String extSdCardFolderPath = getExtSdCardFolder(context, file);
            if (TextUtils.isEmpty(extSdCardFolderPath)) return null;
            String fullPath = file.getPath();
            // Removes the volume root and the separator after it: root "/storage/ABCD-1234" and
            // file "/storage/ABCD-1234/Pictures/a.jpg" give "Pictures/a.jpg".
            String relativePath = fullPath.contains(extSdCardFolderPath) ? fullPath.replace(extSdCardFolderPath, "").substring(1) : fullPath;
            // The relative path is appended directly to the tree's document id to form the
            // target's document id.
            Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri) + relativePath);
            return getDocumentFile(context, fileUri, createDirectories, isDirectory);
        }
        return null;
    }

    /**
     * An existing document is returned as is. A missing one is created only when createDirectories
     * is set, as a folder or a file depending on isDirectory.
     */
    public static UsefulDocumentFile getDocumentFile(Context context, Uri fileUri, boolean isDirectory, boolean createDirectories) {
        UsefulDocumentFile documentFile = UsefulDocumentFile.fromUri(context, fileUri);
        UsefulDocumentFile.FileData data = documentFile.getData();
        if (data == null || !data.exists) {
            // The missing document's name comes from its metadata when available, else from the
            // document object.
            String fileName = (data != null) ? data.name : documentFile.getName();
            UsefulDocumentFile parent = documentFile.getParentFile();
            // Only a call that creates makes a missing document: missing ancestors are pushed on a
            // stack while walking up, then created from the outermost down, so each parent exists
            // before its child. A plain lookup of a missing document returns null.
            if (parent != null && createDirectories) {
                Stack<UsefulDocumentFile> documentPaths = new Stack<>();
                while (parent != null && !parent.exists()) {
                    documentPaths.push(parent);
                    parent = parent.getParentFile();
                }
                // If the walk reached the top without finding an existing ancestor, no folders are
                // created here.
                if (parent != null && !documentPaths.empty()) {
                    while (!documentPaths.empty()) {
                        parent = parent.createDirectory(documentPaths.pop().getName());
                    }
                }
                parent = documentFile.getParentFile();
                // A file is created with a null MIME type under the direct parent.
                if (isDirectory)
                    documentFile = parent.createDirectory(fileName);
                else
                    documentFile = parent.createFile(null, fileName);
            } else {
                return null;
            }
        }
        return documentFile;
    }

    /**
     * A directly writable file gets a plain FileOutputStream. Otherwise the stream is opened on
     * the matching document's URI through the content resolver, and null comes back when there is
     * no such document.
     */
    public static OutputStream getOutputStream(File file, Context context, boolean isDirectory) throws FileNotFoundException {
        OutputStream out;
        if (FileUtils.isWritable(file))
            out = new FileOutputStream(file);
        else {
            UsefulDocumentFile uf = getDocumentFile(context, file, isDirectory);
            if (uf == null) return null;
            out = context.getContentResolver().openOutputStream(uf.getUri());
        }
        return out;
    }

    /**
     * Probes by opening the file in append mode, which creates a missing file without truncating
     * an existing one; the answer then comes from canWrite. A file that did not exist before the
     * probe is deleted again, and a failed open means not writable.
     */
    public static boolean isWritable(File file) {
        if (file == null)
            return false;
        boolean writable = false;
        boolean isExisting = file.exists();

        try {
            FileOutputStream output = new FileOutputStream(file, true);
            try {
                output.close();
            } catch (IOException e) {
                // do nothing.
            }
        } catch (FileNotFoundException e) {
            return false;
        }
        writable = file.canWrite();

        if (!isExisting) {
            file.delete();
        }
        return writable;
    }

    /**
     * Unlike getExtSdCardPaths, keeps the primary volume too and adds a fixed fallback path when
     * no directory qualifies, so the result is never empty.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExtSdCardPathsForActivity(Context context) {
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.e("getExtSdCardPathsForActivity", "<0");
                    continue;
                }
                String path = file.getAbsolutePath().substring(0, index);
                try {
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                    // ignore
                }
                paths.add(path);
            }
        }
        if (paths.isEmpty()) paths.add("/storage/sdcard1");
        return paths.toArray(new String[0]);
    }

    /**
     * Tries a plain delete first and falls back to deleting the matching document. Returns false
     * when the file is null or neither route succeeds.
     */
    public static boolean deleteFile(Context context, File fileDelete) {
        if (fileDelete == null) {
            return false;
        }
        if (fileDelete.delete()) {
            return true;
        }
        UsefulDocumentFile documentFile = FileUtils.getDocumentFile(context, fileDelete, false);
        if (documentFile != null) {
            return documentFile.delete();
        } else {
            return false;
        }
    }

    /**
     * Deletes children before their directory, depth first, so each directory is empty when its
     * own delete runs. A directory that cannot be listed yields null children, and then only the
     * entry itself is attempted.
     */
    public static void deleteRecursive(Context context, File fileOrDirectory) {
        if (fileOrDirectory != null && isDir(context, fileOrDirectory)) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursive(context, child);
        }
        deleteFile(context, fileOrDirectory);
    }

    /**
     * True when the folder already exists, when mkdirs creates it, or when it can be created as a
     * document folder in the granted tree.
     */
    public static boolean mkdir(Context context, String path) {
        File file = new File(path);
        if (file.exists())
            return true;
        if (file.mkdirs()) {
            return true;
        }
        UsefulDocumentFile documentFile = createDocumentFolder(context, file);
        if (documentFile == null) return false;
        else return true;
    }

    /**
     * Does nothing when the file already exists by either route. Opening and closing a FileWriter
     * leaves an empty file; if that throws, creation falls back to the document tree.
     */
    public static void createFile(Context context, File file) {
        if (isExist(context, file))
            return;
        try {
            FileWriter out = new FileWriter(file);
            out.flush();
            out.close();
        } catch (Exception e) {
            FileUtils.createDocumentFile(context, file);
        }
    }

    /**
     * Checks the file system first. Otherwise returns true only when the document lookup finds the
     * file, and the lookup creates nothing.
     */
    public static boolean isExist(Context context, File file) {
        if (file == null)
            return false;
        if (file.exists())
            return true;
        return FileUtils.getDocumentFile(context, file, false) != null;
    }

    /**
     * Returns false when no stream could be opened or writing failed, so nothing was saved.
     */
    public static boolean writeByteArrayToFile(Context context, File file, byte[] bytes) {
        // A null stream from getOutputStream makes the write throw, and the catch turns that into
        // false.
        try (OutputStream os = getOutputStream(file, context, true)) {
            os.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void writeTextToFile(String json) {
    }

    /**
     * Milliseconds from the file system, or from the document when the file is reachable only
     * through the tree; 0 for a null or unfound file.
     */
    public static long getLastModified(Context context, File file) {
        if (file == null)
            return 0;
        if (file.exists())
            return file.lastModified();
        UsefulDocumentFile df = FileUtils.getDocumentFile(context, file, false);
        if (df == null) return 0;
        else return df.lastModified();
    }

    /**
     * When neither the file system nor the document tree knows the file, guesses from the name: no
     * dot means directory, so "DCIM" gives true and "a.jpg" gives false.
     */
    public static boolean isDir(Context context, File file) {
        if (file == null)
            return false;
        if (file.isDirectory())
            return true;
        UsefulDocumentFile df = FileUtils.getDocumentFile(context, file, false);
        if (df == null) return !file.getName().contains(".");
        else {
            Log.e("documentFile", df.isDirectory() + ":" + df.exists());
            return df.isDirectory();
        }
    }

    /**
     * When DCIM itself is missing, the Camera path is returned without any check. The chosen
     * folder is never created here.
     */
    public static String getDefaultCameraFolder() {
        File cameraDir;
        File cameraFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (cameraFolder.exists()) {
            // Try "Camera", then "100ANDRO", then fall back to "100MEDIA"
            cameraDir = new File(cameraFolder, "Camera/");
            if (!cameraDir.exists()) {
                cameraDir = new File(cameraFolder, "100ANDRO/");
                if (!cameraDir.exists()) {
                    cameraDir = new File(cameraFolder, "100MEDIA/");
                }
            }
        } else {
            cameraDir = new File(cameraFolder, "Camera/");
        }

        return cameraDir.getAbsolutePath();
    }
}
