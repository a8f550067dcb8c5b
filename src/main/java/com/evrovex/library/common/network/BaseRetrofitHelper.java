/*
 * Creates Retrofit API implementations. Each call builds a fresh Retrofit for its base URL, with
 * Gson parsing and RxJava call adapters, over the one static OkHttpClient.
 */
package com.evrovex.library.common.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services answering Gson-parsed entities as RxJava Observables, all over one
 * OkHttpClient.
 */
public class BaseRetrofitHelper {
    private static final OkHttpClient sClient = new OkHttpClient();

    public static <T> T createApi(Class<T> clazz, String baseUrl) {
        // Retrofit requires baseUrl to end with "/" and throws IllegalArgumentException otherwise.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(sClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(clazz);
    }
}
