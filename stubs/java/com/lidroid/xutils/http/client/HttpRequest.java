// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest), written from this app's callers:
// only the HttpMethod constants the app passes to HttpUtils.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
