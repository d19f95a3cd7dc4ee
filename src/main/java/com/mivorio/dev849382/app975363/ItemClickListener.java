package com.mivorio.dev849382.app975363;

import android.view.View;

/** Told of a click on a dashboard item. */
public interface ItemClickListener {
	void onItemClick(View view, ItemViewHolder viewHolder);
}
