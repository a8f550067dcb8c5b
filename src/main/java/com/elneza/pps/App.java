/*
 * Application subclass that, on process start, runs UmengUtils share and push setup, then Global,
 * PPSModule and the ad manager holder, in that order.
 */
package com.elneza.pps;

import android.support.multidex.MultiDexApplication;

import com.evrovex.library.common.Global;
import com.evrovex.pps.PPSModule;
import com.elneza.pps.TTAD.TTAdManagerHolder;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // 友盟初始化
        UmengUtils.initShare(this);
        UmengUtils.initPush(this);

        //初始化全局组件
        Global.init(getApplicationContext());
        //初始化PPS模块
        PPSModule.init(this);
        //初始化穿山甲广告
        TTAdManagerHolder.init(this);
    }
}
