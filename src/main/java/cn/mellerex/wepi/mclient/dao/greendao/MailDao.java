/*
 * Maps Mail objects to rows of the MAIL table through greenDAO's AbstractDao, keyed by the text
 * message id. createTable and dropTable manage the schema. greenDAO calls bindValues to write an
 * entity into its insert statement, and readKey and readEntity to turn cursor rows back into
 * objects. Column order is shared by the Property ordinals, the CREATE TABLE column list and the
 * bind indexes, which are ordinal plus one because SQLite parameters start at 1; changing one
 * without the others shifts every later column.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The String key type means lookups and deletes by key take a message id, not an SQLite row id.
 */
public class MailDao extends AbstractDao<Mail, String> {

    public static final String TABLENAME = "MAIL";

    /**
     * Properties of entity Mail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is also the cursor offset readEntity uses, so messageId must stay at 0.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", true, "MESSAGE_ID");
        public final static Property Subject = new Property(1, String.class, "subject", false, "SUBJECT");
        public final static Property FromList = new Property(2, String.class, "fromList", false, "FROM_LIST");
        public final static Property ToList = new Property(3, String.class, "toList", false, "TO_LIST");
        public final static Property CcList = new Property(4, String.class, "ccList", false, "CC_LIST");
        public final static Property AttachmentCount = new Property(5, Integer.class, "attachmentCount", false, "ATTACHMENT_COUNT");
        public final static Property BccList = new Property(6, String.class, "bccList", false, "BCC_LIST");
        public final static Property SentDate = new Property(7, Long.class, "sentDate", false, "SENT_DATE");
        public final static Property Mailabstract = new Property(8, String.class, "mailabstract", false, "MAILABSTRACT");
        public final static Property Statu = new Property(9, String.class, "statu", false, "STATU");
        public final static Property Owner = new Property(10, String.class, "owner", false, "OWNER");
    }


    public MailDao(DaoConfig config) {
        super(config);
    }

    public MailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when MAIL already exists, so it can run
        // on every database open.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MESSAGE_ID is NOT NULL and bindValues leaves a null id unbound, so inserting a Mail
        // without a message id fails on this constraint.
        db.execSQL("CREATE TABLE " + constraint + "'MAIL' (" + //
                "'MESSAGE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: messageId
                "'SUBJECT' TEXT," + // 1: subject
                "'FROM_LIST' TEXT," + // 2: fromList
                "'TO_LIST' TEXT," + // 3: toList
                "'CC_LIST' TEXT," + // 4: ccList
                "'ATTACHMENT_COUNT' INTEGER," + // 5: attachmentCount
                "'BCC_LIST' TEXT," + // 6: bccList
                "'SENT_DATE' INTEGER," + // 7: sentDate
                "'MAILABSTRACT' TEXT," + // 8: mailabstract
                "'STATU' TEXT," + // 9: statu
                "'OWNER' TEXT);"); // 10: owner
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAIL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Mail entity) {
        // Clearing first makes each field skipped below store NULL; without it, inserting a mail
        // with subject "a" and then one with a null subject would store "a" twice.
        stmt.clearBindings();
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(2, subject);
        }
 
        String fromList = entity.getFromList();
        if (fromList != null) {
            stmt.bindString(3, fromList);
        }
 
        String toList = entity.getToList();
        if (toList != null) {
            stmt.bindString(4, toList);
        }
 
        String ccList = entity.getCcList();
        if (ccList != null) {
            stmt.bindString(5, ccList);
        }
 
        Integer attachmentCount = entity.getAttachmentCount();
        // The Integer widens to long for bindLong; readEntity reads it back with getInt.
        if (attachmentCount != null) {
            stmt.bindLong(6, attachmentCount);
        }
 
        String bccList = entity.getBccList();
        if (bccList != null) {
            stmt.bindString(7, bccList);
        }
 
        Long sentDate = entity.getSentDate();
        // The number is stored as is, with no unit conversion in either direction.
        if (sentDate != null) {
            stmt.bindLong(8, sentDate);
        }
 
        String mailabstract = entity.getMailabstract();
        if (mailabstract != null) {
            stmt.bindString(9, mailabstract);
        }
 
        String statu = entity.getStatu();
        if (statu != null) {
            stmt.bindString(10, statu);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(11, owner);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the first column after offset is read, so the key can come from a row where the
        // Mail columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Mail readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getInt and getLong cannot return null,
        // so an SQL NULL stays a Java null.
        Mail entity = new Mail( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subject
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromList
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // toList
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ccList
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // attachmentCount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bccList
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // sentDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mailabstract
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // statu
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // owner
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Mail entity, int offset) {
        // Fills an existing instance in the same column order as the constructor above; the two
        // must change together.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSubject(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromList(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToList(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCcList(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAttachmentCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setBccList(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSentDate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMailabstract(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatu(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOwner(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Mail entity, long rowId) {
        // The key is the message id the caller supplied, so the SQLite row id is ignored and the
        // entity is left unchanged.
        return entity.getMessageId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Mail entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getMessageId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares Mail mutable through its setters, which the three-argument readEntity relies
        // on.
        return true;
    }
}
