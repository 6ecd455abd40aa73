/*
 * Provides a search screen over the locally stored together records. Each resume reloads the full
 * list from the DAO into localList in a background task. Every edit of the search field posts a
 * message to mHander 300 ms later and cancels any pending one, so a search only starts once typing
 * pauses. The handler clears the list for an empty keyword. Otherwise SearchTask scans localList
 * off the main thread, records where each record matched, sorts the hits newest first and hands
 * them to mAdapter. The button enters the keyword "我", and tapping a hit opens its detail screen.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.ab.AbSearchViewActivtiy;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TogetherDao;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TogetherSearchActivity extends AbSearchViewActivtiy implements AdapterView.OnItemClickListener,View.OnClickListener{

	private TogetherSearchAdapter mAdapter;
	private ListView mListView;
	/**
	 * Cleared while the handler processes a search message and set again right after, so a message
	 * seen while it is false is dropped.
	 */
	private boolean mFlag = true;
	private TextWatcher mWatcher;
	private Handler mHander;
	/**
	 * Filled by loadData and null until the first load finishes; SearchTask reads it from its
	 * background thread.
	 */
	List<DoTogetherResultModel> localList;
	private Button button;
	
	@Override
	public void initView(){
		super.initView();
		setContentView(R.layout.together_search);
		mListView = (ListView)findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setSelector(R.drawable.bg_list_item_selector);
		mAdapter = new TogetherSearchAdapter(this);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		// Registering the adapter as recycler listener lets rows be unbound when they scroll into
		// the scrap heap.
		mListView.setRecyclerListener(mAdapter);
		
		button = (Button)findViewById(R.id.button);
		button.setOnClickListener(this);
		button.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.seven_gray));
		button.setBackgroundResource(R.drawable.shape_6);
		
		// While pressed the button shows white text on shape_7, and on release it returns to gray
		// on shape_6; returning false leaves the event to the button, so onClick still fires.
		button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	                // 按住事件发生后执行代码的区域
	                case MotionEvent.ACTION_DOWN:
	                	button.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
	        		    button.setBackgroundResource(R.drawable.shape_7);
	                    break;
	                // 移动事件发生后执行代码的区域
	                case MotionEvent.ACTION_MOVE:
	                    break;
	                // 松开事件发生后执行代码的区域
	                case MotionEvent.ACTION_UP:
	                	button.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.seven_gray));
	        		    button.setBackgroundResource(R.drawable.shape_6);
	                    break;
	                default:
	                    break;
	            }
				return false;
			}
		});
		
		
		mHander = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only code 1 starts a search; mWatcher posts it with the field text as obj.
				if(msg.what == 1){
					String keyWord = (String)msg.obj;
					if(mFlag){
						mFlag = false;
						// An empty keyword shows no results rather than the full list.
						if(keyWord.equals("")){
							mAdapter.changeDataSource(null);
						}else{
							doFilter(keyWord);
						}
						mFlag = true;
					}
				}
				super.handleMessage(msg);
			}
			
		};
		
		mWatcher = new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 判断‘删除文本’按钮是否显示
				if ("".equals(s.toString())) {
					showClearBtn(View.GONE);
				} else {
					showClearBtn(View.VISIBLE);
				}
				// Removing the pending message before posting the new one debounces typing: keying
				// "a" then "b" quickly yields a single search for "ab", 300 ms after the last key.
				mHander.removeMessages(1);
				Message msg = mHander.obtainMessage();
				msg.what = 1;
				msg.obj = s.toString();
				mHander.sendMessageDelayed(msg, 300);
			}
		};
		searchEt.addTextChangedListener(mWatcher);
		
		UmengEventConfig.collectUmengClickEvent(this,
	            "F_030_040");
		
	}
	
	/**
	 * Orders by createTime descending, parsing the stored strings as longs; with times 5 and 9 the
	 * record at 9 comes first. A null time counts as 0, so it sorts after positive times. A
	 * non-numeric time makes Long.valueOf throw.
	 */
	private static Comparator<DoTogetherResultModel> comparator = new Comparator<DoTogetherResultModel>() {
		@Override
		public int compare(DoTogetherResultModel thisObj, DoTogetherResultModel anotherObj) {
			long thisTime = 0;
			long anotherTime = 0;
			if(thisObj.getCreateTime()!=null){
				thisTime= Long.valueOf(thisObj.getCreateTime());
			}
			if(anotherObj.getCreateTime()!=null){
				anotherTime= Long.valueOf(anotherObj.getCreateTime());
			}
			return thisTime<anotherTime?1:(thisTime==anotherTime?0:-1);
		}
    };

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the local records on every resume; until this finishes, localList stays null and a
		// search returns nothing.
		loadData();
		MobclickAgent.onPageStart("F_030_040");
		MobclickAgent.onResume(this);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("F_030_040");
		MobclickAgent.onPause(this);
    }

	/**
     * 加载本地数据
     */
    private void loadData() {
		// The query runs off the main thread, and localList is only replaced on the main thread; a
		// null result keeps the previous list.
		AsyncTask<Void, Void, List<?>> task = new AsyncTask<Void, Void, List<?>>() {
			@Override
			protected List<?> doInBackground(Void... params) {
				TogetherDao dao = (TogetherDao) DaoFactory.getInstance().getDao(TogetherDao.class);
				List<DoTogetherResultModel> mData = dao.queryList();
				return mData;
			}

			@Override
			protected void onPostExecute(List<?> result) {
				if(result != null){
					localList = (List<DoTogetherResultModel>) result;
				}
			}
		};
		task.execute();
	}
	/**
     * 本地过滤器
     * @param s
     */
	public void doFilter(String s) {
		new SearchTask().execute(s);
	}

	/**
	 * 匹配搜索内容
	 * 
	 * 
	 */
	class SearchTask extends AsyncTask<String, Void ,  List<?>> {

		@Override
		protected List<?> doInBackground(String... params) {
			List<DoTogetherResultModel> mData = new ArrayList<DoTogetherResultModel>();
			//遍历本地数据
			if(localList != null){
				for(int i=0; i<localList.size(); i++){
					DoTogetherResultModel modle = localList.get(i);
					int index ;
					//若搜索"我"词语，显示全部“我”搜索结果
					if(params[0].equals("我")){
						SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
						String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
						index = modle.getTitle().indexOf(userId);
						if (index > -1 ){
							//标题中有包含我的userId
							modle.setMatcheType(0);
							mData.add(modle);
						}else{
							index = modle.getSubmitUser().getName().indexOf(userId);
							//发起人名字中有包含我的userId
							if (index > -1){
								modle.setMatcheType(2);
								mData.add(modle);
							}else{
								index = modle.getSubmitUser().getId().indexOf(userId);
								//发起人ID中有包含我的userId
								if (index > -1){
									modle.setMatcheType(1);
									mData.add(modle);
								}
							}
						}
						modle.setMatcheStart(index);
						modle.setMatcheEnd(params[0].length()+index);
						// A user-id hit skips the keyword pass, so the record is not added twice.
						if (index > -1){
							continue;
						}
					}
					//若搜索关键词数据
					index = modle.getTitle().indexOf(params[0]);
					if (index > -1 ){
						modle.setMatcheType(0);
						mData.add(modle);
					}else{
						index = modle.getSubmitUser().getName().indexOf(params[0]);
						//发起人名字中有包含搜索数据
						if (index > -1){
							modle.setMatcheType(2);
							mData.add(modle);
						}else{
							index = modle.getSubmitUser().getId().indexOf(params[0]);
							//发起人ID中有包含搜索数据
							if (index > -1){
								modle.setMatcheType(1);
								mData.add(modle);
							}
						}
					}
					// Start and end are written even when nothing matched. For keyword "ab" they
					// become -1 and 1, but such records are not in mData.
					modle.setMatcheStart(index);
					modle.setMatcheEnd(params[0].length()+index);
				}
			}
			Collections.sort(mData, comparator);
			return mData;
		}
		
		@Override
		protected void onPostExecute(List<?> result) {
			super.onPostExecute(result);
			// Runs on the main thread and replaces the list contents with the sorted hits.
			mAdapter.changeDataSource(result);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Any exception while opening the detail screen is printed and the tap has no effect.
		try {
			/** 跳转至详情 **/
			DoTogetherResultModel modle = (DoTogetherResultModel) mAdapter.getItem(position);
			Intent intent = new Intent(TogetherSearchActivity.this, DotogetherDetailActivity.class);
			// The record object from the list is passed under "dotogetherBean", which the putExtra
			// overloads accept only for Serializable or Parcelable values.
			intent.putExtra("dotogetherBean", modle);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View v) {
		// Setting the text fires mWatcher, so this starts the debounced search; the cursor is
		// placed after the character.
		searchEt.setText("我");
		searchEt.setSelection("我".length());
	}

}
