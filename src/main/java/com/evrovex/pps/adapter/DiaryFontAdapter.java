/*
 * Backs a font picker list in which each row shows a font preview image and a badge. Tapping a row
 * either reports the font's position to an OnFontClickListener or, if the font is not yet on disk,
 * fetches its download URL and downloads it, with progress shown in that row. Row state lives in
 * the shared DataBean objects (isDownload, isUsed), so flags changed after a download survive view
 * recycling and are redrawn by notifyDataSetChanged. setOnFontClickListener has to be called
 * before a downloaded row is tapped, since the click calls the listener without a null check.
 */
package com.evrovex.pps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiaryFontAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied; downloadFont sets isDownload on these same beans, so
     * the caller's list sees the change.
     */
    private ArrayList<FontListEntity.DataBean> mFontList;
    private Context mContext;
    private OnFontClickListener mOnFontClickListener;

    public DiaryFontAdapter(Context context, ArrayList<FontListEntity.DataBean> fontList) {
        mContext = context;
        mFontList = fontList;
    }

    public void setOnFontClickListener(OnFontClickListener onFontClickListener) {
        this.mOnFontClickListener = onFontClickListener;
    }

    @Override
    public int getCount() {
        return mFontList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFontList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids stay stable only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A freshly inflated view gets a ViewHolder stored as its tag and a recycled view reuses
        // that holder, so findViewById runs once per inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_font_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageUtils.showHorizontal(mContext, mFontList.get(position).img, viewHolder.imageview);

        // The badge has three states: not downloaded shows the download icon, downloaded and in
        // use shows the used icon, and downloaded but unused clears the badge. Each branch sets a
        // background so a recycled view never keeps the previous row's badge.
        if (mFontList.get(position).isDownload) {
            if (mFontList.get(position).isUsed) {
                viewHolder.download.setBackground(mContext.getResources().getDrawable(R.mipmap.font_used));
            } else {
                viewHolder.download.setBackground(null);
            }
        } else {
            viewHolder.download.setBackground(mContext.getResources().getDrawable(R.mipmap.font_download));
        }

        ViewHolder holder = viewHolder;

        viewHolder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloaded fonts go straight to the listener. Otherwise the preview is made
                // unclickable first, so repeated taps cannot start parallel downloads for one row
                // until a callback in downloadFont re-enables it.
                if (mFontList.get(position).isDownload) {
                    mOnFontClickListener.onFontClick(position);
                } else {
                    holder.imageview.setClickable(false);
                    downloadFont(mFontList.get(position), holder);
                }
            }
        });
        return convertView;
    }

    /**
     * Works in two stages: an Rx request for the font's download URL runs on the io scheduler and
     * delivers on the main thread, then a DownLoaderTask fetches the file. Every ending handled
     * here sets the preview clickable again: a non-"0" busCode, an empty load URL, a request
     * error, and the task's onComplete and onError.
     */
    private void downloadFont(final FontListEntity.DataBean dataBean, final ViewHolder viewHolder) {
        RetrofitHelper.getPPSServiceApi()
                .getFontUrl(dataBean.fid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fontUrlEntity -> {
                            // Downloads only when the server reports busCode "0" and gives a
                            // non-empty URL; any other reply just re-enables the row.
                            if ("0".equals(fontUrlEntity.busCode) && !TextUtils.isEmpty(fontUrlEntity.load)) {
                                DownLoaderTask downLoaderTask = new DownLoaderTask(fontUrlEntity.load, mContext);
                                downLoaderTask.setOnDownloadCompleteListener(new DownLoaderTask.OnDownloadCompleteListener() {
                                    @Override
                                    public void onStart() {
                                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void setProgress(int progress) {
                                        viewHolder.progressBar.setProgress(progress);
                                    }

                                    @Override
                                    public void onComplete() {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.imageview.setClickable(true);
                                        // A finished task is not enough. The font counts as
                                        // downloaded only if PPS_SD_DOWNLOAD + ttf + ".ttf" exists
                                        // with a length above zero. A zero-byte file leaves
                                        // isDownload false, so the row keeps its download icon and
                                        // can be tapped again.
                                        if (new File(Constants.PPS_SD_DOWNLOAD + dataBean.ttf + ".ttf").exists() && new File(Constants.PPS_SD_DOWNLOAD + dataBean.ttf + ".ttf").length() > 0) {
                                            viewHolder.download.setBackground(null);
                                            dataBean.isDownload = true;
                                            notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void setMaxProgress(int progress) {
                                        viewHolder.progressBar.setMax(progress);
                                    }

                                    @Override
                                    public void onError() {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        viewHolder.imageview.setClickable(true);
                                    }
                                });
                                // Each download gets its own new single-thread executor, so
                                // downloads started from different rows run side by side.
                                downLoaderTask.executeOnExecutor(Executors.newSingleThreadExecutor());
                            } else {
                                viewHolder.imageview.setClickable(true);
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            viewHolder.imageview.setClickable(true);
                        }
                );
    }

    /**
     * 字体item
     */
    class ViewHolder {
        ImageView imageview;
        ImageView download;
        ProgressBar progressBar;

        public ViewHolder(View view) {
            imageview = (ImageView) view.findViewById(R.id.pic);
            download = (ImageView) view.findViewById(R.id.download);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        }
    }

    /**
     * Receives taps only on rows whose font is already downloaded; taps on rows that are not yet
     * downloaded never reach it.
     */
    public interface OnFontClickListener {
        /**
         *
         * @param pos 点击对象的索引
         */
        void onFontClick(int pos);
    }
}
