package com.telvetec.childwatch.eventbus;

/**
 * Posted when a chat background was chosen.
 */
public class ChatBgSetEvent {
}
