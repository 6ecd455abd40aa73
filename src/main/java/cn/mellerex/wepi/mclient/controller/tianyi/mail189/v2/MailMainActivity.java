/*
 * Shows the 189 mailbox's inbox as a pull-to-refresh list. Mails are read from the local greenDAO
 * table into mailList and handed to MailMainAdapter, while a background RecMailTask asks
 * MailReceive to fetch new mail. receiveMailHandler is where these meet: MailReceive is given it,
 * and the task's one-minute timer posts message 1 to it. Each message it handles reloads the list
 * from the database on the UI thread. isReceiveing is shared by the task and the handler so that
 * only one receive runs at a time, and each onResume or pull-down restarts the cycle.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.MailNewActivity;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailConfig;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailReceive;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailSetting;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol.MailType;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.enumerate.MailStatu;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Mail;
import cn.mellerex.wepi.mclient.dao.greendao.MailDao;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.TigsDialogUtils;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MailMainActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "mail189";
	private MailDao mailDao;
	/** BaseSharedPreferences 实例 */
	private BaseSharedPreferences sp;
	
	private XListView xlistView;
	private List<Mail> mailList = new ArrayList<Mail>();
	private MailMainAdapter mAdapter;
	/**
	 * The last receive task started; onBacks cancels it, and so does the timer callback after one
	 * minute.
	 */
	private RecMailTask recMailTask;
	/**
	 * Used only as the pixel offset passed to setSelectionFromTop when the list jumps back to its
	 * top after a receive.
	 */
	private int pageSize = 8;
	@SuppressWarnings("unused")
	private int nowPage = 1;
	@SuppressWarnings("unused")
	private int pagetCount = 0;
	@SuppressWarnings("unused")
	private boolean isLoading = false;
	/**
	 * Set before a receive starts and cleared by the handler's message 1 or when the receive
	 * throws. A refresh during a running receive therefore starts a task that skips receiving.
	 */
	private boolean isReceiveing = false;
	@SuppressWarnings("unused")
	private boolean loadMore = false;
	/** 最近更新时间格式（一） */
	private final String TIME_FORMAT_ONE = "MM月dd日 HH:mm";
	private String mailAccount;
	private String phone;
	
	/**
	 * Runs before onCreate, so it uses the application context. The stored phone number picks
	 * which account key is read: phone value P reads "TIANYI_USERNAME_P". Either value is null
	 * when its key was never saved.
	 */
	public MailMainActivity(){
		sp = BaseSharedPreferences.getInstance(WepiApp.getApplication()
                .getApplicationContext()); 
	    phone = sp.getString("USER_NAME_KEY", null); 
	    mailAccount =sp.getString("TIANYI_USERNAME_"+ phone, null);
		DatabaseManager mg = DatabaseManager.getInstance();
    	DaoSession daoSession = mg.getDaoSession();
    	mailDao = daoSession.getMailDao();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_mail_v2_main);
		initUI();
		initTitle();
		initData();
	}
	private void initUI() {
		xlistView = (XListView) findViewById(R.id.vl_mail_main_listview);
	}
	
	@SuppressWarnings("deprecation")
	private void initTitle(){
		setTitle("");
	    View v = getLayoutInflater().inflate(R.layout.custom_actionbar_mail_v2_main, null);
	    ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
	    getSupportActionBar().setCustomView(v, lp);
	    TextView textView = (TextView) v.findViewById(R.id.mail_main_title);
	    TextView account = (TextView) v.findViewById(R.id.mail_main_subtitle);
	    ImageView opImage = (ImageView) v.findViewById(R.id.mail_main_op);
	    textView.setText(R.string.mail_v2_title);
	    account.setText(mailAccount);
	    opImage.setOnClickListener(getOpOnClickListener());
	    setActionBarBackListener(new OnActionBarBackListener() {
			
			@Override
			public void onBack(MenuItem item) {
				onBacks();
			}
		});
	}
	
	
	/**
	 * Any error while cancelling is swallowed so the tips dialog is still shown; the dialog
	 * replaces the default back behaviour.
	 */
	private void onBacks(){
		try {
			if(recMailTask != null){
				recMailTask.cancel(true);
			}
		} catch (Exception e) {
			
		}
		showTigsDialog();
	}
	
	private void initData(){
		mAdapter = new MailMainAdapter(this);
		xlistView.setAdapter(mAdapter);
		xlistView.setOnItemClickListener(this);
		xlistView.setPullLoadEnable(true);
		xlistView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onScroll() {
			}
			
			@Override
			public void onRefresh() {
				xlistView.setPullRefreshEnable(true);
				loadMail();
			}
			
			@Override
			public void onLoadMore() {
				if(nowPage < pagetCount) {
				}
				loadFromDb(nowPage+1);
				xlistView.stopLoadMore();
			}
		});
	}
	
	private View.OnClickListener getOpOnClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MailMainActivity.this,MailNewActivity.class);
				i.putExtra("mail189CreateMailState", "mail189StateNew");
				startActivity(i);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is treated as a row that is not a mail, and positions shift by one: position
		// 1 reads adapter item 0.
		if (position >= 1) {
			Mail model = (Mail)mAdapter.getItem(position-1);
			// The welcome mail does not open a detail screen.
			if(!model.getMessageId().equals("mail_welcome")){
				// Marks the mail read in memory so its row redraws at once; nothing here writes
				// the status back to the database.
				model.setStatu(MailStatu.READE.getCode());
				mAdapter.notifyDataSetChanged();
				
				Intent intent = new Intent(this, MailDetailActivity.class);
				intent.putExtra("messageId", model.getMessageId());
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadMail();
		MobclickAgent.onPageStart("F_040");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("F_040");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Shows the database contents right away, then fetches in the background; the handler reloads
	 * the list when a message arrives.
	 */
	private void loadMail() {
		Date mrefreshTime = new Date(Long.parseLong(Long.toString(System.currentTimeMillis())));
		xlistView.setRefreshTime(new SimpleDateFormat(TIME_FORMAT_ONE).format(mrefreshTime));
		loadFromDb(1);
		//获取数据
		mAdapter.changeDataSource(mailList);
		mAdapter.notifyDataSetChanged();
		
		recMailTask = new RecMailTask();
		recMailTask.execute();
		
	}
	@SuppressLint("UseValueOf")
	private void loadFromDb(int _page) {
		MailSetting mailSetting = MailConfig.getSettingByType(MailType.Mail189);
		mailList = mailDao.queryBuilder()
				.where(MailDao.Properties.Owner.eq(mailSetting.getMailAccount()),MailDao.Properties.Statu.in(MailStatu.READE.getCode(),MailStatu.UN_READE.getCode()))
				.orderDesc(MailDao.Properties.SentDate).list();
		Log.d(TAG, "邮件总数："+ mailDao.count() + "，加载数据：" + mailList.size());
	}
	

	
	private void showTigsDialog(){
		TigsDialogUtils.showTigsDialog(this,AppListConfig.mail189);
	}
	
	@Override 
	public void onBackPressed() {
		onBacks();
	}
	
	
	 /**
	  * Runs the blocking receive off the UI thread and guards it with a one-minute timeout.
	  */
	 class RecMailTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object[] params) {
			 // On timeout, posts message 1 so the UI stops the refresh spinner and clears
			 // isReceiveing, then cancels this task.
			 TimerTask timerTask = new TimerTask() {

		            @Override
		            public void run() {
		            	receiveMailHandler.obtainMessage(1).sendToTarget();

		            	recMailTask.cancel(true);
		            }
		        };
		        timer = new Timer();

		        // 1 * 60 * 1000 = 60000 ms, one minute.
		        timer.schedule(timerTask, 1 * 60 * 1000);
			try {
				// When a receive is already running, this task only arms the timer.
				if(!isReceiveing) {
		            isReceiveing = true;
		            MailSetting mailSetting = MailConfig.getSettingByType(MailType.Mail189);
		            new MailReceive(MailMainActivity.this, receiveMailHandler, mailSetting).receive();
		    	}
			} catch (Exception e) {
				isReceiveing = false;
			}
			return null;
		}
	}
	 
	 /**
	  * Created by the task and cancelled by the handler on any message, so the timeout does not
	  * fire after a reply has arrived.
	  */
	 private Timer timer;
	 @SuppressWarnings("deprecation")
	 final Handler receiveMailHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
				if (timer!=null) {
					timer.cancel();
				}
				switch (msg.what) {
				// Only message 1 stops the refresh animation and allows the next receive; other
				// codes just reload the list.
				case 1:
					xlistView.stopRefresh();// on
					// UI
					isReceiveing = false;
					break;
				}
				// Every message, whatever its code, reloads from the database and resets paging to
				// the first page.
				loadFromDb(1);
				mAdapter.changeDataSource(mailList);
				mAdapter.notifyDataSetChanged();
				xlistView.setSelectionFromTop(0, pageSize);
				nowPage =1;
				isLoading = false;
		};
	};
	 
}
