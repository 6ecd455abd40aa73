/*
 * Holds one offline news article: its id, title, picture path, creation time, relative-time text,
 * read count and target url. Each article is tagged with the owning user, company and catalog ids.
 * All fields are public strings, and the three-argument constructor sets only the owner and
 * catalog ids.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 企信通-动态消息离线数据(新闻)Model
 */
public class EntNewsModel extends BaseModel {
    private static final long serialVersionUID = -4023035891624616983L;

    public String userId;

    public String companyId;

    /**
     * The catalog the article belongs to, set by the three-argument constructor.
     */
    public String catalogId;

    /**
     * 文章id
     */
    public String id;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 标题
     */
    public String title;
    /**
     * 附图路径
     */
    public String pic;

    /**
     * 相对于现在的时间，例如：一天前
     */
    public String timeInterval;

    /**
     * 阅读次数
     */
    public String readCount;

    /**
     * 跳转路径
     */
    public String url;

    public EntNewsModel() {
        super();
    }

    public EntNewsModel(String userId, String companyId, String catalogId) {
        super();
        this.userId = userId;
        this.companyId = companyId;
        this.catalogId = catalogId;
    }
}
