/*
 * Shows one attachment row and drives its download and opening. The attachment name's suffix
 * carries its state: "_0" means not downloaded, "_1" downloading, and no suffix downloaded. bind
 * reads the suffix into the AttachState field, and changeBtnView maps that state to the button
 * text. Tapping the button when nothing is downloaded starts a DownAttachTask, which connects to
 * the mail store, finds the message by its Message-ID, writes the matching part under a
 * per-message folder, and moves the file from the "_0" name through "_1" to the bare name. The
 * task sets the state from its background thread and posts to downloadHandler so the button is
 * refreshed there, and a downloaded file is opened with a VIEW intent.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailAuthenticator;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailConfig;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailSetting;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailType;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MimeMessageParser;
import android.os.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.activation.DataSource;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.search.MessageIDTerm;
import javax.mail.search.SearchTerm;

public class AttachmentItem extends RelativeLayout implements View.OnClickListener {
    private TextView attachmentNameTv;
    private TextView openTv;

    private Attachment model;
    private Context ctx;

    /**
     * Directory for this message's files, ending in a separator and set by bind; the open path and
     * the download paths are built by appending a file name to it.
     */
    private String mailPath;

    private List<AsyncTask> taskList = null;
    /**
     * Written by both the click listener and the download task; bind sets it afresh each time it
     * runs.
     */
    private AttachState as;

    enum AttachState {
        UNDOWN, DOWNLOADING, DOWN;
    }

    public AttachmentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachmentNameTv = (TextView) findViewById(R.id.tv_mail_detail_att_name);
        openTv = (TextView) findViewById(R.id.tv_mail_detail_att_downloaded);
        // Clicks go to this listener on the button, not to the view's own onClick; a tap in the
        // DOWNLOADING state falls to default and does nothing.
        openTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (as) {
                    case DOWN:
                        // Drops the two-character suffix when present, e.g. "a.pdf_0" becomes mailPath +
                        // "a.pdf". That is the name the download task gives the finished file.
                        String filePath = mailPath + (model.getName().endsWith("_0") || model.getName().endsWith("_1")
                                ? model.getName().substring(0, model.getName().length() - 2) : model.getName());
                        Log.d("", "打开文件：" + filePath);
                        openFile(new File(filePath));
                        break;
                    case UNDOWN:
                        as = AttachState.DOWNLOADING;
                        changeBtnView();
                        try {
                            DownAttachTask task = new DownAttachTask();
                            // The task joins the shared list before it runs; execute gets the full
                            // model name with its suffix, which the task trims by two characters.
                            taskList.add(task);
                            task.execute(model.getName());
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public final void bind(Context context, Attachment attachment, int position, int count, List<AsyncTask> taskList) {
        this.taskList = taskList;
        model = attachment;
        // The Message-ID with its angle brackets removed names the folder, e.g. "<id>" gives
        // MAIL_189 + "attachment/id/".
        mailPath = Config.MAIL_189 + "attachment/" + model.getMessageId().replaceAll("<", "").replaceAll(">", "") + "/";
        String fileName = model.getName();
        // Example: "a.pdf_0" shows as "a.pdf" with the download text, while a name with no suffix
        // is taken as already downloaded.
        if (fileName.endsWith("_0")) {
            fileName = fileName.substring(0, fileName.length() - 2);
            as = AttachState.UNDOWN;
        } else if (fileName.endsWith("_1")) {
            fileName = fileName.substring(0, fileName.length() - 4);
            as = AttachState.DOWNLOADING;
        } else {
            as = AttachState.DOWN;
        }


        // The button text has to follow the state on every bind, since one row view can be bound
        // to different attachments.
        changeBtnView();

        attachmentNameTv.setText(fileName);
    }

    public final void unbind() {

    }

    private void changeBtnView() {
        switch (as) {
            case DOWN:
                openTv.setText("打开");
                break;
            case DOWNLOADING:
                openTv.setText("下载中");
                break;
            case UNDOWN:
                openTv.setText("下载");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Uses a strict greater-than at each threshold and rounds up to whole units: 1536 bytes gives
     * 1536/1024 = 1.5, rounded up to "(2KB)", while exactly 1024 stays "(1024B)" and exactly
     * 1048576 gives "(1024KB)".
     */
    @SuppressLint("UseValueOf")
    public static String getSizeStr(long size) {
        String sizeStr;
        if (size > 1073741824L) {
            Double t = new Double(Math.ceil((size + 0.0) / 1073741824.0));
            sizeStr = t.longValue() + "G";
        } else if (size > 1048576L) {
            Double t = new Double(Math.ceil((size + 0.0) / 1048576.0));
            sizeStr = t.longValue() + "M";
        } else if (size > 1024L) {
            Double t = new Double(Math.ceil((size + 0.0) / 1024.0));
            sizeStr = t.longValue() + "KB";
        } else {
            sizeStr = size + "B";
        }
        return "(" + sizeStr + ")";
    }

    /**
     * Hands the file to whichever app handles the MIME type that FileUtils reports, starting from
     * the application context; any failure while building or starting the intent is printed and
     * shown as a short toast.
     */
    private void openFile(File file) {
        try {
            Intent intent = new Intent();
            //FLAG_ACTIVITY_NEW_TASK
            //在全新的任务栈中打开目标activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //设置intent的Action属性
            intent.setAction(Intent.ACTION_VIEW);
            //获取文件file的MIME类型
            String type = FileUtils.getMIMEType(file);
            //设置intent的data和Type属性。
            intent.setDataAndType(Uri.fromFile(file), type);
            //跳转
            getContext().getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            WepiToastUtil.showShort(getContext(), "打开文件失败！");
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symlinks. A separator is
     * added to the base first, so with base /x/attachment the file /x/attachment2/f is not inside
     * while /x/attachment/id/f is. getCanonicalPath can throw an IOException, which goes to the
     * caller.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Created while the view is constructed, so it runs on that thread's looper; each message only
     * reruns changeBtnView, which reads whatever state the task last stored. Returning false lets
     * the handler's own handleMessage run as well.
     */
    Handler downloadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            changeBtnView();
            return false;
        }
    });

    /**
     * Downloads one attachment off the UI thread; store and folder are set by connectToServer and
     * openInBoxFolder and released by closeConnection in the finally block of doInBackground.
     */
    class DownAttachTask extends AsyncTask<String, Void, Void> {
        final String TAG = "DownAttachTask";
        MailSetting mailSetting;
        Store store;
        Folder folder;

        @Override
        protected Void doInBackground(String... fileNames) {
            // Settings come from MailConfig for the 189 type, not from this view; only the first
            // argument is used, as the suffixed file name.
            mailSetting = MailConfig.getSettingByType(MailType.Mail189);
            String fileName = fileNames[0];

            try {
                connectToServer();
                openInBoxFolder();
                // Fetch the Messages
                SearchTerm searchTerm = new MessageIDTerm(model.getMessageId());
                // Searches by the raw Message-ID with its brackets kept, and only the first match
                // is parsed.
                javax.mail.Message[] messages = folder.search(searchTerm);
                if (messages != null && messages.length > 0) {
                    try {
                        // Gets the message's attachment parts as DataSources from
                        // MimeMessageParser.
                        List<DataSource> dss = new MimeMessageParser((MimeMessage) messages[0]).parse(true).getAttachmentList();
                        if (dss != null) {
                            for (DataSource dataSource : dss) {
                                // Part names can be MIME encoded-words; decodeText turns them into
                                // plain text so they can be compared with the model name.
                                String dsFileName = MimeUtility.decodeText(dataSource.getName());
                                // The model name without its suffix must equal the decoded part
                                // name, and every part that matches is written.
                                if (fileName.substring(0, fileName.length() - 2).equals(dsFileName)) {
                                    // Three paths come from the name: the "_0" placeholder, the
                                    // "_1" file written during the transfer and the bare final
                                    // name. Each must lie inside the attachment directory;
                                    // otherwise the IOException is caught below and the row
                                    // returns to UNDOWN.
                                    File placeholderFile = new File(mailPath + fileName);
                                    File partFile = new File(mailPath + fileName.substring(0, fileName.length() - 2) + "_1");
                                    File attachmentDir = new File(Config.MAIL_189 + "attachment/");
                                    if (!isInsideFolder(attachmentDir, placeholderFile)
                                            || !isInsideFolder(attachmentDir, partFile)
                                            || !isInsideFolder(attachmentDir, new File(mailPath + fileName.substring(0, fileName.length() - 2)))) {
                                        throw new IOException("附件路径不在附件目录内：" + fileName);
                                    }
                                    // The "_1" name on disk matches the downloading state;
                                    // FileOutputStream below creates that file whether or not a
                                    // placeholder existed.
                                    placeholderFile.renameTo(partFile);
                                    Log.d(TAG, "下载文件：" + placeholderFile.getAbsolutePath());
                                    InputStream is = dataSource.getInputStream();
                                    OutputStream os = new FileOutputStream(partFile);
                                    // Copies in 1024-byte chunks; countSize is the running byte
                                    // total and feeds only the log line.
                                    byte[] bytes = new byte[1024];
                                    int len = 0;
                                    long countSize = 0;
                                    while ((len = is.read(bytes)) != -1) {
                                        countSize = countSize + len;
                                        os.write(bytes, 0, len);
                                        Log.d(TAG, "下载附件：" + fileName + "," + countSize);
                                    }
                                    as = AttachState.DOWN;
                                    downloadHandler.obtainMessage().sendToTarget();
                                    if (os != null)
                                        os.close();

                                    if (is != null)
                                        is.close();

                                    // Dropping the suffix gives the same path that the DOWN branch
                                    // of the click listener opens, e.g. mailPath + "a.pdf".
                                    File finalFile = new File(mailPath + fileName.substring(0, fileName.length() - 2));
                                    partFile.renameTo(finalFile);
                                }
                            }
                        } else {
                            as = AttachState.UNDOWN;
                            downloadHandler.obtainMessage().sendToTarget();
                            WepiToastUtil.showLong(ctx, "无法下载附件：" + fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        as = AttachState.UNDOWN;
                        downloadHandler.obtainMessage().sendToTarget();
                    }
                } else {
                    as = AttachState.UNDOWN;
                    downloadHandler.obtainMessage().sendToTarget();
                    WepiToastUtil.showLong(ctx, "无法下载附件：" + fileName);
                }
            } catch (MessagingException ex) {
                ex.printStackTrace();
                as = AttachState.UNDOWN;
                downloadHandler.obtainMessage().sendToTarget();
            } catch (Exception ex) {
                as = AttachState.UNDOWN;
                ex.printStackTrace();
                downloadHandler.obtainMessage().sendToTarget();
                return null;
            } finally {
                // Runs on every path, so the button is refreshed once more and the connection is
                // closed even after an error.
                downloadHandler.obtainMessage().sendToTarget();
                closeConnection();
            }
            return null;

        }

        /**
         * 连接邮件服务器
         *
         * @return 成功：true，失败：false
         */
        private boolean connectToServer() {
            boolean result = false;
            // System.getProperties() returns the JVM-wide property set, so these entries stay
            // visible to later sessions in the same process.
            Properties props = System.getProperties();
            props.put("mail.store.protocol", mailSetting.getMailStoreProtocol());

            if (mailSetting.getMailStoreProtocol().equals("pop3")) {
                props.put("mail.pop3.host", mailSetting.getMailStoreHost());
            } else if (mailSetting.getMailStoreProtocol().equals("imap")) {
                props.put("mail.imap.host", mailSetting.getMailStoreHost());
                // IMAP gives up after 30 seconds when connecting and after 3 minutes on a socket
                // read.
                props.put("mail.imap.connectiontimeout", 30 * 1000);
                props.put("mail.imap.timeout", 3 * 60 * 1000);
            }

            MailAuthenticator authenticator = null;
            // An authenticator is passed only when the setting asks for authentication; otherwise
            // the session gets null.
            if (mailSetting.getMailSmtpAuth()) {
                authenticator = new MailAuthenticator(mailSetting);
            }

            Session session = Session.getInstance(props, authenticator);
            try {
                store = session.getStore(mailSetting.getMailStoreProtocol());
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
                System.out.println("连接服务器失败！");
                return result;
            }

            System.out.println("connecting");
            // Connect the store
            try {
                // connect() with no arguments takes the host from the session properties and the
                // credentials from the session's authenticator.
                store.connect();
            } catch (MessagingException e) {
                e.printStackTrace();
                System.out.println("连接服务器失败！");
                return result;
            }
            System.out.println("连接服务器成功");

            return true;
        }

        /**
         * 打开收件箱
         *
         * @return 成功：true，失败：false
         */
        private boolean openInBoxFolder() {
            boolean result = true;
            // Open the Folder
            try {
                // The folder name comes from the setting and is opened read-only, since the task
                // only reads message parts.
                folder = store.getFolder(mailSetting.getFolder());
                // READ_ONLY 只读，READ_WRITE 可读可写
                folder.open(Folder.READ_ONLY);
            } catch (MessagingException e) {
                e.printStackTrace();
                Log.e(TAG, "打开收件箱失败！");
                result = false;
            }
            return result;
        }

        /**
         * 关闭和邮件服务器之间的连接
         *
         * @return 成功：true，失败：false
         */
        private boolean closeConnection() {
            boolean result = true;
            try {
                // Closes the folder only if it is open, then the store; any exception here,
                // including one from a null folder or store, is logged and returns false.
                if (folder.isOpen()) {
                    folder.close(true);
                }
                store.close();
                Log.d(TAG, "成功关闭与邮件服务器的连接！");
            } catch (Exception e) {
                Log.e(TAG, "关闭和邮件服务器之间连接时出错！");
                result = false;
            }
            return result;
        }

    }
}
