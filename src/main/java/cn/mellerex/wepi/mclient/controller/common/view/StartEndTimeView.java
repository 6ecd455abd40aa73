/*
 * A compound view that shows a start and end date-time pair in either an editable write layout or
 * a display-only read layout, chosen once from XML attributes. Construction reads the attributes,
 * inflates the layout and binds only the chosen mode's widgets. It sets the start to a default
 * date and the end to the start plus spacingHour hours. In write mode, tapping either block hides
 * the keyboard and opens an IndexControlView picker, whose result is checked against the current
 * time and the start before the fields and labels are updated. Callers can reset or override the
 * dates and read them back as millisecond values.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.time.IndexControlView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * 自定义开始与结束时间控件
 * 用法：
 * <cn.mellerex.wepi.mclient.controller.common.view.StartEndTimeView
 * xmlns:app="http://schemas.android.com/apk/res/cn.mellerex.wepi"
 * app:defaultDate="2015-05-07 08:00" 	设定时间，目前时间请为空
 * app:endTimeSpacing="2"				结束时间与开始时间相隔的小时数，默认为两个小时
 * app:ifRounding="false" 				默认关
 * app:status="write" 					写或者读，默认为写
 * />
 * 注：  methods:
 * 			setDefaultDate(Date defaDate):重新设置默认开始时间为defaDate，其他的属性都为默认值
 * 			setEndDate(Date endDate):设置时间（开始时间为默认开始时间--结束时间为自定义）
 * 			setStartEndDate(Date startDate,Date endDate):设置开始时间与结束时间为自定义时间
 * 			setLeftIcon(int 图标Id):如果是读的话，可以设置左侧的icon展示
 * 			getStartEndTimeVlue():获取开始时间，与结束时间的long值
 * 			记得setVisibility,getVisibility
 */
@SuppressLint({"NewApi","Recycle"})
public class StartEndTimeView extends LinearLayout implements View.OnClickListener,View.OnTouchListener
{
	// The write-mode container. onTouch swaps its background for presses on both the start and end
	// blocks.
	private LinearLayout writeStartEntTimeLlyt;
	private RelativeLayout readStartEntTimeLlyt;

	private TextView writeStartWeek;
	private TextView writeStartTime;
	private TextView writeStartYear;

	private TextView writeEndWeek;
	private TextView writeEndTime;
	private TextView writeEndYear;

	private RelativeLayout writeStartDateRlyt;
	private RelativeLayout writeEndDateRlyt;

	// Bound only in read mode; it stays null in write mode.
	private ImageView readStatusIcon;

	private TextView readStartWeek;
	private TextView readStartTime;
	private TextView readStartYear;

	private TextView readEndWeek;
	private TextView readEndTime;
	private TextView readEndYear;

	// =====同时开始时间弹出框初始化数据=====
	private Date defaultDate;
	// startDate and endDate are the values currently shown. initData sets them first, and the
	// picker and setters replace them later.
	private Date startDate;
	private Date endDate;
	// The hour gap added to a start to get the end. For example, a start of 08:00 with spacing 2
	// gives an end of 10:00.
	private int spacingHour = 2;//Default = 2 HOUER
	// 对外修改状态：write 状态为写，read 状态为读
	private String status = "write";
	private boolean ifRounding = false;// 时间是否对齐，默认为false
	// ===== 同时开始时间弹出框初始化数据 End =====
	private final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	// DATE_FORMAT_TWO feeds the date label and DATE_FORMAT_THREE feeds the time label.
	private final String DATE_FORMAT_TWO = "yyyy.MM.dd";
	private final String DATE_FORMAT_THREE = "HH:mm";

	private Context mContext;

	// Without attributes, status stays "write", spacing stays 2 and the start is the current time.
	public StartEndTimeView(Context context)
	{
		super(context);
		mContext = context;
		defaultDate = new Date();
		initUI();
		initData();
		initListener();
	}

