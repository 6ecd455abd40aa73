/*
 * Builds and posts a single update-available notification through the system NotificationManager.
 * A lazily created singleton keeps the system service and a Context, and showNotification reuses
 * them on each call to build the notification from app resources and post it under a fixed ID.
 */
package cn.mellerex.wepi.mclient.constant;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.mellerex.wepi.mclient.R;

public class NotifiManager {
	/**
	 * Posting again under this fixed ID replaces the earlier notification instead of adding
	 * another one.
	 */
	public static final int VERSION_NOTIFICATION_ID = 1;
	public NotificationManager mNotificationManager;
	private Context context;
	public Notification mNotification;
	private static NotifiManager instance = null;
	private NotifiManager(Context ct) {
		mNotificationManager = (NotificationManager) ct
				.getSystemService(Context.NOTIFICATION_SERVICE);
		context = ct;
	}

	/**
	 * Only the Context from the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static NotifiManager getInstance(Context ct) {
		if (instance == null) {
			instance = new NotifiManager(ct);
		}
		return instance;
	}

	public void showNotification() {
		int icon = R.drawable.logo;
		CharSequence tickerText = context.getResources().getString(
				cn.mellerex.wepi.R.string.newversion_tip);
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				cn.mellerex.wepi.R.layout.notification_download);
		contentView.setImageViewResource(cn.mellerex.wepi.R.id.update_app_icon, icon);
		mNotification.contentView = contentView;
		Intent nointent =new Intent("");
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
				nointent, 0);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(VERSION_NOTIFICATION_ID, mNotification);
	}
}
