package com.branevex.exception;

/**
 * The server already holds an account for this email and the credentials given don't match it.
 */
public class UserAlreadyExistsException extends Exception {

    private final String email;

    public UserAlreadyExistsException(String email, String message) {
        super(message);
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
