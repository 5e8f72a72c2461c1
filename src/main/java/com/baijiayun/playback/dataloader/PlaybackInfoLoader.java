/*
 * Fetches playback metadata from the web API and turns each request into a cold RxJava Observable.
 * Each public getter defers to a private loader that posts a form-encoded request synchronously on
 * the subscribing thread, tagged with this object so cancel() can abort them together, and maps
 * the outcome to onNext or an LPError through LPRxUtils.onError. Constructing a loader rebuilds
 * the static HostConfig.HOSTS_WEB from the SDK's custom settings, and each URL builder indexes
 * that array by the SDK deploy type. downloadSignalFiles saves the signal files named in room data
 * to disk and records each local path on the signal entries.
 */
package com.baijiayun.playback.dataloader;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.HostConfig;
import com.baijiayun.download.RequestManagerProvider;
import com.baijiayun.log.BJFileLog;
import com.baijiayun.playback.bean.Data;
import com.baijiayun.playback.bean.ExpressionBean;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.VideoData;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.internal.Util;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

 public class PlaybackInfoLoader {
    /**
     * Shared request manager; calls are tagged with this loader so cancel() finds them.
     */
    private BJNetRequestManager requestManager;
    private String userAgent;
    /**
     * Sent as is_download with room data requests; zero unless setDownloadFlag is called.
     */
    private int downloadFlag;

    /**
     * Each new loader reruns initHostConfig, and since HOSTS_WEB is static, SDK settings changed
     * in between take effect for later requests of older loaders too.
     */
    public PlaybackInfoLoader() {
        requestManager = RequestManagerProvider.getRequestManager();
        initHostConfig();
    }

    /**
     * this() runs first, so host setup happens before the user agent is stored.
     */
    public PlaybackInfoLoader(String userAgent) {
        this();
        this.userAgent = userAgent;
    }

    /**
     * Shared error, code -1 with a message asking to check the network connection, used for a null
     * response and for timeouts or unknown hosts.
     */
    private LPError timeoutError = new LPError(-1, "连接超时,请检查网络连接");
    private String buildExpressionUrl() {
        // initHostConfig always leaves three entries in HOSTS_WEB, so the deploy type must be 0, 1
        // or 2.
        int deployType = BJYPlayerSDK.DEPLOY_TYPE.getType();
        return HostConfig.HOSTS_WEB[deployType].concat("/appapi/playback/getExpressionInfo");
    }

    /**
     * Version 3 room data uses the getPlayInfo path, while plain video info uses getPlayUrl.
     */
    private String buildPlayUrl(boolean isVer3) {
        int deployType = BJYPlayerSDK.DEPLOY_TYPE.getType();
        if (isVer3) {
            return HostConfig.HOSTS_WEB[deployType].concat("/appapi/playback/getPlayInfo");
        } else {
            return HostConfig.HOSTS_WEB[deployType].concat("/vod/video/getPlayUrl");
        }
    }

    private static void initHostConfig() {
        String customEnvironmentSuffix;
        String customDomain = "videocloud.example";//default domain
        if (TextUtils.isEmpty(BJYPlayerSDK.customEnvironmentSuffix)) {
            // An empty custom suffix falls back to the built-in default domain.
            customEnvironmentSuffix = customDomain;
        } else {
            customEnvironmentSuffix = BJYPlayerSDK.customEnvironmentSuffix;
        }
        if (!TextUtils.isEmpty(BJYPlayerSDK.CUSTOM_DOMAIN))//customDomain
        {
            if ("at".equals(BJYPlayerSDK.customEnvironmentInfix))
                HostConfig.HOSTS_WEB = new String[]{"https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".test-").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".beta-").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix)};
            else
                HostConfig.HOSTS_WEB = new String[]{"https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(customEnvironmentSuffix)};
        } else {
            String testPrefix;
            if ("www".equals(BJYPlayerSDK.customAPIPrefix)) {
                testPrefix = "test-";
                HostConfig.HOSTS_WEB = new String[]{"https://".concat(testPrefix).concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix),
                        "https://".concat("beta-").concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix)};
            } else {
                HostConfig.HOSTS_WEB = new String[]{"https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(customEnvironmentSuffix)};
            }
        }
        // A loopback suffix (a server on this machine) is spoken to as it is, without TLS.
        if (customEnvironmentSuffix.startsWith("127.") || customEnvironmentSuffix.startsWith("localhost:")) {
            String host = "http://".concat(customEnvironmentSuffix);
            HostConfig.HOSTS_WEB = new String[]{host, host, host};
        }
    }

    /**
     * Affects only room data requests made after the call.
     */
    public void setDownloadFlag(int flag) {
        this.downloadFlag = flag;
    }

    /**
     * Nothing is sent until subscription, and each subscriber triggers its own request.
     */
    public Observable<ExpressionBean> getExpression(final String classId) {
        return Observable.create(new ObservableOnSubscribe<ExpressionBean>() {
            @Override
            public void subscribe(ObservableEmitter<ExpressionBean> e) throws Exception {
                loadExpression(classId, e);
            }
        });
    }

    /**
     * Aborts in-flight calls of every request kind made by this loader, since all of them execute
     * with this as the tag.
     */
    public void cancel() {
        requestManager.cancelCalls(this);
    }

    /**
     * Emits the parsed ExpressionBean for a successful non-empty body; a successful empty body
     * emits nothing. Only IOException becomes an LPError with code -4; other exceptions propagate
     * out of subscribe.
     */
    private void loadExpression(String classId, ObservableEmitter<ExpressionBean> emitter) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("class_id", classId);
        BJRequestBody body = BJRequestBody.createWithFormEncode(params);
        Map<String, String> headers = new HashMap<>();
        // A missing user agent is sent as an empty header rather than left out.
        headers.put("User-Agent", getUserAgent() == null ? "" : PBUtils.encodeHeadInfo(getUserAgent()));
        BJNetCall call = requestManager.newPostCall(buildExpressionUrl(), body, headers);
        try {
            BJResponse response = call.executeSync(this);
            if (response == null) {
                LPRxUtils.onError(emitter, timeoutError);
                return;
            }
            if (response.isSuccessful()) {
                String responseStr = response.getResponseString();
                if (!TextUtils.isEmpty(responseStr)) {
                    emitter.onNext(PBJsonUtils.parseString(responseStr, ExpressionBean.class));
                }
                return;
            }
            LPRxUtils.onError(emitter, new LPError(response.code(), response.message()));
        } catch (IOException e) {
            e.printStackTrace();
            LPRxUtils.onError(emitter, new LPError(-4, e));
        }
    }


    public String getUserAgent() {
        return userAgent;
    }

    public Observable<PBRoomData> getRoomData(final String classId, final long sessionId, final String token) {
        return Observable.create(new ObservableOnSubscribe<PBRoomData>() {
            @Override
            public void subscribe(ObservableEmitter<PBRoomData> e) throws Exception {
                loadRoomData(classId, sessionId, token, e);
            }
        });
    }

    /**
     * Posts class, token and fixed options with ver 3 and emits data.roomData when the body code
     * is 0, otherwise an LPError with the server's code and message. A negative sessionId leaves
     * session_id out of the request.
     */
    private void loadRoomData(String classId, long sessionId, String token, ObservableEmitter<PBRoomData> emitter) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("class_id", classId);
        if (sessionId >= 0) {
            params.put("session_id", String.valueOf(sessionId));
        }
        params.put("token", token);
        params.put("type", String.valueOf(1));
        params.put("skip_verify", String.valueOf(1));
        params.put("ver", String.valueOf(3));
        params.put("use_encrypt", BJYPlayerSDK.IS_ENCRYPT ? "1" : "0");
        params.put("client_type", "android");
        params.put("is_download", String.valueOf(downloadFlag));
        params.put("supports_https", "1");

        BJRequestBody body = BJRequestBody.createWithFormEncode(params);
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getUserAgent() == null ? "" : PBUtils.encodeHeadInfo(getUserAgent()));
        BJNetCall call = requestManager.newPostCall(buildPlayUrl(true), body, headers);
        try {
            BJResponse response = call.executeSync(this);
            if (response == null) {
                LPRxUtils.onError(emitter, timeoutError);
                return;
            }
            if (response.isSuccessful()) {
                String responseStr = response.getResponseString();
                Data data = PBJsonUtils.parseString(responseStr, Data.class);
                if (data.code == 0) {
                    emitter.onNext(data.roomData);
                } else {
                    LPRxUtils.onError(emitter, new LPError(data.code, data.message));
                }
            } else {
                // A non-2xx status is reported with the HTTP code, whereas a 2xx with a nonzero
                // body code above is reported with that body code.
                LPRxUtils.onError(emitter, new LPError(response.code(), response.message()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Timeouts and unknown hosts share timeoutError so the user sees the connection
            // message; any other exception becomes code -4 wrapping the exception.
            if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                LPRxUtils.onError(emitter, timeoutError);
            } else {
                LPRxUtils.onError(emitter, new LPError(-4, e));
            }
        }
    }

    public Observable<VideoItem> getVideoInfo(final long id, final String token, final String accessToken) {
        return Observable.create(new ObservableOnSubscribe<VideoItem>() {
            @Override
            public void subscribe(ObservableEmitter<VideoItem> e) throws Exception {
                loadVideoInfo(id, token, accessToken, e);
            }
        });
    }

    /**
     * Requests video play info with ver 2 on the getPlayUrl path and emits data.data when the body
     * code is 0; access_key is sent only when accessToken is non-empty.
     */
    private void loadVideoInfo(long videoId, String token, String accessToken, ObservableEmitter<VideoItem> emitter) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("vid", String.valueOf(videoId));
        params.put("client_type", "android");
        params.put("token", token);
        params.put("ver", "2");
        params.put("use_encrypt", BJYPlayerSDK.IS_ENCRYPT ? "1" : "0");
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_key", accessToken);
        }
        params.put("supports_https", "1");

        Map<String, String> headers = new HashMap<>();
        // Unlike the other requests, this header is encoded with Utils instead of PBUtils.
        headers.put("User-Agent", getUserAgent() == null ? "" : Utils.encodeHeadInfo(getUserAgent()));

        BJRequestBody body = BJRequestBody.createWithFormEncode(params);
        BJNetCall call = requestManager.newPostCall(buildPlayUrl(false), body, headers);

        try {
            BJResponse response = call.executeSync(this);
            if (response == null) {
                LPRxUtils.onError(emitter, timeoutError);
                return;
            }
            if (response.isSuccessful()) {
                String responseStr = response.getResponseString();
                BJLog.d("PlayerInfoLoader", "load videoInfo response str=" + responseStr);
                VideoData data = PBJsonUtils.parseString(responseStr, VideoData.class);
                if (data.code == 0) {
                    emitter.onNext(data.data);
                } else {
                    BJLog.w("PlayerInfoLoader", "load videoInfo resp code is=" + data.code);
                    // For code 5300 the error message is taken from data.data.url instead of msg,
                    // so such a response must still carry a data object.
                    if (data.code == 5300) {
                        LPRxUtils.onError(emitter, new LPError(data.code, data.data.url));
                    } else {
                        LPRxUtils.onError(emitter, new LPError(data.code, data.msg));
                    }
                }
            } else {
                LPRxUtils.onError(emitter, new LPError(response.code(), response.message()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                LPRxUtils.onError(emitter, timeoutError);
            } else {
                LPRxUtils.onError(emitter, new LPError(-4, e));
            }
        }
    }


    /**
     * Subscribing downloads signal.all and then each chat file in order, and emits the local File
     * of signal.all once the loop finishes.
     */
    public Observable<File> downloadSignalFiles(final PBRoomData.PBSignal signal, final File dirFile) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                doDownloadSignalFiles(signal, dirFile, e);
            }
        });
    }

    private void doDownloadSignalFiles(PBRoomData.PBSignal signal, File destDir, ObservableEmitter<File> emitter) throws Exception {
        List<PBRoomData.FileUrl> list = new ArrayList<>();
        list.add(signal.all);
        if (signal.chat != null && signal.chat.length > 0) list.addAll(Arrays.asList(signal.chat));
        final int total = list.size();
        BJFileLog.d(PlaybackInfoLoader.class, "getDownloadSignalFileObservable 待下载信令数量：" + total);
        for (PBRoomData.FileUrl signalFile : list) {
            BJNetCall downloadCall = requestManager.newDownloadCall(signalFile.url, destDir, null);
            File localFile;
            // When destDir is a directory each file is named by the MD5 hex of its URL, so the
            // same URL always maps to the same local file; otherwise destDir itself is the target
            // path.
            if (destDir.isDirectory()) {
                localFile = new File(destDir, PBUtils.md5Hex(signalFile.url));
            } else {
                localFile = destDir;
            }
            // The local path is recorded on the entry before the download, so callers find it on
            // the signal object afterwards.
            signalFile.localFile = localFile;

            BufferedSink sink = null;
            BufferedSource source = null;
            try {
                final String url = signalFile.url;
                final String name = signalFile.name;
                BJFileLog.d(PlaybackInfoLoader.class, "当前下载URL：" + name + "," + url);
                BJResponse response = downloadCall.executeSync(this);
                // A null or unsuccessful response stops the whole batch: later files are not
                // attempted and onNext is never called.
                if (response == null) {
                    LPRxUtils.onError(emitter, timeoutError);
                    return;
                }
                if (!response.isSuccessful()) {
                    LPRxUtils.onError(emitter, new LPError(response.code(), response.message()));
                    return;
                }

                sink = Okio.buffer(Okio.sink(localFile));
                Buffer bufferedSink = sink.buffer();
                source = response.getResponse().body().source();
                // Reads up to 200 KiB at a time into the sink's buffer; emitCompleteSegments
                // writes full segments out as they fill, and closing the sink below flushes the
                // remainder.
                while (source.read(bufferedSink, 200 * 1024) != -1) {
                    sink.emitCompleteSegments();
                }
            } catch (IOException e) {
                LPRxUtils.onError(emitter, new LPError(-4, e));
            } finally {
                if (source != null) {
                    Util.closeQuietly(source);
                }
                if (sink != null) {
                    Util.closeQuietly(sink);
                }
            }
        }
        emitter.onNext(signal.all.localFile);
    }
}
