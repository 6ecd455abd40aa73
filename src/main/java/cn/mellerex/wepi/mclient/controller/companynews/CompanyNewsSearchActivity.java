/*
 * Shows a company-news search screen. On start it fetches the user's own company entry, which
 * enables a title-bar button that opens its detail page, and a recommended list. The search box
 * runs keyword queries whose results come back in pages of 20. Two triggers drive paging:
 * scrolling to the end of the result list, and tapping the footer after a failed load. Both work
 * out the next page from the adapter's item count and call loadSearchInfor. The flags mLoadmore,
 * mLoading and mFinish are shared between those triggers and the async callbacks, which read them
 * to decide whether to append or replace results and whether to show the blocking progress dialog.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.memorysearch.MemorySearchView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

public class CompanyNewsSearchActivity extends BaseActivity {

    /**
     * Values accepted by switchLayout to pick which of the three panels is visible.
     */
    private final int REC_VIEW = 1;
    private final int SEAR_VIEW = 2;
    private final int NODATA_VIEW = 3;
    /**
     * Result code a Response must carry to count as success.
     */
    private final int SERVER_SUCESS = 0;
    /**
     * Page size for search requests; a returned page shorter than this is taken as the last one.
     */
    private final int PAGE_SIZE = 20;

    /**
     * Number of history entries the search view shows, also passed as the recommended adapter's
     * size argument.
     */
    private final int SHOW_SEARCH_NUMBER = 5;
    private final int MAXT_VALUE_LEN = 20;

    private CompanyNewsModel myModel;

    private List<CompanyNewsModel> mRecomdLst;//最新的名录列表
    private CompanyNewsRecomAdapter mRecomAdapter;

    private CompanyNewsRecomAdapter mSearchAdatper;
    /**
     * True when the request in flight appends a further page, false when it starts a new search.
     * Being a single field, the callbacks read the value set by the most recent loadSearchInfor
     * call.
     */
    private boolean mLoadmore = false;
    /**
     * Set once a short, empty or failed page load ends paging; loadSearchInfor then skips requests
     * until a new search or a footer retry clears it.
     */
    private boolean mFinish = false;
    /**
     * Keeps the scroll listener from firing a second page request before the current request's
     * onPostExecute clears it.
     */
    private boolean mLoading = false;

    private LinearLayout vRecContainer;
    private LinearLayout vNodata;
    private ListView vRecList;//推荐列表
    private ListView vSearList;//搜索结果列表
    private ProgressBar vLoadBar;
    private TextView vLoadMoreTip;//加载提示
    private MemorySearchView vSearchView;//搜索View

    private View footView;
    /**
     * Keyword of the current search, reused for every page request of that search.
     */
    private String keyWord;

    /**
     * initUI must run first because the listener and data setup use the views it looks up.
     */
    @Override
    public void initView() {

        setContentView(R.layout.activity_companynews_search);

        initUI();
        initTitle();
        initListener();
        initData();

    }

    private void initUI(){
        vRecContainer = (LinearLayout) findViewById(R.id.yel_rec_con);
        vNodata = (LinearLayout) findViewById(R.id.contact_nodata);
        vRecList = (ListView) findViewById(R.id.rec_list);
        vSearList = (ListView) findViewById(R.id.yellow_search_lst);
        vSearchView = (MemorySearchView) findViewById(R.id.search_ent_container);
        // The footer carries the paging spinner and status tip and is attached before any adapter
        // is set on the result list.
        footView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        vLoadMoreTip = (TextView) footView.findViewById(R.id.yellow_more_tip);
        vSearList.addFooterView(footView);
        vLoadBar = (ProgressBar) footView.findViewById(R.id.xlistview_header_progressbar);
    }
    private void initTitle(){

        setActionBarTitle(R.string.compnews_title);
        setRightBtn(0, null, true);
    }
    private void initListener(){
        loadListener();
        searchBtnListener();
        searchContentListener();
    }

    private void loadListener() {
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the tip shows the load-failure text set by reqDataFail and
                // results already exist; mFinish is cleared because reqDataFail set it.
                if (getString(R.string.common_load_fail).equals(vLoadMoreTip.getText().toString())
                        && mSearchAdatper != null && mSearchAdatper.getCount() > 0) {
                    mFinish = false;
                    // The next page follows from the loaded items: 45 items gives page 2 and
                    // requests "3-20". With fewer than 20 items (page 0), more is false, so the
                    // request becomes a fresh first-page search that replaces the list.
                    int page = mSearchAdatper.getCount() / PAGE_SIZE;//从0页开始
                    boolean more = true;
                    if (page == 0 && mSearchAdatper.getCount() < PAGE_SIZE) {
                        more = false;//最后一页
                    }
                    loadSearchInfor(more, String.valueOf(page + 1), String.valueOf(PAGE_SIZE));
                }
            }
        });
    }

    /**
     * 添加搜索栏点击事件
     */
    private void searchBtnListener() {
        vSearchView.setCallBack(new MemorySearchView.GetHistorySearchValueInf() {

            @Override
            public void onTextChangedSearch(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onClickSearch(String itemValue) {
                // A non-empty keyword switches to the results panel and requests page "1-20" as a
                // new search; an empty one only shows a prompt.
                hideSoftkeyboard();
                if (!StringUtils.isEmpty(itemValue)) {
                    switchLayout(SEAR_VIEW);
                    // Puts back the footer that footViewRun may have removed after a short earlier
                    // result.
                    if (vSearList != null && vSearList.getFooterViewsCount() == 0) {
                        vSearList.addFooterView(footView);
                    }
                    keyWord = itemValue;
                    loadSearchInfor(false, "1", String.valueOf(PAGE_SIZE));//查询
                } else {
                    vSearchView.getEditText().setSelection(0);
                    WepiToastUtil.showShort(CompanyNewsSearchActivity.this, getString(R.string.common_search_prompt));
                }
            }

            @Override
            public void getHistorySearchValue(String itemValue) {
                // Picking a history entry only fills the box and the keyword; the search itself
                // runs in onClickSearch.
                if (!StringUtils.isEmpty(itemValue)) {
                    keyWord = itemValue;
                    vSearchView.setSearchActvValue(itemValue);
                }
            }

            @Override
            public void beforeTextChangedSearch(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChangedSearch(String itemValue,Editable s) {
            }
        });
    }

    private void searchContentListener() {
        vSearList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so it is subtracted. With 40 results plus
                // the footer, 41 - 1 >= 20 passes, and once the last row is visible the request is
                // "3-20". A list under one full page never loads more.
                if (totalItemCount - vSearList.getFooterViewsCount() >= PAGE_SIZE
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !mLoading) {
                    mLoading = true;
                    if (mSearchAdatper != null && mSearchAdatper.getCount() > 0) {
                        int page = mSearchAdatper.getCount() / PAGE_SIZE;//从0页开始
                        loadSearchInfor(true, String.valueOf(page + 1), String.valueOf(PAGE_SIZE));
                    } else {
                        // With no results to page from, the guard is released straight away.
                        mLoading = false;
                    }
                }
            }
        });
    }

    /**
     * 我的企业消息界面
     */
    private void inMyCompanNewsPage(){
        // Reachable only through the title button, which is set only after myModel is known to be
        // non-null.
        Intent i = new Intent(this, CompanyNewsDetialActivity.class);
        i.putExtra("YELLOW_DE", myModel);
        i.putExtra("YELLOW_MY", 0);
        startActivity(i);
    }
    private void initData(){
        vSearchView.setHint(getString(R.string.compnew_search_hit));
        vSearchView.setShowNum(SHOW_SEARCH_NUMBER);
        vSearchView.setKey("yellow_page");
        vSearchView.setMaxSize(MAXT_VALUE_LEN);
        vSearchView.setShowLeftRightIconValue(true, true);
        vSearchView.setLeftIconDrawable(getResources().getDrawable(R.drawable.icon_search_default), getResources().getDrawable(R.drawable.icon_search_focused));

        // Both requests start together. The dialog shown by the first is dismissed in the second's
        // onPostExecute, or in the first's failure branch.
        requMyComNewsDate();
        requRecomComNewsDate();

    }

    private void requMyComNewsDate() {
        Request req = new Request();
        req.setServiceCode(340003);
        // The company ID comes from shared preferences and is empty when absent.
        CompanyNewsModel model = new CompanyNewsModel(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
        req.putParam(model);

        asyncMessage(req, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(CompanyNewsSearchActivity.this);
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (resp != null && resp.getResultCode() == SERVER_SUCESS) {
                    myModel = (CompanyNewsModel) resp.getResult();
                    if(myModel!=null){
                        // Stores the returned ID under "YELLOW_PAGE_ROLE_ID"; a null model or a
                        // failed response stores an empty string instead.
                        getSp().setString("YELLOW_PAGE_ROLE_ID", myModel.getId());
                        // Replaces the title-bar right button with one that opens this company's
                        // detail page.
                        setRightBtn(R.string.compnews_my_comp, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inMyCompanNewsPage();
                            }
                        });
                        setRightBtnEnabled(true);
                    }else{
                        getSp().setString("YELLOW_PAGE_ROLE_ID", "");
                    }
                } else {
                    getSp().setString("YELLOW_PAGE_ROLE_ID", "");
                    SimpleProgressDialog.dismiss();
                    // A null response ends silently, with no toast.
                    if (resp != null) {
                        WepiToastUtil.showShort(CompanyNewsSearchActivity.this,
                                getErrorMsg(CompanyNewsSearchActivity.this,resp.getResultCode()));
                    }
                }
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage(req);
            }

            @Override
            public void onError(Exception result) {

            }
        });
    }



    private void requRecomComNewsDate(){

        Request req = new Request();
        req.setServiceCode(340001);
        CompanyNewsModel model = new CompanyNewsModel(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
        req.putParam(model);

        asyncMessage(req, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response resp = (Response) result;
                if (resp != null && resp.getResultCode() == SERVER_SUCESS) {
                    mRecomdLst = (List<CompanyNewsModel>) resp.getResultList();
                    // A null or empty list leaves any existing recommended adapter and its rows
                    // untouched.
                    if(mRecomdLst!=null && mRecomdLst.size()>0){
                        if (mRecomAdapter != null) {
                            mRecomAdapter.changeDataSource(mRecomdLst);
                        } else {
                            mRecomAdapter = new CompanyNewsRecomAdapter(CompanyNewsSearchActivity.this, true, SHOW_SEARCH_NUMBER);
                            vRecList.setAdapter(mRecomAdapter);
                            mRecomAdapter.changeDataSource(mRecomdLst);
                        }
                    }
                } else if (resp != null) {
                    WepiToastUtil.showShort(CompanyNewsSearchActivity.this,
                            getErrorMsg(CompanyNewsSearchActivity.this,resp.getResultCode()));
                }
            }

            @Override
            public void onError(Exception result) {
            }

            @Override
            public Object doInBackground(Object... params) {
                Request request = (Request) params[0];
                return requestMessage(request);
            }
        });

    }

    /**
     * Starts a search request, where from is the 1-based page number joined with pagesize as
     * "from-pagesize", e.g. "2-20". A new search (loadmore false) resets the loading and finished
     * flags. A page request marks loading, and is dropped with the flag released if paging has
     * already finished.
     */
    public void loadSearchInfor(boolean loadmore,String from,String pagesize){
        mLoadmore = loadmore;
        if(!mLoadmore){
            mLoading = false;
            mFinish = false;
        }else{
            mLoading = true;
        }
        if(!mFinish){
            vLoadBar.setVisibility(View.VISIBLE);
            vLoadMoreTip.setText(getString(R.string.common_load_being));
            sumbitSearchCompNews(keyWord,from+"-"+pagesize);
        }else{
            mLoading = false;
        }
    }

    private void sumbitSearchCompNews(String keyWord,String size) {
        //请求服务
        Request req = new Request();
        req.setServiceCode(340002);
        CompanyNewsModel model = new CompanyNewsModel(keyWord,size);
        req.putParam(model);
        asyncMessage(req, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                // Only a new search blocks with the dialog; page loads show the footer spinner
                // instead.
                if (!mLoadmore) {
                    SimpleProgressDialog.show(CompanyNewsSearchActivity.this);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                // Cleared first so a later scroll can trigger the next page whatever the outcome.
                mLoading = false;
                Response resp = (Response) result;
                if (!mLoadmore) {
                    SimpleProgressDialog.dismiss();
                }
                if (resp != null && resp.getResultCode() == SERVER_SUCESS) {
                    List<CompanyNewsModel> mSearchList = (List<CompanyNewsModel>) resp.getResultList();
                    showData(mSearchList);
                }  else {
                    reqDataFail();
                }
            }

            @Override
            public Object doInBackground(Object... params) {
                Request request = (Request) params[0];
                return requestMessage(request);
            }

            @Override
            public void onError(Exception result) {
            }
        });
    }
    /**
     * Renders a search response. A new search replaces the adapter data and scrolls to the top,
     * while a page load appends and may mark the end. An empty response either shows the no-data
     * panel or ends paging.
     */
    private void showData(List<CompanyNewsModel> mSearchList){
        if (mSearchList != null && mSearchList.size() > 0) {
            if (mSearchAdatper == null) {
                // Created on the first non-empty result; PAGE_SIZE is only the initial size
                // argument, since setmShowDataNum below sets the real row count.
                mSearchAdatper = new CompanyNewsRecomAdapter(this, true,PAGE_SIZE);
                vSearList.setAdapter(mSearchAdatper);
            }
            //还不到PAGESIZE就说明结束了
            int listSize = mSearchList.size();
            // tempList starts as the adapter's current data, falling back to the response itself
            // when the adapter holds nothing.
            List<CompanyNewsModel> tempList = (List<CompanyNewsModel>) mSearchAdatper.getDataSource();
            int count = 0;
            if (tempList == null || tempList.size() < 1) {
                tempList = mSearchList;
            }
            if (mLoadmore) {
                // count is the old size, which is the index of the first appended row. With 20 old
                // and 20 new rows, the list is scrolled to row 20 so the new page starts at the
                // top.
                count = tempList.size();
                tempList.addAll(mSearchList);
            } else {
                tempList = mSearchList;
            }
            mSearchAdatper.setmShowDataNum(tempList.size());
            mSearchAdatper.changeDataSource(tempList);
            if (!mLoadmore) {
                vSearList.setSelection(0);
                // Queued with post so footViewRun reads the list's child views after the new data
                // has been applied.
                vSearList.post(new footViewRun(listSize));
            } else {
                // A short page, e.g. 7 rows, means there are no further pages.
                if (listSize < PAGE_SIZE) {
                    mFinish = true;
                    vLoadMoreTip.setText(getResources().getString(R.string.common_last_data));
                    vLoadBar.setVisibility(View.GONE);
                }
                if (count >= PAGE_SIZE) {
                    vSearList.setSelection(count);
                }
            }
        } else {
            //没数据或者末页了
            if (!mLoadmore) {
                switchLayout(NODATA_VIEW);
            } else {
                mFinish = true;
                vLoadMoreTip.setText(getResources().getString(R.string.common_last_data));
                vLoadBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A failed first search shows the no-data panel. A failed page load ends paging and shows the
     * failure text, which the footer click listener checks before offering a retry.
     */
    private void reqDataFail(){
        if (!mLoadmore) {
            switchLayout(NODATA_VIEW);
        } else {
            mFinish = true;
            vLoadBar.setVisibility(View.GONE);
            vLoadMoreTip.setText(getResources().getString(R.string.common_load_fail));
        }
    }

    /**
     * @param layout
     *            1.搜索首页 2.搜索结果页面 3.暂无联系人
     */
    private void switchLayout(int layout) {
        // All three panels are hidden first so that only the requested one becomes visible; an
        // unknown value leaves all hidden.
        vRecContainer.setVisibility(View.GONE);
        vSearList.setVisibility(View.GONE);
        vNodata.setVisibility(View.GONE);
        if (REC_VIEW == layout) {
            vRecContainer.setVisibility(View.VISIBLE);
        } else if (SEAR_VIEW == layout) {
            vSearList.setVisibility(View.VISIBLE);
        } else if (NODATA_VIEW == layout) {
            vNodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks after a new search whether the first page was short. For example, 5 rows plus a
     * visible footer make 6 child views, and 5 < 6 removes the footer. With 15 rows but only 10
     * child views on screen, the footer stays with the last-data tip and the spinner hidden.
     */
    public class footViewRun implements Runnable {

        private int mListSize;

        public footViewRun(int listSize) {
            mListSize = listSize;
        }

        @Override
        public void run() {
            if (mListSize < PAGE_SIZE) {
                if (mListSize < vSearList.getChildCount()) {
                    vSearList.removeFooterView(footView);
                } else {
                    vLoadMoreTip.setText(getResources().getString(R.string.common_last_data));
                    vLoadBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
