/*
 * Plain mutable holder: every field is public and also has a getter and setter, so a row can be
 * filled either way, and nothing is checked or copied on the way in.
 */
package mobi.meldalio.quikpic.model;

/**
 * One row of the details screen. Id 1 marks the location row, whose value is a double[] of
 * latitude and longitude.
 */
public class Info {
    public int mId;
    public int mIcon;
    public int mIcon2;
    public String mTitle;
    public String mSummary;
    /**
     * Typed Object so any kind of value fits; readers cast it according to mId, and a wrong cast
     * only fails where the value is read.
     */
    public Object mValue;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public int getIcon2() {
        return mIcon2;
    }

    public void setIcon2(int icon2) {
        this.mIcon2 = icon2;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        this.mValue = value;
    }
}
