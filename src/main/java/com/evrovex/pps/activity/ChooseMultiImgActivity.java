/*
 * Lets the user pick up to a set number of local JPEG, PNG and GIF images and passes them to
 * PuzzleActivity. init reads the "rate" and "content" extras and derives the limit. If content is
 * empty the limit is 6; otherwise it is the number of "photo" entries in the content's data array.
 * When the limit is not positive, init goes straight to PuzzleActivity. Otherwise, once storage
 * permission is granted, a worker thread queries MediaStore, groups images by parent folder and
 * loads the first folder; mHandler then rebuilds the title and tab pager. Picks arrive as
 * PicClickEvent on RxBus, are collected in mPicList and are shown in the bottom strip.
 */
package com.evrovex.pps.activity;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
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
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.BottomPicAdapter;
import com.evrovex.pps.fragment.ImageFragment;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.MultiDiaryEvent;
import com.evrovex.pps.utils.rx.PicClickEvent;
import com.evrovex.pps.widget.SpacesItemsDecoration;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import swipeback.app.SwipeBaseActivity;

/**
 * Hosts the folder list, the image/GIF tab pager and the bottom strip of picks. The two bus
 * subscriptions made in initRxBus are released in onDestroy.
 */
public class ChooseMultiImgActivity extends SwipeBaseActivity implements View.OnClickListener {
    ImageView mBack;

    TextView mChooseFile;

    ImageView mArrow;

    TextView mNumIndexText;

    TextView mMaxNumText;

    TextView mNext;

    ScrollIndicatorView mScrollIndicatorView;

    ViewPager mViewPager;

    RecyclerView mPicRecyclerView;

    ListView mFileListView;

    private ImageFileAdapter mImageFileAdapter;

    private TabFragmentAdapter mTabFragmentAdapter;

    private BottomPicAdapter mBottomPicAdapter;

    private LinearLayoutManager linearLayoutManager;

    private IndicatorViewPager mIndicatorViewPager;

    private HashMap<String, List<String>> mGroupMap = new HashMap<String, List<String>>();//key为文件夹路径，值为文件绝对路径的list.


    /**
     * Scratch list of image-named files in the folder being loaded. Each getImages(path) call
     * clears it, refills it and sorts it newest first.
     */
    private ArrayList<File> fileArrayList = new ArrayList<File>();
    /**
     * Absolute paths of the JPEG and PNG files in the current folder, newest first. These are
     * handed to the image tab's fragment as "imglist".
     */
    private ArrayList<String> mAllPicList = new ArrayList<String>();
    private ArrayList<String> mAllGifList = new ArrayList<String>();
    /**
     * Tab titles. The length sets the pager's page count, and mHandler replaces the array with one
     * or two titles depending on which file lists are empty.
     */
    private String[] mTabs = null;

    /**
     * One summary per parent folder, in the order each folder first appears in the MediaStore
     * cursor. This list backs the folder list view.
     */
    private ArrayList<ImageFile> mImageFilelists = new ArrayList<ImageFile>();

    /**
     * Whether the folder list is showing. The arrow or the title toggles it, and picking a folder
     * resets it to false.
     */
    private boolean mIsShow = false;

    private Subscription mMultiSub;

    private Subscription mPicClickSub;

    private String mRate;

    private String mContent;

    /**
     * Picked paths in pick order. mBottomPicAdapter shows them, and they are sent to
     * PuzzleActivity as the "pic" extra.
     */
    private ArrayList<String> mPicList = new ArrayList<String>();

    /**
     * Limit used when no content was passed in.
     */
    private final int MAX_IMAGE_COUNT = 6;

    /**
     * Pick limit. It starts at zero; with content, getImageCount adds one for each "photo" entry.
     */
    private int mMaxNum;

    private Context mContext;

