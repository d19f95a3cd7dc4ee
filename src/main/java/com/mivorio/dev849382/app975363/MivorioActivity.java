package com.mivorio.dev849382.app975363;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: sets the content view through the setContentView() hook, makes the
 * layout's toolbar the action bar, and leads Up back to the root dashboard.
 */
public abstract class MivorioActivity extends AppCompatActivity {
	protected Toolbar toolbar;

	/**
	 * Tells whether a screen can be reached from its parent: the theme family is the app's and the
	 * screen is listed among its parent's class names.
	 */
	public static class ParentChecker {
		public boolean isReachable(MivorioActivity activity, String themeFamily) {
			return "material".equals(themeFamily)
					&& Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
		}
	}

	protected abstract void setContentView();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled()) {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null && isParentReachable()) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	/**
	 * Hands the toolbar's colour to the screen once it is created, so its controls can match it;
	 * -1 as the text colour lets the screen take the toolbar theme's.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Drawable background = toolbar != null ? toolbar.getBackground() : null;
		if (background instanceof ColorDrawable) {
			onToolbarSwatchReady(((ColorDrawable) background).getColor(), -1);
		}
	}

	/** The toolbar's colour (-1: none) and a text colour for it (-1: the toolbar theme's). */
	protected void onToolbarSwatchReady(int swatchColor, int textColor) {
	}

	/** For a screen that has inflated its menu with the given inflater: whether to show it. */
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMenu) {
		super.onCreateOptionsMenu(menu);
		return showMenu;
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	/** Called when a postponed ad load becomes due; screens then load their ad again. */
	public void onDelayedAdLoad() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			startActivity(Dashboard_000.createIntent(this));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
