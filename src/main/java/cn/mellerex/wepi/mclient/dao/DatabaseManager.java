/*
 * Holds a single SQLiteOpenHelper and one shared database connection for the whole process.
 * initializeInstance must run first, since getInstance throws IllegalStateException until then.
 * After that, every openDatabase should be matched by exactly one closeDatabase.
 */
package cn.mellerex.wepi.mclient.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地业务库的唯一入口：openDatabase与closeDatabase成对计数，最后一次close时才真正关闭数据库
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;

    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    private DatabaseManager() {
    }

    /**
     * 每次调用都换成新的helper，之前打开的库被关闭
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
        } else {
            instance.reset();
        }
        mDatabaseHelper = helper;
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The connection is fetched again on the first open, or whenever it was never made or has
        // been closed, e.g. after the counter fell to 0 and a new caller opens.
        if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Two opens followed by two closes move the counter 1, 2, 1, 0, and only the last close
        // shuts the connection. An extra close would drive the counter to -1, so it is pinned back
        // to 0.
        if (mOpenCounter.decrementAndGet() <= 0) {
            mOpenCounter.set(0);
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }

    private synchronized void reset() {
        mOpenCounter.set(0);
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
        mDatabase = null;
    }
}
