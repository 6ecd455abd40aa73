/*
 * Reads one page of locally stored tasks for a user and company. Offset and page size come from
 * the request extends, and the task DAO returns the page and the total count. Both are wrapped in
 * a TaskListItemsVo as the response result, with no network call.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.vo.TaskListItemsVo;

import java.util.List;
import java.util.Map;

/**
 * 分页查询任务数据
 */
public class TaskPaginationFun implements Function {

	/**
	 * Extend keys that callers put on the request; FLAG_QUERY_RESULT is not read in execute.
	 */
	public static final String FLAG_USERID = "userId";
	public static final String FLAG_OFFSET = "offset";
	public static final String FLAG_MAX = "max";
	public static final String FLAG_QUERY_RESULT = "QUERY_RESULT";

	/** 默认分页大小 */
	private static final int DEFAULT_MAX = 20;
	/** 默认偏移量 */
	private static final int DEFAULT_OFFSET = 0;

	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		TaskDao dao = (TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);

		String userId = request.getExtend(FLAG_USERID);
		String companyId = request.getExtend("companyId");

		Response response = new Response();

		String offsetStr = request.getExtend(FLAG_OFFSET);
		// A missing offset defaults to 0 and a missing max to 20; a non-numeric value throws
		// NumberFormatException. Example: offset "40" with no max asks queryList for offset 40 and
		// max 20.
		long offset = offsetStr != null ? Long.valueOf(offsetStr) : DEFAULT_OFFSET;

		String maxStr = request.getExtend(FLAG_MAX);
		int max = maxStr != null ? Integer.valueOf(request.getExtend(FLAG_MAX)) : DEFAULT_MAX;

		List<TaskModel> pagingData = dao.queryList(userId, companyId, offset, max);
		// The total uses the same user and company filter as the page query.
		long total = dao.countTotal(userId, companyId);

		TaskListItemsVo resultModel = new TaskListItemsVo(pagingData, offset, max, total);

		response.setResult(resultModel);

		return response;
	}

}
