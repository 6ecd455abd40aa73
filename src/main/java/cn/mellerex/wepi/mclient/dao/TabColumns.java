/*
 * Holds the table and column names of the app's local SQLite tables as string constants, one
 * nested class per table, so DAO code such as SurveyDao builds queries from these names. Each
 * nested class implements BaseColumns, which adds the standard _ID ("_id") and _COUNT names to the
 * ones declared here. The classes hold only constants. Changing a value renames the column for
 * every query that uses it, so each value must match the table as it was created.
 */
package cn.mellerex.wepi.mclient.dao;

import android.provider.BaseColumns;

/**
 * Final, so it cannot be subclassed. It serves as a namespace for the nested table classes.
 */
public final class TabColumns {
    /**
     * 租户的组织信息
     */
    public static final class ShareContactsOrg implements BaseColumns {
        /**
         * Table and column names in this class and ShareContacts are all upper case.
         */
        public static final String TABLE_NAME = "SHARE_CONTACTS_ORG";

        /**
         * The annotation covers the whole declaration that follows, which declares all eleven
         * column names in one comma-separated statement. ID here is "ID", a different name from
         * the inherited _ID "_id".
         */
        @SuppressWarnings("hiding")
        public static final String
                ID = "ID"
                ,USER_ID = "USER_ID"
                ,COMPANY_ID = "COMPANY_ID"
                ,PARENT_ID = "PARENT_ID"
                ,ORG_ID = "ORG_ID"
                ,ORG_NAME = "ORG_NAME"
                ,CHILD_ORG_COUNT = "CHILD_ORG_COUNT"
                ,USER_COUNT = "USER_COUNT"
                ,LAST_UPDATE_TIME = "LAST_UPDATE_TIME"
                ,ENABLED = "ENABLED"
                ,STATUS = "STATUS"
                ;
    }
    /**
     * 租户的组织的人册信息
     */
    public static final class ShareContacts implements BaseColumns {
        public static final String TABLE_NAME = "SHARE_CONTACTS";

        /**
         * Five names declared in one statement. The same ID versus _ID distinction applies as in
         * ShareContactsOrg.
         */
        @SuppressWarnings("hiding")
        public static final String
                ID = "ID"
                ,USER_ID = "USER_ID"
                ,COMPANY_ID = "COMPANY_ID"
                ,COMPANY_NAME = "COMPANY_NAME"
                ,COMPANY_INDEX = "COMPANY_INDEX"
                ;
    }

    /**
     * Column names for the news table. Unlike the two tables above, the values are lower or camel
     * case.
     */
    public static final class News implements BaseColumns
    {
        public static final String TABLE_NAME = "news";
        public static final String USER_ID = "userId";
        public static final String TYPE = "type";
        /**
         * "pk" is its own column, separate from the inherited _ID.
         */
        public static final String PK = "pk";
        public static final String TITLE = "title";
        public static final String CATEGORY = "category";
        public static final String AUTHOR_NAME = "author_name";
        public static final String URL = "url";
        public static final String THUMBNAIL_PIC = "thumbnail_pic";
        /**
         * The base thumbnail column and its s, m, w and h variants are five separate columns.
         */
        public static final String THUMBNAIL_PIC_S = "thumbnail_pic_s";
        public static final String THUMBNAIL_PIC_M = "thumbnail_pic_m";
        public static final String THUMBNAIL_PIC_W = "thumbnail_pic_w";
        public static final String THUMBNAIL_PIC_H = "thumbnail_pic_h";
        public static final String IMGDATA = "imgdata";
        public static final String DATE = "date";
    }

    /**
     * 扇形数据结构
     */
    public static final class Banner implements BaseColumns
    {
        /**
         * 扇形广告的表名称
         */
        public static final String TABLE_NAME = "BANNER";
        /**
         * These six names are identical to Meitu's, so only TABLE_NAME tells the two tables apart
         * in a query.
         */
        public static final String LOCATION = "location";
        public static final String NAME = "name";
        public static final String IMAGE_URL = "image_url";
        public static final String VERSION = "version";
        public static final String TYPE = "type";
        public static final String DATA = "data";
    }

