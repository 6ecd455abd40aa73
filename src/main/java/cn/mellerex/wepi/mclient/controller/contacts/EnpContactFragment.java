/*
 * Shows an enterprise contact directory as a drill-down list of departments beside a slide-out
 * panel listing the people of the chosen department; in selection mode it also lets the user pick
 * single people or whole departments. Department levels load through getDepData, people load in
 * pages through getEmployee, and department picks go through OrgSelect; each of these runs
 * asynchronously through asyncMessage and updates the adapters in its callback. mPreDepList holds
 * the breadcrumb path shown by the head adapter, and scrollYStack holds one saved list position
 * per level, so returning to a level restores its scroll. The host activity, cast to
 * ISelectContact in onAttach, owns the shared set of selected user ids that the adapters and the
 * selection handlers read and change. The per-user CONTACTS_TYPE_BIG preference picks which people
 * list is shown: "0" selects the paged pull-to-load list, and any other value selects the plain
 * one.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.CenterText;
import cn.mellerex.wepi.mclient.controller.common.view.IndexBar;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.XListView.IXListViewListener;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.DepAdapter;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.EntContactAdapter;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.HeadAdapter;
import cn.mellerex.wepi.mclient.controller.contacts.view.EntListView;
import cn.mellerex.wepi.mclient.controller.contacts.view.EntListView.OnHeadListItemClickListner;
import cn.mellerex.wepi.mclient.controller.contacts.view.Panel;
import cn.mellerex.wepi.mclient.controller.contacts.view.RefeshListView;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContactQueryPreDepModel;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.SelectOrgModel;
import cn.mellerex.wepi.mclient.model.db.UserComapnyModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.EntUserPerModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * fragment 企业通讯录
 * 
 */
