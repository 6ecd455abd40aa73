/*
 * Shows a shared organization tree as a list of child organizations, lets the user step down into
 * a child that has children or back up a level, and shows the members of a leaf organization in a
 * paged, indexed side panel. Creation reads the starting model from the arguments and loads its
 * child list. A tap on that list either descends, pushing the tapped model on a back stack and
 * reloading the list, or loads the first page of members. Each load goes through asyncMessage: the
 * request is built on the calling side, sent in doInBackground and applied in onPostExecute. The
 * page counter, the loadMore flag and the isFinishTag guard are shared between the first member
 * load and later pull-to-load-more calls, and a horizontal fling on the organization list opens or
 * closes the member panel.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.CenterText;
import cn.mellerex.wepi.mclient.controller.common.view.IndexBar;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.view.EntListView;
import cn.mellerex.wepi.mclient.controller.contacts.view.Panel;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.ShareContactsOrgModel;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
// 实现手势的接口
public class ShareOrgUserFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Turns raw touches on the organization list into fling callbacks; it is created in
     * onCreateView before initListener binds the touch listener.
     */
    private GestureDetector mGestureDetector;
    // 移动的最小距离
    private static final int FLING_MIN_DISTANCE = 50;
    // 移动的最小速度
    private static final int FLING_MIN_VELOCITY = 0;

    /**
     * Ids sent with each organization-list request; they start from the argument model and move as
     * the user descends or goes back, while companyId never changes after creation.
     */
    private String orgId, parentId, companyId;
    private String userId;
    /**
     * 当前的企业或者部门
     */
    private ShareContactsOrgModel currentEnpModel;

    private EntListView souDepElv;
    private LinearLayout souNodataLlyt;
    private FrameLayout souUserFlyt;
    private XListView souUserLv;
    private IndexBar socIndexBar;
    private CenterText socCenterText;
    private Panel socPanel;

    private ShareUserAdapter souUserAdapter;
    private ShareOrgAdapter souDepAdapter;

    /**
     * Next member page to request, counted from 1; it is reset to 1 when a new leaf organization
     * is chosen and incremented after each non-empty page.
     */
    public int page = 1;

    public int pageSize = 20;

    /**
     * Back stack of organizations the user descended into, with the last entry being the level
     * whose children are shown; it is created lazily on the first descent.
     */
    private List<ShareContactsOrgModel> souBackOrgList;

    /**
     * Whether pull-to-load-more should request another member page; it is cleared when a later
     * page comes back empty or when the size check in loadOrgUser fails.
     */
    private boolean loadMore = true;

    /**
     * Guards loadOrgUser against overlapping requests: it is set before a request is sent and
     * cleared in every callback, so a load-more during a pending load is ignored.
     */
    private volatile boolean isFinishTag = false;

    /**
     * Organization whose children were last requested by a descent or back step; it is reset to
     * null at the start of loadNextOrgData and onBack.
     */
    private ShareContactsOrgModel fatherEnpModel;

    /**
     * Leaf organization whose members are shown; load-more requests reuse it for every later page.
     */
    private ShareContactsOrgModel showUserEnpModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGestureDetector = new GestureDetector(this);
        // Requires a ShareContactsOrgModel under the key "orgModel" in the arguments, as
        // ShareOrgUserListActivity supplies; without it the field reads below throw
        // NullPointerException.
        currentEnpModel = (ShareContactsOrgModel) getArguments().getSerializable("orgModel");

        orgId = currentEnpModel.orgId;
        parentId = currentEnpModel.parentId;
        companyId = currentEnpModel.companyId;

        // Empty string when no login user id is stored; it is sent unchanged with each
        // organization request.
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");

        View view = inflater.inflate(R.layout.fragment_share_orguser, container, false);

        initUI(view);
        initListener();

        // Runs after initUI and initListener because its callback fills souDepElv with an adapter.
        loadEnterOrtData(currentEnpModel);

        return view;
    }

    private void initUI(View view) {
        souDepElv = (EntListView) view.findViewById(R.id.sou_dep_elv);
        souUserLv = (XListView) view.findViewById(R.id.panelContent_list);
        souNodataLlyt = (LinearLayout) view.findViewById(R.id.sou_nodata_llyt);
        souUserFlyt = (FrameLayout) view.findViewById(R.id.souc_panel_data);
        socIndexBar = (IndexBar) view.findViewById(R.id.ent_index);
        socIndexBar.setType("E");
        socCenterText = (CenterText) view.findViewById(R.id.ent_center_text);
        socPanel = (Panel) view.findViewById(R.id.rightPanel);
    }

    private void initListener() {
        // 绑定手势
        souDepElv.setOnTouchListener(this);
        souDepElv.setLongClickable(true);
        souDepElv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list position is passed on; getOrgChildOrgOrUser maps it to a data
                // index.
                getOrgChildOrgOrUser(position);
            }
        });
        // Only pull-up loading is used; pull-down refresh is off, which is why onRefresh and
        // onScroll stay empty.
        souUserLv.setPullLoadEnable(true);
        souUserLv.setPullRefreshEnable(false);
        souUserLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onScroll() {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Once the last page is known, a pull only stops the footer spinner and shows a
                // toast instead of sending a request.
                if (!loadMore) {
                    souUserLv.stopLoadMore();
                    WepiToastUtil.showShort(getActivity(), "已加载完...");
                    return;
                } else {
                    loadOrgUser(showUserEnpModel);
                }
            }
        });

        souUserLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions of 1 and above are shifted down by one to skip the list's first row,
                // so position 1 reads item 0; position 0 is used unchanged.
                int mPosition = position;
                if (position >= 1) {
                    mPosition = position - 1;
                }
                ShareUserModel mModel = souUserAdapter.getItem(mPosition);
                Intent mItent = new Intent(getActivity(), ShareUserDetailActivity.class);
                mItent.putExtra("ACCOUNT", mModel);
                mItent.putExtra("detailType", "ShareOrgUser");
                startActivity(mItent);
            }
        });
    }

    /**
     * 获取下一级别企业及用户信息
     *
     * @param position
     */
    private void getOrgChildOrgOrUser(int position) {
        // Taps before the first organization list arrives are ignored, since the adapter is only
        // created when that callback receives data.
        if (souDepAdapter != null) {
            boolean goNextOrg;
            ShareContactsOrgModel model;
            // The offset depends on whether element 0 is null. With a null first element, position
            // 3 reads element 2 and always descends. Otherwise position 3 reads element 1 and
            // descends, while position 2 reads element 0 and goes back instead.
            if (souDepAdapter.getDataSource().get(0) == null) {
                model = souDepAdapter.getDataSource().get(position - 1);
                goNextOrg = true;
            } else {
                model = souDepAdapter.getDataSource().get(position - 2);
                if ((position - 2) > 0) {
                    goNextOrg = true;
                } else {
                    goNextOrg = false;
                }
            }
            loadNextOrgData(goNextOrg, model, position);
        }

    }

    private void loadNextOrgData(boolean goNextOrg, ShareContactsOrgModel model, int position) {
        /** 初始化当前父级组织织结构信息 */
        fatherEnpModel = null;
        if (goNextOrg) {
            /** 判断是否有子组织结构 */
            int count = Integer.parseInt(model.childOrgCount);
            if (count > 0) {
                if (souBackOrgList == null) {
                    souBackOrgList = new ArrayList<ShareContactsOrgModel>();
                }
                fatherEnpModel = model;
                souBackOrgList.add(model);
                // orgId and parentId both become the child's id, so the next organization request
                // asks for that child's children.
                orgId = model.orgId;
                parentId = model.orgId;
                loadEnterOrtData(fatherEnpModel);
                // Makes the member frame visible and hides the no-data view while the new level
                // loads.
                switchUserUI(true);
            } else {
                // 加载组织结构下的用户
                if (souDepAdapter.getDataSource().get(0) == null) {
                    // Recomputes the same offset as getOrgChildOrgOrUser, so the adapter
                    // highlights and loads exactly the tapped row.
                    souDepAdapter.setSelectOrg(position - 1);
                    showUserEnpModel = souDepAdapter.getDataSource().get(position - 1);
                } else {
                    souDepAdapter.setSelectOrg(position - 2);
                    showUserEnpModel = souDepAdapter.getDataSource().get(position - 2);
                }

                // A new leaf restarts paging: page 1, loading allowed, and no adapter, so the
                // first response builds and attaches a fresh ShareUserAdapter.
                loadMore = true;
                page = 1;
                if (souUserAdapter != null) {
                    souUserAdapter = null;
                }
                souDepAdapter.notifyDataSetChanged();
                loadOrgUser(showUserEnpModel);
            }
        } else {
            onBack();
        }
    }

    /** 加载组织结构下的用户 */
    private void loadOrgUser(final ShareContactsOrgModel bean) {
        // A call made while a request is pending does nothing.
        if (!isFinishTag) {
            isFinishTag = true;
            // Opens the member panel if it is closed so that the results are visible.
            if (!socPanel.isOpen()) {
                socPanel.setOpen(true, true);
            }
            SimpleProgressDialog.show(getActivity());
            Request req = new Request();
            req.setServiceCode(610003);
            req.putParam(bean);
            // Paging is sent as "page-pageSize"; for example, the second page is sent as "2-20".
            req.setExtend("slUserPage", page + "-" + pageSize);
            asyncMessage(req, new AsyncTask.TaskCallback() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    isFinishTag = false;
                    SimpleProgressDialog.dismiss();
                    Response resp = (Response) result;
                    if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                        ContractIndexModel mIndexModel = (ContractIndexModel) resp.getResult();
                        // An empty result on page 1 shows the no-data view. On a later page it
                        // ends paging and keeps the member list shown.
                        if (mIndexModel.getmShareUserList() == null || mIndexModel.getmShareUserList().size() <= 0) {
                            if (page > 1) {
                                loadMore = false;
                                switchUserUI(true);
                                WepiToastUtil.showShort(getActivity(), "已加载完...");
                            } else {
                                switchUserUI(false);
                            }

                        } else {
                            // The first non-empty page creates and attaches the adapter; later
                            // pages pass the response's list and index map to setDataSource.
                            if (souUserAdapter == null) {
                                souUserAdapter = new ShareUserAdapter(mIndexModel.getmShareUserList(), getActivity(), mIndexModel.getmIndexMap());
                                socIndexBar.setData(mIndexModel.getmIndexMap());
                                souUserLv.setAdapter(souUserAdapter);
                            } else {
                                souUserAdapter.setDataSource(mIndexModel.getmShareUserList(), mIndexModel.getmIndexMap());
                                socIndexBar.setData(mIndexModel.getmIndexMap());
                                souUserAdapter.notifyDataSetChanged();
                            }
                            // The index-bar listener is set again after every page. A touch
                            // scrolls to the letter's position, shows the letter in the centre
                            // text, and reschedules mDismiss to hide it 600 ms later, so rapid
                            // touches keep the letter visible.
                            socIndexBar.setITouchListener(new IndexBar.ITouchListener() {

                                @Override
                                public void Touch(int positon, String mIndex) {
                                    souUserLv.setSelection(positon);
                                    socCenterText.setVisibility(View.VISIBLE);
                                    socCenterText.setStr(mIndex);
                                    mHandler.removeCallbacks(mDismiss);
                                    mHandler.postDelayed(mDismiss, 600);
                                }
                            });
                            // More pages are expected while the returned list is at least
                            // page*pageSize long, checked before page is incremented. With
                            // pageSize 20, a first page of 20 users gives 20 <= 20, so loading
                            // continues; 15 users gives false.
                            loadMore = ((page * pageSize) <= mIndexModel.getmShareUserList().size());
                            page++;
                            switchUserUI(true);
                        }
                    } else if (resp != null && 2 != resp.getResultCode()) {
                        // A result code of 2 shows no toast; any other failing code is turned into
                        // a message by getErrorMsg.
                        WepiToastUtil.showShort(getActivity(), getErrorMsg(getActivity(), resp.getResultCode()));
                    }
                    // The footer is stopped and the guard cleared on every path of this callback,
                    // including a null response.
                    souUserLv.stopLoadMore();
                    isFinishTag = false;
                }

                @Override
                public void onError(Exception result) {
                    // On an exception, page and loadMore are left unchanged, so the next pull asks
                    // for the same page again.
                    souUserLv.stopLoadMore();
                    isFinishTag = false;
                    SimpleProgressDialog.dismiss();
                }

                @Override
                public Object doInBackground(Object... params) {
                    return requestMessage(req);
                }
            });
        }
    }

    /**
     * 请求接口
     */
    private void loadEnterOrtData(ShareContactsOrgModel currModel) {
        // The extend values come from the orgId, companyId and parentId fields rather than from
        // currModel, so callers must update those fields first; currModel goes only in as the
        // request parameter.
        SimpleProgressDialog.show(getActivity());
        Request req = new Request();
        req.setServiceCode(610002);
        req.setExtend("orgId", orgId);
        req.setExtend("shareContactsCompanyId", companyId);
        req.setExtend("shareContactsParentId", parentId);
        req.setExtend(SPConfig.LOG_USER_ID, userId);
        req.putParam(currModel);
        asyncMessage(req, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response resp = (Response) result;
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    List<ShareContactsOrgModel> list = (List<ShareContactsOrgModel>) resp.getResultList();
                    // An empty or failed response leaves the previous list and adapter in place,
                    // with no message.
                    if (list != null && list.size() > 0) {
                        // The adapter is created once and then reused, so getOrgChildOrgOrUser
                        // always reads the level most recently loaded.
                        if (souDepAdapter != null) {
                            souDepAdapter.setDataSource(list);
                            souDepAdapter.notifyDataSetChanged();
                        } else {
                            souDepAdapter = new ShareOrgAdapter(getActivity(), list);
                            souDepElv.setAdapter(souDepAdapter);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage(req);
            }
        });
    }

    private void switchUserUI(boolean showUserData) {
        // Hides both areas first, so exactly one of the member frame and the no-data view ends up
        // visible.
        souNodataLlyt.setVisibility(View.GONE);
        souUserFlyt.setVisibility(View.GONE);
        if (showUserData) {
            souUserFlyt.setVisibility(View.VISIBLE);
        } else {
            souNodataLlyt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 后退操作
     */
    private void onBack() {
        // Pops the current level. If levels remain, the new top's id becomes orgId and parentId.
        // Otherwise both return to companyId and the starting model is reloaded. With an empty or
        // absent back stack nothing is requested.
        fatherEnpModel = null;
        if (souBackOrgList != null && souBackOrgList.size() > 0) {
            souBackOrgList.remove(souBackOrgList.size() - 1);
            if (souBackOrgList != null && souBackOrgList.size() > 0) {
                orgId = souBackOrgList.get(souBackOrgList.size() - 1).orgId;
                parentId = souBackOrgList.get(souBackOrgList.size() - 1).orgId;

                fatherEnpModel = souBackOrgList.get(souBackOrgList.size() - 1);
            } else {
                orgId = companyId;
                parentId = companyId;
                fatherEnpModel = currentEnpModel;
            }
            loadEnterOrtData(fatherEnpModel);
        }
    }

    // 重写OnTouchListener接口的onTouch方法
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the organization list is fed to the detector, and the detector's result
        // is returned as this listener's result.
        return mGestureDetector.onTouchEvent(event);
    }

    // 触屏监听
    @Override
    public boolean onDown(MotionEvent e) {

        // Returning false from these callbacks does nothing more with the gesture.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A fling of more than 50 px to the left opens the panel, and more than 50 px to the right
     * closes it. Because the velocity minimum is 0, any nonzero horizontal speed passes. For
     * example, e1.x 300 and e2.x 220 give 80 > 50 and open the panel. The method always returns
     * false.
     */
    @Override
    /**
     * 手势监听
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 手指从右向左滑，打开右侧面板
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            if (!socPanel.isOpen()) {
                socPanel.setOpen(true, true);
            }

            // 手指从左向右滑，关闭右侧面板
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            if (socPanel.isOpen()) {
                socPanel.setOpen(false, true);
            }
        }
        return false;
    }

    /**
     * Schedules mDismiss; the index-bar listener removes and reposts it on each touch.
     */
    private Handler mHandler = new Handler();

    /**
     * Hides the centre letter that an index-bar touch showed.
     */
    Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            socCenterText.setVisibility(View.GONE);
        }
    };
}
