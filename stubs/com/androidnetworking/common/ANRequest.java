// Stand-in for Fast Android Networking's ANRequest and its builders (not served by Maven Central).
// A request is sent through OkHttp on an executor; its listener is called on the main thread.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    private final Builder<?> builder;
    private UploadProgressListener uploadProgressListener;
    private volatile boolean cancelled;
    private Call call;

    private ANRequest(Builder<?> builder) {
        this.builder = builder;
    }

    /**
     * The URL with the query parameters added, or the URL as given when there are none.
     */
    public String getUrl() {
        HttpUrl url = HttpUrl.parse(builder.url);
        if (url == null || builder.query.isEmpty()) {
            return builder.url;
        }
        HttpUrl.Builder withQuery = url.newBuilder();
        for (String[] parameter : builder.query) {
            withQuery.addQueryParameter(parameter[0], parameter[1]);
        }
        return withQuery.build().toString();
    }

    public Object getTag() {
        return builder.tag;
    }

    public Headers getHeaders() {
        return builder.headers.build();
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        send(body -> new String(body, StandardCharsets.UTF_8), listener::onResponse, listener::onError);
    }

    /**
     * The bitmap is decoded no larger than the builder's max width and height, and kept in the
     * bitmap cache, so the same URL at the same size is not fetched again until it is evicted.
     */
    public void getAsBitmap(final BitmapRequestListener listener) {
        final String key = getUrl() + " " + builder.maxWidth + "x" + builder.maxHeight;
        final Bitmap cached = AndroidNetworking.bitmapCache.get(key);
        if (cached != null) {
            post(() -> listener.onResponse(cached));
            return;
        }
        send(body -> {
            Bitmap bitmap = decode(body, builder.maxWidth, builder.maxHeight);
            if (bitmap != null) {
                AndroidNetworking.bitmapCache.put(key, bitmap);
            }
            return bitmap;
        }, listener::onResponse, listener::onError);
    }

    public void cancel() {
        cancelled = true;
        synchronized (this) {
            if (call != null) {
                call.cancel();
            }
        }
    }

    private interface Parser<R> {
        R parse(byte[] body) throws Exception;
    }

    private <R> void send(final Parser<R> parser, final Consumer<R> onResponse, final Consumer<ANError> onError) {
        AndroidNetworking.requests.add(this);
        Executor executor = builder.executor != null ? builder.executor : AndroidNetworking.executor;
        try {
            executor.execute(() -> run(parser, onResponse, onError));
        } catch (RuntimeException e) {
            AndroidNetworking.requests.remove(this);
            fail(new ANError(e.toString(), e), "connectionError", onError);
        }
    }

    private <R> void run(Parser<R> parser, Consumer<R> onResponse, Consumer<ANError> onError) {
        try {
            RequestBody body = builder.body();
            if (body != null && uploadProgressListener != null) {
                body = new ProgressBody(body, uploadProgressListener);
            }
            Request request = new Request.Builder().url(getUrl()).headers(getHeaders())
                    .method(body == null ? "GET" : "POST", body).build();
            synchronized (this) {
                if (cancelled) {
                    throw new IOException("Canceled");
                }
                call = AndroidNetworking.client.newCall(request);
            }
            try (Response response = call.execute()) {
                byte[] bytes = response.body().bytes();
                if (response.code() >= 400) {
                    fail(new ANError(response, new String(bytes, StandardCharsets.UTF_8)), "responseFromServerError", onError);
                    return;
                }
                final R result = parser.parse(bytes);
                if (result == null) {
                    fail(new ANError("the response could not be parsed", null), "parseError", onError);
                    return;
                }
                post(() -> {
                    if (cancelled) {
                        fail(new ANError("Canceled", null), "requestCancelledError", onError);
                    } else {
                        onResponse.accept(result);
                    }
                });
            }
        } catch (Exception e) {
            fail(new ANError(e.getMessage(), e), cancelled ? "requestCancelledError" : "connectionError", onError);
        } finally {
            AndroidNetworking.requests.remove(this);
        }
    }

    private static void fail(final ANError error, String detail, final Consumer<ANError> onError) {
        error.setErrorDetail(detail);
        post(() -> onError.accept(error));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth / (float) bitmap.getWidth());
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight / (float) bitmap.getHeight());
        }
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /**
     * Reports the bytes written so far and the total to the listener, on the main thread.
     */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long sent;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    sent += byteCount;
                    final long now = sent;
                    post(() -> listener.onProgress(now, total));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        final String url;
        final List<String[]> query = new ArrayList<>();
        final Headers.Builder headers = new Headers.Builder();
        Object tag;
        Executor executor;
        int maxWidth;
        int maxHeight;

        Builder(String url) {
            this.url = url;
        }

        public T setTag(Object tag) {
            this.tag = tag;
            return (T) this;
        }

        /**
         * The priority is ignored in this stub, whereas the library's builders store it and its
         * executor orders queued requests by it.
         */
        public T setPriority(Priority priority) {
            return (T) this;
        }

        public T addHeaders(String key, String value) {
            headers.add(key, value);
            return (T) this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }

        /**
         * The body to send, or null for a GET.
         */
        abstract RequestBody body();
    }

    @SuppressWarnings("unchecked")
    public static class GetRequestBuilder<T extends GetRequestBuilder<T>> extends Builder<T> {
        public GetRequestBuilder(String url) {
            super(url);
        }

        public T addQueryParameter(String key, String value) {
            query.add(new String[]{key, value});
            return (T) this;
        }

        public T setBitmapMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return (T) this;
        }

        public T setBitmapMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return (T) this;
        }

        @Override
        RequestBody body() {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static class PostRequestBuilder<T extends PostRequestBuilder<T>> extends Builder<T> {
        private final FormBody.Builder form = new FormBody.Builder();
        private JSONObject json;

        public PostRequestBuilder(String url) {
            super(url);
        }

        public T addBodyParameter(String key, String value) {
            form.add(key, value);
            return (T) this;
        }

        public T addJSONObjectBody(JSONObject jsonObject) {
            json = jsonObject;
            return (T) this;
        }

        @Override
        RequestBody body() {
            if (json != null) {
                return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            }
            return form.build();
        }
    }

    @SuppressWarnings("unchecked")
    public static class MultiPartBuilder<T extends MultiPartBuilder<T>> extends Builder<T> {
        private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);

        public MultiPartBuilder(String url) {
            super(url);
        }

        public T addMultipartParameter(String key, String value) {
            multipart.addFormDataPart(key, value);
            return (T) this;
        }

        public T addMultipartFile(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            multipart.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            return (T) this;
        }

        public T setExecutor(Executor executor) {
            this.executor = executor;
            return (T) this;
        }

        @Override
        RequestBody body() {
            return multipart.build();
        }
    }
}
