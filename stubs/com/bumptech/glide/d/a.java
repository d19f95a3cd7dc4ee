package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

/**
 * Stand-in for the obfuscated name of Glide 3's GlideModule that GlideConfiguration implements
 * (Glide's real names differ): a module that sets options on the builder.
 */
public interface a {
	void a(f_2 builder);
}
