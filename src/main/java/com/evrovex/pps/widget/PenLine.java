/*
 * Stores one pen stroke: its points, alpha, width, color and shape, plus an android.graphics.Path
 * built from the points. linePath turns the points into a smoothed path in their own coordinates.
 * linePath2 first shifts the points so that their bounding box starts at half the draw width plus
 * half the size. LaceLine.drawPath then strokes mPath with these settings. The Path is transient,
 * so after deserializing it must be rebuilt with linePath, linePath2 or setPath.
 */
package com.evrovex.pps.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PenLine implements Serializable {

    private static final long serialVersionUID = -2171255356626273296L;

    public List<Point> points;
    public float lightAlpha;//画笔透明度
    public float lightWidth;//画笔宽度
    public int lightColor;//画笔颜色
    public String lightShape;//画笔笔形
    @Expose(deserialize = false, serialize = false)
    public transient Path mPath;

    public void drawPath(Canvas canvas, Paint paint) {
        // Draws nothing until a path has been built or set.
        if (mPath != null) {
            canvas.drawPath(mPath, paint);
        }
    }

    public float getLightAlpha() {
        return lightAlpha;
    }

    public int getLightColor() {
        return lightColor;
    }

    public String getLightShape() {
        return lightShape;
    }

    public float getLightWidth() {
        return lightWidth;
    }

    public Path getPath() {
        return mPath;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void linePath(List<Point> mpoints) {
        // A null list keeps the previous path. An empty list gives an empty path, and a single
        // point gives only a moveTo.
        if (mpoints != null) {
            mPath = new Path();
            for (int j = 0; j < mpoints.size(); j++) {
                if (j == 0) {

                    mPath.moveTo(mpoints.get(j).getX(), mpoints.get(j).getY());
                } else if (j == (mpoints.size() - 1)) {
                    mPath.lineTo(mpoints.get(j).getX(), mpoints.get(j).getY());
                } else {
                    // Each middle point adds a curve with the previous point as control and the
                    // midpoint of the previous and current points as end, which smooths corners.
                    // For example, (0,0), (10,0), (20,10) gives moveTo(0,0), quadTo(0,0, 5,0),
                    // lineTo(20,10).
                    mPath.quadTo(mpoints.get(j - 1).getX(), mpoints.get(j - 1).getY(),
                            (mpoints.get(j - 1).getX() + mpoints.get(j).getX()) / 2,
                            (mpoints.get(j - 1).getY() + mpoints.get(j).getY()) / 2);
                }

            }
        }
    }

    public float getMinValue(List<Float> pointx) {
        // Sorts the caller's list in place; the list must be non-empty, or get(0) throws.
        Collections.sort(pointx);
        return pointx.get(0);
    }


    /**
     * 使路径整体上移
     *
     * @param mpoints
     */
    public void linePath2(List<Point> mpoints, int mDrawWidth, int mSize) {
        if (mpoints != null) {
            List<Float> pointx = new ArrayList<Float>();
            for (Point point : mpoints) {
                pointx.add(point.getX());
            }
            // mpoints must hold at least one point, because getMinValue reads the first of the
            // sorted values.
            float px = getMinValue(pointx);
            List<Float> pointy = new ArrayList<Float>();
            for (Point point : mpoints) {
                pointy.add(point.getY());
            }
            float py = getMinValue(pointy);

            for (int j = 0; j < mpoints.size(); j++) {
                if (j == 0) {
                    mPath = new Path();
                    // The first point moves to x - minX + mDrawWidth / 2 + mSize / 2, with integer
                    // halves; for example, x 100, minimum 100, draw width 10 and size 20 give 15.
                    mPath.moveTo(mpoints.get(j).getX() - px + mDrawWidth / 2 + mSize / 2, mpoints.get(j)
                            .getY() - py + mDrawWidth / 2 + mSize / 2);
                } else {
                    // Every later point adds a quadTo; unlike linePath, there is no closing
                    // lineTo.
                    mPath.quadTo(mpoints.get(j - 1).getX() - px + mDrawWidth / 2 + mSize / 2,
                            mpoints.get(j - 1).getY() - py + mDrawWidth / 2 + mSize / 2,
                            (mpoints.get(j - 1).getX() + (mpoints.get(j).getX() - px + mDrawWidth / 2 + mSize / 2)
                                    - px + mDrawWidth / 2 + mSize / 2) / 2,
                            (mpoints.get(j - 1).getY() + (mpoints.get(j).getY() - py + mDrawWidth / 2 + mSize / 2)
                                    - py + mDrawWidth / 2 + mSize / 2) / 2);
                }

            }
        }
    }

    public void setLightAlpha(float lightAlpha) {
        this.lightAlpha = lightAlpha;
    }

    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
    }

    public void setLightShape(String lightShape) {
        this.lightShape = lightShape;
    }

    public void setLightWidth(float lightWidth) {
        this.lightWidth = lightWidth;
    }

    public void setPath(Path path) {
        this.mPath = path;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

}
