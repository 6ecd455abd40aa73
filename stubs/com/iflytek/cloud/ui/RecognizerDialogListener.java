// Stand-in for iFlytek MSC's RecognizerDialogListener: receives, on the UI thread, the outcome of a RecognizerDialog session.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
