// Stand-in for Fast Android Networking's AndroidNetworking (not served by Maven Central): makes the
// request builders and holds what every request shares. The HTTP work is OkHttp's.
package com.androidnetworking;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.androidnetworking.common.ANRequest;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    // Shared with ANRequest: the client, the default executor, the bitmap cache and the requests
    // that have been sent and not yet finished.
    public static volatile OkHttpClient client = new OkHttpClient();
    public static volatile ExecutorService executor = Executors.newCachedThreadPool();
    public static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(64);
    public static final Set<ANRequest> requests = ConcurrentHashMap.newKeySet();

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
        if (executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public static ANRequest.GetRequestBuilder<?> get(String url) {
        return new ANRequest.GetRequestBuilder<>(url);
    }

    public static ANRequest.PostRequestBuilder<?> post(String url) {
        return new ANRequest.PostRequestBuilder<>(url);
    }

    public static ANRequest.MultiPartBuilder<?> upload(String url) {
        return new ANRequest.MultiPartBuilder<>(url);
    }

    /**
     * Cancels the queued and running requests with this tag. They end in their error listener.
     */
    public static void cancel(Object tag) {
        for (ANRequest request : requests) {
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    /**
     * Does the same as cancel here, since this stub has no percentage threshold. The library's
     * forceCancel also cancels requests that have passed their threshold for cancelling.
     */
    public static void forceCancel(Object tag) {
        cancel(tag);
    }

    public static void evictAllBitmap() {
        bitmapCache.evictAll();
    }

    /**
     * Stops the threads. Requests sent later end in their error listener.
     */
    public static void shutDown() {
        executor.shutdownNow();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
    }
}
