/*
 * Shows a list of followed themes as rows, with one extra footer row at the end that opens the
 * full theme list. onBindViewHolder fills each theme row and wires its clicks: tapping the row
 * opens the theme's detail, and tapping the follow button toggles that theme's follow state. A
 * toggle flips the bean's iscare flag first, then requestCare sends the new state to the server.
 * The server's answer either keeps the change, removing the theme from the shared list when it was
 * unfollowed, or flips the flag back and redraws the button through setCareUI.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.AllThemeActivity;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * Held by reference from the caller, so removing an unfollowed theme here also changes the
     * caller's list.
     */
    private List<CareListEntity.ThemeListBean> mListData;

    /**
     * ITEM1 is a theme row and ITEM2 the trailing footer; onCreateViewHolder compares viewType
     * only against ITEM1's ordinal.
     */
    public enum ITEM_TYPE {
        ITEM1,
        ITEM2
    }

    public CareAdapter(Activity activity, List<CareListEntity.ThemeListBean> arrayList) {
        mActivity = activity;
        mListData = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than ITEM1's ordinal gets the footer layout.
        if (viewType == ITEM_TYPE.ITEM1.ordinal()) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_care, parent, false);
            holder = new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_care1, parent, false);
            holder = new ViewHolder2(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder1) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            // Positions index mListData directly, which works because the footer takes the single
            // position after the last theme, so theme rows run from 0 to size minus 1.
            final CareListEntity.ThemeListBean bean = mListData.get(position);
            setOnItemClickListener(holder1.llRootView, bean);
            ImageUtils.showCircle(mActivity, bean.img, holder1.ivImg);
            holder1.tvTitle.setText(bean.title);
            holder1.tvDesc.setText(mActivity.getString(R.string.new_trends) + ":" + bean.sub);
            // The button is redrawn on every bind, so a recycled holder shows this bean's follow
            // state rather than the state of the row it last showed.
            setCareUI(holder1.tvCare, bean);
            setCareClickListener(holder1.tvCare, bean);
        } else {
            ViewHolder2 holder2 = (ViewHolder2) holder;
            holder2.rlRootView.setOnClickListener(v -> {
                // The footer opens the full theme list only for a logged-in user; otherwise it
                // shows a hint and opens the login screen.
                if (AccountUtils.hasLogin()) {
                    Intent intent = new Intent(mActivity, AllThemeActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    CustomToask.showToast(R.string.no_login_tips);
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                }
            });
        }
    }

    private void setOnItemClickListener(LinearLayout llRootView, CareListEntity.ThemeListBean bean) {
        llRootView.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, ThemeDetailActivity.class);
            intent.putExtra("themeid", bean.themeid);
            mActivity.startActivity(intent);
        });
     }

    private void setCareClickListener(TextView tvCare, CareListEntity.ThemeListBean bean) {
        tvCare.setOnClickListener(v -> {
            // When there is no network, only a toast is shown and neither the flag nor the button
            // changes.
            if (CommonUtils.isNetworkAvailable()) {
                // A default theme that is already followed cannot be unfollowed, so only a toast
                // is shown.
                if (bean.isdefault == 1 && bean.iscare) {
                    CustomToask.showToast("此主题不可取消关注");
                } else {
                    // Unfollowing goes through a confirmation dialog. Following is applied at
                    // once: the flag is flipped and the button redrawn before the request, so
                    // requestCare reads the new state.
                    if (bean.iscare) {
                        showCareDialog(tvCare, bean);
                    } else {
                        bean.iscare = !bean.iscare;
                        setCareUI(tvCare, bean);
                        requestCare(tvCare, bean);
                    }
                }
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * The flag is flipped only inside the lambda given to DialogHint, so the theme stays followed
     * until that lambda runs. The button is not redrawn on this path before the request.
     */
    private void showCareDialog(TextView tvCare, CareListEntity.ThemeListBean bean) {
        String msg = "是否取消关注?";
        new DialogHint(mActivity, msg, null, () -> {
            bean.iscare = !bean.iscare;
            requestCare(tvCare, bean);
        });
    }

    /**
     * Sends status from the already flipped flag: following sets iscare to true and sends "0",
     * unfollowing sets it to false and sends "1".
     */
    private void requestCare(TextView tvCare, CareListEntity.ThemeListBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("relacode", bean.themeid);
        map.put("type", "theme");
        map.put("status", bean.iscare ? "0" : "1");
        // The request runs on the IO scheduler and its results come back on the main thread, so
        // the callbacks can touch views and the list.
        RetrofitHelper.getCareApi().care(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((EmptyEntity entity) -> {
                    // A busCode of "0" means the server accepted the change.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (bean.iscare) {
                            CustomToask.showToast(R.string.care_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_care);
                            // On a confirmed unfollow the theme is removed and the whole list is
                            // redrawn; the footer stays last because the count is always size plus
                            // one.
                            mListData.remove(bean);
                            notifyDataSetChanged();
                        }
                    } else {
                        // Any other busCode undoes the flip and redraws the button, then shows the
                        // server's message.
                        bean.iscare = !bean.iscare;
                        setCareUI(tvCare, bean);
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    // A failed request also flips the flag back and redraws the button, so it
                    // again shows the state from before the tap.
                    bean.iscare = !bean.iscare;
                    setCareUI(tvCare, bean);
                    throwable.printStackTrace();
                });
    }

    /**
     * Picks the followed or not-followed text, colour and background from the bean's iscare flag.
     */
    private void setCareUI(TextView tvCare, CareListEntity.ThemeListBean bean) {
        if (bean.iscare) {
            tvCare.setText(mActivity.getString(R.string.cared));
            tvCare.setTextColor(mActivity.getResources().getColor(R.color.item_des_color));
            tvCare.setBackgroundResource(R.drawable.round_2_gray_bg);
        } else {
            tvCare.setText("+" + mActivity.getString(R.string.care));
            tvCare.setTextColor(mActivity.getResources().getColor(R.color.care_red));
            tvCare.setBackgroundResource(R.drawable.stroke_2_red_white_bg);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the footer row.
        return mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position gets the footer type. The ordinals come from SpecialAdapter's
        // ITEM_TYPE, while onCreateViewHolder compares them with this class's ITEM1.
        return position == getItemCount() - 1 ? SpecialAdapter.ITEM_TYPE.ITEM2.ordinal() : SpecialAdapter.ITEM_TYPE.ITEM1.ordinal();
    }

    /**
     * Holds the views of one theme row: the clickable root, the round image, title, description
     * and follow button.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        LinearLayout llRootView;
        ImageView ivImg;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvCare;

        public ViewHolder1(View itemView) {
            super(itemView);
            llRootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            tvCare = (TextView) itemView.findViewById(R.id.tv_care);
        }
    }

    /**
     * Holds the footer's clickable root layout.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {
        RelativeLayout rlRootView;

        public ViewHolder2(View itemView) {
            super(itemView);
            rlRootView = (RelativeLayout) itemView.findViewById(R.id.rl_root_view);
        }
    }
}
