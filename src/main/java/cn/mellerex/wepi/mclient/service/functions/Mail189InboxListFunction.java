/*
 * Runs the base token check, posts the request's parameter map to the listMail interface, and
 * returns the reply parsed as MailListModel.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.Mail189Config;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.MailListModel;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 天翼邮箱
 */
public class Mail189InboxListFunction extends Mail189BaseFunction {

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        // Must run first so the credentials for the retry are loaded.
        super.execute(request);

        Response resp = doMail189Post(Mail189Config.MAIL_189_LISTMAIL, "listMail", (Map<String, String>) request.getParam(), MailListModel.class);
        return resp;
    }

}
