package mobi.meldalio.quikpic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Root of the list items. The modified date is set in seconds, as the media store gives it, and
 * read back in milliseconds.
 */
public abstract class BaseItem implements Parcelable {
    public String mDate;
    public String mMonth;
    public long mDateModified;

    public BaseItem() {

    }

    public BaseItem(Parcel in) {
        // Reads in the order writeToParcel writes: date, month, modified time. Fields a subclass
        // adds come after these.
        mDate = in.readString();
        mMonth = in.readString();
        // Already in milliseconds, so it is read directly rather than through setDateModified,
        // which would multiply by 1000 again.
        mDateModified = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDate);
        dest.writeString(mMonth);
        dest.writeLong(mDateModified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getMonth() {
        return mMonth;
    }

    public void setMonth(String month) {
        this.mMonth = month;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public void setDateModified(long dateModifiedSeconds) {
        // Takes seconds: 1,700,000,000 becomes 1,700,000,000,000 ms. Passing milliseconds here
        // gives a value 1000 times too large.
        this.mDateModified = dateModifiedSeconds * 1000;
    }
}
