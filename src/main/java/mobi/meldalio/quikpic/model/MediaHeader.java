/*
 * MediaHeader is a BaseItem with no fields of its own, made Parcelable by handing the Parcel
 * straight to BaseItem in both directions.
 */
package mobi.meldalio.quikpic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaHeader extends BaseItem implements Parcelable {

    public MediaHeader(){}

    public MediaHeader(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only BaseItem state is written, which matches the constructor that reads it back.
        super.writeToParcel(dest, flags);
    }

    public static final Creator<MediaHeader> CREATOR = new Creator<MediaHeader>() {
        @Override
        public MediaHeader createFromParcel(Parcel in) {
            return new MediaHeader(in);
        }

        @Override
        public MediaHeader[] newArray(int size) {
            return new MediaHeader[size];
        }
    };

}
