/*
 * Turns a form control into a capture box that collects up to five photos or videos, uploads each
 * one, and reports the upload tokens as the field's value. A picked or captured file reaches
 * onCaptureResult, is processed a moment later by treatPic into a saved copy and a rounded
 * thumbnail, and is then added to the grid and to fileInfoList, which must stay index-aligned with
 * the adapter's items. uploadFile sends it and its callback sets the file's status: 1 while in
 * flight, 0 after a failure, 2 once uploaded. isReady and getValue read those statuses and the
 * token map at submit time.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.ShowImageView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.companynews.FImage;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.FileUploadFileRespModel;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.service.upload.FileInfo;
import cn.mellerex.wepi.mclient.si.service.upload.ULFile;
import cn.mellerex.wepi.mclient.si.service.upload.UploadInfo;
import cn.mellerex.wepi.mclient.si.view.adapter.GridViewAdapter;
import cn.mellerex.wepi.mclient.si.view.widget.video.ESPlayVideo;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ESCaptureBox extends RelativeLayout implements ESBaseInterface, ESPhotoPickerMenu.ESCaptureListener {

	/**
	 * Hard limit on attached files, passed to the adapter and the picker menu and checked in
	 * showPhotoPicker; the parsed maxSize setting does not change it.
	 */
	private static int MAX_PHOTO_SIZE = 5;
	
	/**
	 * Host activity; destroy sets it to null, and the delayed runnable and upload callbacks check
	 * for null to do nothing after that.
	 */
	private SiMainActivity caller; 

	private GridView gridView;

	private GridViewAdapter gridViewAdapter;
	/**本地图片保存地址以便相同的图不能再选中**/
	private List<String> selectPath = new ArrayList<String>();

	/**
	 * One entry per grid cell, in the same order as the adapter, so a grid position or adapter
	 * index is also an index here.
	 */
	private List<FileInfo> fileInfoList = new ArrayList<FileInfo>();

	private ESPhotoPickerMenu esPhotoPickerMenu = null;

	private Config config = null;

	/** 上次按下的时间 **/
	private long lastClickTime = 0;

	/**
	 * The context must be a SiMainActivity, or the cast throws ClassCastException; the control
	 * info is stored as the tag before init so getValue can read it later.
	 */
	public ESCaptureBox(Context context, ControlInfo controlInfo) {
		super(context);

		this.caller = (SiMainActivity) context;

		setTag(controlInfo);

		setBackgroundResource(R.drawable.bg_si_photograph);
		int pading = (int) context.getResources().getDimension(R.dimen.si_dip_spacing_1);
		setPadding(pading, pading, pading, pading);

		
		init(context, controlInfo);

		// The id is read by showPhotoPicker and passed to the picker menu when it is shown.
		setId(2014030501);
	}

	/**判断是不是快点点了**/
	private boolean isQuickClick(){
		// True when the last accepted click was less than TIME_QUICK_CLICK ms ago; only the delete
		// handler updates lastClickTime.
		if ( System.currentTimeMillis() - this.lastClickTime < cn.mellerex.wepi.mclient.constant.Config.TIME_QUICK_CLICK ){
			return true;
		}
		return false;
	}
	
	/****
	 * 初始化截屏 并提供控件的样式配置
	 */
	@Override
	public void init(final Context context, ControlInfo controlInfo) {

		// Must run first, because the picker menu below is built from config.pickerType.
		parseConfig(controlInfo.getConfig());

		esPhotoPickerMenu = new ESPhotoPickerMenu(caller, this, currentMediaType(config.pickerType));

		gridView = new GridView(context);
		gridView.setVerticalSpacing(0);
		gridView.setId(2014030402);
		gridView.setNumColumns(5);
		int height = (int) caller.getResources().getDimension(
				R.dimen.si_dip_spacing_13);
		LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(gridView, params);

		this.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		gridViewAdapter = new GridViewAdapter(context);
		gridViewAdapter.setPhotoSize(MAX_PHOTO_SIZE);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				//点击最后一项时显示选择菜单
				if(fileInfoList.size() == postion){
					showPhotoPicker();
				}else{
					FileInfo info = fileInfoList.get(postion);
					//上传失败 重新上传
					if(info.status != 1){
						if(info.status == 0){
							uploadFile(info);
							View upload = (View) view.findViewById(2002);  
							upload.setBackgroundResource(R.anim.upload_image_anim);  
							AnimationDrawable ad = (AnimationDrawable) upload.getBackground(); 
							if (ad != null) {
								ad.start();

							}
						}else if(info.status == 2){  //上传成功,查看大图
							View siImageView = gridViewAdapter.getItem(postion).findViewById(2001);
							Object tag = siImageView.getTag();
							if(tag != null){
								// The preview URL comes from the tag of the cell's image view (id
								// 2001); no preview is opened when the tag is null or the network
								// is down.
								if(!AndroidDeviceUtils.isNetworkAvailable(context)){
									WepiToastUtil.showShort(context, "网络不可用,请检查网络设置");
								}else{
									String url = tag.toString();

									//跳转到图片
									if (url.endsWith("jpg") || url.endsWith("png") || url.endsWith("gif")) {
										// The viewer gets one entry per file, built from local
										// paths, plus the tapped position as the starting index.
										List<FImage> mIages = new ArrayList<FImage>();
										if (fileInfoList != null && fileInfoList.size() > 0) {
											for(FileInfo fileInfo : fileInfoList){
												FImage fImage = new FImage();
												fImage.setmImageKind(2);
												fImage.setmLocalDic(fileInfo.filePath);
												fImage.setmLocalUrl("");
												mIages.add(fImage);
											}
										} 

										Intent i = new Intent(caller, ShowImageView.class);
										i.putExtra("YELLOW_DE_P", (Serializable) mIages);
										i.putExtra("YELLOW_DE_PI", postion);
										caller.startActivity(i); 
									}else{
								        //跳转到播放视频 
										Intent intent = new Intent(caller,ESPlayVideo.class);
										//视频地址
										intent.putExtra("videoUrl", url);
										caller.startActivity(intent);
									}
								}
							}
						}
					}
				}
			}
		});

		// With autoRun:true in the config, the camera opens as soon as the control is built.
		if (config.autoRun) {
			esPhotoPickerMenu.startCamera();
		}
	}

	public void setTitle(String title) {

	}

	/****
	 * 验证是否可以提交
	 */
	@Override
	public boolean isReady() {
		//提交的时候, 所有图片文件都必须上传成功
		boolean ready = true;
		// An empty list counts as ready; otherwise one file whose status is not 2 makes the
		// control not ready.
		if(fileInfoList.size() != 0){
			for(FileInfo fileInfo : fileInfoList){
				if(fileInfo.status != 2){
					ready = false;
					break;
				}
			}
		}
		return ready;
	}

	/****
	 * 获取值
	 ****/
	@Override
	public String getValue() {

		//将已上传文件的token以json数组返回给服务端.
		String rootValue = "";
		
		ControlInfo controlInfo = (ControlInfo) getTag();
		//NotNull不能为空, 判断不为空的时候是不是有数据.
		//没有数据的时候 返回空串
		if(controlInfo.isNotNull() && fileInfoList.size() == 0){
			return rootValue;
		}
		
		JsonArray array = new JsonArray();
		for(FileInfo fileInfo : fileInfoList){
			//如果是图片 id返回图片的token, thumbnail为空
			//如果是视频 返回视频文件的token; 视频缩略图的token
			JsonObject object = new JsonObject();
				
			// An image gives {"id":imageToken,"thumbnail":"","fileType":TYPE_JPG}, while a video
			// gives its video token as id and its thumbnail's token as thumbnail, both looked up
			// in mTokenMap by file name.
			if(fileInfo.type.equals(ULFile.TYPE_JPG)){
				object.addProperty("id",fileInfo.mTokenMap.get(fileInfo.fileName));
				object.addProperty("thumbnail", "");
			}
			
			if(fileInfo.type.equals(ULFile.TYPE_MP4)){
				object.addProperty("id",fileInfo.mTokenMap.get(fileInfo.videoName));
				object.addProperty("thumbnail", fileInfo.mTokenMap.get(fileInfo.fileName));
			}
			
			object.addProperty("fileType", fileInfo.type);
			
			array.add(object);
		}
		rootValue = array.toString();
		return rootValue;
	}
	/***
	 * 解析配置文件 并设置
	 * 
	 * @param strConfig
	 *            当前控件的配置文件, 格式为 name:value;name:value
	 */
	@Override
	public void parseConfig(String strConfig) {
		System.out.println(strConfig);
		// A fresh Config with defaults is set before any parsing, so a null or blank string still
		// leaves pickerType "" and autoRun false.
		config = new Config();
		if (strConfig == null || "".equals(strConfig.trim())) {
			return;
		}

		// For example "autoRun:true;pickerType:camera" sets autoRun true and pickerType "camera";
		// a pair that does not split into exactly two parts, such as "a:b:c", is skipped.
		String[] atts = strConfig.split("\\;");
		if (atts.length != 0) {
			for (String a : atts) {
				String[] nameValue = a.split("\\:");
				if (nameValue.length == 2) {
					if ("autoRun".equals(nameValue[0].trim())) {
						config.autoRun = "true".equalsIgnoreCase(nameValue[1]);
					} else if ("maxSize".equals(nameValue[0].trim())) {
						// A non-numeric maxSize throws NumberFormatException out of the
						// constructor.
						config.maxSize = Integer.valueOf(nameValue[1].trim());
					} else if ("pickerType".equals(nameValue[0].trim())) {
						// The value is not trimmed, so "pickerType: camera" stores " camera",
						// which matches no type in currentMediaType.
						config.pickerType = nameValue[1];
					}
				}
			}
		}
	}
	/****
	 * 显示图片选择菜单
	 */
	private void showPhotoPicker() {
		// The menu gets the limit and the current count so it can cap how many more files are
		// picked.
		if(fileInfoList.size() != MAX_PHOTO_SIZE){
			hideSoftkeyboard();
			esPhotoPickerMenu.setMaxSize(MAX_PHOTO_SIZE);
			esPhotoPickerMenu.setCurrentSize(fileInfoList.size());
			esPhotoPickerMenu.show(getId());
		}else{
			WepiToastUtil.showShort(caller, "图片个数已达到最大(最大值：" +MAX_PHOTO_SIZE + ")" );
		}
	}
	/**
	 * 截屏的时候 类型
	 * 
	 * @param type
	 * @return
	 */
	private ESPhotoPickerMenu.MediaPickerType currentMediaType(String type) {
		// "" (the default) maps to PIC; any string not listed below leaves the result null.
		ESPhotoPickerMenu.MediaPickerType mediaPickerType = null;

		if ("".equals(type)) {
			mediaPickerType = ESPhotoPickerMenu.MediaPickerType.PIC;
		}

		if ("all".equals(type)) {
			mediaPickerType = ESPhotoPickerMenu.MediaPickerType.ALL;
		}

		if ("camera".equals(type)) {
			mediaPickerType = ESPhotoPickerMenu.MediaPickerType.CAMERA;
		}

		if ("album".equals(type)) {
			mediaPickerType = ESPhotoPickerMenu.MediaPickerType.ALBUM;
		}

		if ("video".equals(type)) {
			mediaPickerType = ESPhotoPickerMenu.MediaPickerType.VIDEO;
		}

		if ("videoAlbum".equals(type)) {
			mediaPickerType = ESPhotoPickerMenu.MediaPickerType.VIDEOALBUM;
		}

		if ("cameraAlbum".equals(type)) {
			mediaPickerType = ESPhotoPickerMenu.MediaPickerType.CAMERAALBUM;
		}

		if ("cameraVideo".equals(type)) {
			mediaPickerType = ESPhotoPickerMenu.MediaPickerType.CAMERAVIDEO;
		}

		return mediaPickerType;
	}

	/****
	 * 隐藏键盘
	 */
	protected void hideSoftkeyboard() {

		View view = caller.getCurrentFocus();

		if (view != null) {
			InputMethodManager imm = (InputMethodManager) caller
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/****
	 * 截屏的结果
	 */
	@Override
	public void onCaptureResult(int resultCode, String path, ESPhotoPickerMenu.MediaType type) {
		// treatPic runs about 100 ms later on the looper of the calling thread; the runnable skips
		// it if destroy has run by then.
		UpdateRunnable updateRunner = new UpdateRunnable(path, type);
		Handler handler = new Handler();
		handler.postDelayed(updateRunner, 100);
	}
	/***
	 * 读取相片EXIF信息，并获取旋转角度
	 * 
	 * @param path
	 * @return
	 */
	public static int readPictureDegree(String path) {
		// Returns 0 for normal or unlisted orientations and when the EXIF data cannot be read.
		int degree = 0;
		try {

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

		return degree;
	}

	/**
	 * 控制相片旋转
	 * 
	 * @param degree
	 * @param bitmap
	 * @return
	 */
	public Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		// Returns a new rotated bitmap; the bitmap passed in is left as it is.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	protected void treatPic(String path, ESPhotoPickerMenu.MediaType type) {


		String fileName = null;
		File file = new File(path);

		if (file != null && file.exists()) {
			try {

				Bitmap bitmap = null;

				// Images are resized, turned upright using their EXIF angle, and saved under
				// IMAGE_FLODER with their original name; that saved copy is what gets uploaded.
				if (type == ESPhotoPickerMenu.MediaType.IMAGE) {
					boolean isPng = ImageUtils.isPngFile(file);
					bitmap = ImageUtils.resizeImage(path, isPng);
					//纠正图片的旋转方向
					int degree = readPictureDegree(path);//获得图片的绘制角度 
					if(degree > 0){
						bitmap = rotaingImageView(degree, bitmap); //绘制正确方向的图片
					}
					fileName = file.getName();//使用原文件名保存
					ImageUtils.saveBitmap2Sd(bitmap, cn.mellerex.wepi.mclient.constant.Config.IMAGE_FLODER, fileName, isPng);
				}

				if (type == ESPhotoPickerMenu.MediaType.VIDEO) {
					// Video thumbnails get a unique name from the current time in milliseconds,
					// e.g. video_1700000000000.jpg, and are saved under IMAGE_FLODER.
					String videoThumbPath = "video_"+System.currentTimeMillis()+".jpg";
					bitmap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Video.Thumbnails.MICRO_KIND);
					//保存视频缩略图
					ImageUtils.saveBitmap2Sd(bitmap, cn.mellerex.wepi.mclient.constant.Config.IMAGE_FLODER, videoThumbPath);
					
					fileName = videoThumbPath;
					
				}

				int viewhw = (int) getResources().getDimension(R.dimen.dip_height_4);

			    // Crops and scales to a square of dip_height_4 on each side, then rounds its
			    // corners with a radius of 20 for the grid cell.
			    Bitmap thumBitmap = ThumbnailUtils.extractThumbnail(bitmap, viewhw, viewhw);

				if (thumBitmap != null) {
					Bitmap mp = ImageUtils.toRoundCorner(thumBitmap, 20);

					if (thumBitmap != null && !thumBitmap.isRecycled()) {
						thumBitmap.recycle();
					}
					bitmap.recycle();
					// filePath is the saved copy under IMAGE_FLODER, fileName its name, and
					// srcPath the original path used for the duplicate check.
					FileInfo fileInfo = new FileInfo(cn.mellerex.wepi.mclient.constant.Config.IMAGE_FLODER+fileName,fileName, path );
				
					if (type == ESPhotoPickerMenu.MediaType.VIDEO) {
						fileInfo.videoName = path.substring(path.lastIndexOf("/") + 1);
						fileInfo.videoPath = path ;
						fileInfo.type = ULFile.TYPE_MP4;
					}

					if(type == ESPhotoPickerMenu.MediaType.IMAGE){
						fileInfo.type = ULFile.TYPE_JPG;
					}
					
					// The duplicate check uses the original source path, so the same file cannot
					// be attached twice until its cell is deleted; the grid cell, selectPath and
					// fileInfoList are updated together before the upload starts.
					if(!StrEqu(path)){
						/*显示缩略图是要显示保存在sd卡中的视频或图片缩略图*/
						gridViewAdapter.addBitmap(mp, type == ESPhotoPickerMenu.MediaType.IMAGE ? cn.mellerex.wepi.mclient.constant.Config.IMAGE_FLODER+fileName : path, type == ESPhotoPickerMenu.MediaType.VIDEO);
						markSelectPath(path);
						fileInfoList.add(fileInfo);
						uploadFile(fileInfo);
					}else{
						Toast.makeText(caller, "不能重复上传同一张图片", 800).show();
					}
				}
			} catch (Exception e) {

			}
		}
	}

	//判断所选的图片是否已经上传
	private boolean StrEqu(String mStr) {
		boolean mFlag = false;
		// Linear scan with equals, true on the first exact match.
		for (int i = 0; i < selectPath.size(); i++) {
			String str = selectPath.get(i);

			if (str.equals(mStr)) {
				mFlag = true;
				break;
			}
		}
		return mFlag;
	}

	private void markSelectPath(String path){
		selectPath.add(path);
	}

	private void removeSelectPaht(String path){
		selectPath.remove(path);
	}


	//开始上传
	private void uploadFile(final FileInfo fileInfo) {
		
		//截屏的图片直接上传到压缩后的路径 视频上传到保存的路径下面
		
		String fileUrlValue = fileInfo.filePath; 
		// Images upload the saved copy; videos upload the original video file, and their thumbnail
		// is sent later by uploadVideoPic.
		if(fileInfo.type.equals(ULFile.TYPE_MP4)){
		    fileUrlValue = fileInfo.videoPath;
		}
		
		//报文
		String to = "2001";
				
		String sessionId = caller.getSp().getString(SPConfig.LOG_SESSION_ID,"");

		String from = "S" + to;

		File file = new File(fileUrlValue);
		// The file size is cast to int and sent as a string with the session id stored in the
		// activity's preferences.
		UploadInfo uploadInfo = new UploadInfo(from, to, sessionId, "si", fileUrlValue, String.valueOf((int) FileUtils.getFileSize(file, 0)), null);
		final Request req = new Request();
		req.setServiceCode(410001);
		req.putParam(uploadInfo);

		caller.asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public Object doInBackground(Object... params) {
				return caller.requestMessage(req);
			}

			@Override
			public void onPostExecute(Object result) {
				if (caller == null) {
					return;
				}
				Response resp = (Response) result;

				// The entry may have been deleted while the request was running; an index of -1
				// skips every UI update.
				int currIndex = fileInfoList.indexOf(fileInfo);

				if (currIndex != -1) {
					if (resp != null
							&& cn.mellerex.wepi.mclient.constant.Config.WEPI_HTTP_STATUS == resp.getResultCode()) {		

						FileUploadFileRespModel upMode = (FileUploadFileRespModel) resp.getResult();

						FImage mImage = new FImage();
						mImage.setNetUrl(upMode.getToken());
						mImage.setmImageKind(2);
						mImage.setmState(1);
						mImage.setmLocalUrl(fileInfo.filePath);
						
						// For a video, status 2 is set only when the thumbnail upload also
						// succeeds; if it fails, the status stays 1 and isReady stays false for
						// that file.
						if(fileInfo.type.equals(ULFile.TYPE_MP4)){
							caller.showToastShort("视频上传成功");
							
							fileInfo.mTokenMap.put(fileInfo.videoName, upMode.getToken());
							
							//上传视频截屏
							uploadVideoPic(fileInfo.filePath, new OnVideoPicUploadListener() {
								@Override
								public void onUploadOK(String token) {
									//提交的时候 要用到视频token, 视频截屏token
									fileInfo.mTokenMap.put(fileInfo.fileName, token);
									fileInfo.status = 2;
								}
							});
						}else{
							caller.showToastShort("图片上传成功");
							fileInfo.mTokenMap.put(fileInfo.fileName, upMode.getToken());
							fileInfo.status = 2;
						}
						
						// Clears the overlay (view id 2002) by setting it to color 0, which is
						// fully transparent.
						gridViewAdapter.getItem(currIndex)
								.findViewById(2002).setBackgroundColor(0);
					} else {
						// Status 0 turns the overlay into a retry icon, and a tap on the cell
						// starts a new upload.
						fileInfo.status = 0;
						View itemView = gridViewAdapter.getItem(currIndex).findViewById(2002);
						itemView.setBackgroundResource(R.drawable.icon_si_upload_retry);
						itemView.setTag(fileInfo);
						
						if(fileInfo.type.equals(ULFile.TYPE_MP4)){
							caller.showToastShort("视频上传失败");
						}else{
							caller.showToastShort("图片上传失败");
						}
					}

					// The delete button (view id 2003) appears only after the first upload result,
					// success or failure, and its tag holds the entry it removes.
					View delView = gridViewAdapter.getItem(currIndex).findViewById(2003);
					delView.setVisibility(View.VISIBLE);
					delView.setTag(fileInfo);
					delView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(isQuickClick()){
								if (cn.mellerex.wepi.mclient.constant.Config.DEBUG) {
									WepiToastUtil.showShort(caller, "亲，您点得太快了哦");
								}
								return;
								
							} else {
								lastClickTime = System.currentTimeMillis();
								
								FileInfo fileInfo = (FileInfo) v.getTag();
								// The entry is looked up again at click time because earlier
								// deletions shift the indexes; removing it from selectPath lets
								// the same source be picked again.
								int delIndex = fileInfoList.indexOf(fileInfo);
								if (delIndex != -1) {
									fileInfoList.remove(delIndex);
									gridViewAdapter.removeBitmap(delIndex);
									removeSelectPaht(fileInfo.srcPath);
								}
							}
						}
					});
				}
			}
		});
		// Marks the file as in flight; the request callback later replaces this with 2 or 0.
		fileInfo.status = 1;
	}

	//上传视频缩略图
	private void uploadVideoPic(String filePath, final OnVideoPicUploadListener onVideoPicUploadListener){
		
		String fileUrlValue = filePath; 
		
		String to = "2001";

		String sessionId = caller.getSp().getString(SPConfig.LOG_SESSION_ID,"");
		String from = "S" + to;

		File file = new File(fileUrlValue);
		// Same request as uploadFile, but with the "p" category and the thumbnail file; on failure
		// only a toast is shown and the listener is not called.
		UploadInfo uploadInfo = new UploadInfo(from, to, sessionId, "p", fileUrlValue, String.valueOf((int) FileUtils.getFileSize(file, 0)), null);
		final Request req = new Request();
		req.setServiceCode(410001);
		req.putParam(uploadInfo);

		caller.asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public Object doInBackground(Object... params) {
				return caller.requestMessage(req);
			}

			@Override
			public void onPostExecute(Object result) {
				if (caller == null) {
					return;
				}
				Response resp = (Response) result;
				if (resp != null && cn.mellerex.wepi.mclient.constant.Config.WEPI_HTTP_STATUS == resp.getResultCode()) {		
					FileUploadFileRespModel upMode = (FileUploadFileRespModel) resp.getResult();
					String picToken =  upMode.getToken();
					//提供上传的图片 token
					onVideoPicUploadListener.onUploadOK(picToken);
				}else{
					caller.showToastShort("视频缩略图上传失败");
				}
			}
		});
	}
	
	//上传视频缩略图 成功返回token
	interface OnVideoPicUploadListener{
		//返回成功上传后的图片token 给上一个视频
		void onUploadOK(String token); 
	}
	
	
	public void destroy() {
		// The menu is dismissed only if it is showing; clearing caller makes pending runnables and
		// upload callbacks return early.
		if (esPhotoPickerMenu != null && esPhotoPickerMenu.isShowing()) {
			esPhotoPickerMenu.dismiss();
			esPhotoPickerMenu = null;
		}
		caller = null;
	}

	/**
	 * Carries the path and media type from onCaptureResult to treatPic on the handler's thread.
	 */
	class UpdateRunnable implements Runnable {

		private String path;
		private ESPhotoPickerMenu.MediaType imageType;

		public UpdateRunnable(String path, ESPhotoPickerMenu.MediaType imageType) {
			this.path = path;
			this.imageType = imageType;
		}

		@Override
		public void run() {
			if (caller == null) {
				return;
			}
			treatPic(path, imageType);
		}
	}

	/**
	 * Parsed settings, defaulting to the picture-only picker with autoRun off; maxSize is parsed
	 * but not read anywhere.
	 */
	class Config {
		int maxSize = 0;
		String pickerType = "";
		boolean autoRun = false;
	}

}
