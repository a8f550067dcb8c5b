/*
 * Shows one template work, an image or an mp4 video, in a full-screen dialog with its title, time
 * and praise count, and lets the user praise it, play the video, download it, share it or open it
 * as a template. onCreate runs init, which binds every view before the data setters fill them, so
 * those setters depend on initUI having run first. A praise tap flips the bean and the icon at
 * once, and the server reply either confirms the change or flips it back. A download passes its
 * target path through mSavePath to the completion callback, which moves the file and, when
 * sharing, opens a share panel on the local copy. Video playback is built on the first play tap
 * and released in dismiss.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity.MouldListBean;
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

public class UserCenterSelectTemplateDialog extends Dialog implements View.OnClickListener {

    /**
     * Called on every praise toggle after the first render. It is never null-checked, so it must
     * be set before the praise icon can be tapped.
     */
    private OnPraiseListener mOnPraiseListener;
    private MediaPlayer mediaPlayer = null;//播放器对象

    private SurfaceView mSurfaceView;
    /**
     * mDownloadIV and mShareIV are disabled while a download runs, so a second download cannot
     * start until the first finishes or fails.
     */
    private ImageView mImageView, mPlayIV, mPraiseIV, mCloseIV,mShareIV,mDownloadIV;
    private View mRootView;
    private TextView mPraiseTV, mTimeTV, mTitleTV,mPublishFormTV;
    private Activity mActivity;
    private MouldListBean mBean;


    /**
     * The order matters: share(int) picks its platform by index, so only 0 to 4 are valid. share()
     * shows all five in a chooser.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

    /**
     * Holds the download target path from download() until onComplete and getDownloadImagePath
     * read it. Each download overwrites it.
     */
    String mSavePath = "";

    /**
     * The bean is not copied. Praise taps change ispraise and praisenum on this same object, so
     * the caller sees the new values.
     */
    public UserCenterSelectTemplateDialog(Activity activity, MouldListBean bean) {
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
     * The order matters: initUI must fill the view fields before initData, setTitleName and
     * setDescData read them. Any field left null makes those later calls throw, and their own
     * catch blocks swallow the error.
     */
    public void init() {
        setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.pps_select_template_dialog, null);
        setContentView(view);

        initUI(view);
        initData();
        setTitleName();
        setDescData();
    }

    /**
     * A non-empty themedesc is shown as the title and the publish-form label stays visible.
     * Otherwise the label is hidden and desc is used if present. When both are empty, the title
     * keeps its layout text.
     */
    private void setTitleName(){
        try {
            if(!TextUtils.isEmpty(mBean.themedesc)){
                mTitleTV.setText(mBean.themedesc);
            }else{
                mPublishFormTV.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(mBean.desc)){
                    mTitleTV.setText(mBean.desc);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An addtime of 0 means no time is shown. The praise count is formatted with the localized
     * "wan" unit, and the star shows whether this member has praised the work.
     */
    private void setDescData() {
        try {
            if (mBean.addtime != 0) {
                mTimeTV.setText(DateUtils.formatDate(mBean.addtime));
            }
            // Passing true only draws the star and count, so opening the dialog does not notify
            // mOnPraiseListener.
            setPraiseUI(mPraiseIV, mPraiseTV, mBean, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initData() {
        try {
            // For an mp4 URL, the video thumbnail path is shown instead. If VideoThumb.get returns
            // null, the video URL itself is passed to the image loader.
            String path = mBean.img;
            if (path.endsWith(".mp4")) {
                String thumbPath = VideoThumb.get(path);
                if (thumbPath != null) {
                    path = thumbPath;
                }
            }
            ImageUtils.showVerticalRadius5(mActivity,path, mImageView);
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(d);
            // The dialog window is sized to the full display width and height. The preview sizes
            // below are derived from this width.
            lp.width = ((WindowManager) mActivity.getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(); //设置宽度
            lp.height = ((WindowManager) mActivity.getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight(); //设置高度
            dialogWindow.setAttributes(lp);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams surfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // Each known rate fixes the width and derives the height from it, for both the image
            // and the surface, so the video lines up with the preview it replaces. Example: on a
            // 1080 px display where 142 dp converts to 426 px, the width is 654. A 3:4 rate gives
            // 654*4/3 = 872 and a 4:3 rate gives 654*3/4 = 490. Multiplying before dividing keeps
            // integer rounding to one step. Any other rate, or a null one, leaves the layout's own
            // sizes.
            if ("1:1".equals(mBean.rate)) { //正方形控件要相等
                //设置布局参数
                imageParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imageParams.width = lp.width - DensityUtil.dip2px(142);
                imageParams.height = lp.width - DensityUtil.dip2px(142);

                surfaceViewParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceViewParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceViewParams.height = lp.width - DensityUtil.dip2px(142);
            } else if ("3:4".equals(mBean.rate)) {
                //设置布局参数
                imageParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imageParams.width = (lp.width - DensityUtil.dip2px(142));
                imageParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;

                surfaceViewParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceViewParams.width = (lp.width - DensityUtil.dip2px(142));
                surfaceViewParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;
            } else if ("4:3".equals(mBean.rate)) {
                //设置布局参数
                imageParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imageParams.width = (lp.width - DensityUtil.dip2px(142));
                imageParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;

                surfaceViewParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceViewParams.width = (lp.width - DensityUtil.dip2px(142));
                surfaceViewParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;
            } else if ("9:16".equals(mBean.rate)) {
                //设置布局参数
                imageParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                imageParams.width = (lp.width - DensityUtil.dip2px(200));
                imageParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;

                surfaceViewParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                surfaceViewParams.width = (lp.width - DensityUtil.dip2px(200));
                surfaceViewParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
            }
            // The play button is shown only for mp4 works. play() checks the same suffix before
            // building a player.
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
            mTitleTV = (TextView) view.findViewById(R.id.tv_title);
            mPublishFormTV= (TextView) view.findViewById(R.id.tv_publish_form);
            mCloseIV = (ImageView) view.findViewById(R.id.close);
            mRootView = (View) view.findViewById(R.id.rl_wrapper_root);
            // These two views are looked up through the dialog's own content rather than the
            // inflated view. Both lookups resolve only because setContentView has already attached
            // that view.
            mDownloadIV=(ImageView)findViewById(R.id.iv_download);
            mShareIV=(ImageView)findViewById(R.id.iv_share);
            mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
            mImageView = (ImageView) view.findViewById(R.id.iv_image);
            mPlayIV = (ImageView) view.findViewById(R.id.iv_play);
            mPraiseIV = (ImageView) view.findViewById(R.id.iv_praise);
            mPraiseTV = (TextView) view.findViewById(R.id.tv_praise);
            mTimeTV = (TextView) view.findViewById(R.id.tv_time);

            // The use-template row is hidden in this dialog, even though tv_use_template still
            // gets a click listener below.
            View useTemplateV=view.findViewById(R.id.ll_edit);
            useTemplateV.setVisibility(View.GONE);

            mCloseIV.setOnClickListener(this);
            mRootView.setOnClickListener(this);
            mDownloadIV.setOnClickListener(this);
            mShareIV.setOnClickListener(this);
            mPlayIV.setOnClickListener(this);
            // The praise icon gets its own listener instead of going through onClick, because it
            // needs the view pair and the bean.
            setPraiseListener(mPraiseIV, mPraiseTV, mBean);
            view.findViewById(R.id.tv_edit).setOnClickListener(this);
            view.findViewById(R.id.tv_delete).setOnClickListener(this);
            view.findViewById(R.id.tv_shift).setOnClickListener(this);
            view.findViewById(R.id.tv_use_template).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnPraiseListener(OnPraiseListener onPraiseListener) {
        mOnPraiseListener = onPraiseListener;
    }

    /**
     * Receives the state after each toggle: true when the work is now praised, false when the
     * praise was withdrawn.
     */
    public interface OnPraiseListener {
        void onPraise(boolean isPraise);
    }

    public void setPraiseListener(ImageView ivPraise, TextView tvPraise, MouldListBean mouldListBean) {
        ivPraise.setOnClickListener(v -> {
            // With no network, nothing changes and a toast is shown. Otherwise the UI flips first
            // and the request follows, so the user sees the change without waiting.
            if (CommonUtils.isNetworkAvailable()) {
                presupposePraiseSuccess(ivPraise, tvPraise, mouldListBean);
                requestPraise(ivPraise, tvPraise, mouldListBean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    /**
     * Runs after presupposePraiseSuccess has already flipped the bean. So status is "0" when the
     * bean is now praised and "1" when it is now unpraised.
     */
    private void requestPraise(ImageView ivPraise, TextView tvPraise, MouldListBean mouldListBean) {
        Map<String, String> params = new HashMap<>();
        params.put("mouldid", mouldListBean.mid);
        params.put("status", mouldListBean.ispraise ? "0" : "1");

        RetrofitHelper.getTemplateApi().praise(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(praiseEntity -> {
                    // A busCode of "0" is success. The toast reads the already-flipped flag, so
                    // ispraise true means a praise was just added.
                    if (TextUtils.equals("0", praiseEntity.busCode)) {
                        if (mouldListBean.ispraise) {
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        // On a business error or a network failure, calling
                        // presupposePraiseSuccess again flips the flag and count back, which
                        // undoes the optimistic change. Example: 10 praises, not praised, tap, now
                        // 11 and praised, then an error, back to 10 and not praised.
                        CustomToask.showToast(praiseEntity.busMsg);
                        presupposePraiseSuccess(ivPraise, tvPraise, mouldListBean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    presupposePraiseSuccess(ivPraise, tvPraise, mouldListBean);
                });
    }

    private void presupposePraiseSuccess(ImageView ivPraise, TextView tvPraise, MouldListBean mouldListBean) {
        // Toggles the flag and moves the count by one in the same direction, so a repeated call
        // restores the earlier state exactly.
        mouldListBean.ispraise = !mouldListBean.ispraise;
        if (mouldListBean.ispraise) {
            mouldListBean.praisenum += 1;
        } else {
            mouldListBean.praisenum -= 1;
        }
        setPraiseUI(ivPraise, tvPraise, mouldListBean, false);
    }

    /**
     * initUI true is the first render and only sets the icon and count. False means a user toggle,
     * which also reports the new state to mOnPraiseListener.
     */
    private void setPraiseUI(ImageView ivPraise, TextView tvPraise, MouldListBean mouldListBean, boolean initUI) {
        // The count is formatted by NumberUtils.formatWan with the localized "wan" unit string.
        tvPraise.setText(NumberUtils.formatWan(mouldListBean.praisenum, mActivity.getString(R.string.wan)));
        if (initUI) {
            if (mouldListBean.ispraise) {
                ivPraise.setImageResource(R.drawable.praised);
            } else {
                ivPraise.setImageResource(R.drawable.praise);
            }
        } else {
            if (mouldListBean.ispraise) {
                mOnPraiseListener.onPraise(true);
                ivPraise.setImageResource(R.drawable.praised);
            } else {
                mOnPraiseListener.onPraise(false);
                ivPraise.setImageResource(R.drawable.praise);
            }

        }
    }

    // 播放进度，surface 重新创建后从这里继续播放
    private int position = 0;

    /**
     * Shares straight to the single platform at shareList[position], with no chooser, and records
     * the index in the analytics event. Indexes outside 0 to 4 throw.
     */
    private void share(int position) {
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + position);
        String url = mBean.img;
        String src = "";
        if (!TextUtils.isEmpty(url)) {
            // For images, the referer prefix in the URL is replaced by the media host, and that
            // remote address is what gets shared.
            src = url.replace(Constants.LEKU_REFERER, "http://media.pps.example/");
        }
        // A video is shared as a web page identified by the file name taken from its URL, with the
        // cached thumbnail attached when one exists.
        if (mBean.img.endsWith(".mp4")) {
            UMWeb web = new UMWeb("http://share.pps.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            web.setTitle(mActivity.getString(R.string.share_title));//标题
            String thumb = VideoThumb.get(mBean.img);
            if (thumb != null) {
                web.setThumb(new UMImage(mActivity, new File(thumb)));  //缩略图
            }
            web.setDescription(mActivity.getString(R.string.share_desc));//描述
            new ShareAction(mActivity).setPlatform(shareList[position]).withMedia(web)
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
                    })
                    .share();

        } else {
            UMImage image = new UMImage(mActivity, src);
            new ShareAction(mActivity).setPlatform(shareList[position]).withMedia(image)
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




    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the close icon or the dim root both dismiss. Other ids that have this listener
        // but no branch here do nothing.
        if (id == R.id.close || id == R.id.rl_wrapper_root) {
            dismiss();
        } else if (id == R.id.iv_download) {
            download(false);
        } else if (id == R.id.iv_share) {
            // Sharing closes the dialog first. The download callback then opens the share panel on
            // its own.
            dismiss();
            download(true);
        } else if (id == R.id.iv_play) {//播放
            play();
        } else if (id == R.id.tv_use_template) {
            useTemplate();
        }

    }

    /**
     * The pending dialog is closed on both success and failure. The report is sent whenever a
     * reply arrives. The editor opens with the rate and content extras, and this dialog closes,
     * only when busCode is "0" and content is non-empty. Any other reply ends silently.
     */
    private void useTemplate() {
        AlertDialog dialog = DialogShower.showPending(mActivity, mActivity.getString(R.string.loading_template));
        RetrofitHelper.getPPSServiceApi().getTemplateData(mBean.mid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templateContentEntity -> {
                    dialog.dismiss();
                    StatisticsUtils.report("pps_tp", mBean.mid, mBean.desc);
                    if ("0".equals(templateContentEntity.busCode)
                            && !TextUtils.isEmpty(templateContentEntity.content)) {
                        Intent intent = new Intent(mActivity, ChooseMultiImgActivity.class);
                        intent.putExtra("rate", mBean.rate);
                        intent.putExtra("content", templateContentEntity.content);
                        mActivity.startActivity(intent);
                        dismiss();
                    }
                }, throwable -> {
                    dialog.dismiss();
                    CustomToask.showToast("操作异常，请重试");
                    throwable.printStackTrace();
                });
    }

    /**
     * Does something only on the first tap for an mp4. While mediaPlayer is non-null, later taps
     * are ignored, and dismiss clears it. Playback itself starts in surfaceCreated, because the
     * player can only draw once the surface exists.
     */
    private void play() {
        try {
            if (mBean.img.endsWith(".mp4") && mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Puts the surface above the dialog window so the video is not hidden behind it.
                mSurfaceView.setZOrderOnTop(true);
                mPlayIV.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                SurfaceHolder sfh = mSurfaceView.getHolder();
                sfh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//必须设置
                sfh.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceCreated");
                        // Resumes from the saved position, which is 0 the first time. The value is
                        // captured in the PrepareListener before the field is reset.
                        play(position);
                        position = 0;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        // If the surface goes away mid-play, the current position is saved and the
                        // player stopped. When the surface is recreated, surfaceCreated resumes
                        // from that position.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            position = mediaPlayer.getCurrentPosition();
                            mediaPlayer.stop();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is named mid plus the URL's suffix. An existing copy in the album folder skips the
     * download only for a plain download; sharing always downloads again. Both action icons stay
     * unclickable from start to completion or error.
     */
    private void download(boolean isShare) {
        try {
            // An unknown or missing suffix falls back to ".jpg", so the name is always mid plus
            // one of four extensions.
            String type = getSuffix(mBean.img);
            String fileName = mBean.mid + type;
            mSavePath = Constants.PPS_SD_DOWNLOAD + fileName;
            String directory = getAlbumDir();

            File saveFile = new File(directory, fileName);
            // The existence check looks in the album folder, because that is where onComplete
            // moves finished files.
            if (saveFile.exists()&&!isShare) {//如果已存在，则直接提示
                CustomToask.showToast("您已经下载过了");
            } else {
                DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(mBean.img, mActivity, fileName);
                downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                    @Override
                    public void onStart() {
                        mDownloadIV.setClickable(false);
                        mShareIV.setClickable(false);
                    }

                    @Override
                    public void setProgress(int progress) {

                    }

                    @Override
                    public void setMaxProgress(int maxProgress) {
                    }

                    @Override
                    public void onComplete() {
                        // Moves the file from mSavePath into the album folder before sharing,
                        // since share() reads the moved copy through getDownloadImagePath.
                        FileUtils.moveFileToDCIM(mActivity, mSavePath);
                        if(isShare){
                            share();
                        }else{
                            CustomToask.showToast("图片已保存相册玩图控目录下", 1);
                        }
                        mDownloadIV.setClickable(true);
                        mShareIV.setClickable(true);
                    }

                    @Override
                    public void onError() {
                        mDownloadIV.setClickable(true);
                        mShareIV.setClickable(true);
                    }
                });
                // A new single-thread executor is created for every download task.
                downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the album folder from the app code: one folder for "pps", another for every other
     * code. If reading the code throws, it returns an empty string.
     */
    public String getAlbumDir() {
        String folder = "";
        try{
            String app_code = CommonUtils.getLekuAppCode();

            if("pps".equals(app_code)){
                folder = "/sdcard/WTK/玩图控";
            }else{
                folder = "/sdcard/HMQ/人人韩剧";
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  folder;
    }

    /**
     * The suffix is matched exactly at the end of the path and case-sensitively. A null path
     * throws inside the try and also falls back to ".jpg".
     */
    private String getSuffix(String mPath) {
        try {
            if (mPath.endsWith(".mp4")) {
                return ".mp4";
            } else if (mPath.endsWith(".jpg")) {
                return ".jpg";
            } else if (mPath.endsWith(".gif")) {
                return ".gif";
            } else if (mPath.endsWith(".png")) {
                return ".png";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ".jpg";
    }

    /**
     * Opens a chooser with all platforms in shareList. Images are shared from the local downloaded
     * file, and videos as the web page built from the URL's file name.
     */
    private void share() {
        try {
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
            String path = getDownloadImagePath();
            if (mBean.img.endsWith(".mp4")) {
                UMWeb web = new UMWeb("http://share.pps.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                web.setTitle(mActivity.getString(R.string.share_title));//标题
                String thumb = VideoThumb.get(mBean.img);
                if (thumb != null) {
                    web.setThumb(new UMImage(mActivity, new File(thumb)));  //缩略图
                }
                web.setDescription(mActivity.getString(R.string.share_desc));//描述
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
                        })
                        .open();

            } else {
                UMImage image = new UMImage(mActivity, new File(path));
                new ShareAction(mActivity).setDisplayList(shareList).withMedia(image)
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
                        })
                        .open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the album-folder path with the same app-code rule as getAlbumDir, plus the file
     * name from mSavePath. It returns an empty string if building it throws.
     */
    private String getDownloadImagePath(){
        String path="";
        try{
            String app_code = CommonUtils.getLekuAppCode();
            String dir="/sdcard/HMQ/人人韩剧";
            if("pps".equals(app_code)){
                dir="/sdcard/WTK/玩图控";
            }

            path=dir+File.separator+new File(mSavePath).getName();

        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Uses the argument, which shadows the field of the same name. reset puts a reused player back
     * in its idle state so setDataSource can run again after a surface is recreated.
     */
    private void play(final int position) {
        try {
            Log.d("TemplateDialog", "play");
            this.mediaPlayer.reset();//把各项参数恢复到初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            String url = mBean.img;

            Map<String, String> header = new HashMap<String, String>();
            // The video URL is requested with the Referer header set to Constants.LEKU_REFERER.
            header.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(url), header);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));//注册一个监听器
            mediaPlayer.setLooping(true); //循环播放
            // Prepares without blocking the main thread. Playback starts in
            // PrepareListener.onPrepared, and looping repeats the video until dismiss.
            mediaPlayer.prepareAsync();//进行缓冲
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player after the dialog closes and sets it to null, so a later play() call
     * would build a new one instead of using a released player.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }


    /**
     * Holds the resume position fixed when prepare was requested, so later changes to the outer
     * position field do not affect this start.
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
            // Seeks only when resuming, so a first play starts at 0 without an extra seek.
            if (position > 0) {//如果不是从头开始播放
                mediaPlayer.seekTo(position);
            }
        }
    }
}
