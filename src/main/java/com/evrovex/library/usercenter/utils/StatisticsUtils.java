/*
 * Sends behaviour reports to the server without waiting for them. Each overload fills in the
 * optional fields with null and calls the four-argument form.
 */
package com.evrovex.library.usercenter.utils;

import android.text.TextUtils;

import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 接口数据上报
 */
public class StatisticsUtils {

    /**
     * btype and bid are always put, even when null. ctx and wgt are sent only when non-empty, so a
     * call with null or "" leaves those keys out.
     */
    public static void report(String btype, String bId, String ctx, String wgt) {
        Map<String, String> map = new HashMap<>();
        map.put("btype", btype);
        map.put("bid", bId); // 行为id
        if (!TextUtils.isEmpty(ctx)) {
            map.put("ctx", ctx); // 关联id
        }
        if (!TextUtils.isEmpty(wgt)) {
            map.put("wgt", wgt); // 权重
        }

        // 结果和错误都忽略
        RetrofitHelper.getUserApi().behaviorStatistics(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((EmptyEntity entity) -> {
                }, throwable -> {
                });
    }

    public static void report(String btype, String bId, String ctx) {
        report(btype, bId, ctx, null);
    }

    public static void report(String btype, String bId) {
        report(btype, bId, null, null);
    }
}
