/*
 * Shows a row of colour swatches for text and marks the one that matches the current text colour.
 * The colours array holds colour resource ids, while setTextColor takes a resolved colour value;
 * binding resolves each id and compares it with that value to decide which swatch shows the
 * selection mark. Taps report the swatch's resource id to the OnColorClickListener, which has to
 * be set before the first tap.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovex.pps.R;

public class TextColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnColorClickListener mOnColorClickListener;
    private int[] mColors;
    private int mTextColor;

    public TextColorAdapter(Context context, int[] colors) {
        this.mContext = context;
        this.mColors = colors;
    }

    public void setOnColorClickListenet(OnColorClickListener onColorClickListenet) {
        this.mOnColorClickListener = onColorClickListenet;
    }

    /**
     * Expects an actual colour int, such as one from getResources().getColor, not a resource id;
     * it affects only the swatches bound after the call.
     */
    public void setTextColor(int color) {
        this.mTextColor = color;
    }

    public interface OnColorClickListener {
        void onColorClick(int color);
    }

    @Override
    public int getItemCount() {
        return mColors.length;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder vh = (ViewHolder) holder;
        vh.color.setBackgroundColor(mContext.getResources().getColor(mColors[position]));
        // A swatch whose resolved colour equals the text colour shows the mark; diary_text16 gets
        // the gray variant of the mark and every other colour gets the regular one.
        if (mTextColor == mContext.getResources().getColor(mColors[position])) {
            vh.selected.setVisibility(View.VISIBLE);
            if (mTextColor == mContext.getResources().getColor(R.color.diary_text16)) {
                vh.selected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.font_gray_color_selected_bg));
            } else {
                vh.selected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.font_color_selected_bg));
            }

        } else {
            vh.selected.setVisibility(View.GONE);
        }
        vh.color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the resource id from the array, not the resolved colour that
                // setTextColor expects.
                mOnColorClickListener.onColorClick(mColors[position]);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.pps_text_color_item, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView color;
        ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);
            color = (ImageView) itemView.findViewById(R.id.color);
            selected = (ImageView) itemView.findViewById(R.id.selected);
        }
    }

}
