// Stand-in for Umeng social's YXCallbackActivity (Yixin share callback page): there is no Yixin SDK behind it,
// so it has no result to hand on and just closes.
package com.umeng.socialize.yixin.controller.activity;

import android.app.Activity;
import android.os.Bundle;

public class YXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
