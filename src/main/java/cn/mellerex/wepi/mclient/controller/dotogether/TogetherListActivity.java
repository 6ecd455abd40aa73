/*
 * Lists gatherings from the local table, newest first, and keeps that table in step with the
 * server. Each resume shows the reply-count banner, displays the locally stored rows, then queries
 * service 470002. Results are merged into the table and the list is reloaded from it, so the list
 * is always fed from the local table. A pull-to-refresh or a push of type 90022 repeats the server
 * query, and isLoading keeps those queries from overlapping.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TogetherDao;
import cn.mellerex.wepi.mclient.dao.TogetherReplyDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 召集列表：先显示本地保存的召集，再向服务器查询（470002）并存入本地后刷新；下拉可重新查询。
 * <p>
 * 有新的回复时顶部提示，点击进入回复列表；点召集进入详情；标题栏可搜索、发起新召集。
 * 收到召集推送（90022）时重新查询。
 */
public class TogetherListActivity extends DotogetherBaseActivity implements AdapterView.OnItemClickListener {

	/** 召集推送 */
	private static final int MSG_TOGETHER = 90022;

	private XListView vListView;
	private View vReplyTip;
	private TextView vReplyTipText;
	/**
	 * Gets its rows only from queries of the local table.
	 */
	private TogetherListAdapter mAdapter;
	/** 正在向服务器查询 */
	private boolean isLoading = false;

	/**
	 * 按发起时间从新到旧；没有时间的排在最后
	 */
	private static Comparator<DoTogetherResultModel> comparator = new Comparator<DoTogetherResultModel>() {
		@Override
		public int compare(DoTogetherResultModel lhs, DoTogetherResultModel rhs) {
			// Times are numeric strings; missing or unparsable ones count as 0.
			long lTime = parseTime(lhs.getCreateTime());
			long rTime = parseTime(rhs.getCreateTime());
			// Descending order: lhs 200 and rhs 100 give -1, putting the later one first, so a
			// time of 0 sorts after every positive time.
			return lTime < rTime ? 1 : (lTime == rTime ? 0 : -1);
		}
	};

