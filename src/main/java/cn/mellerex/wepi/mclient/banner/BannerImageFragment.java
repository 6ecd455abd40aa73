/*
 * Shows a home-page banner carousel inside a host Activity; the host must call these lifecycle
 * methods itself. onCreate draws banners cached in the local database. That first draw starts a
 * fetch from the service, which merges the fetched banners into the database and redraws.
 * Preference changes to the banner version or the company id start further refreshes. The isRun
 * flag is cleared when onResume or the listener starts a refresh and set again in the task's
 * onPostExecute, so neither starts a second one while it is cleared. A tips label shows when the
 * last free-WiFi login is newer than the last time the tips were shown.
 */
package cn.mellerex.wepi.mclient.banner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.NotifyLabelView;
import cn.mellerex.wepi.mclient.dao.greendao.Banner;
import cn.mellerex.wepi.mclient.dao.greendao.BannerDao;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.BannerModel;
import cn.mellerex.wepi.mclient.model.vo.BannerRequestVo;
import cn.mellerex.wepi.mclient.model.vo.BannerRespone;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.CollectionUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BannerImageFragment implements AdapterView.OnItemClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "BannerImageFragment";


    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mBitmapDisplayConfig;
    /**
     * Also the prefix of the per-company "BANNER_VERSION" preference key. It is re-read in
     * onCreate and onResume, and whenever the company id preference changes to a non-empty value.
     */
    private String cmpId = "";
    private String userId;
    private View view;
    private LinearLayout ovalLayout;
    private LinearLayout viewLyout;
    private LayoutInflater mFactory;
    private BannerMyImgScroll myPager;
    private Activity activity;
    /**
     * True means onResume and the preference listener may start a refresh. onCreate clears it, so
     * neither can start one until the first server task's onPostExecute sets it back.
     */
    private boolean isRun = true;
    /**
     * The pushed banner version. getDataFromServerPush stores it as this company's BANNER_VERSION
     * once it has saved the new data.
     */
    private String newVersion = "0";
    private BannerDao mBannerDao;
    private NotifyLabelView tipsLabelView;

    /**
     * Stays true until InitViewPager has started its single getDataFromServer task.
     */
    boolean isDone = true;

    public BannerImageFragment(Activity activity) {
        this.activity = activity;

        Log.i(TAG, "===BannerImageFragment===");
    }

    public void onCreate(Bundle savedInstanceState) {
        // The bitmap utilities and the DAO must exist before getDataFromDB runs, because its
        // background work and InitViewPager use them. InitViewPager also writes into views set by
        // onCreateView, so onCreateView must have run before this task posts its result.
        initBitmapUtils();

        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        mBannerDao = session.getBannerDao();

        BaseSharedPreferences bsp = getSp();
        if (bsp != null) {
            cmpId = bsp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
            userId = bsp.getString(SPConfig.LOG_USER_ID, "");
        }

        new getDataFromDB().execute();

        isRun = false;

        Log.i(TAG, "===onCreate===");
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFactory = LayoutInflater.from(getActivity());
        // Inflates through the host Activity rather than the passed inflater. ovalLayout is later
        // handed to the pager with the paging icons, and viewLyout hosts the pager itself.
        view = mFactory.inflate(R.layout.bannerfragmenthome, null);
        ovalLayout = (LinearLayout) view.findViewById(R.id.vb);
        viewLyout = (LinearLayout) view.findViewById(R.id.layout_1);
        ovalLayout.setFocusable(true);

        tipsLabelView = (NotifyLabelView)view.findViewById(R.id.top_banner_tips);

        return view;
    }

    public void setDefaultFocusable() {
        ovalLayout.setFocusable(true);
    }

    private void initBitmapUtils() {
        mBitmapUtils = XBitmapUtilsHolder.getInstance();
        mBitmapDisplayConfig = XBitmapUtilsHolder.getBannerConfig(getActivity());
    }


    private void initWifiConnectedTipsShown() {

        // Tips show only when the login time is newer than the shown time. Example: login 5000
        // with shown -1 (never shown) shows the tips and records now as the shown time, so the
        // next call hides them. With both keys missing, -1 < -1 is false and the tips stay hidden.
        long lastLoginTime =
                getSp().getLongByUserId(userId, "FREE_WIFI_LOGIN_TIME", -1L);

        long shownTime =
                getSp().getLongByUserId(userId, "FREE_WIFI_SHOWN_TIME", -1L);

        boolean shownTips = (shownTime < lastLoginTime);

        Log.d(TAG, String.format("wifi  critical time: lastLoginTime=%d, shownTime=%d",
                lastLoginTime, shownTime));

        if (shownTips) {
            getSp().setLongByUserId(
                    userId, "FREE_WIFI_SHOWN_TIME", System.currentTimeMillis());
        }

        tipsLabelView.setVisibility(shownTips ? View.VISIBLE : View.GONE);

    }

    public void onResume() {

        cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        newVersion = getSp().getString("UPDATE_BANNER", "0");
        // Both version strings must hold integers, since Integer.valueOf throws
        // NumberFormatException otherwise.
        int oldId = Integer.valueOf(getSp().getString(cmpId + "BANNER_VERSION", "0"));
        int newId = Integer.valueOf(newVersion);

        // Example: stored "3" and pushed "5" with isRun true starts a push refresh. If a refresh
        // is already running, this resume skips it.
        if (newId > oldId && isRun) {
            isRun = false;
            new getDataFromServerPush().execute();
        }

        initWifiConnectedTipsShown();

        // Paired with the unregister call in onPause, so changes are only heard while resumed.
        getSp().registerOnSharedPreferenceChangeListener(this);

        Log.i(TAG, "===onResume===");

    }

    public void onDestroy() {
    }

    public void onPause() {
        Log.i(TAG, "===onPause===");

        getSp().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void handleMessageOnUi(int key, Response result) {
    }

    public int[] getMessageTypes() {
        return null;
    }

    /**
     * 初始化viewPager
     */
    private void InitViewPager(List<BannerModel> bannerModels) {
        if (getActivity() == null) {
            return;
        }
        List<View> listViews = new ArrayList<View>();

        // A null or empty list still yields one page holding the default image.
        if (bannerModels != null && bannerModels.size() > 0) {

            for (int i = 0; i < bannerModels.size(); i++) {
                try {
                    BannerModel modle = bannerModels.get(i);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setTag(modle);

                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setClickable(true);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The model is read back from the view's tag, set when the page was
                            // built.
                            BannerModel modle = (BannerModel) v.getTag();
                            //跳转到指定地址
                            if (!StringUtils.isURL(modle.getLocation())) {
                                Log.w(TAG, "banner url不合法");
                                return;
                            }

                            String url = modle.getLocation();
                            String name = modle.getName();

                            // The user name preference goes into the "mobile=" parameter handed to
                            // the web page activity.
                            String mobileParam = String.format("mobile=%s",
                                        getSp().getString("USER_NAME_KEY", ""));

                            Intent webViewIntent = new Intent(getActivity(), BannerWebViewActivity.class);
                            webViewIntent.putExtra("webUrl", url);
                            webViewIntent.putExtra("webTitle", name);
                            webViewIntent.putExtra("mobileParam", mobileParam);
                            webViewIntent.putExtra("webModuleName", "homeBanner");
                            webViewIntent.putExtra("type", "1");
                            startActivity(webViewIntent);

                        }
                    });

                    mBitmapUtils.display(imageView, modle.getImageurl(), mBitmapDisplayConfig);

                    listViews.add(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setImageResource(R.drawable.banner_default);
                    listViews.add(imageView);
                }
            }
        } else {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.banner_default);
            listViews.add(imageView);
        }
        // The pager is reused across calls. Clearing the container first detaches it, because
        // addView throws IllegalStateException for a view that still has a parent.
        viewLyout.removeAllViews();
        // 设置滚动的viewpager
        if (myPager == null) {
            myPager = new BannerMyImgScroll(getActivity(), null);
        }
        myPager.start(getActivity(), listViews, 3 * 1000, ovalLayout,
                R.layout.ad_bottom_item, R.id.ad_item_v,
                R.drawable.icon_paging_activation,
                R.drawable.icon_paging_default
        );

        viewLyout.addView(myPager);

        // Only the first draw starts the diff-merge server fetch; later draws come from the tasks
        // themselves.
        if (isDone) {
            new getDataFromServer().execute();
            isDone = false;
        }

    }

    /**
     * 更新本地banner数据
     *
     * @param items 最新的请求数据
     */
    private void syncVersionData(List<BannerRequestVo> items) {
        // When the company differs from the one recorded at the last sync, all home-page banners
        // are cleared and the new company is recorded, so no banners carry over between companies.
        String curCmpId = cmpId;
        String prvCmpId = getSp().getString(SPConfig.UP_LOG_USER_COMPANY_ID, "");
        if (null != curCmpId && null != prvCmpId && !curCmpId.equals(prvCmpId)) {

            mBannerDao.deleteAllInHomePage();
            getSp().setString(SPConfig.UP_LOG_USER_COMPANY_ID, curCmpId);
        }

        List<BannerModel> existedItems = mBannerDao.findAllModelByType("homePage");
        List<BannerModel> fetchItems = CollectionUtils.transform(items, new CollectionUtils.Transform<BannerRequestVo, BannerModel>() {
            @Override
            public BannerModel doTransform(BannerRequestVo src) {
                return new BannerModel(src);
            }
        });

        // Set difference by CollectionUtils' element equality. Example: stored {A,B} and fetched
        // {B,C} keep B, delete A and add C.
        Collection<BannerModel> retainItems = CollectionUtils.intersect(existedItems, fetchItems);
        final Collection<BannerModel> pendingDeleteItems = CollectionUtils.subtract(existedItems, retainItems);
        final Collection<BannerModel> pendingAddItems = CollectionUtils.subtract(fetchItems, retainItems);

        // Runs the deletes and inserts in one transaction, so both are committed together.
        DatabaseManager.getInstance().getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<Long> delIds = CollectionUtils.lists(pendingDeleteItems, new CollectionUtils.ElementExtractor<BannerModel, Long>() {
                    @Override
                    public Long extract(BannerModel el, int index, int size) {
                        // Only stored items of type "homePage" yield a key to delete; any other
                        // type gives null.
                        return "homePage".equalsIgnoreCase(el.getType()) ? el.getId() : null;
                    }
                });
                mBannerDao.deleteByKeyInTx(delIds);

                List<Banner> addItems = CollectionUtils.lists(pendingAddItems, new CollectionUtils.ElementExtractor<BannerModel, Banner>() {
                    @Override
                    public Banner extract(BannerModel el, int index, int size) {
                        // "market" items yield null instead of an entity, so they are not turned
                        // into rows.
                        return "market".equalsIgnoreCase(el.getType()) ? null : el.convertToEntity();
                    }
                });
                mBannerDao.insertOrReplaceInTx(addItems);
            }
        });

    }

    /**
     * Replaces the home-page banners wholesale instead of merging them. It runs when a pushed
     * version is newer than the stored one.
     */
    class getDataFromServerPush extends AsyncTask<Void, Void, List<BannerModel>> {

        @Override
        protected List<BannerModel> doInBackground(Void... arg0) {

            Request request = new Request();
            request.setServiceCode(ServiceCodes.BANNER_SERVICE_CODE + ServiceCodes.BANNER_GET);
            BannerRespone b = new BannerRespone();

            b.setUserId(userId);
            b.setCompanyId(cmpId);
            b.setCatalog("cfg");
            b.setName("banner");
            request.putParam(b);
            Response res = null;
            try {
                res = ServiceFacade.App.callService(request);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (res != null) {

                // A non-success result code returns null. onPostExecute then skips the redraw but
                // still sets isRun back.
                if (res.getResultCode() != Config.WEPI_HTTP_STATUS) {
                    return null;
                }

                List<BannerRequestVo> list = (List<BannerRequestVo>) res.getResultList();

                // 数据有更新，先删除之前数据
                if (list != null && list.size() > 0) {
                    // The delete happens only when the fetched list has items, so an empty
                    // response keeps the cached banners.
                    mBannerDao.deleteAllInHomePage();

                    for (BannerRequestVo rs : list) {
                        BannerModel mo = new BannerModel();

                        if ("market".equalsIgnoreCase(rs.getType())) {
                            continue;
                        }

                        mo.setImageurl(rs.getUrl());
                        mo.setLocation(rs.getLocation());
                        mo.setType(rs.getType());
                        mo.setName(rs.getName());
                        mo.setVersion(rs.getVersion());
                        mBannerDao.insert(mo.convertToEntity());

                    }

                    // The version key is built from the company id read again from preferences,
                    // not from cmpId. Storing it stops onResume from fetching the same version
                    // again.
                    getSp().setString(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "")
                                    + "BANNER_VERSION", newVersion
                    );

                }
            }
            // 获取数据
            return mBannerDao.findAllModelByType("homePage");
        }

        @Override
        protected void onPostExecute(List<BannerModel> result) {
            if (result != null) {
                BannerImageFragment.this.InitViewPager(result);
            }
            // Set back on every outcome, including a null result, so later refreshes can start.
            isRun = true;
        }
    }

    /**
     * Merges fetched banners into the database through syncVersionData instead of replacing them.
     * It then returns whatever home-page rows are stored, even if the call failed.
     */
    class getDataFromServer extends AsyncTask<Void, Void, List<BannerModel>> {

        @Override
        protected List<BannerModel> doInBackground(Void... arg0) {

            Request request = new Request();
            request.setServiceCode(ServiceCodes.BANNER_SERVICE_CODE + ServiceCodes.BANNER_GET);
            BannerRespone b = new BannerRespone();

            b.setUserId(userId);
            b.setCompanyId(cmpId);
            b.setCatalog("cfg");
            b.setName("banner");
            request.putParam(b);
            Response res = ServiceFacade.App.callService(request);
            // Anything other than a success code skips the merge; the cached rows are still
            // returned and drawn.
            if (res != null && res.getResultCode() == Config.WEPI_HTTP_STATUS) {

                List<BannerRequestVo> list = (List<BannerRequestVo>) res.getResultList();
                syncVersionData(list);

            }
            return mBannerDao.findAllModelByType("homePage");
        }

        @Override
        protected void onPostExecute(List<BannerModel> result) {
            if (result != null) {
                BannerImageFragment.this.InitViewPager(result);
            }
            isRun = true;
        }
    }

    class getDataFromDB extends AsyncTask<Void, Void, List<BannerModel>> {
        @Override
        protected List<BannerModel> doInBackground(Void... arg0) {
            // 获取数据
            return mBannerDao.findAllModelByType("homePage");
        }

        @Override
        protected void onPostExecute(List<BannerModel> result) {
            // Passes null through as well; InitViewPager shows the default image in that case.
            BannerImageFragment.this.InitViewPager(result);
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keys for the WiFi login time are handled here and end the dispatch.
        if (triggerWifiLoginTimeChanged(sharedPreferences, key)) {
            return;
        }

        if ("UPDATE_BANNER".equals(key)) {
            int oldId = Integer.valueOf(getSp().getString(cmpId + "BANNER_VERSION", "0"));
            int newId = Integer.parseInt(sharedPreferences.getString(key, "0"));

            if (newId > oldId) {
                // newVersion is updated even while a refresh runs; a later push refresh stores it.
                newVersion = "" + newId;
                if (isRun) {
                    isRun = false;
                    new getDataFromServerPush().execute();
                }
            }
        } else if (SPConfig.LOG_USER_COMPANY_ID.equals(key)) {

            // An empty company id is ignored, so cmpId and userId keep their current values.
            if (!StringUtils.isEmpty(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""))) {
                cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, cmpId);
                userId = getSp().getString(SPConfig.LOG_USER_ID, userId);
                if (isRun) {
                    isRun = false;
                    new getDataFromServer().execute();
                }
            }

        }

    }

    private boolean triggerWifiLoginTimeChanged(SharedPreferences sharedPreferences, String key) {
        boolean triggerWifiChanged = false;

        // wifi登录时间发生改变时，刷新提示的显示状态
        if (key.startsWith("FREE_WIFI_LOGIN_TIME")) {

            long lastLoginTime =
                    sharedPreferences.getLong("FREE_WIFI_LOGIN_TIME" + "_" + userId, -1);

            long shownTime =
                    sharedPreferences.getLong("FREE_WIFI_SHOWN_TIME" + "_" + userId, -1);

            boolean shownTips = (shownTime < lastLoginTime);

            if (shownTips) {
                getSp().setLong(
                        "FREE_WIFI_SHOWN_TIME" + "_" + userId, System.currentTimeMillis());
            }

            tipsLabelView.setVisibility(shownTips ? View.VISIBLE : View.GONE);

            triggerWifiChanged = true;
        }

        return triggerWifiChanged;
    }

    /**
     * 采样率计算方法：为了使用最小的内存显示图片，利用BitmapFactory解码bitmap的时候，传入的的option，需要提前就能一些信息进行判断matchSize
     *
     * @param options           主要用来存放解码处理过的bitmap的原数据，如：options.outWidth 目标图片的原始宽度
     * @param minSideLength     用于设置目标大小的最短边长
     * @param maxNumOfPixels    用于设置图片的最大尺寸或者说是图片的最大像素点
     * @return 采样率
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels)
    {
        // 初步计算采样率
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        // Rounds the estimate up to a usable step. Up to 8 it goes to the next power of two (3
        // gives 4, 5 gives 8). Above 8 it goes to the next multiple of 8 (10 gives 16, 17 gives
        // 24).
        int roundedSize;
        if (initialSize <= 8)
        {
            roundedSize = 1;
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;// * 2
            }
        } else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 计算原始采样率
     * @param options           解析图片的配置信息
     * @param minSideLength     保存的最小边长
     * @param maxNumOfPixels    转换成bitmap时或者说解析成bitmap时的大小
     * @return 原始采样率
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels)
    {
        double w = options.outWidth;
        double h = options.outHeight;

        // -1 means no limit for either argument. Example: a 4000x3000 image with a 1,000,000-pixel
        // limit gives ceil(sqrt(12)) = 4. With minSideLength 500, upperBound is min(8, 6) = 6,
        // which is returned because a side length was given; computeSampleSize then rounds 6 up to
        // 8.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels)); // 原始值
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the side limit demands less shrinking than the pixel limit, the pixel limit wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1)  {
            return lowerBound;
        } else {
            return upperBound;
        }
    }


    public BaseSharedPreferences getSp() {
        BaseActivity ctx = (BaseActivity)getActivity();
        // When there is an Activity it must be a BaseActivity for the cast. Without one, the
        // application-wide preferences are used.
        return ctx != null ? ctx.getSp() : BaseSharedPreferences.getInstance(WepiApp.getInstance());
    }


    public Activity getActivity() {
        return activity;
    }


    protected void startActivity(Intent webViewIntent) {
        activity.startActivity(webViewIntent);
    }


    public void onLowMemory() {

        // Drops decoded images held in memory; they are decoded again the next time a page
        // displays them.
        mBitmapUtils.clearMemoryCache();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }


    public View getView() {
        return view;
    }
}
