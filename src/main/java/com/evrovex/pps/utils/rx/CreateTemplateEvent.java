package com.evrovex.pps.utils.rx;

/**
 * A template was saved to an album; album lists reload.
 */
public class CreateTemplateEvent {
}
