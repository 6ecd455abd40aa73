/*
 * Screen for creating a new together event. It gathers a title, participants, a start and end
 * time, and an optional location and remark, then sends them all in one request. Location and
 * remark are edited in child screens opened for a result. Their returned text comes back through
 * onActivityResult and isShowRemarkOrLocation, which pick between the compact icon row and the
 * filled text row. Submit stays disabled until titleRigthBtnEnabled finds a non-empty title and
 * more than one participant. An intent extra can pre-fill the form from an earlier event, and
 * finish always returns result code 101.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.StartEndTimeView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherParticipateModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.iflytek.voicedemo.IatDemo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**新建点一起
 */
public class DotogetherNewActivity extends BaseActivity implements
		View.OnClickListener, EditTextControlView.WepiTextWatcher,PersonContentView.PersonContentReturnValueListener {

	private EditTextControlView titleEt;
	private LinearLayout locationIconLlyt;
	private LinearLayout remarkIconLlyt;
	private LinearLayout locationLlyt;
	private LinearLayout remarkLlyt;
	private TextView remarkTv;
	private TextView locationTv;
	private PersonContentView personPcv; 
	private StartEndTimeView startEndSetv;
	/**
	 * Request codes for the location and remark editors; onActivityResult switches on them to know
	 * which value came back.
	 */
	private final int WRITE_LOCATION_REQ_MARK = 1;
	private final int WRITE_REMARK_REQ_MARK = 2;
	/**
	 * Result code the editors set on confirm; it must equal their own WAITE_SUCCESS_MARK of 3, or
	 * the returned text is ignored.
	 */
	private final int WAITE_SUCCESS_MARK = 3;

	/**
	 * Bound to the title's edit text in initUI; the voice button on the title field cancels and
	 * then starts it.
	 */
	IatDemo iatDemo;
	/**
	 * Id of the event created by a successful submit; it stays null otherwise, and finish sends it
	 * back either way.
	 */
	String newTogetherid;

	@Override
	public void initView() {
		// Order matters: the layout must be set and initUI must find the views before initTitle,
		// initListener and initData touch them.
		setContentView(R.layout.activity_dotogether_new);
		initUI();
		initTitle();
		initListener();
		initData();
		UmengEventConfig.collectUmengClickEvent(
				DotogetherNewActivity.this, "F_030_030");
	}

	private void initUI() {
		titleEt = (EditTextControlView) findViewById(R.id.dotogether_new_title_et);
		locationIconLlyt = (LinearLayout) findViewById(R.id.dotogether_location_icon_llyt);
		remarkIconLlyt = (LinearLayout) findViewById(R.id.dotogether_remark_icon_llyt);
		locationLlyt = (LinearLayout) findViewById(R.id.dotogether_location_llyt);
		remarkLlyt = (LinearLayout) findViewById(R.id.dotogether_remark_llyt);
		locationTv = (TextView) findViewById(R.id.dotogether_location_tv);
		remarkTv = (TextView) findViewById(R.id.dotogether_remark_tv);
		personPcv = (PersonContentView) findViewById(R.id.dotogether_new_participants);
		startEndSetv = (StartEndTimeView) findViewById(R.id.dotogether_new_startendtime_et);

		showSoftkeyboard(titleEt.getEditText());
		iatDemo = new IatDemo(this, titleEt.getEditText());
		iatDemo.onCreate(null);

		titleEt.getVoice().setVisibility(View.VISIBLE);
		titleEt.getVoice().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftkeyboard();
				iatDemo.cancel();
				iatDemo.start();
			}
		});
	}

	private void initTitle() {
		setTitle(R.string.dotogether_new_title);
		setRightBtn(R.string.common_submit_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftkeyboard();
				sumbitNewDotogether();
			}
		});
		// Disabled until titleRigthBtnEnabled sees a title and at least two participants.
		setRightBtnEnabled(false);
	}

	@Override
	public void finish() {
		// Runs on every exit, including back, so the caller always gets code 101; the id extra is
		// null unless submit succeeded and set newTogetherid.
		Intent intent = new Intent();
		intent.putExtra("id", newTogetherid);
		setResult(101, intent);
		super.finish();
	}

	private void initData() {
		DoTogetherResultModel respModel = (DoTogetherResultModel) getIntent()
				.getSerializableExtra("againDoTogetherModel");
		// Pre-fill only when an earlier event was passed and it has a submitter; otherwise the
		// form starts empty.
		if (respModel != null && respModel.getSubmitUser() != null) {
			titleEt.setText(respModel.getTitle());
			// Participants are converted to UserModel with only the id and name set.
			personPcv.setDSHumanBase(initConvener(respModel.getParticipateUser()));			
			String location = respModel.getAddress();
			String remark = respModel.getRemark();
			isShowRemarkOrLocation(remark,location);		
			// Recheck the submit button, since the pre-filled title and participants may already
			// satisfy its rule.
			titleRigthBtnEnabled();
		}
	}

	/**
	 * Maps each participant's id to userId and name to realname, keeping list order; an empty list
	 * yields an empty list.
	 */
	private List<UserModel> initConvener(
			List<DoTogetherParticipateModel> list) {
		List<UserModel> convenerList = new ArrayList<UserModel>();
		for (int i = 0; i < list.size(); i++) {
			UserModel model = new UserModel();
			DoTogetherParticipateModel dtpModel = list.get(i);
			model.setUserId(dtpModel.getId());
			model.setRealname(dtpModel.getName());
			convenerList.add(model);
		}
		return convenerList;
	}
	
	private void sumbitNewDotogether() {
		// The request is built on the calling thread from the current field values; only the
		// network call runs in doInBackground.
		DoTogetherResultModel model = setDotogetherParam();
		final Request req = new Request();
		req.setServiceCode(470001);
		req.putParam(model);
		asyncMessage(req, new AsyncTask.TaskCallback() {			
			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(DotogetherNewActivity.this);
			}
			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response resp = (Response) result;
				// Success needs a non-null response whose result code equals
				// Config.WEPI_HTTP_STATUS; anything else shows the failure toast and keeps the
				// form open for another try.
				if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					// 发布成功
					WepiToastUtil.showShort(DotogetherNewActivity.this,getString(R.string.common_new_success));
					DoTogetherResultModel resultModel = (DoTogetherResultModel) resp.getResult();
					// 插入备忘录
					addMemo(resultModel);
					// Store the id before finish so the overridden finish can return it to the
					// caller.
					newTogetherid=  resultModel.getId();
					finish();
				}else{
					// 发布失败
					WepiToastUtil.showShort(DotogetherNewActivity.this,getString(R.string.common_new_fail));
				}
			}
			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

			@Override
			public void onError(Exception result) {
				// The progress dialog is dismissed on error as well, so it does not stay over the
				// form.
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(DotogetherNewActivity.this,getString(R.string.common_new_fail));
			}
		});
		// Logged as soon as the request is dispatched, whatever its outcome.
		UmengEventConfig.collectUmengClickEvent(
				DotogetherNewActivity.this, "F_030_030_01");
	}

	/**
	 * 插入备忘录
	 * @param model
	 */
	private void addMemo(DoTogetherResultModel model) {
		// 备忘录部分
		String createUserId = model.getSubmitUser().getId();
		// A memo is added only when the submitter also appears among the returned participants,
		// matched by id; with an empty participant list nothing is added.
		boolean isAddMemo = false;
		List<DoTogetherParticipateModel> joinModel = model.getParticipateUser();
		for (int i = 0; i < joinModel.size(); i++) {

			if (createUserId.equals(joinModel.get(i).getId())) {
				isAddMemo = true;
				break;
			}
		}
		if (isAddMemo) {
			DotogetherBaseActivity.addMemo(DotogetherNewActivity.this, model, createUserId);
		}
	}

	// 推送点一起消息
	private void pushMsg(DoTogetherResultModel model) {
		boolean ifPushMsg = true;
		// 发起人不是参与者时才推送
		String createUserId = model.getSubmitUser().getId();
		List<DoTogetherParticipateModel> joinModel = model.getParticipateUser();
		for (int i = 0; i < joinModel.size(); i++) {
			if (createUserId.equals(joinModel.get(i).getId())) {
				ifPushMsg = false;
				break;
			}
		}
		if (ifPushMsg) {
			final Request req = new Request();
			req.setServiceCode(100000);
			String from = "S2023";
			String to = getSp().getString(SPConfig.HEAD_FROM, "");
			String type = "1004";
			String time = String.valueOf(System.currentTimeMillis());
			String action = "17";
			String seq = "20376bd765174cf4b980874d92ae3bd4";
			String msg = "[{"
					+ "\"from\":\""
					+ from
					+ "\","
					+ "\"to\":\""
					+ to
					+ "\","
					+ "\"type\":\""
					+ type
					+ "\","
					+ "\"time\":"
					+ time
					+ ","
					+ "\"seq\":\""
					+ seq
					+ "\","
					+ "\"refseq\":\""
					+ seq
					+ "\"}]\t[{\"encode\":\"1\",\"action\":" + action + "}]";
			req.setExtend("msg", msg);
			asyncMessage(req, new AsyncTask.TaskCallback() {
				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(Object result) {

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

	}

	private DoTogetherResultModel setDotogetherParam() {
		// Participant ids come from the picker; startEnds holds the start at index 0 and the end
		// at index 1, and both are sent as strings.
		List<String> list = personPcv.getPersonValueList();
		long[] startEnds = startEndSetv.getStartEndTimeVlue();
		String title = titleEt.getText();
		// When a location or remark row is hidden, isShowRemarkOrLocation has cleared its text, so
		// these read as empty.
		String location = locationTv.getText().toString().trim();
		String remark = remarkTv.getText().toString().trim();
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		DoTogetherParticipateModel userPmodel = new DoTogetherParticipateModel(
				userId );
		// 添加参与人，发起人本人状态为 "2"，其余为 "-1"
		List<DoTogetherParticipateModel> partModelList = new ArrayList<DoTogetherParticipateModel>();
		for (int i = 0; i < list.size(); i++) {
			DoTogetherParticipateModel pModel = new DoTogetherParticipateModel(
					list.get(i));
			// Example: logged-in id u1 and picked ids u1, u2 give statuses 2 and -1; an id that
			// matches no one gets -1.
			String status = "-1";
			if (userId.equals(pModel.getId()))
				status = "2";
			pModel.setStatus(status);
			partModelList.add(pModel);
		}

		// The event id is left empty, and the creation time is the current time in milliseconds.
		DoTogetherResultModel model = new DoTogetherResultModel("",
				title, remark,location, userPmodel, partModelList,
				String.valueOf(System.currentTimeMillis()),String.valueOf(startEnds[0])
				,String.valueOf(startEnds[1]));
		// Company id comes from shared preferences, empty if it was never stored.
		model.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		return model;
	}

	private void initListener() {
		remarkIconLlyt.setOnClickListener(this);
		locationIconLlyt.setOnClickListener(this);
		titleEt.setWepiTextWatcher(this);
		personPcv.setReturnValueListener(this, 1);
		locationLlyt.setOnClickListener(this);
		remarkLlyt.setOnClickListener(this);	
	}
	
	private void titleRigthBtnEnabled() {
		// Example: title Lunch with two participants enables submit; with one participant, or with
		// an empty title, it stays disabled.
		if (StringUtils.isEmpty(titleEt.getText())){
			setRightBtnEnabled(false);
		}else{
			if (personPcv.getPersonValueList() != null && personPcv.getPersonValueList().size() > 1){
				setRightBtnEnabled(true);
			}
			else{
				setRightBtnEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Filled rows reopen the editor with the current text as pre-fill, while icon rows open it
		// empty; both use the same request code per field, so results are handled alike.
		switch (v.getId()) {
		// 修改点一起的地点
		case R.id.dotogether_location_llyt:
			Intent iUpdataLocation = new Intent(this,DotogetherNewLocation.class);
			iUpdataLocation.putExtra("dotogetherNewLocation", locationTv.getText().toString().trim());
			startActivityForResult(iUpdataLocation, WRITE_LOCATION_REQ_MARK);
			break;
		// 修改点一起的备注
		case R.id.dotogether_remark_llyt:
			Intent iUpdateRemark = new Intent(this,DotogetherNewRemark.class);
			iUpdateRemark.putExtra("dotogetherNewRemark", remarkTv.getText().toString().trim());
			startActivityForResult(iUpdateRemark, WRITE_REMARK_REQ_MARK);
			break;			
		// 新建点一起的地点
		case R.id.dotogether_location_icon_llyt:
			Intent iLocation = new Intent(this,DotogetherNewLocation.class);
			startActivityForResult(iLocation, WRITE_LOCATION_REQ_MARK);
			break;
		// 新建点一起的备注
		case R.id.dotogether_remark_icon_llyt:
			Intent iRemark = new Intent(this,DotogetherNewRemark.class);
			startActivityForResult(iRemark, WRITE_REMARK_REQ_MARK);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Editors set 3 only on confirm; backing out leaves a different code and the shown values
		// untouched.
		if (resultCode == WAITE_SUCCESS_MARK) {
			hideSoftkeyboard();
			switch (requestCode) {
	
			case WRITE_LOCATION_REQ_MARK:
				String location = data.getStringExtra("dotogetherNewLocation");
				// Pass the current remark alongside the new location so isShowRemarkOrLocation
				// does not reset the remark; the remark branch does the same for location.
				isShowRemarkOrLocation(remarkTv.getText().toString().trim(),location);
				break;
			case WRITE_REMARK_REQ_MARK:
				String remark = data.getStringExtra("dotogetherNewRemark");
				isShowRemarkOrLocation(remark,locationTv.getText().toString().trim());
				break;
			default:
				break;
			}			
		}	
	}
	
	/**
	 * 判断备注或地点显示与隐藏
	 */
	public void isShowRemarkOrLocation(String remark,String location) {		
		// Empty value: show the icon row for adding it, hide the text row and clear its text;
		// non-empty: the reverse, storing the trimmed text.
		if (StringUtils.isEmpty(remark)) {
			remarkIconLlyt.setVisibility(View.VISIBLE);
			remarkLlyt.setVisibility(View.GONE);
			remarkTv.setText("");
		}else{
			remarkIconLlyt.setVisibility(View.GONE);
			remarkLlyt.setVisibility(View.VISIBLE);
			remarkTv.setText(remark.toString().trim());
		}
		if (StringUtils.isEmpty(location)) {
			locationIconLlyt.setVisibility(View.VISIBLE);
			locationLlyt.setVisibility(View.GONE);
			locationTv.setText("");
		}else{
			locationIconLlyt.setVisibility(View.GONE);
			locationLlyt.setVisibility(View.VISIBLE);
			locationTv.setText(location.toString().trim());
		}		
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every title edit rechecks the submit rule.
		titleRigthBtnEnabled();
	}
	
	@Override
	public void returnValueListener(List<String> list, int mark) {
		// Two or more people are needed; fewer disables submit at once and shows a toast, while
		// enough people still leaves the decision to the title check.
		if (list.size() > 1) {
			titleRigthBtnEnabled();
		}else {
			setRightBtnEnabled(false);
			WepiToastUtil.showShort(this, "\u60a8\u597d\uff01\u65b0\u5efa\u53ec\u96c6 \u5fc5\u987b\u5305\u542b2\u4eba\u4ee5\u4e0a");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();	
		
		// 报表统计
        MobclickAgent.onPageStart("F_030_030");
        // Analytics page start under the same page name that onPause ends, paired with the session
        // resume.
        MobclickAgent.onResume(this);  

	}
	@Override
	protected void onPause() {
		super.onPause();
		// 报表统计
        MobclickAgent.onPageEnd("F_030_030");
        MobclickAgent.onPause(this);

	}
}
