package com.evrovex.pps.utils.rx;

/**
 * The followed-theme tab was selected; its feed reloads.
 */
public class RefreshCareEvent {
}
