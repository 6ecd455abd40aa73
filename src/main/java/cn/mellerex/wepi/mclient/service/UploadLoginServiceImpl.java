/*
 * Uploads a local file for a request with function number 1, resuming a partial upload when
 * UpLoadFileUtil has stored arguments for it and otherwise requesting a new token first. execute
 * routes the request to fileUploadProcess. That method reads the UploadInfo param, compares the
 * size the server reports with the file length, sends the remaining bytes and updates any attached
 * FImage. Only a completed send returns a Response carrying the token and graphic server URL;
 * every other outcome returns null.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.controller.companynews.FImage;
import cn.mellerex.wepi.mclient.controller.contacts.uploadFile.FileArgu;
import cn.mellerex.wepi.mclient.controller.contacts.uploadFile.UpLoadFileUtil;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.FileUploadFileRespModel;
import cn.mellerex.wepi.mclient.si.service.upload.UploadInfo;

import java.io.File;
import java.util.Map;

public class UploadLoginServiceImpl implements SpecialService {
    /**
     * Result code set on success responses, and also the value the token request's result code
     * must match.
     */
    private final int SERVER_SUCESS = 0;

    public UploadLoginServiceImpl() {

    }

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        Response resp = null;
        switch (request.getFunctionNumber()) {
            case 1:
                resp = fileUploadProcess(request);
                break;

            default:

                break;
        }
        return resp;
    }

    /**
     * A missing local file skips all work and returns null; the image is left untouched.
     */
    private Response fileUploadProcess(Request request) {
        Response resp = null;

        UploadInfo bean = (UploadInfo) request.getParam();
        String fileName = bean.getFilename();
        File file = new File(fileName);

        if (file.exists()) {
            UpLoadFileUtil mUpLoadFile = new UpLoadFileUtil(file, bean.getType());
            // A non-null FileArgu supplies the token and server URL used to resume; null leads to
            // the new-upload path below.
            FileArgu fileArgu = mUpLoadFile.CheckSP();
            if (fileArgu != null) {
                long ifgetSize = mUpLoadFile.QuerryFinishSize(file, fileArgu);
                // Resumes from the reported offset, e.g. a 1000-byte file with 400 bytes received
                // is sent with offset "400".
                if (ifgetSize >= 0 && ifgetSize < file.length()) {
                    boolean su = mUpLoadFile.sendFile(file, fileArgu, String.valueOf(ifgetSize));
                    // On success the image gets kind 2 and state 1, with the token as net URL; the
                    // stored entry keyed by the file's name is then removed.
                    if (su == true) {

                        FImage image = bean.getfImage();
                        if (image != null) {
                            image.setmImageKind(2);
                            image.setmState(1);
                            image.setNetUrl(fileArgu.getToken());
                            image.setmLocalUrl(fileName);
                        }
                        FileUploadFileRespModel upMode = new FileUploadFileRespModel(fileArgu.getToken(),
                                fileArgu.graphicServerUrl);

                        resp = new Response();
                        resp.setResultCode(SERVER_SUCESS);
                        resp.setResult(upMode);

                        mUpLoadFile.removeValue(file.getName());
                    } else {
                        FImage image = bean.getfImage();
                        if (image != null) {
                            image.setmState(3);
                        }
                    }
                } else if (ifgetSize != 0 && file.length() != 0 && ifgetSize == file.length()) {
                    FImage image = bean.getfImage();
                    if (image != null) {
                        image.setmImageKind(2);
                        image.setmState(1);
                        image.setNetUrl(fileArgu.getToken());
                        image.setmLocalUrl(fileName);
                        mUpLoadFile.removeValue(file.getName());
                    }
                } else if (file.length() != 0 && ifgetSize > file.length()) {
                    mUpLoadFile.removeValue(file.getName());
                    fileUploadProcess(request);

                } else {
                    FImage image = bean.getfImage();
                    if (image != null) {
                        image.setmState(3);
                    }
                }
            } else {
                // The filename param is cut to its last slash-separated segment for the token
                // request, e.g. "/a/b/c.jpg" becomes "c.jpg", while fileName keeps the full path
                // for the local URL.
                UploadInfo model = (UploadInfo) request.getParam();
                model.setFilename(fileName.split("/")[fileName.split("/").length - 1]);
                request.putParam(model);
                Response respUp = mUpLoadFile.getToken(request);

                if (respUp.getResultCode() == SERVER_SUCESS) {
                    FileUploadFileRespModel upMode = (FileUploadFileRespModel) respUp.getResult();
                    mUpLoadFile.setArgu(upMode.getToken(), upMode.getGraphicServerUrl());
                    fileArgu = mUpLoadFile.getArgu();

                    // A new upload always starts at offset 0, using the token and server URL just
                    // stored by setArgu.
                    boolean sucess = mUpLoadFile.sendFile(file, fileArgu, String.valueOf(0));
                    if (sucess == true) {
                        FImage image = bean.getfImage();
                        if (image != null) {
                            image.setmImageKind(2);
                            image.setmState(1);
                            image.setNetUrl(upMode.getToken());
                            image.setmLocalUrl(fileName);
                        }
                        resp = new Response();
                        resp.setResultCode(SERVER_SUCESS);
                        resp.setResult(upMode);
                        mUpLoadFile.removeValue(file.getName());
                    } else {
                        FImage image = bean.getfImage();
                        if (image != null) {
                            image.setmState(3);
                        }
                    }
                } else {
                    FImage image = bean.getfImage();
                    if (image != null) {
                        image.setmState(3);
                    }
                }
            }
        }
        return resp;
    }
}
