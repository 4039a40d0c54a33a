/*
 * Sends one HTTP request per call through HttpURLConnection and blocks the caller until the whole
 * body is read. execute first creates the response object by reflection. It then opens a
 * connection to the request URL, rerouted by resolve when a forced URL is set, and applies the
 * method, timeouts, headers and an optional UTF-8 body. Last it fills the code, message and body
 * into the response. The forced URL is one static field, so setting it redirects every later
 * request in the process.
 */
package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends {@link HttpRequest}s with {@link HttpURLConnection}, on the calling thread.
 */
public class HttpClient {
    /**
     * Static and shared by every request in the process; null means requests go where their URLs say.
     */
    @Nullable
    private static URL forcedUrl;

    private HttpClient() {
    }

    /**
     * Sends every request to the scheme, host and port of the given URL, keeping each request's path and
     * query. Null clears it.
     *
     * @throws MalformedURLException if the URL is malformed
     */
    public static void setForcedUrl(@Nullable String url) throws MalformedURLException {
        // Parsing happens here, so a malformed URL fails when it is set, not on each request.
        forcedUrl = url != null ? new URL(url) : null;
    }

    @NonNull
    public static HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        return execute(request, DefaultHttpResponse.class);
    }

    @NonNull
    public static <T extends HttpResponse> T execute(@NonNull HttpRequest request, @NonNull Class<T> responseClass) throws IOException {
        T response;
        try {
            // The response type needs a no-argument constructor; any reflective failure becomes
            // IllegalArgumentException before a connection is opened.
            response = responseClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + responseClass.getName(), e);
        }

        HttpURLConnection connection = (HttpURLConnection) resolve(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setUseCaches(false);

            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            String body = request.getBody();
            if (body != null) {
                // setDoOutput must precede getOutputStream; with a null body nothing is written.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            // Codes below 400 read the normal stream; 4xx and 5xx read the error stream, which may
            // be null, leaving the body null.
            InputStream in = response.getCode() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            response.setBody(in != null ? read(in) : null);
            return response;
        } finally {
            // In finally so the connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }

    @NonNull
    private static URL resolve(@NonNull URL url) throws MalformedURLException {
        // Read once into a local so a concurrent setForcedUrl cannot change it between the null
        // check and its use.
        URL forced = forcedUrl;
        if (forced == null) {
            return url;
        }
        // getFile keeps both path and query; only scheme, host and port change. A forced URL
        // without a port gives -1, the protocol's default. Example: forced host on port 8080 and
        // request file /a/b?x=1 give that host, port 8080, /a/b?x=1.
        return new URL(forced.getProtocol(), forced.getHost(), forced.getPort(), url.getFile());
    }

    @NonNull
    private static String read(@NonNull InputStream in) throws IOException {
        // try-with-resources closes the stream; bytes are decoded as UTF-8 only at the end, so a
        // multi-byte character split across 4096-byte chunks stays intact.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
