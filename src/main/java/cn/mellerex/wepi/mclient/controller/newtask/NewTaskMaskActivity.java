/*
 * Shows one of two guide overlays chosen by the intent's "type" extra, records that the guide was
 * shown by writing "N" under the same key in WePiPrefsDao, and closes when bt_i_know is tapped.
 * initUI runs from both onCreate and onResume, so on each resume the layout is set again, the flag
 * rewritten and the views re-injected.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.WePiPrefsDao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NewTaskMaskActivity extends Activity {
	
	private static final String TAG = NewTaskMaskActivity.class.getSimpleName(); 

	/**
	 * This field is static, so it holds the latest launch's value across instances. Callers must
	 * supply a "type" extra, since initUI calls equalsIgnoreCase on this value.
	 */
	private static String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		type = getIntent().getStringExtra("type"); // 要显示的引导界面类型
		
		initUI();
		
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		
		WePiPrefsDao weiPiPrefsDao = DatabaseManager.getInstance().getDaoSession().getWePiPrefsDao();
		
		if(type.equalsIgnoreCase("NEW_TASK_MASK_CATEGORY")){ //显示分类标签界面
			setContentView(R.layout.activity_new_task_mask_category);
			
			weiPiPrefsDao.setStringValue("NEW_TASK_MASK_CATEGORY", "", "N");
			
		}else if(type.equalsIgnoreCase("NEW_TASK_MASK_LIST")){ //显示列表界面
			setContentView(R.layout.activity_new_task_mask_list);
			
			weiPiPrefsDao.setStringValue("NEW_TASK_MASK_LIST", "", "N");
			
		}else{
			setContentView(R.layout.activity_new_task_mask_category);
			this.finish();
		}
		
		// Injection follows setContentView so that the @OnClick binding finds bt_i_know in the
		// layout just set.
		ViewUtils.inject(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		initUI();
		
	}
	
	@OnClick({R.id.bt_i_know})
	public void clickMethod(View view){
		switch (view.getId()) {
		case R.id.bt_i_know:
			finish();
			break;

		default:
			break;
		}
	}
}
