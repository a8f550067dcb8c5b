/*
 * Lets the user pick an image from a grid and acts on the pick according to the "type" argument.
 * onCreateView reads the image paths, type and rate from the arguments, hands the paths to
 * ChoosePictureAdapter, and registers a click listener that branches on mType. Type 0 returns a
 * path to the host activity and finishes it. Type 1 posts the click event on RxBus, and type 2
 * opens BgCutActivity for the picked image. Any other type does nothing.
 */
package com.evrovex.pps.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.BgCutActivity;
import com.evrovex.pps.adapter.ChoosePictureAdapter;
import com.evrovex.pps.utils.ImageCompressUtils;
import com.evrovex.pps.utils.rx.PicClickEvent;

import java.io.File;
import java.util.ArrayList;

public class ImageFragment extends Fragment {
    // Selection mode taken from the "type" argument
    private int mType;
    /**
     * Used only in type 2, where it is forwarded to BgCutActivity.
     */
    private String mRate;
    private Context mContext;
    private GridView mGridView;
    private ArrayList<String> mImgList;
    private ChoosePictureAdapter mChoosePictureAdapter;


    /**
     * newInstance supplies none of the keys read in onCreateView, so imglist and rate are null and
     * type is 0 unless the caller fills the arguments.
     */
    public static ImageFragment newInstance() {
        Bundle args = new Bundle();
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The click branches cast this context to Activity, so the fragment must be hosted by one.
        mContext = getContext();
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.pps_fragment_image, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.gridview);

        mImgList = getArguments().getStringArrayList("imglist");
        mType = getArguments().getInt("type", 0);
        mRate = getArguments().getString("rate");
        mChoosePictureAdapter = new ChoosePictureAdapter(mContext, mImgList);
        mGridView.setAdapter(mChoosePictureAdapter);

        mChoosePictureAdapter.setOnItemClickListener(new ChoosePictureAdapter.OnItemClickListener() {
            @Override
            public void onClick(final PicClickEvent event) {
                if (mType == 0) {
                    final String pic = event.pic;
                    // GIFs skip compression, and their original path is returned directly as
                    // "img".
                    if (pic.endsWith(".gif")) {
                        // The launching intent itself carries the result, so its existing extras
                        // come back along with it.
                        Intent intent = ((Activity) mContext).getIntent();
                        intent.putExtra("img", pic);
                        ((Activity) mContext).setResult(0, intent);
                        ((Activity) mContext).finish();
                    } else {
                        // Compression runs before the result is returned. On success, the
                        // compressed file's path goes back as "img" and the source path as "src".
                        // On error, the source path goes back as "img" with no "src".
                        ImageCompressUtils.from(mContext).load(pic).execute(new ImageCompressUtils.OnCompressListener() {
                            @Override
                            public void onSuccess(File file) {
                                Intent intent = ((Activity) mContext).getIntent();
                                intent.putExtra("img", file.getAbsolutePath());
                                intent.putExtra("src", pic);
                                ((Activity) mContext).setResult(0, intent);
                                ((Activity) mContext).finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Intent intent = ((Activity) mContext).getIntent();
                                intent.putExtra("img", pic);
                                ((Activity) mContext).setResult(0, intent);
                                ((Activity) mContext).finish();
                            }
                        });
                    }
                } else if(mType==1){
                    // Subscribers on RxBus receive the whole event, and this fragment stays open.
                    RxBus.getInstance().post(event);
                } else if(mType==2){
                    Intent mIntent = new Intent(mContext, BgCutActivity.class);
                    mIntent.putExtra("pic", event.pic);
                    mIntent.putExtra("rate", mRate);
                    Log.d("result","ImageFragment:imgUrl:"+event.pic);
                    // Uses request code 8. The onActivityResult below only delegates to super.
                    startActivityForResult(mIntent, 8);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
