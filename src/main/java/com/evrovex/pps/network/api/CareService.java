/*
 * Retrofit declarations for follow and dynamic-feed endpoints, all form-encoded POSTs whose fields
 * come from a caller-built map. The three write actions (care, praise, publish) are typed as
 * EmptyEntity, so callers get back only what that type holds. RetrofitHelper sends this service to
 * the picture host despite its "community/" paths.
 */
package com.evrovex.pps.network.api;

import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.network.entity.AllThemeListEntity;
import com.evrovex.pps.network.entity.CareListEntity;
import com.evrovex.pps.network.entity.LobbyCareEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CareService {

    @FormUrlEncoded
    @POST("community/care_dynamic.do")
    Observable<LobbyCareEntity> trendsList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/care_theme.do")
    Observable<CareListEntity> getCareList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/theme_list.do")
    Observable<AllThemeListEntity> getThemeList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/care_add.do")
    Observable<EmptyEntity> care(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/praise_dynamic.do")
    Observable<EmptyEntity> trendsPraise(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/add_dynamic.do")
    Observable<EmptyEntity> publishTrends(@FieldMap Map<String, String> map);
}
