package com.bumptech.glide.load;

/** Stand-in for the obfuscated name of Glide 3's DecodeFormat. */
public enum a_2 {
	PREFER_ARGB_8888,
	PREFER_RGB_565
}
