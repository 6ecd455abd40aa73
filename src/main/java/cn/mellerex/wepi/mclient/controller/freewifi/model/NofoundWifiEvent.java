/*
 * Event that carries only a timestamp value for the no-Wi-Fi-found notice.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.model;

/**
 * @descript 未找到wifi
 */
public class NofoundWifiEvent {
    public long time;

    public NofoundWifiEvent(long time) {
        this.time = time;
    }
}
