/*
 * Keeps one shared registry of install listeners and passes each package status code to all of
 * them; AppInstallReceiver supplies the codes. Listeners are stored as map keys, so attaching the
 * same listener twice keeps a single entry. Attach, detach and notify all lock the same map.
 */
package cn.mellerex.wepi.mclient.platform.boardcast;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 通过广播接收，监听应用程序 安装、卸载、升级的自定义消息管理者。是一个观察者。
 *               负责接收需要监听的对象的注册(attach)，以及监听应用程序安装动作后所要通知(notifyObservers)的对象。
 */
public class AppInstallObserver {

    /**
     * 单例
     */
    private static AppInstallObserver mMsgCallbackManager = null;

    /**
     * Only the keys matter: each value is a new placeholder Object, so the map works as a
     * concurrent set of listeners.
     */
    private final ConcurrentHashMap<IAppInstall, Object> mObservers = new ConcurrentHashMap<IAppInstall, Object>();

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static AppInstallObserver getInstance() {
        if (null == mMsgCallbackManager) {
            mMsgCallbackManager = new AppInstallObserver();
        }
        return mMsgCallbackManager;
    }

    public void attach(IAppInstall observer) {
        synchronized (mObservers) {
            mObservers.put(observer, new Object());
        }
    }

    public void detach(IAppInstall observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public void notifyObservers(int status) {
        // 当发送消息时，通知的次序是未知的
        synchronized (mObservers) {
            // The keys come out in hash-map order, not in the order they were attached.
            for (IAppInstall o : mObservers.keySet()) {
                o.notify(status);
            }
        }
    }

    /**
     * The status codes that notifyObservers hands to each listener are ADDED, REPLACED and
     * REMOVED.
     */
    public interface IAppInstall {

        public final int ADDED = 1;
        public final int REPLACED = 2;
        public final int REMOVED = 3;

        /**
         * 应用安装观察者接口方法
         * 
         * @param status
         *            : 1 安装，2 升级，3 卸载
         */
        public void notify(int status);
    }
}
