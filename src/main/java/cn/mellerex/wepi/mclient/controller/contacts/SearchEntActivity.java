/*
 * Lets the user search organisations by name and apply to join one of the results. initView binds
 * the views and wires the listeners. The search button sends service 260021 with the typed name,
 * and the reply switches the screen between a result list, a no-result panel with a create-company
 * button, and a network error view. A row's add button sends service 260022 with the saved user id
 * and that row's organisation id, and handlerResult turns the reply into a toast. The adapter is
 * built on the first non-empty result and reused after that, and onclickAddBtn reads rows from it,
 * so a search must succeed before any add tap.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.AddEntAdatper;
import cn.mellerex.wepi.mclient.controller.mycompany.CreateCompanyActivity;
import cn.mellerex.wepi.mclient.controller.mycompany.FriendsCompanyActivity;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AddEntVo;
import cn.mellerex.wepi.mclient.model.vo.CommonVo;
import cn.mellerex.wepi.mclient.model.vo.SearchEntResult;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Function:</b> 搜索企业页面
 */
public class SearchEntActivity extends BaseActivity implements View.OnClickListener {

	private View searchInputSection;
	private EditTextControlView searchEt;
	private Button searchBtn;
	private LinearLayout searchResLyt;
	private TextView notResTv;
	private ListView entListView;
	private LinearLayout ll_search_friend;
	private Button bt_create_company,bt_search_friends_company;
	/**
	 * Stays null until the first non-empty search result; later searches swap its data source
	 * instead of building a new adapter.
	 */
	private AddEntAdatper mAddEntAdatper;
	private View networkErrorView;

	private boolean isOnlyMail189;

