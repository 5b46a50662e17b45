/*
 * Album is an Item that also carries a count, a modification time, the ids of its media and a list
 * of media to display. It moves between components as a Parcelable: the Parcel constructor reads
 * exactly what writeToParcel writes, in the same order, after the Item part.
 */
package mobi.meldalio.quikpic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Album extends Item implements Parcelable {
    /**
     * Stays -1 until setNumber is called or a Parcel supplies a value.
     */
    public int mNumber = -1;
    public long mAlbumDateMofified;
    public ArrayList<Media> mDisplayMedias;
    public ArrayList<String> mIds = new ArrayList<>();

    public Album() {

    }

    public Album(Parcel in) {
        super(in);
        mNumber = in.readInt();
        mAlbumDateMofified = in.readLong();
        // Must mirror the order in writeToParcel: the Item fields first, then number, then date,
        // then the id list.
        mIds = in.readArrayList(String.class.getClassLoader());
    }

    public ArrayList<Media> getDisplayMedias() {
        return mDisplayMedias;
    }

    public void setDisplayMedias(ArrayList<Media> displayMedias) {
        mDisplayMedias = displayMedias;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mDisplayMedias is not written, so an Album rebuilt from a Parcel has it null.
        super.writeToParcel(dest, flags);
        dest.writeInt(mNumber);
        dest.writeLong(mAlbumDateMofified);
        dest.writeList(mIds);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
    }

    public long getAlbumDateMofified() {
        return mAlbumDateMofified;
    }

    public void setAlbumDateMofified(long albumDateMofified) {
        this.mAlbumDateMofified = albumDateMofified;
    }

    public ArrayList<String> getIds() {
        return mIds;
    }

    public void setIds(ArrayList<String> ids) {
        this.mIds = ids;
    }
}