    public static final class Meitu implements BaseColumns
    {
        /**
         * SQLite matches table and column names regardless of case, so "meitu" would name the same
         * table.
         */
        public static final String TABLE_NAME = "Meitu";
        public static final String LOCATION = "location";
        public static final String NAME = "name";
        public static final String IMAGE_URL = "image_url";
        public static final String VERSION = "version";
        public static final String TYPE = "type";
        public static final String DATA = "data";
    }

    /**
     * 团队元素
     */
    public static final class WepiTeam implements BaseColumns
    {
        /**
         * 团队的表名称
         */
        public static final String TABLE_NAME = "VEPI_TEAM";
        /**
         * 团队所属的用户ID
         */
        public static final String USER_ID = "userId";
        /**
         * 团队的标题
         */
        public static final String TITLE = "title";
        /**
         * 团队的描述
         */
        public static final String DESC = "desc";
        /**
         * 团队的所属公司
         */
        public static final String COMPANY_ID = "companyId";
        /**
         * 团队更新的时间
         */
        public static final String TIME = "lastUpdateTime";
        /**
         * 未读、已读
         */
        public static final String READ = "HasRead";
        /**
         * Ready-made ORDER BY text. It repeats the literal "lastUpdateTime" instead of using TIME,
         * so renaming TIME means editing this string too.
         */
        public static final String DEFAULT_SORT_ORDER = "lastUpdateTime DESC";//按时间降序

    }

    /**
     * task model for db store
     */
    public static final class Task implements BaseColumns {

        /**
         * TABLE_NAME
         */
        public static final String TABLE_NAME = "TASK";
        /**
         * task status
         */
        public static final String STATUS = "status";
        /**
         * task title
         */
        public static final String TASK_TITLE = "task_title";
        /**
         * task desc
         */
        public static final String TASK_DESC = "task_desc";
        /**
         * task end time
         */
        public static final String TASK_END_TIME = "task_end_time";
        /**
         * from user id
         */
        public static final String FROM_USER_ID = "from_user_id";
        /**
         * from user name
         */
        public static final String FROM_USER_NAME = "from_user_name";
        /**
         * to user id
         */
        public static final String TO_USER_ID = "to_user_id";
        /**
         * to user name
         */
        public static final String TO_USER_NAME = "to_user_name";
        /**
         * company Id
         */
        public static final String COMPANY_ID = "to_company_id";
        /**
         * last update time
         */
        public static final String LAST_UPDATE_TIME = "last_update_time";
        /**
         * create time
         */
        public static final String CREATE_TIME = "create_time";
        /**
         * reply desc
         */
        public static final String REPLY_DESC = "reply_desc";
        /**
         * reply time
         */
        public static final String REPLY_TIME = "reply_time";

    }

    /**
     * 为您推荐，Together评论
     */
    public static final class TogetherComment implements BaseColumns
    {
        /**
         * 评论的表名称
         */
        public static final String TABLE_NAME = "VEPI_TOGETHER_COMMENT";
        /**
         * 服务器端的服务器端标识
         */
        public static final String SERVER_ID = "server_id";
        /**
         * 属于哪篇togetherID
         */
        public static final String TOGETHER_ID = "togetherId";
        /**
         * 登陆的用户ID
         */
        public static final String LOGIN_ID = "loginId";
        /**
         * 评论的用户ID
         */
        public static final String USER_ID = "userId";
        /**
         * 评论发起的时间
         */
        public static final String TIME = "time";
        /**
         * 评论的发起人
         */
        public static final String USER_NAME = "userName";
        /**
         * 评论的内容
         */
        public static final String CONTENT = "content";

    }

