// Stand-in for LoggingInterceptor (com.ihsanbal.logging): logs each request's method and URL and its
// response's code and time (Level.BASIC) through okhttp's Platform logger.
package com.ihsanbal.logging;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;

public class LoggingInterceptor implements Interceptor {

    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        log(builder.requestTag, request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        log(builder.responseTag, response.code() + " " + request.url()
                + " (" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)");
        return response;
    }

    private void log(String tag, String message) {
        Platform.get().log(tag + ": " + message, builder.type, null);
    }

    public static class Builder {
        private int type;
        private String requestTag;
        private String responseTag;

        /**
         * The level is ignored here, so every call logs method, URL, code and time, whereas the
         * library's level decides how much is logged.
         */
        public Builder setLevel(Level level) {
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
