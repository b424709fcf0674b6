/*
 * Patch whose apply() is empty, so running it changes nothing.
 */
package com.branevex.patch;

public class PatcherV59 extends BasePatcher {

	public static final String TAG = "PatcherV59";

	@Override
	public void apply() {
	}

}
