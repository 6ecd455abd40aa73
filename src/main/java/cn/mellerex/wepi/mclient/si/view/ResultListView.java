/*
 * Shows a scrolling list of ListValueInfo rows and pages in further results, using action as the
 * protocol for the next page. setDataList replaces the rows. setAction stores the next-page
 * protocol and decides whether the footer shows. loadMore parses action, sends it through the host
 * activity's asyncMessage, appends the returned values and calls setAction with the response's
 * next action, so each page sets up the one after it. A page load starts from a footer click or,
 * when autoLoadMore is set, from the scroll listener; the loading flag keeps only one request in
 * flight at a time.
 */
package cn.mellerex.wepi.mclient.si.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.api.SIApi;
import cn.mellerex.wepi.mclient.si.view.widget.ESView;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.protocol.Protocol;
import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.BaseRequestInfo;
import cn.mellerex.wepi.si.protocol.base.ListInfo;
import cn.mellerex.wepi.si.protocol.base.ListValueInfo;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;
import cn.mellerex.wepi.si.protocol.wepi.request.WePiRequest;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * wepi 列表响应的显示：每项为图标、多行内容和可选的内嵌详情，点击项回调 onEsClick(行, 位置, ListValueInfo)。
 * action 为下一页的协议：autoLoadMore 为 true 时滚到底自动加载，否则列表底部显示"加载更多"。
 */
public class ResultListView extends LinearLayout {

	private SiMainActivity caller;
	private boolean autoLoadMore;
	private ListView listView;
	private TextView footer;
	private ItemAdapter adapter = new ItemAdapter();
	private List<ListValueInfo> dataList = new ArrayList<ListValueInfo>();
	private String action;
	private boolean loading = false;
	private ESView.ESClickListener itemClickListener;

