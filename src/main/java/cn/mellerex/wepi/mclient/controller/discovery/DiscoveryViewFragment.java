/*
 * Builds a discovery screen of app rows and a hot-topic poster row, filled from an AppCategory
 * that AppListLoader delivers. onViewCreated looks up the rows, builds one adapter per category
 * and wires the click handlers. prepareContent starts the loader, and onLoadFinished hands the
 * result to updateView, which stores it and refills every adapter through notifyContentChanged.
 * After the first resume, onResume forces a reload when the loader has expired, a
 * shared-preference dirty flag is set, or saved state was restored. MobclickAgent page events are
 * sent only while isSelected is set by startPage and cleared by endPage.
 */
package cn.mellerex.wepi.mclient.controller.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.banner.BannerWebViewActivity;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.BitmapUtilsDelegate;
import cn.mellerex.wepi.mclient.controller.appexperient.AppListDetailActivity;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.widget.AdapterView;
import cn.mellerex.wepi.mclient.controller.discovery.adapter.AppListAdapter;
import cn.mellerex.wepi.mclient.controller.discovery.adapter.AppRowActionListener;
import cn.mellerex.wepi.mclient.controller.discovery.adapter.TopicPosterListAdapter;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AppCategory;
import cn.mellerex.wepi.mclient.model.vo.BannerModel;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 发现视图，调用处提供用于图片获取的BitmapUtils
 * 依赖实现BitmapUtilsDelegate代理具体BitmapUtils寻址功能
 */
public class DiscoveryViewFragment extends BaseFragment implements DeferContentInitializer, LoaderManager.LoaderCallbacks<AppCategory> {
    /**
     * Bundle key for the search screen; the keyword field always sends an empty string under it.
     */
    public static final String PARAMS_SEARCH_KEYWORD = "SEARCH_KEYWORD";
    /**
     * Maximum items shown per app row; longer lists are cut by sliceAdapterHeadItems.
     */
    public static final int LIST_ITEM_SIZE_LIMIT = 10;

    private static final String TAG = "DiscoveryViewFragment";

    /**
     * Stays null when the host activity does not implement BitmapUtilsDelegate, and is then passed
     * as null to every adapter.
     */
    private BitmapUtilsDelegate mBitmapUtilsDelegate;

    /**
     * False until the first onResume and saved across recreation, so the first resume only marks
     * it and later resumes may reload.
     */
    private boolean isDetectedResumeLoad = false;

    //Ref
    private AppRow mHotAppRow, mPopularAppRow, mRecommendAppRow, mEnterpriseAppRow, mFreeAppRow;
    private AppListAdapter mFreeAppAdapter, mPopularAdapter, mRecommendAdapter, mEnterpriseAdapter;
    private BaseListAdapter mHotAdapter, mHandpickAdapter;
    private View mCategoryEnterpriseView, mCategoryPersonalView;
    private View mKeywordEditor;
    private AppCategory mAppCategory;
    /**
     * Set only on the restore path in onCreate; the next onResume forces a reload and clears it.
     */
    private boolean isViewRestored = false;  //可用于处理当Loader还没onLoadFinished时，View已经被销毁并重建，因此需要重新加载数据来填充到View（异步加载实现的不便之处）

    /**
     * Null until prepareContent runs; onResume skips any reload while it is null.
     */
    private AppListLoader mAppListLoader;

