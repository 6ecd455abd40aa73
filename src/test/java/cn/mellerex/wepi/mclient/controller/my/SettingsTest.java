/*
 * Tests for the 设置 screens, each starting from a user logged in on the 我的 tab. They cover password
 * change, account protection, notice switches and the directory re-sync. Password tests fill the
 * three fields and tap the action-bar button through typePasswords. Refusals are checked through
 * toasts, and success through the screen finishing and the stored password. Server-side effects
 * are checked through the requests the server logged and the data it holds.
 */
package cn.mellerex.wepi.mclient.controller.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.FileCacheUtil;

/** 设置: change password, account protection, re-sync of the directory, the notice switches (logging out: LoginJobsTest). */
public class SettingsTest extends MineTestBase {

    /**
     * Fills old, new and repeated password, then submits with the action-bar button.
     */
    private void typePasswords(ChangePasswordActivity screen, String old, String newOne, String again) {
        ((EditTextControlView) screen.findViewById(R.id.myinfo_pwd_oldpwd)).setText(old);
        ((EditTextControlView) screen.findViewById(R.id.myinfo_pwd_newpwd)).setText(newOne);
        ((EditTextControlView) screen.findViewById(R.id.againmyinfo_pwd_newpwd)).setText(again);
        screen.findViewById(R.id.right_ab_btn).performClick();
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTheNewOneLogsIn() throws Exception {
        BaseSeetingActivity settings = open(mineTab("13800000001", "123456"), R.id.mine_setting_layout, BaseSeetingActivity.class);
        ChangePasswordActivity screen = open(settings, R.id.update_password_layout, ChangePasswordActivity.class);
        TestHost.waitFor(() -> FileCacheUtil.existsFile(app, Config.URL_CODE_ERROR)); // the code table, fetched at login, is stored

        // A wrong old password gets a toast and keeps the screen open, so the second try can use
        // the same screen.
        typePasswords(screen, "654321", "abc1234", "abc1234");
        assertEquals("原密码错误", toast("原密码错误"));
        typePasswords(screen, "123456", "abc1234", "abc1234");
        waitFinished(screen);
        // After success the saved password is the new one, so a later automatic login would use
        // it.
        assertEquals("abc1234", BaseSharedPreferences.getInstance(app).getString("USER_PASSWORD_KEY", ""));

        // Reset so the second log-in runs as in a new process rather than one already logging in.
        LoginBaseActivity.loginProcessIn = false;
        // mineTab fails if home does not start, so this proves the new password logs in.
        mineTab("13800000001", "abc1234");
    }

    @Test
    public void passwordsOfWrongLengthOrNotTheSameTwiceAreRefusedByTheScreen() throws Exception {
        mineTab("13800000001", "123456");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Five characters is below the six-character minimum that the toast names.
        typePasswords(screen, "123456", "abc12", "abc12");
        assertEquals("密码长度最低不少于6位最高不多余16位，请重新输入", toast("密码长度最低不少于6位最高不多余16位，请重新输入"));
        typePasswords(screen, "123456", "abc1234", "abc1235");
        assertEquals("两次输入的新密码不一致，请重新输入", toast("两次输入的新密码不一致，请重新输入"));
        // Neither refusal reached the server, so both checks are made on the screen.
        assertFalse(server.received().contains("S2001/2001/11"));
    }

    @Test
    public void accountProtectionShowsTheDevicesAndTheSwitchIsKeptOnTheServer() throws Exception {
        BaseSeetingActivity settings = open(mineTab("13800000001", "123456"), R.id.mine_setting_layout, BaseSeetingActivity.class);
        AccountProtectActivity protect = open(settings, R.id.rl_account_protect, AccountProtectActivity.class);
        ListView devices = (ListView) protect.findViewById(R.id.device_listView);
        TestHost.waitFor(() -> devices.getAdapter().getCount() == 2);
        assertEquals(2, devices.getAdapter().getCount());
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(app);
        assertFalse(sp.getBoolean(AccountProtectActivity.SWITCHKEY, true)); // the server's "0"

        protect.findViewById(R.id.btn_pwd_protected_switch).performClick();
        // stored on the server (the log has the request before the server stores it), where the next screen reads it
        TestHost.waitFor(() -> server.received().contains("S2011/2011/2")
                && server.section("profiles").get(0).toString().contains("\"protectAccount\":\"1\""));
        // Cleared locally so that the true read after the next screen opens can only come from the
        // server.
        sp.setBoolean(AccountProtectActivity.SWITCHKEY, false);
        Robolectric.buildActivity(AccountProtectActivity.class).setup();
        TestHost.waitFor(() -> sp.getBoolean(AccountProtectActivity.SWITCHKEY, false));
        assertTrue(sp.getBoolean(AccountProtectActivity.SWITCHKEY, false));
    }

    @Test
    public void noticeSwitchesAreKeptForTheUser() throws Exception {
        BaseSeetingActivity settings = open(mineTab("13800000001", "123456"), R.id.mine_setting_layout, BaseSeetingActivity.class);
        SettingActivity notices = open(settings, R.id.my_scanning_layout, SettingActivity.class);
        CheckBox sound = (CheckBox) notices.findViewById(R.id.setting_new_msg_sound_cb);
        // The sound switch starts checked for a user with no saved choice.
        assertTrue(sound.isChecked());
        sound.performClick();
        // The setting is stored under a key that ends with the user's phone number, so each user
        // keeps their own switches.
        assertFalse(BaseSharedPreferences.getInstance(app).getBoolean("allowNewMsgSound13800000001", true));
    }

    @Test
    public void theDirectoryIsDownloadedAgainWhenAsked() throws Exception {
        BaseSeetingActivity settings = open(mineTab("13800000001", "123456"), R.id.mine_setting_layout, BaseSeetingActivity.class);
        ManualSyncEntContactsActivity sync = open(settings, R.id.ent_contacts_Rlyt, ManualSyncEntContactsActivity.class);
        // Counted before the tap, so the assertion needs a new request and not one made at login
        // or when the screen opened.
        int asked = Collections.frequency(server.received(), "S2003/2003/25");
        sync.findViewById(R.id.msec_item_llyt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 同步
        assertEquals("企业通讯录同步成功", toast("企业通讯录同步成功"));
        assertTrue(Collections.frequency(server.received(), "S2003/2003/25") > asked);
    }
}
