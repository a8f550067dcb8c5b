package com.evrovex.pps.utils.rx;

/**
 * An album was deleted; album lists drop it.
 */
public class SpecialDeleteEvent {
}
