/*
 * Shows one template entity in a full-screen dialog as a still image or a playable .mp4 preview,
 * with buttons to use, download or share it, and to delete it when the entity is local. onCreate
 * runs init, which binds the views, sizes the preview from the entity's rate and routes every
 * click to onClick. onClick either forwards close, use and delete to the host's
 * ClickListenerInterface, or handles share, download and video playback itself. Playback shares
 * the mediaPlayer and position fields across the surface callbacks, play, PrepareListener and
 * dismiss. setClicklistener must be called before the user taps close, the backdrop, use or
 * delete, because onClick calls the listener directly.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.TemplateListEntity;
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

/**
 * One onClick method serves every clickable view, and it tells them apart by view id.
 */
public class TemplateDialog extends Dialog implements View.OnClickListener {
    /**
     * The host activity supplies the context for inflation, display metrics, share actions,
     * analytics and starting the login screen.
     */
    private Activity mActivity;

    private ImageView mClose;
    private ImageView mImageView;
    private ImageView mPlay;
    private SurfaceView mSurfaceView;
    private TextView mUseTemplate;
    private TextView mDelete;
    private TextView mNameText;
    /**
     * The template on display. img is either an image URL or an .mp4 URL, desc is the caption,
     * rate picks the preview shape, and mid names the downloaded file.
     */
    private TemplateListEntity.DataBean mBean;
    /**
     * Stays null until the first play tap. While it is non-null, later play taps are ignored.
     * dismiss releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Playback offset in milliseconds. surfaceDestroyed saves it, the next surfaceCreated passes
     * it to play, and then it is reset to 0.
     */
    private int position;
    private ImageView mDownload;
    private ImageView mShare;
    //分享
    private LinearLayout mSharell;
    private ImageView mShareWx;
    private ImageView mShareWxCircle;
    private ImageView mShareWeibo;
    private ImageView mShareQqZone;
    private ImageView mShareQq;

    /**
     * When true, the per-platform share buttons, the delete button and the edit label are turned
     * on. When false, the share row is hidden and share(int) does nothing.
     */
    private boolean islocal = false;
    private View mRootView;
    private RelativeLayout.LayoutParams surfaceParams;
    private static int DURATION = 150;

    /**
     * The order here matches the indices that onClick passes to share(int): 0 wei_xin, 1
     * wei_xin_circle, 2 wei_bo, 3 qq_zone, 4 qq. share() offers the whole array as its display
     * list.
     */
    private SHARE_MEDIA[] shareList = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

    /**
     * Only stores its arguments. The view fields stay null until the dialog is shown and onCreate
     * runs init.
     */
    public TemplateDialog(Activity activity, TemplateListEntity.DataBean bean, boolean islocal) {
        super(activity, R.style.templatDialog);
        mActivity = activity;
        mBean = bean;
        this.islocal = islocal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TemplateDialog", "onCreate");
        init();
    }


