/*
 * Keeps cookies per host in the client's cookie cache by Java-serializing them, and reads them
 * back for later requests to that host. saveFromResponse wraps each Cookie in
 * SerializableOkHttpCookies, writes the list through an object stream into a byte array, and hands
 * those bytes to the cache. loadForRequest reverses those steps. When the client has no cache,
 * saving does nothing and loading returns an empty list.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.internal.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PersistentCookieJar implements CookieJar {
    final BJNetworkClient client;

    PersistentCookieJar(BJNetworkClient client) {
        this.client = client;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        //save cookies
        if (client.mCookieCache == null)
            return;

        // A null or empty list returns before the delete below, so a response that sets no cookies
        // leaves the host's stored cookies in place.
        if (cookies == null || cookies.size() == 0)
            return;

        // The key is the url's host, so every url on that host shares one cookie entry.
        String key = url.host();
        // The old entry is removed first, so the latest response replaces what was stored rather
        // than merging with it: stored "session" and "token", followed by a response that sets
        // only "token", leaves just "token".
        client.mCookieCache.delete(key);

        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        // Cookie is wrapped because the cache stores the list by Java serialization, which needs
        // serializable elements.
        ArrayList<SerializableOkHttpCookies> cookiesOk = new ArrayList<>(cookies.size());
        for (Cookie cookie : cookies) {
            cookiesOk.add(new SerializableOkHttpCookies(cookie));
        }

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(cookiesOk);
        } catch (IOException e) {
        } finally {
            // Closing the object stream flushes its buffered block data into the byte array, which
            // must happen before toByteArray is read below.
            Util.closeQuietly(objectOutputStream);
        }

        try {
            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            Util.closeQuietly(byteArrayOutputStream);
            // The cache receives the serialized list as an input stream over the collected bytes.
            client.mCookieCache.put(key, byteArrayInputStream);
        } catch (Exception e) {
        } finally {
            Util.closeQuietly(byteArrayInputStream);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (client.mCookieCache == null)
            return Collections.emptyList();

        // The lookup key is the host alone, the same key saveFromResponse uses, so scheme, port
        // and path play no part in which cookies are sent.
        InputStream in = client.mCookieCache.getInputStream(url.host());
        if (in == null)
            return Collections.emptyList();

        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(in);
            // The cast expects the entry to have been written by saveFromResponse as an ArrayList
            // of SerializableOkHttpCookies.
            ArrayList<SerializableOkHttpCookies> cookies = (ArrayList<SerializableOkHttpCookies>) objectInputStream.readObject();
            List<Cookie> decodedCookies = new ArrayList<>(cookies.size());
            for (SerializableOkHttpCookies cookie : cookies) {
                decodedCookies.add(cookie.getCookie());
            }
            return decodedCookies;
        } catch (IOException e) {
            // An unreadable or corrupt entry is logged and treated as having no cookies, so the
            // request still goes out.
            e.printStackTrace();
            return Collections.emptyList();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return Collections.emptyList();
        } finally {
            // Closing the object stream also closes the cache's input stream that it wraps.
            Util.closeQuietly(objectInputStream);
        }

    }
}
