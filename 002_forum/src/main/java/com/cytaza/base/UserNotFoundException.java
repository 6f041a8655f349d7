/*
 * Checked exception thrown when a user id isn't found or the lookup fails.
 */
package com.cytaza.base;

public class UserNotFoundException extends Exception {

    public UserNotFoundException(String message) {
        super(message);
    }
}
