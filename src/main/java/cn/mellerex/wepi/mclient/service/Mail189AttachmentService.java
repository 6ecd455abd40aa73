/*
 * Downloads and uploads mail attachments on AsyncTask threads and reports progress and outcome
 * through callback interfaces. download runs the helper's "getAttachment" request in the
 * background and streams the returned body into a file under Config.MAIL_189, refusing names whose
 * canonical path leaves that directory. upload adds the account name to the URL and posts the file
 * as a multipart entity whose listener turns bytes sent into a percentage. The server reply is
 * then parsed into the given BaseModel subclass on the UI thread. Each call builds a new task, so
 * no state is shared between transfers.
 */
package cn.mellerex.wepi.mclient.service;

import android.os.AsyncTask;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.IOUtils;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class Mail189AttachmentService {

    public void download(String serverUrl, String fileName, Map<String, String> params, IMail189AttachmentDownload mail189AttachmentDownload) {
        Mail189DownloadAsnycTask asnycTask = new Mail189DownloadAsnycTask(serverUrl, fileName, params, mail189AttachmentDownload);
        asnycTask.execute();
    }

    public void upload(String account, File file, String serverUrl, IMail189AttachmentUpload attachmentUpload, Class<? extends BaseModel> respCLass) {
        // The account becomes the accountName query parameter, so serverUrl must not already
        // contain a query string.
        serverUrl += "?accountName=" + account;
        HttpMultipartPost httpMultipartPost = new HttpMultipartPost(file, serverUrl, attachmentUpload, respCLass);
        httpMultipartPost.execute();
    }

    /**
     * Creates the directory and an empty file as needed, and returns null when the resolved path
     * lies outside Config.MAIL_189, as for a fileName of "../x". An IOException from createNewFile
     * is only printed, and the File is still returned.
     */
    private File getAttachmentSaveFile(String fileName) {
        File filedir = new File(Config.MAIL_189);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        File file = new File(Config.MAIL_189, fileName);
        if (!isInsideMailDir(file)) {
            return null;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private static boolean isInsideMailDir(File file) {
        try {
            // Canonical paths on both sides resolve ".." segments and symbolic links before the
            // comparison.
            String base = new File(Config.MAIL_189, ".").getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/mx/a" from matching a base of
            // "/data/m" by plain prefix.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // Any error while resolving a path counts as outside, so the download is refused.
            return false;
        }
    }


    class Mail189DownloadAsnycTask extends AsyncTask<Void, Integer, Void> {

        private String serverUrl;

        private String fileName;

        private Map<String, String> params;

        private IMail189AttachmentDownload mail189AttachmentDownload;

        /**
         * Total size taken from result[0]; it is the denominator of the progress percentage.
         */
        private long fileSize;

        public Mail189DownloadAsnycTask(String serverUrl, String fileName, Map<String, String> params, IMail189AttachmentDownload mail189AttachmentDownload) {
            this.serverUrl = serverUrl;
            this.fileName = fileName;
            this.params = params;
            this.mail189AttachmentDownload = mail189AttachmentDownload;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Mail189NetwordHelper helper = new Mail189NetwordHelper();
            // null means failure; otherwise element 0 is the total size as a Long and element 1 is
            // the body stream.
            Object[] result = helper.download(serverUrl, "getAttachment", params);
            if (result == null) {
                // Callbacks here are called from doInBackground, so they run on the background
                // thread, not the UI thread.
                mail189AttachmentDownload.onDownloadFail();
            } else {
                fileSize = (Long) result[0];
                InputStream is = (InputStream) result[1];
                File file = getAttachmentSaveFile(fileName);
                if (file == null) {
                    mail189AttachmentDownload.onDownloadFail();
                    return null;
                }
                if (is != null) {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        int ch = 0;
                        byte[] buf = new byte[1024];
                        long downedLength = 0L;
                        while ((ch = is.read(buf)) != -1) {
                            fos.write(buf, 0, ch);
                            downedLength = file.length();
                            // Progress comes from the file length on disk and is computed in long
                            // arithmetic. Example: fileSize 2048 and 1024 bytes written gives
                            // 100*1024/2048 = 50.
                            int progress = (int) (100 * downedLength / fileSize);
                            if (progress <= 100) {
                                mail189AttachmentDownload.onDownloading(fileSize, progress);
                            }
                            if (progress == 100) {
                                mail189AttachmentDownload.onDownloading(fileSize, 100);
                            }
                            // Returns as soon as the written length equals the expected size,
                            // without waiting for end of stream; finally still closes both
                            // streams.
                            if (downedLength == fileSize) {
                                return null;
                            }
                        }
                    } catch (Exception e) {
                        // Any read or write error reports failure once, and the finally block
                        // closes both streams quietly.
                        mail189AttachmentDownload.onDownloadFail();
                    } finally {
                        IOUtils.closeQuietly(fos);
                        IOUtils.closeQuietly(is);
                    }
                }
            }
            return null;
        }
    }


    /**
     * Package-private, so only code in this package can implement it; progress is a percentage of
     * fileSize.
     */
    interface IMail189AttachmentDownload {

        void onDownloading(long fileSize, int progress);

        void onDownloadFail();

    }

    class HttpMultipartPost extends AsyncTask<String, Integer, String> {

        private File file;

        private String serverUrl;

        private IMail189AttachmentUpload attachmentUpload;

        private Class<? extends BaseModel> respCLass;

        /**
         * Set from the whole multipart entity, so the percentages include the multipart framing as
         * well as the file bytes.
         */
        private long totalSize;

        public HttpMultipartPost(File file, String serverUrl, IMail189AttachmentUpload attachmentUpload, Class<? extends BaseModel> respCLass) {
            this.file = file;
            this.serverUrl = serverUrl;
            this.attachmentUpload = attachmentUpload;
            this.respCLass = respCLass;
        }

        @Override
        protected void onPreExecute() {
            MyLog.debug(getClass(), "开始上传文件...");
        }

        @Override
        protected String doInBackground(String... params) {
            String serverResponse = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(serverUrl);

            // The helper's headers for the "upload" operation are set before the entity is
            // attached and are logged by printHeaders.
            Mail189NetwordHelper.setRequestHttpHead(httpPost, "upload");
            printHeaders(httpPost);

            try {
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        System.out.println("num:" + num);
                        // Float math avoids integer division to zero. Example: 512 of 2048 bytes
                        // sent gives 0.25*100 = 25. This runs on the transfer thread.
                        attachmentUpload.onUploading(totalSize, (int) (((float) num / (float) totalSize) * 100));
                    }
                });
                multipartContent.addPart("file", new FileBody(file));
                // Read after the part is added so the length includes the file; the listener only
                // reads totalSize later, while execute sends the body.
                totalSize = multipartContent.getContentLength();
                httpPost.setEntity(multipartContent);

                HttpResponse response = httpClient.execute(httpPost, httpContext);
                serverResponse = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // serverResponse stays null here, so onPostExecute skips parsing and
                // onUploadSeccess.
                attachmentUpload.onUploadFail();
            }

            return serverResponse;
        }

        private void printHeaders(HttpPost httpPost) {
            Header[] headers = httpPost.getAllHeaders();
            MyLog.debug(getClass(), "Request Headers:============\r\n");
            for (Header header : headers) {
                MyLog.debug(getClass(), header.getName() + ":" + header.getValue());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            System.out.println("progress:" + progress);
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("result: " + result);
            // Runs on the UI thread, and 100 is reported whether or not the post succeeded; only a
            // non-empty body is parsed and handed to onUploadSeccess.
            attachmentUpload.onUploading(totalSize, 100);
            if (!StringUtils.isEmpty(result)) {
                Response response = Mail189NetwordHelper.parseRespJson(result, respCLass);
                attachmentUpload.onUploadSeccess(response);
            }
        }

        @Override
        protected void onCancelled() {
            System.out.println("cancle");
        }

    }

    /**
     * Public, unlike the download callback; onUploading and onUploadFail may run off the UI
     * thread, while onUploadSeccess runs on it.
     */
    public interface IMail189AttachmentUpload {

        void onUploading(long totalSize, int progress);

        void onUploadFail();

        void onUploadSeccess(Response response);

    }

}
