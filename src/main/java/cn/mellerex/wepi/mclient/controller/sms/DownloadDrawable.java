/*
 * Downloads an image over HttpURLConnection and decodes it, using timeouts from NetConfig. The
 * call blocks, so it belongs off the main thread.
 */
package cn.mellerex.wepi.mclient.controller.sms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.mellerex.wepi.mclient.constant.NetConfig;

/**
 * 下载网络图片
 */
public class DownloadDrawable {

	/**
	 * Returns the decoded image at url, or null when it can't be had.
	 */
	public static Bitmap createBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(NetConfig.MAX_CONN_TIMEOUT);
			conn.setReadTimeout(NetConfig.MAX_READ_TIMEOUT);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			// The connection is released on both the success path and the failure path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
