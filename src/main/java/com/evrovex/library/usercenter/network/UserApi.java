/*
 * Retrofit declarations for the user-center endpoints. Each returns an RxJava Observable that
 * performs the POST when subscribed. The interface fixes only paths and response types; the field
 * keys are whatever the caller puts in the map.
 */
package com.evrovex.library.usercenter.network;

import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.network.entity.QueryUserEntity;
import com.evrovex.pps.network.entity.QiniuTokenEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The user server (Constants.USER_BASE_URL). Every call posts its map as form fields.
 */
public interface UserApi {

    @FormUrlEncoded
    @POST("memcenter/third_login.do")
    Observable<LoginEntity> thirdLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("memcenter/query_user.do")
    Observable<QueryUserEntity> queryUser(@FieldMap Map<String, String> map);

    /**
     * All the edit calls answer with EmptyEntity, so callers see only the server's status fields.
     */
    @FormUrlEncoded
    @POST("memcenter/edit_name.do")
    Observable<EmptyEntity> editUserName(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("memcenter/edit_sign.do")
    Observable<EmptyEntity> editUserSign(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("memcenter/edit_sex.do")
    Observable<EmptyEntity> editUserSex(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("memcenter/edit_img.do")
    Observable<EmptyEntity> editUserHeadImg(@FieldMap Map<String, String> map);

    @POST("memcenter/token.do")
    Observable<QiniuTokenEntity> getQiniuToken();

    @FormUrlEncoded
    @POST("memcenter/behavior.do")
    Observable<EmptyEntity> behaviorStatistics(@FieldMap Map<String, String> map);
}
