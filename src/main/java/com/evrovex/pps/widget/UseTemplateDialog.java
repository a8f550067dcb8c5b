/*
 * Shows a full-screen preview of one template, which is an image or an .mp4 video, and lets the
 * user download it, share it, play the video inline, or load the template's content and open the
 * multi-image picker. onCreate calls init, which inflates the layout. initUI binds the views and
 * sends every click to onClick, and initData sizes the preview to the template's aspect ratio.
 * mediaPlayer and position are shared by play(), the surface callback, PrepareListener and
 * dismiss. mSavePath is set by download before its task starts, and share() and
 * getDownloadImagePath read it when the download completes.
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
import android.widget.Toast;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateContentEntity;
import com.evrovex.pps.network.entity.TemplateLibraryEntity;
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
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One onClick handler serves every button, and each branch is chosen by view id.
 */
public class UseTemplateDialog extends Dialog implements View.OnClickListener {
  private Activity mActivity;
  private TemplateLibraryEntity.MouldListBean mBean;
  private ImageView mCloseIV, mShareIV, mPlayIV, mImageView, mDownloadIV;
  private TextView mNameTV, mUseTemplateTV;
  private View mRootView;
  private SurfaceView mSurfaceView;
  /**
   * Stays null until the play button is first tapped, and dismiss releases it and sets it back to
   * null. Its non-null value stops play() from setting up a second player or surface callback.
   */
  private MediaPlayer mediaPlayer = null;
  /**
   * share(int) picks one platform from this array by index, so the index must be 0 to 4. share()
   * offers the whole array as the panel's choices.
   */
  private SHARE_MEDIA[] shareList = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
      SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
  /**
   * Holds the download target path under PPS_SD_DOWNLOAD. It is overwritten on each download call,
   * and only its file name is used to build the shared file's path.
   */
  String mSavePath = "";

  /**
   * Only stores the activity and bean. The views are built later in onCreate.
   */
  public UseTemplateDialog(Activity activity, TemplateLibraryEntity.MouldListBean bean) {
    super(activity, R.style.templatDialog);
    mActivity = activity;
    mBean = bean;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs after super.onCreate, so the dialog window exists when initData resizes it.
    init();
  }

  /**
   * The playback offset saved when the surface is destroyed mid-play. surfaceCreated passes it to
   * play(int) and then sets it back to 0.
   */
  private int position;
  private RelativeLayout.LayoutParams surfaceParams;

  /**
   * setContentView must come before initUI, because initUI looks up two views through the dialog's
   * own findViewById, which searches the content view set here.
   */
  public void init() {
    setCancelable(true);
    LayoutInflater inflater = LayoutInflater.from(mActivity);
    View view = inflater.inflate(R.layout.pps_use_template_dialog, null);
    setContentView(view);
    initUI(view);
    initData();
  }

