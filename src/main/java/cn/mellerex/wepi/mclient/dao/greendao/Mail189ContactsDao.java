/*
 * Maps Mail189Contacts entities to MAIL189_CONTACTS rows for greenDAO's AbstractDao. The String id
 * key comes with the entity rather than from SQLite. bindValues writes all ten columns by
 * position, the two readEntity forms and readKey read them back at the same offsets, and getKey
 * and updateKeyAfterInsert both return the entity's id. Every column except ID may be NULL, and
 * each is null-checked on both write and read.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MAIL189_CONTACTS. The key is the contact id given by the 189 mail server.
 */
public class Mail189ContactsDao extends AbstractDao<Mail189Contacts, String> {

    public static final String TABLENAME = "MAIL189_CONTACTS";

    /**
     * Properties of entity Mail189Contacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag. ID is TEXT PRIMARY KEY NOT NULL, so an entity
         * needs a non-null id before insert.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property LinkMan = new Property(1, String.class, "linkMan", false, "LINK_MAN");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Telephone = new Property(3, String.class, "telephone", false, "TELEPHONE");
        public final static Property EmailAddress = new Property(4, String.class, "emailAddress", false, "EMAIL_ADDRESS");
        /**
         * Integer, so an unset gender stays null and stores SQL NULL rather than 0.
         */
        public final static Property Gender = new Property(5, Integer.class, "gender", false, "GENDER");
        public final static Property HomeAddress = new Property(6, String.class, "homeAddress", false, "HOME_ADDRESS");
        /**
         * A Long value in an INTEGER column, nullable like the other non-key columns.
         */
        public final static Property Version = new Property(7, Long.class, "version", false, "VERSION");
        /**
         * These two constants and their column names use the field spelling instead of the
         * upper-case pattern of the others. QueryBuilder code must refer to them as
         * Properties.pyFull and Properties.pyAhead.
         */
        public final static Property pyFull = new Property(8, String.class, "pyFull", false, "pyFull");
        public final static Property pyAhead = new Property(9, String.class, "pyAhead", false, "pyAhead");
    };


    public Mail189ContactsDao(DaoConfig config) {
        super(config);
    }
    
    public Mail189ContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, repeating the call on an existing table does nothing; with false,
        // SQLite raises an error.
        db.execSQL("CREATE TABLE " + constraint + "'MAIL189_CONTACTS' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'LINK_MAN' TEXT," + // 1: linkMan
                "'MOBILE' TEXT," + // 2: mobile
                "'TELEPHONE' TEXT," + // 3: telephone
                "'EMAIL_ADDRESS' TEXT," + // 4: emailAddress
                "'GENDER' INTEGER," + // 5: gender
                "'HOME_ADDRESS' TEXT," + // 6: homeAddress
                "'VERSION' INTEGER," + // 7: version
                "'pyFull' TEXT," + // 8: pyFull
                "'pyAhead' TEXT);"); // 9: pyAhead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAIL189_CONTACTS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Mail189Contacts entity) {
        // Clearing the reused statement makes each field skipped as null bind as NULL instead of a
        // value left from the last entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // A null id stays unbound, and the insert then fails the NOT NULL constraint of ID.
            stmt.bindString(1, id);
        }
 
        String linkMan = entity.getLinkMan();
        if (linkMan != null) {
            stmt.bindString(2, linkMan);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(4, telephone);
        }
 
        String emailAddress = entity.getEmailAddress();
        if (emailAddress != null) {
            stmt.bindString(5, emailAddress);
        }
 
        Integer gender = entity.getGender();
        if (gender != null) {
            // Integer and Long fields both go through bindLong; readEntity reads them back with
            // getInt and getLong.
            stmt.bindLong(6, gender);
        }
 
        String homeAddress = entity.getHomeAddress();
        if (homeAddress != null) {
            stmt.bindString(7, homeAddress);
        }
 
        Long version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(8, version);
        }
 
        String pyFull = entity.getPyFull();
        if (pyFull != null) {
            stmt.bindString(9, pyFull);
        }
 
        String pyAhead = entity.getPyAhead();
        if (pyAhead != null) {
            stmt.bindString(10, pyAhead);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is a String in column 0, read as null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Mail189Contacts readEntity(Cursor cursor, int offset) {
        // Values pass positionally to the ten-argument constructor in column order from ID to
        // pyAhead. Each is null-checked, so SQL NULL becomes a null field.
        Mail189Contacts entity = new Mail189Contacts( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // linkMan
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // telephone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // emailAddress
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // gender
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // homeAddress
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // version
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pyFull
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // pyAhead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Mail189Contacts entity, int offset) {
        // Same order and null checks, writing into an existing instance instead of building a new
        // one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLinkMan(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTelephone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmailAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHomeAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVersion(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPyFull(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPyAhead(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Mail189Contacts entity, long rowId) {
        // The id comes from the entity, so the insert's rowId is not used; a contact inserted with
        // id "c-1" keeps "c-1" as its key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Mail189Contacts entity) {
        // Null for a null entity instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
