/*
 * Extends the indicator library's ColorBar; the second constructor builds the bar without a
 * gravity argument and then sets a drawable resource as its view's background.
 */
package com.evrovex.pps.widget;

import android.content.Context;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class ImageColorBar  extends ColorBar {

	public ImageColorBar(Context context, int color, int height, ScrollBar.Gravity gravity) {
		super(context, color, height, gravity);
	}

	public ImageColorBar(Context context, int color, int height, int resid) {
		super(context, color, height);
		view.setBackgroundResource(resid);
	}

}
