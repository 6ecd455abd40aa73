/*
 * Reads and writes rows of the per-user Survey SQLite table, converting between table columns and
 * SurveyModel objects. Each public method opens the shared database through the DatabaseManager
 * singleton. When that gives a handle, it calls closeDatabase in its finally block, so each open
 * is paired with one close. Every query and update filters on the user id column, and insert
 * writes it, so one user's rows are never mixed with another's. The question list lives in one
 * JSON text column: Gson writes it on insert and update and parses it back into a List of
 * SurveyQuestionModel on read. Exceptions are printed and swallowed, so callers see null, 0 or a
 * partial result instead.
 */
package cn.mellerex.wepi.mclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mellerex.wepi.mclient.dao.TabColumns.Survey;
import cn.mellerex.wepi.mclient.model.db.SurveyModel;
import cn.mellerex.wepi.mclient.model.vo.SurveyQuestionModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 问卷调查survey的数据库Dao
 * 
 */
public class SurveyDao {

	/**
	 * Returns every survey row stored for user_id, in the order the query yields them. When no row
	 * matches, models is never created, so the result is null rather than an empty list, and
	 * callers must check for null. If a later row throws while being converted, the rows added
	 * before it are still returned.
	 */
	public static ArrayList<SurveyModel> getAllSurvey(String user_id) {
		SQLiteDatabase database = null;
		ArrayList<SurveyModel> models = null;
		Cursor cursor = null;
		String selection = Survey.USER_ID + "=?";
		try {
			DatabaseManager dbManger = DatabaseManager.getInstance();
			database = dbManger.openDatabase();
			// A null column array selects all columns. The user id is passed as a bound argument,
			// so it is never spliced into the SQL text.
			cursor = database.query(Survey.TABLE_NAME, null, selection, new String[] {user_id }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				models = new ArrayList<SurveyModel>();
				
				SurveyModel mData = null;
				// Column indexes are looked up once, before the loop, and reused for every row.
				// getColumnIndex gives -1 for a name the table lacks.
				int SERVER_ID = cursor.getColumnIndex(Survey.SERVER_ID);
				int USER_ID = cursor.getColumnIndex(Survey.USER_ID);
				int TITLE = cursor.getColumnIndex(Survey.TITLE);
				int DESCRIPTION = cursor.getColumnIndex(Survey.DESCRIPTION);
				int CREATETIME = cursor.getColumnIndex(Survey.CREATETIME);
				int ENDTIME = cursor.getColumnIndex(Survey.ENDTIME);
				int LASTUPDATETIME = cursor.getColumnIndex(Survey.LASTUPDATETIME);
				int PARTICIPANTCOUNT = cursor.getColumnIndex(Survey.PARTICIPANTCOUNT);
				int STATUS = cursor.getColumnIndex(Survey.STATUS);
				int STATUS_CHANGED = cursor.getColumnIndex(Survey.STATUS_CHANGED);
				int QUESTIONS = cursor.getColumnIndex(Survey.QUESTIONS);
				int READ = cursor.getColumnIndex(Survey.READ);
				do {
					mData = new SurveyModel();

					// SERVER_ID and ENTITY_ID both name the column "id", so this is the same value
					// insert wrote from getId().
					String server_id = cursor.getString(SERVER_ID);
					String title = cursor.getString(TITLE);
					String description = cursor.getString(DESCRIPTION);
					long createtime = cursor.getLong(CREATETIME);
					long endtime = cursor.getLong(ENDTIME);
					long lastupdatetime = cursor.getLong(LASTUPDATETIME);
					int participantcount = cursor.getInt(PARTICIPANTCOUNT);
					int status = cursor.getInt(STATUS);
					int statusChanged = cursor.getInt(STATUS_CHANGED);
					int read = cursor.getInt(READ);
					String questions = cursor.getString(QUESTIONS);
					String userId = cursor.getString(USER_ID);
					
					mData.setId(server_id);
					mData.setTitle(title);
					mData.setDescription(description);
					mData.setCreateTime(createtime);
					mData.setEndTime(endtime);
					mData.setLastUpdateTime(lastupdatetime);
					mData.setParticipantCount(participantcount);
					mData.setStatus(status);
					mData.setRead(read);
					mData.setUserId(userId);
					mData.setStatusChanged(statusChanged);
					
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic List<SurveyQuestionModel>
					// type at runtime, so Gson builds SurveyQuestionModel elements. A null
					// questions column parses to null.
					Type type = new TypeToken<List<SurveyQuestionModel>>() {
					}.getType();
					List<SurveyQuestionModel> questionList = gson.fromJson(questions, type);
					mData.setQuestions(questionList);

					models.add(mData);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closeDatabase runs only when openDatabase returned a handle, matching one close to
			// each successful open.
			if (database != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return models;
	}
	
	/**
	 * Finds one survey by the table's local _id key from BaseColumns, limited to the given user.
	 */
	public static SurveyModel getSurveyById(String id, String user_id) {
		String selection= Survey._ID + "=? AND "+Survey.USER_ID +"=?";
		return findSurvey(id,user_id,selection);
	}
	/**
	 * Finds one survey by the "id" column, which holds getId() as stored by insert. For example,
	 * id "42" with user "u1" selects the row where id = '42' AND userId = 'u1'.
	 */
	public static SurveyModel getSurveyByEntityId(String id, String user_id) {
		String selection= Survey.ENTITY_ID + "=? AND "+Survey.USER_ID +"=?";
		return findSurvey(id,user_id,selection);
	}
	
	
	//将查询数据库的方法细节封装起来，包括查id和eneityId(服务端id)
	private static SurveyModel findSurvey(String id, String user_id, String selection) {
		// Shared body of both lookups. selection must hold exactly two placeholders, which are
		// bound in order to id and then user_id. Only the first matching row is read and any
		// further matches are ignored. The result is null when nothing matches or an error occurs.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		SurveyModel mData = null;
		try {
			DatabaseManager dbManger = DatabaseManager.getInstance();
			database = dbManger.openDatabase();
			// String.valueOf turns a null id into the text "null", which is then matched
			// literally.
			cursor = database.query(Survey.TABLE_NAME, null, selection,new String[] { String.valueOf(id), user_id }, null, null, null);
			if(cursor != null && cursor.moveToFirst())
			{
				mData = new SurveyModel();
				int USER_ID = cursor.getColumnIndex(Survey.USER_ID);
				int SERVER_ID = cursor.getColumnIndex(Survey.SERVER_ID);
				int TITLE = cursor.getColumnIndex(Survey.TITLE);
				int DESCRIPTION = cursor.getColumnIndex(Survey.DESCRIPTION);
				int CREATETIME = cursor.getColumnIndex(Survey.CREATETIME);
				int ENDTIME = cursor.getColumnIndex(Survey.ENDTIME);
				int LASTUPDATETIME = cursor.getColumnIndex(Survey.LASTUPDATETIME);
				int PARTICIPANTCOUNT = cursor.getColumnIndex(Survey.PARTICIPANTCOUNT);
				int STATUS = cursor.getColumnIndex(Survey.STATUS);
				int STATUS_CHANGED = cursor.getColumnIndex(Survey.STATUS_CHANGED);
				int QUESTIONS = cursor.getColumnIndex(Survey.QUESTIONS);
				int READ = cursor.getColumnIndex(Survey.READ);
				
				String server_id = cursor.getString(SERVER_ID);
				String title = cursor.getString(TITLE);
				String description = cursor.getString(DESCRIPTION);
				long createtime = cursor.getLong(CREATETIME);
				long endtime = cursor.getLong(ENDTIME);
				long lastupdatetime = cursor.getLong(LASTUPDATETIME);
				int participantcount = cursor.getInt(PARTICIPANTCOUNT);
				int status = cursor.getInt(STATUS);
				int statusChanged = cursor.getInt(STATUS_CHANGED);
				String questions = cursor.getString(QUESTIONS);
				int read = cursor.getInt(READ);
				String userId = cursor.getString(USER_ID);
				
				mData.setUserId(userId);
				mData.setId(server_id);
				mData.setTitle(title);
				mData.setDescription(description);
				mData.setCreateTime(createtime);
				mData.setEndTime(endtime);
				mData.setLastUpdateTime(lastupdatetime);
				mData.setParticipantCount(participantcount);
				mData.setStatus(status);
				mData.setStatusChanged(statusChanged);
				mData.setRead(read);

				Gson gson = new Gson();
				Type type = new TypeToken<List<SurveyQuestionModel>>(){}.getType();
				List<SurveyQuestionModel> questionList = gson.fromJson(questions, type);
				
				mData.setQuestions(questionList);
				
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return mData;
	}

	/**
	 * Adds one row for user_id and returns the new row id from SQLiteDatabase.insert, which is -1
	 * when the insert fails. A result of 0 means an exception was thrown before insert returned.
	 * READ is not written here; the two read-status updates set it to 1 later.
	 */
	public static long insert(SurveyModel surveyEntry,String user_id) {
		DatabaseManager dbManger = DatabaseManager.getInstance();
		// The database is opened before the try block, so an exception from openDatabase reaches
		// the caller instead of being swallowed.
		SQLiteDatabase database = dbManger.openDatabase();
		long result = 0;

		try {
			ContentValues values = new ContentValues();
			// getId() is stored in the "id" column, which getSurveyByEntityId,
			// updateReadByServerid and update use as their lookup key.
			values.put(Survey.ENTITY_ID, surveyEntry.getId());
			values.put(Survey.TITLE, surveyEntry.getTitle());
			values.put(Survey.DESCRIPTION, surveyEntry.getDescription());
			values.put(Survey.CREATETIME, surveyEntry.getCreateTime());
			values.put(Survey.ENDTIME, surveyEntry.getEndTime());
			values.put(Survey.LASTUPDATETIME, surveyEntry.getLastUpdateTime());
			values.put(Survey.PARTICIPANTCOUNT, surveyEntry.getParticipantCount());
			values.put(Survey.STATUS, surveyEntry.getStatus());
			values.put(Survey.STATUS_CHANGED, surveyEntry.getStatusChanged());
			
			// This setting only changes how Map fields with non-primitive keys are written. update
			// writes the same column with a default Gson.
			Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();

			values.put(Survey.QUESTIONS, g.toJson(surveyEntry.getQuestions()));
			values.put(Survey.USER_ID, user_id);
			
			result = database.insert(Survey.TABLE_NAME, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return result;
	}
	/**
	 * Sets READ to 1 on every survey of user_id and returns the number of rows changed. For
	 * example, a user with 3 stored surveys gives 3, and a user with none gives 0.
	 */
	public static long updateAllReadstatus(String user_id){
		DatabaseManager dbManger = DatabaseManager.getInstance();
		SQLiteDatabase database = dbManger.openDatabase();
		String where = Survey.USER_ID + "=?";
		long result = 0;
		try {
			ContentValues updateData = new ContentValues();
			updateData.put(Survey.READ, 1);

			result = database.update(Survey.TABLE_NAME, updateData, where,new String[]{ user_id});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}
	/**
	 * Marks one survey read, matched on the "id" column together with the user. Returns the number
	 * of rows changed: 0 when nothing matches, and more than 1 only if several of the user's rows
	 * share that id.
	 */
	public static long updateReadByServerid(String serverid,String user_id) {
		DatabaseManager dbManger = DatabaseManager.getInstance();
		SQLiteDatabase database = dbManger.openDatabase();
		String where = Survey.ENTITY_ID + "=? AND " + Survey.USER_ID + "=?";
		long result = 0;
		try {
			ContentValues updateData = new ContentValues();
			updateData.put(Survey.READ, 1);

			result = database.update(Survey.TABLE_NAME, updateData, where, new String[] { serverid, user_id });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}
	/**
	 * Overwrites the server-supplied fields of an existing row matched on "id" and user, and
	 * returns the number of rows changed. A result of 0 means no row matched; this method never
	 * inserts. CREATETIME, READ and USER_ID are left untouched, so a row marked read stays read
	 * after a refresh.
	 */
	public static long update(SurveyModel surveyEntry, String user_id) {
		DatabaseManager dbManger = DatabaseManager.getInstance();
		SQLiteDatabase database = dbManger.openDatabase();
		String where = Survey.ENTITY_ID + "=? AND " + Survey.USER_ID + "=?";
		long result = 0;
		try {
			ContentValues updateData = new ContentValues();
				
			updateData.put(Survey.TITLE, surveyEntry.getTitle());
			updateData.put(Survey.DESCRIPTION, surveyEntry.getDescription());
			updateData.put(Survey.ENDTIME, surveyEntry.getEndTime());
			updateData.put(Survey.LASTUPDATETIME, surveyEntry.getLastUpdateTime());
			updateData.put(Survey.PARTICIPANTCOUNT, surveyEntry.getParticipantCount());
			updateData.put(Survey.STATUS, surveyEntry.getStatus());
			updateData.put(Survey.STATUS_CHANGED, surveyEntry.getStatusChanged());
			
			Gson g = new Gson();
			updateData.put(Survey.QUESTIONS, g.toJson(surveyEntry.getQuestions()));
			
			// The where arguments come from surveyEntry.getId(), the same value insert stored in
			// "id".
			result = database.update(Survey.TABLE_NAME, updateData, where, new String[] {surveyEntry.getId(), user_id });


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}
}
