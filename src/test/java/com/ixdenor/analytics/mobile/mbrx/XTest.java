package com.ixdenor.analytics.mobile.mbrx;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class XTest {

    /**
     * A body comes back as a value; an error status gives the same empty result as a failure.
     */
    @Test
    public void errorStatusGivesTheEmptyResult() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = "{\"k\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Object empty = com.ixdenor.analytics.mobile.mbrx.base.functional.a.a();
            assertNotSame(empty, x.instance.a(base + "/ok"));
            assertSame(empty, x.instance.a(base + "/missing"));
        } finally {
            server.stop(0);
        }
    }
}
