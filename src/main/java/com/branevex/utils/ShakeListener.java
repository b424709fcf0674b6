package com.branevex.utils;

/**
 * Told when the phone is shaken.
 */
public interface ShakeListener {

    void onShake();
}
