/*
 * Fetches new mail for one account from a POP3 or IMAP folder and stores each message not yet seen
 * in the local database. receive() first picks a start date: the newest stored time for this
 * owner, or the account's bind time. It then opens the server store and the folder, searches from
 * that date, and decodes and checks each message for duplicates. New messages are saved, with the
 * body in shared preferences and the other fields in a Mail row. The store and folder fields are
 * shared, so connectToServer must run before openInBoxFolder, and closeConnection runs last in a
 * finally block. The handler gets message 0 for each inserted mail and message 1 once when the run
 * ends.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.enumerate.MailStatu;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Mail;
import cn.mellerex.wepi.mclient.dao.greendao.MailDao;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

/**
 * 此类描述的是：负责接收邮件
 */
public class MailReceive {
    private static String TAG = "MAIL_REC";
    /**
     * Set by connectToServer, used by openInBoxFolder and closed by closeConnection.
     */
    private Store store;
    /**
     * Opened read-only by openInBoxFolder; receive() searches it and closeConnection closes it.
     */
    private Folder folder;
    private MailSetting mailSetting;
    /**
     * Lower bound of the search, recomputed at the start of every receive() call.
     */
    private Date lastQueryDate;
    private MailDao mailDao;
    private Handler handler;
    private Context context;
    private BaseSharedPreferences sharedPreferences;

    /**
     * Prefix of the preferences key that holds a mail body; the full key is this prefix, a dot,
     * and the stored message id.
     */
    private final String mailContentKey = "mail.content";

    public MailReceive(Context context, Handler handler, MailSetting mailSetting) {
        this.handler = handler;
        this.context = context;
        this.mailSetting = mailSetting;
        // The DAO comes from the DatabaseManager singleton, and the preferences come from the
        // application context rather than the passed context.
        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
        mailDao = daoSession.getMailDao();
        sharedPreferences = BaseSharedPreferences.getInstance(WepiApp.getInstance().getApplicationContext());
    }

    public void receive() {

        Log.d(TAG, mailSetting.getMailAccount() + "接收邮件...");
        // 获取查询日期
        List<Mail> localMailList = mailDao.queryBuilder().where(MailDao.Properties.Owner.eq(mailSetting.getMailAccount()))
                .orderDesc(MailDao.Properties.SentDate).limit(1).list();
        // limit(1) with descending SentDate gives at most one row, the newest stored time for this
        // account; an account with no stored mail falls back to the bind time.
        if (localMailList != null && localMailList.size() == 1) {
            Mail mail = localMailList.get(0);
            // Going through Calendar yields the same instant as new Date(mail.getSentDate()).
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(mail.getSentDate()));
            this.lastQueryDate = calendar.getTime();
        } else {
            this.lastQueryDate = mailSetting.getBindTime();
        }

        if (lastQueryDate == null) this.lastQueryDate = mailSetting.getBindTime();

