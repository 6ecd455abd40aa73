// Stand-in for the project's iFlytek dictation helper IatDemo (not part of the SDK jar): start() runs a
// SpeechRecognizer session and writes the recognised text into the given EditText (so its TextWatchers run).
package com.iflytek.voicedemo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.speech.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class IatDemo {

    private static final String TAG = "IatDemo";

    private final Activity activity;
    private final EditText editText;
    private SpeechRecognizer mIat;
    /** 一次会话的结果，按 sn 排列；同一 sn 再次出现时替换 */
    private final Map<String, String> mIatResults = new LinkedHashMap<String, String>();

    public IatDemo(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void onCreate(Bundle savedInstanceState) {
        mIat = SpeechRecognizer.createRecognizer(activity, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != ErrorCode.SUCCESS) {
                    Log.w(TAG, "SpeechRecognizer init failed, code = " + code);
                }
            }
        });
    }

    public void start() {
        if (mIat == null) {
            onCreate(null);
        }
        mIatResults.clear();
        mIat.startListening(new RecognizerListener() {
            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onError(SpeechError error) {
                Toast.makeText(activity, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                showResult(result);
            }

            @Override
            public void onVolumeChanged(int volume) {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    public void cancel() {
        if (mIat != null) {
            mIat.cancel();
        }
    }

    private void showResult(RecognizerResult result) {
        String text = JsonParser.parseIatResult(result.getResultString());
        String sn = null;
        try {
            sn = new JSONObject(result.getResultString()).optString("sn");
        } catch (JSONException e) {
            Log.w(TAG, "no sn in result: " + e);
        }
        mIatResults.put(sn, text);
        StringBuilder sb = new StringBuilder();
        for (String part : mIatResults.values()) {
            sb.append(part);
        }
        editText.setText(sb.toString());
        editText.setSelection(editText.length());
    }
}
