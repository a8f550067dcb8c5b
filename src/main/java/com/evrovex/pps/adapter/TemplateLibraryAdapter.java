/*
 * Displays template cards in a grid: each card shows a cover image sized by its aspect ratio, the
 * author's avatar and name, and a praise toggle with a count. Binding reads one entry of mData,
 * which this adapter owns and callers fill through getDataList; binding the last position asks the
 * registered OnLoadMoreListener for more. A praise tap flips the entry's flag and count at once,
 * sends a request, and flips them back if the request fails. Taps on the card or avatar must first
 * pass the login check in Utils, then open a dialog or the author's page.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateLibraryEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.evrovex.pps.widget.UseTemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TemplateLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implemented by the host to fetch the next page; it is called from binding rather than from
     * scrolling, so it may run more than once while the last card is rebound.
     */
    public interface OnLoadMoreListener {
        void OnLoadMore();
    }

    private Context mContext;

    /**
     * Number of grid columns; the card width divides the screen width by this value, and a value
     * of 3 forces square cells.
     */
    private int mSpanCount = 2;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Backing list owned by the adapter; getDataList hands out this same instance, so callers
     * append to it directly and then notify the adapter.
     */
    private List<TemplateLibraryEntity.MouldListBean> mData = new ArrayList<>();
    /**
     * Placeholder colours shown until an image loads; binding picks one of these four by the
     * clock.
     */
    private int[] mPlaceHolders = new int[]{
            R.color.place_holder1,
            R.color.place_holder2,
            R.color.place_holder3,
            R.color.place_holder4};

    public TemplateLibraryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every card uses the same layout, so viewType is ignored.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lobby_care, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        final TemplateLibraryEntity.MouldListBean item = mData.get(position);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.draweeView.getLayoutParams();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Card width is the screen width less 24dp of margins, split across the columns; for
        // example, a 1080 px screen where 24dp is 72 px gives (1080 - 72) / 2 = 504 px.
        final int width = (wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(24f)) / mSpanCount;
        // The height follows the entry's rate string; for a 504 px column, "3:4" gives 504 * 4 / 3
        // = 672 px and "4:3" gives 378 px, while an unknown or null rate falls through to a
        // square.
        if (mSpanCount == 3){
            layoutParams.height = width;
            viewHolder.draweeView.setAspectRatio(1f);
        } else if ("1:1".equals(item.rate)){
            layoutParams.height = width;
            viewHolder.draweeView.setAspectRatio(1f);
        } else if ("3:4".equals(item.rate)){
            layoutParams.height = width * 4 / 3;
            viewHolder.draweeView.setAspectRatio(4f / 3f);
        } else if ("4:3".equals(item.rate)){
            layoutParams.height = width * 3 / 4;
            viewHolder.draweeView.setAspectRatio(3f / 4f);
        } else if ("9:16".equals(item.rate)){
            layoutParams.height = width * 16 / 9;
            viewHolder.draweeView.setAspectRatio(16f / 9f);
        } else {
            layoutParams.height = width;
            viewHolder.draweeView.setAspectRatio(1f);
        }

        // Video entries ending in .mp4 show the play icon and load a thumbnail from VideoThumb
        // when it returns one; otherwise the video URL itself is loaded.
        String img = item.img;
        if (img.endsWith(".mp4")) {
            String videoThumb = VideoThumb.get(img);
            img = videoThumb == null ? img : videoThumb;
            viewHolder.ivPlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivPlay.setVisibility(View.GONE);
        }

        // Masking the millisecond clock with 0x03 yields 0 to 3, a valid index into the four
        // placeholder colours, so the tint varies from one binding to the next.
        int n = (int) (System.currentTimeMillis() & 0x03);
        int placeHolder = mPlaceHolders[n];
        // The default compression suffix is added to the URL before loading, and half the card
        // width is passed along with the placeholder.
        FrescoUtils.showImage(FrescoUtils.addCompressPara(img, Constants.IMAGE_SUFFIX_DEFAULT), viewHolder.draweeView, true, width / 2, placeHolder);

        // The avatar URL gets the small-size suffix, and default_avatar is used as the fallback.
        ImageUtils.showAvatar(mContext, item.userimg + Constants.HEADIMAGE_SUFFIX_SMALL,
                viewHolder.ivUserImg, R.mipmap.default_avatar);
        viewHolder.ivUserImg.setOnClickListener(v -> onUserImgClickListener(item));

        viewHolder.tvUserName.setText(item.username);

        // The praise views are first drawn from the entry's current flag and count, then the
        // listener is attached to the same entry, so later toggles stay in step with what is
        // shown.
        setPraiseUI(viewHolder.ivPraise, viewHolder.tvPraiseCount, item);
        setPraiseListener(viewHolder.ivPraise, viewHolder.tvPraiseCount, item);

        // Binding the final position triggers load-more each time it happens.
        setLoadMoreListener(position);

        setItemClickListener(viewHolder.llRootView, item);
    }

    /**
     * Opens the author's page only when the login check passes.
     */
    private void onUserImgClickListener(TemplateLibraryEntity.MouldListBean item){
        if (Utils.isLoginAndIntent(mContext)){
            intentUserCenter(item);
        }
    }

    private void intentUserCenter(TemplateLibraryEntity.MouldListBean item){
        Intent intent = new Intent(mContext, UserCenterNewActivity.class);
        intent.putExtra("user_id", item.userid);//别人的id。
        mContext.startActivity(intent);
    }

    /**
     * 点击item,弹出使用模板对话框
     */
    private void setItemClickListener(LinearLayout llRootView, final TemplateLibraryEntity.MouldListBean item){
        // The dialog is built with the context cast to Activity, so this adapter has to be created
        // with an Activity context.
        llRootView.setOnClickListener(v -> {
            if (Utils.isLoginAndIntent(mContext)){
                UseTemplateDialog dialog = new UseTemplateDialog((Activity) mContext, item);
                dialog.show();
            }
        });
    }

    private void setLoadMoreListener(int position) {
        // Only the last index matches; with an empty list, size - 1 is -1, so no position matches.
        if (position == mData.size() - 1) {
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.OnLoadMore();
            }
        }
    }

    private void setPraiseListener(final ImageView ivPraise, final TextView tvPraiseCount,
                                   final TemplateLibraryEntity.MouldListBean item) {
        // Offline taps show a toast and change nothing; online taps update the UI before the
        // request so the count moves without waiting for the reply.
        ivPraise.setOnClickListener(v -> {
            if (Utils.isLoginAndIntent(mContext)) {
                if (CommonUtils.isNetworkAvailable()) {
                    presupposePraiseSuccess(ivPraise, tvPraiseCount, item);
                    requestPraise(ivPraise, tvPraiseCount, item);
                } else {
                    CustomToask.showNoNetworkToast();
                }
            }
        });
    }

    private void requestPraise(final ImageView ivPraise, final TextView tvPraiseCount,
                               final TemplateLibraryEntity.MouldListBean item) {
        // Because presupposePraiseSuccess has already flipped ispraise, a tap that turns praise on
        // sends status "0" and a tap that turns it off sends "1".
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", item.mid);
        map.put("status", item.ispraise ? "0" : "1");
        // The call runs on the io scheduler and the result is delivered on the main thread, so the
        // callbacks can touch the views.
        RetrofitHelper.getTemplateApi().praise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(emptyEntity -> {
                    // A busCode of "0" counts as success, and the toast is chosen from the
                    // already-flipped flag; any other code shows the server message and undoes the
                    // toggle.
                    if (TextUtils.equals("0", emptyEntity.busCode)){
                        if (item.ispraise){
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        CustomToask.showToast(emptyEntity.busMsg);
                        //请求失败，还原赞/取消赞的操作
                        presupposePraiseSuccess(ivPraise, tvPraiseCount, item);
                    }
                }, emptyEntity -> {
                    // Network errors also undo the toggle, but show no toast.
                    emptyEntity.printStackTrace();
                    //请求失败，还原赞/取消赞的操作
                    presupposePraiseSuccess(ivPraise, tvPraiseCount, item);
                });
    }

    /**
     * Flips the flag and adjusts the count by one, e.g. false with 10 becomes true with 11; a
     * second call restores false with 10, which is how failed requests are rolled back.
     */
    private void presupposePraiseSuccess(final ImageView ivPraise, final TextView tvPraiseCount,
                                         final TemplateLibraryEntity.MouldListBean item) {
        item.ispraise = !item.ispraise;
        if (item.ispraise) {
            item.praisenum++;
        } else {
            item.praisenum--;
        }
        setPraiseUI(ivPraise, tvPraiseCount, item);
    }

    private void setPraiseUI(ImageView ivPraise, TextView tvPraiseCount, 
                             TemplateLibraryEntity.MouldListBean item) {
        // The count is formatted by NumberUtils.formatWan, with the wan string resource as the
        // unit.
        tvPraiseCount.setText(NumberUtils.formatWan(item.praisenum, mContext.getString(R.string.wan)));
        if (item.ispraise) {
            ivPraise.setImageResource(R.drawable.praised);
        } else {
            ivPraise.setImageResource(R.drawable.praise);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mOnLoadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns the live list rather than a copy whenever mData is set.
     */
    public List<TemplateLibraryEntity.MouldListBean> getDataList() {
        return mData == null ? new ArrayList<>() : mData;
    }

    /**
     * Holds the card's views, looked up once per inflated layout so that binding does not search
     * for them again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llRootView;
        public SimpleDraweeView draweeView;
        public ImageView ivPlay;
        public ImageView ivUserImg;
        public TextView tvUserName;
        public ImageView ivPraise;
        public TextView tvPraiseCount;

        public ViewHolder(View itemView) {
            super(itemView);

            llRootView = (LinearLayout) itemView.findViewById(R.id.root_layout);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.draweeView);
            ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
            ivUserImg = (ImageView) itemView.findViewById(R.id.iv_user_img);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            ivPraise = (ImageView) itemView.findViewById(R.id.iv_praise);
            tvPraiseCount = (TextView) itemView.findViewById(R.id.tv_praise_count);
        }
    }

}
