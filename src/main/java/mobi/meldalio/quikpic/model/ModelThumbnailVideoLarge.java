/*
 * Plain holder pairing a string id with a path; same shape as ModelThumbnailVideo but a separate
 * type.
 */
package mobi.meldalio.quikpic.model;

public class ModelThumbnailVideoLarge {

    public String mId;
    public String mPath;

    public ModelThumbnailVideoLarge(String id, String path){
        this.mId = id;
        this.mPath = path;
    }

    public String getId(){
        return mId;
    }

    public String getPath(){
        return mPath;
    }
}
