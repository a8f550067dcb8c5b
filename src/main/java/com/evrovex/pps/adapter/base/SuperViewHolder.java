/*
 * getView looks a child up by id on its first request and keeps it in a SparseArray keyed by that
 * id. Later binds of the same recycled row then skip findViewById.
 */
package com.evrovex.pps.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder that finds a row's child views by id once and keeps them.
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews = new SparseArray<>();

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A null result is stored but still reads back as null, so a missing id is searched again
        // on each call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}
