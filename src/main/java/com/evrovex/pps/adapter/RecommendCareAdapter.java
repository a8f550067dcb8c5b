/*
 * Shows recommended themes as rows with a round image, a title and a follow button, and sends
 * follow or unfollow requests to the server. A tap on the button flips the bean's iscare flag and
 * redraws the button at once. requestCare then sends the new state. If the server answers with a
 * busCode other than "0", or the call fails, the flag is flipped back and the button is redrawn. A
 * successful answer posts ThemeCareEvent on RxBus for its subscribers. Tapping the image opens the
 * theme detail screen with the theme id.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class RecommendCareAdapter extends ListBaseAdapter<LobbyCareEntity.ThemeListBean> {
    private Context mContext;

    public RecommendCareAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_care_recommend;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView ivImg = holder.getView(R.id.iv_img);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvCare = holder.getView(R.id.tv_care);

        final LobbyCareEntity.ThemeListBean bean = mDataList.get(position);
        ImageUtils.showCircle(mContext, bean.img, ivImg);

        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ThemeDetailActivity.class);
                intent.putExtra("themeid", bean.themeid);
                mContext.startActivity(intent);
            }
        });
        tvName.setText(bean.title);

        // Running setCareUI on every bind makes a recycled row show this bean's state and not the
        // state of the row it held before.
        setCareUI(tvCare, bean);

        setCareClickListener(tvCare, bean);
    }

    private void setCareClickListener(TextView tvCare, LobbyCareEntity.ThemeListBean bean) {
        tvCare.setOnClickListener(v -> {
            // With no network, the flag stays as it was and only a toast is shown.
            if (CommonUtils.isNetworkAvailable()) {
                // The flag and button change before the request is answered. The response handlers
                // undo this change if the request fails.
                bean.iscare = !bean.iscare;
                setCareUI(tvCare, bean);
                requestCare(tvCare, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    private void requestCare(TextView tvCare, LobbyCareEntity.ThemeListBean bean) {
        Map<String, String> params = new HashMap<>();
        params.put("relacode", bean.themeid);
        params.put("type", "theme");
        // status is the opposite of the new flag: a follow (iscare true) sends "0", and an
        // unfollow sends "1".
        params.put("status", bean.iscare ? "0" : "1");
        // The call runs on the io scheduler and its result is handled on the main thread, because
        // the handlers update the TextView.
        RetrofitHelper.getCareApi().care(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(emptyEntity -> {
                            if (TextUtils.equals("0", emptyEntity.busCode)) {//成功
                                RxBus.getInstance().post(new ThemeCareEvent());
                                // The toast reports the state that was just sent to the server.
                                if (bean.iscare) {
                                    CustomToask.showToast(R.string.care_success);
                                } else {
                                    CustomToask.showToast(R.string.cancel_care);
                                }
                                RxBus.getInstance().post(new ThemeCareEvent());
                            } else {
                                // The server refused the change, so the flag and button return to
                                // their earlier state and the server's message is shown.
                                bean.iscare = !bean.iscare;
                                setCareUI(tvCare, bean);
                                CustomToask.showToast(emptyEntity.busMsg);
                            }
                        }
                        , throwable -> {
                            // A failed call also reverts the flag and button, but it shows no
                            // toast.
                            bean.iscare = !bean.iscare;
                            setCareUI(tvCare, bean);
                            throwable.printStackTrace();
                        });
    }

    /**
     * Draws the followed state as a grey button and the unfollowed state as a red-outlined "+"
     * button. Callers change iscare first and then call this method.
     */
    private void setCareUI(TextView tvCare, LobbyCareEntity.ThemeListBean bean) {
        if (bean.iscare) {
            tvCare.setText(mContext.getString(R.string.cared));
            tvCare.setTextColor(mContext.getResources().getColor(R.color.item_des_color));
            tvCare.setBackgroundResource(R.drawable.round_2_gray_bg);
        } else {
            tvCare.setText("+" + mContext.getString(R.string.care));
            tvCare.setTextColor(mContext.getResources().getColor(R.color.care_red));
            tvCare.setBackgroundResource(R.drawable.stroke_2_red_white_bg);
        }
    }
}
