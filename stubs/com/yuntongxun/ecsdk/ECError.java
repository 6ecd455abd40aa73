// Stand-in for Yuntongxun ECSDK's ECError: the outcome code of an SDK call (200 = success).
package com.yuntongxun.ecsdk;

public class ECError {

    public int errorCode;

    public ECError(int errorCode) {
        this.errorCode = errorCode;
    }
}
