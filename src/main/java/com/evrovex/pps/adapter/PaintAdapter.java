/*
 * Lists lace or pattern items in a RecyclerView, each with a preview, a badge and a progress bar.
 * An item's DiaryLaceItem is posted on RxBus when it is tapped after being downloaded, or as soon
 * as its download completes. Items not yet downloaded are fetched with a DownLoaderTask whose
 * callbacks update that row's holder directly. Download state is kept on the beans themselves, so
 * a later bind reflects it.
 */
package com.evrovex.pps.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DiaryLaceItem;
import com.evrovex.pps.utils.DownLoaderTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class PaintAdapter extends RecyclerView.Adapter<PaintAdapter.MyViewHolder> {
    /**
     * Replaced by the constructor's list, which is held by reference; download sets isDownload on
     * its beans in place.
     */
    private ArrayList<DiaryLaceItem> mListData = new ArrayList<>();
    private Activity mActivity;
    private int mType;

    public PaintAdapter(Activity activity, ArrayList<DiaryLaceItem> laceList, int type) {
        this.mActivity = activity;
        this.mListData = laceList;
        this.mType = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_more_pattern_tape, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DiaryLaceItem bean = mListData.get(position);

        ImageUtils.showHorizontal(mActivity, bean.imageSign, holder.imageview);
        // Not downloaded shows the download icon, downloaded and selected shows the used icon, and
        // downloaded but not selected clears the badge. Each branch sets a background so recycled
        // holders don't keep an old badge.
        if (bean.isDownload) {
            if (bean.isSelect) {
                holder.download.setBackground(mActivity.getResources().getDrawable(R.mipmap.font_used));
            } else {
                holder.download.setBackground(null);
            }
        } else {
            holder.download.setBackground(mActivity.getResources().getDrawable(R.mipmap.font_download));
        }

        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.isDownload) {
                    // Subscribers to RxBus receive the tapped bean object itself.
                    RxBus.getInstance().post(bean);
                } else {
                    // Blocks repeat taps until onComplete or onError makes the image clickable again.
                    holder.imageview.setClickable(false);
                    download(bean, holder);
                }
            }
        });
    }


    /**
     * @param bean   请求下载的数据
     * @param holder 需要设置下载进度条的ViewHolder
     */
    private void download(final DiaryLaceItem bean, final MyViewHolder holder) {
        // Each download runs on a new single-thread executor. Its callbacks drive this holder's
        // progress bar from onStart through setMaxProgress and setProgress to onComplete or
        // onError.
        DownLoaderTask downLoaderTask = new DownLoaderTask(bean.download, mActivity, true);
        downLoaderTask.setOnDownloadCompleteListener(new DownLoaderTask.OnDownloadCompleteListener() {
            @Override
            public void onStart() {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void setProgress(int progress) {
                holder.progressBar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                // Marks the bean downloaded before posting it, so subscribers and later binds see
                // it as available. No file check is made here, and the row is updated in place
                // without notifyDataSetChanged.
                bean.isDownload = true;
                holder.progressBar.setVisibility(View.GONE);
                holder.imageview.setClickable(true);
                holder.download.setBackground(null);
                RxBus.getInstance().post(bean);
            }

            @Override
            public void setMaxProgress(int progress) {
                holder.progressBar.setMax(progress);
            }

            @Override
            public void onError() {
                // On failure the download icon is restored and the row becomes tappable again, so
                // the download can be retried.
                holder.download.setBackground(mActivity.getResources().getDrawable(R.mipmap.font_download));
                holder.progressBar.setVisibility(View.GONE);
                holder.imageview.setClickable(true);
            }
        });
        downLoaderTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageview;
        ImageView download;
        ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            imageview = (ImageView) view.findViewById(R.id.pic);
            download = (ImageView) view.findViewById(R.id.download);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        }
    }
}
