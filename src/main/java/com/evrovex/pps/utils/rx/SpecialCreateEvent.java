package com.evrovex.pps.utils.rx;

/**
 * A new album was created; album lists reload.
 */
public class SpecialCreateEvent {
}
