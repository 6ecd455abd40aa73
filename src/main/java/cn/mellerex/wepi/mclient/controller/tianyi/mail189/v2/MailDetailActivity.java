/*
 * Shows one mail stored in the local database, marks it read, and offers reply, reply-all, forward
 * and delete from an action-bar popup. initData takes the messageId extra, loads the matching Mail
 * row, and updateUI fills the header views, renders the body in a WebView and lists the files
 * found in that mail's attachment directory. The popup actions refresh that listing, then either
 * start MailNewActivity with extras taken from currMail and the attachment files, or soft-delete
 * the row after a confirmation. startDownload writes an attachment into the same directory on a
 * plain thread and reports each status change through a new UpdateItem, which updates the matching
 * entry in attachmentList and redraws the list.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.Mail189Config;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.AbPopupWindow;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.MailBean;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentUtile;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.MailNewActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.enumerate.MailStatu;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Mail;
import cn.mellerex.wepi.mclient.dao.greendao.MailDao;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.Add189MailAttachModel;
import android.os.AsyncTask;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.Mail189NetwordHelper;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据来自于本地
 *
 */
public class MailDetailActivity extends BaseActivity {

    /**
     * Header views. infoTvBtn and summaryTvBtn switch between the one-line summary row and the
     * expanded from/to/cc/time rows.
     */
    private TextView ccTv, titleTv, summaryTv, toTv, fromTv, posttimeTv, infoTvBtn, summaryTvBtn;
    private WebView wvContent;
    private ListView attachmentListView;
    private RelativeLayout summaryLineRl;
    private LinearLayout infoLineLl;

    private final String TAG = "mail";
    /**
     * Prefix of the preference key that may hold a full mail body. processContent appends "." and
     * the message id and falls back to the stored abstract when no such key exists.
     */
    private final String mailContentKey = "mail.content";
    /**
     * Rebuilt on each updateAttachmentView call. The adapter is pointed at this same list, and
     * UpdateItem finds entries in it by id.
     */
    private List<Attachment> attachmentList = new ArrayList<>();
    private AttachmentAdapter mAdapter;
    /**
     * Cache filled by searchEmailNickName. Only addresses that resolved to a name are stored, so
     * an address with no match is looked up again on every call.
     */
    private Map<String, String> emailUserName = new HashMap<String, String>();

    private BaseSharedPreferences sp;
    private String phone;

    /**
     * Files passed to the compose screen under "mailFiles". The popup clears this list before each
     * action, and setSeleAtt then refills it from the latest directory listing.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Result of the last directory listing. It stays null until a listing succeeds, which makes
     * setSeleAtt throw inside updateAttachmentView's try block.
     */
    private File[] attachmentFiles;

    private Mail currMail;

    /**
     * Download threads keyed by attachment id, so stopDownload can find them. Starting the same id
     * again replaces the earlier entry.
     */
    private Map<String, Thread> downloadThreadMap = new HashMap<>();
    /**
     * The adapter receives this same list, and onBacks cancels every task in it.
     */
    private List<AsyncTask> downTasks = new ArrayList<AsyncTask>();

    private MailDao mailDao;
    /**
     * Set from the intent in initData. It is used both as the primary key for mailDao.load and as
     * the MessageId filter in the query.
     */
    private String messageId;
    private String mailAccount;

    /**
     * Runs before onCreate, so it reads preferences through the application context rather than
     * the activity. The account key is built from the stored phone. If USER_NAME_KEY is missing,
     * the concatenation produces the key "TIANYI_USERNAME_null".
     */
    public MailDetailActivity() {
        sp = BaseSharedPreferences.getInstance(WepiApp.getApplication().getApplicationContext());
        phone = sp.getString("USER_NAME_KEY", null);
        mailAccount = sp.getString("TIANYI_USERNAME_" + phone, null);

        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        mailDao = session.getMailDao();
    }

