package com.evrovex.pps.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.UploadImageItem;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.TemplateTable;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.KuaisuEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.DialogShower;
import com.evrovex.pps.widget.DragItemInterface;
import com.evrovex.pps.widget.LaceLayout;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {
    private float mAlpha;
    private SeekBar mAlphaSeekBar;
    private Subscription mBgClickSub;
    RelativeLayout mBottomLayout;
    RelativeLayout mBottomTextLayout;
    LinearLayout mColorLayout;
    private String mContent;
    private Context mContext;
    RelativeLayout mCutoutLayout;
    LinearLayout mDiaryTextBottomLayout;
    GridView mFontGridView;
    FrameLayout mRootView;
    private Subscription mStickClickSub;
    TextView mText;
    View mTextEditLayout;
    LinearLayout mTextPropertyBoard;

    private Map<String, String> map = new HashMap();
    private int mCurrentUploadPic = 0;

    private UploadManager mUploadManager;
    private String mToken;
    private int mImageCount;
    private int mImageIndex;
    private int mWidth;
    private int mLeft;
    private int mTop;
    private EditText mTextEdit;

    /**
     * Default ratio until a template supplies its own. It is sent with the saved template.
     */
    private String mRate = "1:1";
    private List<KuaisuEntity.MouldListBean> mTempleteList = new ArrayList<>();
    private ArrayList<UploadImageItem> mImagePaths = new ArrayList<>();
    private DiaryFontAdapter mDiaryFontAdapter;

    private String mLastSign = null;

    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>(); // 字体列表
    private String mCurrentFont = "";
    private int mUsingFontIndex = 0;

    /**
     * The text panel height in pixels, used as the slide distance for the text panel animations.
     */
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);
    private String pic_name;
    private String mUploadPicNamePrefix;

    // 上传图片到七牛，最后一张上传成功后提交模板
    private void uploadQiniu2(final String pic, final int id, final int index) {
        // An empty path returns without uploading or calling back, so the chain does not advance
        // past it.
        if (TextUtils.isEmpty(pic)) {
            return;
        }

        // Only these four extensions are kept. Any other path, including upper-case extensions, is
        // uploaded with a ".jpg" key suffix.
        String suffix = pic.endsWith(".png") ? ".png" :
                pic.endsWith(".jpg") ? ".jpg" :
                        pic.endsWith(".gif") ? ".gif" :
                                pic.endsWith(".mp4") ? ".mp4" :
                                        ".jpg";
        // Only the last image's key goes into the template. Earlier keys are stored in map under
        // pic + id. The object key is MD5(pic_name + mCurrentUploadPic) plus the suffix, so
        // pic_name must be set before the first upload and the counter must advance between
        // uploads, or keys repeat.
        mUploadManager.put(new File(pic), MD5Utils.encode(pic_name + mCurrentUploadPic) + suffix, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo.isOK()) {
                    // The last index ends the chain by submitting the template. It does not store
                    // a map entry or increment the counter. Any other index records its key and
                    // moves on to the next upload.
                    if (index == mImagePaths.size() - 1) {
                        uploadTemplate(Constants.LEKU_REFERER + s, pic);
                    } else {
                        map.put(pic + id, s);
                        mCurrentUploadPic++;
                        uploadQiniu();
                    }
                } else {
                    dismissDialog();
                    CustomToask.showToast(getString(R.string.save_fail));
                }
            }
        }, null);
    }

    // 上传模板到服务器
    private void uploadTemplate(String qiniuPic, String localPic) {
        RetrofitHelper.getPPSServiceApi().uploadTemplate("", qiniuPic, mRate, getContent().toString(),
                "", mSpecialBean == null ? "" : mSpecialBean.setid, mSpecialBean == null ? "" : mSpecialBean.ispublic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        uploadEntity -> {
                            // busCode "0" is the only success value. Any other code or an error
                            // shows the save-failed toast.
                            if ("0".equals(uploadEntity.busCode)) {
                                TemplateTable data = new TemplateTable("", mRate, qiniuPic, localPic, "", getContent().toString());
                                DatabaseBusiness.updateOrCreateDiaryBgItem(data);
                                dismissDialog();
                                CustomToask.showToast(getString(R.string.save_success));
                                RxBus.getInstance().post(new CreateTemplateEvent());
                                // Records a hash of the puzzle data as it was when this save
                                // succeeded.
                                mLastSign = MD5Utils.encode(getPuzzleData().toString());
                                RxBus.getInstance().post(new SaveTemplateEvent(data));

                                // Type 0 and unknown types use request code 3. Type 1 also passes
                                // campid and mid with code 4. Type 2 passes mid with code 5. Type
                                // 4 starts the share screen without waiting for a result.
                                switch (mType) {
                                    case 0:
                                        Intent intent = new Intent(mContext, SharePuzzle2Activity.class);
                                        intent.putExtra("url", qiniuPic);
                                        intent.putExtra("localUrl", localPic);
                                        intent.putExtra("rate", mRate);
                                        intent.putExtra("special", mSpecialBean);
                                        startActivityForResult(intent, 3);
                                        break;
                                    case 1:
                                        Intent intent2 = new Intent(mContext, SharePuzzle2Activity.class);
                                        intent2.putExtra("url", qiniuPic);
                                        intent2.putExtra("localUrl", localPic);
                                        intent2.putExtra("rate", mRate);
                                        intent2.putExtra("campid",mCampid);
                                        intent2.putExtra("type", mType);
                                        intent2.putExtra("special", mSpecialBean);
                                        intent2.putExtra("mid",uploadEntity.mid);
                                        startActivityForResult(intent2, 4);
                                        break;
                                    case 2:
                                        Intent intent3 = new Intent(mContext, SharePuzzle2Activity.class);
                                        intent3.putExtra("url", qiniuPic);
                                        intent3.putExtra("localUrl", localPic);
                                        intent3.putExtra("rate", mRate);
                                        intent3.putExtra("special", mSpecialBean);
                                        intent3.putExtra("mid",uploadEntity.mid);
                                        intent3.putExtra("type", mType);
                                        startActivityForResult(intent3, 5);
                                        break;
                                    case 4:
                                        Intent d = new Intent(mContext, SharePuzzle2Activity.class);
                                        d.putExtra("url", qiniuPic);
                                        d.putExtra("localUrl", localPic);
                                        d.putExtra("rate", mRate);
                                        d.putExtra("type", mType);
                                        d.putExtra("special", mSpecialBean);
                                        startActivity(d);
                                        break;
                                    default:
                                        Intent c = new Intent(mContext, SharePuzzle2Activity.class);
                                        c.putExtra("url", qiniuPic);
                                        c.putExtra("localUrl", localPic);
                                        c.putExtra("rate", mRate);
                                        c.putExtra("special", mSpecialBean);
                                        startActivityForResult(c, 3);
                                        break;
                                }
                            } else {
                                dismissDialog();
                                CustomToask.showToast(getString(R.string.save_fail));
                            }
                        },
                        throwable -> {
                            dismissDialog();
                            CustomToask.showToast(getString(R.string.save_fail));
                            throwable.printStackTrace();
                        }
                );
    }

    // 获取七牛token后上传图片
    private void getQiniuToken(final String pic, final int id) {
        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                mToken = token;
                // pic_name feeds the object key, so it is taken from the prefix before the upload
                // starts. A token failure does nothing, so no upload happens and nothing is
                // reported.
                pic_name = mUploadPicNamePrefix;
                uploadQiniu(pic, id);
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void uploadQiniu(final String pic,final int id) {
        if (TextUtils.isEmpty(pic)) {
            return;
        }

        String currentPic = pic;
        String suffix = currentPic.endsWith(".png") ? ".png" :
                currentPic.endsWith(".jpg") ? ".jpg" :
                        currentPic.endsWith(".gif") ? ".gif" :
                                currentPic.endsWith(".mp4") ? ".mp4" :
                                        ".jpg";
        mUploadManager.put(new File(currentPic), MD5Utils.encode(pic_name + mCurrentUploadPic) + suffix, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo.isOK()) {
                    // The counter advances only on success, so a failed upload's key number is
                    // reused by the next upload.
                    map.put(pic + id, s);
                    mCurrentUploadPic++;
                } else {
                    // A failure still stores an entry, with an empty key, so each pic + id has a
                    // value afterwards.
                    map.put(pic+id, "");
                }
            }
        }, null);
    }

    @Override
    public void onDragChangeListener() {

    }

    @Override
    public void onDragDelViewListener(View view) {
        // Removing the selected item resets the panels to the default bottom bar and clears the
        // selection.
        mRootView.removeView(view);
        if (view instanceof CustomDragTextView) {
            mBottomTextLayout.setVisibility(View.GONE);
            hideEditText();
        }
        mBottomLayout.setVisibility(View.VISIBLE);
        mCutoutLayout.setVisibility(View.GONE);
        mCurrentView = null;
    }

    @Override
    public void onDragItemViewDoubleClicked(View view) {
        if (view instanceof CustomDragImageView) {
            // Remembers which child was double-clicked so the image picked under request code 2
            // can be matched to that position.
            mImageIndex = mRootView.indexOfChild(view);
            startActivityForResult(new Intent(mContext, ChooseImgActivity.class), 2);
            overridePendingTransition(R.anim.up_to_location, 0);
        } else if (view instanceof CustomDragTextView){
            showEditText(true);
        }
    }

    @Override
    public void onDragItemViewClickListener(View view) {
    }


    private View mCurrentView;
    @Override
    public void onDragViewListener(View view) {
        mCurrentView = view;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childview = mRootView.getChildAt(i);
            if (childview instanceof DragItemInterface) {
                ((DragItemInterface) childview).setEditable(childview == view);
                if (childview == view) {
                    hideEditText();
                    Log.d("TAG", "setEditable :" + (true));
                    if (childview instanceof CustomDragTextView) {
                        Log.d("TAG", "setEditable :CustomDragTextView" + (true));
                        hideBottomPanel();
                        showEditText(false);
                        String content = ((CustomDragTextView) view).getContent();
                        setEditText(content);
                        changeFontState(((CustomDragTextView) childview).getFontType());

                        mTextEditLayout.setVisibility(View.GONE);
                        mTextPropertyBoard.setVisibility(View.VISIBLE);

                        // Both panels slide up from twice the panel height to the panel height in
                        // 150 ms. At 3x density, 237 dp is about 711 px, so they move from about
                        // 1422 to 711.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight,
                                mBottomTextLayoutHeight);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight,
                                mBottomTextLayoutHeight);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(150);
                        animatorSet.play(animator).with(animator2);
                        animatorSet.start();
                    } else if (childview instanceof CustomDragImageView) {
                        Log.d("TAG", "setEditable :CustomDragImageView" + (true));
                        // Leaving a text item for an image closes any open text panels before the
                        // image controls are shown.
                        if (mDiaryTextBottomLayout.getVisibility() == View.VISIBLE || mTextPropertyBoard.getVisibility() == View.VISIBLE) {
                            mBottomTextLayout.setVisibility(View.GONE);
                            mTextPropertyBoard.setVisibility(View.GONE);
                            mBottomTextLayout.setVisibility(View.GONE);
                            mColorLayout.setVisibility(View.GONE);
                            mFontGridView.setVisibility(View.GONE);

                            mBottomLayout.setVisibility(View.VISIBLE);
                            mCutoutLayout.setVisibility(View.GONE);
                            mCurrentView = null;
                        }
                        mCurrentView = childview;
                        // Clears the previous seek bar listener so it no longer acts on the
                        // earlier view.
                        mAlphaSeekBar.setOnSeekBarChangeListener(null);
                        boolean isSticker = ((CustomDragImageView) mCurrentView).getSticker();

                        // Stickers keep the normal bottom bar. Other images switch to the cutout
                        // panel with alpha controls.
                        if (isSticker) {
                            mBottomLayout.setVisibility(View.VISIBLE);
                            mCutoutLayout.setVisibility(View.GONE);
                        } else {
                            mBottomLayout.setVisibility(View.GONE);
                            mCutoutLayout.setVisibility(View.VISIBLE);
                            setUI(2);
                            setImageAlpha();
                        }
                    }
                }
            }
        }
    }

    private void setEditText(String content) {
        // The default text of a new item is shown as an empty box so the user need not delete it.
        // The cursor goes to the end.
        content = "请输入文字".equals(content) ? "" : content;
        mTextEdit.setText(content);
        mTextEdit.setSelection(content.length());
    }

    private void changeFontState(String fontType) {
        mCurrentFont = fontType;
        for (int j = 0; j < mFontList.size(); j++) {
            // Only the font whose ttf matches is marked used. If none matches, no font is marked.
            if (mFontList.get(j).ttf.equals(fontType)) {
                mFontList.get(j).isUsed = true;
            } else {
                mFontList.get(j).isUsed = false;
            }
        }
        mDiaryFontAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDragEditViewListener(View view) {

    }

    @Override
    public void onDiaryItemViewDoubleClicked(View view) {
    }

    @Override
    public void onDiaryChangeListener() {

    }

    @Override
    public void onDiaryViewListener(View view) {
        mAlphaSeekBar.setOnSeekBarChangeListener(null);
        mCurrentView = view;
        hideEditText();
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childview = mRootView.getChildAt(i);
            if (childview instanceof DragItemInterface) {
                // Only a LaceLayout is made editable here. Any other item, including the tapped
                // one, is switched off.
                if (childview == view && childview instanceof LaceLayout) {
                    ((DragItemInterface) childview).setEditable(true);
                    setImageAlpha();
                } else {
                    ((DragItemInterface) childview).setEditable(false);
                }
            }
        }
    }

    @Override
    public void onDiaryDelViewListener(View view) {
        mRootView.removeView(view);
    }


    @Override
    public void bringBgToFrontListener() {
    }

    @Override
    public void copy(View view) {
    }

    @Override
    public void onAttachToView(View view) {
        mAlphaSeekBar.setOnSeekBarChangeListener(null);
        mCurrentView = view;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childview = mRootView.getChildAt(i);
            if (childview instanceof DragItemInterface) {
                ((DragItemInterface) childview).setEditable(childview == view);
                if (childview == view) {
                    if (childview instanceof CustomDragTextView) {
                        // The text panel is made invisible rather than gone, so it keeps its place
                        // while the text bottom bar slides in.
                        mBottomTextLayout.setVisibility(View.INVISIBLE);
                        mDiaryTextBottomLayout.setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight,
                                mBottomTextLayoutHeight);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight,
                                mBottomTextLayoutHeight);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(150);
                        animatorSet.play(animator).with(animator2);
                        animatorSet.start();
                    } else if (childview instanceof CustomDragImageView) {
                        // An image gets its own controls here only when the text bottom bar was
                        // showing. Otherwise the current panels stay as they are.
                        if (mDiaryTextBottomLayout.getVisibility() == View.VISIBLE) {
                            mBottomTextLayout.setVisibility(View.GONE);
                            mBottomTextLayout.setVisibility(View.GONE);
                            mColorLayout.setVisibility(View.GONE);
                            mFontGridView.setVisibility(View.GONE);
                            mCurrentView = childview;
                            mAlphaSeekBar.setOnSeekBarChangeListener(null);
                            boolean isSticker = ((CustomDragImageView) mCurrentView).getSticker();

                            if (isSticker) {
                                mBottomLayout.setVisibility(View.VISIBLE);
                                mCutoutLayout.setVisibility(View.GONE);
                            } else {
                                mBottomLayout.setVisibility(View.GONE);
                                mCutoutLayout.setVisibility(View.VISIBLE);
                                setUI(2);
                                setImageAlpha();
                            }
                        }
                    }
                }
            }
        }
    }

    public void getGuestTemplete() {
        RetrofitHelper.getPPSServiceApi().getKuaisuTemplete(mImageCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(
                        kuaisuEntity -> {
                            if ("0".equals(kuaisuEntity.busCode)) {
                                onLoadKusisuSuccess(kuaisuEntity);
                            } else {
                                onLoadKuaisuFailure();
                            }
                        },
                        throwable -> onLoadKuaisuFailure()
                );
    }

    private void getContentById() {
        String id = getTempleteId();
        if (TextUtils.isEmpty(id)) {
            CustomToask.showToast("获取失败，请重试");
        } else {
            AlertDialog dialog = DialogShower.showPending(((Activity) mContext), getString(R.string.loading_template));
            RetrofitHelper.getPPSServiceApi().getTemplateData(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            templateContentEntity -> {
                                // The layout is redrawn only for busCode "0" with non-empty
                                // content. Otherwise the dialog just closes without a message.
                                if ("0".equals(templateContentEntity.busCode)
                                        && !TextUtils.isEmpty(templateContentEntity.content)) {
                                    mContent = templateContentEntity.content;
                                    drawUI();
                                }
                                dialog.dismiss();
                            },
                            throwable -> {
                                dialog.dismiss();
                                throwable.printStackTrace();
                            }
                    );
        }
    }

    private String getTempleteId() {
        if (CollectionUtils.isEmpty(mTempleteList)) return null;
        // Cycles through the loaded templates and wraps after the last. Starting from 0 it yields
        // 1, because template 0 was drawn on first load. With 3 templates: 0→1→2→0.
        if (mTempleteIndex < mTempleteList.size() - 1) {
            mTempleteIndex++;
        } else {
            mTempleteIndex = 0;
        }
        KuaisuEntity.MouldListBean bean = mTempleteList.get(mTempleteIndex);
        // The rate changes before the content is fetched, so a failed fetch leaves the new rate
        // with the old layout.
        mRate = bean.rate;
        return bean.mid;
    }

    private void onLoadKuaisuFailure() {
        CustomToask.showToast("加载失败，请重试");
    }

    private void onLoadKusisuSuccess(KuaisuEntity kuaisuEntity) {
        mContent = kuaisuEntity.content;
        // Expects at least one mould. The first mould's rate goes with the content loaded here.
        // addAll appends, so repeated loads grow the list used by getTempleteId().
        mRate = kuaisuEntity.mouldList.get(0).rate;
        mTempleteList.addAll(kuaisuEntity.mouldList);
        drawUI();
    }

    private int mType;
    private String mCampid = null;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only subscriptions still active are released. Either may be null if it was never
        // started.
        if(mStickClickSub != null && !mStickClickSub.isUnsubscribed()) {
            mStickClickSub.unsubscribe();
        }
        if(mBgClickSub != null && !mBgClickSub.isUnsubscribed()) {
            mBgClickSub.unsubscribe();
        }
    }

    private int mTempleteIndex = 0;
    private SpecialEntity.SetListBean mSpecialBean;

    private void addTextView() {
        // New text starts deselected from everything else. "请输入文字" is the placeholder that
        // setEditText() treats as empty.
        resetAllViewEditable();
        CustomDragTextView view;
        String content = "请输入文字";
        int textcolor = getResources().getColor(R.color.diary_text1);
        int width =  DensityUtil.dip2px(125);
        int height = mText.getHeight();

        DragViewItem lp = new DragViewItem("text", content, "", getString(R.string.default_font), 1f, 0, 0, 0f, 0f, 0f, 24, textcolor, 0, "0", 0, false, mAlpha);

        // The drag area is the full width minus a margin on each side.
        view = new CustomDragTextView(mContext, 4, lp, mWidth - mLeft * 2, mLeft, mTop);
        view.setTextWidth(width);// 设置默认尺寸
        view.setTextHeight(height);
        view.setDiaryItemViewListener(this);
        int id = CustomDragTextView.generateViewId();
        view.setId(id);
        // The font in use is applied only when its index is in range. Otherwise the item keeps the
        // default font from its DragViewItem.
        if (mUsingFontIndex < mFontList.size()) {
            view.setFont(mFontList.get(mUsingFontIndex).ttf);
        }
        mRootView.addView(view);
        // Centered horizontally, 200 px from the top. With mWidth 1080 and mLeft 40 the area is
        // 1000 wide, so the center is (500, 200). The division is integer before the PointF
        // conversion.
        view.setCenterPoint(new PointF((mWidth - mLeft * 2) / 2, 200));
    }

    private void hideEditText() {
        mTextEditLayout.setVisibility(View.GONE);
        mTextPropertyBoard.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mCutoutLayout.setVisibility(View.GONE);
        // Returns to the default bottom bar and closes the soft keyboard along with the text
        // panels.
        CommonUtils.hideKeybord(mTextEdit); //隐藏软键盘
    }

}
