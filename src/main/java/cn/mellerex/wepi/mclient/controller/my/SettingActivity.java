/*
 * Shows six notification switches. bind ties each one to a boolean preference that reads as true
 * when unset and is written on every toggle. Each key is a constant plus the signed-in user's
 * name, except the event reminder switch, which uses the user id.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;

/**
 * 新消息提醒设置：新消息的提示音/振动、日程提醒（及其提示音/振动）、来电显示。
 * 开关按当前用户保存，缺省都打开；Notify、AlarmScreen、CallingService 读取同样的键。
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting);
        setActionBarTitle(R.string.setting_title);

        String userName = getSp().getString(SPConfig.LOG_USER_NAME, "");
        String userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        bind(R.id.setting_new_msg_sound_cb, SPConfig.ALLOW_NEW_MSG_SOUND + userName);
        bind(R.id.setting_new_msg_shock_cb, SPConfig.ALLOW_NEW_MSG_SHOCK + userName);
        // 日程提醒总开关按用户 id 保存（AlarmScreen 按用户 id 读取）
        bind(R.id.setting_event_remind_cb, SPConfig.ALLOW_EVENT_REMIND + userId);
        bind(R.id.setting_event_remind_sound_cb, SPConfig.ALLOW_EVENT_REMIND_SOUND + userName);
        bind(R.id.setting_event_remind_shock_cb, SPConfig.ALLOW_EVENT_REMIND_SHOCK + userName);
        bind(R.id.setting_event_phone_cb, SPConfig.ALLOW_EVENT_PHONE + userName);
    }

    /**
     * 开关显示保存的值，切换时保存
     */
    private void bind(int checkBoxId, final String key) {
        CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
        // The saved value is set before the listener is attached, so loading it does not write it
        // back.
        checkBox.setChecked(getSp().getBoolean(key, true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSp().setBoolean(key, isChecked);
            }
        });
    }
}
