/*
 * Bridges Fresco's image pipeline to an OkHttp client. Fresco creates a plain FetchState per
 * request, and fetch builds a GET for its URI and enqueues it asynchronously. A cancellation
 * callback on the producer context cancels the call, and OkHttp's failure path then reports a
 * cancellation instead of an error. A successful response hands Fresco the body stream and its
 * declared length. Non-2xx codes become IOException failures.
 */
package com.evrovex.library.common.utils.fresco;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fresco network fetcher that downloads images with OkHttp. Cancelling the Fresco request cancels
 * the HTTP call.
 */
public class OkHttpNetworkFetcher extends BaseNetworkFetcher<FetchState> {
    private final OkHttpClient mOkHttpClient;

    public OkHttpNetworkFetcher(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(FetchState fetchState, final Callback callback) {
        final Call call = mOkHttpClient.newCall(new Request.Builder().url(fetchState.getUri().toString()).get().build());
        // Registered before enqueue, so a cancellation requested at any later point reaches this
        // call.
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                call.cancel();
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful()) {
                        callback.onFailure(new IOException("Unexpected HTTP code " + response.code()));
                        return;
                    }
                    long length = body.contentLength();
                    // OkHttp reports -1 for an unknown length, which is passed to Fresco as 0.
                    callback.onResponse(body.byteStream(), length < 0 ? 0 : (int) length);
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // The body is closed on every path, including the early return for a non-2xx
                    // code.
                    body.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancel from onCancellationRequested arrives here as an IOException. isCanceled
                // routes it to onCancellation rather than onFailure.
                if (call.isCanceled()) {
                    callback.onCancellation();
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }
}
