package com.branevex.fragments;

/** Marks a screen that a fragment may talk to; nothing is asked of it yet. */
public interface FragmentInteractionListener {
}
