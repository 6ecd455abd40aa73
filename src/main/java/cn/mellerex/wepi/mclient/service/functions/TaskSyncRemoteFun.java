/*
 * Loads a page of tasks from the server and syncs them into the local database. execute calls
 * loadRemoteTaskData, which posts the request with paging built from its offset and max extends.
 * On success it sorts the company's task list newest first, puts the task list in the response,
 * merges it through TaskDao and returns the parsed result and the insert count. A failed load
 * gives result code -1 and nothing is merged.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.vo.TaskPaginalQueryParams;
import cn.mellerex.wepi.mclient.model.vo.TaskPaginalResult;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class TaskSyncRemoteFun implements Function {

	/** Item数量不限 */
	public static final int SIZE_UNLIMIT = -1;
	//item数量20
	public static final int SIZE_DEFAULT = 20;
	private static final String TAG = TaskSyncRemoteFun.class.getSimpleName();
	public static final String FLAG_SYNC_LAST_CREATE = "SYNC_LAST_CREATE";
	public static final String FLAG_SYNC_MERGE = "SYNC_MERGE";
	public static final String FLAG_LAST_UPDATE_TIME = "lastUpdateTime";
	/**同步结果标识*/
	public static final String FLAG_SYNC_RESULT = "SYNC_RESULT";
	/**同步后的数据条目标识*/
	public static final String FLAG_SYNC_CREATE = "SYNC_CREATE";
	public static final String FLAG_TYPE = "type";
	@Override
	public void init(Map<String, String> params) {
		
	}

	@Override
	public Response execute(Request request) {
		TaskPaginalQueryParams params = (TaskPaginalQueryParams)request.getParam();
		String cmpId = params.getCompanyId();
		//从服务器端获取任务列表
		TaskPaginalResult taskData = loadRemoteTaskData(request);
		Response resp = new Response();
		// Reached when the request fails or the parsed result itself is null.
		if (taskData == null) {
			// -1 marks failure; such a response carries no list, sync result or insert count.
			resp.setResultCode(-1);
		}else {
			Collections.sort(taskData.getTaskList(cmpId),new Comparator<TaskModel>() {

				@Override
				public int compare(TaskModel lhs, TaskModel rhs) {
					// Null entries and entries without a create time compare as larger, so they
					// end up at the tail of the list.
					if(lhs == null || lhs.taskCreateTime == null )
						return 1;
					if(rhs == null || rhs.taskCreateTime == null)
						return -1;
					//降序
					return rhs.taskCreateTime.compareTo(lhs.taskCreateTime);
				}
			});
			resp.putList(taskData.getTaskList());

			//将服务器端获取的任务更新到本地数据库中
			TaskDao dao = (TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);
			// The merge runs on the same task list that was just put in the response; its
			// insertCount is returned as a string extend under FLAG_SYNC_CREATE.
			TaskDao.MergeResult mrs = dao.mergeBatchTasks(taskData.getTaskList());
			resp.setResult(FLAG_SYNC_RESULT, taskData);
			resp.setExtend(FLAG_SYNC_CREATE, mrs.insertCount + "");
		}
		return resp;
	}
	
	/**
	 * 从服务器加载任务数据</br>
	 * 加载参数从Request中获取
	 * @param request
	 * @return 返回<code>TaskPaginalResult</code>实例，请求失败时为null。
	 */
	private TaskPaginalResult loadRemoteTaskData(Request request){
		TaskPaginalResult resultItems = null;
		NetworkServiceHelper nsh = new NetworkServiceHelper("2008", "S2008", "6");
		// Body size takes the form "offset-max", e.g. offset 0 and max 20 give "0-20"; both
		// extends are then removed, so the posted request no longer carries them.
		nsh.setBodySize(request.getExtend("offset")+"-"+ request.getExtend("max"));
		request.removeExtend("offset");
		request.removeExtend("max");
		Response resp = nsh.doSyncPost(request,TaskPaginalResult.class);
		Log.d(TAG, "从服务器加载结果码："+resp.getResultCode());
		// Only the configured success code yields a result; any other code leaves null, which
		// execute treats as failure.
		if(resp.getResultCode() == Config.WEPI_HTTP_STATUS){
			resultItems = (TaskPaginalResult)resp.getResult();
		}
		return resultItems;
	}

}
