/*
 * Event object that carries one signal level value to whoever receives it.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.model;

/**
 * @descript 刷新信号强度通知
 */
public class NeedRefreshSignalEvent {
    public int signalLevel;

    public NeedRefreshSignalEvent(int signalLevel) {
        this.signalLevel = signalLevel;
    }
}
