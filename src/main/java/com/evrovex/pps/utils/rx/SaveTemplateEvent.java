/*
 * An event that carries the saved TemplateTable row in a public field; the constructor stores the
 * reference as given.
 */
package com.evrovex.pps.utils.rx;

import com.evrovex.pps.db.TemplateTable;

/**
 * A work was saved; templateTable is the row stored for it.
 */
public class SaveTemplateEvent {
    public TemplateTable templateTable;

    public SaveTemplateEvent(TemplateTable templateTable) {
        this.templateTable = templateTable;
    }
}
