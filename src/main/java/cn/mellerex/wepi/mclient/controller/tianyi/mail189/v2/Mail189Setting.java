/*
 * Preset MailSetting for 189 mail: it reads the INBOX over IMAP on port 143 with authentication
 * on, takes hosts from NetConfig, and appends "@189.cn" to the account.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailSetting;

public class Mail189Setting extends MailSetting {

    public Mail189Setting(String Account, String MailPassword) {
        setFolder("INBOX");
        setMailAccount(Account + "@189.cn");
        setMailSmtpAuth(true);
        setMailPassword(MailPassword);
        setMailStoreProtocol("imap");
        setMailStoreHost(NetConfig.MAIL_189_IMAP_HOST);
        setMailStorePort("143");
        setMailSmtpHost(NetConfig.MAIL_189_SMTP_HOST);
    }

}
