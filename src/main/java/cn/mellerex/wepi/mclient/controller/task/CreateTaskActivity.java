/*
 * Collects a new task's title, assignee, end time and optional description, then posts them as an
 * asynchronous request with service code 460004. On success it finishes with RESULT_OK and the
 * returned TaskModel under "taskAtAhead". The action-bar submit button is gated by the bit mask
 * validateCount, which the title watcher and onActivityResult update and compare with
 * ALL_VALIDATE. The description is edited in TaskDescActivity and returns through onActivityResult
 * under FLAG_TASK_DESCRIPTION. Spoken input goes through an iFlytek recognizer dialog, whose
 * fragments are joined and written into the title field.
 */
package cn.mellerex.wepi.mclient.controller.task;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.inject.ViewInject;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView.WepiTextWatcher;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentView;
import cn.mellerex.wepi.mclient.controller.common.view.time.IndexControlView;
import cn.mellerex.wepi.mclient.controller.common.view.time.IndexControlView.OnDatePickerListener;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.speech.util.ApkInstaller;
import com.iflytek.speech.util.JsonParser;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.voicedemo.IatDemo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTaskActivity extends BaseActivity {

	protected static final String TAG = CreateTaskActivity.class
			.getSimpleName();
	/**
	 * Extra key used in both directions: it carries the current description to TaskDescActivity
	 * and the edited text back from it.
	 */
	public static final String FLAG_TASK_DESCRIPTION = "description";

	protected static final String FLAG_TASK_DESCRIPTION_HINT = "description_hint";

	/**
	 * Value validateCount must equal for submission, with bits 1, 2, 4 and 8 all set (1+2+4+8 =
	 * 15); since validateCount starts at 3, it still needs a non-empty title (8) and bit 4, and
	 * 3|4|8 = 15.
	 */
	private static int ALL_VALIDATE = 15;

	private SpeechRecognizer mIat;
	private RecognizerDialog mIatDialog;

	private SharedPreferences mSharedPreferences;

	@ViewInject(id = R.id.bt_voice_to_text)
	private Button bt_voice_to_text;

	private Toast mToast;
	
	@ViewInject(id = R.id.taskTitle)
	private EditTextControlView edTaskTitle;

	@ViewInject(id = R.id.task_desc_row)
	private LinearLayout taskDescRow;

	@ViewInject(id = R.id.task_details_desc)
	private TextView taskDetailsDesc;

	@ViewInject(id = R.id.btn_task_desc_creation)
	private ImageButton btnTaskDescCreation;

	@ViewInject(id = R.id.person_picker)
	private PersonContentView personPicker;

	@ViewInject(id = R.id.task_end_time_row)
	private LinearLayout taskEndTimeRow;

	@ViewInject(id = R.id.task_finish_time_desc)
	private TextView tvfinishTimeDesc;

	private String userId;

	private String companyId;
	private TaskDao dao = (TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);

	private String TIME_FORMAT = "yyyy年MM月dd日 HH:mm";

	/**
	 * End time the submit handler reads; it starts as defaultEndTime and is replaced only by a
	 * picker choice at least one minute ahead.
	 */
	private Date finishTime;

	/**
	 * 默认结束时间
	 */
	private Date defaultEndTime;

	/**
	 * Request code for TaskDescActivity; onActivityResult accepts a description only with this
	 * code and RESULT_OK.
	 */
	protected static final int RC_FILL_REQUIRED_DESCIPITOIN_CONTENT = 4;

	private boolean isShownTimePicker = false;

	ApkInstaller mInstaller;

	IatDemo iatDemo;

	private String mEngineType = "cloud";

	// 校验位掩码，全部满足时等于 ALL_VALIDATE 才可提交
	private int validateCount = 3;

	/**
	 * Recognition fragments keyed by their sn field; LinkedHashMap keeps first-insertion order for
	 * the joined title, and a repeated sn overwrites its earlier text in place.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	@Override
	public void initView() {

		// 默认截止时间
		defaultEndTime = DateUtils.dateRounding(DateUtils.addDay(new Date(), 1));

		// defaultEndTime must already be set here because initUI formats it and copies it into
		// finishTime; initData then creates the recognizer that the voice button uses.
		initUI();
		initTitle();
		initData();
		MessageObservable.getInstance().attach(this);

	}

	private void initData() {
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

		initVoiceRecognizer();
	}

	private void initTitle() {
		setActionBarTitle(R.string.task_title);
		setRightBtn(R.string.task_creation_submit, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first picked person becomes the assignee; a null or empty list stops
				// submission with a hint before the button is disabled.
				List<String> userIds = personPicker.getPersonValueList();
				if (null == userIds || userIds.size() == 0) {
					String hint = getResources().getString(
							R.string.task_select_persion_hint);
					WepiToastUtil.showLong(CreateTaskActivity.this, hint);
					return;
				}
				// Disabled before the async request so a second tap cannot send a duplicate; it is
				// re-enabled on a non-zero result code or a request error.
				setRightBtnEnabled(false);
				
				// 创建任务
				TaskModel task = new TaskModel();
				task.toUserId = userIds.get(0);
				task.taskTitle = edTaskTitle.getText().toString();
				task.fromUserId = userId;
				
				// 截止时间加上当前时间的秒数和毫秒数
				long currTime = System.currentTimeMillis();
				// currTime/1000%60*1000 gives the seconds of the current minute in milliseconds
				// and currTime%1000 the leftover milliseconds, so a clock reading of 12:34:56.789
				// adds 56000 + 789 = 56789 ms to finishTime.
				long newTime = finishTime.getTime() + currTime/1000%60*1000 + currTime%1000;
				task.taskEndTime = new Date(newTime);
				task.companyId = companyId;
				task.taskDesc = taskDetailsDesc.getText().toString();
				postTaskCreationData(task);
			}
		});
		// Starts disabled; the title watcher and onActivityResult enable it once validateCount
		// reaches ALL_VALIDATE.
		setRightBtnEnabled(false);
	}

	private void initUI() {
		setContentView(R.layout.activity_task_creation);
		// The same formatter is reused by the picker callback below to relabel the end time after
		// each accepted choice.
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		tvfinishTimeDesc.setText(sdf.format(defaultEndTime) + " 前完成");
		finishTime = defaultEndTime;

		// Shared by the description row and the add button; it passes the current description so
		// TaskDescActivity can prefill its editor.
		OnClickListener appendDescClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateTaskActivity.this,
						TaskDescActivity.class);
				intent.putExtra(FLAG_TASK_DESCRIPTION,
						taskDetailsDesc.getText());
				intent.putExtra(FLAG_TASK_DESCRIPTION_HINT,
						R.string.task_creation_desc_hint);
				startActivityForResult(intent,
						RC_FILL_REQUIRED_DESCIPITOIN_CONTENT);
			}
		};

		showSoftkeyboard(edTaskTitle.getEditText());
		
		taskDescRow.setOnClickListener(appendDescClickListener);
		// The row stays hidden until a description comes back; until then the add button opens the
		// editor.
		taskDescRow.setVisibility(View.GONE);

		taskEndTimeRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isShownTimePicker = true;
				// 显示日期
				IndexControlView timeSelector = new IndexControlView(
						CreateTaskActivity.this);

				// Opens the picker at the current end time, or at tomorrow rounded by DateUtils
				// when finishTime is null.
				Date date = finishTime != null ? finishTime : DateUtils
						.dateRounding(DateUtils.addDay(new Date(), 1));
				timeSelector.show(new OnDatePickerListener() {
					@Override
					public void onResult(Date date) {
						Log.d(TAG, date.toString());
						isShownTimePicker = false;
						// Choices less than 60 000 ms ahead are rejected and leave finishTime
						// unchanged; for example, a time 30 seconds from now shows the toast,
						// while one 2 minutes ahead is stored and relabelled.
						if (date.getTime() - new Date().getTime() < 60 * 1000) {
							// 任务结束时间不能小于当前时间
							WepiToastUtil.showLong(CreateTaskActivity.this,
									"任务结束时间不能小于当前时间");
						} else {
							finishTime = date;
							tvfinishTimeDesc.setText(sdf.format(finishTime)
									+ " 前完成");
						}
					}
				}, date, "yyyy-MM-dd HH:mm", "任务结束");

			}
		});
		btnTaskDescCreation.setOnClickListener(appendDescClickListener);

		edTaskTitle.setWepiTextWatcher(new WepiTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && !StringUtils.isEmpty(s.toString())) {
					// Bit 8 tracks a non-empty title: it is set for any text StringUtils does not
					// treat as empty and cleared otherwise, leaving the other bits untouched.
					validateCount |= 8;
				} else {
					validateCount &= ~8;
				}

				Log.d(TAG, "validateCount: " + validateCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is re-evaluated after every edit, so clearing the title disables
				// submission again.
				setRightBtnEnabled(validateCount == ALL_VALIDATE);
			}
		});
		
		// A second recognizer helper is bound directly to the title's edit text and driven by the
		// field's own voice icon; each tap cancels any running session before starting a new one.
		iatDemo = new IatDemo(this, edTaskTitle.getEditText());
		iatDemo.onCreate(null);
		
		edTaskTitle.getVoice().setVisibility(View.VISIBLE);
		edTaskTitle.getVoice().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftkeyboard();
				iatDemo.cancel();
				iatDemo.start();
			}
		});
		
		bt_voice_to_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				hideSoftkeyboard();

				// The title and stored fragments are cleared first, so a new dictation replaces
				// the earlier title instead of extending it.
				edTaskTitle.setText(null);
				mIatResults.clear();
				// 设置参数
				setParam();
				boolean isShowDialog = true;
				if (isShowDialog) {
					// 显示听写对话框
					mIatDialog.setListener(recognizerDialogListener);
					mIatDialog.show();
					showTip(getString(R.string.ift_text_begin));
				} else {
					// 不显示听写对话框
					ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						showTip("听写失败,错误码：" + ret);
					} else {
						showTip(getString(R.string.ift_text_begin));
					}
				}

			}
		});

	}

	int ret = 0; // 函数调用返回值

	/**
	 * Clears all recognizer parameters and sets them again before each dictation: cloud engine,
	 * JSON results, Chinese with a fixed mandarin accent, 4000 ms of leading silence and 1000 ms
	 * of trailing silence as end points, punctuation on, and audio saved under external storage.
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE,
				mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		String lag = "mandarin";
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS,"4000");
		
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS,"1000");
		
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT,"1");
		
		// Overall speech time limit in milliseconds, passed as a string like the other values.
		mIat.setParameter(SpeechConstant.SPEECH_TIMEOUT,"5000");
		
		// 设置音频保存路径
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/iflytek/wavaudio.pcm");
        mIat.setParameter(SpeechConstant.ASR_DWA,"0");
	}

	private void postTaskCreationData(TaskModel task) {
		// The company id is read again from preferences and overwrites the value set in the click
		// handler.
		String cmpId = this.getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

		task.setCompanyId(cmpId);
		Request createRequest = new Request();
		createRequest.setServiceCode(460004);

		createRequest.putParam(task);
		asyncMessage(createRequest, new TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {

				Response resp = (Response) result;
				TaskModel taskModel = (TaskModel) resp.getResult();
				// Success means a result code equal to Config.WEPI_HTTP_STATUS; the returned
				// TaskModel then goes back to the caller as a Parcelable extra before the activity
				// closes.
				if (resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					WepiToastUtil.showLong(CreateTaskActivity.this, "新建成功");
					Intent taskIntent = new Intent();
					taskIntent.putExtra("taskAtAhead", (Parcelable) taskModel);
					setResult(Activity.RESULT_OK, taskIntent);
					finish();
				} else {
					WepiToastUtil.showLong(CreateTaskActivity.this, "新建失败");
					setRightBtnEnabled(true);
				}
			}

			@Override
			public void onError(Exception result) {
				// The submit button is enabled again after this error so the user can retry.
				WepiToastUtil.showLong(CreateTaskActivity.this, "新建失败");
				setRightBtnEnabled(true);
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 已选用户校验
		if (data != null && data.hasExtra("CONTACT")) {
			List<String> uidSec = personPicker.getPersonValueList();
			if (uidSec != null && uidSec.size() > 0) {
				validateCount ^= 4;
			} else {
				validateCount |= 4;
			}

			Log.d(TAG, "已选用户校验计算:" + validateCount);
			setRightBtnEnabled(validateCount == ALL_VALIDATE);
		}

		// A description is accepted only for this request code with RESULT_OK; every other result,
		// including the person picker's, falls to the else branch, which sets bit 4.
		if (RC_FILL_REQUIRED_DESCIPITOIN_CONTENT == requestCode
				&& Activity.RESULT_OK == resultCode) {
			// 创建任务描述校验
			if (data != null && data.hasExtra(FLAG_TASK_DESCRIPTION)) {
				Log.d(TAG, "输入任务内容描述:" + data.getStringExtra(FLAG_TASK_DESCRIPTION));
				String cnt = data.getStringExtra(FLAG_TASK_DESCRIPTION);
				// When text is returned, the row shows it and the add button hides; if the extra
				// is absent, both are reset and the text is cleared.
				taskDescRow.setVisibility(View.VISIBLE);
				taskDetailsDesc.setText(cnt);
				btnTaskDescCreation.setVisibility(View.GONE);
			} else {
				taskDescRow.setVisibility(View.GONE);
				taskDetailsDesc.setText("");
				btnTaskDescCreation.setVisibility(View.VISIBLE);
				// The description is optional, so bit 1 stays set.
				validateCount |= 1;
			}

			Log.d(TAG, "validateCount: " + validateCount);
			setRightBtnEnabled(validateCount == ALL_VALIDATE);
		} else {
			Log.d(TAG, "用户取消任务内容填写");
			validateCount |= 4;
			setRightBtnEnabled(validateCount == ALL_VALIDATE);
		}
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d(TAG, results.getResultString());
			printResult(results);
		}

		@Override
		public void onVolumeChanged(int volume) {
			showTip("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

	};

	/**
	 * Creates the recognizer and its dialog with the shared init listener, plus the single Toast
	 * that showTip reuses; these must exist before any voice button or tip is used.
	 */
	private void initVoiceRecognizer() {
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

		// 初始化听写Dialog
		mIatDialog = new RecognizerDialog(this, mInitListener);

		mSharedPreferences = getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mInstaller = new ApkInstaller(this);
	}
	
	/**
	 * Each call parses one fragment's text and sn, stores the text under that sn, and rewrites the
	 * whole title from all stored fragments in order, so fragments with sn 1 and 2 give their
	 * concatenation; if the JSON fails to parse, sn stays null and the text goes under the null
	 * key, which LinkedHashMap allows.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);
		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		edTaskTitle.setText(resultBuffer.toString());
	}
	
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A failure code only shows a tip; the recognizer objects are kept as created.
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};
	
	private void showTip(final String str) {
        // One Toast instance is reused, so a new tip replaces the visible text instead of queuing
        // another toast.
        mToast.setText(str);
        mToast.show();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any session still running before releasing the recognizer created in
		// initVoiceRecognizer.
		mIat.cancel();
        mIat.destroy();
	}

	@Override
	protected void onResume() {
		// 移动数据统计分析
		FlowerCollector.onResume(this);
		// Page tracking under TAG starts here and ends in onPause.
		FlowerCollector.onPageStart(TAG);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 移动数据统计分析
		FlowerCollector.onPageEnd(TAG);
		FlowerCollector.onPause(this);
		super.onPause();
	}
}
