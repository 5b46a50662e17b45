package mobi.meldalio.quikpic.helper;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Per-path media list caches for regular and privacy albums, kept in separate maps.
 */
public class TempDbHelper {

    public static TempDbHelper sInstance;
    /**
     * Keys are weakly held, so an entry may vanish once no other reference to that path string
     * remains; callers must handle a null from the getters.
     */
    public WeakHashMap<String, ArrayList> mHashMapMedias;
    public WeakHashMap<String, ArrayList> mHashMapMediasPrivacy;

    public TempDbHelper() {
        mHashMapMedias = new WeakHashMap<>();
        mHashMapMediasPrivacy = new WeakHashMap<>();
    }

    public static TempDbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TempDbHelper();
        }
        return sInstance;
    }

    public void addMedias(String path, ArrayList listMedias) {
        // Existing entries are replaced rather than merged.
        clear(path);
        mHashMapMedias.put(path, listMedias);
    }

    public ArrayList getMedias(String path) {
        if (mHashMapMedias.containsKey(path)) {
            return mHashMapMedias.get(path);
        }
        return null;
    }

    public void removeMedias(String path, ArrayList listMedias) {
        if (mHashMapMedias.containsKey(path)) {
            // Removes the items from the cached list in place, so anyone holding that list sees
            // the change.
            mHashMapMedias.get(path).removeAll(listMedias);
        }
    }

    public void clear() {
        mHashMapMedias.clear();
    }

    public void clear(String path) {
        mHashMapMedias.remove(path);
    }

    public void addMediasPrivacy(String path, ArrayList listMedias) {
        // Existing entries are replaced rather than merged.
        clearPrivacy(path);
        mHashMapMediasPrivacy.put(path, listMedias);
    }

    public ArrayList getMediasPrivacy(String path) {
        if (mHashMapMediasPrivacy.containsKey(path)) {
            return mHashMapMediasPrivacy.get(path);
        }
        return null;
    }

    public void removeMediasPrivacy(String path, ArrayList listMedias) {
        if (mHashMapMediasPrivacy.containsKey(path)) {
            mHashMapMediasPrivacy.get(path).removeAll(listMedias);
        }
    }

    public void clearPrivacy() {
        mHashMapMediasPrivacy.clear();
    }

    public void clearPrivacy(String path) {
        mHashMapMediasPrivacy.remove(path);
    }
}
