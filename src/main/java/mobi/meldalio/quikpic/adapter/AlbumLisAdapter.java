/*
 * Shows albums as rows, each with a title bar and a nested one-row grid of thumbnails, one per
 * column, whose last cell is dimmed with a "+N" count when the album holds more. caculateItemSize
 * sets the column count and thumbnail size that AlbumHolder.bind, the nested MediaAdapter and
 * getNumberMediaDisplay all read. Each row reuses the album's cached display medias or asks
 * AdvancedLoader for them, and a row can drive a shared-element exit transition to a chosen
 * thumbnail once its load completes. Taps open the album detail screen or the image pager, or in
 * action mode go to the shared click listener.
 */
package mobi.meldalio.quikpic.adapter;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import mobi.meldalio.quikpic.GlideRequests;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.activity.DetailAlbumActivity;
import mobi.meldalio.quikpic.activity.ImagePagerActivity;
import mobi.meldalio.quikpic.activity.MainActivity;
import mobi.meldalio.quikpic.adapter.holder.BaseAlbumHolder;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.adapter.holder.BaseMediaHolder;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.model.ModelThumbnailVideo;
import mobi.meldalio.quikpic.util.DateUtil;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.MediaUtils;

public class AlbumLisAdapter extends BaseAlbumAdapter {

    public float mImageSize;

    public AlbumLisAdapter(Context context, GlideRequests glideRequest, Configuration configuration, boolean isHasHeader, IItemClickListener onItemClickListener) {
        super(context, glideRequest, configuration, isHasHeader, onItemClickListener);
    }

    /**
     * Example: width 1080, mPadding 20 and 4 columns give (1080 - 40) / 4 = 260 as the side of
     * each thumbnail, which is also the height of the nested grid.
     */
    public void caculateItemSize(Configuration configuration) {
        mColumn = getColumn(configuration);
        mImageSize = (getWidth(configuration) - (mPadding * 2)) / mColumn;
    }

    @Override
    public int getColumn(Configuration configuration) {
        // Landscape and portrait keep separate column settings, so a rotation followed by
        // caculateItemSize can change the row layout.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? SettingHelper.getInstance().getAlbumListColumnLandscape() : SettingHelper.getInstance().getAlbumListColumn();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is left to the base adapter; every other type gets a list row with its own
        // nested grid.
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_album_list, parent, false);

