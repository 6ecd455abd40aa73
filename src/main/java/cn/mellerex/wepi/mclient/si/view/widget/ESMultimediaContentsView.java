/*
 * Lists the device's images (and optionally videos) grouped into folders and lets the user open
 * one folder in the picker. initView reads the limits from the launching intent, shows a progress
 * dialog and starts LoadMultimediaData, which queries MediaStore off the main thread, groups the
 * rows with PathSubDirectory.getMultimedialMenu and posts the result to mHandler. The handler
 * either shows the empty layout or binds FListViewAdapter, whose click callback starts
 * ESPhotoAlbumPicker for result. The static folder list and selection list are shared with other
 * screens through the static accessors, and are cleared when the user backs out.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.FListViewAdapter;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.PathSubDirectory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ESMultimediaContentsView extends BaseActivity {

	/**
	 * Static, so a value read from one launch's intent carries over to later instances; the
	 * default is 20 × 1024 × 1024 = 20,971,520 bytes.
	 */
	public static long meltimediaSize = 20 * 1024 * 1024;// 多媒体附件总容量大小20M
	private final int LOAD_MENU_MULTIMEDIA = 104;
	private ListView listLV;
	private FListViewAdapter listAdapter;
	/**
	 * Static so other screens can read it through getMaps and patch thumbnails through changMaps
	 * while this activity exists.
	 */
	private static List<Map<String, List<ImageBean>>> maps;//数据集
	/**
	 * Passed unchanged to the picker together with maxSize, so it can count against the limit.
	 */
	private int currentSize = 0;//已上传的附件数量
	private int maxSize = 5;
	private boolean ifShowVideo = true;//是否展示视频
	private LinearLayout notDateLLyt;
	private static ArrayList<ImageBean> selectChildsPath;//多选集合

	/**
	 * Created while the activity is constructed, so it runs on the main thread and may touch
	 * views; it receives the grouped folders from LoadMultimediaData.onPostExecute.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case LOAD_MENU_MULTIMEDIA:
					maps = (List<Map<String, List<ImageBean>>>) msg.obj;
					// A null result means no media rows were found; the empty layout replaces the
					// list and no adapter is built.
					if(maps == null || maps.size() == 0){
						notDateLLyt.setVisibility(View.VISIBLE);
						listLV.setVisibility(View.GONE);
						SimpleProgressDialog.dismiss();
						break;
					}else{
						notDateLLyt.setVisibility(View.GONE);
						listLV.setVisibility(View.VISIBLE);
					}
					listAdapter  = new FListViewAdapter(ESMultimediaContentsView.this,new FListViewAdapter.MultimedMenuOnClick() {
						@Override
						public void onclickMultimeMenu(Map<String, List<ImageBean>> map,int menuLevel) {
							List<ImageBean> dataList = null;
							String title = null;
							// Only the last entry survives the loop, so each menu map is expected
							// to hold one folder title mapped to its items.
							for (String key : map.keySet()){
								dataList = map.get(key);
								title = key;
							}
							if(dataList.size() > 0){
								if(dataList.size() > 0){
									Intent i = new Intent(ESMultimediaContentsView.this, ESPhotoAlbumPicker.class);
									i.putExtra("multimeMenudalist", (Serializable) dataList);
									i.putExtra("currentSize",currentSize);
									i.putExtra("maxSize",maxSize);
									i.putExtra("title",title);
									i.putExtra("menuLevel",menuLevel);
									// Request code 2 is the only one onActivityResult handles.
									startActivityForResult(i,2);
								}
							}
						}
					});
					listAdapter.setmDataSource(maps);
					listLV.setAdapter(listAdapter);
					SimpleProgressDialog.dismiss();
					break;
			}
		}
	};

	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.LATITUDE,//纬度
			MediaStore.Images.Media.LONGITUDE,//经度
			MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,//文件路径
			MediaStore.Images.Media.SIZE,//文件大小
			MediaStore.Video.Thumbnails._ID,//缩略图id
			MediaStore.Video.Thumbnails.DATA//缩略图路径
	};

	private static final String[] STORE_VIDEO = { MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media._ID,//视频的id
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.Thumbnails._ID,//缩略图id
			MediaStore.Video.Thumbnails.DATA//缩略图路径
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The dialog stays up until mHandler dismisses it on either the empty or the filled path.
		SimpleProgressDialog.show(ESMultimediaContentsView.this);
		Intent intent = getIntent();
		currentSize = intent.getIntExtra("currentSize", 0);
		// Missing or zero falls back to 5; for example, an extra of 9 gives 9 and an extra of 0
		// gives 5.
		maxSize = intent.getIntExtra("maxSize", 5)!=0?intent.getIntExtra("maxSize", 5):5;
		// Non-zero means true, so a launch without this extra lists images only, overriding the
		// field's default.
		ifShowVideo = intent.getIntExtra("ifShowVideo",0)!=0?true:false;
		// A zero or missing extra keeps the current static value.
		meltimediaSize = intent.getLongExtra("meltimediaSize",meltimediaSize) != 0?intent.getLongExtra("meltimediaSize",meltimediaSize):meltimediaSize;
		LoadMultimediaData task = new LoadMultimediaData(ESMultimediaContentsView.this);
		task.execute(ifShowVideo);
	}

	/**
	 * Inner class so the task can reach mHandler, LOAD_MENU_MULTIMEDIA and the projection arrays.
	 */
	public class LoadMultimediaData extends AsyncTask<Boolean,Integer,List<Map<String, List<ImageBean>>>> {

		private Context mContext;
		private List<ImageBean> mulList;

		public LoadMultimediaData(Context context) {
			this.mContext = context;
		}
		@Override
		protected List<Map<String, List<ImageBean>>> doInBackground(Boolean... params) {
			mulList = new ArrayList<ImageBean>();
			List<Map<String, List<ImageBean>>> maps = null;
			// Images are queried first, so within mulList every image precedes every video.
			if(params[0]){
				getImagePath();
				getVideoPath();
			}else{
				getImagePath();
			}
			for(int i =0; i<mulList.size();i++){
				System.out.println("====================="+mulList.get(i).getPath());
			}
			// With no rows, null is returned, which sends the handler down its empty-layout path.
			if(mulList.size() > 0){
				maps = PathSubDirectory.getMultimedialMenu(mulList);
			}
			return maps;
		}

		@Override
		protected void onPostExecute(List<Map<String, List<ImageBean>>> maps) {
			// Hands the result to mHandler as a LOAD_MENU_MULTIMEDIA message; all view binding
			// happens in the handler.
			Message mag = new Message();
			mag.what = LOAD_MENU_MULTIMEDIA;
			mag.obj = maps;
			mHandler.sendMessage(mag);
		}

		/**
		 * 获取视频的有关信息
		 *
		 * @return
		 */
		private boolean getVideoPath() {
			Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEO, null, null, null);
			// A null cursor or zero rows adds nothing; the cursor is still closed below in both
			// cases.
			if (cursor != null && cursor.moveToFirst()) {
				int pathId = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				int videoId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
				int size = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
				int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				do {
					// Each row is read in its own try block, so a failing row is skipped and the
					// rest are still collected.
					try {
						String path = cursor.getString(pathId);
						String thumPath = cursor.getString(index);
						ImageBean bean = new ImageBean(cursor.getLong(videoId),path, false,"video",cursor.getLong(size),thumPath);
						mulList.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			return true;
		}

		/**
		 * 获取图片的有关信息
		 *
		 * @return
		 */
		private boolean getImagePath() {
			Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int pathId = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int imageId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
				int thumPath = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
				do {
					try {
						String path = cursor.getString(pathId);
						ImageBean bean = new ImageBean(cursor.getLong(imageId),path, false,"image",cursor.getLong(size),cursor.getString(thumPath));
						mulList.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			return true;
		}

	}


	/**
	 * 文件夹选中跳转的回调监听
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled picker, leaves this screen open.
		switch (requestCode) {
			case 2:// 选择完图片回调处理
				if (resultCode == RESULT_OK) {
					// Forwards the picker's result intent unchanged to this activity's caller.
					setResult(resultCode,data);
					finish();
				}
				break;
		}
	}

	/**
	 * actionBar
	 */
	private void setTitle() {
		setActionBarTitle("图像");
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener(){
			@Override
			public void onBack(MenuItem item) {
				hideSoftkeyboard();
				// Clears the shared static state so the next opening does not see this run's
				// folders or selections.
				maps = null;
				listAdapter = null;
				PathSubDirectory.maps = null;
				selectChildsPath = null;
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		// The layout must be set before the views are looked up; initData comes last because its
		// task's handler uses listLV and notDateLLyt.
		setContentView(R.layout.multimedia_contents_view);
		setTitle();
		listLV = (ListView) findViewById(R.id.menu_context_list);
		notDateLLyt = (LinearLayout) findViewById(R.id.not_data_llay);
		initData();
	}


	//********************增加多选路径--增加（移除）已选图片元素************************************//
	 public static void addSelChildPath(ImageBean ibean){
	 	// Creates the list lazily on first add; duplicates are kept.
	 	if(selectChildsPath == null){
	 		selectChildsPath = new ArrayList<ImageBean>();
	 		selectChildsPath.add(ibean);
	 	}else{
	 		selectChildsPath.add(ibean);
	 	}
	 }
	//移除已选图片元素
	 public static void removeSelChildPath(ImageBean ibean){
	 	if(selectChildsPath != null){
	 		// Removes the first equal element; does nothing when nothing was ever added.
	 		selectChildsPath.remove(ibean);
	 	}
	 }

	//select 选择
	public static ArrayList<ImageBean> getSelectChildsPath() {
		return selectChildsPath;
	}

	public static void setSelectChildsPath(
			ArrayList<ImageBean> selectChildsPath) {
		ESMultimediaContentsView.selectChildsPath = selectChildsPath;
	}


	/**
	 * 获取全局图集
	 * @return
     */
	public static List<Map<String, List<ImageBean>>> getMaps() {
		return maps;
	}

	/**
	 * 改变图集中的数据结构
	 * @param listMapIndex
	 * @param listIndex
     */
	public static void changMaps(int listMapIndex,int listIndex,String path){
		// Sets the thumbnail path of item listIndex in every list of folder listMapIndex; a null
		// maps or an out-of-range index throws.
		Map<String , List<ImageBean>> map = maps.get(listMapIndex);
		for(String key : map.keySet()){
			List<ImageBean> dataList = map.get(key);
			dataList.get(listIndex).setThumPath(path);
		}
	}
}
