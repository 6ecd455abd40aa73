/*
 * Stores and looks up contact rows in a SQLite table named USER, joining POSITION where a search
 * or listing is scoped to an organisation. Rows become UserModel objects through DbOperation, and
 * they are written back through insertUser as ContentValues that replace conflicting rows. Most
 * methods get a connection from the shared DatabaseManager and run their work in a transaction
 * that is marked successful only after every step finishes, so an exception caught in the method
 * ends it with a rollback. Errors are logged under the tag "strong" and not rethrown, so callers
 * see null, an empty list or zero instead of an exception. Keyword searches wrap the term in %
 * wildcards and build their WHERE clause from small fragment helpers, and some methods splice
 * caller-supplied SQL text straight into the query.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.ArrayUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserDao extends BaseDao<UserModel> {

	/**
	 * Connection source for nearly every method here; queryAllByType uses the database its caller
	 * passes in, and addtUserList uses the manager given as its argument.
	 */
	DatabaseManager dbManager;

	public UserDao(DatabaseManager dbManager) {
		super(dbManager);
		this.dbManager = dbManager;
	}

	@Override
	protected String getTableName() {
		return null;
	}

	@Override public UserModel queryById (int id){
		return null;
	}

	@Override public List<UserModel> queryList(){
		return null;
	}

	/**
	 * Returns null when dbManager is null or when queryAllByType throws; otherwise it returns a
	 * list, which may be empty. A null Type reads every row. filterLocal only reaches
	 * genLimitMailIfNeed, so when true it keeps rows with a non-empty EMAIL and does not filter by
	 * TYPE.
	 */
	public List<UserModel> QueryAllData(String Type, String orderby, String groupBy, String limit, boolean filterLocal) {
		List<UserModel> model = null;
		if (!available(dbManager))
			return model;
		SQLiteDatabase db =dbManager.openDatabase();
		try{
			db.beginTransaction();
			model = queryAllByType(db, Type, orderby , groupBy, limit, filterLocal);
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			Log.d("strong", e.toString());
		}
		finally{
			db.endTransaction();
		}
		dbManager.closeDatabase();
		return model;
	}

	/**
	 * A null or empty Type leaves selection null, and SQLite's delete with a null WHERE clause
	 * removes every row in USER. For example, "E" removes only rows where TYPE = 'E'.
	 */
	public void RemoveUser(String Type) {
		String selection = null;
		String[] selectionArgs = null;
		if (Type != null && !Type.equals("")) {
			selection = "TYPE = ? ";
			selectionArgs = new String[] { Type };
		}

		if (!available(dbManager))
			return;
		SQLiteDatabase db =dbManager.openDatabase();
		db.beginTransaction();
		db.delete("USER", selection, selectionArgs);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * The incoming cursor is owned by this method and is closed in finally. Rows are converted
	 * only when Kind is "L"; for any other kind mModle stays null and nothing is inserted. The
	 * delete and the inserts share one transaction, so an exception that escapes the loop rolls
	 * back the delete as well.
	 */
	public void addUser(Cursor mCursor, String Kind, boolean delete) {
		if (!available(dbManager))
			return;
		SQLiteDatabase db =dbManager.openDatabase();
		try{
			db.beginTransaction();
			int st = 0;
			if (delete) {
				String selection = null;
				String[] selectionArgs = null;
				if (Kind != null && !Kind.equals("")) {
					selection = "TYPE = ? ";
					selectionArgs = new String[] { Kind };
				}

				db.delete("USER", selection, selectionArgs);
			}
			UserModel mModle = null;
			while (mCursor.moveToNext()) {
				// st counts every cursor row visited, including rows that were not converted or
				// inserted.
				st++;
				if (Kind.equals("L"))
					mModle = DbOperation.LocalPhoneToUserModle(mCursor);
				if (mModle != null )
					insertUser(mModle, db);
			}
			Log.d("strong", "recycle count " + String.valueOf(st));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());

		} finally {
			mCursor.close();
			db.endTransaction();
		}
		dbManager.closeDatabase();
	}

	/**
	 * The model is first re-typed with kind by DbOperation.UserModelToUserModel and then inserted.
	 */
	public void addUser(UserModel mModel, String kind) {
		SQLiteDatabase db =dbManager.openDatabase();
		try{
			db.beginTransaction();
			insertUser(DbOperation.UserModelToUserModel(mModel, kind), db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A null or empty list still commits an empty transaction. Models that convert to null are
	 * skipped.
	 */
	public void addUser(List<UserModel> mSource, String kind) {
		SQLiteDatabase db =dbManager.openDatabase();
		try{
			db.beginTransaction();
			if (mSource != null && mSource.size() > 0)
				for (int i = 0; i < mSource.size(); i++) {
					UserModel mModel = DbOperation.UserModelToUserModel(
							mSource.get(i), kind);
					if(mModel != null )
						insertUser(mModel, db);
				}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());

		} finally {
			db.endTransaction();
		}
	}

	public void addUser(List<UserModel> mSource, String kind , boolean delete) {
		SQLiteDatabase db = dbManager.openDatabase();
		try{
			db.beginTransaction();
			// The delete clears the whole USER table whatever kind is. It shares the transaction
			// with the inserts, so an exception that escapes before setTransactionSuccessful also
			// restores the deleted rows.
			if (delete)
				db.delete("USER", null, null);
			if (mSource != null && mSource.size() > 0)
				for (int i = 0; i < mSource.size(); i++) {
					UserModel mModel = DbOperation.UserModelToUserModel(
							mSource.get(i), kind);
					if (mModel != null) {
						insertUser(mModel, db);
					}
				}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());

		} finally {
			db.endTransaction();
		}
	}

	// 按名称、拼音查询用户
	public List<UserModel> getKeyWordSearch(String KeyWord) {
		Cursor mCursor = null;
		List<UserModel> mUserLst = null;
		// A null or empty keyword skips the query and returns null. Wrapping the keyword turns the
		// LIKE into a substring match: "li" becomes "%li%" and matches "Oliver".
		if (KeyWord != null && !KeyWord.equals("")) {
			KeyWord = "%" + KeyWord + "%";
			SQLiteDatabase db =dbManager.openDatabase();
			try{
				db.beginTransaction();
				String Selection = "REAL_NAME like ?  or FULL_PIN_YIN like ? or SHORT_PIN_YIN like ? ";
				// The arguments after the selection are groupBy, having, orderBy and limit, so
				// results are sorted by TYPE and capped at 100 rows.
				mCursor = db.query("USER", new String[] { "USER.*" },
						Selection, new String[] { KeyWord, KeyWord, KeyWord },
						null, null, "TYPE", "100");
				// The list is created only when the first row arrives, so no matches gives null,
				// not an empty list.
				while (mCursor.moveToNext()) {
					if (mUserLst == null)
						mUserLst = new ArrayList<UserModel>();
					UserModel mUserModel = DbOperation.DBcontactToUserModel(mCursor);
					if (mUserModel != null)
						mUserLst.add(mUserModel);
				}
				db.setTransactionSuccessful();
			}
			catch(Exception e){
				Log.d("strong", e.toString());
			}finally{
				mCursor.close();
				db.endTransaction();
			}
		}
		return mUserLst;
	}

	// 按名称、拼音查询用户
	public List<UserModel> getKeyWordSearch(String KeyWord, boolean justEnt , boolean onlyMail189 , boolean filterLc) {
		Cursor mCursor = null;
		List<UserModel> mUserLst = null;
		if (KeyWord != null && !KeyWord.equals("")) {
			KeyWord = "%" + KeyWord + "%";
			SQLiteDatabase db =dbManager.openDatabase();
			try{
				db.beginTransaction();
				// When justEnt is false, the filterLc fragments can exclude TYPE 'L' around the OR
				// group. When it is true, TYPE is bound to "E" as the first argument and filterLc
				// is not applied.
				if(!justEnt)
				{
					// With filterLc true and onlyMail189 false, the clause reads " TYPE!='L' and (
					// (REAL_NAME like ? ... or ACCOUNT like ? )  ) ". The opening and closing
					// fragments must both be present or the parentheses do not balance.
					String Selection = filterLCSql(filterLc) + genLimitMailIfNeed(onlyMail189) + "(REAL_NAME like ?  or FULL_PIN_YIN like ? or SHORT_PIN_YIN like ? or ACCOUNT  like ? ) " +filterLCSqlEnd(filterLc);
					mCursor = db.query("USER", new String[] { "USER.*" },
							Selection, new String[] { KeyWord, KeyWord, KeyWord, KeyWord },
							null, null, "TYPE , FULL_PIN_YIN", "100");
				}
				else
				{
					String Selection = genLimitMailIfNeed(onlyMail189) +"TYPE = ? and (REAL_NAME like ?  or FULL_PIN_YIN like ? or SHORT_PIN_YIN like ? or ACCOUNT  like ? )";
					mCursor = db.query("USER", new String[] { "USER.*" },
							Selection, new String[] { "E",  KeyWord, KeyWord, KeyWord, KeyWord },
							null, null, "TYPE , FULL_PIN_YIN", "100");
				}
				while (mCursor.moveToNext()) {
					if (mUserLst == null)
						mUserLst = new ArrayList<UserModel>();
					UserModel mUserModel = DbOperation.DBcontactToUserModel(mCursor);
					if (mUserModel != null)
						mUserLst.add(mUserModel);
				}
				db.setTransactionSuccessful();
			}
			catch(Exception e){
				Log.d("strong", e.toString());
			}finally{
				mCursor.close();
				db.endTransaction();
			}
		}
		return mUserLst;
	}

	// 按名称、拼音查询用户
	public List<UserModel> getKeyWordSearch(String KeyWord, boolean justEnt , boolean onlyMail189, boolean filterLc, String orgSQl) {
		List<UserModel> mUserLst = new ArrayList<UserModel>();
		List<UserModel> mEnpUserList = null;
		if (KeyWord != null && !KeyWord.equals("")) {
			KeyWord = "%" + KeyWord + "%";
			mEnpUserList = getEnpContactKeyWordSearch(KeyWord , onlyMail189, orgSQl);
			if (mEnpUserList != null && mEnpUserList.size()!= 0) {
				mUserLst.addAll(mEnpUserList);
			}

			if (!justEnt) {
				List<UserModel> mLocUserList = getLocContactKeyWordSearch(KeyWord);
				// When the local search finds nothing, the enterprise hits are returned as they
				// are, without the re-query below.
				if (mLocUserList == null || mLocUserList.size() == 0) {
					return mUserLst;
				} else {
					mUserLst.addAll(mLocUserList);// 此处是将新的集合添加到之前的集合里面
				}
				// Builds an OR chain over every merged hit. DatabaseUtils.sqlEscapeString quotes
				// each id, so ids 7 and 9 give "USER_ID='7' or USER_ID='9' or ", and cutting at
				// the last "or" leaves "USER_ID='7' or USER_ID='9' ".
				String sqlByUserId = "";
				for (int i = 0; i < mUserLst.size(); i++) {
					sqlByUserId = sqlByUserId + "USER_ID="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(mUserLst.get(i).getUserId())) + " or ";
				}
				if (sqlByUserId.length() > 5) {
					sqlByUserId = sqlByUserId
							.substring(0, sqlByUserId.lastIndexOf("or"));
				}
				// The merged list is replaced by one query over those ids, which re-sorts by TYPE
				// and FULL_PIN_YIN with a cap of 1000. This can return null if the query finds
				// nothing or fails.
				mUserLst = queryUserByUserId(sqlByUserId);

			}

		}
		return mUserLst;
	}

	/**
	 * 根据userID来查询
	 */
	private List<UserModel> queryUserByUserId(String sql) {
		List<UserModel> mUserLst = null;
		Cursor mCursor = null;
		SQLiteDatabase db=dbManager.openDatabase();

		try {
			db.beginTransaction();
			String sqlNote = " select distinct(ACCOUNT), USER.* from USER where "
					+ sql + " ORDER BY TYPE , FULL_PIN_YIN LIMIT 1000";

			    mCursor = db.rawQuery(sqlNote, null);

			while (mCursor.moveToNext()) {
				if (mUserLst == null) {
					mUserLst = new ArrayList<UserModel>();
				}
				UserModel mUserModel = DbOperation.DBcontactToUserModel(mCursor);
				if (mUserModel != null) {
					mUserLst.add(mUserModel);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {

			Log.d("strong", e.toString());
		} finally {
			if(mCursor!= null){
				mCursor.close();
			}
			db.endTransaction();
		}
		return mUserLst;
	}

	/**
	 * 本地通讯录转为UserModleList
	 */
	public List<UserModel> getLocContactKeyWordSearch(String KeyWord) {
		List<UserModel> mUserLst = null;
		Cursor mCursor = null;
		
		SQLiteDatabase db=dbManager.openDatabase();
		try {
			db.beginTransaction();

			String sqlNote = " select USER.* from USER where TYPE='L' and  "
					+ "( REAL_NAME like ? "
					+ " or FULL_PIN_YIN like ?"
					+ " or SHORT_PIN_YIN like ?"
					+ " or ACCOUNT like ? ) "
					+ " ORDER BY TYPE , FULL_PIN_YIN LIMIT 500";

			mCursor = db.rawQuery(sqlNote, new String[] { KeyWord, KeyWord, KeyWord, KeyWord });
			while (mCursor.moveToNext()) {
				if (mUserLst == null) {
					mUserLst = new ArrayList<UserModel>();
				}
				UserModel mUserModel = DbOperation
						.DBcontactToUserModel(mCursor);
				if (mUserModel != null) {
					mUserLst.add(mUserModel);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {

			Log.d("strong", e.toString());
		} finally {
			if(mCursor!= null){
				mCursor.close();
			}
			db.endTransaction();
		}
		return mUserLst;
	}

	/**
	 * This method opens no transaction. Java string concatenation turns a null email into the
	 * pattern "%null%". It returns null when nothing matches.
	 */
	public ArrayList<UserModel> queryUserByEmail(String email) {
		Cursor mCursor = null;
		ArrayList<UserModel> mUserLst = null;
		SQLiteDatabase db =dbManager.openDatabase();
		String sqlNote = " select * from  USER where EMAIL like ? ";
		try {
			mCursor = db.rawQuery(sqlNote, new String[] { "%" + email + "%" });
			while (mCursor.moveToNext()) {
				if (mUserLst == null) {
					mUserLst = new ArrayList<UserModel>();
				}
				UserModel mUserModel = DbOperation
						.DBcontactToUserModel(mCursor);
				if (mUserModel != null) {
					mUserLst.add(mUserModel);
				}
			}
		} catch (Exception e) {

			Log.d("strong", e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return mUserLst;
	}

	/**
	 * orgSQl is appended right after the OR group and before ORDER BY, so it must be empty or
	 * begin with its own connector such as " and ...". A null value would insert the text "null".
	 * KeyWord arrives already wrapped by the caller.
	 */
	private List<UserModel> getEnpContactKeyWordSearch(String KeyWord , boolean onlyMail189 , String orgSQl) {
		List<UserModel> mUserLst = null;
		Cursor mCursor = null;
		SQLiteDatabase db =dbManager.openDatabase();
		try {
			db.beginTransaction();

			String sqlNote = " select distinct(ACCOUNT), USER.* from USER , POSITION where USER.USER_ID = POSITION.USER_ID and TYPE='E' and "+ 
					genLimitMailIfNeed(onlyMail189)+" ( REAL_NAME like ? " +
					" or FULL_PIN_YIN like ?" +
					" or SHORT_PIN_YIN like ?" +
					" or ACCOUNT like ? )   " +
					orgSQl + 
					" ORDER BY TYPE , FULL_PIN_YIN LIMIT 500";


			mCursor = db.rawQuery(sqlNote, new String[] { KeyWord, KeyWord, KeyWord, KeyWord });
			while (mCursor.moveToNext()) {
				if (mUserLst == null) {
					mUserLst = new ArrayList<UserModel>();
				}
				UserModel mUserModel = DbOperation
						.DBcontactToUserModel(mCursor);
				if (mUserModel != null) {
					mUserLst.add(mUserModel);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {

			Log.d("strong", e.toString());
		} finally {
			if(mCursor!= null){
				mCursor.close();
			}
			db.endTransaction();
		}
		return mUserLst;
	}

	public List<UserModel> getKeyWordSearch(String KeyWord, boolean justEnt , boolean onlyMail189 , boolean filterLc, String orgSQl, int ii) {
		List<UserModel> mUserLst = null;
		Cursor mCursor = null;
		if (KeyWord != null && !KeyWord.equals("")) {
			KeyWord = "%" + KeyWord + "%";
			SQLiteDatabase db =dbManager.openDatabase();
			try{
				db.beginTransaction();

				// Neither branch adds TYPE = 'E'. The false branch searches every type that has a
				// POSITION row, and the true branch can leave out type 'L' through filterLc. Both
				// branches append orgSQl verbatim and cap results at 100.
				if(!justEnt)
				{
					String sqlNote = " select USER.* from USER , POSITION where USER.USER_ID = POSITION.USER_ID and "+ 
							genLimitMailIfNeed(onlyMail189)+" ( REAL_NAME like ? " +
									" or FULL_PIN_YIN like ?" +
									" or SHORT_PIN_YIN like ?" +
									" or ACCOUNT like ? )   " +
									orgSQl + 
									" ORDER BY TYPE , FULL_PIN_YIN LIMIT 100";


					mCursor = db.rawQuery(sqlNote, new String[] { KeyWord, KeyWord, KeyWord, KeyWord });
				}
				else
				{

					// Here the OR terms are grouped in parentheses, so the join condition and the
					// mail limit apply to all of them.
					String sqlNote = " select USER.* from USER , POSITION where USER.USER_ID = POSITION.USER_ID and "+ 
							filterLCSql(filterLc)
							+genLimitMailIfNeed(onlyMail189)+"( REAL_NAME like ? " +
								" or FULL_PIN_YIN like ?" +
								" or SHORT_PIN_YIN like ?" +
								" or ACCOUNT like ? ) " +filterLCSqlEnd(filterLc) +
								orgSQl + 
								" ORDER BY TYPE , FULL_PIN_YIN LIMIT 100";


					mCursor = db.rawQuery(sqlNote, new String[] { KeyWord, KeyWord, KeyWord, KeyWord });
				}
				// finally checks mCursor for null because rawQuery may throw before the cursor is
				// assigned.
				while (mCursor.moveToNext()) {
					if (mUserLst == null)
						mUserLst = new ArrayList<UserModel>();
					UserModel mUserModel = DbOperation.DBcontactToUserModel(mCursor);
					if (mUserModel != null)
						mUserLst.add(mUserModel);
				}
				db.setTransactionSuccessful();
			}
			catch(Exception e){
				Log.d("strong", e.toString());
			}finally{
				if(mCursor!= null){
					mCursor.close();
				}
				
				db.endTransaction();
			}
		}
		return mUserLst;
	}

	/**
	 * When true, this returns "  (length(EMAIL) > 0   )  and ". Formatter ignores the second
	 * argument. Rows with a NULL EMAIL fail this test, because length(NULL) is NULL. The trailing
	 * "and" means another condition must follow. When false, a single space keeps the
	 * concatenation valid.
	 */
	private String genLimitMailIfNeed( boolean onlyMail189) {
		return onlyMail189 ? String.format("  (length(%s) > 0   )  and ", "EMAIL" , "EMAIL") :" ";
	}
	/**
	 * Opens a group that filterLCSqlEnd must close. Both must be called with the same flag.
	 */
	private String filterLCSql(boolean filterLc){
		return filterLc ? " TYPE!='L' and (" : " ";
	}
	private String filterLCSqlEnd(boolean filterLc){
		return filterLc ? " ) " : " ";
	}
	/**
	 * Same as the four-argument search, with the email and local-type filters switched off.
	 */
	public List<UserModel> getKeyWordSearch(String KeyWord, boolean justEnt) {
		return getKeyWordSearch(KeyWord,justEnt , false,false);
	}

	/**
	 * This method runs on the caller's database and opens no transaction of its own. The email
	 * filter is added only when Type is non-null, so a null Type with filterLocalUser true still
	 * reads every row. With Type "E" and the filter on, the selection is "  (length(EMAIL) > 0   )
	 * and TYPE = ? ".
	 */
	public List<UserModel> queryAllByType(SQLiteDatabase db, String Type , String oderBy , String groupby, String limit ,boolean filterLocalUser) {
		String select = null;
		String[] selectionArgs = null;
		if(Type!= null){
			select = genLimitMailIfNeed(filterLocalUser) + "TYPE = ? ";
			selectionArgs = new String[] { Type };
		}
			
		List<UserModel> mUserList = null;
		Cursor mCursor = db.query("USER", new String[] { "PHONE", "ACCOUNT",
						"EMAIL", "ENABLE", "FULL_PIN_YIN", "NICK_NAME",
						"REAL_NAME", "SEX", "SHORT_PIN_YIN", "SORT_WEIGHT",
						"TYPE", "USER_ID" , "FIRST_CHAR" , "IS_CONST_USER", "IS_HIDE_CONTACT_INFO",
						"USER_LOGO_URL" , "QQ" , "WEIXIN",
						"IS_COMPANY_MANAGER" }, select,
						selectionArgs, groupby, null,oderBy,limit);
		// The cursor is closed inside cursorToModelList. The null orgId leaves each model's org id
		// unchanged.
		mUserList = cursorToModelList(mCursor , null);
		return mUserList;
	}


	/**
	 * Stores 3 for a marked user and 0 otherwise. queryUserByOrgId sorts IS_CONST_USER descending,
	 * so marked users come first there.
	 */
	public void MarkUserConst(String userId, boolean ConstCon) {

		SQLiteDatabase db =dbManager.openDatabase();
		try {
			ContentValues values = new ContentValues();
			if (ConstCon)
				values.put("IS_CONST_USER", 3);
			else
				values.put("IS_CONST_USER", 0);
			db.beginTransaction();
			db.update("USER", values, "USER_ID = ? ",
					new String[] { userId });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Elements must be UserModel or ContentValues. Any other type makes insertUser throw
	 * ClassCastException, which is caught here, and the whole batch rolls back. The passed
	 * manager's database is closed in finally even when the batch fails.
	 */
	public <T> void addtUserList(List<T> arrayList, DatabaseManager dbManager) {
		if (!available(dbManager))
			return;
		SQLiteDatabase db=dbManager.openDatabase();
		try{
			db.beginTransaction();
			if (arrayList != null && arrayList.size() > 0)
			{
				for (int i = 0; i < arrayList.size(); i++)
				{
					insertUser(arrayList.get(i) , db);
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.d("strong", e.toString());
		}finally{
			db.endTransaction();
			dbManager.closeDatabase();
		}
	}

	/**
	 * Checks only that the manager is not null, not whether the database can be opened.
	 */
	private boolean available(DatabaseManager dbManager) {
		if(dbManager == null)
		{
			return false;
		}
		return true;
	}
	/**
	 * CONFLICT_REPLACE deletes any existing row that collides on a unique constraint and inserts
	 * the new one. SQLException is caught here, so a batch loop in the caller continues and its
	 * transaction can still commit.
	 */
	public <T> void insertUser(T model, SQLiteDatabase db)
	{
		try{
			if(model instanceof UserModel)
			{
				UserModel user = (UserModel)model;
				ContentValues values = new ContentValues();
				values.put("ACCOUNT", user.getAccount());
				values.put("EMAIL", user.getEmail());
				values.put("ENABLE", user.isEnabled());
				values.put("FULL_PIN_YIN", user.getFullPing());
				values.put("NICK_NAME", user.getNickname());
				values.put("REAL_NAME", user.getRealname());
				values.put("SEX", user.getSex());
				values.put("SHORT_PIN_YIN", user.getShortPing());
				values.put("SORT_WEIGHT", user.getSortWeight());
				values.put("TYPE", user.getType());
				values.put("USER_ID", user.getUserId());
				values.put("PHONE", user.getPhone());
				values.put("FIRST_CHAR", user.getFirstChat());
				values.put("IS_CONST_USER", user.getIsConstUser());
				values.put("USER_LOGO_URL" , user.getLogoUrl());
				values.put("QQ", user.getQQ());
				values.put("WEIXIN", user.getWeixin());
				values.put("IS_HIDE_CONTACT_INFO" , user.getIsHideContactInfo());
				values.put("IS_COMPANY_MANAGER" , user.getIsCompanyManager());

                db.insertWithOnConflict("USER", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			else{
				// The cast is not caught by the SQLException handler, so the ClassCastException
				// reaches the caller.
				ContentValues values = (ContentValues)model;
                db.insertWithOnConflict("USER", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
		catch(SQLException e){
		}


	}


	/**
	 * Deletes CONST rows whose PHONE has no matching USER.PHONE. A CONST row with a NULL PHONE
	 * never equals anything, so NOT EXISTS is true for it and it is deleted too.
	 */
	public void TestDelete() {

		SQLiteDatabase db =dbManager.openDatabase();
		db.beginTransaction();
		String Delete = "delete from CONST where  not exists (select PHONE from USER where USER.PHONE = CONST.PHONE ) ";
		System.out.println(Delete);
		db.execSQL(Delete);
		db.setTransactionSuccessful();
		db.endTransaction();
		dbManager.closeDatabase();
	}

	/**
	 * The phone value is matched against ACCOUNT, not PHONE. A null phone drops the WHERE clause
	 * and returns the whole table. Passing "" as orgId sets each model's org id to the empty
	 * string.
	 */
	public List<UserModel> queryAllByPhone(String phone) {
		List<UserModel> mUserList = null;
		SQLiteDatabase db =dbManager.openDatabase();

		String select = null;
		String[] selectionArgs = null;
		if (phone != null) {
			select = "ACCOUNT = ? ";
			selectionArgs = new String[] { phone };
		}
		Cursor mCursor = db.query("USER", new String[] { "PHONE", "ACCOUNT",
						"EMAIL", "ENABLE", "FULL_PIN_YIN", "NICK_NAME",
						"REAL_NAME", "SEX", "SHORT_PIN_YIN", "SORT_WEIGHT",
						"TYPE", "USER_ID" , "FIRST_CHAR" , "IS_CONST_USER" ,"IS_COMPANY_MANAGER" ,  "IS_HIDE_CONTACT_INFO",
						"USER_LOGO_URL" , "QQ" , "WEIXIN"}, select,
				selectionArgs, null, null, null, null);

		mUserList = cursorToModelList(mCursor , "");
		dbManager.closeDatabase();
		return mUserList;
	}
	/**
	 * 根据userId查询
	 * @param userId  USER_ID
	 */
	public List<UserModel> queryByUserId(String userId) {
		List<UserModel> mUserList = null;
		SQLiteDatabase db =dbManager.openDatabase();

		String select = null;
		String[] selectionArgs = null;
		if (!StringUtils.isEmpty(userId)) {
			select = "USER_ID = ? ";
			selectionArgs = new String[] { userId };
		}
		Cursor mCursor = db.query("USER", new String[] { "PHONE", "ACCOUNT",
						"EMAIL", "ENABLE", "FULL_PIN_YIN", "NICK_NAME",
						"REAL_NAME", "SEX", "SHORT_PIN_YIN", "SORT_WEIGHT",
						"TYPE", "USER_ID" , "IS_HIDE_CONTACT_INFO" , "FIRST_CHAR", 
						"IS_CONST_USER" , "USER_LOGO_URL" , "QQ" , "WEIXIN" , "IS_COMPANY_MANAGER"}, select,
				selectionArgs, null, null, null, null);
		// The rows are read in cursorToModelList before the database is closed.
		mUserList = cursorToModelList(mCursor, "");
		dbManager.closeDatabase();
		return mUserList;
	}
	/**
	 * Unlike queryUserByEmail, this is an exact match. A null or empty email returns the whole
	 * table.
	 */
	public List<UserModel> queryByUserEmail(String email) {
		List<UserModel> mUserList = null;
		SQLiteDatabase db =dbManager.openDatabase();

		String select = null;
		String[] selectionArgs = null;
		if (!StringUtils.isEmpty(email)) {
			select = "EMAIL = ? ";
			selectionArgs = new String[] { email };
		}
		Cursor mCursor = db.query("USER", new String[] { "PHONE", "ACCOUNT",
						"EMAIL", "ENABLE", "FULL_PIN_YIN", "NICK_NAME",
						"REAL_NAME", "SEX", "SHORT_PIN_YIN", "SORT_WEIGHT",
						"TYPE", "USER_ID" , "IS_HIDE_CONTACT_INFO" , "FIRST_CHAR", 
						"IS_CONST_USER" , "USER_LOGO_URL" , "QQ" , "WEIXIN" , "IS_COMPANY_MANAGER"}, select,
				selectionArgs, null, null, null, null);
		mUserList = cursorToModelList(mCursor, "");
		dbManager.closeDatabase();
		return mUserList;
	}

	/**
	 * NotInStatement is spliced raw into the SQL text. In that branch, Type is bound through
	 * String.valueOf, so a null Type binds the text "null". With no rows the result is an empty
	 * list, never null, and an exception leaves whatever was added so far.
	 */
	public List<UserModel> queryUserRandom(int count, String Type , String NotInStatement){
		String selection = null;
		String[] selectionArgs = null;
		if (Type != null && !Type.equals("")) {
			selectionArgs = new String[] { Type };
			selection = "TYPE = ? ";
		}
		List<UserModel> mUserModel = new ArrayList<UserModel>();
		Cursor mCursor = null;
		SQLiteDatabase db =dbManager.openDatabase();
		try{
			db.beginTransaction();
			if(NotInStatement == null)
				mCursor = db.query("USER", new String[] { "USER.*" },
						selection, selectionArgs, null, null, null, null);
			else{
				String sql = " select * from USER where USER_ID not in ( " + NotInStatement + "  ) " + "and TYPE = ?";
				mCursor = db.rawQuery(sql, new String[] { String.valueOf(Type) });
			}
			// When there are more rows than requested, count positions are picked by
			// ArrayUtils.genRdmSeq. Rows whose REAL_NAME was already taken are skipped, so the
			// result can hold fewer than count users.
			if(mCursor.getCount() > count ){
				Set<String> name = new HashSet<String>();
				int [] allPos = ArrayUtils.genRdmSeq(mCursor.getCount() , count);
				for(int idx= 0 ; idx < allPos.length; idx++){
					mCursor.moveToPosition(allPos[idx]);
					// moveToPosition with an index outside 0..count-1 leaves the cursor before the
					// first row or after the last, so such picks are skipped instead of read.
					if(mCursor.isAfterLast() || mCursor.isBeforeFirst() )
						continue;
					UserModel mModel = DbOperation.DBcontactToUserModel(mCursor);
					if(!name.contains(mModel.getRealname())){
						mUserModel.add(mModel);
						name.add(mModel.getRealname());
					}
				}

			}
			else{
				// When there are count rows or fewer, every row is returned in cursor order. No name
				// de-duplication is done in this case.
				if(mCursor.getCount() > 0 && mCursor.getCount() <=count )
				{
					while(mCursor.moveToNext()){
						UserModel mModel = DbOperation.DBcontactToUserModel(mCursor);	
						mUserModel.add(mModel);
					}
				}
			}

			db.setTransactionSuccessful();}catch(Exception e){
				Log.d("strong", e.toString() , e);
			}finally{
				if(mCursor!= null){
					mCursor.close();
				}
				db.endTransaction();
			}
		return mUserModel;
	}

	/**
	 * With isHideContactInfo false, the pattern "%%" matches any non-NULL IS_HIDE_CONTACT_INFO.
	 * With true, "%0%" keeps only values containing 0. Rows where the column is NULL fail LIKE in
	 * both cases. Each model gets orgId stamped on it by cursorToModelList. A failure returns
	 * null.
	 */
	public List<UserModel> queryUserByOrgId(String orgId , boolean onlyMail189, boolean isHideContactInfo) {
		List<UserModel> userList = null;
		Cursor mCursor = null;
		String hideStatus = "";
		if (isHideContactInfo) {
			hideStatus = "0";
		}
		SQLiteDatabase db =dbManager.openDatabase();
		try {
			db.beginTransaction();
			String sql = " select USER.* from USER , POSITION  where USER.USER_ID = POSITION.USER_ID and POSITION.ORG_ID = ?"
					+ " and "
					+ "USER"
					+ "."
					+ "IS_HIDE_CONTACT_INFO"
					+ " like ?" + 
					(onlyMail189 ? " and length(EMAIL)>0 " : "")+
					" ORDER BY " + "IS_CONST_USER" + " Desc , "
					+ "SORT_WEIGHT" + " Desc , "
					+ "FULL_PIN_YIN";
			mCursor = db.rawQuery(sql, new String[] { String.valueOf(orgId), "%" + hideStatus + "%" });

			userList = cursorToModelList(mCursor , orgId);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong", e.toString());
		} finally {
			db.endTransaction();
		}
		dbManager.closeDatabase();

		return userList;
	}


	/**
	 * Delegates with the email filter off.
	 */
	public List<UserModel> queryUserByOrgId(String orgId , boolean isHideContactInfo) {
		return queryUserByOrgId(orgId , false, isHideContactInfo);
	}

	/**
	 * Counts joined rows where IS_HIDE_CONTACT_INFO is not '1'. Rows with a NULL value fail the !=
	 * test and are not counted. count(*) yields one row, so the loop reads a single value.
	 */
	public int queryNoHideContactUserCount(String orgid) {
		SQLiteDatabase db =dbManager.openDatabase();

		String sql = " select  count(*)  from USER , POSITION  where USER.USER_ID = POSITION.USER_ID and POSITION.ORG_ID = ?"
				+ " and USER.IS_HIDE_CONTACT_INFO != '1'";
		Cursor mCursor = db.rawQuery(sql, new String[] { String.valueOf(orgid) });
		int count = 0 ;
		while(mCursor.moveToNext()){
			count = mCursor.getInt(0);
		}
		dbManager.closeDatabase();
		return count;
	}


	/**
	 * A null type counts every row, while "" counts only rows whose TYPE is the empty string. Any
	 * failure returns 0.
	 */
	public int getCount(String type){

		int count = 0;
		String select = null;
		String[] selectionArgs = null;
		if(type != null){
			select = "TYPE = ? ";
			selectionArgs = new String[] { type };
		}
		SQLiteDatabase db =dbManager.openDatabase();
		Cursor mCursor = null;
		try{
			db.beginTransaction();
			String columns[] = new String[1];
			columns[0] = "count(*)";
			mCursor = db.query("USER", columns, select, selectionArgs, null, null, null, null);
			while (mCursor.moveToNext()) {
				count = mCursor.getInt(0);
			}
			db.setTransactionSuccessful();
		}catch(Exception ex){
			Log.d("strong", ex.toString());
		}
		finally{
			if(mCursor != null){
				mCursor.close();
			}
			db.endTransaction();
		}
		return count;

	}

	/**
	 * Reads from the cursor's current position to the end and then closes the cursor, so callers
	 * must not use it afterwards. A null orgId leaves org ids as DbOperation set them. Any
	 * non-null value, "" included, overwrites them. Never returns null.
	 */
	private List<UserModel> cursorToModelList(Cursor mCursor , String orgId) {
		List<UserModel> mUserList = new ArrayList<UserModel>();

		while (mCursor.moveToNext()) {
			UserModel mModel = DbOperation.DBcontactToUserModel(mCursor);
			if (mModel != null){
				if(orgId!= null )
					mModel.setOrgId(orgId);
				mUserList.add(mModel);
			}
		}
		mCursor.close();
		return mUserList;
	}


	/**
	 * Runs one queryAllByPhone per entry, each opening and closing the database, and concatenates
	 * the results in input order without removing duplicates. A null entry matches the whole
	 * table.
	 */
	public List<UserModel> queryAllByMobiles(String[] mobiles) {
		List<UserModel> modelList = new ArrayList<UserModel>();
		if(mobiles!= null && mobiles.length > 0 ){
			for(int i = 0 ; i < mobiles.length; i++){
				List<UserModel> childList = queryAllByPhone(mobiles[i]);
				modelList.addAll(childList);
			}
		}
		return modelList;
	}

	@Override
	public long save(UserModel entity) {
		return 0;
	}

	@Override
	public int delete(int... ids) {
		return 0;
	}

	@Override
	public int update(UserModel entity) {
		return 0;
	}

	/**
	 * Overload resolution picks this method for an int argument. It returns null, while the String
	 * overload queries the table.
	 */
	public UserModel queryByUserId(int id) {
		return null;
	}
}
