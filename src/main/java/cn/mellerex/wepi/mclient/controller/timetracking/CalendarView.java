/*
 * Builds the data for a 42-cell month grid. A constructor resolves the month to show and hands it
 * to init. init works out where the 1st falls, fills every cell with its day number (including
 * trailing days of the previous month and leading days of the next), and records the cells for
 * today and the selected day. markSchedules then queries the memo table once per day to flag days
 * with schedules, and getView colours each cell from these arrays. Everything is computed once at
 * construction, so showing another month needs a new instance.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.content.Context;
import android.content.res.Resources;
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

import java.util.Calendar;
import java.util.Date;

/**
 * 月历网格的适配器：6行7列（星期日开始），显示所示月份及前后月份补齐的日期，
 * 标出今天、选中的日期和有日程的日期。
 * <p>
 * 年月数字均为不补零的字符串（与 "yyyy-M-d" 一致）；getDateByClickItem 返回格子里的日（如 "5"）。
 */
public class CalendarView extends BaseAdapter {

	/**
	 * Six weeks of seven days covers any month: at most 6 leading cells plus 31 days is 37.
	 */
	private static final int CELL_COUNT = 42;

	private Context context;
	private Resources res;

	/** 每个格子显示的日 */
	private String[] dayNumber = new String[CELL_COUNT];
	/** 有日程的格子 */
	private boolean[] scheduleFlag = new boolean[CELL_COUNT];

	private int showYear;
	private int showMonth;
	/** 本月1日所在格子 */
	private int startPosition;
	/** 本月天数 */
	private int daysOfMonth;

	private int preYear;
	private int preMonth;
	private int nextYear;
	private int nextMonth;

	/** 今天所在格子，不在本月时为 -1 */
	private int currentFlag = -1;
	/** 选中日期所在格子，没有时为 -1 */
	private int selectedFlag = -1;

