/*
 * Inflates the dashboard item layout and keeps typed references to its root and its title view, so
 * a caller inflates once per item and then sets text through itemTitle with no further look-ups.
 */
package com.mivorio.dev849382.app975363.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivorio.dev849382.app975363.R;

/** The binding of R.layout.dashboard_item, written as the binding compiler would generate it. */
public class DashboardBinding extends ViewDataBinding {
	public final ConstraintLayout itemRoot;
	public final TextView itemTitle;

	private DashboardBinding(ConstraintLayout root) {
		super(root);
		itemRoot = root;
		itemTitle = (TextView) root.findViewById(R.id.item_title);
	}

	public static DashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// The cast needs the layout's root element to be a ConstraintLayout.
		return new DashboardBinding((ConstraintLayout) inflater.inflate(R.layout.dashboard_item, parent, attachToParent));
	}
}