        try {
            connectToServer();
            openInBoxFolder();
            Log.d(TAG, "邮件查询时间：" + DateUtils.formatDate(lastQueryDate, "yyyy-MM-dd HH:mm:ss"));
            // GE includes the boundary time, so the newest local mail is fetched again; the
            // Message-ID check below skips it. POP3 keeps no received date, so its messages are
            // searched and dated by their sent date.
            boolean pop3 = "pop3".equals(mailSetting.getMailStoreProtocol());
            SearchTerm st = pop3 ? new SentDateTerm(ComparisonTerm.GE, lastQueryDate) : new ReceivedDateTerm(ComparisonTerm.GE, lastQueryDate);

            Message[] msgs = folder.search(st);
            int msgTotal = msgs.length;
            Log.d(TAG, "邮件总数：" + msgTotal);
            // Each message has its own try, so a failure on one message is printed and the loop
            // moves on to the next.
            for (int i = 0; i < msgs.length; i++) {
                try {
                    Log.d(TAG, "邮件：" + i + "/" + msgTotal);
                    // This date is used for the duplicate check and is stored as the mail's time,
                    // so it must match the field the search used.
                    Date received = pop3 ? msgs[i].getSentDate() : msgs[i].getReceivedDate();

                    // 获取邮件ID
                    String[] headerMessageIDs = msgs[i].getHeader("Message-ID");
                    String headerMessageID = "";

                    // Only the first Message-ID header is used; without one the id stays empty and
                    // the time-plus-subject check below applies.
                    if (headerMessageIDs != null && headerMessageIDs.length >= 1) {
                        headerMessageID = headerMessageIDs[0];
                    }
                    Log.d(TAG, "Message-ID : " + headerMessageID);
                    //获取邮件标题
                    String title = msgs[i].getSubject();
                    if (title == null) title = "";

                    // A subject holding "=??B?" is cut by five leading and two trailing characters
                    // before Base64 decoding. For example "=??B?abc?=" becomes "abc". A null
                    // subject is treated as empty.
                    if (title.contains("=??B?")) {
                        title = title.substring(5, title.length() - 2);
                        title = Base64.decodeString(title);
                    } else {
                        // MimeUtility.decodeText decodes encoded words such as those from
                        // non-ASCII subjects and returns plain text unchanged.
                        title = MimeUtility.decodeText(title);
                    }

                    Log.d(TAG, "mail title : " + title);
                    //查看邮件是否已经存在
                    QueryBuilder<Mail> queryBuilder = mailDao.queryBuilder();
                    // Duplicates are found by owner plus Message-ID (or received time and subject
                    // when there is no Message-ID), so the same message can be stored once per account.
                    if (StringUtils.isEmpty(headerMessageID)) {
                        queryBuilder.where(MailDao.Properties.Owner.eq(mailSetting.getMailAccount()),
                                MailDao.Properties.SentDate.eq(received.getTime()), MailDao.Properties.Subject.eq(title));
                    } else {
                        queryBuilder.where(MailDao.Properties.Owner.eq(mailSetting.getMailAccount()), MailDao.Properties.MessageId.eq(headerMessageID));
                    }
                    // A non-empty result means this account already holds the message, so it is
                    // skipped without touching the stored row.
                    List<Mail> list = queryBuilder.list();
                    if (list != null && list.size() > 0) {//如果邮件已经存在，不操作
                        Log.d(TAG, "邮件已经存在，不做处理...");
                    } else {//新增邮件
                        Mail m = new Mail();

                        // A random UUID keeps the MessageId column and the preferences key filled.
                        // Because it never matches on a later run, mails without a Message-ID are
                        // recognised again only by time and subject.
                        if (StringUtils.isEmpty(headerMessageID)) {//如果id为空那么把随机的UUID赋值
                            m.setMessageId(UUID.randomUUID().toString());
                        } else {
                            //保存邮件的id
                            m.setMessageId(headerMessageID);
                        }

                        Log.d(TAG, "mail id : " + m.getMessageId());

                        //邮件内容的收集
                        StringBuffer content = new StringBuffer();
                        StringBuffer abstractContent = new StringBuffer();
                        //进行内容的匹配
                        getContent((MimeMessage) msgs[i], content, abstractContent);

                        //匹配抄送人
                        String ccList = getAddresses(msgs[i].getRecipients(Message.RecipientType.CC)).toString().replace("[", "").replace(
                                "]", "");
                        //发件人
                        String fromList = getAddresses(msgs[i].getFrom()).toString().replace("[", "").replace("]", "");
                        //收件人
                        String toList = getAddresses(msgs[i].getRecipients(Message.RecipientType.TO)).toString().replace("[", "").replace(
                                "]", "");

                        Log.d(TAG, "本地新增邮件");
                        Log.d(TAG, "from:" + fromList);
                        Log.d(TAG, "subject:" + title);
                        Log.d(TAG, "邮件发送时间：" + DateUtils.formatDate(msgs[i].getSentDate(), "yyyy-MM-dd HH:mm:ss") + "接收时间："
                                + DateUtils.formatDate(msgs[i].getReceivedDate(), "yyyy-MM-dd HH:mm:ss"));


                        // The count is always 0 here, even when getContent created attachment
                        // placeholder files.
                        m.setAttachmentCount(0);
                        m.setCcList(ccList);
                        m.setFromList(fromList);
                        m.setMailabstract(abstractContent.toString());
                        //設置郵件內容
                        sharedPreferences.setString(mailContentKey + "." + m.getMessageId(), content.toString());
                        // This stores the time that the search uses (the received time, for POP3 the
                        // sent time), because the next run's search start point is read back from this field.
                        m.setSentDate(received.getTime());
                        m.setStatu(MailStatu.UN_READE.getCode());
                        m.setSubject(title);
                        m.setToList(toList);
                        m.setOwner(mailSetting.getMailAccount());//设置账号
                        //存储邮件到数据到本地
                        mailDao.insertOrReplace(m);
                        // One message 0 per newly stored mail, so the handler can refresh as mails
                        // arrive.
                        handler.obtainMessage(0).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } // 查看邮件循环
        } catch (MessagingException ex) {

            // A MessagingException from the search or folder access ends the whole run; the
            // finally block still notifies the handler and closes the connection.
            ex.printStackTrace();
        } finally {
            // Message 1 marks the end of the run, whether it succeeded or not.
            handler.obtainMessage(1).sendToTarget();
            closeConnection();
        }
    }

    /**
     * 连接目的邮件服务器，本类中一定要首先调用该方法
     */
    private boolean connectToServer() {
        // System.getProperties is JVM-wide, so these puts change the same properties that
        // MailSender and MailSetting use.
        Properties prop = System.getProperties();
        // Only "pop3" and "imap" get a host property; any other protocol name is passed on without
        // a host.
        prop.put("mail.store.protocol", mailSetting.getMailStoreProtocol());
        // 这里给出两种协议选择的解决方案
        if (mailSetting.getMailStoreProtocol().equals("pop3"))
            prop.put("mail.pop3.host", mailSetting.getMailStoreHost());
        else if (mailSetting.getMailStoreProtocol().equals("imap")) {
            prop.put("mail.imap.host", mailSetting.getMailStoreHost());
            // The values are milliseconds: 30 s to connect and 180 s for each read on IMAP.
            prop.put("mail.imap.connectiontimeout", 30000);
            prop.put("mail.imap.timeout", 180000);
        }
        MailAuthenticator auth = null;
        // The authenticator is attached only when the SMTP auth flag is set, yet it is also used
        // for the receiving store.
        if (mailSetting.getMailSmtpAuth()) auth = new MailAuthenticator(mailSetting); // 身份认证
        Session session = Session.getInstance(prop, auth); // 登陆邮件服务器

        try {
            store = session.getStore(mailSetting.getMailStoreProtocol());
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            System.out.println("连接服务器失败！"); // 调试代码
            // Both failure paths return false.
            return false;
        }
        System.out.println("connecting");// 调试代码
        // 密码验证
        try {

            store.connect();
        } catch (MessagingException e) {
            e.printStackTrace();
            System.out.println("连接服务器失败！"); // 调试代码
            return false;
        }
        System.out.println("连接服务器成功"); // 调试代码
        return true;
    }

    /**
     * 打开指定的邮箱文件夹，使用IMAP类型的邮箱必须调用此方法，不然会出错
     */
    private boolean openInBoxFolder() {
        try {
            // The folder name comes from the account setting.
            folder = store.getFolder(mailSetting.getFolder()); // 获得邮箱文件夹
            // READ_ONLY leaves message flags on the server unchanged while reading.
            folder.open(Folder.READ_ONLY); // 设置对邮件帐户的访问权限
        } catch (MessagingException e) {
            e.printStackTrace();
            Log.e(TAG, "打开收件箱失败！");
            return false;
        }
        return true;
    }

    /**
     * 关闭与邮件服务器之间的连接，注意：在完成邮件操作后。一定要关闭该连接
     */
    private boolean closeConnection() {
        try {
            // close(true) expunges deleted messages; a folder opened read-only has none to
            // expunge.
            if (folder.isOpen())
                folder.close(true);
            store.close();
            Log.d(TAG, "成功关闭与邮件服务器的连接！");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "关闭和邮件服务器之间连接时出错！");
            return false;
        }
    }