    /**
     * Both permissions are requested together under request code 11.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*隐藏标题*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //设置无标题
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.pps_choose_multi_image;
    }

    /**
     * Binds the views and derives mMaxNum first. It then forwards straight to PuzzleActivity or
     * starts loading images and listening for bus events.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        mContext = this;
        mActivity = this;
        initView();
        // Zero occurs when content is non-empty but holds no "photo" entry. For example, data
        // [{"type":"text"}] gives 0, so the picker is skipped with an empty pic list.
        if (mMaxNum <= 0) {
            Intent intent = new Intent(mContext, PuzzleActivity.class);
            intent.putExtra("rate", mRate);
            intent.putExtra("content", mContent);
            intent.putStringArrayListExtra("pic", mPicList);
            startActivity(intent);
            finish();
        } else {
            getPermission();
            initRxBus();
        }
    }

    /**
     * Reads the intent extras and sets mMaxNum before the max label is formatted, because the
     * label shows that value.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);

        mChooseFile = (TextView) findViewById(R.id.choose_file);

        mArrow = (ImageView) findViewById(R.id.arrow);

        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.scrollIndicatorView);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mNumIndexText = (TextView) findViewById(R.id.num_index);

        mMaxNumText = (TextView) findViewById(R.id.maxnum);

        mNext = (TextView) findViewById(R.id.next);

        mPicRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        mFileListView = (ListView) findViewById(R.id.listview);

        mRate = getIntent().getStringExtra("rate");
        mContent = getIntent().getStringExtra("content");

        if (TextUtils.isEmpty(mContent)) {
            mMaxNum = MAX_IMAGE_COUNT;
        } else {
            getImageCount();
        }
        // For example, content with two "photo" entries makes the label show 2.
        mMaxNumText.setText(String.format(mContext.getString(R.string.maxpic_num), mMaxNum));

        mBack.setOnClickListener(this);
        mChooseFile.setOnClickListener(this);
        mArrow.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        mPicRecyclerView.setLayoutManager(linearLayoutManager);
        // Horizontal strip of picks, with the spacing given in dp and converted to pixels.
        mPicRecyclerView.addItemDecoration(new SpacesItemsDecoration(DensityUtil.dip2px(3), DensityUtil.dip2px(15)));
        mBottomPicAdapter = new BottomPicAdapter(mContext, mPicList);
        mBottomPicAdapter.setOnItemClickListener(new BottomPicAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A position at or past the end of mPicList has nothing to remove, so the strip is
                // only redrawn.
                if (position >= mPicList.size()) {
                    mBottomPicAdapter.notifyDataSetChanged();
                } else {
                    // Removing a pick frees a slot, so picClick accepts another. The counter shows
                    // the new size.
                    mPicList.remove(position);
                    mNumIndexText.setText(String.valueOf(mPicList.size()));
                    mBottomPicAdapter.notifyItemRangeRemoved(position, 1);
                }
            }
        });
        mPicRecyclerView.setAdapter(mBottomPicAdapter);

        mNext.setOnClickListener(this);

        // Placeholder tabs shown before any folder is read; mHandler replaces them once the folder
        // contents are known.
        mTabs = new String[]{getString(R.string.image), getString(R.string.gif)};
        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mTabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());

        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);
    }

    /**
     * Both streams are observed on the main thread, so the handlers can touch views and mPicList
     * directly.
     */
    private void initRxBus() {
        mMultiSub = RxBus.getInstance().toObserverable(MultiDiaryEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        finishMulti((MultiDiaryEvent) o);
                    }
                });

        mPicClickSub = RxBus.getInstance().toObserverable(PicClickEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        picClick((PicClickEvent) o);
                    }
                });
    }

    /**
     * Any MultiDiaryEvent posted on the bus closes this picker.
     */
    final void finishMulti(MultiDiaryEvent multiDiaryEvent) {
        finish();
    }

    /**
     * Adds a clicked path while under the limit. For example, with mMaxNum 6 and six picks, a
     * seventh click only shows the limit toast. No duplicate check is made here, so one path can
     * be added twice.
     */
    final void picClick(PicClickEvent picClickEvent) {
        if (picClickEvent != null && !TextUtils.isEmpty(picClickEvent.pic)) {
            int num = mPicList.size();
            if (num < mMaxNum) {
                mPicList.add(picClickEvent.pic);
                // num + 1 equals the new size of mPicList.
                mNumIndexText.setText(String.valueOf(num + 1));
                mBottomPicAdapter.setEvent(picClickEvent);
                mBottomPicAdapter.notifyDataSetChanged();
            } else {
                CustomToask.showToast(R.string.reach_max_pic);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE, the first
        // entry of PERMISSIONS_STORAGE. If it is denied, nothing is loaded.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getImages();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with code 0 and a non-empty "pic" extra is returned to this activity's caller
        // as "img", carried on this activity's own intent, and the picker closes.
        if (resultCode == 0 && data != null && !TextUtils.isEmpty(data.getStringExtra("pic"))) {
            getIntent().putExtra("img", data.getStringExtra("pic"));
            setResult(0, getIntent());
            finish();
        }
    }

    private void getPermission() {
        // Only the write permission is checked. If it is missing, both permissions are requested
        // and loading waits for onRequestPermissionsResult.
        int permission = ActivityCompat.checkSelfPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS_STORAGE, 11);
        } else {
            getImages();
        }
    }

    /**
     * Runs the MediaStore query on a new thread. Rows come sorted by DATE_MODIFIED ascending, so
     * folders enter mImageFilelists in the order of their oldest-modified matching image.
     */
    private void getImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = mContext.getContentResolver();
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/gif"}, MediaStore.Images.Media.DATE_MODIFIED);
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // The parent folder's name is used for display, and its full path is the
                        // key in mGroupMap.
                        String fileName = new File(path).getParentFile().getName();
                        String filePath = new File(path).getParentFile().getPath();

                        // The first time a folder appears, it also gets a summary built from a
                        // directory listing. Later rows for the same folder only add their path to
                        // its group.
                        if (!mGroupMap.containsKey(filePath)) {
                            List<String> chileList = new ArrayList<>();
                            chileList.add(path);
                            mGroupMap.put(filePath, chileList);

                            File[] files = new File(filePath).listFiles();
                            if ((files != null) && (files.length > 0)) {
                                Boolean mIsFindImg = false;
                                int firstImgPosition = 0;
                                int size = 0;
                                // Scans listFiles from the end, so the cover is the last
                                // image-named file in listing order, and size counts every such
                                // file. For [a.txt, b.jpg, c.png], the cover is c.png and the size
                                // is 2. Extensions match whatever their case.
                                for (int i = files.length - 1; i >= 0; i--) {
                                    String lower = files[i].getName().toLowerCase(Locale.US);
                                    if (lower.endsWith(".jpg") ||
                                            lower.endsWith(".jpeg") ||
                                            lower.endsWith(".png") ||
                                            lower.endsWith(".gif")) {
                                        if (!mIsFindImg) {
                                            firstImgPosition = i;
                                            mIsFindImg = true;
                                        }
                                        size++;
                                    }
                                }
                                // If no file name matches, firstImgPosition stays 0, so files[0]
                                // becomes the cover and the count is 0.
                                ImageFile imageFile = new ImageFile(files[firstImgPosition].getPath(), fileName, filePath, size, false);
                                mImageFilelists.add(imageFile);
                            } else {
                                // A null or empty listing gives an entry with an empty cover path
                                // and a count of 0.
                                ImageFile imageFile = new ImageFile("", fileName, filePath, 0, false);
                                mImageFilelists.add(imageFile);
                            }
                        } else {
                            mGroupMap.get(filePath).add(path);
                        }
                    }

                    // The first folder is loaded by default. Message 1 puts its name in the title,
                    // and its files are read on this worker thread.
                    if (mImageFilelists != null && mImageFilelists.size() > 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, mImageFilelists.get(0).fileName));
                        getImages(mImageFilelists.get(0).filepath);
                    }

                    mCursor.close();
                }
            }
        }).start();
    }

    /**
     * Rebuilds both path lists from the direct children of one folder whose names have an image
     * extension. Files are sorted newest first and split into JPEG/PNG and GIF lists. Message 0 is
     * sent only when at least one such file was found.
     */
    private void getImages(String path) {
        File file;
        mAllPicList.clear();
        mAllGifList.clear();
        fileArrayList.clear();
        file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                String lower = f.getName().toLowerCase(Locale.US);
                if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                        || lower.endsWith(".png") || lower.endsWith(".gif")) {
                    fileArrayList.add(f);
                }
            }
        }
        if (fileArrayList != null && fileArrayList.size() > 0) {
            try {
                // If sorting throws, the error is printed and the unsorted listing is used.
                Collections.sort(fileArrayList, new FileComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (File f : fileArrayList) {
                String lower = f.getName().toLowerCase(Locale.US);
                if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                        || lower.endsWith(".png")) {
                    mAllPicList.add(f.getAbsolutePath());
                } else if (lower.endsWith(".gif")) {
                    mAllGifList.add(f.getAbsolutePath());
                }
            }
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created during activity construction with the no-argument constructor, so it runs on the
     * main thread's looper. Message 0 refreshes the tabs; message 1 sets the folder title.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // For example, a folder with three GIFs and no JPEG or PNG gives a single GIF
                    // tab, and the indicator is hidden.
                    if (mAllPicList.size() == 0) {
                        mTabs = new String[]{getString(R.string.gif)};
                        mScrollIndicatorView.setVisibility(View.GONE);
                    } else if (mAllGifList.size() == 0) {
                        mTabs = new String[]{getString(R.string.image)};
                        mScrollIndicatorView.setVisibility(View.GONE);
                    } else {
                        mTabs = new String[]{getString(R.string.image), getString(R.string.gif)};
                        mScrollIndicatorView.setVisibility(View.VISIBLE);
                    }
                    // Because getItemPosition returns POSITION_NONE, this call rebuilds every page
                    // from the new lists.
                    mViewPager.getAdapter().notifyDataSetChanged();
                    break;
                case 1:
                    mChooseFile.setText(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.arrow || v.getId() == R.id.choose_file) {
            mIsShow = !mIsShow;
            mFileListView.setVisibility(mIsShow ? View.VISIBLE : View.GONE);
            // Until some folder contents are loaded, no list is built and a loading toast appears.
            // The list view's visibility has already been toggled by this point.
            if (mAllPicList.size() <= 0 && mAllGifList.size() <= 0) {
                CustomToask.showToast(getString(R.string.loading));
            } else {
                // A new adapter is made over the same mImageFilelists each time the list is
                // opened.
                mImageFileAdapter = new ImageFileAdapter(mContext, mImageFilelists);
                mFileListView.setAdapter(mImageFileAdapter);
                mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // Loads the clicked folder on the UI thread and marks only that entry as
                        // selected.
                        getImages(mImageFilelists.get(position).filepath);
                        for (int i = 0; i < mImageFilelists.size(); i++) {
                            if (i == position) {
                                mImageFilelists.get(i).isSelected = true;
                            } else {
                                mImageFilelists.get(i).isSelected = false;
                            }
                        }
                        mImageFileAdapter.notifyDataSetChanged();
                        mChooseFile.setText(mImageFilelists.get(position).fileName);
                        mFileListView.setVisibility(View.GONE);
                        mIsShow = false;
                    }
                });
            }
        } else if (v.getId() == R.id.next) {
            // Next is refused only when content is empty and nothing is picked. With content, an
            // empty pick list still goes through.
            if (TextUtils.isEmpty(mContent) && CollectionUtils.isEmpty(mPicList)) {
                CustomToask.showToast("您还没有选择图片");
            } else {
                // Forwarding to PuzzleActivity requires a network connection; without one, only a
                // toast is shown.
                if (!Utils.isNetworkAvailable(mContext)) {
                    CustomToask.showNoNetworkToast();

                } else {
                    Intent intent = new Intent(mContext, PuzzleActivity.class);
                    intent.putExtra("rate", mRate);
                    intent.putExtra("content", mContent);
                    intent.putStringArrayListExtra("pic", mPicList);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Orders files by lastModified, newest first. For example, times 100, 300 and 200 sort to 300,
     * 200, 100. Equal times compare as 0.
     */
    private class FileComparator implements Comparator<File> {
        public int compare(File lhs, File rhs) {
            if (lhs.lastModified() < rhs.lastModified()) {
                return 1;
            } else if (lhs.lastModified() > rhs.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Adds one to mMaxNum for each entry of the "data" array whose "type" is "photo". For example,
     * [photo, text, photo] adds 2. On a parse error the stack trace is printed, and any count
     * reached so far is kept.
     */
    public void getImageCount() {
        try {
            JSONArray array = JsonUtils.getJSONArray(new JSONObject(mContent), "data", null);
            for (int i = 0; i < array.length(); i++) {
                String type = JsonUtils.getString(array.getJSONObject(i), "type", "");
                if ("photo".equals(type)) {
                    mMaxNum++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends both bus subscriptions so events no longer reach this destroyed activity.
        if (mMultiSub != null && !mMultiSub.isUnsubscribed()) {
            mMultiSub.unsubscribe();
        }
        if (mPicClickSub != null && !mPicClickSub.isUnsubscribed()) {
            mPicClickSub.unsubscribe();
        }
    }

    /**
     * Pager adapter whose page count and titles follow mTabs.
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
            // With two tabs, page 0 gets the JPEG/PNG list and page 1 the GIF list. With one tab,
            // the page gets the GIF list when the picture list is empty, otherwise the picture
            // list. Every page gets "type" 1.
            ImageFragment fragment = ImageFragment.newInstance();
            if (mTabs.length == 2) {
                if (position == 0) {
                    fragment.getArguments().putStringArrayList("imglist", mAllPicList);
                } else if (position == 1) {
                    fragment.getArguments().putStringArrayList("imglist", mAllGifList);
                }
            } else if (mTabs.length == 1) {
                if (mAllPicList.size() == 0) {
                    fragment.getArguments().putStringArrayList("imglist", mAllGifList);
                } else {
                    fragment.getArguments().putStringArrayList("imglist", mAllPicList);
                }
            }
            fragment.getArguments().putInt("type", 1);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }


    /**
     * Summary of one folder: cover path (possibly empty), display name, full path, number of
     * image-named files and a selection flag.
     */
    class ImageFile {
        ImageFile(String firstImage, String fileName, String filepath, int totalSize, Boolean isSelected) {
            this.firstImage = firstImage;
            this.fileName = fileName;
            this.filepath = filepath;
            this.totalSize = totalSize;
            this.isSelected = isSelected;
        }

        String firstImage;
        String fileName;
        String filepath;
        int totalSize;
        Boolean isSelected;
    }

    /**
     * List rows for folder summaries, reading the same list object it was given.
     */
    public class ImageFileAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<ImageFile> imageLoaders;

        public ImageFileAdapter(Context context, ArrayList<ImageFile> list) {
            this.mContext = context;
            imageLoaders = list;
        }

        @Override
        public int getCount() {
            return imageLoaders.size();
        }

        @Override
        public Object getItem(int i) {
            return imageLoaders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            ImageView imageView;
            TextView name;
            TextView num;

            /**
             * The constructor stores nothing, so getView looks the views up again.
             */
            public ViewHolder(View convertView) {
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.pps_multi_image_file_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Views are found on every bind because the holder is created with empty fields.
            viewHolder.imageView = (ImageView) view.findViewById(R.id.image);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.num = (TextView) view.findViewById(R.id.num);
            viewHolder.name.setText(imageLoaders.get(i).fileName);
            // The count is followed by a unit string from resources.
            viewHolder.num.setText(imageLoaders.get(i).totalSize + getString(R.string.zhang));

            ImageUtils.showSquare(mContext, "file://" + imageLoaders.get(i).firstImage,viewHolder.imageView);

            return view;
        }
    }
}
