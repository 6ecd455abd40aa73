/*
 * Shows the user's sent free-SMS records as a pull-to-refresh list. The rows come first from a
 * JSON copy in default shared preferences, under a key built from the user and company ids, and
 * then from the remote service, which overwrites that copy whenever it returns a non-empty page.
 * loadData reads the cache and the avatar map on a background thread, then chains into
 * loadDataFormServer(0); refresh, load-more and deletion call loadDataFormServer directly. The
 * isRun flag holds back a new server load while one is running, pager counts pages for load-more,
 * and needlaodmore turns false once a page has fewer than ten rows.
 */
package cn.mellerex.wepi.mclient.controller.sms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.DatabaseManager;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.vo.SendSMSModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.TigsDialogUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：免费短信
 */
public class ConversationList extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,AdapterView.OnItemLongClickListener, XListView.IXListViewListener
{
	private XListView listView;
    private ConversationListAdapter mListAdapter;
    private DeletePopupWindow mPopupWindow;
    private SharedPreferences mPreferences;
    /**
     * Read once in initView; together with the "sms_data" prefix they form the preference key that
     * loadData reads and loadDataFormServer writes, and both default to "" when unset.
     */
    String userId;
    String companyId;
    
    /**
     * True from a server load's onPreExecute until its onPostExecute; onResume, loadData's chained
     * call, onRefresh and onLoadMore all start no server load while it is set.
     */
    private boolean isRun;
    /**
     * Page index sent to the service; onRefresh and a successful delete reset it to 0, and
     * onLoadMore increments it.
     */
    private int pager;
    /**
     * Recomputed at the end of every server load's background work and set back to true by
     * onRefresh.
     */
    boolean needlaodmore=true;
	@Override
	public void initView()
	{
		setActionBarTitle("\u514d\u8d39\u77ed\u4fe1");
		setActionBarBackListener(new OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				showTigsDialog();
			}
		});
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Login ids come from the app's package-named private preferences, which are separate from
		// mPreferences, where the list cache lives.
		SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
		userId = shareds.getString(SPConfig.LOG_USER_ID, "");
		companyId = shareds.getString(SPConfig.LOG_USER_COMPANY_ID, "");
		setContentView(R.layout.sms_recent);
		listView = (XListView) findViewById(R.id.list);
		listView.setOnScrollListener(this);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
        listView.setPullLoadEnable(true );
        listView.setEmptyView(findViewById(R.id.empty));
		
		initListAdapter();
		listView.setXListViewListener(this);
		// 新建短信
		View view = getLayoutInflater().inflate(R.layout.custom_actionbar_imgbtn, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		getSupportActionBar().setCustomView(view, lp);
		ImageView imgBtn = (ImageView) view.findViewById(R.id.icon_imgbtn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setImageResource(R.drawable.icon_189_write);
		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// The new-message button opens ContactActivity with a ContactRequest for user
					// type "E", selection enabled and the "FUN_MANY_SEND_SMS" function.
					Intent mIntent = new Intent(ConversationList.this,
							ContactActivity.class);
					ContactRequest mRequest = new ContactRequest();
					mRequest.setShowUserType("E");
					mRequest.setmFucntionType("FUN_MANY_SEND_SMS");
					mRequest.setSelect(true);
					mIntent.putExtra(ContactRequest.KEY, mRequest);
					startActivity(mIntent);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs on first start, so this is where the first load begins; it is skipped
		// while a server load is running or while isComposeOpen is set.
		if(!isRun&&!isComposeOpen){
			loadData();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Hardware back and the action-bar back both show the dialog instead of finishing
		// directly.
		showTigsDialog();
	}

	private void showTigsDialog()
	{
		 TigsDialogUtils.showTigsDialog(this, AppListConfig.bulksms);
	}
	
	private void initListAdapter()
	{
		mListAdapter = new ConversationListAdapter(this);
		listView.setAdapter(mListAdapter);
		// The adapter is also the recycler listener, so each row moved to the scrap heap is
		// unbound and drops its pending avatar key.
		listView.setRecyclerListener(mListAdapter);
		listView.setOnItemClickListener(this);
	}

	private void loadData()
	{
		new AsyncTask<Void, Void, List<?>>() {
			@Override
			protected void onPreExecute()
			{
				
			}

			@Override
			protected List<?> doInBackground(Void... params)
			{
				// The avatar map is built here, off the UI thread and before the cache is handed
				// to the adapter; rows bound afterwards read it through getmAvatarMap.
				mAvatarMap=getAvatarMap();
				String json = mPreferences.getString("sms_data" + userId + companyId, "");
				ArrayList<SendSMSModel> mData = null;
				// A missing or empty cache returns null, and onPostExecute then leaves the
				// adapter's current rows untouched.
				if (json != null && !json.isEmpty())
				{
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					// The cache is a JSON array of SendSMSModel objects, the same form
					// loadDataFormServer writes with gson.toJson(list).
					JsonArray Jarray = parser.parse(json).getAsJsonArray();
					mData = new ArrayList<SendSMSModel>();
					for (JsonElement obj : Jarray)
					{
						SendSMSModel cse = gson.fromJson(obj, SendSMSModel.class);
						mData.add(cse);
					}
				}
				return mData;
			}

			protected void onPostExecute(List<?> result)
			{
				if (result != null)
				{
					mListAdapter.changeDataSource(result);

				}
				listView.setRefreshTime(DateUtils.formatCurrentDateByUser("yyyy-MM-dd HH:mm"));
				// The cached rows are shown first and then replaced by page 0 from the server,
				// unless a server load is already running.
				if(!isRun){
					loadDataFormServer(0);
				}
			};
		}.execute();
	}

	/**
	 * The parameter shadows the pager field, so the value sent is always the one passed in.
	 */
	private void loadDataFormServer(final int pager)
	{
		new AsyncTask<Void, Void, List<?>>() {
			@Override
			protected void onPreExecute()
			{
				// This runs on the UI thread before the background work, so any refresh, load-more
				// or resume after this point sees the flag at once.
				isRun=true;
			}

			@Override
			protected List<?> doInBackground(Void... params)
			{
				Request req = new Request();
				req.setServiceCode(530002);
				String contactPhone = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_NAME, "");
				req.setExtend("userNumber", contactPhone);
				// The page index is sent in the "size" extra.
				req.setExtend("size", String.valueOf(pager));
				Response res =  ServiceFacade.App.callService(req);
				ArrayList<SendSMSModel> list=null;
				ArrayList<SendSMSModel> mData=null;
				// Only a successful result with a non-empty list rewrites the cache, and it stores
				// just that page; an error or an empty page leaves the previous JSON in place.
				if (res != null && res.getResultCode() == Config.WEPI_HTTP_STATUS)
				{
					list = (ArrayList<SendSMSModel>) res.getResultList();
					SharedPreferences.Editor mEditor = mPreferences.edit();

					if (list != null && !list.isEmpty())
					{
						Gson gson = new Gson();
						mEditor.putString("sms_data" + userId + companyId, gson.toJson(list));
						mEditor.commit();
					}
				}
				// Page 0 replaces the rows; when it fails or is empty, mData stays null and is
				// passed to changeDataSource as it is.
				if(pager==0){
					if(list!=null&&!list.isEmpty()){
						mData=list;
					}
				}else{
					// Later pages copy the rows already shown and append the new page, so a failed
					// load-more keeps the current rows.
					mData=new ArrayList<SendSMSModel>();
					if(mListAdapter.getDataSource()!=null){
						mData.addAll((Collection<? extends SendSMSModel>) mListAdapter.getDataSource());
					}
					if(list!=null&&!list.isEmpty()){
						mData.addAll(list);
					}
					
				}
				// For example, a page of 10 keeps load-more on and a page of 7 turns it off; a
				// null list from a failed call sets it true.
				if(list!=null&&list.size()<10){
					needlaodmore=false;
				}else{
					needlaodmore=true;
				}
				return mData;
			}

			protected void onPostExecute(List<?> result)
			{
				// 设置到界面
				mListAdapter.changeDataSource(result);
				// The flag is cleared after the data is set, and both indicators are stopped
				// because either refresh or load-more may have started this load.
				isRun=false;
				listView.stopRefresh();
				listView.stopLoadMore();
			};
		}.execute();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The tapped row's model, tagged with its position, goes to the compose screen as JSON
		// under "model"; request code 101 is the one onActivityResult handles.
		SendSMSModel modle = (SendSMSModel) parent.getAdapter().getItem(position);
		modle.setPosition(position);
		Gson gson = new Gson();
		gson.toJson(modle);
		Intent intent = new Intent(ConversationList.this, ComposeMessageActivity.class);
		Bundle extras = new Bundle();
		extras.putString("model", gson.toJson(modle));
		intent.putExtras(extras);
		 startActivityForResult(intent, 101);
		 // Stays true until onActivityResult for request 101 clears it; onResume skips loadData
		 // while it is set.
		 isComposeOpen=true;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		SendSMSModel modle = (SendSMSModel) parent.getAdapter().getItem(position);
		showDeleteConfirmDialog(modle);
		return true;
	}
	boolean isComposeOpen;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// A reload happens only when the compose screen returns an intent with "need" set to true;
		// the compose flag is cleared either way.
		case 101:
			if (data != null)
			{
				boolean need = data.getBooleanExtra("need", false);
				if (need)
				{
					loadData();
				}
			}
			isComposeOpen=false;
			break;
			default:
				break;
		}
	}


	/**
	 * <p>功能描述：显示删除确认框</p>
	 */
	private void showDeleteConfirmDialog(final SendSMSModel modle) {
		// The popup is kept in mPopupWindow so the delete task's onPostExecute can dismiss it.
		mPopupWindow = new DeletePopupWindow(this,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteDataFormServer(modle);
					}
				});
		mPopupWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
    /**
     * <p>功能描述：删除数据</p>
     */
    private void deleteDataFormServer(final SendSMSModel modle){
        new AsyncTask<Void, Void, Response>(){
            @Override
            protected void onPreExecute() {
            }
 
            @Override
            protected Response doInBackground(Void... params) {
                Request req = new Request();
                req.setServiceCode(530003);
                // Service 530003 deletes by the record id alone.
                req.setExtend("id", modle.getId());
                Response res = ServiceFacade.App.callService(req);
                return res;
            }
 
            @Override
            protected void onPostExecute(Response result) {
                // The popup is dismissed whether the delete succeeded or failed.
                mPopupWindow.dismiss();
        		if (result != null && Config.WEPI_HTTP_STATUS == result.getResultCode())
                {
        			WepiToastUtil.showLong(ConversationList.this, getString(R.string.memo_delectok));
        			// Reloads only the first page, which drops any rows appended by load-more;
        			// pager is reset to match.
        			pager=0;
        			loadDataFormServer(0);
                }else{
                	WepiToastUtil.showLong(ConversationList.this, getString(R.string.memo_delectnotok));
                }
                
            }
        }.execute();
    }

	/**
	 * Maps ACCOUNT to logo URL; it is replaced on each loadData background run and is null until
	 * the first run finishes.
	 */
	private HashMap<String, String> mAvatarMap;
    public HashMap<String, String> getmAvatarMap() {
		return mAvatarMap;
	}

	/**
	 * Maps each employee ACCOUNT (TYPE 'E') that has a non-empty logo URL to that URL. On any
	 * exception the rows read so far are returned; the cursor is closed here.
	 */
	public HashMap<String, String> getAvatarMap() {
        SQLiteDatabase database=null;
        HashMap<String, String> map=new HashMap<String, String>();
        Cursor cur=null;
        try {
        	DatabaseManager dbManger = DatabaseManager.getInstance();
        	database = dbManger.openDatabase();
        	// The query joins USER to POSITION on USER_ID and keeps type 'E' rows with a non-empty
        	// logo URL.
        	String sql = "select distinct(ACCOUNT), USER.* from USER , POSITION where USER.USER_ID = POSITION.USER_ID and TYPE='E' and USER_LOGO_URL<>''  ORDER BY TYPE ";
        	cur = database.rawQuery(sql, null);
        	if (cur != null) {
        		if (cur.moveToFirst()) {
        			// Column indexes are looked up once, before the loop over rows.
        			int ACCOUNT = cur.getColumnIndex("ACCOUNT");
        			int URL =cur.getColumnIndex("USER_LOGO_URL");
        			
        			do {
        				String account=cur.getString(ACCOUNT);
        				String url=cur.getString(URL);
        				System.err.println(account+" "+url);
        				// When an account appears on several rows, later rows overwrite earlier
        				// ones in the map.
        				map.put(account, url);
					} while (cur.moveToNext());
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur!=null)
				cur.close();
			// The manager's database is closed only when openDatabase returned one.
			if(database!=null)
				DatabaseManager.getInstance().closeDatabase();
        }	
        
        return map;
	}

	@Override
	public void onRefresh() {
		// A refresh is ignored while a load runs; otherwise it resets paging and re-enables
		// load-more before requesting page 0.
		if(!isRun){
			pager=0;
			needlaodmore=true;
			loadDataFormServer(pager);
		}
		
	}

	@Override
	public void onLoadMore() {
		// For example, after pages 0 and 1 pager is 1, so load-more sends 2; when blocked, both
		// indicators are stopped so the footer does not stay in its loading state.
		if(!isRun&&needlaodmore){
			pager++;
			loadDataFormServer(pager);
		}else{
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	@Override
	public void onScroll() {
		
	}
	
}
