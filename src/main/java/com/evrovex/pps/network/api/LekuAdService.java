/*
 * Retrofit declaration for the notice endpoint, which posts a single form field named "s".
 */
package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.NoticeEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface LekuAdService {

    @FormUrlEncoded
    @POST("memcenter/notice.do")
    Observable<NoticeEntity> getNotice(@Field("s") String s);

}
