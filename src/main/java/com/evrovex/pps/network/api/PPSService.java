/*
 * Retrofit declarations for the picture host's resource catalog: upload token, backgrounds,
 * stickers, fonts, templates, albums, online config, laces and tapes. Category calls take no
 * parameters. List calls take page, count and a category id. Template upload and deletion change
 * the user's own works. Everything returns an RxJava 1 Observable that sends the request on
 * subscription. Retrofit turns int fields into decimal text and leaves out @Field or @Query values
 * that are null.
 */
package com.evrovex.pps.network.api;

import com.evrovex.library.common.network.entity.CommonEntity;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.BgListEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.FontUrlEntity;
import com.evrovex.pps.network.entity.HomeThemeListEntity;
import com.evrovex.pps.network.entity.KuaisuEntity;
import com.evrovex.pps.network.entity.LaceEntity;
import com.evrovex.pps.network.entity.OnlineConfigEntity;
import com.evrovex.pps.network.entity.QiniuTokenEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.evrovex.pps.network.entity.StickerListEntity;
import com.evrovex.pps.network.entity.TapeEntity;
import com.evrovex.pps.network.entity.TemplateCateEntity;
import com.evrovex.pps.network.entity.TemplateContentEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.network.entity.UploadTemplateEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface PPSService {

    @POST("res/token.do")
    Observable<QiniuTokenEntity> getQiniuToken();

    @POST("res/bg/cate.do")
    Observable<BgCateEntity> getBgCate();

    @POST("res/past/cate.do")
    Observable<StickerCateEntity> getStickerCate();

    @FormUrlEncoded
    @POST("res/past/list.do")
    Observable<StickerListEntity> getStickerList(@Field("page") int page, @Field("count") int count, @Field("cid") String cid);

    /**
     * Same paging as the other list calls, plus an extra "rt" field that only the background list
     * sends.
     */
    @FormUrlEncoded
    @POST("res/bg/list.do")
    Observable<BgListEntity> getBgList(@Field("page") int page, @Field("count") int count, @Field("cid") String cid, @Field("rt") String rt);

    @FormUrlEncoded
    @POST("res/font/list.do")
    Observable<FontListEntity> getFontList(@Field("page") int page, @Field("count") int count, @Field("cid") String cid);

    @FormUrlEncoded
    @POST("res/font/load.do")
    Observable<FontUrlEntity> getFontUrl(@Field("fid") String fid);

    @POST("res/mould/cate.do")
    Observable<TemplateCateEntity> getTemplateCate();

    @FormUrlEncoded
    @POST("res/mould/list.do")
    Observable<TemplateListEntity> getTemplateList(@Field("page") int page, @Field("count") int count, @Field("cid") String cid);

    /**
     * Sends the int "ino" as its decimal text.
     */
    @FormUrlEncoded
    @POST("/res/mould/guest.do")
    Observable<KuaisuEntity> getKuaisuTemplete(@Field("ino") int ino);

    @FormUrlEncoded
    @POST("res/mould/det.do")
    Observable<TemplateContentEntity> getTemplateData(@Field("mid") String mid);

    /**
     * All seven values go as form fields. A null value, for example a template not in any set
     * (setid), is left out of the body rather than sent as the text "null".
     */
    @FormUrlEncoded
    @POST("res/mould/up.do")
    Observable<UploadTemplateEntity> uploadTemplate(@Field("name") String name, @Field("img") String img,
                                                    @Field("rate") String rate, @Field("data") String data,
                                                    @Field("cid") String cid, @Field("setid") String setid,
                                                    @Field("setattr") String setattr);

    /**
     * Same response type as getTemplateList, so the user's own works parse the same way as the
     * public template list.
     */
    @FormUrlEncoded
    @POST("res/mem/mould_list.do")
    Observable<TemplateListEntity> getUserList(@Field("page") int page, @Field("count") int count);

    @POST("res/album/hot_list.do")
    Observable<HomeThemeListEntity> getThemeList();

    /**
     * The response is the shared CommonEntity, not a type specific to this endpoint.
     */
    @FormUrlEncoded
    @POST("/res/mem/mould_del.do")
    Observable<CommonEntity> deleteWork(@Field("mid") String mid);

    @POST("res/kv.do")
    Observable<OnlineConfigEntity> getOnlineConfig();

    /**
     * Unlike the other list calls, page and count go in the URL query string and no form body is
     * sent. Because they are boxed Integers, passing null drops the parameter completely.
     */
    @POST("/res/lace/list.do")
    Observable<LaceEntity> getDiaryLace(@Query("page") Integer page, @Query("count") Integer count);

    @POST("/res/tape/list.do")
    Observable<TapeEntity> getDiaryTape(@Query("page") Integer page, @Query("count") Integer count);
}
