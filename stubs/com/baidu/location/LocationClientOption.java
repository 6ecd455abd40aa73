// Stand-in for Baidu location SDK's LocationClientOption: the client's settings; only the scan span changes what
// the stand-in LocationClient does (>= 1000 ms: repeat the fix at that interval).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private boolean openGps;
    private String addrType;
    private String coorType;
    private int scanSpan;
    private LocationMode locationMode;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    int getScanSpan() {
        return scanSpan;
    }
}
