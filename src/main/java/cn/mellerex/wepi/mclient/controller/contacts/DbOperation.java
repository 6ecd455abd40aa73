/*
 * Converts contact and organisation models to and from database ContentValues and Cursor rows,
 * derives pinyin sort keys from names, and picks a header background or colour from a digit. The
 * writers (entModelToValues, EntDepModelToContent, DepModelToContent, OrgInformToContent) use the
 * same column keys that the matching cursor readers look up, so both sides must be changed
 * together. getCharacterPinYin turns one character into a lowercase letter or a toneless reading.
 * The two getNamToPinYin overloads build first-letter, initials and full-pinyin keys from it, and
 * the UserModel builders store those keys. The only shared state is the drawable cache that
 * getClor fills lazily.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.OrgInformModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("DefaultLocale")
public class DbOperation {

	/**
	 * Holds the six header backgrounds shared by every getClor call. It stays null until
	 * initialDrawble fills it on first use, and after that the same Drawable instances are
	 * returned each time.
	 */
	private static Drawable[] mDrawable = null;

	/**
	 * Accepts either ready ContentValues, which are returned as is, or a CompanyModel, which is
	 * mapped column by column. Any other type, including null, yields null. The child org count is
	 * stored under SUB_ORG_COUNT, the same key EntCursorToModel reads back.
	 */
	public static <T> ContentValues entModelToValues(T data) {
		ContentValues values = null;
		if (data instanceof ContentValues) {
			values = (ContentValues) data;
		} else if (data instanceof CompanyModel) {
			CompanyModel mModel = (CompanyModel) data;
			values = new ContentValues();
			values.put("LAST_UPDATE_TIME", mModel.getLastUpdateTime());
			values.put("ORG_ID", mModel.getOrgId());
			values.put("ORG_NAME", mModel.getOrgName());
			values.put("STATUS", mModel.getStatus());
			values.put("SUB_ORG_COUNT", mModel.getChildOrgCount());
			values.put("USER_COUNT", mModel.getUserCount());
			values.put("USER_ID", mModel.getUserId());
		}
		return values;
	}
	/**
	 * Reads the row the cursor currently points at, so the caller must position it first. A null
	 * cursor gives null rather than an empty model.
	 */
	public static CompanyModel EntCursorToModel(Cursor mCursor) {
		CompanyModel mModel = null;
		if (mCursor != null) {
			mModel = new CompanyModel();
			mModel.setLastUpdateTime(mCursor.getString(mCursor.getColumnIndex("LAST_UPDATE_TIME")));
			mModel.setChildOrgCount(mCursor.getString(mCursor.getColumnIndex("SUB_ORG_COUNT")));
			mModel.setOrgId(mCursor.getString(mCursor.getColumnIndex("ORG_ID")));
			mModel.setOrgName(mCursor.getString(mCursor.getColumnIndex("ORG_NAME")));
			mModel.setStatus(mCursor.getString(mCursor.getColumnIndex("STATUS")));
			mModel.setUserCount(mCursor.getString(mCursor.getColumnIndex("USER_COUNT")));
			mModel.setUserId(mCursor.getString(mCursor.getColumnIndex("USER_ID")));
		}
		return mModel;
	}
	
	/**
	 * Builds a contact from a phone-contacts row that has data1 (the number) and display_name
	 * columns. Each call creates a new random UUID as the id, so reading the same row twice gives
	 * two different ids.
	 */
	public static UserModel LocalPhoneToUserModle(Cursor mCursor){
		UserModel model;
		if (mCursor != null) {
			String phone=mCursor.getString(mCursor.getColumnIndex("data1"));
			String name=mCursor.getString(mCursor.getColumnIndex("display_name"));
			Map<String,String> mPinMap =getNamToPinYin(name);
			String fullpin =mPinMap.get("FULL_PIN_YIN");
			String shortpin =mPinMap.get("SHORT_PIN_YIN");
			String firtChart =mPinMap.get("FIRST_CHAR");
			
			model=new UserModel(UUID.randomUUID().toString(), fullpin, shortpin, name, phone, "L", firtChart, "N");
		} else {
			model = null;
		}
		return model;
	}
	/**
	 * 共享人员获得首字母
	 * 
	 * @param mUserModel
	 * @return
	 */
	public static ShareUserModel UserModelToUserModel(ShareUserModel mUserModel, boolean onlyFirstChat) {
		// Updates the passed object in place and returns the same reference; null passes through.
		// The letter comes only from the first character of the real name, so 'Wang' gives 'w'.
		if(mUserModel == null){
			mUserModel = null;
		}
		else{
			String firtChart = getNamToPinYin(mUserModel.getRealname(), onlyFirstChat);
			mUserModel.setFirstChat(firtChart);
		}
		return mUserModel;
	}
	/**
	 * 平台端通讯录得首字母
	 * 
	 * @param mUserModel
	 * @return
	 */
	public static UserModel UserModelToUserModel(UserModel mUserModel, String type) {
		// Fills full pinyin, initials, first letter and type on the given object in place. A null
		// model is returned unchanged.
		if(mUserModel == null){
			mUserModel = null;
		}
		else{
			Map<String, String> mPinMap = getNamToPinYin(mUserModel.getRealname());
			String fullpin = mPinMap.get("FULL_PIN_YIN");
			String shortpin = mPinMap.get("SHORT_PIN_YIN");
			String firtChart = mPinMap.get("FIRST_CHAR");
			mUserModel.setFullPing(fullpin);
			mUserModel.setShortPing(shortpin);
			mUserModel.setFirstChat(firtChart);
			mUserModel.setType(type);
		}
		return mUserModel;
	}
	/**
	 * Needs a non-null model, because data is dereferenced directly. Its keys match the ones
	 * CursorToEntDepModel and CursorToDepModel read.
	 */
	public static ContentValues EntDepModelToContent(EntDepModel data) {
		ContentValues values = new ContentValues();
		values.put("CHILD_ORG_COUNT", data.getChildOrgCount());
		values.put("ORG_ENABLED", data.getEnabled());
		values.put("LAST_UPDATE_TIME", data.getLastUpdateTime());
		values.put("ORG_CODE", data.getOrgCode());
		values.put("ORG_ID", data.getOrgId());
		values.put("ORG_NAME", data.getOrgName());
		values.put("PARENT_ID", data.getParentId());
		values.put("ORG_STATUS", data.getStatus());
		values.put("USER_COUNT", data.getUserCount());
		return values;
	}
	/**
	 * Expects a non-null cursor already on a row. ORG_ENABLED is read as an integer, and any value
	 * above zero counts as enabled.
	 */
	public static EntDepModel CursorToEntDepModel(Cursor mCursor) {
		String orgId = mCursor.getString(mCursor.getColumnIndex("ORG_ID"));
		String orgName = mCursor.getString(mCursor.getColumnIndex("ORG_NAME"));
		String orgCode = mCursor.getString(mCursor.getColumnIndex("ORG_CODE"));
		String userCount = mCursor.getString(mCursor.getColumnIndex("USER_COUNT"));
		String childOrgCount = mCursor.getString(mCursor.getColumnIndex("CHILD_ORG_COUNT"));
		String lastUpdateTime = mCursor.getString(mCursor.getColumnIndex("LAST_UPDATE_TIME"));
		String status = mCursor.getString(mCursor.getColumnIndex("ORG_STATUS"));
		boolean enabled = mCursor.getInt(mCursor.getColumnIndex("ORG_ENABLED")) > 0;
		String parentId = mCursor.getString(mCursor.getColumnIndex("PARENT_ID"));
		EntDepModel mDepModel = new EntDepModel(orgId, orgName, orgCode, userCount, childOrgCount, lastUpdateTime, status, enabled, parentId);
		return mDepModel;
	}
	/**
	 * Its keys match what cursorToOrgInformModel reads. The model must be non-null.
	 */
	public static ContentValues OrgInformToContent(OrgInformModel model){
		ContentValues values = new ContentValues();
		values.put("ORG_ID", model.getOrgId());
		values.put("POSITION", model.getPosition());
		values.put("USER_ID", model.getUserId());
		return values;
	}
	/**
	 * Reads the current row. Unlike the readers that check for null, this one dereferences the
	 * cursor directly.
	 */
	public static OrgInformModel cursorToOrgInformModel(Cursor mCursor){
		OrgInformModel mModel = new OrgInformModel();
		mModel.setOrgId(mCursor.getString(mCursor.getColumnIndex("ORG_ID")));
		mModel.setPosition(mCursor.getString(mCursor.getColumnIndex("POSITION")));
		mModel.setUserId(mCursor.getString(mCursor.getColumnIndex("USER_ID")));
		return mModel;
	}
	/**
	 * Maps one stored contact row to a UserModel. A null cursor yields null.
	 */
	public static UserModel DBcontactToUserModel(Cursor mCursor) {
		UserModel mModel = null;
		if (mCursor != null) {
			String userId= mCursor.getString(mCursor.getColumnIndex("USER_ID"));
			String fullPing= mCursor.getString(mCursor.getColumnIndex("FULL_PIN_YIN"));
			// Unlike the other columns, a missing SHORT_PIN_YIN column makes getColumnIndexOrThrow
			// throw IllegalArgumentException instead of returning -1.
			String shortPing= mCursor.getString(mCursor.getColumnIndexOrThrow("SHORT_PIN_YIN"));
			String nickname= mCursor.getString(mCursor.getColumnIndex("NICK_NAME"));
			String realname= mCursor.getString(mCursor.getColumnIndex("REAL_NAME"));
			String account= mCursor.getString(mCursor.getColumnIndex("ACCOUNT"));
			String email= mCursor.getString(mCursor.getColumnIndex("EMAIL"));
			String sex= mCursor.getString(mCursor.getColumnIndex("SEX"));
			String phone= mCursor.getString(mCursor.getColumnIndex("PHONE"));
			int sortWeight= mCursor.getInt(mCursor.getColumnIndex("SORT_WEIGHT"));
			String type= mCursor.getString(mCursor.getColumnIndex("TYPE"));
			String firstChat= mCursor.getString(mCursor.getColumnIndex("FIRST_CHAR"));
			// ENABLE is stored as an integer, and any positive value means enabled.
			boolean enable= mCursor.getInt(mCursor.getColumnIndex("ENABLE"))>0;
			int isConstUser = mCursor.getInt(mCursor.getColumnIndex("IS_CONST_USER"));
			String logoUrl = mCursor.getString(mCursor.getColumnIndex("USER_LOGO_URL"));
			String qq = mCursor.getString(mCursor.getColumnIndex("QQ"));
			String weixin = mCursor.getString(mCursor.getColumnIndex("WEIXIN"));
			String isHideContactInfo = mCursor.getString(mCursor.getColumnIndex("IS_HIDE_CONTACT_INFO"));
			String isCompanyManager = mCursor.getString(mCursor.getColumnIndex("IS_COMPANY_MANAGER"));
			mModel = new UserModel(userId, fullPing, shortPing, nickname, realname, account, 
					email, sex, phone, enable, sortWeight, type, firstChat, isConstUser,
					logoUrl, qq, weixin, isHideContactInfo, isCompanyManager);
		}
		return mModel;
	}

	/**
	 * Returns the first letter of the first character's pinyin, or an empty string for a null or
	 * empty name. Because the name has at least one character here, leg is 1 and only charAt(0) is
	 * examined; for example, 'Li Si' gives 'l'.
	 */
	private static String getNamToPinYin(String name, boolean onlyFirstChat) {
		String firtChart = "";
		
		if (!isStrEmpty(name)) {
			int leg=1;
			if(name.length() <= 1){
				leg = name.length();
			}

			for (int i = 0; i < leg; i++) {
				String partName = getCharacterPinYin(name.charAt(i));
				if (partName != null && !partName.equals("") && partName.length() > 0) {
					firtChart = String.valueOf(partName.charAt(0));
				}
			}
		}
		return firtChart;
	}

	/**
	 * Builds three keys from at most the first four characters. FULL_PIN_YIN joins each
	 * character's pinyin, SHORT_PIN_YIN takes the first letter of each, and FIRST_CHAR is the
	 * first letter of the full string. For example, '李四' gives 'lisi', 'ls' and 'l', while
	 * 'Alexander' is cut to 'alex', 'alex' and 'a'.
	 */
	private static Map<String, String> getNamToPinYin(String name) {
		String fullpin = "";
		String shortpin = "";
		String firtChart = "";
		Map<String, String> mPinMap = new HashMap<String, String>();
		if (!isStrEmpty(name)) {
			StringBuffer sbFull = new StringBuffer();
			StringBuffer sbShort = new StringBuffer();
			int leg=4;
			if(name.length() <= 4){
				leg = name.length();
			}
			for (int i = 0; i < leg; i++) {
				String partName = getCharacterPinYin(name.charAt(i));
				// A character with no reading contributes '}' from getCharacterPinYin, so '李1'
				// gives full 'li}' and short 'l}'.
				if (partName != null && !partName.equals("") && partName.length() > 0) {
					sbFull.append(partName);
					sbShort.append(partName.charAt(0));
				}
			}
			fullpin = sbFull.toString();
			shortpin = sbShort.toString();
			if (fullpin != null && !fullpin.equals("") && fullpin.length() > 0) {
				firtChart = String.valueOf(fullpin.charAt(0));
			}
		}
		// All three keys are always present, and they are empty strings when the name is null or
		// empty, so callers can read them without null checks.
		mPinMap.put("FIRST_CHAR", firtChart);
		mPinMap.put("FULL_PIN_YIN", fullpin);
		mPinMap.put("SHORT_PIN_YIN", shortpin);
		return mPinMap;
	}

	/** 
	 * cursor转model
	 * @param mCursor
	 * @return
	 */
	public static EntDepModel CursorToDepModel(Cursor mCursor) {
		// Uses the same mapping as CursorToEntDepModel, but a null cursor yields null instead of
		// being dereferenced.
		EntDepModel mDepModel = null;
		if (mCursor != null) {
			String time = mCursor.getString(mCursor.getColumnIndex("LAST_UPDATE_TIME"));
			String orgID = mCursor.getString(mCursor.getColumnIndex("ORG_ID"));
			boolean enabled = mCursor.getInt(mCursor.getColumnIndex("ORG_ENABLED")) > 0;
			String childCount = mCursor.getString(mCursor.getColumnIndex("CHILD_ORG_COUNT"));
			String orgCode = mCursor.getString(mCursor.getColumnIndex("ORG_CODE"));
			String name = mCursor.getString(mCursor.getColumnIndex("ORG_NAME"));
			String orgParentId = mCursor.getString(mCursor.getColumnIndex("PARENT_ID"));
			String status = mCursor.getString(mCursor.getColumnIndex("ORG_STATUS"));
			String userCount = mCursor.getString(mCursor.getColumnIndex("USER_COUNT"));
			mDepModel = new EntDepModel(orgID, name, orgCode, userCount, childCount, time, status, enabled, orgParentId);
		}
		return mDepModel;
	}

	/**
	 * Writes the same columns as EntDepModelToContent. Ready ContentValues pass through unchanged,
	 * and any other type, null included, yields null.
	 */
	public static <T> ContentValues DepModelToContent(T data) {
		ContentValues values;
		if (data instanceof ContentValues) {
			values = (ContentValues) data;
		} else if (data instanceof EntDepModel) {
			EntDepModel mEntDepModel = (EntDepModel) data;
			values = new ContentValues();
			values.put("CHILD_ORG_COUNT", mEntDepModel.getChildOrgCount());
			values.put("ORG_ENABLED", mEntDepModel.getEnabled());
			values.put("LAST_UPDATE_TIME", mEntDepModel.getLastUpdateTime());
			values.put("ORG_CODE", mEntDepModel.getOrgCode());
			values.put("ORG_ID", mEntDepModel.getOrgId());
			values.put("ORG_NAME", mEntDepModel.getOrgName());
			values.put("PARENT_ID", mEntDepModel.getParentId());
			values.put("ORG_STATUS", mEntDepModel.getStatus());
			values.put("USER_COUNT", mEntDepModel.getUserCount());
		} else {
			values = null;
		}
		return values;
	}

	/**
	 * 获取拼音
	 * 
	 * @param c
	 * @return
	 */

	@SuppressLint("DefaultLocale")
	private static String getCharacterPinYin(char c) {

		// ASCII letters skip the library and come back lowercased; for example, 'Q' gives 'q'.
		if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {

			String str = String.valueOf(c).toLowerCase();
			return str;

		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

		// WITHOUT_TONE：无音标 (zhong)
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		String[] ss = null;
		try {
			// pinyin4j returns null for characters that are not Chinese, such as digits or
			// punctuation.
			ss = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// Characters with no reading map to '}', which comes after 'z' in ASCII order, so keys
		// built from it compare after all-letter keys. For a character with several readings, only
		// the first one is kept.
		return (ss == null) ? "}" : ss[0];
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isStrEmpty(String str) {
		// Only null and the exact empty string count as empty; whitespace such as ' ' is treated
		// as a name.
		return (str == null || str.equals(""));
	}
	/**
	 * Maps a digit to one of six cached backgrounds: '1' and '2' to index 0, '3' and '4' to 1, '5'
	 * and '6' to 2, '7' and '8' to 3, '9' to 4, and '0' to 5. Any non-digit gets index 1, the same
	 * as '3' or '4'.
	 */
	public static Drawable getClor(char val) {
		// Must run before the array is indexed, because the cache is null until the first call.
		initialDrawble();
		if ((val >= '0') && (val <= '9')) {
			switch (val) {
			case '1':
			case '2':
				return mDrawable[0];
			case '3':
			case '4':
				return mDrawable[1];
			case '5':
			case '6':
				return mDrawable[2];
			case '7':
			case '8':
				return mDrawable[3];
			case '9':
				return mDrawable[4];
			case '0':
				return mDrawable[5];
			}
		}
		return mDrawable[1];
	}
	/**
	 * Loads the six drawables once through the application's resources. The index order does not
	 * follow the resource numbering; for example, index 4 holds bg_contact_header_1.
	 */
	private static void initialDrawble() {
		if (mDrawable == null) {
			mDrawable = new Drawable[6];
			mDrawable[0] = WepiApp.getApplication().getResources().getDrawable(R.drawable.bg_contact_header_2);
			mDrawable[1] = WepiApp.getApplication().getResources().getDrawable(R.drawable.bg_contact_header_3);
			mDrawable[2] = WepiApp.getApplication().getResources().getDrawable(R.drawable.bg_contact_header_4);
			mDrawable[3] = WepiApp.getApplication().getResources().getDrawable(R.drawable.bg_contact_header_5);
			mDrawable[4] = WepiApp.getApplication().getResources().getDrawable(R.drawable.bg_contact_header_1);
			mDrawable[5] = WepiApp.getApplication().getResources().getDrawable(R.drawable.bg_contact_header_6);
		}
	}
	/**
	 * 用于通讯录头部随机生成颜色
	 * 
	 * @param val
	 * @return
	 */
	public static int getRandomColor(char val) {
		// Uses the same digit buckets as getClor. Non-digits fall back to the same colour as '3'
		// and '4'.
		if ((val >= '0') && (val <= '9')) {
			switch (val) {
			case '1':
			case '2':
				return Color.rgb(205, 151, 227);
			case '3':
			case '4':
				return Color.rgb(240, 168, 91);// 橙色
			case '5':
			case '6':
				return Color.rgb(133, 208, 113);
			case '7':
			case '8':
				return Color.rgb(109, 184, 236);
			case '9':
				return Color.rgb(113, 208, 182);
			case '0':
				return Color.rgb(240, 102, 91);
			}
		}
		return Color.rgb(240, 168, 91);
	}

	/**
	 * Converts each entry in order and tags every result with type 'E'. An empty list gives an
	 * empty list, and processList itself must be non-null.
	 */
	public static List<UserModel> shareUserModelToUserModel(
			List<ShareUserModel> processList) {
		List<UserModel> userList = new ArrayList<>();
		for (int i = 0; i < processList.size(); i++) {
			ShareUserModel suModel = processList.get(i);
			UserModel userModel = new UserModel(suModel.getUserId(), 
					suModel.getFullPing(), suModel.getShortPing(), 
					suModel.getRealname(), suModel.getAccount(), 
					suModel.getEmail(), suModel.getSex(), 
					suModel.getSortWeight(), suModel.getFirstChat(), 
					suModel.getIsConstUser(), suModel.getLogoUrl(), 
					suModel.getQq(), suModel.getWeixin(), 
					suModel.getIsHideContactInfo(), suModel.getOrgId(), 
					suModel.getCompanyName(),
					suModel.getPosition(), suModel.getOrgPath(), 
					"E", suModel.getIsCompanyManager());
			userList.add(userModel);
		}
		return userList;
	}
	
	
}
