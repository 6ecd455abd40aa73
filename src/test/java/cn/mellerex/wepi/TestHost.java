package cn.mellerex.wepi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import cn.evsario.im.ECBase;
import com.baidu.location.LocationClient;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.controller.login.RegistrationPhoeActivity;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import de.greenrobot.event.EventBus;
import org.robolectric.RuntimeEnvironment;
import standin.server.StandInServer;

/**
 * The host's side of a run: the stand-in server on this machine, the app's server settings
 * pointed at it, and waiting for the app's background work.
 */
public final class TestHost {

    private TestHost() {
    }

    /**
     * Starts the stand-in server on 127.0.0.1 and points every server address in NetConfig (its
     * non-final static URLs) at it, keeping their paths; installs the host's contacts provider.
     */
    public static StandInServer startServer() throws Exception {
        HostContacts.install(); // the phone's contacts provider, as on a device
        // a new process: no login under way, no database session of an earlier run
        LoginBaseActivity.loginProcessIn = false;
        Field session = DatabaseManager.class.getDeclaredField("mDaoSession");
        session.setAccessible(true);
        session.set(DatabaseManager.getInstance(), null);
        Field terms = RegistrationPhoeActivity.class.getDeclaredField("checkboxState"); // terms ticked
        terms.setAccessible(true);
        terms.set(null, true);
        // the preferences of this run's application: a late thread of an earlier run may have bound
        // BaseSharedPreferences to that run's files after it ended
        Application app = RuntimeEnvironment.getApplication();
        Field settings = BaseSharedPreferences.class.getDeclaredField("settings");
        settings.setAccessible(true);
        if (settings.get(null) != app.getSharedPreferences(app.getPackageName(), Context.MODE_MULTI_PROCESS)) {
            BaseSharedPreferences.destroy();
            BaseSharedPreferences.getInstance(app);
            Method listen = WepiApp.class.getDeclaredMethod("preparePreferencesBroadcastSource");
            listen.setAccessible(true);
            listen.invoke(app);
        }
        Field located = LocationClient.class.getDeclaredField("sStarted"); // no location client of an earlier run
        located.setAccessible(true);
        for (Object client : ((Set<?>) located.get(null)).toArray()) {
            ((LocationClient) client).stop();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance"); // no screen of an earlier run listens
        bus.setAccessible(true);
        bus.set(null, null);
        Field imLogout = ECBase.class.getDeclaredField("isLogout"); // IM not logged in
        imLogout.setAccessible(true);
        imLogout.set(null, true);
        StandInServer server = StandInServer.start("stubs/server/data.json");
        server.setPollHoldMillis(500);
        for (Field f : NetConfig.class.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && f.getType() == String.class) {
                String value = (String) f.get(null);
                if (value != null && value.startsWith("http")) {
                    f.set(null, server.url() + value.replaceFirst("^https?://[^/]*", ""));
                }
            }
        }
        // SIConfig's addresses are made from NetConfig once, when the class loads: this run's, as in a new process
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        for (Field f : cn.mellerex.wepi.mclient.constant.SIConfig.class.getFields()) {
            String value = f.getType() == String.class && Modifier.isStatic(f.getModifiers()) ? (String) f.get(null) : null;
            if (value != null && value.startsWith("http")) {
                unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), server.url() + value.replaceFirst("^https?://[^/]*", ""));
            }
        }
        return server;
    }

    /**
     * Lets the app's background tasks end (their answers handled) while this run stands, then
     * stops the server: a task that outlived its run would reach into the next one.
     */
    public static void stop(StandInServer server) {
        try {
            Field pool = AsyncTask.class.getDeclaredField("executor");
            pool.setAccessible(true);
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) pool.get(AsyncTask.getInstance());
            waitFor(() -> tasks.getActiveCount() == 0, 5000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, with real time for background threads, until done() or 15 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 15000);
    }

    public static void waitFor(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
