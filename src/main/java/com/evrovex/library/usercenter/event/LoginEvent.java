package com.evrovex.library.usercenter.event;

/**
 * Posted after the stored account changed (login, or an edit of the profile): listeners reload it
 * from AccountUtils.
 */
public class LoginEvent {
}