  private void initData() {
    try {
      mNameTV.setText(mBean.desc);
      String path = mBean.img;
      // For a video, the preview uses the thumbnail from VideoThumb when one is returned.
      // Otherwise the video URL itself is handed to the image loader.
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
      mActivity.getWindowManager().getDefaultDisplay().getMetrics(d);
      // The window takes the full display width and height, and every preview size below is
      // derived from this width.
      lp.width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
      lp.height = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
      dialogWindow.setAttributes(lp);
      RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
      RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

      // Each rate gives the image and the surface the same box. For example, with a width of 1080
      // and dip2px(142) as 426, 1:1 gives 654 by 654, and 3:4 gives 654 by 654*4/3 = 872. Integer
      // division truncates, so with dip2px(200) as 600, 9:16 gives 480 by 7680/9 = 853. Any other
      // rate leaves both views at their layout sizes.
      if ("1:1".equals(mBean.rate)) {
        imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
        imgParams.width = lp.width - DensityUtil.dip2px(142);
        imgParams.height = lp.width - DensityUtil.dip2px(142);
        surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
        surfaceParams.width = lp.width - DensityUtil.dip2px(142);
        surfaceParams.height = lp.width - DensityUtil.dip2px(142);
      } else if ("3:4".equals(mBean.rate)) {
        imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
        imgParams.width = lp.width - DensityUtil.dip2px(142);
        imgParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;
        surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
        surfaceParams.width = lp.width - DensityUtil.dip2px(142);
        surfaceParams.height = (lp.width - DensityUtil.dip2px(142)) * 4 / 3;
      } else if ("4:3".equals(mBean.rate)) {
        imgParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
        imgParams.width = lp.width - DensityUtil.dip2px(142);
        imgParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;
        surfaceParams.setMargins(DensityUtil.dip2px(29), DensityUtil.dip2px(19), DensityUtil.dip2px(29), 0);
        surfaceParams.width = lp.width - DensityUtil.dip2px(142);
        surfaceParams.height = (lp.width - DensityUtil.dip2px(142)) * 3 / 4;
      } else if ("9:16".equals(mBean.rate)) {
        imgParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
        imgParams.width = lp.width - DensityUtil.dip2px(200);
        imgParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
        surfaceParams.setMargins(DensityUtil.dip2px(41), DensityUtil.dip2px(19), DensityUtil.dip2px(41), 0);
        surfaceParams.width = lp.width - DensityUtil.dip2px(200);
        surfaceParams.height = (lp.width - DensityUtil.dip2px(200)) * 16 / 9;
      }
      // The play button appears only when the template's URL ends in .mp4.
      if (mBean.img.endsWith(".mp4")) {
        mPlayIV.setVisibility(View.VISIBLE);
      } else {
        mPlayIV.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      // Any failure here is only printed, and the dialog keeps whatever text, image and sizes were
      // set before it.
      e.printStackTrace();
    }
  }

  private void initUI(View view) {
    try {
      mCloseIV = (ImageView) view.findViewById(R.id.close);
      mRootView = view.findViewById(R.id.rl_wrapper_root);
      // These two lookups go through the dialog, while the others search the inflated view
      // directly.
      mDownloadIV = (ImageView) findViewById(R.id.iv_download);
      mShareIV = (ImageView) findViewById(R.id.iv_share);
      mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
      mImageView = (ImageView) view.findViewById(R.id.iv_image);
      mPlayIV = (ImageView) view.findViewById(R.id.iv_play);
      mNameTV = (TextView) view.findViewById(R.id.tv_name);
      mUseTemplateTV = (TextView) view.findViewById(R.id.tv_use_template);

      mCloseIV.setOnClickListener(this);
      mRootView.setOnClickListener(this);
      mDownloadIV.setOnClickListener(this);
      mShareIV.setOnClickListener(this);
      mPlayIV.setOnClickListener(this);
      view.findViewById(R.id.tv_use_template).setOnClickListener(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shares straight to the platform at shareList[position] and records an analytics event tagged
   * with the index. A video is shared as a web page built from the name in its URL, with a
   * thumbnail when one exists and the app's title and description. An image is shared from its
   * URL.
   */
  private void share(int position) {
    //分享统计
    MobclickAgent.onEvent(mActivity, "pps_jietu_share", "type-" + position);
    // The referer prefix in the URL is replaced, and the image branch shares that rewritten URL.
    String image = mBean.img.replace(Constants.LEKU_REFERER,
            "http://media.example/");

    if (mBean.img.endsWith(".mp4")) {
      String newUrl = "http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img);
      UMWeb web = new UMWeb(newUrl);
      web.setTitle(mActivity.getString(R.string.share_title));//标题
      String thumb = VideoThumb.get(mBean.img);
      if (thumb != null) {
        UMImage umImage = new UMImage(mActivity, new File(thumb));
        web.setThumb(umImage);  //缩略图
      }
      web.setDescription(mActivity.getString(R.string.share_desc));//描述

      new ShareAction(mActivity).setPlatform(shareList[position])
              .withMedia(web)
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
      UMImage umImage = new UMImage(mActivity, image);
      new ShareAction(mActivity).setPlatform(shareList[position])
              .withMedia(umImage)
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
    // A tap on the background wrapper closes the dialog just as the close icon does.
    if (id == R.id.rl_wrapper_root || id == R.id.close) {
      dismiss();
    } else if (id == R.id.iv_download) {
      download(false);
    } else if (id == R.id.iv_share) {
      // Share closes the dialog first and then downloads with isShare set, so the share panel
      // opens only after the file has arrived.
      dismiss();
      download(true);
    } else if (id == R.id.iv_play) {
      play();
    } else if (id == R.id.tv_use_template) {
      //模板使用
      userTemplate();
    }
  }

  /**
   * Shows a pending dialog and fetches the template on an IO thread, then handles the result on
   * the main thread. The pending dialog is dismissed on both success and error. Only busCode "0"
   * with non-empty content opens ChooseMultiImgActivity with the rate and content and closes this
   * dialog. Any other reply leaves this dialog open with no message.
   */
  private void userTemplate() {
    AlertDialog pendingDialog = DialogShower.showPending(mActivity);
    RetrofitHelper.getPPSServiceApi()
            .getTemplateData(mBean.mid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(templateContentEntity -> {
              pendingDialog.dismiss();
              StatisticsUtils.report("pps_tp", mBean.mid, mBean.desc);

              if ("0".equals(templateContentEntity.busCode) && !TextUtils.isEmpty(templateContentEntity.content)) {
                Intent intent = new Intent(mActivity, ChooseMultiImgActivity.class);
                intent.putExtra("rate", mBean.rate);
                intent.putExtra("content", templateContentEntity.content);
                mActivity.startActivity(intent);
                dismiss();
              }
            }, throwable -> {
              pendingDialog.dismiss();
              throwable.printStackTrace();
            });
  }

  /**
   * 播放视频
   */
  private void play() {
    try {
      if (mBean.img.endsWith(".mp4")) {
        // Only the first tap sets up playback. Playback itself starts in surfaceCreated, which
        // fires once the newly shown surface exists.
        if (this.mediaPlayer == null) {
          this.mediaPlayer = new MediaPlayer();
          Log.d("TemplateDialog", "onclick play");
          mSurfaceView.setVisibility(View.VISIBLE);
          // Puts the video surface above the dialog window so that the video is not hidden behind
          // it.
          mSurfaceView.setZOrderOnTop(true);
          mPlayIV.setVisibility(View.GONE);
          mImageView.setVisibility(View.GONE);
          SurfaceHolder holder = mSurfaceView.getHolder();
          holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
          holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceDestroyed(SurfaceHolder holder) {
              Log.d("TemplateDialog", "surfaceDestroyed");
              // The position is saved only when the player is playing. A surface destroyed before
              // playback starts leaves position unchanged.
              if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
              }
            }

            public void surfaceCreated(SurfaceHolder holder) {
              Log.d("TemplateDialog", "surfaceCreated");
              // Resumes from the saved offset. Resetting position to 0 afterwards means a stale
              // value is not reused.
              play(position);
              position = 0;
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
          });
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The file is named mid plus the URL suffix, saved under PPS_SD_DOWNLOAD, and moved to DCIM when
   * complete. The duplicate check looks in the album directory and applies only to plain
   * downloads. Both buttons are unclickable from onStart until onComplete or onError.
   */
  private void download(boolean isShare) {
    try {
      // For example, mid "123" and a URL ending in "png" give the name "123.png", so mSavePath
      // becomes PPS_SD_DOWNLOAD plus "123.png".
      String suffix = getSuffix(mBean.img);
      String name = mBean.mid + suffix;
      mSavePath = Constants.PPS_SD_DOWNLOAD + name;
      //判断图片是否下载过了,如果下载了就不在下载
      String albumDir = getAlbumDir();
      File file = new File(albumDir, name);
      // A share always downloads again, even when the file is already in the album directory.
      if (file.exists() && !isShare) {
        CustomToask.showToast("您已经下载过了");
        return;
      }
      // The task is given only the bare name, while onComplete moves the file from mSavePath. The
      // move works only if the task writes to that path.
      DownLoaderFileTask task = new DownLoaderFileTask(mBean.img, mActivity, name);
      task.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
        @Override
        public void onStart() {
          mDownloadIV.setClickable(false);
          mShareIV.setClickable(false);
        }

        @Override
        public void setProgress(int progress) {
        }

        @Override
        public void onComplete() {
          // The move happens before share(), because share() reads the file from the album path
          // and not from PPS_SD_DOWNLOAD.
          FileUtils.moveFileToDCIM(mActivity, mSavePath);

          if (isShare) {
            share();
          } else {
            CustomToask.showToast("图片已保存相册玩图控目录下", Toast.LENGTH_LONG);
          }
          mDownloadIV.setClickable(true);
          mShareIV.setClickable(true);
        }

        @Override
        public void setMaxProgress(int max) {
        }

        @Override
        public void onError() {
            mDownloadIV.setClickable(true);
            mShareIV.setClickable(true);
        }
      });
      // Each call creates its own single-thread executor, so the task does not wait behind other
      // AsyncTasks on the shared serial executor.
      task.executeOnExecutor(Executors.newSingleThreadExecutor());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Chooses between two fixed directories by app code. "pps" gets the WTK path, and any other
   * code, including null, gets the HMQ path. It returns "" only if an exception is thrown.
   */
  public String getAlbumDir() {
    try {
      String app_code = CommonUtils.getLekuAppCode();
      String filePath = "/sdcard/HMQ/人人韩剧";
      if ("pps".equals(app_code)) {
        filePath = "/sdcard/WTK/玩图控";
      }
      return filePath;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 获取后缀名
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
   * Unlike share(int), this opens the share panel listing all five platforms and lets the user
   * pick one. A video is still shared as a web page with a thumbnail, and an image is shared from
   * the downloaded local file.
   */
  private void share() {
    try {
      MobclickAgent.onEvent(mActivity, "pps_jietu_share", "dialog_share");
      // The path is computed for both kinds, but only the image branch uses it.
      String image = getDownloadImagePath();

      if (mBean.img.endsWith(".mp4")) {
        String newUrl = "http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mBean.img);
        UMWeb web = new UMWeb(newUrl);
        web.setTitle(mActivity.getString(R.string.share_title));//标题
        String thumb = VideoThumb.get(mBean.img);
        if (thumb != null) {
          UMImage umImage = new UMImage(mActivity, new File(thumb));
          web.setThumb(umImage);  //缩略图
        }
        web.setDescription(mActivity.getString(R.string.share_desc));//描述

        new ShareAction(mActivity).setDisplayList(shareList)
                .withMedia(web)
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

        UMImage umImage = new UMImage(mActivity, new File(image));
        new ShareAction(mActivity).setDisplayList(shareList)
                .withMedia(umImage)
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
   * Repeats getAlbumDir's directory choice and adds the file name of mSavePath. For example, a
   * save path ending in "123.png" gives the album directory plus "/123.png". It returns "" on an
   * exception.
   */
  private String getDownloadImagePath() {
    try {
      String app_code = CommonUtils.getLekuAppCode();
      String filePath = "/sdcard/HMQ/人人韩剧";
      if ("pps".equals(app_code)) {
        filePath = "/sdcard/WTK/玩图控";
      }
      return filePath + File.separator + new File(mSavePath).getName();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Can run more than once on the same player, whenever the surface is recreated. It reloads the
   * stream each time, because surfaceDestroyed stopped the player, and a stopped MediaPlayer must
   * be reset and given a data source again before it can be prepared.
   */
  private void play(final int position) {
    try {
      Log.d("TemplateDialog", "play");
      mediaPlayer.reset();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      HashMap<String, String> headers = new HashMap<>();
      // The stream request carries the same Referer header that the share code uses for its image
      // URL.
      headers.put("Referer", Constants.LEKU_REFERER);
      mediaPlayer.setDataSource(mActivity, Uri.parse(mBean.img), headers);
      // This binds the player to the holder whose callback triggered the call, so it must run
      // after surfaceCreated.
      mediaPlayer.setDisplay(mSurfaceView.getHolder());
      // prepareAsync() returns at once; the PrepareListener starts playback when the stream is ready.
      mediaPlayer.setOnPreparedListener(new PrepareListener(position));
      // Looping is set before preparing, so the preview repeats until the dialog is dismissed.
      mediaPlayer.setLooping(true);
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void dismiss() {
    // The player is released after the dialog is dismissed and then set to null, so a later play()
    // on this dialog builds a new one and the surface callback skips its null player.
    super.dismiss();

    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * Keeps the offset that applied when play(int) was called, because the outer field is set back
   * to 0 right after that call. It drives the outer mediaPlayer field rather than the mp argument.
   */
  private final class PrepareListener implements MediaPlayer.OnPreparedListener {
    private int position;

    public PrepareListener(int position) {
      this.position = position;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
      Log.d("PrepareListener", "onPrepared");
      mediaPlayer.start();
      // A fresh start passes 0 and skips the seek. A resume starts playback and then jumps to the
      // saved offset.
      if (position > 0) {
        mediaPlayer.seekTo(position);
      }
    }
  }

  private static int DURATION = 150;

}
