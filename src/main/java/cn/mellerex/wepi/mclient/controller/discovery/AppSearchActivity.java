/*
 * Searches apps by name against a remote service and lists the matches, each opening a detail
 * screen when tapped. Typed text goes through a TextWatcher that posts a delayed message to
 * mSearchHandler. The handler runs queryKeyword unless a search is already in flight. The async
 * callbacks then switch between a hint view and the result list and fill SearchResultAdapter.
 * initView sets up the views and the initial keyword from the launching intent, while the handler
 * and adapter are built in initSearchAction on each onStart. The watcher dereferences
 * mSearchHandler, so initSearchAction must have run before any edit.
 */
package cn.mellerex.wepi.mclient.controller.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BitmapUtilsDelegate;
import cn.mellerex.wepi.mclient.controller.ab.AbSearchViewActivtiy;
import cn.mellerex.wepi.mclient.controller.appexperient.AppListDetailActivity;
import cn.mellerex.wepi.mclient.controller.appexperient.AppListItem;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AppSearchActivity extends AbSearchViewActivtiy {

	private static final String TAG = "AppSearchActivity";

	/**
	 * Debounce window: each edit cancels the queued search and queues a new one this long after,
	 * so only text left unchanged for 800 ms is searched.
	 */
	public static final long SEARCH_DELAY_MILLIS = 800L;

	public static final int HANDLE_SEARCH_ACTION = 1;

	private static final int HANDLE_SEARCH_RESULT_ACTION = 4;

	public static final String SEARCH_THREAD_NAME = "app_search_thread";

	private View resultEmptyView;

	/**
	 * True from onPreExecute until a result or error arrives; while it is set, incoming keywords
	 * are dropped, not retried.
	 */
	private volatile boolean mSearchingFlag;

	/**
	 * Starts as the trimmed SEARCH_KEYWORD extra and afterwards holds the last keyword actually
	 * sent; initSearchAction searches for it again on every onStart.
	 */
	private String mSearchKeyword;

	private BaseListAdapter mSearchResultAdapter;

	private ListView mResultList;

	@SuppressLint("HandlerLeak")
	private Handler mSearchHandler;

	@Override
	public void initView() {
		super.initView();
		searchEt.setHint(R.string.discovery_search_hint);
		setContentView(R.layout.activity_discovery_app_search);
		mSearchKeyword = getIntent().getStringExtra("SEARCH_KEYWORD");
		// A null or empty extra is stored as an empty keyword, which initSearchAction treats as
		// nothing to search for.
		mSearchKeyword = StringUtils.isEmpty(mSearchKeyword) ? "" : mSearchKeyword.trim();
		searchEt.setText(mSearchKeyword);
		// The watcher is added after setText so the preset keyword does not trigger it;
		// initSearchAction posts that first search instead.
		searchEt.addTextChangedListener(mTypedWatcher);

		mResultList = (ListView) findViewById(R.id.discovery_app_search_list);
		mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到应用详情界面
				Object item = parent.getItemAtPosition(position);
				if (item instanceof PromoteSiAppModel) {
					launchAppDetail((PromoteSiAppModel) item);
				}
			}
		});

		resultEmptyView = findViewById(R.id.empty_result_view);
		resultEmptyView.setVisibility(View.VISIBLE);
	}

	private void launchAppDetail(PromoteSiAppModel model) {
		Intent launchIntent = new Intent(this, AppListDetailActivity.class);
		// The cast requires PromoteSiAppModel to be Parcelable, otherwise it throws
		// ClassCastException when a row is tapped.
		launchIntent.putExtra("app", (Parcelable) model);
		startActivity(launchIntent);
	}

	private void initSearchAction() {
		mSearchResultAdapter = new SearchResultAdapter(this);

		// A new handler is created on each onStart, and only HANDLE_SEARCH_ACTION messages are
		// acted on.
		mSearchHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLE_SEARCH_ACTION:
					String keyWord = (String) msg.obj;
					// A keyword that arrives while a search runs is only logged, so it is lost
					// unless the text is edited again; empty keywords are ignored.
					if (!mSearchingFlag && !StringUtils.isEmpty(keyWord)) {
						queryKeyword(keyWord);
						mSearchKeyword = keyWord;
					} else {
						Log.d(TAG, "正在搜索关键字" + keyWord);
					}
					break;
				}
			}
		};

		// With a preset keyword the input loses focus and the search is posted at once, without
		// the debounce delay.
		if (!StringUtils.isEmpty(mSearchKeyword)) {
			cleanSearchInputFocus();
			mSearchHandler.obtainMessage(HANDLE_SEARCH_ACTION, mSearchKeyword.trim()).sendToTarget();
		}
		// A fresh adapter is set on every onStart, so earlier results are not kept; the search
		// posted above refills the list.
		mResultList.setAdapter(mSearchResultAdapter);
		mSearchResultAdapter.notifyDataSetInvalidated();
		mSearchResultAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initSearchAction();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private TextWatcher mTypedWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field only hides the clear button; a search already queued for earlier
			// text is not cancelled, and the list stays as it is.
			if (StringUtils.isEmpty(s.toString())) {
				showClearBtn(View.GONE);
			} else {
				showClearBtn(View.VISIBLE);
				mSearchHandler.removeMessages(HANDLE_SEARCH_ACTION);
				Message msg = mSearchHandler.obtainMessage();
				msg.what = HANDLE_SEARCH_ACTION;
				msg.obj = s.toString();
				// Example: typing "a", "ab" and "abc" within 800 ms leaves a single queued
				// message, so only "abc" reaches handleMessage.
				mSearchHandler.sendMessageDelayed(msg, SEARCH_DELAY_MILLIS);
			}
		}
	};

	/**
	 * Builds the request, runs callService off the UI thread through asyncMessage, and updates the
	 * views in the callbacks, with the searching flag set around the whole call.
	 */
	public void queryKeyword(final String keyword) {
		Request searchRequest = buildSearchRequest(keyword);
		asyncMessage(searchRequest, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				mSearchingFlag = true;
				showSearchingView();
			}

			@Override
			public Object doInBackground(Object... params) {
				// params[0] is cast to Request, which relies on asyncMessage passing searchRequest
				// through as the first parameter.
				return ServiceFacade.App.callService((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
				Response searchResponse = (Response) result;
				// A nonzero result code is an error and shows the previous list again, or the empty
				// hint when there is none; only code 0 with items shows new items.
				if (searchResponse.getResultCode() != Config.WEPI_HTTP_STATUS) {
					showErrorMsg(searchResponse);
					if (mSearchResultAdapter.getCount() > 0) {
						hideResultHintView();
					} else {
						showEmptyResultView();
					}
				} else {
					if (searchResponse.getResultList() != null && !searchResponse.getResultList().isEmpty()) {
						hideResultHintView();
						// Passing true replaces the old items instead of appending to them.
						fillSearchResult((List) searchResponse.getResultList(), true /* clear old data */);
					} else {
						showEmptyResultView();
					}

				}
				mSearchingFlag = false;
			}

			@Override
			public void onError(Exception result) {
				// Unlike a nonzero result code, an exception shows the empty hint even when
				// earlier results are loaded.
				WepiToastUtil.showLong(AppSearchActivity.this, "查询失败，请稍后重试...");
				mSearchingFlag = false;
				showEmptyResultView();
			}
		});
	}

	/**
	 * showSearchingView and showEmptyResultView share one hint TextView with different text and
	 * hide the list; hideResultHintView reverses both.
	 */
	private void showSearchingView() {
		((TextView) resultEmptyView.findViewById(R.id.empty_result_hint)).setText(R.string.common_searching_hint);
		resultEmptyView.setVisibility(View.VISIBLE);
		mResultList.setVisibility(View.GONE);
	}

	private void showEmptyResultView() {
		((TextView) resultEmptyView.findViewById(R.id.empty_result_hint)).setText(R.string.common_search_result_empty);
		resultEmptyView.setVisibility(View.VISIBLE);
		mResultList.setVisibility(View.GONE);
	}

	private void hideResultHintView() {
		resultEmptyView.setVisibility(View.GONE);
		mResultList.setVisibility(View.VISIBLE);
	}

	private void showErrorMsg(Response searchResponse) {
		String msg = getErrorMsg(this, searchResponse.getResultCode());
		WepiToastUtil.showLong(this, msg);
	}

	/**
	 * userId and companyId come from shared preferences and are sent as empty strings when nothing
	 * is stored; the service code and the os field are fixed.
	 */
	private Request buildSearchRequest(String appName) {
		Request searchRequest = new Request();
		searchRequest.setServiceCode(330012);
		searchRequest.setExtend("appName", appName);
		searchRequest.setExtend("userId", getSp().getString(SPConfig.LOG_USER_ID, ""));
		searchRequest.setExtend("companyId", getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		searchRequest.setExtend("os", "android");
		return searchRequest;
	}

	/**
	 * Example: with 3 items shown and 2 new ones, clearOld false gives 5 items and clearOld true
	 * gives only the 2; either way the adapter receives a new list.
	 */
	public void fillSearchResult(List<PromoteSiAppModel> result, boolean clearOld) {
		List items = new ArrayList();
		if (!clearOld) {
			items.addAll(mSearchResultAdapter.getDataSource());
		}
		items.addAll(result);
		mSearchResultAdapter.changeDataSource(items);
	}

	/**
	 * Binds PromoteSiAppModel rows into AppListItem views and lends them image loading through the
	 * shared XBitmapUtilsHolder instance.
	 */
	public static class SearchResultAdapter extends BaseListAdapter implements BitmapUtilsDelegate {

		private BitmapUtils mBitmapUtils;

		private BitmapDisplayConfig mBitmapDisplayConfig;

		public SearchResultAdapter(Context context) {
			super(context);
			initBitmapUtils();
		}

		public View newView(Context context, int position, ViewGroup parent) {
			return View.inflate(context, R.layout.activity_applist_items, null);
		}

		public void bindView(View view, Context context, int position) {
			// A view that is not an AppListItem is returned without being bound.
			if (view instanceof AppListItem) {
				AppListItem itemView = (AppListItem) view;
				itemView.setBitmapUtilsDelegate(this);
				itemView.setAdapter(null);
				PromoteSiAppModel model = (PromoteSiAppModel) getItem(position);
				itemView.bind(context, model, position);
			}
		}

		@Override
		public void initBitmapUtils() {
			mBitmapUtils = XBitmapUtilsHolder.getInstance();
			mBitmapDisplayConfig = XBitmapUtilsHolder.getDiscoveryAppConfig(mContext);
		}

		@Override
		public void displayWithBitmapUtils(ImageView view, String imageURL, BitmapDisplayConfig config) {
			// A null config falls back to the discovery app config loaded in initBitmapUtils.
			mBitmapUtils.display(view, imageURL, config != null ? config : mBitmapDisplayConfig);
		}

	}

}
