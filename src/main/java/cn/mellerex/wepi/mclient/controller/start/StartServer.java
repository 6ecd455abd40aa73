/*
 * Serves both binding and start requests. Binding returns an ExportBridgeServiceImpl created in
 * onCreate. A start intent whose action names the announcement, together or new-task module gets a
 * back stack built for it: main tabs, then the module list, then the detail page. Back from a
 * pushed detail page then passes through its list to the main screen. makePushData delegates push
 * payload building to RemotePushHandler.
 */
package cn.mellerex.wepi.mclient.controller.start;

import android.annotation.SuppressLint;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementActivity;
import cn.mellerex.wepi.mclient.controller.dotogether.TogetherListActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.newtask.TaskCategoryActivity;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.notify.CommonNotifyGoIntent;
import cn.mellerex.wepi.mclient.platform.service.aidl.ExportBridgeServiceImpl;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 服务
 */
public class StartServer extends Service {


	/**
	 * 指定推送分发到服务的消息生效码
	 */
	private static final int MSG_BASE = 10000;

	/**
	 * Equals 10001; makePushHandler routes this code to ServiceDispatchHandler.
	 */
	public static final int MSG_PUSH_DELIVERY = MSG_BASE + 1;

	private static final String TAG = "StartServer";

	private Binder mBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance, so every bind returns the same binder.
		mBinder = new ExportBridgeServiceImpl(this);
	}

	private RemotePushHandler makePushHandler() {
		RemotePushHandler rph = new RemotePushHandler();
		rph.addHandler(MSG_PUSH_DELIVERY, new ServiceDispatchHandler());
		return rph;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 服务处理入口，用于Intent跳转
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 解决通知栏推送信息，上下文中进入指定模块详情,导航逻辑不完整的问题
		if (null != intent && !StringUtils.isEmpty(intent.getAction())) {
			if ("announcement".equals(intent.getAction()) || "together".equals(intent.getAction())
					|| AppListConfig.newtask.getAppNo().equals(intent.getAction())) {
				notifyDetailGoBackProcess(intent.getStringExtra("id"), intent.getAction());
			}
		}
	}

	/**
	 * 通告详情,同步详情,交办详情页返回处理逻辑
	 * 
	 * @param id 跳转详情页ID
	 * @param modelName 指定类型:announcement 通告，together 同步，交办应用编号 交办
	 */
	@SuppressLint("NewApi")
	private void notifyDetailGoBackProcess(String id, String modelName) {
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		Intent detailIntent = null;
		Intent listIntent = null;
		// The last intent added is the one shown, and back walks toward the main screen. The
		// new-task module builds no detail intent, so its list is the top screen.
		Intent mainIntent = new Intent(this, FragmentTabsPager.class);
		if ("announcement".equals(modelName)) {
			detailIntent = CommonNotifyGoIntent.announcementIntent(id, this, sp);
			listIntent = new Intent(this, AnnouncementActivity.class);
		} else if ("together".equals(modelName)) {
			detailIntent = CommonNotifyGoIntent.doTogetherIntent(id, this);
			listIntent = new Intent(this, TogetherListActivity.class);
		} else if (AppListConfig.newtask.getAppNo().equals(modelName)) {// 交办
			listIntent = new Intent(this, TaskCategoryActivity.class);
		}
		// A Service has no task of its own, so the root intent carries NEW_TASK.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		stackBuilder.addNextIntent(mainIntent);
		stackBuilder.addNextIntent(listIntent);
		if (null != detailIntent) {
			stackBuilder.addNextIntent(detailIntent);
		}
		stackBuilder.startActivities();
	}

	/**
	 * Lets callers build push payload bundles through this service without referring to
	 * RemotePushHandler.
	 */
	public static Bundle makePushData(String companyId, String userId, String pushMsg) {
		return RemotePushHandler.makePushData(companyId, userId, pushMsg);
	}
}
