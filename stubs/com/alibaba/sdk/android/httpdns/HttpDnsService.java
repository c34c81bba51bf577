/*
 * Stand-in for Aliyun HttpDNS's service: resolves host names with this machine's resolver
 * (java.net.InetAddress) instead of Aliyun's servers. A "host:port" name keeps its port.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {

    private final Map<String, String> resolved = new ConcurrentHashMap<>();

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : new ArrayList<>(hosts)) {
            new Thread(() -> resolve(host), "httpdns").start();
        }
    }

    /** The address resolved so far for host, or null (resolution goes on in the background). */
    public String getIpByHostAsync(String host) {
        if (host == null) {
            return null;
        }
        String ip = resolved.get(host);
        if (ip == null) {
            new Thread(() -> resolve(host), "httpdns").start();
        }
        return ip;
    }

    private void resolve(String host) {
        if (host == null || host.isEmpty()) {
            return;
        }
        try {
            int colon = host.lastIndexOf(':');
            String name = colon > 0 ? host.substring(0, colon) : host;
            String ip = InetAddress.getByName(name).getHostAddress();
            resolved.put(host, colon > 0 ? ip + host.substring(colon) : ip);
        } catch (Exception ignored) {
            // unresolved: stays absent
        }
    }
}
