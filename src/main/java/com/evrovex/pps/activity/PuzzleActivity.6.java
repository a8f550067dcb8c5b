package com.evrovex.pps.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TextColorAdapter;
import com.evrovex.pps.adapter.TextShadowAdapter;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.publish.Publisher;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.ChooseGifOrVideoDialog;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.DragItemInterface;
import com.evrovex.pps.widget.LaceParentLayout;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {

    LinearLayout mBgLayout;
    LinearLayout mStickerLayout;
    LinearLayout mPaintLayout;

    ImageView mBoldImg;
    RelativeLayout mBottomLayout;
    RelativeLayout mBottomTextLayout;
    LinearLayout mColorLayout;
    RelativeLayout mCutoutLayout;
    LinearLayout mDiaryTextBottomLayout;
    ImageView mDiaryTextColor;
    ImageView mDiaryTextFont;
    GridView mFontGridView;
    View mTextEditLayout;

    private TextView mDialogText;
    private Dialog mProgressDialog;
    FrameLayout mRootView;

    FrameLayout mLaceParentLayout;
    private TextView mLaceEdit;
    private RelativeLayout mLaceEditLayout;
    private LaceParentLayout mLaceLayout;

    private Context mContext;

    private View mCurrentView;

    private RelativeLayout suspendingView;

    private String mImg;

    private SpecialEntity.SetListBean mSpecialBean;

    private TextColorAdapter mTextColorAdapter;
    private EditText mTextEdit;
    private TextShadowAdapter mTextShadowAdapter;

    private String mBgPic = "";
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();
    private String mLastSign = null;
    private boolean mIsUseLace = false;

    private boolean mCanLanceDelete = false;

    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private ArrayList<TextShadowItem> mShadowList = new ArrayList<>();

    /**
     * A value of 1.0 means unscaled. hideBottomPanel animates the board and lace layer from these
     * values back to 1.0.
     */
    private float mWidthScale = 1.0f;
    private float mHeightScale = 1.0f;

    /**
     * hideBottomPanel moves the suspending view from -distance back to 0.
     */
    private float distance = 0.0f;
    /**
     * Converted to pixels once when the activity is constructed. The text panels slide by this
     * amount.
     */
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);

    /**
     * Slides a view down by 100% of its own height with no horizontal movement.
     */
    private TranslateAnimation downAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

    static void printError(Throwable tr) {
        tr.printStackTrace();
    }

    /**
     * 自定义背景的自定义cid
     */
    private void loadCustomBg() {
        // Each call appends another custom entry, and nothing here checks whether one is already
        // in the list.
        BgCateEntity.DataBean customBg = new BgCateEntity.DataBean();
        customBg.cid = "12345678";
        customBg.desc = "自定义";
        mBgCateList.add(customBg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the text editor if it is open. Only when the editor is closed does
        // back consider leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTextEditLayout.getVisibility() == View.VISIBLE) {
                mTextEditLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
            } else {
                // The puzzle data is hashed the same way as in the finish handler, so back and
                // finish agree on what "unchanged" means.
                String currentSign = MD5Utils.encode(getPuzzleData().toString());

                if (!isContentChanged(currentSign)) {
                    finish();
                } else {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext,
                            getString(R.string.confirm_dialog_tip),
                            getString(R.string.cancel),
                            getString(R.string.confirm));
                    confirmDialog.show();
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            confirmDialog.dismiss();
                            PuzzleActivity.this.finish();
                        }

                        @Override
                        public void doCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                }
            }
            // Back is always consumed here, so the default back handling never runs and the screen
            // closes only through finish().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当有GIF所在控件时，获取GIF的最大时长
     */
    private int getMaxGifTime() {
        // Returns the longest GIF duration among the background and all image stickers, or 0 when
        // none is a GIF. The long is narrowed to int on return. Example: a background of 1200 and
        // stickers of 800 and 2500 give 2500.
        long maxTime = 0;
        if (mBgPic.endsWith(".gif")) {
            maxTime = Utils.getGifTime(mBgPic);
        }

        for (int i = 0; i < mRootView.getChildCount(); i++) {
            if (mRootView.getChildAt(i) instanceof CustomDragImageView) {
                if (((CustomDragImageView) mRootView.getChildAt(i)).getImagePath().endsWith(".gif")) {
                    long time = Utils.getGifTime(((CustomDragImageView) mRootView.getChildAt(i)).getImagePath());
                    if (time > maxTime) {
                        maxTime = time;
                    }
                }
            }
        }

        return (int) maxTime;
    }

    private boolean isContentChanged(String sign) {
        // Counts as changed when no signature is stored yet or no current one exists. Until
        // mLastSign is set, every back press asks for confirmation and every finish tap publishes.
        // Only an exact MD5 match counts as unchanged.
        return mLastSign == null || sign == null || !sign.equals(mLastSign);
    }

    /**
     * 收起底部几个弹窗
     */
    private void hideBottomPanel() {
        // Only one panel is closed, chosen in this order: background, then sticker, then paint. If
        // none is visible, nothing is animated and the lace flags below are left as they are.
        LinearLayout view = null;
        if (mBgLayout.getVisibility() == View.VISIBLE) {
            view = mBgLayout;
        } else if (mStickerLayout.getVisibility() == View.VISIBLE) {
            view = mStickerLayout;
        } else if (mPaintLayout.getVisibility() == View.VISIBLE) {
            view = mPaintLayout;
        } else {
            return;
        }

        // Reverses the open state. The suspending view returns from -distance to 0 and the panel
        // slides 227 dp down. The board and lace layer scale back from mWidthScale/mHeightScale to
        // 1.0. All of these run together for 300 ms.
        ObjectAnimator animatortop = ObjectAnimator.ofFloat(suspendingView, "translationY", -distance, 0f);

        ObjectAnimator animatortop0 = ObjectAnimator.ofFloat(view, "translationY", 0f, DensityUtil.dip2px(227));

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mRootView, "scaleX", mWidthScale, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mRootView, "scaleY", mHeightScale, 1.0f);

        ObjectAnimator animatorlaceX = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleX", mWidthScale, 1.0f);
        ObjectAnimator animatorlaceY = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleY", mHeightScale, 1.0f);

        final LinearLayout view1 = view;
        // The panel becomes GONE only when the animation ends, so it stays visible while it slides
        // out.
        animatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(animatortop).with(animatortop0)
                .with(animatorX)
                .with(animatorY).with(animatorlaceX)
                .with(animatorlaceY);

        animatorSet.start();

        // Lace delete mode is cleared at once, without waiting for the animation.
        mCanLanceDelete = false;
        mLaceEdit.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            onBackKeyDown();

        } else if (i == R.id.finish) {
            // Checks run in this order: network, then a selected special, then unchanged content.
            // Each failure shows a toast and publishes nothing.
            if (!Utils.isNetworkAvailable(mContext)) {
                CustomToask.showNoNetworkToast();
                return;
            }

            if (mSpecialBean == null) {
                CustomToask.showToast(getString(R.string.please_select_special));
                return;
            }

            boolean hasGif = false;
            String currentSign = MD5Utils.encode(getPuzzleData().toString());

            if (!isContentChanged(currentSign)) {
                CustomToask.showToast(getString(R.string.content_same));
                return;
            }

            if (mBgPic.endsWith(".gif")) {
                hasGif = true;
            }
            Log.d("PuzzleActivity", "hasGif:" + hasGif);
            // Every drag item leaves edit mode before publishing. Any image sticker with a .gif
            // path marks the result as animated, just as a .gif background does.
            for (int k = 0; k < mRootView.getChildCount(); k++) {
                View child = mRootView.getChildAt(k);
                if (child instanceof DragItemInterface) {
                    ((DragItemInterface) child).setEditable(false);

                    if (child instanceof CustomDragImageView) {
                        String path = ((CustomDragImageView) child).getImagePath();
                        if (path != null && path.endsWith(".gif")) {
                            hasGif = true;
                        }
                    }
                }
            }

            // Animated content lets the user pick MP4 or GIF, and either one is published on a new
            // thread with the longest GIF duration. Static content is published on the UI thread
            // with -1 as the time.
            if (hasGif) {
                final ChooseGifOrVideoDialog chooseGifOrVideoDialog = new ChooseGifOrVideoDialog(mContext);
                chooseGifOrVideoDialog.show();
                chooseGifOrVideoDialog.setClicklistener(new ChooseGifOrVideoDialog.ClickListenerInterface() {
                    @Override
                    public void close() {
                        chooseGifOrVideoDialog.dismiss();
                    }

                    @Override
                    public void turnVideo() {
                        MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "MP4");
                        mProgressDialog.show();
                        mDialogText.setText(getString(R.string.saving));
                        chooseGifOrVideoDialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int time = getMaxGifTime();
                                Publisher.get().start(myPublishListener, mRootView, time,
                                        Publisher.Type.VIDEO);
                            }
                        }).start();
                    }

                    @Override
                    public void turnGif() {
                        MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "GIF");
                        mProgressDialog.show();
                        mDialogText.setText(getString(R.string.saving));
                        chooseGifOrVideoDialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int time = getMaxGifTime();
                                Publisher.get().start(myPublishListener, mRootView, time,
                                        Publisher.Type.DYNAMIC_IMAGE);
                            }
                        }).start();
                    }
                });

            } else {
                mProgressDialog.show();
                mDialogText.setText(getString(R.string.saving));
                MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "静态图");
                Publisher.get().start(myPublishListener, mRootView, -1,
                        Publisher.Type.STATIC_IMAGE);
            }

        } else if (i == R.id.root_board) {
            hideBottomPanel();

            resetAllViewEditable();

            // Both branches end in the same state: text panels hidden, the main bottom bar shown
            // and no current view. The animated path waits for the slide to finish before applying
            // it.
            if (mBottomTextLayout.getVisibility() == View.GONE) {
                hideEditText();
                mBottomTextLayout.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                mCurrentView = null;
            } else {
                // downAnimation is a single shared instance, so its listener is replaced on each
                // tap.
                downAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBottomTextLayout.setVisibility(View.GONE);
                        mColorLayout.setVisibility(View.GONE);
                        mFontGridView.setVisibility(View.GONE);
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mCurrentView = null;
                    }
                });
                mDiaryTextBottomLayout.setAnimation(downAnimation);
                mBottomTextLayout.setAnimation(downAnimation);
                downAnimation.startNow();
            }

        } else if (i == R.id.hide_sticker) {
            hideBottomPanel();

        } else if (i == R.id.hide_bg) {
            hideBottomPanel();

        } else if (i == R.id.paint_hide) {
            hideBottomPanel();

        } else if (i == R.id.diary_text_keyboard) {
            if (mCurrentView instanceof CustomDragTextView) {
                showEditText(true);
            }

        } else if (i == R.id.diary_text_font) {
            MobclickAgent.onEvent(mContext, "pps_jietu_editfont", "修改字体");
            // Fonts are fetched whenever the list is still empty, so repeated taps before the data
            // arrives each ask again.
            if (mFontList.size() == 0) {
                getFontData();
            }

            Log.d("PuzzleActivity", "diary_text_font onclick");
            // Only VISIBLE and GONE are handled. If the grid is INVISIBLE, this tap changes
            // nothing here.
            if (mFontGridView.getVisibility() == View.VISIBLE) {
                // To close, both text layouts slide down by mBottomTextLayoutHeight (237 dp) in
                // 150 ms. The panels are hidden and both icons reset only when the slide ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY",
                        0f, mBottomTextLayoutHeight);
                ObjectAnimator animatorDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY",
                        0f, mBottomTextLayoutHeight);

                animatorDiary.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mBottomTextLayout.setVisibility(View.GONE);
                        mColorLayout.setVisibility(View.GONE);
                        mFontGridView.setVisibility(View.GONE);
                        mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                        mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(150);
                animatorSet.play(animator).with(animatorDiary);
                animatorSet.start();
            } else if (mFontGridView.getVisibility() == View.GONE) {
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font_selected);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                // If the bottom panel is already up showing colors, the font grid simply replaces
                // the colors without any animation.
                if (mBottomTextLayout.getVisibility() == View.VISIBLE) {
                    mColorLayout.setVisibility(View.GONE);
                    mFontGridView.setVisibility(View.VISIBLE);

                } else {
                    // Otherwise the keyboard is asked to hide, and 300 ms later the panel appears
                    // and slides up from 237 dp below to 0.
                    CommonUtils.hideKeybord(mTextEdit);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBottomTextLayout.setVisibility(View.VISIBLE);
                            mFontGridView.setVisibility(View.VISIBLE);
                            mColorLayout.setVisibility(View.GONE);

                            ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY",
                                    mBottomTextLayoutHeight, 0f);
                            ObjectAnimator animatorDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY",
                                    mBottomTextLayoutHeight, 0f);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(150);
                            animatorSet.play(animator).with(animatorDiary);
                            animatorSet.start();
                        }
                    }, 300);
                }
            }

        } else if (i == R.id.diary_text_color) {
            MobclickAgent.onEvent(mContext, "pps_jietu_editfont", "修改字体颜色");
            // Mirrors the font button, with the color layout in place of the font grid.
            if (mColorLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY",
                        0f, mBottomTextLayoutHeight);
                ObjectAnimator animatorDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY",
                        0f, mBottomTextLayoutHeight);

                animatorDiary.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mBottomTextLayout.setVisibility(View.GONE);
                        mColorLayout.setVisibility(View.GONE);
                        mFontGridView.setVisibility(View.GONE);
                        mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                        mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(150);
                animatorSet.play(animator).with(animatorDiary);
                animatorSet.start();
            } else if (mColorLayout.getVisibility() == View.GONE) {
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color_selected);
                if (mBottomTextLayout.getVisibility() == View.VISIBLE) {
                    mColorLayout.setVisibility(View.VISIBLE);
                    mFontGridView.setVisibility(View.GONE);
                } else {
                    CommonUtils.hideKeybord(mTextEdit);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBottomTextLayout.setVisibility(View.VISIBLE);
                            mColorLayout.setVisibility(View.VISIBLE);
                            mFontGridView.setVisibility(View.GONE);

                            ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY",
                                    mBottomTextLayoutHeight, 0f);
                            ObjectAnimator animatorDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY",
                                    mBottomTextLayoutHeight, 0f);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(150);
                            animatorSet.play(animator).with(animatorDiary);
                            animatorSet.start();
                        }
                    }, 300);
                }
            }

            // Runs whether the panel is opening or closing. The adapters are synced with the
            // selected text's font color, shadow and bold state.
            if (mCurrentView instanceof CustomDragTextView) {
                int textcolor = ((CustomDragTextView) mCurrentView).getFontColor();
                mTextColorAdapter.setTextColor(textcolor);
                mTextColorAdapter.notifyDataSetChanged();

                int color = ((CustomDragTextView) mCurrentView).getShadowColor();
                for (int i1 = 0; i1 < mShadowList.size(); i1++) {
                    // Shadow entry 0 stands for no shadow and is marked used when the shadow color
                    // is 0. Other entries are marked used when their resource color equals the
                    // text's shadow color.
                    if (i1 == 0) {
                        if (color == 0) {
                            mShadowList.get(i1).isUsed = true;
                        } else {
                            mShadowList.get(i1).isUsed = false;
                        }
                    } else {
                        if (color == getResources().getColor(mShadowList.get(i1).color)) {
                            mShadowList.get(i1).isUsed = true;
                        } else {
                            mShadowList.get(i1).isUsed = false;
                        }
                    }
                }
                mTextShadowAdapter.notifyDataSetChanged();

                boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
                mBoldImg.setImageDrawable(isBold ? getResources().getDrawable(R.mipmap.bold_selected)
                        : getResources().getDrawable(R.mipmap.bold));
            }

        } else if (i == R.id.diary_text_confirm) {
            textBoardConfirm();

        } else if (i == R.id.bold_img) {
            // The icon is updated first, and then the text view receives the flipped bold value.
            if (mCurrentView instanceof CustomDragTextView) {
                boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
                isBold = !isBold;

                mBoldImg.setImageDrawable(isBold ? getResources().getDrawable(R.mipmap.bold_selected)
                        : getResources().getDrawable(R.mipmap.bold));
                ((CustomDragTextView) mCurrentView).setIsBold(isBold);
            }

        } else if (i == R.id.confirm) {
            textConfirm();

        } else if (i == R.id.guest_close) {
            finish();

        } else if (i == R.id.guest_confirm) {
            guestConfirm();

        } else if (i == R.id.guest_change) {
            guestChange();

        } else if (i == R.id.lace_confirm) {
            // Leaving lace mode updates three places that must agree: the lace layout, mIsUseLace
            // and the global Constants.LACE_MODE.
            mLaceLayout.setInLaceMode(false);
            mIsUseLace = false;
            Constants.LACE_MODE = false;
            mLaceEditLayout.setVisibility(View.GONE);

        } else if (i == R.id.paint_edittext) {
            laceDelete();

        } else if (i == R.id.ll_special) {
            showSpecialPopWindow();

        } else if (i == R.id.free_layout) {
            // Free cut applies only to an image sticker. Its original path is sent with type 4,
            // and the result comes back under request code 6.
            if (mCurrentView instanceof CustomDragImageView) {
                hideBottomPanel();
                setUI(0);
                Intent intent = new Intent(mContext, ImageFreeCutActivity.class);
                mImg = ((CustomDragImageView) mCurrentView).getOriginImagePath();
                intent.putExtra("pic", mImg);
                intent.putExtra("type", 4);
                Log.d("pic", mImg);
                startActivityForResult(intent, 6);
            } else {
                Log.d("pic", "no free layout");
            }

        } else if (i == R.id.shape_layout) {
            // Shape cut sends the original path and the current shape, and the result comes back
            // under request code 7.
            if (mCurrentView instanceof CustomDragImageView) {
                hideBottomPanel();
                setUI(1);
                String shape;
                String pic = ((CustomDragImageView) mCurrentView).getOriginImagePath();
                shape = ((CustomDragImageView) mCurrentView).getShape();
                Intent intent = new Intent(mContext, PhotoCutActivity.class);
                intent.putExtra("pic", pic);
                intent.putExtra("shape", shape);
                Log.d("shape", "pic:" + pic + "," + "shape:" + shape);
                startActivityForResult(intent, 7);
                MobclickAgent.onEvent(mContext, "pps_jietu_editphoto", "照片编辑");
            } else {
                Log.d("pic", "no shape layout");
            }


        } else if (i == R.id.alpha_layout) {
            setUI(2);


        } else if (i == R.id.tv_confirm) {
            resetAllViewEditable();
            mCutoutLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);

        }
    }

}
