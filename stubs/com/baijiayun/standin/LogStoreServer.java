package com.baijiayun.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote log store: an HTTP server on 127.0.0.1 that keeps the path and body of
 * each request posted to it and answers with an empty 200.
 */
public class LogStoreServer {
    public final List<String[]> posts = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LogStoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            posts.add(new String[]{exchange.getRequestURI().getPath(), body.toString("UTF-8")});
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The host to give the log helper, such as http://127.0.0.1:4711. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
