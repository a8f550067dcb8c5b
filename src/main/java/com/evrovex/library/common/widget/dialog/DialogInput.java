/*
 * Shows a text-input dialog that caps input at a character limit, with a live count such as 3/20
 * and cancel and confirm buttons. The constructor works in order: it finds the views, fills and
 * trims the starting text, draws the count, attaches the length watcher, wires the buttons, and
 * then shows the dialog and raises the keyboard. The watcher keeps the field at or below the limit
 * and refreshes the count. Confirm hands back the trimmed text only when it is not blank;
 * otherwise the dialog stays open.
 */
package com.evrovex.library.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.R;
import com.evrovex.library.common.listener.MyTextWatcher;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;

public class DialogInput {
    private Dialog mDialog;
    private EditText mContentET;
    private TextView mCancelTV;
    private TextView mConfirmTV;
    private TextView mHintTV;
    private RelativeLayout mHintRL;

    public DialogInput(Activity context, CancelListener cancelListener, ConfirmListener confirmListener, String content, final int maxLength) {
        mDialog = new Dialog(context, R.style.myDialogNoAnimation);
        final Activity activity = context;
        View view = View.inflate(context, R.layout.dialog_input, null);
        // initView must run first, since every later step reads the view fields it fills.
        initView(view);
        // The starting text is set before the watcher is attached, so this setText skips the
        // length check, and setContent trims the text itself.
        setContent(content, maxLength);
        setHintUI(maxLength);
        setEditChangeListener(maxLength);
        setListener(cancelListener, confirmListener, activity);
        mDialog.setContentView(view);
        mDialog.show();
        CommonUtils.showKeyboard(mContentET);
    }

    private void setContent(String content, int maxLength) {
        if (!TextUtils.isEmpty(content)) {
            // For example, content of 25 characters with maxLength 20 keeps the first 20 and puts
            // the cursor after them.
            if (content.length() > maxLength) {
                content = content.substring(0, maxLength);
            }
            mContentET.setText(content);
            mContentET.setSelection(content.length());
        }
    }

    private void setEditChangeListener(final int maxLength) {
        mContentET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = mContentET.getText().length();
                // Typing or pasting past the limit cuts the text back to maxLength. The setText
                // here fires this watcher again, but the length then equals maxLength, so it does
                // not cut a second time.
                if (length > maxLength) {
                    String str = mContentET.getText().toString().substring(0, maxLength);
                    mContentET.setText(str);
                    mContentET.setSelection(maxLength);
                }
                setHintUI(maxLength);
            }
        });
    }

    private void setHintUI(int maxLength) {
        mHintTV.setText(mContentET.getText().length() + "/" + maxLength);
    }

    private void setListener(final CancelListener cancelListener, final ConfirmListener confirmListener, final Activity activity) {
        mCancelTV.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.cancel();
            }
            dismiss();
        });
        mConfirmTV.setOnClickListener(v -> {
            // Surrounding whitespace is trimmed, so input of only spaces counts as empty: a toast
            // is shown and the dialog stays open.
            String content = mContentET.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                CustomToask.showToast(activity.getString(R.string.please_input_content));
            } else {
                if (confirmListener != null) {
                    confirmListener.confirm(content);
                }
                dismiss();
            }
        });
    }

    private void initView(View view) {
        mContentET = (EditText) view.findViewById(R.id.et_input);
        mHintRL = (RelativeLayout) view.findViewById(R.id.rl_hint);
        mHintTV = (TextView) view.findViewById(R.id.tv_hint);
        mCancelTV = (TextView) view.findViewById(R.id.tv_cancel);
        mConfirmTV = (TextView) view.findViewById(R.id.tv_confirm);
    }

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

    public interface ConfirmListener {
        void confirm(String content);
    }

    public interface CancelListener {
        void cancel();
    }
}
