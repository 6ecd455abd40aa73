// Stand-in for the iFlytek demo's ApkInstaller (offers to install iFlytek's speech service app): there is no
// such app to install here, so it does nothing.
package com.iflytek.speech.util;

import android.app.Activity;

public class ApkInstaller {

    public ApkInstaller(Activity activity) {
    }
}
