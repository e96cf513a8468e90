package com.elnono.api;

import java.io.IOException;

/**
 * Represents an authentication/authorization error. For example, if the
 * credentials used to sign into Elnono are invalid.
 */
public class AuthException extends IOException {

    /**
     * Extends IOException, so any handler catching IOException also receives this.
     */
    public AuthException(String message) {
        super(message);
    }

}
