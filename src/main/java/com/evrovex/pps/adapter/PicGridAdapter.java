/*
 * Shows a grid of image URLs from HoldDataAdapter's mObjectList, reusing views through a holder
 * stored in each view's tag. A single image is shown in a 4:3 frame, and two or more are each
 * shown in a square frame. Tapping any image opens LookPicActivity with every URL and the tapped
 * index.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.LookPicActivity;
import com.evrovex.pps.adapter.base.HoldDataAdapter;
import com.evrovex.pps.widget.Rectangle1p1Layout;
import com.evrovex.pps.widget.Rectangle4p3Layout;

public class PicGridAdapter extends HoldDataAdapter<String> {
    private Activity mActivity;

    public PicGridAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new view gets a new holder stored as its tag; a recycled view takes its holder back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.createView();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fillData(position);
        return convertView;
    }

    private void onPicClick(int position) {
        Intent intent = new Intent(mActivity, LookPicActivity.class);
        // Copies mObjectList into an array for the String[] extra; position tells the viewer which
        // image was tapped.
        String[] strs = new String[mObjectList.size()];
        for (int i = 0; i < mObjectList.size(); i++) {
            strs[i] = mObjectList.get(i);
        }
        intent.putExtra("list", strs);
        intent.putExtra("position", position);
        mActivity.startActivity(intent);
    }

    class ViewHolder {
        Rectangle1p1Layout rectangle1p1Layout;
        Rectangle4p3Layout rectangle4p3Layout;
        ImageView ivPic1p1;
        ImageView ivPic4p3;

        public View createView() {
            // Inflated with no parent, so the inflater does not apply the layout params of the XML
            // root.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_pic_gridview, null);
            rectangle1p1Layout = (Rectangle1p1Layout) view.findViewById(R.id.rectangle1p1Layout);
            ivPic1p1 = (ImageView) view.findViewById(R.id.iv_pic_1p1);

            rectangle4p3Layout = (Rectangle4p3Layout) view.findViewById(R.id.rectangle4p3Layout);
            ivPic4p3 = (ImageView) view.findViewById(R.id.iv_pic_4p3);
            return view;
        }

        public void fillData(final int position) {
            String url = mObjectList.get(position);

            // The frame depends on the size of the whole list, not on position. One URL uses the
            // 4:3 frame, while three URLs each use a 1:1 frame. The other frame is hidden because
            // a recycled view may still show it.
            if (mObjectList.size() == 1) {
                rectangle4p3Layout.setVisibility(View.VISIBLE);
                rectangle1p1Layout.setVisibility(View.GONE);
                ImageUtils.showSquare(mActivity, url, ivPic4p3);
                // The listener is set again on each fill, so a recycled view opens the position it
                // now shows.
                ivPic4p3.setOnClickListener(v -> onPicClick(position));
            } else {
                rectangle1p1Layout.setVisibility(View.VISIBLE);
                rectangle4p3Layout.setVisibility(View.GONE);
                ImageUtils.showSquare(mActivity, url, ivPic1p1);
                ivPic1p1.setOnClickListener(v -> onPicClick(position));
            }
        }
    }
}
