/*
 * Base activity for dashboard screens: subclasses supply the adapter and layout settings through
 * abstract getters. onCreate then wires a RecyclerView with a ColumnGridLayoutManager whose column
 * count comes from getLayoutColumns.
 */
package com.mivorio.dev849382.app975363;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * A dashboard: a grid of the screens named by getClassNamesArray, built by the adapter that
 * createAdapter gives.
 */
public abstract class DashboardActivity extends MivorioActivity {
	/** Shared element transitions exist from Lollipop on. */
	protected boolean useSharedElements = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	/**
	 * Called once in each onCreate, so a recreated activity gets a fresh adapter.
	 */
	protected abstract DashboardAdapter createAdapter();

	/**
	 * Takes a Context so implementations can read resources; DashboardAdapter passes the activity
	 * itself and makes one grid item per returned name.
	 */
	public abstract String[] getClassNamesArray(Context context);

	protected abstract int getBackgroundImageDrawableId();

	protected abstract boolean getBackgroundImageEnabled();

	protected abstract float getDecorationSize();

	protected abstract int getDecorationType();

	protected abstract int getLayoutColumns();

	protected abstract boolean getLayoutMatchNaturalSpanSize();

	protected abstract float getLayoutMaxSpanSize();

	protected abstract int getLayoutMaxSpansLandscape();

	protected abstract int getLayoutMaxSpansPortrait();

	protected abstract float getLayoutMinSpanSize();

	protected abstract int getLayoutMinSpans();

	protected abstract int getLayoutStyle();

	protected abstract boolean getShowAdsOnDashboard();

	protected abstract boolean isHiddenActivity();

	protected abstract boolean isRootDashboard();

	protected abstract boolean isShareActionEnabled();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById below finds the recycler only if a layout holding R.id.recycler is already
		// set by this point, since this method sets none itself.
		super.onCreate(savedInstanceState);
		RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
		// The column count is read once here; a later change to getLayoutColumns takes effect only
		// when the activity is created again.
		recycler.setLayoutManager(new ColumnGridLayoutManager(this, getLayoutColumns()));
		recycler.setAdapter(createAdapter());
	}
}
