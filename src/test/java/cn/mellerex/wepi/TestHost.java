package cn.mellerex.wepi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cn.evsario.im.ECBase;
import com.baidu.location.LocationClient;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.controller.login.RegistrationPhoeActivity;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.AndroidHeartBeatService;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import de.greenrobot.event.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import standin.server.StandInServer;

/**
 * The host's side of a run: the stand-in server on this machine, the app's server settings
 * pointed at it, waiting for the app's background work, and reading its screens.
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
     * Lets the app's background tasks, its own and the platform's, end (their answers handled)
     * while this run stands, then stops the server: a task that outlived its run would reach into
     * the next one.
     */
    public static void stop(StandInServer server) {
        try {
            settle();
        } finally {
            server.stop();
        }
    }

    /**
     * Waits (up to 5 s) until the app's background tasks, its own and the platform's, have ended
     * and their answers are handled.
     */
    public static void settle() {
        try {
            Field pool = AsyncTask.class.getDeclaredField("executor");
            pool.setAccessible(true);
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) pool.get(AsyncTask.getInstance());
            ThreadPoolExecutor platform = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            Callable<Boolean> quiet = () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                    && platform.getActiveCount() == 0 && platform.getQueue().isEmpty();
            // both kinds of task ended and their posted results handled, with none started by those
            waitFor(() -> {
                boolean before = quiet.call();
                shadowOf(Looper.getMainLooper()).idle();
                return before && quiet.call();
            }, 5000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates (once, kept in services) and starts each service that the app asked for, as the system does. */
    @SuppressWarnings("unchecked")
    public static void hostServices(Map<String, ServiceController<? extends Service>> services) throws Exception {
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            String name = s.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), s).create();
                services.put(name, c);
            }
            c.withIntent(s).startCommand(0, services.size());
        }
    }

    /**
     * Ends the push channel's own executor, which AndroidHeartBeatService.onDestroy leaves running:
     * the offline-message fetch it holds 10 s after each start (and the WiFi logins queued behind
     * it) would ask a later test's server. Work already under way ends in this test.
     */
    public static void endPushChannel(Map<String, ServiceController<? extends Service>> services) {
        ServiceController<? extends Service> c = services.get(AndroidHeartBeatService.class.getName());
        if (c == null) {
            return;
        }
        try {
            Field f = AndroidHeartBeatService.class.getDeclaredField("serializedActionExecutor");
            f.setAccessible(true);
            ExecutorService executor = (ExecutorService) f.get(c.get());
            executor.shutdownNow(); // wakes the fetch's wait: it ends without asking
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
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

    /**
     * Waits until the screen's list shows a row holding text and returns it. The list is looked up
     * on each pass: the part of the screen that holds it may come later (a fragment put in once an
     * answer is handled).
     */
    public static ListView listWith(Activity a, int id, String text) throws Exception {
        waitFor(() -> {
            ListView l = (ListView) a.findViewById(id);
            return l != null && l.getAdapter() != null && rows(l).contains(text);
        });
        ListView l = (ListView) a.findViewById(id);
        assertTrue(ShadowToast.getTextOfLatestToast() + " / " + texts(a.getWindow().getDecorView()), l != null);
        assertTrue(text + " in " + (l.getAdapter() == null ? "" : rows(l)), l.getAdapter() != null && rows(l).contains(text));
        return l;
    }

    /** Texts of a list's rows, each row's ended by '|'. */
    public static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('|');
        }
        return sb.toString();
    }

    /** Position of the first row whose texts hold text. */
    public static int row(ListView list, String text) {
        String[] rows = rows(list).split("\\|");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** The texts of a view and of the views in it, each followed by a space. */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Taps a list's row, as a finger does. */
    public static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }
}
