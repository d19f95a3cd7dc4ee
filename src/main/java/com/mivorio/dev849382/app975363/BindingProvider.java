package com.mivorio.dev849382.app975363;

/** Gives the dashboard adapter what makes and fills its items' bindings. */
public interface BindingProvider {
	ItemBindingUtils getItemBindingUtils();
}
