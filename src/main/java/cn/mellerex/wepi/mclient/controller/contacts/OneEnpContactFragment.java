/*
 * Shows the enterprise contact list and lets the user open a contact's details or pick contacts
 * for the host activity. A stored per-user setting decides which list is shown: a plain ListView
 * filled in one request, or a paged XListView that loads more as the user pulls. initialData sends
 * the request and, when the answer comes back, builds or refreshes one shared EntContactAdapter
 * and feeds the alphabet IndexBar. Picks are kept in the host activity's select set, which the
 * adapter and itemOnClike both read. The layout must be inflated and initData run before the first
 * request, because the request type depends on the stored setting.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.CenterText;
import cn.mellerex.wepi.mclient.controller.common.view.IndexBar;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.EntContactAdapter;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

@SuppressLint("ValidFragment")
public class OneEnpContactFragment extends BaseFragment {

    /**
     * Created on the first non-empty response and reused afterwards, so it stays null until data
     * arrives.
     */
    private EntContactAdapter mEntApdater;

    private ListView vEntListView;
    private XListView vNetWorkEntListView;

    private IndexBar vEntIndexBar;

    /**
     * The host activity, cast in onAttach; it owns the set of selected user ids and receives add
     * and remove events.
     */
    private ISelectContact mIselect;

    /**
     * Static, so one value is shared by every instance; sent as initDepData or as the org id of
     * the paged request.
     */
    public static String userContactPermissonNode;

    private boolean mIsSelectModel = false;

    /**
     * Next page to request; it goes up by one only after a non-empty response and is never reset
     * here.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Cleared when a response has fewer users than the pages asked so far, or when a later page
     * comes back empty.
     */
    private boolean loadMore = true;

    private CenterText vCenterText;

    private boolean isSelect;
    private int needUserCount;

    /**
     * Set while a request is in flight so that a second call to initialData is ignored until the
     * callback clears it.
     */
    private volatile boolean isFinishTag = false;

    /**
     * Used only to post and cancel the delayed hide of the centre letter.
     */
    private Handler mHandler = new Handler() {

    };
    public boolean isOnlyMail189;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state comes first, so a recreated fragment keeps its flag even if the arguments
        // differ; with neither present it stays false.
        if (savedInstanceState != null) {
            isOnlyMail189 = savedInstanceState.getBoolean(
                    "FLAG_IS_ONLY_MAIL189", false);
        } else if (getArguments() != null) {
            isOnlyMail189 = getArguments().getBoolean(
                    "FLAG_IS_ONLY_MAIL189", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FLAG_IS_ONLY_MAIL189", isOnlyMail189);
    }

    public OneEnpContactFragment() {

    }

    /**
     * These two values live only in fields; unlike isOnlyMail189 they are not written to the saved
     * state.
     */
    public OneEnpContactFragment(boolean isSelect, int needUserSelect) {
        this.needUserCount = needUserSelect;
        this.isSelect = isSelect;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity does not implement ISelectContact.
        mIselect = (ISelectContact) activity;
        super.onAttach(activity);
    }

    private BitmapUtils mBitmapUtils;

    private BitmapDisplayConfig mDisplayConfig;

    public void reFreshAdapter() {
        if (mEntApdater != null) {
            mEntApdater.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before initListener, and initData runs before initialData, because
        // the request built there depends on contactsTypeBig.
        View view = inflater.inflate(R.layout.one_ent_fragment, container, false);
        vEntListView = (ListView) view.findViewById(R.id.one_dep_list);
        vNetWorkEntListView = (XListView) view.findViewById(R.id.network_one_dep_list);
        vEntIndexBar = (IndexBar) view.findViewById(R.id.one_dep_index);
        vEntIndexBar.setType("E");
        vCenterText = (CenterText) view.findViewById(R.id.one_dep_center_text);
        mBitmapUtils = new BitmapUtils(getActivity());
        mDisplayConfig = new BitmapDisplayConfig();
        mDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.icon_yellowpages_photograph_nodata));
        mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_yellowpages_failure_384));
        initListener();
        initData();
        initialData();
        return view;
    }

    private String userId;
    private String contactsTypeBig;

    /**
     * 注册监听器
     */
    private void initListener() {
        // Only pulling up to load more is enabled; pull to refresh is switched off.
        vNetWorkEntListView.setPullLoadEnable(true);
        vNetWorkEntListView.setPullRefreshEnable(false);
        vNetWorkEntListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onScroll() {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // When the last response showed no more pages, this stops the footer and shows a
                // notice instead of sending another request.
                if (!loadMore) {
                    vNetWorkEntListView.stopLoadMore();
                    WepiToastUtil.showShort(getActivity(), "已加载完...");
                    return;
                }
                // 重新发送请求，加载数据
                initialData();
            }
        });

        vNetWorkEntListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the clicked position down by one before indexing the adapter, so a click
                // at 3 reads item 2; position 0 is passed through unchanged.
                if (position > 0) {
                    position = position - 1;
                }
                itemOnClike(position);
            }
        });
        // The list starts without focus and only becomes focusable on the first touch down;
        // returning false leaves the touch to normal handling.
        vEntListView.setFocusable(false);
        vEntListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    vEntListView.setFocusable(true);
                }
                return false;
            }

        });
        vEntListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                itemOnClike(position);
            }
        });
    }

    private void initData() {
        // A missing user id gives an empty key, and a missing setting gives "", which takes the
        // plain-list branch.
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        contactsTypeBig = getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "");
        if ("0".equals(contactsTypeBig)) {
            vEntListView.setVisibility(View.GONE);
            vNetWorkEntListView.setVisibility(View.VISIBLE);
        } else {
            vEntListView.setVisibility(View.VISIBLE);
            vNetWorkEntListView.setVisibility(View.GONE);
        }
    }

    private void itemOnClike(final int position) {

        // In select mode a click toggles the contact: if its id is already in the activity's set
        // it is removed and reported with OPER_DEL, otherwise added with OPER_ADD.
        if (mIsSelectModel) {
            if (mIselect == null || mIselect.getSelectSet() == null) {
                return;
            }
            UserModel mModel = mEntApdater.getItem(position);
            if (mIselect.getSelectSet().contains(mModel.getUserId())) {
                mIselect.onData(mModel, ISelectContact.OPER_DEL);
                mIselect.getSelectSet().remove(mModel.getUserId());
                mEntApdater.notifyDataSetChanged();
            } else {
                mIselect.onData(mModel, ISelectContact.OPER_ADD);
                mIselect.getSelectSet().add(mModel.getUserId());
                mEntApdater.notifyDataSetChanged();
            }
            mIselect.RefreshSelectedPerson();
        } else {
            jumpToDetail(mEntApdater.getItem(position));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void jumpToDetail(UserModel mModel) {

        Intent mItent = new Intent(getActivity(), ContactDetailActivity.class);
        // Passes the whole UserModel as an extra, so UserModel has to be Serializable or
        // Parcelable for this call to compile.
        mItent.putExtra("ACCOUNT", mModel);
        startActivity(mItent);
    }

    /**
     * With no adapter yet only the fields change; an adapter created later takes its select mode
     * from the activity's getSelectModel instead.
     */
    public void setSelectModel(boolean mFlag, int needUserCount) {
        this.needUserCount = needUserCount;
        mIsSelectModel = mFlag;
        if (mEntApdater != null) {
            mEntApdater.SetSelected(mFlag, needUserCount);
            mEntApdater.notifyDataSetChanged();
        }
    }

    /**
     * Does not reset page, so it asks for the page after the last one loaded.
     */
    public void refreshContactData() {
        initialData();
    }

    /**
     * 加载数据
     */
    private void initialData() {
        if (!isFinishTag) {
            isFinishTag = true;
            Request mRequest = new Request();
            // Any value other than "0" sends one request (260026) for the whole list; "0" sends a
            // paged request (260017) with the page as "page-pageSize", for example "1-20".
            if (!"0".equals(contactsTypeBig)) {
                mRequest.setServiceCode(260026);
                mRequest.setExtend("ONLY_MAIL189", isOnlyMail189  + "");
                if (!StringUtils.isEmpty(userContactPermissonNode)) {
                    mRequest.setExtend("initDepData", userContactPermissonNode);
                }
            } else {
                EntDepModel mModel = new EntDepModel();
                mRequest.setServiceCode(260017);
                mModel.setOrgId(userContactPermissonNode);
                mRequest.putParam(mModel);
                mRequest.setExtend("ONLY_MAIL189", isOnlyMail189 + "");
                mRequest.setExtend("page", page + "-" + pageSize);
            }

            // The progress dialog is dismissed in both onPostExecute and onError.
            SimpleProgressDialog.show(getActivity());

            asyncMessage(mRequest, new AsyncTask.TaskCallback() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Object result) {
                    SimpleProgressDialog.dismiss();
                    Response mRespon = (Response) result;
                    // Only a result code equal to Config.WEPI_HTTP_STATUS is treated as success;
                    // any other code is shown as a toast through getErrorMsg.
                    if (Config.WEPI_HTTP_STATUS == mRespon.getResultCode()) {
                        ContractIndexModel mIndexModel = (ContractIndexModel) mRespon.getResult();
                        if (mIndexModel.getmUserList() != null && mIndexModel.getmUserList().size() > 0) {
                            if (mEntApdater == null) {
                                // filterHideContactInfo is read only here, so changing it after
                                // the adapter exists does not reach it.
                                mEntApdater = new EntContactAdapter(mIndexModel.getmUserList(), getActivity(), mIndexModel.getmIndexMap(), mIselect.getSelectModel(), mIselect.getSelectSet(), needUserCount, filterHideContactInfo, mBitmapUtils, mDisplayConfig);
                                vEntIndexBar.setData(mIndexModel.getmIndexMap());
                                // Reads the setting again with "1" as default; both that and the
                                // "" of initData are not "0", so they choose the same list.
                                String contactsTypeBig = getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1");
                                if ("0".equals(contactsTypeBig)) {
                                    vNetWorkEntListView.setAdapter(mEntApdater);
                                } else {
                                    vEntListView.setAdapter(mEntApdater);
                                }
                            } else {
                                mEntApdater.setDataSource(mIndexModel.getmUserList(), mIndexModel.getmIndexMap());
                                vEntIndexBar.setData(mIndexModel.getmIndexMap());
                                mEntApdater.notifyDataSetChanged();
                            }

                            // A new listener is set on every successful load, replacing the
                            // previous one.
                            vEntIndexBar.setITouchListener(new IndexBar.ITouchListener() {

                                @Override
                                public void Touch(int positon, String mIndex) {
                                    String contactsTypeBig = getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1");
                                    if ("0".equals(contactsTypeBig)) {
                                        vNetWorkEntListView.setSelection(positon);
                                    } else {
                                        vEntListView.setSelection(positon);
                                    }
                                    vCenterText.setVisibility(View.VISIBLE);
                                    vCenterText.setStr(mIndex);
                                    // Cancelling the pending hide first means each touch restarts
                                    // the 600 ms timer, so the letter stays up while the user
                                    // drags.
                                    mHandler.removeCallbacks(mDismiss);
                                    mHandler.postDelayed(mDismiss, 600);

                                }
                            });
                            // With pageSize 20 on page 1, a list of 20 users keeps loadMore true
                            // and 15 users clears it; on page 2 the list must hold at least 40.
                            loadMore = ((page * pageSize) <= mIndexModel.getmUserList().size());
                            page++;
                        } else {
                            // An empty first page shows "no data" and leaves loadMore as it was;
                            // an empty later page also ends paging.
                            if (page > 1) {
                                loadMore = false;
                                WepiToastUtil.showShort(getActivity(), "已加载完...");
                            } else {
                                WepiToastUtil.showShort(getActivity(), "无数据...");
                            }
                        }

                    } else {
                        WepiToastUtil.showShort(getActivity(), getErrorMsg(getActivity(), mRespon.getResultCode()));
                    }
                    // Runs on both branches so the footer stops spinning and a new request is
                    // allowed.
                    vNetWorkEntListView.stopLoadMore();
                    isFinishTag = false;
                }

                @Override
                public void onError(Exception result) {
                    // On failure page and loadMore are left unchanged, so the next load retries
                    // the same page.
                    vNetWorkEntListView.stopLoadMore();
                    isFinishTag = false;
                    SimpleProgressDialog.dismiss();
                    WepiToastUtil.showShort(getActivity(), getString(R.string.common_open_net));
                }

                @Override
                public Object doInBackground(Object... params) {
                    // Runs off the main thread; its return value is passed to onPostExecute and
                    // cast to Response there.
                    return requestMessage((Request) params[0]);
                }
            });
        }
    }

    /**
     * Hides the centre letter that the index bar touch shows; posted with a 600 ms delay.
     */
    Runnable mDismiss = new Runnable() {

        @Override
        public void run() {
            vCenterText.setVisibility(View.GONE);

        }
    };

    /**
     * 过滤隐藏的联系人信息
     */
    public boolean filterHideContactInfo = false;

}
