/*
 * Searches the company's users by keyword and shows the matches in a paged list, switching among
 * the list, a no-result view and a failure view. The search button, the retry button, an incoming
 * "searchKeyword" extra, pull-up load-more and the delayed Handler message all lead into
 * queryKeyWord. queryKeyWord lets only one request run at a time. On success it appends the page
 * to mUserList, advances page and decides whether more pages can load. The search and retry
 * buttons reset page to 1 and clear mUserList before querying; the other paths query at the
 * current page.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.ab.AbSearchViewActivtiy;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索 通讯录更多用户
 */
public class ShareSearchUserActivity extends AbSearchViewActivtiy {

	/**
	 * 未查询到用户的提示布局
	 */
	private LinearLayout scNotDataLlyt;
	/**
	 * 加载数据失败的提示布局
	 */
	private LinearLayout scFailDataLlyt;
	/**
	 * 点击客户端重新刷新的Button
	 */
	private Button downloadBtn;
	private ShareSearchUserAdapter mAdapter;
	/**
	 * 通讯录列表展示
	 */
	private XListView scSearhContactLv;
	/**
	 * 点击输入框后搜索的关键词
	 */
	private String keyWord = "";
	/**
	 * Checked by the delayed-query handler, which clears it only for the span of its own
	 * queryKeyWord call.
	 */
	private boolean mFlag = true;
	/**
	 * 企业ID
	 */
	private String companyId = "";

	/**
	 * 当前页码
	 */
	public int page = 1;

	/**
	 * 每页显示的条数
	 */
	public int pageSize = 20;

	/**
	 * 上滑到底部时候是否加载更多
	 */
	private boolean loadMore = true;
	/**
	 * 防止用户多次点击的参数
	 */
	private volatile boolean isFinishTag = false;

	/**
	 * Holds every page loaded since the last reset; the adapter is given this same list, so
	 * appending here and notifying refreshes the rows.
	 */
	private List<ShareUserModel> mUserList = new ArrayList<ShareUserModel>();

