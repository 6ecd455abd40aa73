/*
 * Maps the system package-added, package-removed and package-replaced broadcasts to
 * AppInstallObserver status codes. It notifies every attached listener on the same thread that
 * runs onReceive.
 */
package cn.mellerex.wepi.mclient.platform.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Description: 应用程序安装监听广播：action为"android.intent.action.PACKAGE_ADDED"，
 *               "android.intent.action.PACKAGE_REMOVED", "android.intent.action.PACKAGE_REPLACED"
 */
public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * The action is checked against each of the three package actions in turn. Because they are
     * distinct, at most one branch fires per intent, and any other action notifies no one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            AppInstallObserver.getInstance().notifyObservers(
                    AppInstallObserver.IAppInstall.ADDED);
        }
        // 应用程序卸载
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            // 说明：onReceive在主线程运行，因此耗时操作尽量要在另一个线程中处理。
            AppInstallObserver.getInstance().notifyObservers(
                    AppInstallObserver.IAppInstall.REMOVED);
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
            AppInstallObserver.getInstance().notifyObservers(
                    AppInstallObserver.IAppInstall.REPLACED);
        }

    }

}
