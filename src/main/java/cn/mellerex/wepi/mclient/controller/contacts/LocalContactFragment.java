/*
 * Lists either device contacts (type "L") or company contacts (type "C") with an index bar, in
 * either browse mode or select mode. Contacts load through asynchronous service requests whose
 * responses carry a ContractIndexModel. responseAndShowData then switches between the list and the
 * two empty views, and creates or refreshes the adapter. In select mode a row tap toggles that
 * contact's user id in the set held by the host activity, and the host is notified; in browse mode
 * the tap opens ContactDetailActivity. The host activity must implement ISelectContact, because
 * onAttach casts to it and the adapter reads its select model and set.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.CenterText;
import cn.mellerex.wepi.mclient.controller.common.view.IndexBar;
import cn.mellerex.wepi.mclient.controller.contacts.adapter.LocalContactAdapter;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

/**
 * 本地联系人和企业联系人分享复用模块
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class LocalContactFragment extends BaseFragment {

	private ListView vLocalLst;
	private LocalContactAdapter mAdapter;
	private FrameLayout vDataView;
	private LinearLayout vConstEmptyView;
	private LinearLayout vLocalEmptyView;
	private Button vReadLoadContact;

	private IndexBar vIndexBar;
	private CenterText vCtext;
	/**
	 * "L" loads device contacts and "C" loads company contacts; any other value makes initialData
	 * load nothing. Only the first character survives a saved-state round trip.
	 */
	private String currentType = "L";

	/**
	 * 是否选择模式
	 */
	private boolean mSelect = false;

	/**
	 * The host activity, set in onAttach. It owns the set of selected user ids and receives add
	 * and remove notifications.
	 */
	private ISelectContact mIselect;
	/**
	 * Selection limit given to the adapter when the adapter is first created.
	 */
	private int needUserSelect;
	
	public LocalContactFragment() {

	}

	/**
	 * Values passed here live only in fields. When the system recreates the fragment it uses the
	 * no-argument constructor, and onCreate refills these fields from saved state or arguments.
	 */
	public LocalContactFragment(String currentType, boolean mSelect, int needUser) {
		this.currentType = currentType;
		this.mSelect = mSelect;
		this.needUserSelect = needUser;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Saved state takes priority over arguments. Both store the type as a single char with 'L'
		// as the default, so a longer type string would be cut to its first letter.
		if (savedInstanceState != null) {
			currentType = Character.toString(savedInstanceState.getChar("FLAG_CURRENT_TYPE", 'L'));
			mSelect = savedInstanceState.getBoolean("FLAG_SELECT_MODE");
			needUserSelect = savedInstanceState.getInt("FLAG_SELECT_AMOUNT");
		}else if (args != null) {
            currentType = Character.toString(args.getChar("FLAG_CURRENT_TYPE", 'L'));
            mSelect = args.getBoolean("FLAG_SELECT_MODE");
            needUserSelect = args.getInt("FLAG_SELECT_AMOUNT");
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null type is saved as 'L', so the restored fragment shows device contacts.
		outState.putChar("FLAG_CURRENT_TYPE", currentType != null ? currentType.charAt(0) : 'L');
		outState.putBoolean("FLAG_SELECT_MODE", mSelect);
		outState.putInt("FLAG_SELECT_AMOUNT", needUserSelect);
	}

	/**
	 * Hides all three content views, then shows only the one matching id. An unknown id leaves all
	 * three hidden.
	 */
	private void switchView(int id) {
		vDataView.setVisibility(View.GONE);
		vConstEmptyView.setVisibility(View.GONE);
		vLocalEmptyView.setVisibility(View.GONE);
		if (id == R.id.local_contact_not_empty) {
			vDataView.setVisibility(View.VISIBLE);
		} else if (id == R.id.const_contact_empty) {
			vConstEmptyView.setVisibility(View.VISIBLE);
		} else if (id == R.id.local_contact_empty) {
			vLocalEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置显示内容的选择方式
	 * 
	 */
	public void setIsSelect(boolean selectMode, int userSelectLmt) {
		// userSelectLmt reaches only an adapter that already exists. needUserSelect is not
		// updated, so an adapter created later still gets the old limit.
		mSelect = selectMode;
		if(mAdapter != null ){
			mAdapter.SetSelected(mIselect.getSelectModel(), userSelectLmt);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the activity does not implement ISelectContact. The field
		// is set before super.onAttach runs.
		mIselect = (ISelectContact) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_contact, container, false);
		vLocalLst = (ListView) view.findViewById(R.id.contact_lst);
		vDataView = (FrameLayout) view.findViewById(R.id.local_contact_not_empty);
		vConstEmptyView = (LinearLayout) view.findViewById(R.id.const_contact_empty);
		vLocalEmptyView = (LinearLayout) view.findViewById(R.id.local_contact_empty);
		vReadLoadContact = (Button) view.findViewById(R.id.reload_local_contact);
		vReadLoadContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetLocalContact();
			}
		});
		vLocalLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter != null) {
					UserModel mModel = mAdapter.getItem(position);
					if (mModel != null) {
						if (mSelect) {
							// When the host reports isEnough as true, every tap is ignored,
							// including taps on contacts already selected.
							if (mIselect != null && !mIselect.isEnough()) {
								HandleSelection(position, mModel, mAdapter);
							}
						} else {
							jumpToDetail(mModel);
						}
					}
				}
			}
		});
		vIndexBar = (IndexBar) view.findViewById(R.id.local_index);
		vIndexBar.setType("L");
		vCtext = (CenterText) view.findViewById(R.id.center_text);
		vCtext.setVisibility(View.GONE);
		// Starts an asynchronous load. All views above must already be assigned, because the
		// response callback uses them.
		initialData();
		return view;
	}

	public LocalContactAdapter getAdapter() {
		return mAdapter;
	}

	public void reFreshAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 处理添加到选择集合中
	 * 
	 * @param position
	 * @param mModel
	 * @param mAdapter
	 */
	public void HandleSelection(int position, UserModel mModel, LocalContactAdapter mAdapter) {
		// The host's onData is called before the set changes, so during that call the set still
		// holds its old state. RefreshSelectedPerson runs after the set has changed. The mAdapter
		// parameter hides the field of the same name.
		if (mIselect != null && mIselect.getSelectSet() != null) {
			if (mIselect.getSelectSet().contains(mModel.getUserId())) {
				mIselect.onData(mModel, ISelectContact.OPER_DEL);
				mIselect.getSelectSet().remove(mModel.getUserId());
				mAdapter.notifyDataSetChanged();
			} else {
				mIselect.onData(mModel, ISelectContact.OPER_ADD);
				mIselect.getSelectSet().add(mModel.getUserId());
				mAdapter.notifyDataSetChanged();
			}
			mIselect.RefreshSelectedPerson();
		}
	}

	/**
	 * 跳转到详情，用于非选择模式的情况
	 * 
	 * @param mModel
	 */
	public void jumpToDetail(UserModel mModel) {
		Intent i = new Intent(getActivity(), ContactDetailActivity.class);
		// TYPE is always "L" here, whatever the value of currentType.
		i.putExtra("TYPE", "L");
		i.putExtra("ACCOUNT", mModel);
		startActivity(i);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 切换数据类型，触发条件是本地和企业联系人选项卡切换
	 * 
	 * @param Type
	 */
	public void switchDataType(String Type) {
		// Choosing the same type again does nothing, so no request is sent.
		if (!currentType.equals(Type)) {
			currentType = Type;
			initialData();
		}
	}
	/**
	 * 根据不同的类型，加载不同类型的数据
	 */
	private void initialData() {
	    
		if (currentType.equals("L")) {
			getLocalDataFromQuery();
		} else if (currentType.equals("C")) {
			getConstData();
		}
	}

	/**
	 * After the add-local-contact request finishes, the device list is read again whatever the
	 * result. If the request fails, nothing is reloaded.
	 */
	private void ResetLocalContact() {
		Request mRequest = new Request();
		mRequest.setServiceCode(260010);
		mRequest.setExtend("FUN_RETURN", "FUN_ADD_LOCAL_CONTACT");
		asyncMessage(mRequest, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				getLocalDataFromQuery();
			}

			@Override
			public void onError(Exception result) {

			}

			@Override
			public Object doInBackground(Object... params) {
				// Depends on asyncMessage passing the request in as params[0], not on the local
				// captured above.
				Request mRequest = (Request) params[0];
				return requestMessage(mRequest);
			}
		});
	}
	/**
	 * 企业联系人变更时，重新获取企业联系人
	 */
	public void refreshConstUser(){
		getConstData();
	}

	/**
	 * 读取本地联系人的信息
	 */
	private void getLocalDataFromQuery() {
		Request mRequest = new Request();
		mRequest.setServiceCode(260010);
		mRequest.setExtend("FUN_RETURN", "FUN_READ_LOCAL_AND_INDEX_CONTACT");
		asyncMessage(mRequest, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				ContractIndexModel mModelList = (ContractIndexModel) resp.getResult();
				responseAndShowData(mModelList);
			}

			@Override
			public void onError(Exception result) {

			}

			@Override
			public Object doInBackground(Object... params) {
				Request mRequest = (Request) params[0];
				return requestMessage(mRequest);
			}
		});

	}

	/**
	 * 读取企业联系人的信息
	 */
	private void getConstData() {
		Request mRequest = new Request();
		mRequest.setServiceCode(260013);
		mRequest.setExtend("FUN_RETURN", "FUN_READ_CONST_AND_INDEX_CONTACT");
		asyncMessage(mRequest, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				ContractIndexModel mModelList = (ContractIndexModel) resp.getResult();
				responseAndShowData(mModelList);
			}

			@Override
			public void onError(Exception result) {

			}

			@Override
			public Object doInBackground(Object... params) {
				Request mRequest = (Request) params[0];
				return requestMessage(mRequest);
			}
		});
	}

	/**
	 * 处理显示信息
	 * 
	 * @param mModelList
	 */
	private void responseAndShowData(ContractIndexModel mModelList) {
		// A null model, a null list or an empty list shows the empty view for the current type.
		// The method then returns before the adapter and index bar are touched, so both keep their
		// previous data.
		if (mModelList == null || mModelList.getmUserList() == null || mModelList.getmUserList().size() <= 0) {
			if (currentType.equals("L")) {
				switchView(R.id.local_contact_empty);
			} else {
				switchView(R.id.const_contact_empty);
			}
			return;
		} else {
			switchView(R.id.local_contact_not_empty);
		}
		// The adapter is built only once, with the host's select model and set. Later loads just
		// swap in new data and the current type.
		if (mAdapter == null) {
			mAdapter = new LocalContactAdapter(mModelList.getmUserList(), getActivity(), mModelList.getmIndexMap(),
					mIselect.getSelectModel(), mIselect.getSelectSet(), currentType, needUserSelect);
			vLocalLst.setAdapter(mAdapter);
		} else {
			mAdapter.setDataSource(mModelList.getmUserList(), mModelList.getmIndexMap());
			mAdapter.setType(currentType);
			mAdapter.notifyDataSetChanged();
		}
		// 设置索引条
		vIndexBar.setData(mModelList.getmIndexMap());
		// The index bar gets fresh data and a new listener on every successful load.
		vIndexBar.setITouchListener(new IndexBar.ITouchListener() {
			@Override
			public void Touch(int positon, String mIndex) {
				vCtext.setStr(mIndex);
				vLocalLst.setSelection(positon);
				vCtext.setVisibility(View.VISIBLE);
				// The pending hide is removed and posted again on each touch. The centre letter
				// therefore disappears 1.5 seconds after the last touch, not after the first one.
				mHandler.removeCallbacks(mRemoveCenterText);
				mHandler.postDelayed(mRemoveCenterText, 1500);
			}
		});
	}

	Handler mHandler = new Handler();
	Runnable mRemoveCenterText = new Runnable() {

		@Override
		public void run() {
			// Guarded because the hide can run after the views have gone away.
			if (vCtext != null) {
				vCtext.setVisibility(View.GONE);
			}
		}
	};

}
