/*
 * Patch whose apply() is empty, so running it changes nothing.
 */
package com.branevex.patch;

public class PatcherV57 extends BasePatcher {

	public static final String TAG = "PatcherV57";

	@Override
	public void apply() {
	}

}
