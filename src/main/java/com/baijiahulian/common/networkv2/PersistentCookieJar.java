package com.baijiahulian.common.networkv2;

import j.E;
import j.t;
import j.v;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PersistentCookieJar implements v {
    final BJNetworkClient client;

    PersistentCookieJar(BJNetworkClient client) {
        this.client = client;
    }

    @Override
    public void a(E url, List<t> cookies) {
        //save cookies
        if (client.mCookieCache == null)
            return;

        if (cookies == null || cookies.size() == 0)
            return;

        // The key comes from p() of the url, so every url sharing that value shares one cookie
        // entry.
        String key = url.p().toString();
        client.mCookieCache.delete(key);

        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        // Each cookie is wrapped in SerializableOkHttpCookies so the whole list can go through
        // Java object serialization as one ArrayList.
        ArrayList<SerializableOkHttpCookies> cookiesOk = new ArrayList<>(cookies.size());
        for (t cookie : cookies) {
            cookiesOk.add(new SerializableOkHttpCookies(cookie));
        }

        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(cookiesOk);
        } catch (IOException e) {
        } finally {
            j.a.e_2.a(objectOutputStream);
        }

        try {
            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            j.a.e_2.a(byteArrayOutputStream);
            client.mCookieCache.put(key, byteArrayInputStream);
        } catch (Exception e) {
        } finally {
            j.a.e_2.a(byteArrayInputStream);
        }
    }

    @Override
    public List<t> a(E url) {
        if (client.mCookieCache == null)
            return Collections.emptyList();

        InputStream out = client.mCookieCache.getInputStream(url.p().toString());
        if (out == null)
            return Collections.emptyList();

        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(out);
            // This unchecked cast relies on the entry holding the ArrayList written by the save
            // method above.
            ArrayList<SerializableOkHttpCookies> cookies = (ArrayList<SerializableOkHttpCookies>) objectInputStream.readObject();
            List<t> decodedCookies = new ArrayList<>(cookies.size());
            for (SerializableOkHttpCookies cookie : cookies) {
                decodedCookies.add(cookie.getCookies());
            }
            return decodedCookies;
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return Collections.emptyList();
        } finally {
            j.a.e_2.a(objectInputStream);
        }

    }
}
