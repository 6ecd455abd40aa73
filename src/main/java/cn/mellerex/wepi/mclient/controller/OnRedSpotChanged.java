package cn.mellerex.wepi.mclient.controller;

/**
 * 红点（未读提示）变化回调
 */
public interface OnRedSpotChanged {

    /**
     * 刷新红点
     *
     * @param forceRefreshMainRedSpotId 需强制刷新的主红点
     */
    public void refreshRedSpot(int forceRefreshMainRedSpotId);

    /**
     * 点亮红点
     */
    public void lightUpRedSpot(int redSpotId);

    /**
     * 熄灭红点
     */
    public void turnOffRedSpot(int redSpotId);
}