    /**
     * 将邮件地址通过getFrom、getRecipients等方式获得的信息解码，以方便理解
     */
    private List<String> getAddresses(final Address[] address) {
        List<String> emails = new ArrayList<String>();
        // A null array, such as a message with no CC, gives an empty list.
        if (address == null) {
            return emails;
        }
        for (Address any : address) {
            try {
                // Each address is decoded and stripped of double quotes and square brackets. For
                // example "\"Name\" <a@b>" becomes "Name <a@b>". An address that cannot be decoded
                // is skipped.
                emails.add(MimeUtility.decodeText(any.toString()).replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", ""));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return emails;
    }

    /**
     * 判断单个邮件所包含的内容
     */
    private void getContent(MimeMessage mimeMessage, StringBuffer content, StringBuffer abstractContent)
            throws MessagingException, IOException {
        // Every exception is caught here, so a parse failure leaves the buffers as far as they
        // were filled and nothing reaches the caller.
        try {
            String htmlContent;
            MimeMessageParser mimeMessageParser = new MimeMessageParser(mimeMessage);
            mimeMessageParser = mimeMessageParser.parse(false);
            htmlContent = mimeMessageParser.getHtmlContent();

            String plainContent = mimeMessageParser.getPlainContent();

            // The full content prefers HTML and the abstract prefers plain text. With HTML
            // "<p>hi</p>" and plain "hi", content gets "<p>hi</p>" and the abstract gets "hi".
            if (StringUtils.isEmpty(htmlContent)) {// HTML内容为空
                content.append(plainContent);
            } else {
                content.append(htmlContent);
            }

            if (!StringUtils.isEmpty(plainContent)) {
                abstractContent.append(plainContent);
            } else {
                abstractContent.append(htmlContent);
            }

            // The message id, stripped of its angle brackets, names the per-message attachment
            // folder; for example "<abc@x>" becomes "abc@x".
            String tempMessageId = mimeMessageParser.getMimeMessage().getMessageID();

            List<DataSource> dsList = mimeMessageParser.getAttachmentList();
            if (dsList != null) {
                for (DataSource ds : dsList) {
                    String fileName = ds.getName();
                    fileName = MimeUtility.decodeText(fileName);
                    Log.d(TAG, "邮件附件：" + fileName);

                    File attachmentDir = new File(Config.MAIL_189 + "attachment/");
                    File messageDir = new File(Config.MAIL_189 + "attachment/"
                            + tempMessageId.replaceAll("<", "").replaceAll(">", ""));
                    // A message id that resolves outside the attachment folder skips this
                    // attachment.
                    if (!isInsideDir(attachmentDir, messageDir)) {
                        Log.e(TAG, "附件路径无效：" + tempMessageId);
                        continue;
                    }

                    if (!messageDir.exists()) {
                        messageDir.mkdirs();
                        Log.d(TAG, "创建路径：" + messageDir.getAbsolutePath());
                    }

                    File attachmentFile = new File(Config.MAIL_189 + "attachment/"
                            + tempMessageId.replaceAll("<", "").replaceAll(">", "") + "/" + fileName);
                    // A file name that resolves outside the message folder skips the attachment.
                    if (!isInsideDir(messageDir, attachmentFile)) {
                        Log.e(TAG, "附件文件名无效：" + fileName);
                        continue;
                    }
                    // Only an empty placeholder named after the attachment plus "_0" is created;
                    // for example "a.pdf" gives "a.pdf_0". No attachment data is written here, and
                    // nothing is created if the real file already exists.
                    if (!attachmentFile.exists()) {
                        File placeholderFile = new File(Config.MAIL_189 + "attachment/"
                                + tempMessageId.replaceAll("<", "").replaceAll(">", "") + "/" + fileName + "_0");
                        if (!isInsideDir(messageDir, placeholderFile)) {
                            Log.e(TAG, "附件文件名无效：" + fileName);
                            continue;
                        }
                        if (!placeholderFile.exists()) {
                            placeholderFile.createNewFile();
                        }
                        Log.d(TAG, "创建文件：" + placeholderFile.getAbsolutePath());
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and links, and the trailing separator stops a sibling such
        // as "attachmentX" from passing the prefix test. If the directory is /d/attachment, then
        // /d/attachment/../x resolves to /d/x and is rejected. The folder itself, as with an empty
        // message id, is also rejected because "/d/attachment" lacks the trailing separator.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