    /**
     * Order matters: initUI must bind the views before the listeners, the title and initData use
     * them. initData in turn needs attachmentListView in place before it sets the adapter.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_mail_v2_detail);
        initUI();
        initListener();
        initTitle();
        initData();

        UmengEventConfig.collectUmengClickEvent(this, "F_040_020");
    }

    private void initUI() {
        attachmentListView = (ListView) findViewById(R.id.lv_mail_detail_attachment);
        wvContent = (WebView) findViewById(R.id.wv_mail_detail_content);

        summaryLineRl = (RelativeLayout) findViewById(R.id.rl_mail_detail_summary_line);
        infoLineLl = (LinearLayout) findViewById(R.id.ll_mail_detail_info_line);
        // The screen opens with the expanded info rows hidden and only the summary row visible.
        infoLineLl.setVisibility(View.GONE);

        infoTvBtn = (TextView) findViewById(R.id.tv_mail_v2_detail_lable_info_btn);
        summaryTvBtn = (TextView) findViewById(R.id.tv_mail_detail_hidden);

        titleTv = (TextView) findViewById(R.id.tv_mail_detail_title);
        summaryTv = (TextView) findViewById(R.id.tv_mail_detail_info_summary);

        fromTv = (TextView) findViewById(R.id.tv_mail_detail_from_val);
        posttimeTv = (TextView) findViewById(R.id.tv_mail_detail_posttime_val);
        toTv = (TextView) findViewById(R.id.tv_mail_detail_to_val);
        ccTv = (TextView) findViewById(R.id.tv_mail_detail_cc_val);
    }

    private void initListener() {
        // Each button hides its own row and shows the other one, so exactly one of the two rows is
        // visible at any time.
        infoTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summaryLineRl.setVisibility(View.GONE);
                infoLineLl.setVisibility(View.VISIBLE);
            }
        });

        summaryTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summaryLineRl.setVisibility(View.VISIBLE);
                infoLineLl.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initTitle() {
        // Clears the default title so only the custom view appears. That view wraps its content
        // and is aligned to the right.
        setTitle("");
        View view = getLayoutInflater().inflate(R.layout.custom_actionbar_mail_v2_main, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        getSupportActionBar().setCustomView(view, lp);

        TextView mainTitleView = (TextView) view.findViewById(R.id.mail_main_title);
        TextView subTitleView = (TextView) view.findViewById(R.id.mail_main_subtitle);
        ImageView opView = (ImageView) view.findViewById(R.id.mail_main_op);

        mainTitleView.setText(R.string.mail_v2_title);
        subTitleView.setText(mailAccount);
        opView.setOnClickListener(getOpOnClickListener());

        // The action-bar back button goes through onBacks so that pending tasks are cancelled
        // before the activity finishes.
        setActionBarBackListener(new OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                onBacks();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initData() {
        messageId = getIntent().getStringExtra("messageId");
        // The adapter is given the same downTasks list that onBacks cancels, so both sides see any
        // task added to it.
        mAdapter = new AttachmentAdapter(this, downTasks);
        attachmentListView.setAdapter(mAdapter);

        //更新已读
        setReadStatu();

        // Only exactly one match is accepted. Zero or several rows show an error toast and leave
        // currMail null with the views empty.
        List<Mail> mails = mailDao.queryBuilder().where(MailDao.Properties.MessageId.eq(messageId)).list();
        if (mails != null && mails.size() == 1) {
            this.currMail = mails.get(0);
            updateUI(this.currMail);
        }
        else {
            showToastShort("获取邮件失败！");
        }
    }

    /**
     * cancel(true) asks each task to stop and may interrupt its thread. Exceptions are ignored so
     * that one failing task does not keep the others from being cancelled or the screen from
     * closing.
     */
    private void onBacks() {
        if (this.downTasks != null) {
            for (AsyncTask task : downTasks) {
                if (task != null) {
                    try {
                        task.cancel(true);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        this.finish();
    }

    /**
     * Appends every file from the latest listing without clearing first. Callers that need a fresh
     * list clear files before updateAttachmentView runs this.
     */
    public void setSeleAtt() {
        for (int i = 0; i < attachmentFiles.length; i++) {
            files.add(attachmentFiles[i]);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void processContent(Mail mail) {
        // Nothing is loaded when the abstract is null, even if a full body is stored in
        // preferences under this id.
        if (mail == null || mail.getMailabstract() == null) {
            return;
        }

        // A full body stored in preferences takes priority over the abstract. The key has the form
        // "mail.content.<messageId>".
        String content = sp.getString(mailContentKey + "." + mail.getMessageId(), mail.getMailabstract());
        WebSettings ws = wvContent.getSettings();
        ws.setJavaScriptEnabled(false);//禁用js
        ws.setAllowFileAccess(false);//不可访问文件
        ws.setBuiltInZoomControls(true);//设置显示缩放按钮
        ws.setSupportZoom(true);//支持缩放
        // SINGLE_COLUMN reflows the HTML to the screen width, so mails with wide layouts read
        // without horizontal scrolling.
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With a WebViewClient set, clicked links load inside this WebView instead of being handed
        // to another app.
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.setWebChromeClient(new WebChromeClient());

        // A null base URL gives the page no origin, so relative links and resources in the mail
        // have nothing to resolve against.
        wvContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    private View.OnClickListener getOpOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AbPopupWindow morePopupWin = writeMailPopWin();
                // x = device width − popup width − a small spacing, so the popup's right edge sits
                // just inside the screen. For example, 1080 − 400 − 8 = 672. y adds the action-bar
                // height to the value from SystemUtils.getActivityDisplayHeight.
                morePopupWin.showAtLocation((View) findViewById(R.id.mail_main_op), Gravity.LEFT | Gravity.TOP,
                        Config.DEV_WIDTH - morePopupWin.getWidth() - getResources().getDimensionPixelSize(R.dimen.dip_spacing_4),
                        getSupportActionBar().getHeight() + SystemUtils.getActivityDisplayHeight(MailDetailActivity.this));
            }
        };
    }

    /**
     * 写信的动作集合
     *
     * @return
     */
    protected AbPopupWindow writeMailPopWin() {
        // The order of the items gives positions 0–3, which the switch below relies on. Reordering
        // these lines needs a matching change in the switch.
        List<AbPopupWindow.AbPopVo> moreList = new ArrayList<>();

        moreList.add(new AbPopupWindow.AbPopVo(R.drawable.icon_reply, R.string.mail_v2_detail_actionbar_op_reply));
        moreList.add(new AbPopupWindow.AbPopVo(R.drawable.icon_replyall, R.string.mail_v2_detail_actionbar_op_replyall));
        moreList.add(new AbPopupWindow.AbPopVo(R.drawable.icon_forward, R.string.mail_v2_detail_actionbar_op_relay));
        moreList.add(new AbPopupWindow.AbPopVo(R.drawable.icon_delete, R.string.mail_v2_detail_actionbar_op_delete));

        final AbPopupWindow morePopupWin = new AbPopupWindow(this, moreList);
        morePopupWin.setItemClickListener(new AbPopupWindow.PopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 附件按目录中现在的文件（下载后已改名）
                files.clear();
                // Re-reads the attachment directory so the intents carry the files as they are on
                // disk now. The same call refills files through setSeleAtt.
                updateAttachmentView(MailDetailActivity.this.currMail);
                switch (position) {
                    case 0:
                        // Reply passes the sender reduced to bare addresses, plus the subject and
                        // the abstract as the content to quote.
                        Intent replyIntent = setSendMail();
                        replyIntent.putExtra("mail189CreateMailState", "mail189StateReply");
                        replyIntent.putExtra("mail189From", getPeopleData(MailDetailActivity.this.currMail.getFromList()));
                        replyIntent.putExtra("mail189TitleKey", MailDetailActivity.this.currMail.getSubject());
                        replyIntent.putExtra("mail189ContentKey", MailDetailActivity.this.currMail.getMailabstract());
                        replyIntent.putExtra("mailFiles", (Serializable) files);
                        startActivity(replyIntent);
                        break;
                    case 1:
                        // Reply-all adds the reduced to-list on top of the reply extras. The cc
                        // list is not passed.
                        Intent replyAllIntent = setSendMail();
                        replyAllIntent.putExtra("mail189CreateMailState", "mail189StateReplyAll");
                        replyAllIntent.putExtra("mail189From", getPeopleData(MailDetailActivity.this.currMail.getFromList()));
                        replyAllIntent.putExtra("mail189ToKey", getPeopleData(MailDetailActivity.this.currMail.getToList()));
                        replyAllIntent.putExtra("mail189TitleKey", MailDetailActivity.this.currMail.getSubject());
                        replyAllIntent.putExtra("mail189ContentKey", MailDetailActivity.this.currMail.getMailabstract());
                        replyAllIntent.putExtra("mailFiles", (Serializable) files);
                        startActivity(replyAllIntent);
                        break;
                    case 2:
                        // Forward passes the subject and the attachment files but no body or
                        // recipients.
                        Intent forwardIntent = setSendMail();
                        forwardIntent.putExtra("mail189CreateMailState", "mail189StateForwardAll");
                        forwardIntent.putExtra("mail189TitleKey", MailDetailActivity.this.currMail.getSubject());
                        forwardIntent.putExtra("mailFiles", (Serializable) files);
                        startActivity(forwardIntent);
                        break;
                    case 3:
                        // Deletion happens only after the confirmation dialog's OK button.
                        delMailDiglog();
                        break;
                }
                // The popup is dismissed after any item, including delete, whose dialog stays open
                // by itself.
                morePopupWin.dismiss();
            }
        });
        return morePopupWin;
    }

    private static String getPeopleData(String peopleData) {
        String data = "";
        if (!StringUtils.isEmpty(peopleData)) {
            String[] tos = peopleData.replace("[", "").replace("]", "").split(",");
            for (int i = 0; i < tos.length; i++) {
                String subData = tos[i];
                if (tos[i].indexOf("<") != -1 && tos[i].indexOf(">") != -1) {
                    subData = tos[i].substring(tos[i].indexOf("<") + 1, tos[i].indexOf(">"));
                }
                data += subData + ",";
            }
        }
        // Drops the trailing comma added after the last piece. The check keeps substring from
        // running on an empty result.
        if (data.length() > 0) {
            data = data.substring(0, data.length() - 1);
        }
        return data;
    }

    /**
     * Builds a confirmation dialog with the common title and the delete prompt. Only its OK
     * callback reaches deleteMail.
     */
    private void delMailDiglog() {
        ConfirmDialog dialog = new ConfirmDialog(MailDetailActivity.this, getResources().getString(R.string.common_info),
                getResources().getString(R.string.mail189_del_prompt), true);
        dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
            @Override
            public void onResult() {
                deleteMail();
            }
        });
        dialog.show();
    }

