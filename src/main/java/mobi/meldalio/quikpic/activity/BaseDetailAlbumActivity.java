/*
 * Shows one album's media in a grid, loaded from cached TempDbHelper rows or, when none are
 * cached, from the subclass's startLoad, which reports back through onLoadStart and
 * onLoadCompleted. Returning from the pager scrolls to the media id it reports and installs a
 * one-shot shared-element callback, so the exit transition maps onto that cell's image. A pinch
 * steps the span count between three configured column sizes, doubled in landscape, and saves the
 * choice. Taps in action mode, long press and selectAll all fill mHashSelected, which the adapter
 * shares. Picker results are sent to copy and move hooks.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.CustomGridLayoutManager;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.adapter.DetailAlbumAdapter;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;

/**
 * Subclasses supply the adapter, loading, reloading, the pager launch and copy and move; moving
 * out and moving to secure default to doing nothing.
 */
public abstract class BaseDetailAlbumActivity extends RecyclerViewActivity implements IAdvancedLoader,
        Toolbar.OnMenuItemClickListener, IItemClickListener, ScaleGestureDetector.OnScaleGestureListener {

    public View mViewEmpty;
    public View mViewLoading;
    public View mRootView;
    public TextView mTvToolbarSum;

    /**
     * Screen position and size of the view that launched this screen, read in initView. Both entry
     * animations start cells from this point, and the from-main animation also starts from this
     * size.
     */
    public int mTransitionX;
    public int mTransitionY;
    public int mTransitionWidth;
    public int mTransitionHeight;

    public DetailAlbumAdapter mDetailAlbumAdapter;
    public CustomGridLayoutManager mGridLayoutManager;
    public ScaleGestureDetector mScaleGestureDetector;
    /**
     * Set when a pinch changes the span count and cleared at each scale begin and end, so one
     * pinch changes the column count by at most one step.
     */
    public boolean mIsColumnChanged = false;
    /**
     * Set when launched with extra_start_from_main. The next updateMedias scrolls to the selected
     * media once and then clears it, so the scroll waits for data to arrive.
     */
    public boolean mIsSwipeToPositionAfterReload;
    public Album mAlbumPicked;
    public int mAction;

    /**
     * Makes doItemAnimation run at most once for the life of the activity.
     */
    public boolean mIsDoAnimationItem = false;
    /**
     * Reentry data kept while initData reloads; updateMedias reads it in place of the launch
     * intent and then drops it.
     */
    public Intent mIntentData;

    /**
     * Landscape and portrait have separate saved column counts.
     */
    public int getColumn(Configuration newConfig) {
        return newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? SettingHelper.getInstance().getMediaCloumnLandscape()
                : SettingHelper.getInstance().getMediaCloumn();
    }

    @Override
    public void doActivityTransition() {
        // Zero resources turn off the window animation, because the grid cells animate themselves.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        // The flag is set before super.onCreate runs, so it is already in place for anything that
        // call triggers.
        if (getIntent().hasExtra("extra_start_from_main")) {
            mIsSwipeToPositionAfterReload = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentView() {
        return R.layout.detail_album_activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter and layout manager exist only after initView. Both get the same column count
        // so item sizing and span count agree.
        if (mDetailAlbumAdapter != null) {
            mDetailAlbumAdapter.setColumn(getColumn(newConfig));
            mGridLayoutManager.setSpanCount(getColumn(newConfig));
            mDetailAlbumAdapter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mTvToolbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toolbarTextSizeNormal));
        mActionToolbar.setOnMenuItemClickListener(this);
        Intent intent = getIntent();
        // Needs the launch intent to carry extras. Missing int extras read as 0.
        mAlbum = intent.getExtras().getParcelable("extra_album");
        mTransitionX = intent.getExtras().getInt("extra_transition_x");
        mTransitionY = intent.getExtras().getInt("extra_transition_y");
        mTransitionWidth = intent.getExtras().getInt("extra_with");
        mTransitionHeight = intent.getExtras().getInt("extra_height");
        mGridLayoutManager = new CustomGridLayoutManager(mActivity, getColumn(getResources().getConfiguration()));
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 spans the whole row
                if (mDetailAlbumAdapter.getItemViewType(position) != 0) {
                    // Every other view type takes one cell.
                    return 1;
                }
                return mGridLayoutManager.getSpanCount();
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(this, this);
        // The scale detector only listens here. Returning false leaves scrolling and clicks to the
        // RecyclerView.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mDetailAlbumAdapter = getDetailAlbumAdapter();
        mDetailAlbumAdapter.setHasStableIds(true);
        mDetailAlbumAdapter.setColumn(getColumn(getResources().getConfiguration()));
        // The adapter holds the same map the activity edits, so selection changes show up when
        // rows rebind.
        mDetailAlbumAdapter.setHashSelected(mHashSelected);
        mRecyclerView.setAdapter(mDetailAlbumAdapter);
    }

    /**
     * After the next layout, each visible Media cell is shifted so it starts at the launch point
     * and slides back to its place over 300 ms. For example, with mTransitionX 500 and a cell left
     * of 120, it starts at translationX 380 and animates to 0. This is skipped when launched from
     * main, because scrollToPosition animates instead.
     */
    public void doItemAnimation() {
        if (getIntent().hasExtra("extra_start_from_main")) {
            return;
        }
        if (mIsDoAnimationItem) {
            return;
        }
        mIsDoAnimationItem = true;
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so the animation runs on one layout only.
                mRecyclerView.removeOnLayoutChangeListener(this);
                final int noItem = mRecyclerView.getChildCount();
                for (int i = 0; i < noItem; i++) {
                    // Non-Media entries such as headers are not animated.
                    if (mDetailAlbumAdapter.getMedias().get(i) instanceof Media) {
                        final View view = mRecyclerView.getChildAt(i);
                        view.setTranslationX(mTransitionX - view.getLeft());
                        view.setTranslationY(mTransitionY - view.getTop());
                        view.animate().translationX(0f).translationY(0f)
                                .setDuration(300)
                                .setInterpolator(new LinearOutSlowInInterpolator())
                                .withLayer()
                                .start();
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // Privacy albums read their cached list from a separate query. A null or empty cache falls
        // through to startLoad, whose result later arrives in onLoadCompleted.
        ArrayList medias;
        String albumId = mAlbum.getId();
        if (mAlbum.getItemType() == ItemType.PRIVACY) {
            medias = TempDbHelper.getInstance().getMediasPrivacy(albumId);
        } else {
            medias = TempDbHelper.getInstance().getMedias(albumId);
        }
        if (medias != null && medias.size() > 0) {
            updateMedias(medias);
        } else {
            startLoad();
        }
        mTvToolbar.setText(mAlbum.getName());
        mTvToolbarSum.setVisibility(View.VISIBLE);
    }

    public void updateNumber() {
        String sum;
        // Counts of 0 and 1 both use the singular string. For example, 1 gives single_item and 5
        // gives multi_items.
        if (mAlbum.getNumber() <= 1) {
            sum = mActivity.getString(R.string.single_item, String.valueOf(mAlbum.getNumber()));
        } else {
            sum = mActivity.getString(R.string.multi_items, String.valueOf(mAlbum.getNumber()));
        }
        mTvToolbarSum.setText(sum);
    }

    @Override
    public void notifyDataSetChanged() {
        mDetailAlbumAdapter.notifyDataSetChanged();
    }

    public boolean isHashItems() {
        // True only when the adapter holds more than one entry.
        return mDetailAlbumAdapter.getSize() > 1;
    }

    @Override
    public void showEmptyView() {
        // Clears the grid first so old items don't stay behind the empty view; this also refreshes
        // the count.
        updateMedias(new ArrayList());
        super.showEmptyView();
    }

    public void updateMedias(ArrayList medias) {
        mDetailAlbumAdapter.updateMedias(medias);
        // Runs the pending scroll once. Reentry data wins over the launch intent. The flag and
        // data are cleared even when there were too few items to scroll, so the scroll is not
        // retried later.
        if (mIsSwipeToPositionAfterReload) {
            if (isHashItems()) {
                if (mIntentData == null) {
                    mIntentData = getIntent();
                }
                scrollToPosition(mIntentData);
            }
            mIsSwipeToPositionAfterReload = false;
            mIntentData = null;
        }
        doItemAnimation();
        updateNumber();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        // Holds back the return transition until the target cell is laid out. It is released
        // below, or by scrollToPosition once the cell is found or the id is missing.
        postponeEnterTransition();
        super.onActivityReenter(resultCode, data);
        if (data != null && data.hasExtra("extra_id_selected")) {
            // Data has not arrived yet, so the reentry data is kept and the list reloaded;
            // updateMedias then performs the scroll.
            if (mIsSwipeToPositionAfterReload) {
                mIntentData = data;
                initData();
            } else {
                scrollToPosition(data);
            }
        } else {
            initData();
            startPostponedEnterTransition();
        }
    }

    public abstract void reLoad();

    /**
     * Replaces the names the system proposes with a single pair: the current cell's media id
     * mapped to its ivMedia image. With no holder set, it leaves the default mapping alone.
     */
    private static class CustomSharedElementCallback extends SharedElementCallback {

        public DetailAlbumAdapter.MediaViewHolder mMediaViewHolder;

        public void setViewHolder(DetailAlbumAdapter.MediaViewHolder mediaViewHolder) {
            this.mMediaViewHolder = mediaViewHolder;
        }

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (mMediaViewHolder == null || mMediaViewHolder.itemView == null) {
                return;
            }
            names.clear();
            sharedElements.clear();
            ImageView ivMedia = mMediaViewHolder.itemView.findViewById(R.id.ivMedia);
            // The media id serves as the shared-element name.
            String key = mMediaViewHolder.media.getId();
            names.add(key);
            sharedElements.put(key, ivMedia);
        }
    }


    /**
     * Scrolls to the media with the id in extra_id_selected. An id not in the list triggers reLoad
     * and releases the transition. Otherwise the exit callback is installed for one transition:
     * the listener removes itself and the callback on end or cancel, so later exits use the
     * default mapping.
     */
    public void scrollToPosition(Intent data) {
        String mediaId = data.getStringExtra("extra_id_selected");
        final int position = getCurrentPosition(mediaId);
        if (position == -1) {
            reLoad();
            startPostponedEnterTransition();
            return;
        }
        mRecyclerView.getLayoutManager().scrollToPosition(position);
        final CustomSharedElementCallback callback = new CustomSharedElementCallback();
        setExitSharedElementCallback(callback);
        getWindow().getSharedElementExitTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                removeCallback();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                removeCallback();
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }

            private void removeCallback() {
                getWindow().getSharedElementExitTransition().removeListener(this);
                setExitSharedElementCallback((SharedElementCallback) null);
            }
        });
        if (data.hasExtra("extra_start_from_main")) {
            // Launched from main: after layout, the target cell starts at the launch rectangle and
            // animates to its own place and size. For example, a launch width of 300 on a
            // 100-pixel cell gives scaleX 3, which animates to 1.
            mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mRecyclerView.removeOnLayoutChangeListener(this);
                    // Null when the position was not laid out; in that case the cell is not
                    // animated.
                    RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(position);
                    if (vh == null || vh.itemView == null) {
                        return;
                    }
                    final View holder = vh.itemView;
                    int[] loc = new int[2];
                    holder.getLocationOnScreen(loc);
                    // The launch point is on screen, so the offset is taken from the cell's own
                    // place.
                    float startX = mTransitionX - loc[0];
                    float startY = mTransitionY - loc[1];
                    float scaleX = (float) mTransitionWidth / holder.getWidth();
                    float scaleY = (float) mTransitionHeight / holder.getHeight();

                    // Raised while animating so it draws over its neighbours, then reset to 0 by
                    // the end action.
                    holder.setElevation(1);
                    holder.setTranslationX(startX);
                    holder.setTranslationY(startY);
                    holder.setScaleX(scaleX);
                    holder.setScaleY(scaleY);
                    holder.animate().translationX(0f)
                            .translationY(0f)
                            .scaleY(1)
                            .scaleX(1)
                            .setDuration(300)
                            .setInterpolator(new LinearOutSlowInInterpolator())
                            .withLayer()
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    holder.setElevation(0);
                                }
                            })
                            .start();
                }
            });

        } else {
            // Gives the callback the returning cell once it is laid out, then releases the
            // transition even if no holder was found.
            mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mRecyclerView.removeOnLayoutChangeListener(this);
                    RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(position);
                    if (vh != null && vh.itemView != null) {
                        callback.setViewHolder((DetailAlbumAdapter.MediaViewHolder) vh);
                    }
                    startPostponedEnterTransition();
                }
            });
        }
    }

    /**
     * Linear scan of the adapter list that skips non-Media entries. It returns the first matching
     * index, or -1 when the list is null or has no match.
     */
    public final int getCurrentPosition(String mediaId) {
        ArrayList list = mDetailAlbumAdapter.getMedias();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Media && ((Media) list.get(i)).getId().equals(mediaId)) {
                    return i;
                }
            }
        }
        return -1;
    }


    public final void showLoading() {
        mViewLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadStart() {
        // The spinner only appears when there is nothing on screen, so a reload over existing
        // items does not cover them.
        if (mDetailAlbumAdapter != null && (mDetailAlbumAdapter.getMedias() == null || mDetailAlbumAdapter.getMedias().size() == 0)) {
            showLoading();
        }
    }

    @Override
    public void onLoadCompleted(ArrayList<?> medias) {
        // The loading view is always hidden; a null or empty result shows the empty view.
        mViewLoading.setVisibility(View.GONE);
        if (medias != null && medias.size() > 0) {
            updateMedias(medias);
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }


    @Override
    public void onItemClick(View view, int pos) {
        // Ignores positions outside the list and entries that are not Media, such as headers.
        if (pos < 0 || pos >= mDetailAlbumAdapter.getMedias().size() || !(mDetailAlbumAdapter.getMedias().get(pos) instanceof Media)) {
            return;
        }
        if (mIsActionMode) {
            setSelectedItem(pos);
        } else {
            // Image requests are paused before the pager opens.
            mGlideRequests.pauseRequests();
            startPager(view, pos);
        }
    }

    @Override
    public void setSelectedItem(int pos) {
        if (!(mDetailAlbumAdapter.getMedias().get(pos) instanceof Media)) {
            return;
        }
        Media media = (Media) mDetailAlbumAdapter.getMedias().get(pos);
        if (mHashSelected.containsKey(media.getId())) {
            mHashSelected.remove(media.getId());
        } else {
            mHashSelected.put(media.getId(), media);
        }
        mDetailAlbumAdapter.notifyItemChanged(pos);
        setActionToolbarNumber();
    }

    public void setActionToolbarNumber() {
        // Concatenating with an empty string turns the count into title text, for example 3
        // becomes "3".
        mActionToolbar.setTitle(mHashSelected.size() + "");
    }

    @Override
    public void onLongItemClick(View view, int pos) {
        startDragSelection(pos);
        setSelectedItem(pos);
        showActionToolbar(true);
    }

    public void selectAll() {
        showActionToolbar(true);
        Media media;
        // put replaces entries by id, so items already selected stay selected rather than being
        // toggled off.
        for (Object object : mDetailAlbumAdapter.getMedias()) {
            if (object instanceof Media) {
                media = (Media) object;
                mHashSelected.put(media.getId(), media);
            }
        }
        notifyDataSetChanged();
        setActionToolbarNumber();
    }

    public abstract void startLoad();

    public abstract void startPager(View view, int pos);

    public abstract void doCopy(Album album);

    public abstract void doMove(Album album);

    public void doMoveToSecure(Album album) {

    }

    public void doMoveOut(Album album) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                mAlbumPicked = data.getParcelableExtra("extra_album");
                mAction = data.getIntExtra("extra_action_picker", 0);
                doAction(mAlbumPicked, mAction);
            }
        } else if (requestCode == 110) {
            if (mAlbumPicked != null) {
                doAction(mAlbumPicked, mAction);
            }
        }
    }

    /**
     * 2 copies, 1 moves, 7 moves out and 8 moves to secure; any other value does nothing.
     */
    public final void doAction(Album album, int action) {
        if (action == 2) {
            doCopy(album);
        } else if (action == 1) {
            doMove(album);
        } else if (action == 7) {
            doMoveOut(album);
        } else if (action == 8) {
            doMoveToSecure(album);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mIsColumnChanged) {
            return true;
        }

        if (detector.getTimeDelta() > 100) {
            if (detector.getCurrentSpan() - detector.getPreviousSpan() < -1) {
                if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape
                    if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_1) * 2) {
                        setSpanCount(getResources().getInteger(R.integer.column_2) * 2);
                        return true;
                    } else if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_2) * 2) {
                        setSpanCount(getResources().getInteger(R.integer.column_3) * 2);
                        return true;
                    }
                } else { // portrait
                    if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_1)) {
                        setSpanCount(getResources().getInteger(R.integer.column_2));
                        return true;
                    } else if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_2)) {
                        setSpanCount(getResources().getInteger(R.integer.column_3));
                        return true;
                    }
                }

            } else if (detector.getCurrentSpan() - detector.getPreviousSpan() > 1) {
                if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_3) * 2) {
                        setSpanCount(getResources().getInteger(R.integer.column_2) * 2);
                        return true;
                    } else if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_2) * 2) {
                        setSpanCount(getResources().getInteger(R.integer.column_1) * 2);
                        return true;
                    }
                } else {
                    if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_3)) {
                        setSpanCount(getResources().getInteger(R.integer.column_2));
                        return true;
                    } else if (mGridLayoutManager.getSpanCount() == getResources().getInteger(R.integer.column_2)) {
                        setSpanCount(getResources().getInteger(R.integer.column_1));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Scrolling is off during a pinch so two-finger movement doesn't also scroll the grid.
        mGridLayoutManager.setScrollEnabled(false);
        mIsColumnChanged = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mGridLayoutManager.setScrollEnabled(true);
        mIsColumnChanged = false;
    }

    public final void setSpanCount(int column) {
        mIsColumnChanged = true;
        mGridLayoutManager.setSpanCount(column);
        // A count above column_3 is halved before saving. A landscape value that is twice a column
        // size is then stored as that column size, provided the doubled value is above column_3.
        SettingHelper.getInstance().setMediaColumn(column > getResources().getInteger(R.integer.column_3) ? column / 2 : column);
        mDetailAlbumAdapter.onChangeColumn();
    }


    @Override
    public boolean isTransition() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Fades out when finishing, in place of the default exit animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public void onFindLargeSize() {
        // Sorts by size and enters action mode; showActionToolbar(true) keeps this title.
        mDetailAlbumAdapter.sortBySize();
        mActionToolbar.setTitle(R.string.select_large_files);
        showActionToolbar(true);
    }

    public abstract DetailAlbumAdapter getDetailAlbumAdapter();

    @Override
    public void showActionToolbar(boolean isShow) {
        // The main toolbar fades out while the action toolbar shows. Leaving clears the selection
        // and title and calls the adapter's revertList, and the mode flag is updated last.
        mActionToolbar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mToolbar.animate().alpha(isShow ? 0.0f : 1.0f);
        if (!isShow) {
            mHashSelected.clear();
            mActionToolbar.setTitle("");
            mDetailAlbumAdapter.revertList();
            showToolbar();
        }
        mIsActionMode = isShow;
    }


}
