/*
 * Runs an SI app as a stack of pages inside a ViewFlipper, and each child view is paired with an
 * entry in titles. On a normal entry the first page is a scrolled card list loaded from SIDao,
 * seeded with a welcome card on first use; shortcut entries start empty. Clicks from cards, menus,
 * result lists and details all end in handleAction. It opens a local form or a web page, or sends
 * a request whose response handleResponse turns into a toast, another action, or a new list or
 * detail page. commit submits the displayed form, and back pops the top page or finishes the
 * activity.
 */
package cn.mellerex.wepi.mclient.si.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.api.SIApi;
import cn.mellerex.wepi.mclient.si.entity.SICard;
import cn.mellerex.wepi.mclient.si.entity.SICardDetail;
import cn.mellerex.wepi.mclient.si.entity.SiMessage;
import cn.mellerex.wepi.mclient.si.manager.SIDao;
import cn.mellerex.wepi.mclient.si.view.callback.OnCardItemClickListener;
import cn.mellerex.wepi.mclient.si.view.widget.ESCardView;
import cn.mellerex.wepi.mclient.si.view.widget.ESMsgCardView;
import cn.mellerex.wepi.mclient.si.view.widget.ESView;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.WebViewUtils;
import cn.mellerex.wepi.si.parser.info.AppInfo;
import cn.mellerex.wepi.si.parser.info.ESExtendItem;
import cn.mellerex.wepi.si.parser.info.FunctionInfo;
import cn.mellerex.wepi.si.parser.info.MenuInfo;
import cn.mellerex.wepi.si.protocol.Protocol;
import cn.mellerex.wepi.si.protocol.base.BaseInfo;
import cn.mellerex.wepi.si.protocol.base.BaseRequestInfo;
import cn.mellerex.wepi.si.protocol.base.DetailInfo;
import cn.mellerex.wepi.si.protocol.base.DetailItemInfo;
import cn.mellerex.wepi.si.protocol.base.ListInfo;
import cn.mellerex.wepi.si.protocol.base.ListValueInfo;
import cn.mellerex.wepi.si.protocol.base.ToastInfo;
import cn.mellerex.wepi.si.protocol.info.ProtocolType;
import cn.mellerex.wepi.si.protocol.wepi.request.WePiRequest;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiDetailResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiLinkResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiListResponse;
import cn.mellerex.wepi.si.protocol.wepi.response.WePiToastResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * SI 应用的页面栈。
 * <p>
 * 普通入口的第一页是卡片页（欢迎卡、常用功能卡和推送消息卡），快捷方式入口没有卡片页。
 * 执行 wepi 协议时，协议的 actionId 对应描述文件中的功能则打开该功能的表单页，否则把请求发给服务端，
 * 按响应显示提示、跳转链接、列表页或详情页。每打开一页，表头按钮状态也压一层栈，
 * 返回时由 HeaderView 弹出表头状态并回调 back() 弹出页面；最后一页返回即退出应用。
 */