    //--------------------------------转发--------------------------------------

    //初始化发送内容
    public Intent setSendMail() {
        // Returns a bare intent for MailNewActivity. Each popup action adds its own state and
        // content extras to it.
        Intent i = new Intent(MailDetailActivity.this, MailNewActivity.class);
        return i;
    }

    public String setPeople(List<Map<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            for (Map.Entry<String, String> bit : map.entrySet()) {
                System.out.println(bit.getKey() + "========" + bit.getValue());
            }
        }
        return null;
    }

    public List<Add189MailAttachModel> setAccList() {
        List<Add189MailAttachModel> list = new ArrayList<>();
        return list;
    }

    /**
     * The subject is parsed as HTML, so entities and tags in it display as text or styling.
     * sentDate goes through new Date(long), i.e. it is taken as epoch milliseconds, and is shown
     * to the second.
     */
    private void updateUI(Mail mail) {
        titleTv.setText(Html.fromHtml(mail.getSubject()));
        summaryTv.setText(mail.getFromList() + "发至" + mail.getToList());
        fromTv.setText(mail.getFromList());
        posttimeTv.setText(DateUtils.formatDate(new Date(mail.getSentDate()), "yyyy-MM-dd HH:mm:ss"));
        toTv.setText(mail.getToList());
        ccTv.setText(mail.getCcList());

        processContent(mail);
        updateAttachmentView(mail);
    }

    /**
     * The directory is Config.MAIL_189 + "attachment/" + the message id with all angle brackets
     * removed, the same path startDownload writes to. For example, "<abc@host>" maps to
     * ".../attachment/abc@host". Any exception ends the refresh with no message.
     */
    private void updateAttachmentView(Mail mail) {
        try {
            // Cleared first so repeated refreshes from the popup do not duplicate rows.
            attachmentList.clear();

            File dir = new File(Config.MAIL_189 + "attachment" + "/" + mail.getMessageId().replaceAll("<", "").replaceAll(">", ""));
            Log.d("mail", "附件地址：" + dir.getAbsolutePath());
            if (dir.isDirectory()) {
                attachmentFiles = dir.listFiles();
                for (int i = 0; i < attachmentFiles.length; i++) {
                    Log.d("mail", "附件：" + attachmentFiles[i].getAbsolutePath());

                    Attachment attachment = new Attachment();
                    attachment.setMessageId(mail.getMessageId());
                    attachment.setName(attachmentFiles[i].getName());
                    // Every file already on disk gets status code 2, the same for all of them. No
                    // id, size or part id is set here.
                    attachment.setStatu(2);

                    attachmentList.add(attachment);
                }
            }

            //这里将attachmentFiles的数据放到UI
            mAdapter.changeDataSource(attachmentList);
            mAdapter.notifyDataSetChanged();

            // Runs last, after the adapter refresh, so a missing directory (null attachmentFiles)
            // throws only after the list has already been redrawn.
            setSeleAtt();
        } catch (Exception e) {
        }
    }

    /**
     * Parses an English month abbreviation, day, year and 12-hour time with an AM/PM marker. It
     * reformats the result as year-month-day, 24-hour time and weekday in the default locale. On a
     * parse failure it returns the input unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    private String parsePostTime(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy KK:mm:ss aa", Locale.ENGLISH);

        Date date;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateStr;
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm EEE");
        dateStr = sdf2.format(date);
        return dateStr;
    }

    /**
     * Joins the "address" value of each map with commas, with no trailing comma. A null list gives
     * "".
     */
    private String addressParse(List<Map<String, String>> list) {
        if (list == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (Iterator<Map<String, String>> iterator = list.iterator(); iterator.hasNext(); ) {
            Map<String, String> item = iterator.next();

            String person = item.get("address");
            if (!StringUtils.isEmpty(person)) {
                sb.append(person);
            } else {
                sb.append(item.get("address"));
            }

            if (iterator.hasNext()) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Same joining as addressParse, except that a non-empty address is replaced by the name from
     * searchEmailNickName, which falls back to the address itself.
     */
    private String addressNickNameParse(List<Map<String, String>> list) {
        if (list == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (Iterator<Map<String, String>> iterator = list.iterator(); iterator.hasNext(); ) {
            Map<String, String> item = iterator.next();

            String person = item.get("address");
            if (!StringUtils.isEmpty(person)) {
                person = searchEmailNickName(person);
                sb.append(person);
            } else {
                sb.append(item.get("address"));
            }

            if (iterator.hasNext()) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Loads the row by primary key and does nothing if it is absent. Otherwise it overwrites the
     * status with the READE code and persists it.
     */
    private void setReadStatu() {
        Mail mail = mailDao.load(this.messageId);
        if (mail == null) {
            return;
        }
        mail.setStatu(MailStatu.READE.getCode());
        mailDao.update(mail);
    }

    /**
     * A soft delete: the row stays in the table with the DELETED status code. The activity
     * finishes even when no row was found.
     */
    private void deleteMail() {
        //把邮件设置为isDeleted
        Mail mail = mailDao.load(this.messageId);
        if (mail != null) {
            mail.setStatu(MailStatu.DELETED.getCode());
            this.mailDao.update(mail);
        }

        finish();
    }

    /*------------------------附件操作----------------*/
    public void startDownload(final Attachment model) {
        // The runnable creates the per-message directory if needed, fetches the part through
        // Mail189NetwordHelper, and streams it to a file named after the attachment. It reports
        // through UpdateItem with code "0" for progress, "-1" for failure and "-2" when the file
        // exists or is complete. The same Message and Bundle are reused for every report of one
        // download.
        @SuppressLint("HandlerLeak")
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                File directory = new File(Config.MAIL_189 + "attachment" + "/" + model.getMessageId().replaceAll("<", "").replaceAll(">", ""));
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("id", model.getId());
                message.setData(data);

                Mail189NetwordHelper mnh = new Mail189NetwordHelper();
                Map<String, String> bodyParams = new HashMap<>();
                bodyParams.put("messageId", model.getMessageId());
                bodyParams.put("accountName", model.getAccount());
                bodyParams.put("partid", model.getPartid());

                // A null response means the request failed. Otherwise index 1 of the array is read
                // as the InputStream of the attachment body.
                Object[] resp = mnh.download(Mail189Config.MAIL_189_DOWNATT, "getAttachment", bodyParams);
                if (resp == null) {
                    data.putString("resultcode", "-1");
                    data.putString("errormsg", "文件下载失败！");

                    UpdateItem updateItem = new UpdateItem();
                    updateItem.execute(message);
                    return;
                }

                //检查文件是否存在
                File file = new File(directory, model.getName());
                // An existing file is never overwritten: the download reports "-2" and stops
                // without reading the stream.
                if (file.exists()) {
                    data.putString("resultcode", "-2");
                    data.putString("errormsg", "文件已存在！");

                    UpdateItem updateItem = new UpdateItem();
                    updateItem.execute(message);
                    return;
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();

                    data.putString("resultcode", "-1");
                    data.putString("errormsg", "文件下载失败！");
                    UpdateItem updateItem = new UpdateItem();
                    updateItem.execute(message);
                    return;
                }

                BufferedInputStream in = new BufferedInputStream((InputStream) resp[1]);
                if (in == null) {
                    data.putString("resultcode", "-1");
                    data.putString("errormsg", "文件下载失败！");

                    UpdateItem updateItem = new UpdateItem();
                    updateItem.execute(message);
                    return;
                }

                BufferedOutputStream out = null;
                try {
                    // progress = readed / size × 100, truncated. For example, 3072 of 10240 bytes
                    // gives 30. A report goes out only when progress is more than 5 above the last
                    // one reported, so starting from 0 the first report comes at 6. A size of 0
                    // makes the first chunk count as complete.
                    float count = model.getSize();
                    double readed = 0;
                    byte[] buffer = new byte[1024];
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    double perRead;
                    int lastProgress = 0;
                    int progress;
                    while ((perRead = in.read(buffer, 0, buffer.length)) != -1) {
                        // perRead holds the int byte count returned by read(), stored as a double,
                        // so it converts back exactly.
                        out.write(buffer, 0, new Double(perRead).intValue());

                        readed += perRead;
                        // Once the byte count reaches the size, "-2" is sent with 100 and
                        // lastProgress is set to 100, so the ">5" check below does not also fire
                        // for the same chunk.
                        if (readed >= count) {
                            progress = 100;
                            lastProgress = progress;

                            data.putString("resultcode", "-2");
                            data.putInt("progress", progress);

                            UpdateItem updateItem = new UpdateItem();
                            updateItem.execute(message);
                        } else {
                            progress = new Double((readed / count) * 100).intValue();
                        }
                        if ((progress - lastProgress) > 5) {
                            lastProgress = progress;

                            data.putString("resultcode", "0");
                            data.putInt("progress", progress);

                            UpdateItem updateItem = new UpdateItem();
                            updateItem.execute(message);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is removed so that a later listing does not show it and a
                    // retry does not stop at the "already exists" check.
                    file.delete();

                    data.putString("errormsg", "文件下载失败！");
                    data.putString("resultcode", "-1");

                    UpdateItem updateItem = new UpdateItem();
                    updateItem.execute(message);
                } finally {
                    // Both streams are closed whatever path the copy took, and a failing close is
                    // only logged.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // The thread is started first and then registered under the attachment id for
        // stopDownload.
        Thread downloadThread = new Thread(runnable);
        downloadThread.start();

        this.downloadThreadMap.put(model.getId(), downloadThread);
    }

    /**
     * Acts only on a thread that is still alive: it sets the thread's interrupt flag and removes
     * the map entry. A finished thread's entry stays in the map.
     */
    public void stopDownload(Attachment model) {
        Thread downloadThread = this.downloadThreadMap.get(model.getId());
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            this.downloadThreadMap.remove(model.getId());
        }
    }

    /**
     * Lookup order: the cache, then PersonContentUtile's nickname, then the real name of the first
     * UserDao user matching the trimmed email. If none of these finds a name, the email is
     * returned unchanged.
     */
    private String searchEmailNickName(String email) {
        String userName = email;

        if (emailUserName.containsKey(email)) {
            userName = emailUserName.get(email);
        } else {
            UserDao userDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
            MailBean mailBean = PersonContentUtile.queryNameByMial(email);
            if (mailBean != null && !StringUtils.isEmpty(mailBean.getNickName())) {
                userName = mailBean.getNickName();
                emailUserName.put(email, userName);
            } else {
                List<UserModel> userList = userDao.queryByUserEmail(email.trim());
                if (!userList.isEmpty() && userList.size() > 0) {
                    UserModel userModel = userList.get(0);
                    userName = userModel.getRealname();
                    emailUserName.put(email, userName);
                }
            }

        }

        return userName;
    }

    /**
     * A new instance is needed for each report because an AsyncTask runs only once. doInBackground
     * changes the matching Attachment, and onPostExecute redraws the list on the main thread.
     */
    class UpdateItem extends AsyncTask<Message, Integer, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mAdapter.changeDataSource(attachmentList);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(Message... message) {
            // The id from the Bundle selects the single attachment to change. The loop stops at
            // the first match, and an unknown id changes nothing.
            Message msg = message[0];
            String id = msg.getData().getString("id");

            for (Attachment att : attachmentList) {
                if (!att.getId().equals(id)) {
                    continue;
                }

                String resultcode = msg.getData().getString("resultcode");
                // Code "0" sets status 1 and the new progress. Codes "-1" and "-2" become the
                // status directly through parseInt. Any other code leaves the entry unchanged.
                if (!StringUtils.isEmpty(resultcode) && resultcode.equals("0")) {
                    int progress = msg.getData().getInt("progress");
                    if (progress <= 100) {
                        att.setStatu(1);
                    } else {
                        att.setStatu(-2);
                    }

                    att.setProgress(progress);
                } else if (!StringUtils.isEmpty(resultcode) && (resultcode.equals("-1") || resultcode.equals("-2"))) {
                    msg.getData().getString("errormsg");
                    att.setStatu(Integer.parseInt(resultcode));
                }

                break;
            }

            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name matches the click event recorded in initView. onPageStart here and
        // onPageEnd in onPause must stay paired so each visit is timed.
        MobclickAgent.onPageStart("F_040_020");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("F_040_020");
        MobclickAgent.onPause(this);
    }
}
