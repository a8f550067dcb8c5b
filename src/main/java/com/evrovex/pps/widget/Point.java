/*
 * A stroke point that is saved with the strokes. Its coordinates can be scaled into screen-width
 * fractions by handleData.
 */
package com.evrovex.pps.widget;

import java.io.Serializable;

/**
 * A float point of a lace or pen stroke. Saved with the strokes (x and y in the JSON), as
 * fractions of the screen width once handleData has run.
 */
public class Point implements Serializable {
    /**
     * The value is in pixels before handleData and a fraction of screen width after it. Calling
     * handleData twice divides twice.
     */
    private float x;
    private float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Turns pixels into fractions of the screen width, on both axes: 270 at width 1080 gives 0.25.
     */
    public void handleData(int screenWidth) {
        // Float division by a screenWidth of 0 gives infinity or NaN instead of throwing. A y of
        // 540 at width 1080 becomes 0.5.
        x = x / screenWidth;
        y = y / screenWidth;
    }
}
