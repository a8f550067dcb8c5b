/*
 * Retrofit declarations for search: a parameterless hot-list request, and a form-encoded request
 * that sends the keyword as field "wd".
 */
package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.SearchHotListEntity;
import com.evrovex.pps.network.entity.SearchResultEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface SearchService {

    @POST("res/search/hot_list.do")
    Observable<SearchHotListEntity> getSearchHotList();

    @FormUrlEncoded
    @POST("res/search/mould_list.do")
    Observable<SearchResultEntity> getSearchList(@Field("wd") String wd);
}
