package com.evrovex.pps.utils.rx;

/**
 * A theme was followed or unfollowed; the followed list reloads.
 */
public class ThemeCareEvent {
}
