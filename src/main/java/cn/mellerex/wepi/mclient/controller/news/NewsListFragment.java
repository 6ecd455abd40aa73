/*
 * Shows a news list with a one-item header in one of two modes, "zAker" or "entNews", taken from
 * the hosting NewsFragmentTabsPager. In "zAker" mode it first shows rows cached by NewsDao, then
 * calls service 600005, rewrites the cache on refresh and pages by following the next URL the
 * server returns. In "entNews" mode it calls service 620002 with a page number, gathers pages in
 * dataSource and turns off pull-loading once a page comes back short. Both modes take the first
 * fetched item out as mNewsModle for the header, and the list listeners check the shared isRun
 * flag before starting a load. A push message of type ENT_NEWS_NEW_MSG switches the catalog and
 * reloads from page 1.
 */
package cn.mellerex.wepi.mclient.controller.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.controller.home.AppNoType;
import cn.mellerex.wepi.mclient.dao.NewsDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.EntNewsModel;
import cn.mellerex.wepi.mclient.model.vo.NewsDataModle;
import cn.mellerex.wepi.mclient.model.vo.NewsModle;
import cn.mellerex.wepi.mclient.model.vo.NewsResponeModle;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详细列表 Fragment
 * 
 */
public class NewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Inflater taken from the host activity; set only when the view tree is first built.
     */
    private LayoutInflater mFactory;
    /** 新闻类型 **/
    private String mType;
    /** 数据获取的地址 **/
    private String mUrl;

    /**
     * Root view kept across onCreateView calls, so the list, header, adapter and listeners are set
     * up only once per fragment instance.
     */
    private View mView;
    /**
     * Item shown in the header, taken out of the fetched list. Background tasks write it and the
     * UI thread reads it. Null means there is no header item, which hides the header text.
     */
    private NewsModle mNewsModle;
    /**
     * Adapter for the rows below the header. In "zAker" mode appends read back its current data
     * source.
     */
    private NewsAdapter mAdapter;
    /**
     * Cast to XListView for refresh and load-more calls, so the layout's list view must be of that
     * class.
     */
    private ListView mListView;
    /**
     * Two children: child 0 shows an image with head_text over it, and child 1 shows only
     * head_text1 on a coloured background.
     */
    private ViewFlipper mHeadView;
 
    /**
     * Read from shared preferences in onCreate, defaulting to "". It keys the local cache and goes
     * into detail URLs.
     */
    private String userId;
    /**
     * Used only in the "entNews" request model.
     */
    private String companyId;
    /** 模板名称 */
    private String modelName = "zAker";
    /** 是否正在加载 */
    volatile boolean isRun;
    /** 是否加载更多 */
    volatile boolean loadMore = true;
    /**
     * Page size for "entNews" requests, sent as "page-size" (page 1 gives "1-10"). Also used to
     * decide whether another page exists.
     */
    private int pageNumber = 10;
    // 当前页
    private int page = 1;
    
    /**
     * All "entNews" rows loaded so far, across pages. A pull refresh clears it, and it never holds
     * the header item.
     */
    private List<NewsModle> dataSource = new ArrayList<NewsModle>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached tree is detached before the framework
        // attaches it again.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mFactory = LayoutInflater.from(getActivity());
            mView = mFactory.inflate(R.layout.news_fragment_pager, null);

            mListView = (ListView) mView.findViewById(R.id.list);
            // 获取模板名称
            modelName = ((NewsFragmentTabsPager) getActivity()).getModelName();
            // Retry handler for the empty placeholder. The "zAker" path shows the progress dialog
            // here, while loadEntNews shows its own.
            View.OnClickListener emptyclickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRun && "zAker".equals(modelName)) {
                        SimpleProgressDialog.show(getActivity());
                        loadDataFormServer("", true);
                    } else if (!isRun && "entNews".equals(modelName)) {
                        loadEntNews(false);
                    }

                }
            };
            mView.findViewById(R.id.empty).setOnClickListener(emptyclickListener);
            mView.findViewById(R.id.empty_icon).setOnClickListener(emptyclickListener);
            mView.findViewById(R.id.empty_text).setOnClickListener(emptyclickListener);
            mHeadView = (ViewFlipper) LayoutInflater.from(getActivity()).inflate(R.layout.news_head_view, null);
            // Opens the current header item. If no item is set, the dereference throws, the
            // exception is caught and printed, and nothing opens.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        NewsModle modle = mNewsModle;
                        Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                        if ("zAker".equals(modelName)) {
                            intent.putExtra("webUrl", modle.getUrl());
                            intent.putExtra("webTitle", "资讯详情");
                        } else if ("entNews".equals(modelName)) {
                            String url = entNewsDetails(modle);
                            intent.putExtra("webUrl", url);
                            intent.putExtra("webTitle", "新闻详情");
                        }
                        intent.putExtra("enableShare", 1);// 是否分享
                        startActivityForResult(intent, 101);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mHeadView.setOnClickListener(clickListener);
            // The header is added before setAdapter, which older ListView versions require. From
            // here on, list positions count the header as position 0.
            mListView.addHeaderView(mHeadView);

            mAdapter = new NewsAdapter(getActivity(), mType, userId, modelName);
            mListView.setAdapter(mAdapter);
            // NewsAdapter also serves as the recycler listener, so it is told when row views are
            // scrapped.
            mListView.setRecyclerListener(mAdapter);

            ((XListView) mListView).setPullLoadEnable(true);
            ((XListView) mListView).setXListViewListener(new XListView.IXListViewListener() {

                @Override
                public void onScroll() {

                }

                @Override
                public void onRefresh() {
                    // A "zAker" refresh asks for the first page again with need=true, which
                    // replaces both the cache and the header.
                    if (!isRun && "zAker".equals(modelName)) {
                        loadDataFormServer("", true);
                    } else if (!isRun && "entNews".equals(modelName)) {
                        // Resets paging before a first-page reload. loadEntNews(true) resets page
                        // again itself.
                        page = 1;
                        loadMore = true;
                        loadEntNews(true);
                    }
                }

                @Override
                public void onLoadMore() {
                    // 需要loaded url
                    if (!isRun && mUrl != null && "zAker".equals(modelName)) {
                        loadDataFormServer(mUrl, false);
                    } else if ("entNews".equals(modelName) && !isRun && !loadMore) {
                        ((XListView) mListView).stopLoadMore();
                        WepiToastUtil.showShort(getActivity(), "已加载此栏目所有新闻！");
                    } else if ("entNews".equals(modelName) && !isRun && loadMore) {
                        loadEntNews(false);
                    }
                }
            });
            mListView.setOnItemClickListener(this);
        }

        // Runs on every onCreateView, including when the cached view is reused, so coming back to
        // the fragment reloads the data.
        if ("zAker".equals(modelName)) {
            loadData(true);
        } else if ("entNews".equals(modelName)) {
            loadEntNews(true);
        }

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for push messages; onDestroy detaches.
        MessageObservable.getInstance().attach(this);

        // The "type" argument selects the news category. Without it mType stays null, and the
        // loaders and colour lookups need it set.
        Bundle args = getArguments();
        if (args != null) {
            // 根据类型查询各自的新闻
            String type = args.getString("type");
            if (type != null) {
                mType = type;
            }
        }
        userId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, "");
        companyId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(
                SPConfig.LOG_USER_COMPANY_ID, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the stored number for the entnews app entry to 0 for this user on each resume.
        // modelName is already known here because onCreateView runs before onResume.
        if ("entNews".equals(modelName)) {
            DatabaseOperationsSI.setNumberByAndAppNo(userId, AppNoType.entnews.getValue(), 0);
        }
    }
    /**
     * 资讯本地数据
     * @param loadRemoteIfEmpty
     */
    private void loadData(final boolean loadRemoteIfEmpty) {

        // Reads the cache off the UI thread, then splits it. With 11 cached rows, the first goes
        // to the header and 10 go to the list.
        new AsyncTask<Void, Void, List<?>>() {

            @Override
            protected List<?> doInBackground(Void... params) {
                ArrayList<NewsModle> arrayList = NewsDao.getNewsByType(mType, userId);
                if (arrayList.size() > 0) {
                    // With an empty cache, mNewsModle keeps whatever value it had before.
                    mNewsModle = arrayList.remove(0);
                }
                return arrayList;
            }

            @Override
            protected void onPostExecute(List<?> result) {
                if (mNewsModle != null) {
                    if (mNewsModle.getThumbnail_pic_s() != null) {
                        mHeadView.setDisplayedChild(0);
                        ImageView icon = (ImageView) mHeadView.findViewById(R.id.head_icon);
                        ImageCacheUtil.loadImage(icon, R.drawable.pic_information_b_default,
                                mNewsModle.getThumbnail_pic_s());
                        ((TextView) mHeadView.findViewById(R.id.head_text)).setText(mNewsModle.getTitle());
                        ((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.VISIBLE);
                    } else {
                        mHeadView.setDisplayedChild(1);
                        TextView view = (TextView) mHeadView.findViewById(R.id.head_text1);
                        view.setText(mNewsModle.getTitle());
                        // The header colour comes from the last character of mType, so mType must
                        // be non-empty on this path.
                        view.setBackgroundColor(DbOperation.getRandomColor(mType.charAt(mType.length()-1)));

                    }
                } else {
                    mHeadView.setDisplayedChild(0);
                    ((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.GONE);
                }
                // The adapter gets the rest of the cache even when it is empty, which clears any
                // rows shown before.
                mAdapter.changeDataSource(result);
                mAdapter.notifyDataSetChanged();

                // 加载远程数据?
                if (loadRemoteIfEmpty) {
                    // Despite the parameter name, a true value always calls the server after the
                    // cache is shown, whether or not the cache was empty.
                    loadDataFormServer("", true);
                }
            }

        	
        }.execute();
    }
    /** 
     * 资讯新闻服务端数据
     * @param url
     * @param need
     */
    private void loadDataFormServer(final String url, final boolean need) {
        new AsyncTask<Void, Void, List<?>>() {

            @Override
            protected void onPreExecute() {
                // Set on the UI thread before the background work starts, so listeners that fire
                // meanwhile skip their loads.
                isRun = true;
            }

            @Override
            protected List<?> doInBackground(Void... params) {

                ArrayList<NewsModle> arrayList = new ArrayList<NewsModle>();

                Request req = new Request();
                // mType goes in as appId and the paging URL as nextUrl.
                req.setServiceCode(600005);
                req.setExtend("appId", mType);
                req.setExtend("nextUrl", url);
                Response res = null;
                // A thrown call leaves res null, so an empty list comes back and onPostExecute
                // leaves the adapter unchanged.
                try {
                    res = ServiceFacade.App.callService(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (res != null && res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    NewsResponeModle modle = (NewsResponeModle) res.getResult();
                    if (modle != null) {

                        NewsDataModle dataModle = modle.getData();
                        // Overwritten on each successful response. A null next_url makes later
                        // "zAker" load-more calls do nothing.
                        mUrl = dataModle.getNext_url();
                        ArrayList<NewsModle> mData = dataModle.getList();
                        if (mData != null) {
                            // On refresh the category's cache is deleted and rewritten. The header
                            // item is inserted first, so a later loadData reads it back at index 0
                            // and restores it as the header.
                            if (need) {
                                NewsDao.deleteByType(mType, userId);
                                // Insert failures are swallowed, and the fetched rows are still
                                // shown.
                                try {
                                    int size;
                                    if (mData.size() > 0) {
                                        // 将第一条数据做为置顶数据
                                        mNewsModle = mData.remove(0);
                                        NewsDao.insert(mNewsModle, userId, mType);
                                    }
                                    size = mData.size();
                                    for (int i = 0; i < size; i++) {
                                        NewsModle item = mData.get(i);
                                        NewsDao.insert(item, userId, mType);
                                    }
                                } catch (Exception e) {

                                }
                                arrayList.addAll(mData);
                            } else {
                                // An append copies the rows already shown and then adds the new
                                // page: 20 shown plus 10 fetched hands 30 to the adapter.
                                // mNewsModle is not changed in this branch.
                                if (mAdapter.getDataSource() != null) {
                                    arrayList.addAll((List) mAdapter.getDataSource());
                                }
                                arrayList.addAll(mData);
                            }
                        }
                    }
                }

                return arrayList;
            }

            @Override
            protected void onPostExecute(List<?> result) {
                SimpleProgressDialog.dismiss();
                // In "zAker" mode the empty placeholder is attached only after a server round has
                // finished, not while cached rows are loading.
                mListView.setEmptyView(mView.findViewById(R.id.empty));
                ((XListView) mListView).stopRefresh();
                ((XListView) mListView).stopLoadMore();
                // Cleared on the UI thread once the request is done, so listeners can start a new
                // load.
                isRun = false;

                // 显示头部大图
                if (mNewsModle != null) {
                    if (mNewsModle.getThumbnail_pic_s() != null) {
                        mHeadView.setDisplayedChild(0);
                        ImageView icon = (ImageView) mHeadView.findViewById(R.id.head_icon);
                        ImageCacheUtil.loadImage(icon, R.drawable.pic_information_b_default,
                                mNewsModle.getThumbnail_pic_s());
                        ((TextView) mHeadView.findViewById(R.id.head_text)).setText(mNewsModle.getTitle());
                        ((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.VISIBLE);
                    } else {
                        mHeadView.setDisplayedChild(1);
                        TextView view = (TextView) mHeadView.findViewById(R.id.head_text1);
                        view.setText(mNewsModle.getTitle());
                        view.setBackgroundColor(DbOperation.getRandomColor(mType.charAt(mType.length()-1)));
                    }
                } else {
                    mHeadView.setDisplayedChild(0);
                    ((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.GONE);
                }
                // The refresh label shows the current time as month, day, hour and minute.
                Date mrefreshTime = new Date(Long.parseLong(Long.toString(System.currentTimeMillis())));
                ((XListView) mListView).setRefreshTime(new SimpleDateFormat("MM月dd日 HH:mm")
                        .format(mrefreshTime));

                // An empty or failed result leaves the adapter alone, so a failed refresh keeps
                // the previous rows.
                if (result != null && !result.isEmpty()) {
                    if (need) {
                    }
                    mAdapter.changeDataSource(result);
                    mAdapter.notifyDataSetChanged();
                }

            }

        }.execute();
    }

    /** 企业新闻加载 */
    private void loadEntNews(final boolean isPullFresh) {

        // Guarded by isRun itself, so calls made while a load runs are dropped, push-triggered
        // reloads included.
        if (!isRun) {
            SimpleProgressDialog.show(getActivity());
            isRun = true;
            if (isPullFresh) {
                // 重置到第一页
                page = 1;
                ((XListView) mListView).setPullLoadEnable(true);
            }

            new AsyncTask<Void, Void, List<?>>() {
                protected List<?> doInBackground(Void... params) {

                    List<NewsModle> list = null;
                    Request req = new Request();
                    // EntNewsModel carries userId, companyId and mType. Page 2 is sent as "2-10".
                    req.setServiceCode(620002);

                    EntNewsModel model = new EntNewsModel(userId, companyId, mType);
                    req.putParam(model);
                    req.setExtend("entNewsPageSize", page + "-" + pageNumber);

                    // Unlike the "zAker" path, this call is not wrapped in a try block.
                    Response res = ServiceFacade.App.callService(req);
                    List<NewsModle> nmList = new ArrayList<NewsModle>();
                    // A null response stands for a network failure and, like result code 888001,
                    // leaves list null, which onPostExecute reads as the error path.
                    if (res == null) {
                        // 网络连接出错！
                        list = null;
                    } else if (NetworkServiceHelper.NET_ERROR_CODE != res.getResultCode()) {
                        if (Config.WEPI_HTTP_STATUS == res.getResultCode()) {
                            List<EntNewsModel> entList = (List<EntNewsModel>) res.getResultList();
                            if (entList != null && entList.size() > 0) {
                                // Only the first page gives up its first row to the header. Ten
                                // items on page 1 leave 9 rows for the list.
                                nmList = modelToModel(entList);
                                // 只有在进行刷新后才更新头部
                                if (page == 1) {
                                    mNewsModle = nmList.remove(0);
                                }
                            } else {
                                // A successful but empty page, on any page number, clears the
                                // header, and onPostExecute then shows the "no news" placeholder.
                                mNewsModle = null;
                            }
                        }
                        // A response that is neither a network error nor a success yields an empty
                        // list, not null.
                        list = nmList;
                    }

                    // 结果码为 888001 或网络出错时返回 null
                    return list;
                }

                @SuppressLint("SimpleDateFormat")
                @Override
                protected void onPostExecute(List<?> result) {
                    super.onPostExecute(result);
                    // Cleared first so that loads can start again whichever branch follows.
                    isRun = false;
                    SimpleProgressDialog.dismiss();
                    ((XListView) mListView).stopLoadMore();
                    ((XListView) mListView).stopRefresh();
                    // A null result means failure. With no header item the placeholder shows the
                    // network message; otherwise the shown rows stay and a toast reports it.
                    if (result == null) {
                        if (mNewsModle == null) {
                            mListView.setEmptyView(mView.findViewById(R.id.empty));
                            ((TextView) mView.findViewById(R.id.empty_text)).setText("网络不给力，请刷新试试~~");
                        }else{
                        	WepiToastUtil.showShort(getActivity(), "网络不给力，请刷新试试~~");
                        }
                    } else {
                        // A pull refresh drops the gathered rows before page 1 is added, so
                        // refreshed pages are not appended to old ones.
                        if (isPullFresh) {
                            // 刷新数据源
                            dataSource.clear();
                        }
                        if (result.size() > 0) {
                            dataSource.addAll((List<NewsModle>) result);
                        }
                        if (mNewsModle == null) {
                            mListView.setEmptyView(mView.findViewById(R.id.empty));
                            ((TextView) mView.findViewById(R.id.empty_text)).setText("暂无企业新闻哦，请晚点再来吧~");
                        }
                    }

                    // When a header item exists, the placeholder is hidden even if no rows sit
                    // below it, for example a first page holding a single item.
                    if (mNewsModle != null) {
                        View emptyView = mView.findViewById(R.id.empty);
                        if (emptyView.getVisibility() == View.VISIBLE) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    if (mNewsModle != null) {
                        // Unlike the "zAker" paths, an empty thumbnail string also selects the
                        // text-only header here.
                        if (!StringUtils.isEmpty(mNewsModle.getThumbnail_pic_s())) {
                            mHeadView.setDisplayedChild(0);
                            ImageView icon = (ImageView) mHeadView.findViewById(R.id.head_icon);
                            ImageCacheUtil.loadImage(icon, R.drawable.pic_information_b_default,
                                    mNewsModle.getThumbnail_pic_s());
                            ((TextView) mHeadView.findViewById(R.id.head_text)).setText(mNewsModle.getTitle());
                            ((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.VISIBLE);
                        } else {
                            mHeadView.setDisplayedChild(1);
                            TextView view = (TextView) mHeadView.findViewById(R.id.head_text1);
                            view.setText(mNewsModle.getTitle());
                            view.setBackgroundColor(DbOperation.getRandomColor(mType.charAt(mType.length()-1)));
                        }
                    } else {
                        mHeadView.setDisplayedChild(0);
                        ((TextView) mHeadView.findViewById(R.id.head_text)).setVisibility(View.GONE);
                    }
                    Date mrefreshTime = new Date(Long.parseLong(Long.toString(System.currentTimeMillis())));
                    ((XListView) mListView).setRefreshTime(new SimpleDateFormat("MM月dd日 HH:mm")
                            .format(mrefreshTime));
                    if (result != null) {
                        mAdapter.changeDataSource(dataSource);
                        mAdapter.notifyDataSetChanged();
                        // 加载更多
                        if (result.size() == pageNumber || (page == 1 && result.size() == pageNumber - 1)) {
                            page++;
                        } else {
                            ((XListView) mListView).setPullLoadEnable(false);
                        }
                    }
                }
            }.execute();
        }

    }

    /**
     * Copies each enterprise item into a NewsModle field by field, with "" as the fourth
     * constructor argument. A null or empty input gives an empty list.
     */
    private List<NewsModle> modelToModel(List<EntNewsModel> list) {
        List<NewsModle> nmList = new ArrayList<NewsModle>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                EntNewsModel enmModel = list.get(i);
                NewsModle nmModel = new NewsModle(enmModel.id, enmModel.title, enmModel.createTime, "",
                		enmModel.url, enmModel.readCount, enmModel.pic, enmModel.timeInterval);
                nmList.add(nmModel);
            }
        }
        return nmList;
    }

    /**
     * parent.getAdapter() is the list's own adapter, whose positions include the header. The
     * header's own click listener handles the top item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // A non-item row or failed cast ends in the catch block, so nothing opens.
            NewsModle modle = (NewsModle) parent.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
            if ("zAker".equals(modelName)) {
                intent.putExtra("webUrl", modle.getUrl());
                intent.putExtra("webTitle", "资讯详情");
            } else if ("entNews".equals(modelName)) {
                String url = entNewsDetails(modle);
                intent.putExtra("webUrl", url);
                intent.putExtra("webTitle", "新闻详情");
            }
            intent.putExtra("enableShare", 1);// 是否分享
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼接新闻url
     * @param modle
     * @return
     */
    private String entNewsDetails(NewsModle modle) {
        // A single timestamp is used for both t and the token, so the two parameters refer to the
        // same instant.
        long t = System.currentTimeMillis();
        // 根据时间戳生成 token 值
        String token = SystemUtils.generateToken(t);
        // Query parameters are added with "?", so the stored URL is expected to carry no query
        // string of its own.
        String url = modle.getUrl() + "?id=" + modle.getPk() + "&userId=" + userId + "&t=" + t + "&token="
                + token;
        return url;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the attach in onCreate, so no messages reach a destroyed fragment.
        MessageObservable.getInstance().detach(this);
    }

    @Override
    public int[] getMessageTypes() {
        // The only message type this fragment handles.
        return new int[] { MsgTypes.ENT_NEWS_NEW_MSG };
    }

    @Override
    public void handleMessageOnUi(int action, Response response) {
        // Pushes are acted on only in "entNews" mode.
        if ("entNews".equals(modelName)) {
            if (action == MsgTypes.ENT_NEWS_NEW_MSG) {
                // 企业新闻
                String[] msgs = response.getExtend("msg").split("\\t");
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(msgs[1]);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String content = jsonObject.optString("content");
                    // Content is Base64-decoded only when encode equals 1. Empty content then
                    // fails JSON parsing, which the catch block handles.
                    if (content != null && !content.equals("")) {
                        int encode = jsonObject.optInt("encode");
                        if (encode == 1) {
                            // base64 解码
                            content = Base64.decodeString(content);
                        }
                    }
                    JSONObject messageObject = new JSONObject(content);
                    int catalogId = messageObject.getInt("catalogId");
                    // The pushed catalogId replaces this fragment's category for all later loads,
                    // the tab switch and colour lookups.
                    mType = String.valueOf(catalogId);
                    // 更新数据库
                    DatabaseOperationsSI.setNumberByAndAppNo(userId, AppNoType.entnews.getValue(), 0);

                    ((NewsFragmentTabsPager) getActivity()).setPushCurrentTab(mType);
                    // Reloads from page 1 for the new catalog. The call is dropped if a load is
                    // already running.
                    loadEntNews(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
