/*
 * Lists the signed-in user's task categories and lets the user add or delete them, keeping a local
 * database copy scoped by the user id and company id held in shared preferences. Each server list
 * request (on resume, after a successful create, and on a NEW_TASK push) wipes this user's stored
 * rows, saves the new list and then reloads the adapter from the database. Gaining window focus
 * reloads straight from the database without a request. initView attaches the activity to
 * MessageObservable and onDestroy detaches it. Leaving through the action bar arrow or the back
 * key resets the new-task app's unread count to 0 before finishing.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.ListViewForScrollView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.LongClickDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.NewTaskCategoryDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogCreateModel;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogDeleteModel;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskPushModel;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;
import cn.mellerex.wepi.mclient.utils.JsonUtil;
import cn.mellerex.wepi.mclient.utils.ListViewUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.iflytek.voicedemo.IatDemo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Iterator;
import java.util.List;

/**
 * @Description: 任务分类列表页面
 */
public class TaskCategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = TaskCategoryActivity.class.getSimpleName();

	/**
	 * Clicks, long clicks and deletes all index into this adapter's getNewDataSource list by row
	 * position.
	 */
	private TaskCategoryAdapter mAdapter;
	/**
	 * Voice input helper bound to the category name field; each tap on the field's voice button
	 * cancels it and starts it again.
	 */
	private IatDemo iatDemo;
	private String companyName;

	/**
	 * The ViewInject fields stay null until ViewUtils.inject runs in initView, so nothing may
	 * touch them before that call.
	 */
	@ViewInject(R.id.et_categoty_content)
	private EditTextControlView et_categoty_content;

	/**
	 * Panel for typing a new category name; it starts hidden and swallows every touch while shown.
	 */
	@ViewInject(R.id.ll_add_category)
	private LinearLayout ll_add_category;

	@ViewInject(R.id.ll_add_task)
	private LinearLayout ll_add_task;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	@ViewInject(R.id.tv_company)
	private TextView tv_company;

	@ViewInject(R.id.iv_pic)
	private ImageView iv_pic;

	@ViewInject(R.id.iv_pic_default)
	private TextView iv_pic_default;

	/**
	 * Its height is recomputed from its rows each time setAdapterDataFromDatabase swaps the data.
	 */
	@ViewInject(R.id.lv_task_category)
	private ListViewForScrollView lv_task_category;

	@Override
	public void initView() {
		setContentView(R.layout.activity_newtask_category);
		// Injection must follow setContentView and come before the init methods, since all three
		// use the injected views.
		ViewUtils.inject(this);

		initTitle();
		initUI();
		initData();
		// 启动消息订阅
		MessageObservable.getInstance().attach(this);
	}

	/**
	 * Runs each time the screen returns to the front, including on return from the task list or
	 * mask screen, so counts change after tasks are added elsewhere.
	 */
	protected void onResume() {
		super.onResume();
		reqCatalogListData();
		SimpleProgressDialog.dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shows the rows stored from the last request at once, so the list is filled even before,
		// or without, a server reply.
		if (hasFocus) {
			// 从数据库取出任务数量数据
			List<NewTaskCatalogResponse> list = getDataFromDatabase();
			// 设置适配器数据
			setAdapterDataFromDatabase(list);
		}
	}

	private void initTitle() {
		setActionBarTitle(R.string.new_task_title);
		// The action bar back arrow does what onBackPressed does: clears the unread count, then
		// finishes.
		setActionBarBackListener(new OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {
				// 清除新任务应用对应的小红点
				clearPoint();
				finish();
			}
		});
	}

	private void initUI() {
		et_categoty_content.setTextSize((int) this.getResources().getDimension(R.dimen.sp_size_1));
		ll_add_category.setVisibility(View.GONE);
		et_categoty_content.getVoice().setVisibility(View.VISIBLE);

		// 拦截触摸事件，避免点击创建新的分类背后有事件响应
		ll_add_category.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void initData() {
		et_categoty_content.setTextSize((int) this.getResources().getDimension(R.dimen.sp_size_1));
		// The helper receives the field's inner EditText, so speech input lands in the same text
		// that bt_submit reads.
		iatDemo = new IatDemo(this, et_categoty_content.getEditText());
		iatDemo.onCreate(null);
		et_categoty_content.getVoice().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						iatDemo.cancel();
						iatDemo.start();
					}
				});

		// The activity serves as both the click and long click listener for the list.
		mAdapter = new TaskCategoryAdapter(this);
		lv_task_category.setAdapter(mAdapter);
		lv_task_category.setOnItemClickListener(this);
		lv_task_category.setOnItemLongClickListener(this);

		// 取得用户的姓名，公司名
		tv_name.setText(getSp().getString("LOG_USER_REALNAME", ""));
		companyName = getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "");
		// INVISIBLE rather than GONE, so the company label keeps its space in the layout when
		// there is no company name.
		if (StringUtils.isEmpty(companyName)) {
			tv_company.setVisibility(View.INVISIBLE);
		} else {
			tv_company.setText(companyName);
			tv_company.setVisibility(View.VISIBLE);
		}

		// 填充headerView
		HeaderViewUtils.setupHeaderView(this, iv_pic_default, iv_pic);
		isShowMask();
	}

	/**
	 * The stored flag defaults to "Y", so the mask screen opens on every visit until something
	 * stores a value other than "Y" (compared ignoring case).
	 */
	private void isShowMask() {
		String isShowMaskCategory = DatabaseManager.getInstance().getDaoSession().getWePiPrefsDao()
				.getStringValue("NEW_TASK_MASK_CATEGORY", 0L, "", "Y");
		if ("Y".equalsIgnoreCase(isShowMaskCategory)) {
			Intent intent = new Intent(this, NewTaskMaskActivity.class);
			// The flag's key is passed as the "type" extra.
			intent.putExtra("type", "NEW_TASK_MASK_CATEGORY");
			startActivity(intent);
		}
	}

	/**
	 * 创建分类数据
	 */
	private void reqNewTaskCreateData(final String catalogName) {
		final Request request = new Request();
		request.setServiceCode(460017);
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		NewTaskCatalogCreateModel model = new NewTaskCatalogCreateModel(userId, companyId, catalogName);

		// 请求
		request.putParam(model);
		asyncMessage(request, new AsyncTask.TaskCallback() {
			public void onPreExecute() {
				SimpleProgressDialog.show(TaskCategoryActivity.this);
			}

			public Object doInBackground(Object... param) {

				return requestMessage((Request) param[0]);
			}

			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				// Success means a non-null response whose result code equals
				// Config.WEPI_HTTP_STATUS; anything else falls to the error branch.
				if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					NewTaskCatalogResponse model = (NewTaskCatalogResponse) resp.getResult();
					// When the reply has an id, the dialog stays up because reqCatalogListData
					// starts a new request whose callback dismisses it.
					if (StringUtils.isEmpty(model.catalogId)) {
						WepiToastUtil.showShort(TaskCategoryActivity.this, "不小心出错了，请重试");
						SimpleProgressDialog.dismiss();
					} else {
						WepiToastUtil.showShort(TaskCategoryActivity.this, "成功添加 " + catalogName + " 分类");
						// 重新加载分类数据
						reqCatalogListData();
					}
				} else {
					// A null response gets the generic message; otherwise the message is looked up
					// from the result code.
					WepiToastUtil.showLong(TaskCategoryActivity.this, resp == null ? "不小心出错了，请重试" : getErrorMsg(TaskCategoryActivity.this, resp.getResultCode()));
					SimpleProgressDialog.dismiss();
				}
				// 取消新增分类视图显示
				cancelCreateCategory();
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(TaskCategoryActivity.this, "不小心出错了，请重试");
			}
		});
	}

	/**
	 * 删除分类请求
	 */
	private void reqCatalogDelete(final String catalogId) {
		final Request request = new Request();
		request.setServiceCode(460018);
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		NewTaskCatalogDeleteModel model = new NewTaskCatalogDeleteModel(userId, companyId, catalogId);

		// 请求
		request.putParam(model);
		asyncMessage(request, new AsyncTask.TaskCallback() {
			public void onPreExecute() {
				SimpleProgressDialog.show(TaskCategoryActivity.this);
			}

			public Object doInBackground(Object... param) {
				return requestMessage((Request) param[0]);
			}

			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					// 请求成功
					List<NewTaskCatalogResponse> modelList = mAdapter.getNewDataSource();
					for (NewTaskCatalogResponse mode : modelList) {
						if (catalogId.equalsIgnoreCase(mode.catalogId)) {
							WepiToastUtil.showShort(TaskCategoryActivity.this, "成功删除 " + mode.catalogName + " 分类");
							// The break directly after remove ends the for-each loop before it
							// advances over the changed list.
							modelList.remove(mode);
							// 删除数据库中对应的分类
							deleteWithCatalogId(mode.catalogId);
							mAdapter.changeDataSource(modelList);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
				} else {
					// 请求有误
					WepiToastUtil.showLong(TaskCategoryActivity.this, resp == null ? "不小心出错了，请重试" : getErrorMsg(TaskCategoryActivity.this, resp.getResultCode()));
				}
				SimpleProgressDialog.dismiss();
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(TaskCategoryActivity.this, "不小心出错了，请重试");
			}
		});
	}

	/**
	 * 分类数据请求
	 */
	private void reqCatalogListData() {
		final Request request = new Request();
		request.setServiceCode(460019);
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		NewTaskCatalogCreateModel model = new NewTaskCatalogCreateModel(userId, companyId, "");

		// 请求
		request.putParam(model);
		asyncMessage(request, new AsyncTask.TaskCallback() {
			public void onPreExecute() {
				SimpleProgressDialog.show(TaskCategoryActivity.this, true);
			}

			public Object doInBackground(Object... param) {

				return requestMessage((Request) param[0]);
			}

			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					// 请求成功
					deleteCompanyCategoryData();
					List<NewTaskCatalogResponse> list = (List<NewTaskCatalogResponse>) resp.getResultList();
					save2Database(list);
				} else {
					// 请求有误
					WepiToastUtil.showLong(TaskCategoryActivity.this, resp == null ? "不小心出错了，请重试" : getErrorMsg(TaskCategoryActivity.this, resp.getResultCode()));
				}

				// 从数据库取出任务数量数据
				List<NewTaskCatalogResponse> list = getDataFromDatabase();
				setAdapterDataFromDatabase(list);
				SimpleProgressDialog.dismiss();
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(TaskCategoryActivity.this, "不小心出错了，请重试");
			}
		});
	}

	/**
	 * 要求数据存入数据库
	 * @param modelList
	 */
	private void save2Database(List<NewTaskCatalogResponse> modelList) {
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		NewTaskCategoryDao daoNewTaskCategory = DatabaseManager.getInstance().getDaoSession().getNewTaskCategoryDao();
		daoNewTaskCategory.saveAll(modelList, userId, companyId);
	}

	/**
	 * 从数据库取出分类数据
	 * @return
	 */
	private List<NewTaskCatalogResponse> getDataFromDatabase() {
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		NewTaskCategoryDao daoNewTaskCategory = DatabaseManager.getInstance().getDaoSession().getNewTaskCategoryDao();
		List<NewTaskCatalogResponse> modelList = daoNewTaskCategory.getAllWithParameters(userId, companyId);
		return modelList;
	}

	/**
	 * 删除指定分类ID的数据
	 * @param catalogId
	 */
	private void deleteWithCatalogId(String catalogId) {
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		NewTaskCategoryDao daoNewTaskCategory = DatabaseManager.getInstance().getDaoSession().getNewTaskCategoryDao();
		daoNewTaskCategory.deleteWithParameters(catalogId, userId, companyId);
	}

	/**
	 * 删除本公司的数据
	 */
	private void deleteCompanyCategoryData() {
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		NewTaskCategoryDao daoNewTaskCategory = DatabaseManager.getInstance().getDaoSession().getNewTaskCategoryDao();
		daoNewTaskCategory.deleteAllWithParameters(userId, companyId);
	}

	/**
	 * 设置适配器数据
	 * @param modelList
	 */
	private void setAdapterDataFromDatabase(List<NewTaskCatalogResponse> modelList) {
		mAdapter.changeDataSource(modelList);
		ListViewUtils.setListViewHeightBasedOnChildren(this, lv_task_category);
		mAdapter.notifyDataSetChanged();
	}

	/*
	 * 显示新增分类视图（并弹出软键盘）
	 */
	private void showCreateCategory() {
		ll_add_category.setVisibility(View.VISIBLE);
		// 显示软键盘
		showSoftkeyboard(et_categoty_content.getEditText());
		// 隐藏ActionBar
		showActionBar(false);
	}

	/*
	 * 取消新增分类视图（并隐藏软键盘）
	 */
	private void cancelCreateCategory() {
		hideSoftkeyboard();
		ll_add_category.setVisibility(View.GONE);
		et_categoty_content.getEditText().setText("");
		showActionBar(true);
	}

	/**********************************					*************************************/
	/**********************************点击事件区域开始*************************************/
	/**********************************					*************************************/

	/**
	 * 列表点击事件
	 * 进入该分类的任务列表，点击第一项时清除未读小红点
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 取得整个数据源
		List<NewTaskCatalogResponse> modelList = mAdapter.getNewDataSource();
		final NewTaskCatalogResponse model = modelList.get(position);
		Intent intent = new Intent(this, NewTaskListActivity.class);
		intent.putExtra("model", model);
		startActivity(intent);

		// 将未读小红点该为0
		if (position == 0) {
			// The same list is passed back so the rows are drawn again.
			mAdapter.changeDataSource(modelList);
			mAdapter.notifyDataSetChanged();
			clearPoint();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final List<NewTaskCatalogResponse> modelList = mAdapter.getNewDataSource();
		final NewTaskCatalogResponse model = modelList.get(position);

		if (StringUtils.getInteger(model.catalogId) <= 3) {
			// 默认的分类不能删除
			WepiToastUtil.showShort(this, "默认任务分类不能删除哦");
		} else {
			// 分类下有任务，不得删除
			if (StringUtils.getInteger(model.count) > 0) {
				WepiToastUtil.showShort(this, "该分类下包含任务，不得删除");
			} else {
				// 可删除，弹出删除选择框
				LongClickDialog.getInstance().showLongClickDialog(this, true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The entry is read again by position when the dialog's button is tapped,
						// from the list captured at the long press.
						reqCatalogDelete(modelList.get(position).catalogId);
						LongClickDialog.getInstance().dismiss();
					}
				});
			}
		}
		// Returning true consumes the long press, so onItemClick does not also fire for this row.
		return true;
	}

	/**
	 * ViewUtils.inject wires these four view ids to this method.
	 */
	@OnClick({R.id.bt_submit, R.id.bt_cancel, R.id.ll_add_task, R.id.view_dismiss})
	public void clickMethod(View view) {
		switch (view.getId()) {
			case R.id.ll_add_task:
				showCreateCategory();
				break;

			case R.id.view_dismiss:
				cancelCreateCategory();
				break;

			case R.id.bt_cancel:
				cancelCreateCategory();
				break;

			case R.id.bt_submit:
				// The keyboard is hidden before validation, so it closes even when the name is
				// empty.
				hideSoftkeyboard();
				final String catalogName = et_categoty_content.getEditText().getText().toString();
				if (StringUtils.isEmpty(catalogName)) {
					WepiToastUtil.showShort(this, "任务分类名称不能为空");
				} else {
					// 请求
					reqNewTaskCreateData(catalogName);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 清除未读数
	 */
	private void clearPoint() {
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		DatabaseOperationsSI.setNumberByAndAppNo(userId, AppListConfig.newtask.getAppNo(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 销毁消息订阅
		MessageObservable.getInstance().detach(this);
	}

	/**
	 * Any NEW_TASK push makes the activity request the category list again, refreshing counts and
	 * unread marks.
	 */
	@Override
	public void handleMessageOnUi(int what, Response response) {
		switch (what) {
			// 新增任务推送
			case MsgTypes.NEW_TASK:
				List<NewTaskPushModel> modelList = JsonUtil.getNewTaskPush(response.getExtend("msg"));
				for (int i = 0; i < modelList.size(); i++) {
					NewTaskPushModel model = modelList.get(i);
					if ("0".equalsIgnoreCase(model.getOp())) {
					}
				}

				reqCatalogListData();
				SimpleProgressDialog.dismiss();
				break;
		}
	}

	@Override
	public int[] getMessageTypes() {
		return new int[] { MsgTypes.NEW_TASK };
	}

	@Override
	public void onBackPressed() {
		// 清除新任务应用对应的小红点
		clearPoint();
		finish();
	}

	/**********************************					*************************************/
	/**********************************点击事件区域结束*************************************/
	/**********************************					*************************************/
}
