/*
 * Shows the storage roots from PathSubDirectory.descRootPath(), each with a label, and opens
 * CFileExplorerActivity for the root the user taps. With a single root it skips its own list and
 * opens the explorer straight away. It owns the static selFile list that the explorer and its
 * adapter read and change. A confirmed selection, and with one root any result at all, is passed
 * on to this screen's own caller, and then this screen closes.
 */
package cn.mellerex.wepi.mclient.controller.common.view.file;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.PathSubDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 
 * 文件 root 分类 
 */
public class CFileExplorerMenuActivity extends BaseActivity{

	/**
	 * Has to equal the literal 1 that CFileExplorerMenuAdapter uses when it starts the explorer,
	 * or onActivityResult ignores rows opened from the list.
	 */
	private final int REQ_CODE = 1;//请求返回码
	
	//已选文件列表
	public static List<File> selFile = new ArrayList<File>();
	
	private ListView rootsMenu;//展示 父目录
	private List<CFileExplorerMenuBean> dataSource;//存放root
	private CFileExplorerMenuAdapter menuAdapter;
	
	//文件最大size
	public int fileMaxSize;
	//文件最大count
	public int fileMaxCount;
	//文件选择默认fileMaxSize
	private final int FILE_MAX_SIZE = 5*1024;//KB
	//文件选择默认fileMaxCount
	private final int FILE_MAX_COUNT = 5;
	
	@Override
	public void initView() {
		setContentView(R.layout.common_file_menu);
		// rootsMenu must be found before initData, which may attach the adapter to it.
		initUI();
		initTitle();
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		fileMaxSize = getIntent().getIntExtra("CFILE_MAX_SIZE", FILE_MAX_SIZE);
		fileMaxCount = getIntent().getIntExtra("CFILE_MAX_COUNT", FILE_MAX_COUNT);
		//适配器
		menuAdapter = new CFileExplorerMenuAdapter(this, fileMaxCount, fileMaxSize);
		dataSource = new ArrayList<CFileExplorerMenuBean>();
		String roots[] = PathSubDirectory.descRootPath();

		for (int i = 0; i < roots.length; i++) {
			CFileExplorerMenuBean bean = new CFileExplorerMenuBean(roots[i], menuInfo(roots[i]));
			dataSource.add(bean);
		}
		
		//如果dataSource==1直接进入
		if(dataSource.size() > 1){
			menuAdapter.setDataSource(dataSource);
			rootsMenu.setAdapter(menuAdapter);
			menuAdapter.notifyDataSetChanged();
		}else{
			// Covers the one-root case: the list is never shown, and the explorer opens directly
			// on that root with the same limits.
			Intent i = new Intent(CFileExplorerMenuActivity.this, CFileExplorerActivity.class);
			i.putExtra("root", dataSource.get(0).getMenuName());
			i.putExtra("CFILE_MAX_SIZE", fileMaxSize);
			i.putExtra("CFILE_MAX_COUNT", fileMaxCount);
			startActivityForResult(i, REQ_CODE);
		}
	}
	
	/**
	 * 父目录下描述信息 
	 * <li>是内置存储or外置sd卡
	 * @param root 父目录
	 * @return 
	 */
	private String menuInfo(String root) {
		String menuInfo = "";
		String wPath = Environment.getExternalStorageDirectory().toString();
		// A root equal to Environment.getExternalStorageDirectory() gets the first label, and
		// every other root gets the second.
		if(wPath.equals(root)){
			menuInfo = "外置sd卡";
		}else{
			menuInfo = "内置存储";
		}
		return menuInfo;
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		rootsMenu = (ListView) findViewById(R.id.common_file_menu);
	}
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		setActionBarTitle("文件目录");
	}
	
	//手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * @return selFile
	 *            the selFile to get
	 */

	public static List<File> getSelFile() {
		// Recreates the list lazily after the confirm button has set it to null, so callers always
		// get a non-null list.
		if (selFile == null)
			selFile = new ArrayList<File>();
		return selFile;
	}
	/**
	 * @param selFile
	 *            要设置的 selFile
	 */
	public static void setSelFile(List<File> selFile) {
		if (CFileExplorerMenuActivity.selFile == null)
			CFileExplorerMenuActivity.selFile = new ArrayList<File>();
		// The argument replaces the field as given, so a null passed in is stored as null until
		// getSelFile is next called.
		CFileExplorerMenuActivity.selFile = selFile;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads as (matching code and RESULT_OK) or a single root. With one root, even a cancel
		// finishes this screen, since it has no list to return to.
		if(requestCode == REQ_CODE && resultCode == RESULT_OK
				||dataSource.size() == 1){
			setResult(resultCode, data);
			finish();
		}
	}
}
