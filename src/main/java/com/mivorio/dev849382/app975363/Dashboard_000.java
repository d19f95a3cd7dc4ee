/*
 * Configures one dashboard screen by overriding DashboardActivity hooks with fixed values for grid
 * spans, item decoration, ads, toolbar, sharing and analytics, and turns item taps into
 * navigation. A tap enters through the ViewHolder overload, which hands the adapter position, item
 * id and binding to the four-argument onItemClick. That method maps the position into the
 * activity_000_classes string array, opens the named class through Navigator, then clears
 * DashboardState's pending-navigation fields. Item binding utils live in a static field, so every
 * instance shares one lazily built object.
 */
package com.mivorio.dev849382.app975363;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements ItemClickListener, BindingProvider {
	private static final boolean rootDashboard = true;
	private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();
	private static DefaultItemBindingUtils itemBindingUtils;
	private boolean transitionEnabled = true;
	private boolean adsEnabled = true;

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing instance in the task and finish the
	 * activities above it, instead of stacking a second dashboard.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback so it no
	 * longer points back at its view; a null view returns at once.
	 */
	private void unbindDrawables(View view) {
		if (view == null) {
			return;
		}

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0, l = viewGroup.getChildCount(); i < l; i += 1) {
				unbindDrawables(viewGroup.getChildAt(i));
			}
			// Children are removed only after the loop has visited them, since removing first
			// would make getChildCount return zero and skip the subtree.
			viewGroup.removeAllViews();
		}
	}

	@Override
	protected DashboardAdapter createAdapter() {
		return new DashboardAdapter(this, this, "16:9");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Dashboard_000_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}

	@Override
	protected int getBackgroundImageDrawableId() {
		return 0;
	}

	@Override
	protected boolean getBackgroundImageEnabled() {
		return false;
	}

	public com.mivorio.dev849382.app975363.binding.DashboardBinding getBinding(ViewDataBinding binding) {
		// Class.cast passes null through and throws ClassCastException for any binding that is not
		// a DashboardBinding.
		return com.mivorio.dev849382.app975363.binding.DashboardBinding.class.cast(binding);
	}

	@Override
	public String[] getClassNamesArray(Context context) {
		// Reads the same array as getParentClassNamesArray, but through the supplied context
		// rather than this activity's resources.
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected float getDecorationSize() {
		return 4.0f;
	}

	@Override
	protected int getDecorationType() {
		return 1;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	public Class<com.mivorio.dev849382.app975363.binding.DashboardBinding> getItemBindingClass() {
		return com.mivorio.dev849382.app975363.binding.DashboardBinding.class;
	}

	@Override
	public ItemBindingUtils getItemBindingUtils() {
		// Built on first request and kept in the static field, so later calls and other instances
		// get the same object.
		if (itemBindingUtils == null) {
			itemBindingUtils = new DefaultItemBindingUtils();
		}
		return itemBindingUtils;
	}

	@Override
	protected int getLayoutColumns() {
		return 4;
	}

	@Override
	protected boolean getLayoutMatchNaturalSpanSize() {
		return true;
	}

	@Override
	protected float getLayoutMaxSpanSize() {
		return 0.0f;
	}

	@Override
	protected int getLayoutMaxSpansLandscape() {
		return 5;
	}

	@Override
	protected int getLayoutMaxSpansPortrait() {
		return 4;
	}

	@Override
	protected float getLayoutMinSpanSize() {
		return 180.0f;
	}

	@Override
	protected int getLayoutMinSpans() {
		return 4;
	}

	@Override
	protected int getLayoutStyle() {
		return 0;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getShowAdsOnDashboard() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isHiddenActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// rootDashboard is true, so the left side is false, the && short-circuits, this always
		// returns false and themeChecker is never consulted.
		return (!isRootDashboard()) && themeChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isRootDashboard() {
		return rootDashboard;
	}

	@Override
	protected boolean isShareActionEnabled() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same string resource as getActivityTitleForAnalytics, so the toolbar and
		// analytics titles match.
		setToolbarTitle(R.string.Dashboard_000_activity_title);
	}

	/**
	 * Positions outside the class array (such as -1 for a row without an adapter position) are
	 * ignored, and the pending navigation state
	 * is left as it was.
	 */
	public void onItemClick(View view, int position, long id, ViewDataBinding binding) {
		getResources().getStringArray(R.array.activity_000_titles);

		final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		// With three class names, positions 0 to 2 navigate, while 3 or -1 fall through and do
		// nothing.
		if (position >= 0 && position < classNames.length) {
			final String className = classNames[position];

			if (useSharedElements) {
				// Reads the app_bar_layout attribute from the target class's theme to learn which
				// app bar layout it uses.
				final int activityLayout = ThemeUtils.getAttrResourceId(ThemeUtils.getActivityTheme(this, className), R.attr.app_bar_layout);
				boolean hasCollapsingToolbar;

				// Only the two collapsing app bar layouts count as collapsing toolbars; any other
				// layout id, including an unresolved one, gives false.
				switch (activityLayout) {
					case R.layout.collapsing_app_bar_no_image:
					case R.layout.collapsing_app_bar_with_image:
						hasCollapsingToolbar = true;
						break;
					default:
						hasCollapsingToolbar = false;
				}

				final com.mivorio.dev849382.app975363.binding.DashboardBinding dashboardBinding = (com.mivorio.dev849382.app975363.binding.DashboardBinding) binding;

				final ConstraintLayout itemView = dashboardBinding.itemRoot;

				if (itemView != null) {
					// The name is unique per item id, so item id 7 yields "item_root_7".
					ViewCompat.setTransitionName(itemView, "item_root_" + id);
				}

				final android.view.View statusBar = findViewById(android.R.id.statusBarBackground);
				final android.view.View navigationBar = findViewById(android.R.id.navigationBarBackground);

				final List<Pair<android.view.View, String>> pairs = new ArrayList<>(8);

				final TextView titleView = dashboardBinding.itemTitle;
				if (titleView != null) {
					final String titleTransitionName = "item_title_" + id;
					ViewCompat.setTransitionName(titleView, titleTransitionName);
					pairs.add(Pair.create(titleView, hasCollapsingToolbar ? "collapsing_toolbar" : "toolbar"));
				}

				pairs.add(Pair.create(statusBar, "android:status:background"));
				pairs.add(Pair.create(navigationBar, "android:navigation:background"));

				pairs.add(Pair.create(toolbar, "toolbar"));

				final Pair<android.view.View, String>[] pairsArray = new Pair[pairs.size()];
				pairs.toArray(pairsArray);

				Navigator.openActivity(this, classNames[position]);
			} else {
				Navigator.openActivity(this, classNames[position]);
			}

			// Reached only after Navigator.openActivity returns; if it throws, both fields keep
			// their old values.
			DashboardState.navigationPending = false;
			DashboardState.navigationRequest = 0;
		}
	}

	@Override
	public void onItemClick(View view, ItemViewHolder viewHolder) {
		// getAdapterPosition can be -1 when the holder is not bound to a current position, which
		// the range check in the other overload filters out.
		onItemClick(view, viewHolder.getAdapterPosition(), viewHolder.getItemId(), viewHolder.binding);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.material_dashboard_vertical_main);
	}
}
