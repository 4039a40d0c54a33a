// Stand-in for the SDK's servers, which can't be reached from here: one in-process HTTP server on loopback (JDK HttpServer, port 0).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The servers the SDK calls, each under its own path: the purchase server under {@code /sdk/}, the push server
 * under {@code /push/v2.3/}, the delivery-receipt collector under {@code /push/v2.0/}, the launching server
 * under {@code /launching/} and the log collector and its settings under {@code /v3/}. State lives in memory,
 * made from the requests. Every request is recorded as "METHOD path" for runs and tests to read.
 */
public final class Servers {
    private final HttpServer server;
    private final PurchaseServer purchaseServer = new PurchaseServer();
    private final PushServer pushServer = new PushServer();
    private final ReceiptCollector receiptCollector = new ReceiptCollector();
    private final LaunchingServer launchingServer = new LaunchingServer();
    private final LogServer logServer = new LogServer();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private Servers(HttpServer server) {
        this.server = server;
    }

    public static Servers start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final Servers servers = new Servers(http);
        http.createContext("/sdk/", exchange -> servers.handle(exchange, servers.purchaseServer));
        http.createContext("/push/v2.3/", exchange -> servers.handle(exchange, servers.pushServer));
        http.createContext("/push/v2.0/", exchange -> servers.handle(exchange, servers.receiptCollector));
        http.createContext("/launching/", exchange -> servers.handle(exchange, servers.launchingServer));
        http.createContext("/v3/", exchange -> servers.handle(exchange, servers.logServer));
        http.start();
        return servers;
    }

    /** The base URL, e.g. {@code http://127.0.0.1:40123}. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public PurchaseServer purchases() {
        return purchaseServer;
    }

    public PushServer push() {
        return pushServer;
    }

    public ReceiptCollector receipts() {
        return receiptCollector;
    }

    public LaunchingServer launching() {
        return launchingServer;
    }

    public LogServer logs() {
        return logServer;
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** One server's handling of a request: the JSON body to answer with. */
    interface Api {
        JSONObject handle(String method, String path, String query, Headers headers, String body) throws JSONException;
    }

    /** Request headers by name, ignoring case. */
    static final class Headers {
        private final com.sun.net.httpserver.Headers headers;

        Headers(com.sun.net.httpserver.Headers headers) {
            this.headers = headers;
        }

        String get(String name) {
            return headers.getFirst(name);
        }
    }

    private void handle(HttpExchange exchange, Api api) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + path);

        int status = 200;
        byte[] reply;
        try {
            reply = api.handle(method, path, exchange.getRequestURI().getQuery(),
                    new Headers(exchange.getRequestHeaders()), body).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The envelope every answer has: {@code {header: {isSuccessful, resultCode, resultMessage}, result}}. */
    static JSONObject envelope(int resultCode, String resultMessage, Object result) throws JSONException {
        return new JSONObject()
                .put("header", new JSONObject()
                        .put("isSuccessful", resultCode == 0)
                        .put("resultCode", resultCode)
                        .put("resultMessage", resultMessage))
                .putOpt("result", result);
    }
}
