package cn.mellerex.wepi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 处理微信回调
 *
 */
public class WXEntryActivity extends WXCallbackActivity {}
