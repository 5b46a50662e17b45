/*
 * Runs batch file actions on media and albums: permanent delete, move to trash, copy, move,
 * restore from trash, encryption into secure storage, decryption out of it, and decryption to
 * temporary files. The delete, hide and unhide entry methods build their wording from the
 * selection, ask for confirmation through DialogUtils, and on confirm start one of the nested
 * AsyncTask classes. The copy, restore and decrypt-to entry methods start their task at once.
 * Single-media overloads wrap the item with createHashSelected so they share the batch path. The
 * tasks show a dialog with a stop or cancel action, do file and MediaStore work in doInBackground
 * through the per-file helpers hide, unhide, move, copyProgress and deleteMedia, and hand the
 * finished items to a listener when they end. Every task except DecrypTo clears the singleton's
 * shared mCancelled flag in onPreExecute.
 */
package mobi.meldalio.quikpic.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaActionType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.activity.PrivacyMainActivity;
import mobi.meldalio.quikpic.documentfile.UsefulDocumentFile;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.interfaces.IDecrypTo;
import mobi.meldalio.quikpic.interfaces.IItemListener;
import mobi.meldalio.quikpic.interfaces.IMediaListener;
import mobi.meldalio.quikpic.interfaces.IProgress;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Item;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.password.PasswordHelper;

public class MediaUtils {

