package com.evrovex.pps.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.UploadImageItem;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;
import com.evrovex.pps.widget.Point;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener,
        View.OnClickListener, OnDiaryItemViewEventListener {
    private int mLeft;
    private Context mContext;
    private Dialog mProgressDialog;
    private int mImageIndex;

    private View mCurrentView;
    /**
     * 把颜色条换成文字编辑控制台
     */
    LinearLayout mTextPropertyBoard;

    /**
     * 文字编辑的Layout
     */
    View mTextEditLayout;

    private int mWidth;
    private int mTop;
    private String mToken;
    private String mBgPic = "";

    private ArrayList<UploadImageItem> mImagePaths = new ArrayList<>();
    private int mCurrentUploadPic = 0;

    View mGuestLayout;
    LinearLayout mSpecialRoot;
    RelativeLayout mBottomLayout;
    ImageView mBack;
    ImageView mFinsih;
    RelativeLayout mBottomTextLayout;
    LinearLayout mColorLayout;

    private EditText mTextEdit;

    private TextView mLaceEdit;

    private int mLaceDeleteIndex = 0;

    private DiaryFontAdapter mDiaryFontAdapter;
    ImageView mDiaryTextKeyboard;
    ImageView mDiaryTextFont;
    ImageView mDiaryTextColor;
    FrameLayout mRootView;
    GridView mFontGridView;

    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private String mCurrentFont = "";

    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);
    private int mDiaryTextBottomLayoutHeight = DensityUtil.dip2px(26);

    private float mAlpha;

    private String pic_name;
    private String mUploadPicNamePrefix;

    /**
     * 撤销涂鸦
     */
    private void laceDelete() {
        // Undo removes the top child of mRootView. mLaceDeleteIndex limits how many removals are
        // allowed, so only that many top-most children can be undone.
        if (mRootView.getChildCount() > 0 && mLaceDeleteIndex > 0) {
            View view = mRootView.getChildAt(mRootView.getChildCount() - 1);
            mRootView.removeView(view);
            mLaceDeleteIndex--;
            // When the last undoable stroke is gone, the lace button is shown as unselected again.
            if (mLaceDeleteIndex == 0) {
                mLaceEdit.setSelected(false);
            }
        } else {
            CustomToask.showToast("已撤销该画笔的所有操作");
        }
    }

    /**
     * 收起文字编辑界面，显示文字属性面板
     */
    private void textConfirm() {

        // If a color or font panel is open, the distance covers the bottom text layout plus the
        // text bar. Otherwise it covers only the bar. At a density of 2 the full distance is 474 +
        // 52 = 526 px.
        float endValue = mBottomTextLayoutHeight + mDiaryTextBottomLayoutHeight;
        float curValue = 0;

        if (mColorLayout.getVisibility() == View.GONE && mFontGridView.getVisibility() == View.GONE) {
            curValue = mBottomTextLayoutHeight;
            endValue = mDiaryTextBottomLayoutHeight;
        }

        ObjectAnimator animation1 = ObjectAnimator.ofFloat(curValue, "translationY", 0, endValue);
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(curValue, "translationY", 0, endValue);
        animation2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The layout switch waits for the 150 ms animation to end. Both animators run
                // together, so one listener on animation2 is enough.
                mDiaryTextKeyboard.setImageResource(R.mipmap.diary_text_keyboard);
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                mBottomTextLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                // Unlike textBoardConfirm, this leaves the text property board visible rather than
                // the main bottom bar.
                mTextPropertyBoard.setVisibility(View.VISIBLE);
                mTextEditLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.play(animation1).with(animation2);
        animatorSet.start();

        // The keyboard is hidden at once and does not wait for the animation.
        CommonUtils.hideKeybord(mTextEdit);
    }

    private void textBoardConfirm() {

        float endValue = mBottomTextLayoutHeight + mDiaryTextBottomLayoutHeight;
        float curValue = 0;
        if (mColorLayout.getVisibility() == View.GONE && mFontGridView.getVisibility() == View.GONE) {
            curValue = mBottomTextLayoutHeight;
            endValue = mDiaryTextBottomLayoutHeight;
        }


        ObjectAnimator animation1 = ObjectAnimator.ofFloat(curValue, "translationY", 0, endValue);
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(curValue, "translationY", 0, endValue);
        animation2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDiaryTextKeyboard.setImageResource(R.mipmap.diary_text_keyboard);
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                mBottomTextLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.play(animation1).with(animation2);
        animatorSet.start();

        // Leaves edit mode on the selected text item. Clearing mCurrentView stops later board
        // actions from targeting it.
        if (mCurrentView instanceof CustomDragTextView) {
            ((CustomDragTextView) mCurrentView).setEditable(false);
        }
        mCurrentView = null;

        hideEditText();

    }

    private void onBackKeyDown() {

        // The MD5 of the serialized item array is the signature that isContentChanged compares
        // against.
        String sign = MD5Utils.encode(getPuzzleData().toString());
        if (!isContentChanged(sign)) {
            finish();
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(mContext, getString(R.string.confirm_dialog_tip), getString(R.string.cancel), getString(R.string.confirm));
            dialog.show();
            dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    // Confirm throws away the changes and closes the screen. Cancel keeps the user
                    // editing.
                    dialog.dismiss();
                    finish();
                }

                @Override
                public void doCancel() {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Hides the guide overlay and shows the editor and its back and finish buttons.
     */
    private void guestConfirm() {

        mGuestLayout.setVisibility(View.GONE);
        mSpecialRoot.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);
        mFinsih.setVisibility(View.VISIBLE);
    }

    private void guestChange() {

        getContentById();

    }

    private List<Point> points = null;

    private Map<String, String> map = new HashMap<String, String>();

    private void getFontData() {

        RetrofitHelper.getPPSServiceApi()
                .getFontList(page, count, "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FontListEntity>() {
                    @Override
                    public void call(FontListEntity fontListEntity) {
                        // Only busCode "0" counts as success. Any other code leaves mFontList
                        // unchanged.
                        if ("0".equals(fontListEntity.busCode)) {
                            if (fontListEntity.fontList != null && fontListEntity.fontList.size() > 0) {
                                for (int i = 0; i < fontListEntity.fontList.size(); i++) {
                                    FontListEntity.DataBean fontEntity = fontListEntity.fontList.get(i);
                                    File file = new File(Constants.PPS_SD_DOWNLOAD + fontEntity.ttf + ".ttf");
                                    Boolean isDownloaded = false;
                                    Boolean isCurrentFont = false;
                                    // Marks the entry whose ttf name matches mCurrentFont. An
                                    // empty mCurrentFont marks none.
                                    if (!TextUtils.isEmpty(mCurrentFont) && mCurrentFont.equals(fontEntity.ttf)) {
                                        isCurrentFont = true;
                                    }
                                    // A font counts as downloaded only if its ttf file exists and
                                    // is not empty, so a zero-byte file is treated as not
                                    // downloaded.
                                    if (file.exists() && file.length() > 0) {
                                        isDownloaded = true;
                                    }
                                    mFontList.add(new FontListEntity.DataBean(fontEntity.fid, fontEntity.desc, fontEntity.ttf, fontEntity.img, fontEntity.tips, isDownloaded, isCurrentFont));
                                }

                                mDiaryFontAdapter.notifyDataSetChanged();
                            }

                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request is only logged, and the font grid keeps what it already
                        // shows.
                        throwable.printStackTrace();
                    }
                });


    }

    private void dismissDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    private void uploadPic(String imgPath) {

        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childView = mRootView.getChildAt(i);
            if (childView instanceof CustomDragImageView) {
                if ("photo".equals(((CustomDragImageView) childView).getViewType())) {
                    // Uploaded URLs are keyed by image path plus view id. The same picture added
                    // twice gets two view ids, so each copy is queued and resolved separately.
                    String url = map.get(((CustomDragImageView) childView).getImagePath() + childView.getId());
                    if (TextUtils.isEmpty(url)) {
                        mImagePaths.add(new UploadImageItem(((CustomDragImageView) childView).getImagePath(), childView.getId()));
                    }
                }
            }
        }

        // The rendered picture goes last in the queue with id 0, after every photo that has no
        // uploaded URL yet.
        mImagePaths.add(new UploadImageItem(imgPath, 0));

        // Restarts the queue from its first item on every call.
        mCurrentUploadPic = 0;
        // The name prefix is the user id, a 14-digit timestamp to the second, then "android". For
        // user id "42" that gives "42" + 14 digits + "android".
        mUploadPicNamePrefix = SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android";
        pic_name = mUploadPicNamePrefix;
        // A token is fetched only when none is cached yet. getToken's success handler then starts
        // the same upload chain.
        if (TextUtils.isEmpty(mToken)) {
            getToken();
        } else {
            uploadQiniu();
        }

    }

    /**
     * 数据结构
     */
    private JSONObject getContent() {

        JSONObject jsonContent = null;

        try {

            jsonContent = new JSONObject();

            if (!TextUtils.isEmpty(mBgPic)) {
                // The "bg" key is left out when there is no background picture.
                jsonContent.put("bg", mBgPic); //图片背景
            }
            jsonContent.put("data", getPuzzleData()); //文字，图片数据
            jsonContent.put("laces", getLaces()); //涂鸦数据


        } catch (Exception e) {
            e.printStackTrace();
            jsonContent = null;
        }

        // Null on any failure, so callers must check before using it.
        return jsonContent;
    }

    private JSONArray getLaces() {

        JSONArray laces = null;

        try {

            laces = new JSONArray();
            for (int i = 0; i < mRootView.getChildCount(); i++) {
                View childView = mRootView.getChildAt(i);
                if (childView instanceof LaceLayout) {

                    JSONObject laceItem = null;
                    for (int j = 0; j < ((LaceLayout) childView).getLines().size(); j++) {
                        laceItem = new JSONObject();
                        JSONArray signs = new JSONArray();
                        JSONObject lightPen = new JSONObject();
                        // Line types 0 and 2 store their signs. Type 1 stores only a light-pen
                        // color, and its signs array stays empty.
                        if (((LaceLayout) childView).getLines().get(j).type == 0) {
                            for (int z = 0; z < ((LaceLayout) childView).getLines().get(j).getSigns().size(); z++) {
                                signs.put(((LaceLayout) childView).getLines().get(j).getSigns().get(z));
                            }
                        } else if (((LaceLayout) childView).getLines().get(j).type == 1) {
                            lightPen.put("lightColor", ((LaceLayout) childView).getLines().get(j).lightPen.lightColor);
                        } else if (((LaceLayout) childView).getLines().get(j).type == 2) {
                            for (int z = 0; z < ((LaceLayout) childView).getLines().get(j).getSigns().size(); z++) {
                                signs.put(((LaceLayout) childView).getLines().get(j).getSigns().get(z));
                            }
                        }

                        JSONArray jsonPoints = new JSONArray();
                        for (int z = 0; z < ((LaceLayout) childView).getLines().get(j).getPoints().size(); z++) {
                            JSONObject point = new JSONObject();
                            // Both axes are divided by mWidth, so x and y are stored relative to
                            // the canvas width; y is not relative to the height and can go above 1
                            // on a tall canvas.
                            point.put("x", ((LaceLayout) childView).getLines().get(j).getPoints().get(z).getX() / mWidth);
                            point.put("y", ((LaceLayout) childView).getLines().get(j).getPoints().get(z).getY() / mWidth);
                            jsonPoints.put(point);
                        }

                        //保留一位小数
                        NumberFormat nf = new DecimalFormat("0.0");
                        // Rounds the stroke scale to one decimal before storing it, e.g. 1.26
                        // becomes 1.3.
                        laceItem.put("scale", Double.parseDouble(nf.format(((LaceLayout) childView).getLines().get(j).getScale())));
                        laceItem.put("signs", signs);
                        laceItem.put("points", jsonPoints);
                        laceItem.put("type", ((LaceLayout) childView).getLines().get(j).type);
                        laceItem.put("download", ((LaceLayout) childView).getDownloadUrl());
                        laceItem.put("lightPen", lightPen);
                        // z_index is the child's position in mRootView. It uses the same numbering
                        // as getPuzzleData, so laces and items can be restacked in their shared
                        // order.
                        laceItem.put("z_index", i);
                        laces.put(laceItem);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is reported to analytics and yields an empty array, never null.
            MobclickAgent.reportError(mContext, e);
            e.printStackTrace();

            laces = new JSONArray();

        }

        return laces;
    }

    private JSONArray getPuzzleData() {

        JSONArray puzzleData = null;

        try {

            puzzleData = new JSONArray();

            for (int i = 0; i < mRootView.getChildCount(); i++) {
                JSONObject jsonObject = new JSONObject();
                View childView = mRootView.getChildAt(i);
                // Only text and image views are serialized. Other children, such as lace layers,
                // are skipped here but still use up a z_index number.
                if (childView instanceof CustomDragTextView) {
                    jsonObject.put("type", ((CustomDragTextView) childView).getViewType());  //类型
                    jsonObject.put("text", ((CustomDragTextView) childView).getContent());  //文字内容
                    jsonObject.put("fontType", ((CustomDragTextView) childView).getFontType());  //字体
                    jsonObject.put("rotate", ((CustomDragTextView) childView).getImageDegree());  //旋转角度
                    jsonObject.put("height", ((CustomDragTextView) childView).getImageHeight()); //高度
                    jsonObject.put("width", ((CustomDragTextView) childView).getImageWidth()); //宽度
                    jsonObject.put("xRate", ((CustomDragTextView) childView).getImageX()); //x的位置
                    jsonObject.put("yRate", ((CustomDragTextView) childView).getImageY()); //y的位置
                    jsonObject.put("fontSize", ((CustomDragTextView) childView).getFontSize()); //字体大小
                    jsonObject.put("fontColor", ((CustomDragTextView) childView).getFontColor());  //字体颜色
                    jsonObject.put("z_index", i);
                    jsonObject.put("id", childView.getId());
                    jsonObject.put("shadowColor", ((CustomDragTextView) childView).getShadowColor());
                    jsonObject.put("isBold", ((CustomDragTextView) childView).getIsBold());

                    puzzleData.put(jsonObject);

                } else if (childView instanceof CustomDragImageView) {
                    jsonObject.put("type", ((CustomDragImageView) childView).getViewType());  //类型 photo，sticker
                    if ("photo".equals(((CustomDragImageView) childView).getViewType())) {
                        // A photo that has already been uploaded stores its absolute URL.
                        // Otherwise it keeps the local path.
                        if (!TextUtils.isEmpty(map.get(((CustomDragImageView) childView).getImagePath() + childView.getId()))) {
                            jsonObject.put("image", Utils.getAbsoluteUrl(map.get(((CustomDragImageView) childView).getImagePath() + childView.getId())));  //图片地址
                        } else {
                            jsonObject.put("image", ((CustomDragImageView) childView).getImagePath());
                        }
                    } else if ("sticker".equals(((CustomDragImageView) childView).getViewType())) {
                        jsonObject.put("image", ((CustomDragImageView) childView).getImagePath());
                    }
                    jsonObject.put("scale", ((CustomDragImageView) childView).getImageScale());  //缩放比例
                    jsonObject.put("rotate", ((CustomDragImageView) childView).getImageDegree());  //旋转角度
                    jsonObject.put("height", ((CustomDragImageView) childView).getImageHeight());  //高度
                    jsonObject.put("width", ((CustomDragImageView) childView).getImageWidth());  //宽度
                    jsonObject.put("xRate", ((CustomDragImageView) childView).getImageX());  //x的位置
                    jsonObject.put("yRate", ((CustomDragImageView) childView).getImageY());  //y的位置
                    jsonObject.put("z_index", i);
                    jsonObject.put("id", childView.getId());
                    jsonObject.put("orientation", ((CustomDragImageView) childView).getFanStatus());
                    jsonObject.put("shape", ((CustomDragImageView) childView).getShape());  //形状
                    jsonObject.put("alpha", ((CustomDragImageView) childView).getAlpha()); //透明度

                    puzzleData.put(jsonObject);
                }


            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure yields an empty array, so the signature and content are still built.
            puzzleData = new JSONArray();

        }


        return puzzleData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1://选择图库图片
                // A returned intent is required. "img" must be present, and "src" falls back to it
                // when absent.
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.getStringExtra("img"))) {
                    String imgPath = data.getStringExtra("img");
                    String originImagePath = data.getStringExtra("src");
                    if (TextUtils.isEmpty(originImagePath)) {
                        originImagePath = imgPath;
                    }

                    // A new photo starts at scale 1, no rotation, no position, and the current
                    // mAlpha.
                    DragViewItem dragViewItem = new DragViewItem("photo", "", originImagePath, "", 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0, 0, "0", 0, false, mAlpha);
                    // Usable width is the canvas minus both side margins, e.g. 1080 - 2 * 30 =
                    // 1020.
                    CustomDragImageView imageView = new CustomDragImageView(mContext, 2, dragViewItem, mWidth - mLeft * 2, mLeft, mTop);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(params);
                    imageView.setDiaryItemViewListener(this);
                    // A generated id keeps the path-plus-id key in map unique for this view.
                    int uniqueId = CustomDragImageView.generateViewId();
                    imageView.setId(uniqueId);
                    mRootView.addView(imageView);

                    // The upload uses imgPath while the view shows originImagePath.
                    if (TextUtils.isEmpty(mToken)) {
                        getQiniuToken(imgPath, uniqueId);
                    } else {
                        uploadQiniu(imgPath, uniqueId);
                    }
                }
                break;
            case 2://替换图库图片
                try {
                    if (data == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("img"))) {
                        String gridImgPath = data.getStringExtra("img");
                        String shape = data.getStringExtra("shape");
                        String originImagePath = data.getStringExtra("src");
                        // Replaces the picture of the item at mImageIndex in place.
                        CustomDragImageView draggedView = (CustomDragImageView) mRootView.getChildAt(mImageIndex);
                        PointF centerPoint = draggedView.getCenterPoint();
                        // A negative center is moved to 0 on that axis so the replaced picture
                        // stays within the top-left edge.
                        if (centerPoint.x < 0 || centerPoint.y < 0) {
                            if (centerPoint.x < 0) {
                                centerPoint.x = 0;
                            }
                            if (centerPoint.y < 0) {
                                centerPoint.y = 0;
                            }

                            draggedView.setCenterPoint(centerPoint);
                        }
                        if (TextUtils.isEmpty(originImagePath)) {
                            draggedView.setImageSrc(gridImgPath);
                        } else {
                            draggedView.setImageSrc(originImagePath);
                        }
                        // Without a shape the item goes back to an unshaped picture and records
                        // its original path.
                        if (TextUtils.isEmpty(shape)) {
                            draggedView.setOriginImagePath(originImagePath);
                            draggedView.setShape("");
                        } else {
                            draggedView.setShape(shape);
                        }


                        if (TextUtils.isEmpty(mToken)) {
                            getQiniuToken(gridImgPath, mRootView.getChildAt(mRootView.getChildCount() - 1).getId());
                        } else {
                            uploadQiniu(gridImgPath, mRootView.getChildAt(mRootView.getChildCount() - 1).getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // 0 is Activity.RESULT_CANCELED, so these screens close the editor when the child
                // is cancelled.
                if (resultCode == 0) {
                    finish();
                }
                break;
            case 4:
                if (resultCode == 0) {
                    finish();
                }
                break;
            case 5:
                if (resultCode == 0) {
                    finish();
                }
            case 6:
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.getStringExtra("img"))) {
                    // The selected item is removed and the returned picture is loaded in its
                    // place.
                    mRootView.removeView(mCurrentView);
                    String imgPath = data.getStringExtra("img");
                    loadPic(imgPath);
                    mBottomLayout.setVisibility(View.GONE);

                }
                break;
            case 7:
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.getStringExtra("img"))) {
                    mRootView.removeView(mCurrentView);
                    String imgPath = data.getStringExtra("img");
                    loadPic(imgPath);
                    mBottomLayout.setVisibility(View.GONE);
                }
                break;
            case 8:
                Log.d("result", "8");
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.getStringExtra("pic"))) {
                    Log.d("result", "imgUrl:" + data.getStringExtra("pic"));
                }
                break;
            default:
                break;
        }

    }

    private void getToken() {

        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                mToken = token;
                uploadQiniu();
            }

            @Override
            public void onFail() {

            }
        });

    }

    private void uploadQiniu() {

        int size = mImagePaths.size();
        // Uploads only the item at mCurrentUploadPic and passes its index on. Once the counter
        // reaches the queue size this does nothing, which ends the chain.
        if (mCurrentUploadPic < size) {
            final int index = mCurrentUploadPic;
            if (!TextUtils.isEmpty(mImagePaths.get(index).imagepath)) {
                uploadQiniu2(mImagePaths.get(index).imagepath, mImagePaths.get(index).id, index);
            }
        }

    }

}
