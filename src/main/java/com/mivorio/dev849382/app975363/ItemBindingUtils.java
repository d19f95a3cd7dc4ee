package com.mivorio.dev849382.app975363;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** Makes a dashboard item's binding and puts an item's data into it. */
public interface ItemBindingUtils {
	ViewDataBinding inflate(LayoutInflater inflater, ViewGroup parent, String aspectRatio);

	void bind(ViewDataBinding binding, String title);
}
