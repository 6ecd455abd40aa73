/*
 * Shows one app record from the order list, with a single button that either launches the app or
 * downloads and installs it. bind must run before a click, because onClick reads the record and
 * adapter that bind stores. Download and install results arrive through callbacks that call
 * notifyUI. notifyUI posts a message to a Handler made in onFinishInflate, which updates the
 * button and download view. After a successful install, the Handler also refreshes the adapter's
 * installed-package set.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SIConfig;
import cn.mellerex.wepi.mclient.controller.common.view.DownloadView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.service.DownloadApkService;
import cn.mellerex.wepi.mclient.si.manager.SIStartManager;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

public class OrderListItem extends RelativeLayout implements View.OnClickListener{

	ImageView icon;
	DownloadView downloadView;
	TextView btnOpera;
	TextView tvTitle;
	TextView tvDesc;
	TextView tvCount;
	
	private SiApp app;//当前item数据
	
	/**
	 * Set on every bind. The H_INSTALL_OK case uses it to add newly installed packages to the
	 * shared set.
	 */
	OrderAdapter mAdapter;
	
	/**
	 * Message codes that notifyUI sends to the handler below.
	 */
	private static final int H_INSTALL_OK = 1;
	private static final int H_INSTALL_FAIL =2;
	private static final int H_DOWNLOAD_FAIL =3;
	/**
	 * Created in onFinishInflate, so notifyUI must not run before the row has finished inflating.
	 */
	private Handler handler;
	

	public OrderListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView)findViewById(R.id.myapps_item_order_icon);
        downloadView = (DownloadView)findViewById(R.id.myapps_item_order_download_ctrl);
        btnOpera = (TextView)findViewById(R.id.myapps_item_order_btn_ok);
        tvTitle = (TextView)findViewById(R.id.myapps_item_order_tv_title);
        tvDesc = (TextView)findViewById(R.id.myapps_item_order_tv_description);
        tvCount = (TextView)findViewById(R.id.myapps_item_order_count);
        
        // A Handler made without a Looper uses the Looper of the thread that creates it, here the
        // thread inflating the row, so handleMessage runs there.
        handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// notifyUI packs objs as app name, button, download view, in that order; each case
				// below casts by that position.
				Object[] objs = (Object[])msg.obj;
				switch (msg.what) {
				case H_INSTALL_OK:
					((TextView)objs[1]).setText(getContext().getResources().getString(R.string.lable_app_open));
					((TextView)objs[1]).setVisibility(View.VISIBLE);
					((DownloadView)objs[2]).setVisibility(View.GONE);
					//安装完，更新下已安装的集合
					mAdapter.initPackageInfo(getContext());
					break;
				// On install failure the button shows the download label again, so a later click
				// takes the download path.
				case H_INSTALL_FAIL:
					WepiToastUtil.showShort(getContext(), "["+(String)objs[0]+"] 安装失败");
					((TextView)objs[1]).setText(getContext().getResources().getString(R.string.common_download));
					((TextView)objs[1]).setVisibility(View.VISIBLE);
					((DownloadView)objs[2]).setVisibility(View.GONE);
					break;
				case H_DOWNLOAD_FAIL:
					WepiToastUtil.showShort(getContext(), "["+(String)objs[0]+"] 下载失败");
					((TextView)objs[1]).setText(getContext().getResources().getString(R.string.common_download));
					((TextView)objs[1]).setVisibility(View.VISIBLE);
					((DownloadView)objs[2]).setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		};
        
	}
	
	 /**
	  * Stores the adapter and record. For an apk record it parses the DuiJson, reads the
	  * packageName parameter from the location, and marks the app installed only if that name is
	  * in the adapter's set. For example, if packageName is absent from the set, the record
	  * becomes not installed and the button shows the download label.
	  */
	 public final void bind(Context context, SiApp item, int position,OrderAdapter adapter) {
		 mAdapter = adapter;
		 app = item;
		 //如果是APK类型的应用，判断是否已经安装了
		 if(app.getAppType()==AppListConfig.apk.getAppType()){
			 AppInfo appInfo = Parser.parserApp(app.getDuiJson());
		     if(appInfo != null){
		       String packageName = StringUtils.getParamaterFromProtocol(appInfo.getLocation()).get("packageName");
		       // Marked installed first, then cleared just below if the package is missing from
		       // the set.
		       app.setInstalled(true);
		       //防止已经手动发现有些apk被卸载的现象
		       if(!mAdapter.getAllPackage().contains(packageName)){
		    	   app.setInstalled(false);
		    	   btnOpera.setText(context.getResources().getString(R.string.common_download));
		       }
		     }
		 }
		 //更新角标
		 if (app.getNumber()>0) {
			 // The badge is shown only for a positive number.
			 tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(String.valueOf(app.getNumber()));
		}
		 btnOpera.setOnClickListener(this);
	    }

	    public final void unbind() {

	    }

	@Override
	public void onClick(final View v) {
		// si and html records always launch. apk records launch only when bind found them
		// installed; otherwise the download path runs.
		if(app.getAppType()==AppListConfig.si.getAppType() || app.getAppType()==AppListConfig.html.getAppType() ||
				(app.getAppType()==AppListConfig.apk.getAppType() && app.isInstalled())){
			/**
			 * 新建SIStartManager对象，并拉起应用
			 */
			SIStartManager manager = new SIStartManager(this.getContext());
			manager.start(app);
		}else{
			
			// Swaps the button for the download view, which DownloadApkService drives while the
			// download runs.
			btnOpera.setVisibility(View.GONE);
			downloadView.setVisibility(View.VISIBLE);
			final DownloadApkService apkService = new DownloadApkService(downloadView);
			// Keeps the clicked record so the callbacks report its name even if the row is rebound
			// to another record meanwhile.
			final SiApp downloadApp = app;
			// APK_DOWN is formatted with the app number filling both placeholders.
			apkService.startDownload(String.format(SIConfig.APK_DOWN,app.getAppNo(),app.getAppNo()), new DownloadApkService.IDownloadApk() {
				@Override
				public void onDownloadSuccess() {
					// After the download the button shows the installing label until an install
					// callback arrives.
					btnOpera.setText(getContext().getResources().getString(R.string.common_installing));
					btnOpera.setVisibility(View.VISIBLE);
					downloadView.setVisibility(View.GONE);
					apkService.startInstall(new DownloadApkService.IInstallApk() {
						@Override
						public void onInstallSuccess() {
							// Marking the record installed makes a later click launch it instead
							// of downloading again.
							downloadApp.setInstalled(true);
							notifyUI(H_INSTALL_OK, downloadApp.getAppName(),btnOpera,downloadView);
						}
						@Override
						public void onInstallFail() {
							notifyUI(H_INSTALL_FAIL, downloadApp.getAppName(),btnOpera,downloadView);
						}
					});
				}
				@Override
				public void onDownloadFail() {
					notifyUI(H_DOWNLOAD_FAIL, downloadApp.getAppName(),btnOpera,downloadView);
				}
			});
		}
		
	}
	
	/**
	 * Hands the name and both views to the Handler instead of changing them here. The objs order
	 * must match the casts in handleMessage.
	 */
	private void notifyUI(int type,String appName,TextView btnOpera,DownloadView downloadView){
		Message msg = new Message();
		msg.what = type;
		Object[] objs = new Object[]{appName,btnOpera,downloadView};
		msg.obj = objs;
		handler.sendMessage(msg);
	}
}
