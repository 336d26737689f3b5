/*
 * Value holder for one HTTP exchange. The URL, body and status code are fixed at construction, and
 * the timestamp stays 0 until setTimestamp is called.
 */
package com.qiyukf.unicorn.httpdns.model;

public class HttpResponse {

    private String url;
    private int statusCode;
    private String body;
    private long timestamp;

    public HttpResponse(String url, String body, int statusCode) {
        this.url = url;
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
