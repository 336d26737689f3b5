/*
 * Describes one resolver server as host, port and the server-wide address preference, and parses
 * the server-list response into these objects. parseServerList filters hosts by IP family
 * according to a numeric mode chosen by the scheduler. toAddress turns a stored host and port into
 * a host:port string.
 */
package com.qiyukf.unicorn.httpdns.model;

import android.text.TextUtils;

import com.qiyukf.unicorn.httpdns.log.HttpDnsLogger;
import com.qiyukf.unicorn.httpdns.util.IpUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAddress {

    @Getter
    private String host;
    private String port;

    @Getter
    private String prefer;

    public ServerAddress(String host, String port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("port", port);
            json.put("host", this.host);
            json.put("prefer", this.prefer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Mode 1 keeps only IPv6 hosts, mode 2 only IPv4, and mode 3 keeps all of them; any other mode
     * yields an empty list. Null is returned for a null response, an empty body, invalid JSON or a
     * missing "servers" array. The top-level "prefer" value is copied into every address.
     */
    public static List<ServerAddress> parseServerList(HttpResponse response, int mode) {
        if (response == null) {
            return null;
        }
        String body = response.getBody();
        HttpDnsLogger.info("/s response:" + body);
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        JSONObject data;
        try {
            data = new JSONObject(body);
        } catch (JSONException e) {
            HttpDnsLogger.error("parse server address failed");
            return null;
        }
        String prefer = data.optString("prefer");
        JSONArray servers = data.optJSONArray("servers");
        if (servers == null) {
            return null;
        }
        int serversLen = servers.length();
        List<ServerAddress> serverIps = new ArrayList<>(serversLen);

        for (int i = 0; i < serversLen; i++) {
            JSONObject server = servers.optJSONObject(i);
            String host = server.optString("host");
            String port = server.optString("port");
            ServerAddress serverAddress = new ServerAddress(host, port, prefer);
            switch (mode) {
                case 1:
                    if(IpUtils.isIpv6(host)){
                        serverIps.add(serverAddress);
                    }
                    break;
                case 2:
                    if(IpUtils.isIpv4(host)){
                        serverIps.add(serverAddress);
                    }
                    break;
                case 3:
                    serverIps.add(serverAddress);
                    break;
            }
        }
        return serverIps;
    }

    public ServerAddress(String host, String port, String prefer) {
        this.host = host;
        this.port = port;
        this.prefer = prefer;
    }

    /**
     * IPv6 hosts are wrapped in brackets. An empty port is replaced by 443 and stored in the
     * field, so toString shows it afterwards. Example: host "::1" with an empty port and ipv6 true
     * gives "[::1]:443". Returns null when the host is empty.
     */
    public String toAddress(boolean ipv6){
        if(TextUtils.isEmpty(getHost())){
            return null;
        }
        String address = ipv6?"[" + getHost() + "]":getHost();
        if (TextUtils.isEmpty(port)) {
            this.port = "443";
        }
        return address + ":" + port;
    }
}
