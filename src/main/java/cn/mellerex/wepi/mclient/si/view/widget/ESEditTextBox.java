/*
 * Builds one form row from a ControlInfo, with a title label on the left and either a read-only
 * ESTextView or an editable ESEditText on the right. parseConfigAtts turns the control's
 * semicolon-separated config string into an ESEditTextConfig. init stores it in mConfig, and every
 * later getter and setter checks its readOnly flag to pick which child to read or write. Editable
 * single-row fields also get a clear button: onClick empties the field, and onTextChanged shows or
 * hides the button.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.manager.ESViewManager;
import cn.mellerex.wepi.mclient.si.manager.SelectorManager;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import java.util.regex.Pattern;

/**
 * 文本输入框
 */
public class ESEditTextBox extends LinearLayout implements ESBaseInterface, View.OnClickListener,TextWatcher {
	/**
	 * Title label; init never sets its text, so it is filled only through setTitle.
	 */
	private ESTextView esTvTitle;
	/**
	 * Read-only value view; created only when mConfig.readOnly is true, and null otherwise.
	 */
	private ESTextView esTvText;
	/**
	 * Clear button; created only for editable fields with showRow == 1 and handed to ESEditText,
	 * which receives null in every other case.
	 */
	private ImageView ivDelete;
	/**
	 * Editable value field; created only when mConfig.readOnly is false, and null otherwise.
	 */
	private ESEditText esEtValue;
	private ESEditTextConfig mConfig;
	
	/**
	 * The ControlInfo is kept as the view's tag before init builds the children.
	 */
	public ESEditTextBox(Context context,ControlInfo controlInfo) {
		super(context);
		setTag(controlInfo);
		init(context,controlInfo);
	}

