/*
 * Local storage helper for SI apps, their sub-functions and user roles, built on the greenDAO
 * session from DatabaseManager. Queries start from appsOf or subAppsOf, which take either a bare
 * user id or a combined key, or from appsOfKey, which needs the exact combined key. Each update
 * reads the matching entities, changes them in memory, then writes them back in one transaction,
 * and skips the write when nothing matched. Workbench ordering uses the POSITION column, and
 * nextPosition supplies the slot after the highest visible entry.
 */
package cn.mellerex.wepi.mclient.si;

import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.dao.greendao.SiAppDao;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiAppDao;
import cn.mellerex.wepi.mclient.dao.greendao.UserSiApp;
import cn.mellerex.wepi.mclient.dao.greendao.UserSiAppDao;
import cn.mellerex.wepi.mclient.model.AppConfigInfo;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * SI 应用本地库操作：SI_APP（应用，USER_ID 存 "userId_companyId"）、SUB_SI_APP（应用的功能点/快捷方式）
 * 和 USER_SI_APP（用户角色）。
 * <p>
 * 标为 userId 的参数既可以是 "userId_companyId"，也可以是单独的 userId；后者匹配该用户所有企业下的记录。
 * 更新都经过实体进行，保证 greenDAO 会话缓存中的对象与数据库一致。
 */
public class DatabaseOperationsSI {

	/** 基础应用（本地内置）的 siId */
	private static final String BASE_APP_SI_ID = "3";

	/** SI_APP.VISABLE：0 显示在工作台 */
	private static final int VISABLE_SHOW = 0;

	/**
	 * Looks up the session on every call instead of caching it, so each method uses whatever
	 * session DatabaseManager holds at that moment.
	 */
	private static DaoSession session() {
		return DatabaseManager.getInstance().getDaoSession();
	}

	private static SiAppDao siAppDao() {
		return session().getSiAppDao();
	}

	private static SubSiAppDao subSiAppDao() {
		return session().getSubSiAppDao();
	}

	/**
	 * USER_ID 等于 userId，或以 "userId_" 开头
	 */
	private static WhereCondition userCondition(String userIdColumn, String userId) {
		// A null user id becomes the empty string, so it matches only rows with an empty USER_ID
		// or one starting with "_".
		String value = userId == null ? "" : userId;
		// Escapes LIKE wildcards so that "_" in the id is matched literally. Example: "u_1"
		// becomes "u\_1\_%", which matches "u_1_7" but not "ux1_7" or "u_10_7".
		String prefix = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "\\_%";
		return new WhereCondition.StringCondition("(" + userIdColumn + " = ? OR " + userIdColumn
				+ " LIKE ? ESCAPE '\\')", value, prefix);
	}

	private static QueryBuilder<SiApp> appsOf(String userId) {
		// The raw condition names the column through greenDAO's table alias T, which the builder
		// uses in the SQL it generates.
		return siAppDao().queryBuilder().where(userCondition("T.'USER_ID'", userId));
	}

	private static QueryBuilder<SiApp> appsOfKey(String userCompanyId) {
		// Exact equality, so a bare user id passed here matches nothing unless a row stores it
		// without a company suffix.
		return siAppDao().queryBuilder().where(SiAppDao.Properties.UserId.eq(userCompanyId));
	}

	private static QueryBuilder<SubSiApp> subAppsOf(String userId) {
		return subSiAppDao().queryBuilder().where(userCondition("T.'USER_ID'", userId));
	}

