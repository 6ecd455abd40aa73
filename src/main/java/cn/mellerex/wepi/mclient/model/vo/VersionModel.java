package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * {"version":"1.1","versioncode":1,"mark":1,"content":["新功能1","新功能2","新功能3"],
 * "date":"20141024","url":"http://apk.example/app.apk"}
 */
public class VersionModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    // 版本名称，格式为1.1，需要客户端自己拼装上v,在客户端上展示为：v1.1
    String version;
    // 版本号，1
    int versioncode;
    // 升级状态,-1 为常规提示，用户可忽略,1为强制升级
    int mark;
    // 版本大小,单位M
    String size;
    // 版本描述,
    // 可以有多条，
    // 因为可能有多条版本描述信息，所以此添加可以为数组
    List<String> content;
    // 日期 ,格式为20141024
    String date;
    // url,为apk的下载地址
    String url;

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the versioncode
     */
    public int getVersioncode() {
        return versioncode;
    }

    /**
     * @param versioncode the versioncode to set
     */
    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * @return the mark
     */
    public int getMark() {
        return mark;
    }

    /**
     * @param mark the mark to set
     */
    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * @return the size
     */
    public String getSize() {
        return size;
    }

    /**
     * @param size the size to set
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     * @return the content
     */
    public List<String> getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(List<String> content) {
        this.content = content;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Each key that is absent or JSON null keeps its default: strings and content stay null,
     * versioncode and mark become -1. Any exception, including a null json argument or a value of
     * the wrong type, makes the whole call return null, so callers must check for null.
     */
    public static VersionModel valueOf(JSONObject json) {
        VersionModel vm = null;
        try {
            vm = new VersionModel();
            String version = null;
            if (!json.isNull("version")) {
                version = json.getString("version");
            }
            int versionCode = -1;// 版本号
            if (!json.isNull("versioncode")) {
                versionCode = json.getInt("versioncode");
            }
            // A missing mark falls back to -1, which the field comment defines as the ignorable
            // normal prompt. It is therefore never read as a forced upgrade.
            int mark = -1;// 强制升级
            if (!json.isNull("mark")) {
                mark = json.getInt("mark");
            }
            String size = null;// 版本大小
            if (!json.isNull("size")) {
                size = json.getString("size");
            }
            List<String> content = null;// 版本描述
            if (!json.isNull("content")) {
                // If content is present but is not an array, getJSONArray throws, and the whole
                // model is dropped.
                JSONArray list = json.getJSONArray("content");
                // An empty array gives an empty list, while a missing key leaves content null.
                content = new ArrayList<String>();
                int len = list.length();
                for (int i = 0; i < len; i++) {
                    String con = list.getString(i);
                    content.add(con);
                }

            }
            String date = null;// 日期
            if (!json.isNull("date")) {
                date = json.getString("date");
            }
            String downloadUrl = null;
            if (!json.isNull("url")) {
                downloadUrl = json.getString("url");
            }

            // Setters run only after every key has been read, so a failure partway leaves nothing
            // half filled.
            vm.setVersion(version);
            vm.setVersioncode(versionCode);
            vm.setMark(mark);
            vm.setSize(size);
            vm.setContent(content);
            vm.setDate(date);
            vm.setUrl(downloadUrl);

        } catch (Exception e) {
            e.printStackTrace();
            // A partly built model is discarded, so callers get either a complete model or null.
            vm = null;
        }

        return vm;
    }
}
