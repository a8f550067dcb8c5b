// Replacement for com.shizhefei.view.indicator.transition.OnTransitionTextListener (a library no
// registry serves), written from the app's calls: the tab's text goes from the unselected size
// (sp) and colour to the selected ones as the tab becomes selected.
package com.shizhefei.view.indicator.transition;

import android.animation.ArgbEvaluator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

public class OnTransitionTextListener implements Indicator.OnTransitionListener {
    private final float selectSize;
    private final float unSelectSize;
    private final int selectColor;
    private final int unSelectColor;
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public OnTransitionTextListener(float selectSize, float unSelectSize, int selectColor, int unSelectColor) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = findText(view);
        if (textView != null) {
            textView.setTextSize(unSelectSize + (selectSize - unSelectSize) * selectPercent);
            textView.setTextColor((Integer) evaluator.evaluate(selectPercent, unSelectColor, selectColor));
        }
    }

    /** The tab view itself when it is a TextView, else the first TextView inside it. */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
