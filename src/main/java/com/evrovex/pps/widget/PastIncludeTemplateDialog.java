/*
 * Shows one past item, either an image or an .mp4 video, in a full-screen dialog with its author,
 * time and praise count, and lets the user play, praise, save or share it. The constructor only
 * stores the activity and the item; onCreate runs init, which inflates the layout, binds the
 * views, sizes the preview from the item's rate and fills in the text. A praise tap flips the
 * shared item and the UI first, then sends the request, and flips both back if it fails, reporting
 * each flip to an OnPraiseListener. Download writes the file through DownLoaderFileTask and, when
 * started by the share button, opens the share panel once it completes; dismiss releases any
 * MediaPlayer.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.PastIncludeEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.FileUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Click handler for the close icon, background, download, share and play; the praise icon gets its
 * own lambda listener instead.
 */
public class PastIncludeTemplateDialog extends Dialog implements View.OnClickListener{
    private Activity mActivity;
    private ImageView mCloseIV;
    private ImageView mDownloadIV;
    private ImageView mShareIV;
    private ImageView mImageView;
    private ImageView mPlayIV;
    private SurfaceView mSurfaceView;
    private MediaPlayer mediaPlayer = null;
    private RelativeLayout.LayoutParams surfaceParams;
    private PastIncludeEntity.DataBean mBean;
    private TextView mTimeTV;
    private TextView mTvTitle;
    private LinearLayout mDescLL;

    private ImageView mPraiseIV;
    private TextView mPraiseTV;
    private OnPraiseListener mOnPraiseListener;
    private View mRootView;

    /**
     * Share targets in the order share(int) indexes them, so an index from 0 to 4 picks one; the
     * no-argument share() shows all of them in its panel.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

    /**
     * Target path of the last download, Constants.PPS_SD_DOWNLOAD plus the file name; set by
     * download() and read back by its completion callback and by getDownloadImagePath.
     */
    String mSavePath = "";

    /**
     * Playback position in milliseconds, saved when the surface is destroyed during playback and
     * passed to play(int) when the surface is created again; it is reset to 0 after each use.
     */
    private int position;

    /**
     * The bean is kept by reference, so praise toggles change the caller's object too.
     */
    public PastIncludeTemplateDialog(Activity activity, PastIncludeEntity.DataBean bean) {
        super(activity, R.style.templatDialog);
        mActivity = activity;
        mBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * Order matters: setContentView must come before initUI because some views are looked up on
     * the dialog itself, and initUI must fill the fields before initData and setDescData read
     * them.
     */
    public void init() {
        setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.pps_past_include_template_dialog, null);
        setContentView(view);
        initUI(view);
        initData();
        setDescData();
    }

