/*
 * Shows news as a row of channel tabs over a ViewPager with one NewsListFragment per channel.
 * initView picks the mode from the newModelName extra: company mode fetches its channel list from
 * the server, while the default mode reads fixed id and name arrays from resources. Both paths end
 * in showChannels, which replaces the id and name lists, rebuilds the tabs and sets a new adapter.
 * From then on channelIds drives the pages, the tab taps and push lookups. Page views go to the
 * analytics agent under a name chosen by the mode.
 */
package cn.mellerex.wepi.mclient.controller.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.EntNewsChannelModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资讯 / 企业新闻：顶部频道标签，下面左右滑动的各频道新闻列表（NewsListFragment）。
 * Intent 参数：newModelName 为 "entNews" 时显示企业新闻（频道从服务端取，620001），
 * 否则为资讯（zAker，频道为固定配置）。
 */
public class NewsFragmentTabsPager extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String MODEL_ZAKER = "zAker";
    private static final String MODEL_ENT_NEWS = "entNews";

    /** 模板名称：zAker 资讯，entNews 企业新闻 */
    private String modelName = MODEL_ZAKER;

    private TabHorizontalScrollView tabScrollView;
    private LinearLayout tabWidget;
    private ViewPager pager;
    private TextView emptyView;

    /** 频道 id（NewsListFragment 的 type）与名称 */
    private final List<String> channelIds = new ArrayList<String>();
    private final List<String> channelNames = new ArrayList<String>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_news_tabs_pager);
        tabScrollView = (TabHorizontalScrollView) findViewById(R.id.news_tab_scroll);
        tabWidget = (LinearLayout) findViewById(R.id.news_tab_widget);
        pager = (ViewPager) findViewById(R.id.news_pager);
        emptyView = (TextView) findViewById(R.id.news_empty);
        // Lets the scroll strip manage the tab row that showChannels fills later.
        tabScrollView.setTabWidget(tabWidget);
        pager.addOnPageChangeListener(this);

        // Any extra other than the company value, or no extra at all, keeps the default mode.
        if (MODEL_ENT_NEWS.equals(getIntent().getStringExtra("newModelName"))) {
            modelName = MODEL_ENT_NEWS;
        }

        if (MODEL_ENT_NEWS.equals(modelName)) {
            setActionBarTitle(AppListConfig.entnews.getAppName());
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the failure or empty message retries the channel request.
                    loadEntNewsChannels();
                }
            });
            loadEntNewsChannels();
        } else {
            setActionBarTitle(AppListConfig.news.getAppName());
            // The two arrays must match in length and order, since the names make the tabs and the
            // ids make the pages.
            showChannels(Arrays.asList(getResources().getStringArray(R.array.news_zaker_channel_ids)),
                    Arrays.asList(getResources().getStringArray(R.array.news_zaker_channel_names)));
        }
        UmengEventConfig.collectUmengClickEvent(this, getUmengCode());
    }

    /**
     * 模板名称（NewsListFragment 按它选择加载方式）
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * 推送到达时切换到推送所属的频道
     *
     * @param type 频道 id
     */
    public void setPushCurrentTab(String type) {
        // An unknown channel id gives -1 and is ignored, and the page already shown is not
        // selected again.
        int index = channelIds.indexOf(type);
        if (index >= 0 && index != pager.getCurrentItem()) {
            pager.setCurrentItem(index);
        }
    }

    private String getUmengCode() {
        return MODEL_ENT_NEWS.equals(modelName) ? UmengEventConfig.COMPANY_NEWS : UmengEventConfig.ZAKER;
    }

    /**
     * 取企业新闻频道（620001）
     */
    private void loadEntNewsChannels() {
        // Hidden while loading so a retry does not leave the old message on screen.
        emptyView.setVisibility(View.GONE);
        Request request = new Request();
        // The service code is the channel-list code appended to the company-news prefix; the
        // parameter carries the user id and company id.
        request.setServiceCode(ServiceCodes.ENTNEWS_CODE + ServiceCodes.LOAD_ENTNEWS_TITLE);
        request.putParam(new EntNewsChannelModel(getSp().getString(SPConfig.LOG_USER_ID, ""),
                getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "")));
        asyncMessage(request, new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(NewsFragmentTabsPager.this);
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                // A result that arrives while the activity is finishing changes no views.
                if (isFinishing()) {
                    return;
                }
                Response response = (Response) result;
                // A null response, or any result code other than the success status, counts as a
                // failure.
                if (response == null || response.getResultCode() != Config.WEPI_HTTP_STATUS) {
                    showEmpty(R.string.news_load_fail);
                    return;
                }
                List<EntNewsChannelModel> channels = (List<EntNewsChannelModel>) response.getResultList();
                List<String> ids = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                if (channels != null) {
                    for (EntNewsChannelModel channel : channels) {
                        // Channels without an id are skipped, and a missing name becomes empty
                        // text, so ids and names stay aligned.
                        if (channel != null && channel.id != null) {
                            ids.add(channel.id);
                            names.add(channel.name == null ? "" : channel.name);
                        }
                    }
                }
                // A successful reply with no usable channel shows a different message from a
                // failed request.
                if (ids.isEmpty()) {
                    showEmpty(R.string.news_no_ent_channel);
                } else {
                    showChannels(ids, names);
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                if (!isFinishing()) {
                    showEmpty(R.string.news_load_fail);
                }
            }
        });
    }

    private void showEmpty(int textResId) {
        emptyView.setText(textResId);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 建频道标签与各频道的新闻列表
     */
    private void showChannels(List<String> ids, List<String> names) {
        // The lists are replaced rather than merged, so a reload does not duplicate channels.
        channelIds.clear();
        channelIds.addAll(ids);
        channelNames.clear();
        channelNames.addAll(names);

        tabWidget.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < channelNames.size(); i++) {
            View tab = inflater.inflate(R.layout.news_tab_item, tabWidget, false);
            ((TextView) tab.findViewById(R.id.title)).setText(channelNames.get(i));
            // Copied into a final local for the click listener, so tab i opens page i.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabWidget.addView(tab);
        }

        // One page is kept alive on each side of the current one.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                NewsListFragment fragment = new NewsListFragment();
                Bundle args = new Bundle();
                args.putString("type", channelIds.get(position));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return channelIds.size();
            }
        });
        // Highlights the first tab to match the new adapter's starting page.
        tabScrollView.setCurrentTab(0);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step whether the page changed by a swipe or by a tab tap.
        tabScrollView.smoothScrollTo(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name depends on the mode, so company news and the default mode are counted
        // separately.
        MobclickAgent.onPageStart(getUmengCode());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getUmengCode());
        MobclickAgent.onPause(this);
    }
}
