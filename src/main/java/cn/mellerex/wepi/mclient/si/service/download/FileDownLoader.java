/*
 * Downloads a URL to a local file with a plain HTTP GET, reports progress through an optional
 * Android Handler, and checks whether an earlier download is complete. Both public methods treat a
 * local file as finished when its length equals the server's nonzero Content-Length, and in that
 * case doDownloadFile skips the transfer. Results are DOWNLOAD (1) for success or -1 for any
 * failure, and exceptions are printed rather than thrown.
 */
package cn.mellerex.wepi.mclient.si.service.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownLoader {
    
    /**
     * Serves both as the success result of doDownloadFile and as the what code of its progress
     * messages.
     */
    public static final int DOWNLOAD=1;

  
    /** 
     * 从网络上下载文件到本地 
     * @param strPath 下载文件URL路径 
     * @param filePath 保存文件的目录 
     * @param filename 保存文件的名称 
     * @param handler 接收下载进度的Handler，可为空 
     */  
    public static int doDownloadFile(final String strPath, final String filePath,  
            final String filename, Handler handler){  
        creatFolder(filePath);  
        File myTempFile = new File(filePath, filename);  
        // Length of any existing file, or 0 if it does not exist.
        long size = myTempFile.length();
        long fileSize = 0;
        long downloadfilesize = 0;
        int result = -1;
        FileOutputStream output = null;
        InputStream is = null;
        try {  
        	HttpClient client = new DefaultHttpClient();  
             //建立一个GET请求  
    		HttpGet request = new HttpGet(strPath);  
    		//发送请求  
    		HttpResponse response = client.execute(request);
    		int status = response.getStatusLine().getStatusCode();
    		// A non-2xx response becomes an exception, so the catch yields -1 before any file is
    		// opened.
    		if (status < 200 || status >= 300) {
    			throw new IOException("HTTP status " + status);
    		}
            fileSize = response.getEntity().getContentLength();//根据响应获取文件大小  
            // Downloads unless the server reports a nonzero length equal to the local one. Local
            // 2048 with server 2048 skips the transfer, while an unknown length (-1) or 0 always
            // downloads. A partial file is overwritten from the start, not resumed.
            if (fileSize == 0|| fileSize != size) {
	            is = response.getEntity().getContent();  
	            output = new FileOutputStream(myTempFile);  
	            if(is == null){  
	                throw new RuntimeException("stream is null");  
	            }  
	            byte buf[] = new byte[1024];  
	            do{  
	                //循环读取  
	                int numread = is.read(buf);  
	                // read returns -1 at the end of the stream; this is the only path to success
	                // inside the loop.
	                if(numread <= 0){
	                    //下载完成 
	                    result = DOWNLOAD;
	                    break;  
	                }
	                output.write(buf, 0, numread);  
	                if(handler!=null){//防止handler为空，发生异常
	                	Message msg =new Message();
	                	downloadfilesize += numread;
	                	// arg1 is the total and arg2 the running count, both cast to int; a total
	                	// of -1 means the server gave no length.
	                	msg.arg1 = (int)fileSize;
	                	msg.arg2 = (int)downloadfilesize;
	                	msg.what = DOWNLOAD;
	                	handler.sendMessage(msg);
	                }
	            }while(true);
            }
            else{
            	result =DOWNLOAD;
			}
        } catch (Exception e) {  
            e.printStackTrace();  
            //下载失败 
            result = -1;
        } finally {
			try {
				if (is != null) {
					is.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
        return result;
    }
    
    /**
     * Sends a full GET only to read Content-Length. A missing file, or any exception including a
     * failed request, yields false.
     */
    public static boolean isFinish(final String strPath, final String filePath,  
            final String filename){
    	boolean isFinish = false;
        File myTempFile = new File(filePath, filename);  
        if(myTempFile.exists()){
        	long size = myTempFile.length();
        	try {
            	HttpClient client = new DefaultHttpClient();  
                //建立一个GET请求  
                HttpGet request = new HttpGet(strPath);  
                //发送请求  
                HttpResponse response = client.execute(request);
                long serverLength = response.getEntity().getContentLength();//根据响应获取文件大小  
                if (serverLength != 0 && serverLength == size) {
                	isFinish = true;
				}
			} catch (Exception e) {
			}
        }
    	return isFinish;
    }
  
    //创建文件夹    
    private static void creatFolder(String path){  
        File folder=new File(path);  
        if (!folder.exists()) 
        {
        	folder.mkdirs();
        }
	}
 
}
