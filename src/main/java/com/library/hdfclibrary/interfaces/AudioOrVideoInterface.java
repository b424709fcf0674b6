/*
 * Callback that receives the raw switch response from AudioOrVideoServiceAsyncTask.
 */
package com.library.hdfclibrary.interfaces;

public interface AudioOrVideoInterface {
    public void onAudioOrVideoSwitched(String response_message);
}
