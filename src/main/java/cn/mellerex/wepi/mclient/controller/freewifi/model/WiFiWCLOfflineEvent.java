/*
 * Plain event holding a timestamp and a message string, both given to its constructor.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.model;

public class WiFiWCLOfflineEvent {
    public long ts;
    public String msg;

    public WiFiWCLOfflineEvent(long ts, String msg) {
        this.ts = ts;
        this.msg = msg;
    }
}
