package mobi.meldalio.quikpic.documentfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

/**
 * A file or folder reached through a Storage Access Framework tree, named by a document uri built
 * on that tree. The document id is a path ("<volume id>:DCIM/Camera/a.jpg"), so the name and the
 * parent of a document that does not exist yet can be read off the id.
 */
public class UsefulDocumentFile {

    public Context mContext;
    public Uri mUri;

    public UsefulDocumentFile(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    public static UsefulDocumentFile fromUri(Context context, Uri uri) {
        return new UsefulDocumentFile(context, uri);
    }

    public Uri getUri() {
        return mUri;
    }

    public String getDocumentId() {
        return DocumentsContract.getDocumentId(mUri);
    }

    public String getName() {
        String id = getDocumentId();
        // The name is whatever follows the last '/' or, failing that, the ':'.
        // "v:DCIM/Camera/a.jpg" gives "a.jpg", "v:DCIM" gives "DCIM", and "v:" gives "".
        return id.substring(Math.max(id.lastIndexOf('/'), id.indexOf(':')) + 1);
    }

    /**
     * Null at the tree's root.
     */
    public UsefulDocumentFile getParentFile() {
        String id = getDocumentId();
        if (id.equals(DocumentsContract.getTreeDocumentId(mUri))) return null;
        int end = id.lastIndexOf('/');
        // "v:DCIM/Camera" gives parent "v:DCIM", and "v:DCIM" gives the volume root "v:".
        String parentId = end < 0 ? id.substring(0, id.indexOf(':') + 1) : id.substring(0, end);
        // Built on the same tree Uri, so the permission granted for the tree also covers the
        // parent.
        return new UsefulDocumentFile(mContext, DocumentsContract.buildDocumentUriUsingTree(mUri, parentId));
    }

    /**
     * What the provider knows of the document; exists is false when it has no such document.
     */
    public FileData getData() {
        FileData data = new FileData();
        data.name = getName();
        try (Cursor cursor = mContext.getContentResolver().query(mUri,
                new String[]{Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED}, null, null, null)) {
            // Only a returned row makes exists true. Otherwise the name is taken from the id and
            // the other fields stay empty.
            if (cursor != null && cursor.moveToFirst()) {
                data.exists = true;
                data.name = cursor.getString(0);
                data.mimeType = cursor.getString(1);
                data.lastModified = cursor.getLong(2);
            }
        } catch (Exception e) {
            // The provider throws for a document that does not exist.
        }
        return data;
    }

    public boolean exists() {
        return getData().exists;
    }

    /**
     * Also false for a document that does not exist. Each of these getters runs its own query.
     */
    public boolean isDirectory() {
        return Document.MIME_TYPE_DIR.equals(getData().mimeType);
    }

    public long lastModified() {
        return getData().lastModified;
    }

    public boolean delete() {
        try {
            // False on any failure, including a missing document or missing permission.
            return DocumentsContract.deleteDocument(mContext.getContentResolver(), mUri);
        } catch (Exception e) {
            return false;
        }
    }

    public UsefulDocumentFile createDirectory(String name) {
        return createFile(Document.MIME_TYPE_DIR, name);
    }

    /**
     * A null mime type creates a plain file under exactly the given name.
     */
    public UsefulDocumentFile createFile(String mimeType, String name) {
        try {
            Uri uri = DocumentsContract.createDocument(mContext.getContentResolver(), mUri,
                    mimeType != null ? mimeType : "application/octet-stream", name);
            // Null on failure; this method never throws.
            return uri == null ? null : new UsefulDocumentFile(mContext, uri);
        } catch (Exception e) {
            return null;
        }
    }

    public static class FileData {
        public boolean exists;
        public String name;
        public String mimeType;
        public long lastModified;
    }
}