        return new AlbumHolder(mContext, view);
    }


    @Override
    public boolean isPrefetch() {
        return true;
    }

    /**
     * Lets the calling activity's exit transition animate one thumbnail of a nested grid instead
     * of the default shared elements.
     */
    private static class CustomSharedElementCallback extends SharedElementCallback {
        // The holder whose image is mapped as the shared element.
        public AlbumLisAdapter.AlbumHolder.MediaAdapter.MediaHolder mMediaViewHolder;

        public void setViewHolder(AlbumLisAdapter.AlbumHolder.MediaAdapter.MediaHolder viewHolder) {
            mMediaViewHolder = viewHolder;
        }

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            // With no holder set, for example when the target cell was not laid out, the default
            // names and views are left untouched.
            if (mMediaViewHolder != null && mMediaViewHolder.itemView != null) {
                names.clear();
                sharedElements.clear();

                ImageView ivMedia = mMediaViewHolder.itemView.findViewById(R.id.ivMedia);
                // The media id is the only transition name, so the entering screen has to use the
                // same id for its view to match.
                String key = mMediaViewHolder.media.getId();

                names.add(key);
                sharedElements.put(key, ivMedia);
            }
        }
    }

    /**
     * Holds one album row; its nested grid, adapter and layout manager are created once per holder
     * and refilled on every bind.
     */
    public class AlbumHolder extends BaseAlbumHolder {
        @BindView(R.id.tvAlbum)
        public TextView tvAlbum;
        @BindView(R.id.recyclerViewAlbum)
        public RecyclerView recyclerViewAlbum;
        @BindView(R.id.viewSelected)
        public View mViewSelected;
        @BindView(R.id.viewTitle)
        public View mViewTitle;
        @BindView(R.id.ivSdcard)
        @Nullable
        public ImageView ivSdcard;

        /**
         * Set by setTransition(String) and consumed, then cleared, when the next load started by
         * getAlbumInfo returns medias.
         */
        public boolean requestTransition = false;
        public String idSelected;

        public MediaAdapter mediaAdapter;
        public GridLayoutManager gridLayoutManager;
        public RecyclerView.OnItemTouchListener mOnItemTouchListener;


        public AlbumHolder(Context context, View view) {
            super(context, view);

            mediaAdapter = new MediaAdapter();
            recyclerViewAlbum.setHasFixedSize(true);
            recyclerViewAlbum.setAdapter(mediaAdapter);
            recyclerViewAlbum.setItemAnimator(null);
            // The span count here is the column count at creation; bind corrects it when the
            // setting has changed since.
            gridLayoutManager = new GridLayoutManager(view.getContext(), mColumn);
            recyclerViewAlbum.setLayoutManager(gridLayoutManager);

        }

        @Override
        public RequestOptions getRequestOptions() {
            return null;
        }

        @Override
        public void bind(Object item) {
            super.bind(item);

            // Before the first layout the height is 0, so the first bind always sets the nested
            // grid to one thumbnail high, inset by half the padding on each side.
            if (recyclerViewAlbum.getHeight() != mImageSize) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(mImageSize));
                layoutParams.setMarginStart(mPadding / 2);
                layoutParams.setMarginEnd(mPadding / 2);
                recyclerViewAlbum.setLayoutParams(layoutParams);
            }

            int spanCount = gridLayoutManager.getSpanCount();
            // Keeps a recycled row in step after the column setting changes, so the grid never
            // wraps onto a second line.
            if (spanCount != mColumn) {
                gridLayoutManager.setSpanCount(mColumn);
            }

            // Example: with 4 columns, a cached list of 3 medias or none at all triggers a reload,
            // while 5 cached medias are shown at once.
            if (isReloadDisplayMedias()) {
                getAlbumInfo();
            } else {
                initMedia(album.getDisplayMedias());
            }

            // A selected album gets an overlay inset a quarter padding inside the row margins;
            // with mPadding 16 that is 12 at each side and 4 at top and bottom.
            if (mHashSelected.containsKey(album.getId())) {
                int margin = mPadding / 4;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMarginStart(mPadding / 2 + margin);
                params.setMarginEnd(mPadding / 2 + margin);
                params.bottomMargin = mPadding / 4;
                params.topMargin = mPadding / 4;
                mViewSelected.setLayoutParams(params);

                mViewSelected.setVisibility(View.VISIBLE);
            } else {
                mViewSelected.setVisibility(View.GONE);
            }

            if (ivSdcard != null) {
                if (FileUtils.isOnExtSdCard(mContext, album.getPath())) {
                    ivSdcard.setVisibility(View.VISIBLE);
                } else {
                    ivSdcard.setVisibility(View.GONE);
                }
            }

            // The listener is replaced on every bind, so it always opens the album currently bound
            // to the row.
            mViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailAlbumActivity.startWithTransition((Activity) mContext, itemView, album);
                }
            });

            // The touch listener of the previous bind is removed, so a recycled row keeps one.
            recyclerViewAlbum.removeOnItemTouchListener(mOnItemTouchListener);
            mOnItemTouchListener = new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        View itemView = recyclerViewAlbum.findChildViewUnder(e.getX(), e.getY());
                        // A tap on empty space opens the album
                        if (itemView == null) {
                            DetailAlbumActivity.startWithTransition((Activity) mContext, AlbumHolder.this.itemView, album);
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            };
            recyclerViewAlbum.addOnItemTouchListener(mOnItemTouchListener);

        }


        public boolean isReloadDisplayMedias() {
            // The cached list must cover every column; fewer medias than columns counts as stale.
            return album.getDisplayMedias() == null || album.getDisplayMedias().size() < mColumn;
        }

        public void getAlbumInfo() {
            // The album of this bind: the row may be bound to another one before the load ends
            final Album album = this.album;
            // The load key joins the album id and name, so two albums with the same id but
            // different names load separately.
            String loadId = album.getId() + "_" + album.getName();
            // It asks for one more media than there are columns, so isMoreItem can tell whether
            // the album has more than fit.
            AdvancedLoader.getInstance().start(loadId, album, getNumberMediaDisplay(), 2, new IAdvancedLoader() {
                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadCompleted(ArrayList<?> medias) {
                    if (medias != null && medias.size() > 0) {
                        album.setDisplayMedias((ArrayList<Media>) medias);
                        // The result is always stored on the album it was requested for, but only
                        // drawn if the holder still shows that album.
                        if (album == AlbumHolder.this.album) {
                            initMedia((ArrayList<Media>) medias);
                        }

                        // A pending transition maps the thumbnail whose id matches idSelected;
                        // when none matches or no id was given, the postponed enter transition is
                        // started at once, so the screen is not left waiting.
                        if (requestTransition) {
                            boolean found = false;
                            if (!TextUtils.isEmpty(idSelected)) {
                                for (int i = 0; i < medias.size(); i++) {
                                    Media media = (Media) medias.get(i);

                                    if (idSelected.equals(media.getId())) {
                                        setTransition(i);
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    ((Activity) mContext).startPostponedEnterTransition();
                                }
                            } else {
                                ((Activity) mContext).startPostponedEnterTransition();
                            }
                        }
                        // The request is cleared after any non-empty result, whether or not a
                        // match was found, so it applies to one load only.
                        requestTransition = false;
                        idSelected = null;
                    } else if (medias != null) {
                        // An empty result drops this album from the list; null is a stopped load.
                        // Position 0 is never removed.
                        final int position = mAlbums.indexOf(album);
                        // indexOf gives -1 when the album is already gone, and the range check
                        // then leaves the list unchanged.
                        if (position > 0 && position < mAlbums.size()) {
                            mAlbums.remove(position);
                            notifyItemRemoved(position);
                        }

                    }
                }
            });
        }

        /**
         * Only records the request; nothing happens until a later load started from getAlbumInfo
         * finishes.
         */
        public void setTransition(String id) {
            requestTransition = true;
            idSelected = id;
        }

        /**
         * The callback is installed before the exit transition runs and removed, together with its
         * listener, when that transition ends or is cancelled, so it cannot affect a later
         * transition.
         */
        public void setTransition(final int position) {
            final Activity activity = (Activity) mContext;
            final CustomSharedElementCallback callback = new CustomSharedElementCallback();
            activity.setExitSharedElementCallback(callback);
            activity
                    .getWindow()
                    .getSharedElementExitTransition()
                    .addListener(new Transition.TransitionListener() {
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
                            activity
                                    .getWindow()
                                    .getSharedElementExitTransition()
                                    .removeListener(this);
                            activity.setExitSharedElementCallback(null);
                        }
                    });
            // Waits for the next pre-draw so the nested grid has laid out its cells and a holder
            // exists at position; a missing holder reaches the callback as null.
            recyclerViewAlbum
                    .getViewTreeObserver()
                    .addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {

                                    // The listener removes itself first, so it runs on one frame
                                    // only.
                                    recyclerViewAlbum
                                            .getViewTreeObserver()
                                            .removeOnPreDrawListener(this);

                                    RecyclerView.ViewHolder viewHolder =
                                            recyclerViewAlbum.findViewHolderForAdapterPosition(position);

                                    callback.setViewHolder((MediaAdapter.MediaHolder) viewHolder);

                                    // Started only after the callback knows its holder, so the
                                    // mapped view is in place when the transition begins.
                                    activity.startPostponedEnterTransition();
                                    return true;
                                }
                            });
        }

        public int getNumberMediaDisplay() {
            // Example: 4 columns load 5 medias; 4 cells are shown and the fifth only proves that
            // more exist.
            return mColumn + 1; // add more
        }

        public void initMedia(ArrayList<Media> medias) {
            mediaAdapter.update(medias);
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemLongClick(View view, int position) {
        }

        /**
         * Feeds the nested grid; update copies the given list into its own, so later changes to
         * the caller's list are not shown.
         */
        private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {
            public ArrayList<Media> medias = new ArrayList<>();

            public MediaAdapter() {

            }

            public void update(ArrayList<Media> medias) {
                this.medias.clear();
                this.medias.addAll(medias);
                notifyDataSetChanged();
            }

            @Override
            public long getItemId(int position) {
                // The id string is parsed as a decimal long, so a non-numeric id throws
                // NumberFormatException.
                return Long.valueOf(medias.get(position).getId());
            }

            @NonNull
            @Override
            public MediaHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_album_list_child, viewGroup, false);
                return new MediaHolder(mContext, view);
            }

            @Override
            public void onBindViewHolder(@NonNull MediaHolder mediaHolder, int position) {
                mediaHolder.bind(medias.get(position));
            }

            @Override
            public int getItemCount() {
                if (medias != null)
                    return Math.min(medias.size(), mColumn);
                return 0;
            }

            private class MediaHolder extends BaseMediaHolder {
                public ImageView ivDim;
                public TextView tvNumber;
                public View viewDuration;
                public TextView tvDuration;
                public View viewGif;
                public View viewSelected;

                public RequestOptions requestOptions;

                public MediaHolder(Context context, View itemView) {
                    super(context, itemView);
                    ivDim = itemView.findViewById(R.id.ivDim);
                    tvNumber = itemView.findViewById(R.id.tvNumber);
                    viewDuration = itemView.findViewById(R.id.viewDuration);
                    tvDuration = itemView.findViewById(R.id.tvDuration);
                    viewGif = itemView.findViewById(R.id.viewGif);
                    viewSelected = itemView.findViewById(R.id.viewSelected);
                    // Thumbnails are center-cropped first and then rounded with the radius from
                    // the dimension resource.
                    requestOptions = new RequestOptions().
                            transforms(new CenterCrop(),
                                    new RoundedCorners(mContext.getResources().getDimensionPixelSize(R.dimen.item_album_list_radius)));
                }

                @Override
                public void load(Media media) {
                    // Videos are loaded through a thumbnail model built from id and path, every
                    // other type straight from its path.
                    Object model = new ModelThumbnailVideo(media.getId(), media.getPath());

                    mBitmapGlideRequest.clone()
                            .apply(mRequestOptions)
                            .signature(media.getKeyMediaSignature())
                            .load(media.getMediaType() == MediaType.VIDEO ? model : media.getPath())
                            .apply(requestOptions)
                            .error(R.drawable.bg_error)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.drawable.album_list_place_holder)
                            .into(ivMedia);
                }

                @Override
                public void bind(Object item) {

                    // The old request and count are cleared before the base bind, so a recycled
                    // cell does not keep showing the previous media.
                    mGlideRequests.clear(ivMedia);
                    tvNumber.setText("");
                    super.bind(item);

                    boolean isDim = isMoreItem(getAdapterPosition());
                    ivDim.setVisibility(isDim ? View.VISIBLE : View.GONE);
                    if (isDim) {
                        tvNumber.setVisibility(View.VISIBLE);
                        // Example: an album of 10 with 4 columns shows "+6"; when the count is not
                        // above the column count only "+" is shown.
                        int remainItem = album.getNumber() - mColumn;
                        tvNumber.setText("+" + (remainItem > 0 ? remainItem : ""));
                    } else {
                        tvNumber.setVisibility(View.GONE);
                    }

                    if (media.getMediaType() == MediaType.VIDEO) {
                        viewDuration.setVisibility(View.VISIBLE);
                        tvDuration.setText(DateUtil.getDuration(media.getDuration()));
                    } else {
                        viewDuration.setVisibility(View.GONE);

                        if (MediaUtils.getInstance().isGif(media)) {
                            viewGif.setVisibility(View.VISIBLE);
                        } else {
                            viewGif.setVisibility(View.GONE);
                        }
                    }

                    // A per-media mark is hidden while the whole album is selected, since the
                    // album overlay already covers it.
                    if (!mHashSelected.containsKey(album.getId()) && mHashSelected.containsKey(media.getId())) {
                        viewSelected.setVisibility(View.VISIBLE);
                    } else {
                        viewSelected.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onItemClick(View view, int position) {
                    // The context must be a MainActivity here; in action mode a normal cell is
                    // tagged with its media, or with null when the whole album is selected, and
                    // the row position is reported.
                    if(((MainActivity)mContext).mIsActionMode){
                        // The "more" cell's tag is left as it was.
                        if(!isMoreItem(position)) {
                            if (mHashSelected.containsKey(album.getId())) {
                                view.setTag(null);
                            } else {
                                view.setTag(medias.get(position));
                            }
                        }
                        mOnItemClickListener.onItemClick(view,AlbumHolder.this.getAdapterPosition());
                    }else {
                        // The "more" cell opens the whole album and records it on MainActivity;
                        // any other cell opens the pager at its media.
                        if (isMoreItem(position)) {
                            DetailAlbumActivity.startWithTransition((Activity) mContext, itemView, album);
                            ((MainActivity) mContext).mAlbumSelected = album;
                        } else {
                            ImagePagerActivity.startWithTransition((Activity) mContext, itemView, album, media, true);
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // Long press tags the view the same way as a click in action mode, but reports
                    // to the listener whether or not action mode is on.
                    if(!isMoreItem(position)) {
                        if (mHashSelected.containsKey(album.getId())) {
                            view.setTag(null);
                        } else {
                            view.setTag(medias.get(position));
                        }
                    }
                    mOnItemClickListener.onLongItemClick(view,AlbumHolder.this.getAdapterPosition());
                }

                public boolean isMoreItem(int position) {
                    // Example: with 4 columns and 5 medias, position 3 is the "more" cell; with
                    // exactly 4 medias there is none.
                    return position == mColumn - 1 && medias.size() > mColumn;
                }
            }
        }
    }
}
