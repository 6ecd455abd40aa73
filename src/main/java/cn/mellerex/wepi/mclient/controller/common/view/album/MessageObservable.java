/*
 * Process-wide list of itemCallbac observers: getInstance creates the single instance lazily,
 * attach and detach manage the list, and notifyObservers passes a path to each registered observer
 * in the order they registered.
 */
package cn.mellerex.wepi.mclient.controller.common.view.album;

import java.util.ArrayList;

public class MessageObservable {
    interface itemCallbac {
        void handmsg(String path);
    }

    /**
     * Duplicates are kept, and detach removes only the first match.
     */
    private final ArrayList<itemCallbac> mObservers = new ArrayList<itemCallbac>();
    private static MessageObservable mMsgCallbackManager = null;

    public static MessageObservable getInstance() {
        if (mMsgCallbackManager == null) {
            mMsgCallbackManager = new MessageObservable();
        }
        return mMsgCallbackManager;
    }

    public void attach(itemCallbac observer) {
        mObservers.add(observer);
    }

    public void detach(itemCallbac observer) {
        mObservers.remove(observer);
    }

    public void notifyObservers(String path) {
        for (itemCallbac observer : mObservers) {
            observer.handmsg(path);
        }
    }
}
