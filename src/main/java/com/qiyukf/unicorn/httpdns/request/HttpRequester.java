/*
 * Performs HTTP requests and returns the body and status as an HttpResponse, or null on any
 * failure. request hands the URL and headers to the configured interceptor when there is one;
 * otherwise doRequest sends a GET through HttpURLConnection. doRequest applies the headers, an
 * optional JSON POST body and the configured timeout. For HTTPS it also sets a hostname verifier
 * and a socket factory bound to one fixed host. It then reads the body, unzipping it when it is
 * gzip-encoded. Failures go to the optional callback with the HTTP status, or with -1 and the
 * exception text.
 */
package com.qiyukf.unicorn.httpdns.request;

import android.text.TextUtils;

import com.qiyukf.unicorn.httpdns.HttpDnsManager;
import com.qiyukf.unicorn.httpdns.cache.DnsConfig;
import com.qiyukf.unicorn.httpdns.callback.RequestCallback;
import com.qiyukf.unicorn.httpdns.log.HttpDnsLogger;
import com.qiyukf.unicorn.httpdns.model.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpRequester {
    public HttpRequester() {
    }

    /**
     * An interceptor result counts only with status 200 and a non-empty body; otherwise its status
     * goes to the callback. A null from the interceptor returns null without calling the callback.
     */
    public static HttpResponse request(String url, Map<String, String> headers, RequestCallback callback) {
        HttpInterceptor interceptor = HttpDnsManager.getInstance().getConfig().getInterceptor();
        if (interceptor != null) {
            HttpResponse response = interceptor.intercept(url, headers);
            if (response == null) {
                return null;
            } else {
                if (!TextUtils.isEmpty(response.getBody()) && 200 == response.getStatusCode()) {
                    return response;
                } else {
                    if (callback != null) {
                        callback.onFailure(url, response.getStatusCode(), null);
                    }

                    return null;
                }
            }
        } else {
            // Without an interceptor this is always a GET with no query map and no body.
            return doRequest(url, "GET", null, null, headers, callback);
        }
    }

    /**
     * Case-insensitive, unlike isPostMethod, which requires exactly "POST".
     */
    private static boolean isGetMethod(String method) {
        return "GET".equalsIgnoreCase(method);
    }

    private static HttpResponse doRequest(String url, String method, JSONObject body, Map<String, String> query, Map<String, String> headers, RequestCallback callback) {
        // An empty URL returns null without calling the callback.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            HttpResponse result = null;
            HttpURLConnection connection = null;
            InputStream openedStream = null;

            try {
                // Query parameters are appended only for a GET with a non-empty map.
                String requestUrl = isGetMethod(method) && hasEntries(query) ? appendQuery(url, query) : url;

                URL target = new URL(requestUrl);
                HttpDnsLogger.debug("httpRequest : " + target);
                connection = (HttpURLConnection)target.openConnection();
                connection.setRequestMethod(method);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }

                // A body is sent only for a POST with at least one JSON key, and getBytes()
                // encodes it in the platform default charset.
                if (isPostMethod(method) && hasContent(body)) {
                    byte[] payload = body.toString().getBytes();
                    connection.addRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    OutputStream output = connection.getOutputStream();
                    output.write(payload);
                    output.close();
                }

                DnsConfig config = HttpDnsManager.getInstance().getConfig();
                // Falls back to 12000 ms when there is no config; the one value bounds the connect
                // and the read separately.
                int timeout = config == null ? 12000 : config.getTimeout();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setUseCaches(false);
                // A substring test on the whole URL; the verifier and the socket factory are given
                // the same fixed host name.
                if(url.contains("https")) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(new LenientHostnameVerifier("resolver.host.example"));
                    ((HttpsURLConnection) connection).setSSLSocketFactory(new PinnedSslSocketFactory("resolver.host.example"));
                }
                int statusCode;
                // On a non-200 status the callback gets that status with no message, null is
                // returned, and the finally block still disconnects.
                if ((statusCode = connection.getResponseCode()) != 200) {
                    if (callback != null) {
                        callback.onFailure(url, statusCode, null);
                    }

                    return null;
                }

                BufferedReader reader=null;

                // The chosen stream is kept in openedStream so that finally closes it on both
                // success and failure.
                InputStream stream;
                // Matched exactly and case-sensitively against the Content-Encoding header.
                if (TextUtils.equals("gzip", connection.getContentEncoding())) {
                    stream = new GZIPInputStream(connection.getInputStream());
                    openedStream = stream;
                } else {
                    stream = connection.getInputStream();
                    openedStream = stream;
                }

                // Decoded in the platform default charset; readLine strips line breaks, so the
                // lines are joined with no separators.
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder content = new StringBuilder();

                String line;
                while((line = reader.readLine()) != null) {
                    content.append(line);
                }

                // The response records the URL as passed in, not the one with the query appended.
                result = new HttpResponse(url, content.toString(), statusCode);

            } catch (Exception e) {
                HttpDnsLogger.error("HttpRequestError : " + e.toString());
                if (callback != null) {
                    // Any exception, including a timeout or a malformed URL, is reported as status
                    // -1 with its text, and result stays null.
                    callback.onFailure(url, -1, e.toString());
                }
            } finally {
                // Disconnecting and closing each catch their own errors, so a failure in one does
                // not skip the other.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        HttpDnsLogger.error("http connection close failed!");
                    }
                }

                if (openedStream != null) {
                    try {
                        openedStream.close();
                    } catch (IOException e) {
                        HttpDnsLogger.error("http input stream close failed!");
                    }
                }

            }

            return result;
        }
    }

    private static boolean isPostMethod(String method) {
        return "POST".equals(method);
    }

    /**
     * Example: {"a"="1", "b"=""} on "u" gives "u?a=1". Pairs with an empty key or value are
     * skipped, their order follows the map's iteration order, and nothing is URL-encoded.
     */
    private static String appendQuery(String url, Map<String, String> query) {
        StringBuilder builder = new StringBuilder(url);
        builder.append("?");

        for (String key : query.keySet()) {
            String value;
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value = query.get(key))) {
                builder.append(key).append("=").append(query.get(key)).append("&");
            }
        }

        // Drops the trailing "&" (or the "?" when nothing was appended).
        return builder.toString().substring(0, builder.toString().length() - 1);
    }

    private static boolean hasEntries(Map<String, String> map) {
        return map != null && map.size() != 0;
    }

    /**
     * JSONObject.length() counts keys, so an empty object sends no body.
     */
    private static boolean hasContent(JSONObject json) {
        return json != null && json.length() != 0;
    }
}
