/*
 * Plain holder pairing a string id with a path, set in the constructor and read through getters.
 */
package mobi.meldalio.quikpic.model;

public class ModelThumbnailVideo {

    public String mId;
    public String mPath;

    public ModelThumbnailVideo(String id, String path){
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
