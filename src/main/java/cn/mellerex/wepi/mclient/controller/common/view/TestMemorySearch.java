/*
 * A demo activity that configures the MemorySearchView from its layout with a hint, at most five
 * history entries, the storage key "usr_info", left-icon drawables for the default and focused
 * states, and a callback. Choosing a history item writes its value back into the view's search
 * field. The three text-change hooks do nothing, and tapping the search icon only prints a
 * timestamp.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.memorysearch.MemorySearchView;

public class TestMemorySearch extends Activity{  
    /** Called when the activity is first created. */  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.custom_memorysearch_test);  
	    // The cast requires the layout element with id test to be a MemorySearchView.
	    final MemorySearchView view = (MemorySearchView)findViewById(R.id.test);
	    view.setHint("根据姓名,性别，年龄搜索");
	    view.setShowNum(5);//最多显示五条历史搜索记录
	    view.setKey("usr_info");//设置key
	    view.setShowLeftRightIconValue(true, false);
	    view.setLeftIconDrawable(
	    getResources().getDrawable(R.drawable.icon_search_default), getResources().getDrawable(R.drawable.icon_search_focused));
	    // Only two of the callback's five methods do anything; the text-change hooks are empty.
	    view.setCallBack(new MemorySearchView.GetHistorySearchValueInf(){

			@Override
			public void getHistorySearchValue(String itemValue) {
				//获取搜索值，可以本地搜索，也可以服务器搜索，并把数据传入view内本地搜索apdaper填充
				view.setSearchActvValue(itemValue);
			}
			@Override
			public void beforeTextChangedSearch(CharSequence s, int start,
					int count, int after) {}
			@Override
			public void onTextChangedSearch(CharSequence s, int start,
					int before, int count) {}
			
			@Override
			public void afterTextChangedSearch(String inputValue,Editable s) {}
			
			@Override
			public void onClickSearch(String itemValue) {
				//单击搜索图标
				System.out.println("00=============="+System.currentTimeMillis());
			}
    	});
    }  
}
