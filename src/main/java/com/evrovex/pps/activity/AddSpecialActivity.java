/*
 * Chooses its mode from the intent: with no album bean it creates, and with one it edits and
 * prefills the form. save checks the name and the network, then builds a form map of user id, name
 * and visibility, plus the album id when editing. It sends the matching special API call on an IO
 * thread and handles the reply on the main thread. The save button is disabled while a request is
 * out and re-enabled on any failure. Only a business code of "0" counts as success.
 */
package com.evrovex.pps.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.SpecialCreateEvent;
import com.evrovex.pps.utils.rx.SpecialEditEvent;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * Creates an album, or edits the one passed as "special_bean": its name and whether everyone or
 * only the owner sees it (ispublic "1" / "0"). Success posts SpecialCreateEvent or
 * SpecialEditEvent and closes the screen.
 */
public class AddSpecialActivity extends SwipeBaseActivity implements View.OnClickListener {

    private EditText mNameET;
    private RadioGroup mVisibleRG;
    private TextView mSaveTV;
    /**
     * Null means create mode. When editing, this same object is updated and sent in
     * SpecialEditEvent on success.
     */
    private SpecialEntity.SetListBean mSpecialBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_special;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");

        ImageView back = findViewById(R.id.iv_title_bar_left);
        TextView title = findViewById(R.id.tv_title_bar_name);
        mSaveTV = findViewById(R.id.tv_title_bar_right);
        mNameET = findViewById(R.id.et_special_name);
        mVisibleRG = findViewById(R.id.rg_special_visible);
        back.setOnClickListener(this);
        mSaveTV.setOnClickListener(this);

        if (mSpecialBean == null) {
            title.setText("新建专辑");
            mVisibleRG.check(R.id.rb_special_public);
        } else {
            title.setText("编辑专辑");
            mNameET.setText(mSpecialBean.setname);
            // Puts the cursor after the prefilled name.
            mNameET.setSelection(mNameET.getText().length());
            // Any ispublic value other than "0", including null, shows as public.
            mVisibleRG.check(TextUtils.equals("0", mSpecialBean.ispublic) ? R.id.rb_special_private : R.id.rb_special_public);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_title_bar_right) {
            save();
        }
    }

    private void save() {
        // Trimmed, so a name of only spaces is rejected as empty.
        final String name = mNameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CustomToask.showToast("请输入专辑名称");
            return;
        }
        if (!Utils.isNetworkAvailable(this)) {
            CustomToask.showNoNetworkToast();
            return;
        }
        // Sent as "setattr": "0" for private and "1" for public, the same values the bean keeps in
        // ispublic.
        final String isPublic = mVisibleRG.getCheckedRadioButtonId() == R.id.rb_special_private ? "0" : "1";
        Map<String, String> map = new HashMap<>();
        map.put("u", SPUtils.getUserId());
        map.put("setname", name);
        map.put("setattr", isPublic);
        Observable<EmptyEntity> request;
        if (mSpecialBean == null) {
            request = RetrofitHelper.getSpecialApi().addSpecial(map);
        } else {
            // The album id is the only field that distinguishes an edit request from a create.
            map.put("setid", mSpecialBean.setid);
            request = RetrofitHelper.getSpecialApi().editSpecial(map);
        }
        // one request at a time
        mSaveTV.setClickable(false);
        mSubList.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // On success the button stays disabled, because the screen closes.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (mSpecialBean == null) {
                            RxBus.getInstance().post(new SpecialCreateEvent());
                        } else {
                            // The bean takes the sent values only after the server accepts them,
                            // so a rejected edit leaves it unchanged.
                            mSpecialBean.setname = name;
                            mSpecialBean.ispublic = isPublic;
                            RxBus.getInstance().post(new SpecialEditEvent(mSpecialBean));
                        }
                        CustomToask.showToast(R.string.save_success);
                        finish();
                    } else {
                        // Server-side rejection: the button is enabled again and the server's
                        // busMsg is shown.
                        mSaveTV.setClickable(true);
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    // Transport and parsing errors all show the no-network toast and allow another
                    // try.
                    throwable.printStackTrace();
                    mSaveTV.setClickable(true);
                    CustomToask.showNoNetworkToast();
                }));
    }
}
