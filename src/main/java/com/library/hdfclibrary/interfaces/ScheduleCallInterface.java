/*
 * Single-method callback that delivers the scheduled-call response as a list of strings.
 */
package com.library.hdfclibrary.interfaces;

import java.util.ArrayList;

public interface ScheduleCallInterface {
    public void scheduleCallCompleted(ArrayList<String> scheduleCallResponseList);
}