	private static int toInt(String value, int defaultValue) {
		try {
			// A null value throws inside the try and, like any non-numeric text, yields the
			// default. Surrounding spaces are trimmed first, so " 5 " gives 5.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// ------------------------------------------------------------------
	// SI_APP
	// ------------------------------------------------------------------

	/**
	 * 按权限数据生成一个应用对象（不入库）
	 */
	public SiApp getSiApp(String appNo, String appName, String description, String userId, String status,
			String siId, String vesition, String filePath, String subDescription, String duiJson,
			String lastTime, String iconUrl) {
		return new SiApp(appNo, appName, description, userId, status, siId, vesition, filePath,
				subDescription, duiJson, lastTime, iconUrl);
	}

	public void insertSiApp(SiApp app) {
		siAppDao().insert(app);
	}

	public void deleteSiApp(String userCompanyId, String appNo) {
		List<SiApp> list = selectSiAppByAppNo(userCompanyId, appNo);
		if (!list.isEmpty()) {
			// Deletes through the entities rather than with a query, and does nothing when no row
			// matches.
			siAppDao().deleteInTx(list);
		}
	}

	public void deletSiApp(String userCompanyId, String appNo) {
		// Delegates to deleteSiApp with the same arguments.
		deleteSiApp(userCompanyId, appNo);
	}

	/**
	 * 删除所有用户的该应用
	 */
	public static void deleteSIAppByAppNO(String appNo) {
		// No user filter, so matching rows are removed for every user and company.
		List<SiApp> list = siAppDao().queryBuilder().where(SiAppDao.Properties.AppNo.eq(appNo)).list();
		if (!list.isEmpty()) {
			siAppDao().deleteInTx(list);
		}
	}

	public static List<SiApp> selectSiAppByAppNo(String userCompanyId, String appNo) {
		return appsOfKey(userCompanyId).where(SiAppDao.Properties.AppNo.eq(appNo)).list();
	}

	/**
	 * 描述文件 JSON，没有该应用时为 null
	 */
	public String getDuiJson(String userCompanyId, String appId) {
		List<SiApp> list = selectSiAppByAppNo(userCompanyId, appId);
		// With several matches the first row returned is used. No ORDER BY is applied, so which
		// row comes first is up to SQLite.
		return list.isEmpty() ? null : list.get(0).getDuiJson();
	}

	/**
	 * 应用版本，没有该应用时为空串
	 */
	public String getVersion(String userId, String appId) {
		List<SiApp> list = appsOf(userId).where(SiAppDao.Properties.AppNo.eq(appId)).list();
		// A stored null version is reported as "" as well, so callers cannot tell it apart from a
		// missing app.
		if (list.isEmpty() || list.get(0).getVesition() == null) {
			return "";
		}
		return list.get(0).getVesition();
	}

	/**
	 * 订购的应用（不含基础应用）
	 */
	public List<SiApp> selectSiApp(String userId) {
		// The isNull branch is needed because SQL "<> '3'" is not true for NULL, so apps without a
		// siId would otherwise be dropped. The result is copied so that callers can sort it.
		return new ArrayList<SiApp>(appsOf(userId).whereOr(SiAppDao.Properties.SiId.isNull(),
				SiAppDao.Properties.SiId.notEq(BASE_APP_SI_ID)).list());
	}

	/**
	 * 指定 siId 的应用，如基础应用 "3"
	 */
	public List<SiApp> selectSiApp0(String userCompanyId, String siId, String companyId) {
		// Matches the combined key exactly. companyId is only used through the key.
		return new ArrayList<SiApp>(appsOfKey(userCompanyId).where(SiAppDao.Properties.SiId.eq(siId)).list());
	}

	/**
	 * 同 selectSiApp0，用户和企业分开传入
	 */
	public List<SiApp> selectSiApp1(String userId, String siId, String companyId) {
		// Builds the combined key, e.g. userId "12" and companyId "7" give "12_7".
		return selectSiApp0(userId + "_" + companyId, siId, companyId);
	}

	/**
	 * 订购的应用，最近更新的在前
	 */
	public List<SiApp> selectAllAppOrderByTime(String userId) {
		List<SiApp> list = selectSiApp(userId);
		Collections.sort(list, new Comparator<SiApp>() {
			@Override
			public int compare(SiApp lhs, SiApp rhs) {
				// Missing or non-numeric times count as 0. Example: times "200", null and "100"
				// sort as 200, 100, then the null one.
				long l = toLong(lhs.getLastTime());
				long r = toLong(rhs.getLastTime());
				return l < r ? 1 : (l == r ? 0 : -1);
			}
		});
		return list;
	}

	private static long toLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 工作台上显示的应用
	 */
	public List<SiApp> selectAllApp(String userCompanyId, String companyId) {
		// Only rows whose visibility is 0 are returned, in position order.
		return selectAllApp(userCompanyId, companyId, VISABLE_SHOW);
	}

	/**
	 * 按显示状态查应用，visable 为 null 时返回全部
	 */
	public List<SiApp> selectAllApp(String userCompanyId, String companyId, Integer visable) {
		QueryBuilder<SiApp> qb = appsOfKey(userCompanyId);
		// When visable is null no visibility filter is added, so hidden apps are included too.
		if (visable != null) {
			qb.where(SiAppDao.Properties.Visable.eq(visable));
		}
		return new ArrayList<SiApp>(qb.orderAsc(SiAppDao.Properties.Position).list());
	}

	/**
	 * 工作台排序页的应用：显示的应用，不含"更多"
	 */
	public List<SiApp> selectAllAppS(String userCompanyId, String companyId) {
		// Leaves out the "more" tile by its app type, so the sort page shows only real apps.
		return new ArrayList<SiApp>(appsOfKey(userCompanyId)
				.where(SiAppDao.Properties.Visable.eq(VISABLE_SHOW),
						SiAppDao.Properties.AppType.notEq(AppListConfig.more.getAppType()))
				.orderAsc(SiAppDao.Properties.Position).list());
	}

	/**
	 * 全部应用（含隐藏的），用于向服务端同步工作台配置
	 */
	public static List<SiApp> selectAllAppInfo(String userCompanyId, String companyId) {
		return new ArrayList<SiApp>(appsOfKey(userCompanyId).orderAsc(SiAppDao.Properties.Position).list());
	}

	/**
	 * 用服务端的工作台配置更新应用的位置和显示状态
	 */
	public static void setAppInfoByAppNo(String userCompanyId, AppConfigInfo info) {
		List<SiApp> list = selectSiAppByAppNo(userCompanyId, info.getAppNo());
		for (SiApp app : list) {
			// A missing or non-numeric sortIndex or isShow keeps the current value. Example:
			// isShow "1" sets visable to 1, and isShow null leaves it unchanged.
			app.setPosition(toInt(info.getSortIndex(), app.getPosition()));
			app.setVisable(toInt(info.getIsShow(), app.getVisable()));
		}
		if (!list.isEmpty()) {
			siAppDao().updateInTx(list);
		}
	}

	public static void setPositionByAndAppNo(String userCompanyId, String appNo, int position) {
		List<SiApp> list = selectSiAppByAppNo(userCompanyId, appNo);
		for (SiApp app : list) {
			app.setPosition(position);
		}
		if (!list.isEmpty()) {
			siAppDao().updateInTx(list);
		}
	}

	public static void setVisableByAndAppNo(String userCompanyId, String appNo, int visable) {
		List<SiApp> list = selectSiAppByAppNo(userCompanyId, appNo);
		for (SiApp app : list) {
			app.setVisable(visable);
		}
		if (!list.isEmpty()) {
			siAppDao().updateInTx(list);
		}
	}

	public static void setVisableByAndAppNo(String userCompanyId, String appNo, int visable, int position) {
		List<SiApp> list = selectSiAppByAppNo(userCompanyId, appNo);
		for (SiApp app : list) {
			app.setVisable(visable);
			app.setPosition(position);
		}
		if (!list.isEmpty()) {
			siAppDao().updateInTx(list);
		}
	}

	/**
	 * 异步计算下一个可用位置（最大位置 + 1，"更多"除外）；getResult() 等待并返回 Integer
	 */
	public static AsyncOperation queryNextPosition(final String userCompanyId) {
		// Runs nextPosition inside a transaction on greenDAO's async session, so the calling
		// thread is not blocked until getResult is called.
		return session().startAsyncSession().callInTx(new Callable<Integer>() {
			@Override
			public Integer call() {
				return nextPosition(userCompanyId);
			}
		});
	}

	private static int nextPosition(String userCompanyId) {
		// Takes the single visible, non-"more" app with the largest position. Hidden apps are
		// ignored, so their old positions may be reused.
		List<SiApp> list = appsOfKey(userCompanyId)
				.where(SiAppDao.Properties.AppType.notEq(AppListConfig.more.getAppType()),
						SiAppDao.Properties.Visable.eq(VISABLE_SHOW))
				.orderDesc(SiAppDao.Properties.Position).limit(1).list();
		// Example: visible positions 0, 1 and 4 give 5, and no visible app gives 0.
		return list.isEmpty() ? 0 : list.get(0).getPosition() + 1;
	}

	/**
	 * 该类型的应用是否显示在工作台
	 */
	public boolean isSiAppShowByAppNo(String userCompanyId, String companyId, int appType) {
		return appsOfKey(userCompanyId)
				.where(SiAppDao.Properties.AppType.eq(appType), SiAppDao.Properties.Visable.eq(VISABLE_SHOW))
				.count() > 0;
	}

	/**
	 * 把该类型的应用加到工作台末尾
	 */
	public static void showSiAppByAppType(String userCompanyId, int appType) {
		// The position is computed once before the loop, so every matching app gets the same slot.
		// An app that is already visible is also moved to the end.
		int position = nextPosition(userCompanyId);
		List<SiApp> list = appsOfKey(userCompanyId).where(SiAppDao.Properties.AppType.eq(appType)).list();
		for (SiApp app : list) {
			app.setVisable(VISABLE_SHOW);
			app.setPosition(position);
		}
		if (!list.isEmpty()) {
			siAppDao().updateInTx(list);
		}
	}

	/**
	 * 设置未读数，返回更新的记录数
	 */
	public static int setNumberByAndAppNo(String userId, String appNo, int number) {
		// Uses the prefix condition, so a bare user id updates this app under all of that user's
		// companies. The return value counts every row changed.
		List<SiApp> list = appsOf(userId).where(SiAppDao.Properties.AppNo.eq(appNo)).list();
		for (SiApp app : list) {
			app.setNumber(number);
		}
		if (!list.isEmpty()) {
			siAppDao().updateInTx(list);
		}
		return list.size();
	}

	/**
	 * 未读数加一
	 */
	public static void countNumberByAndAppNo(String userId, String appNo) {
		List<SiApp> list = appsOf(userId).where(SiAppDao.Properties.AppNo.eq(appNo)).list();
		for (SiApp app : list) {
			// The increment happens in memory on the loaded entity and is then written back, not
			// done as a SQL increment.
			app.setNumber(app.getNumber() + 1);
		}
		if (!list.isEmpty()) {
			siAppDao().updateInTx(list);
		}
	}

	// ------------------------------------------------------------------
	// SUB_SI_APP
	// ------------------------------------------------------------------

	public void addSubSiApp(String appNo, String action, String name, String iconUrl, String userId, String hot,
			String status) {
		// The id is passed as null so that the database assigns the key.
		subSiAppDao().insert(new SubSiApp(null, appNo, action, name, iconUrl, userId, hot, status));
	}

	public void deleteSubSiApp(String userId, String appNo) {
		List<SubSiApp> list = subAppsOf(userId).where(SubSiAppDao.Properties.AppNo.eq(appNo)).list();
		if (!list.isEmpty()) {
			subSiAppDao().deleteInTx(list);
		}
	}

	public List<SubSiApp> selectSubSiApp(String userId) {
		return new ArrayList<SubSiApp>(subAppsOf(userId).list());
	}

	public List<SubSiApp> getSubSiAppByAppNo(String userId, String appNo) {
		return new ArrayList<SubSiApp>(subAppsOf(userId).where(SubSiAppDao.Properties.AppNo.eq(appNo)).list());
	}

	/**
	 * 该应用中还未添加为快捷方式的功能
	 */
	public List<SubSiApp> getAddNot(String userId, String appNo) {
		// The isNull branch keeps rows with no status. A plain notEq would drop them because NULL
		// comparisons are not true.
		return new ArrayList<SubSiApp>(subAppsOf(userId).where(SubSiAppDao.Properties.AppNo.eq(appNo))
				.whereOr(SubSiAppDao.Properties.Status.isNull(), SubSiAppDao.Properties.Status.notEq("1")).list());
	}

	/**
	 * 指定状态的功能，"1" 为已添加的快捷方式
	 */
	public List<SubSiApp> getAddFastShotcut(String userId, String status) {
		return new ArrayList<SubSiApp>(subAppsOf(userId).where(SubSiAppDao.Properties.Status.eq(status)).list());
	}

	public void updateSubSiAppStatuById(Long id, String userId, String status) {
		// A null id is a no-op rather than a query for a null key.
		if (id == null) {
			return;
		}
		// Filtering by user as well as id means an id belonging to another user's row is left
		// untouched.
		List<SubSiApp> list = subAppsOf(userId).where(SubSiAppDao.Properties.Id.eq(id)).list();
		for (SubSiApp app : list) {
			app.setStatus(status);
		}
		if (!list.isEmpty()) {
			subSiAppDao().updateInTx(list);
		}
	}

	/**
	 * 功能点点击热度加一（hot 存点击次数）
	 */
	public void addFunctionHotDegree(String userId, String appNo, String action) {
		// Null or empty actions return early and never reach the query.
		if (StringUtils.isEmpty(action)) {
			return;
		}
		List<SubSiApp> list = subAppsOf(userId).where(SubSiAppDao.Properties.AppNo.eq(appNo),
				SubSiAppDao.Properties.Action.eq(action)).list();
		for (SubSiApp app : list) {
			// Hot counts are stored as text. Null or non-numeric values restart from 0, e.g. "4"
			// becomes "5" and null becomes "1".
			app.setHot(String.valueOf(toInt(app.getHot(), 0) + 1));
		}
		if (!list.isEmpty()) {
			subSiAppDao().updateInTx(list);
		}
	}

	// ------------------------------------------------------------------
	// USER_SI_APP
	// ------------------------------------------------------------------

	public List<UserSiApp> selectUserSiApp(String userId) {
		// Unlike the SI_APP queries, this compares USER_ID exactly, with no prefix matching.
		return session().getUserSiAppDao().queryBuilder().where(UserSiAppDao.Properties.UserId.eq(userId)).list();
	}

	public void deleteUserTab(String userId) {
		List<UserSiApp> list = selectUserSiApp(userId);
		if (!list.isEmpty()) {
			session().getUserSiAppDao().deleteInTx(list);
		}
	}

	/**
	 * 记录用户角色
	 */
	public void addUserSiApp(String userId, String role) {
		// The null id lets the database assign the key. Calling this twice with the same role
		// stores two rows.
		session().getUserSiAppDao().insert(new UserSiApp(null, userId, role));
	}
}
