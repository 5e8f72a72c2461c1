package com.baijiahulian.common.networkv2;

/**
 * 适用于 {@link HttpLoggingInterceptor} 的日志输出器
 */
final class LogcatLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String msg) {
        // Every message is written at priority 4 with no throwable.
        j.a.g.e_2.a().a(4, msg, null);
    }
}
