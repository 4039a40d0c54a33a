/*
 * Runs a JDK HttpServer on a loopback port and sends requests to it through HttpClient.execute,
 * built with DefaultHttpRequest's builder. The handler packs what it received into one string and
 * answers every path with the same JSON body. That lets the test check both that the request
 * arrived intact and that a 404 still gives a response with its code and body.
 */
package com.cynovio.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String received;

    @Before
    public void setUp() throws Exception {
        // The forced URL is set through a static call on HttpClient, so it is cleared before and
        // after each test to keep one test's value from redirecting another test's requests.
        HttpClient.setForcedUrl(null);
        // Port 0 lets the system pick a free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // For the first request this builds "POST /echo?a=1 yes hello": method, path with
            // query, the X-Test header and the body, separated by single spaces.
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            // Only the /missing path gets 404, and the same reply body is written either way.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        HttpClient.setForcedUrl(null);
        server.stop(0);
    }

    @Test
    public void sendsHeadersAndBodyAndReadsTheReplyOrAnErrorWithItsBody() throws Exception {
        HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/echo?a=1")
                .setMethod("POST")
                .addHeader("X-Test", "yes")
                .setBody("hello")
                .build());

        assertTrue(response.isSuccessful());
        assertEquals("{\"ok\":true}", response.getBody());
        assertEquals("POST /echo?a=1 yes hello", received);

        // An error status is an answer too, with its body.
        HttpResponse missing = HttpClient.execute(DefaultHttpRequest.newBuilder()
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/missing")
                .setMethod("GET")
                .build());
        assertFalse(missing.isSuccessful());
        assertEquals(404, missing.getCode());
        assertEquals("{\"ok\":true}", missing.getBody());
    }
}
