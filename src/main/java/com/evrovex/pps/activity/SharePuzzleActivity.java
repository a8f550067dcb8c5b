/*
 * Shows a finished puzzle result named by the "localUrl" extra (a GIF, an MP4 or any other image)
 * in a preview box sized from the "rate" extra. It lets the user share that result to one of the
 * five platforms in shareList, or play the video inline. Share buttons map to indexes 0–4 of
 * shareList. An MP4 is shared as a web link built from the "url" extra, and any other file is
 * shared as the local image itself. Playback is lazy: the first tap on play creates the
 * MediaPlayer and a surface callback, surface creation then calls play with the saved offset, and
 * onDestroy releases the player.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.HashMap;

import swipeback.app.SwipeBaseActivity;

public class SharePuzzleActivity extends SwipeBaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private ImageView mImage;
    private TextView mTip;
    private ImageView mShareWx;
    private ImageView mShareWxCircle;
    private ImageView mShareWeibo;
    private ImageView mShareQqZone;
    private ImageView mShareQq;
    private TextView mFinish;
    private String mUrl;
    private String mLocalUrl;
    private String mRate;
    private Context mContext;
    /**
     * Result codes for the caller: RESULT_FINISH comes only from the finish button, while
     * RESULT_MODIFY comes from both the back icon and the hardware back key.
     */
    public static final int RESULT_FINISH = 0;
    public static final int RESULT_MODIFY = 1;
    /**
     * Indexed by the number that share() receives, so this order must match the button mapping in
     * onClick: 0 WEIXIN, 1 WEIXIN_CIRCLE, 2 SINA, 3 QZONE, 4 QQ.
     */
    private SHARE_MEDIA[] shareList = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    private ImageView mPlay;
    private SurfaceView mSurfaceView;
    /**
     * Stays null until the first play tap and is reused after that, so onDestroy and
     * surfaceDestroyed check for null before touching it.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Playback offset in milliseconds, saved when the surface is destroyed mid-play, handed to
     * play on the next surfaceCreated and then reset to 0.
     */
    private int position;

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_share_puzzle;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mImage = (ImageView) findViewById(R.id.image);
        mTip = (TextView) findViewById(R.id.tip);
        mShareWx = (ImageView) findViewById(R.id.share_wei_xin);
        mShareWxCircle = (ImageView) findViewById(R.id.share_wei_xin_circle);
        mShareWeibo = (ImageView) findViewById(R.id.share_wei_bo);
        mShareQqZone = (ImageView) findViewById(R.id.share_qq_zone);
        mShareQq = (ImageView) findViewById(R.id.share_qq);
        mFinish = (TextView) findViewById(R.id.finish);
        mPlay = (ImageView) findViewById(R.id.play);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mUrl = getIntent().getStringExtra("url");
        mLocalUrl = getIntent().getStringExtra("localUrl");
        mRate = getIntent().getStringExtra("rate");
        RelativeLayout.LayoutParams priview = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
        RelativeLayout.LayoutParams surfaceparams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        // Display size in pixels; the width drives the 1:1, 3:4 and 4:3 boxes and the height
        // drives the 9:16 box.
        int width = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int height = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // Image and surface get identical sizes so the video surface covers the thumbnail exactly.
        // Width-based cases leave 98dp of side space: on a 1080px screen at density 3, 98dp is
        // 294px, so 1:1 gives 786x786, 3:4 gives 786x1048 and 4:3 gives 786x589 after integer
        // division. An unknown or missing rate leaves both layouts at their XML sizes.
        if ("1:1".equals(mRate)) {
            priview.width = width - DensityUtil.dip2px(98);
            priview.height = width - DensityUtil.dip2px(98);

            surfaceparams.width = width - DensityUtil.dip2px(98);
            surfaceparams.height = width - DensityUtil.dip2px(98);
        } else if ("3:4".equals(mRate)) {
            priview.width = width - DensityUtil.dip2px(98);
            priview.height = (width - DensityUtil.dip2px(98)) * 4 / 3;

            surfaceparams.width = width - DensityUtil.dip2px(98);
            surfaceparams.height = (width - DensityUtil.dip2px(98)) * 4 / 3;
        } else if ("4:3".equals(mRate)) {
            priview.width = width - DensityUtil.dip2px(98);
            priview.height = (width - DensityUtil.dip2px(98)) * 3 / 4;

            surfaceparams.width = width - DensityUtil.dip2px(98);
            surfaceparams.height = (width - DensityUtil.dip2px(98)) * 3 / 4;
        } else if ("9:16".equals(mRate)) {
            // The tall format is fitted by height instead, reserving 243dp: a 1920px-high screen
            // at density 3 gives 1920-729=1191 high and 1191*9/16=669 wide.
            priview.height = height - DensityUtil.dip2px(243);
            priview.width = (priview.height) * 9 / 16;

            surfaceparams.height = height - DensityUtil.dip2px(243);
            surfaceparams.width = (priview.height) * 9 / 16;
        }

        // The file extension picks the tip text and whether the play button shows. For video the
        // preview is a thumbnail from VideoThumb, and if that returns empty the image view gets no
        // picture.
        if (mLocalUrl.endsWith(".gif")) {
            mTip.setText(getString(R.string.share_tip2));
            mPlay.setVisibility(View.GONE);
            ImageUtils.showVerticalNoRound(mContext, mLocalUrl, mImage);
        } else if (mLocalUrl.endsWith(".mp4")) {
            mTip.setText(getString(R.string.share_tip3));
            mPlay.setVisibility(View.VISIBLE);
            String thumb = VideoThumb.get(mLocalUrl);
            if (!TextUtils.isEmpty(thumb)) {
                ImageUtils.showVerticalNoRound(mContext, thumb, mImage);
            }
        } else {
            mPlay.setVisibility(View.GONE);
            mTip.setText(getString(R.string.share_tip1));
            ImageUtils.showVerticalNoRound(mContext, mLocalUrl, mImage);
        }

        mBack.setOnClickListener(this);
        mShareWx.setOnClickListener(this);
        mShareWxCircle.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
        mShareQqZone.setOnClickListener(this);
        mShareQq.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        mPlay.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key is consumed here so the caller gets RESULT_MODIFY, the same as the back
        // icon; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_MODIFY);
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            setResult(RESULT_MODIFY);
            finish();
        } else if (view.getId() == R.id.finish) {
            setResult(RESULT_FINISH);
            finish();
        } else if (view.getId() == R.id.share_wei_xin) {
            share(0);
        } else if (view.getId() == R.id.share_wei_xin_circle) {
            share(1);
        } else if (view.getId() == R.id.share_wei_bo) {
            share(2);
        } else if (view.getId() == R.id.share_qq_zone) {
            share(3);
        } else if (view.getId() == R.id.share_qq) {
            share(4);
        } else if (view.getId() == R.id.play) {
            // Each tap hides the thumbnail and play button and reveals the surface. The player and
            // surface callback are built only on the first tap, because later taps find
            // mediaPlayer non-null.
            mImage.setVisibility(View.GONE);
            mPlay.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.VISIBLE);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog", "onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Places the video surface above the window's own views so the playing frames are
                // not drawn underneath them.
                mSurfaceView.setZOrderOnTop(true);
                mPlay.setVisibility(View.GONE);
                SurfaceHolder holder = mSurfaceView.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                holder.addCallback(new SurfaceHolder.Callback() {
                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        
                        // On every creation of the surface, playback restarts from the offset
                        // saved by surfaceDestroyed (0 the first time). The offset is cleared
                        // right after, so it is applied once.
                        Log.d("TemplateDialog", "surfaceCreated");
                        // 播放
                        play(position);
                        position = 0;
                    }

                    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                    }

                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        Log.d("TemplateDialog", "surfaceDestroyed");
                        // The offset is kept only if the player was actually playing when the
                        // surface went away. After stop(), play must reset and prepare again
                        // before anything can resume.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            position = mediaPlayer.getCurrentPosition();
                            mediaPlayer.stop();
                        }
                    }
                });
            }
        }
    }

    /**
     * Here position is the shareList index from onClick, shadowing the video-offset field; it is
     * also the analytics label, e.g. "type-2" for SINA.
     */
    private void share(int position) {
        MobclickAgent.onEvent(mContext, "pps_jietu_share", "type-" + position);
        // Videos go out as a web page whose id comes from Utils.getNameByUrl on the remote url.
        // The thumbnail comes from VideoThumb for that url, or is the app share icon when none is
        // returned.
        if (mLocalUrl.endsWith(".mp4")) {
            UMWeb web = new UMWeb("http://share.example/pps/share.html?id=" + Utils.getNameByUrl(mUrl));
            web.setTitle(getString(R.string.share_title));
            String thumb = VideoThumb.get(mUrl);
            web.setThumb(TextUtils.isEmpty(thumb) ? new UMImage(this, R.mipmap.share_icon)
                    : new UMImage(SharePuzzleActivity.this, new File(thumb)));
            web.setDescription(getString(R.string.share_desc));

            // Only success and error give the user feedback, as a toast; start and cancel do
            // nothing.
            new ShareAction(SharePuzzleActivity.this).setPlatform(shareList[position]).withMedia(web).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    CustomToask.showToast(getString(R.string.share_success));
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    CustomToask.showToast(getString(R.string.share_fail));
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
            }).share();
        } else {
            UMImage image;
            // WEIXIN receives the file as a UMEmoji and the other platforms receive a plain
            // UMImage; both carry the app share icon as their thumbnail.
            if (shareList[position] == SHARE_MEDIA.WEIXIN) {
                image = new UMEmoji(SharePuzzleActivity.this, new File(mLocalUrl));
            } else {
                image = new UMImage(SharePuzzleActivity.this, new File(mLocalUrl));
            }
            image.setThumb(new UMImage(this, R.mipmap.share_icon));
            new ShareAction(SharePuzzleActivity.this).setPlatform(shareList[position]).withMedia(image).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    CustomToask.showToast(getString(R.string.share_success));
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    CustomToask.showToast(getString(R.string.share_fail));
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
            }).share();
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the native player; nulling the field afterwards makes the null check in
        // surfaceDestroyed skip it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so platform share flows that returned through
        // another activity can complete and reach the listeners.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 从指定位置开始循环播放本地视频
     */
    private void play(int position) {
        try {
            // Reset returns the player to its idle state, which setDataSource requires even after
            // an earlier stop().
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(this, Uri.parse(mLocalUrl), headers);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            // prepare() is synchronous and blocks the calling thread until the source is ready.
            mediaPlayer.prepare(); // 进行缓冲
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));// 注册一个监听器
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the activity's mediaPlayer, then seeks to the offset given at construction when that
     * offset is above 0, so a resumed clip continues where it was stopped.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener", "onPrepared");
            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }
}