public class MainViewFlipper extends ViewFlipper implements ESView.ESClickListener, BottomMenuView.OnMenuClickListener,
		OnCardItemClickListener {

	/** 卡片页一次加载的卡片数 */
	private static final int CARD_PAGE_SIZE = 20;

	/** 常用卡中的功能数 */
	private static final int HOT_FUNCTION_COUNT = 4;

	/** 卡片类型：功能卡 / 消息卡 */
	private static final String CARD_TYPE_MENU = "0";
	/**
	 * createCardView treats only this value as a message card; every other type, including
	 * CARD_TYPE_MENU, builds a menu card.
	 */
	private static final String CARD_TYPE_MSG = "1";

	private SiMainActivity caller;
	private HeaderView headerView;
	private String appId;
	private String userId;
	private AppInfo appInfo;
	private SIDao siDao;

	/** 卡片页的卡片容器，快捷方式入口为 null */
	private LinearLayout cardList;
	/**
	 * This wrapper is the first child added, and back never removes the last remaining child, so
	 * the card page stays at the bottom of the stack.
	 */
	private ScrollView cardScroll;

	/** 与页面一一对应的标题 */
	private Stack<String> titles = new Stack<String>();

	private SiMainActivity.OnTestBackListener testBackListener;

	/**
	 * 快捷方式入口：没有卡片页和底部菜单，由调用方随后执行入口协议
	 */
	public MainViewFlipper(SiMainActivity caller, HeaderView headerView, String appId, String userId, AppInfo appInfo) {
		super(caller);
		this.caller = caller;
		this.headerView = headerView;
		this.appId = appId;
		this.userId = userId;
		this.appInfo = appInfo;
		// The DAO is fetched on both entry paths, because the normal constructor delegates here.
		this.siDao = (SIDao) DaoFactory.getInstance().getDao(SIDao.class);
		// A null appInfo only triggers a warning. Later code checks it, so the card page is not
		// seeded and no local form is ever matched.
		if (appInfo == null) {
			WepiToastUtil.showLong(caller, "应用描述文件解析失败");
		}
	}

	/**
	 * 普通入口：显示卡片页，底部菜单点击执行菜单协议
	 *
	 * @param time 首次进入时欢迎卡的时间，null 为当前时间
	 */
	public MainViewFlipper(SiMainActivity caller, String siName, HeaderView headerView, BottomMenuView bottomMenu,
			String appId, String userId, Long time, AppInfo appInfo) {
		this(caller, headerView, appId, userId, appInfo);
		bottomMenu.setOnMenuClickListener(this);
		initCardPage(siName, time);
	}

	public void setTestackListener(SiMainActivity.OnTestBackListener listener) {
		this.testBackListener = listener;
	}

	// ------------------------------------------------------------------
	// 卡片页
	// ------------------------------------------------------------------

	private void initCardPage(String siName, Long time) {
		cardList = new LinearLayout(caller);
		cardList.setOrientation(LinearLayout.VERTICAL);
		cardScroll = new ScrollView(caller);
		cardScroll.addView(cardList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		headerView.setRightButtonHot();
		headerView.setSubmitBtnType(HeaderView.SubmitButtonType.HOT);
		headerView.showCommitButton(true);
		addPage(cardScroll, siName);

		List<SICard> cards = loadCards();
		if (cards.isEmpty() && appInfo != null) {
			// 第一次进入：插入欢迎卡，列出全部功能
			siDao.insertMainCard(userId, appId, CARD_TYPE_MENU, getIconUrl(appInfo.getIcon()), appInfo.getDesc(),
					getLeafMenus(appInfo.getMenus()), false, time);
			cards = loadCards();
		}
		for (SICard card : cards) {
			cardList.addView(createCardView(card));
		}
	}

	/**
	 * The cut-off is one second past now, so a card stored moments ago with the current time still
	 * falls before it. Only the first 20 cards, from offset 0, are read.
	 */
	private List<SICard> loadCards() {
		// 取当前时间之前的最新卡片，新的在前
		return siDao.getMainCard(userId, appId, new Date(System.currentTimeMillis() + 1000), CARD_PAGE_SIZE, 0);
	}

	private View createCardView(SICard card) {
		// A card without details still renders, using an empty list.
		List<SICardDetail> details = card.getDetails() != null ? card.getDetails() : new ArrayList<SICardDetail>();
		if (CARD_TYPE_MSG.equals(card.getType())) {
			ESMsgCardView msgCardView = new ESMsgCardView(caller);
			msgCardView.setData(new Date(card.getAddTime()), details, this);
			return msgCardView.getView();
		}
		ESCardView cardView = new ESCardView(caller, card.getImgUrl(),
				DateUtils.getTime(String.valueOf(card.getAddTime()), true), card.getDescript());
		cardView.setData(details, this, null);
		// The image is requested only for a non-empty URL, and the default home icon resource is
		// passed along with it.
		if (!StringUtils.isEmpty(card.getImgUrl())) {
			ImageCacheUtil.loadImage(cardView.getEsCardImageView(), R.drawable.icon_home_default, card.getImgUrl());
		}
		return cardView.getView();
	}

	private String getIconUrl(String icon) {
		// An empty icon yields "" rather than the bare icon directory path.
		return StringUtils.isEmpty(icon) ? "" : WepiApp.getInstance().getIconSiPath(appId) + icon;
	}

	/**
	 * 菜单树的叶子（可执行的功能），深度优先
	 */
	private static List<MenuInfo> getLeafMenus(List<MenuInfo> menus) {
		List<MenuInfo> leaves = new ArrayList<MenuInfo>();
		if (menus != null) {
			for (MenuInfo menu : menus) {
				// A menu with a non-empty functions list is replaced by its own leaves,
				// recursively. For example, [A{B, C{D}}, E] gives [B, D, E].
				if (menu.getFunctions() != null && !menu.getFunctions().isEmpty()) {
					leaves.addAll(getLeafMenus(menu.getFunctions()));
				} else {
					leaves.add(menu);
				}
			}
		}
		return leaves;
	}

	/**
	 * 点击次数最多的几个功能（至少点过一次）
	 */
	private List<MenuInfo> getHotMenus() {
		List<MenuInfo> hotMenus = new ArrayList<MenuInfo>();
		if (appInfo == null) {
			return hotMenus;
		}
		List<SubSiApp> functions = new DatabaseOperationsSI().getSubSiAppByAppNo(userId, appId);
		// Sorted by descending hot count, with unparsable counts treated as 0.
		Collections.sort(functions, new Comparator<SubSiApp>() {
			@Override
			public int compare(SubSiApp lhs, SubSiApp rhs) {
				return hotCount(rhs) - hotCount(lhs);
			}
		});
		List<MenuInfo> leaves = getLeafMenus(appInfo.getMenus());
		for (SubSiApp function : functions) {
			// Stops at four menus, or at the first function never clicked, because everything
			// after it in sorted order has a count of 0 or less.
			if (hotMenus.size() >= HOT_FUNCTION_COUNT || hotCount(function) <= 0) {
				break;
			}
			for (MenuInfo menu : leaves) {
				// Each function is matched to a leaf menu by action. A recorded action with no
				// matching leaf adds nothing, and a leaf already chosen is not added twice.
				if (function.getAction() != null && function.getAction().equals(menu.getAction())
						&& !hotMenus.contains(menu)) {
					hotMenus.add(menu);
					break;
				}
			}
		}
		return hotMenus;
	}

	private static int hotCount(SubSiApp function) {
		try {
			// Hot counts are stored as text; null, blank or non-numeric values count as 0.
			return Integer.parseInt(function.getHot().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 在卡片页顶部显示常用功能卡
	 *
	 * @param saveCard 是否把常用卡存入卡片表
	 * @param quiet    没有常用功能时是否不提示
	 */
	public void showHotCard(boolean saveCard, boolean quiet) {
		// Only the normal entry has a card page, and after destroy cardList is null as well.
		if (cardList == null) {
			return;
		}
		List<MenuInfo> hotMenus = getHotMenus();
		if (hotMenus.isEmpty()) {
			if (!quiet) {
				WepiToastUtil.showShort(caller, "暂无常用功能");
			}
			return;
		}
		// This line is reached only when hot menus were found, which getHotMenus returns only when
		// appInfo is non-null.
		String imgUrl = getIconUrl(appInfo.getHotIcon());
		SICard card;
		if (saveCard) {
			siDao.insertMainCard(userId, appId, CARD_TYPE_MENU, imgUrl, "常用功能", hotMenus, true, null);
			List<SICard> cards = loadCards();
			if (cards.isEmpty()) {
				return;
			}
			// The card just stored is taken to be the newest one returned by loadCards.
			card = cards.get(0);
		} else {
			// Without saving, an equivalent card is built in memory, and no card id is set on its
			// details.
			card = new SICard();
			card.setAppId(appId);
			card.setUserId(userId);
			card.setType(CARD_TYPE_MENU);
			card.setImgUrl(imgUrl);
			card.setDescript("常用功能");
			card.setAddTime(System.currentTimeMillis());
			List<SICardDetail> details = new ArrayList<SICardDetail>();
			for (MenuInfo menu : hotMenus) {
				SICardDetail detail = new SICardDetail();
				detail.setTitle(menu.getName());
				detail.setAction(menu.getAction());
				details.add(detail);
			}
			card.setDetails(details);
		}
		// Inserted at the top of the list and scrolled into view.
		cardList.addView(createCardView(card), 0);
		cardScroll.scrollTo(0, 0);
	}

	/**
	 * SI 推送到达时在卡片页顶部加入消息卡（消息已由推送服务入库，cardId 为卡片ID）
	 */
	public void dealPushMsgCard(final SiMessage message) {
		// Ignored when there is no card page, or when the message belongs to another app.
		if (cardList == null || appId == null || !appId.equals(message.getAppId())) {
			return;
		}
		// The DAO lookup and the view insertion run later, through the view's UI-thread queue.
		post(new Runnable() {
			@Override
			public void run() {
				SICardDetail detail = message.getCardId() == null ? null
						: siDao.getCardDetailByCardId((String) message.getCardId());
				// When no stored detail exists, one is built from the message, with each body line
				// followed by \r\n: ["a", "b"] gives "a\r\nb\r\n".
				if (detail == null) {
					detail = new SICardDetail();
					detail.setTitle(message.getTitle());
					detail.setAction(message.getAction());
					StringBuilder content = new StringBuilder();
					if (message.getValue() != null) {
						for (String line : message.getValue()) {
							content.append(line).append("\r\n");
						}
					}
					detail.setContent(content.toString());
				}
				List<SICardDetail> details = new ArrayList<SICardDetail>();
				details.add(detail);
				ESMsgCardView msgCardView = new ESMsgCardView(caller);
				msgCardView.setData(new Date(), details, MainViewFlipper.this);
				cardList.addView(msgCardView.getView(), 0);
			}
		});
	}

	@Override
	public void onItemClick(SICardDetail cardDetail) {
		// Items with a card id get their count raised in the DAO; items without one run their
		// action directly.
		if (cardDetail.getCardId() != null) {
			siDao.updateCardDetailAddCount(cardDetail.getCardId());
		}
		runFunction(cardDetail.getAction());
	}

	@Override
	public void onClick(MenuInfo esMenuInfo) {
		runFunction(esMenuInfo.getAction());
	}

	/**
	 * 执行功能协议并记录点击热度
	 */
	private void runFunction(String action) {
		// Empty actions are ignored and not counted.
		if (StringUtils.isEmpty(action)) {
			return;
		}
		handleAction(action);
		// The hot degree is recorded after the action starts, and it feeds the ranking in
		// getHotMenus.
		new DatabaseOperationsSI().addFunctionHotDegree(userId, appId, action);
	}

	// ------------------------------------------------------------------
	// 页面栈
	// ------------------------------------------------------------------

	private void addPage(View page, String title) {
		// An empty title repeats the previous page's title, or "" for the first page, so titles
		// always holds one entry per child.
		String pageTitle = StringUtils.isEmpty(title) ? (titles.isEmpty() ? "" : titles.peek()) : title;
		titles.push(pageTitle);
		addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The new child is always the last one, so it becomes the displayed page.
		setDisplayedChild(getChildCount() - 1);
		headerView.setTitle(pageTitle);
	}

	/**
	 * 弹出当前页（表头状态已由 HeaderView 弹出）；最后一页时退出应用
	 */
	public void back() {
		SimpleProgressDialog.dismiss();
		int count = getChildCount();
		if (count > 1) {
			View top = getChildAt(count - 1);
			// The previous page is shown before the top is removed. titles is popped in step, so
			// its top names the page now displayed.
			setDisplayedChild(count - 2);
			removeView(top);
			titles.pop();
			headerView.setTitle(titles.peek());
		} else {
			// On the last page, the test listener runs before the activity finishes.
			if (testBackListener != null) {
				testBackListener.onTestBack();
			}
			caller.finish();
		}
	}

	private FunctionView getCurrentFunctionView() {
		View top = getCurrentView();
		if (top instanceof FunctionView) {
			return (FunctionView) top;
		}
		// showFunction may wrap a form in a ScrollView, so the form is also looked for one level
		// down. The card page's ScrollView holds a LinearLayout and yields null.
		if (top instanceof ScrollView && ((ScrollView) top).getChildCount() > 0
				&& ((ScrollView) top).getChildAt(0) instanceof FunctionView) {
			return (FunctionView) ((ScrollView) top).getChildAt(0);
		}
		return null;
	}

	private void showFunction(FunctionInfo functionInfo, Map<String, String> siParams) {
		FunctionView functionView = new FunctionView(caller, functionInfo, siParams, this, userId);
		// Only functions with submit items get the header passed to the form; all others hide the
		// commit button.
		if (functionInfo.getSubmit() != null && !functionInfo.getSubmit().isEmpty()) {
			functionView.setHeaderView(headerView);
		} else {
			headerView.showCommitButton(false);
		}
		View page = functionView;
		if (functionView.needScrollView()) {
			ScrollView scrollView = new ScrollView(caller);
			scrollView.addView(functionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			page = scrollView;
		}
		// The form is pushed and displayed before notifySiControl and autoRun run, so a commit
		// they trigger finds it as the current form.
		addPage(page, functionInfo.getTitle());
		// 按下拉框当前值显示联动控件，并执行配置了 autoRun 的下拉框
		functionView.notifySiControl();
		functionView.autoRun(functionView);
	}

	private void showList(ListInfo listInfo) {
		ResultListView listView = new ResultListView(caller, true);
		listView.setDataList(listInfo.getValue());
		listView.setAction(listInfo.getAction());
		listView.setItemClickListener(this);
		// Result pages never show the commit button.
		headerView.showCommitButton(false);
		addPage(listView, listInfo.getTitle());
	}

	private void showDetail(DetailInfo detailInfo) {
		ScrollView scrollView = new ScrollView(caller);
		scrollView.addView(new ResultDetailView(caller, detailInfo.getValue(), true, this));
		headerView.showCommitButton(false);
		addPage(scrollView, detailInfo.getTitle());
	}

	// ------------------------------------------------------------------
	// 协议执行
	// ------------------------------------------------------------------

	/**
	 * 执行协议：http 打开网页；wepi 对应功能时打开表单（autosubmit 时随即提交），否则直接请求
	 */
	public void handleAction(String action) {
		if (StringUtils.isEmpty(action)) {
			return;
		}
		// A parsing failure and any type other than Web or WePi both end with the same toast.
		BaseRequestInfo baseRequestInfo = Protocol.parserUrl(action);
		if (baseRequestInfo == null) {
			caller.showToastLong("协议解析有误");
			return;
		}
		if (baseRequestInfo.getType() == ProtocolType.Web) {
			// Web actions push no page onto the stack, and the current header title is passed
			// along.
			WebViewUtils.openHTML5InWebView(caller, (String) baseRequestInfo.getContent(), headerView.getTitle(),
					appId, true, true, appId);
			return;
		}
		if (baseRequestInfo.getType() != ProtocolType.WePi) {
			caller.showToastLong("协议解析有误");
			return;
		}
		WePiRequest wePiRequest = (WePiRequest) baseRequestInfo.getContent();
		// A WePi action whose actionId names a function in the app description opens that form
		// locally. Without appInfo nothing matches, and the server is asked instead.
		FunctionInfo functionInfo = appInfo == null ? null
				: appInfo.getFunctionInfo(wePiRequest.getWePiRequestInfo().getActionId());
		if (functionInfo != null) {
			showFunction(functionInfo, wePiRequest.getSiParams());
			if (wePiRequest.isAutoSubmit()) {
				// commit with an empty action submits the form just pushed, because it is now the
				// current view.
				commit("");
			}
		} else {
			request(baseRequestInfo, "", false);
		}
	}

	/**
	 * 直接请求协议并显示响应（用于日程等外部入口的详情）
	 */
	public void requestDetail(String action) {
		BaseRequestInfo baseRequestInfo = StringUtils.isEmpty(action) ? null : Protocol.parserUrl(action);
		// Unlike handleAction, this sends a WePi action to the server even when a local function
		// matches.
		if (baseRequestInfo != null && baseRequestInfo.getType() == ProtocolType.WePi) {
			request(baseRequestInfo, "", false);
		} else {
			handleAction(action);
		}
	}

	/**
	 * 提交当前表单。action 为空时用表单的结果协议，没有则用功能ID；
	 * action 指向另一个有表单的功能（且未要求 autosubmit）时打开那个功能
	 */
	public void commit(String action) {
		FunctionView functionView = getCurrentFunctionView();
		FunctionInfo current = functionView == null ? null : (FunctionInfo) functionView.getTag();
		if (StringUtils.isEmpty(action)) {
			if (functionView == null) {
				SimpleProgressDialog.dismiss();
				return;
			}
			// The action falls back from the form's request action to a WePi URL built from the
			// scheme content and the function id.
			action = functionView.getRequestAction();
			if (StringUtils.isEmpty(action)) {
				action = ProtocolType.WePi.getContent() + "://" + current.getId();
			}
		}

		BaseRequestInfo baseRequestInfo = Protocol.parserUrl(action);
		// Anything that is not a WePi request, such as a web link, is handed to handleAction after
		// the progress dialog is closed.
		if (baseRequestInfo == null || baseRequestInfo.getType() != ProtocolType.WePi) {
			SimpleProgressDialog.dismiss();
			handleAction(action);
			return;
		}
		WePiRequest wePiRequest = (WePiRequest) baseRequestInfo.getContent();
		FunctionInfo target = appInfo == null ? null
				: appInfo.getFunctionInfo(wePiRequest.getWePiRequestInfo().getActionId());
		// A different local function that is not marked autosubmit is opened instead of
		// submitting. The current form's params are copied first, so the action's own params
		// override them.
		if (target != null && !wePiRequest.isAutoSubmit() && (current == null || !target.getId().equals(current.getId()))) {
			SimpleProgressDialog.dismiss();
			Map<String, String> params = new HashMap<String, String>();
			if (functionView != null) {
				params.putAll(functionView.getSiParamsMap());
			}
			params.putAll(wePiRequest.getSiParams());
			showFunction(target, params);
			return;
		}

		// Without a form, the request goes out with no commit data and fromForm set to false.
		String commitData = "";
		if (functionView != null) {
			if (!functionView.isReady()) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(caller, "文件正在上传，请稍候");
				return;
			}
			commitData = functionView.genJsonCommitData();
			// genJsonCommitData returns this marker to stop the submission, and nothing is sent.
			if ("siValueIsEmpty".equals(commitData)) {
				SimpleProgressDialog.dismiss();
				return;
			}
			wePiRequest.setSiParams(functionView.getSiParamsMap());
		}
		request(baseRequestInfo, commitData, functionView != null);
	}

	private void request(BaseRequestInfo baseRequestInfo, String commitData, final boolean fromForm) {
		WePiRequest wePiRequest = (WePiRequest) baseRequestInfo.getContent();
		wePiRequest.getWePiRequestInfo().setBaseInfo(caller.getRequestBaseInfo());
		// Empty commit data uses the parameterless getJson; otherwise the form's data is passed
		// in.
		final String requestData = StringUtils.isEmpty(commitData) ? baseRequestInfo.getJson()
				: baseRequestInfo.getJson(commitData);
		SimpleProgressDialog.show(caller);
		caller.asyncMessage(null, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				return new SIApi().request(appId, requestData);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Object[] objs = (Object[]) result;
				// The background result must be a two-element array of status and body; anything
				// else is dropped silently after the dialog closes.
				if (objs == null || objs.length != 2) {
					return;
				}
				int status = objs[0] == null ? 0 : (Integer) objs[0];
				// Any status other than the configured one shows an error message, and a body
				// equal to "300201" selects that code over the status.
				if (status != cn.mellerex.wepi.mclient.constant.Config.WEPI_HTTP_STATUS) {
					WepiToastUtil.showLong(caller, caller.getErrorMsg(caller,
							"300201".equals(objs[1]) ? 300201 : status));
				} else {
					handleResponse((String) objs[1], fromForm);
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showLong(caller, "请求异常，请重新尝试");
			}
		});
	}

	private void handleResponse(String response, boolean fromForm) {
		if (StringUtils.isEmpty(response)) {
			caller.showToastLong("响应消息为空");
			return;
		}
		BaseInfo baseInfo = Protocol.parserResponse(response);
		if (baseInfo == null) {
			caller.showToastLong("响应解析出错：" + response);
			return;
		}
		// Only toast, link, list and detail responses are acted on; any other parsed type does
		// nothing.
		if (baseInfo instanceof WePiToastResponse) {
			ToastInfo toastInfo = ((WePiToastResponse) baseInfo).getData();
			String msg = toastInfo.getValue();
			// A resultCode of "0" counts as success; any other code shows the message.
			if ("0".equals(toastInfo.getResultCode())) {
				if (!StringUtils.isEmpty(msg)) {
					caller.showToastLong(msg);
				}
				// 表单提交成功后返回上一页
				if (fromForm) {
					headerView.back(HeaderView.BackType.RESPONSE);
				}
			} else {
				caller.showToastLong(msg);
			}
		} else if (baseInfo instanceof WePiLinkResponse) {
			// A link response re-enters handleAction, so it can open a form or a web page, or send
			// another request.
			handleAction(((WePiLinkResponse) baseInfo).getData().getAction());
		} else if (baseInfo instanceof WePiListResponse) {
			showList(((WePiListResponse) baseInfo).getData());
		} else if (baseInfo instanceof WePiDetailResponse) {
			showDetail(((WePiDetailResponse) baseInfo).getData());
		}
	}

	/**
	 * 结果列表/详情中的点击：执行对应项的协议
	 */
	@Override
	public void onEsClick(View v, int flag, Object object) {
		String action = null;
		if (object instanceof ListValueInfo) {
			action = ((ListValueInfo) object).getAction();
		} else if (object instanceof DetailItemInfo) {
			action = ((DetailItemInfo) object).getAction();
		} else if (v instanceof ResultDetailItemArrayView) {
			action = ((ResultDetailItemArrayView) v).getAction();
		}
		// When no action is found, null is passed, and handleAction ignores it.
		handleAction(action);
	}

	// ------------------------------------------------------------------
	// 当前表单
	// ------------------------------------------------------------------

	public void layoutAllViews(List<ESExtendItem> extendViews) {
		// Both form helpers act only on the displayed form; with none, layout is skipped and the
		// commit data is "".
		FunctionView functionView = getCurrentFunctionView();
		if (functionView != null) {
			functionView.layoutAllViews(extendViews);
		}
	}

	public String getFunctionCommitData() {
		FunctionView functionView = getCurrentFunctionView();
		return functionView != null ? functionView.genJsonCommitData() : "";
	}

	public void destroy() {
		SimpleProgressDialog.dismiss();
		// Clearing cardList makes later showHotCard and dealPushMsgCard calls return early.
		removeAllViews();
		titles.clear();
		cardList = null;
	}
}
