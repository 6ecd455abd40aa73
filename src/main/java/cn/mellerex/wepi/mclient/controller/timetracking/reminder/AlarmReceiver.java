/*
 * Handles a fired reminder alarm by closing any reminder screen still showing and starting a new
 * one for the alarm's memo id.
 */
package cn.mellerex.wepi.mclient.controller.timetracking.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(AlarmMG.ALARM_ID, 0);
        if (AlarmScreen.alarmScreen != null) {
            // its dialog's dismiss gives back the keyguard, stops ring and vibration and finishes it
            AlarmScreen.alarmScreen.remindDialog.dismiss();
            AlarmScreen.alarmScreen = null;
        }

        // A receiver context has no task, so NEW_TASK is required; a missing extra gives id 0.
        context.startActivity(new Intent(context, AlarmScreen.class)
                .putExtra(AlarmMG.ALARM_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
