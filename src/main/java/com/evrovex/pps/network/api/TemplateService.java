/*
 * Retrofit declarations for the community template library. One call lists templates, and the
 * other sends a praise and returns EmptyEntity. Both post a caller-built field map.
 */
package com.evrovex.pps.network.api;

import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.network.entity.TemplateLibraryEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface TemplateService {

    @FormUrlEncoded
    @POST("community/mould_list.do")
    Observable<TemplateLibraryEntity> templateLibList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/praise_mould.do")
    Observable<EmptyEntity> praise(@FieldMap Map<String, String> map);
}
