/*
 * Shows one template item from SpecialDetailEntity.MouldListBean in a full-screen dialog: the
 * preview image (or a video thumbnail with a play button), title, publish time and praise count,
 * plus buttons to play, download, share, edit, delete or shift. onCreate calls init, which
 * inflates the layout, binds views and sizes the preview from the bean's rate before any button
 * can be used. Playback state is shared through mediaPlayer and position: play() creates the
 * player and a surface callback that starts and pauses it, and dismiss releases it. Downloads run
 * a DownLoaderFileTask whose completion either announces the saved file or opens the share panel
 * on the moved copy, and edit, delete and shift are passed to the ClickListenerInterface.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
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
import android.widget.Toast;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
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
 * Handles the clicks of its own views, so every listener set in initUI points back at onClick.
 */
public class SelectTemplateDialog extends Dialog implements View.OnClickListener {

    private ImageView mCloseIV;
    private View mRootView;
    /**
     * Optional; edit, delete and shift clicks are ignored while it is null.
     */
    private ClickListenerInterface mListener;
    private Activity mActivity;
    private ImageView mDownloadIV;
    private ImageView mShareIV;
    private SurfaceView mSurfaceView;
    private ImageView mImageView;
    private SpecialDetailEntity.MouldListBean mBean;
    private ImageView mPlayIV;
    /**
     * Playback offset in milliseconds, saved when the surface is destroyed during playback and
     * used once on the next surfaceCreated before being reset to 0.
     */
    private int position;
    /**
     * Created lazily by play() on the first tap of the play icon, then released and cleared in
     * dismiss, so null means no playback has been started since the dialog was last dismissed.
     */
    private MediaPlayer mediaPlayer = null;
    private ImageView mPraiseIV;
    private TextView mPraiseTV;
    private TextView mTimeTV;
    private TextView mEditTV;

    /**
     * Platforms offered by share(); share(int) takes its index into this array, so only 0 to 4 are
     * valid there.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.QQ
    };
    /**
     * Target path set by each download call; onComplete moves this file to the album, and
     * getDownloadImagePath takes the shared file's name from it.
     */
    String mSavePath = "";
    private TextView mTitleTV;
    private TextView mPublishFormTV;

