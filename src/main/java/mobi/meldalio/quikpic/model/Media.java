/*
 * Media is an Item describing one photo or video: its type, duration, byte size, owning album id,
 * dimensions, orientation, MIME type and a second path. It moves between components as a
 * Parcelable, so the Parcel constructor and writeToParcel must handle the same fields in the same
 * order after the Item part. getKeyMediaSignature turns the MIME type, the inherited date modified
 * and the orientation into a Glide Key. A cached image is therefore reused only while those three
 * values stay the same.
 */
package mobi.meldalio.quikpic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;

import mobi.meldalio.quikpic.Resource.MediaType;

public class Media extends Item implements Parcelable {

    /**
     * Defaults to PHOTO, and a Parcel carrying an empty type name keeps this default.
     */
    public MediaType mMediaType = MediaType.PHOTO;
    public long mDuration = 0;
    public long mSize = 0;
    public String mIdAlbum;
    public int mWidth;
    public int mHeight;
    public int mOrientation;
    public String mMimeType;
    public String mPathOrg;

    public Media() {

    }

    public Media(Parcel in) {
        super(in);
        String mediaTypeName = in.readString();
        if (!TextUtils.isEmpty(mediaTypeName)) {
            // The type travels as the enum constant's name, and valueOf throws
            // IllegalArgumentException if that name matches no MediaType constant.
            mMediaType = MediaType.valueOf(mediaTypeName);
        }
        mDuration = in.readLong();
        mSize = in.readLong();
        mIdAlbum = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mOrientation = in.readInt();
        mMimeType = in.readString();
        mPathOrg = in.readString();
    }

    public MediaType getMediaType() {
        return mMediaType;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setMediaType(MediaType mediaType) {
        this.mMediaType = mediaType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (mMediaType != null) {
            // Written as the constant's name so the reader can restore it with MediaType.valueOf.
            dest.writeString(mMediaType.toString());
        }
        dest.writeLong(mDuration);
        dest.writeLong(mSize);
        dest.writeString(mIdAlbum);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mOrientation);
        dest.writeString(mMimeType);
        dest.writeString(mPathOrg);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public String getIdAlbum() {
        return mIdAlbum;
    }

    public void setIdAlbum(String idAlbum) {
        this.mIdAlbum = idAlbum;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public Key getKeyMediaSignature() {
        // Builds a new MediaSignature on each call; Glide compares these keys by value, so equal
        // fields give a cache hit.
        return new MediaSignature(this.getMimeType(), this.getDateModified(), this.getOrientation());
    }


    public String getPathOrg() {
        return mPathOrg;
    }

    public void setPathOrg(String pathOrg) {
        this.mPathOrg = pathOrg;
    }
}
