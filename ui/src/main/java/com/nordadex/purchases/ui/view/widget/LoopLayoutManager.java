/*
 * Lays adapter items out in one horizontal row that wraps around, so scrolling never reaches an
 * end. onLayoutChildren places items once, from selectPosition rightward, wrapping past the last
 * index to 0 until the width is filled; later passes are skipped until setSkipLayout(false). Each
 * scroll step recycles children that would leave the screen, adds wrapped neighbours at the edges,
 * then shifts every child. The nested LoopPagerSnapHelper snaps to one item, wraps its fling
 * targets into range and reports each new page to a listener while tracking its own selected
 * position.
 */
package com.nordadex.purchases.ui.view.widget;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class LoopLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    private OnLayoutChildrenListener onLayoutChildrenListener;

    /**
     * Set once a layout pass has run; every later onLayoutChildren returns before touching
     * children until setSkipLayout(false) clears it.
     */
    private boolean isSkipLayout;

    public interface OnLayoutChildrenListener {
        void onLayoutChildren();
    }

    public void setOnLayoutChildrenListener(OnLayoutChildrenListener onLayoutChildrenListener) {
        this.onLayoutChildrenListener = onLayoutChildrenListener;
    }

    /**
     * Adapter position drawn at the left padding edge on the next full layout; it is not linked to
     * the snap helper's field of the same name.
     */
    private int selectPosition = 0;

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        if (isSkipLayout) {
            return;
        }
        // Set before the listener runs, so any layout the listener requests returns early.
        isSkipLayout = true;

        if (onLayoutChildrenListener != null)
            onLayoutChildrenListener.onLayoutChildren();

        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            return;
        }
        int itemLeft = getPaddingLeft();
        // The loop ends only through the width check, and an index past the last wraps to 0. With
        // 5 items 400 px wide, selectPosition 3 and width 1000, positions 3, 4 and 0 land at 0,
        // 400 and 800; itemLeft then reaches 1200 and the loop ends.
        for (int i = selectPosition; i < getItemCount() || i >= 0; i++) {
            if (i >= getItemCount() || i < 0) {
                i = 0;
            }
            final View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            final int w = getDecoratedMeasuredWidth(view);
            final int h = getDecoratedMeasuredHeight(view);
            layoutDecoratedWithMargins(view, itemLeft, 0, itemLeft + w, h);
            itemLeft += w;
            if (itemLeft > getWidth())
                break;
        }
    }

    @Nullable
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }

        // Direction comes only from comparing with the first child's adapter position, not from
        // the shorter way round: with child 0 showing position 3, target 0 gives -1 (leftward) and
        // target 4 gives 1.
        final int firstChildPos = getPosition(getChildAt(0));
        final int direction = targetPosition < firstChildPos ? -1 : 1;
        return new PointF(direction, 0);
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        RecyclerView.SmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Nullable
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return LoopLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    // Milliseconds per pixel; at density 2 this is 0.25 ms, so 1000 px take about
                    // 250 ms.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 0.5f / displayMetrics.density;
                    }
                };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    public void setSkipLayout(boolean skipLayout) {
        isSkipLayout = skipLayout;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0)
            return dx;
        // Recycling and filling both test positions as they will be after the shift, and the
        // offset comes last so both measure from the current layout. The full dx is always
        // returned, so the list never reports hitting an edge.
        recyclerViews(dx, recycler); // 回收越界的子视图
        fill(dx, recycler); // 填充移动后空出的位置, 防止出现空白区
        offsetChildrenHorizontal(dx * -1); // 将所有屏幕上的 Item View 滚动 dx 距离
        return dx;
    }

    public void fill(int dx, RecyclerView.Recycler recycler) {
        // Appends while the last child's right edge, after the shift, would sit within the width:
        // width 1000, right 1100 and dx 150 give 950, so one more view is added. After the last
        // index it continues at 0.
        if (dx > 0) { // 说明 recyclerview 是向左滚动了
            View view = null;
            while (true) {
                view = getChildAt(getChildCount() - 1); // 获取最后一个 ItemView
                if (view == null) {
                    return;
                }
                if (view.getRight() - dx > getWidth()) // 假设距离屏幕右边的距离大于 dx, 就判断为还不需要填充符合.
                    return;
                final int layoutPos = getPosition(view);

                // 从屏幕上显示的最后一个 ItemView 的下一个 ItmeView 往右拼接.
                View scrap = null;
                if (layoutPos == getItemCount() - 1) { // 越界了
                    scrap = recycler.getViewForPosition(0); // 从 index = 0 开始, 保证无线滚动.
                } else
                    scrap = recycler.getViewForPosition(layoutPos + 1);

                // 将 viewd 添加进 recyclerview 并且计算它在列表中的位置.
                addView(scrap);
                measureChildWithMargins(scrap, 0, 0);
                final int viewWidth = getDecoratedMeasuredWidth(scrap);
                final int viewHeight = getDecoratedMeasuredHeight(scrap);

                // 摆放 scrap 在屏幕上的位置, 紧接着最后一个 ItemView 的右边
                layoutDecoratedWithMargins(scrap, view.getRight(), 0, view.getRight() + viewWidth, viewHeight);
            }
        }

        if (dx < 0) {
            View view = null;
            while (true) {
                view = getChildAt(0); // 获取第一个 Item View
                if (view == null) {
                    return;
                }
                // Prepends while the first child's left edge after the shift is not negative: left
                // -100 with dx -150 gives 50, so one view goes before it. Before index 0 it
                // continues at the last index.
                if (view.getLeft() - dx < 0) {
                    return;
                }
                final int layoutPos = getPosition(view);

                // 从屏幕上显示的第一个 ItmeView 的上一个 ItmeView 往左拼接.
                View scrap = null;
                if (layoutPos <= 0) {
                    scrap = recycler.getViewForPosition(getItemCount() - 1);
                } else
                    scrap = recycler.getViewForPosition(layoutPos - 1);
                // scrap 是越界位置的 ItemView， 由 getViewForPosition 获取， 这个方法会自动检查 Recycler 里面的有效缓存
                addView(scrap, 0);
                measureChildWithMargins(scrap, 0, 0); // 这一步让 view 计算好带有 ItemDecorator 的边距.
                final int viewWidth = getDecoratedMeasuredWidth(scrap);
                final int viewHeight = getDecoratedMeasuredHeight(scrap);
                layoutDecoratedWithMargins(scrap, view.getLeft() - viewWidth, 0, view.getLeft(), viewHeight);
            }
        }
    }

    public void recyclerViews(int dx, RecyclerView.Recycler recycler) {
        if (dx == 0) {
            return;
        }
        // Walks the attached children from the last one back, so removing a child shifts no
        // child that is still to be checked.
        for (int index = getChildCount() - 1; index >= 0; index--) { // 遍历寻找越界的 ItemView
            View child = getChildAt(index);
            if (child == null) {
                continue;
            }
            // A child is dropped only once it would be wholly off screen: right 100 with dx 150
            // gives -50, so it is recycled, while right 200 stays.
            if (dx > 0) {
                if (child.getRight() - dx < 0) { // 说明 View 的右边已经不在屏幕的左边了, 也就是越界了.
                    // 将越界的 ItemView 回收至缓存中.
                    removeAndRecycleViewAt(index, recycler); // 回收越界的子 View
                }
            } else {
                if (child.getLeft() - dx > getWidth()) { // 说明 View 的左边已经不在屏幕的右边了
                    removeAndRecycleViewAt(index, recycler); // 回收越界的子 View
                }
            }
        }
    }

    /**
     * Takes child index 0 of the RecyclerView, which fill keeps leftmost; an empty list gives 0,
     * the same value as position 0.
     */
    public int findFirstVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() > 0) {
            View firstVisibleView = recyclerView.getChildAt(0);
            return recyclerView.getChildLayoutPosition(firstVisibleView);
        } else {
            return 0;
        }
    }

    public int findLastVisiblePosition(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() > 0) {
            View lastVisibleView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            return recyclerView.getChildLayoutPosition(lastVisibleView);
        } else {
            return 0;
        }
    }

    public static class LoopPagerSnapHelper extends PagerSnapHelper {

        private LoopLayoutManager loopLayoutManager;

        private RecyclerView targetRecyclerView;

        public LoopPagerSnapHelper(LoopLayoutManager loopLayoutManager) {
            this.loopLayoutManager = loopLayoutManager;
        }

        private int selectPosition = 0;

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        /**
         * With 5 items, a fling target of 5 becomes 0 and -1 becomes 4. A target equal to the
         * current selection falls back to PagerSnapHelper's handling. Otherwise the listener is
         * told before selectPosition changes, so getSelectPosition still returns the old page
         * inside the callback.
         */
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            int targetPos = findTargetSnapPosition(loopLayoutManager, velocityX, velocityY);

            if (targetPos >= loopLayoutManager.getItemCount()) {
                targetPos = 0;
            } else if (targetPos < 0) {
                targetPos = loopLayoutManager.getItemCount() - 1;
            }

            if (targetPos == selectPosition) {
                return super.onFling(velocityX, velocityY);
            }

            if (onLoopPageListener != null) {
                onLoopPageListener.onNextPage(targetPos);
            }
            selectPosition = targetPos;
            if (targetPos == RecyclerView.NO_POSITION) {
                return false;
            }

            // The scroller from PagerSnapHelper takes its direction from this layout manager's
            // computeScrollVectorForPosition.
            final RecyclerView.SmoothScroller smoothScroller = createScroller(loopLayoutManager);
            smoothScroller.setTargetPosition(targetPos);
            loopLayoutManager.startSmoothScroll(smoothScroller);

            return true;
        }

        private onLoopPageListener onLoopPageListener;

        public void setOnLoopPageListener(LoopPagerSnapHelper.onLoopPageListener onLoopPageListener) {
            this.onLoopPageListener = onLoopPageListener;
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        public interface onLoopPageListener {
            void onNextPage(int position);
        }

        /**
         * Acts only on a position whose view is attached, and needs attachToRecyclerView with a
         * non-null view first, since it scrolls targetRecyclerView.
         */
        public void scrollToPosition(int position) {
            View view = loopLayoutManager.findViewByPosition(position);
            if (view == null) {
                return;
            }
            int[] snapDistance = calculateDistanceToFinalSnap(loopLayoutManager, view);
            if (snapDistance != null && (snapDistance[0] != 0 || snapDistance[1] != 0)) { // 有偏离最终 Item 的误差
                targetRecyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]); // 滚动到视图中
            }
        }

        /**
         * A null recyclerView detaches through super; each non-null call adds another scroll
         * listener.
         */
        @Override
        public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
            targetRecyclerView = recyclerView;
            if (targetRecyclerView != null) targetRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                boolean mScrolled = false;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (targetRecyclerView != null) {
                        // mScrolled lets the idle check run only after real movement, not on state
                        // changes with no scrolled callback in between.
                        if (mScrolled && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            mScrolled = false;

                            // 1,每次滚动静止时,先获取 LayoutManager
                            RecyclerView.LayoutManager layoutManager = targetRecyclerView.getLayoutManager();
                            if (layoutManager == null) {
                                return;
                            }

                            //2,调用SnapHelper类本身方法
                            View snapView = findSnapView(layoutManager);
                            if (snapView == null) {
                                return;
                            }

                            //3,计算最终要滚动到这个View上面,需要偏移的距离
                            int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
                            if (snapDistance[0] != 0 || snapDistance[1] != 0) {
                                // The remaining snap offset is passed where findTargetSnapPosition
                                // expects fling velocities, and the result is wrapped as in
                                // onFling. Unlike onFling, the listener is told even when the
                                // position is unchanged.
                                int targetPos = findTargetSnapPosition(loopLayoutManager, snapDistance[0], snapDistance[1]);

                                if (targetPos >= loopLayoutManager.getItemCount()) {
                                    targetPos = 0;
                                } else if (targetPos < 0) {
                                    targetPos = loopLayoutManager.getItemCount() - 1;
                                }

                                if (onLoopPageListener != null) {
                                    onLoopPageListener.onNextPage(targetPos);
                                }
                                selectPosition = targetPos;
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    mScrolled = true;
                }
            });
            // PagerSnapHelper's own attach then registers its fling and scroll handling on the
            // same view, after this extra listener.
            super.attachToRecyclerView(recyclerView);
        }
    }

}
