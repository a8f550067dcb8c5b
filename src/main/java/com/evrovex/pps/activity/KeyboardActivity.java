/*
 * Full-screen text entry that edits the string from the text extra and broadcasts the result as a
 * ClickConfirmEvent over RxBus before closing. The event flag is false when the confirm button is
 * tapped and true when the rl area is tapped or back is pressed, so subscribers can tell which way
 * the screen was left.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.InputMothedUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.rx.ClickConfirmEvent;

import swipeback.Utils;

public class KeyboardActivity extends FragmentActivity {

    private EditText mTextEdit;
    private ImageView mConfirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        init(savedInstanceState);

        Utils.setTranslucentStatus(this, R.color.transparent);
        InputMothedUtil.assistActivity(this);
    }

    public void init(Bundle savedInstanceState) {
        findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBus.getInstance().post(new ClickConfirmEvent(mTextEdit.getText().toString(), true));
                KeyboardActivity.this.finish();
            }
        });
        mConfirm = (ImageView)findViewById(R.id.confirm);
        mTextEdit = (EditText)findViewById(R.id.text_edit);
        // The text extra must be non-null, because its length places the cursor at the end;
        // callers of launchActivity must pass non-null text.
        String text = getIntent().getStringExtra("text");
        mTextEdit.setText(text);
        mTextEdit.setSelection(text.length());
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBus.getInstance().post(new ClickConfirmEvent(mTextEdit.getText().toString(), false));
                KeyboardActivity.this.finish();
            }
        });
    }

    /**
     * Starts the screen with the text to edit; the edited text comes back only through RxBus, not
     * as an activity result.
     */
    public static void launchActivity(Context context, String text){
        Intent it = new Intent(context, KeyboardActivity.class);
        it.putExtra("text", text);
        context.startActivity(it);
    }

    @Override
    public void onBackPressed() {
        // Back posts the current text with the true flag, the same as tapping the rl area.
        RxBus.getInstance().post(new ClickConfirmEvent(mTextEdit.getText().toString(), true));
        finish();
        super.onBackPressed();
    }
}
