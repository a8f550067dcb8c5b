/*
 * Shows a strip of picture paths, each with a delete button whose tap reports the holder's current
 * adapter position to the listener. setEvent links a PicClickEvent to the last index. The next
 * bind of that index animates the picture from the clicked view's screen position and size into
 * its own slot, hiding the delete button until the animation ends. For the event to land on a
 * newly added picture, the path must already be in the list when setEvent is called, and a notify
 * must follow so the item is bound.
 */
package com.evrovex.pps.adapter;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.rx.PicClickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BottomPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context                        mContext;

    public BottomPicAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.mList = list;

        // The map is created here, so setEvent works before any bind.
        clickEventMap = new HashMap<Integer, PicClickEvent>();
    }

    /**
     * The caller's list is shared, so additions and removals by the caller change what is shown
     * once notified.
     */
    private ArrayList<String> mList;

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pps_bottom_pic_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        ImageUtils.show(mContext, mList.get(position), viewHolder.pic);

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder's current position, which follows earlier deletes. The
                // listener must be set before any delete is tapped.
                mOnItemClickListener.onClick(viewHolder.getAdapterPosition());
            }
        });


        // Both the entry and its pic must be non-null, although the animation reads
        // picClickEvent.view. The entry stays until the next setEvent, so every rebind of this
        // position replays the animation.
        if (clickEventMap.get(position) != null && clickEventMap.get(position).pic != null) {

            // The delete button is hidden during the fly-in and made visible again by the end
            // action below.
            viewHolder.delete.setVisibility(View.GONE);

            final View picimg = viewHolder.pic;
            final PicClickEvent picClickEvent = clickEventMap.get(position);


            final ViewTreeObserver observer = viewHolder.pic.getViewTreeObserver();
            // Measuring waits for the pre-draw pass, when both views have their laid-out size and
            // screen position. The listener removes itself first so it runs only once.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    picimg.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Figure out where the clicked view and this item are, relative
                    // to the screen and each other
                    int[] screenLocation1 = new int[2];
                    picClickEvent.view.getLocationOnScreen(screenLocation1); //获取当前视图在屏幕中的绝对位置。
                    int[] screenLocation = new int[2];
                    picimg.getLocationOnScreen(screenLocation);
                    // With the clicked view at (100, 800) and this item at (40, 1500), the deltas
                    // are (60, -700). This places the item's top-left corner on the clicked view.
                    int mLeftDelta = screenLocation1[0] - screenLocation[0];
                    int mTopDelta = screenLocation1[1] - screenLocation[1];

                    // Scale factors to make this item the same size as the clicked view
                    float mWidthScale = (float) picClickEvent.view.getWidth() / picimg.getWidth();
                    float mHeightScale = (float) picClickEvent.view.getHeight() / picimg.getHeight();

                    // The pivot sits at the top-left corner so scaling grows from the same point
                    // the translation moved, and the item covers the clicked view exactly.
                    picimg.setPivotX(0);
                    picimg.setPivotY(0);
                    picimg.setScaleX(mWidthScale);
                    picimg.setScaleY(mHeightScale);
                    picimg.setTranslationX(mLeftDelta);
                    picimg.setTranslationY(mTopDelta);

                    // Animate scale and translation back to the item's own size and place
                    TimeInterpolator sDecelerator = new OvershootInterpolator();

                    // The item returns to scale 1 and translation 0 over 200 ms. The overshoot
                    // interpolator briefly passes the end value before settling.
                    picimg.animate().setDuration(200)
                            .scaleX(1).scaleY(1)
                            .translationX(0).translationY(0)
                            .setInterpolator(sDecelerator)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.delete.setVisibility(View.VISIBLE);
                                }
                            });

                    // Returning true lets this frame draw with the starting transform already
                    // applied, so the item first appears over the clicked view.
                    return true;
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root_layout;
        ImageView pic;
        ImageView delete;

        public ViewHolder(View view) {
            super(view);
            root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
            pic = (ImageView) view.findViewById(R.id.pic);
            delete = (ImageView) view.findViewById(R.id.delete);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private Map<Integer, PicClickEvent> clickEventMap;

    /**
     * The map is cleared first so it holds at most one entry. With an empty list the key is -1,
     * which no bind matches.
     */
    public void setEvent(PicClickEvent p) {
        clickEventMap.clear();
        Log.d("BottomPicAdapter", "getItemCount():" + getItemCount());
        clickEventMap.put(getItemCount() - 1, p);
    }
}
