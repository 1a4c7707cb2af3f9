/*
 * Runs a horizontally auto-scrolling banner in a RecyclerView. mTimer scrolls the list 3 px along
 * x per tick unless it is being touched, and setData swaps in new items and picks the scroll mode
 * from the component's attr.animation. BannerAdapter shows each item's image with center crop and
 * rounded corners under a gradient and a styled name. When a row is attached it plays that row's
 * video muted and looping through the shared HttpProxyCacheServer, and it removes the video on
 * detach. notifyVisibleItem restarts the videos of visible rows, and destroy stops the timer.
 */
package com.nordadex.purchases.ui.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.nordadex.purchases.ui.R;
import com.nordadex.purchases.ui.model.AWBaseComponentModel;
import com.nordadex.purchases.ui.model.AWScrollingItemModel;
import com.nordadex.purchases.ui.utils.AWDeviceUtils;
import com.nordadex.purchases.ui.utils.AWTimerTools;
import com.nordadex.purchases.ui.videoCache.HttpProxyCacheServer;
import com.nordadex.purchases.ui.videoCache.manager.AWVideoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AWScrollingViewManager {
    private Context context;
    private final RecyclerView mRV;
    /**
     * The same list object is handed to BannerAdapter as its contents, so setData updates the
     * adapter by changing this list in place. Assigning a new list here would leave the adapter on
     * the old one.
     */
    private final ArrayList<AWScrollingItemModel> mDataList = new ArrayList<>();
    private BannerAdapter mBannerAdapter;
    LoopLayoutManager mLayoutManager = new LoopLayoutManager();
    /**
     * True while a finger is down or moving on the list, or when set through setIsInTouch. Each
     * timer tick skips scrolling while it holds.
     */
    private boolean mIsInTouch = false;
    /**
     * Built at construction but started only in setScrollType. Nothing scrolls until setData gets
     * a model with a non-null attr and an animation value other than 2.
     */
    AWTimerTools.AWTimer mTimer = AWTimerTools.infinite(new Runnable() {
        @Override
        public void run() {
            if (!mIsInTouch) {
                // Slowly rolling
                mRV.scrollBy(3, 0);
            }
        }
    }, 16);

    /**
     * The RecyclerView is stored first because init attaches the adapter and layout manager to it.
     */
    public AWScrollingViewManager(Activity activity, RecyclerView scrollingRV) {
        mRV = scrollingRV;

        init(activity);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Activity activity) {
        context = activity;
        // Images get a center crop and then 8 dp rounded corners. The WebP transform applies the
        // same pair to animated WebP drawables so they match still images.
        MultiTransformation<Bitmap> transCenterCropAndRoundRadius = new MultiTransformation<>(new CenterCrop()
                , new RoundedCorners(AWDeviceUtils.dip2px(activity,8)));
        @SuppressLint("CheckResult") RequestOptions optionsCenterCropAndRoundRadius = new RequestOptions()
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transCenterCropAndRoundRadius))
                .optionalTransform(transCenterCropAndRoundRadius);
        mBannerAdapter = new BannerAdapter(activity, mDataList, optionsCenterCropAndRoundRadius);
        // Everything that attaches to the list is skipped when no RecyclerView was given.
        if (mRV != null) {
            mRV.setAdapter(mBannerAdapter);
            mLayoutManager.setSkipLayout(false);
            mRV.setLayoutManager(mLayoutManager);
            // DOWN and MOVE mark the list as touched and stop parent views from intercepting the
            // gesture. UP, CANCEL and any other action clear both. Returning false leaves the
            // event to the RecyclerView's own dragging.
            mRV.setOnTouchListener((View v, MotionEvent event) -> {

                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    mIsInTouch = true;
                    mRV.requestDisallowInterceptTouchEvent(true);
                } else {
                    mIsInTouch = false;
                    mRV.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            });
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<AWScrollingItemModel> list, AWBaseComponentModel scrollingModel) {
        // Clearing and refilling in place keeps the adapter pointing at the same list.
        mDataList.clear();
        mDataList.addAll(list);

        // With a null model or attr, the earlier timer state and touch listener stay as they were.
        setScrollType(scrollingModel);

        // The adapter keeps this model to style each name while binding.
        mBannerAdapter.setScrollingModel(scrollingModel);
        mBannerAdapter.notifyDataSetChanged();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setScrollType(AWBaseComponentModel scrollingModel) {
        if (scrollingModel == null || scrollingModel.attr == null) return;

        // Mode 1: a listener that consumes every touch replaces the one from init. The user cannot
        // drag and mIsInTouch is never set, so the timer scrolls nonstop. Mode 2: no auto scroll,
        // only manual dragging. Any other value: auto scroll that pauses while touched. The mode-1
        // listener stays in place after a later call with another mode.
        if (scrollingModel.attr.animation == 1) {
            mRV.setOnTouchListener((View v, MotionEvent event) -> true);
            mTimer.start();
        } else if (scrollingModel.attr.animation == 2){
            cancelTimer();
        }else {
            mTimer.start();
        }

    }

    private static class ImageHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public TextView mNameTV;
        public FrameLayout mVideoLayout;
        public View mGradientView;
        public ProgressBar mLoading;
        /**
         * Adapter position recorded at bind time. Attach and replay read the model through it.
         */
        public int position;

        public ImageHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.bgIv);
            mNameTV = itemView.findViewById(R.id.nameTV);
            mVideoLayout = itemView.findViewById(R.id.videoLayout);
            mLoading = itemView.findViewById(R.id.loading);
            mGradientView = itemView.findViewById(R.id.gradientView);
        }
    }

    private static class BannerAdapter extends RecyclerView.Adapter<ImageHolder> {
        /**
         * Held weakly so the adapter does not keep the activity alive. Once it is gone, Glide uses
         * the item view's context instead.
         */
        private final WeakReference<Activity> actWr;
        private final RequestOptions requestOptions;
        private ArrayList<AWScrollingItemModel> contents = new ArrayList<>();
        private AWBaseComponentModel scrollingModel;
        /**
         * Filled on the first getVideoCacheProxy call and reused afterwards.
         */
        private HttpProxyCacheServer videoCacheProxy;


        public BannerAdapter(Activity activity, ArrayList<AWScrollingItemModel> contents, RequestOptions requestOptions) {
            this.actWr = new WeakReference<>(activity);
            this.requestOptions = requestOptions;
            this.contents = contents;
        }

        /**
         * Returns null for a position outside the list instead of throwing.
         */
        public AWScrollingItemModel getContent(int position) {
            if (position >= 0 && position < contents.size()) {
                return contents.get(position);
            }
            return null;
        }

        public void setScrollingModel(AWBaseComponentModel scrollingModel) {
            this.scrollingModel = scrollingModel;
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scrolling, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            // Stored for onViewAttachedToWindow, which receives only the holder.
            holder.position = position;

            // The overlay runs from fully transparent at the top to half-opaque black at the
            // bottom (alpha 127 of 255). It has the same 8 dp corners as the image.
            GradientDrawable gradientDrawable=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {Color.argb(0, 0, 0, 0), Color.argb(127, 0, 0, 0)});
            gradientDrawable.setCornerRadius(AWDeviceUtils.dip2px(holder.itemView.getContext(),8));
            holder.mGradientView.setBackgroundDrawable(gradientDrawable);

            AWScrollingItemModel model = contents.get(position);
            RequestManager glideRM;
            if (actWr != null && actWr.get() != null) {
                glideRM = Glide.with(actWr.get());
            } else {
                glideRM = Glide.with(holder.itemView.getContext());
            }
            glideRM.load(model.imgUrl).apply(requestOptions).into(holder.mImageView);

            // Skipped for an empty name, so the TextView keeps whatever text it had from an
            // earlier binding.
            if (!model.name.isEmpty()) {
                holder.mNameTV.setText(model.name);
            }

            // The shared component model gets this row's name before it styles the TextView, so
            // its text field ends up holding the last bound row's name.
            if (scrollingModel != null) {
                scrollingModel.text = model.name;
                scrollingModel.setDataToTextView(holder.mNameTV);
            }

        }

        @Override
        public void onViewAttachedToWindow(@NonNull ImageHolder holder) {
            super.onViewAttachedToWindow(holder);

            // Runs each time a row enters the window. A row scrolled back in gets a new VideoView,
            // because detach removed the old one.
            int position = holder.position;
            AWScrollingItemModel model = contents.get(position);
            playVideo(holder, model);
        }

        public void playVideo(ImageHolder holder, AWScrollingItemModel model) {
            if (!TextUtils.isEmpty(model.videoUrl)) {
                //View can be reused by RecyclerView, so the VideoView needs to be removed first, and a new VideoView must be added.
                removeVideoView(holder);

                holder.mVideoLayout.setVisibility(View.VISIBLE);


                HttpProxyCacheServer proxy = getVideoCacheProxy(holder.itemView.getContext());
                String proxyUrl = proxy.getProxyUrl(model.videoUrl);
                //The video is not available offline, display picture
                if (proxyUrl.contains("127.0.0.1")) {
                    holder.mLoading.setVisibility(View.VISIBLE);
                    holder.mImageView.setVisibility(View.VISIBLE);
                } else {
                    // For any other proxy URL the spinner and the still image are hidden, so only
                    // the video shows.
                    holder.mLoading.setVisibility(View.GONE);
                    holder.mImageView.setVisibility(View.GONE);
                }
                // A fresh VideoView for each play. removeVideoView and replayVideo both look at
                // child 0, which is where this view lands after the removal above.
                VideoView videoView = new VideoView(holder.itemView.getContext());
                holder.mVideoLayout.addView(videoView);
                videoView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.transparent));

                videoView.setVideoPath(proxyUrl);
                videoView.start();
                // Sound is muted once the player is prepared, and again on each completion.
                videoView.setOnPreparedListener(mp -> {
                    //Setting to play no sound
                    mp.setVolume(0, 0);
                });
                // Set video playback complete listener
                videoView.setOnCompletionListener(mp -> {
                    // Loops by hand: on completion the same proxy URL is set again and playback
                    // restarts.
                    mp.setVolume(0, 0);
                    videoView.setVideoPath(proxyUrl);
                    videoView.start();
                });

            } else {
                // With no video URL, only the image is shown.
                holder.mVideoLayout.setVisibility(View.GONE);
                holder.mLoading.setVisibility(View.GONE);
                holder.mImageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ImageHolder holder) {
            super.onViewDetachedFromWindow(holder);
            removeVideoView(holder);
        }

        private void removeVideoView(@NonNull ImageHolder holder) {
            // Only child 0 is handled, and it is cast to VideoView. Playback is stopped before the
            // view leaves the layout.
            if (holder.mVideoLayout.getChildAt(0) != null) {
                VideoView videoView = (VideoView) holder.mVideoLayout.getChildAt(0);
                videoView.pause();
                videoView.stopPlayback();
                videoView.destroyDrawingCache();
                holder.mVideoLayout.removeView(videoView);
            }
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        //Lazily obtains the shared proxy from AWVideoManager.
        public HttpProxyCacheServer getVideoCacheProxy(Context context) {
            // The context is used only on the first call. Later calls return the same proxy
            // whatever context is passed.
            if (videoCacheProxy == null) {
                videoCacheProxy = AWVideoManager.getInstance(context).getProxy();
            }
            return videoCacheProxy;
        }
    }

    /**
     * Restarts the video in every visible row. The loop layout can wrap, so when last is before
     * first the range runs from first to the end and then from 0 to last; when they are equal,
     * the one visible row is restarted.
     */
    public void notifyVisibleItem() {
        int fir = mLayoutManager.findFirstVisiblePosition(mRV);
        int last = mLayoutManager.findLastVisiblePosition(mRV);

        // Example with 5 items: first 1, last 3 restarts 1, 2, 3. First 3, last 1 (wrapped)
        // restarts 3, 4, then 0, 1.
        if (last >= fir) {
            for (int i = fir; i <= last; i++) {
                replayVideo(i);
            }
        } else {
            // last item -> (find for start)
            for (int i = fir; i < mDataList.size(); i++) {
                replayVideo(i);
            }
            // start -> current
            for (int i = 0; i <= last; i++) {
                replayVideo(i);
            }
        }
    }

    private void replayVideo(int position) {
        // Returns null for positions without a laid-out holder, and the instanceof check then
        // skips them.
        RecyclerView.ViewHolder viewHolder = mRV.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof ImageHolder) {
            ImageHolder holder = ((ImageHolder) viewHolder);
            // The model is taken by the position stored at bind time, not by the position
            // argument.
            AWScrollingItemModel model = mDataList.get(holder.position);
            // Only rows that already hold a VideoView are restarted. Rows without a video are left
            // alone.
            if (holder.mVideoLayout != null && holder.mVideoLayout.getChildAt(0) != null && holder.mVideoLayout.getChildAt(0) instanceof VideoView) {
                VideoView videoView = (VideoView) holder.mVideoLayout.getChildAt(0);
                HttpProxyCacheServer proxy = mBannerAdapter.getVideoCacheProxy(holder.itemView.getContext());
                String proxyUrl = proxy.getProxyUrl(model.videoUrl);
                // Setting the path again and then starting replays the video from the beginning.
                videoView.setVideoPath(proxyUrl);
                videoView.start();
            }
        }
    }

    /**
     * Lets outside code pause or resume the auto scroll in the same way the touch listener from
     * init does.
     */
    public void setIsInTouch(boolean mIsInTouch) {
        this.mIsInTouch = mIsInTouch;
    }

    /**
     * Used by mode 2 and by destroy to stop the auto-scroll ticks.
     */
    public void cancelTimer() {
        this.mTimer.cancel();
    }

    public void destroy() {
        cancelTimer();
    }
}
