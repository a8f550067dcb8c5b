/*
 * Retrofit declarations for template sets ("mouldset"): list, detail, add, modify, remove and
 * transfer, each a form-encoded POST built from a caller's map. UserCenterSpecialFragment calls
 * getSpecialList with the map key "queryuser" set to the user id. The write calls return
 * EmptyEntity.
 */
package com.evrovex.pps.network.api;

import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.network.entity.SpecialEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface SpecialService {

    @FormUrlEncoded
    @POST("res/mouldset/list.do")
    Observable<SpecialEntity> getSpecialList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("res/mouldset/mould.do")
    Observable<SpecialDetailEntity> getSpecialDetailList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("res/mouldset/add.do")
    Observable<EmptyEntity> addSpecial(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("res/mouldset/modify.do")
    Observable<EmptyEntity> editSpecial(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("res/mouldset/remove.do")
    Observable<EmptyEntity> deleteSpecial(@FieldMap Map<String, String> map);

    /**
     * Transfer is a separate endpoint from modify, but it takes the same kind of free-form field
     * map.
     */
    @FormUrlEncoded
    @POST("res/mouldset/trans.do")
    Observable<EmptyEntity> shiftSpecial(@FieldMap Map<String, String> map);
}
