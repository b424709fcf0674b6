/*
 * Sets the "mv_open_logged" preference flag to true; if that fails, the error is logged and the
 * patch ends.
 */
package com.branevex.patch;

import android.util.Log;

import com.branevex.Utils;

public class PatcherV70 extends BasePatcher {

    public static final String TAG = "PatcherV70";
    
    @Override
    public void apply() {
        try {
            Utils.putBoolean(context, "mv_open_logged", true);
        } 
        catch (Exception e) {
            Log.e(TAG, "error running the PatcherV70", e);
            return;
        }
    }
}