@SuppressLint("ValidFragment")
public class EnpContactFragment extends BaseFragment implements
		OnGestureListener, OnTouchListener {

	/** TAG TAG */
	private static final String TAG = EnpContactFragment.class.getSimpleName();

	/**
	 * Bundle key under which the in-flight department selection flag is kept across a state save.
	 */
	private static final String FLAG_IS_SELECTING_ORG = "FLAG_IS_SELECTING_ORG";

	/**
	 * Fling thresholds for the people panel. A leftward fling must travel more than 50 px at a
	 * speed above 10 to open it; the rightward close uses a quarter of the device width instead of
	 * this distance.
	 */
	private static final int FLING_MIN_DISTANCE = 50, FLING_MIN_VELOCITY = 10;
	/** 部门列表 */
	private EntListView vDepList;
	/** 是否选择联系人 */
	private boolean mIsSelectModel;
	/**
	 * Next page number, counted from 1, sent to the people request together with pageSize as
	 * "page-pageSize", for example "1-20". It advances after each non-empty page.
	 */
	public int page = 1;
	public int pageSize = 20;
	/** 是否过滤隐藏信息 */
	public boolean filterHideContactInfo = false;
	/** 人员列表 */
	private ListView vEntListView;
	private IndexBar vEntIndexBar;
	private FrameLayout vContentData;
	private Panel vPanel;
	private CenterText vCenterText;
	private LinearLayout vNoDataConLayout;
	private DepAdapter mDepAdapter;
	private HeadAdapter mHeadAdapter;
	private EntContactAdapter mEntApdater;
	private LinearLayout vEmptyView;
	/**
	 * Hides the large index letter. Each index-bar touch posts this 600 ms later and first removes
	 * any earlier post, so only the last touch's timer fires.
	 */
	Runnable mDismiss = new Runnable() {

		@Override
		public void run() {
			vCenterText.setVisibility(View.GONE);
		}

	};

	/** 页面是否已销毁 */
	private volatile boolean mIsDestroy = false;
	/**
	 * Department whose people are shown in the panel. It is null while the department list is
	 * shown, and person taps in selection mode are ignored while it is null.
	 */
	private EntDepModel mCurrentDep = null;
	/**
	 * Maximum number of people that may be selected. At 1 or less, handlerSelectPerson skips its
	 * out-of-range check.
	 */
	private int needUserCount = 0;
	/** 前面的部门节点 */
	private List<EntDepModel> mPreDepList = new ArrayList<EntDepModel>();
	/**
	 * Whether another page of people may exist. It turns false when a page returns fewer than
	 * page*pageSize entries or when a later page comes back empty.
	 */
	private boolean loadMore = true;
	/**
	 * Guard that lets only one people request run at a time; it is cleared on completion or on
	 * error.
	 */
	private volatile boolean isFinishTag = false;
	/** 选择部门map */
	public Set<String> mSelectOrgSet;
	/**
	 * Every person loaded for the current department across all pages; it is cleared before a
	 * different department is opened.
	 */
	private List<UserModel> dataSource = new ArrayList<UserModel>();
	private Handler mHandler = new Handler();
	private View.OnClickListener mOrgSelectCheckListener;
	/**
	 * Kept across state saves under FLAG_IS_SELECTING_ORG.
	 */
	private boolean isSelectingOrg = false;
	/** 判断是否展示节点下所有人员 true:是 false:否 */
	private boolean isShowContactAll = true;
	/**
	 * Subtracted from the department's user count in handlerSelectPerson to estimate how many
	 * selectable people a full department holds.
	 */
	private int orgHideUserCount = 0;
	private int orgSelectUserCount = 0;
	/**
	 * Department whose next page onLoadMore requests; it is set when a leaf department is opened.
	 */
	private EntDepModel loadMoreDepUser;
	private TextView depUserMsg;
	/**
	 * 加入企业按钮
	 */
	Button vJoinEnt;
	public boolean isOnlyMail189;
	public EntUserPerModel perModel;
	// 未隐藏联系方式的人员数，用来判断全选
	private int noHideContactUserCount;
	/**
	 * Paged people list, used when CONTACTS_TYPE_BIG is "0". Its header row shifts item positions
	 * by one.
	 */
	private XListView vNetWorkEntListView;
	/**
	 * Image loader and placeholder configuration, both passed to the people adapter for avatars.
	 */
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	private FrameLayout vHasDataContainer;// 有数据时候显示的布局
	private String userId;
	private GestureDetector mGestureDetector;

	/**
	 * 保存部门滑动的位置
	 */
	private Stack<Integer> scrollYStack;
 
	/**
	 * Creates an empty department selection set for use when the caller gives none.
	 */
	public EnpContactFragment() {
		mSelectOrgSet = new HashSet<String>();
	}

	/**
	 * Stores the caller's own set reference, so department selections made here are visible to the
	 * caller.
	 */
	public EnpContactFragment(Set<String> mSelectOrgSet) {
		if (mSelectOrgSet != null)
			this.mSelectOrgSet = mSelectOrgSet;
	}

	/**
	 * Host activity used as the selection callback. It must implement ISelectContact, or the cast
	 * in onAttach throws ClassCastException.
	 */
	private ISelectContact mIselect;

	@Override
	public void onAttach(Activity activity) {
		// Assigned before super.onAttach, so the host is available when onCreate later runs
		// restoreFields.
		mIselect = (ISelectContact) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is its own gesture listener; of the callbacks, only onFling acts on the
		// touches passed in through onTouch.
		mGestureDetector = new GestureDetector(this);
		// Saved state takes precedence over the fragment arguments. After restoring,
		// setSelectModel pushes the restored mode into any adapters that already exist.
		if (savedInstanceState != null) {
			restoreFields(savedInstanceState);
			setSelectModel(mIsSelectModel, needUserCount);
			isSelectingOrg = savedInstanceState.getBoolean(
					FLAG_IS_SELECTING_ORG, false);
		} else if (getArguments() != null) {
			// 恢复页面字段
			restoreFields(getArguments());
		}
	}

	/**
	 * Reads the selection mode, selection limit, isOnlyMail189 flag and permission model from a
	 * bundle. Contacts with hidden info are filtered outside selection mode, and also in selection
	 * mode for the FUN_MANY_SEND_SMS function or when the host's isOnlyMail189 is true. Those two
	 * selection-mode cases return early, so the remaining fields are not read from the bundle in
	 * them.
	 */
	private void restoreFields(Bundle savedInstanceState) {
		mIsSelectModel = savedInstanceState.getBoolean(
				"FLAG_IS_SELECTMODEL", false);
		if (mIsSelectModel) {
			// In selection mode the host must be a ContactActivity; mIselect was set in onAttach.
			ContactActivity contactActivity = (ContactActivity) mIselect;
			if ("FUN_MANY_SEND_SMS".equals(contactActivity.mFunction)
					|| true == contactActivity.isOnlyMail189) {
				filterHideContactInfo = true;
				return;
			}
		} else {
			filterHideContactInfo = true;
		}
		// Defaults to 100 selectable people when the bundle lacks the key.
		needUserCount = savedInstanceState.getInt(
				"FLAG_SELECTNUM", 100);
		isOnlyMail189 = savedInstanceState.getBoolean(
				"FLAG_IS_ONLY_MAIL189", false);
		perModel = (EntUserPerModel) savedInstanceState
				.getSerializable("ENT_USER_PERMISSION_MODEL");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("FLAG_IS_SELECTMODEL", mIsSelectModel);
		outState.putInt("FLAG_SELECTNUM", needUserCount);
		// 记录页面字段
		outState.putBoolean("FLAG_IS_ONLY_MAIL189", isOnlyMail189);
		outState.putBoolean(FLAG_IS_SELECTING_ORG, isSelectingOrg);
		outState.putSerializable("ENT_USER_PERMISSION_MODEL",
				perModel);
	}

	public DepAdapter getDepAdatper() {
		return mDepAdapter;
	}

	public EntContactAdapter getEntContactAdapter() {
		return mEntApdater;
	}

	/**
	 * Stores the mode and limit, then pushes them into whichever of the three adapters already
	 * exist and redraws them. It can therefore be called before or after the views are built.
	 */
	public void setSelectModel(boolean mFlag, int needUserCount) {
		this.needUserCount = needUserCount;
		this.mIsSelectModel = mFlag;
		if (mDepAdapter != null) {
			mDepAdapter.setSelectModel(mFlag, needUserCount);
			mDepAdapter.notifyDataSetChanged();
		}
		if (mEntApdater != null) {
			mEntApdater.SetSelected(mFlag, needUserCount);
			mEntApdater.notifyDataSetChanged();
		}
		if (mHeadAdapter != null) {
			mHeadAdapter.setSelectModel(mFlag, needUserCount);
			mHeadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Redraws whichever adapters exist after the shared selection sets change.
	 */
	public void refreshAllAdapter() {
		if (mDepAdapter != null)
			mDepAdapter.notifyDataSetChanged();
		if (mEntApdater != null)
			mEntApdater.notifyDataSetChanged();
		if (mHeadAdapter != null)
			mHeadAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enp_contactd, container,
				false);

		mBitmapUtils = new BitmapUtils(getActivity());
		mDisplayConfig = new BitmapDisplayConfig();
		mDisplayConfig.setLoadingDrawable(getResources().getDrawable(
				R.drawable.icon_yellowpages_photograph_nodata));
		mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(
				R.drawable.icon_yellowpages_failure_384));

		vJoinEnt = (Button) view.findViewById(R.id.join_to_company);
		vJoinEnt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchEntActivity.class));
			}
		});

		// 获取用户企业通讯录状态
		Request mRequest = new Request();
		// Synchronous request for the user's enterprise membership state; requestMessage runs on
		// the calling thread while the view is built.
		mRequest.setServiceCode(260025);
		Response mResp = requestMessage(mRequest);
		UserComapnyModel mUserComp = (UserComapnyModel) mResp.getResult();
		// State 3 leaves both containers as the layout defines them and wires no listeners. State
		// 2 shows the empty layout with the join button. Any other state shows the directory and
		// loads the top department level.
		if (mUserComp.getState() != 3) {
			if (mUserComp.getState() == 2) {
				vHasDataContainer = (FrameLayout) view
						.findViewById(R.id.ent_contact_not_empty);
				vNoDataConLayout = (LinearLayout) view
						.findViewById(R.id.ent_contact_empty);
				vNoDataConLayout.setVisibility(View.VISIBLE);
				vHasDataContainer.setVisibility(View.GONE);
			} else {
				vHasDataContainer = (FrameLayout) view
						.findViewById(R.id.ent_contact_not_empty);
				vNoDataConLayout = (LinearLayout) view
						.findViewById(R.id.ent_contact_empty);
				vNoDataConLayout.setVisibility(View.GONE);
				vHasDataContainer.setVisibility(View.VISIBLE);
				initialView(view);
				setEvent();
			}
		}
		return view;
	}

	private void initialView(View view) {
		vDepList = (EntListView) view.findViewById(R.id.ent_dep_lst);
		scrollYStack = new Stack<Integer>();
		// Whenever scrolling stops, the top of scrollYStack is replaced with the first visible
		// position of the current level, or pushed if the stack is empty. This keeps one entry per
		// level entered.
		vDepList.setOnScrollListener(new OnScrollListener() {
			private int scrollY;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(EnpContactFragment.class.getCanonicalName(),
						"current scrollY------->"
								+ (scrollYStack.isEmpty() ? "empty"
										: scrollYStack.peek()));
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if(!scrollYStack.isEmpty())
					{
						scrollYStack.pop();
					}
					this.scrollY = view.getFirstVisiblePosition();
					scrollYStack.push(scrollY);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d(EnpContactFragment.class.getCanonicalName(),
						"current firstVisibleItem------->" + firstVisibleItem);
			}
		});
		vEntListView = (ListView) view.findViewById(R.id.panelContent_list);
		vNetWorkEntListView = (XListView) view
				.findViewById(R.id.network_panelContent_list);

		vEntIndexBar = (IndexBar) view.findViewById(R.id.ent_index);
		vEntIndexBar.setType("E");
		vPanel = (Panel) view.findViewById(R.id.rightPanel);
		vCenterText = (CenterText) view.findViewById(R.id.ent_center_text);
		vEmptyView = (LinearLayout) view.findViewById(R.id.ent_emty);
		depUserMsg = (TextView) view.findViewById(R.id.not_emp_tv);
		vEmptyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		vContentData = (FrameLayout) view.findViewById(R.id.panel_data);

		// Per-user preferences are keyed by the logged-in user id. isShowContactAll defaults to
		// false when unset, which turns on the permission-based node filtering in getDepData.
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		isShowContactAll = getSp().getBooleanByUserId(userId,
				"IS_SHOW_CONTACT_ALL", false);
		vEntListView.setVisibility(View.VISIBLE);
		vNetWorkEntListView.setVisibility(View.GONE);
		// A CONTACTS_TYPE_BIG of "0" swaps to the paged list; any other value, including the
		// default "1", keeps the plain list.
		if ("0".equals(getSp().getStringByUserId(userId,
				"CONTACTS_TYPE_BIG", "1"))) {
			vEntListView.setVisibility(View.GONE);
			vNetWorkEntListView.setVisibility(View.VISIBLE);
		}
		// Null loads the top department level.
		getDepData(null);
	}

	/**
	 * Must run after initialView, because every listener here is set on views that initialView
	 * looks up.
	 */
	private void setEvent() {
		vDepList.setOnTouchListener(this);
		vDepList.setLongClickable(true);
		// The paged list only loads more from the bottom; its pull-to-refresh is turned off.
		vNetWorkEntListView.setPullLoadEnable(true);
		vNetWorkEntListView.setPullRefreshEnable(false);
		vNetWorkEntListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onScroll() {

			}

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Once the last page has been reached, the footer is stopped at once and no
				// request is sent.
				if (!loadMore) {
					vNetWorkEntListView.stopLoadMore();
					WepiToastUtil.showShort(getActivity(), "已加载完...");
					return;
				} else {
					getEmployee(loadMoreDepUser);
				}
			}

		});
		vDepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RreshDepData(position);
			}

		});
		vNetWorkEntListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The pull list's header takes position 0, so positions above 0 are
						// shifted down by one to index the adapter; a tap on position 0 maps to
						// item 0.
						if (position > 0) {
							position--;
						}
						selectPeopleProcess(position);
					}
				});
		vEntListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectPeopleProcess(position);
					}
				});
		// Head items are breadcrumb entries, so the position indexes mPreDepList directly.
		vDepList.setHeadItemListener(new OnHeadListItemClickListner() {
			@Override
			public void onHeadItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goToPointDep(mPreDepList.get(position), position);
			}
		});
	}

	/**
	 * In selection mode a tap toggles the person within the current department. When the limit is
	 * above 1, it also redraws the person and department lists so the check marks and department
	 * state update. Otherwise the tap opens the contact's detail screen.
	 */
	private void selectPeopleProcess(int position) {
		if (mIsSelectModel) {
			if (mCurrentDep != null) {
				if (needUserCount <= 1) {
					handlerSelectPerson(mCurrentDep, mEntApdater.getItem(position));
				} else {
					handlerSelectPerson(mCurrentDep, mEntApdater.getItem(position));
					mEntApdater.notifyDataSetChanged();
					mDepAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// 跳转到详情界面
			jumpToDetail(mEntApdater.getItem(position));
		}
	}

	/**
	 * Passes the whole user model under ACCOUNT, so UserModel must be a type putExtra accepts,
	 * such as Parcelable or Serializable.
	 */
	private void jumpToDetail(UserModel mModel) {
		Intent mItent = new Intent(getActivity(), ContactDetailActivity.class);
		mItent.putExtra("ACCOUNT", mModel);
		startActivity(mItent);
	}

	/**
	 * 处理个人选择
	 * 
	 * @param currentDep
	 * @param mUserModel
	 */
	public void handlerSelectPerson(EntDepModel currentDep, UserModel mUserModel) {
		// Without a host there is no shared selection set to change.
		if (mIselect == null) {
			return;
		}
		// People whose isHideContactInfo is "1" cannot be selected while hidden-info filtering is
		// on.
		if (null != mUserModel && "1".equals(mUserModel.getIsHideContactInfo())
				&& filterHideContactInfo) {
			return;
		}

		// Adding: the limit is checked for one more person before the host is notified, and then
		// the id is recorded both in this department's set and in the host's global set.
		if (!mIselect.getSelectSet().contains(mUserModel.getUserId())) {
			// The limit applies only to multi-selection; with needUserCount at 1 or less,
			// selection is never refused here.
			if (this.isSelectPersonEngouth(1) && needUserCount > 1) {
				WepiToastUtil.showLong(getActivity(), TIP_OUT_OF_RANGE);
				return;
			}
			if (mIselect != null) {
				mIselect.onData(mUserModel, ISelectContact.OPER_ADD);
			}
			mEntApdater.getThisDepPersonSet().add(mUserModel.getUserId());
			mIselect.getSelectSet().add(mUserModel.getUserId());
			// 说明加载不全，只计算显示出来的来处理
			if ("0".equals(getSp().getStringByUserId(userId,
					"CONTACTS_TYPE_BIG", "1")) && !loadMore && filterHideContactInfo) {
				noHideContactUserCount = Integer.parseInt(currentDep
						.getUserCount()) - orgHideUserCount;
			}

			if ("0".equals(getSp().getStringByUserId(userId,
					"CONTACTS_TYPE_BIG", "1")) && !loadMore && isOnlyMail189) {
				noHideContactUserCount = dataSource.size();
			}
			// The department counts as selected once its set reaches the full user count or, with
			// filtering on, the visible-people count. For example, with userCount "12" and
			// noHideContactUserCount 10, the tenth pick selects the department.
			if (mEntApdater.getThisDepPersonSet().size() >= Integer
					.parseInt(currentDep.getUserCount())
					|| (filterHideContactInfo && mEntApdater
							.getThisDepPersonSet().size() >= noHideContactUserCount)) {
				// A department add goes to the server, which returns the department's users to
				// merge into the sets.
				this.OrgSelect(true, currentDep.getOrgId(), true);
			}
		} else {
			// Removing: the host is notified, the id leaves both sets, and a department deselect
			// is always sent, since the department can no longer be fully selected.
			if (mIselect != null)
				mIselect.onData(mUserModel, ISelectContact.OPER_DEL);
			mIselect.getSelectSet().remove(mUserModel.getUserId());
			mEntApdater.getThisDepPersonSet().remove(mUserModel.getUserId());
			this.OrgSelect(false, currentDep.getOrgId(), true);
		}
		// Lets the host redraw its summary of selected people after either branch.
		mIselect.RefreshSelectedPerson();
	}

	/**
	 * Builds the department check-box listener once and caches it. Each view's tag must hold its
	 * Integer position in the department adapter, and a click toggles that department.
	 */
	public OnClickListener initialOnclick() {
		if (mOrgSelectCheckListener == null) {
			mOrgSelectCheckListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer i = (Integer) v.getTag();
					if (mDepAdapter != null) {// 处理选择部门人员
						EntDepModel mDepModel = mDepAdapter.getDataSource()
								.get(i);
						EnpContactFragment.this.OrgSelect(
								mDepModel.getOrgId(), false);
					}
				}
			};
		}
		return mOrgSelectCheckListener;
	}

	/**
	 * Builds a new listener on each call. The tag indexes the head adapter's breadcrumb list, and
	 * the toggle goes through the same OrgSelect used by department rows.
	 */
	public OnClickListener initialHeadOnclick() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer i = (Integer) v.getTag();
				if (mDepAdapter != null) {
					EntDepModel mDepModel = null;
					if (mHeadAdapter != null
							&& mHeadAdapter.getDataSource() != null)
						mDepModel = mHeadAdapter.getDataSource().get(i);
					EnpContactFragment.this.OrgSelect(
							mDepModel.getOrgId(), false);
				}
			}
		};
	}

	/**
	 * Delegates the limit check to the host, which knows how many people are already chosen; count
	 * is the number about to be added.
	 */
	private boolean isSelectPersonEngouth(int count) {
		return mIselect.isEnough(count);
	}

	/**
	 * 部门选择
	 * 
	 * @param OrgId
	 */
	public void OrgSelect(String OrgId, boolean isConstEntry) {
		// Toggles: a department already in mSelectOrgSet is deselected, and any other department
		// is selected.
		if (mSelectOrgSet.contains(OrgId)) {
			this.OrgSelect(false, OrgId, isConstEntry);
		} else {
			this.OrgSelect(true, OrgId, isConstEntry);
		}
	}

	public void OrgSelect(boolean mIsAdd, String OrgId, boolean isConstEntry) {
		// Read once and captured, so the dialog shown here and the dismiss in the callback follow
		// the same mode even if the preference changes in between.
		final String contactsTypeBig = getSp().getStringByUserId(userId,
				"CONTACTS_TYPE_BIG", "1");
		// isSelectingOrg blocks a second department selection while one is in flight; every branch
		// of onPostExecute clears it again, and so does onError.
		if (!isSelectingOrg) {
			// Only the paged mode shows a blocking progress dialog while a department selection
			// runs.
			if ("0".equals(contactsTypeBig)) {
				SimpleProgressDialog.show(getActivity());
			}
			isSelectingOrg = true;

			Request mRequest = new Request();
			// The query carries the department, the add or remove direction, the currently
			// selected departments, the entry flag and the visible nodes. The entry flag is true
			// when called from handlerSelectPerson and false from the check-box listeners.
			ContactQueryPreDepModel mPreDep = new ContactQueryPreDepModel();
			mPreDep.setCurrentOrgId(OrgId);
			mPreDep.setmIsAddDep(mIsAdd);
			mPreDep.setSelectOrgSet(mSelectOrgSet);
			mPreDep.setmIsEntEntry(isConstEntry);
			// Requires perModel to be set.
			mPreDep.setShowNodes(perModel.showNode);
			mRequest.putParam(mPreDep);
			mRequest.setExtend("FILTER_HIDE_CONTACT_INFO",
					String.valueOf(filterHideContactInfo));
			mRequest.setExtend("isOnlyMail189", String.valueOf(isOnlyMail189));
			mRequest.setExtend("MAX_USER_NUMBER",
					String.valueOf(needUserCount));
			mRequest.setExtend("isShowContactAll",
					String.valueOf(isShowContactAll));
			// Permissions are joined with commas and passed through stringIntercept before being
			// sent.
			mRequest.setExtend("entContactPermissions",
							StringUtils
									.stringIntercept(StringUtils.arryToString(
											perModel.permissions, ",")));
			mRequest.setServiceCode(260018);
			asyncMessage(mRequest, new TaskCallback() {
				@Override
				public void onPreExecute() {
				}

				@Override
				public Object doInBackground(Object... params) {
					return requestMessage((Request) params[0]);
				}

				@Override
				public void onPostExecute(Object result) {
					if ("0".equals(contactsTypeBig)) {
						SimpleProgressDialog.dismiss();
					}
					Response mResp = (Response) result;
					// A result code of 10000000 is treated as over the limit: no set changes, and
					// only a toast is shown.
					if (10000000 == mResp.getResultCode()) {
						isSelectingOrg = false;
						WepiToastUtil.showLong(getActivity(),
								EnpContactFragment.TIP_OUT_OF_RANGE);
					} else {
						SelectOrgModel mSelectOrgModel = (SelectOrgModel) mResp
								.getResult();

						// Even on success, an add is rejected here when the returned users exceed
						// the host's limit. The department is then removed from mSelectOrgSet and
						// the adapters are redrawn.
						if (isSelectPersonEngouth(mSelectOrgModel
								.getSelectUserSet().size())
								&& mIsAdd) {
							mSelectOrgSet.remove(OrgId);
							isSelectingOrg = false;
							WepiToastUtil.showLong(getActivity(),
									EnpContactFragment.TIP_OUT_OF_RANGE);
							refreshAllAdapter();
						} else {
							// Otherwise, the direction reported by the result, not mIsAdd, decides
							// whether its users are added to or removed from the host list, this
							// department's person set and the global id set. An empty user list
							// changes none of them.
							if (mSelectOrgModel.getSelectUserList() != null
									&& mSelectOrgModel.getSelectUserList()
											.size() > 0) {
								if (mIselect != null) {
									if (mSelectOrgModel.ismIsAdd()) {
										int type = ISelectContact.OPER_ADD;
										mIselect.onDataList(
												mSelectOrgModel
														.getSelectUserList(),
												type);// 添加
										if (mEntApdater != null) {
											mEntApdater
													.getThisDepPersonSet()
													.addAll(mSelectOrgModel
															.getSelectUserSet());
										}
										if (mIselect.getSelectSet() != null)
											mIselect.getSelectSet()
													.addAll(mSelectOrgModel
															.getSelectUserSet());
									} else {
										int type = ISelectContact.OPER_DEL;
										mIselect.onDataList(
												mSelectOrgModel
														.getSelectUserList(),
												type);// 删除
										if (mEntApdater != null) {
											mEntApdater
													.getThisDepPersonSet()
													.removeAll(
															mSelectOrgModel
																	.getSelectUserSet());
										}
										if (mIselect.getSelectSet() != null)
											mIselect.getSelectSet()
													.removeAll(
															mSelectOrgModel
																	.getSelectUserSet());
									}
								}
							}
							refreshAllAdapter();
							mIselect.RefreshSelectedPerson();
							isSelectingOrg = false;
							// In paged mode, a failing result code is still reported, after the
							// sets have been updated.
							if ("0".equals(contactsTypeBig)
									&& Config.WEPI_HTTP_STATUS != mResp
											.getResultCode()) {
								WepiToastUtil.showLong(getActivity(), "数据加载失败");
							}
						}
					}
				}

				@Override
				public void onError(Exception result) {
					if ("0".equals(contactsTypeBig)) {
						SimpleProgressDialog.dismiss();
					}
					isSelectingOrg = false;
				}
			});
		}
	}

	/**
	 * Converts a tapped list position into a department, skipping the list's leading rows: one row
	 * when the adapter's first item is null, otherwise two. With two rows, position 2 maps to item
	 * 0 and is treated as going back, while position 3 maps to item 1 and goes forward.
	 */
	private void RreshDepData(int position) {
		if (mDepAdapter != null) {
			EntDepModel mDepModel = null;
			boolean goToNext = false;
			if (mDepAdapter.getDataSource().get(0) == null) {
				goToNext = true;
				mDepModel = mDepAdapter.getDataSource().get(position - 1);
			} else {
				goToNext = position - 2 > 0 ? true : false;
				mDepModel = mDepAdapter.getDataSource().get(position - 2);
			}
			// 进入下级部门或返回上级
			goNextDepOrPre(goToNext, mDepModel, position);
		}
	}

	/**
	 * Rebuilds the breadcrumb adapter whenever the path changes; a path of one entry or none gives
	 * it no data.
	 */
	private void prepareHeadView() {
		if (mPreDepList != null && mPreDepList.size() > 1) {
			mHeadAdapter = new HeadAdapter(getActivity(), mPreDepList,
					mSelectOrgSet, initialHeadOnclick(), mIsSelectModel,
					needUserCount);
		} else {
			mHeadAdapter = new HeadAdapter(getActivity(), null, mSelectOrgSet,
					initialHeadOnclick(), mIsSelectModel, needUserCount);
		}
		vDepList.setHeadAdapter(mHeadAdapter);
		// The department list's pull-to-refresh completes at once and then disables itself.
		vDepList.setonRefreshListener(new RefeshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				vDepList.onRefreshComplete();
				vDepList.setRefreshable(false);
			}
		});
	}

	/**
	 * Truncates the path at the tapped breadcrumb's index and reloads that level. For example,
	 * path [A,B,C] tapped at 1 removes B and C, leaving [A], and then loads B's children. Index 0
	 * empties the path and loads the top level.
	 */
	private void goToPointDep(EntDepModel mDepModel, int positon) {

		int size = mPreDepList.size();
		for (int i = positon; i < size; i++) {
			mPreDepList.remove(positon);
		}
		if (positon == 0) {
			getDepData(null);
		} else {
			getDepData(mDepModel);
		}
		mCurrentDep = null;
		switchPanelContentView(false);
		prepareHeadView();
	}

	/**
	 * Reloads the current department's people from page 1, dropping loaded rows and the adapter so
	 * getEmployee builds a new one. It does nothing when no department is open.
	 */
	public void refreshContactData() {
		if (mCurrentDep != null) {
			page = 1;
			dataSource.clear();
			if (mEntApdater != null)
				mEntApdater = null;
			getEmployee(mCurrentDep);
		}
	}

	/**
	 * Reloads the people, then the department level at the end of the path, or the top level when
	 * the path is empty.
	 */
	public void refreshDepAndContact() {
		refreshContactData();
		if (mPreDepList != null && mPreDepList.size() > 0) {
			getDepData(mPreDepList.get(mPreDepList.size() - 1));
		} else {
			getDepData(null);
		}
	}

	/**
	 * 进入下级部门、显示部门人员或返回上级部门
	 */
	private void goNextDepOrPre(boolean goToNext, EntDepModel mDepModel,
			int position) {
		if (goToNext) {
			mCurrentDep = null;
			// A department with child departments is entered: it joins the path, a new scroll
			// entry starting at 0 is pushed, and its children load. A leaf department instead
			// opens its people in the panel from page 1.
			int count = Integer.parseInt(mDepModel.getChildOrgCount());
			if (count > 0) {
				if (null == mPreDepList) {
					mPreDepList = new ArrayList<EntDepModel>();
				}

				mPreDepList.add(mDepModel);
				scrollYStack.push(0);
				getDepData(mDepModel);
				switchPanelContentView(false);
				prepareHeadView();
			} else {
				EntDepModel mEnt = null;

				// Uses the same row offset as RreshDepData, so the highlighted row matches the
				// department whose people load.
				if (mDepAdapter.getDataSource().get(0) == null) {
					mDepAdapter.setSelectPos(position - 1);
					mEnt = mDepAdapter.getDataSource().get(position - 1);
				} else {
					mDepAdapter.setSelectPos(position - 2);
					mEnt = mDepAdapter.getDataSource().get(position - 2);
				}
				mDepAdapter.notifyDataSetChanged();
				mCurrentDep = mEnt;
				loadMoreDepUser = mEnt;
				loadMore = true;
				page = 1;
				dataSource.clear();
				if (mEntApdater != null)
					mEntApdater = null;
				getEmployee(mEnt);
				switchPanelContentView(true);
			}
		} else {
			// Back: the last path entry and its saved scroll are dropped, and the parent level is
			// reloaded.
			onBacks();
			mCurrentDep = null;
			switchPanelContentView(false);
			prepareHeadView();
		}
	}

	private void onBacks() {
		// Does nothing at the top level, where the path is empty.
		if (mPreDepList != null && mPreDepList.size() > 0) {
			mPreDepList.remove(mPreDepList.size() - 1);
			if (!scrollYStack.isEmpty()) {
				scrollYStack.pop();
			}
			if (mPreDepList != null && mPreDepList.size() > 0) {
				getDepData(mPreDepList.get(mPreDepList.size() - 1));
			} else {
				getDepData(null);
			}
		}
	}

	/**
	 * Shows either the people panel or the empty view. An empty msg keeps the default no-contacts
	 * text.
	 */
	private void switchPanelContentView(boolean HasData, String msg) {
		vEmptyView.setVisibility(View.GONE);
		vContentData.setVisibility(View.GONE);
		if (HasData) {
			vContentData.setVisibility(View.VISIBLE);
		} else {
			depUserMsg.setText("此节点下没有联系人");
			if (!StringUtils.isEmpty(msg)) {
				depUserMsg.setText(msg);
			}
			vEmptyView.setVisibility(View.VISIBLE);
		}
	}

	private void switchPanelContentView(boolean HasData) {
		switchPanelContentView(HasData, "");
	}

	private void getDepData(EntDepModel mModel) {
		// The callbacks reach the fragment through a weak reference and skip UI work once it is
		// gone or destroyed.
		final WeakReference<EnpContactFragment> refActivity = new WeakReference<EnpContactFragment>(
				this);
		Request mRequest = new Request();
		mRequest.setServiceCode(260015);
		// A blank model requests the top level.
		if (mModel == null) {
			mModel = new EntDepModel();
		}
		// When not showing everything, the permission model picks one of three shapes. No father
		// nodes with as many shown nodes as child nodes sends the shown nodes as the initial list.
		// One father node equal to the single permission sends the child nodes. One father node
		// different from the single permission roots the request at that permission's org. Any
		// other shape leaves the request unchanged.
		if (!isShowContactAll) {
			//没有配置过权限的显示所有的部门
			if(perModel != null)
			{
				if (perModel.fatherNode != null && perModel.fatherNode.size() <= 0
						&& perModel.showNode.size() == perModel.childNode.size()) {
					String[] temp = new String[perModel.showNode.size()];
					for (int i = 0; i < perModel.showNode.size(); i++) {
						temp[i] = perModel.showNode.get(i);
					}
					mRequest.setExtend("initDepData", StringUtils
							.stringIntercept(StringUtils.arryToString(temp, ",")));
					mRequest.setExtend("FUN_RETURN", "INIT_CONTACT_PERMISSION_NODE");
				} 
				//没有配置子节点显示的情况
				else if(perModel.fatherNode != null && perModel.fatherNode.size() == 1
						&& perModel.permissions.length == 1 && perModel.fatherNode.get(0).equals(perModel.permissions[0]))
				{
					String[] temp = new String[perModel.childNode.size()];
					for(int i=0;i < perModel.childNode.size();i++)
					{
						temp[i] = perModel.childNode.get(i);
					}
					mRequest.setExtend("initDepData", StringUtils
							.stringIntercept(StringUtils.arryToString(temp, ",")));
					mRequest.setExtend("FUN_RETURN", "INIT_CONTACT_PERMISSION_NODE");
				}
				//配置了子节点权限的情况
				else if(perModel.fatherNode != null && perModel.fatherNode.size() == 1
						&& perModel.permissions.length == 1 && !perModel.fatherNode.get(0).equals(perModel.permissions[0]))
				{
					mModel.setOrgId(perModel.permissions[0]);
					mModel.setParentId(perModel.permissions[0]);
				}
			}
		}
		// Requires perModel to be non-null whatever isShowContactAll is.
		mModel.setShowNode(perModel.showNode);
		mRequest.putParam(mModel);
		mRequest.setExtend("isShowContactAll",
				String.valueOf(isShowContactAll));
		asyncMessage(mRequest, new TaskCallback() {
			@Override
			public void onPreExecute() {
				EnpContactFragment ctx = null;
				if (refActivity.get() != null) {
					ctx = refActivity.get();
				}
				boolean isLive = (refActivity.get() != null && !refActivity
						.get().isDestroy()) ? true : false;
				if (isLive && ctx != null) {
					SimpleProgressDialog.show(getActivity());
				}
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
				EnpContactFragment ctx = null;
				if (refActivity.get() != null) {
					ctx = refActivity.get();
				}
				boolean isLive = (refActivity.get() != null && !refActivity
						.get().isDestroy()) ? true : false;
				if (isLive && ctx != null) {
					SimpleProgressDialog.dismiss();
					Response mRespon = (Response) result;
					ModelList<EntDepModel> mDepList = (ModelList<EntDepModel>) mRespon
							.getResult();
					// A non-empty list replaces the adapter data, or creates the adapter on the
					// first load. An empty or missing list opens the download-failure screen.
					if (mDepList != null && mDepList.getModels() != null
							&& mDepList.getModels().size() > 0) {
						if (mDepAdapter != null) {
							mDepAdapter.setDataSource(mDepList.getModels());
							mDepAdapter.notifyDataSetChanged();
						} else {
							mDepAdapter = new DepAdapter(
									EnpContactFragment.this.getActivity(),
									mDepList.getModels(), mSelectOrgSet,
									initialOnclick(), mIsSelectModel,
									needUserCount);

							vDepList.setAdapter(mDepAdapter);
							mDepAdapter.notifyDataSetChanged();
						}
						// Posted so the saved position is applied after the list lays out the new
						// data.
						vDepList.post(new Runnable() {

							@Override
							public void run() {
								if (!scrollYStack.isEmpty()) {
									vDepList.setSelection(scrollYStack.peek());
								}
							}
						});
					} else {
						Intent mIntent = new Intent(getActivity(),
								ContactDownLoadFailActivity.class);
						startActivity(mIntent);
					}
				}
			}

			@Override
			public void onError(Exception result) {
				boolean isLive = (refActivity.get() != null && !refActivity
						.get().isDestroy()) ? true : false;
				if (isLive) {
					SimpleProgressDialog.dismiss();
					Intent mIntent = new Intent(getActivity(),
							ContactDownLoadFailActivity.class);
					startActivity(mIntent);
				}
			}
		});
	}

	private void getEmployee(EntDepModel mModel) {
		// Drops calls while a page request is running, such as repeated load-more pulls.
		if (isFinishTag) {
			return;
		}

		if (mModel != null) {
			if (!vPanel.isOpen()) {
				vPanel.setOpen(true, true);
			}
			SimpleProgressDialog.show(getActivity());
			isFinishTag = true;
			Request mRequest = new Request();
			mRequest.setServiceCode(260017);
			mRequest.putParam(mModel);
			mRequest.setExtend("ONLY_MAIL189", "" + isOnlyMail189);
			mRequest.setExtend("page", page + "-" + pageSize);
			asyncMessage(mRequest, new TaskCallback() {
				@Override
				public void onPreExecute() {
				}

				@Override
				public Object doInBackground(Object... params) {
					return requestMessage(mRequest);
				}

				@Override
				public void onPostExecute(Object result) {
					SimpleProgressDialog.dismiss();
					Response mRespon = (Response) result;
					if (Config.WEPI_HTTP_STATUS == mRespon
							.getResultCode()) {
						ContractIndexModel mIndexModel = (ContractIndexModel) mRespon
								.getResult();
						String number = mRespon
								.getExtend("NO_HIDE_CONTACT_USER_COUNT");
						// A missing or empty count becomes 0.
						noHideContactUserCount = Integer
								.parseInt(StringUtils.isEmpty(number) ? "0"
										: ("".equals(number) ? "0" : number));
						if (mIndexModel != null
								&& mIndexModel.getmUserList() != null
								&& mIndexModel.getmUserList().size() > 0) {
							// The first page builds the adapter over dataSource and attaches it to
							// whichever list is visible. Later pages append to dataSource and hand
							// the new page to the existing adapter.
							if (mEntApdater == null) {
								setDataSource(mIndexModel.getmUserList());
								mEntApdater = new EntContactAdapter(dataSource,
										getActivity(),
										mIndexModel.getmIndexMap(),
										mIselect
												.getSelectModel(),
										mIselect
												.getSelectSet(), needUserCount,
										filterHideContactInfo, mBitmapUtils,
										mDisplayConfig);
								vEntIndexBar.setData(mIndexModel.getmIndexMap());
								if ("0".equals(getSp().getStringByUserId(
										userId, "CONTACTS_TYPE_BIG",
										"1"))) {
									vNetWorkEntListView.setAdapter(mEntApdater);
								} else {
									vEntListView.setAdapter(mEntApdater);
								}
							} else {
								setDataSource(mIndexModel.getmUserList());
								mEntApdater.setDataSource(
										mIndexModel.getmUserList(),
										mIndexModel.getmIndexMap());
								vEntIndexBar.setData(mIndexModel.getmIndexMap());
								mEntApdater.notifyDataSetChanged();
							}
							vEntIndexBar
									.setITouchListener(new IndexBar.ITouchListener() {
										@Override
										public void Touch(int positon,
												String mIndex) {
											if ("0".equals(getSp()
													.getStringByUserId(userId,
															"CONTACTS_TYPE_BIG",
															"1"))) {
												vNetWorkEntListView
														.setSelection(positon);
											} else {
												vEntListView
														.setSelection(positon);
											}
											// 获取某个字符的索引
											vCenterText
													.setVisibility(View.VISIBLE);
											vCenterText.setStr(mIndex);

											// 这里来计时
											mHandler.removeCallbacks(mDismiss);
											mHandler.postDelayed(mDismiss, 600);
										}
									});
							// Another page is assumed only when this result holds at least
							// page*pageSize entries. For example, page 1 with 20 entries keeps
							// loadMore true, while 15 entries sets it false.
							loadMore = (page * pageSize) > mIndexModel
									.getmUserList().size() ? false : true;
							page++;
							switchPanelContentView(true);
						} else {
							// An empty later page ends paging but keeps the loaded people visible;
							// an empty first page shows the empty view.
							if (page > 1) {
								loadMore = false;
								switchPanelContentView(true);
								WepiToastUtil.showShort(getActivity(), "已加载完...");
							} else {
								switchPanelContentView(false);
							}
						}
					} else {
						WepiToastUtil.showShort(getActivity(),
								getErrorMsg(getActivity(),
										mRespon.getResultCode()));
					}
					// The footer is stopped and the request guard released whatever the result
					// code.
					vNetWorkEntListView.stopLoadMore();
					isFinishTag = false;
				}

				@Override
				public void onError(Exception result) {
					SimpleProgressDialog.dismiss();
					WepiToastUtil.showShort(getActivity(), "数据加载失败");
					isFinishTag = false;
				}
			});
		}
	}

	/**
	 * Appends rather than replaces, so callers clear dataSource before loading a new department.
	 */
	private void setDataSource(List<UserModel> tempList) {
		if (tempList != null && tempList.size() > 0) {
			dataSource.addAll(tempList);
		}
	}

	@Override
	public void onDestroy() {
		// Read by getDepData's callbacks to skip UI updates after destruction.
		mIsDestroy = true;
		super.onDestroy();
	}

	public boolean isDestroy() {
		return mIsDestroy;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	/**
	 * A leftward fling longer than 50 px opens the panel. A rightward fling longer than a quarter
	 * of the device width closes it; on a device 1080 wide that means more than 270. True is
	 * returned, consuming the gesture, only when the panel state changes.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 向左
			if (!vPanel.isOpen()) {
				vPanel.setOpen(true, true);
				return true;
			}
		} else if ((e2.getX() - e1.getX()) > DensityUtil.DEVICE_WIDTH * 0.25
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 向右
			if (vPanel.isOpen()) {
				vPanel.setOpen(false, true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feeds department-list touches into the detector; a true result consumes the event so the
		// list does not handle it.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Shown whenever a person or department selection would exceed the limit.
	 */
	public static String TIP_OUT_OF_RANGE = "您所选中的部门人数超出最大限制人数，请从该部门人员列表中重新选择";
}
