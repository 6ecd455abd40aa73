/*
 * Builds the working DAOs for one session from the configurations DaoMaster registered. Each
 * configuration is cloned and given this session's identity scope before its DAO is constructed.
 * Every DAO is then registered under its entity class, so the inherited generic entity methods can
 * find it. The DAOs and configs are created once in the constructor and never replaced, and clear
 * only empties their identity caches. Adding an entity means a config, a DAO, a registerDao call,
 * a clear line and a getter here, plus registration and table calls in DaoMaster.
 */
package cn.mellerex.wepi.mclient.dao.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	/**
	 * Session-owned copies whose identity scopes hold the cached entities that clear empties.
	 */
	private final DaoConfig memoDaoConfig;
	private final DaoConfig siAppDaoConfig;
	private final DaoConfig userSiAppDaoConfig;
	private final DaoConfig subSiAppDaoConfig;
	private final DaoConfig discoveryAppDaoConfig;
	private final DaoConfig fastSubSiAppDaoConfig;
	private final DaoConfig mail189ContactsDaoConfig;
	private final DaoConfig mailDaoConfig;
	private final DaoConfig discoveryCategoryDaoConfig;
	private final DaoConfig bannerDaoConfig;
	private final DaoConfig wePiPrefsDaoConfig;
	private final DaoConfig newTaskDaoConfig;
	private final DaoConfig newTaskCategoryDaoConfig;

	/**
	 * Fixed for the session's life, so code sharing the session shares these DAOs and their
	 * caches.
	 */
	private final MemoDao memoDao;
	private final SiAppDao siAppDao;
	private final UserSiAppDao userSiAppDao;
	private final SubSiAppDao subSiAppDao;
	private final FastSubSiAppDao fastSubSiAppDao;
	private final DiscoveryAppDao discoveryAppDao;
	private final DiscoveryCategoryDao discoveryCategoryDao;
	private final BannerDao bannerDao;
	private final Mail189ContactsDao mail189ContactsDao;
	private final MailDao mailDao;
	private final WePiPrefsDao wePiPrefsDao;
	private final NewTaskDao newTaskDao;
	private final NewTaskCategoryDao newTaskCategoryDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning leaves the master's map untouched, so each session gets its own config and
		// cache. A DAO class that DaoMaster did not register has no entry here, and the clone call
		// would then throw NullPointerException.
		memoDaoConfig = daoConfigMap.get(MemoDao.class).clone();
		// With Session, one object is kept per key for this session's lifetime, so repeated loads
		// return the same instance. None turns that cache off.
		memoDaoConfig.initIdentityScope(type);

		siAppDaoConfig = daoConfigMap.get(SiAppDao.class).clone();
		siAppDaoConfig.initIdentityScope(type);

		userSiAppDaoConfig = daoConfigMap.get(UserSiAppDao.class).clone();
		userSiAppDaoConfig.initIdentityScope(type);

		subSiAppDaoConfig = daoConfigMap.get(SubSiAppDao.class).clone();
		subSiAppDaoConfig.initIdentityScope(type);

		discoveryAppDaoConfig = daoConfigMap.get(DiscoveryAppDao.class).clone();
		discoveryAppDaoConfig.initIdentityScope(type);

		fastSubSiAppDaoConfig = daoConfigMap.get(FastSubSiAppDao.class).clone();
		fastSubSiAppDaoConfig.initIdentityScope(type);

		mail189ContactsDaoConfig = daoConfigMap.get(Mail189ContactsDao.class).clone();
		mail189ContactsDaoConfig.initIdentityScope(type);

		mailDaoConfig = daoConfigMap.get(MailDao.class).clone();
		mailDaoConfig.initIdentityScope(type);

		discoveryCategoryDaoConfig = daoConfigMap.get(DiscoveryCategoryDao.class).clone();
		discoveryCategoryDaoConfig.initIdentityScope(type);

		bannerDaoConfig = daoConfigMap.get(BannerDao.class).clone();
		bannerDaoConfig.initIdentityScope(type);

        wePiPrefsDaoConfig = daoConfigMap.get(WePiPrefsDao.class).clone();
        wePiPrefsDaoConfig.initIdentityScope(type);

		newTaskDaoConfig = daoConfigMap.get(NewTaskDao.class).clone();
		newTaskDaoConfig.initIdentityScope(type);

		newTaskCategoryDaoConfig = daoConfigMap.get(NewTaskCategoryDao.class).clone();
		newTaskCategoryDaoConfig.initIdentityScope(type);

		// Each DAO takes its scoped config and this session, so this block must follow the config
		// setup above.
		memoDao = new MemoDao(memoDaoConfig, this);
		siAppDao = new SiAppDao(siAppDaoConfig, this);
		userSiAppDao = new UserSiAppDao(userSiAppDaoConfig, this);
		subSiAppDao = new SubSiAppDao(subSiAppDaoConfig, this);
		fastSubSiAppDao = new FastSubSiAppDao(fastSubSiAppDaoConfig, this);
		discoveryAppDao = new DiscoveryAppDao(discoveryAppDaoConfig, this);
		discoveryCategoryDao = new DiscoveryCategoryDao(discoveryCategoryDaoConfig, this);
		bannerDao = new BannerDao(bannerDaoConfig, this);
		mail189ContactsDao = new Mail189ContactsDao(mail189ContactsDaoConfig, this);
		mailDao = new MailDao(mailDaoConfig, this);
        wePiPrefsDao = new WePiPrefsDao(wePiPrefsDaoConfig, this);
        newTaskDao = new NewTaskDao(newTaskDaoConfig, this);
		newTaskCategoryDao = new NewTaskCategoryDao(newTaskCategoryDaoConfig, this);

		// Maps each entity class to its DAO. The inherited insert, update, delete and load methods
		// look the DAO up by the entity's class, so an unregistered entity cannot go through them.
		registerDao(Mail189Contacts.class, mail189ContactsDao);
		registerDao(Memo.class, memoDao);
		registerDao(SiApp.class, siAppDao);
		registerDao(UserSiApp.class, userSiAppDao);
		registerDao(SubSiApp.class, subSiAppDao);
		registerDao(FastSubSiApp.class, fastSubSiAppDao);
		registerDao(DiscoveryApp.class, discoveryAppDao);
		registerDao(DiscoveryCategory.class, discoveryCategoryDao);
		registerDao(Banner.class, bannerDao);
		registerDao(Mail.class, mailDao);
        registerDao(WePiPrefs.class, wePiPrefsDao);
		registerDao(NewTask.class, newTaskDao);
		registerDao(NewTaskCategory.class, newTaskCategoryDao);
	}
	
	/**
	 * Empties every identity cache without touching the database, so later loads build fresh
	 * objects from stored rows. Objects already handed out keep whatever state they held.
	 */
	public void clear() {
		memoDaoConfig.getIdentityScope().clear();
		siAppDaoConfig.getIdentityScope().clear();
		userSiAppDaoConfig.getIdentityScope().clear();
		subSiAppDaoConfig.getIdentityScope().clear();
		fastSubSiAppDaoConfig.getIdentityScope().clear();
		discoveryAppDaoConfig.getIdentityScope().clear();
		mail189ContactsDaoConfig.getIdentityScope().clear();
		mailDaoConfig.getIdentityScope().clear();
		discoveryCategoryDaoConfig.getIdentityScope().clear();
        bannerDaoConfig.getIdentityScope().clear();
		wePiPrefsDaoConfig.getIdentityScope().clear();
		newTaskDaoConfig.getIdentityScope().clear();
		newTaskCategoryDaoConfig.getIdentityScope().clear();
	}

	/**
	 * Each getter returns the single DAO built for this session.
	 */
	public MemoDao getMemoDao() {
		return memoDao;
	}
	
	public SiAppDao getSiAppDao() {
		return siAppDao;
	}
	
	public UserSiAppDao getUserSiAppDao() {
		return userSiAppDao;
	}
	
	public SubSiAppDao getSubSiAppDao() {
		return subSiAppDao;
	}
	
	public FastSubSiAppDao getFastSubSiAppDao() {
		return fastSubSiAppDao;
	}
	
	public DiscoveryAppDao getDiscoveryAppDao() {
		return discoveryAppDao;
	}
	
	public Mail189ContactsDao getMail189ContactsDao() {
		return mail189ContactsDao;
	}

	public MailDao getMailDao() {
		return mailDao;
	}

	public DiscoveryCategoryDao getDiscoveryCategoryDao() {
		return discoveryCategoryDao;
	}
	
	public BannerDao getBannerDao() {
		return bannerDao;
	}

	public WePiPrefsDao getWePiPrefsDao() {
        return wePiPrefsDao;
    }
	
	public NewTaskDao getNewTaskDao() {
		return newTaskDao;
	}

	public NewTaskCategoryDao getNewTaskCategoryDao() {
		return newTaskCategoryDao;
	}
}
