/*
 * Shows a web page in a WebView and lets that page, through a JavaScript object named "wp", start
 * a QR scan or a camera capture whose result is pushed back into the page. initView wires the
 * screen and loads the page URL from the intent. A scan result goes back through onActivityResult
 * to the page's onScaned callback. A photo first goes to the file in mPath, then to treatPic on a
 * background task for resizing and rotation, then to uploadImg, which gets a token or resumes a
 * partial upload; only a successful fresh upload calls the page's onCaptured with the server URL.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.attendance.AttenPhotoFile;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.contacts.uploadFile.FileArgu;
import cn.mellerex.wepi.mclient.controller.contacts.uploadFile.UpLoadFileUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.FileUploadFileRespModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.zbarscan.CaptureActivity;

import java.io.File;
import java.io.IOException;

/**
 * 能联网官网
 */
public class CompanyNewsOfficialWebsite extends BaseActivity {

	private WebView entWeb;
	private String url;
	private String title;
	

	@Override
	public void initView() {
		// The order matters: the layout must exist before initUI finds the WebView, and initData
		// must fill url and title before initTitle and setWebView read them.
		setContentView(R.layout.activity_companynews_web);
		initUI();
		initData();
		initTitle();
		setWebView();
	}
	
	private void initData() {
		url = getIntent().getStringExtra("webUrl");
		title = getIntent().getStringExtra("webTitle");
	}

