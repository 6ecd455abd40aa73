/*
 * Feeds a seven-cell week strip. The constructor takes seven yyyy-M-d date strings, keeps their
 * day numbers for display, finds which one is today, and runs one memo count query per day for the
 * logged-in user to record which days have schedule entries. getView then paints each cell from
 * that precomputed state plus the selected position dayNum. It layers the selection, today and
 * has-schedule styles in a fixed order, so later blocks override earlier ones. The header year and
 * month, and the full date behind a tapped cell, come from the same arrays filled during
 * construction.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.MemoDao;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeekAdapter extends BaseAdapter{
	private static final String TAG = "WeekAdapter";
	/**
	 * Day-of-month part of each weekDay entry, the text shown in each cell; its length fixes
	 * getCount at 7.
	 */
	private String[] dayNumber = new String[7];
	/** 一周中保存7天(yyyy-M-d)格式的数组  **/
	private String[] dayNumberAll = new String[7];
	private Context context;
	private Resources res = null;
	private Drawable drawable = null;
	/**
	 * Position of the selected cell; a value outside 0 to 6 highlights no cell.
	 */
	private int dayNum;
	/**
	 * Stays -1 when none of the seven dates equals today, so no cell gets today's colour.
	 */
	private int currentFlag = -1;     //用于标记当天
	 
	private String sysDate = "";      //今日的日期
	private String sys_year = "";     //今日的年份 
	private String sys_month = "";    //今日的月份
	private String sys_day = "";      //今日的日期
	
	private String[] weekDay;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	
	private String showYear = "";   //用于在头部显示的年份 
	private String showMonth = "";  //用于在头部显示的月份 
	
	/**
	 * Indices of days with memos, packed from slot 0 in day order; with at most seven matching
	 * days it never overflows, and slots left unfilled keep the value 0.
	 */
	private int[] schDateTagFlag = null;   //存储本周所有的日程日期 
	
	/**
	 * weekDay must hold at least seven strings with at least three dash-separated parts, since
	 * getweek indexes part 2 of each; the seven database queries run during construction.
	 */
	public WeekAdapter(Context context,Resources rs,int jumpWeek,String[] weekDay,int dayNum){
		Date date=new Date();//取时间
		sysDate = sdf.format(date);  //当期日期
		// Splitting today's formatted date gives year, month and day without leading zeros.
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];
		
		this.weekDay = weekDay;
		this.context = context;
		this.res = rs;
		this.dayNum=dayNum;
		getweek();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar, null);
		TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
		String d = dayNumber[position];
		textView.setText(d);
		//设置日历中月份的日期颜色
		ColorStateList notMoth = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.second_black);
		textView.setTextColor(notMoth); 
		textView.setGravity(Gravity.CENTER);
		
		// A stored index equal to position marks positions 1 to 6 as having memos, and a -1 in
		// slot 0 marks position 0.
		if(schDateTagFlag != null && schDateTagFlag.length > 0){
			for(int i = 0 ; i < schDateTagFlag.length ; i++){
				if(schDateTagFlag[i] == position && position != 0){
					textView.setBackgroundResource(R.drawable.icon_timetracking_schedule);
				}
				if(position == 0 && schDateTagFlag[0] == -1){
					textView.setBackgroundResource(R.drawable.icon_timetracking_schedule);
				}
			}
		}
		//设置按下
		if(dayNum==position){
			// Selected cell: pressed background and primary_write text, replacing any schedule
			// icon set above.
			drawable = res.getDrawable(R.drawable.bg_timetracking_pressed);
			textView.setBackgroundDrawable(drawable);
			ColorStateList daynum = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.primary_write);
			textView.setTextColor(daynum); 
		}
		//当前日期背景设置
		if(currentFlag == position){
			// Today's cell gets green text; if it is also selected, white text on the pressed
			// background wins.
			ColorStateList today = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
			textView.setTextColor(today);
			if(dayNum==position){
				drawable = res.getDrawable(R.drawable.bg_timetracking_pressed);
				textView.setBackgroundDrawable(drawable);
				ColorStateList today1 = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.pure_white);
				textView.setTextColor(today1); 
			}
		}
		//设置有日程事务时候的背景图片
		if(schDateTagFlag != null && schDateTagFlag.length > 0 && dayNum == position){
			// Selected day with memos: swaps the plain pressed background for the
			// pressed-with-schedule one.
			for(int i = 0;i < schDateTagFlag.length ; i++){
				if(schDateTagFlag[i] == position && position != 0){
					textView.setBackgroundResource(R.drawable.bg_timetracking_pressed_schedule);
					ColorStateList daynum = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.primary_write);
					textView.setTextColor(daynum); 
				}
				if(position == 0 && schDateTagFlag[0] == -1){
					textView.setBackgroundResource(R.drawable.bg_timetracking_pressed_schedule);
					ColorStateList daynum = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.primary_write);
					textView.setTextColor(daynum); 
				}
			}
		}
		//事务中的当前日期
		if(schDateTagFlag != null && schDateTagFlag.length > 0 && currentFlag == position){
			// Today with memos: restores the schedule icon with green text, or for a selected
			// today the pressed-with-schedule background; as the last block it has the final say
			// for today's cell, with position 0 using primary_write text where other positions use
			// pure_white.
			for(int i = 0;i < schDateTagFlag.length ; i++){
				if(schDateTagFlag[i] == position && position != 0){
					textView.setBackgroundResource(R.drawable.icon_timetracking_schedule);
					ColorStateList today = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
					textView.setTextColor(today);
					if(dayNum==position){
						textView.setBackgroundResource(R.drawable.bg_timetracking_pressed_schedule);
						ColorStateList today1 = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.pure_white);
						textView.setTextColor(today1); 
					}
				}
				if(position == 0 && schDateTagFlag[0] == -1){
					textView.setBackgroundResource(R.drawable.icon_timetracking_schedule);
					ColorStateList daynum = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
					textView.setTextColor(daynum);
					if(dayNum==position){
						textView.setBackgroundResource(R.drawable.bg_timetracking_pressed_schedule);
						ColorStateList daynum1 = res.getColorStateList(cn.mellerex.wepi.mclient.R.color.primary_write);
						textView.setTextColor(daynum1); 
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * flag counts matching days so far and starts at -1, so the first match lands in slot 0.
	 */
	private void getweek(){
		DaoSession mDaoSession = DatabaseManager.getInstance().getDaoSession();
		MemoDao memoDao = mDaoSession.getMemoDao();
		int flag = -1;
		schDateTagFlag = new int[7];
		for (int i = 0; i < dayNumber.length; i++) {
			dayNumber[i] = weekDay[i].split("-")[2];
			dayNumberAll[i] = weekDay[i];
			
			// Month and day are unpadded in the yyyy-M-d pattern, so weekDay entries must be
			// unpadded too for these string comparisons to find today.
			if (sys_year.equals(String.valueOf(weekDay[i].split("-")[0])) && 
					sys_month.equals(String.valueOf(weekDay[i].split("-")[1])) &&
					sys_day.equals(weekDay[i].split("-")[2])) { //得到当前日期 
				currentFlag = i;
			}
			
			// The query finds memos that begin before dayEnd and end at or after dayStart, i.e.
			// overlap that day.
			Date dayEnd = formatDate(weekDay[i] + " 23:59",
					"yyyy-MM-dd hh:mm");
			Date dayStart = formatDate(weekDay[i] + " 00:00",
					"yyyy-MM-dd hh:mm");
			
			// Counts memos of the user whose id is stored under LOG_USER_ID (empty string when
			// absent); any count above zero marks the day.
			if (memoDao.queryBuilder()
					.where(MemoDao.Properties.UserAccount
							.eq(BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_ID,"")),
							MemoDao.Properties.StartTime.lt(dayEnd),
							MemoDao.Properties.EndTime.ge(dayStart)).count() > 0) {
				flag++;
				// Day 0 is stored as -1 because unfilled slots hold 0; since day 0 is checked
				// first, it can only land in slot 0.
				if(i == 0){
					schDateTagFlag[flag] = -1; 
				}else{
					schDateTagFlag[flag] = i; 
				}
				 
			} 
			// Overwritten on every pass, so the header shows the year and month of weekDay[6]; a
			// week spanning two months shows the later one.
			setShowYear(weekDay[i].split("-")[0]);
			setShowMonth(weekDay[i].split("-")[1]);
		}
	}
	
	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the day number; getDateByClickItem gives the full date string.
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getShowYear() {
		return showYear;
	}
 
	public void setShowYear(String showYear) {
		this.showYear = showYear;
	}
 
	public String getShowMonth() {
		return showMonth;
	}

	public void setShowMonth(String showMonth) {
		this.showMonth = showMonth;
	}

	public String getDateByClickItem(int position){
		return dayNumberAll[position];
	}
	
	/**
	 * 将一个字符串按指定格式转换成日期
	 * 
	 * @param date 日期字符串
	 * @param patarns 日期格式
	 * @return 解析失败或字符串为空时返回null
	 */
	private Date formatDate(String date,String patarns) {
		// Returns null for null or empty input and for text the pattern cannot parse, where the
		// error is only printed; a null here goes straight into the lt and ge conditions of
		// getweek's query.
		Date date1 = null;
		if (date == null || date.equals("")) {
			return date1;
		}
		java.text.SimpleDateFormat sdf = null;
		try {
			sdf = new SimpleDateFormat(patarns);
			date1 = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date1;
	}
}
