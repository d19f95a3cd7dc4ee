/*
 * Tests that the manifest's launcher activity is the dashboard, with the dashboard's title and one
 * recycler row per entry in the classes array. Clicking a row must start the activity named at
 * that row's position. launch() resolves and starts the activity, then idles the main looper so
 * that the rows are bound before the test looks for them. The loop then scrolls, finds, checks and
 * clicks rows at the start, middle and end of the list. A final click, made while the list is
 * being rebound, must start nothing.
 */
package com.mivorio.dev849382.app975363;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	/** Starts the activity that the manifest names for the launcher intent. */
	static Activity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		// Exactly one activity in this package must answer the launcher intent; if there are none
		// or several, the test stops here rather than picking one.
		assertEquals(1, found.size());
		Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// setClassName makes the intent explicit, so the built activity receives the intent the
		// launcher would send; setup() takes it through create, start and resume.
		Activity activity = Robolectric.buildActivity(type, intent.setClassName(found.get(0).activityInfo.packageName, type.getName())).setup().get();
		// Adapter binding posted during setup runs only once the paused main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showsEachScreenOfTheDashboardAndOpensTheOneClicked() throws Exception {
		Activity dashboard = launch();
		assertEquals(Dashboard_000.class, dashboard.getClass());
		assertEquals(dashboard.getString(R.string.Dashboard_000_activity_title), dashboard.getTitle().toString());

		String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
		String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		RecyclerView recycler = (RecyclerView) dashboard.findViewById(R.id.recycler);
		// 21 entries: the dashboard's own class list, which PlaylistManagerTest also walks to find
		// its 20 player screens.
		assertEquals(21, classes.length);
		assertEquals(classes.length, recycler.getAdapter().getItemCount());

		for (int position : new int[] {0, 5, 20}) {
			recycler.scrollToPosition(position);
			// Scrolling only requests a layout, so the looper is idled to bind the holder; without
			// it, findViewHolderForAdapterPosition can return null for rows not yet on screen.
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
			assertEquals(titles[position], ((TextView) holder.itemView.findViewById(R.id.item_title)).getText().toString());
			holder.itemView.performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own click.
			assertEquals(classes[position], shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}

		// A row clicked while the list is being rebound has no adapter position and opens nothing.
		RecyclerView.ViewHolder rebinding = recycler.findViewHolderForAdapterPosition(20);
		// The holder was fetched before the notify, and no layout runs before the click, so it is
		// still waiting to be rebound.
		recycler.getAdapter().notifyDataSetChanged();
		rebinding.itemView.performClick();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}
}
