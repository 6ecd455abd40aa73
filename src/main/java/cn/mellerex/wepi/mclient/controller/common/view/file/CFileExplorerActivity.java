/*
 * Lets the user browse down from one root directory and pick files, then hands the picks back to
 * the caller. onCreate reads the limits, builds the list and adapter, and only then lists the
 * root, because showData needs both the adapter and the path label. Tapping a directory lists it,
 * and tapping a file toggles its selection in the static list kept by CFileExplorerMenuActivity.
 * The confirm button returns that list as the "CFILES" extra and clears it. Back moves up one
 * level, or ends with RESULT_CANCELED once at the root.
 */
package cn.mellerex.wepi.mclient.controller.common.view.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.utils.MyLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.List;

/**
 * 目录浏览 
 */
public class CFileExplorerActivity extends BaseActivity {
	/**
	 * Default used when the "CFILE_MAX_SIZE" extra is missing or 0; the adapter's toast labels
	 * this value as KB.
	 */
	private static final int FILE_MAX_SIZE = 5*1024;//KB
	private static final int FILE_MAX_COUNT = 5;
	private ListView listView;
	private CFileExplorerAdapter adapter;//提供数据给ListView
	private TextView tvPath;//显示路径
	private String rootPath;//根目录
	private int fileMaxSize;
	private int fileMaxCount;

	/**
	 * Last tapped entry, which is either a file or a directory; goback works out the parent level
	 * from it.
	 */
	private File curFile = null;//当前所在文件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_file_explorer);
		// Must run before initViews, which builds the adapter from these limits.
		initParam();
		initViews();
		inititTitle();
		// Runs last, because showData writes into the adapter and tvPath that initViews creates.
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		rootPath = getIntent().getStringExtra("root");
		showData(rootPath);
	}
	
	/**
	 * 初始化参数
	 */
	private void initParam() {
		fileMaxSize = getIntent().getIntExtra("CFILE_MAX_SIZE", FILE_MAX_SIZE);
		fileMaxCount = getIntent().getIntExtra("CFILE_MAX_COUNT", FILE_MAX_COUNT);
	}

	/**
	 * 转到子目录，显示目录下的子目录和文件
	 * @param pathChild 
	 */
	private void showData(String pathChild) {
		// The text set on tvPath here is later compared with rootPath by goback, so it must stay
		// the unmodified path.
		String path = pathChild;
		File file = new File(path);
		// listFiles returns null for a path that is not a readable directory; setData turns that
		// null into an empty list.
		File[] files = file.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return !filename.startsWith(".");//过滤掉以"."开头的隐藏目录和文件
			}
		});
		adapter.setData(files);
		tvPath.setText(path);
	}

	/**
	 * 初始化标题
	 */
	private void inititTitle() {
		setActionBarTitle("文件选择");
		//目前选择个数
	    int number = CFileExplorerMenuActivity.getSelFile().size();
		// The button label is formatted with the current selection count, so this method is called
		// again after each tap to refresh it.
		setRightBtn(String.format(getString(R.string.common_confirm_btn), number), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<File> files = CFileExplorerMenuActivity.getSelFile();
				//把选择文件列表返回
				Intent intent = new Intent();
				intent.putExtra("CFILES", (Serializable)files);
				setResult(RESULT_OK, intent);
				// Clearing the shared field lets getSelFile start a fresh list for the next
				// session; the list already put in the Intent is left intact.
				CFileExplorerMenuActivity.selFile = null;
				finish();
			    
			}
		}, true);
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				goback();
			}
		});
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		listView = (ListView)findViewById(R.id.common_file_explorer_listview);
		tvPath = (TextView)findViewById(R.id.common_file_explorer_path);
		
		// An explicit 0 passed for either limit also falls back to the default.
		adapter = new CFileExplorerAdapter(this, fileMaxSize == 0?FILE_MAX_SIZE:fileMaxSize, fileMaxCount == 0?FILE_MAX_COUNT:fileMaxCount);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ListView listView = (ListView)adapterView;
				File file = (File)listView.getItemAtPosition(position);

				// Recorded for both files and directories, so goback has a starting point either
				// way.
				curFile = file;
				if(file.isFile()){
					adapter.check(view, file);//选中或取消选中
				}else{
					showData(file.getPath());
				}
				inititTitle();
			}
		});
	}

	/**
	 * 回退功能
	 */
	private void goback(){
		String currPath = tvPath.getText().toString().trim();
		if (currPath.equals(rootPath)) {
			MyLog.debug(getClass(), "已经是最上级了。。。");
			// When the menu screen had only one root, its onActivityResult finishes it as well on
			// this result.
			setResult(RESULT_CANCELED, new Intent(CFileExplorerActivity.this, CFileExplorerMenuActivity.class));
		    finish();
		} else {

			// Example: with root "/r", tapping "/r/a/f.txt" inside "/r/a" gives a parent of
			// "/r/a", which equals currPath. curFile then becomes "/r/a", and the list moves to
			// "/r". After tapping directory "/r/a", the parent "/r" already differs from currPath
			// and is shown directly.
			String path = curFile.getParent();
			
			//判断返回目录与当前目录相等，则说明curFile是子目录
			if(path.equals(currPath)){
				//上次打开的是文件夹  
				path = curFile.getParent();
				//获取到回退文件夹
				curFile = new File(path);
				path = curFile.getParent();
			}

			showData(path);
			// Keeps curFile one level above the listed directory, so the next back press climbs
			// again.
			curFile = curFile.getParentFile();
		}
	}
	
	//手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so it never finishes the screen directly.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goback();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	public void initView() {}
}
