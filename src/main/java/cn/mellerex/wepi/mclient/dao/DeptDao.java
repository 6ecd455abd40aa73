/*
 * Reads and writes the ORG table of a local SQLite database, turning each row into an EntDepModel
 * through DbOperation. Each lookup and bulk write opens the database through the shared
 * DatabaseManager, runs inside a transaction, and ends that transaction in a finally block.
 * Exceptions are logged rather than thrown, so callers get an empty list, null or zero instead.
 * Lookups match by ORG_ID, by PARENT_ID, or by prefix or suffix of ORG_CODE. Writes go through
 * insertDepValue and deleteDepValue, which take the caller's open database so that a delete
 * followed by inserts commits as one unit.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：获取部门表以及删除部门表数据---工具类
 */
public class DeptDao extends BaseDao<EntDepModel>{
	
	/**
	 * Same manager handed to BaseDao, kept here so each method can open and close the database
	 * itself.
	 */
	private DatabaseManager dbManager = null;
	
	public DeptDao(DatabaseManager dbManager) {
		super(dbManager);
		this.dbManager = dbManager ;
	}

	public DatabaseManager getDBManger(){
		return this.dbManager ;
	}
	
	@Override
	public int getCount() {
		
		int mCount = 0;
		SQLiteDatabase db = dbManager.openDatabase();
		Cursor mCursor = null;
		try {
			db.beginTransaction();
			// count(*) always yields one row, so a single moveToNext is enough; mCount stays 0
			// only if the query fails.
			mCursor = db.query("ORG", new String[] {"count(*)"}, null, null, null, null, null);
			if(mCursor.moveToNext()){
				mCount = mCursor.getInt(0);
			}
			db.setTransactionSuccessful();
			return mCount;
		} catch (Exception e) {
			Log.d("strong",e.toString());
			return mCount;
		} finally{
			if( mCursor != null ){
				mCursor.close();
			}
			// Runs even after an exception, and because setTransactionSuccessful was then skipped,
			// nothing is committed.
			db.endTransaction();
		}
	}
	
	/**
	 * 根据ORG_CODE前缀查询子节点
	 * @param orgCode
	 * @return
	 */
	public List<EntDepModel> selectSubOrg(String orgCode){
		SQLiteDatabase db = dbManager.openDatabase();
		List<EntDepModel> mDepList = new ArrayList<EntDepModel>();
		Cursor mCuror = null;
		try {
			db.beginTransaction();
			
			// Prefix match, so the node itself is included: for code "01", rows coded "01", "0101"
			// and "0102" all match.
			mCuror = db.rawQuery(" select * from ORG where ORG_CODE like ?", new String[]{orgCode + "%"} );
			while(mCuror.moveToNext()){
				// Rows the converter turns into null are skipped, so the list can be shorter than
				// the cursor.
				EntDepModel mTemp = DbOperation.CursorToEntDepModel(mCuror);
				if( mTemp != null ){
					mDepList.add(mTemp);
				}
			}
			db.setTransactionSuccessful();
			return mDepList;
		} catch (Exception e) {
			Log.d("strong",e.toString());
			return mDepList;
		} finally{
			if( mCuror != null ){
				mCuror.close();
			}
			db.endTransaction();
		}
	}
	
