/*
 * A compound view for picking people, built in one of two layouts chosen once by the type
 * attribute: a horizontally scrolling row of name chips backed by UserModel entries, or a
 * multi-line text field whose typed addresses are drawn as image chips backed by MailBean entries.
 * The XML constructors read attributes, inflate the layout for that type, seed defaults and wire
 * listeners, in that order, because initUI reads the type and drawables set by initAttrs, and
 * initListener needs the views. Selections arrive either from a picker screen started on the host
 * activity with a request code or from text typed into the field. Each path rebuilds the backing
 * lists and the UI, then reports to the registered return-value listener with the caller's mark.
 * The context is cast to BaseActivity, so the view must be hosted by one.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自定义选择人控件类<br>
 * 选择人类型，多选，单选等功能<br>
 * 实现水平滚动布局，超出屏幕部分可滚动
 * 
 */
@SuppressLint({ "NewApi", "Recycle" })
public class PersonContentView extends LinearLayout implements View.OnClickListener,
		TextWatcher, View.OnFocusChangeListener {

	// byRlyt exists only in the mail layout and person_common_rlyt only in the base layout; the
	// other stays null.
	private RelativeLayout byRlyt, person_common_rlyt;
	private ImageView leftIcon, rightIcon;
	private HorizontalScrollView selectBgHsv;// 滚动布局
	private LinearLayout selectLlyt;
	private TextView hintTv;
	// Inflated only for the mail type, so methods that touch it directly, such as getText, need
	// that type.
	private MultiAutoCompleteTextView mcTv;
	private Context mContext;
	private Drawable drawableLeftIcon, drawableRightIcon, drawableBackground;// 如果是bitmap，设置为Drawable类型
	private int hintColor, phoneNameColor;// 提示字体颜色
	private float hintSize;// 提示字体大小
	private boolean isPhoneNameGray;

	// Any other value of the type attribute, including a missing one, falls back to the base type
	// in initAttrs.
	private final String PCV_TYPE_BASE = "base";// 基础版（员工联系人），可设置，单选，多选，右边是否需要联系人图标
	private final String PCV_TYPE_MAIL = "189mail";// 189邮箱，只有多选

	private boolean show189Contacts;// 是否显示189邮箱中的本地联系人，或是WEPI联系人
	private Animation alphaAnimation, bigAlphaAnimation;// 透明动画

	private PersonContentReturnValueListener mListener;// 返回值监听
	private WepiOnFocusChangeListener mFcListener;// 覆盖的焦点监听
	// Shared by the activity-result registration in initListener and the launch in goContact, so
	// the returned list reaches this instance only because both use the same value.
	private int contactMarkReq;// 员工联系人布局的请求码，启动联系人界面需要
	// Stays 0 until setReturnValueListener runs, yet it is already used as the request code in
	// go189Mail and as the tag passed to both listeners.
	private int mark; // 189邮箱布局的请求码，返回值判断用
	private List<UserModel> empPersonenList = new ArrayList<UserModel>();// 员工联系人界面返回list
	private List<MailBean> mailList = new ArrayList<MailBean>();// 189邮箱界面返回list
	// Rebuilt in place by setReturnContactValue, and getPersonValueList hands out this same list
	// object, so a list a caller keeps changes with later selections.
	private ArrayList<String> personValueList = new ArrayList<String>();// 最后返回String值，只针对员工联系人，存放userId
	private List<UserModel> personModelList = new ArrayList<UserModel>();// 最后返回UserModel值，只针对员工联系人
	private String moduleName; // 被引用对象的名字

	// 控件属性
	private int maxNumber = 100;// 最大可选择数量，默认100
	private boolean ifDefaultHimself = true;// 是否有默认自己，默认true
	private boolean ifSelectHimself = true;// 是否可以选择自己，默认为true
	private boolean ifRadio = false;// 是否是单选，员工联系人界面是单选界面，默认false
	private boolean ifLocal = false;// 是否有本地联系人选项，默认false

	private String selectingPermissions;// 业务需要传入，选择权限
	private String notSelectHimselfHint = "不能选自己", notSelectHint = "请选择人员...";// 不能选择自己的提示，多选时，没有选择时的hint
	private String type;// 控件类型

	// The code-only constructor skips initAttrs and initData, so the field defaults apply, no
	// default self is added and no hint is set.
	public PersonContentView(Context context) {
		super(context);
		mContext = context;
		type = PCV_TYPE_BASE;
		initUI();
		initListener();
	}

	// initUI must follow initAttrs, since the layout choice and icon drawables come from the
	// attributes.
	public PersonContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initAttrs(attrs);// 获取xml属性
		initUI();// 初始化View
		initData();
		initListener();
	}

	public PersonContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initAttrs(attrs);
		initUI();
		initData();
		initListener();
	}

	/**
	 * 获取属性值，在控件没有画完时调用，可设置控件固定属性
	 * 
	 * @param attrs
	 */
	private void initAttrs(AttributeSet attrs) {
		TypedArray tArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.CommonPersonView);

		maxNumber = tArray.getInt(R.styleable.CommonPersonView_personMaxNumber, maxNumber);// 最大可选择数量
		ifLocal = tArray.getBoolean(R.styleable.CommonPersonView_personIfLocal, ifLocal);// 是否有选择本地联系人，默认false
		ifRadio = tArray.getBoolean(R.styleable.CommonPersonView_personIfRadio, ifRadio);
		ifDefaultHimself = tArray.getBoolean(R.styleable.CommonPersonView_personIfDefaultHimself, ifDefaultHimself);// 是否要默认自己
		ifSelectHimself = tArray.getBoolean(R.styleable.CommonPersonView_personIfSelectHimself, ifSelectHimself);// 是否可以选择自己
		// A missing or empty string attribute becomes "", so when built from XML the field
		// defaults declared above are replaced.
		notSelectHimselfHint = tArray.getString(R.styleable.CommonPersonView_personNotSelectHimselfHint);
		notSelectHint = tArray.getString(R.styleable.CommonPersonView_personNotSelectHint);
		notSelectHimselfHint = StringUtils.isEmpty(notSelectHimselfHint) ? ""
				: notSelectHimselfHint;
		String sp = tArray.getString(R.styleable.CommonPersonView_personSelectingPermissions);
		// Keeps the field's current value, which is null at this point, when the attribute is
		// absent or empty.
		sp = StringUtils.isEmpty(sp) ? selectingPermissions : sp;
		selectingPermissions = sp;
		moduleName = tArray.getString(R.styleable.CommonPersonView_personModuleName);
		notSelectHint = StringUtils.isEmpty(notSelectHint) ? ""
				: notSelectHint;
		type = tArray.getString(R.styleable.CommonPersonView_personType);
		// For example, "189mail" is kept, while "abc" or null both become "base".
		type = (type == null || type.equals("")) ? PCV_TYPE_BASE : (type
				.equals(PCV_TYPE_BASE) || type.equals(PCV_TYPE_MAIL) ? type
				: PCV_TYPE_BASE);
		// The default of true is written here rather than taken from the field.
		show189Contacts = tArray.getBoolean(R.styleable.CommonPersonView_personShow189Contacts, true);// 默认显示本地联系人
		drawableLeftIcon = tArray.getDrawable(R.styleable.CommonPersonView_personDrawableLeftIcon);
		drawableRightIcon = tArray.getDrawable(R.styleable.CommonPersonView_personDrawableRightIcon);
		// getDimension returns pixels. That is why ifShowHint applies hintSize with
		// COMPLEX_UNIT_PX.
		hintColor = tArray.getColor(R.styleable.CommonPersonView_personHintColor, getResources().getColor(
				cn.mellerex.wepi.mclient.R.color.second_gray));
		hintSize = tArray.getDimension(R.styleable.CommonPersonView_personHintSize, getResources().getDimension(
				R.dimen.sp_size_1));
		drawableBackground = tArray.getDrawable(R.styleable.CommonPersonView_personDrawableBackground);
		isPhoneNameGray = tArray.getBoolean(R.styleable.CommonPersonView_personIsPhoneNameGray, false);
		phoneNameColor = tArray.getColor(R.styleable.CommonPersonView_personPhoneNameColor, getResources().getColor(
				cn.mellerex.wepi.mclient.R.color.pure_white));
	}

	/**
	 * 初始化UI设定
	 */
	private void initUI() {
		View view = null;
		// Only the base branch assigns the chip row, hint and icon views; the mail branch assigns
		// only rightIcon and the text field.
		if (PCV_TYPE_BASE.equals(type)) {
			view = View.inflate(mContext, R.layout.contro_person_layout, null);
			person_common_rlyt = (RelativeLayout) view
					.findViewById(R.id.person_common_rlyt);
			leftIcon = (ImageView) view.findViewById(R.id.person_left_icon);
			rightIcon = (ImageView) view.findViewById(R.id.person_right_icon);
			selectLlyt = (LinearLayout) view
					.findViewById(R.id.person_common_llayt);
			selectBgHsv = (HorizontalScrollView) view
					.findViewById(R.id.person_common_hsv);
			hintTv = (TextView) view.findViewById(R.id.person_hint);

			// A value from 0 to 999, drawn once per instance so that several pickers on one screen
			// can tell their results apart.
			contactMarkReq = new Random().nextInt(1000);
			setAnimation();// 设置动画

			// Supplying a left icon shows it and hides the right icon.
			if (drawableLeftIcon != null) {
				leftIcon.setBackgroundDrawable(drawableLeftIcon);
				leftIcon.setVisibility(View.VISIBLE);
				rightIcon.setVisibility(View.GONE);
			}

			if (drawableRightIcon != null) {
				rightIcon.setBackgroundDrawable(drawableRightIcon);
			}

			if (drawableBackground != null) {
				person_common_rlyt.setBackgroundDrawable(drawableBackground);
			}

		} else if (PCV_TYPE_MAIL.equals(type)) {
			view = View.inflate(mContext, R.layout.contro_person_multiline_layout, null);
			rightIcon = (ImageView) view.findViewById(R.id.person_right_icon);
			mcTv = (MultiAutoCompleteTextView) view
					.findViewById(R.id.person189_multi_txt);
			byRlyt = (RelativeLayout) view
					.findViewById(R.id.person189_common_rlyt);
		}

		// The inflated layout becomes the only child of this LinearLayout.
		this.addView(view);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// initData runs after initUI because it may render the default chip into the views.
		if (ifRadio) {
			maxNumber = 1;
		}

		// Forbidding self-selection also cancels the default-self option.
		if (!ifSelectHimself) {
			ifDefaultHimself = false;
		} else {
			// Builds the current user from stored login preferences and shows it as the first chip
			// without delete icons; for the mail type nothing is preselected.
			if (ifDefaultHimself && PCV_TYPE_BASE.equals(type)) {// 初始化时，需要默认自己
				BaseSharedPreferences bspf = BaseSharedPreferences
						.getInstance(mContext);
				String userName = bspf
						.getString("LOG_USER_REALNAME", "");
				String userId = bspf.getString(SPConfig.LOG_USER_ID, "");
				String phone = bspf.getString("USER_NAME_KEY", "");

				UserModel employee = new UserModel();
				employee.setRealname(userName);
				employee.setUserId(userId);
				employee.setAccount(phone);

				empPersonenList.add(employee);
				showSelectPersonenUi(false);// 由于默认自己为第一个，所以必须是false

			} else if (ifDefaultHimself && PCV_TYPE_MAIL.equals(type)) {

			}
		}
		// Runs for every type; for the mail type it only sets the text field hint.
		ifShowHint();// 是否显示提示文字
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// rightIcon exists in both layouts, while leftIcon exists only in the base layout, hence
		// the null check.
		rightIcon.setOnClickListener(this);
		if (leftIcon != null) {
			leftIcon.setOnClickListener(this);
		}

		// The picker's result replaces the whole selection rather than adding to it.
		if (type.equals(PCV_TYPE_BASE)) {// 员工联系人布局
			((BaseActivity) mContext).setContactSelectListener(contactMarkReq,
					new BaseActivity.OnContactSelectListener() {

						@Override
						public void onSelectedBack(List<UserModel> models) {
							empPersonenList.clear();
							empPersonenList.addAll(models);
							// Rebuilding first refreshes personValueList through
							// setReturnContactValue, so the listener then reads the new user ids.
							showSelectPersonenUi(false);

							if (mListener != null)
								mListener.returnValueListener(
										getPersonValueList(), mark);
						}
					});

		} else if (type.equals(PCV_TYPE_MAIL)) {// 189邮箱布局
			mcTv.addTextChangedListener(this);
			mcTv.setOnFocusChangeListener(this);
			// Consumes only the Enter key, committing the typed addresses as chips; other editor
			// actions fall through to default handling.
			mcTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean ifDown = false;
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						setChips(true);
						ifDown = true;
					}
					return ifDown;
				}
			});
		}

	}

	/**
	 * 根据相应界面，判断是否显示提示文字
	 */
	private void ifShowHint() {
		// In the base layout the hint and the chip row are mutually exclusive: the hint is shown
		// only while nothing is selected.
		if (type.equals(PCV_TYPE_BASE)) {
			if (empPersonenList == null || empPersonenList.size() == 0) {
				hintTv.setText(notSelectHint);
				hintTv.setVisibility(View.VISIBLE);
				selectBgHsv.setVisibility(View.GONE);

				hintTv.setTextColor(hintColor);

				// hintSize is applied only when it is positive, and is passed as pixels to match
				// the getDimension reading.
				if (hintSize > 0.1)
					hintTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
			} else {
				hintTv.setVisibility(View.GONE);
				selectBgHsv.setVisibility(View.VISIBLE);

				// 员工联系人界面时，设置滚动布局每次从最左边开始显示
				selectBgHsv.post(new Runnable() {
					@Override
					public void run() {
						selectBgHsv.fullScroll(View.FOCUS_LEFT);
					}
				});
			}
		} else if (type.equals(PCV_TYPE_MAIL)) {
			mcTv.setHint(notSelectHint);
		}
	}

	// 显示选择人
	private void showSelectPersonenUi(boolean showDelIcon) {
		if (PCV_TYPE_BASE.equals(type)) {
			showSelecttionPersonen(showDelIcon);
		} else if (PCV_TYPE_MAIL.equals(type)) {
			showSelectMultiLinePersonen();
		}
	}

	// 显示员工选择人,showDelIcon:是否显示删除按钮
	private void showSelecttionPersonen(final boolean showDelIcon) {
		// Removing index 0 once per original child empties the row, since the indices shift down
		// after each removal.
		int childeViewNumber = selectLlyt.getChildCount();
		for (int i = 0; i < childeViewNumber; i++) {
			selectLlyt.removeViewAt(0);
		}
		for (int i = 0; i < empPersonenList.size(); i++) {
			// Captured per chip so the delete handler removes the matching entry; the whole row is
			// rebuilt after each removal, so positions stay aligned with the list.
			final int position = i;
			View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contro_person_adapter, null);
			final ViewHolder mHolder = new ViewHolder();

			mHolder.itemNameTv = (TextView) convertView
					.findViewById(R.id.person_item_et);
			mHolder.itemBgLlyt = (LinearLayout) convertView
					.findViewById(R.id.person_item_llyt);
			mHolder.itemDelIv = (ImageView) convertView
					.findViewById(R.id.person_item_delete_iv);
			mHolder.itemDelLlyt = (LinearLayout) convertView
					.findViewById(R.id.person_item_delete_llyt);

			UserModel model = empPersonenList.get(i);
			// Without a real name only the last character of the account is shown, for example
			// "abc" shows "c".
			if (StringUtils.isEmpty(model.getRealname())) {
				mHolder.itemNameTv.setText(model.getAccount().substring(
						model.getAccount().length() - 1,
						model.getAccount().length()));
			} else {
				mHolder.itemNameTv.setText(model.getRealname());
			}
			mHolder.itemNameTv.setTextColor(phoneNameColor);

			// Chips are either uniformly gray or colored per account by PersonContentUtile.
			if (isPhoneNameGray) {
				mHolder.itemBgLlyt.setBackgroundResource(R.drawable.bg_radius_gray);
			} else {
				PersonContentUtile.setUserColor(model.getAccount(), mHolder.itemBgLlyt);
			}

			// Delete icons fade in over 200 ms and stay visible because the animation fills after.
			if (showDelIcon) {
				mHolder.itemDelIv.setVisibility(View.VISIBLE);
				mHolder.itemDelIv.startAnimation(alphaAnimation);
			} else {
				mHolder.itemDelIv.setVisibility(View.GONE);
			}

			// Tapping a name rebuilds the row with the opposite flag, toggling delete mode for all
			// chips at once.
			mHolder.itemNameTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSelectPersonenUi(!showDelIcon);
				}
			});
			mHolder.itemDelLlyt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// After removal the row is rebuilt in the same mode, which also refreshes
					// personValueList before the listener reads it.
					empPersonenList.remove(position);
					showSelectPersonenUi(showDelIcon);

					if (mListener != null)
						mListener
								.returnValueListener(getPersonValueList(), mark);
				}
			});
			selectLlyt.addView(convertView);
		}
		// The hint is re-evaluated before the return lists are rebuilt, so deleting the last chip
		// brings the hint back.
		ifShowHint();

		setReturnContactValue();
	}

	/* 显示多行选择人 */
	private void showSelectMultiLinePersonen() {
		setSeleChips(true);
		ifShowHint();
	}

	/**
	 * 多行文本根据已选数据设值
	 */
	private void setSeleChips(boolean isReturnListener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(seleMailStr().replaceAll(";", " "));
        int x = 0;
        for(int i=0;i<mailList.size();i++){
        	MailBean bean = mailList.get(i);
        	
        	String nickName = bean.getNickName();
        	// Name order: the bean's own nickname, then a contact lookup by address, then the part
        	// of the address before the separator.
        	if(StringUtils.isEmpty(nickName)){
                
            	// 如果没传昵称，先从本地联系人和当前企业找昵称
            	MailBean contact = PersonContentUtile.mailNameByMailorWepiContact(bean.getMail());
            	if (contact != null  && !StringUtils.isEmpty(contact.getNickName().toString())) {
					nickName = contact.getNickName();
				}else {
					nickName = PersonContentUtile.getMailPrefix(bean.getMail());
				}
        	}
        	
        	
        	setFormattingBlock(nickName, bean.getMail() , ssb, x);
        	x = x + bean.getMail().length() + 1;
        }
        mcTv.setText(ssb);
        // Keeps the caret after the last chip so typing continues at the end.
        mcTv.setSelection(mcTv.getText().length());
        // The list passed is the employee userId list; mail selections are read through
        // getPersonMailModelList.
        if (mListener != null && isReturnListener)
			mListener.returnValueListener(getPersonValueList(), mark);
	}

	/**
	 * 获取焦点,多行文本专用
	 */
	private void getFocus() {
		// Makes the field focusable and focused, so the focus listener switches it to the expanded
		// multi-line style before the picker opens.
		mcTv.setFocusable(true);
		mcTv.setFocusableInTouchMode(true);
		mcTv.requestFocus();
		mcTv.requestFocusFromTouch();
	}

	private String seleMailStr() {
		String selMail = "";
		for (int i = 0; i < mailList.size(); i++) {
			selMail += mailList.get(i).getMail() + ";";
		}
		return selMail;
	}

	/**
	 * 设置返回值，员工联系界面的返回类型是UserModel，
	 * 这里取出userId保存，189邮箱的自动就是帐号，所以不作处理
	 */
	private void setReturnContactValue() {
		// Rebuilds both parallel lists from empPersonenList in the same order, so index i in each
		// refers to the same person.
		personValueList.clear();
		personModelList.clear();
		if (empPersonenList != null && empPersonenList.size() != 0) {
			for (int i = 0; i < empPersonenList.size(); i++) {
				personValueList.add(empPersonenList.get(i).getUserId());
				personModelList.add(empPersonenList.get(i));
			}
		}
	}

	/**
	 * 设置动画
	 */
	private void setAnimation() {
		// Both animations fade from invisible to fully visible; the short one is used for delete
		// icons.
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);

		bigAlphaAnimation = new AlphaAnimation(0, 1);
		bigAlphaAnimation.setDuration(1000);
		bigAlphaAnimation.setFillAfter(true);
	}

	/**
	 * 点击事件，添加人员直接跳到联系人、189邮箱界面
	 */
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before either picker opens.
		hideSoftkeyboard();
		switch (v.getId()) {
		case R.id.person_left_icon:
		case R.id.person_right_icon:
			if (type.equals(PCV_TYPE_BASE)) {
				goContact();
			} else if (type.equals(PCV_TYPE_MAIL)) {
				// Focus is requested first so the field is in its focused, multi-line state when
				// the picker returns.
				getFocus();
				go189Mail();
			}
			break;
		}
	}

	/**
	 * 跳转至189邮箱选择界面
	 */
	private void go189Mail() {
		// The current selection and limits are passed to the mail picker, which is started with
		// mark as its request code.
		Intent i = new Intent(mContext, PersonContent189MailView.class);
		i.putExtra("maxNumber", maxNumber);
		i.putExtra("isLocal", ifLocal);
		i.putExtra("show189Contacts", show189Contacts);
		i.putExtra("selectPeronenList", (Serializable) mailList);
		i.putExtra("ifDefaultHimself", ifDefaultHimself);// 是否默认自己
		((BaseActivity) mContext).startActivityForResult(i, mark);
	}

	/**
	 * 跳转到联系人选择界面
	 */
	public void goContact() {
		// Started with contactMarkReq so the result reaches the listener registered in
		// initListener.
		Intent mIntent = PersonContentUtile.getContactIntent(mContext, maxNumber, ifLocal,
				empPersonenList, moduleName);
		((BaseActivity) mContext).startActivityForResult(mIntent,
				contactMarkReq);
	}

	// Clears every list; in the mail layout the rebuild also reports the now-empty selection to
	// the listener.
	public void resetData() {
		empPersonenList.clear();
		personValueList.clear();
		personModelList.clear();
		mailList.clear();
		showSelectPersonenUi(true);
	}

	/**
	 * 是否是空人数据
	 */
	public boolean isEmptyPersonList() {
		// Counts only employee selections; mail selections are not included.
		return empPersonenList.size() == 0;
	}

	/* ---------------------------------189邮箱特有布局--------------------------------- */
	public class ViewHolder {
		private TextView itemNameTv;
		private LinearLayout itemBgLlyt, itemDelLlyt;
		private ImageView itemDelIv;
	}

	// Renders a chip view offscreen to a bitmap and places it as an ImageSpan over the address
	// text, from x to x plus the address length.
	private void setFormattingBlock(String nickName, String mail,
			SpannableStringBuilder ssb, int x) {
		TextView mTv = (TextView) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_personpicker189, null);
		mTv.setText(nickName);
		PersonContentUtile.setFlags(mTv, PersonContentUtile.getMailPrefix(mail));
		
		// An UNSPECIFIED spec lets the chip take its natural size, which then sets the bitmap
		// size.
		int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mTv.measure(spec, spec);
        mTv.layout(0, 0, mTv.getMeasuredWidth(), mTv.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(mTv.getMeasuredWidth(),
                mTv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.translate(-mTv.getScaleX(), -mTv.getScrollY());
        mTv.draw(canvas);
        mTv.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = mTv.getDrawingCache();
        // Copied before destroyDrawingCache releases the cache, so the span keeps its own bitmap.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        mTv.destroyDrawingCache();
		Drawable resultDrawable = new BitmapDrawable(viewBmp);
		resultDrawable.setBounds(2, 0,
				resultDrawable.getIntrinsicWidth(),
				resultDrawable.getIntrinsicHeight());

		// The underlying text remains the address; only its display is replaced, which is why
		// setChips can reparse the text.
		ssb.setSpan(new ImageSpan(resultDrawable), x, mail.length() + x,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void setChips(boolean isReturnListener) {
		String text = mcTv.getText().toString();
		mailList.clear();
		String[] chips = text.trim().replaceAll(",", " ").replaceAll(";", " ").split(" ");
		for (int i = 0; i < chips.length; i++) {
			String selMail = chips[i];
			if (StringUtils.isEmail(selMail)) {
				MailBean bean = PersonContentUtile.mailNameByMailorWepiContact(selMail);
				// Addresses without a matching contact get a bean named after the part of the
				// address before the separator.
				if (bean == null)
					bean = new MailBean(PersonContentUtile.getMailPrefix(selMail), selMail, false, 2);
				mailList.add(bean);
			}
		}

		setSeleChips(isReturnListener);
	}

	// Gaining focus expands the field to multiple lines; losing it reparses the text without
	// notifying the listener and collapses it to one ellipsized line.
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			byRlyt.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.edittext_focused));
			mcTv.setSingleLine(false);
		} else {
			byRlyt.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.edittext_default));
			setChips(false);
			mcTv.setSingleLine(true);
			mcTv.setEllipsize(TextUtils.TruncateAt.END);
		}
		mcTv.setSelection(mcTv.getText().toString().length());
		if (mFcListener != null) {
			// The caller's mark is forwarded so a shared listener can tell which picker changed
			// focus.
			mFcListener.onFocusChange(v, hasFocus, mark);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * 189邮箱多行文本编辑框不能超过最大的可选择数量
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// When the selection is already full and the text splits into more than maxNumber
		// space-separated tokens, the last two characters are cut and the text reparsed; with
		// maxNumber 2, adding a third token triggers this.
		if (mailList.size() >= maxNumber
				&& s.toString().split(" ").length > maxNumber) {
			String text = mcTv.getText().toString();
			mcTv.setText(text.substring(0, text.length() - 2));
			setChips(true);
			WepiToastUtil.showShort(mContext, "可选最大数量为：" + maxNumber);
		} else {
			// A typed comma or semicolon commits the chips, while a deletion of more than one
			// character at once, such as removing a chip span, resyncs the list through delSyn.
			if (count >= 1) {
				if (s.charAt(start) == ',' || s.charAt(start) == ';') {
					setChips(true);
				}
			} else if (count == 0 && before > 1) {
				delSyn();
			}
		}
	}

	// Parses like setChips but leaves the text untouched, so it does not set off another text
	// change, and then reports to the listener.
	private void delSyn() {
		String text = mcTv.getText().toString();
		mailList.clear();
		String[] chips = text.trim().replaceAll(",", " ").replaceAll(";", " ").split(" ");
		for (int i = 0; i < chips.length; i++) {
			String selMail = chips[i];
			if (StringUtils.isEmail(selMail)) {
				MailBean bean = PersonContentUtile.mailNameByMailorWepiContact(selMail);
				if (bean == null)
					bean = new MailBean(PersonContentUtile.getMailPrefix(selMail), selMail, false, 2);
				mailList.add(bean);
			}
		}

		if (mListener != null) {
			mListener.returnValueListener(getPersonValueList(), mark);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/* ---------------------------------189邮箱特有布局 END--------------------------------- */

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftkeyboard() {
		// Needs the context to be an Activity; nothing happens when no view has focus.
		View view = ((Activity) mContext).getCurrentFocus();
		if (null != view) {
			InputMethodManager imm = (InputMethodManager) ((BaseActivity) mContext)
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 外部监听器类，用以返回特定数据，类型为String或UserModel，在调用前确定
	 * 
	 * @Title: setReturnValueListener
	 * @prama: @param listener
	 * @return: void
	 */
	public void setReturnValueListener(PersonContentReturnValueListener listener,
			int mark) {
		// mark doubles as the request code for the mail picker and as the tag passed back to both
		// listeners.
		this.mListener = listener;
		this.mark = mark;
	}

	// 使用时必须调用setReturnValueListener方法后再调用这个
	public void setWepiOnFocusChangeListener(
			WepiOnFocusChangeListener fcListener) {
		this.mFcListener = fcListener;
	}

	public interface PersonContentReturnValueListener {
		public void returnValueListener(List<String> returnValueList,
				int reqCode);
	}

	/**
	 * 焦点变化监听，同时返回RequestCode
	 */
	@SuppressWarnings("unused")
	public interface WepiOnFocusChangeListener {
		public void onFocusChange(final View v, final boolean hasFocus,
				int reqCode);
	}

	/**
	 * 获取最后选择好的userId(员工联系人),返回一个ArrayList<String>
	 * 
	 * @Title: getPersonValueList
	 */
	public List<String> getPersonValueList() {

		// Reflects only employee selections, as rebuilt by setReturnContactValue.
		return personValueList;
	}

	/**
	 * 获取UserModel(员工联系人),返回一个List<UserModel>
	 */
	public List<UserModel> getPersonUserModelList() {

		return personModelList;
	}

	/**
	 * 获取邮箱(189邮箱),返回一个List<MailBean>
	 */
	public List<MailBean> getPersonMailModelList() {

		return mailList;
	}

	/**
	 * 只对多行布局有作用
	 */
	public String getText() {
		// Returns the field text trimmed, including any partly typed address.
		return mcTv.getText().toString().trim();
	}

	/**
	 * 获取多选布局编辑框
	 */
	public MultiAutoCompleteTextView getMultiAutoCompleteTextView() {
		return mcTv;
	}

	/**
	 * 设置需要显示的189联系人
	 * 
	 * @param dSHumanList
	 */
	public void setDSHuman189Mail(List<MailBean> dSHumanList) {
		// Ignored for the base type; in the mail type the listener is called with null instead of
		// a list.
		if (type.equals(PCV_TYPE_MAIL)) {
			mailList.clear();
			mailList.addAll(dSHumanList);
			showSelectPersonenUi(true);
			if (mListener != null)
				mListener.returnValueListener(null, mark);
		}
	}

	/**
	 * 设置需要显示的JTX联系人
	 * 
	 * @param dSHumanList
	 */
	public void setDSHumanBase(List<UserModel> dSHumanList) {
		// Replaces the employee selection and rebuilds the chip row without delete icons, without
		// calling the listener.
		empPersonenList.clear();
		empPersonenList.addAll(dSHumanList);
		showSelectPersonenUi(false);

	}

}