	/**
	 * 显示 year_c 年 month_c 月偏移 jumpYear 年 jumpMonth 月后的月份；isSelected 为 true 时选中该月的 day_c 日
	 */
	public CalendarView(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, boolean isSelected) {
		this.context = context;
		this.res = rs;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar is lenient here, so month overflow rolls into the year. For example, month_c 12
		// with jumpMonth 1 gives month index 12, read back as January of the next year, and
		// month_c 1 with jumpMonth -1 gives December of the year before.
		cal.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, day_c, isSelected);
	}

	/**
	 * 显示 year 年 month 月；isSelected 为 true 时选中 day 日
	 */
	public CalendarView(Context context, Resources rs, String year, String month, String day, boolean isSelected) {
		this.context = context;
		this.res = rs;
		init(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()), Integer.parseInt(day.trim()), isSelected);
	}

	private void init(int year, int month, int selectedDay, boolean isSelected) {
		showYear = year;
		showMonth = month;

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		// DAY_OF_WEEK counts Sunday as 1, so subtracting SUNDAY gives the zero-based Sunday-first
		// column; a Wednesday 1st starts at cell 3.
		startPosition = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		Calendar pre = (Calendar) cal.clone();
		pre.add(Calendar.MONTH, -1);
		preYear = pre.get(Calendar.YEAR);
		preMonth = pre.get(Calendar.MONTH) + 1;
		int daysOfPreMonth = pre.getActualMaximum(Calendar.DAY_OF_MONTH);

		Calendar next = (Calendar) cal.clone();
		next.add(Calendar.MONTH, 1);
		nextYear = next.get(Calendar.YEAR);
		nextMonth = next.get(Calendar.MONTH) + 1;

		// Example: a 31-day month starting on Wednesday after a 30-day month. Cells 0 to 2 get 28,
		// 29 and 30, cells 3 to 33 get 1 to 31, and cells 34 to 41 get 1 to 8.
		for (int i = 0; i < CELL_COUNT; i++) {
			if (i < startPosition) {
				dayNumber[i] = String.valueOf(daysOfPreMonth - startPosition + 1 + i);
			} else if (i < startPosition + daysOfMonth) {
				dayNumber[i] = String.valueOf(i - startPosition + 1);
			} else {
				dayNumber[i] = String.valueOf(i - startPosition - daysOfMonth + 1);
			}
		}

		Calendar today = Calendar.getInstance();
		// Today is marked only when it falls in the shown month; otherwise currentFlag stays -1.
		// With startPosition 3, the 15th lands in cell 17.
		if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month) {
			currentFlag = startPosition + today.get(Calendar.DAY_OF_MONTH) - 1;
		}
		// An out-of-range day, such as 31 in a 30-day month, leaves nothing selected instead of
		// pointing past the month.
		if (isSelected && selectedDay >= 1 && selectedDay <= daysOfMonth) {
			selectedFlag = startPosition + selectedDay - 1;
		}
		markSchedules();
	}

	/**
	 * 标出本月中当前用户有日程的日期（日程与当天有交叠）
	 */
	private void markSchedules() {
		DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
		MemoDao memoDao = daoSession.getMemoDao();
		String userId = BaseSharedPreferences.getInstance(context).getString(SPConfig.LOG_USER_ID, "");
		Calendar cal = Calendar.getInstance();
		// One count query per day, so a 31-day month costs 31 queries, all run while the adapter
		// is being constructed.
		for (int day = 1; day <= daysOfMonth; day++) {
			cal.clear();
			cal.set(showYear, showMonth - 1, day, 0, 0);
			Date dayStart = cal.getTime();
			// The day window ends at 23:59:00. A memo counts when StartTime is strictly before
			// that end and EndTime is at or after midnight, so it flags every day it overlaps: one
			// running from the evening of the 3rd into the 5th flags the 3rd, 4th and 5th.
			cal.set(showYear, showMonth - 1, day, 23, 59);
			Date dayEnd = cal.getTime();
			long count = memoDao.queryBuilder()
					.where(MemoDao.Properties.UserAccount.eq(userId),
							MemoDao.Properties.StartTime.lt(dayEnd),
							MemoDao.Properties.EndTime.ge(dayStart)).count();
			scheduleFlag[startPosition + day - 1] = count > 0;
		}
	}

	@Override
	public int getCount() {
		return CELL_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
		textView.setText(dayNumber[position]);
		textView.setGravity(Gravity.CENTER);
		// Clearing the background matters because convertView may be recycled from a cell that
		// carried a schedule or selection drawable.
		textView.setBackgroundDrawable(null);

		boolean inMonth = position >= startPosition && position <= getEndPosition();
		// Padding days from neighbouring months are greyed and returned before any marker is
		// applied, so they never show schedules, today or selection.
		if (!inMonth) {
			textView.setTextColor(res.getColor(R.color.new_task_text_click));
			return convertView;
		}

		textView.setTextColor(res.getColor(R.color.second_black));
		boolean hasSchedule = scheduleFlag[position];
		if (hasSchedule) {
			textView.setBackgroundResource(R.drawable.icon_timetracking_schedule);
		}
		if (position == currentFlag) {
			textView.setTextColor(res.getColor(R.color.shallow_green_byte));
		}
		// Selection is applied last, so its background replaces the schedule one (using the
		// combined drawable when both apply) and its text colour overrides today's.
		if (position == selectedFlag) {
			textView.setBackgroundResource(hasSchedule ? R.drawable.bg_timetracking_pressed_schedule
					: R.drawable.bg_timetracking_pressed);
			textView.setTextColor(res.getColor(R.color.primary_write));
		}
		return convertView;
	}

	/**
	 * 本月1日所在的格子
	 */
	public int getStartPositon() {
		return startPosition;
	}

	/**
	 * 本月最后一天所在的格子
	 */
	public int getEndPosition() {
		return startPosition + daysOfMonth - 1;
	}

	/**
	 * 本月1日格子的内容
	 */
	public String getStartPositonData() {
		return dayNumber[startPosition];
	}

	/**
	 * 格子里的日
	 */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	/** 所示月份的年 */
	public String getShowYear() {
		return String.valueOf(showYear);
	}

	/** 所示月份 */
	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/** 前面补齐的上月日期所属的年 */
	public String getJumpYear() {
		return String.valueOf(preYear);
	}

	/** 前面补齐的上月日期所属的月 */
	public String getJumpMonth() {
		return String.valueOf(preMonth);
	}

	/** 后面补齐的下月日期所属的年 */
	public String getNextYear() {
		return String.valueOf(nextYear);
	}

	/** 后面补齐的下月日期所属的月 */
	public String getNextMonth() {
		return String.valueOf(nextMonth);
	}
}
