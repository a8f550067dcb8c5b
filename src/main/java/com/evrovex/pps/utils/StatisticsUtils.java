/*
 * Sends a one-way report for a campaign id on an IO thread. Both the response and any error are
 * discarded, so callers get no result and failures go unnoticed.
 */
package com.evrovex.pps.utils;

import com.evrovex.pps.network.RetrofitHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StatisticsUtils {

    public static void campaignStatistics(String campid) {
        RetrofitHelper.getCampaignApi()
                .campaignStatics(campid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaignStatisticsEntity -> {

                }, throwable -> {

                });
    }
}
