// Stand-in for xUtils 2 (com.lidroid.xutils.http.ResponseInfo), written from this app's callers:
// the result handed to RequestCallBack.onSuccess (the body String for send, the File for download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
