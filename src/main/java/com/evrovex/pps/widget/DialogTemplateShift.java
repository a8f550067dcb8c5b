/*
 * Lists special-set entries in a dialog so the user can pick one and confirm it. The constructor
 * builds and shows the dialog at once, so setConfirmListener is called while the dialog is already
 * visible. The adapter's add action closes the dialog and opens AddSpecialActivity. Confirm hands
 * the adapter's selected entry to the listener, or shows a toast when the list is empty, and
 * cancel just closes the dialog.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.AddSpecialActivity;
import com.evrovex.pps.adapter.ShiftTemplateAdapter;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.List;

public class DialogTemplateShift {

    private Activity mActivity;
    private Dialog mDialog;
    private RecyclerView mRecyclerView;
    private List<SpecialEntity.SetListBean> mSpecialList;
    private ShiftTemplateAdapter mAdapter;
    /**
     * Null until setConfirmListener is called; while it is null, confirm taps do nothing.
     */
    private ConfirmListener mConfirmListener;

    public DialogTemplateShift(Activity activity, List<SpecialEntity.SetListBean> list) {
        mActivity = activity;
        mSpecialList = list;
        mDialog = new Dialog(activity, R.style.myDialogNoAnimation);
        View view = View.inflate(activity, R.layout.dialog_shift_template, null);
        initView(view);
        initRecyclerView();
        mDialog.setContentView(view);
        show();
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ShiftTemplateAdapter(mActivity, mSpecialList);
        mRecyclerView.setAdapter(mAdapter);
        // Closes this dialog first, then opens the screen for adding a new entry.
        mAdapter.setOnAddSpecialListener(() -> {
            DialogTemplateShift.this.dismiss();
            mActivity.startActivity(new Intent(mActivity, AddSpecialActivity.class));
        });

        setMaxHeight();
    }

    /**
     * 设置RecyclerView中item显示的总高度，超出滑动
     */
    private void setMaxHeight() {
        // Caps the list height at three fifths of the screen, e.g. 1152 px on a 1920 px screen.
        int maxHeight = (int) (CommonUtils.getScreenHeight(mActivity) / 5f * 3);
        int height = 0;
        // The loop runs up to and including size(), so it counts size()+1 rows of 60 dp, and an
        // empty list still counts one row; e.g. 3 entries at 3× density give 4 × 180 = 720 px.
        for (int i = 0; i <= mSpecialList.size(); i++) {
            height += DensityUtil.dip2px(60);
        }
        // Below the cap the layout params are left untouched, so the height from the layout file
        // applies.
        if (height > maxHeight){
            height = maxHeight;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            mRecyclerView.setLayoutParams(params);
        }
    }

    private void initView(View view) {
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
            view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                DialogTemplateShift.this.dismiss();
            });
            view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
                if (mConfirmListener != null) {
                    if (CommonUtils.isEmptyCollection(mSpecialList)) {
                        CustomToask.showToast(R.string.please_select_special);
                    } else {
                        // Picks the entry by the adapter's selected index, which must fall within
                        // mSpecialList.
                        mConfirmListener.confirm(mSpecialList.get(mAdapter.getSelectItem()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both show and dismiss are guarded, so calling either again while already in that state does
     * nothing.
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void confirm(SpecialEntity.SetListBean setListBean);
    }
}
