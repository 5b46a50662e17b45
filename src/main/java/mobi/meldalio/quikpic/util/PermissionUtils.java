package mobi.meldalio.quikpic.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Storage permission, and the Storage Access Framework grant for a removable SD card. A card's
 * grant is a tree over the card's root, whose document id is "<volume id>:".
 */
public class PermissionUtils {

    /**
     * Only the write permission is checked.
     */
    public static boolean isStorage(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * The persisted write grant for the card that holds file, or null when the file is on no card
     * or the card was never granted.
     */
    public static UriPermission getUriPermission(Context context, File file) {
        String sdCard = FileUtils.getExtSdCardFolder(context, file);
        if (sdCard == null) return null;
        // A card mounted at /storage/1234-5678 gives the root id "1234-5678:", the tree document
        // id that a grant on the card's root carries.
        String rootId = new File(sdCard).getName() + ":";
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // Read-only grants do not match, and neither do grants on a subfolder of the card.
            if (permission.isWritePermission() && rootId.equals(DocumentsContract.getTreeDocumentId(permission.getUri()))) {
                return permission;
            }
        }
        return null;
    }

    /**
     * Asks the user to pick the root folder of the card that holds path; the answer comes back as
     * request 110.
     */
    public static void requestSdcardPermission(Activity activity, String path) {
        // The picker opens without a start folder. Only picking the card's root gives a grant that
        // getUriPermission will find.
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 110);
    }

    /**
     * Handles the result of request 110, and data must hold the picked tree uri.
     */
    public static void onRequestPermissionSdcard(Activity activity, Intent data) {
        Uri treeUri = data.getData();
        // Persisting keeps the grant across restarts and puts it in the list that getUriPermission
        // searches.
        activity.getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
