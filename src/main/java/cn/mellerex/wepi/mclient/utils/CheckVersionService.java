/*
 * A single shared instance checks for app updates. checkVersionCode fetches and parses the version
 * description on an AsyncTask pool thread, then compares its code with currentVersionCode on the
 * main thread, so setCurrentVersionCode must run first. A newer version is stored in newVersion
 * and shown either directly over the caller, or through a DialogActivity that reads it back with
 * checkInstallNewApk. Either dialog button clears newVersion. Toasts report a failure or "no
 * update" only when showResultTip is true.
 */
package cn.mellerex.wepi.mclient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.home.DialogActivity;
import cn.mellerex.wepi.mclient.model.vo.VersionModel;
import cn.mellerex.wepi.mclient.service.DownApkService;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查
 * <p>
 * checkVersionCode fetches the version description at Config.VERSION_URL (NetConfig) and compares
 * its versioncode with the installed one. When it is newer, the update prompt is shown over the
 * given activity (or over a DialogActivity started for it when the context is not an activity);
 * confirming starts DownApkService with the apk url. mark 1 is a forced update: the prompt cannot
 * be dismissed.
 */
public class CheckVersionService {

    private static final CheckVersionService instance = new CheckVersionService();

    /**
     * The installed version code. It stays 0 until setCurrentVersionCode is called, and until then
     * any fetched code above 0 counts as newer.
     */
    private int currentVersionCode;

    /** 最近一次检查得到、尚未处理的新版本 */
    private volatile VersionModel newVersion;

    private CheckVersionService() {
    }

    public static CheckVersionService getInstance() {
        return instance;
    }

    public void setCurrentVersionCode(int currentVersionCode) {
        this.currentVersionCode = currentVersionCode;
    }

    /**
     * 检查新版本
     *
     * @param context        上下文
     * @param showResultTip  没有新版本或检查失败时是否提示用户
     */
    public void checkVersionCode(final Context context, final boolean showResultTip) {
        // Toasts and the DialogActivity start use the application context, so they do not depend
        // on the caller still being alive when the result arrives. The original context is kept
        // only to test whether it is a live Activity.
        final Context appContext = context.getApplicationContext();
        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground(Object... params) {
                // Runs on a pool thread. fetchVersion catches its own exceptions and returns null,
                // so a failed fetch normally reaches onPostExecute as null rather than onError.
                return fetchVersion();
            }

            @Override
            public void onPostExecute(Object result) {
                VersionModel vm = (VersionModel) result;
                if (vm == null) {
                    if (showResultTip) {
                        Toast.makeText(appContext, "检查新版本失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Only a strictly greater code counts as an update: installed 12 and fetched 12
                // take the "already latest" branch.
                if (vm.getVersioncode() > currentVersionCode) {
                    // The version is stored before anything is shown, so the DialogActivity path
                    // can read it through checkInstallNewApk.
                    newVersion = vm;
                    // A finishing activity is not used as the dialog host; that case falls back to
                    // DialogActivity, as a non-activity context does.
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        showUpdateDialog((Activity) context, vm, false);
                    } else {
                        Intent intent = new Intent(appContext, DialogActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                        // application context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                } else if (showResultTip) {
                    Toast.makeText(appContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception result) {
                if (showResultTip) {
                    Toast.makeText(appContext, "检查新版本失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 在宿主 activity（DialogActivity）上提示最近检查到的新版本；提示关闭或没有新版本时关闭该 activity
     */
    public static void checkInstallNewApk(Activity activity) {
        // This is null when nothing is pending, or when a dialog button has already cleared it.
        VersionModel vm = instance.newVersion;
        if (vm == null) {
            activity.finish();
            return;
        }
        // Passing true ties the host activity's lifetime to the dialog, so dismissing the dialog
        // finishes the host.
        instance.showUpdateDialog(activity, vm, true);
    }

    private void showUpdateDialog(final Activity activity, final VersionModel vm, final boolean finishHost) {
        StringBuilder msg = new StringBuilder();
        // The message is the size line followed by one line per content entry. For size "12.5" and
        // content ["Fix A", "Fix B"] it is "大小：12.5M\nFix A\nFix B\n", and trim then drops the
        // final newline.
        if (vm.getSize() != null) {
            msg.append("大小：").append(vm.getSize()).append("M\n");
        }
        if (vm.getContent() != null) {
            for (String line : vm.getContent()) {
                msg.append(line).append('\n');
            }
        }
        // A mark of 1 makes the dialog non-cancelable and also leaves out the negative button
        // below, so the update button is the only way to close it.
        final boolean forced = vm.getMark() == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 v" + (vm.getVersion() == null ? "" : vm.getVersion()))
                .setMessage(msg.toString().trim())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before the download starts, so a later checkInstallNewApk finds
                        // nothing and does not prompt again for this version.
                        newVersion = null;
                        // When DownApkService.updating is set, no second service start is made; a
                        // null url also skips the start. In both cases the dialog still closes.
                        if (!DownApkService.updating && vm.getUrl() != null) {
                            Intent intent = new Intent(activity, DownApkService.class);
                            intent.putExtra("newApk_url", vm.getUrl());
                            activity.startService(intent);
                        }
                    }
                });
        if (!forced) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    newVersion = null;
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Only checkInstallNewApk passes true; on the direct path the caller activity stays open
        // after the dialog closes.
        if (finishHost) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        dialog.show();
    }

    /**
     * 读取版本描述；失败时为null
     */
    private VersionModel fetchVersion() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Config.VERSION_URL).openConnection();
            conn.setConnectTimeout(Config.MAX_CONN_TIMEOUT);
            conn.setReadTimeout(Config.MAX_READ_TIMEOUT);
            // Any status other than 200 yields null, which the caller reports as a failed check.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which is harmless for JSON, where line breaks
            // between tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return VersionModel.valueOf(new JSONObject(sb.toString()));
        } catch (Exception e) {
            MyLog.error(CheckVersionService.class, "check version error", e);
            return null;
        } finally {
            // disconnect runs on every path, including the early non-200 return and any read or
            // parse failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
