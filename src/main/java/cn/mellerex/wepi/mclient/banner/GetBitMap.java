/*
 * Downloads a URL into a byte array on the calling thread. It returns null instead of throwing for
 * a blank URL, a non-200 status or any exception.
 */
package cn.mellerex.wepi.mclient.banner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.mellerex.wepi.mclient.constant.NetConfig;

/**
 * 下载图片数据（banner、企业logo等），在调用者的线程里同步执行。
 */
public class GetBitMap {

	/**
	 * Returns the bytes at url, or null when the url is empty or the download fails.
	 */
	public static byte[] downloadBytes(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			// The URL is trimmed here as well as in the blank check, so surrounding spaces never
			// reach the connection.
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(NetConfig.MAX_CONN_TIMEOUT);
			conn.setReadTimeout(NetConfig.MAX_READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies the body in chunks of up to 4096 bytes until read signals the end of the
			// stream with -1.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every exit, including the early null returns for a bad status or an
			// exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
