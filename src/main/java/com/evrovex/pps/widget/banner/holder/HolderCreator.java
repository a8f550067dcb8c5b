/*
 * Called by BannerView each time a page is instantiated, so every page gets its own holder.
 */
package com.evrovex.pps.widget.banner.holder;

/**
 * Makes a new ViewHolder for each page of a BannerView.
 */
public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
