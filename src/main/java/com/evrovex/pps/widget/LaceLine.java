/*
 * Holds one lace stroke made of points and sign keys, and draws it onto a Canvas in one of three
 * ways. drawLine stamps a bitmap at each point, drawTape tiles a bitmap along the segment between
 * exactly two points, and drawPath strokes the attached PenLine's path. Bitmaps come from a
 * caller-supplied map keyed by a sign plus the text of scale, so the map's keys must be built from
 * the same scale value. Points are shifted by the minimum coordinates plus half the draw width and
 * half the size, the same offset PenLine.linePath2 gives its first point.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LaceLine implements Serializable {
    private static final long serialVersionUID = -2271255356676273291L;
    /**
     * Pen settings and path used by drawPath; when null, drawPath draws nothing.
     */
    public PenLine lightPen;
    public float scale;//每条缟的缩放比例
    public int type;//点缟还是线缟
    public List<Point> points;
    /**
     * Bitmap keys: drawLine cycles through them by point index, while drawTape uses only the
     * first.
     */
    public List<String> signs;

    /**
     * Scratch rectangle that drawTape reuses for the clip area and for each tile; transient, so it
     * is not serialized.
     */
    private transient RectF mDstRectF;

    private transient Context mContext;

    /**
     * Only this constructor creates the scratch rectangle that drawTape relies on.
     */
    public LaceLine(Context context) {
        this.mContext = context;
        mDstRectF = new RectF();
    }

    /**
     * Sets only points and signs; the context and the scratch rectangle stay null.
     */
    public LaceLine(List<Point> points, List<String> signs) {
        this.points = points;
        this.signs = signs;
    }

    /**
     * 绘制折线
     *
     * @param canvas
     * @param paint
     * @param bitmapMap
     * @param minPointX
     * @param minPointY
     * @param delDrawWidth
     * @param size
     */
    public void drawLine(Canvas canvas, Paint paint, Map<String, Bitmap> bitmapMap, float minPointX,
                         float minPointY, int delDrawWidth, int size) {
        // Nothing is drawn unless there is a canvas, a paint, at least one bitmap, at least one
        // sign and at least one point.
        if (canvas == null || paint == null || bitmapMap == null || bitmapMap.isEmpty()) {
            return;
        }
        if (signs == null || signs.isEmpty()) {
            return;
        }
        if (points == null || points.isEmpty()) {
            return;
        }
        for (int i = 0; i < getPoints().size(); i++) {
            // The modulo cycles the signs over the points: with 3 signs, point 4 uses index (3 +
            // 4) % 3 = 1.
            String sign = signs.get((signs.size() + i) % signs.size());
            Point point = points.get(i);
            // The loop body runs at most once, so each non-null point gets at most one bitmap, and
            // a missing bitmap skips that point.
            while (point != null) {
                // The key is the sign followed by String.valueOf(scale); for example, sign "a"
                // with scale 1.0 gives "a1.0".
                Bitmap bitmap = bitmapMap.get(sign + String.valueOf(scale));
                if (bitmap == null) {
                    break;
                }
                try {
                    // delDrawWidth / 2 and size / 2 are integer divisions, so odd values round
                    // down: delDrawWidth 5 and size 7 add 2 + 3 = 5.
                    canvas.drawBitmap(bitmap, point.getX() - minPointX + delDrawWidth / 2 + size / 2,
                            point.getY() - minPointY + delDrawWidth / 2 + size / 2, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
            }
        }
    }

    /**
     * 按照两点之间的距离画纸胶带
     *
     * @param canvas
     * @param paint
     * @param bitmapMap
     * @param minPointX
     * @param minPointY
     * @param delDrawWidth
     * @param size
     */
    public void drawTape(Canvas canvas, Paint paint, Map<String, Bitmap> bitmapMap, float minPointX,
                         float minPointY, int delDrawWidth, int size) {
        if (canvas == null || paint == null || bitmapMap == null || bitmapMap.isEmpty()) {
            return;
        }
        if (signs == null || signs.isEmpty()) {
            return;
        }
        if (points == null || points.isEmpty()) {
            return;
        }
        // Tape is drawn only between exactly two points; any other count draws nothing.
        if (points.size() != 2) {
            return;
        }
        try {
            // x holds the shifted start point and y holds the shifted end point, each as an (x, y)
            // pair.
            float[] x = new float[2];
            x[0] = points.get(0).getX() - minPointX + delDrawWidth / 2 + size / 2;
            x[1] = points.get(0).getY() - minPointY + delDrawWidth / 2 + size / 2;

            float[] y = new float[2];
            y[0] = points.get(1).getX() - minPointX + delDrawWidth / 2 + size / 2;
            y[1] = points.get(1).getY() - minPointY + delDrawWidth / 2 + size / 2;

            String sign = signs.get(0);
            Bitmap bitmap = bitmapMap.get(sign + String.valueOf(scale));

            // If the map has no bitmap for this key, this line throws, the catch below logs it,
            // and nothing is drawn.
            float bHeight = bitmap.getHeight();
            Bitmap[] bitmaps = new Bitmap[1];
            bitmaps[0] = bitmap;
            // The tile strip is centred vertically on the start point and is as tall as the
            // bitmap.
            mDstRectF.left = x[0];
            mDstRectF.top = x[1] - bHeight / 2;
            mDstRectF.bottom = x[1] + bHeight / 2;

            float dx = points.get(1).getX() - points.get(0).getX();
            float dy = points.get(1).getY() - points.get(0).getY();

            // 横着的纸胶带的方式
            int tempDistance = (int) Math.sqrt(dx * dx + dy * dy);

            // 旋转角度
            int config = canvas.save();
            float degree = (float) angle(x[0], x[1], y[0], y[1]);
            canvas.rotate(degree, x[0], x[1]);
            // 裁剪区域
            mDstRectF.right = mDstRectF.left + tempDistance;
            // Clipping to the segment length cuts off the part of the last tile that runs past the
            // end point.
            canvas.clipRect(mDstRectF);

            // 中间部分平铺, 得到当前需要用的哪个Bitmap
            Bitmap centerBitmap;
            float bWidth = bitmap.getWidth();
            mDstRectF.right = mDstRectF.left + bWidth;
            canvas.drawBitmap(bitmap, null, mDstRectF, paint);
            int startUse = 0;
            // With the one-entry array built above, startUse and centerLen are both 0, so one
            // bitmap is tiled and the cycling and end-cap branches are skipped.
            if (bitmaps.length > 1) {
                startUse = 1;
            }
            int nextUse = startUse;
            centerBitmap = bitmaps[nextUse];
            int centerLen = bitmaps.length - 1;

            int distance = (int) bWidth;
            // For example, bWidth 40 and tempDistance 100 give distance 40, 80 and 120, which
            // draws three tiles covering 0 to 120; the clip then trims them to 100.
            while (distance < tempDistance + bWidth) {
                mDstRectF.right = mDstRectF.left + bWidth;
                canvas.drawBitmap(centerBitmap, null, mDstRectF, paint);
                mDstRectF.left = mDstRectF.right;
                if (startUse < centerLen) {
                    nextUse++;
                    if (nextUse == centerLen) {
                        nextUse = startUse;
                    }
                    centerBitmap = bitmaps[nextUse];
                    bWidth = centerBitmap.getWidth() * bHeight / centerBitmap.getHeight();
                }
                distance += (int) bWidth;
            }

            if (startUse < centerLen) {
                // 尾部是一样的
                Bitmap landBitmap = bitmaps[centerLen];
                bWidth = landBitmap.getWidth() * bHeight / landBitmap.getHeight();
                mDstRectF.right = x[0] + tempDistance;
                mDstRectF.left = mDstRectF.right - bWidth;
                canvas.drawBitmap(landBitmap, null, mDstRectF, paint);
            }
            // Restoring undoes the rotation and the clip, so later drawing on this canvas is
            // unaffected.
            canvas.restoreToCount(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales the atan2 of the direction from (x, y) to (x2, y2) by a constant; drawTape passes the
     * result straight to Canvas.rotate.
     */
    public static double angle(float x, float y, float x2, float y2) {
        return 57.2957763671875 * Math.atan2(y2 - y, x2 - x);
    }

    /**
     * 画笔
     *
     * @param canvas
     * @param paint
     */
    public void drawPath(Canvas canvas, Paint paint) {
        PenLine lp = lightPen;
        try {
            // The pen's settings are written into the caller's paint and stay set after the call;
            // the color is applied only when it is non-zero, and the cap only for "round" or
            // "square".
            if (lp != null) {
                if (lightPen.lightColor != 0) {
                    paint.setColor(lightPen.lightColor);
                }
                if ("round".equals(lightPen.getLightShape())) {
                    paint.setStrokeCap(Paint.Cap.ROUND);
                } else if ("square".equals(lightPen.getLightShape())) {
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                }
                paint.setAlpha(translateFloat(lightPen.lightAlpha));
                paint.setStrokeWidth(lightPen.lightWidth);
                canvas.drawPath(this.lightPen.mPath, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<Point> getPoints() {
        return points;
    }

    public List<String> getSigns() {
        return signs;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public void setSigns(List<String> signs) {
        this.signs = signs;
    }

    /**
     * Maps an alpha fraction to 0–255 by truncation: 0.5 gives 127 and 1.0 gives 255. Values
     * outside 0 to 1 are not clamped.
     */
    public int translateFloat(float float1) {
        float float2 = 255F * float1;
        int alpha = (int) float2;
        return alpha;

    }

    /**
     * 设置缩放比例
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
