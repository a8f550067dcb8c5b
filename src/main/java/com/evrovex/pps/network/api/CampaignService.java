/*
 * Retrofit declarations for the community host's theme and campaign endpoints. Each method returns
 * an RxJava 1 Observable that sends the POST on subscription. Form-encoded methods send their
 * @Field values, or every entry of a @FieldMap, as the request body, with map keys used as field
 * names. The few methods without parameters have no @FormUrlEncoded, because Retrofit rejects a
 * form-encoded method that has no fields.
 */
package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.CampaignDetailEntity;
import com.evrovex.pps.network.entity.CampaignListEntity;
import com.evrovex.pps.network.entity.CampaignMouldEntity;
import com.evrovex.pps.network.entity.CampaignStatisticsEntity;
import com.evrovex.pps.network.entity.CampaignVoteEntity;
import com.evrovex.pps.network.entity.HotThemeCateEntity;
import com.evrovex.pps.network.entity.HotThemeListEntity;
import com.evrovex.pps.network.entity.JoinCampaignEntity;
import com.evrovex.pps.network.entity.MouldEntity;
import com.evrovex.pps.network.entity.MouldRecomEntity;
import com.evrovex.pps.network.entity.PastIncludeEntity;
import com.evrovex.pps.network.entity.ThemeDetailNewEntity;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CampaignService {

    @FormUrlEncoded
    @POST("community/theme_pic.do")
    Observable<HotThemeListEntity> getHotThemeList(@FieldMap Map<String, String> map);

    /**
     * Takes no parameters, so it sends a POST with no form fields.
     */
    @POST("community/hot_theme.do")
    Observable<HotThemeCateEntity> getHotThemeTab();

    /**
     * The leading slash resolves from the host root. The community base URL is itself a root, so
     * the result matches the relative paths used elsewhere.
     */
    @FormUrlEncoded
    @POST("/community/theme_detail.do")
    Observable<ThemeDetailNewEntity> getThemeDetail(@Field("themeid") String themeId);

    @FormUrlEncoded
    @POST("community/mould_recom.do")
    Observable<MouldRecomEntity> postMould(@Field("mid") String mid);

    @FormUrlEncoded
    @POST("/community/vote.do")
    Observable<CampaignVoteEntity> campaignVote(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/recom_list.do")
    Observable<PastIncludeEntity> getPastIncludeList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/community/dynamic_list.do")
    Observable<ThemeDynamicEntity> getThemeDynamicList(@FieldMap Map<String, String> map);

    @POST("/community/module_list.do")
    Observable<MouldEntity> getMouldList();

    /**
     * Sends the ints as decimal text, for example page=1&count=20.
     */
    @FormUrlEncoded
    @POST("community/camp_list.do")
    Observable<CampaignListEntity> getCampaignList(@Field("page") int page, @Field("count") int count);

    @FormUrlEncoded
    @POST("community/camp_detail.do")
    Observable<CampaignDetailEntity> getCampaignDetail(@FieldMap Map<String, String> map);

    /**
     * Posts one campaign id to a statistics endpoint; the returned entity carries the server's
     * answer.
     */
    @FormUrlEncoded
    @POST("/community/statis_campclick.do")
    Observable<CampaignStatisticsEntity> campaignStatics(@Field("campid") String campid);

    @FormUrlEncoded
    @POST("community/camp_mould_list.do")
    Observable<CampaignMouldEntity> getCampaignMouldList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/camp_join.do")
    Observable<JoinCampaignEntity> joinCampaign(@FieldMap Map<String, String> map);
}
