/*
 * Shows the signed-in user's profile (avatar, name, sex and signature). Avatar and sex are changed
 * on this screen, while name and signature edits open other screens. Views are filled from SPUtils
 * and AccountUtils at start and refilled whenever a LoginEvent arrives on RxBus, which this screen
 * itself posts after each successful edit. An avatar change runs as a chain: camera or gallery,
 * then DisplayImageActivity for cropping, then a token fetch when none is cached, Luban
 * compression, the QiNiuUtils upload and finally the server profile update. Retrofit subscriptions
 * sit in mListSub and are cancelled in onDestroy, which also sets mIsDestroyed.
 */
package com.evrovex.library.usercenter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.common.utils.QiNiuUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.library.usercenter.utils.PopupWindowSelectPicUtils;
import com.evrovex.library.usercenter.widget.imageviewcrop.DisplayImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人信息
 */
public class UserInfoActivity extends SwipeBaseActivity {

    ImageView mHeadIV;
    TextView mNameTV;
    TextView mSexTV;
    TextView mSignTV;
    View mBackGroundV;
    /**
     * Upload token cached after the first successful fetch; while it is empty a cropped image goes
     * through getQiNiuToken first, and later crops go straight to compression.
     */
    private String mToken;
    /**
     * Request codes that onActivityResult uses to pick the next step, so each must stay distinct.
     */
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_IMAGE = 2;
    private final int REQUEST_CODE_CROP = 3;
    /**
     * Set in onDestroy so the token and upload callbacks, which are not bound to the lifecycle,
     * skip dialog and view work once the screen is gone.
     */
    private boolean mIsDestroyed = false;
    /**
     * Camera target on API 24 and above, kept as a field so onActivityResult can find the photo;
     * the older camera path leaves it unset.
     */
    File file;

    @Override
    public int getLayoutId() {
        return R.layout.uc_userinfo_activity;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        findById();
        setStatusTextColorDark(true);
        mNameTV.setText(SPUtils.getString("user_name", ""));
        setUserSex(SPUtils.getString("user_sex", ""));

        ImageUtils.showAvatar(this, AccountUtils.getUserAvatar(), mHeadIV, R.mipmap.default_avatar);
        mNameTV.setText(AccountUtils.getUserName());
        mSignTV.setText(AccountUtils.getUserSign());
        initRxBus();
    }

    private void findById() {
        mHeadIV = (ImageView) findViewById(R.id.user_headimg);
        mNameTV = (TextView) findViewById(R.id.user_name);
        mSexTV = (TextView) findViewById(R.id.user_sex);
        mSignTV = (TextView) findViewById(R.id.user_sign);
        mBackGroundV = findViewById(R.id.bg);
        View mBack = findViewById(R.id.setting_back);
        mBack.setOnClickListener(view -> finish());


        View mHeadimg = findViewById(R.id.user_headimg_ll);
        mHeadimg.setOnClickListener(view -> showHeadPopWindow());

        View mName = findViewById(R.id.user_name_ll);
        mName.setOnClickListener(view -> startActivity(new Intent(UserInfoActivity.this, ChangeNickActivity.class)));

        View mSign = findViewById(R.id.user_sign_ll);
        mSign.setOnClickListener(view -> {
            Intent intent = new Intent(UserInfoActivity.this, ChangeSignActivity.class);
            intent.putExtra("sign", mSignTV.getText().toString());
            startActivity(intent);
        });

        // The sex tap target is the value TextView itself, not a wrapping row as for name and
        // signature.
        View mSex = findViewById(R.id.user_sex);
        mSex.setOnClickListener(view -> showSexPopWindow());
    }

