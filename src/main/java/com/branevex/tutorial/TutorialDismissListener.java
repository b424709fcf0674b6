package com.branevex.tutorial;

/**
 * Told when a tutorial closes, by SKIP, FINISH or back.
 */
public interface TutorialDismissListener {

    void onTutorialDismissed();
}
