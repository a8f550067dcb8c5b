/*
 * Binds theme rows on top of ListBaseAdapter, which supplies mDataList and the layout from
 * getLayoutId. Each row shows a circular icon, a title, a latest-update line and a follow button,
 * and tapping the row opens ThemeDetailActivity. A follow tap flows from setCareClickListener,
 * optionally through showCareDialog, to requestCare. Along that path bean.iscare is flipped in
 * place on the list item and setCareUI redraws the button before the request is sent. requestCare
 * flips the flag back and redraws if the server or the network fails, so the shared state is the
 * item's own iscare flag.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.adapter.base.ListBaseAdapter;
import com.evrovex.pps.adapter.base.SuperViewHolder;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.AllThemeListEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AllThemeAdapter extends ListBaseAdapter<AllThemeListEntity.ThemeBean> {

    private Context mContext;

    public AllThemeAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_all_theme;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        LinearLayout llRootView = (LinearLayout) holder.getView(R.id.ll_root_view);
        ImageView ivImg = (ImageView) holder.getView(R.id.iv_img);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvDesc = (TextView) holder.getView(R.id.tv_desc);
        TextView tvCare = (TextView) holder.getView(R.id.tv_care);

        // The bean is final so the three listeners set below act on this row's item. They are
        // reset on every bind, so a recycled row never keeps an earlier item's handlers.
        final AllThemeListEntity.ThemeBean bean = mDataList.get(position);
        //item点击事件
        setOnItemClickListener(llRootView, bean);
        //设置主题图标
        ImageUtils.showCircle(mContext, bean.img, ivImg);
        //设置主题名称
        tvTitle.setText(bean.title);
        //设置最新动态
        tvDesc.setText(mContext.getString(R.string.new_trends) + ":" + bean.sub);
        //根据关注情况设置 关注/取消关注 开关UI
        setCareUI(tvCare, bean);
        //设置 关注/取消关注 开关点击事件
        setCareClickListener(tvCare, bean);
    }

    /**
     * @param llRootView item根View
     * @param bean 单条数据信息
     */
    private void setOnItemClickListener(final LinearLayout llRootView, final AllThemeListEntity.ThemeBean bean) {
        // The row tap starts ThemeDetailActivity through mContext, with the theme id under the
        // extra key "themeid".
        llRootView.setOnClickListener(v->{
            Intent intent = new Intent(mContext, ThemeDetailActivity.class);
            intent.putExtra("themeid", bean.themeid);
            mContext.startActivity(intent);
        });
    }

    /**
     * 设置 关注/取消关注 开关点击事件
     *
     * @param tvCare 关注/取消关注 按钮
     * @param bean 单条数据信息
     */
    private void setCareClickListener(final TextView tvCare, final AllThemeListEntity.ThemeBean bean) {
        tvCare.setOnClickListener(v->{
            // Network is checked before any state change, so an offline tap leaves the flag and
            // button untouched and only shows a toast.
            if (CommonUtils.isNetworkAvailable()) {//判断是否有网络
                // A followed theme whose isdefault is "1" cannot be unfollowed. A default theme
                // that is not yet followed still falls through and can be followed.
                // TextUtils.equals treats a null isdefault as not equal.
                if (TextUtils.equals("1", bean.isdefault) && bean.iscare) {
                    CustomToask.showToast("此主题不可取消关注");
                } else {
                    // Unfollowing asks for confirmation first, while following is applied at once.
                    if (bean.iscare) {//有弹窗提示
                        showCareDialog(tvCare, bean);
                    } else {//立即改变关注UI和网络状态
                        // The flag is flipped before the request because requestCare derives the
                        // status it sends from the new value.
                        bean.iscare = !bean.iscare;
                        setCareUI(tvCare, bean);//改变UI
                        requestCare(tvCare, bean);//网络请求
                    }
                }
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * 取消关注时的提示对话框
     *
     * @param tvCare 关注/取消关注 按钮
     * @param bean 单条数据信息
     */
    private void showCareDialog(final TextView tvCare, final AllThemeListEntity.ThemeBean bean) {
        String title = "是否取消关注?";
        // The cast requires the adapter to be built with an Activity context. The callback repeats
        // the same flip, redraw and request steps as the immediate follow path.
        new DialogHint((Activity) mContext, title, null, ()->{
            bean.iscare = !bean.iscare;//改变关注状态
            setCareUI(tvCare, bean);//改变UI
            requestCare(tvCare, bean);//网络请求
        });
    }

    /**
     * 取消或关注请求
     *
     * @param tvCare 关注/取消关注 按钮
     * @param bean 单条数据信息
     */
    private void requestCare(final TextView tvCare, final AllThemeListEntity.ThemeBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("relacode", bean.themeid);
        map.put("type", "theme");
        // Status reflects the state after the flip. For example, following a theme makes iscare
        // true, which sends "0", while unfollowing makes it false, which sends "1".
        map.put("status", bean.iscare ? "0" : "1");
        // The call runs on the io scheduler and its result is handled on the main thread, so
        // setCareUI and the toasts touch views on the UI thread.
        RetrofitHelper.getCareApi().care(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((EmptyEntity entity) -> {
                    // A busCode of "0" counts as success. A ThemeCareEvent is then posted on RxBus
                    // for other subscribers, and the toast is chosen by the new flag.
                    if (TextUtils.equals("0", entity.busCode)) {
                        RxBus.getInstance().post(new ThemeCareEvent());
                        if (bean.iscare) {//关注
                            CustomToask.showToast(R.string.care_success);
                        } else {//取消关注
                            CustomToask.showToast(R.string.cancel_care);
                        }
                    } else {
                        // Any other busCode undoes the optimistic flip and shows the server's
                        // busMsg.
                        bean.iscare = !bean.iscare;//关注操作失败，需要回退到上一个状态
                        setCareUI(tvCare, bean);//改变UI
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    // A transport or parse error undoes the flip as well, but shows no toast.
                    bean.iscare = !bean.iscare;//关注操作失败，需要回退到上一个状态
                    setCareUI(tvCare, bean);//改变UI
                    throwable.printStackTrace();
                });
    }

    /**
     * 根据关注状态设置UI改变
     *
     * @param tvCare 关注/取消关注 按钮
     * @param bean 单条数据信息
     */
    private void setCareUI(TextView tvCare, AllThemeListEntity.ThemeBean bean) {
        // The button style depends only on bean.iscare, which is why it is redrawn after every
        // flip and on every bind.
        if (bean.iscare) {//关注
            tvCare.setText(mContext.getString(R.string.cared));
            tvCare.setTextColor(mContext.getResources().getColor(R.color.item_des_color));
            tvCare.setBackgroundResource(R.drawable.round_2_gray_bg);
        } else {//取消关注
            tvCare.setText("+" + mContext.getString(R.string.care));
            tvCare.setTextColor(mContext.getResources().getColor(R.color.care_red));
            tvCare.setBackgroundResource(R.drawable.stroke_2_red_white_bg);
        }
    }
}
