/*
 * Groups discovery data into four ranked app lists, keyed hotRank, newRank, usefullRank and
 * freeApp, plus banner and topic lists and a result code and message. The ranked lists can be
 * reached through their fields or through categoryData, which starts out pointing at the same list
 * objects. putCategoryApps and the read methods work on the map, while the setters replace only
 * the fields. makeCategoryData therefore has to run after the setters to re-link the map and
 * number each list. getAllAppData and getAllCategoryData then flatten the map into DiscoveryApp
 * and DiscoveryCategory entities.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryApp;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryCategory;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class AppCategory extends BaseModel {
    public static final String CATEGORY_HOT_RANK = "hotRank";
    public static final String CATEGORY_NEW_RANK = "newRank";
    public static final String CATEGORY_USEFULL_RANK = "usefullRank";
    public static final String CATEGORY_FREE_APP = "freeApp";

    // 免费应用
    private List<PromoteSiAppModel> freeApp = new ArrayList<PromoteSiAppModel>();
    // 最热排行
    private List<PromoteSiAppModel> hotRank = new ArrayList<PromoteSiAppModel>();
    // 最新上架
    private List<PromoteSiAppModel> newRank = new ArrayList<PromoteSiAppModel>();
    // 最常用排行
    private List<PromoteSiAppModel> usefullRank = new ArrayList<PromoteSiAppModel>();
    // 专题应用
    private List<BannerModel> hotTopic = new ArrayList<BannerModel>();
    // 滚动图片数据
    private List<BannerModel> discoveryBanner = new ArrayList<BannerModel>();

    /**
     * Maps a category key to its app list. The four built-in keys share list objects with the
     * fields until a setter swaps a field, and putCategoryApps may add further keys.
     */
    private java.util.HashMap<String, List<PromoteSiAppModel>> categoryData = new HashMap<String, List<PromoteSiAppModel>>();

    // 返回相关信息
    public int resultCode = 0;
    public String resultMsg = "";

    /**
     * Registering the field lists here means apps added through putCategoryApps show up in the
     * getters of a fresh instance.
     */
    public AppCategory() {
        categoryData.put(CATEGORY_HOT_RANK, hotRank);
        categoryData.put(CATEGORY_NEW_RANK, newRank);
        categoryData.put(CATEGORY_USEFULL_RANK, usefullRank);
        categoryData.put(CATEGORY_FREE_APP, freeApp);
    }

    /**
     * Wraps each DiscoveryApp in a PromoteSiAppModel and appends it, creating and registering a
     * new list for an unknown category. A null items throws NullPointerException, and orderNum is
     * left for makeCategoryData to set.
     */
    public void putCategoryApps(String category, List<DiscoveryApp> items) {
        List<PromoteSiAppModel> apps = categoryData.get(category);
        if (apps == null) {
            apps = new ArrayList<PromoteSiAppModel>();
            categoryData.put(category, apps);
        }

        for (DiscoveryApp app : items) {
            PromoteSiAppModel item = new PromoteSiAppModel(app);
            apps.add(item);
        }
    }


    /**
     * Sums the sizes of all mapped lists, skipping null ones. An instance that holds only banners
     * or hot topics still counts as empty.
     */
    public boolean isEmpty() {
        long size = 0;
        for (java.util.Map.Entry<String, List<PromoteSiAppModel>> categoryEntry : categoryData.entrySet()) {
            if (categoryEntry.getValue() != null) {
                if (!categoryEntry.getValue().isEmpty()) {
                    size += categoryEntry.getValue().size();
                }
            }
        }
        if (size == 0) {
            return true;
        }
        return false;
    }

    public List<DiscoveryApp> getAllAppData() {
        // The set removes converted entities that DiscoveryApp's equals treats as the same, and
        // the returned list has no set order.
        HashSet<DiscoveryApp> allApps = new HashSet<DiscoveryApp>();

        for (java.util.List<PromoteSiAppModel> apps : categoryData.values()) {
            for (PromoteSiAppModel m : apps) {
                allApps.add(m.convertToEntity());
            }
        }
        return new ArrayList<DiscoveryApp>(allApps);
    }

    /**
     * Puts the field back only when the key is missing. An entry that still points at a list
     * replaced by setFreeApp is not updated.
     */
    public List<PromoteSiAppModel> getFreeApp() {
        if (!categoryData.containsKey(CATEGORY_FREE_APP)) {
            categoryData.put(CATEGORY_FREE_APP, freeApp);
        }
        return freeApp;
    }


    /**
     * Swaps only the field; categoryData keeps the old list until makeCategoryData runs.
     */
    public void setFreeApp(List<PromoteSiAppModel> freeApp) {
        this.freeApp = freeApp;
    }

    /**
     * Re-links all four keys to the current fields and sets each app's orderNum to its index, so
     * hotRank [A, B, C] gets 0, 1, 2. Returns this for chaining.
     */
    public AppCategory makeCategoryData() {
        categoryData.put(CATEGORY_HOT_RANK, hotRank);

        for (int i = 0; i < hotRank.size(); i++) {
            PromoteSiAppModel m = hotRank.get(i);
            m.orderNum = i;
        }

        categoryData.put(CATEGORY_NEW_RANK, newRank);

        for (int i = 0; i < newRank.size(); i++) {
            PromoteSiAppModel m = newRank.get(i);
            m.orderNum = i;
        }

        categoryData.put(CATEGORY_USEFULL_RANK, usefullRank);

        for (int i = 0; i < usefullRank.size(); i++) {
            PromoteSiAppModel m = usefullRank.get(i);
            m.orderNum = i;
        }

        categoryData.put(CATEGORY_FREE_APP, freeApp);

        for (int i = 0; i < freeApp.size(); i++) {
            PromoteSiAppModel m = freeApp.get(i);
            m.orderNum = i;
        }

        return this;
    }


    public List<DiscoveryCategory> getAllCategoryData() {
        // LinkedHashSet keeps insertion order, but categories arrive in HashMap order, so the
        // order between categories is not fixed.
        LinkedHashSet<DiscoveryCategory> categories = new LinkedHashSet<DiscoveryCategory>();

        for (java.util.Map.Entry<String, List<PromoteSiAppModel>> categoryEntry : categoryData.entrySet()) {
            if (categoryEntry.getValue() == null || categoryEntry.getValue().isEmpty()) {
                continue;
            }

            // Numbering restarts for each category. For example, hotRank [A, B] and freeApp [C]
            // give rows (A, hotRank, 0), (B, hotRank, 1) and (C, freeApp, 0), each stamped with
            // the current time.
            int i = 0;
            for (PromoteSiAppModel m : categoryEntry.getValue()) {
                DiscoveryCategory category = new DiscoveryCategory();
                category.setAppNo(m.getAppNo());
                category.setCategory(categoryEntry.getKey());
                category.setCreateTime(new Date());
                category.setOrderNum(i++);

                categories.add(category);
            }
        }

        return new ArrayList<DiscoveryCategory>(categories);
    }


    public List<PromoteSiAppModel> getHotRank() {
        if (!categoryData.containsKey(CATEGORY_HOT_RANK)) {
            categoryData.put(CATEGORY_HOT_RANK, hotRank);
        }
        return hotRank;
    }


    public void setHotRank(List<PromoteSiAppModel> hotRank) {
        this.hotRank = hotRank;
    }


    public List<PromoteSiAppModel> getNewRank() {
        if (!categoryData.containsKey(CATEGORY_NEW_RANK)) {
            categoryData.put(CATEGORY_NEW_RANK, newRank);
        }
        return newRank;
    }


    public void setNewRank(List<PromoteSiAppModel> newRank) {
        this.newRank = newRank;
    }


    public List<PromoteSiAppModel> getUsefullRank() {
        if (!categoryData.containsKey(CATEGORY_USEFULL_RANK)) {
            categoryData.put(CATEGORY_USEFULL_RANK, usefullRank);
        }
        return usefullRank;
    }


    /**
     * 重新封装页面显示列表
     */
    public void setUsefullRank(List<PromoteSiAppModel> usefullRank) {
        List<PromoteSiAppModel> allApps = categoryData.get(CATEGORY_USEFULL_RANK);
        // Copying before clear matters when the argument is the same list already in the map,
        // since clearing first would leave nothing to add back.
        List<PromoteSiAppModel> newApps = new ArrayList<PromoteSiAppModel>(usefullRank);
        allApps.clear();
        allApps.addAll(newApps);

        // After this the field and the map entry have equal contents and may be different lists.
        this.usefullRank = usefullRank;
    }

    /**
     * Banners and hot topics stay outside categoryData, so isEmpty and both flatten methods ignore
     * them.
     */
    public List<BannerModel> getDiscoveryBanner() {
        return discoveryBanner;
    }

    public void setDiscoveryBanner(List<BannerModel> discoveryBanner) {
        this.discoveryBanner = discoveryBanner;
    }

    public List<BannerModel> getHotTopic() {
        return hotTopic;
    }

    public void setHotTopic(List<BannerModel> hotTopic) {
        this.hotTopic = hotTopic;
    }


}
