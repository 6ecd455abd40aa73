/*
 * Shows the company announcement list, first from the local database and then page by page from
 * the server. Each server page goes through the same steps. It is converted to AnnouncementEntity
 * rows in mDataArrays and sorted newest first. It is then handed to the adapter, and the first
 * page also replaces the database copy. isFinishTag marks a request in flight and guards most
 * entry points against overlapping loads; pull-up, pushed messages and the first load all check
 * it. Two pushed message types reset paging and reload from page one. Company managers also get a
 * button that opens the publish screen.
 */
package cn.mellerex.wepi.mclient.controller.announcement;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.AnnouncementDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.AnnouncementEntity;
import cn.mellerex.wepi.mclient.model.db.AnnouncementModel;
import cn.mellerex.wepi.mclient.model.vo.AnnouncementRequestModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.SystemUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 公告展示页面
 * <p>
 */

public class AnnouncementActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final int RESULT = 9;
	/**
	 * Used for the "last refreshed" label shown by the list.
	 */
	private final String TIME_FORMAT_ONE = "MM月dd日 HH:mm";
	/**
	 * Used for the per-item date string stored in each entity.
	 */
	private final String TIME_FORMAT_TWO = "yyyy-MM-dd";

	private XListView xlistView;
	private AnnouncementAdapter mAdapter;
	private List<AnnouncementModel> mData; // 查询出来的服务区公告数据实体类
	/**
	 * Set by a pushed message so the next non-empty page replaces the list instead of appending to
	 * it.
	 */
	private boolean anounceRefreshTag = false;
	private LinearLayout ll_manager_tigs, ll_empty;

	/**
	 * Grows by PAGE_SIZE for each non-empty page. It is 0 only before the first page arrives,
	 * which is what triggers clearing the list and rewriting the database.
	 */
	private int currentCountOn = 0;
	/**
	 * The 1-based page number sent in the PAGING extension. It only advances after a non-empty
	 * page.
	 */
	private int loadCount = 1;
	private String mCreateTime;
	private String mStingAllCreateTime;
	private SimpleDateFormat dateFormat;
	/**
	 * Read from the "number" extra. A positive value shows the progress dialog even when cached
	 * rows exist.
	 */
	private int number;
	private boolean isNoticeManager = false;
	private String userId;
	private TextView tv_tigs;

	@Override
	public void initView() {
		setContentView(R.layout.activity_announcementlist);
		initUI();
		initTitle();
		initData();
		// Registers for pushed messages handled in handleMessageOnUi; onDestroy detaches it again.
		MessageObservable.getInstance().attach(this);
		UmengEventConfig.collectUmengClickEvent(this, "F_010");
	}

	private void initUI() {

		xlistView = (XListView) findViewById(R.id.listview);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		// 只有公告管理员才显示消息

		ll_manager_tigs = (LinearLayout) findViewById(R.id.ll_manager_tigs);
		tv_tigs = (TextView) findViewById(R.id.tv_tigs);
	}

	private void initTitle() {
		// The manager flag is true only for "Y" in any case. A missing value defaults to "" and so
		// gives false.
		isNoticeManager = getSp().getString(SPConfig.IS_COMPANY_MANAGER, "").equalsIgnoreCase("Y");

		setActionBarTitle(R.string.homepage_ent_post);

		if (isNoticeManager) {
			setRightBtn(R.string.announce_new, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AnnouncementActivity.this, AnnouncementPublishActivity.class);
					startActivity(intent);
				}
			});
			ll_manager_tigs.setVisibility(View.VISIBLE);

		} else {
			setRightBtn(0, null, true);
			ll_manager_tigs.setVisibility(View.GONE);
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key finishes the screen directly and reports the event as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void initData() {
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		Intent getnum = getIntent();
		number = getnum.getIntExtra("number", 0);
		initAdapterData();
	}

	private static final int PAGE_SIZE = 20;
	/**
	 * The in-flight flag. It is set before each request and cleared on completion, on error and in
	 * onPause.
	 */
	private volatile boolean isFinishTag = false;
	/**
	 * Becomes false once a page returns fewer than PAGE_SIZE items, or an empty page arrives after
	 * the first.
	 */
	private boolean loadMore = true;
	private List<AnnouncementEntity> mDataArrays = new ArrayList<AnnouncementEntity>(); // 列表展示的数据实体类

	private void initAdapterData() {

		mAdapter = new AnnouncementAdapter(AnnouncementActivity.this);
		xlistView.setAdapter(mAdapter);
		xlistView.setOnItemClickListener(this);
		// Only pull-up paging is enabled. A full reload happens only through pushed messages or a
		// tap on the empty view.
		xlistView.setPullLoadEnable(true);
		xlistView.setPullRefreshEnable(false);
		xlistView.setEmptyView(ll_empty);
		// Tapping the empty view retries the load straight away and shows a progress dialog.
		ll_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SimpleProgressDialog.show(AnnouncementActivity.this, true);
				isFinishTag = true;
				reqLoadAnnouceData();
			}
		});

		// 查询数据
		if (!isFinishTag) {
			isFinishTag = true;
			reqLoadAnnouceData();
		}

		xlistView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onScroll() {

			}

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// With no more pages, the footer is stopped and a "no more" toast is shown instead
				// of sending a request.
				if (!loadMore) {
					xlistView.stopLoadMore();
					WepiToastUtil.showShort(AnnouncementActivity.this, getResources().getString(R.string.xlistview_footer_hint_nomore));
				} else {
					if (!isFinishTag) {
						isFinishTag = true;
						reqLoadAnnouceData();
					}
				}
			}
		});

		// Cached rows from the database are converted and shown at once, while the network request
		// runs.
		mDataArrays.clear();
		AnnouncementDao mAnnouncementDao = (AnnouncementDao) DaoFactory.getInstance().getDao(AnnouncementDao.class);
		List<AnnouncementModel> announcementModelList = mAnnouncementDao.queryList();
		getAnnounceDataOn(announcementModelList);
		mAdapter.changeDataSource(mDataArrays);
		mAdapter.notifyDataSetChanged();

		// The progress dialog appears only when there is nothing cached or the caller passed a
		// positive number.
		if (mDataArrays.size() == 0 || number > 0) {
			SimpleProgressDialog.show(AnnouncementActivity.this, true);
		}

	}

	/**
	 * 请求服务区内的所有公告
	 */
	private void reqLoadAnnouceData() {
		// 构造请求
		Request request = new Request();
		request.setServiceCode(280002);
		AnnouncementRequestModel requestModel = new AnnouncementRequestModel();
		requestModel.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		requestModel.setUserId(userId);
		request.putParam(requestModel);
		// The value sent is "page-size". For example, the third page is sent as "3-20".
		request.setExtend("PAGING", loadCount + "-" + PAGE_SIZE);
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response res = (Response) result;
				if (res != null && res.getResultCode() == Config.WEPI_HTTP_STATUS) {
					tv_tigs.setText(R.string.notice_nopost);
					// If onPause cleared the flag while the request was pending, the successful
					// result is dropped here.
					if (!isFinishTag) {
						return;
					}
					mData = (List<AnnouncementModel>) res.getResultList();
					announDataProcess(mData);
				} else {
					if (res != null) {
						WepiToastUtil.showLong(AnnouncementActivity.this, getErrorMsg(AnnouncementActivity.this, res.getResultCode()));
					}
					isFinishTag = false;
					tv_tigs.setText(R.string.announce_network_problem);
				}
				xlistView.stopLoadMore();
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				isFinishTag = false;
				xlistView.stopLoadMore();
				tv_tigs.setText(R.string.announce_network_problem);
			}

			@Override
			public Object doInBackground(Object... params) {
				// Runs off the UI thread and performs the blocking call with the request passed to
				// asyncMessage.
				Request request = (Request) params[0];
				return requestMessage(request);
			}
		});
	}

	/**
	 * 公告数据处理的代码段
	 */
	private void announDataProcess(List<AnnouncementModel> mData) {

		// Saving runs before the size check, so an empty first page also wipes the cached
		// announcements.
		saveAnnouncement2Database(mData);

		if (mData.size() > 0) {
			// 刷新时清空原有数据
			if (anounceRefreshTag || currentCountOn == 0) {
				anounceRefreshTag = false;
				mDataArrays.clear();
			}
			getAnnounceDataOn(this.mData);

			// Advances by a full PAGE_SIZE even when the page held fewer items.
			currentCountOn += PAGE_SIZE;
			Date mrefreshTime = new Date(Long.parseLong(Long.toString(System.currentTimeMillis())));
			xlistView.setRefreshTime(new SimpleDateFormat(TIME_FORMAT_ONE).format(mrefreshTime));
			// The whole list is re-sorted after appending, so later pages are interleaved by
			// creation time.
			homepagesort();
			// This local shadows the field and holds the page length minus one.
			int currentCountOn = this.mData.size() - 1;
			// For example, a 20-item page with an adapter count of 40 gives 40 - 19 = 21 as the
			// row to keep in view.
			int lastItemInList = mAdapter.getCount() - currentCountOn;
			int listHeight = xlistView.getHeight();
			int lastItemVisible = xlistView.getLastVisiblePosition();
			View lastChildVisible = xlistView.getChildAt(lastItemVisible - xlistView.getFirstVisiblePosition());
			int lastVisibleItemHeight = 0;
			if (lastChildVisible != null) {
				lastVisibleItemHeight = lastChildVisible.getHeight();
			}
			// Places that row so that its top sits one last-visible-row height above the bottom of
			// the list.
			xlistView.setSelectionFromTop(lastItemInList, listHeight - lastVisibleItemHeight);
			mAdapter.changeDataSource(mDataArrays);
			// 刷新页面
			mAdapter.notifyDataSetChanged();
			// The same position is applied again after notifyDataSetChanged, so it holds against
			// the rebuilt rows.
			xlistView.setSelectionFromTop(lastItemInList, listHeight - lastVisibleItemHeight);
			xlistView.stopLoadMore();

			/* 记录分页位置 */
			loadCount++;
			// For example, a page of 7 items is below 20, so no further pull-up requests are sent.
			if (this.mData.size() < PAGE_SIZE) {
				loadMore = false;
			}
		} else if (this.mData.size() == 0 && loadCount == 1) {
			mDataArrays.clear();
			mAdapter.changeDataSource(mDataArrays);
			mAdapter.notifyDataSetChanged();
		} else if (this.mData.size() == 0 && loadCount != 1) {
			loadMore = false;
			xlistView.stopLoadMore();
			WepiToastUtil.showShort(AnnouncementActivity.this, getResources().getString(R.string.xlistview_footer_hint_nomore));
		}

		// The flag is cleared at the end of every branch so the next load can start.
		isFinishTag = false;
	}

	/**
	 * 保存公告列表从服务器端获取的数据到本地数据库
	 * 
	 * @param mData
	 */
	private void saveAnnouncement2Database(List<AnnouncementModel> mData) {
		// Only the first page is persisted. The table is wiped and refilled, so the cache holds at
		// most PAGE_SIZE rows.
		if (currentCountOn == 0) {
			AnnouncementDao mAnnouncementDao = (AnnouncementDao) DaoFactory.getInstance().getDao(AnnouncementDao.class);
			mAnnouncementDao.deleteAll();// 清空原来的数据

			if (mData != null && mData.size() > 0) {
				mAnnouncementDao.saveAnnouncementList(mData);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("========================公告列表===========onResume（）============================");
		// Hands this screen's two message types to the app's "not show notify" setting while the
		// list is in front.
		WepiApp.getInstance().setNotShowNotifyMsgTypes(getMessageTypes());

		// Rebinds the adapter to a fresh list built from its current data, so visible rows are
		// redrawn on return.
		List<AnnouncementEntity> list = new ArrayList<AnnouncementEntity>();
		List<AnnouncementEntity> newList = mAdapter.getNewDataSource();
		if (newList != null) {
			list.addAll(newList);
		}
		mAdapter.changeDataSource(list);
		mAdapter.notifyDataSetChanged();

		MobclickAgent.onPageStart("F_010");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A response that arrives after this point is discarded at the isFinishTag check, and a
		// new request may start.
		isFinishTag = false;
		MobclickAgent.onPageEnd("F_010");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageObservable.getInstance().detach(this);
	}

	/**
	 * 公告列表数据排序
	 */
	public void homepagesort() {
		Collections.sort(mDataArrays, new Comparator<AnnouncementEntity>() {
			@Override
			public int compare(final AnnouncementEntity lhs, final AnnouncementEntity rhs) {
				// Sorts in descending order of createTime. For example, 2000 comes before 1000,
				// and equal times compare as 0.
				return lhs.getCreateTime() < rhs.getCreateTime() ? 1 : lhs.getCreateTime() > rhs.getCreateTime() ? -1 : 0;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter indexes, so position 1 reads adapter item 0.
		AnnouncementEntity model = (AnnouncementEntity) mAdapter.getItem(position - 1);
		lookAnnoDetails(model);
	}

	/**
	 * 进入公告详情页面
	 * 
	 * @param model
	 */
	private void lookAnnoDetails(AnnouncementEntity model) {
		// Stores the id of the announcement being opened for this user. The adapter reads it back
		// as readingId when binding rows.
		getSp().setStringByUserId(userId, SPConfig.ANNOUNCEMNET_USER_READING_ID, String.valueOf(model.getAnnouncementId()));
		long t = System.currentTimeMillis();
		// The token is generated from the same t that goes into the URL.
		String toke = SystemUtils.generateToken(t);
		String announcementId = String.valueOf(model.getAnnouncementId());
		String url = NetConfig.ANNOUNCEMENT_DATAIL + "?id=" + announcementId + "&userId=" + userId + "&t=" + t + "&token=" + toke;

		Intent intent = new Intent(AnnouncementActivity.this, AnnouncementDetailsWebsite.class);
		intent.putExtra("announId", announcementId);
		intent.putExtra("ANNOUNCEMENT_DETAILS_WEBVIEW_URL", url);

		startActivity(intent);
	}

	/**
	 * 消息处理
	 */
	@Override
	public void handleMessageOnUi(int action, Response response) {
		// These are the two message types listed in getMessageTypes. ANOUNCEMENT_AUTOUPDATA_MSG
		// also records that the user published an announcement.
		if (MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG == action || MsgTypes.ANOUNCEMENT_AUTOUPDATA_MSG == action) {

			// Only the auto-update type records the "PUBLISH_ANNOUNCE_FROM_MYSELF" flag.
			if (MsgTypes.ANOUNCEMENT_AUTOUPDATA_MSG == action) {
				getSp().setString("PUBLISH_ANNOUNCE_FROM_MYSELF", "Y");
			}

			// Resets all paging state and reloads page one. If a request is already in flight, the
			// message is ignored.
			if (!isFinishTag) {
				isFinishTag = true;
				currentCountOn = 0;
				loadCount = 1;
				anounceRefreshTag = true;
				loadMore = true;
				reqLoadAnnouceData();
			}
		}
	}

	/**
	 * 遍历读取出来的实体类对象中的数据，并将其放入公告实体类中
	 * 
	 * @param mAnnouncementlist
	 */
	private void getAnnounceDataOn(List<AnnouncementModel> mAnnouncementlist) {

		for (int i = 0; i < mAnnouncementlist.size(); i++) {
			AnnouncementModel model = mAnnouncementlist.get(i);
			// createTime must be a string of epoch milliseconds. A non-numeric value throws
			// NumberFormatException out of this loop.
			mCreateTime = model.getCreateTime();

			Date mdataCreateTime = new Date(Long.parseLong(mCreateTime));
			dateFormat = new SimpleDateFormat(TIME_FORMAT_TWO);
			mStingAllCreateTime = dateFormat.format(mdataCreateTime);

			// Defaults to the model's row id and is replaced by announcementId whenever that
			// string parses as a long. A parse failure is printed, and the row id is kept.
			Long id = model.getId();
			if (model.getAnnouncementId() != null && !"".equalsIgnoreCase(model.getAnnouncementId())) {
				try {
					id = Long.parseLong(model.getAnnouncementId());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Each entity carries a relative time text from DateUtils, the yyyy-MM-dd date and the
			// raw creation time as a long.
			AnnouncementEntity mDataArrayTemp = new AnnouncementEntity(id, model.getStatus().intValue(), DateUtils.getTime("" + mdataCreateTime.getTime()),
					mStingAllCreateTime, model.getAnnouncementTitle(), model.getAnnouncementContent(), model.getUserName(), Long.parseLong(model
							.getCreateTime()), model.getCountSent(), model.getReadStatus(), model.getAttachment(), model.getCountReceived());
            mDataArrays.add(mDataArrayTemp);
		}
	}

	@Override
	public int[] getMessageTypes() {
		// These two types are attached for notification control and matched in handleMessageOnUi.
		return new int[] { MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG, MsgTypes.ANOUNCEMENT_AUTOUPDATA_MSG };
	}

}
