/*
 * Describes an offered app with its open type, pay type and mode, and its order and validity
 * state, and moves it between three forms. Those forms are the DiscoveryApp entity (constructor
 * and convertToEntity), the SiApp entity (constructor and convertToSiApp) and an Android Parcel
 * (private constructor, writeToParcel and CREATOR). The parcel path carries the most fields,
 * including the transient userId and subDescription, while no conversion touches companyId. Order,
 * validity, pay mode and order-time fields start at -1 markers rather than 0. The open type is a
 * string code that convertToSiApp maps onto AppListConfig types.
 */
package cn.mellerex.wepi.mclient.model.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryApp;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class PromoteSiAppModel extends BaseModel implements Parcelable {
    private static final String TAG = PromoteSiAppModel.class.getSimpleName();

    /**
     * 公共号
     */
    public static final String APP_MODE_PERSON = "0";
    /**
     * 政企号
     */
    public static final String APP_MODE_ENT = "1";
    /**
     * 其他
     */
    public static final String APP_MODE_ALL = "2";

    /**
     * 0：对话
     */
    public static final String APP_TYPE_DUI = "0";
    /**
     * 1：H5
     */
    public static final String APP_TYPE_H5 = "1";
    /**
     * 4：APK/IPA
     */
    public static final String APP_TYPE_APK_IPA = "4";

    /**
     * 2：APK
     */
    public static final String APP_TYPE_APK = "2";

    /**
     * 免费
     */
    public static final String PAY_TYPE_FREE = "0";
    /**
     * 计次
     */
    public static final String PAY_TYPE_CHARGING = "1";
    /**
     * 第三方
     */
    public static final String PAY_TYPE_DELEGATED_CHARGING = "3";
    /**
     * 打标
     */
    public static final String PAY_TYPE_MARKING = "4";
    /**
     * 其他
     */
    public static final String PAY_TYPE_OTHER = "5";

    /**
     * 按月订购/约定周期
     */
    public static final String PAY_MODE_MONTH = "0";
    /**
     * 按使用量订购
     */
    public static final String PAY_MODE_USAGE = "1";

    /**
     * app未使用公共服务订购订单
     */
    public static final Integer ORDER_STATUS_NONE = 0;
    /**
     * app使用订单订购流程中
     */
    public static final Integer ORDER_STATUS_PROCESSING = 1;
    /**
     * app使用订单已完成
     */
    public static final Integer ORDER_STATUS_COMPLETED = 2;

    /**
     * 订购是否失效：1，有效
     */
    public static final Integer USED_STATUS_VALID = 1;
    /**
     * 订购是否失效：0，无效
     */
    public static final Integer USED_STATUS_INVALID = 0;

    /**
     * 列表未显示的应用
     */
    public static final String ORDER_STATUS_ALREADY = "1";

    /**
     * Copied unchanged by every path: both entity constructors, both convert methods and the
     * parcel.
     */
    public String appNo;

    public String appName;

    /**
     * 打开类型：0对话、1H5、2APK 3IOS同1H5，4IPA
     */
    public String appType;

    /**
     * App状态 只显示当前值，别的状态不显示
     */
    public String status;

    /**
     * 描述
     */
    public String description;

    /**
     * 描述
     */
    public transient String subDescription;


    /**
     * 安装包版本
     */
    public String version;

    /**
     * 图标
     */
    public String iconUrl;

    /**
     * 海报
     */
    public List<String> posterImageUrl = new ArrayList<String>();

    /**
     * 下载量
     */
    public int downloadCount;

    /**
     * 是否试用
     */
    public int trial;

    /**
     * 分类ID
     */
    public int catalog;

    /**
     * Marked transient, so standard Java serialization skips it; no conversion or parcel path here
     * reads or writes it either.
     */
    public transient String companyId;
    /**
     * Also transient, yet it is written to and read from the parcel and passed on by
     * convertToSiApp, so it survives those paths but not Java serialization.
     */
    public transient String userId;

    /**
     * Boxed so that absence is null. Only the DiscoveryApp path and the parcel carry it; the SiApp
     * constructor leaves it null.
     */
    public Long validTime; // App的继承业务订购有效期

    /**
     * Boxed so it can be null. The SiApp constructor fixes it at -1f, and the parcel carries it
     * with writeValue and readValue so that a null survives.
     */
    public Float rate;
    /**
     * Only the parcel carries this value; both entity constructors leave it at 0, and neither
     * convert method writes it.
     */
    public int orderNum;

    /**
     * 是否订购了
     */
    public Integer isOrdered = -1;

    /**
     * Starts as "-1", not null. The DiscoveryApp constructor overwrites it with the entity's
     * value, while the SiApp constructor leaves "-1" in place.
     */
    public String payMode = "-1";

    /**
     * （组织）是否有效：0,失效；1，有效(当前是否已经订购了)
     */
    public Integer isValid = -1;

    /**
     * Parcel-only value: it starts at -1, and no entity conversion sets or reads it.
     */
    public long orderStatusUpdateTime = -1;

    public String payType;

    public String appMode;

    /**
     * Leaves every field at its declared default, including the -1 markers and an empty poster
     * list.
     */
    public PromoteSiAppModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other misaligns every later read.
     */
    private PromoteSiAppModel(Parcel in) {
        this.appNo = in.readString();

        this.appName = in.readString();

        this.status = in.readString();

        this.description = in.readString();

        this.version = in.readString();

        this.iconUrl = in.readString();

        // A fresh list is needed because readList appends into an existing list rather than
        // allocating one.
        this.posterImageUrl = new ArrayList<String>();
        in.readList(this.posterImageUrl, ArrayList.class.getClassLoader());

        this.downloadCount = in.readInt();

        this.trial = in.readInt();

        this.catalog = in.readInt();

        // readValue returns the boxed value that writeValue stored, or null if null was written,
        // so rate, isOrdered, isValid and validTime round-trip including null.
        this.rate = (Float) in.readValue(Float.class.getClassLoader());

        this.orderNum = in.readInt();

        this.userId = in.readString();

        this.subDescription = in.readString();

        this.appType = in.readString();

        this.isOrdered = (Integer) in.readValue(Integer.class.getClassLoader());

        this.payMode = in.readString();

        this.isValid = (Integer) in.readValue(Integer.class.getClassLoader());

        this.validTime = (Long) in.readValue(Long.class.getClassLoader());

        this.payType = in.readString();

        this.appMode = in.readString();

        this.orderStatusUpdateTime = in.readLong();
    }

    /**
     * Copies the entity's fields except orderNum, userId, subDescription, companyId and
     * orderStatusUpdateTime, which keep their defaults.
     */
    public PromoteSiAppModel(DiscoveryApp entity) {
        this.appNo = entity.getAppNo();

        this.appName = entity.getAppName();

        this.status = entity.getStatus();

        this.description = entity.getDescription();

        this.version = entity.getVersion();

        this.iconUrl = entity.getIconUrl();

        this.posterImageUrl = entity.getPosterImageUrl();

        this.downloadCount = entity.getDownloadCount();

        this.trial = entity.getTrial();

        this.catalog = entity.getCatalog();

        this.rate = entity.getRate();

        this.appType = entity.getAppType();

        this.isOrdered = entity.getIsOrdered();

        this.payMode = entity.getPayMode();

        this.isValid = entity.getIsValid();

        this.validTime = entity.getValidTime();

        this.payType = entity.getPayType();

        this.appMode = entity.getAppMode();
    }

    /**
     * catalog and rate are not read from SiApp but fixed at -1 and -1f. isOrdered, isValid and
     * payMode keep their -1 defaults, and validTime, payType and appMode stay null.
     */
    public PromoteSiAppModel(SiApp siApp) {
        this.appNo = siApp.getAppNo();
        this.appName = siApp.getAppName();
        this.status = siApp.getStatus();
        this.description = siApp.getDescription();
        this.version = siApp.getVesition();
        this.iconUrl = siApp.getIconUrl();
        this.posterImageUrl = siApp.getPosterImageUrl();
        this.downloadCount = siApp.getDownloadCount();
        // A null trial defaults to "0", so parseInt yields 0, and "1" gives 1. Any other
        // non-numeric string makes parseInt throw NumberFormatException out of the constructor.
        String trailStr = "0";
        if (siApp.getTrial() != null) {
            trailStr = siApp.getTrial();
        }
        this.trial = Integer.parseInt(trailStr);
        this.catalog = -1;
        this.rate = -1f;
        // 转换为字符串
        this.appType = "" + siApp.getAppType();
    }

    /**
     * Writes back the same field set the DiscoveryApp constructor reads, so a round trip through
     * the entity keeps those fields. orderNum, userId, subDescription, companyId and
     * orderStatusUpdateTime are dropped.
     */
    public DiscoveryApp convertToEntity() {
        DiscoveryApp entity = new DiscoveryApp();
        entity.setAppNo(this.appNo);

        entity.setAppName(this.appName);

        entity.setStatus(this.status);

        entity.setDescription(this.description);

        entity.setVersion(this.version);

        entity.setIconUrl(this.iconUrl);

        entity.setPosterImageUrl(this.posterImageUrl);

        entity.setDownloadCount(this.downloadCount);

        entity.setTrial(this.trial);

        entity.setCatalog(this.catalog);

        entity.setRate(this.rate);

        entity.setAppType(this.appType);


        entity.setIsOrdered(this.isOrdered);

        entity.setPayMode(this.payMode);

        entity.setIsValid(this.isValid);

        entity.setValidTime(this.validTime);

        entity.setPayType(payType);

        entity.setAppMode(appMode);

        return entity;
    }

    public String getAppNo() {
        return appNo;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIconUrl() {
        return iconUrl;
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

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    public int getCatalog() {
        return catalog;
    }

    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public Integer getIsValid() {
        return isValid;
    }

    public void setIsValid(Integer isValid) {
        this.isValid = isValid;
    }

    public Integer getIsOrdered() {
        return isOrdered;
    }

    public void setIsOrdered(Integer isOrdered) {
        this.isOrdered = isOrdered;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public Long getValidTime() {
        return validTime;
    }

    public void setValidTime(Long validTime) {
        this.validTime = validTime;
    }

    /**
     * Unlike the DiscoveryApp path, this carries userId and subDescription but no catalog, rate,
     * pay, order or validity fields. trial becomes a decimal string, so 1 becomes "1".
     */
    public SiApp convertToSiApp() {
        SiApp siApp = new SiApp();
        siApp.setIconUrl(this.iconUrl);
        siApp.setStatus(this.status);
        siApp.setAppName(this.appName);
        siApp.setAppNo(this.appNo);
        siApp.setStatus(this.status);
        siApp.setDescription(this.description);
        siApp.setDownloadCount(this.downloadCount);
        siApp.setVesition(this.version);
        siApp.setTrial("" + this.trial);
        siApp.setPosterImageUrl(this.posterImageUrl);
        siApp.setUserId(this.userId);
        siApp.setSubDescription(this.subDescription);

        // APP Type需要转换
        try {
            // Any appType beginning with "apk" maps to the apk type before any parsing, so such
            // prefixed strings never reach parseInt.
            if (appType != null && appType.startsWith("apk")) {
                siApp.setAppType(AppListConfig.apk.getAppType());
            } else {
                int cmpAppType;

                // A null appType becomes -1, which falls to the default case and yields the
                // unknown type.
                if (appType != null) {
                    cmpAppType = Integer.parseInt(appType);
                } else {
                    cmpAppType = -1;
                }
                // Numeric codes map as follows: 0 to si, 1 to html, 2 and 4 to apk, and 3 to ipa.
                // For example, "4" parses to 4 and shares the apk branch with 2, and any other
                // number gives unknown.
                switch (cmpAppType) {
                    case 0: {
                        siApp.setAppType(AppListConfig.si.getAppType());
                        break;
                    }
                    case 1: {
                        siApp.setAppType(AppListConfig.html.getAppType());
                        break;
                    }
                    case 2:
                    case 4: {
                        siApp.setAppType(AppListConfig.apk.getAppType());
                        break;
                    }
                    case 3: {
                        siApp.setAppType(AppListConfig.ipa.getAppType());
                        break;
                    }
                    default: {
                        siApp.setAppType(AppListConfig.unknown.getAppType());
                        break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric appType without the apk prefix, such as "h5", makes parseInt throw.
            // The error is logged, and the SiApp is returned with its app type never set.
            Log.e(TAG, "appType格式错误", e);
        }

        return siApp;
    }

    /**
     * 是否使用APK打开的
     */
    public boolean isAPK() {
        // True only for "2", "4" or a value starting with "apk:". Each check is null-safe, so null
        // gives false, and the ipa code "3" also gives false.
        return APP_TYPE_APK.equals(appType) || APP_TYPE_APK_IPA.equals(appType) || (appType != null && appType.startsWith("apk:"));
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appNo);
        dest.writeString(this.appName);
        dest.writeString(this.status);
        dest.writeString(this.description);
        dest.writeString(this.version);
        dest.writeString(this.iconUrl);
        dest.writeList(this.posterImageUrl);
        dest.writeInt(this.downloadCount);
        dest.writeInt(this.trial);
        dest.writeInt(this.catalog);
        dest.writeValue(this.rate);
        dest.writeInt(this.orderNum);
        dest.writeString(this.userId);
        dest.writeString(this.subDescription);
        dest.writeString(this.appType);
        dest.writeValue(this.isOrdered);
        dest.writeString(this.payMode);
        dest.writeValue(this.isValid);
        dest.writeValue(this.validTime);
        dest.writeString(this.payType);
        dest.writeString(this.appMode);
        dest.writeLong(this.orderStatusUpdateTime);
    }

    /**
     * Required by Android's Parcelable contract; createFromParcel delegates to the private
     * constructor, so the read order is defined in one place.
     */
    public static final Parcelable.Creator<PromoteSiAppModel> CREATOR = new Parcelable.Creator<PromoteSiAppModel>() {
        public PromoteSiAppModel createFromParcel(Parcel source) {
            return new PromoteSiAppModel(source);
        }

        public PromoteSiAppModel[] newArray(int size) {
            return new PromoteSiAppModel[size];
        }
    };
}
