package com.evrovex.pps.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.InputMothedUtil;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.SpinerPopWindow;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DiaryLaceItem;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.bean.PaintTabEntity;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.FileUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.utils.rx.StickerClickEvent;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;
import com.evrovex.pps.widget.LaceParentLayout;
import com.evrovex.pps.widget.LaceSeekbar;
import com.evrovex.pps.widget.PenLine;
import com.evrovex.pps.widget.Point;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener,
        OnDiaryItemViewEventListener {

    private String mToken;

    FrameLayout mRootView;
    LinearLayout mSpecialLL;
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;

    ImageView mBgImg;
    ImageView mDiaryTextDelSize;
    ImageView mDiaryTextAddSize;
    LinearLayout mSpecialRoot;
    TextView mTvFavorites;
    TextView mSpecialTV;

    private Context mContext;
    private String mContent;
    private float mAlpha;
    private ArrayList<PaintTabEntity> mPaintCateList = new ArrayList<>();
    private String mBgPic = "";
    private Configuration mConfiguration;
    private UploadManager mUploadManager;
    private Subscription mStickClickSub;
    private Subscription mBgClickSub;
    private List<String> imageSigns;
    private String mLaceDownloadUrl;
    private LaceSeekbar mLaceSeekbar;
    private RelativeLayout mLaceEditLayout;
    private ImageView mCurLaceImg;
    private String mPaintPath;
    private String mLastSign = null;
    private boolean mIsUseLace = false;
    private List<Point> points = null;

    private View mCurrentView;
    private int mLaceDeleteIndex = 0;
    private LaceParentLayout mLaceLayout;
    private int laceType;
    private SpecialEntity.SetListBean mSpecialBean;
    private SpinerPopWindow mSpecialPopupWindow;
    private List<String> mSpecialStrList = new ArrayList<>();
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    protected List<Subscription> mSubList = new ArrayList<>();

    private Map<String, String> map = new HashMap<>();
    private Map<CustomDragTextView, String> mPuzzleFontMap = new HashMap<>();
    /**
     * Message 1 builds items from mContent, 2 applies fonts, 3 and 4 repeat font size steps, 7
     * uploads a picture, and 8 builds laces from mContent.
     */
    private Handler mHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(mContent);
                        // If "data" is absent, the loop below fails at once and only the
                        // background is shown.
                        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", null);
                        mBgPic = JsonUtils.getString(jsonObject, "bg", "");
                        // Image URLs from the old host are served from the new host
                        mBgPic = mBgPic.replace("pic.legacy-host.example","img.current-host.example");
                        ImageUtils.showSquare(mContext, mBgPic, mBgImg);
                        for (int j = 0 ; j < jsonArray.length(); j ++) {
                            JSONObject obj = jsonArray.getJSONObject(j);
                            String type = JsonUtils.getString(obj, "type", "");
                            // A non-numeric value throws here. The outer catch then abandons all
                            // remaining items, but the background already set stays.
                            float rotate = Float.parseFloat(JsonUtils.getString(obj, "rotate", "0"));
                            float height = Float.parseFloat(JsonUtils.getString(obj, "height", "0"));
                            float width = Float.parseFloat(JsonUtils.getString(obj, "width", "0"));
                            float xRate = Float.parseFloat(JsonUtils.getString(obj, "xRate", "0"));
                            float yRate = Float.parseFloat(JsonUtils.getString(obj, "yRate", "0"));
                            int id = JsonUtils.getInt(obj, "id", 0);
                            String fanStatus = JsonUtils.getString(obj, "orientation","0");
                            if ("photo".equals(type) || "sticker".equals(type)) {
                                String image = JsonUtils.getString(obj, "image", "");
                                image = image.replace("pic.legacy-host.example","img.current-host.example");
                                String shape = JsonUtils.getString(obj, "shape", "");
                                float scale = Float.parseFloat(JsonUtils.getString(obj, "scale", "0"));
                                float alpha = Float.parseFloat(JsonUtils.getString(obj, "alpha", "1"));

                                DragViewItem dragViewItem = new DragViewItem(type, "", image, "", scale, rotate, height, width, xRate, yRate, 0, 0, id,
                                        fanStatus, 0, false, alpha);
                                // Photos are created with view type 1 and stickers with 6.
                                CustomDragImageView customDragImageView = new CustomDragImageView(mContext, "photo".equals(type) ? 1 : 6,
                                        dragViewItem, mWidth - mLeft * 2, mLeft, mTop);
                                mRootView.addView(customDragImageView);
                                customDragImageView.setDiaryItemViewListener(PuzzleActivity.this);
                                customDragImageView.setEditable(false);
                                customDragImageView.setId(id);
                                // The canvas width is mWidth - 2 * mLeft, and both rates are
                                // scaled by that width, not the height. For example, mWidth 1080
                                // and mLeft 40 give 1000, so xRate 0.5 and yRate 0.3 put the
                                // centre at (500, 300).
                                customDragImageView.setCenterPoint(new PointF((mWidth - mLeft * 2) * xRate, (mWidth - mLeft * 2) * yRate));
                                if (!TextUtils.isEmpty(shape)) {
                                    cutImage(customDragImageView, image, shape);
                                }
                                // Images not yet on our own server are uploaded to Qiniu first
                                if (!image.contains(Constants.LEKU_REFERER)) {
                                    // The key is image plus id, so the same image used by two
                                    // items is tracked separately. An empty value marks an upload
                                    // still pending; an image already on the server maps to
                                    // itself.
                                    map.put(image + id, "");
                                    // With no cached token, the token is fetched first and the
                                    // upload is started from there.
                                    if (TextUtils.isEmpty(mToken)) {
                                        getQiniuToken(image, id);
                                    } else {
                                        uploadQiniu(image, id);
                                    }
                                } else {
                                    map.put(image + id, image);
                                }
                            } else if ("text".equals(type)) {
                                String fontType = JsonUtils.getString(obj, "fontType", "");
                                String text = JsonUtils.getString(obj, "text", "");
                                int fontSize = JsonUtils.getInt(obj, "fontSize", 20);
                                int fontColor = JsonUtils.getInt(obj, "fontColor", 0);
                                int shadowColor = JsonUtils.getInt(obj, "shadowColor", 0);
                                boolean isBold = JsonUtils.getBoolean(obj, "isBold", false);
                                DragViewItem dragViewItem = new DragViewItem(type, text, "", fontType, 1, rotate, height, width, xRate, yRate, fontSize, fontColor, id,
                                        fanStatus, shadowColor, isBold, mAlpha);
                                CustomDragTextView customDragTextView = new CustomDragTextView(mContext, 3, dragViewItem, mWidth - mLeft * 2, mLeft, mTop);
                                mRootView.addView(customDragTextView);
                                customDragTextView.setDiaryItemViewListener(PuzzleActivity.this);
                                customDragTextView.setEditable(false);
                                customDragTextView.setId(id);
                                customDragTextView.setCenterPoint(new PointF((mWidth - mLeft * 2) * xRate, (mWidth - mLeft * 2) * yRate));
                                mPuzzleFontMap.put(customDragTextView, fontType);
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    for (CustomDragTextView customDragTextView : mPuzzleFontMap.keySet()) {
                        String fontType = mPuzzleFontMap.get(customDragTextView);
                        // The default font is already in place, so only other fonts are applied.
                        if (!getString(R.string.default_font).equals(fontType)) {
                            customDragTextView.setFont(fontType);
                        }
                    }
                    break;
                case 3: {
                    if (mCurrentView instanceof CustomDragTextView) {
                        mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize);
                        // Font size is capped at 100. Each step adds 1 while the message keeps
                        // re-posting itself.
                        if (((CustomDragTextView) mCurrentView).getFontSize() + 1 > 100) {
                            CustomToask.showToast(getString(R.string.maxed));
                        } else {
                            int size = ((CustomDragTextView) mCurrentView).getFontSize() + 1;
                            ((CustomDragTextView) mCurrentView).setFontSize(size);
                        }
                    }
                    // This re-posts every 100 ms whether or not a text view is current. The repeat
                    // only stops once message 3 is removed from the handler.
                    mHandler.sendEmptyMessageDelayed(3, 100);
                    break;
                }
                case 4: {
                    if (mCurrentView instanceof CustomDragTextView) {
                        mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize);
                        // Font size has a floor of 10. A step that would go below it shows a toast
                        // instead.
                        if (((CustomDragTextView) mCurrentView).getFontSize() - 1 < 10) {
                            CustomToask.showToast(getString(R.string.mined));
                        } else {
                            int size = ((CustomDragTextView) mCurrentView).getFontSize() - 1;
                            ((CustomDragTextView) mCurrentView).setFontSize(size);
                        }
                    }
                    // This repeats every 100 ms until message 4 is removed, mirroring message 3.
                    mHandler.sendEmptyMessageDelayed(4, 100);
                    break;
                }
                case 7:
                    // msg.obj must be non-null because its string form is uploaded.
                    uploadPic(msg.obj.toString());
                    break;
                case 8:
                    try {
                        JSONObject jsonObject = new JSONObject(mContent);
                        JSONArray laces = JsonUtils.getJSONArray(jsonObject, "laces", null);
                        if (laces != null) {
                            for (int i = 0; i < laces.length(); i ++) {
                                // The field is replaced on every pass, so after the loop it holds
                                // the last lace built.
                                laceLayout = new LaceLayout(mContext, mRootView, mLeft, mTop);
                                laceLayout.setDiaryItemViewListener(PuzzleActivity.this);
                                JSONObject obj = laces.getJSONObject(i);
                                JSONArray pointArr = JsonUtils.getJSONArray(obj, "points", null);
                                JSONArray signArr = JsonUtils.getJSONArray(obj, "signs", null);
                                List<String> signs = new ArrayList<>();
                                int z_index = JsonUtils.getInt(obj, "z_index", 0);
                                // Every lace must carry "signs" and "points" arrays. Only
                                // JSONException is caught in this case, so a missing array is not
                                // handled here.
                                for (int j = 0; j < signArr.length(); j ++) {
                                    signs.add(signArr.getString(j));
                                }
                                int type = JsonUtils.getInt(obj, "type", 0);
                                String download = JsonUtils.getString(obj, "download", null);
                                JSONObject lightPen = JsonUtils.getJSONObject(obj, "lightPen", null);
                                int lightColor = JsonUtils.getInt(lightPen, "lightColor", 0);
                                // Scale defaults to 0.5 when the lace does not store one.
                                double scale = JsonUtils.getDouble(obj , "scale", 0.5);
                                laceLayout.setType(type);
                                laceLayout.setScale(scale);
                                // Type 1 is a light-pen lace that only needs its colour. Types 0
                                // and 2 are image laces that need the download file and the signs.
                                if (type == 1) {
                                    PenLine penLine = new PenLine();
                                    penLine.setLightColor(lightColor);
                                    laceLayout.setLightPen(penLine);
                                }else if (type == 0 || type == 2) {
                                    laceLayout.setDownloadUrl(download);
                                    // The lace file is looked up in the download folder under the
                                    // name taken from its URL.
                                    laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD + getDownloadName(download));
                                    laceLayout.setImagePaint(signs);
                                }

                                List<Point> points = new ArrayList<>();
                                List<Point> imagepoints = new ArrayList<>();
                                for (int j = 0; j < pointArr.length(); j ++) {
                                    JSONObject pointObj = pointArr.getJSONObject(j);
                                    String x = JsonUtils.getString(pointObj, "x", "");
                                    String y = JsonUtils.getString(pointObj, "y", "");
                                    if (type == 2 || type == 0) {
                                        // Lace points are fractions of the full screen width on
                                        // both axes, with no mLeft offset. For example, x 0.25 and
                                        // y 0.5 at mWidth 1080 give (270, 540).
                                        Point point = new Point(Float.parseFloat(x) * mWidth, Float.parseFloat(y) * mWidth);
                                        points.add(point);
                                    }else{
                                        // Light-pen points are stored centred, so shift by half the pen size
                                        Point point = new Point(Float.parseFloat(x) * mWidth - laceLayout.getSize() / 2, Float.parseFloat(y) * mWidth - laceLayout.getSize() / 2);
                                        points.add(point);
                                    }
                                    // Image points are always unshifted, even for the light pen,
                                    // unlike the points list above.
                                    imagepoints.add(new Point(Float.parseFloat(x) * mWidth, Float.parseFloat(y) * mWidth));
                                }
                                laceLayout.initExtraViews(points);
                                laceLayout.setImagePoints(imagepoints);
                                laceLayout.setEditable(false);
                                // z_index is a child position in mRootView, so laces are stacked
                                // among the items added by message 1. It must not exceed the
                                // current child count.
                                mRootView.addView(laceLayout, z_index);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_puzzle;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");
        InputMothedUtil.assistActivity(this);
        // LACE_MODE is static, so it is reset here in case an earlier screen left it on.
        Constants.LACE_MODE = false;
        mContext = this;
        mLastSign = null;
        // Screen size is read once, and all item and lace coordinates are scaled from mWidth.
        mWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        mHeight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // Uploads use 256 KiB chunks, and files above 512 KiB go through chunked upload. Timeouts
        // are in seconds.
        mConfiguration = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024).connectTimeout(10).responseTimeout(60).zone(Zone.zone0).build();
        mUploadManager = new UploadManager(mConfiguration);
        initPaintTabList();
        initView();
        initRxBus();
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        // A .nomedia file keeps the media scanner from indexing the saved pictures.
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");
        if (mSpecialBean != null) {
            // A private collection ("0") hides the whole collection area. A public one shows its
            // name with the picker row hidden, because the target is fixed.
            if ("0".equals(mSpecialBean.ispublic)) {
                mSpecialRoot.setVisibility(View.GONE);
                Log.d("special", "special private");
            } else {
                mSpecialRoot.setVisibility(View.VISIBLE);
                mSpecialLL.setVisibility(View.GONE);
                mTvFavorites.setText("收藏到 " + mSpecialBean.setname);
                Log.d("special", "special:" + mSpecialBean.setname);
            }
        } else {
            // With no collection passed in, the list is fetched and the user picks one.
            requestSpecialList();
            Log.d("special", "special null");
        }
    }

    private void initPaintTabList() {
        mPaintCateList.add(new PaintTabEntity("图案", 0));
        mPaintCateList.add(new PaintTabEntity("胶带", 2));
    }

    private void initRxBus() {
        mStickClickSub = RxBus.getInstance().
                toObserverable(StickerClickEvent.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((event) -> {
                    String eid = event.eid;
                    if (!TextUtils.isEmpty(eid)) {
                        if (event.icon instanceof String) {
                            String icon = (String) event.icon;
                            DragViewItem dragViewItem = new DragViewItem("sticker", "", icon,"", 1, 0, 0, 0, 0, 0, 0, 0, 0,
                                    "0", 0, false, mAlpha);
                            CustomDragImageView customDragImageView = new CustomDragImageView(mContext, 6,
                                    dragViewItem , mWidth - mLeft * 2, mLeft, mTop);
                            mRootView.addView(customDragImageView);
                            customDragImageView.setDiaryItemViewListener(PuzzleActivity.this);
                            // Bus stickers carry id 0 in their item, so the view gets a generated
                            // id instead.
                            int id = CustomDragImageView.generateViewId();
                            customDragImageView.setId(id);
                            // The newly added view becomes current so later edit actions apply to
                            // it.
                            mCurrentView = customDragImageView;
                        }
                    }
                });

        mBgClickSub = RxBus.getInstance().
                toObserverable(BgClickEvent.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((bgEvent) -> {
                    if (!TextUtils.isEmpty(bgEvent.url)) {
                        ImageUtils.showSquare(mContext, bgEvent.url, mBgImg);
                    }
                });
        RxBus.getInstance().
                toObserverable(DiaryLaceItem.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((item) -> {
                    paintClick(item);
                });
    }

    private void initSpecialPopWindow() {
        // position indexes both lists, which stay aligned because mSpecialStrList is rebuilt from
        // mSpecialList in the same order.
        mSpecialPopupWindow = new SpinerPopWindow(this, getSpecialPopWindowList(), (parent, view, position, id1) -> {
            mSpecialBean = mSpecialList.get(position);
            mSpecialTV.setText(mSpecialStrList.get(position));
            mSpecialPopupWindow.dismiss();
        });
    }

    private List<String> getSpecialPopWindowList() {
        mSpecialStrList.clear();
        for (SpecialEntity.SetListBean bean : mSpecialList) {
            mSpecialStrList.add(bean.setname);
        }
        return mSpecialStrList;
    }

    private void requestSpecialList() {
        Map<String, String> map = new HashMap<>();
        map.put("queryuser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getSpecialApi()
                .getSpecialList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // busCode "0" is success. An empty list leaves any earlier selection and popup
                    // unchanged.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (!CommonUtils.isEmptyCollection(entity.setList)) {
                            mSpecialList.clear();
                            mSpecialList.addAll(entity.setList);
                            // The first collection is preselected so there is always a target once
                            // the list loads.
                            mSpecialTV.setText(mSpecialList.get(0).setname);
                            mSpecialBean = mSpecialList.get(0);
                            initSpecialPopWindow();
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                }));
    }

    private void showSpecialPopWindow() {
        if (!Utils.isNetworkAvailable(mContext)) {
            CustomToask.showNoNetworkToast();
            return;
        }
        // If the list never loaded, there is no popup yet, so it is requested again instead of
        // shown.
        if (mSpecialPopupWindow != null) {
            mSpecialPopupWindow.setWidth(mSpecialLL.getWidth());
            mSpecialPopupWindow.showAsDropDown(mSpecialLL);
        } else {
            requestSpecialList();
        }
    }

    private void loadPic(String img) {
        // An empty path adds nothing and leaves the current view unchanged.
        if (!TextUtils.isEmpty(img)) {
            String displayImage = img;
            DragViewItem dragViewItem = new DragViewItem("photo", "", displayImage,"", 1, 0, 0, 0, 0,
                    0, 0, 0, 0,
                    "0", 0, false, mAlpha);
            CustomDragImageView customDragImageView = new CustomDragImageView(mContext, 2,
                    dragViewItem , mWidth - mLeft * 2, mLeft, mTop);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            customDragImageView.setLayoutParams(params);
            customDragImageView.setDiaryItemViewListener(PuzzleActivity.this);
            int id = CustomDragImageView.generateViewId();
            customDragImageView.setId(id);
            mRootView.addView(customDragImageView);
            mCurrentView = customDragImageView;
        }
    }




    private LaceLayout laceLayout = null;

    /**
     * Entering lace mode clears the delete index, hides the bottom panel and takes editing away
     * from every other view first.
     */
    final void paintClick(DiaryLaceItem item) {
        mLaceDeleteIndex = 0;
        hideBottomPanel();
        resetAllViewEditable();
        mIsUseLace = true;
        Constants.LACE_MODE = true;
        mLaceSeekbar.setCanSeek(true);
        mLaceEditLayout.setVisibility(View.VISIBLE);
        laceType = item.categoryType;
        mLaceDownloadUrl = item.download;
        // The lace file name comes from the download URL and is the same one setLaceIcon reads
        // from the download folder.
        mPaintPath = getDownloadName(item.download);
        mLaceLayout.setInLaceMode(true);
        // Only categories 0 and 2 refresh imageSigns and the icon. Any other type keeps the
        // previous signs.
        if (laceType == 0) {
            if (item != null) {
                imageSigns = new ArrayList<>();
                for (int i = 0; i < item.iconSign.length; i ++) {
                    // Spaces are stripped from each sign before use.
                    imageSigns.add(item.iconSign[i].replaceAll(" ", ""));
                }
                setLaceIcon();
            }
        }else if(laceType == 2){
            imageSigns = new ArrayList<>();
            for (int i = 0; i < item.iconSign.length; i ++) {
                imageSigns.add(item.iconSign[i].replaceAll(" ", ""));
            }
            setLaceIcon();
        }
    }

    private void setLaceIcon() {
        // The preview uses the first sign, so imageSigns must not be empty. A null bitmap keeps
        // the previous preview.
        Bitmap icon = LaceLayout.getIcon(PuzzleActivity.this, Constants.PPS_SD_DOWNLOAD + mPaintPath, imageSigns.get(0));
        if (icon != null) {
            mCurLaceImg.setImageBitmap(icon);
        }
    }

}
