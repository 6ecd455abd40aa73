/*
 * Holds one mail account's settings: SMTP host and auth flag, account and password, receiving
 * protocol, host, port and folder, and the bind time. MailReceive and MailSender read it, and it
 * is passed to MailAuthenticator. validate() checks the account by opening and then closing a
 * connection to the receiving store with these settings.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

import android.util.Log;

import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * 此类描述的是：邮件配置
 */
public class MailSetting {
    private static final String TAG = "mail";

    //发送邮件的服务器的IP和端口
    private String mailSmtpHost;
    //是否需要身份验证
    private Boolean mailSmtpAuth;
    //发送邮件的用户账户名
    private String mailAccount;
    //发送邮件的用户密码
    private String mailPassword;
    //收取邮箱类型
    private String mailStoreProtocol;
    //收取邮箱的服务器的IP和端口
    private String mailStoreHost;
    /**
     * Stored and returned, but not put into any connection properties here.
     */
    private String mailStorePort;
    //文件夹
    private String folder;
    //绑定的时间
    private Date bindTime;

    /**
     * Changed only through setValidate; validate() returns its result without storing it here.
     */
    private boolean isValidate;

    public Date getBindTime() {
        return bindTime;
    }

    public void setBindTime(Date bindTime) {
        this.bindTime = bindTime;
    }

    public boolean isValidate() {
        return isValidate;
    }

    public void setValidate(boolean isValidate) {
        this.isValidate = isValidate;
    }

    public MailSetting() {

    }

    public void setMailSmtpHost(String mailSmtpHost) {
        this.mailSmtpHost = mailSmtpHost;
    }

    public void setMailSmtpAuth(Boolean mailSmtpAuth) {
        this.mailSmtpAuth = mailSmtpAuth;
    }

    public void setMailAccount(String mailAccount) {
        this.mailAccount = mailAccount;
    }

    public void setMailPassword(String mailPassword) {
        this.mailPassword = mailPassword;
    }

    public void setMailStoreProtocol(String mailStoreProtocol) {
        this.mailStoreProtocol = mailStoreProtocol;
    }

    public void setMailStoreHost(String mailStoreHost) {
        this.mailStoreHost = mailStoreHost;
    }

    public void setMailStorePort(String mailStorePort) {
        this.mailStorePort = mailStorePort;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getMailSmtpHost() {
        return mailSmtpHost;
    }

    public Boolean getMailSmtpAuth() {
        return mailSmtpAuth;
    }

    public String getMailAccount() {
        return mailAccount;
    }

    public String getMailPassword() {
        return mailPassword;
    }

    public String getMailStoreProtocol() {
        return mailStoreProtocol;
    }

    public String getMailStoreHost() {
        return mailStoreHost;
    }

    public String getMailStorePort() {
        return mailStorePort;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * 参数
     *
     * @param mailSmtpHost     SMTP服务器
     * @param mailSmtpAuth     SMTP服务器身份验证方式
     * @param mailAccount      邮箱账号
     * @param mailPassword     邮箱密码
     * @param mailStoreProtocol 收信的服务器协议
     * @param mailStoreHost    收信服务器地址
     * @param mailStorePort    收信服务器端口
     * @param folder           收信箱位置
     */
    public MailSetting(String mailSmtpHost, Boolean mailSmtpAuth, String mailAccount, String mailPassword, String mailStoreProtocol, String mailStoreHost,
                       String mailStorePort, String folder) {
        this.mailSmtpHost = mailSmtpHost;
        this.mailSmtpAuth = mailSmtpAuth;
        this.mailAccount = mailAccount;
        this.mailPassword = mailPassword;
        this.mailStoreProtocol = mailStoreProtocol;
        this.mailStoreHost = mailStoreHost;
        this.mailStorePort = mailStorePort;
        this.folder = folder;
    }

    /**
     * 检测账户和密码是否正确
     */
    public boolean validate() {
        // Delegates to connectToServer; true means the store connected with these settings.
        return connectToServer();
    }

    /**
     * 连接邮件服务器
     */
    private boolean connectToServer() {
        Store store = null;
        boolean isValidate = true;
        // Writes into the JVM-wide system properties shared with MailReceive and MailSender.
        Properties prop = System.getProperties();
        prop.put("mail.store.protocol", getMailStoreProtocol());

        if (getMailStoreProtocol().equals("pop3"))
            prop.put("mail.pop3.host", getMailStoreHost());
        else if (getMailStoreProtocol().equals("imap")) {
            prop.put("mail.imap.host", getMailStoreHost());
            // Millisecond timeouts: 30 s to connect and 180 s per IMAP read, the same values
            // MailReceive uses.
            prop.put("mail.imap.connectiontimeout", 30000);
            prop.put("mail.imap.timeout", 180000);
        }

        MailAuthenticator auth = null;
        // The authenticator is built from this setting only when the SMTP auth flag is set, and it
        // is used for the receiving store too.
        if (getMailSmtpAuth()) auth = new MailAuthenticator(this); // 身份认证

        Session session = Session.getInstance(prop, auth); // 登陆邮件服务器
        try {
            store = session.getStore(getMailStoreProtocol());
            if (store != null) {
                store.connect();
                // After connect() succeeds, the result is whether the store reports being
                // connected.
                isValidate = store.isConnected();
            }
        } catch (MessagingException e) {
            Log.d(TAG, "连接服务器失败！");
            // Any connection or login error makes validation return false.
            isValidate = false;
        } finally {
            // The store is closed only if it connected, so a check leaves no open session behind.
            if (store != null && store.isConnected()) {
                try {
                    store.close();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
        }
        return isValidate;
    }
}
