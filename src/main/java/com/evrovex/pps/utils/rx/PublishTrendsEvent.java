package com.evrovex.pps.utils.rx;

/**
 * A post was published; album lists reload.
 */
public class PublishTrendsEvent {
}
