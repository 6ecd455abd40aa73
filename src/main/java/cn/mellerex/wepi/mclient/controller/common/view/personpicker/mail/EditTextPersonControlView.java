/*
 * Compound input row that keeps a list of MailBean recipients. The EditText shows the part of each
 * address before the "@", with "; " after each one. Typing ";" or "," or pressing Enter takes the
 * last typed segment and, if StringUtils.isEmail accepts it, appends it as a type 3 bean. The add
 * icon opens PersonContent189MailView for a result under the request code mark. Each list change
 * made through changUi rebuilds the text and notifies the PersonContentReturnValueListener. Text
 * callbacks are forwarded to an optional WepiTextWatcher, and focus changes swap the row
 * background and shorten the text when focus leaves.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.MailBean;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContent189MailView;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentView;
import cn.mellerex.wepi.mclient.controller.tianyi.mail189.Mail189NewActivity;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 增加显示字节数功能 
 */
public class EditTextPersonControlView extends LinearLayout implements TextWatcher,View.OnFocusChangeListener{
	String hint;
	private Context mContext;
	private EditText mEdiText;
	private ImageView mAddImage;
	
	private ImageView mleftImage;
	
	private WepiTextWatcher tw;

	/**
	 * Used both as the request code for the picker activity and as the value passed back through
	 * mListener in changUi.
	 */
	private int mark;
	private RelativeLayout layout;
	private PersonContentView.PersonContentReturnValueListener mListener;
	private Drawable  bgBackgrounddefault;
	private Drawable bgBackgroundfocus;
	private Drawable drawableFocus;
	private Drawable drawableDefault;
	private TextView totleByteTv;
	private TextView overByteTv;
	
	private TextView titleTv;
	private LinearLayout showByteLLyt;
	private boolean showByte = false;
	
	private boolean disableenter=false;
	private boolean isBackgroundNull=false;

