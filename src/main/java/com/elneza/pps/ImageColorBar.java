/*
 * Extends the indicator library's ColorBar: the image constructor sets the bar view's background
 * to a drawable resource, while the gravity constructor keeps a plain colored bar.
 */
package com.elneza.pps;

import android.content.Context;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class ImageColorBar extends ColorBar {

    public ImageColorBar(Context context, int color, int height, int imgRes) {
        super(context, color, height);
        view.setBackgroundResource(imgRes);
    }

    public ImageColorBar(Context context, int color, int height, ScrollBar.Gravity gravity) {
        super(context, color, height, gravity);
    }

}
