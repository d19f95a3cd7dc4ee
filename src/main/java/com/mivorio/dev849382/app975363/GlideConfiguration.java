/*
 * Assigns PREFER_ARGB_8888 to field g of the builder passed to method a.
 */
package com.mivorio.dev849382.app975363;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
	@Override
	public final void a(f_2 builder) {
		builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
	}
}
