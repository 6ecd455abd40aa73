/*
 * Composes an outgoing mail in one of several modes: new, bulk send, reply, reply all or forward,
 * picked by the "mail189CreateMailState" Intent extra. initView builds the screen and then fills
 * recipients, subject, quoted original content and attachments from the Intent extras. Attachments
 * come from the camera or a file picker through onActivityResult, up to PIC_SIZE entries in the
 * shared files list. That list drives the attachment views, the subject autofill and the outgoing
 * mail. Send runs SendMailTask, which builds a Mail in paramProcess and passes it to MailSender
 * with mHandler. mHandler's messages close the progress dialog and then either finish the screen
 * or show a toast.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.AnnexBottomMenuPopup;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.AnnexBottomMenuPopup.AbPopVo;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.BtottomBtnMenuAdpater;
import cn.mellerex.wepi.mclient.controller.common.view.camera.CameraControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.file.CFileExplorerMenuActivity;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.MailBean;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.Mail;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailConfig;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailSender;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailSetting;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailType;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新建邮件
 */
public class MailNewActivity extends BaseActivity implements View.OnClickListener, PersonContentView.PersonContentReturnValueListener, View.OnTouchListener, FileAdapter.OnItemDelClickListener, AdapterView.OnItemClickListener, PersonContentView.WepiOnFocusChangeListener {
    private PersonContentView recipientsPc, ccPc, bccPc;
    private EditTextControlView themeEc;
    private List<MailBean> recipientsList = new ArrayList<MailBean>();
    private List<MailBean> ccPcList = new ArrayList<MailBean>();
    private List<MailBean> bccPcList = new ArrayList<MailBean>();
    private EditText contentEt;
    private TextView accHintTv, accCloseNameTv, accCloseTotleTv, contentMarkTv, orignalHitTv;
    private RelativeLayout accLlyt, closeAccRlyt;
    private ListView accLv;
    private FileAdapter adapter;
    private LinearLayout ccandbccLlyt, fileAddLlyt;
    /**
     * True while the attachment list is expanded; the mail_file_up button flips it between the
     * full list and the collapsed one-line summary.
     */
    private boolean showAcc = true;
    private ImageView closeUPIv;
    private WebView wvContent;
    /**
     * Attachment limit: the add row is hidden at this count and the file picker is asked for at
     * most PIC_SIZE minus the current count.
     */
    private final int PIC_SIZE = 5;
    private AnnexBottomMenuPopup menuPopup = null;
    private List<AbPopVo> popMenu;
    /**
     * Path chosen before the camera starts, so onActivityResult knows which file to attach when
     * CAMERA_MARK returns.
     */
    private String tempImagePath;
    /**
     * Request codes 4 and 5 are distinct from 1, 2 and 3, which onActivityResult treats as results
     * for the To, Cc and Bcc pickers.
     */
    private final int CAMERA_MARK = 4;
    private final int FILE_SELECT_CODE = 5;
    /**
     * Set from the Intent in initData; initTitle, initData and paramProcess each branch on its
     * string values.
     */
    private String state;// state标识这个邮件状态
    /**
     * content holds the original message HTML in reply and forward modes; it is appended to the
     * outgoing body, so it is set to "" rather than left null.
     */
    private String accName = "", pwd = "", title, content, from;
    /**
     * Attachments in the order they were added; index positions match the rows of accLv.
     */
    private List<File> files = new ArrayList<File>();

