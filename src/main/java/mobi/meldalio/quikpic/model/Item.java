/*
 * Shared state of albums and media entries: id, name, path and item type, written to a parcel
 * after the base class's fields and compared by id alone. The parcel constructor reads the four
 * strings in exactly the order writeToParcel writes them, so the two must change together.
 */
package mobi.meldalio.quikpic.model;

import android.os.Parcel;
import android.text.TextUtils;

import mobi.meldalio.quikpic.Resource.ItemType;

/**
 * An album or a media entry. Two items of the same class are equal when their ids are.
 */
public abstract class Item extends BaseItem {
    public String mId;
    public String mName;
    public String mPath;
    /**
     * Defaults to NORMAL so a fresh item has a type to write; writeToParcel calls name() on it,
     * which throws if null was set.
     */
    public ItemType mItemType = ItemType.NORMAL;

    public Item() {

    }

    public Item(Parcel in) {
        super(in);
        mId = in.readString();
        mName = in.readString();
        mPath = in.readString();
        // valueOf throws IllegalArgumentException when the string names no ItemType constant, so
        // renaming a constant breaks parcels written under the old name.
        mItemType = ItemType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeString(mItemType.name());
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public void setItemType(ItemType itemType) {
        this.mItemType = itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof: items of two different subclasses never match, even
        // with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        return TextUtils.equals(mId, ((Item) o).mId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals, since
        // TextUtils.equals treats two null ids as equal.
        return mId != null ? mId.hashCode() : 0;
    }
}
