package cn.mellerex.wepi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Sms;
import standin.server.StandInServer;

/**
 * Starts the program as Android would and shows each screen it reaches: the host launches the
 * launcher activity named by the manifest, delivers the system's connectivity broadcast, and
 * starts each activity that the program asks for. Each screen's visible texts are printed and a
 * PNG is saved to target/screens. What a person does on a screen is given with
 * -Dwepi.input="swipe:viewId,tap:viewId,tap:viewId#2,hold:viewId,type:viewId=text,..." and done in order,
 * each step on the first screen (or its dialog or popup) that has that view; #n picks the n-th
 * such view (a tap on a view in a list or grid row without a click listener of its own is the
 * row's item click); a screen that finishes with nothing new started goes back to the one under
 * it, handing it its result; "restart" starts the program again from its launcher (a later start); typed text
 * "$sms" is the code in the newest SMS the stand-in server sent. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostInstrumentation.class)
public class RunApp {

    /**
     * Counts the screens shown; it numbers the PNG files and caps the run at 40.
     */
    private int screen;

    private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private StandInServer server;
    /**
     * How many notifications have been printed already, so each one is printed only once.
     */
    private int notified;

    @Test
    public void run() throws Exception {
        LinkedList<String> input = new LinkedList<String>();
        String steps = System.getProperty("wepi.input", "");
        if (!steps.isEmpty()) {
            // Steps are split on commas, so typed text cannot contain one.
            input.addAll(Arrays.asList(steps.split(",")));
        }
        server = TestHost.startServer();
        HostMail.start(); // the 189 mailboxes (IMAP/SMTP on 127.0.0.1)
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Fails with an IndexOutOfBoundsException when the manifest names no launcher activity.
        launch.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        Intent next = launch;
        boolean connected = false;
        Activity below = null;
        // Ends when nothing is started and nothing is left to go back to; the cap of 40 stops
        // endless chains of starts.
        while ((next != null || below != null) && screen < 40) {
            // A screen being returned to is resumed, not built again.
            Activity activity = below != null ? below : start(next);
            below = null;
            if (!connected) {
                // the system's (sticky) connectivity broadcast, once the network is up
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                connected = true;
            }
            settle();
            show(activity);
            // Reading the next start consumes it.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && "restart".equals(input.peek())) {
                // a later start of the program: the launcher again, with what it saved
                input.poll();
                System.out.println("> restart");
                next = launch;
                connected = false;
                continue;
            }
            // A step that matches no view here stays queued; if nothing else is started, the run
            // then ends with that step unused.
            while (next == null && !input.isEmpty() && !activity.isFinishing() && act(activity, input.peek())) {
                input.poll();
                settle();
                show(activity);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null && "restart".equals(input.peek())) { // also after steps on this screen
                input.poll();
                System.out.println("> restart");
                next = launch;
                connected = false;
            } else if (next == null && activity.isFinishing()) {
                below = back(activity);
            }
        }
        server.stop();
        HostMail.stop();
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // Earlier screens are paused and stopped before setup, so only the new one is resumed.
        for (ActivityController<? extends Activity> other : running) {
            if (!other.get().isDestroyed()) {
                other.pause().stop();
            }
        }
        // Kept in start order; back() relies on this to find the topmost live screen.
        running.add(controller);
        return controller.setup().get();
    }

    /**
     * Back from a finished screen (nothing new started) to the one under it, which gets the
     * finished screen's result if it started it for one; null when none is left.
     */
    private Activity back(Activity finished) {
        ActivityController<? extends Activity> under = null;
        for (ActivityController<? extends Activity> controller : running) {
            // The last match wins, which is the latest screen still alive.
            if (controller.get() != finished && !controller.get().isFinishing() && !controller.get().isDestroyed()) {
                under = controller;
            }
        }
        if (under == null) {
            return null;
        }
        try {
            // Throws when the screen under it did not start the finished one for a result; that
            // case is ignored.
            shadowOf(under.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException e) {
            // not started for a result
        }
        // Brought back to the foreground as after a return to it.
        under.restart().resume();
        return under.get();
    }

    /**
     * Runs what the main thread has due, including delayed posts of up to 5 seconds, gives
     * background work up to 3 seconds to start the next activity, and ends finished activities.
     */
    private void settle() throws Exception {
        // Advances the main looper's clock by 5 seconds, running every post due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        hostServices();
        // Returns early once a start is pending; peek does not consume it, so the loop in run()
        // still sees it.
        TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
        for (ActivityController<? extends Activity> controller : running) {
            // Finishing screens are destroyed so they are not counted as screens that are still
            // alive.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Creates and starts each service that the program asked for (the system's part). */
    private void hostServices() throws Exception {
        TestHost.hostServices(services);
        // Always waits the full 500 ms.
        TestHost.waitFor(() -> false, 500); // what the services started in the background
    }

    /** One step of the person using the screen; false when the view is not on this screen. */
    private boolean act(Activity activity, String step) throws Exception {
        String[] kv = step.split(":", 2);
        // "restart" has no colon, so it is never a step on a screen.
        if (kv.length < 2) { // "restart"
            return false;
        }
        if (kv[0].equals("notification")) { // a tap on the n-th notification shown (from 0)
            System.out.println("> " + step);
            // The index counts from 0; an index out of range throws.
            shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                    .get(Integer.parseInt(kv[1])).contentIntent.send();
            return true;
        }
        if (kv[0].equals("wait")) { // the time passing, in seconds: pushes may come in
            System.out.println("> " + step);
            // The step gives seconds: "wait:30" waits 30000 ms.
            TestHost.waitFor(() -> false, Long.parseLong(kv[1]) * 1000);
            hostServices();
            return true;
        }
        if (kv[0].equals("elsewhere")) { // the same user logs in on his first phone that the data names
            // The form is "elsewhere:mobile=password"; the first device listed for that mobile
            // gives the imei, or "" if none is listed.
            String[] mp = kv[1].split("=", 2);
            String imei = "";
            for (com.google.gson.JsonElement d : server.section("loginDevices")) {
                if (imei.isEmpty() && d.getAsJsonObject().get("mobile").getAsString().equals(mp[0])) {
                    imei = d.getAsJsonObject().get("imei").getAsString();
                }
            }
            System.out.println("> " + step);
            OtherDevice.login(server.url(), mp[0], mp[1], imei);
            return true;
        }
        // "tap:photo#2" gives the id "photo" and n = 2; for "type", the text after '=' is dropped
        // here.
        String[] idAt = kv[1].split("=", 2)[0].split("#");
        int resId = activity.getResources().getIdentifier(idAt[0], "id", activity.getPackageName());
        int nth = idAt.length > 1 ? Integer.parseInt(idAt[1]) : 0;
        List<View> found = new ArrayList<View>();
        // Views in the dialog come first, then the popup, then the activity, so #n counts them in
        // that order.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            findAll(dialog.getWindow().getDecorView(), resId, found);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            findAll(popup.getContentView(), resId, found);
        }
        findAll(activity.getWindow().getDecorView(), resId, found);
        // getIdentifier gives 0 for an unknown id name, which counts as not found.
        View view = resId == 0 || found.size() <= nth ? null : found.get(nth);
        if (view == null) {
            return false;
        }
        System.out.println("> " + step);
        if (kv[0].equals("swipe")) {
            // The view is taken to be a ViewPager; a swipe moves one page forward.
            ViewPager pager = (ViewPager) view;
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (kv[0].equals("type")) {
            String text = kv[1].split("=", 2)[1];
            ((TextView) (view instanceof TextView ? view : findText(view))).setText("$sms".equals(text) ? Sms.code(null) : text);
        } else {
            click(view, kv[0].equals("hold"));
        }
        return true;
    }

    /** A tap (or a long press, "hold") on the view; on a list or grid item, on that item. */
    private void click(View view, boolean hold) {
        // Walks up to a row only when the view has no click listener of its own.
        for (View item = view; !view.hasOnClickListeners() && item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                if (!hold) {
                    list.performItemClick(item, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, item, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        if (hold) {
            view.performLongClick();
        } else {
            view.performClick();
        }
    }

    private void findAll(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView tv = findText(((ViewGroup) view).getChildAt(i));
                if (tv != null) {
                    return tv;
                }
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480×800 measure and layout before the texts are read and the screen is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        screen++;
        // For example "03_LoginActivity".
        String name = String.format("%02d_%s", screen, activity.getClass().getSimpleName());
        System.out.println("== screen " + name + ": " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<String>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
        List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        for (; notified < shown.size(); notified++) {
            Notification n = shown.get(notified);
            System.out.println("   notification " + notified + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("   toast: " + toast);
            // Reset so the next screen does not print the same toast again.
            ShadowToast.reset();
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void collect(View view, List<String> texts) {
        // Views that are not visible are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
