/*
 * Sends one blocking HTTP request per call, with an optional cookie header and JSON body, then
 * maps the status: 401 to null, 200 to the parsed body, anything else to IOException.
 */
package com.wellaren.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP to the app server.
 */
public final class JsonHttp {
    /**
     * Gson is thread-safe, so one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private JsonHttp() {
    }

    /**
     * Sends body, when there is one, as JSON and reads the answer as type. A 401 answers null; any
     * other status but 200 throws.
     */
    public static <T> T request(final String method, final String url, final String cookies,
                                final Object body, final Class<T> type) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Ten-second limits on connecting and on each read; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (body != null) {
                // Output must be enabled before getOutputStream, and the stream is closed before
                // the response is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not gone yet and blocks for the answer.
            final int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Checked before the 200 test, so an unauthorised answer returns null instead of
                // throwing.
                return null;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + url + " answered " + status);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Gson gives null for an empty body, so an empty 200 also reaches the caller as
                // null.
                return GSON.fromJson(reader, type);
            }
        } finally {
            // Runs on every path, returns and exceptions alike.
            connection.disconnect();
        }
    }
}
