/*
 * Holds one lazily created shared instance with two parallel caches of media lists keyed by album
 * id, one for regular albums and one for privacy albums, each with the same add, get, remove and
 * clear operations. Lists are stored by reference, so removeMedias and removeMediasPrivacy change
 * the very list that was passed to the add call.
 */
package mobi.meldalio.quikpic.helper;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Per-album media list caches for regular and privacy albums, kept in separate maps.
 */
public class TempDbHelper {

    public static TempDbHelper sInstance;
    /**
     * Keys are weakly held, so an entry may vanish once no other reference to that album id string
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

    public void addMedias(String albumId, ArrayList listMedias) {
        clear(albumId);
        mHashMapMedias.put(albumId, listMedias);
    }

    public ArrayList getMedias(String albumId) {
        if (mHashMapMedias.containsKey(albumId)) {
            return mHashMapMedias.get(albumId);
        }
        return null;
    }

    public void removeMedias(String albumId, ArrayList listMedias) {
        if (mHashMapMedias.containsKey(albumId)) {
            // removeAll drops every element equal to one in listMedias, so duplicates of a removed
            // item go as well. An id with no cached list is ignored.
            mHashMapMedias.get(albumId).removeAll(listMedias);
        }
    }

    /**
     * Empties only the regular cache; the privacy cache is emptied separately by clearPrivacy.
     */
    public void clear() {
        mHashMapMedias.clear();
    }

    public void clear(String albumId) {
        mHashMapMedias.remove(albumId);
    }

    public void addMediasPrivacy(String albumId, ArrayList listMedias) {
        clearPrivacy(albumId);
        mHashMapMediasPrivacy.put(albumId, listMedias);
    }

    public ArrayList getMediasPrivacy(String albumId) {
        if (mHashMapMediasPrivacy.containsKey(albumId)) {
            return mHashMapMediasPrivacy.get(albumId);
        }
        return null;
    }

    public void removeMediasPrivacy(String albumId, ArrayList listMedias) {
        if (mHashMapMediasPrivacy.containsKey(albumId)) {
            // Does the same in-place removal as removeMedias, applied to the privacy cache.
            mHashMapMediasPrivacy.get(albumId).removeAll(listMedias);
        }
    }

    public void clearPrivacy() {
        mHashMapMediasPrivacy.clear();
    }

    public void clearPrivacy(String albumId) {
        mHashMapMediasPrivacy.remove(albumId);
    }
}
