package com.telvetec.childwatch.eventbus;

/**
 * Posted when an SOS chat row is tapped: the home map shows the watch.
 */
public class SOSClickEvent {
}
