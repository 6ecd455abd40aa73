/*
 * Sends one mail over SMTP, built from the account in a MailSetting and from the recipients,
 * subject, HTML body and files in a Mail object. sendTextMail and sendMultiMail take the same
 * path, building a multipart message with the body first and then one part per attachment. The
 * handler gets message 0 after a successful send and message 1 after a MessagingException, and the
 * same result is returned as a boolean.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 此类描述的是：负责发送邮件
 */
public class MailSender {

    private MailSetting mailSetting;
    private Handler handler;
    private Context context;

    public MailSender(Handler handler, Context context, MailSetting mailSetting) {
        this.handler = handler;
        this.context = context;
        this.mailSetting = mailSetting;
    }

    /**
     * 发送文本邮件
     */
    public boolean sendTextMail(Mail mail) {
        // Plain-text sends take the multipart path too, so the body still goes out as HTML.
        return sendMultiMail(mail);
    }

    /**
     * 发送带有文附件的邮件
     */
    public boolean sendMultiMail(Mail mail) {
        // These are the JVM-wide system properties that MailReceive and MailSetting also write to.
        Properties pro = System.getProperties();
        MailAuthenticator auth = null;
        pro.put("mail.smtp.host", mailSetting.getMailSmtpHost());
        if (mailSetting.getMailSmtpAuth()) {
            // The authenticator, built from this account's setting, is attached only when auth is
            // on.
            pro.put("mail.smtp.auth", "true");
            auth = new MailAuthenticator(mailSetting);
        }
        // 获取session对象
        Session sendMailSession = Session.getInstance(pro, auth);

        try {
            // 创建邮件对象
            MimeMessage message = new MimeMessage(sendMailSession);
            // 设置发信人
            Address addrFrom = new InternetAddress(mailSetting.getMailAccount());
            message.setFrom(addrFrom);
            // 设置To
            Address[] arrToAddr = new InternetAddress[mail.getTo().size()];
            for (int i = 0; i < mail.getTo().size(); i++) {
                arrToAddr[i] = new InternetAddress(mail.getTo().get(i));
            }
            message.setRecipients(Message.RecipientType.TO, arrToAddr);

            // 设置抄送者
            Address[] arrCcAddr = new InternetAddress[mail.getCc().size()];
            for (int i = 0; i < mail.getCc().size(); i++) {
                arrCcAddr[i] = new InternetAddress(mail.getCc().get(i));
            }
            message.setRecipients(Message.RecipientType.CC, arrCcAddr);

            // 设置暗抄
            Address[] arrBccAddr = new InternetAddress[mail.getBcc().size()];
            for (int i = 0; i < mail.getBcc().size(); i++) {
                arrBccAddr[i] = new InternetAddress(mail.getBcc().get(i));
            }
            message.setRecipients(Message.RecipientType.BCC, arrBccAddr);

            // 设置邮件标题
            try {
                String title = mail.getTitle();
                // The subject is sent as a UTF-8 "B" (Base64) encoded word; if encoding fails, the
                // raw title is used.
                message.setSubject(MimeUtility.encodeText(title, "UTF-8", "B"));// 设置主题编码为base64
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                message.setSubject(mail.getTitle());
            }

            // 设置邮件的发送日期
            message.setSentDate(new Date());

            Multipart mainPart = new MimeMultipart();
            BodyPart html = new MimeBodyPart();
            // The body part declares GBK as its charset, while the subject uses UTF-8.
            html.setContent(mail.getContent(), "text/html; charset=GBK");
            mainPart.addBodyPart(html);

            // 设置邮件附件
            if (mail.getAttachments() != null) {
                for (File file : mail.getAttachments()) {
                    BodyPart messageBodyPart = new MimeBodyPart();
                    DataSource source = new FileDataSource(file); // 处理FileDataSource
                    messageBodyPart.setDataHandler(new DataHandler(source)); // 在邮件正文数据中设置代理
                    try {
                        // encodeWord lets non-ASCII file names pass through mail headers; if
                        // encoding fails, the plain name is used.
                        messageBodyPart.setFileName(MimeUtility.encodeWord(file.getName()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        messageBodyPart.setFileName(file.getName());
                    }
                    mainPart.addBodyPart(messageBodyPart);
                }
            }
            // 将multipart对象放到message中
            message.setContent(mainPart);
            // Transport.send connects, sends and closes on its own; address errors and send errors
            // both reach the catch below as MessagingException.
            Transport.send(message); // 发送信息
            // sent mail success
            handler.obtainMessage(0).sendToTarget();
            return true;
        } catch (MessagingException ex) {
            ex.printStackTrace();
            handler.obtainMessage(1).sendToTarget(); // sent mail failed
            return false;
        }
    }

}
