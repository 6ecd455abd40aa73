/*
 * Downloads an APK on the IntentService worker thread into a file under Config.APK_FLODER, named
 * after the last URL path segment, and posts progress to mHandler. The handler updates a
 * status-bar notification in place. At 100 percent it makes the notification open the installer,
 * clears the static updating flag and shows a system-alert dialog whose OK button starts the
 * install. On error the notification tip turns red and updating is cleared. The file field is
 * shared by the download thread, the handler and the dialog, so the finished file can be handed to
 * the install intent.
 */
package cn.mellerex.wepi.mclient.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.NotifiManager;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.network.HttpClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 下载新版本，用intentService实现，不会因为activity的销毁而中断自动更新
 */
public class DownApkService extends IntentService {

	/**
	 * Handler message codes; progress is counted in whole percent up to PROGRESS_MAX.
	 */
	private static final int UPDATE_PROGRESS = 0;
	private static final int UPDATE_ERROR = 1;
	private static final int PROGRESS_MAX = 100;

	/**
	 * 状态栏通知
	 */
	private NotifiManager nm = null;

	private File file = null;

	/**
	 * 是否正在下载
	 */
	public static boolean updating = false;

	public DownApkService() {
		super("updater");
		// The notification is shown as soon as the service instance is built, before any intent
		// arrives.
		nm = NotifiManager.getInstance(WepiApp.getInstance()
				.getApplicationContext());
		// 显示状态栏通知
		nm.showNotification();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The flag is cleared only by the handler, on completion or on error.
		updating = true;
		String url = intent.getStringExtra("newApk_url");
		if (!TextUtils.isEmpty(url)) {
			downnewApk(url, this);
		}
	}

	/**
	 * 获取安装程序的Intent
	 * 
	 * @param newVerUri
	 */
	private Intent getinstallIntent(Uri newVerUri) {
		Intent installIntent = null;
		// API 14 and above use ACTION_INSTALL_PACKAGE; older systems use ACTION_VIEW with the APK
		// MIME type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// API LEVEL 14
			installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			installIntent.putExtra(Intent.ACTION_INSTALL_PACKAGE, true);
		} else {
			installIntent = new Intent(Intent.ACTION_VIEW);
		}

		installIntent.setDataAndType(newVerUri,
				"application/vnd.android.package-archive");
		// Starting an activity from a non-activity context requires NEW_TASK.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return installIntent;
	}

	/**
	 * 下载新版本
	 * 
	 * @param url
	 */
	private void downnewApk(String url, Context context) {
		FileOutputStream fout = null;
		InputStream in = null;
		// A URL ending in /dl/app.apk yields "app.apk".
		String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
		try {
			// 初始化File文件对象
			File filedir = new File(Config.APK_FLODER);
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			file = new File(Config.APK_FLODER, filename);
			if (!file.exists()) {
				file.createNewFile();
			}

			// 输出文件流
			fout = new FileOutputStream(file);
			// FileOutputStream has already truncated any existing file, so each download starts
			// from an empty file.
			HttpEntity entity = HttpClientUtil.getHttpEntity(url);
			// 获取IO流
			in = entity.getContent();
			if (in != null) {
				long filesize = entity.getContentLength();

				int len = -1;
				byte[] buf = new byte[1024];
				int tick = 0;
				int preProgress = 0;
				while ((len = in.read(buf)) != -1) {
					fout.write(buf, 0, len);
					// Progress comes from the bytes already written to disk, compared with the
					// entity's content length.
					long synchrolen = file.length();
					// 每读取80次或下载完成时刷新一次进度
					if (tick == 80 || synchrolen == filesize) {
						// Multiplying before dividing keeps precision: 81920 bytes of 2000000
						// gives 8192000/2000000 = 4 percent, and it is posted only if above the
						// last value sent.
						int progress = (int) ((synchrolen * 100) / (filesize));
						if (preProgress < progress) {
							preProgress = progress;
							Message msg = new Message();
							msg.what = UPDATE_PROGRESS;
							Bundle data = new Bundle();
							data.putInt("progressValue", preProgress);
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
						tick = 0;
					}
					tick++;
				}
			} else {
				mHandler.sendEmptyMessage(UPDATE_ERROR);
			}
		} catch (Exception e) {
			// Any exception, including failure to create the directory or file, posts
			// UPDATE_ERROR.
			mHandler.sendEmptyMessage(UPDATE_ERROR);
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path, and close failures are ignored.
			try {
				if (null != fout)
					fout.close();
				if (null != in)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The handler is bound to the looper of the thread that constructs the service, so the
	 * notification and dialog are not touched from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATE_PROGRESS:
				int progerssCount = msg.getData().getInt("progressValue");
				if (progerssCount <= PROGRESS_MAX) {
					nm.mNotification.contentView.setTextViewText(R.id.progress_tv,
							progerssCount + "%");
					nm.mNotification.contentView.setProgressBar(R.id.update_progressbar,
							PROGRESS_MAX, progerssCount, false);
				} 
				if(progerssCount == PROGRESS_MAX){
					// 修改下载tip，提示消息
					nm.mNotification.contentView.setTextViewText(R.id.download_tip,
							getString(R.string.newversion_installnotic_tip));
					// 停止震动
					nm.mNotification.defaults = Notification.DEFAULT_SOUND;
					// 点击通知进入安装
					if (file == null) {
						throw new NullPointerException(
								"new apk file must not be null");
					}
						PendingIntent conIntent = PendingIntent.getActivity(
								getApplicationContext(),
								0,
								getinstallIntent(Uri.fromFile(file)),
								0);
					nm.mNotification.contentIntent = conIntent;

					// 点击后自动清除notification
					nm.mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					// 下载成功
					updating = false;
					// 开启升级页面
					finishDown();

				}
				break;
			case UPDATE_ERROR:
				nm.mNotification.contentView.setTextViewText(R.id.download_tip,
						getString(R.string.newversion_errornotic_tip));
				nm.mNotification.contentView.setTextColor(R.id.download_tip, Color.RED);
				updating = false;
				break;
			default:
				break;
			}
			// Every message re-posts the notification under the same id, so it updates in place
			// rather than stacking.
			nm.mNotificationManager.notify(
					NotifiManager.VERSION_NOTIFICATION_ID,
					nm.mNotification);
		}
	};

	/**
	 * 下载完成后提示用户安装
	 */
	private void finishDown() {
		// 进入安装程序界面
		ConfirmDialog installDialog = new ConfirmDialog(this,
				getString(R.string.prompt_text),
				getString(R.string.newversion_down_tip), true);
		installDialog.setOKListener(new ConfirmDialog.ButtonOKListener() {
			@Override
			public void onResult() {
				// The dialog may be confirmed after the file was removed, so a missing file does
				// nothing.
				if(file == null || !file.exists()){
					return;
				}
				// 取消进度提示
				nm.mNotificationManager.cancel(NotifiManager.VERSION_NOTIFICATION_ID);
				startActivity(getinstallIntent(Uri.fromFile(file)));
			}
		});
		// The system-alert window type lets the dialog appear from a service with no activity in
		// front.
		installDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// The dialog can be closed only through its OK button.
		installDialog.setCancelable(false);
		installDialog.setCanceledOnTouchOutside(false);
		installDialog.show();
	}
}