	@Override
	public void init(Context context, ControlInfo controlInfo) {
		setOrientation(HORIZONTAL);
		
		// Base height of one line, scaled by ESViewManager.HEIGHT_SCALE; with a scale of 1.5 it is
		// 60 px, so two-line heights below come to 120 px.
		int oneLineHeight = Math.round(40 * ESViewManager.HEIGHT_SCALE);
		
		// 设置padding
		int padding_6 = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_6));
		setPadding(padding_6, padding_6, padding_6, padding_6);
		/**
		 * 解析配置项
		 */
		mConfig = parseConfigAtts(controlInfo.getConfig());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.78f);
		esTvTitle = new ESTextView(context);
		esTvTitle.setGravity(Gravity.CENTER_VERTICAL);
		esTvTitle.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.si_item_gray));
		esTvTitle.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));
		addView(esTvTitle, params);
		

		// 值
		LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.22f);
		// Only one of esTvText or esEtValue is ever built, and readOnly decides which; getValue,
		// setValue and setESValue branch on the same flag.
		if (mConfig.readOnly) {
			// 如果是只读控件
			esTvText = new ESTextView(context);
			if (mConfig.showRow > 1) {
				// 行数
				esTvText.setMinLines(mConfig.showRow);
				esTvText.setMaxLines(mConfig.showRow);
				// The height is two base lines whatever showRow is, so showRow 4 still gets
				// oneLineHeight * 2 px.
				esTvText.setHeight(oneLineHeight * 2);
				esTvText.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
			}
 			
			addView(esTvText, paramsValue);
		} else {
			/**
			 * 非只读
			 */
			if(mConfig.showRow == 1){
				ivDelete = new ImageView(context);
			}
			// Title and name are copied into the config here because ESEditText is built from the
			// config and the ControlInfo is not passed to it.
			mConfig.title = controlInfo.getTitle();
			mConfig.name = controlInfo.getName();
			esEtValue = new ESEditText(context,mConfig,ivDelete);
			esEtValue.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));
			if(mConfig.border){
				esEtValue.setBackgroundResource(R.drawable.text_input_selector);
			}else{
				esEtValue.setBackgroundResource(cn.mellerex.wepi.mclient.R.color.transparent);
			}
			esEtValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			esEtValue.setPadding(0, 0, 0, 0);
			esEtValue.setHint(mConfig.tips);
			esEtValue.setHintTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.deliver_list));
			// Only inputMethod 3 changes behaviour here: it accepts digits with a decimal point
			// and no sign. Only in that case is this box registered as text watcher, so
			// onTextChanged below runs only for such fields.
			if(mConfig.inputMethod != 1) {
				// 1:文本输入  2:数字输入   3:   4:手机号
				if(mConfig.inputMethod == 3) {
					// 数字输入(带小数点)
					esEtValue.setKeyListener(new DigitsKeyListener(false, true));
					esEtValue.addTextChangedListener(this);
				}
			}
			if(mConfig.showRow == 1){
				//1表示单行，显示有删除键
				setGravity(Gravity.CENTER_VERTICAL);
				RelativeLayout relativeLayout = new RelativeLayout(context);
				addView(relativeLayout,paramsValue);
				//删除按钮
				StateListDrawable delBg = SelectorManager.newSelector(context, R.drawable.icon_del, R.drawable.btn_searchclose_off, R.drawable.btn_searchclose_off, -1);
				// Id 1 is both what the LEFT_OF rule below refers to and the case onClick matches
				// to clear the field.
				ivDelete.setId(1);
				ivDelete.setImageDrawable(delBg);
				ivDelete.setAdjustViewBounds(true);
				ivDelete.setOnClickListener(this);
				// The button starts hidden; onTextChanged makes it visible once there is text.
				ivDelete.setVisibility(INVISIBLE);
				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
				params3.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				relativeLayout.addView(ivDelete, params3);
				
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The field is placed to the left of the clear button, so typed text does not run
				// under the icon.
				params2.addRule(RelativeLayout.LEFT_OF,ivDelete.getId());
				params2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				relativeLayout.addView(esEtValue, params2);
				
			}else{
				// A showRow of 0 (the default) or less skips the line limits but still gets the
				// top-aligned layout with a two-line minimum height.
				if(mConfig.showRow > 1){
					esEtValue.setMinLines(mConfig.showRow);
					esEtValue.setMaxLines(mConfig.showRow);
				}
				esEtValue.setGravity(Gravity.TOP);
				esEtValue.setMinHeight(oneLineHeight * 2);
				addView(esEtValue, paramsValue);
			}
			
		}

		// The row asks for its parent's full width and only the height its children need.
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params2);
	}

	@Override
	public void parseConfig(String strConfig) {
	}

	@Override
	public String getValue() {
		// Starts empty, so a missing child yields an empty string rather than null.
		String value = "";
		if (mConfig.readOnly) {
			if (esTvText != null) {
				value = esTvText.getText().toString();
			}
		} else {
			if (esEtValue != null) {
				value = esEtValue.getESText();
			}
		}
		
		// Every \n is removed, so "a\nb" comes back as "ab"; \r characters are left in place.
		if(!"".equals(value)){
			// 去掉所有换行
			Pattern p = Pattern.compile("\\n");
			value =  p.matcher(value).replaceAll("");
		}
		return value;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * 
	 * 设置表头
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (esTvTitle != null) {
			esTvTitle.setText(title);
		}
	}

	/**
	 * 
	 * 设置组件内容
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		if (mConfig.readOnly) {
			if (esTvText != null)
				esTvText.setText(value);
		} else {
			if (esEtValue != null)
				esEtValue.setText(value);
		}
	}

	/**
	 * 设置组件内容 带有英文标点符号
	 * 
	 * @param value
	 */
	public void setESValue(String value) {
		// Unlike setValue, an editable field is written through ESEditText.setESText rather than
		// setText; read-only fields are treated the same in both.
		if (mConfig.readOnly) {
			if (esTvText != null)
				esTvText.setText(value);
		} else {
			if (esEtValue != null)
				esEtValue.setESText(value);
		}
	}

	/**
	 * 解析配置项
	 * 
	 * @param strConfig
	 *            字符串配置项
	 * @return 属性配置对象
	 */
	private ESEditTextConfig parseConfigAtts(String strConfig) {
		// Starts from the ESEditTextConfig defaults, so any key missing from the string keeps its
		// default.
		ESEditTextConfig config = new ESEditTextConfig();
		/**
		 * 如果配置为空，则返回默认配置
		 */
		if (strConfig == null || "".equals(strConfig.trim())) {
			return config;
		}

		// Entries are split on ';' and each entry into name and value on ':'. For example,
		// "readOnly:true;showRow:3" yields readOnly true and showRow 3. A string of only
		// separators, such as ";;", splits to an empty array and returns the defaults.
		String[] atts = strConfig.split("\\;");
		if (atts.length == 0)
			return config;
		for (String s : atts) {
			String[] nameValue = s.split("\\:");
			// An entry with no colon or more than one, such as "tips:a:b", is skipped entirely; a
			// repeated key keeps its last value.
			if (nameValue.length != 2)
				continue;

			try {
				// 只读
				if ("readOnly".equals(nameValue[0].trim())) {
					// Keys are trimmed but values are not, so " true" reads as false; numbers are
					// trimmed, and a non-numeric number leaves the default in place.
					config.readOnly = ("true".equalsIgnoreCase(nameValue[1]));
				} else if ("maxSize".equals(nameValue[0].trim())) {
					// 最大长度
					config.maxSize = Integer.valueOf(nameValue[1].trim());
				} else if ("minSize".equals(nameValue[0].trim())) {
					// 最小长度
					config.minSize = Integer.valueOf(nameValue[1].trim());
				} else if ("showRow".equals(nameValue[0].trim())) {
					// 显示行数
					config.showRow = Integer.valueOf(nameValue[1].trim());
				} else if ("inputMethod".equals(nameValue[0].trim())) {
					// 输入法类型
					config.inputMethod = Integer.valueOf(nameValue[1].trim());
				} else if ("tips".equals(nameValue[0].trim())) {
					// 提示文字
					config.tips = nameValue[1];
				} else if ("border".equals(nameValue[0].trim())) {
					// 边框
					config.border = ("true".equalsIgnoreCase(nameValue[1]));
				}else if ("maxValue".equals(nameValue[0].trim())) {
					// 最大值
					config.maxValue = nameValue[1];
				}else if ("minValue".equals(nameValue[0].trim())) {
					// 最小值
					config.minValue = nameValue[1];
				}else if ("scale".equals(nameValue[0].trim())) {
					// 小数后位数
					config.scale = Integer.valueOf(nameValue[1].trim());
				}
				else if ("historicalValue".equals(nameValue[0].trim())) {
					// 历史值
					config.historicalValue = ("1".equalsIgnoreCase(nameValue[1]));
				}
			} catch (NumberFormatException e) {
				// 数值无效时保留默认值
			}
		}
		return config;
	}

	@Override
	public void onClick(View v) {
		// Only the clear button (id 1) is handled; clicking it empties the field and sets the hint
		// again when tips is not empty.
		int id = v.getId();
		switch (id) {
		case 1:
			esEtValue.setText("");
			if (!"".equals(mConfig.tips)) {
				esEtValue.setHint(mConfig.tips);
			}
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 多行输入框没有删除按钮
		if (ivDelete == null) {
			return;
		}
		// Visibility follows the text length: any character shows the button, and an empty field
		// hides it.
		if (s.length() > 0) {
			ivDelete.setVisibility(VISIBLE);
		} else {
			ivDelete.setVisibility(INVISIBLE);
		}
	}
}
