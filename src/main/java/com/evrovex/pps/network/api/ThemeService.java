/*
 * Retrofit declarations for themes and albums on the picture host. Each is a form-encoded POST
 * with named fields, and ints are sent as decimal text.
 */
package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.AlbumDetailEntity;
import com.evrovex.pps.network.entity.AlbumListEntity;
import com.evrovex.pps.network.entity.ThemeDetailEntity;
import com.evrovex.pps.network.entity.ThemeListEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ThemeService {

    @FormUrlEncoded
    @POST("res/album/details.do")
    Observable<ThemeDetailEntity> getThemeDetail(@Field("thid") String thid);

    /**
     * The only path here under "res/pic/"; the others sit directly under "res/album/".
     */
    @FormUrlEncoded
    @POST("res/pic/album/themlist.do")
    Observable<AlbumListEntity> getAlbumList(@Field("alid") String alid);

    @FormUrlEncoded
    @POST("res/album/res_list.do")
    Observable<ThemeListEntity> getThemeList(@Field("thid") String thid, @Field("page") int page, @Field("count") int count);

    /**
     * Pages through album history, filtered by the "atype" string.
     */
    @FormUrlEncoded
    @POST("res/album/his_list.do")
    Observable<AlbumDetailEntity> getAlbumDetail(@Field("page") int page, @Field("count") int count, @Field("atype") String atype);
}
