/*
 * Stand-in for Aliyun HTTPDNS (not on Maven Central): the service resolves names with the system
 * resolver.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {
    private static HttpDnsService service;

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }
}
