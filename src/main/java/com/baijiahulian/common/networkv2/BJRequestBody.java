/*
 * Builds the two kinds of POST body the network layer sends, form-encoded fields or a JSON string,
 * and keeps the OkHttp body for the request manager to attach.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

public class BJRequestBody {
    final RequestBody requestBody;

    private BJRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public static BJRequestBody createWithFormEncode(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in the map's iteration order; a null map fails here.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.add(param.getKey(), param.getValue());
        }
        return new BJRequestBody(builder.build());
    }

    public static BJRequestBody createWithJson(String json) {
        return new BJRequestBody(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json));
    }
}
