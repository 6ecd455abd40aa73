// Stand-in for xUtils 2's ResponseInfo: carries the result of a finished HttpUtils request (the file of a download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
