package com.telvetec.childwatch.eventbus;

/**
 * Posted by MobileClient when the platform refuses the connection.
 */
public class UnCrashExceptionEvent {
}
