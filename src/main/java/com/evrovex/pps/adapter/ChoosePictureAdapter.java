/*
 * Adapter over a list of picture paths for a grid. Each cell is a Rectangle1p1Layout wrapping one
 * centre-cropped ImageView; cells are built on first use and reused through convertView. getView
 * loads the path through ImageUtils. It also binds a click that wraps the path and the tapped view
 * in a PicClickEvent for the optional listener.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.utils.rx.PicClickEvent;
import com.evrovex.pps.widget.Rectangle1p1Layout;

import java.util.ArrayList;

/**
 * Square picture cells of a picker grid. A tap reports the picture's path with the tapped cell.
 */
public class ChoosePictureAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mList;
    private OnItemClickListener mOnItemClickListener;

    public ChoosePictureAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so no cell is ever requested.
        return mList == null ? 0 : mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            Rectangle1p1Layout cell = new Rectangle1p1Layout(mContext);
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            convertView = cell;
        } else {
            // Recycled cells come from this adapter's single view type, so child 0 is the
            // ImageView added above.
            imageView = (ImageView) ((ViewGroup) convertView).getChildAt(0);
        }
        final String pic = mList.get(position);
        ImageUtils.show(mContext, pic, imageView);
        // Rebound on every getView, so a recycled cell reports its new path rather than the one it
        // first showed.
        imageView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after the cells are built still
            // receives taps.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(new PicClickEvent(pic, v));
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(PicClickEvent event);
    }
}
