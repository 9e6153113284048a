package com.telvetec.childwatch;

/**
 * The app's own checked exception.
 */
public class AppException extends Exception {
}
