/*
 * Stores TaskModel rows in the SQLite table TASK, on top of BaseDao. Models become ContentValues
 * for writes, and cursor rows are read back into models. Reads are built as SQL strings: filtered,
 * paged, counted and newest-task queries. For a batch merge, separateTasksByStoreStatus first
 * sorts the incoming ids into existing and new with one IN query, then mergeBatchTasks updates or
 * inserts each model inside one transaction and creates a memo for each newly inserted task
 * through taskMemoProcess. Status moves between S, P and F through changeStatus and
 * changeDoneStatus.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.greendao.Memo;
import cn.mellerex.wepi.mclient.dao.greendao.MemoDao;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.si.AddMemo;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TaskDao extends BaseDao<TaskModel>
{
	private final String TAG = "TaskDao";
	/**新建*/
	public static final String STATUS_NEW = "S";
	/**处理中*/
	public static final String STATUS_PROCESSING = "P";
	/**办结（完成）*/
	public static final String STATUS_FINISH = "F";
	
	/**
	 * Filled only by fetchColIdxNamesMapping; a concurrent map so several threads can read and
	 * fill it.
	 */
	private Map<String,Integer> colIdxNamesMapping=new ConcurrentHashMap<String,Integer>();//保存列名 -> 索引
	
	/**
	 * Returned by mergeBatchTasks. After an exception isSuccessed is false and the counts keep
	 * what was reached, although ending the transaction without success rolls those rows back.
	 */
	public static final class MergeResult{
		/**是否成功*/
		public boolean isSuccessed;
		/**插入条数*/
		public int insertCount;
		/**更新条数*/
		public int updateCount;
	}
	
	/**
	 * Kept alongside the base class copy so mergeBatchTasks and queryById can open and close the
	 * database themselves.
	 */
	private DatabaseManager dbManager;
	public TaskDao(DatabaseManager dbManager)
	{
		super(dbManager);
		this.dbManager = dbManager;
	}

	@Override
	public int delete(int... ids)
	{
		// One "?" placeholder and one parameter per id, e.g. ids 3 and 7 give "delete from TASK
		// where _id in (?,?)" with [3, 7].
		List<Integer> params=new LinkedList<Integer>();
		StringBuilder sbSql=new StringBuilder()
			.append("delete from ").append(this.getTableName()).append(" where ").append("_id").append(" in ")
			.append("(");
		for(int id:ids)
		{
			sbSql.append("?,");
			params.add(id);
		}
		// Drops the comma after the last placeholder.
		sbSql.deleteCharAt(sbSql.length()-1);
		sbSql.append(")");
		genLog("移除任务", sbSql.toString(), Arrays.toString(ids));
		this.execSQL(sbSql.toString(), params.toArray());
		return 0;
	}

	@Override
	public List<TaskModel> queryList()
	{
		return null;
	}
	
	/**
	 * 处理数据，插入到数据库
	 */
	public MergeResult mergeBatchTasks(Collection<TaskModel> datas)
	{
		MergeResult mr=new MergeResult();
		SQLiteDatabase db=this.dbManager.openDatabase();
		List<Long> persistIds=new ArrayList<Long>(datas.size());
		Set<Long> existKeysPk=new HashSet<Long>(); //数据库中已存在的主键id
		Set<Long> newKeys=new HashSet<Long>();//数据库中不存在的主键id
		TaskModel lastData=null;
		// Must run before the loop so each model can be routed to update or insert. If the lookup
		// query throws, the error is only logged and every id stays in newKeys, so all tasks take
		// the insert path.
		separateTasksByStoreStatus(datas, persistIds,existKeysPk,newKeys);
		try
		{
			
			db.beginTransaction();
			// Each model is checked against both sets; an id is never in both, so it is updated or
			// inserted, never both.
			for(TaskModel data:datas)
			{
				lastData=data;
				if(existKeysPk.contains(data.taskId))
				{
					// Updates use values without _id, matched on _id, and add the number of rows
					// changed.
					mr.updateCount+=db.update(this.getTableName(), convertToContentValues(data, true), "_id=?", new String[]
					{ data.taskId.toString() });
				}
				if(newKeys.contains(data.taskId))
				{
					// insert returns the new row id, or -1 on failure; only a positive id counts
					// and triggers the memo.
					if (db.insert(this.getTableName(), null, convertToContentValues(data, false)) > 0)
					{
						mr.insertCount++;
						// 对任务插入备忘录,任务模块
						TaskDao.taskMemoProcess(data, "TASK_MODEL_NAME", AppListConfig.task.getAppName());
					}
				}
			}
			// Reached only when no exception was thrown; endTransaction in finally commits in that
			// case and rolls back otherwise.
			db.setTransactionSuccessful();
			mr.isSuccessed=true;
		}catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG,"出现异常 ( "+e.getMessage()+" )，合并数据出错");
			mr.isSuccessed=false;
		}finally{
			// Pairs with openDatabase above, so each merge opens and closes the database once.
			if(db!=null){ db.endTransaction();
			this.dbManager.closeDatabase(); }
			Log.e(TAG, "最后处理处理数据为："+lastData);
		}
		return mr;
	}
	

	/**
	 * 新建备忘录事项，会传递数据到备忘录处理的结构中
	 * @param data
	 * @param modelName
	 * @param fromModelName
	 */
	public static synchronized void taskMemoProcess(TaskModel data, String modelName,
			String fromModelName)
	{
		// Uses the greenDAO session, not the dbManager field; memos store the task id as a string
		// in Siid.
		MemoDao memoDao = cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager.getInstance().getDaoSession().getMemoDao();
		List<Memo> menoList = memoDao.queryBuilder()
				.where(MemoDao.Properties.Siid.eq(String.valueOf(data.taskId))).list();
		// A memo whose Siid already equals this task id means the task was handled before, so
		// nothing more is created.
		if (menoList != null && menoList.size() > 0)
		{
			// 如果已经存在，相同id的就不做插入处理
			return;
		}
		// Only tasks with an end time get a memo.
		if(data.taskEndTime!=null)
		{
			// Reminder 15 minutes (15*60*1000 = 900000 ms) before the end, e.g. an end at 10:00
			// gives 09:45. Static synchronized, so calls from all threads run one at a time on
			// TaskDao.class.
			Date remindTime = new Date(data.taskEndTime.getTime()-15*60*1000);
			new AddMemo(WepiApp.getInstance(), data.taskTitle, data.taskCreateTime,
					data.taskEndTime, remindTime, "", data.taskDesc, data.toUserId, true, fromModelName,
					modelName, String.valueOf(data.taskId));
			MyLog.debug(TaskDao.class, "Will insert daily schedule："+data.taskTitle);
		}
	}
	
	private void separateTasksByStoreStatus(Collection<TaskModel> datas, List<Long> allIds, Set<Long> exsitedKeysPk,
			Set<Long> newKeys)
	{
		// With null or empty input the sets stay empty.
		if (datas==null||datas.size()==0)return;
		for(TaskModel data:datas)
		{allIds.add(data.taskId);}
		// Every id starts as new; ids found in the table are moved to exsitedKeysPk below.
		newKeys.addAll(allIds);//默认都是新增的
		StringBuilder sbQueryKeysSql=new StringBuilder()
			.append("select ").append("_id")
			.append(" from ").append(this.getTableName()).append(" where ").append("_id")
			.append(" in (");
		for(Long taskId:allIds)
		{
			// Ids go in as numeric literals, e.g. ids 5 and 9 give "select _id from TASK where _id
			// in (5,9)".
			sbQueryKeysSql.append(taskId).append(",");
		}
		// Removes the comma after the last id.
		sbQueryKeysSql.deleteCharAt(sbQueryKeysSql.length()-1);
		sbQueryKeysSql.append(")");
		
		Log.d(TAG, "检查是否存在数据SQL："+sbQueryKeysSql.toString());
		Cursor c=null;
		try
		{
			c=this.query(sbQueryKeysSql.toString(), null);
			while(c.moveToNext())
			{
				Long taskId=c.getLong(0);
				exsitedKeysPk.add(taskId); //保存存在的记录的主键信息，以便后续过滤更新
				newKeys.remove(taskId); //普通数据结构，需要把数据库中存在的删掉
			}
		}catch(Exception e){
			MyLog.error(TaskDao.class,"查询存在任务出错", e);
		}finally{
			if(c!=null) c.close();
		}
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value)
	{
		// Doubles each single quote, e.g. O'Neil becomes O''Neil, so the value stays inside its
		// quoted literal. String.valueOf turns a null into the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * <p>
	 * 根据状态查询当前需要做任务的id
	 * </p>
	 * @param userId
	 * @param status
	 */
	public List<Long> findTaskIdByStatus(final String userId, final String companyId,String status
			, boolean unexipredOnly)
	{
		// Ids are returned in ascending _id order; on a query error, whatever was read before the
		// failure is returned.
		List<Long> list=new ArrayList<Long>();
		StringBuilder sbSql = new StringBuilder()
		.append("select _id ").append(" from ").append(this.getTableName())
		.append(" where ").append("to_user_id").append("=")
		.append("'").append(escapeSql(userId)).append("'")
		.append(" and ").append("status").append("=")
		.append("'").append(escapeSql(status)).append("'");
		// Company filter applies only when a company id is given.
		if(!StringUtils.isEmpty(companyId)){
			sbSql.append(" and ").append("to_company_id").append(" ='").append(escapeSql(companyId)).append("' ");
		}
		if(unexipredOnly){
			// Compares task_end_time with the current time in epoch milliseconds, keeping only
			// tasks that end later than now.
			sbSql.append(" and ").append("task_end_time").append(" > ").append(new Date().getTime());
		}
		sbSql.append(" order by ").append("_id");
		Log.i(TAG, String.format("查询状态%s任务SQL: %s", status,sbSql.toString()));
		Cursor c=null;
		try
		{
			c=this.query(sbSql.toString(), null);
			while(c.moveToNext())
			{
				list.add(c.getLong(0));
			}
		}catch(Exception e){
			MyLog.error(TaskDao.class,"查询任务状态数据出错", e);
		}finally{
			if(c!=null) c.close();
		}
		return list;
	}

	/**
	 * <p>
	 * 分页取得任务列表
	 * </p> 
	 * @param userId
	 * @param offset 偏移量，多少条开始
	 * @param max 最多取多少条
	 */
	public List<TaskModel> queryList(final String userId, final String companyId,final long offset, final int max)
	{
		
		// Pre-sized to max, the most rows the query can return.
		List<TaskModel> list = new ArrayList<TaskModel>(max);
		
		// Matches tasks the user created or was sent; the parentheses keep the OR apart from the
		// company condition.
		StringBuilder sbSql = new StringBuilder()
			.append("select ").append("*")
			.append(" from ").append(this.getTableName())
			.append(" where (")
			.append("from_user_id").append("=")
			.append("'").append(escapeSql(userId)).append("'")//自己创建的
			.append(" or ")
			.append("to_user_id").append("=")
			.append("'").append(escapeSql(userId)).append("') ");
		if(!StringUtils.isEmpty(companyId)){
			sbSql.append(" and ").append("to_company_id").append("='").append(escapeSql(companyId)).append("' ");
		}
		// Newest first by create_time; e.g. max 20 and offset 40 return the third page of 20.
		sbSql.append(" order by ").append("create_time").append(" desc ")
			 .append(" limit ").append(max).append(" offset ").append(offset);
		Log.i(TAG, String.format("分页查询生成SQL: %s", sbSql.toString()));
		
		Cursor c=null;
		try
		{
			c=this.query(sbSql.toString(), null);
			while(c.moveToNext())
			{
				TaskModel model=new TaskModel();
				pickDataToModel(c,model);
				list.add(model);
			}
		}catch(Exception e){  
			String msg = "查询任务数据出现错误";
			MyLog.error(TaskDao.class,msg, e);
		}finally{
			if(c!=null) c.close();
		}
		
		return list;
	}
	
	/**
	 * <p>
	 * 保存任务
	 * </p> 
	 * @param newData
	 */
	@Override
	public long save(TaskModel newData)
	{
		// Values include _id, so the task keeps its own id as the row key. Returns the row id, or
		// -1 if the insert threw.
		ContentValues cv = this.convertToContentValues(newData,false);
		long rlst=-1;
		try
		{
			rlst = this.insert(this.getTableName(), null, cv);
		}catch (Exception e)
		{
			MyLog.error(TaskDao.class,"更新任务状态出错", e);
		}
		return rlst;
	}
	/**
	 * <p>
	 * 转换集合数据为Android可部署的数据类型
	 * </p>
	 * @param newData model实例
	 * @param ignoreKey 是否忽略主键
	 */
	private ContentValues convertToContentValues(final TaskModel newData, boolean ignoreKey)
	{
		ContentValues cv = new ContentValues();
		// Updates pass true because _id is their WHERE key; inserts pass false so _id is written.
		if(!ignoreKey)
			cv.put("_id", newData.taskId);
		cv.put("task_title", newData.taskTitle);
		cv.put("task_desc", newData.taskDesc);
		cv.put("from_user_name", newData.fromUserName);
		cv.put("from_user_id", newData.fromUserId);
		cv.put("to_user_name", newData.toUserName);
		cv.put("to_user_id", newData.toUserId);
		// Dates go through DateUtils so null dates are allowed; lastUpdateTime below is stored as
		// the Long it already is.
		cv.put("create_time", DateUtils.convertTimestampNullSafe(newData.taskCreateTime));
		cv.put("task_end_time", DateUtils.convertTimestampNullSafe(newData.taskEndTime));
		cv.put("last_update_time", newData.lastUpdateTime);
		cv.put("reply_time", DateUtils.convertTimestampNullSafe(newData.replyTime));
		cv.put("reply_desc", newData.replyDesc);
		cv.put("status", newData.status);
		cv.put("to_company_id", newData.companyId);
		
		return cv;
	}

	/**
	 * <p>
	 * 更新任务
	 * </p> 
	 * @param newData
	 */
	@Override
	public int update(TaskModel newData)
	{
		// Returns the number of rows changed, or -1 if the update threw.
		ContentValues cv = this.convertToContentValues(newData, true);
		int rlst=-1;
		try
		{
			rlst = this.update(this.getTableName(), cv, 
					"_id=?",
					new String[]
					{ newData.taskId.toString() });
		} catch (Exception e)
		{
			MyLog.error(TaskDao.class,"更新任务状态出错", e);
		}
		return rlst;
	}
	
	/**
	 * 修改任务是否完成
	 * @param taskId
	 * @param replyContent
	 * @param replyTime
	 * @param lastUpdateTime
	 * @return
	 */
	public int changeDoneStatus(final Long taskId,final String replyContent,final Date replyTime, Long lastUpdateTime)
	{
		// Marks the task finished and stores the reply in one update.
		ContentValues cv=new ContentValues();
		cv.put("status", STATUS_FINISH);
		cv.put("reply_desc", replyContent);
		// replyTime must not be null: getTime() runs before the try, so a null would throw to the
		// caller.
		cv.put("reply_time", replyTime.getTime());
		cv.put("last_update_time", lastUpdateTime);
		int rlst=-1;
		try
		{
			rlst = this.update(this.getTableName(), cv,"_id=?", new String[]{taskId.toString()});
		} catch (Exception e)
		{
			MyLog.error(TaskDao.class,"更新任务状态出错", e);
		}
		return rlst;
	}

	/**
	 * 创建列名 - 索引映射
	 */
	private Map<String,Integer> fetchColIdxNamesMapping(Cursor cursor)
	{
		// Filled only while empty, so the columns of the first cursor seen stay fixed for all
		// later calls; callers get a read-only view.
		if(colIdxNamesMapping.size()==0)
		{
			String[] colNames=cursor.getColumnNames();
			for(String colName:colNames)
			{
				int idx=cursor.getColumnIndex(colName);
				if(idx==-1)
				{
					Log.w(TAG, "列不存在:"+colName);
				}else{
					Log.d(TAG, String.format("创建列名索引: %s -> %d", colName,idx));
					colIdxNamesMapping.put(colName, idx);
				}
				
			}
		}	
		return Collections.unmodifiableMap(colIdxNamesMapping);
	}
	/**
	 * 统计条数
	 * @return
	 */
	public long countTotal(String userId, String companyId)
	{
		long rst=0;
		StringBuilder sqlBuilder=new StringBuilder()
			.append("select count(").append("_id")
			.append(") from ").append(this.getTableName()).append(" where (")
			.append("from_user_id").append("=")
			.append("'").append(escapeSql(userId)).append("'")
			.append(" or ")
			.append("to_user_id").append("=")
			.append("'").append(escapeSql(userId)).append("')");
		if(!StringUtils.isEmpty(companyId)){
			sqlBuilder.append(" and ").append("to_company_id").append("='").append(escapeSql(companyId)).append("' ");
		}
		
		Cursor cursor=null;
		try
		{
			cursor=this.query(sqlBuilder.toString(), null);
			// A count query yields one row; rst stays 0 if the query fails.
			if(cursor.moveToNext())
			{
				rst=cursor.getLong(0);
			}
		}catch(Exception e){
			MyLog.error(TaskDao.class,"查询任务数量出错", e);
		}finally{
			if(cursor!=null) cursor.close();
		}
		return rst;
	}

	public int changeStatus(Long taskId, String preStatus, String newStatus)
	{
		Log.d(TAG, "更新数据库任务状态"+taskId);
		ContentValues cv=new ContentValues();
		cv.put("status", newStatus);
		int num=-1;
		try
		{
			// Changes the status only while the row still has preStatus, e.g. S to P applies only
			// if the row is still S; otherwise 0 rows are returned, or -1 on an exception.
			num=this.update(this.getTableName(), cv, "_id=? and status=?", new String[]{
				taskId.toString(),preStatus
			});
		}catch(Exception e){
			MyLog.error(TaskDao.class,"改变任务状态发生错误", e);
		}
		return num;
	}

	@Override
	protected String getTableName()
	{
		return "TASK";
	}

	protected void genLog(String opDesc, String sql, String args)
	{
		Log.d(TAG, "opDesc[SQL: "+sql+", params: "+ args+"]");
	}

	/**
	 * <p>
	 * 合并单条数据
	 * </p> 
	 * @param model
	 */
	public int mergeTask(TaskModel model)
	{
		int rst=-1;
		try
		{
			// Decides between update and insert by reading the row first; queryById opens and
			// closes its own database.
			TaskModel chkTask=this.queryById(model.taskId);
			if(chkTask!=null)
			{
				rst=this.update(model);
			}else{
				// The row id from save is narrowed to int.
				rst=(int) this.save(model);
			}
		}catch (Exception e)
		{
			MyLog.error(TaskDao.class,"合并任务数据出错", e);
		}
		return rst;
	}
	
	@Override
	public TaskModel queryById(int id)
	{
		// Boxes the int to Long so the Long overload below runs.
		return this.queryById(Long.valueOf(id));
	}

	public TaskModel queryById(Long id)
	{
		SQLiteDatabase db=null;
		Cursor c = null;
		TaskModel data = null;
		try
		{
			db=this.getSQLiteDatabase();
			c = db.query(this.getTableName(), null
					, "_id=?", new String[] {String.valueOf(id) }
					,null, null, null);
			// At most one row can match the _id.
			if (c.moveToNext())
			{
				data = new TaskModel();
				pickDataToModel(c, data);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (c != null)
				c.close();
			// Closes through dbManager only if the database was obtained.
			if(db!=null) this.dbManager.closeDatabase();
		}
		return data;
	}

	/**
	 * <p>
	 * 取出数据到实体对象
	 * </p> 
	 * @param c
	 * @param data
	 */
	private void pickDataToModel(Cursor c, TaskModel data)
	{
		// Columns are looked up by name, so the cursor must carry every TASK column; the callers
		// select all columns.
		data.taskId = c.getLong(c.getColumnIndex("_id"));
		data.taskTitle = c.getString(c.getColumnIndex("task_title"));
		data.taskDesc = c.getString(c.getColumnIndex("task_desc"));
		data.fromUserName = c.getString(c.getColumnIndex("from_user_name"));
		data.fromUserId = c.getString(c.getColumnIndex("from_user_id"));
		data.toUserName = c.getString(c.getColumnIndex("to_user_name"));
		data.toUserId = c.getString(c.getColumnIndex("to_user_id"));
		data.taskCreateTime = DateUtils.convertDate(c,"create_time");
		data.taskEndTime = DateUtils.convertDate(c,"task_end_time");
		data.lastUpdateTime = c.getLong(c.getColumnIndex("last_update_time"));
		data.replyTime = DateUtils.convertDate(c,"reply_time");
		data.replyDesc = c.getString(c.getColumnIndex("reply_desc"));
		data.status = c.getString(c.getColumnIndex("status"));
		data.companyId = c.getString(c.getColumnIndex("to_company_id"));
	}

	/**[直接查询最后一个新任务，fromMe为true时也包含发出的]
	 * @param userId
	 * @return
	 */
	public TaskModel findLastNewTask(String userId,boolean fromMe)
	{
		// Newest task with status S for the user, with no company filter.
		return findLastStatfullTask(userId, null, TaskDao.STATUS_NEW,fromMe);
	}
	/**
	 * A null status drops the status filter; fromMe widens the match from tasks sent to the user
	 * to tasks the user sent as well.
	 */
	public TaskModel findLastStatfullTask(String userId, String companyId, String status,boolean fromMe)
	{
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("select ").append("*")
		.append(" from ").append(this.getTableName())
		.append(" where (")
		.append("to_user_id").append("=")
		.append("'").append(escapeSql(userId)).append("' ");
		if(fromMe){
			sbSql.append(" or ")
			.append("from_user_id").append("=")
			.append("'").append(escapeSql(userId)).append("' ");
		}
		
		// Closes the user condition so the AND filters below apply to both sides of the OR.
		sbSql.append(" ) ");
		if(status!=null){
			sbSql.append(" and ")
			.append("status").append("=")
			.append("'").append(escapeSql(status)).append("'");
		}
		if(!StringUtils.isEmpty(companyId)){
			sbSql.append(" and ").append("to_company_id").append(" ='").append(escapeSql(companyId)).append("' ");
		}
		// Only the task with the latest create_time is read; null is returned when none matches or
		// the query fails.
		sbSql.append(" order by  ").append("create_time").append(" desc").append(" limit 1");
		TaskModel data=null;
		Log.d(TAG, "获取最后一条未开始的新任务SQL："+sbSql.toString());
		Cursor c=null;
		try
		{
			c=this.query(sbSql.toString(), null);
			if(c.moveToNext())
			{
				data=new TaskModel();
				pickDataToModel(c,data);
			}
		}catch (Exception e)
		{
			MyLog.error(TaskDao.class,"获取最后一条未开始的新任务出错", e);
		}finally{
			if(c!=null) c.close();
		}
		return data;
	}
}
