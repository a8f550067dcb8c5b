/*
 * Screen for editing the user's nickname, prefilled from the stored account name and capped for
 * display at 12 characters. A save click rejects blank input, otherwise posts the name to the user
 * API on an IO thread and handles the reply on the main thread while a pending dialog is shown. On
 * a "0" business code the new name is stored locally, a LoginEvent is broadcast so other screens
 * can refresh, and the screen closes; any other code shows the server message.
 */
package com.evrovex.library.usercenter.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ChangeNickActivity extends SwipeBaseActivity {

    View mBack;
    View mSave;
    EditText mEdittext;
    TextView mTextCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_nick;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mEdittext = (EditText) findViewById(R.id.edittext);
        mTextCount = (TextView) findViewById(R.id.text_count);
        mBack = findViewById(R.id.back);
        mSave = findViewById(R.id.save);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mEdittext.getText().toString();
                // Only the blank check uses the trimmed text; the untrimmed name is what gets sent
                // and stored.
                if (TextUtils.isEmpty(name.trim())) {
                    CustomToask.showToast("昵称不能为空");
                } else {
                    updateNameRequest(name);
                }
            }
        });

        setStatusTextColorDark(true);
        String nick = AccountUtils.getUserName();
        if (!TextUtils.isEmpty(nick)) {
            // Longer stored names are cut for editing, e.g. a 15-character nick shows its first 12
            // and "12/12".
            if (nick.length() > 12) {
                nick = nick.substring(0, 12);
            }
            mEdittext.setText(nick);
            // Places the cursor after the prefilled text.
            mEdittext.setSelection(nick.length());
            // Needed because the watcher below is added after setText, so it never fires for the
            // prefilled text.
            mTextCount.setText(nick.length() + "/12");
        }

        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the current length against 12, e.g. five characters show "5/12"; the
                // watcher itself does not cut longer input.
                mTextCount.setText(s.length() + "/12");
            }
        });
    }

    private void updateNameRequest(final String name) {
        // The pending dialog is dismissed in both the success and the error callback.
        final AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> pars = new HashMap<>();
        pars.put("memname", name);
        RetrofitHelper
                .getUserApi()
                .editUserName(pars)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<EmptyEntity>bindToLifecycle())
                .subscribe(new Action1<EmptyEntity>() {
                    @Override
                    public void call(EmptyEntity result) {
                        dialog.dismiss();
                        if ("0".equals(result.busCode)) {
                            CustomToask.showToast(R.string.update_success);
                            // Updates the locally cached name under "user_name" before
                            // broadcasting, so listeners reading it see the new value.
                            SPUtils.put("user_name", name);
                            RxBus.getInstance().post(new LoginEvent());
                            finish();
                        } else {
                            CustomToask.showToast(result.busMsg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network errors only close the dialog and print the stack trace; no
                        // message is shown and the screen stays open.
                        dialog.dismiss();
                        throwable.printStackTrace();
                    }
                });
    }

}
