// Stand-in for iFlytek MSC's ErrorCode: the success code of MSC calls.
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;

    private ErrorCode() {
    }
}
