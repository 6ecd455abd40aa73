/*
 * Composes and sends a mail through the Mail189 service, covering new mail, bulk send, reply,
 * reply-all and forward, chosen by an intent extra. initView finds the views, registers listeners,
 * loads defaults from the intent (recipients, subject, quoted HTML and forwarded attachments) and
 * then sets the title. Attachments live in two lists: accList holds the visible rows with a
 * status, and attModelList holds the descriptors that are serialized to JSON at send time.
 * attRefMap links the two, so deleting a row also drops its descriptors. Upload callbacks change a
 * row and post to handler, which refreshes the list. Sending is allowed only when every row is
 * uploaded, and it posts the built model asynchronously and closes the screen on errorCode 0.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import cn.mellerex.wepi.mclient.constant.Mail189Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.AnnexBottomMenuPopup;
import cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup.BtottomBtnMenuAdpater;
import cn.mellerex.wepi.mclient.controller.common.view.camera.CameraControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.file.CFileExplorerMenuActivity;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.MailBean;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.Add189MailAttachModel;
import cn.mellerex.wepi.mclient.model.vo.Mail189SendModel;
import cn.mellerex.wepi.mclient.model.vo.Mail189UploadModel;
import cn.mellerex.wepi.mclient.model.vo.MailReturnModel;
import cn.mellerex.wepi.mclient.service.Mail189AttachmentService;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the listener for clicks, touches, list items, attachment deletion,
 * recipient return values and recipient focus changes, so each view registers this instance
 * directly.
 */