	@Override
	public void initView() {
		setContentView(R.layout.activity_search_ent);

		searchInputSection = findViewById(R.id.ent_news_search_input);
		searchEt = (EditTextControlView) findViewById(R.id.search_et);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		searchResLyt = (LinearLayout) findViewById(R.id.search_res_lyt);
		notResTv = (TextView) findViewById(R.id.not_res_tv);
		bt_create_company = (Button) findViewById(R.id.bt_create_company);
		entListView = (ListView) findViewById(R.id.enterprise_lv);
        
		ll_search_friend = (LinearLayout)findViewById(R.id.ll_search_friend);
		bt_search_friends_company = (Button) findViewById(R.id.bt_search_friends_company);
		bt_create_company.setOnClickListener(this);
		bt_search_friends_company.setOnClickListener(this);
		
		networkErrorView = findViewById(R.id.ent_news_network_error_view);
		// The error view starts hidden and is shown only after a failed search.
		networkErrorView.setVisibility(View.GONE);
		networkErrorView.findViewById(R.id.ent_news_search_refresh).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					networkErrorView.setVisibility(View.GONE);
					searchInputSection.setVisibility(View.VISIBLE);
					// Reruns the search through performClick, so it passes through onClick and the
					// empty-input check just as a manual tap does.
					searchBtn.performClick();
				}
			}
		);

		setActionBarTitle(R.string.apply_enterprise);
	}
	
	private void onclickSearchBtn(){
		// Only input equal to the empty string is rejected; anything else, including only spaces,
		// is sent as the query.
		if("".equals(searchEt.getText())){
			showToastLong(getString(R.string.search_condition));
		}else{
			// Hides the friends-company entry once a search is sent, so it does not come back for
			// later searches.
			ll_search_friend.setVisibility(View.GONE);
			Request request = new Request();
			request.setServiceCode(260021);
            
			CommonVo comVo = new CommonVo();
			comVo.setKey("orgName");
			comVo.setValue(searchEt.getText());
            
			request.putParam(comVo);
			asyncMessage(request, new AsyncTask.TaskCallback() {
				@Override
				public void onPreExecute() {
					SimpleProgressDialog.show(SearchEntActivity.this);
				}

				@Override
				public Object doInBackground(Object... params) {
					// params[0] is cast to Request, so asyncMessage must pass the request as the
					// first parameter.
					return requestMessage((Request) params[0]);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onPostExecute(Object result) {
					Response resp = (Response) result;
					// Any result code other than WEPI_HTTP_STATUS counts as a failure: results are
					// hidden and the error view's refresh button becomes the way to retry.
					if(Config.WEPI_HTTP_STATUS != resp.getResultCode()){
						searchInputSection.setVisibility(View.GONE);
						networkErrorView.setVisibility(View.VISIBLE);
						searchResLyt.setVisibility(View.GONE);
						SimpleProgressDialog.dismiss();
					}else{
						// Unchecked cast: the result for service 260021 must be a ModelList of
						// SearchEntResult or a ClassCastException is thrown here.
						ModelList<SearchEntResult> list = (ModelList<SearchEntResult>) resp.getResult();
						if (list != null) {
								List<SearchEntResult> resList = list.getModels();
								searchResLyt.setVisibility(View.VISIBLE);
								// A null or empty model list gets the same no-result layout as a
								// null ModelList, with the create-company button offered instead.
								if (resList != null && resList.size() > 0) {
									notResTv.setVisibility(View.GONE);
									bt_create_company.setVisibility(View.GONE);
									entListView.setVisibility(View.VISIBLE);
									if(mAddEntAdatper==null){
										mAddEntAdatper = new AddEntAdatper(SearchEntActivity.this, resList, new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// the adapter tags each add button with its row position
												int pos = (Integer) v.getTag();
												onclickAddBtn(pos);
											}
										});
										entListView.setAdapter(mAddEntAdatper);
									}else{
										// Replacing the data and notifying keeps the same adapter
										// on the ListView, so row click wiring from the first
										// search stays valid.
										mAddEntAdatper.SetDataSource(resList);
										mAddEntAdatper.notifyDataSetChanged();
									}
								} else {
									notResTv.setVisibility(View.VISIBLE);
									bt_create_company.setVisibility(View.VISIBLE);
									entListView.setVisibility(View.GONE);
								}
						} else {
							notResTv.setVisibility(View.VISIBLE);
							bt_create_company.setVisibility(View.VISIBLE);
							entListView.setVisibility(View.GONE);
						}
						SimpleProgressDialog.dismiss();
					}
				}

				@Override
				public void onError(Exception result) {
					// Unlike the bad-status branch, searchResLyt is left as it was, so earlier
					// results stay in the layout under the error view.
					searchInputSection.setVisibility(View.GONE);
					networkErrorView.setVisibility(View.VISIBLE);
					SimpleProgressDialog.dismiss();
				}

			});
		}
	}
	
	private void onclickAddBtn(int pos){
		List<SearchEntResult> mSearchLst = mAddEntAdatper.getDataSource();
		// pos is the row tag set by the adapter and indexes the adapter's current list, so it must
		// come from the list now on screen.
		SearchEntResult mItem = mSearchLst.get(pos);
		Request request = new Request();
		request.setServiceCode(260022);
		AddEntVo addEntVo = new AddEntVo();
		// Falls back to an empty user id when none is saved in shared preferences.
		addEntVo.setUserId(this.getSp().getString(SPConfig.LOG_USER_ID, ""));
		List<String> companyIdList = new ArrayList<String>();
		// The API takes a list of company ids, but each tap applies to just one.
		companyIdList.add(mItem.getOrgId()); 
		addEntVo.setCompanyIds(companyIdList);
		request.putParam(addEntVo);
		
		asyncMessage(request, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(SearchEntActivity.this);
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				// Every reply, success or failure code, goes to handlerResult, so the user always
				// sees a toast.
				handlerResult(resp);
				SimpleProgressDialog.dismiss();
			}

			@Override
			public void onError(Exception result) {
				// Exceptions only close the dialog; no message is shown for them.
				SimpleProgressDialog.dismiss();
			}

		});
	}
	
	/**
	 *	<b>Function:</b> 处理响应结果<br>
	 *	@param result
	 */
	private void handlerResult(final Response result) {
		// Message order: the server's msg property, then getErrorMsg for the result code, then the
		// generic apply_fail string. For example, an empty msg and an unknown code give
		// apply_fail.
		String msg = result.getExtend().getProperty("msg", "");
		if("".equalsIgnoreCase(msg)){
			msg = getErrorMsg(this,result.getResultCode());
			if("".equalsIgnoreCase(msg)){
				msg = getString(R.string.apply_fail);
			}
		}
		WepiToastUtil.showLong(this, msg);
	}

	@Override
	public void onClick(View view) {
		// The refresh button on the error view has its own listener, so it never reaches this
		// switch.
		switch (view.getId()) {
		case R.id.searchBtn:
			onclickSearchBtn();
			break;
			
		case R.id.bt_search_friends_company:
			Intent intent = new Intent(this,FriendsCompanyActivity.class);
			startActivity(intent);
			break;
		
		case R.id.bt_create_company:
			Intent i = new Intent(this,CreateCompanyActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

}
