/*
 * Routes each HTTP logging interceptor message to the OkHttp platform logger at INFO level, with
 * no throwable attached.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 适用于 {@link HttpLoggingInterceptor} 的日志输出器
 */
final class LogcatLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String msg) {
        Platform.get().log(Platform.INFO, msg, null);
    }
}
