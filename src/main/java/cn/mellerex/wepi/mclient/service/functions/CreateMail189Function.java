/*
 * Sends a mail through the shared Mail189 post: the Mail189SendModel in the request param is
 * turned into a string map, posted to the send-mail endpoint with the "sendMail" action, and the
 * reply is parsed as a MailReturnModel.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.Mail189Config;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.Mail189SendModel;
import cn.mellerex.wepi.mclient.model.vo.MailReturnModel;
import cn.mellerex.wepi.mclient.utils.ModelToMapUtil;

import java.util.Map;

public class CreateMail189Function extends Mail189BaseFunction {

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        // The base class's execute runs first, and its return value is dropped.
        super.execute(request);
        Mail189SendModel model = (Mail189SendModel) request.getParam();
        Map<String, String> params = ModelToMapUtil.convertBean(model);
        Response resp = doMail189Post(Mail189Config.MAIL189_SEND_MAIL, "sendMail", params,
                MailReturnModel.class);

        return resp;

    }
}
