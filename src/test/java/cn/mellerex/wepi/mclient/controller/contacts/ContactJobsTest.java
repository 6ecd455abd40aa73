package cn.mellerex.wepi.mclient.controller.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.HostContacts;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import standin.server.StandInServer;

/** The contacts tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        HostContacts.install();
        BaseSharedPreferences.getInstance(app).setBoolean("firstInstallation", false);
        LoginBaseActivity.loginProcessIn = false; // a new process
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextStarted(String className) throws Exception {
        final Intent[] next = new Intent[1];
        TestHost.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(className, next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    /** Logs in through the login screen and opens home on the 联系人 tab. */
    private FragmentTabsPager contactsTab(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextControlView) login.findViewById(R.id.user_text_etcv)).setText(phone);
        ((EditTextControlView) login.findViewById(R.id.pas_text_etcv)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Intent home = nextStarted(FragmentTabsPager.class.getName());
        FragmentTabsPager tabs = Robolectric.buildActivity(FragmentTabsPager.class, home).setup().get();
        tabs.findViewById(R.id.tab_contact_btn).performClick();
        return tabs;
    }

    @Test
    public void enterpriseDirectoryDownloadsAndOpens() throws Exception {
        FragmentTabsPager tabs = contactsTab("13800000001", "123456");
        TestHost.waitFor(() -> BaseSharedPreferences.getInstance(app).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false));
        tabs.findViewById(R.id.enterprise_item).performClick();
        nextStarted(ShowContactActivity.class.getName());
    }
}
