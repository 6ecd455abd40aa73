/*
 * Handles two requests chosen by function number: 29 posts a PC password change through the shared
 * helper, and 99 checks the network login state over HTTP. Any other number yields a null
 * response. The login check first fetches a detect URL and treats a page without the login-page
 * marker as already connected. Otherwise it fetches the caller's loginUrl and reports success only
 * if that page names the marker page.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.SearchInsitituteWifiPwdModModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.utils.HttpClientUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class SearchInsitituteWifiLoginFun implements Function {
	public static final int SERVER_SUCESS = 0;
	/**
	 * One helper per instance; processPwdMod reconfigures its action and head fields on every
	 * call.
	 */
	NetworkServiceHelper helper = new NetworkServiceHelper();
	
	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		Response response = null;
		switch (request.getFunctionNumber()) {
		case 29: //修改PC端密码
			response = processPwdMod(request);
			break;
		case 99:  //登陆
			response = processLogin(request);
			break;
		default:
			break;
		}
		return response;
	}

	/**
	 * 修改PC端密码
	 * @MethodName:processPwdMod
	 * @param request
	 * @return
	 */
	private Response processPwdMod(Request request) {
		helper.setBodyAction("29");
		helper.setHeadTo("S2001");
		helper.setHeadType("2001");
		return helper.doLoginPost(request, SearchInsitituteWifiPwdModModel.class, false);
	}

	/**
	 * 登陆
	 * @MethodName:processLogin
	 * @param request
	 * @return
	 */
	private Response processLogin(Request request) {
		Response response = new Response();
		// Starts at -1 so an exception in the checks below leaves the failure code.
		response.setResultCode(-1);
		
		try {
			if (test()) {
				Log.d(this.getClass().getName(), "search insititute wifi is connected....");
				response.setResultCode(SERVER_SUCESS);
			} else {
				// The page address comes from the request's loginUrl extension.
				HttpEntity entity = HttpClientUtils.getHttpEntity(request.getExtend("loginUrl"), 10000, false);
				if (entity != null) {
					// The body is read as a string and must contain the marker page name for
					// success.
					if (EntityUtils.toString(entity).contains("Dr.COMWebLoginID_3.htm")) {
						response.setResultCode(SERVER_SUCESS);
					} else {
						response.setResultCode(-1);
					}
				} else {
					response.setResultCode(-1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * 判断是否仍上网，如果已经连上网则判断有效，如果没有上网则判断无效
	 *@MethodName:test
	 *@return
	 */
    private boolean test() {
        // Stays false if fetching or reading the page throws.
        boolean connected = false;
        try {
            HttpEntity entity = HttpClientUtils.getHttpEntity(NetConfig.WIFI_DETECT_URL, 10000, false);
            String entityStr = EntityUtils.toString(entity);
            // Counts as connected only when a page came back and its body lacks the marker text.
            if (null != entity && !entityStr.contains("Dr.COMWebLoginID")) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connected;
    }

}
