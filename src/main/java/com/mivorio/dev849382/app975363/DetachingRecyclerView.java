/*
 * A RecyclerView that drops its adapter whenever it leaves the window; the three constructors only
 * forward to RecyclerView's.
 */
package com.mivorio.dev849382.app975363;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing true makes RecyclerView remove and recycle its current item views while the
		// adapter is set to null.
		swapAdapter(null, true);
	}
}
