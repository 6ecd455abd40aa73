/*
 * Popup menu at the bottom of an activity offering a photo, a video recorded through ESCamera, or
 * an album pick, with buttons hidden by MediaPickerType or a file-choose mode. Each option starts
 * an activity for result under its own request code, and the static handleActivityResult turns
 * those results into calls on the capture listener. The listener, last path, current option,
 * picked list and folder watcher are static, so they outlive the menu and each new menu replaces
 * the previous listener. Taking a photo starts a FileObserver on the image folder that reacts to
 * finished writes.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.view.album.AlbumControlView;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.platform.service.CallingService;
import cn.mellerex.wepi.mclient.si.view.widget.video.ESCamera;
import cn.mellerex.wepi.mclient.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择控件.
 * 
 * @describe 该控件展示以下布局： 1. 拍照 2. 从相册选择 3. 取消
 * 
 */
@SuppressLint("InflateParams")
public class ESPhotoPickerMenu extends PopupWindow
{
	/**
	 * Request codes for startActivityForResult; FILE_CHOOSE is only stored in currentType and is
	 * never sent as a request.
	 */
	private static final int PIC_TAKE = 1;
	private static final int PIC_CHOOSE = 2;
	private static final int FILE_CHOOSE = 3;
	private static final int VIDEO_TAKE = 4;
	private static ESCaptureListener esCaptureListener; // 图片获取回调
	private static ESFileChooseListener fileChooseListener; // 文件获取回调
	private Activity context;
	private View mMenuView;
	/**
	 * Replaces the pick button's id in file mode so the click switch can tell that mode apart.
	 */
	private static final int chooseFileBtnId = 1193046; // 选择文件按钮的id
	public enum MediaType {
		IMAGE, VIDEO, AUDIO
	}
	public enum MediaPickerType {
		ALL, CAMERA, ALBUM, PIC, VIDEO,VIDEOALBUM,CAMERAALBUM,CAMERAVIDEO
	}
	private  MediaPickerType mediaPickerType;
	
	/**
	 * 默认camera/album面板(音频/视频控制地盘)
	 */
	private boolean controls = false;

	/**
	 * Leaves mediaPickerType null, which matches none of the checks in init, so all three buttons
	 * stay visible, and the album screen gets ifShowVideo 0.
	 */
	public ESPhotoPickerMenu(Activity context, ESCaptureListener esCaptureListener)
	{
		super(context);
		this.context = context;
		// Static, so the most recently constructed menu's listener receives every later result.
		ESPhotoPickerMenu.esCaptureListener = esCaptureListener;
		init(itemsOnClick);
	}
	
	/**
	 * 
	 * @param context 上下文
	 * @param esCaptureListener 回调接口
	 * @param mediaPickerType 显示面板选择(用于非All选项)
	 */
	public ESPhotoPickerMenu(Activity context, ESCaptureListener esCaptureListener, MediaPickerType mediaPickerType)
	{
		super(context);
		this.context = context;
		this.mediaPickerType = mediaPickerType;
		ESPhotoPickerMenu.esCaptureListener = esCaptureListener;
		init(itemsOnClick);
	}
	
	/**
	 * 
	 * @param context 上下文
	 * @param esCaptureListener 回调接口
	 * @param mediaPickerType 显示面板选择
	 * @param controls 控制面板,仅仅在camera/album面板下使用
	 */
	public ESPhotoPickerMenu(Activity context, ESCaptureListener esCaptureListener, MediaPickerType mediaPickerType,boolean controls)
	{
		super(context);
		this.context = context;
		this.controls = controls;
		this.mediaPickerType = mediaPickerType;
		ESPhotoPickerMenu.esCaptureListener = esCaptureListener;
		init(itemsOnClick);
	}
	
	private int paramFromType;
	private int paramFromFileSize;
	private int paramFromFileCount;
	