	public StartEndTimeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// initAttrs must run before initUI and initListener, because both branch on status.
		initAttrs(attrs);
		initUI();
		initListener();
		initData();
	}

	public StartEndTimeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initAttrs(attrs);
		initUI();
		initListener();
		initData();
	}

	private void initAttrs(AttributeSet attrs)
	{
		TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.CommonStartEndTimeView);
		// If the attribute is absent, the field's default of 2 hours is kept.
		spacingHour = array.getInteger(R.styleable.CommonStartEndTimeView_timeSpacingHour, spacingHour);

		String startDate = array.getString(R.styleable.CommonStartEndTimeView_timeStartDate);
		// An empty value or "now", in any letter case, means the current time.
		if(StringUtils.isEmpty(startDate) || "now".equalsIgnoreCase(startDate))
		{
			defaultDate = new Date();
		}
		else
		{
			try
			{
				defaultDate = DateUtils.formatDate(startDate, DATE_FORMAT);
			}
			catch(ParseException e)
			{
				Log.i("===StartEndTimeView===", "调用自定义时间所传默认时间有误");
				e.printStackTrace();
				// On a parse error the method stops here, so defaultDate falls back to the current
				// time and rounding and status keep their field defaults.
				defaultDate = new Date();
				return;
			}
		}
		ifRounding = array.getBoolean(R.styleable.CommonStartEndTimeView_timeIfRounding, ifRounding);// 对齐选项（无）
		if(ifRounding)
		{
			// Rounding is applied only to defaultDate. Dates set later through the picker or the
			// setters are not rounded.
			defaultDate = DateUtils.dateRounding(defaultDate);
		}
		String tempStatus = array.getString(R.styleable.CommonStartEndTimeView_timeStatus);
		// Any value other than empty or "write" is treated as "read", so status always ends up as
		// exactly one of these two strings.
		if(StringUtils.isEmpty(tempStatus) || "write".equalsIgnoreCase(tempStatus))
		{
			tempStatus = "write";
		}
		else
		{
			tempStatus = "read";
		}
		status = tempStatus;
	}

	/**
	 * 初始化界面
	 */
	private void initUI()
	{
		// The layout holds both variants. Only the selected one is made visible and bound, so the
		// other mode's fields stay null and later code must branch on status.
		View view = View.inflate(mContext, R.layout.contro_startendtime_layout, null);
		writeStartEntTimeLlyt = (LinearLayout) view.findViewById(R.id.write_startendtime_bg_llyt);
		readStartEntTimeLlyt = (RelativeLayout) view.findViewById(R.id.read_startendtime_bg_llyt);

		if("read".equalsIgnoreCase(status))
		{
			readStatusIcon = (ImageView)view.findViewById(R.id.read_startendtime_readstatus_iv);

			readStartWeek = (TextView) view.findViewById(R.id.read_startendtime_startweek_tv);
			readStartTime = (TextView) view.findViewById(R.id.read_startendtime_starttime_tv);
			readStartYear = (TextView) view.findViewById(R.id.read_startendtime_startyear_tv);

			readEndWeek = (TextView) view.findViewById(R.id.read_startendtime_endweek_tv);
			readEndTime = (TextView) view.findViewById(R.id.read_startendtime_endtime_tv);
			readEndYear = (TextView) view.findViewById(R.id.read_startendtime_endyear_tv);

			writeStartEntTimeLlyt.setVisibility(View.GONE);
			readStartEntTimeLlyt.setVisibility(View.VISIBLE);
		}
		else
		{
			writeStartWeek = (TextView) view.findViewById(R.id.write_startendtime_startweek_tv);
			writeStartTime = (TextView) view.findViewById(R.id.write_startendtime_starttime_tv);
			writeStartYear = (TextView) view.findViewById(R.id.write_startendtime_startyear_tv);

			writeEndWeek = (TextView) view.findViewById(R.id.write_startendtime_endweek_tv);
			writeEndTime = (TextView) view.findViewById(R.id.write_startendtime_endtime_tv);
			writeEndYear = (TextView) view.findViewById(R.id.write_startendtime_endyear_tv);

			writeStartDateRlyt = (RelativeLayout) view.findViewById(R.id.write_startendtime_startbg_rlyt);
			writeEndDateRlyt = (RelativeLayout) view.findViewById(R.id.write_startendtime_endbg_rlyt);

			writeStartEntTimeLlyt.setVisibility(View.VISIBLE);
			readStartEntTimeLlyt.setVisibility(View.GONE);
		}

		addView(view);
	}

	/**
	 * 添加控件交互监听
	 */
	private void initListener()
	{
		// Read mode attaches no listeners, which keeps it display-only.
		if(!"read".equalsIgnoreCase(status))
		{
			writeStartDateRlyt.setOnClickListener(this);
			writeEndDateRlyt.setOnClickListener(this);

			writeStartDateRlyt.setOnTouchListener(this);
			writeEndDateRlyt.setOnTouchListener(this);
		}
	}

	/**
	 * 初始化开始与结束时间
	 */
	private void initData()
	{
		// startDate refers to the same Date instance as defaultDate.
		startDate = defaultDate;
		
		// The product is computed in int, so it stays exact only up to 596 hours. For example, a
		// spacing of 2 gives 7,200,000 ms.
		long time = defaultDate.getTime() + (spacingHour * 1000 * 60 * 60);
		endDate = new Date(time);
		
		setStartEndDateView();
	}

	/**
	 * 设置开始日期的值，与结束日期的值
	 */
	private void setStartEndDateView()
	{
		String[] startDates = dateDecomposition(startDate);
		// 格式化开始时间数组错误
		if(startDates.length != 3)
		{
			return;
		}

		String[] endDates = dateDecomposition(endDate);
		// 格式化结束时间数组错误
		if(endDates.length != 3)
		{
			return;
		}

		// From dateDecomposition, index 0 is the weekday, index 1 the yyyy.MM.dd date and index 2
		// the HH:mm time. The date goes to the Year view and the time to the Time view.
		if("read".equalsIgnoreCase(status))
		{
			readStartWeek.setText(startDates[0].toString());
			readStartTime.setText(startDates[2].toString());
			readStartYear.setText(startDates[1].toString());
	
			readEndWeek.setText(endDates[0].toString());
			readEndTime.setText(endDates[2].toString());
			readEndYear.setText(endDates[1].toString());
		}
		else
		{
			writeStartWeek.setText(startDates[0].toString());
			writeStartTime.setText(startDates[2].toString());
			writeStartYear.setText(startDates[1].toString());
	
			writeEndWeek.setText(endDates[0].toString());
			writeEndTime.setText(endDates[2].toString());
			writeEndYear.setText(endDates[1].toString());
		}
	}

	/**
	 * 拆解 date,
	 * 如 2015-01-13 14:15   
	 * ===>==== 周二，2015.01.13，14：15
	 * @param date
	 * @return
	 */
	private String[] dateDecomposition(Date date)
	{
		// The element order (weekday, date, time) is what setStartEndDateView relies on.
		String[] dates = {DateUtils.getWeekStr(date), DateUtils.formatDate(date, DATE_FORMAT_TWO), DateUtils.formatDate(date, DATE_FORMAT_THREE)};
		return dates;
	}

	/**
	 * 用来显示日期选择控件 
	 * @param startTime true 开始时间bar, false 结束时间bar
	 */
	private void showDateControl(final boolean startTime)
	{
		// This local variable shadows the field and only sets the picker's initial value and
		// title.
		final Date defaultDate;
		String title;
		if(startTime)
		{
			defaultDate = startDate;
			title = mContext.getString(R.string.startendtime_start_title);
		}
		else
		{
			defaultDate = endDate;
			title = mContext.getString(R.string.startendtime_end_title);
		}

		IndexControlView dateControl = new IndexControlView(mContext);
		dateControl.show(new IndexControlView.OnDatePickerListener()
		{
			@Override
			public void onResult(Date date)
			{
				if(startTime)
				{
					// ===== 开始日期不能选择现在或以前的日期 =====
					if(timeCompare(date, new Date()) != 1)
					{
						WepiToastUtil.showLong(mContext, mContext.getString(R.string.memo_remind_error3));
						return;
					}
					startDate = date;
					long time = date.getTime() + (spacingHour * 1000 * 60 * 60);
					endDate = new Date(time);
				}
				else
				{
					// ===== 结束日期不能选择现在或以前的日期 =====
					if(timeCompare(date, new Date()) != 1)
					{
						WepiToastUtil.showLong(mContext, mContext.getString(R.string.memo_remind_error3));
						return;
					}
					// ===== 结束日期不能选择比开始日期前的日期 =====
					if(timeCompare(date, startDate) != 1)
					{
						WepiToastUtil.showLong(mContext, mContext.getString(R.string.memo_remind_error3));
						return;
					}
					endDate = date;
				}
				// Reached only after a valid pick, so the labels change only when a field actually
				// changed.
				setStartEndDateView();
			}
		}, defaultDate, DATE_FORMAT, title);
	}

	/**
	 * 比较两个时间
	 * @param bigTime
	 * @param smallTime
	 * @return 1：大，0相等，-1小
	 */
	private int timeCompare(Date bigTime, Date smallTime)
	{
		long bigVlue = bigTime.getTime();
		long smallValue = smallTime.getTime();
		// The result is 1 only when the first date is later, so equal times count as invalid for
		// every caller.
		return bigVlue > smallValue ? 1 : bigVlue == smallValue ? 0 : -1;
	}

	/**
	 * 关闭输入法
	 */
	private void hideSoftkeyboard()
	{
		// Assumes the view was created with a BaseActivity context; any other context makes this
		// cast throw.
		View view = ((BaseActivity) mContext).getCurrentFocus();
		if(view != null)
		{
			InputMethodManager imm = (InputMethodManager) ((BaseActivity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only the write-mode blocks carry this listener, so the write widgets are bound here. A
		// press on the start block uses the left-pressed background and a press on the end block
		// uses the right-pressed one. Both are applied to the whole write container, and release
		// restores the default.
		switch(v.getId())
		{
			case R.id.write_startendtime_startbg_rlyt:// 开始日期
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// 按下
					writeStartEntTimeLlyt.setBackgroundResource(R.drawable.bg_timeblock_left_pressed);
					writeStartWeek.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
					writeStartTime.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
					writeStartYear.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// 弹起
					writeStartEntTimeLlyt.setBackgroundResource(R.drawable.bg_timeblock_default);
					writeStartWeek.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
					writeStartTime.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
					writeStartYear.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
				}
				break;
			case R.id.write_startendtime_endbg_rlyt:// 结束日期
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					writeStartEntTimeLlyt.setBackgroundResource(R.drawable.bg_timeblock_right_pressed);
					// 按下
					writeEndWeek.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
					writeEndTime.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
					writeEndYear.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.white));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// 弹起
					writeStartEntTimeLlyt.setBackgroundResource(R.drawable.bg_timeblock_default);
					writeEndWeek.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
					writeEndTime.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
					writeEndYear.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
				}
				break;

			default:
				break;
		}
		// 返回false，让点击事件继续处理
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden before the picker opens.
		hideSoftkeyboard();
		switch(v.getId())
		{
			case R.id.write_startendtime_startbg_rlyt:// 开始日期
				showDateControl(true);
				break;
			case R.id.write_startendtime_endbg_rlyt:// 结束日期
				showDateControl(false);
				break;
			default:
				break;
		}
	}

	/**
	 * 外部获取默认时间，如果不设置的话,就获取当前时间,定义了新的开始时间就需要调用该方法重定义时间
	 * @param defaDate
	 */
	public void setDefaultDate(Date defaDate)
	{
		// Re-running initData sets the start to defaDate and recomputes the end from spacingHour,
		// which drops any custom end.
		defaultDate = defaDate;
		initData();
	}

	/**
	 * 外部设置结束时间，重新赋值时，开始时间为默认开始时间----外部设置结束时间时用
	 * @param endDate
	 */
	public void setEndDate(Date endDate)
	{
		// The start is reset to defaultDate, not kept at the current start. The end is not checked
		// against the start.
		this.endDate = endDate;
		this.startDate = defaultDate;
		setStartEndDateView();
	}

	/**
	 * 外部设置开始时间与结束时间，----外部设置开始、结束时间时用
	 * @param startDate
	 * @param endDate
	 */
	public void setStartEndDate(Date startDate, Date endDate)
	{
		// Neither value is validated, so an end earlier than the start is accepted.
		this.startDate = startDate;
		this.endDate = endDate;
		setStartEndDateView();
	}

	/**
	 * 读状态下设置左侧图标
	 * @param leftIconId
	 */
	public void setLeftIcon(int leftIconId)
	{
		// A case-sensitive match is enough here, because initAttrs normalises status to exactly
		// "read" or "write".
		if("read".equals(status))
		{
			readStatusIcon.setBackgroundDrawable(getResources().getDrawable(leftIconId));
		}
		else
		{
			// In write mode no icon is set, and a toast is shown instead.
			WepiToastUtil.showLong(mContext, "开始与结束呈现控件只有在读的情况下才能设置左侧icon!");
		}
	}

	/**
	 * 获取开始时间，与结束时间的long值
	 * @return long[] 0--开始时间，1--结束时间
	 */
	public long[] getStartEndTimeVlue()
	{
		// Index 0 holds the start and index 1 the end, both in milliseconds since the epoch.
		long[] startEndTime = new long[2];
		startEndTime[0] = startDate.getTime();
		startEndTime[1] = endDate.getTime();
		
		Log.i("====开始与结束呈现控件获取值===", DateUtils.formatDate(startDate, DATE_FORMAT) + "====\n====" + DateUtils.formatDate(endDate, DATE_FORMAT));
		return startEndTime;
	}

}
