/*
 * Lets the user pick mail contacts, either from a list loaded from the locally stored
 * Mail189Contacts table or by handing off to another contact picker and merging its result.
 * getIntentValue reads the limit, the flags and the preselected beans. initData then does one of
 * two things: it starts a background thread that polls the table once a second until rows appear
 * and then posts to a handler that renders the list, or it launches the picker at once. selectList
 * is shared by reference with PersonContentMailAdapter, which changes it through the public add,
 * remove and refresh methods. Type 1 beans carry a user id, while type 2 beans come from the mail
 * table. The final selection is returned to the caller under "189DataList".
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Mail189Contacts;
import cn.mellerex.wepi.mclient.dao.greendao.Mail189ContactsDao;
import cn.mellerex.wepi.mclient.model.db.BaseUserModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 189邮箱联动通讯录
 */
@SuppressLint("NewApi")
public class PersonContent189MailView extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private LinearLayout wepiContactNavigation; // 互之有脉
	
	private LinearLayout selectContainer;
	private HorizontalScrollView hsContianer;
	private ListView mailContactLv;
	private TextView confirmTv;
	
	private LinearLayout loadLlyt;// 进度条布局
	private RelativeLayout contentRlyt;// 通讯录显示布局
	private ImageView loadingView;// 进度条
	
	/**
	 * Random request code from 0 to 999, set in initData and matched in onActivityResult.
	 */
	private int contactMarkReq;
	private PersonContentMailAdapter contentAdapter;
	/**
	 * Replaced by the intent extra in getIntentValue and handed to the adapter by reference, so
	 * both sides see every add and remove.
	 */
	private List<MailBean> selectList = new ArrayList<MailBean>();
	/**
	 * Filled by the polling thread; once it is non-empty, the table counts as loaded.
	 */
	private List<MailBean> mailList = new ArrayList<MailBean>();
	private Mail189ContactsDao mcDao;
	
	private boolean ifLocal = false;
	private int maxNumber = 100; // 选人最大数
	private boolean show189Contacts = false; // 是否显示189邮箱通讯录
	private boolean ifDefaultHimself = false; // 发起的时候是否默认自己
	
	@Override
	public void initView()
	{
		// Order matters: initUI reads the intent and binds the views that initData and
		// initListener use.
		setContentView(R.layout.activity_mail189_contact);
		initUI();
		initTitle();
		initData();
		initListener();
	}
	
	private void initUI()
	{
		getIntentValue();
		
		wepiContactNavigation = (LinearLayout) findViewById(R.id.wepi_contact);
		selectContainer = (LinearLayout) findViewById(R.id.mail_select_container);
		
		loadLlyt = (LinearLayout) findViewById(R.id.loading_view_llyt);
		contentRlyt = (RelativeLayout) findViewById(R.id.content_rlyt);
		hsContianer = (HorizontalScrollView) findViewById(R.id.mail_hsv);
		mailContactLv = (ListView) findViewById(R.id.mail_contact_list);
		confirmTv = (TextView) findViewById(R.id.mail_confirm_btn);
		loadingView = (ImageView) findViewById(R.id.loading_view);
		
		// mailList is still empty here, so in 189 mode this shows the loading animation.
		loadContentViewSwith();
	}
	
	private void initTitle()
	{
		// 标题显示
		setActionBarTitle(R.string.common_select_ontacts);
		// 右边显示取消按钮
		setRightBtn(0, null, true);
		
	}
	
	/**
	 * 获得外部传入参数
	 */
	@SuppressWarnings("unchecked")
	private void getIntentValue()
	{
		maxNumber = getIntent().getIntExtra("maxNumber", maxNumber);
		ifLocal = getIntent().getBooleanExtra("isLocal", ifLocal);
		ifDefaultHimself = getIntent().getBooleanExtra("ifDefaultHimself", ifDefaultHimself);
		selectList = (List<MailBean>) getIntent().getSerializableExtra("selectPeronenList");
		// show189Contacts still holds its field value here, because the extra is read only
		// afterwards. Each preselected bean whose mail matches a stored user becomes type 1 and
		// takes that user's id and real name. Only the first query result is used.
		if (!show189Contacts)
		{
			UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
			for (int i = 0; i < selectList.size(); i++)
			{
				ArrayList<UserModel> listMail = mUserDao.queryUserByEmail(selectList.get(i).getMail());
				if (listMail != null && listMail.get(0) != null && !StringUtils.isEmpty(listMail.get(0).getUserId()))
				{
					selectList.get(i).setUserId(listMail.get(0).getUserId());
					selectList.get(i).setNickName(listMail.get(0).getRealname());
					selectList.get(i).setType(1);
				}
			}
		}
		// Defaults to true when the caller passes no extra.
		show189Contacts = getIntent().getBooleanExtra("show189Contacts", true);
	}
	
	private void initData()
	{
		contactMarkReq = new Random().nextInt(1000);
		if (show189Contacts)
		{
			contentAdapter = new PersonContentMailAdapter(this);
			mailContactLv.setAdapter(contentAdapter);
			loadData();
		}
		else
		{
			// 超过最大数则Toast提示
			if (maxNumber <= getSelectList().size())
			{
				WepiToastUtil.showShort(this, "\u53ef\u9009\u6700\u5927\u6570\u91cf\u4e3a\uff1a" + maxNumber);
			}
			else
			{
				// 联动互之有脉通讯录
				Intent mIntent = PersonContentUtile.getMail189ContactIntent(this,
						maxNumber - selectList.size(), ifLocal, mailMolde2UserMode());
				startActivityForResult(mIntent, contactMarkReq);
			}
		}
	}
	
	private void initListener()
	{
		wepiContactNavigation.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
		wepiContactNavigation.setOnTouchListener(this);
	}
	
	private void loadData()
	{
		mcDao = DatabaseManager.getInstance().getDaoSession().getMail189ContactsDao();
		String phone = getSp().getString("USER_NAME_KEY", null);
		getSp().getString("TIANYI_USERNAME_" + phone, null);
		thread.start();
	}
	
	/**
	 * 获取手机邮箱链接人联系方式
	 * */
	private void getMailLinkMaAll()
	{
		// Rows are read in ascending pyAhead order, and each becomes an unselected type 2 bean
		// appended to mailList. The poller stops after the first non-empty read, so rows are
		// appended from one read only.
		List<Mail189Contacts> allList = mcDao.queryBuilder().orderAsc(Mail189ContactsDao.Properties.pyAhead)
				.list();
		for (int i = 0; i < allList.size(); i++)
		{
			Mail189Contacts dbModel = allList.get(i);
			MailBean bean = new MailBean(dbModel.getId(), dbModel.getLinkMan(), dbModel.getEmailAddress(),
					false, 2);
			mailList.add(bean);
		}
	}
	
	// 加载189邮箱通讯录
	private boolean loop = true;
	/**
	 * Polls once a second until the table has rows or loop turns false. UI work is left to message
	 * 1 on the handler, which is bound to the thread that created the activity.
	 */
	Thread thread = new Thread()
	{
		@Override
		public void run()
		{
			while (loop)
			{
				try
				{
					Thread.sleep(1 * 1000);
				}
				catch (InterruptedException e)
				{
					// An interrupt from onDestroy ends the sleep early; the table is still read
					// once more before the while test sees that loop is false.
					e.printStackTrace();
				}
				getMailLinkMaAll();
				if (mailList.size() != 0)
				{
					handler.sendEmptyMessage(1);
					break;
				}
			}
		}
	};
	
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				// Sent by the poller after mailList fills: draws the chips and list, then swaps
				// the loading layout for the content.
				case 1:
					refreshUI();
					loadContentViewSwith();
					break;
				case 2:
					thread.start();
					break;
			}
		};
	};
	
	/**
	 * 销毁时关闭线程
	 **/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The flag is cleared before the interrupt, so the thread leaves its loop after waking.
		loop = false;
		thread.interrupt();
	}
	
	/**
	 * 
	 * @Description 视图切换，进度条和联系人列表
	 * @Title:loadContentViewSwith
	 */
	private void loadContentViewSwith()
	{
		// In picker-only mode the visibility of the views is left untouched.
		if (show189Contacts)
		{
			if (mailList.size() == 0)
			{
				// Expects the loading view's background to be an AnimationDrawable.
				AnimationDrawable mDrawable = (AnimationDrawable) loadingView.getBackground();
				mDrawable.start();
				contentRlyt.setVisibility(View.GONE);
				loadLlyt.setVisibility(View.VISIBLE);
			}
			else
			{
				contentRlyt.setVisibility(View.VISIBLE);
				loadLlyt.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 刷新列表
	 */
	public void refreshUI()
	{
		
		// The child count is taken first and index 0 is removed that many times, which clears
		// every chip.
		int childeViewNumber = selectContainer.getChildCount();
		for (int i = 0; i < childeViewNumber; i++)
		{
			selectContainer.removeViewAt(0);
		}
		// One chip per selected bean; tapping a chip removes every bean with that mail and
		// redraws.
		for (int i = 0; i < selectList.size(); i++)
		{
			final MailBean bean = selectList.get(i);
			TextView vSelectPerson = (TextView) LayoutInflater.from(this).inflate(
					R.layout.item_select_person, null);
			vSelectPerson.setText(PersonContentUtile.getMailUserName(bean));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMargins(2, 0, 2, 0);
			vSelectPerson.setTag(bean);
			selectContainer.addView(vSelectPerson, lp);
			vSelectPerson.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					removeSelectList(bean);
					refreshUI();
				}
			});
		}
		// Posted so the scroll runs after the new chips are laid out, keeping the last chip in
		// view.
		hsContianer.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				hsContianer.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
		confirmTv.setText(String.format(getString(R.string.common_confirm_btn), selectList.size()));
		// The adapter gets the live selectList and mailList, then redraws.
		contentAdapter.setSelDataSource(selectList);
		contentAdapter.setDataSource(mailList);
		contentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * @param 转换用户模型(适配189邮箱联动微脉通讯录)
	 * @return List<UserModel>
	 * */
	public List<UserModel> mailMolde2UserMode()
	{
		// Keeps only type 1 beans; for example, 3 selected beans with one of type 1 give a
		// one-element list.
		List<UserModel> userList = new ArrayList<UserModel>();
		for (int i = 0; i < selectList.size(); i++)
		{
			MailBean bean = selectList.get(i);
			if (bean.getType() == 1)
			{
				UserModel userModel = new UserModel();
				userModel.setUserId(bean.getUserId());
				userModel.setRealname(bean.getNickName());
				userModel.setEmail(bean.getMail());
				userList.add(userModel);
			}
		}
		return userList;
	}
	
	/**
	 * @param 转换用户模型(适配189邮箱联动微脉通讯录)
	 * @return List<MailBean>
	 * */
	public List<MailBean> userMode2MailMolde(List<UserModel> userList)
	{
		// Users whose mail already matches a selected bean are skipped. New beans are type 1 and
		// already selected.
		List<MailBean> mailBeanList = new ArrayList<MailBean>();
		for (int i = 0; i < userList.size(); i++)
		{
			UserModel model = userList.get(i);
			if (!isfilterRepeatMailData(model.getEmail()))
			{
				MailBean bean = new MailBean("", model.getUserId(), model.getRealname(), model.getEmail(),
						true, 1);
				mailBeanList.add(bean);
			}
		}
		return mailBeanList;
	}
	
	/**
	 * @param 过滤重复数据
	 * @return boolean
	 * */
	public boolean isfilterRepeatMailData(String mail)
	{
		for (int i = 0; i < selectList.size(); i++)
		{
			// Mail is compared ignoring case here, whereas removeSelectList compares it with
			// equals.
			if (selectList.get(i).getMail().equalsIgnoreCase(mail))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 联动微脉通讯录
			case R.id.wepi_contact:
				if (maxNumber <= getSelectList().size())
				{
					WepiToastUtil.showShort(this, "\u53ef\u9009\u6700\u5927\u6570\u91cf\u4e3a\uff1a" + maxNumber);
				}
				else
				{
					Intent mIntent = PersonContentUtile.getMail189ContactIntent(this, maxNumber
							- selectList.size(), ifLocal, mailMolde2UserMode());
					startActivityForResult(mIntent, contactMarkReq);
				}
				break;
			// 确认按钮
			case R.id.mail_confirm_btn:
				// 传递所选中列表数据回调到父页面
				Intent i = new Intent();
				// The list is sent as a Serializable extra; the caller reads it under
				// "189DataList".
				i.putExtra("189DataList", (Serializable) selectList);
				setResult(RESULT_OK, i);
				finish();
				break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
		// -------联动互之有脉通讯录
			case R.id.wepi_contact:
				// Only the background is tinted; returning false below lets the click listener
				// still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					wepiContactNavigation.setBackgroundColor(getResources().getColor(
							cn.mellerex.wepi.mclient.R.color.item_click_gray));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					wepiContactNavigation.setBackgroundColor(getResources().getColor(
							cn.mellerex.wepi.mclient.R.color.pure_white));
				}
				break;
			
			default:
				break;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == contactMarkReq && resultCode == RESULT_OK)
		{
			/**
			 * 用户ID兼容
			 * */
			List<UserModel> userModelList;
			// The picker answers with either a BaseUserModel list under CONTACT_BASE, converted by
			// complexList, or a UserModel list under CONTACT.
			if (data != null && data.getExtras().containsKey("CONTACT_BASE"))
			{
				@SuppressWarnings("unchecked")
				List<BaseUserModel> baseItems = (List<BaseUserModel>) data
						.getSerializableExtra("CONTACT_BASE");
				userModelList = BaseUserModel.complexList(baseItems);
			}
			else
			{
				userModelList = (List<UserModel>) data.getSerializableExtra("CONTACT");
			}
			/**
			 * 去掉微脉号，保留邮箱账号
			 * */
			for (int i = selectList.size() - 1; i >= 0; i--)
			{
				if (selectList.get(i).getType() == 1)
				{
					selectList.remove(selectList.get(i));
				}
			}
			selectList.addAll(userMode2MailMolde(userModelList));
			// In picker-only mode the merged list is returned at once.
			if (show189Contacts)
			{
				refreshUI();
			}
			else
			{
				Intent i = new Intent();
				i.putExtra("189DataList", (Serializable) selectList);
				setResult(RESULT_OK, i);
				finish();
			}
		}
		else if (resultCode != RESULT_OK)
		{// 若通讯录取消，选择的数据为空
			Intent i = new Intent();
			selectList = new ArrayList<MailBean>();
			i.putExtra("189DataList", (Serializable) selectList);
			setResult(RESULT_OK, i);
			finish();
			finish();
		}
	}
	
	/**
	 * @param 不展示189邮箱联系人时，保存用户数据并回调父页面
	 * @return void
	 * */
	private void processNoShow189Content(Intent data)
	{
		// Returns the current selectList under "189DataList" and closes; the data argument is not
		// read.
		Intent i = new Intent();
		i.putExtra("189DataList", (Serializable) selectList);
		setResult(RESULT_OK, i);
		finish();
	}
	
	public int getMaxNumber()
	{
		return maxNumber;
	}
	
	public List<MailBean> getSelectList()
	{
		// Returns the live list, so the adapter's size check sees the current selection.
		return selectList;
	}
	
	public void setSelectList(List<MailBean> selectList)
	{
		this.selectList = selectList;
	}
	
	public void addSelectList(MailBean model)
	{
		// No limit or duplicate check here; the adapter checks maxNumber before calling.
		selectList.add(model);
	}
	
	public void removeSelectList(MailBean model)
	{
		for (int i = 0; i < selectList.size(); i++)
		{
			// Mail is compared case-sensitively.
			if (model.getMail().equals(selectList.get(i).getMail()))
			{
				selectList.remove(i);
			}
		}
	}
	
}
