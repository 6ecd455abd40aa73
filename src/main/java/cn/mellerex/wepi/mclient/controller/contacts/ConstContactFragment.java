/*
 * Drives the contacts home screen: it loads and shows frequent contacts, opens the local,
 * enterprise and shared-directory lists, and runs a contact search. onCreateView binds views,
 * attaches listeners and calls initData. initData either runs the first-entry chain
 * (getUserContactPermission, then firstIn, then searchProcess) or wires the search box at once.
 * switchView swaps the loading, first, item and search panes. The per-user flag CONTACTS_TYPE_BIG
 * picks the search mode: "0" gives paged search started by the icon, with page, loadMore,
 * dataSource and isFinishTag shared across calls; any other value searches on every edit. onResume
 * registers a preference listener for the share-circle item and onPause unregisters it.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView.WepiOnClickListener;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView.WepiTextWatcher;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.XListView.IXListViewListener;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog.ButtonOKListener;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.ConstContactAdapter;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.RecomandContactAdapter;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.SearchContactAdapter;
import cn.mellerex.wepi.mclient.controller.shareaddresslist.ShareEnterpriseListActivity;
import cn.mellerex.wepi.mclient.controller.shareaddresslist.ShareSearchUserActivity;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.UserComapnyModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.UserInfoDeatilModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for the add-person text; every other view gets its own anonymous
 * listener in setEvent.
 */
public class ConstContactFragment extends BaseFragment implements OnClickListener {
    private static final String TAG = "ConstContactFragment";

    public static String RETURN_RECOMAND_PERSON = "1";
    public static String RETURN_DOWNLOAD_PERSON = "2";
    public static String RETURN = "RETURN";

