/*
 * BannerView calls createView first and adds that view as the page, then calls onBind with the
 * page's position and item.
 */
package com.evrovex.pps.widget.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds and fills one page of a BannerView.
 */
public interface ViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
