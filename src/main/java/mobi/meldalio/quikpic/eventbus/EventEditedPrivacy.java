/*
 * Carries one Album stored by editOn; with no getter, readers use the public mAlbum field.
 */
package mobi.meldalio.quikpic.eventbus;

import mobi.meldalio.quikpic.model.Album;

public class EventEditedPrivacy {
    public Album mAlbum;

    public EventEditedPrivacy() {
    }

    public void editOn(Album album) {
        mAlbum = album;
    }
}
