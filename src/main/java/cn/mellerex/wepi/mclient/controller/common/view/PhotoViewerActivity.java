/*
 * Displays one network image full-screen with pinch zoom and lets the user save it to the phone
 * album. initView reads the URL from the PHOTO_URL extra, wraps the PhotoView in a
 * PhotoViewAttacher and configures a BitmapUtils loader. onResume starts the load, and
 * bitmapLoadCallBack replaces the loading overlay with either the picture or the failure image.
 * The download button fetches the file with HttpUtils into the image cache directory, then copies
 * it into the album on a worker thread. The URL lives in mPhotoUrl, is saved in the instance
 * state, and is restored before onResume reloads it.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.inject.ViewInject;
import cn.mellerex.wepi.mclient.controller.common.view.photoview.PhotoView;
import cn.mellerex.wepi.mclient.controller.common.view.photoview.PhotoViewAttacher;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhotoViewerActivity extends BaseActivity {

	public static final String FLAG_PHOTO_URL = "PHOTO_URL";

	private static final String DEFAULT_PHOTO_URL = "";

	@ViewInject(id = R.id.common_load_failure)
	private ImageView failureImage;
	@ViewInject(id = R.id.common_photo_view)
	private PhotoView photoView;
	@ViewInject(id = R.id.common_ib_close)
	private ImageButton ibClose;	//关闭按钮
	@ViewInject(id = R.id.common_ibtn_down)
	private ImageView btnDown;
	private PhotoViewAttacher mAttacher;	//图片放大、缩小管理
	private String mPhotoUrl; // 图片地址
	private BitmapUtils bitmapUtils;	//图片下载
	@ViewInject(id = R.id.common_pv_loading)
	private LinearLayout lyPvLoading;	//加载中动画
	/**
	 * Handle of the running save download. It is cancelled when a new download starts and in
	 * onDestroy.
	 */
	private HttpHandler<File> mDownHandler;

	@Override
	public void initView() {
		setContentView(R.layout.activity_photo_viewer);
		
		//去掉顶部title，自己设置关闭按钮
		showActionBar(false);
		
		initPhotoView(getIntent());
		
		ibClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();// 按返回按钮就可以没有动画
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onStart and before onResume, so the restored URL is the one onResume
		// loads. An empty saved value falls back to DEFAULT_PHOTO_URL.
		String photoUrl = savedInstanceState.getString(FLAG_PHOTO_URL);
		if (StringUtils.isEmpty(photoUrl)) {
			photoUrl = DEFAULT_PHOTO_URL;
		}
		mPhotoUrl = photoUrl;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putString(FLAG_PHOTO_URL, mPhotoUrl);// 不会重新创建initOncreat
														// 就需要让onSaveInstanceState
														// 保存数据
	}

	/**
	 * 从Intent中读取图片的网络地址，并初始化图片控件和下载按钮
	 */
	public void initPhotoView(Intent intent) {

		if (intent == null)
			intent = getIntent();
		
		// The extra is read only when no URL is set yet, so a URL already in mPhotoUrl takes
		// priority over the intent.
		if (intent != null && StringUtils.isEmpty(mPhotoUrl)) {
			mPhotoUrl = intent.getStringExtra(FLAG_PHOTO_URL);
		}

		// The attacher must exist before the first load, because both load callbacks call
		// mAttacher.update().
		mAttacher = new PhotoViewAttacher(photoView);
		photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		initBitmapUtils();
		
		btnDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downImageToAlbum();				
			}
		});
	}

	/***
	 * 下载图片到相册
	 */
	private void downImageToAlbum() {
		// The button stays disabled until the download succeeds or fails, which blocks repeated
		// taps while a save is running.
		btnDown.setEnabled(false);
		HttpUtils http = new HttpUtils();
		
		// The MD5 of the URL prefixes the file name. The same URL always maps to the same cache
		// file, and different URLs that share a file name are kept apart.
		String targetPath = Config.CACHE_IMG_DIR + MD5.digestByMd5(mPhotoUrl) + "_" + FileUtils.getDownfileName(mPhotoUrl);
		//暂停
		if (null != mDownHandler) {
			mDownHandler.cancel();
			mDownHandler = null;
		}
		String downPhotoURL = mPhotoUrl;
		// Only the first literal {0} in the URL is replaced by its percent-encoded form. If
		// encoding throws, the unmodified URL is used.
		try {
			//编码图片路径的名字 
			downPhotoURL = mPhotoUrl.replaceFirst("\\{0\\}", URLEncoder.encode("{0}", "UTF-8"));  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		//刚开始，又则下载
		if (mDownHandler == null) {
			createDownloadHandler(http, targetPath, downPhotoURL);	// 下载
		}
		showToastShort("正在下载，请稍候...");
	}
	
	/**
	 *  下载
	 * @param http
	 * @param targetPath
	 * @param downPhotoURL
	 */
	private void createDownloadHandler(HttpUtils http, String targetPath,
			String downPhotoURL) {
		
		// The two flags are the xUtils auto-resume (on) and auto-rename (off) options, so the file
		// is always written to targetPath.
		mDownHandler = http.download(downPhotoURL, targetPath,
				true, false, new RequestCallBack<File>() {

					@Override
					public void onStart() {
					
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// xUtils delivers these callbacks on the UI thread, so views are changed
						// directly here. The album copy runs on a new thread and posts its toast
						// back with runOnUiThread; a failed copy shows no message.
						final File downFile = responseInfo.result;
						btnDown.setEnabled(true);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								boolean isSuccess = FileUtils.addFileToAlbum(PhotoViewerActivity.this, downFile, FileUtils.getDownfileName(mPhotoUrl));
								if (isSuccess) {//保存到相册成功
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(PhotoViewerActivity.this, "成功保存到手机相册", Toast.LENGTH_LONG).show();
										}
									});
								}
								
							}
						}).start();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						btnDown.setEnabled(true);
						Toast.makeText(PhotoViewerActivity.this, "保存失败,请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// bitmapUtils and mPhotoUrl must already be set up by initView, and the image is requested
		// again on every resume.
		bitmapUtils.display(photoView, mPhotoUrl, bitmapLoadCallBack);
	}

	/**
	 * 自定义图片下载加载完毕后的回调方法
	 */
	private BitmapLoadCallBack<PhotoView> bitmapLoadCallBack = new BitmapLoadCallBack<PhotoView>() {

		@Override
		public void onLoadCompleted(PhotoView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {

			// Zoom is turned on only once a bitmap is present. update() makes the attacher
			// recompute its matrix for the new drawable.
			photoView.setZoomable(true);
			photoView.setImageBitmap(bitmap);
			mAttacher.update();
			lyPvLoading.setVisibility(View.GONE);
			
		}

		@Override
		public void onLoadFailed(PhotoView container, String uri,
				Drawable drawable) {
			// On failure the PhotoView is hidden and the separate failure image is shown in its
			// place.
			failureImage.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.GONE);

			mAttacher.update();
			lyPvLoading.setVisibility(View.GONE);
		}
	};

	private void initBitmapUtils() {
		bitmapUtils = new BitmapUtils(this, this.getCacheDir()
				.getAbsolutePath());
		// HTTP_TIMEOUT is multiplied by 1000 to give milliseconds for both timeouts.
		bitmapUtils.configDefaultReadTimeout(Config.HTTP_TIMEOUT * 1000);
		bitmapUtils.configDefaultConnectTimeout(Config.HTTP_TIMEOUT * 1000);
		// 图片缓存期限一天
		bitmapUtils.configDefaultCacheExpiry(EXPIRY_DAYTIME);
		// 加载失败图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_yellowpages_failure_144);
	}

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
	 */
	public static final int EXPIRY_DAYTIME = 1000 * 60 * 60 * 24;  //图片过期时间24时

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mDownHandler) {
			// Stops a save that is still in progress when the activity is destroyed.
			mDownHandler.cancel();
		}
	}

}
