/*
 * Album screen variant started with only a screen position, which reacts to every content-resolver
 * notification without comparing the folder's modification time or checking DialogUtils. It
 * reloads right away, or while paused it sets mIsDataChanged.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import mobi.meldalio.quikpic.eventbus.EventContentResolverChanged;
import mobi.meldalio.quikpic.model.Album;

public class DetailAlbumFullActivity extends DetailAlbumActivity{

    public static void startWithTransition(Activity context, View view, Album album) {
        Intent intent = new Intent(context, DetailAlbumFullActivity.class);
        intent.putExtra("extra_album", album);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        intent.putExtra("extra_transition_x", location[0]);
        intent.putExtra("extra_transition_y", location[1]);
        context.startActivity(intent);
    }

    @Override
    public void eventContentResolverChanged(EventContentResolverChanged event) {
        if (!mIsPaused) {
            postDoEventContentResolverChanged();
        } else {
            mIsDataChanged = true;
        }
    }

}
