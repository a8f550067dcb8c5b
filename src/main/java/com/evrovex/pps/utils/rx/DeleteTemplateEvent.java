package com.evrovex.pps.utils.rx;

/**
 * A template was deleted from an album; album lists reload.
 */
public class DeleteTemplateEvent {
}
