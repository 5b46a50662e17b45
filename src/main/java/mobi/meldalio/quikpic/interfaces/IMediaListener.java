/*
 * Callback that receives a finished list of Media models in one call.
 */
package mobi.meldalio.quikpic.interfaces;

import java.util.ArrayList;

import mobi.meldalio.quikpic.model.Media;

public interface IMediaListener {

    void onResultMedias(ArrayList<Media> medias);
}
