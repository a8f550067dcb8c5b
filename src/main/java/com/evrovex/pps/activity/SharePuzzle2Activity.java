/*
 * Shows the finished puzzle after it has been saved and lets the user share it, post it as a
 * theme, or go back to edit it. init reads the intent extras and sizes the preview from the aspect
 * ratio. It then shows a GIF, a video thumbnail or a still image, and by type either joins a
 * campaign or submits the template through RxJava subscriptions added to the inherited mSubList.
 * Share buttons map to fixed indices in shareList. The play button creates one MediaPlayer lazily,
 * and a SurfaceHolder callback drives play(), saving and restoring the playback position in a
 * shared field as the surface comes and goes.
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
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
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
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 模板完成分享页面
 */
public class SharePuzzle2Activity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Result codes: back or the back key return RESULT_MODIFY, posting a theme returns
     * RESULT_FINISH.
     */
    public static final int RESULT_FINISH = 0;
    public static final int RESULT_MODIFY = 1;

    private ImageView mBack;
    private ImageView mImage;
    private TextView mTip;
    private ImageView mShareWx;
    private ImageView mShareWxCircle;
    private ImageView mShareWeibo;
    private ImageView mShareQqZone;
    private ImageView mShareQq;
    private TextView mTvReturnIndex;
    private TextView mTvPostTheme;
    private View mDivideLine;

    private Context mContext;
    private String mUrl;
    private String mLocalUrl;
    private String mRate;
    /**
     * Defaults to 0 when the "type" extra is missing, in which case init makes no network call and
     * the return button simply finishes.
     */
    private int mType; //类型 1为活动 2为普通

    private MediaPlayer mediaPlayer = null; // 播放video
    /**
     * Written by surfaceDestroyed and read by the next surfaceCreated, which passes it to play()
     * and then clears it to 0.
     */
    private int position; // 记录播放位置
    private ImageView mPlay;
    private SurfaceView mSurfaceView;
    private String mCampid = null;
    private String mMid = null;
    private SpecialEntity.SetListBean mSpecialBean;

    /**
     * The order fixes the meaning of share(int): index 0 to 4 must match the platform list in the
     * comment above share.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ };

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_puzzle2;
    }

    /**
     * Runs initView first because the switch below depends on mType, which is only read from the
     * intent there.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        Log.d("Type", "" + mType);
        switch (mType){
            case 1: //如果是活动 参与活动
                joinCampaign();
                break;
            case 2: //如果是普通 投稿模板
                postMould();
                break;
            default:
                break;
        }
    }

    /**
     * Binds views, copies the intent extras into fields, sizes the preview and surface to the
     * aspect ratio, chooses how to show the media by file extension, then attaches click
     * listeners.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mImage = (ImageView) findViewById(R.id.image);
        mTip = (TextView) findViewById(R.id.tip);
        mShareWx = (ImageView) findViewById(R.id.share_wei_xin);
        mShareWxCircle = (ImageView) findViewById(R.id.share_wei_xin_circle);
        mShareWeibo = (ImageView) findViewById(R.id.share_wei_bo);
        mShareQqZone = (ImageView) findViewById(R.id.share_qq_zone);
        mShareQq = (ImageView) findViewById(R.id.share_qq);
        mTvReturnIndex = (TextView) findViewById(R.id.tv_return_index);
        mTvPostTheme = (TextView) findViewById(R.id.tv_post_theme);
        mPlay = (ImageView) findViewById(R.id.play);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mDivideLine = findViewById(R.id.divide_line);

        mUrl = getIntent().getStringExtra("url");
        mLocalUrl = getIntent().getStringExtra("localUrl");
        mRate = getIntent().getStringExtra("rate");
        mCampid = getIntent().getStringExtra("campid");
        mMid =getIntent().getStringExtra("mid");
        mType = getIntent().getIntExtra("type",0);
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special");
        // A special whose ispublic is "0" cannot be posted as a theme, so its button and the
        // divider before it are removed from the layout.
        if(mSpecialBean != null) {
            if ("0".equals(mSpecialBean.ispublic)) {
                Log.d("special", "special private");
                mTvPostTheme.setVisibility(View.GONE);
                mDivideLine.setVisibility(View.GONE);
            } else {
                Log.d("special", "special public");
            }
        }
        // Image and surface get identical sizes so the video appears exactly where its thumbnail
        // was; an unrecognised or null rate leaves both at their layout values.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
        RelativeLayout.LayoutParams surfaceparams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int height = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // Width-based ratios subtract a 98dp margin; for example, on a 1080px screen where
        // dip2px(98) is 294, both sides become 786.
        if ("1:1".equals(mRate)) {
            params.width = width - DensityUtil.dip2px(98);
            params.height = width - DensityUtil.dip2px(98);
            surfaceparams.width = width- DensityUtil.dip2px(98);
            surfaceparams.height = width - DensityUtil.dip2px(98);
        } else if ("3:4".equals(mRate)) {
            params.width = width - DensityUtil.dip2px(98);
            params.height = (width - DensityUtil.dip2px(98)) * 4 / 3;
            surfaceparams.width = width- DensityUtil.dip2px(98);
            surfaceparams.height = (width - DensityUtil.dip2px(98)) * 4 / 3;
        } else if ("4:3".equals(mRate)) {
            params.width = width - DensityUtil.dip2px(98);
            params.height = (width - DensityUtil.dip2px(98)) * 3 / 4;
            surfaceparams.width = width- DensityUtil.dip2px(98);
            surfaceparams.height = (width - DensityUtil.dip2px(98)) * 3 / 4;
        } else if ("9:16".equals(mRate)){
            params.height = height - DensityUtil.dip2px(243);
            params.width =  params.height * 9 / 16;
            surfaceparams.height = height - DensityUtil.dip2px(243);
            surfaceparams.width =  params.height * 9 / 16;
        }

        // The local file's extension picks the tip text and whether the play button shows;
        // anything that is neither .gif nor .mp4 is treated as a still image.
        if (mLocalUrl.endsWith(".gif")) {
            mTip.setText(getString(R.string.save_tip2));
            mPlay.setVisibility(View.GONE);
            ImageUtils.showVerticalNoRound(mContext, mLocalUrl, mImage);
        } else if (mLocalUrl.endsWith(".mp4")){
            mTip.setText(getString(R.string.save_tip3));
            mPlay.setVisibility(View.VISIBLE);
            // A video shows its extracted thumbnail frame until play is pressed; if no thumbnail
            // is returned, the image view is left as laid out.
            String thumb = VideoThumb.get(mLocalUrl);
            if(!TextUtils.isEmpty(thumb)){
                ImageUtils.showVerticalNoRound(mContext,thumb,mImage);
            }
        } else {
            mPlay.setVisibility(View.GONE);
            mTip.setText(getString(R.string.save_tip1));
            ImageUtils.showVerticalNoRound(mContext, mLocalUrl, mImage);
        }

        mBack.setOnClickListener(this);
        mShareWx.setOnClickListener(this);
        mShareWxCircle.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
        mShareQqZone.setOnClickListener(this);
        mShareQq.setOnClickListener(this);
        mTvReturnIndex.setOnClickListener(this);
        mTvPostTheme.setOnClickListener(this);
        mPlay.setOnClickListener(this);
    }

    /**
     * Only the back key is consumed here, mirroring the back arrow; every other key goes to the
     * superclass and its return value is passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_MODIFY);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            setResult(RESULT_MODIFY);
            finish();
        } else if (v.getId() == R.id.tv_return_index) {
            switch (mType){
                case 1:
                    Intent intent1 = new Intent(mContext,CampaignDetailActivity.class);
                    intent1.putExtra("campid",mCampid);
                    startActivity(intent1);
                    finish();
                    break;
                case 2:
                    Intent intent2 = new Intent(mContext,PastIncludeActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                case 4:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else if (v.getId() == R.id.tv_post_theme) {
            postTheme();
            setResult(RESULT_FINISH);
            finish();
        } else if (v.getId() == R.id.share_wei_xin) {
            share(0);
        } else if (v.getId() == R.id.share_wei_xin_circle) {
            share(1);
        } else if (v.getId() == R.id.share_wei_bo) {
            share(2);
        } else if (v.getId() == R.id.share_qq_zone) {
            share(3);
        } else if (v.getId() == R.id.share_qq) {
            share(4);
        } else if (v.getId() == R.id.play) {
            mImage.setVisibility(View.GONE);
            mPlay.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.VISIBLE);
            if (mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
                Log.d("TemplateDialog","onclick play");
                mSurfaceView.setVisibility(View.VISIBLE);
                // Placing the surface on top of the window keeps the video visible over the other
                // views.
                mSurfaceView.setZOrderOnTop(true);
                mPlay.setVisibility(View.GONE);
                SurfaceHolder holder = mSurfaceView.getHolder();
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                holder.addCallback(new SurfaceHolder.Callback() {//回调接口
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.d("TemplateDialog","surfaceCreated");
                        // Playback starts only once the surface exists, because play() attaches
                        // the player to this holder; the saved position is consumed and reset so a
                        // fresh surface later starts from whatever surfaceDestroyed recorded.
                        play(position);
                        position = 0;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int
                            format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.d("TemplateDialog","surfaceDestroyed");
                        //如果页面不见了就停止播
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            position = mediaPlayer.getCurrentPosition();
                            mediaPlayer.stop();
                        }
                    }
                });
            }
        }
    }

    // 分享平台 type
    // 0 微信
    // 1 朋友圈
    // 2 微博
    // 3 QQ 空间
    // 4 QQ
    private void share(int type) {
        // The analytics event tags each share with its platform index, such as "type-2" for Weibo.
        MobclickAgent.onEvent(mContext, "pps_jietu_share", "type-" + type);

        // Videos are shared as a web link whose id comes from Utils.getNameByUrl(mUrl), with a
        // thumbnail taken from mUrl rather than the local file; other media are sent as the local
        // file itself.
        if (mLocalUrl.endsWith(".mp4")) {
            UMWeb web = new UMWeb("http://share.puzzle-app.example/pps/share.html?id=" + Utils.getNameByUrl(mUrl));
            web.setTitle(getString(R.string.share_title));
            String thumb = VideoThumb.get(mUrl);
            if (thumb != null) {
                web.setThumb(new UMImage(this, new File(thumb)));
            }
            web.setDescription(getString(R.string.share_desc));
            new ShareAction(this).setPlatform(shareList[type]).withMedia(web).setCallback(new UMShareListener() {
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
            UMImage umImage;
            // WeChat friends receive the file as a UMEmoji; every other platform gets a plain
            // UMImage.
            if(shareList[type] == SHARE_MEDIA.WEIXIN){
                umImage = new UMEmoji(this, new File(mLocalUrl));
            } else {
                umImage = new UMImage(this, new File(mLocalUrl));
            }

            // Every image share carries the bundled share_icon as its thumbnail, whatever the file
            // is.
            umImage.setThumb(new UMImage(this, R.mipmap.share_icon));

            new ShareAction(this).setPlatform(shareList[type]).withMedia(umImage).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    // Success and error toast the user; start and cancel are ignored.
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

    /**
     * Sends mid and campid as a form map; a busCode of "0" counts as success, and any other code
     * or a thrown error shows the same failure toast.
     */
    private void joinCampaign(){
        Map<String,String> map = new HashMap<>();
        map.put("mid",mMid);
        map.put("campid",mCampid);
        Log.d("SharePuzzle","mid:" + mMid + ",campid:" + mCampid);
        mSubList.add(RetrofitHelper.getCampaignApi()
                .joinCampaign(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(joinCampaignEntity -> {
                            if("0".equals(joinCampaignEntity.busCode)){
                                CustomToask.showToast("参加活动成功");
                            } else {
                                CustomToask.showToast("参加活动失败,请检查网络后重试！");
                            }
                        }, throwable -> {
                            CustomToask.showToast("参加活动失败,请检查网络后重试！");
                        }));
    }

    /**
     * Submits the template by mid alone, with the same busCode "0" success rule and shared failure
     * toast as joinCampaign.
     */
    private void postMould(){
        Log.d("SharePuzzle","mid:" + mMid);
        mSubList.add(RetrofitHelper.getCampaignApi()
                .postMould(mMid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mouldRecomEntity -> {
                            if("0".equals(mouldRecomEntity.busCode)){
                                CustomToask.showToast("模板投稿成功");
                            } else {
                                CustomToask.showToast("模板投稿失败,请检查网络后重试！");
                            }
                        }, throwable -> {
                            CustomToask.showToast("模板投稿失败,请检查网络后重试！");
                        }));
    }

    /**
     * Passes the server url and the special bean, not the local file, to the publishing screen.
     */
    private void postTheme() {
        Intent intent = new Intent(mContext, PublishThemeActivity.class);
        intent.putExtra("img", mUrl);
        intent.putExtra("special", mSpecialBean);
        startActivity(intent);
    }

    /**
     * Releases the player before the superclass teardown and nulls the field so no later callback
     * touches a released instance.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Forwards results to the share SDK so platform apps it launched can report back to the
     * listeners set in share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps its own copy of the start position taken at construction, so the outer field being
     * reset to 0 right after play() does not affect it.
     */
    private final class PrepareListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PrepareListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d("PrepareListener","onPrepared");
            mediaPlayer.start(); //开始播放
            if (position > 0) { //如果不是从头播放
                mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * Resets the single shared player, loads mLocalUrl with a Referer header, attaches the surface
     * and prepares synchronously; any exception is caught and printed, leaving the player without
     * playback instead of crashing.
     */
    private void play(int position) {
        try {
            // Reset is required because the same player is reused each time the surface is
            // recreated, and setDataSource fails on a player that already has a source.
            mediaPlayer.reset();//把各项参数恢复到初始状态
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Map<String, String> header = new HashMap<>();
            header.put("Referer", Constants.LEKU_REFERER);
            mediaPlayer.setDataSource(this, Uri.parse(mLocalUrl), header);
            mediaPlayer.setDisplay(mSurfaceView.getHolder());
            mediaPlayer.prepare(); //进行缓冲
            mediaPlayer.setOnPreparedListener(new PrepareListener(position));//注册一个监听器
            // Looping makes the preview repeat until the surface is destroyed or the page closes.
            mediaPlayer.setLooping(true); //每次都循环播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
