// Replacement for com.shizhefei.view.indicator.slidebar.DrawableBar (a library no registry
// serves), written from the app's calls: a drawable at its own size under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableBar extends ColorBar {
    private final Drawable drawable;

    public DrawableBar(Context context, int drawableRes) {
        super(context, 0, 0, Gravity.BOTTOM);
        view.setBackgroundResource(drawableRes);
        drawable = view.getBackground();
    }

    @Override
    public int getWidth(int tabWidth) {
        return drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : tabWidth;
    }

    @Override
    public int getHeight(int tabHeight) {
        return drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : tabHeight;
    }
}
