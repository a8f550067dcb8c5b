/*
 * Subclasses supply getView and read rows through getItem. The list starts empty, so getCount is 0
 * until replaceAll is called.
 */
package com.evrovex.pps.adapter.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter holding its own copy of the items in mObjectList; subclasses only build the views.
 */
public abstract class HoldDataAdapter<T> extends BaseAdapter {
    protected List<T> mObjectList = new ArrayList<>();

    /**
     * Replaces the items with a copy of list, so the caller's list can be edited and passed again.
     */
    public void replaceAll(List<T> list) {
        mObjectList.clear();
        mObjectList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjectList.size();
    }

    @Override
    public T getItem(int position) {
        return mObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only the row index, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }
}
