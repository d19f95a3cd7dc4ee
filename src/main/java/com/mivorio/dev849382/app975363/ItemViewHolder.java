/*
 * Pairs the root view that RecyclerView recycles with the binding it came from, so bind can refill
 * that view.
 */
package com.mivorio.dev849382.app975363;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/** A dashboard item's view with its binding. */
public class ItemViewHolder extends RecyclerView.ViewHolder {
	public final ViewDataBinding binding;

	public ItemViewHolder(ViewDataBinding binding) {
		super(binding.getRoot());
		this.binding = binding;
	}
}