	/**
	 * Assigns its parameters before calling init, which reads paramFromType; itemsOnClick is
	 * already set because field initializers run before the constructor body.
	 */
	public ESPhotoPickerMenu(Activity context, ESFileChooseListener fileChooseListener, int paramFromType, int paramFromFileSize, int paramFromFileCount)
	{
		super(context);
		this.context = context;
		this.paramFromType = paramFromType;
		this.paramFromFileSize = paramFromFileSize;
		this.paramFromFileCount = paramFromFileCount;
		ESPhotoPickerMenu.fileChooseListener = fileChooseListener;
		init(itemsOnClick);
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The popup closes before any option is handled, so the cancel button, which has no
			// case, only dismisses.
			ESPhotoPickerMenu.this.dismiss();
			switch (v.getId())
			{
				// 拍照
				case R.id.btn_take_photo:
					currentType = PIC_TAKE;
					startCamera();
					break;
				// 录像
				case R.id.btn_take_video:
					// During a call recording is refused with a toast, and currentType keeps its
					// previous value.
					if (CallingService.isCalling) {
						WepiToastUtil.showShort(context, "在通话过程中暂时不能开启录像功能！");
						return;
					} 
					Intent videoIntent = new Intent(context, ESCamera.class);
					context.startActivityForResult(videoIntent, VIDEO_TAKE);
					break;
				// 选择文件
				case chooseFileBtnId:
					currentType = FILE_CHOOSE;
					break;
				// 从相册选择
				case R.id.btn_pick_photo:
					currentType = PIC_CHOOSE;
					// Restarts the count of finished writes the observer may report for this album
					// pick.
					listNumber = 0;
					
					multipleChoicePhotoAlbum();
					
					break;
			}

		}
	};
	
	public String getTimeImagePath()
	{
		return tempImagePath;
	}
	
	/**
	 * 设置显示类型
	 * @param mediaPickerType
	 */
	public void setMediaType(MediaPickerType mediaPickerType) {
		this.mediaPickerType = mediaPickerType;
	}

	/**
	 * Names the file by the current time in milliseconds, creates it and asks the camera app to
	 * write into it; the path goes into the static tempImagePath so the static
	 * handleActivityResult can report it.
	 */
	public void startCamera(){
		tempImagePath = Config.IMAGE_FLODER + System.currentTimeMillis() + ".jpg";
		File file = createFile(Config.IMAGE_FLODER, tempImagePath);
		if (file != null)
		{
			// 启动拍照
			Intent intentChoosePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentChoosePic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			context.startActivityForResult(intentChoosePic, PIC_TAKE);
			// One observer is shared; it is created only if none is watching, so repeated shots
			// reuse it until stopFileWatching clears it.
			if (fileObserver == null)
			{
				fileObserver = new SDCardFileObserver(Config.IMAGE_FLODER);
				fileObserver.startWatching(); // 开始监听
			}
		}
	}

	private static String tempImagePath;
    private static int currentType = PIC_TAKE;
    private static FileObserver fileObserver = null;
    /**
     * Items returned by the last album pick; the observer compares listNumber against its size.
     */
    static ArrayList<ImageBean> list;
    private static int listNumber = 0;
    /**
     * Sent to the album screen as "currentSize" and "maxSize"; both stay 0 unless the setters run
     * before the album option is tapped.
     */
    private int currentSize;
    private int maxSize;
    
    /**
     * 设置相册大小
     * @param maxSize
     */
    public void setMaxSize(int maxSize) {
    	this.maxSize = maxSize;
    }
    
    /**
     * 设置当前选中图片大小
     * @param currentSize
     */
    public void setCurrentSize(int currentSize) {
    	this.currentSize = currentSize;
    }

    @SuppressWarnings("deprecation")
	public void show(int parentId)
	{
		// 显示窗口(设置layout在PopupWindow中显示的位置)
		showAtLocation((View) context.findViewById(parentId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Visible buttons per type: PIC and CAMERAALBUM show photo and album, VIDEO only video, CAMERA
	 * only photo, ALBUM only album, VIDEOALBUM video and album, CAMERAVIDEO photo and video, ALL
	 * or null all three.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init(View.OnClickListener itemsOnClick)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.si_dialog_selectpic, null);
		// 获取按钮并添加事件
		Button btntakephoto = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		Button btnpickphoto = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		Button btntakevideo = (Button) mMenuView.findViewById(R.id.btn_take_video);
		
		// File mode relabels the album button for files and hides video; the type checks below can
		// still hide more.
		if(paramFromType == 3){
			// 文件选择模式
			btnpickphoto.setText("选择文件");
			btnpickphoto.setId(chooseFileBtnId);
			btntakevideo.setVisibility(View.GONE);
		}
		
		if(mediaPickerType == MediaPickerType.PIC){
			btntakevideo.setVisibility(View.GONE);
		}
		if(mediaPickerType == MediaPickerType.VIDEO){
			btntakephoto.setVisibility(View.GONE);
			btnpickphoto.setVisibility(View.GONE);
		}
		
		if(mediaPickerType == MediaPickerType.CAMERA){
			btntakevideo.setVisibility(View.GONE);
			btnpickphoto.setVisibility(View.GONE);
		}
		if(mediaPickerType == MediaPickerType.ALBUM){
			btntakevideo.setVisibility(View.GONE);
			btntakephoto.setVisibility(View.GONE);
		}
		
		if (mediaPickerType == MediaPickerType.VIDEOALBUM) {
			btntakephoto.setVisibility(View.GONE);
		}
		
		if (mediaPickerType == MediaPickerType.CAMERAALBUM) {
			btntakevideo.setVisibility(View.GONE);
		}
		
		if (mediaPickerType == MediaPickerType.CAMERAVIDEO) {
			btnpickphoto.setVisibility(View.GONE);
		}
		
		
		Button btncancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btncancel.setOnClickListener(itemsOnClick);
		// 设置按钮监听
		btnpickphoto.setOnClickListener(itemsOnClick);
		btntakephoto.setOnClickListener(itemsOnClick);
		btntakevideo.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{
			// A release above the top edge of pop_layout, in mMenuView's coordinates, closes the
			// menu; every touch is consumed either way.
			public boolean onTouch(View v, MotionEvent event)
			{
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Creates missing folders and an empty file; a failed creation is only logged and the File is
	 * returned anyway.
	 */
	private File createFile(String parentPath, String filepath)
	{
		File filedir = new File(parentPath);
		if (!filedir.exists())
		{
			filedir.mkdirs();
		}
		File file = new File(filepath);
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return file;
	}

	// 文件列表监听
	class SDCardFileObserver extends FileObserver
	{
		/**
		 * 可测试的所有事件 FileObserver.ALL_EVENTS; FileObserver.ATTRIB;
		 * FileObserver.ACCESS; FileObserver.CLOSE_NOWRITE; FileObserver.CLOSE_WRITE;
		 * FileObserver.CREATE; FileObserver.DELETE; FileObserver.DELETE_SELF;
		 * FileObserver.MODIFY; FileObserver.MOVED_FROM;
		 * FileObserver.MOVED_TO; FileObserver.MOVE_SELF; FileObserver.OPEN;
		 */

		public SDCardFileObserver(String path, int mask)
		{
			super(path, mask);
		}

		public SDCardFileObserver(String path)
		{
			super(path);
		}

		/**
		 * 手机拍完照后相应的操作
		 */
		@Override
		public void onEvent(int event, String path)
		{
			// Masking with ALL_EVENTS drops flag bits outside the event codes, so a flagged event
			// still matches its case.
			event &= FileObserver.ALL_EVENTS;// 只保留低12位的事件标志位, 去掉其他flags
			switch (event)
			{
				case FileObserver.OPEN:
					Log.i("ESPhotoPickerMenu", "FileObserver.OPEN");
					break;
				case FileObserver.CREATE:
					Log.i("ESPhotoPickerMenu", "FileObserver.CREATE");
					break;
				case FileObserver.ACCESS:
					break;
				case FileObserver.CLOSE_WRITE:
					// In album mode each finished write reports tempImagePath once, up to the
					// number of picked items; after a camera shot, or once that count is reached,
					// the first finished write stops the watcher.
					if (esCaptureListener != null && ESPhotoPickerMenu.currentType == PIC_CHOOSE && listNumber < list.size())
					{
						listNumber ++;
						esCaptureListener.onCaptureResult(1, tempImagePath, MediaType.IMAGE);
					}else{
						stopFileWatching();
					}
					break;
				case FileObserver.MOVED_FROM:
					break;
				case FileObserver.MOVED_TO:
					break;
				case FileObserver.DELETE:
					break;
				case FileObserver.CLOSE_NOWRITE:
					break;
				case FileObserver.MODIFY:
					break;
				case FileObserver.DELETE_SELF:
					break;
			}
		}
	}

	public static void moveChoosePhoto(String filePath, String tempPath)
	{
		ImageUtils.renamefile(filePath, tempPath);
	}

	/**
	 * Clearing the field lets the next startCamera create a fresh observer.
	 */
	public static void stopFileWatching()
	{
		if (fileObserver != null)
		{
			fileObserver.stopWatching();
			fileObserver = null;
		}
	}

	// 对外接口实现
	public interface ESCaptureListener
	{
		public void onCaptureResult(int capType, String path, MediaType mediaType);
	}

	// 访问文件接口实现
	public interface ESFileChooseListener
	{
		public void onFileChooseResult(int chooseType, List<File> fileList);
	}

	/**
	 * Results reach the listener only when the hosting activity forwards them here. On RESULT_OK
	 * an album pick reports every item of the "data" list, typed IMAGE when its type is exactly
	 * "image" and VIDEO otherwise, leaving tempImagePath at the last item; a video result reports
	 * the "videoPath" extra unless it is empty; a photo result reports the path chosen in
	 * startCamera.
	 */
	public static void handleActivityResult(Activity caller, int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				if (requestCode == PIC_CHOOSE)
				{
					list = (ArrayList < ImageBean >)data.getSerializableExtra("data");
					if(list != null && list.size()>0){
						for(int i = 0; i < list.size(); i++){
							tempImagePath = list.get(i).getPath();
							//上传选择的多媒体文件回调
							esCaptureListener.onCaptureResult(1, tempImagePath, (("image".equals(list.get(i).getType()))?MediaType.IMAGE:MediaType.VIDEO));
						}
					}
				} else
				{
					if (esCaptureListener != null)
					{
						if(requestCode == VIDEO_TAKE){
							// 录像结果
							String mOutFilePath = data.getStringExtra("videoPath");
							if (!TextUtils.isEmpty(mOutFilePath)) {
								tempImagePath = mOutFilePath;
								esCaptureListener.onCaptureResult(1, tempImagePath, MediaType.VIDEO);
							}
						}							
						
						if(requestCode == PIC_TAKE){	
							esCaptureListener.onCaptureResult(1, tempImagePath, MediaType.IMAGE);
						}
					}
				}
				break;
			default:
				// A cancelled or failed photo or album request stops the folder watcher; other
				// request codes leave it running.
				if (requestCode == ESPhotoPickerMenu.PIC_CHOOSE || requestCode == ESPhotoPickerMenu.PIC_TAKE){
					stopFileWatching();
				}
				
				break;
		}
	}
	
	/**
	 * Video items are offered only for ALL, VIDEOALBUM and ALBUM; any other type, or none, sends
	 * ifShowVideo 0.
	 */
	private void multipleChoicePhotoAlbum(){
		Intent i = new Intent(context,AlbumControlView.class);
		i.putExtra("currentSize", currentSize);
		i.putExtra("maxSize", maxSize);
		//根据传进来的参数进行控制音频/视频显示
		if((this.mediaPickerType == MediaPickerType.ALL) || (this.mediaPickerType == MediaPickerType.VIDEOALBUM) || (this.mediaPickerType == MediaPickerType.ALBUM)){
			i.putExtra("ifShowVideo", 1);
		}else{
			i.putExtra("ifShowVideo", 0);
		}
		context.startActivityForResult(i, PIC_CHOOSE);
	}
}
