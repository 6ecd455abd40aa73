// Stand-in for iFlytek MSC's SpeechUtility: there is no speech engine to register the app id with, so
// createUtility only hands back an instance.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
