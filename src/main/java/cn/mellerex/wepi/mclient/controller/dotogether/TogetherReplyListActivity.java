/*
 * Shows the signed-in user's stored reply notices in a plain ListView and opens the detail screen
 * for a tapped one. onCreate attaches the adapter before loadData, whose background query through
 * TogetherReplyDao fills the list on the UI thread. A tap deletes that one notice, and every
 * onPause deletes all of them for the user, so the stored notices last only until the screen is
 * left.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.dao.TogetherReplyDao;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.model.vo.TogetherReplyModel;

import java.util.ArrayList;

public class TogetherReplyListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


	private ListView mListView;
	TogetherReplyAdapter mAdapter;

	@Override
	public void initView() {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in code with no layout file; the list is the whole content view.
		mListView = new ListView(this);

		setContentView(mListView);

		mListView.setSelector(R.drawable.bg_list_item_selector);
		mListView.setOnItemClickListener(this);

		mAdapter = new TogetherReplyAdapter(this);
		mListView.setAdapter(mAdapter);
		// Runs after setAdapter because onPostExecute hands its result straight to mAdapter.
		loadData();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Every pause, including the one caused by opening a detail screen from a tap, removes all
		// of this user's notices from storage; the list on screen keeps its copy.
		SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
		String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
		TogetherReplyDao.deleteAllTogetherByUserId(userId);

	}
	private void loadData() {
		// 异步加载回复列表
		new AsyncTask<Void, Void, ArrayList<TogetherReplyModel>>() {
			@Override
			protected ArrayList<TogetherReplyModel> doInBackground(Void... params) {
				SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
				String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
				// The query runs off the UI thread, using the user id from the same private
				// preferences the rest of the screen reads.
				return TogetherReplyDao.getAllTogether(userId);
			}

			@Override
			protected void onPostExecute(ArrayList<TogetherReplyModel> result) {
				// 在主线程执行
				mAdapter.changeDataSource(result);
			}

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		TogetherReplyModel  modle=(TogetherReplyModel) mAdapter.getItem(position);
		
		// Only the server id is carried over; the other fields keep whatever a new
		// DoTogetherResultModel holds.
		DoTogetherResultModel dotogetherBean = new DoTogetherResultModel();
		dotogetherBean.setId(modle.getServer_id());

		Intent intent = new Intent(this, DotogetherDetailActivity.class);
		intent.putExtra("dotogetherBean", dotogetherBean);
		startActivity(intent);
		SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
		String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
		// The tapped notice is removed from storage right after the detail screen is launched; its
		// row stays in the adapter.
		TogetherReplyDao.deleteTogetherBySERVER_ID(modle.getServer_id(),userId);
	}


}
