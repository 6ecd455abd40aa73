package cn.mellerex.wepi;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part of a back stack: Robolectric records the activities started one by one, and
 * with this also those that TaskStackBuilder starts together (startActivitiesAsUser), in order.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent[] intents, Bundle options, int userId) {
        // Each intent is recorded in array order, and the start result is always 0; userId is not
        // used.
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0;
    }
}
