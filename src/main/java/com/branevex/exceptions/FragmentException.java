package com.branevex.exceptions;

/**
 * A fragment asked for something of its host that it cannot give: it is detached, or the host is
 * not the kind of screen the fragment needs.
 */
public class FragmentException extends Exception {

    public FragmentException(String message) {
        super(message);
    }
}
