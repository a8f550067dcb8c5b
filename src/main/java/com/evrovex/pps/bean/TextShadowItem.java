/*
 * Plain public-field holder; a picker can flip isUsed in place, since nothing here copies or
 * guards it.
 */
package com.evrovex.pps.bean;

/**
 * A text-shadow choice: color is a color resource (0 for none), imgRes its swatch drawable,
 * isUsed whether it is the selected one.
 */
public class TextShadowItem {
    public int color;
    public int imgRes;
    public boolean isUsed;

    public TextShadowItem(int color, int imgRes, boolean isUsed) {
        this.color = color;
        this.imgRes = imgRes;
        this.isUsed = isUsed;
    }
}
