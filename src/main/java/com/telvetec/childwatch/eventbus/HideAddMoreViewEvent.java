package com.telvetec.childwatch.eventbus;

/**
 * Posted when the chat tab is left: the chat's "add more" panel and emoji pager close.
 */
public class HideAddMoreViewEvent {
}
