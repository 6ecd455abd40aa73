/*
 * Read-only pair of a root directory path and its description for the file picker's root list;
 * both values are fixed by the constructor.
 */
package cn.mellerex.wepi.mclient.controller.common.view.file;

/**
 * 文件选择的根目录项
 */
public class CFileExplorerMenuBean {

    /** 根目录路径 */
    private String menuName;
    /** 描述（内置存储/外置sd卡） */
    private String menuInfo;

    public CFileExplorerMenuBean(String menuName, String menuInfo) {
        this.menuName = menuName;
        this.menuInfo = menuInfo;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuInfo() {
        return menuInfo;
    }
}
