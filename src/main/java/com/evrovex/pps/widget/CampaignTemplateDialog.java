/*
 * Shows one campaign template item full-screen in a dialog, with its image or video thumbnail,
 * posting time, author name and like count, and lets the user like it, play the video, download
 * the file or share it. The constructor stores the activity and the data bean, and onCreate runs
 * init, which inflates the layout, binds views, sizes the window and media views, and fills the
 * text fields. Liking flips the bean's state on screen at once, then sends the request and flips
 * it back if the request fails. Download and share share one path: the file is fetched by a
 * download task, passed to FileUtils.moveFileToDCIM, and then either confirmed by toast or opened
 * in the share panel. Video playback is driven by SurfaceHolder callbacks and ended in dismiss,
 * which releases the player.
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
import android.widget.Toast;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignMouldEntity;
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
 * The dialog is its own click listener, and onClick sends each view id to its action.
 */
public class CampaignTemplateDialog extends Dialog implements View.OnClickListener  {
    private Activity mActivity;
    private ImageView mCloseIV;
    private View mRootView;
    /**
     * The same bean is read for display and changed in place by the praise logic, so the caller's
     * copy sees the new like state and count.
     */
    private CampaignMouldEntity.DataBean mBean;
    private SurfaceView mSurfaceView;
    private RelativeLayout.LayoutParams surfaceParams;
    private ImageView mImageView;
    private ImageView mPlayIV;
    /**
     * Called from setPraiseUI without a null check on every like toggle, so setOnPraiseListener
     * must be called before the user can tap the like button.
     */
    private OnPraiseListener mOnPraiseListener;
    private ImageView mPraiseIV;
    private TextView mPraiseTV;
    private TextView mTimeTV;
    private LinearLayout mDescLL;
    private ImageView mShareIV;
    private ImageView mDownloadIV;
    private TextView mTvTitle;

