/*
 * Base activity registered with EventBus from onCreate to onDestroy. It sends the user to the
 * welcome screen when storage permission is missing on resume. It defers content-change work: when
 * mIsDataChanged is set, onResume runs doEventContentResolverChanged once and clears the flag.
 */
package mobi.meldalio.quikpic.activity;

import android.os.Bundle;
import android.os.Handler;

import mobi.meldalio.quikpic.eventbus.EventContentResolverChanged;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.util.PermissionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseRegisterDataChangeActivity extends BaseActivity {
    public Album mAlbum;
    public boolean mIsDataChanged = false;
    public boolean mIsPaused = false;
    public Handler mHandler;

    public long mLastDateModified = 0;

    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doEventContentResolverChanged();
        }
    };

    @Override
    public void onResume() {
        if (!PermissionUtils.isStorage(this)) {
            // super.onResume is still called before leaving, because Android requires the super
            // call.
            super.onResume();
            MainActivity.startWelcome(this);
            finish();
            return;
        }
        super.onResume();
        mIsPaused = false;
        if (mIsDataChanged) {
            doEventContentResolverChanged();
            mIsDataChanged = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Debounces change handling. Each call cancels the pending run and queued messages, then
     * schedules a new run in 300 ms. Calls made at 0, 100 and 250 ms therefore trigger a single
     * run at 550 ms.
     */
    public void postDoEventContentResolverChanged() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 300);
    }

    public void doEventContentResolverChanged() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventContentResolverChanged(EventContentResolverChanged event) {
    }

}