	/**
	 * 根据OrgId查询ORG
	 * @param orgId
	 * @return
	 */
	public EntDepModel queryOrgById(String orgId){
		SQLiteDatabase db = dbManager.openDatabase();
		List<EntDepModel> mDepList = new ArrayList<EntDepModel>();
		Cursor mCursor = null;
		try {
			db.beginTransaction();
			mCursor = db.query( "ORG", new String[] {"*"}, "ORG_ID = ? ", new String[]{orgId}, null, null, null );
			while(mCursor.moveToNext()){
				EntDepModel mTemp = DbOperation.CursorToEntDepModel(mCursor);
				if( mTemp != null ){
					mDepList.add(mTemp);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong",e.toString());
		} finally{
			if( mCursor != null ){
				mCursor.close();
			}
			db.endTransaction();
		}
		// ORG_ID is looked up as a single row: the first converted match is returned, or null when
		// none matched or the query failed.
		return mDepList.size()> 0 ? mDepList.get(0) : null;
	}
	
	/**
	 * 查询企业
	 * @return
	 */
	public EntDepModel queryCom(){
		SQLiteDatabase db = dbManager.openDatabase();
		EntDepModel mEntDep = null ;
		Cursor mCursor = null;
		try {
			db.beginTransaction();
			// Rows are sorted by ORG_CODE and the loop stops at the first one that converts, so
			// the result is the row with the smallest code.
			mCursor = db.query( "ORG", new String[] {"*"}, null, null, null, null, "ORG_CODE" );
			while(mCursor.moveToNext()){
				
				mEntDep = DbOperation.CursorToEntDepModel(mCursor);
				if( mEntDep != null ){
					break ;
				}
			}
			db.setTransactionSuccessful();
			return mEntDep ;
		} catch (Exception e) {
			Log.d("strong",e.toString());
		} finally{
			if( mCursor != null ){
				mCursor.close();
			}
			db.endTransaction();
		}
		return mEntDep ;
	}
	
	/**
	 * 根据ParentId查询ORG
	 * @param parentId
	 * @return
	 */
	public EntDepModel queryPreOrgById(String parentId){
		SQLiteDatabase db = dbManager.openDatabase();
		List<EntDepModel> mDepList = new ArrayList<EntDepModel>();
		Cursor mCursor = null;
		try {
			db.beginTransaction();
			// Matches the given value against ORG_ID, so the caller passes the parent's id and
			// gets the parent row itself.
			mCursor = db.query( "ORG", new String[] {"*"}, "ORG_ID = ? ", new String[]{parentId}, null, null, null );
			while(mCursor.moveToNext()){
				EntDepModel mTemp = DbOperation.CursorToEntDepModel(mCursor);
				if( mTemp != null ){
					mDepList.add(mTemp);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong",e.toString());
		} finally{
			if( mCursor != null ){
				mCursor.close();
			}
			db.endTransaction();
		}
		return mDepList.size()> 0 ? mDepList.get(0) : null;
	}
	
	
	/**
	 * 查询 父节点 
	 * @param orgCode
	 * @return
	 */
	public List<EntDepModel> selectPreOrg(String orgCode){
		SQLiteDatabase db = dbManager.openDatabase();
		List<EntDepModel> mDepList = new ArrayList<EntDepModel>();
		Cursor mCuror = null;
		try {
			db.beginTransaction();
			
			// Suffix match, the reverse of selectSubOrg: "%" + "02" finds every row whose ORG_CODE
			// ends in "02", ordered by code.
			mCuror = db.rawQuery(" select * from ORG where ORG_CODE like ? order by ORG_CODE", new String[]{"%" + orgCode} );
			while(mCuror.moveToNext()){
				EntDepModel mTemp = DbOperation.CursorToEntDepModel(mCuror);
				if( mTemp != null ){
					mDepList.add(mTemp);
				}
			}
			db.setTransactionSuccessful();
			return mDepList;
		} catch (Exception e) {
			Log.d("strong",e.toString());
			return mDepList;
		} finally{
			if( mCuror != null ){
				mCuror.close();
			}
			db.endTransaction();
		}
	}
	
	/**
	 * 添加部门信息
	 * @param dataSource
	 * @param ifDeleteBefore
	 */
	public void addEntDep(List<EntDepModel> dataSource,boolean ifDeleteBefore){
		SQLiteDatabase db = dbManager.openDatabase() ;
		try {
			db.beginTransaction();
			// A null or empty list skips the delete as well, so existing rows survive even when
			// ifDeleteBefore is true.
			if(dataSource != null && dataSource.size() > 0)
			{
				//ifDeleteBefore为true,先删除之前的数据
				if(ifDeleteBefore){
					// The delete and all inserts share one transaction, so if any insert throws,
					// the old rows are restored by the rollback.
					deleteDepValue(db);
				}
				for(int i = 0 ; i < dataSource.size() ; i++ ){
					insertDepValue(dataSource.get(i), db);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong",e.toString());
		} finally{
			db.endTransaction();
		}
		// Closes only after the transaction has ended; the read methods leave the database open.
		dbManager.closeDatabase() ;
	}
	
	/**
	 * 根据父节点ID查询下属部门
	 * @param orgId
	 * @return
	 */
	public List<EntDepModel> queryDepartByOrg(String orgId){
		SQLiteDatabase db = dbManager.openDatabase();
		List<EntDepModel> mDepList = new ArrayList<EntDepModel>();
		Cursor mCursor = null;
		try {
			db.beginTransaction();
			// Direct children only; deeper descendants need a further call per child or a code
			// prefix match.
			mCursor = db.query( "ORG", new String[] {"*"}, "PARENT_ID = ? ", new String[]{orgId}, null, null, "ORG_CODE" );
			while(mCursor.moveToNext()){
				EntDepModel mTemp = DbOperation.CursorToEntDepModel(mCursor);
				if( mTemp != null ){
					mDepList.add(mTemp);
				}
			}
			db.setTransactionSuccessful();
			return mDepList;
		} catch (Exception e) {
			Log.d("strong",e.toString());
			return mDepList;
		} finally {
			if( mCursor != null ){
				mCursor.close();
			}
			db.endTransaction();
		}
	}
	/**
	 * 根据OrgId数组查询ORG
	 * @param orgId
	 * @return
	 */
	public List<EntDepModel> queryOrgIdInfo(String[] orgId){
		
		String mWhereClause = "";
		
		for( int i = 0;i < orgId.length;i++ ){
			// Builds one placeholder per id; orgId is passed as the bind arguments below, so its
			// order matches the placeholders.
			mWhereClause = mWhereClause + "ORG_ID = ?  or ";
		}
		
		// 去掉末尾多余的 "or"
		if( orgId.length > 0 && mWhereClause.length()>0){
			// For two ids the clause is "ORG_ID = ?  or ORG_ID = ?  or "; cutting at the last "or"
			// leaves "ORG_ID = ?  or ORG_ID = ?  ". The column name is upper case, so it cannot
			// hold that lower-case "or".
			int mark = mWhereClause.lastIndexOf("or");
			mWhereClause =  mWhereClause.substring(0,mark);
		}
		
		SQLiteDatabase db = dbManager.openDatabase();
		List<EntDepModel> mDepList = new ArrayList<EntDepModel>();
		Cursor mCursor = null;
		try {
			db.beginTransaction();
			mCursor = db.query( "ORG", new String[] {"*"}, mWhereClause, orgId, null, null, "ORG_CODE" );
			while(mCursor.moveToNext()){
				EntDepModel mTemp = DbOperation.CursorToEntDepModel(mCursor);
				if( mTemp != null ){
					mDepList.add(mTemp);
				}
			}
			db.setTransactionSuccessful();
			return mDepList;
		} catch (Exception e) {
			Log.d("strong",e.toString());
			return mDepList;
		} finally {
			if( mCursor != null ){
				mCursor.close();
			}
			db.endTransaction();
		}
	}
	/**
	 * 描述：添加部门表数据-单条（当前不写入数据）
	 * @param dataSource
	 */
	public void addEntDep(EntDepModel dataSource) {
		SQLiteDatabase db = dbManager.openDatabase() ;
		try {
			// The transaction holds no statement, so the given model is not written.
			db.beginTransaction();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("strong",e.toString());
		} finally{
			db.endTransaction();
		}
		dbManager.closeDatabase() ;
	}
	
	
	/**
	 * 移除部门表所有数据
	 */
	public void RemoveAllDep(){
		SQLiteDatabase db = dbManager.openDatabase() ;
		try {
			 db.beginTransaction(); 
			 // Same delete as the bulk path, committed here in its own transaction.
			 deleteDepValue(db) ;
			 db.setTransactionSuccessful(); 
		} catch (Exception e) {
			Log.d("strong",e.toString());
		} finally{
			 db.endTransaction(); 
		}
	}
	/**
	 * 插入数据 , 数据来源:ContentValues或者EntDepModel
	 * @param dataSource
	 * @param db
	 */
	public <T> void insertDepValue(T dataSource,SQLiteDatabase db) {
		// Any other type is ignored without an insert. No transaction is opened here; it belongs
		// to the caller.
		if(dataSource instanceof ContentValues){
			db.insert("ORG", null, (ContentValues)dataSource);
		}else if(dataSource instanceof EntDepModel){
			db.insert("ORG", null, DbOperation.EntDepModelToContent((EntDepModel) dataSource));
		}
	}
	/**
	 * 删除部门表所有数据
	 */
	public void deleteDepValue(SQLiteDatabase db) {
		// A null where clause removes every row in ORG.
		db.delete("ORG", null, null);
	}


	/**
	 * These BaseDao overrides return fixed values (null or 0) and touch no data; the methods above
	 * name the ORG table directly instead.
	 */
	@Override
	public String getTableName() {
		return null;
	}


	@Override
	public long save(EntDepModel entity) {
		return 0;
	}


	@Override
	public int delete(int... id) {
		return 0;
	}


	@Override
	public int update(EntDepModel entity) {
		return 0;
	}


	@Override
	public EntDepModel queryById(int id) {
		return null;
	}


	@Override
	public List<EntDepModel> queryList() {
		return null;
	}


}
