package com.mivorio.dev849382.app975363;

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
