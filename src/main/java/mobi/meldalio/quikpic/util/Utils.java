/*
 * Static helpers: API-level checks, sorting of media, albums and files, size and text formatting,
 * and handing media to other apps through intents. Share, use-as and edit start a chooser for a
 * result under REQUEST_SHARE or REQUEST_EDIT, so the caller's onActivityResult can tell them
 * apart. playVia, useAs and editVia first pass file uris through toContentUri to get FileProvider
 * content uris. The class keeps no state beyond its constants.
 */
package mobi.meldalio.quikpic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;

public class Utils {

    /**
     * Share and "use as" come back as request 108, which is taken as the external app returning.
     */
    public static final int REQUEST_SHARE = 108;
    public static final int REQUEST_EDIT = 109;

    public static boolean is24() {
        // API level N is 24, which is the number in the method's name.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroidP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * The file path behind a media store uri (a file uri gives its own path), or null.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file uri already carries its path, so no query is needed.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Asks only for the DATA column. The try-with-resources closes the cursor on every path,
        // and any exception is printed and ends in the null below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Newest first.
     */
    public static void sortbyTime(ArrayList<Media> medias) {
        // The arguments are swapped (m2 before m1) for descending order; Long.compare avoids the
        // overflow a subtraction could give.
        Collections.sort(medias, (m1, m2) -> Long.compare(m2.getDateModified(), m1.getDateModified()));
    }

    public static void sortbyTime(File[] files) {
        Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
    }

    public static void sortbyName(ArrayList<Album> albums) {
        // CASE_INSENSITIVE_ORDER puts "apple" before "Banana"; an album with a null name makes the
        // sort throw.
        Collections.sort(albums, Comparator.comparing(Album::getName, String.CASE_INSENSITIVE_ORDER));
    }

    public static void sortbyName(File[] files) {
        Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
    }

    /**
     * Most recently modified folder first.
     */
    public static void sortbyTimeAlbum(ArrayList<Album> albums) {
        Collections.sort(albums, (a1, a2) -> Long.compare(a2.getAlbumDateMofified(), a1.getAlbumDateMofified()));
    }

    /**
     * Largest first.
     */
    public static void sortbySize(ArrayList<Media> medias) {
        Collections.sort(medias, (m1, m2) -> Long.compare(m2.getSize(), m1.getSize()));
    }

    public static boolean isValidEmail(String email) {
        // Null and empty strings are rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isHasFacebook(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the "not installed" answer.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Uri createContentUri(Context context, String path) {
        // The authority string must match the provider declared for the app; getUriForFile throws
        // IllegalArgumentException for a path outside the provider's configured roots.
        return FileProvider.getUriForFile(context, "mobi.meldalio.quikpic.provider", new File(path));
    }

    /**
     * A file uri may not leave the app, so it is handed out through the FileProvider.
     */
    private static Uri toContentUri(Context context, Uri uri) {
        return "file".equals(uri.getScheme()) ? createContentUri(context, uri.getPath()) : uri;
    }

    public static void share(Activity activity, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // One type has to cover every uri in the list, so the widest type is used.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_SHARE);
    }

    public static void share(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(activity.getContentResolver().getType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_SHARE);
    }

    public static void playVia(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toContentUri(activity, uri), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * "Use as" (wallpaper, contact photo...).
     */
    public static void useAs(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(toContentUri(activity, uri), "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_SHARE);
    }

    /**
     * The editor's result (RESULT_OK with the edited file's uri) comes back as request 109.
     */
    public static void editVia(Activity activity, Uri uri, boolean isVideo) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(toContentUri(activity, uri), isVideo ? "video/*" : "image/*");
        // The write grant is needed too, so the editor can save into the same uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_EDIT);
    }

    /**
     * For example 104857600 gives "100 MB".
     */
    public static String formatFileSize(long size) {
        // Zero and negative sizes give "0 B", which also keeps log10 away from values it can't
        // take.
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The power of 1024 that fits into size: 104857600 has log10 of about 8.02, divided by
        // log10(1024) of about 3.01 that is 2.66, truncated to 2, which is MB.
        int group = (int) (Math.log10(size) / Math.log10(1024));
        // 104857600 / 1024^2 = 100.0, and the pattern drops a zero fraction, giving "100 MB"; 1536
        // gives "1.5 KB".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Only the first letter is made upper case.
     */
    public static String capitalize(String text) {
        // Null and empty text are returned unchanged.
        if (TextUtils.isEmpty(text)) return text;
        // The rest is kept as it is, so "hELLO" becomes "HELLO".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * A random code of the given number of digits.
     */
    public static String generateCode(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(10) gives 0..9, so leading zeros can occur and the result only makes sense
            // as a string; a length of 0 or less gives an empty code.
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    public static void forceHideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view the decor view's token is used, so the call still targets this
        // window.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
