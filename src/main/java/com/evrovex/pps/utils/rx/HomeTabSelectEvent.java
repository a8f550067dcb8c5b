/*
 * Event holding the index of the newly selected home tab, set once when created.
 */
package com.evrovex.pps.utils.rx;

/**
 * The home tab changed; tab is the new index (0 my family, 1 lobby, 2 backyard).
 */
public class HomeTabSelectEvent {
    public int tab;

    public HomeTabSelectEvent(int tab) {
        this.tab = tab;
    }
}
