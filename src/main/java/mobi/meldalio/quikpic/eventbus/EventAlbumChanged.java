/*
 * Carries one Album, stored by changeOn and returned by getAlbum; null until changeOn runs.
 */
package mobi.meldalio.quikpic.eventbus;

import mobi.meldalio.quikpic.model.Album;

public class EventAlbumChanged {
    public Album mAlbum;

    public EventAlbumChanged() {
    }

    public void changeOn(Album album) {
        mAlbum = album;
    }

    public Album getAlbum() {
        return mAlbum;
    }
}