	public ResultListView(Context context, boolean autoLoadMore) {
		super(context);
		// The cast throws ClassCastException for any Context that is not a SiMainActivity; caller
		// supplies the request base info, the async runner and the error messages used by
		// loadMore.
		this.caller = (SiMainActivity) context;
		this.autoLoadMore = autoLoadMore;
		setOrientation(VERTICAL);

		listView = new ListView(context);
		listView.setCacheColorHint(0);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int padding = dp(12);
		footer.setPadding(padding, padding, padding, padding);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Older Android versions require footer views to be added before setAdapter, so this order
		// must stay; passing false makes the footer unselectable, and it starts hidden until
		// setAction finds a next page.
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);
		footer.setVisibility(View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView reports the footer at index dataList.size(), so the bound check keeps
				// that position from reaching dataList.get.
				if (itemClickListener != null && position < dataList.size()) {
					itemClickListener.onEsClick(view, position, dataList.get(position));
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so the check is true once the last row is on
				// screen: with 20 rows plus the footer, total is 21, and first 15 plus 6 visible
				// gives 21 >= 21. onScroll fires repeatedly, and loadMore's own guards stop repeat
				// requests.
				if (ResultListView.this.autoLoadMore && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});
		addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setDataList(List<ListValueInfo> list) {
		// Copies into a new list so that later appends from loadMore never modify the list the
		// caller passed in; a null list gives an empty list.
		dataList = new ArrayList<ListValueInfo>();
		if (list != null) {
			dataList.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 下一页的协议，为空表示没有更多
	 */
	public void setAction(String action) {
		this.action = action;
		// The footer is visible only in manual mode with a non-empty action. In auto mode it stays
		// hidden and scrolling drives paging; an empty action hides it in both modes and ends
		// paging.
		footer.setVisibility(!autoLoadMore && !StringUtils.isEmpty(action) ? View.VISIBLE : View.GONE);
	}

	public void setItemClickListener(ESView.ESClickListener listener) {
		this.itemClickListener = listener;
	}

	private void loadMore() {
		// A request already in flight, or no next page, makes this a no-op.
		if (loading || StringUtils.isEmpty(action)) {
			return;
		}
		BaseRequestInfo baseRequestInfo = Protocol.parserUrl(action);
		// A parse failure or any non-WePi protocol is ignored silently, and loading stays false.
		if (baseRequestInfo == null || baseRequestInfo.getType() != ProtocolType.WePi) {
			return;
		}
		WePiRequest wePiRequest = (WePiRequest) baseRequestInfo.getContent();
		final BaseInfo baseInfo = caller.getRequestBaseInfo();
		// The activity's current base info is written into the request before getJson serializes
		// it, so this line must come before getJson.
		wePiRequest.getWePiRequestInfo().setBaseInfo(baseInfo);
		final String requestData = baseRequestInfo.getJson();
		// Set before the async call so that scroll events arriving during the request cannot start
		// a second one.
		loading = true;
		footer.setText("正在加载...");
		caller.asyncMessage(null, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				// Runs off the UI thread; the app id comes from the same base info placed in the
				// request.
				return new SIApi().request(baseInfo.getAppId(), requestData);
			}

			@Override
			public void onPostExecute(Object result) {
				loading = false;
				footer.setText("加载更多");
				// The result is expected to be a two-element array holding a status code and a
				// response body string. Anything else is dropped, with the footer already reset.
				Object[] objs = (Object[]) result;
				if (objs == null || objs.length != 2) {
					return;
				}
				// A null status becomes 0, which counts as a failure unless it equals the
				// configured success status.
				int status = objs[0] == null ? 0 : (Integer) objs[0];
				if (status != cn.mellerex.wepi.mclient.constant.Config.WEPI_HTTP_STATUS) {
					// The error message is looked up by the code 300201 when the body is exactly
					// that string, and by the HTTP status otherwise.
					WepiToastUtil.showLong(caller, caller.getErrorMsg(caller,
							"300201".equals(objs[1]) ? 300201 : status));
					return;
				}
				// Only a WePiListResponse is appended; any other parsed type leaves the list
				// unchanged.
				BaseInfo info = Protocol.parserResponse((String) objs[1]);
				if (info instanceof WePiListResponse) {
					ListInfo listInfo = ((WePiListResponse) info).getData();
					if (listInfo != null) {
						if (listInfo.getValue() != null) {
							dataList.addAll(listInfo.getValue());
							adapter.notifyDataSetChanged();
						}
						// Called even when the value list is null, so a response with no next
						// action hides the footer and stops auto-loading.
						setAction(listInfo.getAction());
					}
				}
			}

			@Override
			public void onError(Exception result) {
				// Clearing loading lets the user retry with the footer or by scrolling again.
				loading = false;
				footer.setText("加载更多");
				WepiToastUtil.showLong(caller, "请求异常，请重新尝试");
			}
		});
	}

	/**
	 * Converts dp to pixels for the display density and truncates the result; at density 2.0,
	 * dp(12) gives 24 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call builds a new row without reusing convertView, so each row's children come
			// only from its own item.
			ListValueInfo info = dataList.get(position);
			Context context = getContext();

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int padding = dp(10);
			row.setPadding(padding, padding, padding, padding);

			// An icon appears only when a URL is present, and the gallery drawable shows until the
			// image loads.
			if (!TextUtils.isEmpty(info.getIcon())) {
				ImageView icon = new ImageView(context);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LayoutParams lp = new LayoutParams(dp(40), dp(40));
				lp.rightMargin = padding;
				row.addView(icon, lp);
				ImageCacheUtil.loadImage(icon, android.R.drawable.ic_menu_gallery, info.getIcon());
			}

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			List<String> contents = info.getContent();
			if (contents != null) {
				for (int i = 0; i < contents.size(); i++) {
					TextView tv = new TextView(context);
					tv.setText(contents.get(i));
					// The first content line acts as the title, at 16sp in dark grey; each further
					// line is 14sp in light grey.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == 0 ? 16 : 14);
					tv.setTextColor(i == 0 ? 0xff333333 : 0xff888888);
					texts.addView(tv);
				}
			}
			if (info.getDetail() != null) {
				// The nested detail view receives the same click listener as the list rows.
				texts.addView(new ResultDetailView(context, info.getDetail(), false, itemClickListener));
			}
			// Zero width with weight 1 makes the text column take whatever width the icon leaves.
			row.addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			return row;
		}
	}
}
