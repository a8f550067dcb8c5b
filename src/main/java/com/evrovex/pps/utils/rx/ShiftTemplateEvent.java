package com.evrovex.pps.utils.rx;

/**
 * A template moved to another album; album lists reload.
 */
public class ShiftTemplateEvent {
}
