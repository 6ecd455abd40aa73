/*
 * Activity whose lifecycle hooks are placeholders: onCreate only defers to BaseActivity,
 * getMessageTypes returns null, and initView and initLogicService do nothing.
 */
package cn.mellerex.wepi.mclient.controller.userinfo;

import android.os.Bundle;

import cn.mellerex.wepi.mclient.controller.BaseActivity;

/**
 * 我的页面详情列表
 * 
 * @class UserInfoActivity
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public int[] getMessageTypes() {
        return null;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initLogicService() {

    }
}
