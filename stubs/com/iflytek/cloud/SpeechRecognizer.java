// Stand-in for iFlytek MSC's SpeechRecognizer: there is no speech engine or microphone input. A session
// (startListening) answers, on the UI thread, with the text set through the static setResultText (by a test or
// a run) as one final iat JSON result, or with a SpeechError when no text is set.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** 错误码：没有语音识别服务 */
    public static final int ERROR_NO_SERVICE = -1;

    private static volatile String sResultText;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private int session;
    private int sn;

    private SpeechRecognizer() {
    }

    /** 设置之后识别会话的结果文字（null = 没有结果，会话以错误结束） */
    public static void setResultText(String text) {
        sResultText = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.main.post(new Runnable() {
                @Override
                public void run() {
                    // Always SUCCESS, as there is no engine to fail; the SDK can report an init
                    // error code here.
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /** key 为 PARAMS、value 为 null 时清空所有参数 */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * No onVolumeChanged or onEvent calls come, unlike the SDK; the text is read now, so a later
     * setResultText changes only later sessions.
     */
    public int startListening(final RecognizerListener listener) {
        final int current = ++session;
        final String text = sResultText;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current != session) {
                    return;
                }
                listener.onBeginOfSpeech();
                if (current != session) {
                    return;
                }
                if (text == null) {
                    session++;
                    listener.onError(new SpeechError(ERROR_NO_SERVICE, "没有语音识别服务"));
                    return;
                }
                listener.onEndOfSpeech();
                if (current != session) {
                    return;
                }
                session++;
                listener.onResult(new RecognizerResult(toIatJson(text, ++sn)), true);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void cancel() {
        session++;
    }

    public boolean destroy() {
        session++;
        return true;
    }

    /** 按听写结果的 JSON 格式（sn、ls、ws[].cw[].w）包装文字 */
    private static String toIatJson(String text, int sn) {
        try {
            JSONObject cw = new JSONObject().put("w", text).put("sc", 0);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw));
            return new JSONObject().put("sn", sn).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
