package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import mobi.meldalio.quikpic.eventbus.EventStarChanged;
import mobi.meldalio.quikpic.model.Album;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The favourites album (id favoriteID, ItemType.STAR), loaded from DbHelper's starred media and
 * reloaded whenever a star changes.
 */
public class FavoriteActivity extends DetailAlbumFullActivity {

    /**
     * Opens without a start position, so no transition extras are sent.
     */
    public static void startWithTransition(Activity context, Album album) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        intent.putExtra("extra_album", album);
        context.startActivity(intent);
    }

    public static void startWithTransition(Activity context, View view, Album album) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        intent.putExtra("extra_album", album);

        int[] location = new int[2];
        // Screen position of the tapped view, with location[0] as x and location[1] as y, for the
        // opening transition.
        view.getLocationOnScreen(location);

        intent.putExtra("extra_transition_x", location[0]);
        intent.putExtra("extra_transition_y", location[1]);
        context.startActivity(intent);
    }

    /**
     * A star changed (usually from the pager above this screen): reload now, or on resume while
     * paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventStarChanged(EventStarChanged event) {
        // ThreadMode.MAIN delivers this on the main thread, the same thread that sets mIsPaused.
        if (!mIsPaused) {
            postDoEventContentResolverChanged();
        } else {
            mIsDataChanged = true;
        }
    }
}
