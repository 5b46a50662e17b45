/*
 * Carries one Media, stored by changeOn and returned by getMedia; null until changeOn runs.
 */
package mobi.meldalio.quikpic.eventbus;

import mobi.meldalio.quikpic.model.Media;

public class EventStarChanged {
    public Media mMedia;

    public EventStarChanged() {
    }

    public void changeOn(Media media) {
        mMedia = media;
    }

    public Media getMedia() {
        return mMedia;
    }
}
