/*
 * Fills a public list once, in its static block, with CutBeans that pair each mask's normal and
 * selected picture under its shape name.
 */
package com.evrovex.pps.utils;

import com.evrovex.pps.R;
import com.evrovex.pps.bean.CutBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The shape masks a template names in its "shape" field, in PhotoCutActivity's order and naming:
 * "shape00" is the first mask, "shape07" the eighth.
 */
public class ImageMap {

    /**
     * CUTS and SELECTED are read at the same index, so both arrays must keep the same length and
     * order.
     */
    private static final int[] CUTS = {R.mipmap.cut1, R.mipmap.cut2, R.mipmap.cut3, R.mipmap.cut10_gray,
            R.mipmap.cut9, R.mipmap.cut_9, R.mipmap.cut_10_1, R.mipmap.cut4};
    private static final int[] SELECTED = {R.mipmap.cut11, R.mipmap.cut22, R.mipmap.cut33, R.mipmap.cut10_selected,
            R.mipmap.cut99, R.mipmap.cut_99, R.mipmap.cut10, R.mipmap.cut44};

    public static final List<CutBean> mCutList = new ArrayList<>();

    static {
        for (int i = 0; i < CUTS.length; i++) {
            // Pads indexes below 10 with a zero: 0 gives "shape00", 7 gives "shape07", and index
            // 10 would give "shape10".
            mCutList.add(new CutBean((i < 10 ? "shape0" : "shape") + i, CUTS[i], SELECTED[i]));
        }
    }
}
