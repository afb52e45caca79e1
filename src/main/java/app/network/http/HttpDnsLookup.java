/*
 * Resolves host names for the default OkHttp client through the HTTPDNS service first, and falls
 * back to the system resolver when that service returns no address.
 */
package app.network.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDnsLookup implements Dns {

    HttpDnsService dnsService;

    public HttpDnsLookup(Context context) {
        dnsService = HttpDns.getService(context, "account id");
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // 异步方式解析域名
        String ip = dnsService.getIpByHostAsync(hostname);
        // getAllByName parses an IP literal string without a further DNS query, and a null result
        // goes to Dns.SYSTEM instead.
        if (ip != null) {
            List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
            Log.e("OkHttpDns", "inetAddresses:" + inetAddresses);
            return inetAddresses;
        } else {
            // 如果HTTPDNS解析失败，返回系统默认解析
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
