/*
 * FrameLayout holding one centred ImageView whose background is a drawable. The constructors size
 * it from the screen width, and the setters change that size. Each setter calls removeAllViews and
 * then re-adds the same ImageView with mParams, so the layout keeps a single child.
 */
package com.evrovex.pps.widget.imagecut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;

public class BgCropView extends FrameLayout {
	private Context mContext;
	private ImageView imageView;
	private LayoutParams mParams;
	public BgCropView(Context context) {
		this(context, null);
		mContext = context;
	}

	public BgCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		imageView = new ImageView(mContext);
		imageView.setBackgroundResource(R.mipmap.cut);
		int width = screenWidth - DensityUtil.dip2px(88);
		// Width is the screen width minus 88 dp, and height is 12/7 of that width. Example: a 1080
		// px screen where 88 dp is 264 px gives 816 x 1398.
		int height = width * 12 / 7;
		mParams = new LayoutParams(width, height);
		mParams.gravity = Gravity.CENTER;
		addView(imageView, mParams);
	}
	
	public void setParams(float f) {
		// Scales the current size, so repeated calls compound: calling it twice with 0.5 leaves a
		// quarter of the size. The int cast truncates the result.
		mParams.width = (int) (mParams.width * f);
		mParams.height = (int) (mParams.height *f);
		removeAllViews();
		addView(imageView, mParams);
	}
	
	public void setView(int width, int height) {
		mParams.width = width;
		mParams.height = height;
		removeAllViews();
		addView(imageView, mParams);
	}
	
	public void setImage(int resource) {
		// The bitmap is used here only to read its aspect ratio. Example: a 600x400 image gives a
		// ratio of 1.5, so the view is 300 x 200.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
		int width = 300;
		float oriPic = (float) bmp.getWidth() / (float) bmp.getHeight();
		int height = (int) (width / oriPic);
		
		imageView.setBackgroundResource(resource);
		// mParams is replaced, so later setParams calls scale from this 300 px width.
		mParams = new LayoutParams(width, height);
		mParams.gravity = Gravity.CENTER;
		removeAllViews();
		addView(imageView, mParams);
	}
}