@SuppressLint("HandlerLeak")
public class Mail189NewActivity extends BaseActivity implements
		View.OnClickListener,
		PersonContentView.PersonContentReturnValueListener,
		View.OnTouchListener,
		FileUploadAdapter.OnItemDelClickListener,
		AdapterView.OnItemClickListener,
		PersonContentView.WepiOnFocusChangeListener {

	/**
	 * Holds the default recipients parsed from the intent in initData; it is replaced there rather
	 * than appended to.
	 */
	private List<MailBean> recipientsList = new ArrayList<MailBean>(); // 收件人列表

	/**
	 * Overwritten from the cc view on every ccAndBccSwitch call, so it mirrors the view rather
	 * than owning the data.
	 */
	private List<MailBean> ccPcList = new ArrayList<MailBean>(); // 抄送列表
	private List<MailBean> bccPcList = new ArrayList<MailBean>(); // 密送人列表
	
	/**
	 * True while the attachment list is expanded; the mail_file_up click flips it and swaps
	 * between the list and the one-line summary.
	 */
	private boolean showAcc = true;                      // 附件关闭打开开关

	private EditText contentEt;
	private LinearLayout ccandbccLlyt;
	private LinearLayout fileAddLlyt;
	private RelativeLayout accLlyt;
	private RelativeLayout closeAccRlyt;

	private EditTextControlView themeEc;
	private PersonContentView recipientsPc;
	private PersonContentView ccPc;
	private PersonContentView bccPc;
	private ListView accLv;
	private ImageView closeUPIv;
	private TextView accCloseNameTv;
	private TextView accCloseTotleTv;
	private TextView accHintTv;
	private TextView contentMarkTv;
    private TextView orignalHitTv;
    
    private WebView wvContent;

	/**
	 * Read from the intent in initData and compared against string literals in initTitle, initData
	 * and setNewMailModel; a null or unknown value takes the reply/forward path in initData and
	 * leaves the title unset.
	 */
	private String state;
	/**
	 * Set just before the camera starts and read again in onActivityResult, so it must survive
	 * until the camera returns.
	 */
	private String tempImagePath;
	

	/**
	 * Cap used three ways: showFileChoose asks only for the remaining slots, fileViewSwitch hides
	 * the add button at the cap, and re-expanding the list checks it again.
	 */
	private final int PIC_SIZE = 5;     // 附件个数上限
	/**
	 * Row status values as used below: 0 failed (tap to retry), 1 uploading, 2 uploaded or already
	 * on the server.
	 */
	private List<FileMolde> accList = new ArrayList<FileMolde>(); // 上传附件列表

	private List<AnnexBottomMenuPopup.AbPopVo> popMenu;
	private AnnexBottomMenuPopup menuPopup = null; // 附件选择按钮列表

	/**
	 * Request codes 1, 2 and 3 are also taken by the recipient, cc and bcc results in
	 * onActivityResult, so these two must stay distinct from them.
	 */
	private final int CAMERA_MARK = 4; // 相机
	private final int FILE_SELECT_CODE = 5; // 文件选择

	/*********************************** 189邮箱 *************************************/
	List<Mail189UploadModel> attModelList = new ArrayList<Mail189UploadModel>();
	/**
	 * Keyed by row instance identity, not equals, so two rows with identical fields still keep
	 * separate descriptor lists; onItemDelClickListener uses it to remove exactly the descriptors
	 * a row contributed from attModelList.
	 */
	private Map<FileMolde, List<Mail189UploadModel>> attRefMap = new IdentityHashMap<FileMolde, List<Mail189UploadModel>>();
	private FileUploadAdapter uploadAdapter;
	/**
	 * Empty for new mail; the reply/forward branch of initData replaces it with the intent value,
	 * which may be null.
	 */
	private String orgMessageId = "";
	/**
	 * Account name loaded in initData; it is sent with the mail, passed to the upload, and used as
	 * the prefix that marks the user's own address.
	 */
	private String accName = "";
	private String from;
	/**
	 * Original HTML of the quoted mail; set to "" when empty in the reply/forward branch and
	 * appended after the hint when sending.
	 */
	private String content;
	private String title;
	
	/**
	 * Order matters: listeners and data need the views from initUI, and initTitle reads state,
	 * which initData loads from the intent.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_mail189_new);
		initUI();
		initListener();
		initData();
		initTitle();
	}

	private void initUI() {
		accLv = (ListView) findViewById(R.id.mail189_new_accessories_lv);
		accHintTv = (TextView) findViewById(R.id.mail189_new_accessories_hint);
		contentMarkTv = (TextView) findViewById(R.id.mail189_new_content_mark);
		accCloseNameTv = (TextView) findViewById(R.id.acc_name);
		accCloseTotleTv = (TextView) findViewById(R.id.acc_totle);
		orignalHitTv = (TextView)findViewById(R.id.orignal_hit);
		wvContent = (WebView)findViewById(R.id.context_tv);
		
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
	 * Unmatched states such as bulk send keep the default action bar title.
	 */
	private void initTitle() {
        if ("mail189StateNew".equals(state)) {
            setActionBarTitle(R.string.mail189_new_title);
        } else if ("mail189StateForwardAll".equals(state)) {
            setActionBarTitle(R.string.mail189_forward_title);
        } else if ("mail189StateReply".equals(state) || "mail189StateReplyAll".equals(state)) {
            setActionBarTitle(R.string.mail189_replyal_title);
        }
		
		// Routes the action bar back arrow to the same discard confirmation as the hardware back
		// key.
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				back189MailNewDiglog();
			}
		});
		setRightBtn(R.string.mail189_send, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMail();
			}
		});
		// Disabled after initData has run, even when defaults filled the recipients; only a later
		// text, focus, return-value or upload event that calls isShowActionButton can enable it.
		setRightBtnEnabled(false);

	}

	/******************************* 菜单按钮选择 *********************************/
	private void intitBtuttonMenuPopup() {
		// The three entries are built once, but a new popup is created on each call.
		if (null == popMenu) {
			popMenu = new ArrayList<AnnexBottomMenuPopup.AbPopVo>();
			AnnexBottomMenuPopup.AbPopVo abp1 = new AnnexBottomMenuPopup.AbPopVo(R.string.common_camera);
			AnnexBottomMenuPopup.AbPopVo abp2 = new AnnexBottomMenuPopup.AbPopVo(R.string.common_file_choose);
			AnnexBottomMenuPopup.AbPopVo abp3 = new AnnexBottomMenuPopup.AbPopVo(R.string.cancle_btn);

			popMenu.add(abp1);
			popMenu.add(abp2);
			popMenu.add(abp3);
		}

		menuPopup = new AnnexBottomMenuPopup(this, popMenu,
				new BtottomBtnMenuAdpater.BtotoomPopItemClickListener() {

					@Override
					public void onItemClick(View v, AnnexBottomMenuPopup.AbPopVo ab, int position) {
						// Dispatches on the string resource id of the tapped entry rather than its
						// position, so reordering popMenu does not change behaviour.
						int nameId = ab.getNameId();
						switch (nameId) {
						case R.string.common_camera:
							// Builds a unique file name from the current time, e.g. time 1234
							// gives IMAGE_FLODER + "1234.jpg"; onActivityResult later takes "1234"
							// as the row name.
							tempImagePath = Config.IMAGE_FLODER
									+ System.currentTimeMillis() + ".jpg";
							CameraControlView.startCamera(
									Mail189NewActivity.this, CAMERA_MARK,
									tempImagePath);
							menuPopup.dismiss();
							break;
						case R.string.common_file_choose:
							showFileChoose();
							menuPopup.dismiss();
							break;
						case R.string.cancle_btn:
							menuPopup.dismiss();
							break;
						default:
							break;
						}
					}
				});
		
		// Shown at the bottom centre, anchored to the attachment hint view.
		menuPopup.showAtLocation(
				(View) findViewById(R.id.mail189_new_accessories_hint),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 189创建邮件model
	private Mail189SendModel setNewMailModel() {
		Mail189SendModel model = new Mail189SendModel();
		model.setAccountName(accName);
		model.setTo(persoToString(recipientsPc.getText().toString().trim()));
		model.setCc(persoToString(ccPc.getText().toString().trim()));
		model.setBcc(persoToString(bccPc.getText().toString().trim()));
		model.setSubject(themeEc.getText());
		// The body is sent as HTML, so typed line breaks are converted: "hi\nbye" becomes
		// "hi<br/>bye".
		String context = contentEt.getText().toString().replaceAll("\n", "<br/>");
		// Replies and forwards append the signature mark, the quoted-original hint and the
		// original HTML content. New and bulk-send mail get only the mark.
		if (!"mail189StateNew".equals(state) && !"mail189StateBulkSend".equals(state)){
            model.setContent(context + "<br/><br/><br/><br/>" + getString(R.string.mail189_mark) + "<br/><br/>"
                    + orignalHitTv.getText().toString().trim() + "<br/>" + content);
		}else{
            model.setContent(context + "<br/><br/><br/><br/>" + getString(R.string.mail189_mark) + "<br/>");
		}
		model.setOrgMessageId(orgMessageId);

		// Serializes every descriptor, both forwarded "internal" and newly uploaded "upload"
		// entries, into one JSON array string.
		Gson gson = new Gson();
		String acc = gson.toJson(attModelList);

		model.setAttachmentList(acc);
		return model;
	}

	// 将空格分隔的地址转为逗号分隔
	public String persoToString(String persons) {
		return persons.replaceAll(" ", ",");
	}

	private void submitMail() {
		// Rows that are uploading or failed block sending; the user must wait, retry or delete
		// them.
		if (!isSubmit()){ //判断附件是否已经上传完成
			WepiToastUtil.showShort(Mail189NewActivity.this, "附件还未上传完，请稍候提交！");
			return; 
		}
		SimpleProgressDialog.show(Mail189NewActivity.this);
		Mail189SendModel model = setNewMailModel();
		// The request carries the built model, service code 500001 and the branch extend pair;
		// requestMessage runs inside doInBackground and its Response reaches onPostExecute.
		final Request req = new Request();
		req.setServiceCode(500001);
		req.putParam(model);
		req.setExtend("mail189ServiceBranch",
				"mail189ServiceCreate");
		asyncMessage(req, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response resp = ((Response) result);
				// Success needs a non-null response, a non-null MailReturnModel and errorCode 0;
				// any other outcome shows a failure toast and keeps the draft open for another
				// try.
				if (resp != null) {
					MailReturnModel model = (MailReturnModel) resp.getResult();
					if (model != null && 0 == model.errorCode) {
						WepiToastUtil.showShort(Mail189NewActivity.this, "邮件发送成功!");
						finish();
					} else {
						WepiToastUtil.showShort(Mail189NewActivity.this, "邮件发送失败!");
					}
				} else {
					WepiToastUtil.showShort(Mail189NewActivity.this, "邮件发送失败!");
				}
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

			@Override
			public void onError(Exception result) {
			}
		});
	}

	/**
	 * Returns true only if every row has status 2; an empty list returns true, so mail without
	 * attachments can always be sent.
	 */
	private boolean isSubmit() {
		
		for (int i=0; i<accList.size(); i++){
			if (accList.get(i).getStatu() != 2){
				return false;
			}
		}
		return true;
	}
	
	private void initListener() {
		ccandbccLlyt.setOnClickListener(this);

		// The marks 1, 2 and 3 come back in returnValueListener to tell the lists apart; only mark
		// 1 triggers any work there.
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

		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Re-checks the cc/bcc visibility on each body edit so the fields collapse when
				// both lists are empty.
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
        // 获取 189 用户名
		String phone = getSp().getString("USER_NAME_KEY", null);
		// The account name is stored under a key built from the saved user name; if that is
		// missing, the concatenation uses the text "null" as the suffix.
		accName = getSp().getString("TIANYI_USERNAME_" + phone, null);
		
		Spanned sp = Html.fromHtml(getString(R.string.mail189_mark));
		contentMarkTv.setText(sp);
		// Must be read before the branch below and before initTitle.
		state = getIntent().getStringExtra("mail189CreateMailState");
		
		// 初始化上传列表
		uploadAdapter = new FileUploadAdapter(this, this);
		uploadAdapter.setDataSource(accList);
		accLv.setAdapter(uploadAdapter);
		notifyUploadAdapter();
		
		// 根据从不同入口进入设置默认值
        if ("mail189StateNew".equals(state) || "mail189StateBulkSend".equals(state)) {
            // Bulk send drops the user's own address from the defaults; new mail keeps every
            // address given.
            if ("mail189StateBulkSend".equals(state)) {
                from = getIntent().getStringExtra("mail189ToKey");
                recipientsList = setDefaultSelectMail(from, true);
            } else {
                from = getIntent().getStringExtra("mail189ToKey");
                recipientsList = setDefaultSelectMail(from, false);
            }

            recipientsPc.setDSHuman189Mail(recipientsList);
        } else {
            // A null or empty title becomes "" so the trim calls below cannot fail on null.
            title = StringUtils.isEmpty(getIntent().getStringExtra("mail189TitleKey")) ? ""
                    : getIntent().getStringExtra("mail189TitleKey");
            content = getIntent().getStringExtra("mail189ContentKey");
			from = getIntent().getStringExtra("mail189From");
            String to = getIntent().getStringExtra("mail189ToKey");
            orgMessageId = getIntent().getStringExtra("mail189orgMessageId");
            List<Add189MailAttachModel> att = (List<Add189MailAttachModel>) getIntent().getSerializableExtra("mail189Acc");

            // The original sender becomes the recipient, and the original "to" list minus the
            // user's own address becomes cc. This local ccPcList shadows the field and is used
            // only for reply-all.
            recipientsList = setDefaultSelectMail(from, false);
            List<MailBean> ccPcList = setDefaultSelectMail(to, true);

            // Reply and reply-all prefix the subject with "Re:" and prefill recipients; forward
            // prefixes "Fw:" and leaves recipients empty.
            if ("mail189StateReply".equals(state)) {
                themeEc.setText("Re:"+title.trim());
                recipientsPc.setDSHuman189Mail(recipientsList);
            } else if ("mail189StateReplyAll".equals(state)) {
                themeEc.setText("Re:"+title.trim());
                recipientsPc.setDSHuman189Mail(recipientsList);
                ccPc.setDSHuman189Mail(ccPcList);
                // Called after filling cc so the cc and bcc fields are shown instead of the
                // collapsed expander.
                ccAndBccSwitch();
            } else if ("mail189StateForwardAll".equals(state)) {
				themeEc.setText("Fw:"+title.trim());
			}
			
			// Non-empty original content is rendered read-only in the WebView with the hint above
			// it; empty or null content becomes "" so the send model appends nothing after the
			// hint.
			if (!StringUtils.isEmpty(content)) {
				processContent(content);
				orignalHitTv.setText(getResources().getString(R.string.mail189_orignal_hit));
				orignalHitTv.setVisibility(View.VISIBLE);
				wvContent.setVisibility(View.VISIBLE);
			}else {
				content = "";
			}
			if (att != null && att.size() != 0) {				
				setSeleAtt(att);
			}
		}
	}

	//设置默认附件
	public void setSeleAtt(List<Add189MailAttachModel> att) {
		for (int i = 0; i<att.size();i++){
			Add189MailAttachModel bean = att.get(i);		
			FileMolde model = new FileMolde(bean.fileName, "", "", 2);
			model.setFileSize(Math.round(bean.size/1024));
			accList.add(model);
			
			Mail189UploadModel uploadModel = new Mail189UploadModel();
			uploadModel.contentId = "";
			uploadModel.contentType = bean.contentType;
			uploadModel.id =  String.valueOf(i + 1);
			uploadModel.type = "internal";
			attModelList.add(uploadModel);
			addAttRef(model, uploadModel);
		}
		notifyUploadAdapter();
		fileViewSwitch();
	}

	/**
	 * Creates the row's list on first use; one row can gather several descriptors when an upload
	 * response returns more than one entry.
	 */
	private void addAttRef(FileMolde file, Mail189UploadModel ref) {
		List<Mail189UploadModel> refs = attRefMap.get(file);
		if (refs == null) {
			refs = new ArrayList<Mail189UploadModel>();
			attRefMap.put(file, refs);
		}
		refs.add(ref);
	}

	public List<MailBean> setDefaultSelectMail(String mails,
			boolean isSelf) {

		List<MailBean> list = new ArrayList<MailBean>();
		if (!StringUtils.isEmpty(mails)) {
			String[] selStr = mails.split(",");
			for (int i = 0; i < selStr.length; i++) {
				if (!StringUtils.isEmpty(selStr[i])) {
                    if (!selStr[i].startsWith(accName) || !isSelf) {      // 是否排除自己的地址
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
		// Each click first moves focus to the clicked view before the id dispatch.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.requestFocusFromTouch();

		switch (v.getId()) {
		case R.id.mail189_new_ccandbcc:// 抄送和密送按钮点击
			ccandbccLlyt.setVisibility(View.GONE);
			ccPc.setVisibility(View.VISIBLE);
			bccPc.setVisibility(View.VISIBLE);
			break;

		case R.id.mail189_new_theme:// 主题点击
			ccAndBccSwitch();
			break;
		case R.id.mail189_new_accessories_hint:// 添加附件点击
			hideSoftkeyboard();
			ccAndBccSwitch();
			intitBtuttonMenuPopup();
			break;
		case R.id.mail_file_up:// 添加附件列表收起按钮
			// Collapsing hides the list, hint and add button and shows the summary row that
			// setAccCloseView fills.
			if (showAcc) { // 关闭时候
				accLv.setVisibility(View.GONE); 
				closeUPIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_close_selector));
				accHintTv.setVisibility(View.GONE);
				closeAccRlyt.setVisibility(View.VISIBLE);
				fileAddLlyt.setVisibility(View.GONE); 
				showAcc = false;
			} else { // 打开时候
				accLv.setVisibility(View.VISIBLE);
				closeUPIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_up_selector));
				accHintTv.setVisibility(View.GONE);
				closeAccRlyt.setVisibility(View.GONE);
				// On re-expand the add button returns only while fewer than PIC_SIZE rows are
				// listed.
				if (accList.size()<PIC_SIZE)
				fileAddLlyt.setVisibility(View.VISIBLE);
			    else fileAddLlyt.setVisibility(View.GONE);
				showAcc = true;
			}
			break;
		case R.id.file_add_llyt: // 添加附件按钮点击
			hideSoftkeyboard();  // 隐藏软键盘
			ccAndBccSwitch();
			intitBtuttonMenuPopup();
			break;
		}
	}

	/**
	 * Reloads both lists from the views, then shows the single expander when both are empty or
	 * both fields otherwise, so cc and bcc are always shown or hidden together.
	 */
	public void ccAndBccSwitch() {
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

	/**
	 * Only the primary recipient list counts; cc or bcc entries alone never enable sending.
	 */
	public void isShowActionButton() {
		if (recipientsPc.getPersonMailModelList().size() == 0) {
			setRightBtnEnabled(false);
		} else {
			setRightBtnEnabled(true);
		}
	}

	// 创建邮件返回对话框
	private void back189MailNewDiglog() {
		if ("".equals(themeEc.getText().toString())
				&& "".equals(contentEt.getText().toString())
				&& recipientsPc.getPersonMailModelList().size() == 0
				&& ccPc.getPersonMailModelList().size() == 0
				&& bccPc.getPersonMailModelList().size() == 0) {
			if (attModelList.size() == 0) {
				finish();
			} else {
				hideSoftkeyboard();
				final ConfirmDialog dialog = new ConfirmDialog(Mail189NewActivity.this,
						getResources().getString(R.string.common_info), getResources().getString(R.string.mail189_back_prompt),
						true);
				dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
					@Override
					public void onResult() {
						finish();
					}
				});
				dialog.show();
			}
		} else {
			hideSoftkeyboard();
			final ConfirmDialog dialog = new ConfirmDialog(Mail189NewActivity.this,
					getResources().getString(R.string.common_info), getResources().getString(R.string.mail189_back_prompt),
					true);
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
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回按钮
			back189MailNewDiglog();
			// Consumes the back key so the activity is not closed before the discard check runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void returnValueListener(List<String> list, int mark) {
		// Only a change to the primary recipients re-evaluates the layout and the send button.
		if (1 == mark) {
			ccAndBccSwitch();
			isShowActionButton();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch requires RESULT_OK, so a cancelled picker or camera adds nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && resultCode == RESULT_OK) {
				List<MailBean> bean = (List<MailBean>) data
						.getSerializableExtra("189DataList");
				recipientsPc.setDSHuman189Mail(bean);
				isShowActionButton();// 收件人非空判断按钮可用
			} else if (requestCode == 2 && resultCode == RESULT_OK) {
				List<MailBean> bean = (List<MailBean>) data
						.getSerializableExtra("189DataList");
				ccPc.setDSHuman189Mail(bean);
			} else if (requestCode == 3 && resultCode == RESULT_OK) {
				List<MailBean> bean = (List<MailBean>) data
						.getSerializableExtra("189DataList");
				bccPc.setDSHuman189Mail(bean);
			} else if (CAMERA_MARK == requestCode) {
				CameraControlView.saveInfoToDb(tempImagePath,
						Mail189NewActivity.this);
				if (tempImagePath.length() != 0) {
					// Takes the last path segment without ".jpg" as the row name, e.g.
					// "<folder>/1234.jpg" gives "1234". The row starts at status 0 and is uploaded
					// by its new index.
					String[] fileNames = tempImagePath.replace(".jpg", "")
							.split("/");
					FileMolde fileMolde = new FileMolde(
							fileNames[fileNames.length - 1], tempImagePath,
							"jpg", 0);
					System.out.println("jpg==" + tempImagePath);
					accList.add(fileMolde);
					uploadFile(fileMolde, accList.size() - 1);
				}
			} else if (FILE_SELECT_CODE == requestCode) {
				// Each chosen file is appended and its upload started in turn; the picker was told
				// how many slots remain.
				List<File> files = (List<File>) data
						.getSerializableExtra("CFILES");
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					FileMolde fileMolde = new FileMolde(file.getName(),
							file.getPath(), "file", 0);
					accList.add(fileMolde);
					uploadFile(fileMolde, accList.size() - 1);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.mail189_new_accessories_llyt:
			// Gives press feedback only; returning false leaves the event for the click handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				accLlyt.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.item_click_gray));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				accLlyt.setBackgroundColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.pure_white));
			}
			break;
		}
		return false;
	}

	// 选择文件
	private void showFileChoose() {
		// Asks the picker for at most the free slots, e.g. 3 listed rows leave 2; the size extra
		// is 5 * 1024 = 5120 in whatever unit the picker uses.
		int fileNumber = PIC_SIZE - accList.size();
		Intent intent = new Intent(this, CFileExplorerMenuActivity.class);
		intent.putExtra("CFILE_MAX_SIZE", 5 * 1024);
		intent.putExtra("CFILE_MAX_COUNT", fileNumber);
		startActivityForResult(intent, FILE_SELECT_CODE);
	}

	// 主题为空时使用第一个附件的名称作为主题
	private void attThem() {
		// Uses the first row's name, not the file being uploaded, e.g. rows a.pdf and b.jpg with
		// an empty subject give "a.pdf".
		if (StringUtils.isEmpty(themeEc.getText())) {
			themeEc.setText(accList.get(0).getFileName());
		}
	}

	//上传文件
	public void uploadFile(FileMolde model, final int postion) {
		attThem();
		notifyUploadAdapter();
		fileViewSwitch();
		if(!AndroidDeviceUtils.isNetworkAvailable(this)) { 
			//网络断开显示上传失败
			accList.get(postion).setStatu(0);
			handler.sendEmptyMessage(0);
			WepiToastUtil.showShort(Mail189NewActivity.this, getString(R.string.common_open_net));
			return;
		}
		
		Mail189AttachmentService serv = new Mail189AttachmentService();
		File file = new File(model.getFilePath());
		
		final FileMolde fileMolde = model;
		// The callbacks update the captured row instance rather than an index, then post message 0
		// so handler refreshes the list and the send button.
		Mail189AttachmentService.IMail189AttachmentUpload listener = new Mail189AttachmentService.IMail189AttachmentUpload() {
			@Override
			public void onUploading(long totalSize, int percent) {
				if (accList != null && accList.size() > 0) {
					fileMolde.setStatu(1); // 上传中
					// totalSize is divided by 1024, e.g. 10240 becomes 10.
					fileMolde.setFileSize(totalSize/ 1024);
					fileMolde.setPercent(percent);
					handler.sendEmptyMessage(0);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onUploadSeccess(Response response) {
			    // Success needs a non-null response with resultCode 0. Each returned entry becomes
			    // an "upload" descriptor with the server's attachment id and is linked to the row.
			    // Status 2 is set inside the loop, so an empty result list leaves the status
			    // unchanged.
			    if (null != response && 0 == response.getResultCode()) {
			        List<Add189MailAttachModel> attModel = (List<Add189MailAttachModel>) response.getResultList();
			        for (int i = 0; i < attModel.size(); i++) {
			            Add189MailAttachModel model = attModel.get(i);
			            Mail189UploadModel uploadModel = new Mail189UploadModel();
						uploadModel.contentId = "";
						uploadModel.contentType = model.contentType;
						uploadModel.id = model.attachmentId;
						uploadModel.type = "upload";
						attModelList.add(uploadModel);
						addAttRef(fileMolde, uploadModel);
						fileMolde.setStatu(2); // 成功
					}
				} else {
					fileMolde.setStatu(0); // 失败
				}
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onUploadFail() {
				if (accList != null && accList.size() > 0) {
					fileMolde.setStatu(0);
					handler.sendEmptyMessage(0);
				}
			}
		};
		// Uploads under the current account name and parses the reply into Add189MailAttachModel
		// items.
		serv.upload(accName, file,
				Mail189Config.MAIL189_UPLOAD_REQ_URL, listener,
				Add189MailAttachModel.class);
	}

	/**
	 * Refreshes rows and the send button but not the list height, which only notifyUploadAdapter
	 * recomputes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			uploadAdapter.setDataSource(accList);
			uploadAdapter.notifyDataSetChanged();
			isShowActionButton();
		}
	};

	public void notifyUploadAdapter() {
		uploadAdapter.setDataSource(accList);
		uploadAdapter.notifyDataSetChanged();
		setListViewHeight(accLv);
	}

	/**
	 * Sums the measured height of every row plus the dividers between them, e.g. 3 rows of 60 with
	 * divider 1 give 60 * 3 + 1 * 2 = 182. The list then shows all rows without scrolling.
	 */
	public static void setListViewHeight(ListView listview) { // 根据子项计算列表高度
		int totalHeight = 0;
		ListAdapter adapter = listview.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh view per row; UNSPECIFIED
			// lets each row report its natural height.
			View listItem = adapter.getView(i, null, listview);
			if (listItem != null) {
				listItem.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight
				+ (listview.getDividerHeight() * (listview.getCount() - 1));
		listview.setLayoutParams(params);
	}

	@Override
	public void onItemDelClickListener(int position, FileMolde modlde) {
		// Removes by position, so position must match accList. Rows without descriptors, such as
		// failed or in-progress uploads, are simply dropped from the list.
		if (modlde == null || accList.get(position) == null) {
			return;
		}
		FileMolde removed = accList.remove(position);
		if (attModelList != null && attModelList.size() != 0) {
			List<Mail189UploadModel> refs = attRefMap.remove(removed);
			if (refs != null) {
				attModelList.removeAll(refs);
			}
		}
		notifyUploadAdapter();
		fileViewSwitch();

	}

	/**
	 * Keeps the add button visible below the cap and hides it once exactly PIC_SIZE rows are
	 * listed; with no rows only the hint remains.
	 */
	public void fileViewSwitch() { // 文件列表UI转换函数
		setAccCloseView();
		if (accList.size() > 0) {
			accLv.setVisibility(View.VISIBLE);
			closeUPIv.setVisibility(View.VISIBLE);
			accHintTv.setVisibility(View.GONE);

			// Once PIC_SIZE (5) attachments are listed, the add button is hidden.
			if (accList.size() == PIC_SIZE) { 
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
	}

	public void setAccCloseView() { 
		// Every name is followed by the separator, so a.pdf and b.jpg give "a.pdf、b.jpg、" with the
		// count "2个附件".
		String attachmentNames = "";
		for (int i = 0; i < accList.size(); i++) {
			attachmentNames += accList.get(i).getFileName() + "、";
		}
		accCloseNameTv.setText(attachmentNames);
		accCloseTotleTv.setText(accList.size() + "个附件");
	}
	
	/**
	 * Shows the quoted original read-only, with JavaScript and file access turned off; loadData
	 * gets the HTML with the UTF-8 mime type and a null encoding.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void processContent(String content) {
		String mime = "text/html; charset=UTF-8";
		
        @SuppressWarnings("deprecation")
        WebSettings ws = wvContent.getSettings();
        // js
        ws.setJavaScriptEnabled(false);
        // 不允许文件访问
        ws.setAllowFileAccess(false);
        // 缩放设置
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        // 适应内容大小
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 默认编码UTF-8
        ws.setDefaultTextEncodingName("utf-8");
        // 缓存
        ws.setAppCacheEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        wvContent.setWebViewClient(new WebViewClient());
        wvContent.setWebChromeClient(new WebChromeClient());

        wvContent.loadData(content, mime, null);
    }
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileMolde model = accList.get(position);
		// Only failed rows are retried; taps on uploading or uploaded rows do nothing.
		if (model.getStatu() == 0) { // 点击上传失败对文件进行上传重试
			uploadFile(model, position);
		}
	}

	/**
	 * Dispatches on the wrapped view's id; both ids run the same calls, so the watcher acts the
	 * same for subject or body.
	 */
	public class MyTextWatcher implements EditTextControlView.WepiTextWatcher {
		private EditTextControlView et;

		public MyTextWatcher(EditTextControlView et) {
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			switch (et.getId()) {
			case R.id.mail189_new_theme:
				ccAndBccSwitch();
				break;
			case R.id.mail189_new_content_et:
				ccAndBccSwitch();
				break;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (et.getId()) {
			case R.id.mail189_new_theme:
				isShowActionButton();
				break;
			case R.id.mail189_new_content_et:
				isShowActionButton();
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Any focus change in the three person fields re-checks whether sending can be enabled.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus, int reqCode) {
		isShowActionButton();
	}

}
