/*
 * Shows a notice from a NoticeBean as a modal image dialog. showImg fills the picture, isClose
 * decides whether a close button appears, and a tap on the picture runs clickEvent with clickType
 * and clickUrl before dismissing. Back and outside touches are turned off, so the picture and the
 * close button are the only ways out.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.WebViewActivity;
import com.evrovex.pps.network.entity.NoticeEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.WebViewDownloadService;

/**
 *
 * 首页通知弹窗
 */
public class HomeNoticeDialog {

    /**
     * 显示通知弹窗，点击图片按 clickType 处理后关闭
     */
    public static void  show(final Activity mActivity, final NoticeEntity.NoticeBean noticeEntity) {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_home_notice, null, false);
        ImageView notice_bg = (ImageView) dialogView.findViewById(R.id.notice_bg);
        ImageView notice_close =  (ImageView)dialogView.findViewById(R.id.notice_close);
        ImageUtils.show16p9(mActivity, notice_bg, noticeEntity.showImg);
        if (noticeEntity.isClose == 0) {//为0的时候是不需要关闭按钮
            notice_close.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(dialogView);
        final AlertDialog mDialog = builder.create();
        notice_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs first, then the dialog closes for every clickType, including the
                // types clickEvent ignores.
                clickEvent(mActivity, noticeEntity);
                mDialog.dismiss();
            }
        });
        
        notice_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Neither back nor an outside touch closes the dialog, so when isClose is 0 only a tap on
        // the picture does.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0)); //解除对话框的水平边距
        
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        mDialog.show();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is set after show() to 80% of the display width, for example 864 px on a 1080
        // px display; the height follows the content.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }
    
    /***
     * 1:下载并安装apk,3：内置webview浏览器打开,4:浏览器打开,5:跳转到应用商店,其他不处理
     */
	private static void clickEvent(Activity mActivity, NoticeEntity.NoticeBean noticeEntity) {
		switch (noticeEntity.clickType) {
		case 1:
        	// The URL is handed to WebViewDownloadService under the key "url"; the service is
        	// started, not bound.
        	Intent service=new Intent(mActivity, WebViewDownloadService.class);
        	service.putExtra("url",noticeEntity.clickUrl);
        	mActivity.startService(service);
        	break;
        case 3:
        	//内置webview浏览器打开
        	WebViewActivity.launch(mActivity, noticeEntity.clickUrl);
        	break;
        case 4:
        	Utils.gotoInternalBrowser(mActivity, noticeEntity.clickUrl);
        	break;
        case 5:
        	//跳转到应用商店
        	Utils.jumpToMarket(mActivity, noticeEntity.clickUrl);
        	break;

		// Type 2 and any other value end here and do nothing.
		default:
			break;
		}
	}
}
