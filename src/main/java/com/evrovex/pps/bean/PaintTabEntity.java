/*
 * Plain holder of one tab label and the type code handed to its fragment, with no logic.
 */
package com.evrovex.pps.bean;

/**
 * A tab of the editor's lace panel: its label and the PaintFragment type (0 lace, 2 tape).
 */
public class PaintTabEntity {
    public String name;
    public int type;

    public PaintTabEntity(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