    /**
     * 为您推荐，Together缓存
     */
    public static final class Together implements BaseColumns
    {
        /**
         * 登陆的用户ID
         */
        public static final String USER_ID = "userId";
        /**
         * 同时行动的表名称
         */
        public static final String TABLE_NAME = "VEPI_TOGETHER";
        /**
         * 服务器端的服务器端标识
         */
        public static final String SERVER_ID = "server_id";
        public static final String TITLE = "title";
        public static final String ADDRESS = "address";
        public static final String BEGINTIME = "beginTime";
        public static final String ENDTIME = "endTime";
        public static final String CTIME = "ctime";
        public static final String REMARK = "remark";
        public static final String SUBMITUSERID = "submitUserId";
        public static final String PARTICIPATEUSERIDS = "participateUserIds";
        public static final String STATUS = "status";
        /**
         * replyCount and unRead are named in camel case, unlike the other constants, and each
         * value equals its name.
         */
        public static final String replyCount = "replyCount";
        public static final String unRead = "unRead";
        /**
         * READ is "isRead", while unRead above is a separate "unRead" column, so the two are
         * distinct fields of a row.
         */
        public static final String READ = "isRead";
    }

    /**
     *为您推荐，Together表新回复人数缓存
     */
    public static final class TogetherReply implements BaseColumns
    {
        /**
         * 新回复人数的表名称
         */
        public static final String TABLE_NAME = "VEPI_TOGETHER_REPLY";
        /**
         * 登陆的用户ID
         */
        public static final String USER_ID = "userId";
        /**
         * 服务器端的服务器端标识
         */
        public static final String SERVER_ID = "server_id";
        /**
         * REPLY_ID is a separate column from SERVER_ID and from the inherited _ID.
         */
        public static final String REPLY_ID = "reply_id";
        public static final String TITLE = "title";
        public static final String NAME = "name";
        public static final String STATUS = "status";

    }

    /** 用户信息 */
    public static final class UserInfo implements BaseColumns{
        public static final String TABLE_NAME="UserInfo";
        public static final String USER_ID = "userId";
        public static final String COMPANY_NAME = "companyName";
        public static final String COMPANY_ID = "companyId";
        public static final String COMPANY_LOGO = "companyLogo";
        /**
         * This value is all lower case ("companybacklogo"). SQLite still matches it to the column
         * however it was cased at creation.
         */
        public static final String COMPANY_BACK_LOGO = "companybacklogo";
        public static final String COMPANY_CUSTOM_IMAGE = "companyCustomImage";
        /**
         * UserInfo is the only nested class here with an explicit public no-argument constructor;
         * it behaves like the implicit one the other classes get.
         */
        public UserInfo(){}
    }

    /**
     * survey
     */
    public static final class Survey implements BaseColumns {

        /**
         * TABLE_NAME
         */
        public static final String TABLE_NAME = "Survey";

        /**
         * SurveyDao filters every Survey query and update on "userId".
         */
        public static final String USER_ID = "userId";

        /**
         * ENTITY_ID and SERVER_ID have the same value "id", so they name one column. SurveyDao
         * writes getId() through ENTITY_ID and reads it back through SERVER_ID. This column is
         * different from the inherited _ID "_id" that getSurveyById uses.
         */
        public static final String ENTITY_ID = "id";

        /**
         * Changing either of these two values without the other would make SurveyDao read and
         * write different columns.
         */
        public static final String SERVER_ID = "id";

        public static final String TITLE = "title";
        
        public static final String DESCRIPTION = "description";

        /**
         * createTime is written only by insert. update leaves it unchanged.
         */
        public static final String CREATETIME = "createTime";
        
        public static final String ENDTIME = "endTime";
        
        public static final String LASTUPDATETIME = "lastUpdateTime";
        
        public static final String PARTICIPANTCOUNT = "participantCount";
        
        /**
         * status and statusChanged are separate int columns, and update rewrites both.
         */
        public static final String STATUS = "status";
        
        public static final String STATUS_CHANGED = "statusChanged";
        
        /**
         * Holds the whole question list as one JSON text value.
         */
        public static final String QUESTIONS = "questions";
        
        /**
         * The value is upper case "READ". SurveyDao stores 1 here when a survey is marked read and
         * reads the column back as an int.
         */
        public static final String READ = "READ";

    }
}
