/*
 * Lets the user pick a shape template for a photo and saves the photo, cut to that shape, as a
 * PNG. The photo path and any previously used shape name arrive as intent extras. Glide loads the
 * photo, and two global-layout listeners wait until the container size and the photo's aspect
 * ratio are both known before they size the ImageView and pass its on-screen rectangle to
 * ImageCutView. The next button crops the ImageView's drawing cache, masks the crop with the
 * template bitmap, saves it and returns the path and shape name to the caller.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DateUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.CutBean;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.ImageCutView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import swipeback.app.SwipeBaseActivity;

public class PhotoCutActivity extends SwipeBaseActivity implements View.OnClickListener {
    RecyclerView mCutGridView;
    ImageCutView mImageCutView;
    ImageView mImage;
    ImageView mNext;
    ImageView mCancel;
    RelativeLayout mCutLayout;

    private CutImageAdapter mCutImageAdapter;
    /**
     * Unselected thumbnails. Index i here pairs with index i in mSelectedImages and with entry i
     * of mCutList, so both arrays must stay the same length and order.
     */
    private int[] mImages = {R.mipmap.cut1, R.mipmap.cut2, R.mipmap.cut3, R.mipmap.cut10_gray, R.mipmap.cut9, R.mipmap.cut_9, R.mipmap.cut_10_1, R.mipmap.cut4};
    private int[] mSelectedImages = {R.mipmap.cut11, R.mipmap.cut22, R.mipmap.cut33, R.mipmap.cut10_selected, R.mipmap.cut99, R.mipmap.cut_99, R.mipmap.cut10, R.mipmap.cut44};
    private String mPic;
    private String mShape;
    private int mPosition;
    private List<CutBean> mCutList = new ArrayList<>();
    private RelativeLayout.LayoutParams imgParams;
    /**
     * Width/height ratio of the loaded photo. The value -1 means Glide has not delivered the photo
     * yet, and it holds back the container layout listener.
     */
    private float mImageScale = -1;

    @Override
    public int getLayoutId() {
        return R.layout.pps_photo_cut_edit;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The cut list must exist before initView runs, because initView looks up the previous
        // shape in it.
        initCutList();
        initView();
        //创建PPS目录
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        // A .nomedia file in the save directory keeps the cut PNGs out of the device's media scan.
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");
    }

    private void initCutList() {
        for (int i = 0; i < mImages.length; i++) {
            // Names below ten get a leading zero, e.g. i = 3 gives "shape03". With the eight
            // current templates, every name falls between shape00 and shape07.
            if (i < 10) {
                mCutList.add(new CutBean("shape0" + i, mImages[i], mSelectedImages[i]));
            } else {
                mCutList.add(new CutBean("shape" + i, mImages[i], mSelectedImages[i]));
            }
        }
    }

    /**
     * Fits the photo inside the container while keeping mImageScale. Example: a 1080x1500
     * container gives 0.72 and a 4000x3000 photo gives 1.333, so the width branch runs and the
     * height becomes (1080 - margin) / 1.333.
     */
    private void onImageWrapperLayout() {
        int wrapperWidth = mCutLayout.getWidth();
        int wrapperHeight = mCutLayout.getHeight();
        float wrapperScale = (float) wrapperWidth / wrapperHeight;
        // The start margin is read as dp, converted to pixels, and subtracted once from the side
        // being fitted.
        int margin = DensityUtil.dip2px(imgParams.getMarginStart());
        if (wrapperScale < mImageScale) {
            // layout的比例小于图片的比例, 图片需要适配layout的宽度
            imgParams.width = wrapperWidth - margin;
            imgParams.height = (int) (imgParams.width / mImageScale);
        } else {
            // 否则需要适配layout的高度
            imgParams.height = wrapperHeight - margin;
            imgParams.width = (int) (imgParams.height * mImageScale);
        }

        mImage.setLayoutParams(imgParams);

        // The new size only takes effect on the next layout pass, so the image rectangle is read
        // in a listener after that pass. ImageCutView stays hidden until then.
        mImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener is removed only after a non-zero size appears, so an early pass
                // cannot report an empty rectangle.
                if (mImage.getWidth() > 0 && mImage.getHeight() > 0) {
                    mImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Rect imageArea = new Rect(mImage.getLeft(), mImage.getTop(),
                            mImage.getRight(), mImage.getBottom());
                    mImageCutView.setImageArea(imageArea);
                    mImageCutView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initView() {
        mCutGridView = (RecyclerView) findViewById(R.id.cut_gridview);
        mImageCutView = (ImageCutView) findViewById(R.id.imageCutView);
        mImage = (ImageView) findViewById(R.id.image);
        mNext = (ImageView) findViewById(R.id.next);
        mCancel = (ImageView) findViewById(R.id.cancel);
        mCutLayout = (RelativeLayout) findViewById(R.id.cut_layout);
        // Reset so the container listener cannot run before this instance's photo has loaded.
        mImageScale = -1;
        mImageCutView.setVisibility(View.GONE);

        // The listener stays registered through later layout passes. On the first pass where the
        // container has a size and the photo ratio is known, it calls onImageWrapperLayout once
        // and then removes itself.
        mCutLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mCutLayout.getWidth() > 0 && mCutLayout.getHeight() > 0
                        && !(mImageScale < 0)) {
                    mCutLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onImageWrapperLayout();
                }
            }
        });

        mPic = getIntent().getStringExtra("pic");
        mShape = getIntent().getStringExtra("shape");
        // Resolves mShape to an index in mCutList before the adapter and the preselection below
        // read mPosition.
        getPosition();
        mCutImageAdapter = new CutImageAdapter(this, mImages);
        mCutGridView.setAdapter(mCutImageAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCutGridView.setLayoutManager(linearLayoutManager);
        imgParams = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
        // This call is asynchronous: mImageScale is set only in the callback, after initView has
        // returned.
        Glide.with(this).load(mPic).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                mImage.setImageDrawable(resource);
                mImageScale = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
            }
        });
        mCancel.setOnClickListener(this);
        mNext.setOnClickListener(this);

        //设置之前编辑的模板
        if (!TextUtils.isEmpty(mShape)) {
            // The saved template is applied and highlighted only when a shape name was passed in.
            mImageCutView.setCropView(mCutList.get(mPosition).cut);
            mCutImageAdapter.setSelectedPosition(mPosition);
            mCutImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        } else if (v.getId() == R.id.next) {
            try {
                // Both values come from ImageCutView. If either is null, the user is shown a
                // prompt and nothing is saved.
                Rect cropRect = mImageCutView.getCroppedRectInImage();
                Bitmap maskBitmap = mImageCutView.getMaskBitmap();
                if (null == maskBitmap || null == cropRect) {//没有模板或裁剪区域,提示用户
                    CustomToask.showToast(getString(R.string.please_cut_normal_image));
                    return;
                } else {
                    mImage.setDrawingCacheEnabled(true);
                    mImage.buildDrawingCache();
                    // The crop rectangle indexes into the ImageView's drawing cache, so it must
                    // lie within the view's pixels. An out-of-range rectangle makes createBitmap
                    // throw; the catch below swallows that and the screen stays open.
                    Bitmap bitmap = Bitmap.createBitmap(mImage.getDrawingCache(), cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
                    mImage.setDrawingCacheEnabled(false);

                    // Draws onto the mask bitmap itself, so the mask becomes the output image.
                    Canvas canvas = new Canvas(maskBitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // SRC_IN keeps photo pixels only where the mask is opaque and takes the mask's
                    // alpha, so everything outside the template shape becomes transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    paint.setXfermode(null);

                    String path = Constants.PPS_PIC_SAVEPATH + DateUtils.createFileName() + ".png";
                    // If saving fails, nothing is returned and the activity stays open.
                    if (BitmapUtils.saveBitmap(path, maskBitmap, 90)) {
                        Intent intent = getIntent();
                        intent.putExtra("img", path);
                        intent.putExtra("shape", mCutList.get(mPosition).name);
                        // Result code 0 with the "img" and "shape" extras marks a finished cut;
                        // the back key uses 1 instead.
                        setResult(0, intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Back always finishes with result code 1 and the unchanged launch intent. It returns true so
     * the default back handling is skipped; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1, getIntent());
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Linear search by name. If mShape is null or matches no entry, mPosition keeps its previous
     * value, which is 0 on first run.
     */
    public void getPosition() {
        for (int i = 0; i < mCutList.size(); i++) {
            if (mCutList.get(i).name.equals(mShape)) {
                mPosition = i;
                break;
            }
        }
    }

    /**
     * Its mImages field receives the activity's thumbnail array, while highlighted images come
     * from the outer mSelectedImages.
     */
    public class CutImageAdapter extends RecyclerView.Adapter<CutImageAdapter.ViewHolder> {

        Context mContext;
        int[] mImages;
        int mSelectedPosition;

        public CutImageAdapter(Context context, int[] images) {
            this.mContext = context;
            this.mImages = images;
        }

        /**
         * Only stores the index; the caller must call notifyDataSetChanged for the rows to redraw.
         */
        public void setSelectedPosition(int position) {

            mSelectedPosition = position;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.pps_cut_image_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(inflate);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // mSelectedPosition starts at 0, so the first thumbnail is drawn highlighted until
            // another one is chosen.
            if (mSelectedPosition == position) {
                holder.pic.setImageResource(mSelectedImages[position]);
            } else {
                holder.pic.setImageResource(mImages[position]);
            }
            holder.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap sets the template, redraws every row so the old highlight clears, and
                    // updates mPosition so that the shape name returned on save matches this row.
                    mImageCutView.setCropView(mImages[position]);
                    mCutImageAdapter.setSelectedPosition(position);
                    mCutImageAdapter.notifyDataSetChanged();
                    mPosition = position;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView pic;

            public ViewHolder(View itemView) {
                super(itemView);
                pic = (ImageView) itemView.findViewById(R.id.pic);
            }
        }
    }
}
