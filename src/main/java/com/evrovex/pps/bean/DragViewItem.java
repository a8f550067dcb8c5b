/*
 * Snapshot of one canvas element, with public fields set once by the constructor. The
 * constructor's argument order puts height before width, and callers must match it.
 */
package com.evrovex.pps.bean;

/**
 * What a drag view on the editor canvas starts from. type is "photo", "sticker" or "text";
 * width, height, xRate and yRate are fractions of the canvas width; fanStatus "1" means mirrored.
 */
public class DragViewItem {
    public String type;
    public String text;
    public String image;
    public String fontType;
    public float scale;
    public float rotate;
    /**
     * Both sizes are fractions of the canvas width, so a width of 0.5 on a 1080px wide canvas is
     * 540px.
     */
    public float height;
    public float width;
    public float xRate;
    public float yRate;
    public int fontSize;
    public int fontColor;
    public int id;
    /**
     * A string, not a boolean: only "1" means mirrored, so any other value, null included, is not.
     */
    public String fanStatus;
    public int shadowColor;
    public boolean isBold;
    public float alpha;

    public DragViewItem(String type, String text, String image, String fontType, float scale, float rotate,
                        float height, float width, float xRate, float yRate, int fontSize, int fontColor, int id,
                        String fanStatus, int shadowColor, boolean isBold, float alpha) {
        this.type = type;
        this.text = text;
        this.image = image;
        this.fontType = fontType;
        this.scale = scale;
        this.rotate = rotate;
        this.height = height;
        this.width = width;
        this.xRate = xRate;
        this.yRate = yRate;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.id = id;
        this.fanStatus = fanStatus;
        this.shadowColor = shadowColor;
        this.isBold = isBold;
        this.alpha = alpha;
    }
}