    private View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // On restore, a true isDetectedResumeLoad means a resume had already happened, so the
        // loader is reattached at once and marked for a forced reload.
        if(savedInstanceState!=null){
            isDetectedResumeLoad = savedInstanceState.getBoolean("isDetectedResumeLoad", false);
            isViewRestored = isDetectedResumeLoad;
            if(isViewRestored){
                prepareContent();
            }

            isSelected = savedInstanceState.getBoolean("isSelected", false);
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The delegate is optional; the cast is guarded so a host without it still attaches.
        if (activity instanceof BitmapUtilsDelegate) {
            mBitmapUtilsDelegate = (BitmapUtilsDelegate)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = createInternalView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Guards the start and end calls so that repeated startPage or endPage calls do not pair the
     * analytics events twice.
     */
    private boolean isSelected = false;

    public void startPage(){
        // Only acts on a change of state, e.g. two startPage calls in a row send a single
        // onPageStart.
        if(!isSelected){
            isSelected = true;
            MobclickAgent.onPageStart("I_030");
            MobclickAgent.onResume(getActivity());
        }
    }

    public void endPage(){
        if(isSelected){
            isSelected = false;
            MobclickAgent.onPageEnd("I_030");
            MobclickAgent.onPause(getActivity());
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Re-sends page start only for the selected page, matching the end event sent in onPause.
        if(isSelected){
            MobclickAgent.onPageStart("I_030");
            MobclickAgent.onResume(getActivity());
        }

        //首次onResume只做标记；之后在数据过期、被外部标记为脏或视图重建时重新加载
        if(isDetectedResumeLoad){
            // The dirty flag lives in shared preferences, so other screens can ask for a refresh
            // by setting it.
            boolean isDirtyOutSide = getSp().getBoolean("DISCOVERY_CATEGORY_DIRTY", false);

            // Example: on the second resume with an unexpired loader, no dirty flag and no
            // restore, nothing reloads; if any of the three holds, the data is fetched again.
            if(null!=mAppListLoader && (mAppListLoader.isExpired() || isDirtyOutSide || isViewRestored)){
                // Cleared before forceLoad so that only one resume after a restore triggers the
                // forced load.
                isViewRestored = false;
                mAppListLoader.forceLoad();

                // The dirty flag is reset only when a reload was actually started, so it persists
                // while the loader is still null.
                getSp().setBoolean("DISCOVERY_CATEGORY_DIRTY", false);
            }
        }else{
            isDetectedResumeLoad = true;
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        if(isSelected){
            MobclickAgent.onPageEnd("I_030");
            MobclickAgent.onPause(getActivity());
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        MessageObservable.getInstance().detach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saved so onCreate can tell a restored instance from a fresh one and keep the analytics
        // selection state.
        outState.putBoolean("isDetectedResumeLoad", isDetectedResumeLoad);
        outState.putBoolean("isSelected", isSelected);
    }

    @Override
    public void prepareContent(){
        LoaderManager loaderManager = getLoaderManager();
        // initLoader with id 0 reuses a loader already held by the LoaderManager, which then
        // redelivers its data; otherwise onCreateLoader builds a new one. The cast holds because
        // onCreateLoader only returns AppListLoader.
        mAppListLoader = (AppListLoader)loaderManager.initLoader(0, null, this);
    }

    @Override
    public Fragment loadActualContentView(){
        return null;
    }

    @Override
    public Loader<AppCategory> onCreateLoader(int id, Bundle args){
        // The id and args are ignored, as only loader 0 is ever started.
        AppListLoader appListLoader = new AppListLoader(getActivity(), true);
        return appListLoader;
    }

    public boolean isInitialized(){
        // True once any AppCategory has been delivered through updateView.
        return null!=mAppCategory;
    }

    @Override
    public void onLoadFinished(Loader<AppCategory> appCategoryLoader, AppCategory appCategory){
        if(null!=loadingView){
            loadingView.setVisibility(View.GONE);
        }
        updateView(appCategory);
    }

    /**
     * 用于在UI交互线程中同步AppCategory数据至View进行显示填充
     * @param appCategory   Loader异步查询完成的数据
     */
    public void updateView(AppCategory appCategory){
        // Compared by reference, so a loader redelivering the same object causes no refill and no
        // broadcast.
        if(mAppCategory != appCategory){
            mAppCategory = appCategory;
            notifyContentChanged();
            // Tells MessageObservable observers, under message code 880714, that new category data
            // arrived.
            MessageObservable.getInstance().notifyObservers(880714,new Response());
        }
    }

    @Override
    public void onLoaderReset(Loader<AppCategory> appCategoryLoader){

    }


    private void notifyContentChanged(){
        // Does nothing before data arrives; each adapter is skipped when its view is not built
        // yet, and a null list keeps the adapter's previous data while still notifying.
        if(null!=mAppCategory){
            if(null!=mFreeAppAdapter){
                if(null!=mAppCategory.getFreeApp()){
                    //截取头部10条
                    sliceAdapterHeadItems(mFreeAppAdapter, mAppCategory.getFreeApp(), LIST_ITEM_SIZE_LIMIT);
                }
                mFreeAppAdapter.notifyDataSetChanged();
            }
            if(null!=mPopularAdapter){
                if(null!=mAppCategory.getHotRank()){
                    sliceAdapterHeadItems(mPopularAdapter, mAppCategory.getHotRank(), LIST_ITEM_SIZE_LIMIT);
                }
                mPopularAdapter.notifyDataSetChanged();
            }
            if(null!=mRecommendAdapter){
                if(null!=mAppCategory.getNewRank()){
                    sliceAdapterHeadItems(mRecommendAdapter, mAppCategory.getNewRank(), LIST_ITEM_SIZE_LIMIT);
                }
                mRecommendAdapter.notifyDataSetChanged();
            }
            if(null!=mEnterpriseAdapter){
                if(null!=mAppCategory.getUsefullRank()){
                    sliceAdapterHeadItems(mEnterpriseAdapter, mAppCategory.getUsefullRank(), LIST_ITEM_SIZE_LIMIT);
                }
                mEnterpriseAdapter.notifyDataSetChanged();
            }
            // The hot-topic row is hidden when the list is null or empty, and shown again when a
            // later load has topics.
            if(null!=mAppCategory.getHotTopic() && mAppCategory.getHotTopic().size()>0){
                mHotAppRow.setVisibility(View.VISIBLE);

                mHotAdapter.changeDataSource(mAppCategory.getHotTopic());
                mHotAdapter.notifyDataSetChanged();

            }else{
                mHotAppRow.setVisibility(View.GONE);
            }

            if(null!=mHandpickAdapter){
                // Unlike the app rows, the banner list is passed through without a null check or a
                // size cap.
                mHandpickAdapter.changeDataSource(mAppCategory.getDiscoveryBanner());
                mHandpickAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 截取adapter数据至指定长度
     * 参:   adapter 往该adapter塞数据
     *      items   数据源
     *      limit   所要截取数据的长度
     */
    private void sliceAdapterHeadItems(AppListAdapter adapter, List<PromoteSiAppModel> items, int limit){
        // Example: 15 items with limit 10 gives subList(0, 10), a view over the first 10 of the
        // source list; 7 items are passed on whole.
        if(items.size()>limit){
            adapter.changeDataSource(items.subList(0, limit));
        }else{
            adapter.changeDataSource(items);
        }
    }

    @Override
    public void onViewCreated(View internalView, Bundle savedInstanceState){
        super.onViewCreated(internalView, savedInstanceState);

        // Order matters: adapters are attached to the rows found here, and the click bindings need
        // the views to be set.
        retainRefViews(internalView);
        initRefAdapters();

        bindInternalEvents();
    }

    private void bindInternalEvents(){
        mKeywordEditor.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Bundle searchBundle = new Bundle();
                searchBundle.putString(PARAMS_SEARCH_KEYWORD, "");
                startActivity("cn.mellerex.wepi.mclient.controller.discovery.AppSearchActivity", searchBundle);
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Category shortcuts pass the clicked view id as the category type, the view tag
                // as the title, and no category name.
                launchCategoryListActivity(v.getId(), v.getTag().toString(), null);
            }
        };

        mCategoryEnterpriseView.setOnClickListener(onClickListener);
        // Each shortcut's tag holds the title shown on the category list; a view without a tag
        // would fail at toString in the click handler.
        mCategoryEnterpriseView.setTag("商务办公");
        mCategoryPersonalView.setOnClickListener(onClickListener);
        mCategoryPersonalView.setTag("休闲娱乐");
    }

    private void startActivity(String cmpName, Bundle args){
        Intent startIntent = new Intent();
        // Builds an explicit intent from a class name inside this app's own package; replaceExtras
        // makes the bundle the intent's full set of extras.
        startIntent.setClassName(getActivity().getPackageName(), cmpName);
        startIntent.replaceExtras(args);
        getActivity().startActivity(startIntent);
    }

    private void initRefAdapters(){
        // Each adapter and its row share the same category key, which later reaches the category
        // list as CATEGORY_NAME.
        mFreeAppAdapter = new AppListAdapter(getActivity(), mBitmapUtilsDelegate, "freeApp");
        mPopularAdapter = new AppListAdapter(getActivity(), mBitmapUtilsDelegate, "hotRank");
        mRecommendAdapter = new AppListAdapter(getActivity(), mBitmapUtilsDelegate, "newRank");
        mEnterpriseAdapter = new AppListAdapter(getActivity(), mBitmapUtilsDelegate, "usefullRank");
        mHotAdapter = new TopicPosterListAdapter(getActivity(), mBitmapUtilsDelegate, "hotTopic");
        mHandpickAdapter = new TopicPosterListAdapter(getActivity(), mBitmapUtilsDelegate, "discoveryBanner");

        mFreeAppRow.setAdapter(mFreeAppAdapter);
        mFreeAppRow.setCategoryName("freeApp");
        mFreeAppRow.setAppRowActionListener(onAppRowClickListener);

        mPopularAppRow.setAdapter(mPopularAdapter);
        mPopularAppRow.setCategoryName("hotRank");
        mPopularAppRow.setAppRowActionListener(onAppRowClickListener);

        mRecommendAppRow.setAdapter(mRecommendAdapter);
        mRecommendAppRow.setCategoryName("newRank");
        mRecommendAppRow.setAppRowActionListener(onAppRowClickListener);

        mEnterpriseAppRow.setAdapter(mEnterpriseAdapter);
        mEnterpriseAppRow.setCategoryName("usefullRank");
        mEnterpriseAppRow.setAppRowActionListener(onAppRowClickListener);

        mHotAppRow.setAdapter(mHotAdapter);
        mHotAppRow.setCategoryName("hotTopic");
        // The hot-topic row uses the topic listener, whose items are BannerModel, not app models.
        mHotAppRow.setAppRowActionListener(onTopicClickListener);

        // Refills the new adapters from data kept by this fragment when only its view was rebuilt;
        // before the first load this does nothing.
        notifyContentChanged();
    }

    private void retainRefViews(View internalView){
        mPopularAppRow = (AppRow)internalView.findViewById(R.id.discovery_popular);
        mFreeAppRow = (AppRow)internalView.findViewById(R.id.discovery_free);
        mRecommendAppRow = (AppRow)internalView.findViewById(R.id.discovery_recommend);
        mEnterpriseAppRow = (AppRow)internalView.findViewById(R.id.discovery_enterprise);
        mHotAppRow = (AppRow)internalView.findViewById(R.id.discovery_hot);
        mKeywordEditor = internalView.findViewById(R.id.discovery_search_keyword);
        mCategoryEnterpriseView = internalView.findViewById(R.id.discovery_category_enterprise);
        mCategoryPersonalView = internalView.findViewById(R.id.discovery_category_personal);
    }

    private AppRowActionListener onAppRowClickListener = new AppRowActionListener(){
        @Override
        public void onDetailsClick(View detailsView, String rowTitle, String category){
            Log.d(TAG, "应用详情列表点击：" + category);
            // Row "details" clicks pass -1 as the category type, the row title, and the row's
            // category key.
            launchCategoryListActivity(-1, rowTitle, category);
        }

        @Override
        public void onAppItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            // The item is cast to PromoteSiAppModel and then to Parcelable, so list items must be
            // both for the detail screen to open.
            PromoteSiAppModel siAppModel = (PromoteSiAppModel) adapterView.getAdapter().getItem(position);
            Intent intent = new Intent();
            intent.setClass(DiscoveryViewFragment.this.getActivity(), AppListDetailActivity.class);
            int installDetectingFlag = 1;
            intent.putExtra("InstallDetecting", installDetectingFlag);
            intent.putExtra("app", (Parcelable) siAppModel);
            DiscoveryViewFragment.this.startActivity(intent);
        }
    };

    private AppRowActionListener onTopicClickListener = new AppRowActionListener(){
        @Override
        public void onDetailsClick(View detailsView, String title, String category){
            Log.d(TAG, "查看详情：" + category);
        }

        @Override
        public void onAppItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            Log.d(TAG,"点击项：" + id);
            // Topic rows hold BannerModel items; the item is read by position from the adapter
            // view.
            BannerModel bannerModel = (BannerModel)adapterView.getItemAtPosition(position);

            // Opens the web view only for a non-null banner whose location passes
            // StringUtils.isURL; any other click is only logged.
            if(null!=bannerModel && StringUtils.isURL(bannerModel.getLocation())){
                String title = bannerModel.getName();

                Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                intent.putExtra("webUrl", bannerModel.getLocation());
                intent.putExtra("webTitle", title);
                // enableShare is passed as the string "true", not as a boolean extra.
                intent.putExtra("enableShare", "true");
                startActivity(intent);
            }
        }
    };

    /**
     * 跳转至应用对应分类的列表
     */
    private void launchCategoryListActivity(int categoryType, String categoryTitle, String categoryName){
        Bundle searchBundle = new Bundle();
        Log.d(TAG, String.format("categoryType=%d, categoryTitle=%s, categoryName=%s", categoryType, categoryTitle, categoryName));
        // Type, name and title are all sent even when null or -1, so the category list receives
        // the same three keys from both callers.
        searchBundle.putInt("CATEGORY_TYPE", categoryType);
        searchBundle.putString("CATEGORY_NAME", categoryName);
        searchBundle.putString("CATEGORY_TITLE", categoryTitle);

        startActivity("cn.mellerex.wepi.mclient.controller.discovery.CategoryListActivity", searchBundle);

    }

    public View createInternalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Not attached to the container here, because the fragment framework adds the returned
        // view itself.
        View internalView = inflater.inflate(R.layout.fragment_discovery, container, false);

        return internalView;
    }

    private void findDeclaredActivityThreadInstance() {
        String ATClzName = "android.app.ActivityThread";
        String ActivityContextWrapper = "android.view.ContextThemeWrapper";
        Class ctxClz = getActivity().getClass();
        while (null != ctxClz && Object.class != ctxClz && !ctxClz.getName().equals(ActivityContextWrapper)) {
            ctxClz = ctxClz.getSuperclass();
        }

        Object ctx = getActivity();
        Field mainThread = null;
        Object smainThread = null;
        try {
            Field mBaseField = ctxClz.getDeclaredField("mBase");
            mBaseField.setAccessible(true);
            ctx = mBaseField.get(ctx);

            ctxClz = ctx.getClass();

            mainThread = ctxClz.getDeclaredField("mMainThread");
            mainThread.setAccessible(true);

            Class atClz = Class.forName("android.app.ActivityThread");
            Method curATMethod = atClz.getDeclaredMethod("currentActivityThread");
            smainThread = curATMethod.invoke(atClz);
        } catch (Exception e) {
            e.printStackTrace();

            if (null == mainThread) {
                Field[] fields = ctxClz.getDeclaredFields();
                for (Field f : fields) {
                    if (ATClzName.equalsIgnoreCase(f.getClass().getName())) {
                        mainThread = f;
                    }
                }
            }
        } finally {
            if (null != ctx && null != mainThread) {
                try {
                    Log.d(TAG, "find android.app.ActivityThread instance: " + mainThread.get(ctx));
                    Log.d(TAG, "find android.app.ActivityThread instance: " + smainThread);
                    Log.d(TAG, "find android.app.ActivityThread same instance: " + (mainThread.get(ctx) == smainThread));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
