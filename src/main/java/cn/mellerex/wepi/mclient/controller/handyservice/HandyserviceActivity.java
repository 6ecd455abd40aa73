/*
 * Shows a one-row list of handy services and, when the row is tapped, either launches an external
 * plugin activity or offers to download that plugin. initView builds a ListView backed by
 * HandyserviceAdapter, gives it a single label and registers this activity as the click listener.
 * onItemClick asks SystemUtils whether the plugin package is installed, then calls
 * openBusInformationApk if it is, or backMethod if it is not and DownApkService.updating is false.
 * The download itself is started as DownApkService from the dialog's OK callback.
 */
package cn.mellerex.wepi.mclient.controller.handyservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.wepi.mclient.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.service.DownApkService;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class HandyserviceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private HandyserviceAdapter mAdapter;
	/**
	 * Holds this activity so the anonymous OK listener in backMethod can start the service and
	 * show the toast.
	 */
	private Context context;

	@Override
	public void initView() {
		context=this;
		mListView = new ListView(this);
		// A transparent selector hides the default press highlight on rows.
		mListView.setSelector(R.color.transparent);
		this.setContentView(mListView);

		initTitle();

		mAdapter = new HandyserviceAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// The list has exactly one entry, and onItemClick recognises the tap by comparing against
		// this same text, so the two literals must stay identical.
		List<String> mData = new ArrayList<String>();
		mData.add("客运通");
		mAdapter.changeDataSource(mData);
		
	}

	private void initTitle() {
		// 设置标题
		setActionBarTitle(cn.mellerex.wepi.R.string.handyservice_title);

		setRightBtn(0, null, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The data source holds only Strings, so the Object from getItem is cast back to String.
		String model = (String) mAdapter.getItem(position);
		if ("客运通".equalsIgnoreCase(model)) {
			try {
				String packageName="com.trunk.ticket.plug";
				String className="com.trunk.ticket.plug.activity.MainAct";
				// With the package missing and DownApkService.updating true, the tap does nothing
				// at all: no prompt and no launch.
				if (!SystemUtils.existPackage(this, packageName)) {
					if (!DownApkService.updating) 
						backMethod();
				} else {
					openBusInformationApk(packageName,className);
				}
			}catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	private void backMethod(){
		ConfirmDialog dialog = new ConfirmDialog(this, "提示", "客运通需要下载后才能使用，现在去下载？", true);
		dialog.setOKListener(new ConfirmDialog.ButtonOKListener()
		{
			@Override
			public void onResult()
			{
					// The URL from Config travels to DownApkService as the newApk_url extra.
					String downUrl=Config.SI_KEYUNTONG;
					Intent downIntent=new Intent(context, DownApkService.class);    	 
			    	downIntent.putExtra("newApk_url", downUrl);
			    	context.startService(downIntent);
			    	WepiToastUtil.showShort(context,"正在下载...");
				
			}
		});
		
		dialog.show();
	}
	
	//客运通
	private void openBusInformationApk(String packageName,String className){
		   // An explicit ComponentName targets one activity class in the plugin package, so the
		   // VIEW action is not used to pick a handler.
		   Intent intent = new Intent();  
		   intent.setAction("android.intent.action.VIEW");  
		   ComponentName comp = new ComponentName(packageName, className);
		   intent.setComponent(comp);
		   	// Each extra's value is the same literal text as its key.
		   	String contactName = "contactName";
			String contactPhone = "contactPhone";
			
		    Bundle bundle = new Bundle();
		    bundle.putString("contactName", contactName);
		    bundle.putString("contactPhone", contactPhone);
		    intent.putExtras(bundle);
		    startActivity(intent);  
	}

	@Override
	public void initLogicService() {

	}

	@Override
	public void handleMessage(int requestType, Response response) {
		super.handleMessage(requestType, response);
	}

	@Override
	public int[] getMessageTypes() {
		return null;
	}
}