	/***** 设置延迟查询的Handler ****/
	private Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries text posted by afterTextChanged. A non-empty keyword is queried;
			// an empty one points the adapter at a null list, so the list shows zero rows.
			if (msg.what == 1) {
				String keyWord = (String) msg.obj;

				if (mFlag && !StringUtils.isEmpty(keyWord)) {
					mFlag = false;
					queryKeyWord(keyWord);
					mFlag = true;
				} else if (mFlag && StringUtils.isEmpty(keyWord)) {
					if (null == mAdapter) {
						mAdapter = new ShareSearchUserAdapter(ShareSearchUserActivity.this, null);
						scSearhContactLv.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.setDataSource(null);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	// 监听输入框的字符变化
	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// 编辑完成之后的最终结果
		@Override
		public void afterTextChanged(Editable s) {

			if ("".equals(s.toString())) {
				showClearBtn(View.GONE);
			} else {
				showClearBtn(View.VISIBLE);
			}
			// Dropping any pending message 1 before posting means only text left unchanged for 300
			// ms is queried; typing "a" then "b" within that time sends one message, for "ab".
			mHander.removeMessages(1);
			Message msg = mHander.obtainMessage();
			msg.what = 1;
			msg.obj = s.toString();
			mHander.sendMessageDelayed(msg, 300);
		}
	};

	@Override
	public void initView() {
		super.initView();

		setContentView(R.layout.activity_share_search_user);
		initUI();
		initListener();
		initData();
		// Code 3 matches no branch in swithUI, so the list, no-result and failure views all stay
		// hidden until the first result arrives.
		swithUI(3);
		UmengEventConfig.collectUmengClickEvent(this, "I_020_120");
	}

	private void initUI() {
		scNotDataLlyt = (LinearLayout) findViewById(R.id.sc_not_data_llyt);
		scFailDataLlyt = ((LinearLayout) findViewById(R.id.sc_fail_data_llyt));
		scSearhContactLv = (XListView) findViewById(R.id.searh_contact_lst);
		downloadBtn = ((Button) findViewById(R.id.downloadBtn));

		searchEt.setHint(getString(R.string.common_search_personnel_hint));
		showClearBtn(View.GONE);
		hideLeftSearchBtn();
	}

	private void initListener() {

		// Only pull-up loading is enabled, so onRefresh is never needed.
		scSearhContactLv.setPullLoadEnable(true);
		scSearhContactLv.setPullRefreshEnable(false);

		scSearhContactLv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onScroll() {

			}

			@Override
			public void onRefresh() {

			}

			// 上拉
			@Override
			public void onLoadMore() {

				// loadMore is false after a short or empty page, so pull-up just stops the footer
				// instead of sending another request.
				if (!loadMore) {
					scSearhContactLv.stopLoadMore();
					WepiToastUtil.showShort(ShareSearchUserActivity.this, "已加载完...");
				} else if (!StringUtils.isEmpty(keyWord)) {
					loadMore = true;

					// Puts the last searched keyword back in the box, with the cursor at its end,
					// before fetching the next page for that keyword.
					searchEt.setText(keyWord);
					// 设置输入光标到末尾
					searchEt.setSelection(keyWord.length());

					queryKeyWord(keyWord);
				} else {

					WepiToastUtil.showShort(ShareSearchUserActivity.this, "搜索条件不能为空！");
				}
			}
		});

		scSearhContactLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions of 1 or more are shifted down by one before reading the adapter;
				// position 3 opens adapter item 2, and position 0 reads item 0.
				int i = position >= 1 ? position - 1 : position;
				ShareUserModel mModel = mAdapter.getItem(i);
				Intent mItent = new Intent(ShareSearchUserActivity.this, ShareUserDetailActivity.class);
				mItent.putExtra("ACCOUNT", mModel);
				startActivity(mItent);
			}
		});
		// 点击客户端重新刷新
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new search from this button starts over: trimmed keyword, page 1, empty list.
				keyWord = searchEt.getText().toString().trim();

				if (!StringUtils.isEmpty(keyWord)) {
					loadMore = true;
					page = 1;
					mUserList.clear();
					queryKeyWord(keyWord);
				} else {

					WepiToastUtil.showShort(ShareSearchUserActivity.this, "搜索条件不能为空！");
				}
			}
		});

		setSearchBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same reset as the retry button, so a new keyword never appends to the previous
				// keyword's rows.
				keyWord = searchEt.getText().toString().trim();

				if (!StringUtils.isEmpty(keyWord)) {
					loadMore = true;
					page = 1;
					mUserList.clear();
					queryKeyWord(keyWord);
				} else {

					WepiToastUtil.showShort(ShareSearchUserActivity.this, "搜索条件不能为空！");
				}
			}
		});

	}

	private void initData() {

		// The extra is kept untrimmed in keyWord and queried as it is, while the box shows the
		// trimmed text. companyId comes from shared preferences, defaulting to "".
		keyWord = getIntent().getStringExtra("searchKeyword");
		companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		if (!StringUtils.isEmpty(keyWord)) {
			searchEt.setText(keyWord.trim());

			searchEt.setSelection(searchEt.getText().toString().trim().length());
			queryKeyWord(keyWord);
		}
	}

	/**
	 * 根据输入的关键字进行查询
	 *
	 * @param keyWord
	 */
	public void queryKeyWord(final String keyWord) {

		// isFinishTag stays true from here until onPostExecute or onError, so calls made while a
		// request is running are dropped rather than queued.
		if (!isFinishTag) {
			isFinishTag = true;
			SimpleProgressDialog.show(this);
			Request mRequest = new Request();
			mRequest.setServiceCode(610004);
			mRequest.setExtend("userName", keyWord);
			mRequest.setExtend("companyId", companyId);
			// Sent as "page-pageSize"; the second page is "2-20".
			mRequest.setExtend("PAGING", page + "-" + pageSize);

			asyncMessage(mRequest, new AsyncTask.TaskCallback() {

				@Override
				public void onPreExecute() {

				}

				@SuppressWarnings("unchecked")
				@Override
				public void onPostExecute(Object result) {

					SimpleProgressDialog.dismiss();
					isFinishTag = false;
					Response resp = (Response) result;

					if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
						List<ShareUserModel> list = (List<ShareUserModel>) resp.getResultList();
						if (null != list && list.size() > 0) {
							mUserList.addAll(list);
							if (null == mAdapter) {
								mAdapter = new ShareSearchUserAdapter(ShareSearchUserActivity.this, mUserList);
								scSearhContactLv.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
							} else {
								mAdapter.setDataSource(mUserList);
								mAdapter.notifyDataSetChanged();
							}
							// With 20 per page, a second page that brings the total to 35 gives 40
							// > 35, so loadMore turns false. A first page of exactly 20 gives 20 >
							// 20, which is false, so loadMore stays true. The next pull-up then
							// gets an empty page and lands in the page > 1 branch.
							if (page * pageSize > mUserList.size()) {
								loadMore = false;
							} else {
								loadMore = true;
							}
							page += 1;
							swithUI(0);
						} else if (page > 1) {
							loadMore = false;
							swithUI(0);
							WepiToastUtil.showShort(ShareSearchUserActivity.this, "已加载完...");
						} else {
							// An empty first page shows the no-result view.
							swithUI(1);
						}
					} else {
						showLoadFailure();
					}

					// The load-more footer is stopped after success, empty and failed responses
					// alike.
					scSearhContactLv.stopLoadMore();
				}

				@Override
				public void onError(Exception result) {

					SimpleProgressDialog.dismiss();
					// onError stops the list footer and shows the list or the failure view.
					loadMore = true;
					isFinishTag = false;
					showLoadFailure();
					scSearhContactLv.stopLoadMore();
				}

				@Override
				public Object doInBackground(Object... params) {

					return requestMessage((Request) params[0]);
				}
			});
		}

	}

	private void showLoadFailure() {
		// If rows are already loaded, a failed page keeps them visible with a toast; otherwise the
		// failure view with its retry button is shown.
		if (mUserList.size() > 0) {
			swithUI(0);
			WepiToastUtil.showShort(ShareSearchUserActivity.this, "数据加载失败...");
		} else {
			swithUI(2);
		}
	}

	/**
	 * 根据不同的参数 选择不同的视图进行显示
	 *
	 * @param showSearchUserUI 0:是显示用户的视图
	 * 1:是没有查询到用户的视图
	 * 2:是加载失败的视图
	 */
	private void swithUI(int showSearchUserUI) {

		// All three views are hidden first so at most one is visible afterwards; codes other than
		// 0, 1 and 2 leave all of them hidden.
		scNotDataLlyt.setVisibility(View.GONE);
		scSearhContactLv.setVisibility(View.GONE);
		scFailDataLlyt.setVisibility(View.GONE);

		if (showSearchUserUI == 0) {
			scSearhContactLv.setVisibility(View.VISIBLE);
		} else if (1 == showSearchUserUI) {
			scNotDataLlyt.setVisibility(View.VISIBLE);
		} else if (2 == showSearchUserUI) {
			scFailDataLlyt.setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the same "I_020_120" name as the click event in initView; onPageStart
        // here is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("I_020_120");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("I_020_120");
        MobclickAgent.onPause(this);
    }

}
