/*
 * Adapter for the dashboard grid. It reads class names and titles once at construction, inflates
 * and binds each item through the provider's ItemBindingUtils, and forwards each click with its
 * holder.
 */
package com.mivorio.dev849382.app975363;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One item per class name of the dashboard, titled from R.array.activity_000_titles; a click is
 * handed to the ItemClickListener.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {
	private final BindingProvider bindingProvider;
	private final ItemClickListener clickListener;
	private final String aspectRatio;
	private final String[] classNames;
	private final String[] titles;

	/**
	 * T must be both a DashboardActivity and a BindingProvider, so one object supplies the class
	 * names, the resources and the bindings.
	 */
	public <T extends DashboardActivity & BindingProvider> DashboardAdapter(T activity, ItemClickListener clickListener, String aspectRatio) {
		this.bindingProvider = activity;
		this.clickListener = clickListener;
		this.aspectRatio = aspectRatio;
		this.classNames = activity.getClassNamesArray(activity);
		// Both arrays are read only here, so later changes to either are not seen.
		this.titles = activity.getResources().getStringArray(R.array.activity_000_titles);
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every item view is inflated with the same aspectRatio.
		final ItemViewHolder holder = new ItemViewHolder(
				bindingProvider.getItemBindingUtils().inflate(LayoutInflater.from(parent.getContext()), parent, aspectRatio));
		// The holder is passed rather than a position, so the listener can still read its current
		// position after the view is recycled.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.onItemClick(view, holder);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// Past the end of titles the class name is shown: with 3 titles and 5 class names,
		// positions 3 and 4 show class names.
		bindingProvider.getItemBindingUtils().bind(holder.binding, position < titles.length ? titles[position] : classNames[position]);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the item id.
		return position;
	}

	@Override
	public int getItemCount() {
		// The count follows classNames, not titles.
		return classNames.length;
	}
}