	private static long parseTime(String time) {
		try {
			// Long.parseLong throws NumberFormatException on empty or non-numeric text, which is
			// caught and mapped to 0.
			return time == null ? 0 : Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_together_list);
		setActionBarTitle(R.string.together_list_title);
		setRightTwoBtn(R.string.together_list_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TogetherListActivity.this, TogetherSearchActivity.class));
			}
		}, R.string.together_list_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TogetherListActivity.this, DotogetherNewActivity.class));
			}
		});

		vReplyTip = findViewById(R.id.together_reply_tip);
		vReplyTipText = (TextView) findViewById(R.id.together_reply_tip_text);
		vReplyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TogetherListActivity.this, TogetherReplyListActivity.class));
			}
		});

		vListView = (XListView) findViewById(R.id.together_list);
		vListView.setEmptyView(findViewById(R.id.together_empty));
		vListView.setHideFooter(true);
		// Only pull-to-refresh is used; loading more is off and the footer hidden, so onLoadMore
		// and onScroll below stay empty.
		vListView.setPullLoadEnable(false);
		vListView.setPullRefreshEnable(true);
		vListView.setDividerHeight(0);
		mAdapter = new TogetherListAdapter(this);
		vListView.setAdapter(mAdapter);
		// The adapter is also the recycler listener, so rows leaving the screen are unbound.
		vListView.setRecyclerListener(mAdapter);
		vListView.setOnItemClickListener(this);
		vListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadServerData();
			}

			@Override
			public void onLoadMore() {
			}

			@Override
			public void onScroll() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attached here and detached in onPause, so push messages are handled only while the
		// screen is in front.
		MessageObservable.getInstance().attach(this);
		showReplyTip();
		// Local rows appear first; the server query then replaces them with the merged result.
		loadLocalData();
		loadServerData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageObservable.getInstance().detach(this);
	}

	@Override
	public int[] getMessageTypes() {
		return new int[] { MSG_TOGETHER };
	}

	@Override
	public void handleMessageOnUi(int action, Response response) {
		// A gathering push updates the reply banner and starts a server query, which is skipped if
		// one is already running.
		if (action == MSG_TOGETHER) {
			showReplyTip();
			loadServerData();
		}
	}

	private void showReplyTip() {
		// The count comes from the reply table for the current user; zero hides the banner.
		int count = TogetherReplyDao.getTogetherCount(userId);
		if (count > 0) {
			vReplyTipText.setText(getString(R.string.together_list_reply_tip, count));
			vReplyTip.setVisibility(View.VISIBLE);
		} else {
			vReplyTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示本地保存的召集
	 */
	private void loadLocalData() {
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				return queryLocal();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				// The result is the sorted list from queryLocal.
				mAdapter.changeDataSource((List<DoTogetherResultModel>) result);
			}

			@Override
			public void onError(Exception result) {
			}
		});
	}

	private List<DoTogetherResultModel> queryLocal() {
		TogetherDao dao = DaoFactory.getInstance().getDao(TogetherDao.class);
		// Copied into a new list before sorting, so the list returned by the DAO is not reordered.
		List<DoTogetherResultModel> list = new ArrayList<DoTogetherResultModel>(dao.queryList());
		Collections.sort(list, comparator);
		return list;
	}

	/**
	 * 向服务器查询召集，存入本地后刷新列表
	 */
	private void loadServerData() {
		// A second request while one runs is dropped; isLoading is cleared in both onPostExecute
		// and onError.
		if (isLoading) {
			return;
		}
		isLoading = true;
		DoTogetherResultModel reqModel = new DoTogetherResultModel();
		reqModel.setCompanyId(companyId);
		reqModel.setParticipateUserId(userId);
		Request req = new Request();
		req.setServiceCode(470002);
		req.putParam(reqModel);
		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public Object doInBackground(Object... params) {
				Response resp = requestMessage((Request) params[0]);
				// Only a response with the success code and a non-null list is written to the
				// table.
				if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS && resp.getResultList() != null) {
					TogetherDao dao = DaoFactory.getInstance().getDao(TogetherDao.class);
					for (DoTogetherResultModel model : (List<DoTogetherResultModel>) resp.getResultList()) {
						// 已有的更新（保留本地已读标记），没有的新增
						if (model.getId() != null && dao.update(model) == 0) {
							// Reached only when update changed no row; models without an ID are
							// neither updated nor saved.
							dao.save(model);
						}
					}
				}
				// The table is re-read on the background thread, even after a failed query, and
				// returned with the response as a two-element array.
				return new Object[] { resp, queryLocal() };
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				isLoading = false;
				Object[] data = (Object[]) result;
				Response resp = (Response) data[0];
				// The list is refreshed from the table before any error is shown, so a failure
				// still displays what is stored.
				mAdapter.changeDataSource((List<DoTogetherResultModel>) data[1]);
				stopRefresh();
				if (resp == null || resp.getResultCode() != Config.WEPI_HTTP_STATUS) {
					// A null response, or an empty message from getErrorMsg, falls back to the
					// generic load-failure text.
					String msg = resp == null ? "" : getErrorMsg(TogetherListActivity.this, resp.getResultCode());
					WepiToastUtil.showShort(TogetherListActivity.this,
							msg.length() > 0 ? msg : getString(R.string.together_list_load_fail));
				}
			}

			@Override
			public void onError(Exception result) {
				isLoading = false;
				stopRefresh();
				WepiToastUtil.showShort(TogetherListActivity.this, getString(R.string.together_list_load_fail));
			}
		});
	}

	private void stopRefresh() {
		vListView.stopRefresh();
		// The pull header shows the time of the last finished attempt, whether it succeeded or
		// not.
		vListView.setRefreshTime(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is fetched through the list's own adapter, and anything that is not a gathering
		// model is ignored.
		Object item = parent.getAdapter().getItem(position);
		if (!(item instanceof DoTogetherResultModel)) {
			return;
		}
		DoTogetherResultModel model = (DoTogetherResultModel) item;
		// 进入详情即标为已读
		TogetherDao.updateReadByServerid(model.getId(), userId);
		// Setting the flag on the shown model lets the row redraw at once without reloading the
		// table.
		model.setIsNew(1);
		mAdapter.notifyDataSetChanged();

		Intent intent = new Intent(this, DotogetherDetailActivity.class);
		intent.putExtra("dotogetherBean", model);
		startActivity(intent);
	}

	/**
	 * Inflates item_together_list rows and binds them only when the inflated view is a
	 * TogetherListItem.
	 */
	private static class TogetherListAdapter extends BaseListAdapter implements AbsListView.RecyclerListener {
		private final LayoutInflater mFactory;

		TogetherListAdapter(Context context) {
			super(context);
			mFactory = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, int position, ViewGroup parent) {
			return mFactory.inflate(R.layout.item_together_list, parent, false);
		}

		@Override
		public void bindView(View view, Context context, int position) {
			if (view instanceof TogetherListItem) {
				((TogetherListItem) view).bind(context, (DoTogetherResultModel) getItem(position), position);
			}
		}

		@Override
		public void onMovedToScrapHeap(View view) {
			if (view instanceof TogetherListItem) {
				((TogetherListItem) view).unbind();
			}
		}
	}
}
