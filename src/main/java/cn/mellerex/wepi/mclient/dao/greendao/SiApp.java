/*
 * Holds one application's catalogue record in memory: descriptive strings such as name, version,
 * file path and icon URL, plus int flags for type, install state, trial state, visibility and list
 * position. Every member is a plain field with a get/set pair, and the constructors only fill
 * fields; no method reads one field to set another. The twelve-string constructor forwards to the
 * full constructor with fixed default flags, so all constructed records pass through one
 * assignment path. Lists and other references are stored as given, so callers share them with this
 * object.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class SiApp extends BaseModel implements Serializable {

	private Long id;
    private String appNo;
    private String appName;
    private String description;
    private String userId;
    private String status;
    private String siId;
    private String vesition;
    private String filePath;
    private String subDescription;
    private String duiJson;
    private String lastTime;
    private String iconUrl;
    private int appType;
    /**
     * 标识应用是都已经下载安装1是未安装  2是已安装
     */
    private int appStatus;
    /**
     * Assigned only through setModified; no constructor sets it, so it stays 0 until a caller
     * does.
     */
    private long modified;
    /**
     * 判断应用是否显示 -1为不显示  0为显示
     */
    private int visable;
    private int position;
    /**
     * 应用定位图
     */
    private List<String> posterImageUrl;
    
    private int downloadCount;
    public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	/**
     * 标识应用是否已经试用。 默认是为过期，0未过期   -1已过期
     */
	private int number;
	private String trial;
	/**
	 * Kept apart from appStatus: neither setter updates the other, so both must be set if both are
	 * read.
	 */
	private boolean installed;
	public int getVisable() {
		return visable;
	}

	public void setVisable(int visable) {
		this.visable = visable;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTrial() {
		return trial;
	}

	public void setTrial(String trial) {
		this.trial = trial;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

    /**
     * Leaves every field at its Java default: null references, 0 for the int and long fields,
     * false for installed.
     */
    public SiApp() {
    }

    /**
     * Sets only id; every other field keeps its default, as with the no-arg constructor.
     */
    public SiApp(Long id) {
        this.id = id;
    }

    /**
     * The five int parameters come in the order appType, appStatus, number, visable, position,
     * which is not the order the fields are declared in, so positional arguments must follow this
     * list. id, modified, downloadCount, trial, installed and posterImageUrl are not assigned
     * here.
     */
    public SiApp(String appNo, String appName, String description, String userId, String status, String siId, String vesition, String filePath, String subDescription, String duiJson, String lastTime, String iconUrl,int appType,int appStatus,int number,int visable,int position) {
        this.appNo = appNo;
        this.appName = appName;
        this.description = description;
        this.userId = userId;
        this.status = status;
        this.siId = siId;
        this.vesition = vesition;
        this.filePath = filePath;
        this.subDescription = subDescription;
        this.duiJson = duiJson;
        this.lastTime = lastTime;
        this.iconUrl = iconUrl;
        this.appType = appType;
        this.appStatus = appStatus;
        this.visable=visable;
        this.position=position;
        this.number=number;
        
    }
	public SiApp(String appNo, String appName, String description, String userId,
			String status, String siId, String vesition, String filePath,
			String subDescription, String duiJson, String lastTime,
			String iconUrl) {
		// Fills the int flags with appType 0, appStatus 1, number 1, visable 0 and position 99999;
		// by the field comments, an app built this way starts as not installed and shown.
		this(appNo,appName,description,userId,status,siId,vesition,filePath,subDescription,duiJson,lastTime,iconUrl,0,1,1,0,99999);
	}
    

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppNo() {
        return this.appNo;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSiId() {
        return this.siId;
    }

    public void setSiId(String siId) {
        this.siId = siId;
    }

    public String getVesition() {
        return this.vesition;
    }

    public void setVesition(String vesition) {
        this.vesition = vesition;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSubDescription() {
        return this.subDescription;
    }

    public void setSubDescription(String subDescription) {
        this.subDescription = subDescription;
    }

    public String getDuiJson() {
        return this.duiJson;
    }

    public void setDuiJson(String duiJson) {
        this.duiJson = duiJson;
    }

    public String getLastTime() {
        return this.lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

	public List<String> getPosterImageUrl() {
		return posterImageUrl;
	}

	public void setPosterImageUrl(List<String> posterImageUrl) {
		this.posterImageUrl = posterImageUrl;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}
}
