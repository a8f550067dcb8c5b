package com.evrovex.library.common.bus.event;

/**
 * Posted when the device gets a network connection, so screens can reload what they lack.
 */
public class NetWorkChangeEvent {
}