    /**
     * Only stores its arguments; views are built later in onCreate, so the bean must be non-null
     * by the time the dialog is shown.
     */
    public SelectTemplateDialog(Activity activity, SpecialDetailEntity.MouldListBean bean) {
        super(activity, R.style.templatDialog);
        this.mActivity = activity;
        this.mBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * The order matters: setContentView must run before initUI, whose dialog-level lookups of the
     * download and share icons only find views once content is set, and initUI must fill the view
     * fields before initData and the text setters use them.
     */
    public void init() {
        // Back press cancels; taps on the root wrapper dismiss through onClick.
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
     * 设置主题名称 和主题描述
     */
    private void setTitleName() {
        try {
            // With a theme description it becomes the title and the publish-form label stays;
            // otherwise the label is hidden and the plain description is used if present, e.g.
            // empty themedesc with desc set shows desc alone.
            if(!TextUtils.isEmpty(mBean.themedesc)) {
                mTitleTV.setText(mBean.themedesc);
            } else {
                mPublishFormTV.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mBean.desc)) {
                    mTitleTV.setText(mBean.desc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置发布时间 点赞数
     */
    private void setDescData() {
        try {
            //发布时间
            if(mBean.addtime != 0) {
                mTimeTV.setText(DateUtils.formatDate(mBean.addtime));
            }
            //点赞数
            mPraiseTV.setText(NumberUtils.formatWan(mBean.praisenum, mActivity.getString(R.string.wan)));
            if (mBean.ispraise) {
                mPraiseIV.setImageResource(R.drawable.praised);
            } else {
                mPraiseIV.setImageResource(R.drawable.praise);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            String path = mBean.img;
            // For a video the preview shows a thumbnail from VideoThumb; if none is returned, the
            // mp4 path itself goes to the image loader.
            if (path.endsWith(".mp4")) {
                String thumb = VideoThumb.get(path);
                if(thumb != null) {
                    path = thumb;
                }
            }

            ImageUtils.showVerticalRadius5(mActivity, path, mImageView);

            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(d);
            // The dialog window is stretched to the full display size, and lp.width then drives
            // every preview size below.
            lp.width = ((WindowManager) mActivity.getSystemService(Service.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            lp.height = ((WindowManager) mActivity.getSystemService(Service.WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
            dialogWindow.setAttributes(lp);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // Image and surface get identical size and margins so the video appears exactly where
            // the thumbnail was. Width is screen width minus 142dp and height follows the rate;
            // e.g. a 1080px screen at density 3 gives 1080-426=654px wide, so 3:4 is 654*4/3=872px
            // high and 4:3 is 654*3/4=490px. Any other rate keeps the layout's own sizes.
            if ("1:1".equals(mBean.rate)) {//方形图
                imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imgParams.width = lp.width - DensityUtil.dip2px(142);
                imgParams.height = lp.width - DensityUtil.dip2px(142);

                surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = lp.width - DensityUtil.dip2px(142);
            } else if ("3:4".equals(mBean.rate)) {//竖形图
                imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imgParams.width = lp.width - DensityUtil.dip2px(142);
                imgParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;

                surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;
            } else if ("4:3".equals(mBean.rate)) {//横形图
                imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                imgParams.width = lp.width - DensityUtil.dip2px(142);
                imgParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;

                surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(142);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;
            } else if ("9:16".equals(mBean.rate)) {//手机图
                imgParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                imgParams.width = lp.width - DensityUtil.dip2px(200);
                imgParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;

                surfaceParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
                surfaceParams.width = lp.width - DensityUtil.dip2px(200);
                surfaceParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
            }

            // Only videos show the play button, which is the sole way to start playback.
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

        // A failure here is only logged, so view fields after the failing lookup stay null and
        // later setup steps fall into their own catch blocks.
        try {
            mTitleTV = (TextView) view.findViewById(R.id.tv_title);
            mPublishFormTV = (TextView) view.findViewById(R.id.tv_publish_form);
            mCloseIV = (ImageView) view.findViewById(R.id.close);
            mRootView = view.findViewById(R.id.rl_wrapper_root);
            // These two are found through the dialog rather than the inflated view, which works
            // because setContentView has already run.
            mDownloadIV = (ImageView) findViewById(R.id.iv_download);
            mShareIV = (ImageView) findViewById(R.id.iv_share);
            mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
            mImageView = (ImageView) view.findViewById(R.id.iv_image);
            mPlayIV = (ImageView) view.findViewById(R.id.iv_play);
            mPraiseIV = (ImageView) view.findViewById(R.id.iv_praise);
            mPraiseTV = (TextView) view.findViewById(R.id.tv_praise);
            mTimeTV = (TextView) view.findViewById(R.id.tv_time);
            mEditTV = (TextView) view.findViewById(R.id.tv_edit);

            // A template without a rate hides the edit action; initData also leaves such a preview
            // at its layout size.
            if(TextUtils.isEmpty(mBean.rate)) {
                mEditTV.setVisibility(View.GONE);
            }

            mCloseIV.setOnClickListener(this);
            mRootView.setOnClickListener(this);
            mDownloadIV.setOnClickListener(this);
            mShareIV.setOnClickListener(this);
            mPlayIV.setOnClickListener(this);
            mPraiseIV.setOnClickListener(this);
            view.findViewById(R.id.tv_edit).setOnClickListener(this);
            view.findViewById(R.id.tv_delete).setOnClickListener(this);
            view.findViewById(R.id.tv_shift).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set for the edit, delete and shift buttons to do anything.
     */
    public void setClickListener(ClickListenerInterface listener) {
        mListener = listener;
    }

    /**
     * Shares straight to one platform chosen by index into shareList, without downloading first;
     * index must be 0 to 4.
     */
    private void share(int index) {

        MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + index);
        // For images the shared URL is the item URL with the referer prefix swapped for the CDN
        // host; a video is instead shared as a web page whose id is the file name taken from its
        // URL.
        String image = mBean.img.replace(Constants.LEKU_REFERER, "http://cdn.example/");
        if(mBean.img.endsWith(".mp4")) {
            UMWeb mVideo = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
            mVideo.setTitle(mActivity.getString(R.string.share_title));//视频标题
            String thumb = VideoThumb.get(mBean.img);
            if (thumb != null) {
                mVideo.setThumb(new UMImage(mActivity, new File(thumb)));  //缩略图
            }
            mVideo.setDescription(mActivity.getString(R.string.share_desc));//视频描述
            // Only success and failure are reported to the user; start and cancel stay silent.
            new ShareAction(mActivity).setPlatform(shareList[index])
                    .withMedia(mVideo).setCallback(new UMShareListener() {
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
            UMImage imagelocal = new UMImage(mActivity, image);
            new ShareAction(mActivity).setPlatform(shareList[index])
                    .withMedia(imagelocal).setCallback(new UMShareListener() {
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

    public interface ClickListenerInterface {

        void edit();

        void delete();

        void shift();
    }

    @Override
    public void onClick(View v) {
        // The share click dismisses first, which releases the player, and still starts the
        // download whose completion opens the share panel.
        int viewId = v.getId();
        if (viewId == R.id.close || viewId == R.id.rl_wrapper_root) {
            dismiss();
        } else if (viewId == R.id.iv_download) {
            download(false);
        } else if (viewId == R.id.iv_share) {
            dismiss();
            download(true);
        } else if (viewId == R.id.iv_play) {
            play();
        } else if (viewId == R.id.iv_praise) {
        } else if (viewId == R.id.tv_edit) {
            if (mListener != null) {
                mListener.edit();
            }
        } else if (viewId == R.id.tv_delete) {
            if (mListener != null) {
                mListener.delete();
            }
        } else if (viewId == R.id.tv_shift) {
            if (mListener != null) {
                mListener.shift();
            }
        }
    }

    private void play() {
        try {
            // Repeated taps are ignored while a player exists. Thumbnail and icon give way to the
            // surface, and setZOrderOnTop draws the surface above the dialog window so the video
            // is visible.
            if(mBean.img.endsWith(".mp4") && mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                mSurfaceView.setZOrderOnTop(true);
                mPlayIV.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                SurfaceHolder holder = mSurfaceView.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                // Playback does not begin here; it starts when the now-visible surface is created,
                // and the callback stays registered, so each later recreation of the surface
                // resumes from the saved offset.
                holder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceCreated");
                        play(position);
                        // Reset so each saved offset is used once; e.g. destroyed at 4200 ms, the
                        // next surfaceCreated seeks to 4200 and later ones start from 0 unless
                        // another offset is saved.
                        position = 0;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        // The offset is saved only while playing; the stopped player is brought
                        // back to idle by the reset in play(int).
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
     * isShare false saves the file for the user; true fetches it even when a copy exists and then
     * opens the share panel from onComplete.
     */
    private void download(final boolean isShare) {
        try {
            String suffix = getSuffix(mBean.img);
            // The file is named by template id plus a suffix from the URL, e.g. mid 57 with a .png
            // URL gives 57.png.
            final String name = mBean.mid + suffix;
            mSavePath = Constants.PPS_SD_DOWNLOAD + name;
            String albumDir = getAlbumDir();
            File file = new File(albumDir, name);
            // The duplicate check looks at the album copy, where onComplete moves finished files,
            // not at mSavePath.
            if (file.exists() && !isShare) {
                CustomToask.showToast("您已经下载过了");
                return;
            }

            // Each call builds a new task on its own new single-thread executor, so downloads do
            // not wait for one another.
            DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(mBean.img, mActivity, name);
            downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                @Override
                public void onStart() {
                    // Both buttons stay disabled until onComplete or onError, which enable
                    // them again.
                    mDownloadIV.setClickable(false);
                    mShareIV.setClickable(false);
                }

                @Override
                public void setProgress(int location) {

                }

                @Override
                public void onComplete() {
                    // The move has to finish before share(), which reads the file from the album
                    // path rather than from mSavePath.
                    FileUtils.moveFileToDCIM(mActivity, mSavePath);
                    // 分享
                    if (isShare) {
                        share();
                    } else {
                        CustomToask.showToast("图片已保存相册玩图控目录下", Toast.LENGTH_LONG);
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
            downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Album folder chosen by app code: the pps code gets one folder, any other code the other. If
     * reading the code throws, an empty string is returned.
     */
    public String getAlbumDir() {
        String path = "";
        try {
            String app_code = CommonUtils.getLekuAppCode();
            path = "/sdcard/HMQ/人人韩剧";
            if ("pps".equals(app_code)) {
                path = "/sdcard/WTK/玩图控";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Maps the URL ending to a saved-file suffix. Only mp4 is matched with its dot, so an ending
     * such as xpng still gives .png; any other ending, including jpeg or webp, falls back to .jpg.
     */
    private String getSuffix(String img) {
        try {
            if (img.endsWith(".mp4")) {
                return ".mp4";
            } else if (img.endsWith("jpg")) {
                return ".jpg";
            } else if (img.endsWith("gif")) {
                return ".gif";
            } else if (img.endsWith("png")) {
                return ".png";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ".jpg";
    }

    /**
     * Opens the platform picker for the file just downloaded; unlike share(int) it offers every
     * entry of shareList and sends the local album copy for images, while videos still go out as a
     * web link.
     */
    private void share() {
        try {
            MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
            String image = getDownloadImagePath();
            if (mBean.img.endsWith(".mp4")) {
                UMWeb mVideo = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img));
                mVideo.setTitle(mActivity.getString(R.string.share_title));//视频标题
                String thumb = VideoThumb.get(mBean.img);
                if (thumb != null) {
                    mVideo.setThumb(new UMImage(mActivity, new File(thumb)));  //缩略图
                }
                mVideo.setDescription(mActivity.getString(R.string.share_desc));//视频描述
                new ShareAction(mActivity).setDisplayList(shareList)
                        .withMedia(mVideo).setCallback(new UMShareListener() {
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
                UMImage imagelocal = new UMImage(mActivity, new File(image));
                new ShareAction(mActivity).setDisplayList(shareList)
                        .withMedia(imagelocal).setCallback(new UMShareListener() {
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
     * Rebuilds the album folder with the same app-code rule as getAlbumDir and appends the file
     * name from mSavePath, e.g. a save path ending in 57.png gives the album folder plus /57.png;
     * any exception yields an empty path.
     */
    private String getDownloadImagePath() {
        String path = "";
        try {
            String app_code = CommonUtils.getLekuAppCode();
            path = "/sdcard/HMQ/人人韩剧";
            if ("pps".equals(app_code)) {
                path = "/sdcard/WTK/玩图控";
            }

            path = path + File.separator + new File(mSavePath).getName();
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    /**
     * reset puts the player back to idle after a stop in surfaceDestroyed, so the same instance
     * can take a data source again. prepare runs asynchronously, and the video is requested
     * with the Referer header.
     */
    private void play(final int position) {
        try {
            Log.d("TemplateDialog", "play");
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Map<String,String> headers = new HashMap<>();
            headers.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), headers);
            // The surface must already exist here, which is why this is only called from
            // surfaceCreated.
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            // The offset travels to the listener because seeking is done only once the player is
            // prepared.
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Starts playback once preparation finishes, then jumps to the offset it was built with; 0
     * means play from the beginning.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            // Uses the dialog's current player field rather than mp.
            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }
}
