package com.telvetec.childwatch;

/**
 * The app's own checked exception.
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