    /**
     * Stays null until the first play tap and is set back to null in dismiss, and play() uses that
     * null as its "not started yet" guard.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * The order matters to share(int), which picks a platform by index into this array, so valid
     * positions are 0 to 4.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

    public CampaignTemplateDialog(Activity activity, CampaignMouldEntity.DataBean bean) {
        super(activity, R.style.templatDialog);
        mActivity = activity;
        mBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        // The dialog can be closed with the back key as well as by the close view or a tap on the
        // root view.
        setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.pps_past_include_template_dialog, null);
        // setContentView must come before initUI, because initUI looks up several views through
        // the dialog's own findViewById, and those lookups work only once the content is set.
        setContentView(view);

        // initData and setDescData both use the views bound here, so the order of these three
        // calls has to stay as it is.
        initUI(view);
        initData();
        setDescData();
    }

    private void setDescData() {
        try {
            if (mBean.addtime != null) {
                // addtime holds a numeric string; if Long.valueOf fails, the catch below also
                // skips setting the title and the like UI.
                mTimeTV.setText(DateUtils.formatDate(Long.valueOf(mBean.addtime)));
            }
            mTvTitle.setText(mBean.username);
            // init is true here, so the icon and count are set without notifying the praise
            // listener.
            setPraiseUI(mPraiseIV, mPraiseTV, mBean,true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            String path = mBean.img;
            // For a video the preview image shows a thumbnail from VideoThumb when one exists;
            // otherwise the video URL itself is passed to the image loader.
            if (path.endsWith(".mp4")){
                String thumb = VideoThumb.get(path);
                if (thumb != null){
                    path = thumb;
                }
            }
            ImageUtils.showVerticalRadius5(mActivity, path, mImageView);

            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog window is set to the full display width and height, and lp.width is the
            // base for all the media sizing below.
            lp.width = ((WindowManager) mActivity.
                    getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            //设置高大小
            lp.height = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
            dialogWindow.setAttributes(lp);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

            // Each known aspect ratio sets the same size on the image view and the surface view,
            // so the thumbnail and the video fill the same box. Example: with lp.width 1080 and
            // dip2px(142) returning 426, width is 654, and "3:4" gives a height of 654*4/3 = 872.
            // A rate outside these four keeps the sizes from the layout XML.
            if("1:1".equals(mBean.rate)){
                params.setMargins(DensityUtil.dip2px(29),DensityUtil.dip2px(19),DensityUtil.dip2px(29),0);
                params.width = lp.width - DensityUtil.dip2px(142);
                params.height = lp.width - DensityUtil.dip2px(142);
                surfaceParams.setMargins(DensityUtil.dip2px(29),DensityUtil.dip2px(19),DensityUtil.dip2px(29),0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = lp.width - DensityUtil.dip2px(142);
            }else if("3:4".equals(mBean.rate)){
                params.setMargins(DensityUtil.dip2px(29),DensityUtil.dip2px(19),DensityUtil.dip2px(29),0);
                params.width = lp.width - DensityUtil.dip2px(142);
                params.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;
                surfaceParams.setMargins(DensityUtil.dip2px(29),DensityUtil.dip2px(19),DensityUtil.dip2px(29),0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;
            }else if("4:3".equals(mBean.rate)){
                params.setMargins(DensityUtil.dip2px(29),DensityUtil.dip2px(19),DensityUtil.dip2px(29),0);
                params.width = lp.width - DensityUtil.dip2px(142);
                params.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;
                surfaceParams.setMargins(DensityUtil.dip2px(29),DensityUtil.dip2px(19),DensityUtil.dip2px(29),0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;
            }else if("9:16".equals(mBean.rate)){
                params.setMargins(DensityUtil.dip2px(41),DensityUtil.dip2px(19),DensityUtil.dip2px(41),0);
                params.width = lp.width - DensityUtil.dip2px(200);
                params.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
                surfaceParams.setMargins(DensityUtil.dip2px(41),DensityUtil.dip2px(19),DensityUtil.dip2px(41),0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(200);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
            }

            // The play button shows only for ".mp4" items; image items can only be liked,
            // downloaded or shared.
            if (mBean.img.endsWith(".mp4")) {
                mPlayIV.setVisibility(View.VISIBLE);
            } else {
                mPlayIV.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI(final View viewInflater) {
        try {
            mCloseIV = (ImageView) viewInflater.findViewById(R.id.close);
            mRootView = viewInflater.findViewById(R.id.rl_wrapper_root);
            // These three are found through the dialog rather than the inflated view; both work
            // because setContentView has already run.
            mDownloadIV = (ImageView) findViewById(R.id.iv_download);
            mTvTitle = (TextView) findViewById(R.id.tv_title);
            mShareIV = (ImageView) findViewById(R.id.iv_share);
            mSurfaceView = (SurfaceView) viewInflater.findViewById(R.id.surfaceView);
            mImageView = (ImageView) viewInflater.findViewById(R.id.iv_image);
            mPlayIV = (ImageView) viewInflater.findViewById(R.id.iv_play);
            mPraiseIV = (ImageView) viewInflater.findViewById(R.id.iv_praise);
            mPraiseTV = (TextView) viewInflater.findViewById(R.id.tv_praise);
            mTimeTV = (TextView) viewInflater.findViewById(R.id.tv_time);
            mDescLL = (LinearLayout) viewInflater.findViewById(R.id.ll_desc);

            mCloseIV.setOnClickListener(this);
            mRootView.setOnClickListener(this);
            mDownloadIV.setOnClickListener(this);
            mShareIV.setOnClickListener(this);
            mPlayIV.setOnClickListener(this);
            // The like button gets its own lambda listener rather than going through onClick.
            setPraiseListener(mPraiseIV, mPraiseTV, mBean);
            mDescLL.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPraiseListener(OnPraiseListener onPraiseListener) {
        mOnPraiseListener = onPraiseListener;
    }

    private void setPraiseListener(final ImageView ivPraise, final TextView tvPraiseCount, final CampaignMouldEntity.DataBean bean) {
        ivPraise.setOnClickListener(view -> {
            // With no network the toggle is refused up front, so the bean is never flipped when no
            // request can be sent.
            if (CommonUtils.isNetworkAvailable()) {
                // The UI is flipped optimistically before the request, and requestPraise reads the
                // flipped flag.
                presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                requestPraise(ivPraise, tvPraiseCount, bean);
            } else {
                CustomToask.showNoNetworkToast();
            }
        });
    }

    private void requestPraise(final ImageView ivPraise, final TextView tvPraiseCount, CampaignMouldEntity.DataBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("mouldid", bean.mid);
        // The flag has already been flipped, so a bean that is now liked sends "0" and one that is
        // now unliked sends "1".
        map.put("status", bean.ispraise ? "0" : "1");

        RetrofitHelper.getTemplateApi()
                .praise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((EmptyEntity entity) -> {
                    // A busCode of "0" counts as success; any other code shows busMsg and calls
                    // presupposePraiseSuccess again, which flips the flag and count back to what
                    // they were before the tap.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (bean.ispraise) {
                            //点赞
                            CustomToask.showToast(R.string.praise_success);
                        } else {
                            //取消点赞
                            CustomToask.showToast(R.string.cancel_praise);
                        }
                    } else {
                        //报错则回滚
                        CustomToask.showToast(entity.busMsg);
                        presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // A network or parse error rolls the optimistic toggle back the same way as a
                    // business error.
                    presupposePraiseSuccess(ivPraise, tvPraiseCount, bean);
                });
    }

    private void presupposePraiseSuccess(ImageView ivPraise, TextView tvPraiseCount, CampaignMouldEntity.DataBean bean) {
        // Each call toggles the flag and moves the count by one in the matching direction, so two
        // calls cancel out. That is how the rollback paths in requestPraise undo the first call.
        bean.ispraise = !bean.ispraise;
        if (bean.ispraise) {
            bean.praisenum += 1;
        } else {
            bean.praisenum -= 1;
        }
        setPraiseUI(ivPraise, tvPraiseCount, bean, false);
    }

    private void setPraiseUI(ImageView ivPraise, TextView tvPraiseCount, CampaignMouldEntity.DataBean bean, boolean init) {
        // The count text is refreshed in both modes; only non-init calls also notify
        // mOnPraiseListener with the new liked state.
        tvPraiseCount.setText(NumberUtils.formatWan(bean.praisenum, mActivity.getString(R.string.wan)));

        if (init){
            if (bean.ispraise) {
                ivPraise.setImageResource(R.drawable.praised);
            } else {
                ivPraise.setImageResource(R.drawable.praise);
            }
        }else{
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
     * 分享到指定平台
     * @param position shareList 中的平台下标
     */
    private void share(int position) {
        // The index is also sent as the event label, for example "type-2" for the third platform
        // in shareList.
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + position);
        // The image URL has the LEKU_REFERER prefix replaced by the CDN host before it is handed
        // to UMImage.
        String image = mBean.img.replace(Constants.LEKU_REFERER, "http://cdn.example/");
        if (mBean.img.endsWith(".mp4")) {
            // Videos are shared as a web page whose id is the name that Utils.getNameByUrl takes
            // from the video URL, not as the media file itself.
            UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            web.setTitle(mActivity.getString(R.string.share_title));//标题
            String thumb = VideoThumb.get(mBean.img);
            if (thumb != null) {
                web.setThumb(new UMImage(mActivity, new File(thumb)));  //缩略图
            }
            web.setDescription(mActivity.getString(R.string.share_desc));//描述

            // shareList[position] is read without a bounds check, so an index outside 0 to 4
            // throws.
            new ShareAction(mActivity).setPlatform(shareList[position]).withMedia(web).setCallback(new UMShareListener() {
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
            // Image items go straight to the chosen platform as a remote image URL, with no
            // download first.
            UMImage umImage = new UMImage(mActivity, image);

            new ShareAction(mActivity).setPlatform(shareList[position]).withMedia(umImage).setCallback(new UMShareListener() {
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

    public interface OnPraiseListener {
        void onPraise(boolean b);
    }

    /**
     * Set by download() and read later by the download-complete callback and by
     * getDownloadImagePath, so it holds the path of the most recent download.
     */
    String mSavePath = "";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the close icon or the root wrapper both dismiss the dialog.
            case R.id.close:
            case R.id.rl_wrapper_root:
                dismiss();
                break;
            case R.id.iv_download:
                download(false);
                break;
            case R.id.iv_share:
                // The dialog is dismissed before the download starts, so sharing goes on through
                // the task's callbacks after the dialog is gone.
                dismiss();
                download(true);
                break;
            case R.id.iv_play:
                play();
                break;
        }
    }

    /**
     * Playback offset in milliseconds, saved when the surface is destroyed and read once when it
     * is created again.
     */
    private int position = 0;
    /**
     * Only the first tap on a video does anything; after that mediaPlayer is non-null, so later
     * taps are ignored until dismiss releases the player.
     */
    private void play() {
        try {
            if (mBean.img.endsWith(".mp4") && mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog","onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // The surface is put on top so the video draws over the dialog's other views, and
                // the thumbnail and play icon are hidden.
                mSurfaceView.setZOrderOnTop(true);
                mPlayIV.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                SurfaceHolder holder = mSurfaceView.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                holder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        Log.d("TemplateDialog","surfaceCreated");
                        // Playback starts only once the surface exists. The saved offset is passed
                        // along and then cleared, so a later recreate without a new save starts at
                        // 0.
                        play(position);
                        position = 0;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        Log.d("TemplateDialog","surfaceDestroyed");
                        // If the surface goes away while playing, the current position is stored
                        // and the player stopped, so surfaceCreated can resume from there, for
                        // example at 12000 ms.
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
     * 1:下载文件，分享
     * 1:下载文件，保存到本地
     * @param share 是否分享
     */
    private void download(boolean share) {
        try {
            // The local file name is the template id plus the suffix from the URL, for example mid
            // "42" with a ".png" URL gives "42.png".
            String suffix = getSuffix(mBean.img);
            String fileName = mBean.mid + suffix;

            // The download target goes in mSavePath, while the "already downloaded" check below
            // looks in the album directory that is chosen by app code.
            mSavePath = Constants.PPS_SD_DOWNLOAD + fileName;
            String albumDir = getAlbumDir();
            File file = new File(albumDir, fileName);
            // An existing album file blocks only a plain download; sharing always downloads again.
            if (file.exists() && !share){
                CustomToask.showToast("您已经下载过了");
            }else{
                DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(mBean.img, mActivity, fileName);
                downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                    @Override
                    public void onStart() {
                        // Both buttons stay unclickable until onComplete or onError, so a second download of
                        // the same file cannot start in the meantime.
                        mDownloadIV.setClickable(false);
                        mShareIV.setClickable(false);
                    }

                    @Override
                    public void setMaxProgress(int max) {

                    }

                    @Override
                    public void setProgress(int value) {

                    }

                    @Override
                    public void onComplete() {
                        // FileUtils.moveFileToDCIM gets mSavePath, and share() then opens the
                        // album file of the same name through getDownloadImagePath.
                        FileUtils.moveFileToDCIM(mActivity, mSavePath);
                        if (share){
                            share();
                        }else{
                            CustomToask.showToast("图片已保存相册玩图控目录下", Toast.LENGTH_LONG);
                        }
                        // Clickability is restored after success here and after failure in
                        // onError, which ends the lock set in onStart.
                        mDownloadIV.setClickable(true);
                        mShareIV.setClickable(true);
                    }

                    @Override
                    public void onError() {
                        mDownloadIV.setClickable(true);
                        mShareIV.setClickable(true);
                    }
                });
                // Each download runs on a new single-thread executor of its own instead of the
                // AsyncTask default executor.
                downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取相册地址
     */
    public String getAlbumDir(){
        String path;
        try {
            // The app code picks the directory: "pps" selects the second path and any other value
            // the first. An exception returns an empty string, so the existence check in download
            // then looks in a relative location.
            String app_code = CommonUtils.getLekuAppCode();
            path = "/sdcard/HMQ/人人韩剧";
            if ("pps".equals(app_code)) {
                path = "/sdcard/WTK/玩图控";
            }
        } catch (Exception e){
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * 获取后缀
     * @param img
     * @return
     */
    private String getSuffix(String img) {
        try {
            // Only the video check includes the dot; the others match the bare ending, so "a.jpg"
            // gives ".jpg". Anything unmatched, such as "a.webp", or a null URL (through the
            // caught exception) falls back to ".jpg".
            if (img.endsWith(".mp4")) {
                return ".mp4";
            } else if (img.endsWith("jpg")) {
                return ".jpg";
            } else if (img.endsWith("gif")) {
                return ".gif";
            } else if (img.endsWith("png")) {
                return ".png";
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return ".jpg";
    }

    /**
     * 2:分享
     */
    private void share() {
        try {
            // Unlike share(int), this opens a panel of all the platforms in shareList, using a
            // fixed event label.
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
            String imagePath = getDownloadImagePath();
            if (mBean.img.endsWith(".mp4")) {
                UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                web.setTitle(mActivity.getString(R.string.share_title));//标题
                String thumb = VideoThumb.get(mBean.img);
                if (thumb != null) {
                    web.setThumb(new UMImage(mActivity, new File(thumb)));  //缩略图
                }
                web.setDescription(mActivity.getString(R.string.share_desc));//描述

                new ShareAction(mActivity).setDisplayList(shareList).withMedia(web).setCallback(new UMShareListener() {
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
                // Image shares use the local file at getDownloadImagePath, so this path depends on
                // download() having set mSavePath first.
                UMImage image = new UMImage(mActivity, new File(imagePath));

                new ShareAction(mActivity).setDisplayList(shareList).withMedia(image).setCallback(new UMShareListener() {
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
     * 获取下载图片本地存放的路径地址
     * @return
     */
    private String getDownloadImagePath() {
        String path;
        try {
            String app_code = CommonUtils.getLekuAppCode();
            String dir = "/sdcard/HMQ/人人韩剧";
            if ("pps".equals(app_code)) {
                dir = "/sdcard/WTK/玩图控";
            }
            // Only the file name is taken from mSavePath and joined to the same app-code directory
            // that getAlbumDir uses, for example ".../42.png".
            path = dir + File.separator + new File(mSavePath).getName();
        } catch (Exception e){
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    private void play(final int position) {
        try {
            Log.d("TemplateDialog", "play");
            // reset returns the player to its idle state, so it can be given a new data source
            // even after the stop in surfaceDestroyed.
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            HashMap<String, String> headers = new HashMap< String, String>();
            // The video is requested with a Referer header set to LEKU_REFERER, and the same value
            // is what share(int) strips from image URLs.
            headers.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), headers);

            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            // The start offset travels with the listener, so the seek happens only after
            // asynchronous preparation finishes.
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));
            mediaPlayer.setLooping(true);// 设置循环播放
            // 异步装载媒体资源
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // The player is released and set to null after the window is dismissed, so playback stops
        // with the dialog and a later play tap would build a new player.
        super.dismiss();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Keeps its own copy of the start offset, because the dialog's position field is reset to 0
     * right after play(position) is called.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener","onPrepared");
            mediaPlayer.start();
            // An offset of 0 starts from the beginning with no seek; a saved offset such as 12000
            // seeks there right after start.
            if (position > 0) {
                // 如果不是从头播放
                mediaPlayer.seekTo(position);
            }
        }
    }

}
