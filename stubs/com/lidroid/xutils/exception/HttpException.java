// Stand-in for xUtils 2's HttpException: the error HttpUtils reports for a failed request or download.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
