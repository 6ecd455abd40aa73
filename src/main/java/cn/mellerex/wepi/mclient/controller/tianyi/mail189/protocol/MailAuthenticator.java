/*
 * Supplies mail login credentials from a MailSetting whenever JavaMail asks for them. The values
 * are read at each request, so later changes to that object are picked up.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {

    private MailSetting mailSetting;

    public MailAuthenticator(MailSetting mailSetting) {
        this.mailSetting = mailSetting;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(mailSetting.getMailAccount(), mailSetting.getMailPassword());
    }
}
