/*
 * Grid layout manager that, on large screens, picks the column count whose column width comes
 * nearest to the screen width divided by the configured span count. It recomputes when attached to
 * a RecyclerView; if the view has no width yet, a one-shot global layout listener retries after
 * layout. The attached view is held weakly and cleared on detach, and setSpanCount keeps the last
 * applied count in a field that the next computation starts from.
 */
package com.mivorio.dev849382.app975363;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected WeakReference<RecyclerView> recyclerViewRef;
    /**
     * Last value passed to setSpanCount, used as the starting point of each recompute.
     */
    protected int spanCount;

    /**
     * Runs once after the next layout pass, then applies a span count computed from the
     * now-measured width; if the width is still 0, computeSpanCount registers a fresh updater.
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            View view = recyclerView;

            // Remove the listener so it only fires once.
            if (Build.VERSION.SDK_INT < 16) {
                ViewTreeObserver
                        .OnGlobalLayoutListener
                        onGlobalLayoutListener = this;

                // Deprecated but necessary for compatibility with OS versions < 16.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
            }
            else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager)
                    recyclerView.getLayoutManager())
                    .setSpanCount(computeSpanCount(spanCount));
        }
    }

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Returns the given count unchanged when no view is attached, when the view has not been laid
     * out yet, or when the screen is not large.
     */
    protected final int computeSpanCount(int spanCount) {
        int newSpanCount = spanCount;
        RecyclerView recyclerView = recyclerViewRef.get();

        if (recyclerView == null) {
            return newSpanCount;
        }

        if (recyclerView.getWidth() == 0) {
            // The RecyclerView hasn't been laid out yet so we don't have
            // its proper width. Schedule a layout listener to get the width
            // then reset the span count. Until it fires, the span count
            // stays as given.
            recyclerView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ColumnGridLayoutManager.SpanCountUpdater(recyclerView));
        }
        else {
            Context context = recyclerView.getContext();

            if (ThemeUtils.isLargeScreen(context)) {
                int rvWidth = recyclerView.getWidth();
                // Target column width, taken from the full screen width rather than the view's
                // width.
                int screenHalfWidth = ThemeUtils.getScreenWidth(context) / spanCount;
                int span;
                int step = 0;
                int prevDiff = Integer.MAX_VALUE;
                int diff;
                int minDiff = Integer.MAX_VALUE;
                int minDiffSpan = spanCount;

                // Find the span count whose column width is closest
                // to the target column width.
                for (span = spanCount; step <= 8; span = spanCount + (++step)) {
                    // Tries spanCount up to spanCount + 8 and stops once the gap starts growing.
                    // Example: spanCount 2, screen 1600 px, view 2400 px, target 800: span 2 gives
                    // 1200 (gap 400), span 3 gives 800 (gap 0), span 4 gives 600 (gap 200, above
                    // 0), so the loop stops and 3 is chosen.
                    diff = Math.abs((rvWidth / span) - screenHalfWidth);
                    if (diff < minDiff) {
                        minDiff = diff;
                        minDiffSpan = span;
                    }
                    else if (diff > prevDiff) {
                        break;
                    }

                    prevDiff = diff;
                }

                newSpanCount = minDiffSpan;
            }
            else {
                int width = recyclerView.getWidth();
            }
        }

        return newSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Stored before computing, since computeSpanCount needs the view to measure its width.
        recyclerViewRef = new WeakReference<>(view);
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // After this, computeSpanCount returns its input unchanged until the next attach.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the field in step with every change, including the results that computeSpanCount
        // applies.
        this.spanCount = spanCount;
    }
}