	private void setWebView(){
		// A progress dialog is shown on every page start and dismissed on each finish, so
		// redirects and in-page navigations flash it too.
		entWeb.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				SimpleProgressDialog.show(CompanyNewsOfficialWebsite.this);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				SimpleProgressDialog.dismiss();
			}
		});
		
		//setting webview settings
		entWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		entWeb.getSettings().setJavaScriptEnabled(true);
		// Before 4.2 a page could reach every public method of the object by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Below API 17 no bridge is added, so the page's calls to scanQRcode and takePhoto do
			// nothing there.
			entWeb.addJavascriptInterface(this, "wp");
		}
		// Zoom and wide-viewport settings are applied after loadUrl is called.
		entWeb.loadUrl(url);
		// 不支持缩放
		entWeb.getSettings().setSupportZoom(false);
		// 自适应屏幕，不显示部分屏幕的内容
		entWeb.getSettings().setUseWideViewPort(true);
	}
	
	private void initTitle() {
		setTitle(title);
		setRightBtn(0, null, true);
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {

				// The action-bar back button walks the WebView history first and closes the screen
				// only when there is none left.
				if(entWeb.canGoBack()) {
					entWeb.goBack();
				}else {
					finish();
				}
				
			}
		});
	}

	private void initUI() {
		entWeb = (WebView) findViewById(R.id.companynew_web);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no WebView history calls finish and then still passes the key to the default
		// handling; other keys are not handled here.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else if (entWeb.canGoBack()) { // 判断webview是否可以返回
			entWeb.goBack(); // webview返回
	        return true;		
		} else {
	            finish();
	        return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * js调用该方法，启动扫描
	 */
	@JavascriptInterface
	public void scanQRcode(){
		Intent my_scanning = new Intent(this,CaptureActivity.class);
		// The 100 request code is what onActivityResult uses to route the scan result to onScaned.
		my_scanning.putExtra("type", 1);
		this.startActivityForResult(my_scanning, 100);
		}
	/**
	 * js调用该方法，启动拍照
	 */
	@JavascriptInterface
	public void takePhoto(){
		// mPath is shared state: it names the capture file for this request and is read again by
		// afterPhoto when the camera returns, so a second takePhoto before that result replaces
		// it.
		mPath=Config.IMAGE_FLODER+System.currentTimeMillis()+".jpg";
		File file=createFile(Config.IMAGE_FLODER,mPath);
		Intent intentChoosePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full-size image straight into this pre-created file.
		intentChoosePic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intentChoosePic, 101);
	}
	/**
	 * 创建文件
	 * @param parentPath
	 * @param filepath
	 * @return
	 */
	private File createFile(String parentPath,String filepath){
		File filedir=new File(parentPath);
		// mkdirs and createNewFile failures are not checked; the File is returned even if it was
		// not created.
		if(!filedir.exists()){
			filedir.mkdirs();
		}
		File file=new File(filepath);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	//拍照的照片路径
	String mPath;
	/** 
	 * 接受扫描和拍照回来的数据，目前只将需要的数据以字符串返回给js处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if(data!=null){
				// A cancelled scan that returns no Intent sends nothing to the page.
				entWeb.loadUrl("javascript:window.wp.onScaned('"+escapeJs(data.getStringExtra("data"))+"')");
			}
			break;
		case 101:
			// The result code is passed on so afterPhoto can ignore a cancelled capture.
			afterPhoto(resultCode);
			break;
		}
	}

	// 转义后再拼进js字符串，防止扫描内容破坏脚本
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled; for example a\'b comes out as a\\\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * 拍照完成后进行截图和压缩
	 * @param resultCode
	 */
	public void afterPhoto(int resultCode) {
		
		if (resultCode == RESULT_OK) {
			// treatPic runs in doInBackground; its result reaches onPostExecute, which starts the
			// upload only when processing produced a file record.
			AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(Object result) {

					if (result != null) {
						// 开始上传
						AttenPhotoFile mAttenPhoto = (AttenPhotoFile) result;
						uploadImg(mAttenPhoto);
					}
				}

				@Override
				public void onError(Exception result) {

				}

				@Override
				public Object doInBackground(Object... params) {
					return treatPic(mPath);
				}

			});
		}
	}
	/**
	 * 进行上传图片
	 * @param mAttenPhoto
	 */
	public void uploadImg(AttenPhotoFile mAttenPhoto) {
		// 设置图片上传的状态为上传中
		mAttenPhoto.setState(1);
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public Object doInBackground(Object... params) {
				// The photo record arrives as the task parameter passed after the callback below.
				AttenPhotoFile mTemp = (AttenPhotoFile) params[0];
				// 开始上传文件
				UpLoadFileUtil mUpLoadFile = new UpLoadFileUtil(new File(
						mTemp.getPath()), "p");
				// 判断是否是断点续传
				if (mTemp.getGraphicServerUrl() != null
						&& mTemp.getToken() != null) {
					// 断点续传处理
					long size = mUpLoadFile.QuerryFinishSize(new File(mTemp
							.getPath()), new FileArgu(mTemp.getToken(), mTemp
							.getGraphicServerUrl()));
					// A size of -1 from the finished-size query marks the upload as failed (state
					// 2).
					if (size == -1) {
						mTemp.setState(2);
					} else {
						File mFile = new File(mTemp.getPath());
						// Resume case: if the server holds 400 bytes of a 1000-byte file, sendFile
						// continues from offset "400".
						if (size < mFile.length()) {
							boolean upLoadState = mUpLoadFile.sendFile(
									new File(mTemp.getPath()), new FileArgu(
											mTemp.getToken(), mTemp
													.getGraphicServerUrl()),
									String.valueOf(size));
							if (upLoadState) {
								mTemp.setState(0);
							} else {
								mTemp.setState(2);
							}
						} else if (size == mFile.length()) {
							mTemp.setState(0);
						} else {
							// A server size larger than the local file means the partial upload
							// does not match, so the token and server URL are cleared and the next
							// attempt requests new ones.
							mTemp.setState(2);
							mTemp.setGraphicServerUrl(null);
							mTemp.setToken(null);
						}
					}
				} else {
					// A fresh upload needs a token first; getUploadImgToken stores the token and
					// server URL on mTemp for sendFile to use.
					boolean mFlag=getUploadImgToken(mUpLoadFile, mTemp);
					if (mFlag){
						boolean upLoadState = mUpLoadFile.sendFile(
								new File(mTemp.getPath()), new FileArgu(
										mTemp.getToken(), mTemp
												.getGraphicServerUrl()), "0");
						//上传成功才return给js
						if (upLoadState) entWeb.post(new Runnable() {
							@Override
							public void run() {
								entWeb.loadUrl("javascript:window.wp.onCaptured('"+mTemp.getGraphicServerUrl()+"')");
							}
						});
						if (upLoadState) {
							mTemp.setState(0);
						} else {
							mTemp.setState(2);
						}
					}else{
						mTemp.setState(2);
					}
				}

				return null;
			}
		}, mAttenPhoto);

	}
	// 读取照片中的角度
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			// Only the three rotation values map to an angle; normal, flipped or unknown
			// orientations, and a failed read, give 0.
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;// 返回的值一定是90的倍数，而且不会超过360
	}
	/**
	 * 处理图片
	 * @param mTemppath
	 */
	protected AttenPhotoFile treatPic(String mTemppath) {
		AttenPhotoFile mAttenFile = null;

		File file = new File(mTemppath);
		// Returns null when the file is missing, no bitmap results, or no thumbnail can be made.
		if (file != null && file.exists()) {
			// 读取照片的角度
			int degree = readPictureDegree(mTemppath);
			// 将图片进行大小转换
			Bitmap bitmap = ImageUtils.resizeImage(mTemppath, false);
			// 进行旋转
			bitmap = rotaingImageView(degree, bitmap);
			// 将图片写入指定目录
			ImageUtils.saveBitmap2Sd(bitmap, Config.IMAGE_FLODER, file.getName());
			if (bitmap != null) {
				int viewhw = (int) getResources().getDimension(
						R.dimen.sp_size_6);
				// The thumbnail only serves as a check here; it is not stored on the record.
				Bitmap thumBitmap = ThumbnailUtils.extractThumbnail(bitmap,
						viewhw, viewhw);
				if (thumBitmap != null) {
					mAttenFile = new AttenPhotoFile();
					mAttenFile.setPath(Config.IMAGE_FLODER + file.getName());
					mAttenFile.setState(1);
					File mFile = new File(mAttenFile.getPath());
					mAttenFile.setfilename(mFile.getName());
					// The length is read after saving, so it is the size of the processed file
					// that will be uploaded.
					mAttenFile.setContentLength(String.valueOf(mFile.length()));
				}
			}
		}
		return mAttenFile;
	}
	/**
	 * 进行角度旋转
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// The bitmap is turned by the EXIF angle so the saved image stands upright, with filtering
		// on for the redraw.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	/**
	 * 请求图片服务器的Token
	 */
	public boolean getUploadImgToken(UpLoadFileUtil mUpLoadFile,
			AttenPhotoFile mTemp) {
		boolean mFlag = false;
		Request mRequest = new Request();
		mRequest.putParam(mTemp);
		Response respUp = mUpLoadFile.getToken(mRequest);
		// Only a result code equal to Config.WEPI_HTTP_STATUS counts as success; any other leaves
		// mTemp's token unchanged and returns false.
		if (respUp.getResultCode() == Config.WEPI_HTTP_STATUS) {

			FileUploadFileRespModel upMode = (FileUploadFileRespModel) respUp
					.getResult();
			mTemp.setToken(upMode.getToken());
			mTemp.setGraphicServerUrl(upMode.getGraphicServerUrl());
			mFlag = true;
		}
		return mFlag;
	}
	
}
