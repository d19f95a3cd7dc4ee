package com.bumptech.glide;

import com.bumptech.glide.load.a_2;

/** Stand-in for the obfuscated name of Glide 3's GlideBuilder: g is its decode format. */
public class f_2 {
	public a_2 g;
}
