// Stand-in for Umeng social's WXCallbackActivity (WeChat share/login callback page): there is no WeChat SDK
// behind it, so it has no result to hand on and just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
