/*
 * Wraps an OkHttp response, passing its status through and caching the body text, because an
 * OkHttp body can be read only once.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.Response;

import java.io.IOException;

public class BJResponse {
    private final Response response;
    private String responseString;

    BJResponse(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public int code() {
        return response.code();
    }

    public String message() {
        return response.message();
    }

    /**
     * Reads the whole body as text the first time; later calls return the same text.
     */
    public String getResponseString() throws IOException {
        if (responseString == null) {
            // string() reads and closes the body, so reading it again through getResponse would
            // fail.
            responseString = response.body().string();
        }
        return responseString;
    }
}
