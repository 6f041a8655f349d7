/*
 * Checked exception thrown when a group id isn't found or the lookup fails.
 */
package com.cytaza.base;

public class GroupNotFoundException extends Exception {

    public GroupNotFoundException(String message) {
        super(message);
    }
}
