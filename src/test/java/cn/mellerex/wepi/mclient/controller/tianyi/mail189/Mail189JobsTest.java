/*
 * Runs the 189 mail tile end to end against the test HTTP server and a GreenMail server, both
 * started for each test. bindScreen logs in, finds the mail189 tile by app type and opens the
 * Tianyi bind form. From there the long test binds the mailbox, opens the inbox and a mail,
 * downloads its attachment, and replies with an extra file picked through the file explorer. It
 * then checks the message GreenMail received and finally deletes the mail and checks its stored
 * status. Each screen is built from the intent the previous one started, taken in order by
 * TaskHome.next.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189;

import static cn.mellerex.wepi.TestHost.clickItem;
import static cn.mellerex.wepi.TestHost.listWith;
import static cn.mellerex.wepi.TestHost.row;
import static cn.mellerex.wepi.TestHost.rows;
import static cn.mellerex.wepi.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.wepi.HostMail;
import cn.mellerex.wepi.R;
import cn.mellerex.wepi.TestHost;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.file.CFileExplorerActivity;
import cn.mellerex.wepi.mclient.controller.common.view.file.CFileExplorerMenuActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.task.TaskHome;
import cn.mellerex.wepi.mclient.controller.tianyi.auth.TianyiLoginActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.MailDetailActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.MailMainActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.enumerate.MailStatu;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import standin.server.StandInServer;

/** 189 mail from the home tile: bind the mailbox, the inbox, read, attachment, reply with a file, delete. */
@RunWith(RobolectricTestRunner.class)
public class Mail189JobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private GreenMail mail;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // The GreenMail instance is kept so the test can read the messages it receives.
        mail = HostMail.start();
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
        HostMail.stop();
    }

    /** Logs in as 张伟 and taps the 189邮箱 tile: the bind screen, its form shown. */
    private TianyiLoginActivity bindScreen() throws Exception {
        FragmentTabsPager home = TaskHome.login("13800000001", "123456");
        GridView grid = (GridView) home.findViewById(R.id.my_GridView);
        int[] tile = { -1 };
        TestHost.waitFor(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                SiApp a = (SiApp) grid.getAdapter().getItem(i);
                // The scan skips null items and keeps the last index whose app type matches; -1
                // means no match yet, which keeps waitFor polling.
                tile[0] = a != null && a.getAppType() == AppListConfig.mail189.getAppType() ? i : tile[0];
            }
            return tile[0] >= 0;
        });
        grid.performItemClick(null, tile[0], tile[0]);
        TianyiLoginActivity bind = Robolectric.buildActivity(TianyiLoginActivity.class,
                TaskHome.next(TianyiLoginActivity.class)).setup().get();
        TestHost.waitFor(() -> bind.findViewById(R.id.tianyi_login_layout_page).getVisibility() == View.VISIBLE);
        return bind;
    }

    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, TaskHome.next(screen)).setup().get();
    }

    @Test
    public void boundMailboxShowsTheInboxAndAReplyWithAFileReachesTheSender() throws Exception {
        TianyiLoginActivity bind = bindScreen();
        // The bind form comes filled with the phone number used for the app login.
        assertEquals("13800000001", ((EditTextControlView) bind.findViewById(R.id.tianyi_user_text_etcv)).getText());
        ((EditTextControlView) bind.findViewById(R.id.tianyi_pas_text_etcv)).setText("mail01");
        bind.findViewById(R.id.tianyi_loginButton).performClick();
        MailMainActivity inbox = open(MailMainActivity.class);
        ListView list = listWith(inbox, R.id.vl_mail_main_listview, "项目周报");
        clickItem(list, row(list, "项目周报"));

        MailDetailActivity detail = open(MailDetailActivity.class);
        assertEquals("项目周报", ((TextView) detail.findViewById(R.id.tv_mail_detail_title)).getText().toString());
        ListView files = listWith(detail, R.id.lv_mail_detail_attachment, "周报.txt");
        // Row 0's view is built through the adapter; its label reads 下载 until the file is saved
        // and 打开 after that.
        View file = files.getAdapter().getView(0, null, files);
        TextView download = (TextView) file.findViewById(R.id.tv_mail_detail_att_downloaded);
        assertEquals("下载", download.getText().toString());
        download.performClick(); // fetched from the mailbox over IMAP
        // The download folder is the first entry under the attachment directory, because its name
        // is not known in advance.
        File dir = new File(Config.MAIL_189 + "attachment").listFiles()[0];
        // Waits for both the label change and the saved file, since the download completes
        // asynchronously.
        TestHost.waitFor(() -> "打开".equals(download.getText().toString()) && new File(dir, "周报.txt").exists());
        assertEquals("项目A：需求评审完成", new String(Files.readAllBytes(new File(dir, "周报.txt").toPath()), "UTF-8"));

        // reply, with a file of the phone's storage added
        File plan = new File(Environment.getExternalStorageDirectory(), "方案.txt");
        // The file is written into external storage, the root the file explorer lists.
        try (FileWriter w = new FileWriter(plan)) {
            w.write("方案初稿");
        }
        // The operations button sits in the action bar's custom view, and it opens a popup whose
        // entry 0 starts the reply.
        detail.getSupportActionBar().getCustomView().findViewById(R.id.mail_main_op).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
        clickItem(menu, 0);
        Intent replying = TaskHome.next(MailNewActivity.class);
        ActivityController<MailNewActivity> c = Robolectric.buildActivity(MailNewActivity.class, replying).setup();
        MailNewActivity reply = c.get();
        assertEquals("Re:项目周报", ((EditTextControlView) reply.findViewById(R.id.mail189_new_theme)).getText());
        ((TextView) reply.findViewById(R.id.mail189_new_content_et)).setText("收到，方案见附件");
        reply.findViewById(R.id.file_add_llyt).performClick();
        ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Entry 1 of the attachment popup is 文件选择, which starts the file explorer menu.
        choices.getAdapter().getView(1, null, choices).performClick(); // 文件选择
        Intent menuIntent = TaskHome.next(CFileExplorerMenuActivity.class);
        ActivityController<CFileExplorerMenuActivity> roots = Robolectric.buildActivity(CFileExplorerMenuActivity.class, menuIntent).setup();
        Intent explore = TaskHome.next(CFileExplorerActivity.class); // one storage root: straight in
        CFileExplorerActivity explorer = Robolectric.buildActivity(CFileExplorerActivity.class, explore).setup().get();
        ListView found = listWith(explorer, R.id.common_file_explorer_listview, "方案.txt");
        clickItem(found, row(found, "方案.txt"));
        explorer.findViewById(R.id.right_ab_btn).performClick();
        // Results are handed back by hand from the innermost screen outward, first the explorer's
        // to the menu, then the menu's to the reply screen, because Robolectric does not deliver
        // them itself.
        shadowOf(roots.get()).receiveResult(explore, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        shadowOf(reply).receiveResult(menuIntent, shadowOf(roots.get()).getResultCode(), shadowOf(roots.get()).getResultIntent());
        // The original mail's attachment plus the picked file make two attachments.
        assertEquals("2个附件", ((TextView) reply.findViewById(R.id.acc_totle)).getText().toString());

        reply.findViewById(R.id.right_ab_btn).performClick(); // sent over SMTP
        TestHost.waitFor(reply::isFinishing);
        assertEquals("邮件发送成功!", ShadowToast.getTextOfLatestToast());
        // GreenMail files messages by recipient domain, and the reply goes to the original
        // sender's domain.
        MimeMessage[] got = mail.getReceivedMessagesForDomain("xinghe.example");
        assertEquals(1, got.length);
        assertEquals("Re:项目周报", got[0].getSubject());
        assertEquals("13800000001@189.cn", got[0].getFrom()[0].toString());
        assertEquals(3, ((MimeMultipart) got[0].getContent()).getCount()); // the text and two files
        // The attachment travels base64-encoded, so the test looks for the encoded UTF-8 bytes of
        // the file's text.
        assertTrue(GreenMailUtil.getWholeMessage(got[0]).contains(java.util.Base64.getEncoder().encodeToString("方案初稿".getBytes("UTF-8"))));

        // delete: marked deleted, which the inbox leaves out
        detail.getSupportActionBar().getCustomView().findViewById(R.id.mail_main_op).performClick();
        menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
        // Entry 3 of the same popup is delete, which asks for confirmation in a dialog.
        clickItem(menu, 3);
        // In this dialog, negativeButton carries out the delete, and the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(detail.isFinishing());
        // The mail is looked up in the local database by the messageId extra its detail screen was
        // started with.
        String id = detail.getIntent().getStringExtra("messageId");
        assertEquals(MailStatu.DELETED.getCode(), DatabaseManager.getInstance().getDaoSession().getMailDao().load(id).getStatu());
    }

    @Test
    public void aWrongOrEmptyPasswordIsRefusedAndNothingIsBound() throws Exception {
        TianyiLoginActivity bind = bindScreen();
        // An empty password is refused at once, so this toast is asserted without waiting.
        bind.findViewById(R.id.tianyi_loginButton).performClick();
        assertEquals(bind.getString(R.string.label_input_not_pwd), ShadowToast.getTextOfLatestToast());

        ((EditTextControlView) bind.findViewById(R.id.tianyi_pas_text_etcv)).setText("wrong");
        bind.findViewById(R.id.tianyi_loginButton).performClick();
        TestHost.waitFor(() -> "您输入的账号或密码有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您输入的账号或密码有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts a screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

}
