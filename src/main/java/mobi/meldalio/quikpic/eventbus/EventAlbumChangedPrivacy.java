/*
 * Carries one Album, stored by changeOn and returned by getAlbum; the field holds null until
 * changeOn runs.
 */
package mobi.meldalio.quikpic.eventbus;

import mobi.meldalio.quikpic.model.Album;

public class EventAlbumChangedPrivacy {
    public Album mAlbum;

    public EventAlbumChangedPrivacy() {
    }

    public void changeOn(Album album) {
        mAlbum = album;
    }

    public Album getAlbum() {
        return mAlbum;
    }
}
