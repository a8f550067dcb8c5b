/*
 * Shows a list of image URLs from the launching intent as swipeable pages and saves the image on
 * screen to storage when asked. init reads the extras, then initUI wires the views before
 * initViewPager builds the pager, so mDownloadTV is set before any download can start. mCurrIndex
 * is shared state: it starts from the "position" extra, the page listener updates it on each
 * swipe, and download reads it to pick the URL. In "single" mode the list may come from DataHolder
 * instead of the intent, and the page counter title is hidden.
 */
package com.evrovex.pps.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.fragment.LookPicFragment;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.FileUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.DataHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.concurrent.Executors;

import swipeback.app.SwipeBaseActivity;

public class LookPicActivity extends SwipeBaseActivity implements View.OnClickListener{

    /**
     * Image URLs, one per page; the adapter's page count and the title's denominator both come
     * from its length.
     */
    private String[] mArrayStr;
    /**
     * Zero-based index of the page on screen; the title shows it plus one, so index 2 of 5 images
     * reads "3/5".
     */
    private int mCurrIndex;
    private String mType;
    private SHARE_MEDIA[] mShareList = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ
            };
    private TextView mDownloadTV;

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_look_pic;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mArrayStr = getIntent().getStringArrayExtra("list");
        mType = getIntent().getStringExtra("type");
        // Only non-single mode rejects a missing or empty list; in single mode an absent "list"
        // extra falls back to DataHolder's data with no length check.
        if (mType!=null && "single".equals(mType)){
            if (mArrayStr == null){
                mArrayStr = DataHolder.getInstance().getData();
            }
        }else {
            if (mArrayStr == null || mArrayStr.length == 0) {
                CustomToask.showToast("数据异常");
                // The return after finish stops init here, so the title and pager are never built
                // over an empty array.
                finish();
                return;
            }
        }
        // A missing "position" extra opens the first image.
        mCurrIndex = getIntent().getIntExtra("position", 0);
        initUI();
        initViewPager();
    }

    private void initViewPager() {
        final TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (mType!=null && "single".equals(mType)){
            tvTitle.setVisibility(View.GONE);
        }else {
            tvTitle.setText((mCurrIndex + 1) + "/" + mArrayStr.length);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        MyAdapter myAdapter = new LookPicActivity.MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                mCurrIndex = arg0;
                tvTitle.setText((arg0 + 1) + "/" + mArrayStr.length);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Keeps two pages on each side of the current one alive, so nearby images are not rebuilt
        // when swiping back and forth.
        viewPager.setOffscreenPageLimit(2);
        // The pager already starts at item 0, so only a later starting page needs the jump.
        if (mCurrIndex > 0) {
            viewPager.setCurrentItem(mCurrIndex);
        }
    }

    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        mDownloadTV = (TextView)findViewById(R.id.tv_download);
        mDownloadTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back view and the download view act here.
        if (id == R.id.iv_back) {
            finish();
        } else if (id != R.id.iv_share && id == R.id.tv_download) {
            download();
        }
    }

    private void download() {
        final String url = mArrayStr[mCurrIndex];
        // The saved name is a generated date-based name plus the URL's suffix, and savePath joins
        // it to the download folder so onComplete works on the same file the task writes.
        String suffix = Utils.getSuffix(url);
        String fileName = DateUtils.createFileName() + suffix;
        final String savePath = Constants.PPS_SD_DOWNLOAD + fileName;
        DownLoaderFileTask downTask = new DownLoaderFileTask(url,this,fileName);
        downTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
            @Override
            public void onStart() {
                // Blocks repeated taps while this download runs. onComplete and onError make the
                // button clickable again.
                mDownloadTV.setClickable(false);
            }

            @Override
            public void setProgress(int progress) {

            }

            @Override
            public void onComplete() {
                mDownloadTV.setClickable(true);
                // The file is handed to moveFileToDCIM before the toast tells the user where it
                // was saved.
                FileUtils.moveFileToDCIM(LookPicActivity.this,savePath);
                CustomToask.showToast("图片已保存相册玩图控目录下",Toast.LENGTH_LONG);
            }

            @Override
            public void setMaxProgress(int progress) {

            }

            @Override
            public void onError() {
                mDownloadTV.setClickable(true);
                CustomToask.showToast("图片下载失败");
            }
        });
        // Each tap that reaches here runs its task on a new single-thread executor.
        downTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Builds one LookPicFragment per URL; FragmentPagerAdapter keeps created fragments in the
     * FragmentManager, so getItem runs only the first time a position is needed.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return LookPicFragment.newInstance(mArrayStr[position]);
        }

        @Override
        public int getCount() {
            return mArrayStr.length;
        }
    }
}
