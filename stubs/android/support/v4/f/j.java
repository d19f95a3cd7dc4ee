package android.support.v4.f;

import android.support.v4.util.Pair;

/** Stand-in for the obfuscated name of android.support.v4.util.Pair that the code calls. */
public class j<F, S> extends Pair<F, S> {
	public j(F first, S second) {
		super(first, second);
	}

	/** Pair.create. */
	public static <A, B> j<A, B> a(A first, B second) {
		return new j<>(first, second);
	}
}
