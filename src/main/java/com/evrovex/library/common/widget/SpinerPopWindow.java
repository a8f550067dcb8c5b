/*
 * Popup window whose content is a ListView of the given strings, using the platform's one-line row
 * layout. It is sized to its content and has a white background. Because it is focusable and
 * outside-touchable, it takes key input while shown and closes on a tap outside it.
 */
package com.evrovex.library.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down list of texts, shown under a view with showAsDropDown. Taps go to the listener with
 * the row's position; the listener decides when to dismiss.
 */
public class SpinerPopWindow extends PopupWindow {

    public SpinerPopWindow(Context context, List<String> list, AdapterView.OnItemClickListener listener) {
        super(context);
        ListView listView = new ListView(context);
        // ArrayAdapter keeps the list itself as its data, so later changes to the list need the
        // adapter notified.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