    public void init() {
        setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated without a parent. The outer size comes from the window attributes set further
        // down.
        View v = inflater.inflate(R.layout.pps_template_dialog, null);
        setContentView(v);

        //通过XML找到布局的组件
        mClose = (ImageView) v.findViewById(R.id.close);
        mRootView = v.findViewById(R.id.rl_wrapper_root);
        mUseTemplate = (TextView) v.findViewById(R.id.use_template);
        mDelete = (TextView) v.findViewById(R.id.delete_local);
        mNameText = (TextView) v.findViewById(R.id.name);
        mImageView = (ImageView) v.findViewById(R.id.image);
        mPlay = (ImageView) v.findViewById(R.id.play);
        mSurfaceView = (SurfaceView) v.findViewById(R.id.surfaceView);
        mNameText.setText(mBean.desc);

        // These use the dialog's own findViewById, which searches the content view set just above,
        // so they must run after setContentView.
        mSharell = (LinearLayout) findViewById(R.id.share_layout);
        mDownload = (ImageView) findViewById(R.id.download);
        mShare = (ImageView) findViewById(R.id.share);
        mShareWx = (ImageView) findViewById(R.id.share_wei_xin);
        mShareWxCircle = (ImageView) findViewById(R.id.share_wei_xin_circle);
        mShareWeibo = (ImageView) findViewById(R.id.share_wei_bo);
        mShareQqZone = (ImageView) findViewById(R.id.share_qq_zone);
        mShareQq = (ImageView) findViewById(R.id.share_qq);


        // For a video entry, the preview shows the cached thumbnail path when VideoThumb returns
        // one. Otherwise the .mp4 URL itself goes to ImageUtils.
        String imgUrl = mBean.img;
        if (imgUrl.endsWith(".mp4")) {
            //是视频
            String path = VideoThumb.get(imgUrl);
            if (path != null) {
                imgUrl = path;
            }
        }

        if (islocal) {
            mShareWx.setOnClickListener(this);
            mShareWxCircle.setOnClickListener(this);
            mShareWeibo.setOnClickListener(this);
            mShareQqZone.setOnClickListener(this);
            mShareQq.setOnClickListener(this);
        } else {
            mSharell.setVisibility(View.GONE);
        }
        ImageUtils.showVerticalRadius5(mActivity, imgUrl, mImageView);

        mClose.setOnClickListener(this);
        // Tapping the backdrop wrapper counts the same as the close button.
        mRootView.setOnClickListener(this);
        mUseTemplate.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mDownload.setOnClickListener(this);

        // Local entries get the edit label and a visible, clickable delete button. Remote entries
        // keep the layout's defaults.
        if (islocal) {
            mUseTemplate.setText(R.string.edit_local);
            mDelete.setVisibility(View.VISIBLE);
            mDelete.setOnClickListener(this);
        }

        Window dialogWindow = this.getWindow();//得到dialog的窗体，设置宽高等属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The window is stretched to the full display width and height so the root wrapper covers
        // the screen.
        lp.width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        lp.height = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        dialogWindow.setAttributes(lp);

        // Both size branches below are driven by the window width. For example, a 1080 px width
        // where dip2px(142) returns 426 gives a 654 px wide preview. That is 654 tall for 1:1,
        // 654*4/3 = 872 for 3:4, and 654*3/4 = 490 for 4:3. For 9:16, where dip2px(200) returns
        // 600, the preview is 480 wide and 480*16/9 = 853 tall.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        // Any other rate leaves both views at their XML sizes. Multiplying before dividing keeps
        // the integer height as exact as it can be.
        if ("1:1".equals(mBean.rate)) {
            params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            params.width = lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24);
            params.height = lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24);

