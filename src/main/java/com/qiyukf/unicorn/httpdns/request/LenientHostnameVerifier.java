/*
 * A hostname verifier that ignores the host name it is handed and checks the TLS session against a
 * host fixed at construction, using the platform's default verifier. An empty fixed host rejects
 * every connection.
 */
package com.qiyukf.unicorn.httpdns.request;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LenientHostnameVerifier implements HostnameVerifier {
    private String host;

    public LenientHostnameVerifier(String host) {
        this.host = host;
    }

    // Checks the certificate against the expected service host rather than the connected address.
    public boolean verify(String hostname, SSLSession session) {
        if (TextUtils.isEmpty(this.host)) {
            return false;
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(this.host, session);
    }

    /**
     * Equal only when both fixed hosts are non-empty and equal, so an instance with an empty host
     * is not equal even to itself.
     */
    public boolean equals(Object other) {
        if (!TextUtils.isEmpty(this.host) && other instanceof LenientHostnameVerifier) {
            String otherHost = ((LenientHostnameVerifier)other).host;
            if (TextUtils.isEmpty(otherHost)) {
                return false;
            } else {
                return this.host.equals(otherHost);
            }
        } else {
            return false;
        }
    }
}
