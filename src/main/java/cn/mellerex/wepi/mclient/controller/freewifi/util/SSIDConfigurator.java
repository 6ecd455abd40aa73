package cn.mellerex.wepi.mclient.controller.freewifi.util;

import cn.mellerex.wepi.mclient.model.vo.WifiCommonSsidResult;

import java.io.File;
import java.util.List;

/**
 * @descript SSID配置文件管理
 */
public interface SSIDConfigurator {

    /**
     * 同步配置文件
     *
     * @return
     */
    public File syncCfgFile();

    /**
     * 初始化配置文件
     *
     * @return
     */
    public boolean initCfgFile();

    /**
     * SSID是否在配置里
     *
     * @param detectedSSID
     * @return
     */
    public boolean match(String detectedSSID);

    /**
     * 是否过期
     *
     * @return
     */
    public boolean isExpired();

    /**
     * 是否有一个SSID匹配
     *
     * @param foundSSIDs
     * @return
     */
    public boolean match(List<String> foundSSIDs);

    /**
     * 交换配置文件
     *
     * @param newSSIDs
     * @return
     */
    public boolean swapCfgFile(List<String> newSSIDs);

    /**
     * 加载配置文件
     *
     * @return
     */
    public boolean loadCfgFile();

    /**
     * Returns the found SSIDs that are in the cached set, with surrounding quotes stripped.
     */
    public List<String> matcheList(List<String> foundSSIDs);

    /**
     * 从服务器下载ssid配置
     */
    public void readFromServer();

    /**
     * 自动重新加载配置列表
     */
    public void reloadForExpired();


    /**
     * 用mac或者ssid匹配公共wifi信息
     *
     * @param mac
     * @param ssid
     * @return
     */
    public WifiCommonSsidResult matchCommonwifiByMacOrSsid(String mac, String ssid);
}
