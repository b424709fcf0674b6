package com.branevex.passcodelock;

/**
 * Holds the app's one passcode lock. Screens ask it whether a passcode is set, set or clear it,
 * and lift the lock for a screen; the lock itself asks for the passcode when a screen resumes.
 */
public class PasscodeLockManager {

    private static PasscodeLockManager instance;

    private final PasscodeLock appLock = new PasscodeLock();

    private PasscodeLockManager() {
    }

    public static synchronized PasscodeLockManager getInstance() {
        if (instance == null) {
            instance = new PasscodeLockManager();
        }
        return instance;
    }

    public PasscodeLock getAppLock() {
        return appLock;
    }
}
