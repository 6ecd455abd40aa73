/*
 * Shows one memo read from the local greenDAO database and lets the user edit or delete it.
 * initView reads the memo id and date passed in the Intent and binds the views. onResume then
 * reloads the memo each time the activity returns to the foreground, so changes saved on the edit
 * screen appear here. The header shows the memo's start date split into day, weekday and
 * month/year, and the body shows the time range, reminder lead time, address and remark. Deleting
 * asks for confirmation, calls a remote service, and only after a success code removes the local
 * row and closes the screen.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.dao.greendao.MemoDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 页面功能：时光管理-备忘详情
 */
public class TimeTrackingDeailActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "TimeTrackingDeailActivity";

    private static final int GETUSERDETAIL   = 0;
    /**
     * Replaced with the stored row on each onResume. The edit button and the delete request both
     * read whichever row was loaded last.
     */
    Memo                    memo             = new Memo();
    private Button          vDelect_btn;
    private LinearLayout    vCount_layout;
    private TextView        vDay_tv;
    private TextView        vWeek_tv;
    private TextView        vYear_tv;
    private TextView        vTitle_tv;
    private TextView        vCount_tv;
    private TextView        vRemind_tv;
    private TextView        vTime_tv;
    private TextView        vAdress_tv;
    private LinearLayout    vRemind_layout;
    private ImageView       icon_image;
    /**
     * 0-准时提醒;15-15分钟前提醒;30-30分钟前提醒;45-45分钟前提醒;60-一小时前提醒;2*60-两小时前提醒;1*24*60-1天前提醒 2*24*60-2天前提醒
     */
    private static final int ON_TIME             = 0;
    /**
     * Reminder lead times in minutes, compared against the gap between the memo's remind time and
     * start time. For example, 2 * 60 = 120 is two hours and 1 * 24 * 60 = 1440 is one day.
     */
    private static final int MOVE_UP_FIFTEEN     = 15;
    private static final int MOVE_UP_THIRTY      = 30;
    private static final int MOVE_UP_FORTY_FIVE  = 45;
    private static final int MOVE_UP_ONE_HOUR    = 1 * 60;
    private static final int MOVE_UP_TOW_HOUR    = 2 * 60;
    private static final int MOVE_UP_ONE_DAY     = 1 * 24 * 60;
    private static final int MOVE_UP_TWO_DAY     = 2 * 24 * 60;

    /**
     * Memo key taken from the "result" extra. It is used together with the logged-in user id to
     * find the row.
     */
    private String              memoId;
    /**
     * Starts as the "date" extra, and intData then overwrites it with the memo's start time as
     * "yyyy-MM-dd HH:mm". That later value is what the edit screen receives.
     */
    private String              time;
    private static final String DATE_FPRMATE_UPLOAD = "yyyyMMddHHmmss";

    @Override
    public void initView() {
        setContentView(R.layout.activity_timetrackingdeail);
        intUI();
        setTitle();
    }

    @Override
    protected void onResume() {

        super.onResume();
        intData();
    }

    /**
     * 页面功能：领域获取数据
     */
    private void intData() {
        // The row must match both the current user's account, read from shared preferences with an
        // empty default, and memoId. The first match is the one shown.
        MemoDao memoDao = DatabaseManager.getInstance().getDaoSession().getMemoDao();
        List<Memo> memoList = memoDao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(getSp().getString(SPConfig.LOG_USER_ID, "")), MemoDao.Properties.MemoId.eq(memoId)).list();
        memo = memoList.get(0);
        time = DateUtils.formatDate(memo.getStartTime(), "yyyy-MM-dd HH:mm");
        // Splitting on the space and then on "-" leaves times2 holding the zero-padded year, month
        // and day, e.g. month "03".
        String[] times = time.split(" ");
        String[] times2 = times[0].split("-");
        vDay_tv.setText(times2[2]);
        // The month/year label reads month, then the memo_month string, a space, and the year.
        vYear_tv.setText(times2[1] + getString(R.string.memo_month) + " " + times2[0]);
        // 计算星期几
        switch (DateUtils.getWeek(formatDate(time, "yyyy-MM-dd hh:mm"))) {
            // A getWeek result of 0 selects the memo_week_seven label, and 1 to 6 select
            // memo_week_one to memo_week_six. Since there is no default case, any other value
            // leaves the weekday text unchanged.
            case 0:
                vWeek_tv.setText(getString(R.string.memo_week) + getString(R.string.memo_week_seven));
                break;

            case 1:
                vWeek_tv.setText(getString(R.string.memo_week) + getString(R.string.memo_week_one));
                break;

            case 2:
                vWeek_tv.setText(getString(R.string.memo_week) + getString(R.string.memo_week_two));
                break;

            case 3:
                vWeek_tv.setText(getString(R.string.memo_week) + getString(R.string.memo_week_three));
                break;

            case 4:
                vWeek_tv.setText(getString(R.string.memo_week) + getString(R.string.memo_week_four));
                break;

            case 5:
                vWeek_tv.setText(getString(R.string.memo_week) + getString(R.string.memo_week_five));
                break;

            case 6:
                vWeek_tv.setText(getString(R.string.memo_week) + getString(R.string.memo_week_six));
                break;
        }

        vTitle_tv.setText(memo.getTitle());

        // startTime and endTime are unpadded "yyyy-M-d" date-only strings, so startTime equal to
        // endTime means both fall on the same calendar day.
        String startTime = sdf.format(memo.getStartTime());
        String[] startTimes = startTime.split("-");
        String endTime = sdf.format(memo.getEndTime());
        String[] endTimes = endTime.split("-");
        // The start format is chosen by comparing with times2. Same year, month and day gives
        // "HH:mm", and same year and month gives "M-d HH:mm". Same year with both month and day
        // different also gives "M-d HH:mm". Anything else, e.g. same year and day but another
        // month, gives the full "yyyy-M-d HH:mm".
        String startDate;
        String endDate;
        // 年月日相等，不显示年月日
        if (startTimes[0].equals(times2[0]) && startTimes[1].equals(times2[1]) && startTimes[2].equals(times2[2])) {
            startDate = sdf4.format(memo.getStartTime());
            // 年月相等，不显示年
        } else if (startTimes[0].equals(times2[0]) && startTimes[1].equals(times2[1]) && !startTimes[2].equals(times2[2])) {
            startDate = sdf2.format(memo.getStartTime());
        } else if (startTimes[0].equals(times2[0]) && !startTimes[1].equals(times2[1]) && !startTimes[2].equals(times2[2])) {
            startDate = sdf2.format(memo.getStartTime());
        } else {
            startDate = sdf1.format(memo.getStartTime());
        }
        // The end uses the same tests, except that a full match gives "M-d HH:mm" rather than the
        // time alone.
        if (endTimes[0].equals(times2[0]) && endTimes[1].equals(times2[1]) && endTimes[2].equals(times2[2])) {
            endDate = sdf2.format(memo.getEndTime());
            // 年月相等，不显示年
        } else if (endTimes[0].equals(times2[0]) && endTimes[1].equals(times2[1]) && !endTimes[2].equals(times2[2])) {
            endDate = sdf2.format(memo.getEndTime());

        } else if (endTimes[0].equals(times2[0]) && !endTimes[1].equals(times2[1]) && !endTimes[2].equals(times2[2])) {
            endDate = sdf2.format(memo.getEndTime());
        } else {
            endDate = sdf1.format(memo.getEndTime());
        }
        // 当开始时间和结束时间相等时
        if (startTime.equals(endTime)) {
            // When start and end share a calendar day, the end shows only "HH:mm", whatever branch
            // was chosen above.
            endDate = sdf4.format(memo.getEndTime());
        }

        // The range text is the start, the memo_to string and the end, separated by spaces.
        vTime_tv.setText(startDate + " " + getString(R.string.memo_to) + " " + endDate);
        // Any exception in the reminder or address steps is caught and ignored, and the views not
        // yet reached keep their previous text.
        try {
            if (memo.getIsRemind()) {
                // Dividing by 60 * 1000 treats dateDiff's result as milliseconds and gives whole
                // minutes. For example, 900000 becomes 15 and selects the 15-minute label.
                long moveUPTime = DateUtils.dateDiff(memo.getRemindTime(), memo.getStartTime()) / (60 * 1000);
                // Each matched lead time sets its own label, the focused clock icon and the
                // shallow_green_byte color. A value that matches no constant leaves the reminder
                // views unchanged.
                if (ON_TIME == moveUPTime) {
                    vRemind_tv.setText(getString(R.string.memo_remind_exact));
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    vRemind_tv.setTextColor(csl);
                } else if (MOVE_UP_FIFTEEN == moveUPTime) {
                    vRemind_tv.setText(getString(R.string.memo_remind_15m));
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    vRemind_tv.setTextColor(csl);
                } else if (MOVE_UP_THIRTY == moveUPTime) {
                    vRemind_tv.setText(getString(R.string.memo_remind_30m));
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    vRemind_tv.setTextColor(csl);
                } else if (MOVE_UP_FORTY_FIVE == moveUPTime) {
                    vRemind_tv.setText(getString(R.string.memo_remind_45m));
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    vRemind_tv.setTextColor(csl);
                } else if (MOVE_UP_ONE_HOUR == moveUPTime) {
                    vRemind_tv.setText(getString(R.string.memo_remind_1h));
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    vRemind_tv.setTextColor(csl);
                } else if (MOVE_UP_TOW_HOUR == moveUPTime) {
                    vRemind_tv.setText(getString(R.string.memo_remind_2h));
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    vRemind_tv.setTextColor(csl);
                } else if (MOVE_UP_ONE_DAY == moveUPTime) {
                    vRemind_tv.setText(getString(R.string.memo_remind_1d));
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    vRemind_tv.setTextColor(csl);
                } else if (MOVE_UP_TWO_DAY == moveUPTime) {
                    vRemind_tv.setText(getString(R.string.memo_remind_2d));
                    icon_image.setBackgroundResource(R.drawable.icon_remind_clock_focused);
                    ColorStateList csl = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_green_byte);
                    vRemind_tv.setTextColor(csl);
                }
            } else {
                // Without a reminder, the view uses the "none" label, the default clock icon and
                // the shallow_black color.
                vRemind_tv.setText(getString(R.string.memo_remind_none));
                icon_image.setBackgroundResource(R.drawable.icon_remind_clock_default);
                ColorStateList csl1 = getResources().getColorStateList(cn.mellerex.wepi.mclient.R.color.shallow_black);
                vRemind_tv.setTextColor(csl1);
            }
            // This test uses equals on "", so a null address or remark does not match it. Such
            // memos go to the else branch, which handles null and empty values separately.
            if ("".equals(memo.getAddress()) && "".equals(memo.getRemark()) && !memo.getIsRemind()) {
                vAdress_tv.setText(getString(R.string.memo_remind_none));
                vCount_tv.setText(getString(R.string.memo_remind_none));
            } else {
                if ("".equals(memo.getAddress()) || null == memo.getAddress()) {
                    vAdress_tv.setText(getString(R.string.memo_remind_none));

                } else {
                    vAdress_tv.setText(memo.getAddress());
                }
                if (null == memo.getRemark() || "".equals(memo.getRemark())) {
                    vCount_tv.setText(getString(R.string.memo_remind_none));

                } else {
                    vCount_tv.setText(memo.getRemark());
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * UI初始化
     */
    private void intUI() {
        // initView runs this before onResume, so memoId is set before intData queries with it.
        Bundle bundle = getIntent().getExtras();
        memoId = bundle.getString("result");
        time = getIntent().getStringExtra("date");

        vDay_tv = (TextView) findViewById(R.id.day_tv);
        vWeek_tv = (TextView) findViewById(R.id.week_tv);
        vYear_tv = (TextView) findViewById(R.id.year_tv);
        icon_image = (ImageView) findViewById(R.id.icon_image);

        vTitle_tv = (TextView) findViewById(R.id.title_tv);
        vCount_tv = (TextView) findViewById(R.id.count_tv);
        vTime_tv = (TextView) findViewById(R.id.time_tv);
        vRemind_tv = (TextView) findViewById(R.id.remind_tv);
        vAdress_tv = (TextView) findViewById(R.id.adress_tv);
        vDelect_btn = (Button) findViewById(R.id.delect_btn);
        vCount_layout = (LinearLayout) findViewById(R.id.count_layout);

        // Only the delete button is routed to this activity's onClick.
        vDelect_btn.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    private void setTitle() {
        setActionBarTitle("备忘详情");
        // Opens MemoEditActivity with the loaded memo under "result" and the reformatted time
        // under "date". Returning here triggers onResume, which reloads the row.
        setRightBtn(R.string.memo_update, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(TimeTrackingDeailActivity.this, MemoEditActivity.class);
                intent.putExtra("result", memo);
                intent.putExtra("date", time);
                startActivity(intent);

            }
        });
        setActionBarBackListener(new OnActionBarBackListener() {
            @Override
            public void onBack(MenuItem item) {
                onBacks();
            }
        });
        setRightBtnEnabled(true);
    }

    private void onBacks() {
        finish();
    }

    /**
     * sdf produces the unpadded date-only strings compared in intData. sdf1, sdf2 and sdf4 produce
     * the full, month-day and time-only display forms.
     */
    private SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-M-d");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("M-d HH:mm");
    private SimpleDateFormat sdf3 = new SimpleDateFormat("dd HH:mm");
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d HH:mm");
    private SimpleDateFormat sdf4 = new SimpleDateFormat("HH:mm");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delect_btn:
                // Cancel does nothing; only OK sends the delete request.
                final ConfirmDialog dlg = new ConfirmDialog(this, getString(R.string.common_info), getString(R.string.memo_isdelect), true);
                dlg.setCancelListener(new ConfirmDialog.ButtonCancelListener() {

                    @Override
                    public void onResult() {

                    }
                });
                dlg.setOKListener(new ConfirmDialog.ButtonOKListener() {

                    @Override
                    public void onResult() {
                        deteleMemo();
                    }
                });
                dlg.show();
                break;

            default:
                break;
        }

    }

    /**
     * 服务调用，删除备忘
     */
    private void deteleMemo() {

        // Service code 400001, with the memo key under "id", identifies the delete to the server.
        Request req = new Request();
        req.setServiceCode(400001);
        req.setExtend("id", memo.getMemoId());

        // doInBackground returns requestMessage's result, which onPostExecute casts to Response.
        asyncMessage(req, new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

                SimpleProgressDialog.show(TimeTrackingDeailActivity.this);

            }

            @Override
            public void onPostExecute(Object result) {

                SimpleProgressDialog.dismiss();
                Response res = (Response) result;
                // The local row is deleted only after the server returns WEPI_HTTP_STATUS, so the
                // local copy stays when the server refuses. Any other code goes to getErrorMsg,
                // and the screen stays open.
                if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    SimpleProgressDialog.dismiss();
                    DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
                    MemoDao memoDao = daoSession.getMemoDao();
                    memoDao.deleteByKey(memo.getMemoId());
                    onBacks();
                } else {

                    getErrorMsg(null, res.getResultCode());
                }
            }

            @Override
            public void onError(Exception result) {
                SimpleProgressDialog.dismiss();
                // When the request throws, the progress dialog is closed and the memo_delectnotok
                // toast is shown.
                Toast.makeText(TimeTrackingDeailActivity.this, getString(R.string.memo_delectnotok), Toast.LENGTH_SHORT).show();
            }

            @Override
            public Object doInBackground(Object... params) {
                return requestMessage((Request) params[0]);
            }
        });
    }

    /**
     * 功能：按patarns将String型解析为Date. 参数：date为将要解析的日期
     * patarns为日期的格式; date为空时返回null
     */
    private Date formatDate(String date, String patarns) {
        // Returns null for null or empty input. It also returns null when parsing fails, after
        // printing the stack trace.
        Date date1 = null;
        if (date == null || date.equals("")) {
            return null;
        } else {
            try {
                // A new formatter is created per call, and parsing uses the default locale and
                // time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat(patarns);
                date1 = dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date1;
        }
    }
}
