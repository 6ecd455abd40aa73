// Stand-in for iFlytek MSC's InitListener: told, on the UI thread, the outcome of creating a recognizer.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
