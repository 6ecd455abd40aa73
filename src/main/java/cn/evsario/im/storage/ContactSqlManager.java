package cn.evsario.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evsario.im.ui.contact.ECContacts;

/**
 * IM联系人表：联系人编号（云通讯账号）、昵称、头像地址、性别
 */
public class ContactSqlManager extends AbstractSQLManager {

    static final String TABLE_NAME = "im_contacts";

    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "contact_id TEXT UNIQUE ON CONFLICT REPLACE, "
            + "username TEXT, "
            + "remark TEXT, "
            + "sex INTEGER)";

    private static ContactSqlManager sInstance;

    private static synchronized ContactSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContactSqlManager();
        }
        return sInstance;
    }

    /**
     * 保存联系人，编号相同的记录被替换
     *
     * @return 新记录的行号，失败或数据库未初始化为-1
     */
    public static long insertContact(ECContacts contact, int sex) {
        if (!isInitialBefore() || contact == null || contact.getContactid() == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("contact_id", contact.getContactid());
        values.put("username", contact.getNickname());
        values.put("remark", contact.getRemark());
        values.put("sex", sex);
        return getInstance().sqliteDB.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 联系人，没有该联系人或数据库未初始化时为null
     */
    public static ECContacts getContact(String contactId) {
        if (!isInitialBefore() || contactId == null) {
            return null;
        }
        Cursor cursor = getInstance().sqliteDB.query(TABLE_NAME, new String[]{"username", "remark"},
                "contact_id = ?", new String[]{contactId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ECContacts contact = new ECContacts(contactId);
            contact.setNickname(cursor.getString(0));
            contact.setRemark(cursor.getString(1));
            return contact;
        } finally {
            cursor.close();
        }
    }

    public static synchronized void reset() {
        sInstance = null;
    }
}
