/*
 * A plain TextView with the two standard constructors, so it can be built in code or inflated from
 * layout XML. It adds no behaviour.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text body of a text item on the editor canvas (CustomDragTextView sets its text, font,
 * colour, shadow and width).
 */
public class ReadView extends TextView {
    public ReadView(Context context) {
        super(context);
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
