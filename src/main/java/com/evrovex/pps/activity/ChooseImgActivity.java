/*
 * Lets the user pick an image from device storage, browsing one folder at a time and splitting
 * that folder's files into still-image and GIF tabs. init builds the tab pager, checks the storage
 * permission, and then scans MediaStore on a background thread. The scan groups image paths by
 * parent folder into mImageFilelists, picks a default folder, and lists that folder's files,
 * newest first, into mAllPicList and mAllGifList. UI changes go back through mHandler, which
 * rebuilds the tab titles and makes TabFragmentAdapter recreate its ImageFragment pages from those
 * shared lists. Tapping the title or arrow opens the folder list, where choosing a folder repeats
 * the file listing. A chosen picture comes back through onActivityResult and is returned to the
 * caller.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.fragment.ImageFragment;
import com.evrovex.pps.utils.rx.MultiDiaryEvent;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import swipeback.app.SwipeBaseActivity;

public class ChooseImgActivity extends SwipeBaseActivity implements View.OnClickListener{

    /**
     * Message codes handled by mHandler, so that work started on the scanning thread updates the
     * views through the handler: MSG_CHANGE_LIST rebuilds the tabs and MSG_CHANGE_TITLE shows the
     * folder name.
     */
    private final static int MSG_CHANGE_LIST = 0;
    private final static int MSG_CHANGE_TITLE = 1;
    /**
     * Both storage permissions are requested together under request code 11, but
     * onRequestPermissionsResult looks only at the first grant result.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    ImageView mBack;

    TextView mChooseFile;

    ImageView mArrow;

    ScrollIndicatorView mScrollIndicatorView;

    ViewPager mViewPager;

    ListView mFileListView; //图片文件夹列表

    /**
     * Static, so it outlives this activity instance; getDefaultImagePath uses it to reopen the
     * picker in the folder chosen last time.
     */
    private static String lastPath;

    private Context mContext;
    private Activity mActivity;

    /**
     * Maps a parent directory path to the MediaStore image paths found in it; its main job during
     * the scan is to tell the first sighting of a folder from later ones.
     */
    private HashMap<String,List<String>> mGroupMap = new HashMap<>();
    /**
     * Image files of the folder currently shown, rebuilt on every getImages(String) call before
     * being split into the two path lists below.
     */
    private ArrayList<File> fileArrayList = new ArrayList<>();
    private ArrayList<String> mAllPicList = new ArrayList<>();
    private ArrayList<String> mAllGifList = new ArrayList<>();
    /**
     * Tab titles; the array length sets the page count and decides which list each page receives
     * in getFragmentForPage.
     */
    private String[] mTabs = null;
    private IndicatorViewPager mIndicatorViewPager;
    private TabFragmentAdapter mTabFragmentAdapter;
    private ImageFileAdapter mImageFileAdapter;
    /**
     * One entry per folder, in the order the scan first meets it; the folder list adapter shows
     * this list.
     */
    private ArrayList<ImageFile> mImageFilelists = new ArrayList<>();
    private boolean mIsShow = false;

    /**
     * Both read from the launching intent and passed on to every ImageFragment; mRate is also
     * stored with a saved custom background.
     */
    private int mType;
    private String mRate;
    private Subscription mMultiSub;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_LIST:
                    // Only lists that have entries get a tab. For example, a folder with three
                    // .jpg files and no .gif gives the single Image tab and hides the indicator.
                    // MSG_CHANGE_LIST is sent only when the folder has at least one matching file,
                    // so at least one list is non-empty here.
                    if(mAllPicList.size() == 0) {
                        mTabs = new String[]{getString(R.string.gif)};
                        mScrollIndicatorView.setVisibility(View.GONE);
                    } else {
                        if(mAllGifList.size() == 0) {
                            mTabs = new String[]{getString(R.string.image)};
                            mScrollIndicatorView.setVisibility(View.GONE);
                        } else {
                            mTabs = new String[]{getString(R.string.image), getString(R.string.gif)};
                            mScrollIndicatorView.setVisibility(View.VISIBLE);
                        }
                    }
                    try {
                        // Because getItemPosition returns POSITION_NONE, this makes the pager drop
                        // and rebuild every page, so the new tab count and lists take effect. A
                        // failure is printed and reported instead of crashing.
                        mViewPager.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MobclickAgent.reportError(mContext, e);
                    }
                    break;
                case MSG_CHANGE_TITLE:
                    mChooseFile.setText(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pps_choose_image;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: the views and pager adapter must exist before the scan can post messages
        // that touch them, and the scan starts only once the permission is confirmed.
        mContext = this;
        mActivity = this;
        setStatusTextColorDark(true);
        initView();
        getPermission();
        initRxBus();
    }

    private void initView(){
        // "type" falls back to 0 when the intent lacks it; "rate" is null in that case.
        mType = getIntent().getIntExtra("type", 0);
        mRate = getIntent().getStringExtra("rate");

        mBack = (ImageView) findViewById(R.id.back);
        mChooseFile = (TextView) findViewById(R.id.choose_file);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.scrollIndicatorView);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mFileListView = (ListView) findViewById(R.id.listview);
        mBack.setOnClickListener(this);
        mChooseFile.setOnClickListener(this);
        mArrow.setOnClickListener(this);

        // Placeholder two-tab setup shown until the first MSG_CHANGE_LIST replaces it with tabs
        // for the lists that have entries.
        mTabs = new String[]{getString(R.string.image), getString(R.string.gif)};
        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mTabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);
    }

    private void initRxBus(){
        // Any MultiDiaryEvent on the bus closes this picker. It is observed on the main thread,
        // and the subscription is released in onDestroy.
        mMultiSub = RxBus.getInstance().toObserverable(MultiDiaryEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<MultiDiaryEvent>() {
            @Override
            public void call(MultiDiaryEvent event) {
                finishMulti(event);
            }
        });
    }

    final void finishMulti(MultiDiaryEvent event) {
        ChooseImgActivity.this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 11 matches the code used in getPermission. If the user denies the permission, nothing is
        // scanned, so the lists stay empty and a header tap only shows the loading toast.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImages();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 with a non-empty "pic" extra is a plain pick. 0 is also the value of
        // RESULT_CANCELED, so the extra is what marks a real choice. The path is put on this
        // activity's own launch intent as "img" and returned.
        if (resultCode == 0 && data != null && !TextUtils.isEmpty(data.getStringExtra("pic"))) {
            //choose pic
            getIntent().putExtra("img", data.getStringExtra("pic"));
            setResult(0,getIntent());
            finish();
        }
        // Result code 8 is a custom-background pick. The path is saved as a CustomBgTable row with
        // the current rate and user id, and then returned under "pic".
        if (resultCode == 8 && data != null && !TextUtils.isEmpty(data.getStringExtra("pic"))) {
            String pic = data.getStringExtra("pic");
            //choose custom bg pic
            DatabaseBusiness.addCustomBg(new CustomBgTable(pic,mRate, AccountUtils.getUserId()));
            Intent intent = getIntent();
            intent.putExtra("pic",pic);
            setResult(8,intent);
            finish();
        }
    }

    private void getPermission(){
        // Only the write permission is checked here; if it is missing, both permissions are
        // requested.
        int permission = ActivityCompat.checkSelfPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission!= PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS_STORAGE, 11);
        } else  {
            getImages();
        }
    }

    //得到手机上的所有图片的文件夹
    private void getImages (){
        // The query and file listing run on a new thread; view updates from it go through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext.getContentResolver();
                //只查询jpeg、png和gif的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/gif"}, MediaStore.Images.Media.DATE_MODIFIED);

                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        //获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        //获取该图片的父路径名称
                        String parentName =new File(path).getParentFile().getName();
                        //根据父路径名将图片放入到mGroupMaps中
                        String parentPath = new File(path).getParentFile().getPath();
                        // The first image seen from a folder creates its group and its single
                        // ImageFile entry; later images from the same folder are only added to the
                        // group.
                        if (!mGroupMap.containsKey(parentPath)) {
                            List<String> chileList = new ArrayList<String>();
                            chileList.add(path);
                            mGroupMap.put(parentPath, chileList);

                            // The folder entry's cover and count come from listing the directory
                            // on disk, not from the query. The count covers every child whose
                            // extension matches, whether or not MediaStore knows the file.
                            File[] imageFiles = new File(parentPath).listFiles();//获取文件夹下面的所有文件和文件夹
                            if(imageFiles!=null&&imageFiles.length>0){
                                Boolean mIsFindImg = false;
                                int firstImgPosition = 0;
                                int size = 0;
                                // Walks the listing backwards, so the cover is the matching entry
                                // nearest the end of listFiles order, while size counts every
                                // match. For example, [a.txt, b.jpg, c.png] gives cover c.png and
                                // size 2. If nothing matches, firstImgPosition stays 0 and size
                                // stays 0.
                                for (int i=imageFiles.length-1;i>=0;i--){
                                    String lower = imageFiles[i].getName().toLowerCase(Locale.US);
                                    if(lower.endsWith(".jpg")
                                            ||lower.endsWith(".jpeg")
                                            ||lower.endsWith(".png")
                                            ||lower.endsWith(".gif")){//查找第一个图片文件的位置
                                        if(!mIsFindImg){
                                            firstImgPosition = i;
                                            mIsFindImg = true;
                                        }
                                        ++size;
                                    }
                                }
                                mImageFilelists.add(new ImageFile(imageFiles[firstImgPosition].getPath(),parentName,parentPath,size,false));
                            } else {
                                // A directory that cannot be listed, or is empty, still gets an
                                // entry, with an empty cover and a count of 0.
                                mImageFilelists.add(new ImageFile("",parentName,parentPath,0,false));
                            }
                        } else {
                            mGroupMap.get(parentPath).add(path);
                        }
                    }

                    // After the whole cursor is read, posts the default folder's name as the title
                    // and lists that folder, still on the scanning thread.
                    if(mImageFilelists!=null&&mImageFilelists.size()>0){
                        ImageFile img = getDefaultImagePath();
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE_TITLE, img.fileName));
                        getImages(img.filepath);
                    }
                    mCursor.close();
                }
            }
        }).start();
    }

    /**
     * Returns the entry whose path equals lastPath if that directory still exists, and otherwise
     * the first entry. The caller must make sure mImageFilelists is not empty, because get(0) is
     * used.
     */
    private ImageFile getDefaultImagePath(){
        if(!TextUtils.isEmpty(lastPath)){
            for(ImageFile img : mImageFilelists){
                if(lastPath.equals(img.filepath)) {
                    if (new File(img.filepath).exists()) {//路径存在
                        return img;
                    }
                }
            }
            return mImageFilelists.get(0);
        }
        return mImageFilelists.get(0);
    }

    /**
     * Rebuilds the three folder lists from the direct children of path only, with no recursion,
     * matching extensions case-insensitively. It is called from the scan thread at startup and
     * from the folder list click on the main thread.
     */
    private void getImages(String path){
        mAllPicList.clear();
        mAllGifList.clear();
        fileArrayList.clear();

        File imageFile = new File(path);

        //取目录下的所有文件
        File[] files = imageFile.listFiles();
        if(files != null) {
            for (File f : files) {
                String lower = f.getName().toLowerCase(Locale.US);
                if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")) {
                    fileArrayList.add(f);
                }
            }
        }
        // When no file matches, no message is sent, so the tabs keep their previous state.
        if(fileArrayList != null && fileArrayList.size() > 0) {
            try {
                // Puts files with a later lastModified first. If sorting throws, the error is
                // printed and the loop below goes on with the list in whatever order it was left.
                Collections.sort(fileArrayList, new FileComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (File f : fileArrayList) {
                String lower = f.getName().toLowerCase(Locale.US);
                if(lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                    mAllPicList.add(f.getAbsolutePath());
                } else if (lower.endsWith(".gif")) {
                    mAllGifList.add(f.getAbsolutePath());
                }
            }
            mHandler.sendEmptyMessage(MSG_CHANGE_LIST);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back) {
            finish();
        } else if(v.getId() == R.id.arrow || v.getId() == R.id.choose_file){
            // Each tap toggles the folder list. While both path lists are empty, it shows a
            // loading toast instead of attaching an adapter; otherwise each tap builds a new
            // adapter over mImageFilelists.
            mIsShow = !mIsShow;
            mFileListView.setVisibility(mIsShow? View.VISIBLE:View.GONE);
            if (mAllPicList.size()<=0&&mAllGifList.size()<=0){
                CustomToask.showToast(getString(R.string.loading));
            } else {
                mImageFileAdapter = new ImageFileAdapter(mContext,mImageFilelists);
                mFileListView.setAdapter(mImageFileAdapter);
                mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reloads the chosen folder, marks only the clicked entry as selected,
                        // shows its name, and saves its path in lastPath for the next time the
                        // picker opens.
                        getImages(mImageFilelists.get(position).filepath);
                        for(int i=0;i<mImageFilelists.size();i++){
                            if(i==position){
                                mImageFilelists.get(i).isSelected = true;
                            }else{
                                mImageFilelists.get(i).isSelected = false;
                            }
                        }
                        mImageFileAdapter.notifyDataSetChanged();
                        mChooseFile.setText(mImageFilelists.get(position).fileName);
                        lastPath = mImageFilelists.get(position).filepath;
                        mFileListView.setVisibility(View.GONE);
                        mIsShow = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering events, and so calling finish, after this activity is
        // destroyed.
        if(mMultiSub != null && !mMultiSub.isUnsubscribed()) {
            mMultiSub.unsubscribe();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.down_to_bottom);
    }

    /**
     * One row of the folder list: cover image path, folder name, full folder path, count of image
     * files found on disk, and a selection flag set by the click handler.
     */
    class ImageFile {
        String firstImage;
        String fileName;
        String filepath;
        int totalSize ;
        Boolean isSelected;
        public ImageFile(String firstImage, String fileName, String filepath, int totalSize,Boolean isSelected){
            this.firstImage = firstImage;
            this.fileName = fileName;
            this.filepath = filepath;
            this.totalSize = totalSize;
            this.isSelected = isSelected;
        }
    }

    /**
     * Orders files by lastModified, newest first. For times 200 and 100, comparing the 100 file
     * with the 200 file returns 1, so the 200 file comes first. Equal times return -1.
     */
    private class FileComparator implements Comparator<File>{
        @Override
        public int compare(File lhs, File rhs) {
            return (lhs.lastModified() < rhs.lastModified())?1:-1;
        }
    }

    /**
     * Page count follows mTabs, and each requested page is a fresh ImageFragment filled from the
     * current lists.
     */
    private class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabs.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_image_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mTabs[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            ImageFragment fragment = ImageFragment.newInstance();
            // With two tabs, page 0 gets the still images and page 1 the GIFs. With one tab, it
            // gets whichever list is non-empty, matching the single title set by the handler.
            if(mTabs.length == 2) {
                if(position == 0) {
                    fragment.getArguments().putStringArrayList("imglist", mAllPicList);
                } else if(position == 1) {
                    fragment.getArguments().putStringArrayList("imglist", mAllGifList);
                }
            } else if(mTabs.length == 1) {
                if(mAllPicList.size() == 0) {
                    fragment.getArguments().putStringArrayList("imglist", mAllGifList);
                } else {
                    fragment.getArguments().putStringArrayList("imglist", mAllPicList);
                }
            }
            fragment.getArguments().putInt("type",mType);
            fragment.getArguments().putString("rate",mRate);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed is what lets notifyDataSetChanged replace pages when
            // the folder or the tab count changes.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Row adapter for the folder list. It reads the ImageFile list passed in, so changes to the
     * isSelected flags show after notifyDataSetChanged.
     */
    public class ImageFileAdapter extends BaseAdapter {

        ArrayList<ImageFile> imageFiles;
        Context mContext;

        public ImageFileAdapter(Context context,ArrayList<ImageFile> imageFiles){
            this.mContext = context;
            this.imageFiles = imageFiles;
        }

        @Override
        public int getCount() {
            return imageFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return imageFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_multi_image_file_item,null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // The ViewHolder constructor sets nothing, so its views are looked up again on every
            // call, whether or not the row is reused.
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);

            viewHolder.name.setText(imageFiles.get(position).fileName);
            // Shows the on-disk image count followed by a localized unit string.
            viewHolder.num.setText(imageFiles.get(position).totalSize + getString(R.string.zhang));
            ImageUtils.showSquare(mContext,"file://"+imageFiles.get(position).firstImage,viewHolder.imageView);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView name;
            TextView num;
            public ViewHolder(View view) {
            }
        }
    }
}