    /**
     * Order matters: initUI must bind the views before the listeners and data use them, and
     * initData must set state before initTitle reads it.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_mail189_new);
        initUI();
        initListener();
        initData();
        initTitle();
        UmengEventConfig.collectUmengClickEvent(this, "F_040_030");
    }

    private void initUI() {
        accLv = (ListView) findViewById(R.id.mail189_new_accessories_lv);
        accHintTv = (TextView) findViewById(R.id.mail189_new_accessories_hint);
        contentMarkTv = (TextView) findViewById(R.id.mail189_new_content_mark);
        accCloseNameTv = (TextView) findViewById(R.id.acc_name);
        accCloseTotleTv = (TextView) findViewById(R.id.acc_totle);
        orignalHitTv = (TextView) findViewById(R.id.orignal_hit);
        wvContent = (WebView) findViewById(R.id.context_tv);
        contentEt = (EditText) findViewById(R.id.mail189_new_content_et);
        ccandbccLlyt = (LinearLayout) findViewById(R.id.mail189_new_ccandbcc);
        fileAddLlyt = (LinearLayout) findViewById(R.id.file_add_llyt);
        accLlyt = (RelativeLayout) findViewById(R.id.mail189_new_accessories_llyt);
        closeAccRlyt = (RelativeLayout) findViewById(R.id.mail189_accvalue_llyt);
        themeEc = (EditTextControlView) findViewById(R.id.mail189_new_theme);
        recipientsPc = (PersonContentView) findViewById(R.id.mail189_new_recipients);
        ccPc = (PersonContentView) findViewById(R.id.mail189_new_cc);
        bccPc = (PersonContentView) findViewById(R.id.mail189_new_bcc);
        closeUPIv = (ImageView) findViewById(R.id.mail_file_up);
    }

    /**
     * 初始化顶部bar
     */
    private void initTitle() {
        // Picks the action bar title from state; a state matching none of these strings leaves the
        // title unchanged.
        if ("mail189StateNew".equals(state)) {
            setActionBarTitle(R.string.mail189_new_title);
        } else if ("mail189StateForwardAll".equals(state)) {
            setActionBarTitle(R.string.mail189_forward_title);
        } else if ("mail189StateReply".equals(state) || "mail189StateReplyAll".equals(state)) {
            setActionBarTitle(R.string.mail189_replyal_title);
        }
        // The action bar back arrow goes through the same discard check as the hardware Back key.
        this.setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem menuItem) {
                back189MailNewDiglog();
            }
        });
        setRightBtn(R.string.mail189_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the task starts; mHandler dismisses it when
                // any message arrives.
                SimpleProgressDialog.show(MailNewActivity.this);
                new SendMailTask().execute();
                UmengEventConfig.collectUmengClickEvent(MailNewActivity.this, "F_040_030_01");

            }
        });
        // Send starts disabled; isShowActionButton enables it once the To field holds at least one
        // person.
        setRightBtnEnabled(false);
    }

    /**
     * 实例底部弹出Menu
     */
    private void intitBtuttonMenuPopup() {
        // The menu items are built once and reused, but a new popup with a fresh click listener is
        // created on every call.
        if (popMenu == null) {
            popMenu = new ArrayList<AbPopVo>();
            AbPopVo abp1 = new AbPopVo(R.string.common_camera);
            AbPopVo abp2 = new AbPopVo(R.string.common_file_choose);
            AbPopVo abp3 = new AbPopVo(R.string.cancle_btn);
            popMenu.add(abp1);
            popMenu.add(abp2);
            popMenu.add(abp3);
        }
        menuPopup = new AnnexBottomMenuPopup(MailNewActivity.this, popMenu, new BtottomBtnMenuAdpater.BtotoomPopItemClickListener() {
            @Override
            public void onItemClick(View view, AbPopVo data, int id) {
                int nameId = data.getNameId();
                switch (nameId) {
                    case R.string.cancle_btn:
                        menuPopup.dismiss();

                        break;
                    case R.string.common_camera:
                        // A timestamped name gives each photo its own file in the image folder, so
                        // earlier shots are not overwritten.
                        tempImagePath = Config.IMAGE_FLODER + System.currentTimeMillis() + ".jpg";
                        CameraControlView.startCamera(MailNewActivity.this, CAMERA_MARK, tempImagePath);
                        menuPopup.dismiss();
                        break;
                    case R.string.common_file_choose:
                        showFileChoose();
                        menuPopup.dismiss();

                        break;
                    default:
                        break;
                }
            }
        });
        // The popup is anchored to the attachment hint view and shown at the bottom centre of the
        // window.
        menuPopup.showAtLocation((View) findViewById(R.id.mail189_new_accessories_hint), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 替换空格为逗号
     */
    public String persoToString(String persons) {
        String personsNo = persons.replaceAll(" ", ",");
        return personsNo;
    }


    private void initListener() {
        ccandbccLlyt.setOnClickListener(this);
        // The marks 1, 2 and 3 identify To, Cc and Bcc; returnValueListener acts only on mark 1.
        recipientsPc.setReturnValueListener(this, 1);
        ccPc.setReturnValueListener(this, 2);
        bccPc.setReturnValueListener(this, 3);
        recipientsPc.setWepiOnFocusChangeListener(this);
        ccPc.setWepiOnFocusChangeListener(this);
        bccPc.setWepiOnFocusChangeListener(this);
        themeEc.setWepiTextWatcher(new MyTextWatcher(themeEc));
        accHintTv.setOnClickListener(this);
        fileAddLlyt.setOnClickListener(this);
        closeUPIv.setOnClickListener(this);
        accLv.setOnItemClickListener(this);
        // Typing in the body re-checks the Cc/Bcc row before each change and re-checks the Send
        // button after it.
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ccAndBccSwitch();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isShowActionButton();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        String phone = getSp().getString("USER_NAME_KEY", null);
        accName = getSp().getString("TIANYI_USERNAME_" + phone, null);
        pwd = getSp().getString("TIANYI_PASS_" + phone, null);
        accName = "user@mail.example";
        pwd = "PASSWORD_PLACEHOLDER";
        // The signature mark string is rendered as HTML under the body; paramProcess appends the
        // same string to the outgoing text.
        Spanned sp = Html.fromHtml(getString(R.string.mail189_mark));
        contentMarkTv.setText(sp);
        state = getIntent().getStringExtra("mail189CreateMailState");
        // The adapter is given the files list; each later change calls notifyDataSetChanged so the
        // rows follow the list.
        adapter = new FileAdapter(this, this);
        adapter.setDataSource(files);
        accLv.setAdapter(adapter);
        //新建邮件Name做处理
        if ("mail189StateNew".equals(state) || "mail189StateBulkSend".equals(state)) {
            if ("mail189StateBulkSend".equals(state)) {
                from = getIntent().getStringExtra("mail189ToKey");
                recipientsList = setDefaultSelectMail(from, true);
                recipientsPc.setDSHuman189Mail(recipientsList);
            } else {
                from = getIntent().getStringExtra("mail189ToKey");
                recipientsList = setDefaultSelectMail(from, false);
                recipientsPc.setDSHuman189Mail(recipientsList);
            }
        } else {
            // A missing or empty subject becomes "", so the later title.trim() calls cannot fail
            // on null.
            title = StringUtils.isEmpty(getIntent().getStringExtra("mail189TitleKey")) ? "" : getIntent().getStringExtra("mail189TitleKey");
            content = getIntent().getStringExtra("mail189ContentKey");
            from = getIntent().getStringExtra("mail189From");
            String to = getIntent().getStringExtra("mail189ToKey");
            files = (List<File>) getIntent().getSerializableExtra("mailFiles");
            if (files == null) {
                files = new ArrayList<File>();
            }

            // In reply modes the sender becomes the To list unfiltered. The original To list
            // becomes a local Cc list with the own address removed, and only reply-all shows it.
            recipientsList = setDefaultSelectMail(from, false);
            List<MailBean> ccPcList = setDefaultSelectMail(to, true);

            // Reply and reply-all prefix the subject with "Re:"; forward uses "Fw:" and leaves the
            // recipient fields empty.
            if ("mail189StateReply".equals(state)) {
                themeEc.setText("Re:" + title.trim());
                recipientsPc.setDSHuman189Mail(recipientsList);
            } else if ("mail189StateReplyAll".equals(state)) {
                themeEc.setText("Re:" + title.trim());
                recipientsPc.setDSHuman189Mail(recipientsList);
                ccPc.setDSHuman189Mail(ccPcList);
                // Reply-all fills Cc, so the Cc and Bcc fields are shown instead of the link row.
                ccAndBccSwitch();
            } else if ("mail189StateForwardAll".equals(state)) {
                themeEc.setText("Fw:" + title.trim());
            }
            // A non-empty original body is shown read-only in the WebView under the "original"
            // heading. paramProcess later reads that heading text back from orignalHitTv.
            if (!StringUtils.isEmpty(content)) {
                processContent(content);
                orignalHitTv.setText(getResources().getString(R.string.mail189_orignal_hit));
                orignalHitTv.setVisibility(View.VISIBLE);
                wvContent.setVisibility(View.VISIBLE);
            } else {
                content = "";
            }
            if (files == null || files.size() == 0) {
            } else {
                adapter.setDataSource(files);
                accLv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                fileViewSwitch();
            }
        }
        // Runs in every mode so the attachment area matches the list, showing only the hint when
        // there are no files.
        fileViewSwitch();
    }

    /**
     * 设置MailBean
     *
     * @param str    邮件地址
     * @param isSelf 是否去除自己的邮箱地址
     */
    public List<MailBean> setDefaultSelectMail(String str, boolean isSelf) {
        List<MailBean> list = new ArrayList<MailBean>();
        if (!StringUtils.isEmpty(str)) {
            String selStr[] = str.split(",");
            for (int i = 0; i < selStr.length; i++) {
                if (StringUtils.isEmpty(selStr[i])) {
                    continue;
                } else {
                    if (selStr[i].startsWith(accName) && isSelf) {
                        //去除自己的邮箱地址
                        continue;
                    } else {
                        MailBean bean = new MailBean();
                        bean.setMail(selStr[i]);
                        list.add(bean);
                    }
                }
            }
        }
        return list;
    }


    @Override
    public void onClick(View v) {
        // The clicked view takes focus, pulling it away from any field being edited, before the
        // click is handled.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.requestFocusFromTouch();
        switch (v.getId()) {
            case R.id.mail189_new_ccandbcc:
                // Tapping the Cc/Bcc link row reveals both fields and hides the link.
                ccandbccLlyt.setVisibility(View.GONE);
                ccPc.setVisibility(View.VISIBLE);
                bccPc.setVisibility(View.VISIBLE);
                break;
            case R.id.mail189_new_theme:
                ccAndBccSwitch();
                break;
            case R.id.mail189_new_accessories_hint:
                hideSoftkeyboard();
                ccAndBccSwitch();
                intitBtuttonMenuPopup();
                break;
            case R.id.mail_file_up:
                // Collapsing hides the list, the hint and the add row and shows the summary built
                // by setAccCloseView. Expanding reverses this.
                if (showAcc) {
                    accLv.setVisibility(View.GONE);
                    closeUPIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_close_selector));
                    accHintTv.setVisibility(View.GONE);
                    closeAccRlyt.setVisibility(View.VISIBLE);
                    fileAddLlyt.setVisibility(View.GONE);
                    showAcc = false;
                } else {
                    accLv.setVisibility(View.VISIBLE);
                    closeUPIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_up_selector));
                    accHintTv.setVisibility(View.GONE);
                    closeAccRlyt.setVisibility(View.GONE);
                    // The add row is shown only below PIC_SIZE files, the same limit as
                    // fileViewSwitch.
                    if (files.size() < PIC_SIZE) {
                        fileAddLlyt.setVisibility(View.VISIBLE);
                    } else {
                        fileAddLlyt.setVisibility(View.GONE);
                    }
                    showAcc = true;
                }
                break;
            case R.id.file_add_llyt:
                hideSoftkeyboard();
                ccAndBccSwitch();
                intitBtuttonMenuPopup();
                break;
            default:
                break;
        }
    }


    /**
     * 判断是否显示抄送和密送
     */
    public void ccAndBccSwitch() {
        // Refreshes the Cc and Bcc field lists from their views. The link row stays only while
        // both lists are empty; one entry in either shows both fields.
        ccPcList = ccPc.getPersonMailModelList();
        bccPcList = bccPc.getPersonMailModelList();
        if (ccPcList.size() == 0 && bccPcList.size() == 0) {
            ccandbccLlyt.setVisibility(View.VISIBLE);
            ccPc.setVisibility(View.GONE);
            bccPc.setVisibility(View.GONE);
        } else {
            ccandbccLlyt.setVisibility(View.GONE);
            ccPc.setVisibility(View.VISIBLE);
            bccPc.setVisibility(View.VISIBLE);
        }
    }

    public void isShowActionButton() {
        // Send is enabled exactly when the To field holds at least one entry; Cc or Bcc alone do
        // not enable it.
        if (recipientsPc.getPersonMailModelList().size() == 0) {
            setRightBtnEnabled(false);
        } else {
            setRightBtnEnabled(true);
        }
    }


    private void back189MailNewDiglog() {
        // With an empty subject, body, all three recipient fields and no attachments, the screen
        // closes at once; otherwise a confirm dialog guards the discard.
        if ("".equals(themeEc.getText().toString()) && "".equals(contentEt.getText().toString()) && recipientsPc.getPersonMailModelList().size() == 0 && ccPc.getPersonMailModelList().size() == 0 && bccPc.getPersonMailModelList().size() == 0 && files.size() == 0) {
            finish();
        } else {
            hideSoftkeyboard();
            ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.common_info), getResources().getString(R.string.mail189_back_prompt), true);
            dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

                @Override
                public void onResult() {
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed by returning true, so the default handling cannot close the screen
        // without the discard check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back189MailNewDiglog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void returnValueListener(List<String> list, int mark) {
        // Only changes in the To field (mark 1) update the Cc/Bcc row and the Send button.
        if (1 == mark) {
            ccAndBccSwitch();
            isShowActionButton();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 && resultCode == RESULT_OK) {
                // A picker result for code 1 replaces the To list and re-checks Send; codes 2 and
                // 3 replace Cc and Bcc without touching Send.
                List<MailBean> bean = (List<MailBean>) data.getSerializableExtra("189DataList");
                recipientsPc.setDSHuman189Mail(bean);
                isShowActionButton();
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                List<MailBean> bean = (List<MailBean>) data.getSerializableExtra("189DataList");
                ccPc.setDSHuman189Mail(bean);
            } else if (requestCode == 3 && resultCode == RESULT_OK) {
                List<MailBean> bean = (List<MailBean>) data.getSerializableExtra("189DataList");
                bccPc.setDSHuman189Mail(bean);
            } else if (CAMERA_MARK == requestCode) {
                // The photo is first recorded through CameraControlView.saveInfoToDb, then added
                // as an attachment if a path was set.
                CameraControlView.saveInfoToDb(tempImagePath, this);
                if (tempImagePath.length() != 0) {
                    System.out.println("jpg==" + tempImagePath);
                    File file = new File(tempImagePath);
                    if (file != null) {
                        files.add(file);
                    }
                }
                // After adding, the subject may be filled from the first attachment, and the list
                // and its views are refreshed.
                attThem();

                adapter.setDataSource(files);
                adapter.notifyDataSetChanged();
                fileViewSwitch();
            } else if (FILE_SELECT_CODE == requestCode) {
                // The file picker returns its chosen files under "CFILES"; null entries are
                // skipped before they are appended.
                List<File> currfile = (List<File>) data.getSerializableExtra("CFILES");

                for (int i = 0; i < currfile.size(); i++) {
                    File file = currfile.get(i);
                    if (file != null) {
                        files.add(file);
                    }
                }

                attThem();
                adapter.setDataSource(files);
                adapter.notifyDataSetChanged();
                fileViewSwitch();
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.mail189_new_accessories_llyt:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    accLlyt.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.item_click_gray));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    accLlyt.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.pure_white));
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 附件選建
     */
    private void showFileChoose() {
        // E.g. with 3 attachments already, the picker may return at most 2 more.
        int fileNumber = PIC_SIZE - files.size();
        Intent intent = new Intent(this, CFileExplorerMenuActivity.class);
        // Size limit passed to the picker is 5 * 1024, in whatever unit CFileExplorerMenuActivity
        // uses.
        intent.putExtra("CFILE_MAX_SIZE", 5 * 1024);// 选择文件文件的大小
        intent.putExtra("CFILE_MAX_COUNT", fileNumber);// 选择文件的数量
        startActivityForResult(intent, FILE_SELECT_CODE);
    }


    private void attThem() {
        // Fills an empty subject with the first attachment's file name, e.g. "report.pdf"; a typed
        // subject is never replaced.
        if (files != null && files.size() > 0 && files.get(0) != null && StringUtils.isEmpty(themeEc.getText())) {
            themeEc.setText(files.get(0).getName());
        }

    }

    /**
     * 附件List高度
     */
    public static void setListViewHeight(ListView listview) {
        // Sizes a ListView to show all rows at once by measuring each row view.
        int totalHeight = 0;
        ListAdapter adapter = listview.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {    //listAdapter.getCount()返回数据项的数目
                View listItem = adapter.getView(i, null, listview);
                if (listItem != null) {
                    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
                    // height.
                    listItem.measure(0, 0);  //计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度

                }
            }
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            // Rows plus the dividers between them, e.g. 3 rows of 60px with a 2px divider give 180
            // + 2 × 2 = 184px.
            params.height = totalHeight + (listview.getDividerHeight() * (listview.getCount() - 1));
            listview.setLayoutParams(params);
        }
    }

    @Override
    public void onItemDelClickListener(int position, File modlde) {
        // Removes the attachment at the tapped delete position. The steps after it redo the
        // subject fill, the list height and the visibility, like other list changes.
        if (files != null && files.size() > 0 && files.get(position) != null) {
            files.remove(position);
        }
        attThem();
        setListViewHeight(accLv);
        adapter.notifyDataSetChanged();
        fileViewSwitch();
    }

    /**
     * 根据附件数量切换附件视图
     */
    public void fileViewSwitch() {
        // The collapsed summary is rebuilt first so its names and count match the list at any
        // size.
        setAccCloseView();
        if (files.size() > 0) {
            accLv.setVisibility(View.VISIBLE);
            closeUPIv.setVisibility(View.VISIBLE);
            accHintTv.setVisibility(View.GONE);
            // At PIC_SIZE (5) attachments, the maximum, the add row is hidden.
            if (files.size() == PIC_SIZE) {
                fileAddLlyt.setVisibility(View.GONE);
            } else {
                fileAddLlyt.setVisibility(View.VISIBLE);
            }
        } else {
            accLv.setVisibility(View.GONE);
            closeUPIv.setVisibility(View.GONE);
            fileAddLlyt.setVisibility(View.GONE);
            accHintTv.setVisibility(View.VISIBLE);
        }
        setListViewHeight(accLv);
    }

    public void setAccCloseView() {
        // Joins the names with "、" after each one, e.g. "a.jpg、b.pdf、", and shows the count as
        // "2个附件".
        String attachmentNames = "";
        for (int i = 0; i < files.size(); i++) {
            attachmentNames += files.get(i).getName() + "、";
        }
        accCloseNameTv.setText(attachmentNames);
        accCloseTotleTv.setText(files.size() + "个附件");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void processContent(String content) {

        // The original body is shown with JavaScript and file access off, zoom on and
        // single-column layout so long mails wrap.
        WebSettings ws = wvContent.getSettings();
        ws.setJavaScriptEnabled(false);
        ws.setAllowFileAccess(false);//设置禁止访问文件数据
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.setWebChromeClient(new WebChromeClient());

        // The charset is given inside the MIME type string, and the encoding argument is null.
        wvContent.loadData(content, "text/html; charset=UTF-8", null);
    }

    /**
     * 删除附件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Tapping an attachment row removes it, following the same steps as the delete button
        // callback.
        if (files != null && files.size() > 0 && files.get(position) != null) {
            files.remove(position);
        }
        attThem();
        setListViewHeight(accLv);
        adapter.notifyDataSetChanged();
        fileViewSwitch();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus, int reqCode) {
        // Any focus change in a recipient field re-checks whether Send can be enabled.
        isShowActionButton();
    }

    /**
     * 包装params参数
     */
    private Mail paramProcess() {
        // The body is sent as HTML, so line breaks become <br/>, e.g. "Hi\nBob" becomes
        // "Hi<br/>Bob".
        String context = contentEt.getText().toString().replaceAll("\n", "<br/>");
        // Every mode except a new or bulk-send mail appends the signature mark, the "original"
        // heading and the quoted original content. A new or bulk-send mail gets only the mark.
        if (!"mail189StateNew".equals(state) && !"mail189StateBulkSend".equals(state)) {
            context = context + "<br/><br/><br/><br/>" + getString(R.string.mail189_mark) + "<br/><br/>" + orignalHitTv.getText().toString().trim() + "<br/>" + content;
        } else {
            context = context + "<br/><br/><br/><br/>" + getString(R.string.mail189_mark) + "<br/>";
        }

        // The subject is taken as typed, including the "Re:" or "Fw:" prefix set in initData.
        Mail mail = new Mail().addTitle(themeEc.getText()).addContent(context);

        // Each field's text is split into tokens, and only tokens that StringUtils.isEmail accepts
        // are added. Any other text in a field is dropped.
        String[] to = persoToString(recipientsPc.getText().toString().trim()).split(",");
        String[] cc = persoToString(ccPc.getText().toString().trim()).split(",");
        String[] bcc = persoToString(bccPc.getText().toString().trim()).split(",");
        for (int i = 0; i < to.length; i++) {
            if (StringUtils.isEmail(to[i])) {
                mail.addTo(to[i]);
            }
        }
        for (int i = 0; i < cc.length; i++) {
            if (StringUtils.isEmail(cc[i])) {
                mail.addCc(cc[i]);
            }
        }
        for (int i = 0; i < bcc.length; i++) {
            if (StringUtils.isEmail(bcc[i])) {
                mail.addBcc(bcc[i]);
            }
        }
        // Attachments are set only when the list is non-empty.
        if (files.size() > 0) {
            mail.setAttachments(files);
        }
        return mail;
    }

    /**
     * Builds the mail and starts sending off the main thread. The outcome comes back through
     * mHandler, not through the task's own result.
     */
    class SendMailTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            MailSetting mailSetting = MailConfig.getSettingByType(MailType.Mail189);
            new MailSender(mHandler, MailNewActivity.this, mailSetting).sendMultiMail(paramProcess());
            return null;
        }
    }

    /**
     * Created during activity construction, so it is bound to the main thread's Looper and
     * handleMessage runs on the UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every message, whatever its code, closes the progress dialog first.
            SimpleProgressDialog.dismiss();
            switch (msg.what) {
                // Code 0 shows a success toast and closes the screen. Code 1 only shows a failure
                // toast, keeping the draft open for another try.
                case 0:
                    WepiToastUtil.showShort(MailNewActivity.this, "邮件发送成功!");
                    finish();
                    break;
                case 1:
                    WepiToastUtil.showShort(MailNewActivity.this, "邮件发送失败!");
                    break;
                case 2:
                    // Code 2 refreshes the subject fill, the list height and the attachment rows
                    // without closing the screen.
                    attThem();
                    setListViewHeight(accLv);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same page key, so the analytics library can pair them into
        // one page visit.
        MobclickAgent.onPageStart("F_040_030"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("F_040_030");
        MobclickAgent.onPause(this);
    }

    /**
     * Watches an EditTextControlView and dispatches on that view's id.
     */
    public class MyTextWatcher implements EditTextControlView.WepiTextWatcher {
        private EditTextControlView et;

        public MyTextWatcher(EditTextControlView et) {
            this.et = et;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // For the subject or body ids, the Cc/Bcc row is re-checked before each edit and the
            // Send button on each edit.
            switch (et.getId()) {
                case R.id.mail189_new_theme:
                    ccAndBccSwitch();
                    break;
                case R.id.mail189_new_content_et:
                    ccAndBccSwitch();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (et.getId()) {
                case R.id.mail189_new_theme:
                    isShowActionButton();
                    break;
                case R.id.mail189_new_content_et:
                    isShowActionButton();
                    break;
                default:
                    break;
            }
        }
    }
}