    /**
     * Created lazily by getInstance. The nested tasks reach the shared cancel flag and the
     * per-file helpers through this one instance.
     */
    public static MediaUtils sInstance;
    /**
     * One stop flag shared by every task that goes through the singleton. onPreExecute of each
     * task except DecrypTo sets it back to false, and the worker loops poll it next to
     * AsyncTask.isCancelled. The stop actions of CopyMoveTask, CopyMoveAlbumTask and
     * RestoreTrashTask set it to true.
     */
    public boolean mCancelled;

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }


    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static MediaUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MediaUtils();
        }
        return sInstance;
    }

    /**
     * Wraps one media in a one-entry map keyed by its id, so the single-item overloads can feed
     * the same batch tasks as a multi-selection.
     */
    public LinkedHashMap<String, Item> createHashSelected(Media media) {
        LinkedHashMap<String, Item> hashSelected = new LinkedHashMap<>();
        hashSelected.put(media.getId(), media);
        return hashSelected;
    }

    /**
     * Matches the ".gif" extension at the end of the path, in any case: "A.GIF" counts as a gif,
     * while "a.gif.jpg" does not.
     */
    public boolean isGif(Media media) {
        return media.getPath().toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    /**
     * Counts the files an album hide or unhide will touch, asks for confirmation, and on confirm
     * starts HideUnHideAlbumTask on the thread pool. The direction named in the message comes from
     * the first selected entry only, while the task itself decides the direction file by file.
     */
    public void hideUnhideAlbum(Activity activity, LinkedHashMap<String, Item> hashSelected, IItemListener onAlbumListener) {
        ArrayList<String> array = new ArrayList<>(hashSelected.keySet());
        ArrayList<Item> items = new ArrayList<>();
        HashSet<String> albumsIds = new HashSet<>();
        int total = 0;
        // First pass: an album adds its stored item count and remembers its id, and every other
        // entry is kept for the second pass. The walk goes from the last key to the first, which
        // changes only the order of the kept items, not the total.
        for (int i = array.size() - 1; i >= 0; i--) {
            if (hashSelected.get(array.get(i)) instanceof Album) {
                Album album = (Album) hashSelected.get(array.get(i));
                albumsIds.add(album.getId());
                total += album.getNumber();
            } else {
                items.add(hashSelected.get(array.get(i)));
            }
        }

        // A selected media counts only when its own album is not selected too, so no file is
        // counted twice. Example: an album of 10, plus 2 photos from that album, plus 1 photo from
        // another album gives 10 + 1 = 11.
        for (Item item : items) {
            if (item instanceof Media) {
                if (!albumsIds.contains(((Media) item).getIdAlbum())) {
                    total++;
                }
            }
        }

        // An empty selection leaves both loops idle and ends here, before any dialog. The check
        // must stay ahead of array.get(0), which would otherwise fail on an empty list.
        if (array.size() == 0) {
            return;
        }

        Item firstItem = hashSelected.get(array.get(0));

        String title = activity.getString(R.string.move);
        String msg;
        // A NORMAL first entry selects the move-into-secure wording and any other type selects the
        // move-out wording. Totals of 0 or 1 use the singular string, and larger totals the plural
        // one with the count.
        if (firstItem.getItemType() == ItemType.NORMAL) {// NORMAL item
            if (total <= 1) {
                msg = activity.getString(R.string.progress_move_item_to_secure_album_single, String.valueOf(total));
            } else {
                msg = activity.getString(R.string.progress_move_item_to_secure_album_multi, String.valueOf(total));
            }
        } else {// non-NORMAL item
            if (total <= 1) {
                msg = activity.getString(R.string.progress_move_out_of_secure_album_single, String.valueOf(total));
            } else {
                msg = activity.getString(R.string.progress_move_out_of_secure_album_multi, String.valueOf(total));
            }
        }
        DialogUtils.getInstance().showConfirmDialog(activity, "", msg, title, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new HideUnHideAlbumTask(activity, hashSelected, onAlbumListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Counts files exactly as hideUnhideAlbum does. With trash enabled and no force flag, the
     * confirmed action is a move to trash through CopyMoveAlbumTask. Otherwise the action is a
     * permanent delete through DeleteAlbumTask.
     */
    public void deleteAlbum(Activity activity, LinkedHashMap<String, Item> hashSelected, IItemListener onAlbumListener, boolean forceDelete) {
        ArrayList<String> array = new ArrayList<>(hashSelected.keySet());
        ArrayList<Item> items = new ArrayList<>();
        HashSet<String> albumsIds = new HashSet<>();
        int total = 0;
        for (int i = array.size() - 1; i >= 0; i--) {
            if (hashSelected.get(array.get(i)) instanceof Album) {
                Album album = (Album) hashSelected.get(array.get(i));
                albumsIds.add(album.getId());
                total += album.getNumber();
            } else {
                items.add(hashSelected.get(array.get(i)));
            }
        }

        for (Item item : items) {
            if (item instanceof Media) {
                if (!albumsIds.contains(((Media) item).getIdAlbum())) {
                    total++;
                }
            }
        }

        // Trash mode applies only when the setting is on and forceDelete is false. A true
        // forceDelete leads straight to the permanent-delete dialog.
        if (SettingHelper.getInstance().isTrash() & !forceDelete) {
            String title = activity.getString(R.string.move);

            String msg;

            if (total <= 1) {
                msg = activity.getString(R.string.move_to_trash);
            } else {
                msg = activity.getString(R.string.move_photo_to_trash, String.valueOf(total));
            }

            // The count computed above is handed to CopyMoveAlbumTask, which uses it for its
            // dialog text and as the denominator of its item counter instead of counting again.
            final int finalTotal = total;
            DialogUtils.getInstance().showConfirmDialog(activity, "", msg, title, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new CopyMoveAlbumTask(activity, MediaActionType.MOVE_TO_TRASH, hashSelected, null, null, onAlbumListener, finalTotal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

        } else {
            String title = activity.getString(R.string.mgs_delete_sum);
            String confirm;
            // The count appears on the confirm button only above five files. Example: a total of 7
            // gives the delete label followed by " (", the multi_items text for 7 and ")". A total
            // of 5 gives the plain delete label.
            if (total > 5) {
                String count = activity.getString(R.string.multi_items, String.valueOf(total));
                confirm = activity.getString(R.string.delete) + " (" + count + ")";
            } else {
                confirm = activity.getString(R.string.delete);
            }
            DialogUtils.getInstance().showConfirmDialog(activity, "", title, confirm, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new DeleteAlbumTask(activity, hashSelected, onAlbumListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }


    /**
     * Single-media form. It wraps the media with createHashSelected and takes the batch path
     * below.
     */
    public void delete(Activity activity, Media media, IMediaListener onMediaListener, boolean forceDelete) {
        delete(activity, createHashSelected(media), onMediaListener, forceDelete);
    }

    public void delete(Activity activity, LinkedHashMap<String, Item> hashSelected, IMediaListener onMediaListener, boolean forceDelete) {
        // With trash on and no force flag, confirms and starts CopyMoveTask with MOVE_TO_TRASH and
        // no album name or path, because that task fills in the trash folder itself. Otherwise it
        // defers to forceDelete, which shows its own confirm. The counts here are map entries, not
        // the files inside selected albums.
        if (SettingHelper.getInstance().isTrash() && !forceDelete) {
            String msg = hashSelected.size() == 1 ? activity.getString(R.string.move_this_photo_to_trash) : activity.getString(R.string.move_photo_to_trash, String.valueOf(hashSelected.size()));
            String title = activity.getString(R.string.move_to_trash);
            DialogUtils.getInstance().showConfirmDialog(activity, "", msg, title, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new CopyMoveTask(activity, MediaActionType.MOVE_TO_TRASH, hashSelected, null, null, onMediaListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        } else {
            forceDelete(activity, hashSelected, onMediaListener);
        }
    }

    public void forceDelete(Activity activity, Media media, IMediaListener onMediaListener) {
        forceDelete(activity, createHashSelected(media), onMediaListener);
    }

    public void forceDelete(Activity activity, LinkedHashMap<String, Item> hashSelected, IMediaListener onMediaListener) {
        // A single entry gets an empty title, and larger selections get a title carrying the entry
        // count. The message and button text are the same in both cases.
        String title = hashSelected.size() == 1 ? "" : activity.getString(R.string.mgs_delete_title, String.valueOf(hashSelected.size()));
        String msg = activity.getString(R.string.mgs_delete_sum);
        String confirm = activity.getString(R.string.delete);
        DialogUtils.getInstance().showConfirmDialog(activity, title, msg, confirm, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only a confirmed dialog starts DeleteTask. Dismissing the dialog deletes
                // nothing.
                new DeleteTask(activity, hashSelected, onMediaListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }


    /**
     * Encrypts one file into dstPath and then removes the plain original. It runs on the worker
     * threads of HideTask and HideUnHideAlbumTask, blocks for the whole encryption, and forwards
     * byte progress through onProgress.
     */
    public final boolean hide(Activity activity, Media media, String dstPath, IProgress onProgress) {

        // An empty or null destination falls back to the default folder of the crypto helper.
        if (TextUtils.isEmpty(dstPath)) {
            dstPath = CryptoUtils.getInstance().getDefaultPath();
        }

        // Records the chosen destination through FileUtils.writeTextToFile before any work starts.
        FileUtils.writeTextToFile("dstPath:" + dstPath);

        boolean isVideo = media.getMediaType() == MediaType.VIDEO;

        File file = new File(media.getPath());
        // The media id and the video flag go to encrypt along with the source path. A null result
        // means no encrypted file was made, and the original is left untouched.
        File newFile = CryptoUtils.getInstance().encrypt(media.getPath(), dstPath, isVideo, media.getId(), onProgress);
        if (newFile == null) {
            // Encrypt failed
            return false;
        } else {
            // Encrypt success and remove original file
            boolean isDeleted = deleteMedia(activity, media.getId(), isVideo);
            // The MediaStore row is deleted first, by id. Only when that removes no row is the
            // file itself deleted directly. The return value reflects the encryption alone and
            // does not report what happened to the original.
            if (!isDeleted) {
                FileUtils.deleteFile(activity, file);
            }
            return true;
        }
    }

    /**
     * Decrypts one secure file into dstPath, then deletes the encrypted copy and passes the new
     * file's URI to updateContentResolver. When decryption produces nothing it returns false and
     * keeps the encrypted file.
     */
    public final boolean unhide(Activity activity, Media media, String dstPath, IProgress onProgress) {
        // An empty or null destination falls back to CryptoUtils.PICTURES.
        if (TextUtils.isEmpty(dstPath)) {
            dstPath = CryptoUtils.PICTURES.getAbsolutePath();
        }

        File file = new File(media.getPath());
        boolean isVideo = media.getMediaType() == MediaType.VIDEO;
        File newFile = CryptoUtils.getInstance().decryp(file, isVideo, dstPath, onProgress);
        // The order matters: the encrypted source is deleted only after a decrypted file exists,
        // so a failed decrypt never loses the only copy.
        if (newFile != null) {
            FileUtils.deleteFile(activity, file);
            FileUtils.updateContentResolver(activity, Uri.fromFile(newFile));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decrypts one media to a temporary file through DecrypTo. Unlike the other tasks, this one is
     * started with execute(), so it runs on the default serial executor of AsyncTask and queued
     * runs follow one another.
     */
    public void decrypTo(Activity activity, Media media, IDecrypTo iDecrypTo) {
        new DecrypTo(activity, createHashSelected(media), iDecrypTo).execute();
    }

    /**
     * Batch form of the decrypt to temporary files. It has no confirm step, and DecrypTo shows its
     * own loading dialog.
     */
    public void decrypTo(Activity activity, LinkedHashMap<String, Item> hashSelected, IDecrypTo iDecrypTo) {
        new DecrypTo(activity, hashSelected, iDecrypTo).execute();
    }

    /**
     * Confirms the move out of secure storage, worded by the number of entries, and then starts
     * UnHideTask with the given destination on the thread pool.
     */
    public void unHide(Activity activity, LinkedHashMap<String, Item> hashSelected, String destPath, IMediaListener onMediaListener) {
        String msg = hashSelected.size() == 1 ? activity.getString(R.string.mgs_move_out_secure_single) : activity.getString(R.string.mgs_move_out_secure_multi, String.valueOf(hashSelected.size()));
        String title = activity.getString(R.string.move);
        DialogUtils.getInstance().showConfirmDialog(activity, "", msg, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new UnHideTask(activity, hashSelected, destPath, onMediaListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Single-media form of the batch hide below.
     */
    public void hide(Activity activity, Media media, String dstPath, IMediaListener onMediaListener) {
        hide(activity, createHashSelected(media), dstPath, onMediaListener);
    }

    public void hide(Activity activity, LinkedHashMap<String, Item> hashSelected, String dstPath, IMediaListener onMediaListener) {
        // Without a stored password nothing is hidden: PrivacyMainActivity is started instead and
        // the selection is not kept. With a password the move is confirmed and HideTask is
        // started.
        if (TextUtils.isEmpty(PasswordHelper.getInstance().getPassword())) {
            PrivacyMainActivity.start(activity);
        } else {
            String msg = hashSelected.size() == 1 ? activity.getString(R.string.mgs_move_to_secure_single) : activity.getString(R.string.mgs_move_to_secure_multi, String.valueOf(hashSelected.size()));
            String title = activity.getString(R.string.move);
            DialogUtils.getInstance().showConfirmDialog(activity, "", msg, title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new HideTask(activity, hashSelected, dstPath, onMediaListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }


    /**
     * Move a file into dstPath, falling back to copy and delete when it can't be renamed.
     */
    public Uri move(Context context, File srcFile, String dstPath, IProgress onProgress) {
        // A null source returns null, the same result the caller sees for a failed move.
        if (srcFile == null) {
            return null;
        }

        // The destination keeps the source's file name. A name already taken is swapped for the
        // one returned by getUniqueFileWithExtension.
        File destFile = new File(dstPath, srcFile.getName());
        if (destFile.exists()) {
            destFile = FileUtils.getUniqueFileWithExtension(destFile);
        }

        // File.renameTo moves without copying when it succeeds. It commonly fails across volumes
        // or where direct writes are refused, and the copy path below then takes over.
        boolean canMove = srcFile.renameTo(destFile);
        if (canMove) {
            if (onProgress != null) {
                // After a rename, the whole file length is reported in one call, so a progress
                // percentage jumps by the size of this file at once.
                onProgress.onProgress(destFile.length());
            }
            return Uri.fromFile(destFile);
        } else {
            // The fallback copy picks its own destination name inside dstPath, not the destFile
            // chosen above. The source is deleted only after the copy returned a URI. A failed
            // copy returns null and keeps the source in place.
            Uri destUri = copyProgress(context, srcFile, dstPath, onProgress);
            if (destUri != null) {
                FileUtils.deleteFile(context, srcFile);
                return destUri;
            } else {
                return null;
            }
        }
    }

    /**
     * Copy a file into dstPath, reporting progress about every 1 MB.
     */
    public Uri copyProgress(Context context, File srcFile, String dstPath, IProgress onProgress) {

        // A null source returns null before any stream is opened.
        if (srcFile == null) {
            return null;
        }

        try (FileInputStream in = new FileInputStream(srcFile)) {

            // As in move, the destination keeps the source name and gets a unique name when
            // FileUtils.isExist finds that one already taken.
            File destFile = new File(dstPath, srcFile.getName());
            if (FileUtils.isExist(context, destFile)) {
                destFile = FileUtils.getUniqueFileWithExtension(destFile);
            }

            OutputStream out;
            Uri destUri;
            // A directly writable destination is written with a FileOutputStream and reported as a
            // file URI. Otherwise the output goes through the content resolver to a document file
            // for that path, and the result is that document's URI, so callers can receive either
            // form.
            if (FileUtils.isWritable(destFile)) {
                out = new FileOutputStream(destFile);
                destUri = Uri.fromFile(destFile);
            } else {
                UsefulDocumentFile mediaDocFile = FileUtils.getDocumentFile(context, destFile, true);
                // No document file means there is no granted tree for this location. The input
                // stream is closed on this early return too.
                if (mediaDocFile == null) {
                    return null;
                }

                out = context.getContentResolver().openOutputStream(mediaDocFile.getUri());
                destUri = mediaDocFile.getUri();
            }

            // Progress is counted in bytes and reported only when at least 1,048,576 have built up
            // since the last report. Example: a 2.5 MB file of 2,621,440 bytes yields two reports
            // of 1,048,576 each, and the last 524,288 bytes are not reported.
            byte[] buf = new byte[1024];
            int len;
            final int progressStep = 1024 * 1024;
            long size = 0;
            // Both streams are closed whether the copy succeeds or fails. An exception during the
            // copy may leave a partial destination file.
            try (OutputStream output = out) {
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    // Without a listener the byte count is not kept at all, so companion files
                    // copied with a null listener add nothing to a task's percentage.
                    if (onProgress != null) {
                        size += len;

                        if (size >= progressStep) {
                            onProgress.onProgress(size);
                            size = 0;
                        }
                    }
                }
            }

            // Reached only after the output stream closed without error, so a returned URI means
            // the whole source was written.
            return destUri;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Starts CopyMoveTask at once with no confirm dialog. newAlbumName is used only in the
     * progress text, and newAlbumPath is the target folder.
     */
    public void copyMove(Activity activity, MediaActionType mediaActionType, Media media, String newAlbumName, String newAlbumPath, IMediaListener onMediaListener) {
        new CopyMoveTask(activity, mediaActionType, createHashSelected(media), newAlbumName, newAlbumPath, onMediaListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Batch form. For MOVE_TO_TRASH the task replaces newAlbumPath with its own trash folder.
     */
    public void copyMove(Activity activity, MediaActionType mediaActionType, LinkedHashMap<String, Item> hashSelected, String newAlbumName, String newAlbumPath, IMediaListener onMediaListener) {
        new CopyMoveTask(activity, mediaActionType, hashSelected, newAlbumName, newAlbumPath, onMediaListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts RestoreTrashTask at once without a confirm dialog. Each media goes back to the folder
     * of its stored original path.
     */
    public void restoreTrash(Activity activity, Media media, IMediaListener onMediaListener) {
        new RestoreTrashTask(activity, createHashSelected(media), onMediaListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Batch form of restoreTrash, on the thread pool like the other batch tasks.
     */
    public void restoreTrash(Activity activity, LinkedHashMap<String, Item> hashSelected, IMediaListener onMediaListener) {
        new RestoreTrashTask(activity, hashSelected, onMediaListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the path when it lies on an external SD card and no URI permission is held for it,
     * and null in every other case. Callers read a non-empty result as a signal to stop, and their
     * onPostExecute then asks for SD card access to that path instead of reporting results.
     */
    public static String isRequestPermission(Activity activity, String dstPath) {
        if (FileUtils.isOnExtSdCard(activity, dstPath)) {
            File dstFolder = new File(dstPath);
            if (PermissionUtils.getUriPermission(activity, dstFolder) == null) {
                return dstPath;
            }
        }
        return null;
    }

    /**
     * Deletes the MediaStore row of a numeric id from the video or the image collection and
     * returns true when at least one row was removed. An empty id gives false at once. A
     * non-numeric id makes Long.valueOf throw, which is logged and also gives false.
     */
    public final boolean deleteMedia(Context context, String id, boolean isVideo) {
        try {
            if (TextUtils.isEmpty(id)) {
                return false;
            }

            // The collection is chosen by isVideo, so a video id looked up among images finds no
            // row and returns false.
            Uri uri = ContentUris.withAppendedId(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
            return context.getContentResolver().delete(uri, null, null) != 0;
        } catch (Exception e) {
            FileUtils.writeTextToFile(e.getMessage());
            return false;
        }
    }

    /**
     * Permanently deletes selected albums and loose media with per-file progress. Albums are
     * expanded into their files, each file is deleted by type, and then the album folder goes.
     */
    private static class DeleteAlbumTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Number of files across all selected entries. It is filled on the worker thread before
         * the first progress update and used as the counter denominator.
         */
        private int total;
        private Activity activity;
        private LinkedHashMap<String, Item> hashSelected;
        private IItemListener onAlbumListener;
        /**
         * Count of files actually deleted, used by the toast. Albums are not counted.
         */
        private int numberCompleted = 0;
        /**
         * Receives each deleted file and each album whose files were processed. It is handed to
         * the listener when the task finishes or is stopped.
         */
        private ArrayList<Item> albumsCompleted = new ArrayList<>();
        /**
         * The stop action reports what is done so far, shows the summary toast and cancels with
         * interruption. It does not set the MediaUtils flag, so the worker sees the stop through
         * isCancelled.
         */
        private DialogInterface.OnClickListener stopListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onAlbumListener.onResultItems(albumsCompleted);
                toast();
                cancel(true);
            }
        };


        public DeleteAlbumTask(Activity activity, LinkedHashMap<String, Item> hashSelected, IItemListener onAlbumListener) {
            this.activity = activity;
            this.hashSelected = hashSelected;
            this.onAlbumListener = onAlbumListener;
            this.total = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared flag left by any earlier stop, registers the stop listener with
            // DialogUtils, and then shows a progress dialog with an empty message.
            MediaUtils.getInstance().setCancelled(false);
            DialogUtils.getInstance().setConfirmListener(stopListener);
            DialogUtils.getInstance().showProgressBarDialog(activity, "");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The first pass only counts, so the dialog can show "n/total". Album contents are
            // queried here and queried again in the second pass.
            ArrayList<Item> items = new ArrayList<>(hashSelected.values());
            for (Item item : items) {
                if (item instanceof Album) {
                    ArrayList<Media> mediasList;
                    // PRIVACY albums are listed from their folder path, and all other albums
                    // through ContentResolver by album id.
                    if (item.getItemType() == ItemType.PRIVACY) {
                        mediasList = PrivacyContentResolver.getMediasPrivacy(item.getPath());
                    } else {
                        mediasList = ContentResolver.getInstance().getMedias(item.getId());
                    }
                    if (mediasList != null) {
                        total += mediasList.size();
                    }

                } else {
                    total++;
                }
            }

            int progress = 0;
            for (Item item : items) {
                // A stop seen between entries ends the loop, and a stop seen between files returns
                // at once. In both cases the album being processed keeps its folder.
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    break;
                }

                ArrayList<Media> mediasList;

                if (item instanceof Album) {
                    if (item.getItemType() == ItemType.PRIVACY) {
                        mediasList = PrivacyContentResolver.getMediasPrivacy(item.getPath());
                    } else {
                        mediasList = ContentResolver.getInstance().getMedias(item.getId());
                    }
                } else {
                    // A loose media becomes a one-item list so it takes the same per-file steps as
                    // an album's files.
                    mediasList = new ArrayList<>();
                    mediasList.add((Media) item);
                }

                // An album that lists no files is skipped before the folder step, so its folder
                // stays and it is not reported.
                if (mediasList == null || mediasList.size() == 0) continue;

                for (int i = 0; i < mediasList.size(); i++) {
                    if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                        return null;
                    }
                    // Progress is published before the file is deleted, so a counter of "3/8"
                    // means the third file is being handled.
                    progress++;
                    publishProgress(progress);

                    Media media = mediasList.get(i);
                    File file = new File(media.getPath());
                    // NORMAL files are removed through MediaStore by id. Other types are plain
                    // files deleted directly, together with the video thumbnail and duration
                    // companion files.
                    if (media.getItemType() == ItemType.NORMAL) {
                        boolean isVideos = media.getMediaType() == MediaType.VIDEO;
                        boolean isDeleted = MediaUtils.getInstance().deleteMedia(activity, media.getId(), isVideos);
                        if (isDeleted) {
                            numberCompleted++;
                            albumsCompleted.add(media);
                        }
                    } else {
                        boolean isDeleted = FileUtils.deleteFile(activity, file);
                        if (isDeleted) {
                            numberCompleted++;
                            albumsCompleted.add(media);
                        }

                        if (media.getMediaType() == MediaType.VIDEO) {
                            File thumbFile = FileUtils.getFileVideoThumb(file.getAbsolutePath());
                            File durationFile = FileUtils.getFileDuration(file.getAbsolutePath());
                            FileUtils.deleteFile(activity, thumbFile);
                            FileUtils.deleteFile(activity, durationFile);
                        }

                    }

                    // The subtitle file is removed for videos of any type, whether or not the
                    // video itself was deleted.
                    if (media.getMediaType() == MediaType.VIDEO) {
                        File subTitleFile = FileUtils.getSubTitles(file.getAbsolutePath());
                        FileUtils.deleteFile(activity, subTitleFile);
                    }
                }

                // A loose media item has no folder of its own; it was reported above if deleted.
                if (!(item instanceof Album)) continue;
                // After its files, the album folder is deleted, and for PRIVACY albums the
                // .nomedia marker goes first. The album is added to the results whether or not the
                // folder deletion worked.
                File folder = new File(item.getPath());
                if (item.getItemType() == ItemType.PRIVACY) {
                    File noMediaFile = new File(folder, ".nomedia");
                    FileUtils.deleteFile(activity, noMediaFile);
                }
                FileUtils.deleteFile(activity, folder);
                albumsCompleted.add(item);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progress = values[0];
            // The percentage is progress / total * 100, rounded. Example: file 3 of 8 gives 37.5,
            // shown as 38%, and the counter reads "3/8".
            float percent = (float) progress / this.total * 100;
            percent = Math.round(percent);
            DialogUtils.getInstance().updateProgress(Math.round(percent));
            String progressValue = progress + "/" + this.total;
            DialogUtils.getInstance().setTvNumber(progressValue);
            DialogUtils.getInstance().setTvPercent((int) percent + "%");
        }

        @Override
        protected void onPostExecute(Void unused) {
            // AsyncTask runs this only for a task that was not cancelled, so a stopped run has
            // already reported through stopListener. It shows the toast, hands over the results,
            // resets total and closes the dialog.
            super.onPostExecute(unused);
            toast();
            onAlbumListener.onResultItems(albumsCompleted);
            total = 0;
            DialogUtils.getInstance().dismissDialog();
        }

        /**
         * Zero or one deleted file gives the singular message. Above one, a shortfall shows as
         * done/total, for example 4 of 6 gives "4/6", and a full run shows the total alone. Both
         * numbers count files, not albums.
         */
        private void toast() {
            String message = "";
            if (numberCompleted <= 1) {
                message = activity.getString(R.string.toast_item_single, activity.getString(R.string.deleted));

            } else if (numberCompleted > 1) {
                String number = numberCompleted < total ? numberCompleted + "/" + total : String.valueOf(total);
                message = activity.getString(R.string.toast_item_multi, number, activity.getString(R.string.deleted));
            }
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.getInstance().showToast(activity, message, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Permanently deletes loose media. Every value in the map must be a Media, because each one is
     * cast. The progress dialog and its stop action exist only for selections of more than one.
     */
    private static class DeleteTask extends AsyncTask<Void, Integer, Void> {

        private Activity activity;
        private LinkedHashMap<String, Item> hashSelected;
        private IMediaListener onMediaListener;
        private ArrayList<Media> mediasCompleted = new ArrayList<>();
        /**
         * The stop action cancels first and then shows the toast and reports the partial result.
         * It leaves the MediaUtils flag untouched.
         */
        private DialogInterface.OnClickListener stopListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel(true);
                toast();
                onMediaListener.onResultMedias(mediasCompleted);
            }
        };

        public DeleteTask(Activity activity, LinkedHashMap<String, Item> hashSelected, IMediaListener onMediaListener) {
            this.activity = activity;
            this.hashSelected = hashSelected;
            this.onMediaListener = onMediaListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MediaUtils.getInstance().setCancelled(false);
            // A single delete runs without a progress dialog, but onPostExecute still calls
            // dismissDialog.
            if (hashSelected.size() > 1) {
                DialogUtils.getInstance().setConfirmListener(stopListener);
                DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.delete_items, String.valueOf(hashSelected.size())));
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int progress = 0;
            ArrayList<Item> medias = new ArrayList<>(hashSelected.values());
            for (Item item : medias) {
                Media media = (Media) item;
                // The counter is advanced and published before the stop check, so after a stop the
                // dialog names the item that was not handled.
                progress++;
                publishProgress(progress);
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) return null;
                boolean isVideo = media.getMediaType() == MediaType.VIDEO;
                File file = new File(media.getPath());
                // NORMAL files are removed through MediaStore by id. Other types are deleted as
                // files, together with their video thumbnail and duration companions.
                if (media.getItemType() == ItemType.NORMAL) {
                    boolean isDeleted = MediaUtils.getInstance().deleteMedia(activity, media.getId(), isVideo);
                    if (isDeleted) mediasCompleted.add(media);
                } else {
                    boolean isDeleted = FileUtils.deleteFile(activity, file);
                    if (isDeleted) mediasCompleted.add(media);

                    if (media.getMediaType() == MediaType.VIDEO) {
                        File thumbFile = FileUtils.getFileVideoThumb(file.getAbsolutePath());
                        File durationFile = FileUtils.getFileDuration(file.getAbsolutePath());
                        FileUtils.deleteFile(activity, thumbFile);
                        FileUtils.deleteFile(activity, durationFile);
                    }

                    // For a TRASH item the trash database record is dropped after the delete
                    // attempt, whatever that attempt returned.
                    if (media.getItemType() == ItemType.TRASH) {
                        DbHelper.getInstance().deleteTrashMedia(media.getId());
                    }
                }

                // The subtitle companion of any video is removed as well, independent of the
                // outcome above.
                if (media.getMediaType() == MediaType.VIDEO) {
                    File subTitleFile = FileUtils.getSubTitles(file.getAbsolutePath());
                    FileUtils.deleteFile(activity, subTitleFile);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progress = values[0];
            // The denominator is the entry count. Example: item 2 of 4 gives 50% and "2/4".
            float percent = (float) progress / hashSelected.size() * 100;
            percent = Math.round(percent);
            DialogUtils.getInstance().updateProgress(Math.round(percent));
            String progressValue = progress + "/" + hashSelected.size();
            DialogUtils.getInstance().setTvNumber(progressValue);
            DialogUtils.getInstance().setTvPercent((int) percent + "%");
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            toast();
            onMediaListener.onResultMedias(mediasCompleted);
            DialogUtils.getInstance().dismissDialog();
        }

        /**
         * Counts only the files actually deleted. Zero or one gives the singular short toast. More
         * gives the count in a long toast, for example "3" when 3 of 5 went.
         */
        private void toast() {
            if (mediasCompleted.size() <= 1) {
                DialogUtils.getInstance().showToast(activity, activity.getString(R.string.toast_item_single, activity.getString(R.string.deleted)), Toast.LENGTH_SHORT);
            } else {
                DialogUtils.getInstance().showToast(activity, activity.getString(R.string.toast_item_multi, String.valueOf(mediasCompleted.size()), activity.getString(R.string.deleted)), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Decrypts selected media into temporary files and hands the list of those files to IDecrypTo.
     * It shows a loading dialog with a cancel action instead of a progress bar and does not use
     * the MediaUtils flag.
     */
    private static class DecrypTo extends AsyncTask {
        private Activity activity;
        private LinkedHashMap<String, Item> hashSelected;
        private IDecrypTo iDecrypTo;
        /**
         * The decrypted temporary files, shared between the worker and the cancel action and
         * guarded by locking on this list.
         */
        private ArrayList<File> mFiles = new ArrayList<>();

        public DecrypTo(Activity activity, LinkedHashMap<String, Item> hashSelected, IDecrypTo iDecrypTo) {
            this.activity = activity;
            this.hashSelected = hashSelected;
            this.iDecrypTo = iDecrypTo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cancel action stops the task, closes the dialog, raises the crypto cancel flag
            // so a decrypt in progress stops, and deletes each temporary file written so far.
            DialogUtils.getInstance().showLoadingDialog(activity, activity.getString(R.string.please_wait), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    cancel(true);
                    DialogUtils.getInstance().dismissDialog();
                    CryptoUtils.getInstance().setCancelled(true);
                    // The worker adds to mFiles under the same lock.
                    synchronized (mFiles) {
                        if (mFiles != null && mFiles.size() > 0) {
                            for (File file : mFiles) {
                                file.delete();
                            }
                            mFiles.clear();
                        }
                    }
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Values are cast to Media, so the map must hold only media. Albums are not expanded
            // here.
            ArrayList<Item> medias = new ArrayList<>(hashSelected.values());
            for (Item item : medias) {
                Media media = (Media) item;
                if (isCancelled()) return null;
                // Skip files larger than 100 MB
                if (media.getSize() > 100L * 1024 * 1024) continue;
                File file = new File(media.getPath());
                // The temporary target is derived from the source file by
                // FileUtils.generateTempFile before decryption writes to it.
                File newFile = FileUtils.generateTempFile(file);
                // Only a file that decrypted is added. One finished after the cancel button has
                // deleted the list's files is deleted here instead, so no plaintext copy remains.
                if (CryptoUtils.getInstance().decryp(file, newFile, false, null) == null) continue;
                synchronized (mFiles) {
                    if (isCancelled()) {
                        newFile.delete();
                    } else {
                        mFiles.add(newFile);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            iDecrypTo.onResult(mFiles);
            DialogUtils.getInstance().dismissDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs instead of onPostExecute after a stop. A stop that came before, between or
            // after the files left the crypto cancel flag set; clearing it lets the next encrypt
            // or decrypt run.
            CryptoUtils.getInstance().setCancelled(false);
        }
    }

    /**
     * Decrypts selected secure media into dstPath with byte-level progress. The order is:
     * permission checks on the destination and on every source, a size total, a space budget, and
     * then unhide for each file.
     */
    private static class UnHideTask extends AsyncTask<Void, Object, Void> {
        private Activity activity;
        private LinkedHashMap<String, Item> hashSelected;
        private IMediaListener onMediaListener;
        private String dstPath;
        private ArrayList<Media> mediasCompleted = new ArrayList<>();
        /**
         * Sum of the selected sizes. It is the denominator of the byte percentage and is reset in
         * onPostExecute.
         */
        private long totalSize = 0;
        /**
         * Bytes reported so far by the decrypt callbacks.
         */
        private long progressSize = 0;
        /**
         * Free bytes at the destination minus a 10 MB margin, lowered by each file that succeeds.
         */
        private long availableSize = 0;
        /**
         * First path found needing SD card access. When set, onPostExecute asks for that access
         * instead of reporting.
         */
        private String pathRequestPermission;
        /**
         * Set when a file is larger than the remaining budget. It ends the run and adds the
         * storage-full text to the toast.
         */
        private boolean isStorageFull;

        /**
         * Created in onPreExecute. It forwards byte counts from the crypto helper to
         * publishProgress as Long values.
         */
        private IProgress onProgress;

        /**
         * Sets the crypto cancel flag so the running decrypt stops. onPostExecute, or onCancelled
         * after a cancel, clears it.
         */
        private DialogInterface.OnClickListener stopListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Partial results are reported first, then the crypto flag is raised so a running
                // decrypt stops, then the toast is shown and the task is cancelled.
                onMediaListener.onResultMedias(mediasCompleted);
                CryptoUtils.getInstance().setCancelled(true);
                toast();
                cancel(true);
            }
        };

        public UnHideTask(Activity activity, LinkedHashMap<String, Item> hashSelected, String dstPath, IMediaListener onMediaListener) {
            this.activity = activity;
            this.hashSelected = hashSelected;
            this.onMediaListener = onMediaListener;
            this.dstPath = dstPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared MediaUtils flag. This task's own stop action works through the
            // crypto flag and cancel(true).
            MediaUtils.getInstance().setCancelled(false);
            DialogUtils.getInstance().setConfirmListener(stopListener);
            String message = hashSelected.size() <= 1 ? activity.getString(R.string.progress_move_out_of_secure_album_single, String.valueOf(hashSelected.size())) : activity.getString(R.string.progress_move_out_of_secure_album_multi, String.valueOf(hashSelected.size()));
            DialogUtils.getInstance().showProgressBarDialog(activity, message);

            // The callback is made once on the UI thread, before the worker can pass it to unhide.
            if (onProgress == null) {
                onProgress = new IProgress() {
                    @Override
                    public void onProgress(long size) {
                        publishProgress(size);
                    }
                };
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The destination is checked first. A path needing access ends the task with nothing
            // changed, and onPostExecute then asks for it.
            pathRequestPermission = isRequestPermission(activity, dstPath);
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                return null;
            }

            ArrayList<Item> medias = new ArrayList<>(hashSelected.values());
            // The first pass sums sizes and checks each source path. The first path that needs
            // access stops the task before any file is touched.
            for (Item item : medias) {
                Media media = (Media) item;
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    return null;
                }
                totalSize += media.getSize();
                pathRequestPermission = isRequestPermission(activity, media.getPath());
                if (!TextUtils.isEmpty(pathRequestPermission)) {
                    return null;
                }
            }

            long available = FileUtils.getBytesAvailable(dstPath);
            // keep 10 MB free
            availableSize = available - 10L * 1024 * 1024;
            int number = 0;
            for (Item item : medias) {
                Media media = (Media) item;
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    break;
                }
                number++;

                // The item number and name are published before the space check, so after a
                // storage-full stop the dialog shows the file that did not fit.
                publishProgress(number);
                File file = new File(media.getPath());
                publishProgress(file.getName());
                if (media.getSize() > availableSize) {
                    isStorageFull = true;
                    return null;
                }
                // The budget is lowered and the file reported only when unhide succeeded. A failed
                // file leaves both unchanged and the loop goes on.
                boolean isDecryt = MediaUtils.getInstance().unhide(activity, media, dstPath, onProgress);
                if (isDecryt) {
                    availableSize -= media.getSize();
                    mediasCompleted.add(media);
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // One progress channel carries three kinds of value: Long byte counts from the
            // decrypt, added to progressSize for the percentage; Integer item numbers for the
            // "n/size" counter; and String file names for the message line.
            if (values[0] instanceof Long) {
                progressSize += (Long) values[0];
                // Example: 30 MB reported out of a 120 MB total gives 25%.
                float percent = (float) progressSize / totalSize * 100;
                percent = Math.round(percent);
                DialogUtils.getInstance().setTvPercent((int) percent + "%");
                DialogUtils.getInstance().updateProgress(Math.round(percent));
            } else if (values[0] instanceof Integer) {
                int number = (int) values[0];
                String numberItem = number + "/" + hashSelected.size();
                DialogUtils.getInstance().setTvNumber(numberItem);
            } else if (values[0] instanceof String) {

                // The name is wrapped in double quotes before it goes into the decrypting message.
                String fileName = "\"" + ((String) values[0]) + "\"";
                String mgs = activity.getString(R.string.decrypting, fileName);
                DialogUtils.getInstance().setTvMessage(mgs);
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                PermissionUtils.requestSdcardPermission(activity, pathRequestPermission);
            } else {
                toast();
                CryptoUtils.getInstance().setCancelled(false);
                onMediaListener.onResultMedias(mediasCompleted);
            }
            DialogUtils.getInstance().dismissDialog();
            totalSize = 0;
            progressSize = 0;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs instead of onPostExecute after a stop. A stop that came before, between or
            // after the files left the crypto cancel flag set; clearing it lets the next encrypt
            // or decrypt run.
            CryptoUtils.getInstance().setCancelled(false);
        }

        /**
         * With no success and no storage problem, nothing is shown. One success gives the singular
         * text, and more give a count that reads done/selected when short. A storage-full stop
         * appends its text after ". " and makes the toast long, for example the "3/5" message
         * followed by the storage-full text.
         */
        private void toast() {
            String message = "";
            if (mediasCompleted.size() == 1) {
                message = activity.getString(R.string.toast_item_single, activity.getString(R.string.moved));
            } else if (mediasCompleted.size() > 1) {
                String number = mediasCompleted.size() < hashSelected.size() ? mediasCompleted.size() + "/" + hashSelected.size() : String.valueOf(mediasCompleted.size());
                message = activity.getString(R.string.toast_item_multi, number, activity.getString(R.string.moved));
            }

            if (isStorageFull) {
                if (TextUtils.isEmpty(message)) {
                    message = activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                } else {
                    message += ". " + activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                }
            }

            if (!TextUtils.isEmpty(message)) {
                DialogUtils.getInstance().showToast(activity, message, isStorageFull ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Encrypts selected media into dstPath through hide, with the same permission, space and
     * progress flow as UnHideTask. The message line uses the encrypting text.
     */
    private static class HideTask extends AsyncTask<Void, Object, Void> {
        private Activity activity;
        private LinkedHashMap<String, Item> hashSelected;
        private IMediaListener onMediaListener;
        private String dstPath;
        private ArrayList<Media> mediasCompleted = new ArrayList<>();
        private long totalSize = 0;
        private long progressSize = 0;
        private long availableSize = 0;
        private String pathRequestPermission;
        private boolean isStorageFull;

        private IProgress onProgress;

        /**
         * The stop action shows the toast first, reports the partial result, raises the crypto
         * flag so the running encryption stops, and then cancels.
         */
        private DialogInterface.OnClickListener stopListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toast();
                onMediaListener.onResultMedias(mediasCompleted);
                CryptoUtils.getInstance().setCancelled(true);
                cancel(true);
            }
        };

        public HideTask(Activity activity, LinkedHashMap<String, Item> hashSelected, String dstPath, IMediaListener onMediaListener) {
            this.activity = activity;
            this.hashSelected = hashSelected;
            this.onMediaListener = onMediaListener;
            this.dstPath = dstPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the shared MediaUtils flag and registers this task's stop action before the
            // progress dialog appears.
            MediaUtils.getInstance().setCancelled(false);
            DialogUtils.getInstance().setConfirmListener(stopListener);
            String message = hashSelected.size() <= 1 ? activity.getString(R.string.progress_move_item_to_secure_album_single, String.valueOf(hashSelected.size())) : activity.getString(R.string.progress_move_item_to_secure_album_multi, String.valueOf(hashSelected.size()));
            DialogUtils.getInstance().showProgressBarDialog(activity, message);

            // The byte callback is made on the UI thread and passed to each hide call.
            if (onProgress == null) {
                onProgress = new IProgress() {
                    @Override
                    public void onProgress(long size) {
                        publishProgress(size);
                    }
                };
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The destination is checked before any source, so nothing is encrypted when it needs
            // SD card access.
            pathRequestPermission = isRequestPermission(activity, dstPath);
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                return null;
            }

            // The first pass sums sizes for the percentage and stops at the first source path that
            // needs access.
            ArrayList<Item> medias = new ArrayList<>(hashSelected.values());
            for (Item item : medias) {
                Media media = (Media) item;
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    return null;
                }
                totalSize += media.getSize();
                pathRequestPermission = isRequestPermission(activity, media.getPath());
                if (!TextUtils.isEmpty(pathRequestPermission)) {
                    return null;
                }
            }

            long available = FileUtils.getBytesAvailable(dstPath);
            // keep 10 MB free
            availableSize = available - 10L * 1024 * 1024;
            int number = 0;
            for (Item item : medias) {
                Media media = (Media) item;
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    break;
                }
                number++;

                // Number and name are published ahead of the space check, as in UnHideTask.
                publishProgress(number);
                File file = new File(media.getPath());
                publishProgress(file.getName());
                if (media.getSize() > availableSize) {
                    isStorageFull = true;
                    return null;
                }
                // hide removes the original only after encryption succeeded, so a true result
                // means an encrypted copy exists.
                boolean isHide = MediaUtils.getInstance().hide(activity, media, dstPath, onProgress);
                if (isHide) {
                    availableSize -= media.getSize();
                    mediasCompleted.add(media);
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values[0] instanceof Long) {
                // Byte counts add to progressSize, and the percentage is taken over totalSize as
                // in UnHideTask.
                progressSize += (Long) values[0];
                float percent = (float) progressSize / totalSize * 100;
                percent = Math.round(percent);
                DialogUtils.getInstance().setTvPercent((int) percent + "%");
                DialogUtils.getInstance().updateProgress(Math.round(percent));
            } else if (values[0] instanceof Integer) {
                int number = (int) values[0];
                String numberItem = number + "/" + hashSelected.size();
                DialogUtils.getInstance().setTvNumber(numberItem);
            } else if (values[0] instanceof String) {
                String fileName = "\"" + ((String) values[0]) + "\"";
                String mgs = activity.getString(R.string.encrypting, fileName);
                DialogUtils.getInstance().setTvMessage(mgs);
            }

        }

        @Override
        protected void onPostExecute(Void unused) {
            // The crypto flag is cleared before the listener and the toast run. The permission
            // branch skips all three.
            super.onPostExecute(unused);
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                PermissionUtils.requestSdcardPermission(activity, pathRequestPermission);
            } else {
                CryptoUtils.getInstance().setCancelled(false);
                onMediaListener.onResultMedias(mediasCompleted);
                toast();
            }
            DialogUtils.getInstance().dismissDialog();
            totalSize = 0;
            progressSize = 0;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs instead of onPostExecute after a stop. A stop that came before, between or
            // after the files left the crypto cancel flag set; clearing it lets the next encrypt
            // or decrypt run.
            CryptoUtils.getInstance().setCancelled(false);
        }

        /**
         * Same counting rules as UnHideTask.toast, with the moved wording and the storage-full
         * text appended when the run stopped for space.
         */
        private void toast() {
            String message = "";
            if (mediasCompleted.size() == 1) {
                message = activity.getString(R.string.toast_item_single, activity.getString(R.string.moved));
            } else if (mediasCompleted.size() > 1) {
                String number = mediasCompleted.size() < hashSelected.size() ? mediasCompleted.size() + "/" + hashSelected.size() : String.valueOf(mediasCompleted.size());
                message = activity.getString(R.string.toast_item_multi, number, activity.getString(R.string.moved));
            }

            if (isStorageFull) {
                if (TextUtils.isEmpty(message)) {
                    message = activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                } else {
                    message += ". " + activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                }
            }

            if (!TextUtils.isEmpty(message)) {
                DialogUtils.getInstance().showToast(activity, message, isStorageFull ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Moves whole albums and loose media across the secure boundary. The direction is decided per
     * file: NORMAL files are encrypted with hide and all other files decrypted with unhide. Each
     * entry gets a destination folder named after its album.
     */
    private static class HideUnHideAlbumTask extends AsyncTask<Void, Object, Void> {
        private Activity activity;
        private LinkedHashMap<String, Item> hashSelected;
        private IItemListener onAlbumListener;
        private ArrayList<Item> albumsCompleted = new ArrayList<>();
        /**
         * Sum of file sizes over all entries, the denominator of the byte percentage.
         */
        private long totalSize = 0;
        private long progressSize = 0;
        /**
         * Number of files over all entries, filled in the first pass and used as the counter
         * denominator and in the toast.
         */
        private int total;
        /**
         * Files that succeeded in either direction. Albums are not counted.
         */
        private int numberCompleted = 0;
        private long availableSize = 0;
        private String pathRequestPermission;
        private boolean isStorageFull;

        private IProgress onProgress;

        /**
         * The stop action reports, shows the toast and cancels. It raises neither the MediaUtils
         * flag nor the crypto flag.
         */
        private DialogInterface.OnClickListener stopListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onAlbumListener.onResultItems(albumsCompleted);
                toast();
                cancel(true);
            }
        };

        public HideUnHideAlbumTask(Activity activity, LinkedHashMap<String, Item> hashSelected, IItemListener onAlbumListener) {
            this.activity = activity;
            this.hashSelected = hashSelected;
            this.onAlbumListener = onAlbumListener;
            this.total = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MediaUtils.getInstance().setCancelled(false);
            DialogUtils.getInstance().setConfirmListener(stopListener);
            // Shows a progress dialog with an empty message. The counter and file name fill in
            // once the worker publishes.
            DialogUtils.getInstance().showProgressBarDialog(activity, "");

            if (onProgress == null) {
                onProgress = new IProgress() {
                    @Override
                    public void onProgress(long size) {
                        publishProgress(size);
                    }
                };
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<Item> items = new ArrayList<>(hashSelected.values());

            // The first pass counts files and bytes for both counters. Loose entries are cast to
            // Media, so the map must hold only albums and media.
            for (Item item : items) {
                if (item instanceof Album) {
                    ArrayList<Media> mediasList;
                    if (item.getItemType() == ItemType.PRIVACY) {
                        mediasList = PrivacyContentResolver.getMediasPrivacy(item.getPath());
                    } else {
                        mediasList = ContentResolver.getInstance().getMedias(item.getId());
                    }

                    if (mediasList != null) {
                        for (int i = 0; i < mediasList.size(); i++) {
                            Media media = mediasList.get(i);
                            totalSize += media.getSize();
                        }
                        total += mediasList.size();
                    }

                } else {
                    total++;
                    totalSize += ((Media) item).getSize();
                }
            }

            int number = 0;

            for (Item item : items) {
                // The permission check uses the entry's own path, the folder for an album, and
                // runs before the stop check.
                pathRequestPermission = isRequestPermission(activity, item.getPath());
                if (!TextUtils.isEmpty(pathRequestPermission)) {
                    return null;
                }
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    break;
                }

                ArrayList<Media> mediasList;
                String newPath;

                boolean isAlbum = item instanceof Album;

                if (isAlbum) {
                    // A PRIVACY album gets a folder from FileUtils.createFolder and takes its
                    // files from the folder listing. Any other album gets a folder from
                    // CryptoUtils.createFolder and takes its files from ContentResolver by album
                    // id.
                    if (item.getItemType() == ItemType.PRIVACY) {
                        newPath = FileUtils.createFolder(item.getName(), null);
                        mediasList = PrivacyContentResolver.getMediasPrivacy(item.getPath());
                    } else {
                        newPath = CryptoUtils.getInstance().createFolder(item.getName(), null);
                        mediasList = ContentResolver.getInstance().getMedias(item.getId());
                    }
                } else {
                    File file = new File(item.getPath());
                    // A loose item takes its folder name from the directory that holds it.
                    String name = file.getParentFile().getName();
                    if (item.getItemType() == ItemType.PRIVACY) {
                        // A loose secure file goes to a public folder named after its secure album.
                        newPath = FileUtils.createFolder(name, null);
                    } else {
                        newPath = CryptoUtils.getInstance().createFolder(name, null);
                    }
                    mediasList = new ArrayList<>();
                    mediasList.add((Media) item);
                }

                // An empty album is skipped: no space check, no folder deletion, and no entry in
                // the results.
                if (mediasList == null || mediasList.size() == 0) continue;

                long available = FileUtils.getBytesAvailable(newPath);
                // keep 10 MB free
                availableSize = available - 10L * 1024 * 1024;

                for (int i = 0; i < mediasList.size(); i++) {
                    if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                        return null;
                    }
                    Media media = mediasList.get(i);
                    File file = new File(media.getPath());
                    // The name is published before the space check, but the number only after it
                    // passes, so a storage-full stop leaves the counter at the last file that fit.
                    publishProgress(file.getName());
                    if (media.getSize() > availableSize) {
                        isStorageFull = true;
                        return null;
                    }
                    number++;
                    publishProgress(number);
                    // The direction comes from the file's own type, not from the entry's type.
                    if (media.getItemType() == ItemType.NORMAL) {
                        boolean isEncrypt = MediaUtils.getInstance().hide(activity, media, newPath, onProgress);
                        if (isEncrypt) {
                            availableSize -= media.getSize();
                            albumsCompleted.add(media);
                            numberCompleted++;
                        }
                    } else {
                        boolean isDecryp = MediaUtils.getInstance().unhide(activity, media, newPath, onProgress);
                        if (isDecryp) {
                            availableSize -= media.getSize();
                            albumsCompleted.add(media);
                            numberCompleted++;
                        }
                    }
                }

                // After its files were processed, a PRIVACY album loses its .nomedia marker and
                // then its folder, whether or not each file succeeded.
                if (item.getItemType() == ItemType.PRIVACY && isAlbum) {
                    File folder = new File(item.getPath());
                    if (item.getItemType() == ItemType.PRIVACY) {
                        File noMediaFile = new File(folder, ".nomedia");
                        FileUtils.deleteFile(activity, noMediaFile);
                    }
                    FileUtils.deleteFile(activity, folder);
                }

                // An album is reported after its files, even when some of its files failed. A loose
                // item was reported above only if its file succeeded.
                if (isAlbum) albumsCompleted.add(item);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values[0] instanceof Long) {
                // Byte progress from both hide and unhide adds to the same running total.
                progressSize += (Long) values[0];
                float percent = (float) progressSize / totalSize * 100;
                percent = Math.round(percent);
                DialogUtils.getInstance().setTvPercent((int) percent + "%");
                DialogUtils.getInstance().updateProgress(Math.round(percent));
            } else if (values[0] instanceof Integer) {
                int number = (int) values[0];
                // The counter is over total, the file count from the first pass, not over the
                // number of entries.
                String numberItem = number + "/" + total;
                DialogUtils.getInstance().setTvNumber(numberItem);

            } else if (values[0] instanceof String) {

                String fileName = "\"" + ((String) values[0]) + "\"";
                String mgs = activity.getString(R.string.encrypting, fileName);
                DialogUtils.getInstance().setTvMessage(mgs);
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Counters are reset only in the non-permission branch. The dialog is closed in both
            // branches.
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                PermissionUtils.requestSdcardPermission(activity, pathRequestPermission);
            } else {
                toast();
                onAlbumListener.onResultItems(albumsCompleted);
                total = 0;
                totalSize = 0;
            }

            DialogUtils.getInstance().dismissDialog();
        }

        /**
         * Zero or one file gives the singular text. More give done/total when short, for example
         * "7/11", or the total alone. The storage-full text is appended as in HideTask.
         */
        private void toast() {
            String message = "";
            if (numberCompleted <= 1) {
                message = activity.getString(R.string.toast_item_single, activity.getString(R.string.moved));
            } else if (numberCompleted > 1) {
                String number = numberCompleted < total ? numberCompleted + "/" + total : String.valueOf(total);
                message = activity.getString(R.string.toast_item_multi, number, activity.getString(R.string.moved));
            }
            if (isStorageFull) {
                if (TextUtils.isEmpty(message)) {
                    message = activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                } else {
                    message += ". " + activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                }
            }

            if (!TextUtils.isEmpty(message)) {
                DialogUtils.getInstance().showToast(activity, message, isStorageFull ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Copies, moves or moves to trash the selected media, expanding albums into their files. Sizes
     * drive the byte percentage and file counts the item counter.
     */
    private static class CopyMoveTask extends AsyncTask<Void, Object, Void> {
        private Activity activity;
        private MediaActionType mediaActionType;
        private LinkedHashMap<String, Item> hashSelected;
        private IMediaListener onMediaListener;
        private ArrayList<Media> mediasCompleted = new ArrayList<>();
        private long totalSize = 0;
        private long progressSize = 0;
        /**
         * Number of files after album expansion, filled by the worker and used as the counter
         * denominator.
         */
        private int total;
        /**
         * Used only in the dialog text.
         */
        private String albumName;
        /**
         * Destination folder. For MOVE_TO_TRASH it is replaced in onPreExecute.
         */
        private String albumPath;
        private long availableSize = 0;
        private String pathRequestPermission;
        /**
         * Byte callback made in onPreExecute and passed to the main file copies and moves.
         */
        private IProgress onProgress;
        private boolean isStorageFull = false;

        /**
         * Raises the MediaUtils flag so the worker leaves its loop at its next check, then reports
         * the partial result, shows the toast and cancels.
         */
        private DialogInterface.OnClickListener stopListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaUtils.getInstance().setCancelled(true);
                onMediaListener.onResultMedias(mediasCompleted);
                toast();
                cancel(true);

            }
        };

        public CopyMoveTask(Activity activity, MediaActionType mediaActionType, LinkedHashMap<String, Item> hashSelected, String newAlbumName, String newAlbumPath, IMediaListener onMediaListener) {
            this.activity = activity;
            this.mediaActionType = mediaActionType;
            this.hashSelected = hashSelected;
            this.albumName = newAlbumName;
            this.albumPath = newAlbumPath;
            this.onMediaListener = onMediaListener;
            this.total = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MediaUtils.getInstance().setCancelled(false);
            DialogUtils.getInstance().setConfirmListener(stopListener);

            if (mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                // The trash destination is the FileUtils.DATA_PATH folder under the app's external
                // files directory. It is set on the UI thread before the worker reads albumPath.
                albumPath = activity.getExternalFilesDir(FileUtils.DATA_PATH).getAbsolutePath();
            }

            // The count in the dialog is the number of entries, so one selected album reads as 1.
            String sum = String.valueOf(hashSelected.size());
            if (hashSelected.size() == 1) {
                if (mediaActionType == MediaActionType.COPY) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.copy_item, sum, albumName));
                } else if (mediaActionType == MediaActionType.MOVE) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.move_item, sum, albumName));
                } else if (mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.move_item, sum, activity.getString(R.string.trash)));
                } else {
                    DialogUtils.getInstance().showProgressBarDialog(activity, "");
                }
            } else {
                if (mediaActionType == MediaActionType.COPY) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.copy_items, sum, albumName));
                } else if (mediaActionType == MediaActionType.MOVE) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.move_items, sum, albumName));
                } else if (mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.move_items, sum, activity.getString(R.string.trash)));
                } else {
                    DialogUtils.getInstance().showProgressBarDialog(activity, "");
                }
            }

            if (onProgress == null) {
                onProgress = new IProgress() {
                    @Override
                    public void onProgress(long size) {
                        publishProgress(size);
                    }
                };
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The destination is checked before anything else.
            pathRequestPermission = isRequestPermission(activity, albumPath);
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                return null;
            }

            ArrayList<Media> medias = new ArrayList<>();

            ArrayList<Item> items = new ArrayList<>(hashSelected.values());
            // An empty selection ends here.
            if (items.size() == 0) {
                return null;
            }

            for (Item item : items) {
                if (item instanceof Album) {
                    ArrayList<Media> albumMedias;
                    // NORMAL albums list their files by id through ContentResolver, and all other
                    // albums by folder path.
                    if (item.getItemType() == ItemType.NORMAL) {
                        albumMedias = ContentResolver.getInstance().getMedias(item.getId());
                    } else {
                        albumMedias = PrivacyContentResolver.getMediasPrivacy(item.getPath());
                    }

                    if (albumMedias != null) {
                        total += albumMedias.size();
                        medias.addAll(albumMedias);
                        for (Media media : albumMedias) {
                            if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                                return null;
                            }
                            totalSize += media.getSize();
                            // A copy leaves its source in place, so only moves check each source
                            // for SD card access.
                            if (mediaActionType == MediaActionType.COPY) {
                                continue;
                            }
                            pathRequestPermission = isRequestPermission(activity, media.getPath());
                            if (!TextUtils.isEmpty(pathRequestPermission)) {
                                return null;
                            }
                        }
                    }

                } else {
                    total++;
                    Media media = (Media) item;
                    medias.add(media);
                    if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                        return null;
                    }
                    totalSize += media.getSize();
                    if (mediaActionType == MediaActionType.COPY) {
                        continue;
                    }
                    pathRequestPermission = isRequestPermission(activity, media.getPath());
                    if (!TextUtils.isEmpty(pathRequestPermission)) {
                        return null;
                    }
                }
            }

            // Free space is read once for the destination, with the same 10 MB margin as the other
            // tasks.
            long available = FileUtils.getBytesAvailable(albumPath);
            // keep 10 MB free
            availableSize = available - 10L * 1024 * 1024;

            int number = 0;

            // Space is only checked for moves when the SD card is involved, since a rename on the
            // same volume needs no extra space. Only the first source is tested, and the result is
            // applied to the whole batch. An album with no files can leave medias empty: then
            // there is nothing to do.
            if (medias.size() == 0) {
                return null;
            }
            boolean isExtSDCard = FileUtils.isOnExtSdCard(activity, new File(albumPath))
                    || FileUtils.isOnExtSdCard(activity, new File(medias.get(0).getPath()));


            // Each file's number and name are published before the stop check.
            for (Media media : medias) {
                number++;
                publishProgress(number);
                File file = new File(media.getPath());
                publishProgress(file.getName());
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    break;
                }

                // The destination folder is created if missing. The check repeats for every file.
                File folder = new File(albumPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                if (mediaActionType == MediaActionType.COPY) {

                    // Copies always check space, because a copy adds a new file wherever it goes.
                    if (media.getSize() > availableSize) {
                        isStorageFull = true;
                        return null;
                    }

                    // A PRIVACY video is followed by its thumbnail and duration companions, with
                    // no MediaStore update. A NORMAL copy hands the new file to
                    // updateContentResolver.
                    if (media.getItemType() == ItemType.PRIVACY) {
                        Uri uriCopied = MediaUtils.getInstance().copyProgress(activity, file, albumPath, onProgress);
                        if (uriCopied != null) {
                            if (media.getMediaType() == MediaType.VIDEO) {
                                //  Copy thumb , duration
                                File videoThumb = FileUtils.getFileVideoThumb(file.getAbsolutePath());
                                File videoDuration = FileUtils.getFileDuration(file.getAbsolutePath());
                                MediaUtils.getInstance().copyProgress(activity, videoThumb, albumPath, null);
                                MediaUtils.getInstance().copyProgress(activity, videoDuration, albumPath, null);
                            }
                            availableSize -= media.getSize();
                            mediasCompleted.add(media);
                        }
                    } else {
                        Uri uriCopied = MediaUtils.getInstance().copyProgress(activity, file, albumPath, onProgress);
                        if (uriCopied != null) {
                            FileUtils.updateContentResolver(activity, uriCopied);
                            availableSize -= media.getSize();
                            mediasCompleted.add(media);
                        }
                    }

                    // The subtitle companion is copied for any video, even when the video copy
                    // failed. It uses a null listener, so it is left out of the percentage.
                    if (media.getMediaType() == MediaType.VIDEO) {
                        File subTitleFile = FileUtils.getSubTitles(file.getAbsolutePath());
                        MediaUtils.getInstance().copyProgress(activity, subTitleFile, albumPath, null);
                    }

                } else {

                    // Moves check space only when the SD card is involved, as set up above.
                    if (isExtSDCard) {
                        if (media.getSize() > availableSize) {
                            isStorageFull = true;
                            return null;
                        }
                    }

                    // A PRIVACY video's thumbnail and duration companions move after it, and only
                    // when the video itself moved.
                    if (media.getItemType() == ItemType.PRIVACY) {
                        Uri uriMoved = MediaUtils.getInstance().move(activity, file, albumPath, onProgress);
                        if (uriMoved != null) {
                            if (media.getMediaType() == MediaType.VIDEO) {
                                //  Move thumb , duration
                                File videoThumb = FileUtils.getFileVideoThumb(file.getAbsolutePath());
                                File videoDuration = FileUtils.getFileDuration(file.getAbsolutePath());
                                MediaUtils.getInstance().move(activity, videoThumb, albumPath, null);
                                MediaUtils.getInstance().move(activity, videoDuration, albumPath, null);
                            }
                            if (isExtSDCard) {
                                availableSize -= media.getSize();
                            }
                            mediasCompleted.add(media);
                        }
                    } else {
                        Uri uriMoved = MediaUtils.getInstance().move(activity, file, albumPath, onProgress);
                        if (uriMoved != null) {
                            // For MOVE_TO_TRASH the trash record is written with the new path
                            // before the MediaStore row of the old id is deleted and the new URI
                            // is passed to updateContentResolver.
                            if (mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                                DbHelper.getInstance().insertTrashMedia(media, uriMoved.getPath());
                            }
                            MediaUtils.getInstance().deleteMedia(activity, media.getId(), media.getMediaType() == MediaType.VIDEO);
                            FileUtils.updateContentResolver(activity, uriMoved);
                            if (isExtSDCard) {
                                availableSize -= media.getSize();
                            }
                            mediasCompleted.add(media);
                        }
                    }
                    // The subtitle companion moves to the same folder whatever happened to the
                    // video.
                    if (media.getMediaType() == MediaType.VIDEO) {
                        File subTitleFile = FileUtils.getSubTitles(file.getAbsolutePath());
                        MediaUtils.getInstance().move(activity, subTitleFile, albumPath, null);
                    }
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values[0] instanceof Long) {
                // The same three progress channels as in HideTask, with the action text chosen by
                // the action type.
                progressSize += (Long) values[0];
                float percent = (float) progressSize / totalSize * 100;
                percent = Math.round(percent);
                DialogUtils.getInstance().setTvPercent((int) percent + "%");
                DialogUtils.getInstance().updateProgress(Math.round(percent));
            } else if (values[0] instanceof Integer) {
                int number = (int) values[0];
                String numberItem = number + "/" + total;
                DialogUtils.getInstance().setTvNumber(numberItem);

            } else if (values[0] instanceof String) {

                String fileName = "\"" + ((String) values[0]) + "\"";
                if (mediaActionType == MediaActionType.COPY) {
                    String mgs = activity.getString(R.string.copying, fileName);
                    DialogUtils.getInstance().setTvMessage(mgs);
                } else if (mediaActionType == MediaActionType.MOVE | mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                    String mgs = activity.getString(R.string.moving, fileName);
                    DialogUtils.getInstance().setTvMessage(mgs);
                } else {
                    String mgs = activity.getString(R.string.renameing);
                    DialogUtils.getInstance().setTvMessage(mgs);
                }
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // A permission stop reports nothing and asks for SD card access. Otherwise it shows
            // the toast and reports. The counters reset in both cases.
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                PermissionUtils.requestSdcardPermission(activity, pathRequestPermission);
            } else {
                toast();
                onMediaListener.onResultMedias(mediasCompleted);
            }

            DialogUtils.getInstance().dismissDialog();
            totalSize = 0;
            progressSize = 0;
            availableSize = 0;
        }

        /**
         * Also closes the dialog at its end, so a stop closes it through this call. The numbers
         * compare files against entries: one album of 5 that all copy shows "5", while 2 loose
         * files done out of 3 show "2/3".
         */
        private void toast() {
            String messageType = "";
            if (mediaActionType == MediaActionType.COPY) {
                messageType = activity.getString(R.string.copied);
            } else if (mediaActionType == MediaActionType.MOVE || mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                messageType = activity.getString(R.string.moved);
            } else {
                messageType = activity.getString(R.string.renamed);
            }

            String message = "";
            if (mediasCompleted.size() == 1) {
                message = activity.getString(R.string.toast_item_single, messageType);
            } else if (mediasCompleted.size() > 1) {
                String number = mediasCompleted.size() < hashSelected.size() ? mediasCompleted.size() + "/" + hashSelected.size() : String.valueOf(mediasCompleted.size());
                message = activity.getString(R.string.toast_item_multi, number, messageType);
            }

            if (isStorageFull) {
                if (TextUtils.isEmpty(message)) {
                    message = activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                } else {
                    message += ". " + activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                }
            }

            if (!TextUtils.isEmpty(message)) {
                DialogUtils.getInstance().showToast(activity, message, isStorageFull ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }

            DialogUtils.getInstance().dismissDialog();
        }
    }

    /**
     * Same work as CopyMoveTask, but the file count comes from the caller and results go to an
     * IItemListener. The reported list holds files, never albums.
     */
    private static class CopyMoveAlbumTask extends AsyncTask<Void, Object, Void> {
        private Activity activity;
        private MediaActionType mediaActionType;
        private LinkedHashMap<String, Item> hashSelected;
        private IItemListener onAlbumListener;
        private ArrayList<Item> itemCompleted = new ArrayList<>();
        private long totalSize = 0;
        private long progressSize = 0;
        private int total;
        private String albumName;
        private String albumPath;
        private long availableSize = 0;
        private String pathRequestPermission;
        private IProgress onProgress;
        private boolean isStorageFull = false;

        private DialogInterface.OnClickListener stopListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MediaUtils.getInstance().setCancelled(true);
                onAlbumListener.onResultItems(itemCompleted);
                toast();
                cancel(true);

            }
        };

        public CopyMoveAlbumTask(Activity activity, MediaActionType mediaActionType, LinkedHashMap<String, Item> hashSelected, String newAlbumName, String newAlbumPath, IItemListener onAlbumListener, int total) {
            this.activity = activity;
            this.mediaActionType = mediaActionType;
            this.hashSelected = hashSelected;
            this.albumName = newAlbumName;
            this.albumPath = newAlbumPath;
            this.onAlbumListener = onAlbumListener;
            // Supplied by deleteAlbum. It is not recounted by the worker and is used for the
            // dialog text and the counter denominator.
            this.total = total;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MediaUtils.getInstance().setCancelled(false);
            DialogUtils.getInstance().setConfirmListener(stopListener);
            if (mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                // The trash destination is chosen as in CopyMoveTask, on the UI thread before the
                // worker starts.
                albumPath = activity.getExternalFilesDir(FileUtils.DATA_PATH).getAbsolutePath();
            }

            // Dialog wording follows the supplied file count rather than the number of entries.
            if (total == 1) {
                if (mediaActionType == MediaActionType.COPY) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.copy_item, String.valueOf(total), albumName));
                } else if (mediaActionType == MediaActionType.MOVE) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.move_item, String.valueOf(total), albumName));
                } else if (mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.move_item, String.valueOf(total), activity.getString(R.string.trash)));
                } else {
                    DialogUtils.getInstance().showProgressBarDialog(activity, "");
                }
            } else {
                if (mediaActionType == MediaActionType.COPY) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.copy_items, String.valueOf(total), albumName));
                } else if (mediaActionType == MediaActionType.MOVE) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.move_items, String.valueOf(total), albumName));
                } else if (mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                    DialogUtils.getInstance().showProgressBarDialog(activity, activity.getString(R.string.move_items, String.valueOf(total), activity.getString(R.string.trash)));
                } else {
                    DialogUtils.getInstance().showProgressBarDialog(activity, "");
                }
            }

            if (onProgress == null) {
                onProgress = new IProgress() {
                    @Override
                    public void onProgress(long size) {
                        publishProgress(size);
                    }
                };
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The destination is checked first, as in CopyMoveTask.
            pathRequestPermission = isRequestPermission(activity, albumPath);
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                return null;
            }

            ArrayList<Media> medias = new ArrayList<>();

            ArrayList<Item> items = new ArrayList<>(hashSelected.values());
            if (items.size() == 0) {
                return null;
            }

            // Albums are expanded without adding to total, since the count was supplied from
            // outside.
            for (Item item : items) {
                if (item instanceof Album) {
                    ArrayList<Media> albumMedias;
                    if (item.getItemType() == ItemType.NORMAL) {
                        albumMedias = ContentResolver.getInstance().getMedias(item.getId());
                    } else {
                        albumMedias = PrivacyContentResolver.getMediasPrivacy(item.getPath());
                    }

                    if (albumMedias != null) {
                        medias.addAll(albumMedias);
                        for (Media media : albumMedias) {
                            if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                                return null;
                            }
                            totalSize += media.getSize();
                            // As in CopyMoveTask, only moves check source paths for SD card
                            // access.
                            if (mediaActionType == MediaActionType.COPY) {
                                continue;
                            }
                            pathRequestPermission = isRequestPermission(activity, media.getPath());
                            if (!TextUtils.isEmpty(pathRequestPermission)) {
                                return null;
                            }
                        }
                    }

                } else {
                    Media media = (Media) item;
                    medias.add(media);
                    if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                        return null;
                    }
                    totalSize += media.getSize();
                    if (mediaActionType == MediaActionType.COPY) {
                        continue;
                    }
                    pathRequestPermission = isRequestPermission(activity, media.getPath());
                    if (!TextUtils.isEmpty(pathRequestPermission)) {
                        return null;
                    }
                }
            }

            long available = FileUtils.getBytesAvailable(albumPath);
            // keep 10 MB free
            availableSize = available - 10L * 1024 * 1024;

            int number = 0;


            // The same first-file SD-card test as in CopyMoveTask, with the same end when medias
            // is empty.
            if (medias.size() == 0) {
                return null;
            }
            boolean isExtSDCard = FileUtils.isOnExtSdCard(activity, new File(albumPath))
                    || FileUtils.isOnExtSdCard(activity, new File(medias.get(0).getPath()));


            // Per-file loop identical to CopyMoveTask, filling itemCompleted instead of
            // mediasCompleted.
            for (Media media : medias) {
                number++;
                publishProgress(number);
                File file = new File(media.getPath());
                publishProgress(file.getName());
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    break;
                }

                File folder = new File(albumPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                if (mediaActionType == MediaActionType.COPY) {

                    // Copies always check space. Moves check it only when the SD card is involved.
                    if (media.getSize() > availableSize) {
                        isStorageFull = true;
                        return null;
                    }

                    if (media.getItemType() == ItemType.PRIVACY) {
                        Uri uriCopied = MediaUtils.getInstance().copyProgress(activity, file, albumPath, onProgress);
                        if (uriCopied != null) {

                            if (media.getMediaType() == MediaType.VIDEO) {
                                //  Copy thumb , duration
                                File videoThumb = FileUtils.getFileVideoThumb(file.getAbsolutePath());
                                File videoDuration = FileUtils.getFileDuration(file.getAbsolutePath());
                                MediaUtils.getInstance().copyProgress(activity, videoThumb, albumPath, null);
                                MediaUtils.getInstance().copyProgress(activity, videoDuration, albumPath, null);
                            }

                            availableSize -= media.getSize();
                            itemCompleted.add(media);
                        }
                    } else {
                        Uri uriCopied = MediaUtils.getInstance().copyProgress(activity, file, albumPath, onProgress);
                        if (uriCopied != null) {
                            FileUtils.updateContentResolver(activity, uriCopied);
                            availableSize -= media.getSize();
                            itemCompleted.add(media);
                        }
                    }

                    if (media.getMediaType() == MediaType.VIDEO) {
                        File subTitleFile = FileUtils.getSubTitles(file.getAbsolutePath());
                        MediaUtils.getInstance().copyProgress(activity, subTitleFile, albumPath, null);
                    }

                } else {

                    if (isExtSDCard) {
                        if (media.getSize() > availableSize) {
                            isStorageFull = true;
                            return null;
                        }
                    }

                    if (media.getItemType() == ItemType.PRIVACY) {
                        Uri uriMoved = MediaUtils.getInstance().move(activity, file, albumPath, onProgress);
                        if (uriMoved != null) {
                            if (media.getMediaType() == MediaType.VIDEO) {
                                //  Move thumb , duration
                                File videoThumb = FileUtils.getFileVideoThumb(file.getAbsolutePath());
                                File videoDuration = FileUtils.getFileDuration(file.getAbsolutePath());
                                MediaUtils.getInstance().move(activity, videoThumb, albumPath, null);
                                MediaUtils.getInstance().move(activity, videoDuration, albumPath, null);
                            }
                            if (isExtSDCard) {
                                availableSize -= media.getSize();
                            }
                            itemCompleted.add(media);
                        }
                    } else {
                        Uri uriMoved = MediaUtils.getInstance().move(activity, file, albumPath, onProgress);
                        if (uriMoved != null) {
                            // A move to trash records the media with its new path before the old
                            // MediaStore row is deleted.
                            if (mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                                DbHelper.getInstance().insertTrashMedia(media, uriMoved.getPath());
                            }
                            MediaUtils.getInstance().deleteMedia(activity, media.getId(), media.getMediaType() == MediaType.VIDEO);
                            FileUtils.updateContentResolver(activity, uriMoved);
                            if (isExtSDCard) {
                                availableSize -= media.getSize();
                            }
                            itemCompleted.add(media);
                        }
                    }
                    if (media.getMediaType() == MediaType.VIDEO) {
                        File subTitleFile = FileUtils.getSubTitles(file.getAbsolutePath());
                        MediaUtils.getInstance().move(activity, subTitleFile, albumPath, null);
                    }
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values[0] instanceof Long) {
                progressSize += (Long) values[0];
                float percent = (float) progressSize / totalSize * 100;
                percent = Math.round(percent);
                DialogUtils.getInstance().setTvPercent((int) percent + "%");
                DialogUtils.getInstance().updateProgress(Math.round(percent));
            } else if (values[0] instanceof Integer) {
                int number = (int) values[0];
                // The counter runs over the supplied total.
                String numberItem = number + "/" + total;
                DialogUtils.getInstance().setTvNumber(numberItem);
            } else if (values[0] instanceof String) {
                String fileName = "\"" + ((String) values[0]) + "\"";
                if (mediaActionType == MediaActionType.COPY) {
                    String mgs = activity.getString(R.string.copying, fileName);
                    DialogUtils.getInstance().setTvMessage(mgs);
                } else if (mediaActionType == MediaActionType.MOVE | mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                    String mgs = activity.getString(R.string.moving, fileName);
                    DialogUtils.getInstance().setTvMessage(mgs);
                } else {
                    String mgs = activity.getString(R.string.renameing);
                    DialogUtils.getInstance().setTvMessage(mgs);
                }
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Same branches as CopyMoveTask.onPostExecute, reporting through onAlbumListener.
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                PermissionUtils.requestSdcardPermission(activity, pathRequestPermission);
            } else {
                toast();
                onAlbumListener.onResultItems(itemCompleted);
            }

            DialogUtils.getInstance().dismissDialog();
            totalSize = 0;
            progressSize = 0;
            availableSize = 0;
        }

        /**
         * Same message rules as CopyMoveTask.toast, comparing files done with entries selected,
         * and it closes the dialog too.
         */
        private void toast() {
            String messageType = "";
            if (mediaActionType == MediaActionType.COPY) {
                messageType = activity.getString(R.string.copied);
            } else if (mediaActionType == MediaActionType.MOVE || mediaActionType == MediaActionType.MOVE_TO_TRASH) {
                messageType = activity.getString(R.string.moved);
            } else {
                messageType = activity.getString(R.string.renamed);
            }

            String message = "";
            if (itemCompleted.size() == 1) {
                message = activity.getString(R.string.toast_item_single, messageType);
            } else if (itemCompleted.size() > 1) {
                String number = itemCompleted.size() < hashSelected.size() ? itemCompleted.size() + "/" + hashSelected.size() : String.valueOf(itemCompleted.size());
                message = activity.getString(R.string.toast_item_multi, number, messageType);
            }

            if (isStorageFull) {
                if (TextUtils.isEmpty(message)) {
                    message = activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                } else {
                    message += ". " + activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                }
            }

            if (!TextUtils.isEmpty(message)) {
                DialogUtils.getInstance().showToast(activity, message, isStorageFull ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }

            DialogUtils.getInstance().dismissDialog();
        }
    }

    /**
     * Moves trashed media back to the folders of their stored original paths, one file at a time,
     * and removes their trash records. Permission, space and SD card checks are made per file.
     */
    private static class RestoreTrashTask extends AsyncTask<Void, Object, Void> {
        private Activity activity;
        private LinkedHashMap<String, Item> hashSelected;
        private IMediaListener onMediaListener;
        private ArrayList<Media> mediasCompleted = new ArrayList<>();
        private long totalSize = 0;
        private long progressSize = 0;
        /**
         * Number of selected media, filled by the worker and used as the counter denominator.
         */
        private int total;
        private long availableSize = 0;
        private String pathRequestPermission;
        private IProgress onProgress;
        private boolean isStorageFull = false;
        private DialogInterface.OnClickListener stopListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Raises the MediaUtils flag so the worker stops at its next check, then reports
                // the partial result, shows the toast and cancels.
                MediaUtils.getInstance().setCancelled(true);
                onMediaListener.onResultMedias(mediasCompleted);
                toast();
                cancel(true);
            }
        };

        public RestoreTrashTask(Activity activity, LinkedHashMap<String, Item> hashSelected, IMediaListener onMediaListener) {
            this.total = 0;
            this.activity = activity;
            this.hashSelected = hashSelected;
            this.onMediaListener = onMediaListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MediaUtils.getInstance().setCancelled(false);
            DialogUtils.getInstance().setConfirmListener(stopListener);
            // The dialog text uses the singular or plural restore string with the entry count.
            if (hashSelected.size() == 1) {
                String sum = String.valueOf(hashSelected.size());
                String message = activity.getString(R.string.restore_single, sum);
                DialogUtils.getInstance().showProgressBarDialog(activity, message);
            } else {
                String sum = String.valueOf(hashSelected.size());
                String message = activity.getString(R.string.restore_multi, sum);
                DialogUtils.getInstance().showProgressBarDialog(activity, message);
            }

            if (onProgress == null) {
                onProgress = new IProgress() {
                    @Override
                    public void onProgress(long size) {
                        publishProgress(size);
                    }
                };
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Every value is cast to Media, so only loose media may be selected.
            ArrayList<Item> items = new ArrayList<>(hashSelected.values());
            ArrayList<Media> medias = new ArrayList<>();

            if (items.size() == 0) {
                return null;
            }

            // Counts files and sums sizes for the two counters. A stop here ends the task before
            // anything moves.
            for (Item item : items) {
                total++;
                Media media = (Media) item;
                medias.add(media);
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    return null;
                }
                totalSize += media.getSize();
            }

            int number = 0;
            boolean isExtSDCard = false;
            for (Media media : medias) {

                File originalFile = new File(media.getPathOrg());
                // The destination is the parent folder of getPathOrg. The restored file keeps its
                // current name in trash, which move replaces with a unique name when taken.
                String newPath = originalFile.getParent();
                // Checked per file, because each file may return to a different folder. A path
                // needing access stops the run, and files already restored stay restored but are
                // not reported, since onPostExecute takes the permission branch.
                pathRequestPermission = isRequestPermission(activity, newPath);
                if (!TextUtils.isEmpty(pathRequestPermission)) {
                    return null;
                }

                long available = FileUtils.getBytesAvailable(newPath);
                // keep 10 MB free
                availableSize = available - 10L * 1024 * 1024;
                // As in CopyMoveTask, space is only checked when the SD card is involved, here by
                // this file's folder or its own current path.
                isExtSDCard = FileUtils.isOnExtSdCard(activity, new File(newPath))
                        || FileUtils.isOnExtSdCard(activity, new File(media.getPath()));

                number++;
                publishProgress(number);
                File file = new File(media.getPath());
                publishProgress(file.getName());
                if (isCancelled() || MediaUtils.getInstance().isCancelled()) {
                    break;
                }

                // As in the move tasks, the space check applies only when the SD card is involved.
                if (isExtSDCard) {
                    if (media.getSize() > availableSize) {
                        isStorageFull = true;
                        return null;
                    }
                }

                // The original folder is recreated when it no longer exists.
                File newFolder = new File(newPath);
                if (!newFolder.exists()) {
                    newFolder.mkdirs();
                }

                Uri uriMoved = MediaUtils.getInstance().move(activity, file, newPath, onProgress);
                // On success the new file goes to updateContentResolver, the budget shrinks when
                // on the SD card, and the trash record is deleted. A failed move keeps the record.
                if (uriMoved != null) {
                    FileUtils.updateContentResolver(activity, uriMoved);
                    if (isExtSDCard) {
                        availableSize -= media.getSize();
                    }
                    mediasCompleted.add(media);
                    DbHelper.getInstance().deleteTrashMedia(media.getId());
                }
                // A video's subtitle companion goes to the same folder whatever the video's
                // outcome.
                if (media.getMediaType() == MediaType.VIDEO) {
                    File subTitleFile = FileUtils.getSubTitles(file.getAbsolutePath());
                    MediaUtils.getInstance().move(activity, subTitleFile, newPath, null);
                }
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values[0] instanceof Long) {
                progressSize += (Long) values[0];
                float percent = (float) progressSize / totalSize * 100;
                percent = Math.round(percent);
                DialogUtils.getInstance().setTvPercent((int) percent + "%");
                DialogUtils.getInstance().updateProgress(Math.round(percent));
            } else if (values[0] instanceof Integer) {
                int number = (int) values[0];
                String numberItem = number + "/" + total;
                DialogUtils.getInstance().setTvNumber(numberItem);

            } else if (values[0] instanceof String) {

                String fileName = "\"" + ((String) values[0]) + "\"";

                // The message line shows the restoring text with the quoted file name.
                String mgs = activity.getString(R.string.restoring, fileName);
                DialogUtils.getInstance().setTvMessage(mgs);

            }

        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // A permission stop reports nothing and asks for access. Otherwise it shows the toast
            // and reports. The counters reset and the dialog closes in both cases.
            if (!TextUtils.isEmpty(pathRequestPermission)) {
                PermissionUtils.requestSdcardPermission(activity, pathRequestPermission);
            } else {
                toast();
                onMediaListener.onResultMedias(mediasCompleted);
            }


            DialogUtils.getInstance().dismissDialog();
            totalSize = 0;
            progressSize = 0;
            availableSize = 0;
        }

        /**
         * Uses the restored wording. The count reads done/selected when short, for example "2/4",
         * and the storage-full text is appended when the run stopped for space. The dialog is
         * closed at the end as well.
         */
        private void toast() {
            String actionName = activity.getString(R.string.restored);
            String message = "";
            if (mediasCompleted.size() == 1) {
                message = activity.getString(R.string.toast_item_single, actionName);
            } else if (mediasCompleted.size() > 1) {
                String number = mediasCompleted.size() < hashSelected.size() ? mediasCompleted.size() + "/" + hashSelected.size() : String.valueOf(mediasCompleted.size());
                message = activity.getString(R.string.toast_item_multi, number, actionName);
            }
            if (isStorageFull) {
                if (TextUtils.isEmpty(message)) {
                    message = activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                } else {
                    message += ". " + activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
                }
            }

            if (!TextUtils.isEmpty(message)) {
                DialogUtils.getInstance().showToast(activity, message, isStorageFull ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
            DialogUtils.getInstance().dismissDialog();
        }
    }

}
