/*
 * MediaSignature is a Glide Key built from a MIME type, a modification time and an orientation.
 * equals and hashCode compare all three, so in-memory cache lookups match by value, and
 * updateDiskCacheKey feeds the same values into the disk cache digest.
 */
package mobi.meldalio.quikpic.model;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class MediaSignature implements Key {

    public final String mimeType;
    public final long dateModified;
    public final int orientation;

    public MediaSignature(String mimeType, long dateModified,
                          int orientation) {
        // Null becomes an empty string so that equals, hashCode and the digest never dereference
        // null.
        this.mimeType = (mimeType == null ? "" : mimeType);
        this.dateModified = dateModified;
        this.orientation = orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MediaSignature.class != o.getClass()) return false;

        MediaSignature signature = (MediaSignature) o;

        if (dateModified != signature.dateModified) return false;
        if (orientation != signature.orientation) return false;
        if (!mimeType.equals(signature.mimeType)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mimeType.hashCode();
        // Folds the long into an int: for 0x100000002 the XOR with 0x1 gives 0x100000003, and the
        // cast keeps 3.
        result = 31 * result + (int) (dateModified ^ (dateModified >>> 32));
        result = 31 * result + orientation;
        return result;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Allocates 12 bytes, 8 for the long date and 4 for the int orientation.
        messageDigest.update(
                ByteBuffer.allocate(12).putLong(dateModified).putInt(orientation).array());
        messageDigest.update(mimeType.getBytes(CHARSET));
    }
}