	/**
	 * The chosen recipients. Every rendering method reads this list, and changUi clears and
	 * refills it in place.
	 */
	private List<MailBean> mailList = new ArrayList<MailBean>();
	
	
	public EditTextPersonControlView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public EditTextPersonControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		// initView must run first, because setEditTextAttrs writes to titleTv, which is only
		// looked up there.
		setEditTextAttrs(context,attrs);
	}
	
	@SuppressLint("NewApi")
	public EditTextPersonControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
		setEditTextAttrs(context,attrs);
	}
	
	/**
	 * Only the constructors with an AttributeSet reach here. With the one-argument constructor
	 * both background drawables stay null, so focus changes pass null to setBackgroundDrawable.
	 */
	private void setEditTextAttrs(Context context,AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.CommonEditTextPersonView);
		bgBackgrounddefault = context.getResources().getDrawable(R.drawable.edittext_default);
		bgBackgroundfocus = context.getResources().getDrawable(R.drawable.edittext_focused);
		
		hint = array.getString(R.styleable.CommonEditTextPersonView_personEditHint);
		if (hint != null) {
			titleTv.setText("" + hint);
			titleTv.setVisibility(View.VISIBLE);
		}else{
			titleTv.setText("" );
			titleTv.setVisibility(View.GONE);
		}
	 	array.recycle();
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later changes.
	 */
	public List<MailBean> getPersonMailModelList() {
		return mailList;
	}
	
	/**
	 * Keeps the caller's list object itself, which changUi later clears and refills.
	 */
	public void setPersonMailModelList(List<MailBean> list){
		this.mailList = list;
	}
	
	/**
	 * 方法描述: 修改UI显示 
	 */
	public void changUi(List<MailBean> models) {
		// models must not be mailList itself: clearing first would empty the source before addAll,
		// which is why callers pass a copy. The listener receives null as its value, together with
		// mark.
		mailList.clear();
		mailList.addAll(models);
		setShowView();
		if (mListener != null) {
			mListener.returnValueListener(null, mark);
		}
	}
	
	public void setShowView(){
		String value = "";// 显示的值
		for (int i = 0; i < mailList.size(); i++) {
			String mail = mailList.get(i).getMail();
				value = value + mail.substring(0,mail.indexOf("@")) + "; ";
		}

		// With an empty list the field is cleared, so removed recipients are not left in the
		// field.
		if (value.length() > 0) {
			mEdiText.setText(value);
			mEdiText.setSelection(value.length() - 1);
		} else {
			mEdiText.setText("");
		}
	}

	private void initView() {
		View view = View.inflate(getContext(), R.layout.contro_edittext_person_layout,null);
		layout = (RelativeLayout) view.findViewById(R.id.common_rlyt);
		showByteLLyt = (LinearLayout) view.findViewById(R.id.show_byte_number_llyt);
		mEdiText = (EditText) view.findViewById(R.id.common_edittext);
		mAddImage = (ImageView) view.findViewById(R.id.ic_delete);
		mleftImage = (ImageView) view.findViewById(R.id.left_icon);
		overByteTv = (TextView) view.findViewById(R.id.over_byte);
		totleByteTv = (TextView) view.findViewById(R.id.totle_byte);
		titleTv = (TextView) view.findViewById(R.id.title);
		
		mAddImage.setVisibility(View.VISIBLE);
		mEdiText.addTextChangedListener(this);
		mEdiText.setOnFocusChangeListener(this);
		mAddImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go189Mail();
			}
		});
		
		// A tap anywhere in the row makes the EditText focusable and focuses it, which leads to
		// onFocusChange.
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEdiText.setFocusable(true);
				mEdiText.setFocusableInTouchMode(true);
		        mEdiText.requestFocus();  
		        mEdiText.requestFocusFromTouch(); 
			}
		});
		
		
		mEdiText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions from soft keyboards may arrive without a key event
				if (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
					String[] email=mEdiText.getText().toString().trim().split(";");
					String  loadEmail=email[email.length-1].toString().trim();
					inputLoadView(loadEmail);
					return true;
				}
				return false;
			}
		});
		addView(view);
	}
	
	public void setReturnValueListener(PersonContentView.PersonContentReturnValueListener listener,int mark) {
		this.mListener = listener; 
		this.mark = mark;
	}
	
	/**
	 * mContext must be a Mail189NewActivity, since the result is requested through that cast. The
	 * current list goes along as selectPeronenList, with maxNumber 100 and isLocal false.
	 */
	public void go189Mail() {
		Intent i = new Intent(mContext, PersonContent189MailView.class);
		i.putExtra("maxNumber", 100);// 选择的收件人个数；备用字段
		i.putExtra("isLocal", false);// 是  否从本地选择；备用字段
		// 已经选择的联系人
		i.putExtra("selectPeronenList",(Serializable) mailList);	
		((Mail189NewActivity)mContext).startActivityForResult(i,mark);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(showByte){
			overByteTv.setText(""+mEdiText.getText().toString().length());
		}
		if (tw!=null) {
			tw.afterTextChanged(s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		if (tw!=null) {
			tw.beforeTextChanged(s, start, count, after);
		}
	}
	
	/**
	 * True when sels is blank, or equals some entry of sel once both are trimmed. For example, sel
	 * {" a ", "b"} gives true for "a" and false for "c".
	 */
	public boolean isBlankOrListed(String[] sel,String sels){
		boolean flag=false;
		if (!"".equals(sels.trim())) {
			for (int j = 0; j < sel.length; j++) {
				if (sel[j].trim().equals(sels.trim())) {
					flag=true;
					break;
				}
			}
		}else{
			flag=true;
		}
		return flag;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The last non-space character decides whether a separator was just typed. For empty
		// trimmed text chid stays empty, so nothing is detected.
		int len = s.toString().trim().length();
		
		String chid = s.toString().trim();
		
		if (len!=0) {
			 chid = s.toString().trim().substring(len - 1);
		}
		
		if (";".equals(chid) || ",".equals(chid)) {
			
			String[] email=mEdiText.getText().toString().trim().split(";");// 获取当前一行的值
			String  loadEmail=email[email.length-1].toString().trim(); 
			
			if (loadEmail.contains(",")) {
				loadEmail =loadEmail.substring(0, loadEmail.indexOf(","));
			}	
			
			// On success changUi has already replaced the text, so the printed value is the
			// rebuilt rendering.
			if (inputLoadView(loadEmail)) {
				System.out.println(mEdiText.getText().toString());
			}
			
		} 
		
		if(tw!=null){
			tw.onTextChanged(s, start, before, count);
		}
	}
	
	/**
	 * Returns the trimmed length of the rendered list; "alice; bob; " gives 11.
	 */
	public int getSelList(){
		String value = "";// 显示的值
		for (int i = 0; i < mailList.size(); i++) {
			String mail = mailList.get(i).getMail();
			value = value + mail.substring(0,mail.indexOf("@")) + "; ";
		}
		
		return value.toString().trim().length();
	}

	/**
	 * Appends to a copy of mailList, as changUi requires. An address already present is added
	 * again. Input that fails isEmail leaves the list unchanged and returns false.
	 */
	public boolean inputLoadView(String loadEmail) {
		boolean flag = false;
		List<MailBean> list=new ArrayList<MailBean>();
		
		list.addAll(mailList);
		
		if (StringUtils.isEmail(loadEmail)) {
			
			MailBean bean = new MailBean();
			bean.setMail(loadEmail);
			bean.setType(3);
				list.add(bean);
				changUi(list);
			flag = true;
		}
		return flag;
	}

	public String getText() {
		return mEdiText.getText().toString().trim();
	}
	
	public void setText(String value) {
		mEdiText.setText(value);
	}
	
	public void setHint(String hint) {
		mEdiText.setHint(hint);
	}

	public String getHint(String value) {
		return mEdiText.getHint().toString().trim();
	}

	public void setWepiTextWatcher(WepiTextWatcher tw) {
		this.tw = tw;
	}
	
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
				if (!isBackgroundNull) {
					
					layout.setBackgroundDrawable(bgBackgroundfocus);
				}
					
				if (drawableFocus != null) {
					mleftImage.setBackgroundDrawable(drawableFocus);
				}
			
				// A copy again, since changUi clears mailList before refilling it. Gaining focus
				// restores the full rendering over any shortened text and notifies the listener.
				List<MailBean> list=new ArrayList<MailBean>();
				list.addAll(mailList);
				
				changUi(list);
			
		} else {
			if (!isBackgroundNull) {
				layout.setBackgroundDrawable(bgBackgrounddefault);
			}
				
			if (drawableFocus != null) {
				mleftImage.setBackgroundDrawable(drawableDefault);
			}
			
			// On losing focus the rendering is cut to 15 characters plus "...", so "alice; bob;
			// carol; " (19 characters) becomes "alice; bob; car...". An empty list leaves the text
			// as it is.
			String value = "";// 显示的值
			for (int i = 0; i < mailList.size(); i++) {
				String mail = mailList.get(i).getMail();
				value = value + mail.substring(0,mail.indexOf("@")) + "; ";
			}

			if (value.length() > 0) {
				if (value.length() > 15) {
					value = value.substring(0, 15);
					value=value+"...";
				}
				mEdiText.setText(value);
			}
		}
	}
	
	public EditText getEditText() {
		return mEdiText;
	}
	

	/**
	 * 类描述: 字节数变化监听器
	 */
	public interface WepiTextWatcher {

		public void afterTextChanged(Editable s);

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after);

		public void onTextChanged(CharSequence s, int start, int before,
				int count);

	}

}
