/*
 * Stand-in for Aliyun HTTPDNS's service: answers with the system resolver's first address, or null
 * when the name does not resolve.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HttpDnsService {
    HttpDnsService() {
    }

    public String getIpByHostAsync(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
