/*
 * Stores one byte stream per string key as a file in one folder. The file is named by the hex MD5
 * of the key's UTF-8 bytes, so any key gives a valid file name. put overwrites the file,
 * getInputStream opens it and delete removes it.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.internal.Util;
import okio.ByteString;
import okio.Okio;
import okio.Sink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps one file per key in a folder; the file is named by the MD5 of the key.
 */
class BJDiskCache {
    private final File dir;

    BJDiskCache(File dir) {
        this.dir = dir;
        // The folder is made up front so that put can open files in it directly.
        dir.mkdirs();
    }

    private File fileOf(String key) {
        return new File(dir, ByteString.encodeUtf8(key).md5().hex());
    }

    void delete(String key) {
        fileOf(key).delete();
    }

    void put(String key, InputStream in) throws IOException {
        Sink sink = Okio.sink(fileOf(key));
        try {
            // readAll drains the whole input into the file; only the file sink is closed here, and
            // the caller's stream stays open.
            Okio.buffer(Okio.source(in)).readAll(sink);
        } finally {
            Util.closeQuietly(sink);
        }
    }

    InputStream getInputStream(String key) {
        try {
            return new FileInputStream(fileOf(key));
        } catch (FileNotFoundException e) {
            // A key with no file gives null rather than an exception.
            return null;
        }
    }
}