            // The surface gets the same margins and size as the image, so the video sits exactly
            // where the thumbnail was.
            surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            surfaceParams.width = lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24);
            surfaceParams.height = lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24);
        } else if ("3:4".equals(mBean.rate)) {
            params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            params.width = lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24);
            params.height = (lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24)) * 4 / 3;

            surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            surfaceParams.width = lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24);
            surfaceParams.height = (lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24)) * 4 / 3;
        } else if ("4:3".equals(mBean.rate)) {
            params.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            params.width = lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24);
            params.height = (lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24)) * 3 / 4;

            surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
            surfaceParams.width = lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24);
            surfaceParams.height = (lp.width - DensityUtil.dip2px(58 + 30 + 30 + 24)) * 3 / 4;
        } else if ("9:16".equals(mBean.rate)) {
            params.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
            params.width = lp.width - DensityUtil.dip2px(200);
            params.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;

            surfaceParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
            surfaceParams.width = lp.width - DensityUtil.dip2px(200);
            surfaceParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
        }

        // The play button only appears for .mp4 entries. onClick checks .mp4 again before starting
        // playback.
        if (mBean.img.endsWith(".mp4")) {
            mPlay.setVisibility(View.VISIBLE);
        } else {
            mPlay.setVisibility(View.GONE);
        }
        mPlay.setOnClickListener(this);
    }


    /**
     * Stores the host's callbacks. onClick reaches them for close, backdrop, use and delete.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private ClickListenerInterface clickListenerInterface;

    /**
     * Callbacks the host implements. The dialog does not dismiss itself on close or delete, so the
     * host decides when to do that.
     */
    public interface ClickListenerInterface {

        public void close();

        public void useTemplate(TemplateListEntity.DataBean bean);

        public void deleteTemplate(TemplateListEntity.DataBean bean);
    }

    /**
     * Shares straight to one platform, and only for local entries. A video is shared as a web page
     * named after its file through Utils.getNameByUrl. An image is shared from its rewritten URL.
     */
    private void share(int position) {
        if (islocal) {
            // Records an analytics event tagged with the platform index, for example type-2 for
            // shareList[2].
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + position);
            // Swaps the referer prefix for the image host. Only the image branch uses the result.
            String img = mBean.img.replace(Constants.LEKU_REFERER, "http://img.example/");
            if (mBean.img.endsWith(".mp4")) {
                UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                //封面
                web.setTitle(mActivity.getString(R.string.share_title));
                String thumb = VideoThumb.get(mBean.img);
                // The thumbnail is optional. Without a cached one, the shared card has no cover
                // image.
                if (thumb != null) {
                    web.setThumb(new UMImage(mActivity, new File(thumb)));
                }
                web.setDescription(mActivity.getString(R.string.share_desc));

                new ShareAction(mActivity).setPlatform(shareList[position]).withMedia(web).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // The result and error callbacks only show a toast. The start and cancel
                        // callbacks do nothing.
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
                UMImage image = new UMImage(mActivity, img);
                new ShareAction(mActivity).setPlatform(shareList[position]).withMedia(image).setCallback(new UMShareListener() {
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
    }

    @Override
    public void onClick(View v) {
        // The backdrop and the close button share one branch, and both just notify the host.
        int id = v.getId();
        if (id == R.id.close || id == R.id.rl_wrapper_root) {
            clickListenerInterface.close();
        } else if (id == R.id.use_template) {
            // Using a template needs a logged-in account. Otherwise the user sees a toast and the
            // login screen opens, while this dialog stays open.
            if (AccountUtils.hasLogin()) {
                clickListenerInterface.useTemplate(mBean);
            } else {
                CustomToask.showToast("请先登录");
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            }
        } else if (id == R.id.delete_local) {
            clickListenerInterface.deleteTemplate(mBean);
        } else if (id == R.id.back || id == R.id.finish) {
            // nothing to do
        } else if (id == R.id.share_wei_xin) {
            share(0);
        } else if (id == R.id.share_wei_xin_circle) {
            share(1);
        } else if (id == R.id.share_wei_bo) {
            share(2);
        } else if (id == R.id.share_qq_zone) {
            share(3);
        } else if (id == R.id.share_qq) {
            share(4);
        } else if (id == R.id.play) {
            // Only the first tap on a video creates the player. Later taps do nothing while
            // mediaPlayer is non-null.
            if (mBean.img.endsWith(".mp4") && mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Places the surface above the dialog window so the video frames are visible over
                // its content.
                mSurfaceView.setZOrderOnTop(true);
                mPlay.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                SurfaceHolder holder = mSurfaceView.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                // The callback starts playback once the surface exists. It also runs again after
                // the surface is recreated, and then resumes from the saved offset.
                holder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceCreated");
                        // The offset is consumed and then cleared, so a surface recreated without
                        // a fresh save starts from the beginning.
                        play(position);
                        position = 0;

                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        // The offset is saved only while the player is playing. After stop, the
                        // player needs the reset and prepare that play performs.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            position = mediaPlayer.getCurrentPosition();
                            mediaPlayer.stop();
                        }
                    }
                });

            }
        } else if (id == R.id.share) {
            // Dismissing first releases any player, and then the share panel opens over the
            // activity.
            dismiss();
            share();
        } else if (id == R.id.download) {
            download();
        }
    }

    /**
     * Names the file as mid plus a suffix, so a mid of 42 with a .png URL gives 42.png. It skips
     * the download if that name already exists in the album directory. Otherwise it downloads to
     * PPS_SD_DOWNLOAD and moves the file to DCIM on completion.
     */
    private void download() {

        String suffix = getSuffix(mBean.img);
        String name = mBean.mid + suffix;
        final String savePath = Constants.PPS_SD_DOWNLOAD + name;
        String albumDir = getAlbumDir();
        File file = new File(albumDir, name);
        if (file.exists()) {
            CustomToask.showToast("您已经下载过了");
        } else {
            DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(mBean.img, mActivity, name);
            downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                @Override
                public void onStart() {
                    // The button is disabled while a download runs so taps cannot start a second
                    // task. onComplete and onError both enable it again.
                    mDownload.setClickable(false);
                }

                @Override
                public void setProgress(int progress) {

                }

                @Override
                public void onComplete() {
                    mDownload.setClickable(true);
                    FileUtils.moveFileToDCIM(mActivity, savePath);
                    CustomToask.showToast("图片已保存相册玩图控目录下", 1);
                }

                @Override
                public void setMaxProgress(int progress) {

                }

                @Override
                public void onError() {
                    mDownload.setClickable(true);
                }
            });

            // Every download runs on a new single-thread executor.
            downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Picks the album directory by app code. Code pps selects the second path, and any other code
     * keeps the first.
     */
    public String getAlbumDir() {
        String dir = "/sdcard/HMQ/人人韩剧";
        String lekuAppCode = CommonUtils.getLekuAppCode();
        if ("pps".equals(lekuAppCode)) {
            dir = "/sdcard/WTK/玩图控";
        }
        return dir;
    }

    /**
     * .mp4 is checked with its dot, while jpg, gif and png are matched by their trailing letters
     * only. So a.gif gives .gif and a.webp falls back to .jpg.
     */
    private String getSuffix(String imageUrl) {
        String suffix = ".jpg";
        if (imageUrl.endsWith(".mp4")) {
            suffix = ".mp4";
        } else if (imageUrl.endsWith("jpg")) {
            suffix = ".jpg";
        } else if (imageUrl.endsWith("gif")) {
            suffix = ".gif";
        } else if (imageUrl.endsWith("png")) {
            suffix = ".png";
        }
        return suffix;
    }

    /**
     * Opens the share panel listing every shareList platform. Unlike share(int), it works for
     * remote entries too and logs dialog_share.
     */
    private void share() {
        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
        String img = mBean.img.replace(Constants.LEKU_REFERER, "http://img.example/");
        if (mBean.img.endsWith(".mp4")) {
            UMWeb video = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            //封面
            video.setTitle(mActivity.getString(R.string.share_title));
            String thumb = VideoThumb.get(mBean.img);
            if (thumb != null) {
                video.setThumb(new UMImage(mActivity, new File(thumb)));
            }
            video.setDescription(mActivity.getString(R.string.share_desc));
            new ShareAction(mActivity).setDisplayList(shareList).withMedia(video).setCallback(new UMShareListener() {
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
            UMImage image = new UMImage(mActivity, img);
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
    }

    /**
     * reset lets the same player be prepared again after a surface destroy has stopped it. The
     * stream request carries the referer header. prepareAsync returns at once, and PrepareListener
     * starts playback later. Any exception is only printed, and the surface stays blank.
     */
    private void play(int position) {
        try {
            Log.d("TemplateDialog", "play");
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Map<String, String> header = new HashMap<>();
            header.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), header);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());

            mediaPlayer.setOnPreparedListener(new PrepareListener(position));
            mediaPlayer.setLooping(true);//循环播放
            mediaPlayer.prepareAsync();//prepare之后自动播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the start offset captured when play was called, separate from the dialog's position
     * field, which surfaceCreated clears.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {

        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            // Starts the player, then seeks only if the offset is positive. An offset of 0 plays
            // from the beginning.
            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * Releases the player after the window closes and clears the field, so the next play tap
     * builds a new player.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
