package cn.mellerex.wepi.mclient.utils;

import cn.mellerex.wepi.mclient.framework.controller.LogicController;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内消息分发：观察者（LogicController）只收到其 getMessageTypes 中列出的消息码。
 * <p>
 * Observers are called on the thread that calls notifyObservers, in list order. Attaching or
 * detaching during a notification is allowed; the running notification keeps the old list.
 */
public class MessageObservable {

    /**
     * There is one process-wide instance, created when the class loads.
     */
    private static final MessageObservable instance = new MessageObservable();

    private final CopyOnWriteArrayList<LogicController> mObservers = new CopyOnWriteArrayList<LogicController>();

    public static MessageObservable getInstance() {
        return instance;
    }

    /**
     * 添加观察者（已添加的不重复添加）
     */
    public synchronized void attach(LogicController observer) {
        mObservers.addIfAbsent(observer);
    }

    /**
     * 在指定位置添加观察者（位置 0 最先收到消息）
     */
    public synchronized void attach(int index, LogicController observer) {
        if (mObservers.contains(observer)) {
            return;
        }
        // The index is clamped into 0..size, so -1 inserts first and a large value appends.
        mObservers.add(Math.min(Math.max(index, 0), mObservers.size()), observer);
    }

    public void detach(LogicController observer) {
        mObservers.remove(observer);
    }

    public void clear() {
        mObservers.clear();
    }

    /**
     * 通知关注 msgType 的观察者
     *
     * @param msgType  消息码
     * @param response 消息内容，可为null
     */
    public void notifyObservers(int msgType, Response response) {
        for (LogicController observer : mObservers) {
            // The types are read again on every notification, so an observer can change what it
            // listens for. A null array means it receives nothing.
            int[] types = observer.getMessageTypes();
            if (types == null) {
                continue;
            }
            for (int type : types) {
                if (type == msgType) {
                    observer.handleMessage(msgType, response);
                    // An observer that lists the same code twice is still called only once.
                    break;
                }
            }
        }
    }
}