    private void setDescData() {
        try {
            // addtime is parsed with Long.valueOf; a non-numeric value throws, and the catch then
            // also skips the title and the praise UI below.
            if (mBean.addtime != null) {
                mTimeTV.setText(DateUtils.formatDate(Long.valueOf(mBean.addtime)));
            }

            mTvTitle.setText(mBean.username);
            // With isInit true this only sets the icon and the count, and does not call the
            // OnPraiseListener.
            setPraiseUI(mPraiseIV,mPraiseTV,mBean,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            String path = mBean.img;
            // For videos the preview uses a thumbnail from VideoThumb when one is available, and
            // falls back to the video URL itself when it returns null.
            if (path.endsWith(".mp4")) {
                String thumb = VideoThumb.get(path);
                if (thumb != null) {
                    path = thumb;
                }
            }
            ImageUtils.showVerticalRadius5(mActivity, path, mImageView);
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
            final WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            // The dialog window is stretched to the full display width and height, and lp.width
            // then becomes the base for the preview sizes below.
            lp.width = windowManager.getDefaultDisplay().getWidth();
            lp.height = windowManager.getDefaultDisplay().getHeight();
            dialogWindow.setAttributes(lp);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // The preview and the surface get the same box, so switching from image to video keeps
            // the frame. The width is the window width less a fixed dp inset, and the height
            // follows the rate. Example: on a 1080 px window where dip2px(142) gives 426, the
            // width is 654; 1:1 gives a height of 654, 3:4 gives 654*4/3 = 872, and 4:3 gives
            // 654*3/4 = 490 after integer division.
            if(!TextUtils.isEmpty(mBean.rate) && "1:1".equals(mBean.rate)){
                imgParams.setMargins(DensityUtil.dip2px(29F), DensityUtil.dip2px(19F), DensityUtil.dip2px(29F), 0);
                imgParams.width = lp.width - DensityUtil.dip2px(142);
                imgParams.height = lp.width - DensityUtil.dip2px(142);
                surfaceParams.setMargins(DensityUtil.dip2px(29F), DensityUtil.dip2px(19F), DensityUtil.dip2px(29F), 0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = lp.width - DensityUtil.dip2px(142);
            }else if(!TextUtils.isEmpty(mBean.rate) && "3:4".equals(mBean.rate)){
                imgParams.setMargins(DensityUtil.dip2px(29F), DensityUtil.dip2px(19F), DensityUtil.dip2px(29F), 0);
                imgParams.width = lp.width - DensityUtil.dip2px(142);
                imgParams.height = (lp.width - DensityUtil.dip2px(142))*4/3;
                surfaceParams.setMargins(DensityUtil.dip2px(29F), DensityUtil.dip2px(19F), DensityUtil.dip2px(29F), 0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(142))*4/3;
            }else if(!TextUtils.isEmpty(mBean.rate) && "4:3".equals(mBean.rate)){
                imgParams.setMargins(DensityUtil.dip2px(29F), DensityUtil.dip2px(19F), DensityUtil.dip2px(29F), 0);
                imgParams.width = lp.width - DensityUtil.dip2px(142);
                imgParams.height = (lp.width - DensityUtil.dip2px(142))*3/4;
                surfaceParams.setMargins(DensityUtil.dip2px(29F), DensityUtil.dip2px(19F), DensityUtil.dip2px(29F), 0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(142))*3/4;
            }else if(!TextUtils.isEmpty(mBean.rate) && "9:16".equals(mBean.rate)){
                imgParams.setMargins(DensityUtil.dip2px(41F), DensityUtil.dip2px(19F), DensityUtil.dip2px(41F), 0);
                imgParams.width = lp.width - DensityUtil.dip2px(200);
                imgParams.height = (lp.width - DensityUtil.dip2px(200))*16/9;
                surfaceParams.setMargins(DensityUtil.dip2px(41F), DensityUtil.dip2px(19F), DensityUtil.dip2px(41F), 0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(200);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(200))*16/9;
            }

            // The play button shows only for .mp4 items, which is also the only case play() acts
            // on.
            if (mBean.img.endsWith(".mp4")) {
                mPlayIV.setVisibility(View.VISIBLE);
            } else {
                mPlayIV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initUI(View view) {
        try {
            mCloseIV = (ImageView) view.findViewById(R.id.close);
            mRootView = view.findViewById(R.id.rl_wrapper_root);
            // These lookups go through the dialog rather than the inflated view; they work because
            // init has already called setContentView.
            mDownloadIV = (ImageView) findViewById(R.id.iv_download);
            mTvTitle = (TextView) findViewById(R.id.tv_title);
            mShareIV = (ImageView) findViewById(R.id.iv_share);
            mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
            mImageView = (ImageView) view.findViewById(R.id.iv_image);
            mPlayIV = (ImageView) view.findViewById(R.id.iv_play);
            mPraiseIV = (ImageView) view.findViewById(R.id.iv_praise);
            mPraiseTV = (TextView) view.findViewById(R.id.tv_praise);
            mTimeTV = (TextView) view.findViewById(R.id.tv_time);
            mDescLL = (LinearLayout) view.findViewById(R.id.ll_desc);
            mCloseIV.setOnClickListener(this);
            // A tap on the background root dismisses the dialog, the same as the close icon.
            mRootView.setOnClickListener(this);
            mDownloadIV.setOnClickListener(this);
            mShareIV.setOnClickListener(this);
            mPlayIV.setOnClickListener(this);
            setPraiseListener(mPraiseIV,mPraiseTV,mBean);
            mDescLL.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPraiseListener(OnPraiseListener onPraiseListener){
        this.mOnPraiseListener = onPraiseListener;
    }

    /**
     * Installed by initUI, so every tap goes straight to the toggle. The UI flips at once, before
     * the server answers.
     */
    private void setPraiseListener(final ImageView ivPraise, final TextView tvPraiseCount, final PastIncludeEntity.DataBean bean) {
        ivPraise.setOnClickListener(v -> {
            // With no network, neither the UI nor the bean changes; only a toast is shown.
            if (CommonUtils.isNetworkAvailable()) {
                presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                requestPraise(ivPraise, tvPraiseCount, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * Called right after presupposePraiseSuccess, so bean.ispraise already holds the new state: a
     * new praise sends status "0" and an undo sends "1". On a non-zero busCode or an error, it
     * calls presupposePraiseSuccess again, which flips the bean and the UI back. Example: with a
     * count of 10 and no praise, a tap shows 11 and praised and sends "0"; if the request fails,
     * the display returns to 10 and unpraised.
     */
    private void requestPraise(final ImageView ivPraise, final TextView tvPraiseCount, final PastIncludeEntity.DataBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", bean.mid);
        map.put("status", bean.ispraise ? "0" : "1");
        RetrofitHelper.getTemplateApi().praise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // A busCode of "0" marks success; the toast follows the state already shown,
                    // praise_success for a praise and cancel_praise for an undo.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (bean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                        presupposePraiseSuccess(ivPraise,tvPraiseCount, bean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    presupposePraiseSuccess(ivPraise,tvPraiseCount, bean);
                });

    }

    /**
     * Toggles ispraise and moves praisenum by one in the same direction, so a second call restores
     * the bean exactly; requestPraise relies on this to undo a failed request.
     */
    private void presupposePraiseSuccess(ImageView ivPraise, TextView tvPraiseCount, PastIncludeEntity.DataBean bean) {
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum++;
        } else {
            bean.praisenum--;
        }
        setPraiseUI(ivPraise, tvPraiseCount, bean, false);
    }

    /**
     * The count text is refreshed on every call, but only non-init calls notify mOnPraiseListener,
     * so setOnPraiseListener has to be called before the first praise tap.
     */
    private void setPraiseUI(ImageView ivPraise, TextView tvPraiseCount, PastIncludeEntity.DataBean bean, boolean isInit) {
        tvPraiseCount.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));
        if(isInit){
            if (bean.ispraise) {
                ivPraise.setImageResource(R.drawable.praised);
            } else {
                ivPraise.setImageResource(R.drawable.praise);
            }
        }else {
            if (bean.ispraise) {
                mOnPraiseListener.onPraise(true);
                ivPraise.setImageResource(R.drawable.praised);
            } else {
                mOnPraiseListener.onPraise(false);
                ivPraise.setImageResource(R.drawable.praise);
            }
        }
    }


    /**
     * Shares straight to shareList[index] without the picker, so index must lie from 0 to 4.
     * Videos go out as a web page whose id comes from Utils.getNameByUrl on the video URL. Images
     * go out as a remote URL in which Constants.LEKU_REFERER is replaced by another host.
     */
    private void share(int index) {
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + index);
        String image = mBean.img.replace(Constants.LEKU_REFERER, "http://cdn.example/");
        if (mBean.img.endsWith(".mp4")) {
            UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            web.setTitle(mActivity.getString(R.string.share_title));
            String thumb = VideoThumb.get(mBean.img);
            if (thumb != null) {
                web.setThumb(new UMImage(mActivity, new File(thumb)));
            }
            web.setDescription(mActivity.getString(R.string.share_desc));
            new ShareAction(mActivity).setPlatform(shareList[index]).withMedia(web)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            CustomToask.showToast(R.string.share_success);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            CustomToask.showToast(R.string.share_fail);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).share();
        } else {
            // Unlike the no-argument share(), this shares the remote image URL rather than the
            // downloaded file.
            UMImage imageLocal = new UMImage(mActivity, image);
            new ShareAction(mActivity).setPlatform(shareList[index]).withMedia(imageLocal)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            CustomToask.showToast(R.string.share_success);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            CustomToask.showToast(R.string.share_fail);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).share();
        }

    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Share dismisses first and then downloads; the download callbacks still run after the
        // dialog is gone and open the share panel from the activity.
        int id = v.getId();
        if (id == R.id.close || id == R.id.rl_wrapper_root) {
            dismiss();
        } else if (id == R.id.iv_download) {
            // With false, a file already in the album directory only triggers a toast, not a
            // second download.
            download(false);
        } else if (id == R.id.iv_share) {
            dismiss();
            download(true);
        } else if (id == R.id.iv_play) {
            play();
        }
    }

    private void play() {
        try {
            // Only the first tap on a video creates the player; while mediaPlayer is non-null,
            // later taps do nothing, and dismiss sets it back to null.
            if (mBean.img.endsWith(".mp4")) {
                if (this.mediaPlayer == null) {
                    this.mediaPlayer = new MediaPlayer();
                    Log.d("TemplateDialog", "onclick play");
                    // Making the surface visible triggers surfaceCreated, which starts playback;
                    // setZOrderOnTop draws the video above the dialog's other views.
                    mSurfaceView.setVisibility(View.VISIBLE);
                    mSurfaceView.setZOrderOnTop(true);
                    mPlayIV.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    SurfaceHolder holder = mSurfaceView.getHolder();
                    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    holder.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder surfaceHolder) {
                            Log.d("TemplateDialog", "surfaceCreated");
                            // Resumes from the position saved by surfaceDestroyed, or from the
                            // start when it is 0, then clears it so the next creation starts over
                            // unless a new position is saved.
                            play(position);
                            position = 0;
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                            Log.d("TemplateDialog", "surfaceDestroyed");
                            // The position is saved only while the player is playing, so a surface
                            // torn down before preparation finishes resumes at 0. The null check
                            // skips a player already released by dismiss.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                position = mediaPlayer.getCurrentPosition();
                                mediaPlayer.stop();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name is the item's mid plus a suffix from getSuffix; for example, mid "42" and a
     * .png URL give "42.png".
     */
    private void download(boolean share) {
        try {
            String suffix = getSuffix(mBean.img);
            String fileName = mBean.mid + suffix;
            mSavePath = Constants.PPS_SD_DOWNLOAD + fileName;
            String dir = getAlbumDir();
            File file = new File(dir, fileName);
            // A save request is skipped when the album directory already holds that name, but
            // sharing always downloads again.
            if (file.exists() && !share) {
                CustomToask.showToast("您已经下载过了");
            } else {
                DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(mBean.img, mActivity, fileName);
                downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                    @Override
                    public void onStart() {
                        // Both buttons stay disabled while a download runs, so a second tap cannot
                        // start a parallel task; onComplete and onError re-enable them.
                        mDownloadIV.setClickable(false);
                        mShareIV.setClickable(false);
                    }

                    @Override
                    public void setProgress(int progress) {

                    }

                    @Override
                    public void onComplete() {
                        // The file at mSavePath is handed to FileUtils.moveFileToDCIM before
                        // sharing; share() then looks for it in the album directory through
                        // getDownloadImagePath.
                        FileUtils.moveFileToDCIM(mActivity, mSavePath);
                        if (share) {
                            share();
                        } else {
                            CustomToask.showToast("图片已保存相册玩图控目录下", 1);
                        }
                        mDownloadIV.setClickable(true);
                        mShareIV.setClickable(true);
                    }

                    @Override
                    public void setMaxProgress(int progress) {

                    }

                    @Override
                    public void onError() {
                        mDownloadIV.setClickable(true);
                        mShareIV.setClickable(true);
                    }
                });
                // Each download gets its own new single-thread executor.
                downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The app code selects one of two fixed album directories; if reading it throws, an empty
     * string comes back.
     */
    public String getAlbumDir() {
        String dir = "";
        try {
            String app_code = CommonUtils.getLekuAppCode();
            if ("pps".equals(app_code)) {
                dir = "/sdcard/WTK/玩图控";
            } else {
                dir = "/sdcard/HMQ/人人韩剧";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * Only .mp4 is matched with its dot; the others match the bare ending. Unknown endings and a
     * null URL, whose exception is caught, both give ".jpg". For example, "a.webp" gives ".jpg"
     * and "a.gif" gives ".gif".
     */
    private String getSuffix(String url) {
        try {
            if (url.endsWith(".mp4")) {
                return ".mp4";
            }
            if (url.endsWith("jpg")) {
                return ".jpg";
            }
            if (url.endsWith("gif")) {
                return ".gif";
            }
            if (url.endsWith("png")) {
                return ".png";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ".jpg";
    }

    /**
     * Opens the share panel over all of shareList, unlike share(int); it runs from the download
     * completion callback when the share button started the download.
     */
    private void share() {
        try {
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
            // This path is used only for images; for videos the shared media is a web page built
            // from the URL.
            String image = getDownloadImagePath();
            if (mBean.img.endsWith(".mp4")) {
                UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                web.setTitle(mActivity.getString(R.string.share_title));
                String thumb = VideoThumb.get(mBean.img);
                if (thumb != null) {
                    web.setThumb(new UMImage(mActivity, new File(thumb)));
                }
                web.setDescription(mActivity.getString(R.string.share_desc));
                new ShareAction(mActivity).setDisplayList(shareList).withMedia(web)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                CustomToask.showToast(R.string.share_success);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                CustomToask.showToast(R.string.share_fail);
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }
                        }).open();
            } else {
                // The image is shared as a local file, so this path must name the file the
                // download produced.
                UMImage imageLocal = new UMImage(mActivity, new File(image));
                new ShareAction(mActivity).setDisplayList(shareList).withMedia(imageLocal)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                CustomToask.showToast(R.string.share_success);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                CustomToask.showToast(R.string.share_fail);
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }
                        }).open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same directory choice as getAlbumDir, joined with the file name from mSavePath.
     * Before any download, mSavePath is "", so the result is the directory followed by a
     * separator; on an exception it is "".
     */
    private String getDownloadImagePath() {
        String path = "";
        try {
            String app_code = CommonUtils.getLekuAppCode();
            if ("pps".equals(app_code)) {
                path = "/sdcard/WTK/玩图控";
            } else {
                path = "/sdcard/HMQ/人人韩剧";
            }
            path = path + File.separator + new File(mSavePath).getName();
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * msec is the resume point passed on to PrepareListener. The reset lets the same player take
     * its data source again each time the surface is recreated.
     */
    private void play(int msec) {
        try {
            Log.d("TemplateDialog", "play");
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            //以音乐的方式
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Map<String, String> header = new HashMap<>();
            // The video is fetched with the Referer header set to Constants.LEKU_REFERER.
            header.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), header);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            // prepareAsync() returns at once; playback starts in the prepared listener.
            mediaPlayer.setOnPreparedListener(new PrepareListener(msec));
            mediaPlayer.prepareAsync();
            // Looping is set after prepareAsync; the clip repeats until dismiss releases the
            // player.
            mediaPlayer.setLooping(true);// 循环播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the resume point into onPrepared, where playback starts first and then seeks when
     * the point is positive.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            mediaPlayer.start();//开始播放
            if (position > 0) {//继续播放
                mediaPlayer.seekTo(position);
            }
        }
    }

    @Override
    public void dismiss() {
        // Releases the player after the window goes away and nulls the field, so surfaceDestroyed
        // and a later play() see no player.
        super.dismiss();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Receives the new state after each praise change made by a tap or its rollback; the initial
     * display does not call it.
     */
    public interface OnPraiseListener{
        void onPraise(boolean ispraise);
    }
}
