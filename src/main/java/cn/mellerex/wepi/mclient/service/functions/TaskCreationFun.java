/*
 * Creates a task on the server and then stores it locally. execute swaps the request's TaskModel
 * for a TaskContentModel whose dates are yyyyMMddHHmmss strings and posts it to S2008 with action
 * 1. On success it copies the server's taskId and creation time onto the original model, marks it
 * S and hands it to persistNewTask. That method fills in user names from local users and the
 * company id from shared preferences, saves the task, and returns the row read back by id, which
 * becomes the response result.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 创建任务服务
 */
public class TaskCreationFun implements Function {
	private static final String TAG = "TaskCreationFun";

	/**
	 * Pattern used to parse the createTime string in the server reply.
	 */
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		TaskContentModel requestData = new TaskContentModel((TaskModel) request.getParam());
		// The original model is kept so it can be updated and saved once the request param has
		// been replaced with the wire model.
		TaskModel dirtyTask = (TaskModel) request.getParam();
		request.putParam(requestData);

		NetworkServiceHelper helper = new NetworkServiceHelper();
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);

		helper.setBodyAction("1");
		helper.setHeadTo("S2008");
		helper.setHeadType("2008");

		Response resp = helper.doSyncPost(request, CreateResult.class);

		// On any other result code, the response is returned untouched and nothing is saved
		// locally.
		if (resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
			CreateResult rs = (CreateResult) resp.getResult();

			// 更新本地任务的createTime、taskId和状态
			dirtyTask.taskId = rs.taskId;
			dirtyTask.status = "S";
			try {
				// A missing createTime, or one that fails to parse, falls back to the current
				// device time.
				dirtyTask.taskCreateTime = rs.createTime != null ? sdf.parse(rs.createTime) : new Date();
			} catch (ParseException e) {
				Log.e(TAG, e.getMessage());
				dirtyTask.taskCreateTime = new Date();
			}

			// 更新本地数据库
			TaskModel savedTaskModel = persistNewTask(dirtyTask);
			resp.setResult(savedTaskModel);
		}

		return resp;
	}

	/**
	 * 将创建成功的数据持久化到本地数据库
	 * 
	 * @param dirtyTask
	 */
	private TaskModel persistNewTask(TaskModel dirtyTask) {
		TaskDao dao = (TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);
		UserDao userDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
		
		// 保存任务发布人和接受人的姓名
		List<UserModel> userModel = userDao.queryByUserId(dirtyTask.toUserId);
		// toUserName is overwritten whenever the receiver is found locally, while fromUserName is
		// looked up only if it is still null.
		if (userModel.size() > 0) {
			dirtyTask.toUserName = userModel.get(0).getRealname();
		}

		if (dirtyTask.fromUserName == null) {
			userModel = userDao.queryByUserId(dirtyTask.fromUserId);
			if (userModel.size() > 0) {
				dirtyTask.fromUserName = userModel.get(0).getRealname();
			}
		}

		// 保存企业id
		String companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
		dirtyTask.setCompanyId(companyId);
		dao.save(dirtyTask);
		// The saved row is read back by the server-issued taskId, and that row replaces the
		// response result.
		return dao.queryById(dirtyTask.taskId);
	}

	/**
	 * 请求的网络请求数据模型
	 */
	private static class TaskContentModel extends BaseModel {
		private static final long serialVersionUID = 1L;

		public String taskId;
		public String createTime;
		/** 任务完成时限 */
		public String taskEndTime;
		/** 最后更新时间 */
		public String lastUpdateTime;
		/** 任务接收人回复时间 */
		public String replyTime;
		/** 任务接收人的回复描述 */
		public String replyDesc;
		/** 任务状态 */
		public String status;
		/** 任务发起人名字 */
		public String fromUserName;
		/** 任务发起人id */
		public String fromUserId;
		/** 任务接收人名字 */
		public String toUserName;
		/** 任务接收人id */
		public String toUserId;
		/** 企业id */
		public String companyId;
		/** 任务标题 */
		public String taskTitle;
		/** 任务描述 */
		public String taskDesc;

		/**
		 * Converts Date fields to yyyyMMddHHmmss strings, leaving null dates as null;
		 * lastUpdateTime is held as epoch milliseconds and is formatted only when above zero.
		 */
		public TaskContentModel(TaskModel task) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

			taskId = task.taskId + "";
			if (task.taskCreateTime != null) {
				createTime = sdf.format(task.taskCreateTime);
			}

			if (task.taskEndTime != null) {
				taskEndTime = sdf.format(task.taskEndTime);
			}

			if (task.lastUpdateTime > 0) {
				lastUpdateTime = sdf.format(new Date(task.lastUpdateTime));
			}
			if (task.replyTime != null) {
				replyTime = sdf.format(task.replyTime);
			}
			replyDesc = task.replyDesc;
			status = task.status;
			fromUserName = task.fromUserName;
			fromUserId = task.fromUserId;
			toUserName = task.toUserName;
			toUserId = task.toUserId;
			companyId = task.companyId;
			taskTitle = task.taskTitle;
			taskDesc = task.taskDesc;
		}
	}

	/**
	 * 服务器响应VO
	 */
	private static class CreateResult extends BaseModel {
		private static final long serialVersionUID = 1L;

		/**
		 * Text in the yyyyMMddHHmmss form, parsed by execute.
		 */
		public String createTime;
		public Long taskId;
	}
}
