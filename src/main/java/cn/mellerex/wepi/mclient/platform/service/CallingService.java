/*
 * Shows a floating caller card over other apps while the phone rings, and fills it from a contact
 * lookup or, failing that, from a local number-prefix database. onCreate inflates the card once
 * and registers a call-state listener. On RINGING the listener builds window params, fills the
 * card through showData and attaches the card. On IDLE it detaches the card. showData makes a
 * direct service call to find the contact, then starts async requests for the contact's positions
 * and const-contact flag. Those requests update the same card views. userModel carries the shown
 * contact from showData to the commonBtn toggle, and viewTag records whether the card is currently
 * attached.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.QueryUserPosModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.CommonVo;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.MyLog;

import java.io.File;
import java.util.List;

public class CallingService extends Service implements View.OnTouchListener{

	public static final int ID_INDEX = 0;
	public static final int LOCATION_INDEX = 1;
	public static final int NUMBER_INDEX = 2;
	public static final String TABLE_NAME = "location_date";
	public static final String URL = Config.DB_LOCATION;
	public static final String DB_FILE_NAME = Config.LOCATION_DB;

	private Button close_btn, commonBtn;

	private WindowManager windowManager;
	private LinearLayout ll_callinglocation_ll;
	private WindowManager.LayoutParams params;
	private LayoutInflater inflater;
	/**
	 * True from OFFHOOK until the next IDLE; RINGING leaves it unchanged, so it reports an
	 * answered or outgoing call and not a ringing one.
	 */
	public static boolean isCalling;
	private TextView tv_name, tv_dep, tv_address,tv_phone;
	private View view;
	/**
	 * Contact currently shown on the card, chosen in showData. The commonBtn handler reads it, and
	 * IDLE and OFFHOOK reset it to null.
	 */
	private UserModel userModel = null;
	private BaseSharedPreferences sp;
	/**
	 * Opened by each getNamaAndLocation call that finds the database file; only onDestroy closes
	 * it.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Region text last looked up by getNamaAndLocation; it keeps its old value when the database
	 * file is absent.
	 */
	private String phonelocation = null;
    private boolean viewTag = false;//记录view对象是否又被addview到windowmanager
	/**
	 * Runs the card's life cycle. RINGING builds and shows the card, IDLE removes it, and OFFHOOK
	 * only marks the call active and leaves the card on screen.
	 */
	PhoneStateListener phonyListener = new PhoneStateListener()
	{


		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// removeView is called only while viewTag says the card is attached, so an
					// IDLE with no card shown is skipped.
					if(viewTag){
						windowManager.removeView(view);
						viewTag = false;
					}
					if (userModel != null) {
						userModel = null;
					}
					isCalling = false;

					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					isCalling = true;
					if (userModel != null) {
						userModel = null;
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// The per-user switch key is "allowEventPhone" followed by the logged-in user
					// name; with no stored value the card is shown.
					String tip = "allowEventPhone" + sp.getString(SPConfig.LOG_USER_NAME, "");
					if(sp.getBoolean(tip,true)){
					params = new WindowManager.LayoutParams();
					// 类型
					params.type = WindowManager.LayoutParams.TYPE_PHONE;
					params.format = PixelFormat.RGBA_8888;
					// 这个属性一定要设置，否则是不能外部获取焦点的，不能点击和输入
					params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					// The card spans the screen width and takes only its content height, so the
					// rest of the screen still gets touches (FLAG_NOT_TOUCH_MODAL).
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					params.gravity= Gravity.TOP;
					DisplayMetrics dm=getResources().getDisplayMetrics();
					// The card starts one eighth of the screen height from the top; on a
					// 1920-pixel-high screen that is y = 240. onTouch later shifts this y.
					params.y=dm.heightPixels/8;
					String number = incomingNumber;
					// 显示电话号码，适配数据
					if (number != null && !"".equals(number)) {
						tv_phone.setVisibility(View.VISIBLE);
						tv_phone.setText(number);
						// showData picks the name, department or region and the commonBtn state
						// for this number before the card is attached below.
						showData(number);
					} else {
						// With no number there is nothing to look up, so the const-contact button
						// is hidden and fixed unknown texts are shown.
						commonBtn.setVisibility(View.INVISIBLE);
						tv_name.setText("未知号码");
						tv_phone.setVisibility(View.INVISIBLE);
						tv_dep.setVisibility(View.INVISIBLE);
						tv_address.setText("未知区域");
						tv_address.setVisibility(View.VISIBLE);

					}
					// The same inflated view is reused for every call, so a card still attached
					// from an earlier ring is removed first and the view is never added twice.
					if(viewTag){
						windowManager.removeView(view);
					}
					windowManager.addView(view,params);
					viewTag = true;


						if("未知区域".equals(phonelocation)){
							phonelocation="";
						}


					MyLog.debug(CallingService.class, number);
					}
					break;
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The card and its child views are created once here and reused for every call; the
		// listener and the click handlers all write to these same views.
		sp= BaseSharedPreferences.getInstance(this);    //获取一个sharPreference
		inflater = LayoutInflater.from(getApplicationContext());
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		view = inflater.inflate(R.layout.activity_callinglocation, null);
		ll_callinglocation_ll = (LinearLayout) view
				.findViewById(R.id.ll_callinglocation);
		tv_name = (TextView) view.findViewById(R.id.tv_show_name);
		tv_dep = (TextView) view.findViewById(R.id.tv_show_dep);
		tv_address = (TextView) view.findViewById(R.id.tv_show_address);
		close_btn = (Button) view.findViewById(R.id.close_btn);
		tv_phone = (TextView) view.findViewById(R.id.phone_tv);
		commonBtn = (Button) view.findViewById(R.id.commonBtn);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state events start only here; onDestroy stops them with LISTEN_NONE.
		tm.listen(phonyListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Touches on the card's root layout go to onTouch, which lets the user drag the card
        // vertically.
        ll_callinglocation_ll.setOnTouchListener(this);
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					windowManager.removeView(view);
					viewTag = false;
				} catch (Exception e) {
					MyLog.error(getClass(), "lasll;asl;l;as;l" + e);
				}
			}
		});

		commonBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Does nothing when no contact was found, for example for an unknown number.
				if (userModel == null) {
					return;
				}
				if(commonBtn.isSelected()){
					deleteConstUser(userModel);
				}else{
					addConstUser(userModel);
				}
				
				// Flips the selection after the add or delete call has returned, so the button
				// shows the new const state.
				commonBtn.setSelected(!commonBtn.isSelected());
				
			}
		});


	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE detaches the listener so no more call events reach this destroyed service.
		tm.listen(phonyListener, PhoneStateListener.LISTEN_NONE);
		if(db != null){
			db.close();
			db = null;
		}

	}
    private float downY;
    /**
     * Drags the card vertically by the finger's raw-Y change between events. Example: down at 300
     * and a move to 320 gives moveY 20, so params.y grows by 20 and the new 320 becomes the next
     * base. params is always set here, because the card only becomes touchable after the RINGING
     * branch has created it.
     */
    public boolean onTouch(View v, MotionEvent event) {
        MyLog.debug(CallingService.class, "onTouch");

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
        }

        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            if (downY != event.getRawY()) {
                float moveY = event.getRawY() - downY;
                params.y += moveY;
                windowManager.updateViewLayout(view,params);
                downY = event.getRawY();
            }
        }

        if (MotionEvent.ACTION_UP == event.getAction()) {
        }
        // Returning true consumes ACTION_DOWN, which is needed for the following MOVE events to
        // reach this listener.
        return true;
    }

	/**
	 * 获取详细信息并且显示
	 */
	private void showData(String number) {

		// Service 260010 with FUN_READ_CONTACT_BY_PHONE returns the contacts matching the number;
		// the call returns its response directly instead of going through asyncMessage.
		Request mRequest = new Request();
		mRequest.setServiceCode(260010);
		mRequest.setExtend("FUN_RETURN", "FUN_READ_CONTACT_BY_PHONE");
		CommonVo commonVo = new CommonVo();
		commonVo.setValue(number);
		mRequest.putParam(commonVo);
		Response resp = ServiceFacade.App.callService(mRequest);
		List<UserModel> list = (List<UserModel>) resp.getResultList();
		/* 优先选用类型为企业(E)的联系人 */
		for (UserModel m : list) {
			// Prefers the first contact of type E and otherwise keeps the last one in the list.
			// For [P1, E1, P2] it stops at E1; for [P1, P2] it keeps P2.
			userModel = m;
			if ("E".equalsIgnoreCase(m.getType())) {
				break;
			}
		}
		// A found contact gets the const-contact button and a second lookup. Type E shows
		// departments from doQueryUserPos; other types show the number's region.
		if (userModel != null) {
			commonBtn.setVisibility(View.VISIBLE);
			checkIsConstUser(userModel);
			tv_name.setText(userModel.getRealname());

			if ("E".equalsIgnoreCase(userModel.getType())) {
				tv_dep.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.INVISIBLE);
				doQueryUserPos();
			} else {
				tv_dep.setVisibility(View.INVISIBLE);
				tv_address.setVisibility(View.VISIBLE);
				getNamaAndLocation(number);
			}

		} else {
			commonBtn.setVisibility(View.INVISIBLE);
			System.out.println(".............");
			tv_name.setText("陌生号码");
			tv_dep.setVisibility(View.INVISIBLE);
			tv_address.setVisibility(View.VISIBLE);
			getNamaAndLocation(number);
		}

	}

	/**
	 * Runs request through the shared AsyncTask. The callback's doInBackground receives it as
	 * params[0] and its onPostExecute receives the returned value.
	 */
	public void asyncMessage(Request request, AsyncTask.TaskCallback callBack) {
		AsyncTask.getInstance().execute(callBack, request);
	}

	private void doQueryUserPos() {

		Request mRequst = new Request();
		mRequst.setServiceCode(260020);
		mRequst.putParam(userModel);
		asyncMessage(mRequst, new AsyncTask.TaskCallback() {

			@Override
			public void onError(Exception result) {
			}

			@Override
			public void onPreExecute() {
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public void onPostExecute(Object result) {
				Response mResponse = (Response) result;
				ModelList<QueryUserPosModel> mModelList = (ModelList<QueryUserPosModel>) mResponse.getResult();
				// Joins every returned org name with spaces and trims the result, so names A and B
				// become "A B". An empty or missing list hides the department line.
				if(mModelList != null && mModelList.getModels() != null && mModelList.getModels().size() > 0){
					tv_dep.setVisibility(View.VISIBLE);
					List<QueryUserPosModel> mPosList = mModelList.getModels();
					String dep = "";
					for(QueryUserPosModel model :mPosList){
						dep += " "+model.getmOrgName();
					}
					tv_dep.setText(dep.trim());
				}else{
					tv_dep.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public Object doInBackground(Object... params) {
				Response mResponse = ServiceFacade.App.callService((Request) params[0]);
				return mResponse;
			}

		});
	}
	/**
	 * Service 260013 with FUN_IS_CONST_CONTACT tells whether the contact is a const contact. The
	 * reply sets the button's selected state, which the click handler then uses to choose between
	 * add and delete.
	 */
	private void checkIsConstUser(final UserModel userModel){
		Request mRequest = new Request();
		mRequest.setServiceCode(260013);
		mRequest.setExtend("FUN_RETURN", "FUN_IS_CONST_CONTACT");
		mRequest.putParam(userModel);
		asyncMessage(mRequest, new AsyncTask.TaskCallback() {

			@Override
			public void onError(Exception result) {
			}

			@Override
			public void onPreExecute() {
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public void onPostExecute(Object result) {
				Response mRespon = (Response) result;
				if(mRespon != null){
					ContractIndexModel mModel = (ContractIndexModel) mRespon.getResult();
					// A null flag counts as false, so the button ends up unselected.
					if(mModel.getmFlag() != null && mModel.getmFlag()){
						commonBtn.setSelected(true);
					}else{
						commonBtn.setSelected(false);
					}
				}

			}

			@Override
			public Object doInBackground(Object... params) {
				Response mResponse = ServiceFacade.App.callService((Request) params[0]);
				return mResponse;
			}

		});
	}
	/**
	 * Deletion sends the model itself, while addConstUser wraps it in a ModelList; both use
	 * service 260013 and differ only in the FUN_RETURN value.
	 */
	private void deleteConstUser(UserModel mModel){
		Request mRequst = new Request();
		mRequst.putParam(mModel);
		mRequst.setServiceCode(260013);
		mRequst.setExtend("FUN_RETURN", "FUN_DELETE_CONST_CONTACT");
		ServiceFacade.App.callService(mRequst);
	}
	private void addConstUser(UserModel mModel){
		Request mRequst = new Request();
		ModelList<UserModel> mModelLst = new ModelList<UserModel>();
		mModelLst.addModel(mModel);
		mRequst.putParam(mModelLst);
		mRequst.setServiceCode(260013);
		mRequst.setExtend("FUN_RETURN", "FUN_ADD_CONST_CONTACT");
		ServiceFacade.App.callService(mRequst);
	}

	/**
	 * Looks up the region by the first seven digits of the number in tbl_telephone and shows the
	 * second column of the first matching row. No row gives the unknown-region text. A number
	 * shorter than seven digits makes substring throw inside the try, so it also ends up as the
	 * unknown region.
	 */
	private void getNamaAndLocation(String number) {
		// 读取数据库文件,根据号码前七位查询归属地
		Cursor cursor = null;
		File file = new File(URL, DB_FILE_NAME);
		if (file.exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			try {
				// 默认查询指定的号码
				cursor = db.query("tbl_telephone", null, "telphone=?",
						new String[] { number.substring(0, 7)}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// 如果号码和数据库中匹配则将数据给SHOW出来
					phonelocation = cursor.getString(1);

				} else {
					phonelocation = "未知区域";
				}
			} catch (Exception e) {
				MyLog.debug(getClass(), "json to list error");
				phonelocation = "未知区域";
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// If the database file is missing, this shows whatever phonelocation held from an earlier
		// lookup, which may be null.
		tv_address.setText(phonelocation);
	}

}
