package com.evrovex.pps.utils.rx;

/**
 * The multi-picture flow is done; picture choosers close.
 */
public class MultiDiaryEvent {
}
