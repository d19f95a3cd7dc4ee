/*
 * Inflates the dashboard item layout without attaching it and fixes its title's width-to-height
 * ratio; bind later sets the title text on that same binding, casting it back to DashboardBinding.
 */
package com.mivorio.dev849382.app975363;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mivorio.dev849382.app975363.binding.DashboardBinding;

/** Items of the plain dashboard layout: a title in a tile of the given aspect ratio. */
public class DefaultItemBindingUtils implements ItemBindingUtils {
	@Override
	public ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent, String aspectRatio) {
		DashboardBinding binding = DashboardBinding.inflate(inflater, parent, false);
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.itemTitle.getLayoutParams();
		// This is set once per inflated view, so a recycled binding keeps its ratio and bind only
		// has to change the text.
		params.dimensionRatio = aspectRatio;
		return binding;
	}

	@Override
	public void bind(ViewDataBinding binding, String title) {
		((DashboardBinding) binding).itemTitle.setText(title);
	}
}
