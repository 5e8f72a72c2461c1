/*
 * Lets an OkHttp cookie travel through Java serialization. The cookie field is transient, and the
 * custom writeObject and readObject store its fields in a fixed order. Reading rebuilds the cookie
 * with Cookie.Builder.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.Cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes a cookie's parts through Java serialization and makes the cookie again from them.
 */
class SerializableOkHttpCookies implements Serializable {
    private transient Cookie cookie;

    SerializableOkHttpCookies(Cookie cookie) {
        this.cookie = cookie;
    }

    Cookie getCookie() {
        return cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        // A session cookie is stored as -1, which readObject takes to mean that no expiry is to be
        // set.
        out.writeLong(cookie.persistent() ? cookie.expiresAt() : -1);
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
    }

    /**
     * Fields must be read in exactly the order writeObject wrote them: name, value, expiry,
     * domain, path, then the three flags.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Cookie.Builder builder = new Cookie.Builder()
                .name((String) in.readObject())
                .value((String) in.readObject());
        long expiresAt = in.readLong();
        if (expiresAt != -1) builder.expiresAt(expiresAt);
        // The domain is held back until the host-only flag is read, because the builder sets
        // host-only and ordinary domains through different calls.
        String domain = (String) in.readObject();
        builder.path((String) in.readObject());
        if (in.readBoolean()) builder.secure();
        if (in.readBoolean()) builder.httpOnly();
        if (in.readBoolean()) builder.hostOnlyDomain(domain);
        else builder.domain(domain);
        cookie = builder.build();
    }
}
