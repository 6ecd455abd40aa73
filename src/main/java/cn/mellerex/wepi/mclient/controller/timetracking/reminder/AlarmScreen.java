/*
 * Full-screen reminder started by AlarmReceiver for one memo id. onCreate finishes at once unless
 * reminders are enabled for the user and the login flag is set. Otherwise it loads the memo, wakes
 * the screen and lifts the keyguard, starts the ringtone and/or vibration according to the system
 * ring mode and the user's settings, and shows a dialog with the memo title and time range. Every
 * way the dialog closes runs iknowAction, which undoes the keyguard change, stops sound and
 * vibration, cancels the alarm and finishes; onDestroy then releases the wake lock. The static
 * alarmScreen lets the receiver dismiss a screen still open when the next alarm fires.
 */
package cn.mellerex.wepi.mclient.controller.timetracking.reminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.dao.greendao.MemoDao;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.SysAudioUtil;

import java.util.Date;
import java.util.List;

public class AlarmScreen extends Activity {


    /**
     * 提醒提示框
     **/
    Dialog remindDialog;
    /**
     * 铃声播放线程
     **/
    private PlayThread palyThread;
    /**
     * Set true by PlayThread once playback starts and false when it stops or fails; written on the
     * player thread and read on the main thread.
     */
    private boolean isPlay;
    /**
     * 是否关闭了锁屏 true为关闭，默认false
     **/
    private boolean isLock;
    /**
     * 是否点亮了屏幕
     **/
    private boolean isLight;
    /**
     * Set only after the dialog is shown, so a screen that finished early is never registered.
     */
    public static AlarmScreen alarmScreen = null;
    /**
     * 铃声和震动的持续时间 10秒
     **/
    private final static int REMIND_TIME = 10000;
    /**
     * 用户是否登录，决定是否显示提醒提示框
     **/
    private static boolean dialogShow;
    /**
     * 日程ID
     **/
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm);
        boolean settingRemind =
                BaseSharedPreferences.getInstance(this).getBoolean("allowEventRemind" + BaseSharedPreferences.getInstance(this).
                        getString(SPConfig.LOG_USER_ID, ""), true);

        // Both preferences default to true, so with nothing stored the reminder is shown.
        dialogShow = BaseSharedPreferences.getInstance(this).getBoolean("USER_IF_LOGIN", true);
        //先判断在设置界面是否进行了全局的提醒设置，若没有设置则不进行后面的逻辑，若有，继续执行
        if (settingRemind && dialogShow) {
            String memoTime = "";
            Memo memo = searchExtraMemoFromDb();
            // No memo with this id: finish without waking the screen or ringing.
            if (memo == null)
                finish();
            else {
                String content = memo.getTitle();
                Date startDate = memo.getStartTime();
                Date endDate = memo.getEndTime();
                if (startDate != null && endDate != null) {
                    // memoTime stays empty unless both times exist; otherwise it is the start, the
                    // memo_remind_to string, then the end, each as HH:mm.
                    memoTime = DateUtils.formatDate(startDate, "HH:mm") + getString(R.string.memo_remind_to) + DateUtils.formatDate(endDate, "HH:mm");
                }
                // Screen and keyguard are handled before the dialog appears, so the dialog is
                // visible over the lock screen.
                actionScreenKeyGuard();
                setAlarm();
                showalarmDialog(this, memoTime, content);
                alarmScreen = this;
            }
        } else {
            finish();
        }

    }

    private void actionScreenKeyGuard() {
        // isLight and isLock record only what this screen changed, so teardown undoes just that.
        if (!AlarmMG.isScreenOn(this)) {
            //点亮屏幕
            AlarmMG.lightScreen(this);
            isLight = true;
        }
        //存在锁屏
        if (AlarmMG.isKeyguard(this)) {
            isLock = true;
            AlarmMG.disableKeyguard(this);
        }
        getWindow().setBackgroundDrawableResource(cn.mellerex.wepi.mclient.R.color.transparent);

    }

    private void setAlarm() {
        // Only modes 1, 3 and 4 from getAlarmParams start anything; the user switches can turn off
        // each part within a mode.
        int sysAlarmMark = new SysAudioUtil().getAlarmParams(this);
        String userName = BaseSharedPreferences.getInstance(AlarmScreen.this).getString(SPConfig.LOG_USER_NAME, "");
        // These switches are keyed by user name, while allowEventRemind in onCreate is keyed by
        // user id.
        boolean sound = BaseSharedPreferences.getInstance(AlarmScreen.this).getBoolean("allowEventRemindSound" + userName, true);
        boolean shock = BaseSharedPreferences.getInstance(AlarmScreen.this).getBoolean("allowEventRemindShock" + userName, true);
        //其余情况不启动铃声和震动
        switch (sysAlarmMark) {
            //只振动
            case 1:
                if (shock) {
                    vibrate(this, REMIND_TIME);
                }
                break;
            //启动铃声提醒
            case 3:
                if (sound) {
                    playMusicVibrate();
                }
                break;
            //振动和铃声都启用
            case 4:
                // In mode 4, vibration and sound each run only if their own switch is on; with
                // both off nothing starts.
                if (shock && sound) {
                    vibrate(this, REMIND_TIME);
                    playMusicVibrate();
                }
                else if (!shock && sound) {
                    playMusicVibrate();
                } else if (shock && !sound) {
                    vibrate(this, REMIND_TIME);
                }
                break;
        }
    }

    /**
     * 播放铃声
     **/
    private void playMusicVibrate() {
        // Stops any ring still playing before a new thread replaces palyThread.
        if (isPlay && palyThread != null) {
            palyThread.stopAlarmRing();
        }
        palyThread = new PlayThread(this);
        palyThread.start();
        // 10秒后停止铃声
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                palyThread.stopAlarmRing();
            }

        }, REMIND_TIME);
    }

    /**
     * 根据ID从数据库中查找日程
     **/
    private Memo searchExtraMemoFromDb() {
        List<Memo> memoList;
        DaoSession mDaoSession = DatabaseManager.getInstance().getDaoSession();
        MemoDao memoDao = mDaoSession.getMemoDao();
        // A missing extra gives 0; MemoId is compared as a string and the first match is used.
        id = getIntent().getIntExtra(AlarmMG.ALARM_ID, 0);
        memoList = memoDao.queryBuilder().where(MemoDao.Properties.MemoId
                .eq(String.valueOf(id))).list();
        if (memoList == null || memoList.size() == 0)
            return null;
        else {
            return memoList.get(0);
        }
    }


    /**
     * 弹出提醒提示框
     **/
    private void showalarmDialog(Context ct, String time, String content) {

        // Dismissing an earlier dialog also runs its dismiss listener, which finishes this screen.
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
            remindDialog = null;
        }
        remindDialog = new Dialog(ct, R.style.CustomDialog);
        View layout = LayoutInflater.from(ct).inflate(R.layout.dialog_remindalarm, null);
        TextView timeTV = (TextView) layout.findViewById(R.id.alarm_time);
        TextView contentTV = (TextView) layout.findViewById(R.id.alarm_content);
        Button sureBtn = (Button) layout.findViewById(R.id.btn_alarm_ok);
        remindDialog.setContentView(layout);
        contentTV.setText(content);
        timeTV.setText(time);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
            }
        });
        // The back key cancels the dialog, which also dismisses it; touches outside do not.
        remindDialog.setCancelable(true);
        remindDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = remindDialog.getWindow().getAttributes();
        // With DEV_WIDTH 1080, the dialog is 972 wide after truncation to int.
        lp.width = (int) (Config.DEV_WIDTH * 0.9); //设置提示框的宽度为屏幕的90%
        remindDialog.getWindow().setAttributes(lp);
        // The OK button, the back key and AlarmReceiver all close the dialog through dismiss, so
        // this listener is the single teardown path.
        remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                iknowAction(ct);
            }
        });

        remindDialog.show();

    }

    /**
     * 停止铃声和震动 销毁闹钟
     **/
    private void iknowAction(Context ct) {
        // Restores the keyguard only if this screen disabled it.
        if (isLock)
            AlarmMG.reenableKeyguard(ct);
        if (isPlay && palyThread != null) {
            palyThread.stopAlarmRing();
        }
        cancleVibrate(this);
        // Cancels the alarm for this memo id through an equal PendingIntent.
        AlarmMG.cancleAlarm(ct, id);
        finish();
    }

    /**
     * 开始震动
     **/
    private void vibrate(Activity activity, long milliseconds) {
        //震动服务
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        //设置震动的时间
        vib.vibrate(milliseconds);
    }

    /**
     * 取消震动
     **/
    private void cancleVibrate(Activity activity) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.cancel();
    }

    @Override
    public void onBackPressed() {
        // Runs the same teardown as closing the dialog.
        iknowAction(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the wake lock only if this screen turned the screen on.
        if (isLight) {
            isLight = false;
            AlarmMG.putOutScreen(this);
        }
        super.onDestroy();
    }

    /**
     * Prepares and starts the ringtone off the main thread, while stopAlarmRing is called from the
     * main thread.
     */
    class PlayThread extends Thread {
        private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so no completion callback follows.
                mp.stop();
                mp.release();
                mMediaPlayer = null;
                isPlay = false;
                return true;
            }

        };
        MediaPlayer mMediaPlayer;
        Context mContext;

        public PlayThread(Context mContext) {
            this.mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(errorListener);
            this.mContext = mContext;
        }

        @Override
        public void run() {
            // The device's default alarm ringtone, played on the alarm stream and looped until
            // stopped.
            Uri alert = RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_ALARM);
            try {
                mMediaPlayer.setDataSource(mContext, alert);
                AudioManager audioManager = (AudioManager) mContext
                        .getSystemService(AUDIO_SERVICE);
                // Preparation is skipped when the alarm stream volume is zero.
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.prepare();
                }
            } catch (Exception e) {
                // On any setup failure the player is reset and the ring is marked as not playing.
                mMediaPlayer.reset();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                isPlay = false;
            }
            mMediaPlayer.start();
            isPlay = true;
        }

        public void stopAlarmRing() {
            // The null check means that repeated stops, from the timer and from teardown, do
            // nothing after the first.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                isPlay = false;
            }

        }

    }

}
