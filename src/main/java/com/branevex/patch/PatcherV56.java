/*
 * Patch whose apply() is empty, so running it changes nothing.
 */
package com.branevex.patch;

public class PatcherV56 extends BasePatcher {

	public static final String TAG = "PatcherV56";

	@Override
	public void apply() {
	}

}
