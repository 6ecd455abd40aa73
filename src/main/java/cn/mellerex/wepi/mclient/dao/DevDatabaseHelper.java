/*
 * Defines the app's local SQLite schema and how it is rebuilt when the database version changes.
 * createTable issues one CREATE TABLE per cached data set, such as announcements, users, orgs,
 * company notices, cards, team posts, tasks, surveys, news and shared contacts; most of them
 * follow an IF NOT EXISTS switch. onUpgrade first resets per-user sync timestamps and flags kept
 * in shared preferences. It then migrates two known version pairs in place, and for any other pair
 * or any failure it empties the database with dropAllTables and recreates it with onCreate.
 * InitDatabase builds this helper and hands it to DatabaseManager, and each DAO is built on that
 * manager.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.CompanyChangeUtil;
import cn.mellerex.wepi.mclient.utils.MyLog;

/**
 * 数据库处理
 */
public class DevDatabaseHelper extends DatabaseHelper {

    /**
     * All arguments pass unchanged to DatabaseHelper; InitDatabase calls this with a null factory,
     * which gives the default cursors.
     */
    public DevDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    protected void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space matters: the creators concatenate the table name straight after it,
        // giving for example "CREATE TABLE IF NOT EXISTS UserInfo (". With false the string is
        // empty, and a creator that uses it fails if its table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        createAnnouncementTable(db, constraint);
        // USER, CONST, ORG, ENTERPRISE and POSITION take no constraint because their SQL always
        // says "if not exists".
        createEmployeeTable(db);
        createConstContactTable(db);
        createOrgTable(db);
        createEntNoticTable(db, constraint);
        createCompanyTable(db);
        createPositionTable(db);
        createSIMainCardTable(db, constraint);
        createSICardDetailTable(db, constraint);
        createWepiTeamTable(db, constraint);
        createTogetherTable(db, constraint);
        createTogetherCommentTable(db, constraint);
        createTogetherReplyTable(db, constraint);
        createTaskTable(db, constraint);
        createSurveyTable(db, constraint);
        createUserInfoTable(db, constraint);
        createMeituTable(db, constraint);
        createNews(db, constraint);
        createShareContactTable(db, constraint);
        createShareContactOrgTable(db, constraint);
    }

    /**
     * One row per cached company profile for a user. SQLite gives the GLOB-declared image columns
     * numeric affinity, but blob values are stored unchanged under any affinity.
     */
    public void createUserInfoTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "UserInfo ("
                + "_id INTEGER PRIMARY KEY,"
                + "userId TEXT,"
                + "companyId TEXT,"
                + "companyName TEXT,"
                + "companyLogo GLOB,"
                + "companybacklogo GLOB,"
                + "companyCustomImage GLOB"
                + ");";
        db.execSQL(sql);
    }

    /**
     * _id is INTEGER PRIMARY KEY, so it aliases the SQLite rowid and is assigned automatically
     * when an insert leaves it out; server_id holds the remote id separately.
     */
    public void createTogetherTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "VEPI_TOGETHER ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "remark TEXT,"
                + "address TEXT,"
                + "submitUserId TEXT,"
                + "participateUserIds INTEGER,"
                + "beginTime INTEGER,"
                + "endTime INTEGER,"
                + "isRead INTEGER DEFAULT 0,"
                + "ctime INTEGER,"
                + "status TEXT,"
                + "userId TEXT,"
                + "unRead TEXT,"
                + "replyCount TEXT,"
                + "server_id INTEGER" + ");";
        db.execSQL(sql);
    }

    /**
     * Comments refer to their parent post through togetherId, stored as TEXT with no foreign key,
     * so deleting a post leaves its comments in place.
     */
    public void createTogetherCommentTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "VEPI_TOGETHER_COMMENT ("
                + "_id INTEGER PRIMARY KEY,"
                + "server_id TEXT,"
                + "userId TEXT,"
                + "userName TEXT,"
                + "content TEXT,"
                + "time TEXT,"
                + "loginId TEXT,"
                + "togetherId TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * questions is a single TEXT column, so a survey's question list is stored as one serialized
     * string rather than in a child table.
     */
    public void createSurveyTable(SQLiteDatabase db, String constraint) {

        String sql = "CREATE TABLE " + constraint + "Survey ("
                + "_id INTEGER PRIMARY KEY,"
                + "id TEXT,"
                + "title TEXT," + "description TEXT," + "createTime INTEGER,"
                + "endTime INTEGER," + "lastUpdateTime INTEGER,"
                + "participantCount INTEGER DEFAULT 0," + "status INTEGER DEFAULT 0,"
                + "statusChanged INTEGER DEFAULT 0," + "READ TEXT,"
                + "userId TEXT," + "questions TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * The key here is reply_id, not _id as in the sibling tables, so queries and cursor adapters
     * on this table must use that name.
     */
    public void createTogetherReplyTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "VEPI_TOGETHER_REPLY ("
                + "reply_id INTEGER PRIMARY KEY,"
                + "server_id TEXT,"
                + "title TEXT,"
                + "name TEXT,"
                + "userId TEXT,"
                + "status TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * banner
     */
    public void createBannerTable(SQLiteDatabase db, String constraint) {
        // Has the same columns as the Meitu table, under the name BANNER.
        String sql = "CREATE TABLE " + constraint + "BANNER ("
                + "_id INTEGER PRIMARY KEY,"
                + "type TEXT,"
                + "image_url TEXT,"
                + "version TEXT,"
                + "name TEXT,"
                + "data TEXT,"
                + "location TEXT"
                + ");";
        db.execSQL(sql);
    }

    public void createMeituTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "Meitu ("
                + "_id INTEGER PRIMARY KEY,"
                + "type TEXT,"
                + "image_url TEXT,"
                + "version TEXT,"
                + "name TEXT,"
                + "data TEXT,"
                + "location TEXT"
                + ");";
        db.execSQL(sql);
    }

    /**
     * The thumbnail columns hold image addresses as text, while imgdata holds downloaded bytes;
     * userId keeps each user's news apart.
     */
    public void createNews(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "news ("
                + "_id INTEGER PRIMARY KEY,"
                + "pk TEXT,"
                + "type TEXT,"
                + "title TEXT,"
                + "date TEXT,"
                + "category TEXT,"
                + "author_name TEXT,"
                + "thumbnail_pic TEXT,"
                + "thumbnail_pic_m TEXT,"
                + "thumbnail_pic_s TEXT,"
                + "thumbnail_pic_w TEXT,"
                + "thumbnail_pic_h TEXT,"
                + "imgdata GLOB ,"
                + "url TEXT,"
                + "userId TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * HasRead is an INTEGER flag, while VEPI_TOGETHER keeps its unread marker as the TEXT column
     * unRead.
     */
    public void createWepiTeamTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "VEPI_TEAM ("
                + "_id INTEGER PRIMARY KEY,"
                + "lastUpdateTime TEXT,"
                + "title TEXT,"
                + "desc TEXT,"
                + "userId TEXT,"
                + "HasRead INTEGER,"
                + "companyId TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * Column names are single-quoted, which SQLite accepts as identifiers here. AUTOINCREMENT on
     * 'id' means ids of deleted rows are never reused.
     */
    private void createAnnouncementTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "'ANNOUNCEMENT' ('id'"
                + " INTEGER PRIMARY KEY AUTOINCREMENT ,'ANNOUNCEMENT_ID' TEXT,"
                + "'COMPANY_ID' TEXT,'COMPANY_NAME' TEXT,"
                + "'USER_ACCOUNT_ID' TEXT,'USER_ID' TEXT,"
                + "'USER_NAME' TEXT,'ANNOUNCEMENT_TITLE' TEXT,"
                + "'ANNOUNCEMENT_CONTENT' TEXT,'CREATE_TIME' TEXT,"
                + "'LAST_UPDATE_TIME' TEXT,'STATUS' INTEGER,"
                + "'COUNT_SENT' TEXT,'COUNT_RECEIVED' TEXT,"
                + "'READ_STATUS' TEXT,'ATTACHMENT' TEXT " + ");";
        db.execSQL(sql);
    }

    // always created with "if not exists", whatever the constraint
    private void createEntNoticTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE if not exists ENTNOTICE ('ID'"
                + " INTEGER PRIMARY KEY AUTOINCREMENT ,'REQUEST_ID' TEXT,"
                + "'USER_ID' TEXT,'COMPANY_ID' TEXT,"
                + "'USER_NAME' TEXT,'COMPANY_NAME' TEXT,"
                + "'ORG_ID' TEXT,'ORG_NAME' TEXT,"
                + "'MOBILE' TEXT,'LAST_UPDATE_TIME' TEXT,"
                + "'STATUS' TEXT NOT NULL ,'CURRENT_STAUS' TEXT NOT NULL ,"
                + "'REGISTER_TIME' INTEGER,'APPLY_TYPE' INTEGER,"
                + "'HAS_SEE' TEXT,'CURRENT_CMP_ID' TEXT,"
                + "'RELEVANT_USER_ID' TEXT,'REA_SON' TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * USER_ID is a text primary key, so a second plain insert for the same user fails with a
     * constraint error; callers have to update or replace instead.
     */
    private void createEmployeeTable(SQLiteDatabase db) {
        String sql = "create table if not exists USER ( USER_ID text "
                + "primary key , FULL_PIN_YIN text, SHORT_PIN_YIN text, "
                + "NICK_NAME text, REAL_NAME text, ACCOUNT"
                + " text, EMAIL text, SEX text, ENABLE"
                + " INTEGER" + ", IS_CONST_USER INTEGER" + ", SORT_WEIGHT"
                + " INTEGER" + ", TYPE text, PHONE text, "
                + "USER_LOGO_URL text,FIRST_CHAR text,QQ text,"
                + "WEIXIN text ,IS_COMPANY_MANAGER text ,"
                + "IS_HIDE_CONTACT_INFO text" + ");";
        db.execSQL(sql);
    }

    private void createConstContactTable(SQLiteDatabase db) {
        String sql = " create table if not exists CONST ( "
                + "PHONE text " + "primary key , ID text, "
                + "NAME test,TYPE text" + ") ";
        db.execSQL(sql);
    }

    /**
     * ORG_NAME is NOT NULL, so an insert without a company name is rejected.
     */
    private void createCompanyTable(SQLiteDatabase db) {
        String sql = " create table if not exists ENTERPRISE ( "
                + "ORG_ID text " + "primary key , ORG_NAME text not null , "
                + "LAST_UPDATE_TIME text , STATUS text , "
                + "USER_ID text , SUB_ORG_COUNT text, "
                + "USER_COUNT text" + ")";
        db.execSQL(sql);
    }

    /**
     * PARENT_ID links each row to another ORG row and so forms the department tree; no foreign key
     * enforces it.
     */
    private void createOrgTable(SQLiteDatabase db) {
        String sql = " create table if not exists ORG ( "
                + "ORG_ID text " + "primary key , ORG_NAME"
                + " text , ORG_CODE text , "
                + "USER_COUNT text , CHILD_ORG_COUNT"
                + " text , LAST_UPDATE_TIME text , "
                + "ORG_STATUS text , ORG_ENABLED"
                + " INTEGER" + ", PARENT_ID text" + ") ";
        db.execSQL(sql);
    }

    /**
     * One row per user-org-position triple. The surrogate _id lets the same user hold several
     * positions in several orgs.
     */
    private void createPositionTable(SQLiteDatabase db) {
        String sql = " create table if not exists POSITION ( '_id"
                + "' INTEGER PRIMARY KEY AUTOINCREMENT ,ORG_ID text , "
                + "USER_ID text , POSITION text )";
        db.execSQL(sql);
    }

    /**
     * SICARD holds one row per card, and SICARD_DETAIL below holds its detail entries, joined
     * through the shared CARD_ID text.
     */
    private void createSIMainCardTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "'SICARD' ('_id'"
                + " INTEGER PRIMARY KEY AUTOINCREMENT ,'CARD_ID' TEXT,'USER_ID'"
                + " TEXT,'APP_ID' TEXT,'TYPE' TEXT,'ADD_TIME'"
                + " INTEGER,'IMG_URL' TEXT,'DESCRIPT' TEXT);";
        db.execSQL(sql);
    }
    /**
     * The SHARE_CONTACTS and SHARE_CONTACTS_ORG tables are also created by the 14 to 15 and 21 to
     * 22 upgrade branches, so changing their columns changes those migrations too.
     */
    private void createShareContactTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "'SHARE_CONTACTS' ('ID' INTEGER PRIMARY KEY AUTOINCREMENT ,'COMPANY_ID' TEXT,'COMPANY_NAME' INTEGER,'USER_ID' TEXT,'COMPANY_INDEX' TEXT);";
        db.execSQL(sql);
    }
    private void createShareContactOrgTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "'SHARE_CONTACTS_ORG' ('ID' INTEGER PRIMARY KEY AUTOINCREMENT ,'ORG_ID' TEXT,'ORG_NAME' INTEGER,'CHILD_ORG_COUNT' TEXT,'PARENT_ID' TEXT,'STATUS' TEXT,'ENABLED' TEXT,'USER_ID' TEXT,'COMPANY_ID' TEXT,'LAST_UPDATE_TIME' TEXT, 'USER_COUNT' INTEGER);";
        db.execSQL(sql);
    }

    private void createSICardDetailTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "'SICARD_DETAIL' ('_id'"
                + " INTEGER PRIMARY KEY AUTOINCREMENT ,'CARD_ID' TEXT,"
                + "'COUNT' INTEGER,'TITLE' TEXT,"
                + "'ACTION' TEXT,'CONTENT' TEXT);";
        db.execSQL(sql);
    }

    /**
     * SQLite gives the DATETIME columns numeric affinity: a string that looks like a number, such
     * as "20130920000000", is stored as an integer, and other date text stays text.
     */
    private void createTaskTable(SQLiteDatabase db, String constraint) {
        String sql = "CREATE TABLE " + constraint + "TASK (" + "_id INTEGER PRIMARY KEY," + "task_title TEXT,"
                + "task_desc TEXT," + "from_user_id TEXT," + "from_user_name TEXT," + "to_user_id TEXT,"
                + "to_user_name TEXT," + "create_time DATETIME," + "task_end_time DATETIME,"
                + "reply_time DATETIME," + "reply_desc TEXT," + "last_update_time DATETIME," + "status TEXT, "
                + "to_company_id TEXT" + ");";
        db.execSQL(sql);
    }

    /**
     * Resets cached sync state, then migrates or rebuilds the tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The superclass upgrade runs before any of the steps below.
        super.onUpgrade(db, oldVersion, newVersion);
        System.out.println("====>>oldVersion:" + oldVersion + "    newVersion:" + newVersion);
        try {

            BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
            // Blanking this key clears the saved first-entry marker for the CONST contacts.
            sp.setString("SP_IS_FIRST_ENTER_CONST", "");

            // The ids fall back to "" when nobody is logged in, which produces keys such as
            // "unReadNotice_".
            String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
            String userId = sp.getString(SPConfig.LOG_USER_ID, "");
            //重置企业通知未读标记
            BaseSharedPreferences.getInstance(WepiApp.getApplication()).setBoolean("unReadNotice_" + userId, false);

            // These timestamps live in a second preferences file named after the package, not in
            // BaseSharedPreferences. Resetting them to 0, and the task time to a fixed early
            // baseline, makes the next sync for this user and company request everything again.
            SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(
                    WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor sed = shareds.edit();
            sed.putLong("TOGETHER-lastTime_" + userId, 0L)
                    .putLong("SurveylastUpdateTime" + userId, 0L)
                    .putBoolean("fristLoadMeno_" + userId, true)
                    .putString("TASK_LAST_UPDATE_TIME_" + userId + '_' + cmpId, "20130920000000").apply();

            // The company preferences are cleared only when upgrading to exactly version 21,
            // whatever the old version was.
            if (newVersion == 21) {
                CompanyChangeUtil.clearCompanySharedPreferences("");
            }
        } catch (Exception e) {
        }

        System.out.println("====>>数据库更新");
        try {
            // Only an exact version pair takes an in-place branch. For example, 20 to 22 matches
            // neither pair, falls to the else, and drops and recreates every table, losing all
            // cached rows.
            if(oldVersion == 21&&newVersion == 22){//删除并重建相关表
                // These DROPs lack IF EXISTS: if any table is missing, the exception aborts the
                // rest and the catch below falls back to a full rebuild.
                db.execSQL("DROP TABLE 'USER'");
                db.execSQL("DROP TABLE 'SHARE_CONTACTS'");
                db.execSQL("DROP TABLE 'SHARE_CONTACTS_ORG'");
                db.execSQL("DROP TABLE 'ENTNOTICE'");
                this.createEmployeeTable(db);
                this.createShareContactTable(db,"");
                this.createShareContactOrgTable(db,"");
                this.createEntNoticTable(db,"");
            }else if (oldVersion == 14 && newVersion == 15) {
                // alter user table
                String sql = "alter table USER add IS_HIDE_CONTACT_INFO text default '0'";
                // The default '0' fills the new column for every existing USER row, so old rows
                // read as not hidden.
                db.execSQL(sql);
                // IF NOT EXISTS makes this safe when the share tables already exist from an
                // earlier partial upgrade.
                String constraint = "IF NOT EXISTS ";
                this.createShareContactTable(db, constraint);
                this.createShareContactOrgTable(db, constraint);
            } else{
                // Passing true adds IF EXISTS, so tables missing from older schemas do not abort
                // the drop before onCreate runs.
                dropAllTables(db, true);
                onCreate(db);
            }
        } catch (Exception e) {
            // Any failure in either migration branch ends here. The fallback drop uses IF EXISTS,
            // so a half-finished migration that removed only some tables can still be fully
            // rebuilt.
            e.printStackTrace();
            MyLog.error(getClass(), "数据库更新异常", e);
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Drops the twenty tables that createTable creates. With isExists false, the first missing
     * table throws and the tables after it stay in place.
     */
    public void dropAllTables(SQLiteDatabase db, boolean isExists) {
        String constraint = isExists ? "IF EXISTS " : "";
        db.execSQL("DROP TABLE " + constraint + "'" + "ANNOUNCEMENT" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "USER" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "CONST" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "ORG" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "ENTERPRISE" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "POSITION" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "ENTNOTICE" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "SICARD" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "SICARD_DETAIL" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "VEPI_TEAM" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "VEPI_TOGETHER" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "TASK" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "VEPI_TOGETHER_REPLY" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "VEPI_TOGETHER_COMMENT" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "Survey" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "UserInfo" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "Meitu" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "news" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "SHARE_CONTACTS" + "'");
        db.execSQL("DROP TABLE " + constraint + "'" + "SHARE_CONTACTS_ORG" + "'");
    }

}
