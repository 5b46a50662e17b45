/*
 * Base for screens that list items in a RecyclerView, with a main toolbar that can slide away, a
 * second action toolbar for multi-selection, and an empty-state view. initView wires the Glide
 * request manager, the close icon on the action toolbar, the list padding, a scroll listener that
 * hides and shows the main toolbar, a drag-select listener that passes each touched position to
 * setSelectedItem, and fast-scroll callbacks that pause image loading. Selection state is shared
 * through mIsActionMode and mHashSelected. Calling showActionToolbar(false), from back press or
 * the close icon, clears the selection, refreshes the list through the subclass's
 * notifyDataSetChanged and brings the main toolbar back. mRecyclerView, mActionToolbar and
 * mToolbar are dereferenced in initView, so they must be bound before it runs.
 */
package mobi.meldalio.quikpic.activity;

import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.l4digital.fastscroll.FastScroller;
import com.michaelflisar.dragselectrecyclerview.DragSelectTouchListener;

import java.util.LinkedHashMap;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.GlideApp;
import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.HidingScrollListener;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.model.Item;

public abstract class RecyclerViewActivity extends BaseRegisterDataChangeActivity {

    /**
     * True while the action toolbar is shown; onBackPressed reads it to decide whether back ends
     * selection or leaves the screen.
     */
    public boolean mIsActionMode = false;
    public DragSelectTouchListener mDragSelectTouchListener;
    /**
     * Selected items keyed by string; the LinkedHashMap keeps them in the order they were added.
     * It is cleared whenever action mode ends.
     */
    public LinkedHashMap<String, Item> mHashSelected = new LinkedHashMap<>();

    public RecyclerView mRecyclerView;

    public View mViewEmpty;

    public Toolbar mActionToolbar;

    /**
     * Null until initView runs, which is why onResume checks it first.
     */
    public GlideRequests mGlideRequests;

    /**
     * Shows or hides the action toolbar and fades the main toolbar the opposite way (alpha 0 on
     * entering). Leaving also clears the selection, redraws and slides the main toolbar back,
     * since auto-hide may have moved it. The flag is written last, so mIsActionMode still reads
     * true while notifyDataSetChanged runs during leaving.
     */
    public void showActionToolbar(boolean isActionMode) {
        mActionToolbar.setVisibility(isActionMode ? View.VISIBLE : View.GONE);
        mToolbar.animate()
                .alpha(isActionMode ? 0.0f : 1.0f);
        if (!isActionMode) {
            mHashSelected.clear();
            notifyDataSetChanged();
            showToolbar();
        }
        mIsActionMode = isActionMode;
    }

    @Override
    public void onResume() {
        // Resumes Glide requests that a fast scroll may have left paused.
        if (mGlideRequests != null)
            mGlideRequests.resumeRequests();
        super.onResume();
    }

    public void onNavigationClickListener() {
        showActionToolbar(false);
    }

    @Override
    public void initView() {
        mGlideRequests = GlideApp.with(mActivity);
        mActionToolbar.setNavigationIcon(R.drawable.ic_close);
        mActionToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClickListener();
            }
        });
        initPadding();
        // With no item animator, selection changes and full refreshes redraw rows without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        // The toolbar-hiding scroll listener is added only when isAutoHide returns true, which it
        // does unless a subclass overrides it.
        if (isAutoHide()) {
            mRecyclerView.addOnScrollListener(new HidingScrollListener() {
                @Override
                public void onHide() {
                    hideToolbar();
                }

                @Override
                public void onShow() {
                    showToolbar();
                }
            });
        }
        // The drag listener reports an inclusive range, and each position in it is passed to
        // setSelectedItem whatever isSelected says. Dragging from 3 to 5 calls setSelectedItem(3),
        // (4) and (5), so the subclass decides what a call does.
        mDragSelectTouchListener = new DragSelectTouchListener().withSelectListener(new DragSelectTouchListener.OnDragSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                for (int i = start; i <= end; i++) {
                    setSelectedItem(i);
                }
            }
        });
        mRecyclerView.addOnItemTouchListener(mDragSelectTouchListener);
        // Image requests are paused while the fast-scroll thumb is dragged and resumed when it
        // stops.
        if (mRecyclerView instanceof FastScrollRecyclerView) {
            ((FastScrollRecyclerView) mRecyclerView).setFastScrollListener(new FastScroller.FastScrollListener() {
                @Override
                public void onFastScrollStart(FastScroller fastScroller) {
                    mGlideRequests.pauseRequests();
                }

                @Override
                public void onFastScrollStop(FastScroller fastScroller) {
                    mGlideRequests.resumeRequests();
                }
            });
        }
    }

    public void startDragSelection(int index) {
        mDragSelectTouchListener.startDragSelection(index);
    }

    /**
     * The top padding equals the toolbar height, so the first row starts below the toolbar. The
     * bottom padding is the navigation-bar height, plus the banner height and the large default
     * padding on tall screens that have a banner container. For example, a 48 px bar, 50 px banner
     * and 16 px padding give 114 px; without the banner it is 48 px.
     */
    public void initPadding() {
        int bottomSystem = SettingHelper.getInstance().getNavigationBarHeight();
        int bottom = (GalleryApplication.sIsLongHeight && mBannerContainer != null) ?
                bottomSystem + getResources().getDimensionPixelSize(R.dimen.ads_banner_height) +  mActivity
                        .getResources().getDimensionPixelSize(R.dimen.default_padding_large) :
                bottomSystem;

        mRecyclerView.setPaddingRelative(mRecyclerView.getPaddingLeft(), getViewToolBarHeight(), mRecyclerView.getPaddingRight(), bottom);
        if (mRecyclerView instanceof FastScrollRecyclerView) {
            // Deferred with post so the fast-scroller margin is set on a later main-thread pass
            // rather than during the current call.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int fastAlumPadding = getViewToolBarHeight() + getResources().getDimensionPixelSize(R.dimen.text_album_detail_padding) + getResources().getDimensionPixelSize(R.dimen.fast_scroll_margin_bottom);
                    ((FastScrollRecyclerView) mRecyclerView).getFastScroller().updateMarginTop(fastAlumPadding, SettingHelper.getInstance().getNavigationBarHeight());
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The padding depends on the toolbar and navigation-bar heights, which a configuration
        // change may alter, so it is recomputed.
        initPadding();
    }

    /**
     * Slides the toolbar up by its own height, moving it fully off the top edge.
     */
    public final void hideToolbar() {
        mToolbar.animate()
                .translationY(-mToolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator());
    }

    public void showToolbar() {
        mToolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the toolbar so the screen is not shown with it hidden when it returns.
        showToolbar();
    }

    @Override
    public void onBackPressed() {
        if (mIsActionMode) {
            showActionToolbar(false);
        } else {
            super.onBackPressed();
        }
    }

    public abstract void notifyDataSetChanged();

    public abstract void setSelectedItem(int position);

    public void showEmptyView() {
        mViewEmpty.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        mViewEmpty.setVisibility(View.GONE);
    }

    /**
     * Defaults to true; a subclass returns false to keep the toolbar fixed.
     */
    public boolean isAutoHide() {
        return true;
    }
}
