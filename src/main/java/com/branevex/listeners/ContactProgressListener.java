package com.branevex.listeners;

/**
 * Told how far the contact import has got: once per phone row read, once when all rows are read,
 * and once when the contacts are saved.
 */
public interface ContactProgressListener {

    void onProgress(int position, int total);

    void onContactsRead();

    void onContactsSaved();
}
