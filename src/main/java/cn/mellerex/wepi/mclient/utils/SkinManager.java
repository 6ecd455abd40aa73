/*
 * Keeps one shared SkinManager that finds skin packages installed on the device, tracks which skin
 * is applied and tells registered listeners when it changes. init creates the instance from a
 * Context and must run before getInstance, which otherwise returns null. Skins are found by
 * package-name substring and wrapped in a SkinPackageInfo holding a Context of that package.
 * applySkinTheme notifies listeners, stores the chosen package name in default SharedPreferences
 * and only then records it as current.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.SkinPackageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SkinManager {
    private final String TAG = SkinManager.class.getSimpleName();
    /**
     * 应用Host Context
     */
    private Context mContext;
    /**
     * 监听列表
     */
    private final HashSet<OnSkinChangeListener> mListeners;
    /**
     * 当前使用的皮肤信息
     */
    private SkinPackageInfo mCurrentSkinPackageInfo;
    /**
     * 保存当前使用的皮肤信息的Key
     */
    private final static String SKIN_KEY = "SKIN_KEY";
    /**
     * The single shared instance, replaced on every init call.
     */
    private static SkinManager mSkinManager = null;
    private SharedPreferences mSharedPreferences;
    /**
     * 皮肤包包名关键字
     */
    private static final String THEME_PACKAGE = "perfecter.skin01";
    /**
     * 构造函数
     * @param context
     */
    private SkinManager(final Context context) {
        mContext = context;
        mListeners = new HashSet<OnSkinChangeListener>();
        // Uses the default preferences file of the given context, so the saved skin key sits
        // alongside any other default preferences.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 初始化皮肤
     * @param context
     */
    public static void init(final Context context){
        // Calling init again replaces the instance, and listeners added to the previous instance
        // are no longer notified.
        mSkinManager = new SkinManager(context);
        mSkinManager.getSkinList(false);
    }
    /**
     * 获得SkinManager实例
     * @return SkinManager
     */
    public static synchronized SkinManager getInstance(){
        if(mSkinManager == null) {
        }
        return mSkinManager;
    }

    /**
     * 保存当前使用的皮肤信息(apk包名)
     * @param skin
     */
    private void saveApplyTheme(final SkinPackageInfo skin) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only the package name is persisted, not the skin name or thumbnail. commit writes
        // synchronously before returning.
        editor.putString(SKIN_KEY, skin.getSkinContext().getPackageName());
        editor.commit();
    }

    /**
     * 获取所有可用的皮肤列表
     *
     * @return List<SkinPackageInfo>
     */
    public ArrayList<SkinPackageInfo> getSkinList(boolean getDefaultSkin) {
        ArrayList<SkinPackageInfo> skinList = new ArrayList<SkinPackageInfo>();
        // Every installed package is scanned; flag 0 requests no extra PackageInfo details.
        List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(0);
        if(getDefaultSkin){
            // When requested, the host app's own skin is placed first in the list.
            skinList.add(getDefaultSkinInfo());
        }
        for (PackageInfo p : packs) {
            // Matching is by substring, so any package whose name contains THEME_PACKAGE anywhere
            // counts as a skin.
            if (p.packageName.contains(THEME_PACKAGE)) {
                SkinPackageInfo skin = new SkinPackageInfo();
                try {
                    // CONTEXT_IGNORE_SECURITY allows a Context for another app's package. Packages
                    // that cannot be resolved are printed and left out. These entries get only a
                    // Context, with no name or thumbnail.
                    Context skiContext = mContext.createPackageContext(p.packageName,
                            Context.CONTEXT_IGNORE_SECURITY);
                    skin.setSkinContext(skiContext);
                    skinList.add(skin);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return skinList;
    }
    /**
     * 获取默认皮肤包的信息（主程序）
     * @return
     */
    private SkinPackageInfo getDefaultSkinInfo(){
        SkinPackageInfo defaultSkin = new SkinPackageInfo();
        defaultSkin.setSkinContext(mContext);
        defaultSkin.setSkinName(mContext.getString(R.string.skinmanager_name));

        defaultSkin.setThumbnail(mContext.getResources().getDrawable(R.drawable.photo));

        return defaultSkin;
    }

    /**
     * 获取皮肤主题的的皮肤信息（主程序）
     * @return
     */
    public SkinPackageInfo getThemeSkinInfo(){
        SkinPackageInfo skin = null;
        // Once a skin has been applied, that skin is returned. Otherwise a fresh SkinPackageInfo
        // is built on each call.
        if (mCurrentSkinPackageInfo != null) {
            skin = mCurrentSkinPackageInfo;
        } else {
            try {
                Context skinContext = mContext.createPackageContext("cn.mellerex.wepi",
                        Context.CONTEXT_IGNORE_SECURITY);
                skin = new SkinPackageInfo();
                skin.setSkinContext(skinContext);
                // This package name is not SEA_BLUE_PACKAGE, so the name resolves to DEFAULT_NAME.
                skin.setSkinName(SkinTheme.getSkinName("cn.mellerex.wepi"));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package Context cannot be created, the method falls back to the host
                // context with its own name and thumbnail resources.
                skin = getDefaultSkinInfo();
            }
        }

        return skin;
    }

    /**
     * 通知所有监听者皮肤发生改变 切换皮肤主题
     *
     * @param skin
     */
    public void applySkinTheme(final SkinPackageInfo skin) {
        if (skin == null || skin.getSkinContext() == null) {
            return;
        }
        // Listeners run before the skin is saved and before mCurrentSkinPackageInfo changes, so
        // getThemeSkinInfo inside a callback still returns the previous skin. An exception thrown
        // from a listener also prevents the save.
        callbackSkinChanged(skin);
        saveApplyTheme(skin);
        this.mCurrentSkinPackageInfo = skin;
    }

    /**
     * 添加监听
     *
     * @param listener
     */
    public void addSkinChangeListener(final OnSkinChangeListener listener) {
        synchronized (mListeners) {
            // Because this is a HashSet, adding the same listener twice registers it once, and
            // notification order is not defined.
            mListeners.add(listener);
        }
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeSkinChangeListener(final OnSkinChangeListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * 回调更换皮肤 ui
     */
    private void callbackSkinChanged(final SkinPackageInfo skin) {
        HashSet<OnSkinChangeListener> listeners = null;
        synchronized (mListeners) {
            // Iterating a copy outside the lock lets listeners add or remove themselves during the
            // callback without a ConcurrentModificationException. It also keeps the lock free
            // while listener code runs.
            listeners = (HashSet<OnSkinChangeListener>) mListeners.clone();
        }
        for (OnSkinChangeListener l : listeners) {
            l.onSkinChanged(skin);
        }
    }


    public static class SkinTheme {
        public static final String DEFAULT_NAME = "默认";
        public static final String SEA_BLUE_NAME = "蓝色海洋";

        public static final String SEA_BLUE_PACKAGE = "com.cienet.testplugin";

        public static String getSkinName(String packageName) {
            // The match is case-insensitive. Every other package name, including this app's own,
            // yields DEFAULT_NAME, and a null name throws NullPointerException.
            if (packageName.equalsIgnoreCase(SEA_BLUE_PACKAGE)) {
                return SEA_BLUE_NAME;
            } else {
                return DEFAULT_NAME;
            }
        }
    }

    /**
     * 皮肤改变事件的监听接口
     *
     */
    public static interface OnSkinChangeListener {
        void onSkinChanged(final SkinPackageInfo skinInfo);
    }

}
