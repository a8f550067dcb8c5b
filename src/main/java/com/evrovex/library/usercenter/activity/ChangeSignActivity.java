/*
 * Screen for editing the user's signature, limited to 20 characters with a live "remaining
 * characters" counter. The starting text comes from the "sign" intent extra and the keyboard opens
 * at once. Saving trims the text, rejects an empty result, and sends it to the user API with a
 * pending dialog; a "0" business code caches the signature, broadcasts a LoginEvent and closes the
 * screen, while other codes show the server message.
 */
package com.evrovex.library.usercenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.listener.MyTextWatcher;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ChangeSignActivity extends SwipeBaseActivity implements View.OnClickListener {

    private EditText mContentET;
    private TextView mContentCountTV;

    /**
     * Maximum signature length, used both to cut input and to compute the remaining count.
     */
    private int mMaxLength = 20;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_sign;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // initUI must run first because getExtras writes into mContentET, which initUI looks up.
        initUI();
        getExtras();
    }

    private void getExtras() {
        Intent intent = getIntent();
        String sign = intent.getStringExtra("sign");
        if (!TextUtils.isEmpty(sign)) {
            // Fires the watcher, so the counter reflects the prefilled signature and an over-long
            // extra is cut to 20.
            mContentET.setText(sign);
            mContentET.setSelection(mContentET.getText().length());
        }
        // Opens the soft keyboard on the text field as soon as the screen is set up.
        CommonUtils.showKeyboard(mContentET);
    }

    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        mContentET = (EditText) findViewById(R.id.et_content);
        mContentCountTV = (TextView) findViewById(R.id.tv_sign_count);
        mContentET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = mContentET.getText().length();
                // Cutting calls setText, which runs this method again; the second pass finds
                // length 20, skips the cut, and only refreshes the counter, so there is no loop.
                if (length > mMaxLength) {
                    String str = mContentET.getText().toString().substring(0, mMaxLength);
                    mContentET.setText(str);
                    mContentET.setSelection(mMaxLength);
                }
                // Remaining count is 20 minus current length, e.g. 23 pasted characters are cut to
                // 20 and the label shows 0.
                mContentCountTV.setText("你还可以输入" + (mMaxLength - mContentET.getText().length()) + "个字");
            }
        });
        // Initial label for an empty field; replaced as soon as text changes.
        mContentCountTV.setText("你还可以输入" + mMaxLength + "个字");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_save) {
            save();
        }
    }

    private void save() {
        // Unlike the nickname screen, the trimmed text is both validated and sent.
        final String sign = mContentET.getText().toString().trim();
        if (sign.length() == 0) {
            CustomToask.showToast("请输入签名");
        } else {
            final AlertDialog dialog = DialogShower.showPending(this);
            Map<String, String> params = new HashMap<>();
            params.put("memsign", sign);
            // The subscription is kept in the inherited mSubList rather than bound through
            // bindToLifecycle.
            mSubList.add(RetrofitHelper.getUserApi().editUserSign(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<EmptyEntity>() {
                                   @Override
                                   public void call(EmptyEntity emptyEntity) {
                                       dialog.dismiss();
                                       if (TextUtils.equals("0", emptyEntity.busCode)) {
                                           CustomToask.showToast(R.string.update_success);
                                           SPUtils.put("user_sign", sign);
                                           RxBus.getInstance().post(new LoginEvent());
                                           finish();
                                       } else {
                                           CustomToask.showToast(emptyEntity.busMsg);
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On a failed request the dialog is closed with no message and
                                    // the screen stays open.
                                    dialog.dismiss();
                                }
                            }));
        }
    }
}
