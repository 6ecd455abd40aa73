/*
 * Sends, off the UI thread, one synchronous post telling the server that a single task id has been
 * read. The request carries the logged-in user id and company id from shared preferences, together
 * with the id given to the constructor. The reply type is passed to doSyncPost but the reply is
 * not read, and doInBackground returns null, so onPostExecute gets no result.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import android.os.AsyncTask;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskMarkReadModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

/**
 * 
 * @ClassName: MarkReadAsyncTask 
 * @Description 标记为已读的异步任务
 *
 */
public class MarkReadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

	private static final String TAG = MarkReadAsyncTask.class.getSimpleName();

	/**
	 * Id of the item this task marks as read; each instance holds its own id.
	 */
	private String taskId = "";

	public MarkReadAsyncTask(String id) {
		super();
		taskId = id;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {

		// Only the empty string is skipped here; a null id passes this check, because
		// equalsIgnoreCase returns false for null.
		if(!"".equalsIgnoreCase(taskId)
				){
			BaseSharedPreferences prefs = BaseSharedPreferences
					.getInstance(WepiApp.getInstance());
			// Missing preferences default to empty strings, which are sent as they are.
			String logUserId = prefs.getString(SPConfig.LOG_USER_ID, "");
			String companyId = prefs.getString(SPConfig.LOG_USER_COMPANY_ID, "");

			Request request = new Request();
			request.setServiceCode(460016);
			NewTaskMarkReadModel newTaskMarkReadModel = new NewTaskMarkReadModel(logUserId, companyId, taskId);
			request.putParam(newTaskMarkReadModel);
			
			NetworkServiceHelper networkServiceHelper = new NetworkServiceHelper();
			// 设置服务代码对应的目标服务器
			networkServiceHelper.setHeadTo("S2008");
			// 设置服务代码对应的头类型
			networkServiceHelper.setHeadType("2008");
			// 设置服务代码对应的Body Action
			networkServiceHelper.setBodyAction(String.valueOf(ServiceCodes.NEW_TASK_MASK_READ));
			// 网络请求
			networkServiceHelper.doSyncPost(request, NewTaskCatalogResponse.class);
		}

		return null;
	}
}
