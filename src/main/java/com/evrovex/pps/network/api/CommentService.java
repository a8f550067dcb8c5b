/*
 * Retrofit declarations for listing and adding comments. Both send a caller-built field map as a
 * form body and return an Observable that posts when subscribed.
 */
package com.evrovex.pps.network.api;

import com.evrovex.pps.network.entity.AddCommentEntity;
import com.evrovex.pps.network.entity.CommentEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CommentService {

    @FormUrlEncoded
    @POST("community/comm_list.do")
    Observable<CommentEntity> commentList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("community/add_comm.do")
    Observable<AddCommentEntity> addComment(@FieldMap Map<String, String> map);
}
