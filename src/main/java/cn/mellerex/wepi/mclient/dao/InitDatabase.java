/*
 * Wires the data layer together once at startup. initDb builds a DevDatabaseHelper for the given
 * name and version and hands it to DatabaseManager. It then creates one DAO per entity on that
 * shared manager and registers each DAO in DaoFactory under its own class, where other code can
 * look it up.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.Context;

import cn.mellerex.wepi.mclient.si.manager.SIDao;

/**
 * 初始化DB Dao
 */
public class InitDatabase {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static InitDatabase instance = new InitDatabase();

    private InitDatabase() {
    }

    public static InitDatabase getInstance() {
        return instance;
    }

    public void initDb(Context context, String dbName, int version) {
        DatabaseHelper database = new DevDatabaseHelper(context, dbName, null, version);
        // The manager must be initialised before getInstance on the next line, which hands back
        // the instance built around this helper.
        DatabaseManager.initializeInstance(database);
        DatabaseManager dbManger = DatabaseManager.getInstance();
        DaoFactory daoFactory = DaoFactory.getInstance();
        initDao(daoFactory, dbManger);
    }

    /**
     * Each DAO is keyed by its own class object and receives the same DatabaseManager, so all of
     * them share one helper and one database file.
     */
    private void initDao(DaoFactory daoFactory, DatabaseManager dbManger) {
        daoFactory.initDao(AnnouncementDao.class, new AnnouncementDao(dbManger));
        daoFactory.initDao(UserDao.class, new UserDao(dbManger));
        daoFactory.initDao(ConstContactDao.class, new ConstContactDao(dbManger));
        daoFactory.initDao(CompanyDao.class, new CompanyDao(dbManger));
        daoFactory.initDao(DeptDao.class, new DeptDao(dbManger));
        daoFactory.initDao(PositionDao.class, new PositionDao(dbManger));
        daoFactory.initDao(SIDao.class, new SIDao(dbManger));
        daoFactory.initDao(NoticeDao.class, new NoticeDao(dbManger));
        daoFactory.initDao(VepiTeamDao.class, new VepiTeamDao(dbManger));
        daoFactory.initDao(TaskDao.class, new TaskDao(dbManger));
        daoFactory.initDao(TogetherDao.class, new TogetherDao(dbManger));
        daoFactory.initDao(ShareContactDao.class, new ShareContactDao(dbManger));
        daoFactory.initDao(ShareContactsOrgDao.class, new ShareContactsOrgDao(dbManger));
    }
}
