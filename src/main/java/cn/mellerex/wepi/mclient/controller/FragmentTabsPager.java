package cn.mellerex.wepi.mclient.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.contacts.ConstContactFragment;
import cn.mellerex.wepi.mclient.controller.discovery.DiscoveryViewFragment;
import cn.mellerex.wepi.mclient.controller.home.HomeViewFragment;
import cn.mellerex.wepi.mclient.controller.my.MineFragment;
import cn.mellerex.wepi.mclient.controller.wepis.WepisViewFragment;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 主界面：底部五个标签（首页、联系人、发现、小派+、我的），内容页左右滑动切换。
 * 切换时通知离开的页 endPage、进入的页 startPage（页面统计）。
 * 联系人标签上显示 IM 未读消息数（保存的数目，及 IM 通知的变化 IM_UNREAD_CHANGED）。
 */
public class FragmentTabsPager extends BaseActivity implements ViewPager.OnPageChangeListener, BitmapUtilsDelegate {

	/**
	 * Indexed in step with tabs and the tab bar's children, so the three must stay in the same
	 * order.
	 */
	private static final int[] TAB_NAMES = { R.string.tab_home, R.string.tab_contact, R.string.tab_discovery,
			R.string.tab_wepis, R.string.tab_mine };

	/**
	 * Created once per activity. The adapter hands out these same instances.
	 */
	private final Fragment[] tabs = { new HomeViewFragment(), new ConstContactFragment(), new DiscoveryViewFragment(),
			new WepisViewFragment(), new MineFragment() };

	private ViewPager pager;

	private LinearLayout tabBar;

	/**
	 * Index of the page last passed to startPage. onPageSelected reads it to end that page before
	 * overwriting it.
	 */
	private int current = 0;

	private BitmapUtils bitmapUtils;

	private BitmapDisplayConfig bitmapConfig;

	@Override
	protected void onResume() {
		super.onResume();
		// 首页在前台时不屏蔽任何通知（此前进入的列表页设置的屏蔽在回到首页时解除，同 HomeActivity）
		WepiApp.getInstance().setNotShowNotifyMsgTypes(getMessageTypes());
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_fragment_tabs_pager);
		setActionBarBack(false);
		pager = (ViewPager) findViewById(R.id.tabs_pager);
		tabBar = (LinearLayout) findViewById(R.id.tabs_bar);
		// A limit equal to the page count keeps all five fragments alive, so switching tabs does
		// not recreate their views.
		pager.setOffscreenPageLimit(tabs.length);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return tabs[position];
			}

			@Override
			public int getCount() {
				return tabs.length;
			}
		});
		pager.addOnPageChangeListener(this);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			final int index = i;
			// Each tab bar child selects the page at the same index. setCurrentItem fires
			// onPageSelected, which updates the title and highlight.
			tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index, false);
				}
			});
		}
		// Showing page 0 at start does not fire onPageSelected, so the title and highlight are set
		// here. startPage is not called for the first tab here.
		showTab(0);
		// The saved unread count is keyed by the logged-in user id.
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		showImUnread(getSp().getIntByUserId(userId, SPConfig.IM_UNREAD_COUNT, 0));
		// Attached only after the views exist, because messages update the tab bar. Detached in
		// onDestroy.
		MessageObservable.getInstance().attach(this);
	}

	@Override
	protected void onDestroy() {
		MessageObservable.getInstance().detach(this);
		super.onDestroy();
	}

	@Override
	public int[] getMessageTypes() {
		return new int[] { MsgTypes.IM_UNREAD_CHANGED };
	}

	@Override
	public void handleMessageOnUi(int action, Response response) {
		// The "unread" extend carries the new total as a decimal string.
		if (action == MsgTypes.IM_UNREAD_CHANGED && response != null) {
			showImUnread(Integer.parseInt(response.getExtend("unread")));
		}
	}

	private void showImUnread(int count) {
		TextView unread = (TextView) findViewById(R.id.tab_contact_unread);
		unread.setText(String.valueOf(count));
		// Hidden when the count is zero or below.
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageSelected(int position) {
		// Ends the old page before current is overwritten. Reversing these lines would end the new
		// page instead.
		endPage(tabs[current]);
		current = position;
		startPage(tabs[position]);
		showTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void showTab(int position) {
		setActionBarTitle(TAB_NAMES[position]);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			// Each tab is expected to be a LinearLayout with the icon at child 0 and the label at
			// child 1.
			LinearLayout tab = (LinearLayout) tabBar.getChildAt(i);
			tab.setSelected(i == position);
			((ImageView) tab.getChildAt(0)).setSelected(i == position);
			((TextView) tab.getChildAt(1)).setSelected(i == position);
		}
	}

	private void startPage(Fragment fragment) {
		if (fragment instanceof HomeViewFragment) {
			((HomeViewFragment) fragment).startPage();
		} else if (fragment instanceof ConstContactFragment) {
			((ConstContactFragment) fragment).startPage();
		} else if (fragment instanceof DiscoveryViewFragment) {
			((DiscoveryViewFragment) fragment).startPage();
			// Discovery loads its content only the first time it is shown.
			if (!((DiscoveryViewFragment) fragment).isInitialized()) {
				((DiscoveryViewFragment) fragment).prepareContent(); // the page's content loads when first shown
			}
		} else if (fragment instanceof WepisViewFragment) {
			((WepisViewFragment) fragment).startPage();
		} else if (fragment instanceof MineFragment) {
			((MineFragment) fragment).startPage();
		}
	}

	private void endPage(Fragment fragment) {
		if (fragment instanceof HomeViewFragment) {
			((HomeViewFragment) fragment).endPage();
		} else if (fragment instanceof ConstContactFragment) {
			((ConstContactFragment) fragment).endPage();
		} else if (fragment instanceof DiscoveryViewFragment) {
			((DiscoveryViewFragment) fragment).endPage();
		} else if (fragment instanceof WepisViewFragment) {
			((WepisViewFragment) fragment).endPage();
		} else if (fragment instanceof MineFragment) {
			((MineFragment) fragment).endPage();
		}
	}

	@Override
	public void initBitmapUtils() {
		bitmapUtils = XBitmapUtilsHolder.getInstance();
		bitmapConfig = XBitmapUtilsHolder.getDiscoveryAppConfig(this);
	}

	@Override
	public void displayWithBitmapUtils(ImageView view, String url, BitmapDisplayConfig config) {
		// Initialised lazily, so callers may display images before initBitmapUtils has run.
		if (bitmapUtils == null) {
			initBitmapUtils();
		}
		bitmapUtils.display(view, url, config != null ? config : bitmapConfig);
	}
}
