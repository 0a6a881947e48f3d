// Stand-in for LoggingInterceptor (com.ihsanbal.logging): logs each request and response at the
// chosen Level through okhttp's Platform logger.
package com.ihsanbal.logging;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;
import okio.Buffer;

public class LoggingInterceptor implements Interceptor {

    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = builder.level;
        if (level == Level.NONE) return chain.proceed(request);

        StringBuilder out = new StringBuilder(request.method()).append(' ').append(request.url());
        if (level != Level.BASIC) out.append('\n').append(request.headers());
        if (level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            out.append('\n').append(buffer.readUtf8());
        }
        log(builder.requestTag, out);

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        out = new StringBuilder().append(response.code()).append(' ').append(request.url())
                .append(" (").append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)).append("ms)");
        if (level != Level.BASIC) out.append('\n').append(response.headers());
        if (level == Level.BODY) out.append('\n').append(response.peekBody(1024 * 1024).string());
        log(builder.responseTag, out);
        return response;
    }

    private void log(String tag, CharSequence message) {
        Platform.get().log(tag + ": " + message, builder.type, null);
    }

    public static class Builder {
        private Level level = Level.BASIC;
        private int type = Platform.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** The okhttp Platform log level, e.g. Platform.INFO. */
        public Builder log(int type) {
            this.type = type;
            return this;
        }

        public Builder request(String tag) {
            requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
