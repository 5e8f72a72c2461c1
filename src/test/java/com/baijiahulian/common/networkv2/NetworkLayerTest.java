/*
 * Drives the request manager against an OkHttp MockWebServer that each test starts fresh. It
 * checks a form POST with a header, a download whose progress reaches the full size, and a JSON
 * upload whose progress and result go to one asynchronous callback. It also checks cookies kept in
 * a folder, so that a second manager built on that folder still sends them. setUp builds the
 * manager on a new temporary cookies folder, and tearDown shuts the server down.
 */
package com.baijiahulian.common.networkv2;

import static org.junit.Assert.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private BJNetRequestManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        // TemporaryFolder gives each test its own root, so no cookie saved by an earlier test is
        // found here.
        manager = new BJNetRequestManager(new BJNetworkClient(folder.newFolder("cookies")));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void postsFormAndReturnsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        Map<String, String> params = new HashMap<>();
        params.put("room_id", "1001");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client", "test");

        BJResponse response = manager.newPostCall(server.url("/play").toString(), BJRequestBody.createWithFormEncode(params), headers).executeSync(this);

        assertTrue(response.isSuccessful());
        assertEquals("{\"code\":0}", response.getResponseString());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // A single map entry is form-encoded as exactly room_id=1001, with no separator to check.
        assertEquals("room_id=1001", request.getBody().readUtf8());
        assertEquals("test", request.getHeader("X-Client"));
    }

    @Test
    public void downloadReportsProgressToTheEnd() throws Exception {
        // 300 KiB of zero bytes is more than one 64 KiB read, so progress must be reported more
        // than once.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[300 * 1024])));
        List<long[]> progress = new ArrayList<>();
        BJDownloadCallback callback = (done, total) -> progress.add(new long[]{done, total});

        BJResponse response = manager.newDownloadCall(server.url("/signal").toString(), folder.getRoot(), callback).executeSync(this);
        Buffer body = new Buffer();
        // The body is drained in 64 KiB reads until the source returns -1. Progress follows the
        // bytes read, so the last entry must be {307200, 307200}.
        while (response.getResponse().body().source().read(body, 64 * 1024) != -1) {
        }

        assertEquals(300 * 1024, body.size());
        assertTrue(progress.size() > 1);
        assertArrayEquals(new long[]{300 * 1024, 300 * 1024}, progress.get(progress.size() - 1));
    }

    /** An asynchronous callback that is also a progress callback is told of the upload. */
    static class UploadCallback extends BJNetCallback implements BJProgressCallback {
        final List<Long> sent = new ArrayList<>();
        /**
         * Capacity one: each call is awaited for exactly one result, and add throws if a second
         * result arrives before the first is polled.
         */
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);

        @Override
        public void onProgress(long done, long total) {
            sent.add(done);
            // The total is the whole JSON body: 200 * 1024 letters plus the 11 characters of
            // {"data":""}, that is 204811.
            assertEquals(total, 200 * 1024 + "{\"data\":\"\"}".length());
        }

        @Override
        public void onFailure(HttpException e) {
            results.add(e);
        }

        @Override
        public void onResponse(BJResponse response) {
            results.add(response);
        }
    }

    @Test
    public void uploadReportsProgressAndFailureReachesCallback() throws Exception {
        server.enqueue(new MockResponse());
        UploadCallback callback = new UploadCallback();
        // new char[n] is all '\0', so replacing it yields 204800 'a' characters between the
        // quotes.
        String json = "{\"data\":\"" + new String(new char[200 * 1024]).replace('\0', 'a') + "\"}";

        manager.newPostCall(server.url("/upload").toString(), BJRequestBody.createWithJson(json), null).executeAsync(this, callback);

        assertTrue(callback.results.poll(10, TimeUnit.SECONDS) instanceof BJResponse);
        // The last progress value must equal the body length, and the manager must have dropped
        // the callback from mProgressCallbacks once the call ended.
        assertEquals(Long.valueOf(json.length()), callback.sent.get(callback.sent.size() - 1));
        assertTrue(manager.mProgressCallbacks.isEmpty());

        // With the server shut down the second call cannot connect, so the same callback must get
        // an HttpException through onFailure.
        server.shutdown();
        manager.newPostCall(server.url("/upload").toString(), BJRequestBody.createWithJson("{}"), null).executeAsync(this, callback);
        assertTrue(callback.results.poll(10, TimeUnit.SECONDS) instanceof HttpException);
    }

    @Test
    public void cookiesComeBackAndSurviveNewCookieJar() throws Exception {
        // Three responses are queued: the first sets a cookie lasting an hour, and the next two
        // only let the later calls show what they send.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=abc; Max-Age=3600"));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        String url = server.url("/login").toString();
        Map<String, String> none = new HashMap<>();

        manager.newPostCall(url, BJRequestBody.createWithFormEncode(none), null).executeSync(this).getResponse().close();
        manager.newPostCall(url, BJRequestBody.createWithFormEncode(none), null).executeSync(this).getResponse().close();
        // The new manager and client get only the same cookies directory, so the cookie on the
        // third request must come from what the first client stored there.
        BJNetRequestManager restarted = new BJNetRequestManager(new BJNetworkClient(new File(folder.getRoot(), "cookies")));
        restarted.newPostCall(url, BJRequestBody.createWithFormEncode(none), null).executeSync(this).getResponse().close();

        // Requests are taken in arrival order: the first went out before any cookie was set, and
        // the second and third must both carry it.
        assertNull(server.takeRequest().getHeader("Cookie"));
        assertEquals("session=abc", server.takeRequest().getHeader("Cookie"));
        assertEquals("session=abc", server.takeRequest().getHeader("Cookie"));
    }
}
