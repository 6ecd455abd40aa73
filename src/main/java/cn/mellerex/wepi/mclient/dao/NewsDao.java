/*
 * Static helpers that cache news items per user and type in the SQLite "news" table, holding text
 * fields plus an optional image blob in imgdata. Each method gets the shared database from the
 * DatabaseManager singleton, runs one insert, query, update or delete, and then calls
 * closeDatabase in finally. Rows are always matched on type and userId, and the photo and
 * single-row delete methods also match the local _id. Exceptions are caught inside each method, so
 * callers get a default result: 0 for insert, update and delete, an empty list for getNewsByType
 * and null for getNewsPhoto.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.model.vo.NewsModle;

import java.util.ArrayList;

/**
 * 本地媒体数据库（用于存入本地媒体资料，缓存）
 */
public class NewsDao {
    /**
     * 插入数据
     *
     * @param newsModle 数据
     * @param userId    用户ID
     * @param type      类型
     * @return 插入后的id
     */
    public static long insert(NewsModle newsModle, String userId, String type) {
        // db stays null if opening throws, so the finally block calls closeDatabase only after a
        // successful openDatabase.
        SQLiteDatabase db = null;
        // Stays 0 when an exception is caught; SQLiteDatabase.insert itself returns -1 when it
        // fails without throwing.
        long rowId = 0;
        try {
            DatabaseManager dbManger = DatabaseManager.getInstance();
            db = dbManger.openDatabase();
            ContentValues values = new ContentValues();

            values.put("type", type);
            values.put("pk", newsModle.getPk());
            values.put("title", newsModle.getTitle());
            values.put("date", newsModle.getDate());
            values.put("category", newsModle.getCategory());
            values.put("author_name", newsModle.getAuthor_name());
            values.put("thumbnail_pic", newsModle.getThumbnail_pic());
            values.put("thumbnail_pic_m", newsModle.getThumbnail_pic_m());
            values.put("thumbnail_pic_s", newsModle.getThumbnail_pic_s());
            values.put("thumbnail_pic_w", newsModle.getThumbnail_pic_w());
            values.put("thumbnail_pic_h", newsModle.getThumbnail_pic_h());
            // The model's byte array goes into the imgdata blob, which getNewsPhoto reads and
            // insertPhotoById replaces later by _id.
            values.put("imgdata", newsModle.getData());
            values.put("url", newsModle.getUrl());
            // userId and type together scope each row; every read, update and delete here filters
            // on both.
            values.put("userId", userId);

            // Returns the new row's _id, which getNewsByType later hands back to callers as locId.
            rowId = db.insert("news", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowId;
    }

    /**
     * 查询数据
     *
     * @param type   类型
     * @param userId 用户ID
     * @return 查询后的数据
     */
    public static ArrayList<NewsModle> getNewsByType(String type, String userId) {
        SQLiteDatabase db = null;
        // Created before the query so an empty list, never null, is returned when nothing matches
        // or an exception is caught.
        ArrayList<NewsModle> mData = new ArrayList<NewsModle>();
        try {
            DatabaseManager dbManger = DatabaseManager.getInstance();
            db = dbManger.openDatabase();
            String sql = "type=? AND userId=?";
            Cursor cursor = db.query("news", null, sql, new String[]{type, userId}, null, null,
                    "_id ASC ", null);
            // moveToFirst returns false on an empty result, which leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are looked up once before the loop and reused for every row.
                int _ID = cursor.getColumnIndex("_id");
                int PK = cursor.getColumnIndex("pk");
                int TITLE = cursor.getColumnIndex("title");
                int TYPE = cursor.getColumnIndex("type");
                int DATE = cursor.getColumnIndex("date");
                int CATEGORY = cursor.getColumnIndex("category");
                int AUTHOR_NAME = cursor.getColumnIndex("author_name");
                int THUMBNAIL_PIC = cursor.getColumnIndex("thumbnail_pic");
                int THUMBNAIL_PIC_M = cursor.getColumnIndex("thumbnail_pic_m");
                int THUMBNAIL_PIC_S = cursor.getColumnIndex("thumbnail_pic_s");
                int THUMBNAIL_PIC_W = cursor.getColumnIndex("thumbnail_pic_w");
                int THUMBNAIL_PIC_H = cursor.getColumnIndex("thumbnail_pic_h");
                int IMGDATA = cursor.getColumnIndex("imgdata");
                int URL = cursor.getColumnIndex("url");
                do {
                    NewsModle model = new NewsModle();
                    // _id is read as a string and kept as locId, the id that getNewsPhoto,
                    // insertPhotoById and deleteByType(id, type, userId) expect.
                    String locId = cursor.getString(_ID);
                    String pk = cursor.getString(PK);
                    cursor.getString(TYPE);
                    String title = cursor.getString(TITLE);
                    String date = cursor.getString(DATE);
                    String category = cursor.getString(CATEGORY);
                    String author_name = cursor.getString(AUTHOR_NAME);
                    String thumbnail_pic = cursor.getString(THUMBNAIL_PIC);
                    String thumbnail_pic_m = cursor.getString(THUMBNAIL_PIC_M);
                    String thumbnail_pic_s = cursor.getString(THUMBNAIL_PIC_S);
                    String thumbnail_pic_w = cursor.getString(THUMBNAIL_PIC_W);
                    String thumbnail_pic_h = cursor.getString(THUMBNAIL_PIC_H);
                    String url = cursor.getString(URL);
                    // The image blob is copied into the model too, so each listed item carries its
                    // picture bytes.
                    byte[] data = cursor.getBlob(IMGDATA);

                    model.setPk(pk);
                    model.setTitle(title);
                    model.setDate(date);
                    model.setCategory(category);
                    model.setAuthor_name(author_name);
                    model.setThumbnail_pic(thumbnail_pic);
                    model.setThumbnail_pic_m(thumbnail_pic_m);
                    model.setThumbnail_pic_s(thumbnail_pic_s);
                    model.setThumbnail_pic_w(thumbnail_pic_w);
                    model.setThumbnail_pic_h(thumbnail_pic_h);
                    model.setUrl(url);
                    model.setData(data);
                    model.setLocId(locId);
                    mData.add(model);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return mData;
    }

    /**
     * 查询图片数据
     *
     * @param id     记录ID
     * @param type   类型
     * @param userId 用户ID
     * @return 图片数据
     */
    public static byte[] getNewsPhoto(String id, String type, String userId) {
        SQLiteDatabase db = null;
        byte[] data = null;
        try {
            DatabaseManager dbManger = DatabaseManager.getInstance();
            db = dbManger.openDatabase();
            // The _id alone picks the row, but type and userId must also match, so an id belonging
            // to another user or type yields null.
            String sql = "_id=? AND type=? AND userId=?";
            Cursor cursor = db.query("news", new String[]{"imgdata"}, sql, new String[]{id,
                    type, userId}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int IMGDATA = cursor.getColumnIndex("imgdata");
                // With _id in the filter at most one row matches; if several did, the last row's
                // blob would be returned.
                do {
                    data = cursor.getBlob(IMGDATA);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // null when no row matched, the stored blob was null, or an exception was caught.
        return data;
    }

    /**
     * Replaces the imgdata blob of one cached row found by local id, type and user, returning the
     * number of rows updated (0 when none matched or an exception was caught).
     */
    public static long insertPhotoById(String id, String type, String userId, byte[] data) {
        SQLiteDatabase db = null;
        long count = 0;
        try {
            DatabaseManager dbManger = DatabaseManager.getInstance();
            db = dbManger.openDatabase();
            ContentValues values = new ContentValues();
            values.put("imgdata", data);
            String whereClause = "_id=? AND type=? AND userId=?";
            // update returns an int row count, which is widened to long here.
            count = db.update("news", values, whereClause,
                    new String[]{id, type, userId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    /**
     * 删除数据
     *
     * @param id     记录ID
     * @param type   类型
     * @param userId 用户ID
     * @return 删除的条数
     */
    public static int deleteByType(String id, String type, String userId) {
        int count = 0;
        SQLiteDatabase db = null;

        try {
            DatabaseManager dbManger = DatabaseManager.getInstance();
            db = dbManger.openDatabase();
            String whereClause = "_id=? AND type=? AND userId=?";
            // delete returns the number of rows removed, 0 or 1 here because _id is in the filter.
            count = db.delete("news", whereClause, new String[]{id, type, userId});
        } catch (Exception e) {
            // Returning from catch still runs finally, so the database is closed and 0 is
            // returned.
            return count;
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }

    /**
     * 删除数据
     *
     * @param type   类型
     * @param userId 用户ID
     * @return 删除的条数
     */
    public static int deleteByType(String type, String userId) {
        int count = 0;
        SQLiteDatabase db = null;

        try {
            DatabaseManager dbManger = DatabaseManager.getInstance();
            db = dbManger.openDatabase();
            String whereClause = "type=? AND userId=?";
            // Removes every cached row of this type for this user, whatever their _id.
            count = db.delete("news", whereClause, new String[]{type, userId});
        } catch (Exception e) {
            return count;
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return count;
    }
}
