/*
 * Builds history rows in code rather than from a layout. Each row is a horizontal LinearLayout
 * whose child 0 is the word and child 1 the delete icon, created only when no row is recycled.
 * Every bind sets the text and a fresh delete listener for that position. A delete edits the
 * shared list, rebuilds HistoryWordSort from it, saves, and refreshes.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.HistoryWordSort;

import java.util.ArrayList;

/**
 * Search history rows: the word and a delete button. The list and the history are the
 * activity's own, so a delete changes both.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mList;
    private HistoryWordSort mHistoryWordSort;

    public SearchHistoryAdapter(Context context, ArrayList<String> list, HistoryWordSort historyWordSort) {
        mContext = context;
        mList = list;
        mHistoryWordSort = historyWordSort;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is always a row this method built, so the cast and the child indexes below
        // rely on that fixed structure.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = DensityUtil.dip2px(12);
            row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, 0, 0, 0);
            TextView word = new TextView(mContext);
            word.setTextSize(14);
            word.setTextColor(Color.parseColor("#333333"));
            word.setSingleLine(true);
            // Zero width with weight 1 lets the word take all the space left of the 40dp button.
            row.addView(word, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView delete = new ImageView(mContext);
            delete.setImageResource(R.mipmap.close);
            delete.setPadding(pad, pad, pad, pad);
            row.addView(delete, new LinearLayout.LayoutParams(DensityUtil.dip2px(40), DensityUtil.dip2px(40)));
        }
        ((TextView) row.getChildAt(0)).setText(mList.get(position));
        // The listener is replaced on every bind, so a recycled row deletes its current position,
        // not the one it first showed.
        row.getChildAt(1).setOnClickListener(v -> delete(position));
        return row;
    }

    /**
     * Drops one word; the history is rebuilt from the words left (oldest first, so the newest
     * ends on top) and saved.
     */
    private void delete(int position) {
        mList.remove(position);
        mHistoryWordSort.clickClear();
        // Walks from the end: with mList ["c","b","a"], the words go in as "a", then "b", then
        // "c".
        for (int i = mList.size() - 1; i >= 0; i--) {
            mHistoryWordSort.keywordSort(mList.get(i));
        }
        mHistoryWordSort.saveData();
        // The word is already gone from mList, so the next getView calls shift later rows up by
        // one.
        notifyDataSetChanged();
    }
}
