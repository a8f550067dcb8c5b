/*
 * Shows a single image in a zoomable PhotoView; the URL comes only through newInstance's
 * arguments, and tapping the photo closes the hosting activity.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.view.View;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 观图
 */
public class LookPicFragment extends BaseFragment {
    private static final String KEY = "key";
    private String mUrl;

    /**
     * Use this factory instead of the constructor: the URL is stored in the argument bundle under
     * KEY, which init reads back.
     */
    public static LookPicFragment newInstance(String url) {
        LookPicFragment fragment = new LookPicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_look_pic;
    }

    @Override
    protected void init() {
        mUrl = getArguments().getString(KEY);
        PhotoView photoView = (PhotoView) findViewById(R.id.photoView);
        ImageUtils.showSquare(getContext(), mUrl, photoView);
        // A tap on the image finishes the whole hosting activity, not just this fragment.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
    }
}
