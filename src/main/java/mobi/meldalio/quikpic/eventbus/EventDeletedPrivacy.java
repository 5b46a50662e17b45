/*
 * Carries an Album and a Media list, stored together by deleteOn and returned by getAlbum and
 * getMedia; the list is held by reference, not copied.
 */
package mobi.meldalio.quikpic.eventbus;

import java.util.ArrayList;

import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;

public class EventDeletedPrivacy {
    public Album mAlbum;
    public ArrayList<Media> mMedias;

    public EventDeletedPrivacy() {
    }

    public void deleteOn(Album album, ArrayList<Media> medias) {
        mAlbum = album;
        mMedias = medias;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public ArrayList<Media> getMedia() {
        return mMedias;
    }
}
