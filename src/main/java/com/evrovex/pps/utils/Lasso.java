/*
 * Copies the points into two coordinate arrays once, so that contains can test many touches
 * without reading the list again; the last point links back to the first.
 */
package com.evrovex.pps.utils;

import android.graphics.PointF;

import java.util.List;

/**
 * A closed polygon through the given points, for hit tests on rotated frames.
 */
public class Lasso {

    private final float[] mX;
    private final float[] mY;

    public Lasso(List<PointF> points) {
        mX = new float[points.size()];
        mY = new float[points.size()];
        for (int i = 0; i < points.size(); i++) {
            mX[i] = points.get(i).x;
            mY[i] = points.get(i).y;
        }
    }

    /**
     * Even-odd ray casting: counts the edges a horizontal ray from the point crosses.
     */
    public boolean contains(float x, float y) {
        // With no points the loop never runs, so nothing is inside.
        boolean inside = false;
        for (int i = 0, j = mX.length - 1; i < mX.length; j = i++) {
            // The first test keeps only edges that span the height y, so their two y values differ
            // and the division never divides by zero.
            if ((mY[i] > y) != (mY[j] > y)
                    && x < (mX[j] - mX[i]) * (y - mY[i]) / (mY[j] - mY[i]) + mX[i]) {
                // Take the square (0,0),(10,0),(10,10),(0,10) and the point (5,5): only the edge
                // at x=10 lies to its right, giving one crossing, so the point is inside.
                inside = !inside;
            }
        }
        return inside;
    }
}
