package com.telvetec.childwatch.eventbus;

/**
 * Posted when the phone's SIM card has changed.
 */
public class SwitchSIMEvent {
}
