/*
 * Looks up SubSiApp entries for one user and app number in the local database through
 * DatabaseOperationsSI, with the request's action choosing the query. Function 1 always returns a
 * Response, which carries the app id extend and the list only when the list is non-empty. Other
 * numbers return null.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.ShortcutRequestModel;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;

import java.util.ArrayList;
import java.util.Map;

/**查询快捷管理
 */
public class ShortcutLogicServiceImpl implements SpecialService{

	@Override
	public void init(Map<String, String> arg0) {
	}

	@Override
	public Response execute(Request req) {
		Response res = null;
		switch (req.getFunctionNumber()) {
		case 1:
			ShortcutRequestModel reqModel = (ShortcutRequestModel) req.getParam();
			String appId = reqModel.getAppNo();
			String userId = reqModel.getUserId();
			int action = reqModel.getAction();
			DatabaseOperationsSI db = new DatabaseOperationsSI();
			ArrayList<SubSiApp> list;
			// Action 0 runs getAddNot. Any other value, not only 1, runs getSubSiAppByAppNo. Both
			// results are cast to ArrayList.
			if (action == 0) {
				list = (ArrayList<SubSiApp>) db.getAddNot(userId, appId);
			} else {
				list = (ArrayList<SubSiApp>) db.getSubSiAppByAppNo(userId, appId);
			}
			res = new Response();
			if (list != null && !list.isEmpty()) {
				res.setExtend("appId", appId);
				res.putList(list);
			}
			break;
		}
		return res;
	}

}
