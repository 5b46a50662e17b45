package mobi.meldalio.quikpic.model;

/**
 * A storage volume the user can pick: its label and root path.
 */
public class Storage {
    public String mTitle;
    /**
     * Root path of the volume; mTitle is only the label shown for it.
     */
    public String mPath;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }
}
