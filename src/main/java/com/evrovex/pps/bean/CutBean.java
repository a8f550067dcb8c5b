/*
 * Plain holder of a shape name and two drawable resource ids, with public fields and no logic.
 */
package com.evrovex.pps.bean;

/**
 * A cut shape: name is what a template stores ("shape00"...), cut the mask drawable (also its
 * normal icon), selectedCut the highlighted icon.
 */
public class CutBean {
    public String name;
    public int cut;
    public int selectedCut;

    public CutBean(String name, int cut, int selectedCut) {
        this.name = name;
        this.cut = cut;
        this.selectedCut = selectedCut;
    }
}