    private ListView vConstLst;
    private TextView addPerson;
    private RelativeLayout vEmptyContainer;
    private TextView entNameTv;
    private LinearLayout vFirsView;
    private RelativeLayout vSecView;
    private GridView vSelComGrid;
    private Button vSetConstContact;
    private LinearLayout vLocalItem;
    private LinearLayout shareAddresslistItme;
    private RelativeLayout vLoadContainer;
    private ImageView vLoading;
    private ImageView vInfoIv;
    private TextView vStepJump;
    private AnimationDrawable mDrawable;
    private LinearLayout vEnterPriseItem;
    private EditTextControlView searchEtcv;
    private RelativeLayout vSASearchRlyt; // 网络搜索入口
    private LinearLayout vSearchContentBg; // 搜索内容背景
    private XListView searchContentLV;
    // 显示一常用联系人、本地通讯录、企业通讯录项
    private LinearLayout itemllyt;
    private View vSALine; //分割线
    /**
     * Time in milliseconds of the last click that isFastDoubleClick accepted; zero until the first
     * click.
     */
    private long lastClickTime;
    private RecomandContactAdapter mRecomandAdapter;
    private ConstContactAdapter mAdapter;
    private SearchContactAdapter searchContentAdapter;
    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread; checkUserCompany uses it to defer the contact update.
     */
    private Handler mHandler = new Handler();
    private BaseSharedPreferences sp;
    /**
     * preUserId is the user id that notFirstIn last stored under SP_IS_FIRST_ENTER_CONST;
     * saPermisson is "1" when the share-circle entries may be shown, read once in initData.
     */
    private String userId, companyId, preUserId,saPermisson;
    // 当前搜索关键字
    private String keyWord;
    /**
     * Together with pageSize this forms the PAG value "page-pageSize", for example "1-20";
     * searchBCDataAdapter moves it forward after each response.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Cleared when a paged search returns result code 1; onLoadMore then stops asking for pages
     * until the search icon resets it.
     */
    private boolean loadMore = true;
    // 大集团搜索结果
    private List<UserModel> dataSource=new ArrayList<UserModel>();
    /**
     * True while a paged search request is in flight; queryKeyWord returns early while it is set,
     * and searchBCDataAdapter or onError clear it.
     */
    private volatile boolean isFinishTag = false;
    /**
     * Tracks whether analytics page "I_020" is started, so start and end calls stay paired across
     * startPage, endPage, onResume and onPause.
     */
    private boolean isSelected;
    /**
     * 用于监听用户企业圈子相关的权限表示在SP中的变化，如果相应的权限发生变化，要同步变更对应的界面。
     */
    private OnSharedPreferenceChangeListener mShareCirclePermsFlagListener;
    /**
     * 企业圈子权限的SP标识
     */
    private String observeSharePermsKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setEvent and initData both dereference the views that initUI looks up, so initUI must
        // run first.
        View view = inflater.inflate(R.layout.fragment_const_contact, container, false);
        initUI(view);
        setEvent();
        initData();
        return view;
    }

    private void initUI(View view) {
        vConstLst = (ListView) view.findViewById(R.id.contact_const_lst);
        vEmptyContainer = (RelativeLayout) view.findViewById(R.id.contact_const_empty_tmp);
        vSASearchRlyt = (RelativeLayout)view.findViewById(R.id.shareaddresslist_search_bg_llyt);
        addPerson = (TextView) view.findViewById(R.id.const_add_person);
        entNameTv = (TextView) view.findViewById(R.id.ent_name_tv);
        vFirsView = (LinearLayout) view.findViewById(R.id.first_view);
        vSecView = (RelativeLayout) view.findViewById(R.id.seconde_view);
        vSelComGrid = (GridView) view.findViewById(R.id.first_view_grid);
        // A transparent selector removes the grid's default pressed highlight.
        vSelComGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        vSetConstContact = (Button) view.findViewById(R.id.set_const_contact);
        vLocalItem = (LinearLayout) view.findViewById(R.id.local_item);
        shareAddresslistItme = (LinearLayout)view.findViewById(R.id.share_addresslist_itme);
        vLoadContainer = (RelativeLayout) view.findViewById(R.id.zero_view);
        vLoading = (ImageView) view.findViewById(R.id.loading_view);
        vInfoIv = (ImageView) view.findViewById(R.id.info_iv);
        vStepJump = (TextView) view.findViewById(R.id.jump_step);
        vEnterPriseItem = (LinearLayout) view.findViewById(R.id.enterprise_item);
        searchEtcv = (EditTextControlView) view.findViewById(R.id.enterprise_search_etcv);
        vSearchContentBg = (LinearLayout) view.findViewById(R.id.search_content_bg_llyt);
        itemllyt = (LinearLayout) view.findViewById(R.id.item_llyt);
        searchContentLV = (XListView)view.findViewById(R.id.network_contact_lst);
        vSALine = view.findViewById(R.id.shareaddresslist_line);
        Log.i("devlog_contacts", String.format(ContactConst.LOG_METHOD_TAG, "initUI"));
    }

    private void setEvent() {
        addPerson.setOnClickListener(this);
        vSetConstContact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At least one recommended user must be selected; then the item pane is shown and
                // the selection is uploaded through addLocalContact.
                if (mRecomandAdapter != null && mRecomandAdapter.getSelectUser() != null
                        && mRecomandAdapter.getSelectUser().size() > 0) {
                    switchView(R.id.item_llyt);
                    addLocalContact(mRecomandAdapter.getSelectUser());
                } else {
                    WepiToastUtil.showLong(getActivity(), "请选着常用联系人");
                }
            }
        });
        vConstLst.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    UserModel mUserModel = mAdapter.getItem(position);
                    Intent i = new Intent(getActivity(), ContactDetailActivity.class);
                    // Only types "L" and "E" are forwarded as TYPE; a user of any other type opens
                    // the detail screen without that extra.
                    if ("L".equals(mUserModel.getType()))
                        i.putExtra("TYPE", "L");
                    else if ("E".equals(mUserModel.getType())) {
                        i.putExtra("TYPE", "E");
                    }
                    i.putExtra("ACCOUNT", mUserModel);
                    startActivity(i);
                }
            }
        });
        vLocalItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), ShowContactActivity.class);
                ContactRequest mRequest = new ContactRequest();
                mRequest.setShowUserType("L");
                mIntent.putExtra(ContactRequest.KEY, mRequest);
                startActivity(mIntent);
            }
        });

        vEnterPriseItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that follow an accepted tap within Config.TIME_QUICK_CLICK milliseconds are
                // dropped, so only one screen opens.
                if (!isFastDoubleClick()) {

                    // A stored successful-download flag opens the enterprise list; without it the
                    // download-failed screen opens instead.
                    if (getSp().getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false)) {
                        Intent mIntent = new Intent(getActivity(), ShowContactActivity.class);
                        ContactRequest mRequest = new ContactRequest();
                        mRequest.setShowUserType("E");
                        mIntent.putExtra(ContactRequest.KEY, mRequest);
                        startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(getActivity(), ContactDownLoadFailActivity.class);
                        startActivity(mIntent);
                    }
                }
            }
        });

        vStepJump.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Skipping selection still calls addLocalContact, with null, which sends an empty
                // ModelList and marks this user as past first entry.
                switchView(R.id.item_llyt);
                // 跳过添加常用联系人，直接显示通讯录首页
                addLocalContact(null);
            }
        });

        shareAddresslistItme.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), ShareEnterpriseListActivity.class);
                startActivity(in);
            }
        });

        vSASearchRlyt.setOnClickListener(new OnClickListener() {//网络搜索

            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), ShareSearchUserActivity.class);
                // Passes the current text of the search box on to the network search screen.
                i.putExtra("searchKeyword", searchEtcv.getText().toString());
                startActivity(i);

            }
        });
        //响应通讯录item的点击
        searchContentLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one from the list position, but never goes below zero: position 3
				// reads adapter item 2, and positions 0 and 1 both read item 0.
				int i = position > 0 ? position-1:position;
				Intent i1 = new Intent(getActivity(), ContactDetailActivity.class);
				i1.putExtra("ACCOUNT", searchContentAdapter.getItem(i));
				startActivity(i1);
			}
		});
        Log.i("devlog_contacts", String.format(ContactConst.LOG_METHOD_TAG, "setEvent"));
    }

    /**
     * Returns true for a tap within Config.TIME_QUICK_CLICK milliseconds of the last accepted tap.
     * A rejected tap does not update lastClickTime, so a burst is timed from its first tap. With a
     * limit of 500, taps at 1000 and 1400 give accepted then rejected, and a tap at 1600 is
     * accepted. A difference of zero or less counts as accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < Config.TIME_QUICK_CLICK) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    /**
     * Fragment搜索功能的接口
     * @param keyWord 搜索关键字
     */
    public void queryKeyWord(String keyWord){
    	final Request mRequest = new Request();
    	// The mode is read from the per-user flag each call. In paged mode a running request
    	// blocks a new one, and the progress dialog appears before the request is built.
    	if("0".equals(getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1"))){
    		if(isFinishTag){
        		return;
        	}
        	isFinishTag = true;
        	SimpleProgressDialog.show(getActivity());
        	searchBCReqParam(mRequest);
    	}else{
    		searchSCReqParam(mRequest);
    	}
        // Both modes use service code 260024 with the given keyword under "key"; in paged mode,
        // searchBCReqParam also reads the keyWord field for userName, and every caller shown
        // passes that field.
        mRequest.setServiceCode(260024);
        mRequest.setExtend("key", keyWord);
        // asyncMessage passes mRequest on as params[0] to doInBackground, which sends it with
        // requestMessage; the response then reaches onPostExecute.
        asyncMessage(mRequest, new TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) { 
                Response mRspo = (Response) result;
                // The mode flag is read again when the response arrives, so the adapter chosen
                // follows the flag's value at that moment.
                if("0".equals(getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1"))){
                	searchBCDataAdapter(mRspo);
                }else{
                	searchSCDataAdapter(mRspo);
                }
            }

			@Override
			public void onError(Exception result) {
				// Only paged mode showed the dialog and set isFinishTag, so only it undoes them on
				// error; in the other mode the earlier results stay as they are.
				if("0".equals(getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1"))){
					SimpleProgressDialog.dismiss();
					isFinishTag = false;
	        }
			}

            @Override
            public Object doInBackground(Object... params) {

                return requestMessage((Request) params[0]);
            }
        });
    }
	/***
	 * 大集团、大专院校搜索请求参数
	 * @param mRequest
	 */
	private void searchBCReqParam(final Request mRequest) {
		// Sends the requested page as "page-pageSize", for example page 2 of 20 gives "2-20".
		mRequest.setExtend("userName", keyWord);
		mRequest.setExtend("submitUserId", userId);
		mRequest.setExtend("companyId", companyId);
		mRequest.setExtend("PAG", page + "-" + pageSize);// 页码-页大小
		mRequest.setExtend("justEnt", String.valueOf(false));
		mRequest.setExtend("IS_NETWORK_SEARCH_USER", "NETWORK_SEARCH_USER");
	}
	/***
	 * 小型集团搜索请求参数
	 * @param mRequest
	 */
	private void searchSCReqParam(final Request mRequest){
		// Reads the per-user node flags and the permission string that getUserContactPermission
		// stored, and sends them as text such as "true" or "false".
		mRequest.setExtend("showAllNode",getSp().getBooleanByUserId(userId, "IS_SHOW_CONTACT_ALL", false)+"");
        mRequest.setExtend("saveNodeIsChilde", getSp().getBooleanByUserId(userId, "IS_SHOW_CHILD_NODE", false)+"");//获取是展开本级还是子级 true 子级 false 本级
        mRequest.setExtend("powerData", getSp().getStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID", "")); 
        mRequest.setExtend("justEnt", String.valueOf(false));
	}
	/***
	 * 小型集团搜索适配
	 * @param mRspo
	 */
	private void searchSCDataAdapter(final Response mRspo){
		// Each response replaces the whole result list; a null or empty result sets a null data
		// source, which clears the list.
		ModelList<UserModel> mSearchUserList = (ModelList<UserModel>) mRspo.getResult();
        if (mSearchUserList != null && mSearchUserList.getModels() != null && mSearchUserList.getModels().size() > 0) {
            searchContentAdapter.setDataSource(mSearchUserList.getModels());
            searchContentAdapter.notifyDataSetChanged();
        }else{
        	searchContentAdapter.setDataSource(null);
            searchContentAdapter.notifyDataSetChanged();
        }
	}
	/***
	 * 大集团、大专院校搜索适配
	 * @param mRspo
	 */
	private void searchBCDataAdapter(final Response mRspo){
		// Clears the dialog and the in-flight guard first, so the next load-more or icon tap can
		// send a new request.
		SimpleProgressDialog.dismiss();
    	isFinishTag = false;
    	List<UserModel> list = (ArrayList<UserModel>) mRspo.getResultList();
        if (list != null && list.size() > 0) {
       	 	dataSource.addAll(list);
            searchContentAdapter.setDataSource(dataSource);
            searchContentAdapter.notifyDataSetChanged();
        }
        // Page arithmetic: with page 3, code 0 leaves page 4 for the next call. Code 1 also leaves
        // page 4 but stops further loading. Code 2 brings page back to 3, so the same page is
        // asked for again.
        page++;
        if (1 == mRspo.getResultCode()) {
            loadMore = false;
        } else if (2 == mRspo.getResultCode()){
        	page--;
        	WepiToastUtil.showShort(getActivity(), "网络数据请求失败");
        }
       // The load-more footer is stopped for every response code.
       searchContentLV.stopLoadMore();
        // An empty accumulated list hides the result list. A non-empty list shows it again.
        if(dataSource.size()==0){
        	WepiToastUtil.showShort(getActivity(), "没有找到相关数据");
        	searchContentLV.setVisibility(View.GONE);
        } else {
        	searchContentLV.setVisibility(View.VISIBLE);
        }
	}

    @SuppressLint("NewApi")
    public void switchView(int id) {
        vFirsView.setVisibility(View.GONE);
        vLoadContainer.setVisibility(View.GONE);
        vSearchContentBg.setVisibility(View.GONE);
        itemllyt.setVisibility(View.GONE);
        vSASearchRlyt.setVisibility(View.GONE);
        vSALine.setVisibility(View.GONE);
        if (id == R.id.first_view) {
            vFirsView.setVisibility(View.VISIBLE);
        } else if (id == R.id.zero_view) {
            vLoadContainer.setVisibility(View.VISIBLE);
        } else if (R.id.search_content_bg_llyt == id) {
            // The network-search entry and its divider appear only when saPermisson is "1".
            if("1".equals(saPermisson)){
            	vSASearchRlyt.setVisibility(View.VISIBLE);//网络搜索
            	vSALine.setVisibility(View.VISIBLE);
            }
        	vInfoIv.setVisibility(View.GONE);
            vSearchContentBg.setVisibility(View.VISIBLE);
            searchEtcv.setVisibility(View.VISIBLE);

        } else if (R.id.item_llyt == id) {
            itemllyt.setVisibility(View.VISIBLE);
            searchEtcv.setVisibility(View.VISIBLE);
            vInfoIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the frequent-contact responses; an id other than the two listed hides both the empty
     * template and the list.
     */
    public void switchConstView(int id) {
        // Only the view matching id is shown; the other one is hidden.
        if (vEmptyContainer != null)
            vEmptyContainer.setVisibility(id == R.id.contact_const_empty_tmp ? View.VISIBLE : View.GONE);
        if (vConstLst != null)
            vConstLst.setVisibility(id == R.id.contact_const_lst ? View.VISIBLE : View.GONE);
    }

    // 初始化各项数据，及获取各项配置标识！
    public void initData() {
        // The loading image's background must be an AnimationDrawable. Its animation runs until
        // firstIn, the non-first-entry branch below, or a company-change callback stops it.
        mDrawable = (AnimationDrawable) vLoading.getBackground();
        mDrawable.start();
        switchView(R.id.zero_view);
        sp = BaseSharedPreferences.getInstance(getActivity());
        userId = sp.getString(SPConfig.LOG_USER_ID, "");
        companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
        preUserId = sp.getString("SP_IS_FIRST_ENTER_CONST", "");
        // The share permission is stored per user and company, so the lookup key joins both ids
        // with "_".
        saPermisson = getSp().getStringByUserId(userId+"_"+companyId, "SHARE_ENTERPRISE_PERMISSION", "0");
        // Sets the input mode on the whole host window. onResume later sets ADJUST_PAN, and that
        // mode stays in place after the fragment resumes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // Built to match the key that the preference listener compares against; user "u1" in
        // company "c1" gives "SHARE_ENTERPRISE_PERMISSION_u1_c1".
        observeSharePermsKey = "SHARE_ENTERPRISE_PERMISSION" + "_" + userId + "_" + companyId;
        showShareAddresslist();
        // An empty stored company name falls back to "单位".
        String entName = StringUtils.isEmpty(getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "单位")) ? "单位"
                : getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "单位");
        entNameTv.setText(entName);
        // Starts the search adapter with no data; both search modes fill it later through
        // setDataSource.
        searchContentAdapter = new SearchContactAdapter(getActivity(), null, false, null,0,false);
        searchContentLV.setAdapter(searchContentAdapter);

        searchEtcv.setTextSize((int) getResources().getDimension(R.dimen.sp_size_2));

        // On first entry the permission request runs first, then firstIn, then searchProcess.
        // Otherwise the loading animation stops and search is wired at once.
        if (mIsFirstEnter()) {
            getUserContactPermission();
        } else {
            mDrawable.stop();
            searchProcess();
        }
    }
    /**
     * Attaches the text watcher, configures the right icon and the XListView for the current mode,
     * and ends on the item pane. On the firstIn error path this method is not reached.
     */
    private void searchProcess(){
    	searchEtcv.setWepiTextWatcher(new WepiTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the trimmed text in the keyWord field, where load-more and onResume read
                // it later.
                keyWord = s.toString().trim();
                // Non-paged mode searches on every non-empty edit. Paged mode only goes back to
                // the item pane when the box is cleared, and waits for the icon tap to search.
                if(!"0".equals(getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1"))){
                	if (keyWord == null || StringUtils.isEmpty(keyWord)) {
                        switchView(R.id.item_llyt);
                    } else {
                        switchView(R.id.search_content_bg_llyt);
                        queryKeyWord(keyWord);
                    }
                }else{
                	if(StringUtils.isEmpty(keyWord)){
                		switchView(R.id.item_llyt);
                	}
                }
            }
        });
    	// Paged mode shows a right-hand search icon in place of the left icon, and a tap on it
    	// starts the search.
    	if("0".equals(getSp().getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1"))){
    		searchEtcv.setRightIconType("other");
        	searchEtcv.showRightIcon(true);
        	searchEtcv.showLeftIcon(false);
        	searchEtcv.setRightIconDrawable(getResources().getDrawable(R.drawable.icon_search_default),
                    getResources().getDrawable(R.drawable.icon_search));
        	searchEtcv.setWepiOnClickListener(new WepiOnClickListener() {
            
            	@Override
            	public void onClick(View v) {
            		// A new search starts over from page 1 with loading allowed and an empty
            		// dataSource, so results from an earlier keyword are not mixed in.
            		keyWord = searchEtcv.getText().toString().trim();
            		loadMore = true;
            		page = 1;
            		dataSource.clear();
                     if (keyWord == null || StringUtils.isEmpty(keyWord)) {
                         switchView(R.id.item_llyt);
                     } else {
                         switchView(R.id.search_content_bg_llyt);
                         queryKeyWord(keyWord);
                     }
            	}
            
            });
        	// Pull-to-load-more is on only in paged mode; pull-to-refresh is off in both modes.
        	searchContentLV.setPullLoadEnable(true);
        	searchContentLV.setPullRefreshEnable(false);
        	searchContentLV.setXListViewListener(new IXListViewListener() {
    			
    			@Override
    			public void onScroll() {
    				
    			}
    			
    			@Override
    			public void onRefresh() {
    				
    			}
    			
    			@Override
    			public void onLoadMore() {
    				// When loading is done the footer stops and a toast is shown. Otherwise the
    				// keyword is written back into the box with the cursor at its end, and the
    				// next page is requested; an empty keyword does nothing.
    				if(!loadMore){
    					searchContentLV.stopLoadMore();
    					WepiToastUtil.showShort(getActivity(), "数据已加载完");
    				}else{
    					if(!StringUtils.isEmpty(keyWord)){
    						loadMore = true;
    						searchEtcv.setText(keyWord);
    						searchEtcv.getEditText().setSelection(keyWord.length());
    						queryKeyWord(keyWord);
    					}
    				}
    			}
    		});
    		
    	}else{
    		searchEtcv.setRightIconType("delete");
    		searchContentLV.setPullLoadEnable(false);
    		searchContentLV.setPullRefreshEnable(false);
    	}
        switchView(R.id.item_llyt);
    }

    /**
     * Returns false only when userId and preUserId are both non-empty and equal. An empty userId,
     * an empty preUserId, or ids "a" and "b" all give true, which starts the download chain.
     */
    private boolean mIsFirstEnter() {
        boolean isFirstEnter = true;
        if (!StringUtils.isEmpty(userId)) {
            if (!StringUtils.isEmpty(preUserId)) {
                if (preUserId.equals(userId))
                    isFirstEnter = false;
                else {
                    isFirstEnter = true;
                }
            }
        }

        Log.i("devlog_contacts", String.format(ContactConst.LOG_METHOD_TAG, "mIsFirstEnter"));
        Log.i("devlog_contacts", "判断该用户是否第一次加载企业通讯录\t\t\t" + "true第一次加载，需向后台请求通讯录；"
                + "false非第一次加载通讯录..." + isFirstEnter);
        return isFirstEnter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Starts with the share item hidden. A saPermisson of "1" shows it. Otherwise, if an earlier
     * enterprise fetch failed, fetchEntData retries and then sets visibility from the stored flag.
     */
    private void showShareAddresslist() {
    	 shareAddresslistItme.setVisibility(View.GONE);
         boolean isOccurFail = getSp().getBooleanByUserId(userId+"_"+companyId, "OCCUR_FAIL_FETCH_ENTINFO",false);
         if("1".equals(saPermisson)) {
        	 shareAddresslistItme.setVisibility(View.VISIBLE);
         }else {
        	 if(isOccurFail){
            	 fetchEntData();
         	}
         }
         Log.i("devlog_contacts", String.format(ContactConst.LOG_METHOD_TAG, "showShareAddresslist"));
         Log.i("devlog_contacts", "当前用户企业圈子权限：" + saPermisson + "\t\t\t" + "1表示有企业圈子<br/>" );
    }
    
    /**
     * Registers only when the failed-fetch flag is set. The listener is created once and reused,
     * and it reacts only to observeSharePermsKey; onPause removes it through unobserveSharePerms.
     */
    private void observeSharePerms(){
    	 boolean isOccurFail = getSp().getBooleanByUserId(userId+"_"+companyId, "OCCUR_FAIL_FETCH_ENTINFO",false);
         if(isOccurFail){
        	if (mShareCirclePermsFlagListener == null) {
     			mShareCirclePermsFlagListener = new OnSharedPreferenceChangeListener() {
     				@Override
     				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
     					if (observeSharePermsKey.equals(key)) {
     						updateShareCircleVisable();
     					}
     				}
     			};
     		}
     		getSp().registerOnSharedPreferenceChangeListener(mShareCirclePermsFlagListener);
         }
    }
    
    private void updateShareCircleVisable() {
    	 // A missing flag defaults to "0", which hides the share item.
    	 String sharePermsFlag = getSp().getString(observeSharePermsKey, "0");
    	 if (shareAddresslistItme != null) {
    		 shareAddresslistItme.setVisibility("1".equals(sharePermsFlag) ? View.VISIBLE :View.GONE);
    	 }
	}
    
    private void unobserveSharePerms() {
    	if (mShareCirclePermsFlagListener != null) {
    		getSp().unregisterOnSharedPreferenceChangeListener(mShareCirclePermsFlagListener);
    	}
    }
    /**
     * 后台启动task加载企业数据
     */
    private void fetchEntData(){
        // Service code 260023 asks for enterprise data with insertDataDB "NO". The response itself
        // is ignored, since onPostExecute only re-reads the stored permission flag, and errors are
        // dropped.
        Request request = new Request();
        request.setServiceCode(260023);
        request.setExtend("userId", userId);
        request.setExtend("companyId", companyId);
        request.setExtend("insertDataDB", "NO");     // 是否写入数据库

        asyncMessage(request, new TaskCallback() {

            @Override
            public void onPreExecute() {
                
            }

            @Override
            public void onPostExecute(Object result) {
            	updateShareCircleVisable();
            }

            @Override
            public void onError(Exception result) {

            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage(request);
            }

            
        });
    }

    /**
     * 首次进入时请求下载通讯录
     */
    public void firstIn() {
        // Service code 260012 starts the contact download. A response stops the animation and
        // always leads to searchProcess. The user is marked as past first entry only if the result
        // code equals Config.WEPI_HTTP_STATUS and the success flag is set, so otherwise the
        // download repeats on the next creation. An error opens the download-failed screen
        // instead.
        Request mRequest = new Request();
        mRequest.setServiceCode(260012);
        asyncMessage(mRequest, new TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                mDrawable.stop();
                Response resp = (Response) result;
                // Reads through the application-wide instance instead of getSp().
                boolean isDowloadSuccee = BaseSharedPreferences.getInstance(WepiApp.getInstance())
                        .getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false);
                Log.i("devlog_contacts", String.format(ContactConst.LOG_METHOD_TAG, "firstIn"));
                Log.i("devlog_contacts", "当isDowloadSuccee为true且resultCode为0则表示通讯录下载成功" + ":" + "resultCode--"
                        + resp.getResultCode() + "\t\t\t" + "isDowloadSuccess--" + isDowloadSuccee);
                if (Config.WEPI_HTTP_STATUS == resp.getResultCode() && isDowloadSuccee) {
                    notFirstIn();
                }

                searchProcess();
            }

            @Override
            public void onError(Exception result) {
                mDrawable.stop();
                Log.i("devlog_contacts",
                        "异步下载企业通讯录时失败，跳转到通讯录下载失败页面");
                Intent mIntent = new Intent(getActivity(), ContactDownLoadFailActivity.class);
                startActivity(mIntent);
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * Reloads the userId field from preferences; the local companyId hides the field of the same
     * name. On the success code, the org ids are joined with "," and passed through
     * stringIntercept. The result is stored per user under USER_CONTACT_PERMISSION_BY_USERID,
     * where searchSCReqParam later reads it as powerData.
     */
    private void getUserContactPermission() {
        Request mRequest = new Request();
        mRequest.setServiceCode(260030);
        userId = getSp().getString(SPConfig.LOG_USER_ID, "");
        String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
        UserInfoDeatilModel model = new UserInfoDeatilModel();
        model.setPersonId(userId);
        model.setCompanyId(companyId);
        mRequest.putParam(model);

        asyncMessage(mRequest, new TaskCallback() {
            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }

            @Override
            public void onError(Exception result) {
                firstIn();
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (resp != null) {
                    if (Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                        UserInformResult model = (UserInformResult) resp.getResult();
                        String userContactPermission = StringUtils.stringIntercept(StringUtils.arryToString(
                                model.viewOrgAndUserIds.orgIds, ","));
                        getSp().setStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID",
                                userContactPermission);
                        Log.i("devlog_contacts",
                                String.format(ContactConst.LOG_METHOD_TAG, "getUserContactPermission"));
                        Log.i("devlog_contacts", "当前用户通讯录权限：" + userContactPermission);
                    }
                }
                
                // firstIn runs after any response, whether or not it holds the permission. It also
                // runs if the request raises onError.
                firstIn();
            }

        });

    }

    /**
     * Uploads the chosen users (an empty ModelList when none) with service code 260013. Any
     * response marks the user as past first entry, then shows the returned list or the empty
     * template. On error nothing changes.
     */
    public void addLocalContact(List<UserModel> mSelectUser) {
        Request mRequest = new Request();
        mRequest.setServiceCode(260013);
        mRequest.setExtend("FUN_RETURN", "FUN_ADD_SHOW_CONST_CONTACT");
        ModelList<UserModel> mModel = new ModelList<UserModel>();
        if (mSelectUser != null && mSelectUser.size() > 0) {
            mModel.addModelList(mSelectUser);
        }
        mRequest.putParam(mModel);
        asyncMessage(mRequest, new TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                notFirstIn(); 	
                Response mRespon = (Response) result;
                ContractIndexModel mModel = (ContractIndexModel) mRespon.getResult();
                if (mModel != null && mModel.getmUserList() != null && mModel.getmUserList().size() > 0) {
                    switchConstView(R.id.contact_const_lst);
                    if (mAdapter == null) {
                        // The adapter is created on the first non-empty result and reused
                        // afterwards, with the data swapped in.
                        mAdapter = new ConstContactAdapter(getActivity(), mModel.getmUserList());
                        vConstLst.setAdapter(mAdapter);
                    } else {
                        mAdapter.setDataSource(mModel.getmUserList());
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    switchConstView(R.id.contact_const_empty_tmp);
                }
            }

            @Override
            public void onError(Exception result) {
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * Same service code and list handling as addLocalContact, but it uploads nothing and does not
     * call notFirstIn; checkUserCompany uses it to refresh after an update.
     */
    private void queryConstContact() {
        Request mRequest = new Request();
        mRequest.setServiceCode(260013);
        mRequest.setExtend("FUN_RETURN", "FUN_SHOW_CONST_CONTACT");
        asyncMessage(mRequest, new TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                Response mRespon = (Response) result;
                ContractIndexModel mModel = (ContractIndexModel) mRespon.getResult();
                // Like addLocalContact, this checks mModel for null before reading its
                // list.
                if (mModel != null && mModel.getmUserList() != null && mModel.getmUserList().size() > 0) {
                    switchConstView(R.id.contact_const_lst);
                    if (mAdapter == null) {
                        // The adapter is created only if the list view has been bound.
                        if (vConstLst != null) {
                            mAdapter = new ConstContactAdapter(getActivity(), mModel.getmUserList());
                            vConstLst.setAdapter(mAdapter);
                        }
                    } else {
                        mAdapter.setDataSource(mModel.getmUserList());
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    switchConstView(R.id.contact_const_empty_tmp);
                }
            }

            @Override
            public void onError(Exception result) {
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the add-person text is routed here; other clicks are ignored.
        if (v.getId() == R.id.const_add_person) {
            loadConstContact();
        }
    }

    /**
     * Fetches the frequent contacts with a progress dialog that is shown in onPreExecute and
     * dismissed on both outcomes. A non-empty list opens ContactActivity with type "E", function
     * "FUN_ADD_CONST" and that list; an empty result opens nothing.
     */
    private void loadConstContact() {
        final Request mR = new Request();
        mR.setServiceCode(260013);
        mR.setExtend("FUN_RETURN", "FUN_SHOW_CONST_CONTACT");
        asyncMessage(mR, new TaskCallback() {
            @Override
            public Object doInBackground(Object... params) {
                Response mRespon = requestMessage(mR);
                return mRespon;
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                WepiToastUtil.showShort(getActivity(), "加载常用联系人失败！");
            }

            @Override
            public void onPreExecute() {
                SimpleProgressDialog.show(getActivity(), "加载中");
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                SimpleProgressDialog.dismiss();
                Response mRespon = (Response) result;
                ContractIndexModel mModel = (ContractIndexModel) mRespon.getResult();
                if (mModel != null && mModel.getmUserList() != null && mModel.getmUserList().size() > 0) {
                    Intent mIntent = new Intent(getActivity(), ContactActivity.class);
                    ContactRequest mRequest = new ContactRequest();
                    mRequest.setShowUserType("E");
                    mRequest.setmFucntionType("FUN_ADD_CONST");
                    mRequest.setUserList(mModel.getmUserList());
                    mIntent.putExtra(ContactRequest.KEY, mRequest);
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * The isSelected check stops a second start from being reported while the page is already
     * marked started.
     */
    public void startPage() {
        if (isSelected == false) {
            isSelected = true;
            MobclickAgent.onPageStart("I_020");
            MobclickAgent.onResume(getActivity());
        }
    }

    /**
     * Reports the end only if a start was reported, so each page start is matched by one end.
     */
    public void endPage() {
        if (isSelected == true) {
            isSelected = false;
            MobclickAgent.onPageEnd("I_020");
            MobclickAgent.onPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the ADJUST_RESIZE mode that initData set on the host window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        observeSharePerms();
        String s = StringUtils.isEmpty(getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "单位")) ? "单位"
                : getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "单位");
        entNameTv.setText(s);
        showShareAddresslist();
        
        // A non-empty keyword from before the pause brings back the search pane.
        if (keyWord != null && !StringUtils.isEmpty(keyWord))
            switchView(R.id.search_content_bg_llyt);

        // Resuming while selected reports the page again, matching the end that onPause reported.
        if (isSelected == true) {
            MobclickAgent.onPageStart("I_020");
            MobclickAgent.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unobserveSharePerms();
        if (isSelected == true) {
            MobclickAgent.onPageEnd("I_020");
            MobclickAgent.onPause(getActivity());
        }
    }

    /**
     * Stores the current userId as the marker that mIsFirstEnter compares against; an empty userId
     * stores nothing, so first entry stays true.
     */
    private void notFirstIn() {

        if (!StringUtils.isEmpty(userId)) {
            Log.i("devlog_contacts",
                    "保存用户下载通讯录凭证" + ":" + userId);
            sp.setString("SP_IS_FIRST_ENTER_CONST", userId);
        }
    }

    // 判断用户的人事关系在公司是否有变动，比如从公司一调往公司二。
    public void checkUserCompany(final Activity mActivity) {
        Log.i("devlog_contacts", "检测用户企业是否已发生改变");
        // Does nothing while the user is still on first entry. Otherwise the contact update is
        // posted to mHandler, so it runs later, after checkUserCmpState has already sent its
        // request.
        if (!mIsFirstEnter()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 要在UI线程刷新
                    ContactUpdateUtils.handleAddtionUpdate(getActivity(), new ContactUpdateUtils.ICallBack() {

                        @Override
                        public void refresh() {
                            queryConstContact();
                        }
                    });
                }
            });
            // 判断用户公司是否有变更，然后做相应的处理
            checkUserCmpState(mActivity);
        }
    }

    // 检查当前用户的企业的相关属性是否有变动
    private void checkUserCmpState(final Context context) {
        // Service code 260025 returns the user's company state. State 4 opens the exit dialog.
        // States 1 and 3 open the change dialog only if the first-entry check, run again at
        // response time, returns false. Other states and errors do nothing.
        Request mRequest = new Request();
        mRequest.setServiceCode(260025);
        asyncMessage(mRequest, new TaskCallback() {

            @Override
            public void onPreExecute() {
                Log.d(TAG, "判断用户的企业属性是否有变化");
            }

            @Override
            public Object doInBackground(Object... params) {

                return requestMessage((Request) params[0]);
            }

            @Override
            public void onPostExecute(Object result) {
                Response mRespon = (Response) result;
                UserComapnyModel mUserComp = (UserComapnyModel) mRespon.getResult();
                String companyName = mUserComp.getmCompanyName();
                if (mUserComp.getState() == 4) {
                    Log.i("devlog_contacts", "4==用户已退出该企业==" + mUserComp.getState());
                    exitComapny(context);
                } else if ((mUserComp.getState() == 1 || mUserComp.getState() == 3)
                        && !mIsFirstEnter()) {
                    Log.i("devlog_contacts", "1or3==用户企业发生了改变==" + mUserComp.getState());
                    changeComapny(companyName, context);
                }
            }

            @Override
            public void onError(Exception result) {
            }
        });
    }

    // 该员工所在的公司有变动时
    public void changeComapny(String company, Context context) {
        // Nothing appears for a null context. Confirming the dialog shows the loading pane with
        // its animation, runs ContactUpdateUtils.changeCompany, and its refresh callback goes back
        // to the item pane and stops the animation.
        if (context != null) {
            ConfirmDialog mDialog = new ConfirmDialog(context, "提示",
                    "您已经成功加入" + company + "，现在去更新单位通讯录吧！", false);
            mDialog.setOKListener(new ButtonOKListener() {

                @Override
                public void onResult() {
                    switchView(R.id.zero_view);
                    mDrawable.start();
                    ContactUpdateUtils.changeCompany(getActivity(), new ContactUpdateUtils.ICallBack() {

                        @Override
                        public void refresh() {
                            switchView(R.id.item_llyt);
                            mDrawable.stop();
                        }
                    });
                }
            });
            mDialog.show();
        }
    }

    public void exitComapny(Context context) {
        // A null context shows nothing. Otherwise this follows the same loading-then-item sequence
        // as changeComapny, with ContactUpdateUtils.exitCompany doing the update.
        if (context != null) {
            ConfirmDialog mDialog = new ConfirmDialog(context, "提示", "您已退出该单位", false);
            mDialog.setOKListener(new ButtonOKListener() {

                @Override
                public void onResult() {
                    switchView(R.id.zero_view);
                    mDrawable.start();
                    ContactUpdateUtils.exitCompany(getActivity(), new ContactUpdateUtils.ICallBack() {

                        @Override
                        public void refresh() {
                            Log.i("devlog_contacts", "退出企业处理完成");
                            switchView(R.id.item_llyt);
                            mDrawable.stop();
                        }
                    });
                }
            });
            mDialog.show();
        }
    }
}
