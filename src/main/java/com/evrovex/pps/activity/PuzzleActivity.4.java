package com.evrovex.pps.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderTask;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.AdjustSizeLinearRelativeLayout;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;
import com.evrovex.pps.widget.LaceLine;
import com.evrovex.pps.widget.LaceSeekbar;
import com.evrovex.pps.widget.PenLine;
import com.evrovex.pps.widget.Point;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PuzzleActivity extends RxBaseActivity implements 
OnDragItemViewEventListener, View.OnClickListener ,OnDiaryItemViewEventListener{

    FrameLayout mRootView;
    private TextView mLaceEdit;
    RelativeLayout mBottomTextLayout;
    private LaceSeekbar mLaceSeekbar;
    private AdjustSizeLinearRelativeLayout mRootLayout;
    
    private List<String> imageSigns;
    
    private LaceLayout laceLayout = null;//花边需要
    private List<Point> points = null;//花边需要

    private List<Point> mPointList = null;
    
    private String mPaintPath;
    private Context mContext;
    private View mCurrentView;
    private int mLeft;
    private int mTop;
    
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontList = new ArrayList<>();
    private ArrayList<String> mDownloadPaintList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontNameList = new ArrayList<>();
    
    private String mContent;
    private boolean mIsUseLace = false;
    private String mLaceDownloadUrl;
    private int laceType;//区分普通花边和涂鸦花边
    private ImageView mCurLaceImg;
    private int lightcolor;//光笔颜色

    private boolean mCanLanceDelete = false;//花边删除
    private int mLaceDeleteIndex = 0;
    /**
     * Lace scale in steps of 0.1, never below 0.1 once the seek bar has moved.
     */
    private double mLaceScale = 0.5;
    private int m_z_index = 0;

    //初始化花边监听事件
    private void initLaceListener(){
        mLaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing the reference stops onProgressChanged from driving a preview after the
                // drag ends.
                if (lacePreview!=null) {
                    lacePreview.stop();
                    lacePreview = null;
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // This reads the first image sign, so imageSigns must hold at least one entry. No
                // preview starts if the icon cannot be loaded.
                Bitmap mark = LaceLayout.getIcon(PuzzleActivity.this,Constants.PPS_SD_DOWNLOAD+mPaintPath,imageSigns.get(0));
                if (mark!=null) {
                    lacePreview = new LacePreview(PuzzleActivity.this, mark,mCurLaceImg);
                    lacePreview.start((float)mLaceScale);
                    
                }
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is clamped to at least 1, and the scale is progress / 10 rounded to one
                // decimal. For example, progress 7 gives 0.7 and progress 0 gives 0.1.
                if (progress<1) {
                    mLaceSeekbar.setProgress(1);
                    NumberFormat nf = new DecimalFormat("0.0");
                    mLaceScale = Double.parseDouble(nf.format(0.1));
                }else {
                    mLaceSeekbar.setProgress(progress);
                    NumberFormat nf = new DecimalFormat("0.0");
                    mLaceScale = Double.parseDouble(nf.format(progress/10.0));
                }
                
                // While the bar is being dragged, the preview follows every scale change.
                if (lacePreview!=null) {
                    lacePreview.start((float)mLaceScale);
                }
            }
        });
    }

    //花边图片增加的regin区域事件
    public void laceLayoutTouch(MotionEvent motionEvent) {
        if (mIsUseLace) {
            // This snapshot is taken before the switch runs. On ACTION_DOWN it still describes the
            // previous layout's line. On MOVE and UP it is the list that ACTION_DOWN installed on
            // the current line.
            boolean isNotEmpty = false;
            if (this.laceLayout!=null) {
                this.points =  laceLayout.getCurrentLine().getPoints();
                if (this.points != null && this.points.isEmpty() == false) {
                    isNotEmpty = true;
                } else {
                    isNotEmpty = false;
                }
            }
            
            switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                // Every ACTION_DOWN adds a new LaceLayout to the root, so each stroke lives in its
                // own layout.
                mLaceDeleteIndex++;
                laceLayout = new LaceLayout(mContext, mRootView, mLeft, mTop);
                mPointList = new ArrayList<Point>();
                laceLayout.setDiaryItemViewListener(this);
                mRootView.addView(laceLayout);

                mLaceEdit.setSelected(true);
                mCanLanceDelete=true;
                //设置标记icon等属性
                laceLayout.setDownloadUrl(mLaceDownloadUrl);
                // Raised once per stroke.
                m_z_index = m_z_index+1;
                // The type set on the layout is kept in step with laceType. Normal lace and doodle
                // need the downloaded file and signs, while the light pen needs only a PenLine
                // with the chosen colour.
                if (laceType == 0) {//0为普通花边 1为光笔 2为涂鸦
                    laceLayout.setType(0);
                    laceLayout.setScale(mLaceScale);
                    laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD+mPaintPath);
                    laceLayout.setImagePaint(imageSigns);
                }else if (laceType==1) {
                    laceLayout.setType(1);
                    laceLayout.setScale(mLaceScale);
                    PenLine penLine= new PenLine();
                    penLine.setLightColor(lightcolor);
                    laceLayout.setLightPen(penLine);
                }else if (laceType==2) {
                    laceLayout.setType(2);
                    laceLayout.setScale(mLaceScale);
                    laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD+mPaintPath);
                    laceLayout.setImagePaint(imageSigns);
                }
                
                // The point is shifted back by half the lace size so the icon is centred on the
                // finger. Doodle (type 2) keeps raw coordinates. Light pen (type 1) adds a second
                // half-size shift only in mPointList. For example, with size 40, a touch at
                // (100,100) stores (80,80) and the light pen list gets (60,60).
                Point point = new Point(motionEvent.getX() - laceLayout.getSize() / 2, motionEvent.getY() - laceLayout.getSize() / 2);
                if (laceType==2) {//涂鸦只需处理x,y两个坐标值
                    point = new Point(motionEvent.getX(), motionEvent.getY());
                }
                if (laceType==2||laceType==0) {
                    mPointList.add(point);
                }else {
                    mPointList.add(new Point(point.getX()-laceLayout.getSize()/2, point.getY()-laceLayout.getSize()/2));
                }
                
                laceLayout.getCurrentLine().setPoints(new ArrayList<Point>());
                laceLayout.getCurrentLine().getPoints().add(point);//添加路径点
                
                if (laceLayout.getCurrentLine().lightPen!=null) {//光笔路径起点
                    laceLayout.getCurrentLine().lightPen.mPath = new Path();
                    // The light pen path starts at the delete icon width on both axes. ACTION_UP
                    // and light pen moves rebuild it from the stored points.
                    laceLayout.getCurrentLine().lightPen.mPath.moveTo(laceLayout.getDelDrawableWidth(), laceLayout.getDelDrawableWidth());
                }
                
                laceLayout.initExtraViews(mPointList);
                laceLayout.postInvalidate();
            }
                break;
            case MotionEvent.ACTION_UP:
            {
                Point point = new Point(motionEvent.getX() - laceLayout.getSize() / 2, motionEvent.getY() - laceLayout.getSize() / 2);
                if (laceType==2) {
                    point = new Point(motionEvent.getX(), motionEvent.getY());
                }
                
                float lastPx =0;
                if (isNotEmpty) {
                    lastPx = this.points.get(this.points.size() - 1).getX();
                }
                
                float lastPy =0;
                if (isNotEmpty) {
                    lastPy = this.points.get(this.points.size() - 1).getY();
                }
                
                //与上一点的距离超过花边尺寸时加入该点
                if (Math.abs(lastPx - motionEvent.getX()) > laceLayout.getSize() || Math.abs(lastPy - motionEvent.getY()) > laceLayout.getSize()) {
                        this.points.add(point);
                        if (laceType==2||laceType==0) {
                            mPointList.add(point);
                        }else {
                            mPointList.add(new Point(point.getX()-laceLayout.getSize()/2, point.getY()-laceLayout.getSize()/2));
                        }
                }
                //点数不超过1且不是普通花边时，移除该花边布局
                if(this.points.size() <= 1&&laceType!=0){
                    mRootView.removeView(laceLayout);
                }else {
                    //绘制光笔曲线
                    if (laceLayout.getCurrentLine().lightPen!=null&&laceLayout.getCurrentLine().lightPen.mPath!=null) {
                        List<Float> list = new ArrayList<>();
                        for (Point point2 : points) {
                            list.add(point2.getX());
                        }
                        float lX = getMinValue(list);
                        
                        List<Float> list2 = new ArrayList<>();
                        for (Point point2 : points) {
                            list2.add(point2.getY());
                        }
                        float lY = getMinValue(list2);
                        laceLayout.getCurrentLine().lightPen.mPath.reset();
                        // The path is drawn relative to the smallest x and y of the stroke, plus
                        // half the delete icon width and half the lace size. Each previous point
                        // is the quad control point and each midpoint is the end, so the curve
                        // runs smoothly through the midpoints. For example, points x 10 and 50
                        // with lX 10, icon 20 and size 40 give x values of 30 and 70, ending at
                        // 50.
                        for (int i = 0; i < points.size(); i++) {
                            if (i==0) {
                                laceLayout.getCurrentLine().lightPen.mPath = new Path();
                                laceLayout.getCurrentLine().lightPen.mPath.moveTo(points.get(i).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, points.get(i).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2);
                            }else {
                                laceLayout.getCurrentLine().lightPen.mPath.quadTo(points.get(i-1).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, 
                                        points.get(i-1).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, 
                                (points.get(i-1).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2+points.get(i).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2)/2, 
                                (points.get(i-1).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2+points.get(i).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2)/2);
                            }
                        }
                    }
                    // The finished line is stored, and a new current line inherits its signs,
                    // scale, type and pen style. Its points stay null until the next ACTION_DOWN
                    // assigns a list.
                    laceLayout.getLines().add(laceLayout.getCurrentLine());
                    
                    //以当前线的属性创建下一条线
                    LaceLine laceLine = new LaceLine(mContext);
                    laceLine.setPoints(null);
                    laceLine.setSigns(laceLayout.getCurrentLine().getSigns());
                    laceLine.setScale(laceLayout.getCurrentLine().getScale());
                    laceLine.setType(laceLayout.getCurrentLine().getType());
                    if (laceLayout.getCurrentLine().lightPen!=null) {
                        // A new PenLine is created so the finished line's path is not shared. Only
                        // alpha, width, shape and colour carry over, and mPath is rebuilt on
                        // ACTION_DOWN.
                        laceLine.lightPen=new PenLine();
                        laceLine.lightPen.lightAlpha=laceLayout.getCurrentLine().lightPen.getLightAlpha();
                        laceLine.lightPen.lightWidth=laceLayout.getCurrentLine().lightPen.getLightWidth();
                        laceLine.lightPen.lightShape=laceLayout.getCurrentLine().lightPen.getLightShape();
                        laceLine.lightPen.lightColor=laceLayout.getCurrentLine().lightPen.getLightColor();
                    }
                    laceLayout.mCurrentLine = laceLine;
                    laceLayout.initExtraViews(mPointList);
                    laceLayout.postInvalidate();
                }
            }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                Point point = new Point(motionEvent.getX() - laceLayout.getSize() / 2, motionEvent.getY() - laceLayout.getSize() / 2);
                if (laceType==2) {
                    point = new Point(motionEvent.getX(), motionEvent.getY());
                }
                
                float lastPx =0;
                if (isNotEmpty) {
                    lastPx = this.points.get(this.points.size() - 1).getX();
                }
                
                float lastPy =0;
                if (isNotEmpty) {
                    lastPy = this.points.get(this.points.size() - 1).getY();
                }
                
                //筛选加点的条件
                if (laceType==2) {
                    if (this.points.size() > 1) {
                        this.points.remove(points.get(this.points.size() - 1));
                    }
                    this.points.add(point);
                    
                    if (mPointList.size() > 1) {
                        mPointList.remove(mPointList.get(mPointList.size() - 1));
                    }
                    mPointList.add(point);
                    laceLayout.initExtraViews(mPointList);
                    laceLayout.postInvalidate();
                }else if (laceType==1) {//光笔
                    if (Math.abs(lastPx - motionEvent.getX()) > laceLayout.getSize() || Math.abs(lastPy - motionEvent.getY()) > laceLayout.getSize()) {
                        this.points.add(point);
                        mPointList.add(new Point(point.getX()-laceLayout.getSize()/2, point.getY()-laceLayout.getSize()/2));
                        //绘制光笔曲线
                        if (laceLayout.getCurrentLine().lightPen!=null&&laceLayout.getCurrentLine().lightPen.mPath!=null) {
                            List<Float> list = new ArrayList<>();
                            for (Point point2 : points) {
                                list.add(point2.getX());
                            }
                            float lX = getMinValue(list);
                            
                            List<Float> list2 = new ArrayList<>();
                            for (Point point2 : points) {
                                list2.add(point2.getY());
                            }
                            float lY = getMinValue(list2);
                            laceLayout.getCurrentLine().lightPen.mPath.reset();
                            for (int i = 0; i < points.size(); i++) {
                                if (i==0) {
                                    laceLayout.getCurrentLine().lightPen.mPath = new Path();
                                    laceLayout.getCurrentLine().lightPen.mPath.moveTo(points.get(i).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, points.get(i).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2);
                                }else {
                                    laceLayout.getCurrentLine().lightPen.mPath.quadTo(points.get(i-1).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, 
                                            points.get(i-1).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, 
                                    (points.get(i-1).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2+points.get(i).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2)/2, 
                                    (points.get(i-1).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2+points.get(i).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2)/2);
                                }
                            }
                        }
                            laceLayout.initExtraViews(mPointList);
                            laceLayout.postInvalidate();
                    }
                    
                }else {
                    if (Math.abs(lastPx - point.getX()) > laceLayout.getSize() || Math.abs(lastPy - point.getY()) > laceLayout.getSize()) {
                        this.points.add(point);
                        mPointList.add(point);
                        laceLayout.initExtraViews(mPointList);
                    laceLayout.postInvalidate();
                    }
                }
            }
                break;
            }
        }
    }

    /**
     * Sorts the caller's list in place and returns its first element. The list must not be empty.
     * Callers pass fresh copies, so the order of the stroke points is untouched.
     */
    public float getMinValue(List<Float> list){
        Collections.sort(list);
        return list.get(0);
    }

    /**
     * 初始化键盘监听事件
     */
    private void initKeyboardListener() {
        mRootLayout.setOnClickListener(this);
        mRootLayout.setSoftKeyBoardListener(new AdjustSizeLinearRelativeLayout.SoftkeyBoardListener() {
            
            @Override
            public void keyBoardVisable(int height) {
                // The bottom text layout is hidden 300 ms after the keyboard reports it is
                // visible. The Handler posts to the looper of the thread that runs this callback.
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        mBottomTextLayout.setVisibility(View.GONE);
                    }
                }, 300);
            }
            
            @Override
            public void keyBoardInvisable(int height) {
            }
        });
    }

    /**
     * 绘制页面布局
     */
    private void drawUI() {
        // 图片生成图片控件
        initRootView();

        //图片不为空
        if (CollectionUtils.isNotEmpty(mPicList)) {
            // With pictures supplied, the JSON content is not parsed here.
            compressPics();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(mContent);

                JSONArray dataArray = JsonUtils.getJSONArray(jsonObject, "data", null);

                if (dataArray != null) {
                    for(int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        String type = JsonUtils.getString(dataObject, "type", "");
                        if ("text".equals(type)) {
                            String fontType = JsonUtils.getString(dataObject, "fontType", "");
                            // A font counts as available when PPS_SD_DOWNLOAD + fontType + ".ttf"
                            // exists. For example, fontType "A" is looked up as "A.ttf".
                            File file = new File(Constants.PPS_SD_DOWNLOAD + fontType + ".ttf");
                            if (file.exists()) {
                                //本地文件已存在，支持显示
                            } else {
                                //判断是否下载过了，如果是默认字体，就完事了
                                if (!getString(R.string.default_font).equals(fontType)) {
                                    mPuzzleFontList.add(Constants.LEKU_REFERER + fontType + ".ttf");
                                    mPuzzleFontNameList.add(fontType + ".ttf");
                                }
                            }
                        }
                    }
                }
                
                JSONArray laceArray = JsonUtils.getJSONArray(jsonObject, "laces", null);
                if (laceArray != null) {
                    for(int i = 0; i < laceArray.length(); i++) {
                        JSONObject laceObject = laceArray.getJSONObject(i);
                        // The value may be null. It is still queued when Utils.hasDownload reports
                        // it missing.
                        String download = JsonUtils.getString(laceObject, "download", null);
                        boolean hasDownload = Utils.hasDownload(download);
                        if (!hasDownload) {
                            mDownloadPaintList.add(download);
                        }
                    }
                }
                
                // Message 1 is sent before any font or lace download begins.
                mHandler.sendEmptyMessage(1);
                downFonts();
                downloadPaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //依次下载未下载的花边
    private int mDownPaintIndex;
    /**
     * Lace packs are downloaded one at a time. The index advances on success or error, so one
     * failure does not stop the rest. Message 8 is sent when the list is empty, when the index
     * passes the end, or when an empty URL is reached. An empty URL ends the sequence without
     * fetching later entries.
     */
    private void downloadPaints() {
        if (CollectionUtils.isEmpty(mDownloadPaintList)) {
            mHandler.sendEmptyMessage(8);
        } else {
            if (mDownPaintIndex < mDownloadPaintList.size()) {
                String url = mDownloadPaintList.get(mDownPaintIndex);

                if (TextUtils.isEmpty(url)) {
                    mHandler.sendEmptyMessage(8);
                } else {
                    DownLoaderTask task = new DownLoaderTask(url, this ,true);
                    task.setOnDownloadCompleteListener(new DownLoaderTask.OnDownloadCompleteListener() {
                        @Override
                        public void onComplete() {
                            mDownPaintIndex++;
                            downloadPaints();
                        }

                        @Override
                        public void onError() {
                            mDownPaintIndex++;
                            downloadPaints();
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void setMaxProgress(int max) {

                        }

                        @Override
                        public void setProgress(int progress) {

                        }
                    });
                    // Each task runs on its own single-thread executor, and the next task starts
                    // from the completion callback.
                    task.executeOnExecutor(Executors.newSingleThreadExecutor());
                }
            } else {
                mHandler.sendEmptyMessage(8);
            }
        }


    }

    /**
     * The current text view keeps its colour, size, font, shadow and bold style. Only the text is
     * replaced, and empty input shows a placeholder prompt.
     */
    private void changeText(CharSequence s) {
        if (mCurrentView != null) {
            if (mCurrentView instanceof CustomDragTextView) {
                int textcolor = ((CustomDragTextView) mCurrentView).getFontColor();
                int textsize = ((CustomDragTextView) mCurrentView).getFontSize();
                String textfont = ((CustomDragTextView) mCurrentView).getFontType();
                int shadowcolor = ((CustomDragTextView) mCurrentView).getShadowColor();
                boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
                if (mCurrentView instanceof CustomDragTextView) {
                    String showStr = s.toString();
                    if (TextUtils.isEmpty(showStr)) {
                        showStr = "请输入文字";
                    }
                    ((CustomDragTextView) mCurrentView).setText(showStr, textsize, textcolor, textfont, shadowcolor, isBold);
                }
            }
        }
    }

    
    /**
     * Not null only between the start and the end of a seek bar drag, and only if the icon loaded.
     */
    LacePreview lacePreview = null;

}