    private void initRxBus() {
        // bindToLifecycle ends the subscription with the activity, and observeOn keeps view
        // updates on the main thread wherever the event was posted.
        RxBus.getInstance().toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<LoginEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LoginEvent loginEvent) {
                        // Rereads avatar, name and signature on every event; sex is not refreshed
                        // here but is set directly by updateSexRequest.
                        ImageUtils.showAvatar(UserInfoActivity.this, AccountUtils.getUserAvatar(), mHeadIV, R.mipmap.default_avatar);
                        mNameTV.setText(AccountUtils.getUserName());
                        mSignTV.setText(AccountUtils.getUserSign());
                    }
                });
    }

    /**
     * Maps the stored code to a label: "F" gives the female string, "M" the male one, and anything
     * else, including empty or null, clears the field.
     */
    private void setUserSex(String sex) {
        if (TextUtils.equals("F", sex)) {
            mSexTV.setText(getString(R.string.female));
        } else if (TextUtils.equals("M", sex)) {
            mSexTV.setText(getString(R.string.male));
        } else {
            mSexTV.setText("");
        }
    }

    private void showSexPopWindow() {
        // The first option sends "M" and the second "F", the codes setUserSex understands.
        PopupWindowSelectPicUtils.showPopupWindow(UserInfoActivity.this, findViewById(R.id.mRootViewRL), mBackGroundV, getString(R.string.male), getString(R.string.female), new PopupWindowSelectPicUtils.Text1OnClickListener() {
            @Override
            public void onClick() {
                updateSexRequest("M");
            }
        }, new PopupWindowSelectPicUtils.Text2OnClickListener() {
            @Override
            public void onClick() {
                updateSexRequest("F");
            }
        }
        );
    }

    /**
     * On success it saves the code under user_sex, updates the label and posts a LoginEvent so
     * listeners reload; on failure it only closes the dialog. The subscription joins mListSub so
     * onDestroy can cancel it.
     */
    private void updateSexRequest(final String sex) {
        AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> map = new HashMap<>();
        map.put("sex", sex);
        mListSub.add(RetrofitHelper.getUserApi().editUserSex(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    CustomToask.showToast(R.string.update_success);
                    SPUtils.put("user_sex", sex);
                    setUserSex(sex);
                    RxBus.getInstance().post(new LoginEvent());
                }, throwable -> {
                    dialog.dismiss();
                }));
    }

    private void showHeadPopWindow() {
        PopupWindowSelectPicUtils.showPopupWindow(this, findViewById(R.id.mRootViewRL), mBackGroundV, getString(R.string.take_a_picture),
                getString(R.string.choose_from_album), new PopupWindowSelectPicUtils.Text1OnClickListener() {
                    @Override
                    public void onClick() {
                        takeAPhoto();
                    }
                }, new PopupWindowSelectPicUtils.Text2OnClickListener() {
                    @Override
                    public void onClick() {
                        choosePictureFromGallery();
                    }
                }
        );
    }

    private void choosePictureFromGallery() {
        // The picker starts only from the getSucceed callback, after the storage permission check.
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void takeAPhoto() {
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                File file = new File(Environment.getExternalStorageDirectory(), "head.jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Below API 24 a file Uri to head.jpg in the external storage root goes to the
                // camera and onActivityResult rebuilds that path; from 24 on, file Uris may not be
                // shared with other apps, so useCamera passes a content Uri instead.
                if (Build.VERSION.SDK_INT < 24) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    useCamera();
                }

            }
        }, Manifest.permission.CAMERA);
    }

    private void useCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stores the target in the file field so onActivityResult can crop the same image.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/avatar.jpg");
        file.getParentFile().mkdirs();
        // The authority must match the FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.elneza.pps.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result moves the avatar chain one step: camera or gallery leads to the crop screen,
        // and the crop result leads to upload.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT < 24) {
                        cropPhoto(Environment.getExternalStorageDirectory() + "/head.jpg");
                    } else {
                        // file is null if the activity was recreated while the camera was open,
                        // since the field is not saved; the photo is then dropped.
                        if (file != null) {
                            cropPhoto(file.getAbsolutePath());
                        }
                    }
                }
                break;
            case REQUEST_CODE_IMAGE:
                // The gallery returns a content Uri, turned into a path by
                // FileUtils.getSmartFilePath because the crop screen takes a path; a cancelled
                // pick carries no data and is ignored.
                if (data != null && data.getData() != null) {
                    String pic = FileUtils.getSmartFilePath(this, data.getData());
                    cropPhoto(pic);
                }
                break;
            case REQUEST_CODE_CROP:
                // The crop screen returns its output path in img_path; an empty path means nothing
                // is uploaded.
                if (data != null) {
                    String imgPath = data.getStringExtra("img_path");
                    if (!TextUtils.isEmpty(imgPath)) {
                        if (TextUtils.isEmpty(mToken)) {
                            getQiNiuToken(imgPath);
                        } else {
                            compressImage(imgPath);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void uploadToQiNiuHttp(File file) {
        AlertDialog dialog = DialogShower.showPending(this, "正在上传头像，请稍后");
        // The object name is an MD5 of user id, a 14-digit yyyyMMddHHmmss timestamp and "android",
        // so user 42 hashes "42" plus the timestamp plus "android"; two uploads by one user in the
        // same second get the same name.
        String headName = MD5Utils.encode(SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android");
        QiNiuUtils.uploadPic(file, headName, mToken, new QiNiuUtils.UploadPicListener() {
            @Override
            public void onSuccess(String imageUrl) {
                if (!mIsDestroyed) {
                    dialog.dismiss();
                    // The returned key is joined to Global.LEKU_REFERER with a slash to form the
                    // URL sent to the profile API.
                    updateUserHead(Global.LEKU_REFERER + "/" + imageUrl);
                }
            }

            @Override
            public void onFail() {
                dialog.dismiss();
                CustomToask.showToast(R.string.pic_upload_fail);
            }
        });
    }

    private void compressImage(String imgPath) {
        // ignoreBy(100) makes Luban leave images of about 100 KB or less uncompressed; the result
        // is uploaded with mToken, so the token must already be set when this runs.
        Luban.with(this)
                .load(imgPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadToQiNiuHttp(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToask.showToast(R.string.pic_upload_fail);
                    }
                }).launch();
    }

    /**
     * user_img is saved only after the server accepts the URL, and the posted LoginEvent makes the
     * initRxBus handler reload the avatar here through AccountUtils.
     */
    private void updateUserHead(final String url) {
        AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> map = new HashMap<>();
        map.put("memimg", url);
        mListSub.add(RetrofitHelper.getUserApi().editUserHeadImg(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            dialog.dismiss();
                            CustomToask.showToast(R.string.update_success);
                            SPUtils.put("user_img", url);
                            RxBus.getInstance().post(new LoginEvent());
                        }, throwable -> {
                            dialog.dismiss();
                        })
        );
    }

    /**
     * The token is cached in mToken so later avatar changes on this screen skip this request; the
     * dialog closes before compression because uploadToQiNiuHttp opens its own.
     */
    private void getQiNiuToken(final String imgPath) {
        AlertDialog dialog = DialogShower.showPending(this, "正在上传头像，请稍后");
        QiNiuUtils.getToken(RetrofitHelper.getUserApi().getQiniuToken(), new QiNiuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                if (!mIsDestroyed) {
                    dialog.dismiss();
                    mToken = token;
                    compressImage(imgPath);
                }
            }

            @Override
            public void onFail() {
                dialog.dismiss();
                CustomToask.showToast(R.string.get_token_fail);
            }
        });
    }


    /**
     * Passes the source path to DisplayImageActivity, whose answer returns as REQUEST_CODE_CROP.
     */
    private void cropPhoto(String pic) {
        Intent intent = new Intent(this, DisplayImageActivity.class);
        intent.putExtra("img_path", pic);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }


    /**
     * Retrofit subscriptions started here; onDestroy cancels any still running so their callbacks
     * do not touch views after destruction.
     */
    protected List<Subscription> mListSub = new ArrayList<Subscription>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the QiNiuUtils callbacks, which mListSub does not cover.
        mIsDestroyed = true;
        for (Subscription s : mListSub) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
        mListSub.clear();
    }
}
