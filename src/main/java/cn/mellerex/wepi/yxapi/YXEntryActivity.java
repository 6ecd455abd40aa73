/*
 * Receives Yixin callbacks through the inherited Umeng callback activity.
 */
package cn.mellerex.wepi.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {}
