/*
 * Binds a list of UserModel rows to contact items, drawing a group header on the first row of each
 * group, an avatar or coloured initials, the account as the phone number, and either a call button
 * or a selection mark. Group headers come from keyIndex, which maps a group key to the position of
 * that group's first row; initalIndex compares this position with the row being bound. mSelectSet
 * decides each row's selected state and, through initialSelectSet, fills mThisDepPersonSet with
 * the ids that also appear in the current list. getView points the shared mHolder at the current
 * row before setUserLogo writes through it, so the two must run in that order.
 */
package cn.mellerex.wepi.mclient.controller.contacts.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.cropimage.ShowCropBigImage;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("DefaultLocale")
public class EntContactAdapter extends BaseAdapter {
	private Context mContext;
	private boolean mIsSelect;
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call and setUserLogo
	 * writes through it, so it only refers to the right row during a getView call.
	 */
	private Holder mHolder;

	private List<UserModel> mModel;// 用户列表
	/**
	 * Maps a group key to the list position of the group's first row: "-1" for users with
	 * getIsConstUser() > 0, "-2" for users with getSortWeight() > 0, and otherwise the user's
	 * getFirstChat() value.
	 */
	private Map<String, Integer> keyIndex;// key索引值，映射的位置

	
	/**
	 * Incremented in getView each time a row whose user hides contact info is bound, so binding
	 * the same row again while scrolling adds one more; setOrgHideUserCount can reset it.
	 */
	private int orgHideUserCount = 0;//隐藏用户数量
	/**
	 * Grows by one on each bind of a row whose user is in mSelectSet while selection is shown,
	 * counted the same way as orgHideUserCount.
	 */
	private int orgSelectUserCount = 0;//选中的用户数量
	
	
	/**
	 * Ids of users in the current list that are also in mSelectSet; rebuilt by setDataSource and
	 * returned as the same set object by getThisDepPersonSet.
	 */
	private Set<String> mThisDepPersonSet = new HashSet<String>();// 本组织下已选中的用户
	private Set<String> mSelectSet;
	/**
	 * Number of users the selection expects; a value of 1 or less switches rows to the
	 * single-select drawables.
	 */
	private int needUserSelect ;
	
	// 过滤隐藏联系方式的用户
	private boolean filterHideContactInfo;
	
	//应用共用的bitmap缓存类
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	public EntContactAdapter(List<UserModel> model, Context context,Map<String, Integer> keyIndex, boolean isSelect, Set<String> selectSet,int needUserSelect , boolean filterHideContactInfo, BitmapUtils bitmapUtils,BitmapDisplayConfig displayConfig) {
		this.mModel = model;
		this.mContext = context;
		this.keyIndex = keyIndex;
		this.mIsSelect = isSelect;
		this.mSelectSet = selectSet;
		this.needUserSelect = needUserSelect;
		this.filterHideContactInfo = filterHideContactInfo;
		this.mBitmapUtils = bitmapUtils;
		this.mDisplayConfig = displayConfig;
		// Runs last because it reads mModel and mSelectSet, which must already be assigned.
		initialSelectSet();
	}
	
	/**
	 * @return the orgHideUserCount
	 */
	public int getOrgHideUserCount() {
		return orgHideUserCount;
	}

	/**
	 * @param orgHideUserCount the orgHideUserCount to set
	 */
	public void setOrgHideUserCount(int orgHideUserCount) {
		this.orgHideUserCount = orgHideUserCount;
	}

	/**
	 * @return the orgSelectUserCount
	 */
	public int getOrgSelectUserCount() {
		return orgSelectUserCount;
	}

	/**
	 * @param orgSelectUserCount the orgSelectUserCount to set
	 */
	public void setOrgSelectUserCount(int orgSelectUserCount) {
		this.orgSelectUserCount = orgSelectUserCount;
	}

	public Set<String> getThisDepPersonSet() {
		return mThisDepPersonSet;
	}

	/**
	 * Adds each user id of mModel that is found in mSelectSet, and does nothing when mSelectSet is
	 * null or empty. It does not clear the set first, so a caller that replaces the list must
	 * clear it beforehand, as setDataSource does.
	 */
	private void initialSelectSet() {
		if (mSelectSet != null && mSelectSet.size() > 0) {
			for (int i = 0; i < mModel.size(); i++) {
				if (mSelectSet.contains(mModel.get(i).getUserId())) {
					mThisDepPersonSet.add(mModel.get(i).getUserId());
				}
			}
		}
	}

	public void SetSelected(boolean isSelect, int needSize) {
		// Only stores the flags; rows show the change once the adapter is notified and they are
		// bound again.
		this.mIsSelect = isSelect;
		this.needUserSelect = needSize;
	}
	
	public void setDataSource(List<UserModel> model, Map<String, Integer> index){
		this.mModel = model;
		this.keyIndex = index;
		// Cleared before recomputing so that ids from the previous list do not remain.
		mThisDepPersonSet.clear();
		initialSelectSet();	
	}

	@Override
	public int getCount() {
		// A null list counts as empty and gives zero rows.
		return (mModel == null || mModel.size() <= 0) ? 0 : mModel.size();
	}

	@Override
	public UserModel getItem(int position) {
		return mModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ent_contact, null);
			
			mHolder.vTileContainer = (FrameLayout) convertView.findViewById(R.id.ent_title);
			mHolder.vTileText = (TextView) convertView.findViewById(R.id.ent_title_text);
			mHolder.vTitleImg = (ImageView) convertView.findViewById(R.id.ent_title_img);
			
			mHolder.vLastName = (TextView) convertView.findViewById(R.id.ent_name_last);
			mHolder.vName = (TextView) convertView.findViewById(R.id.ent_name);
			mHolder.vNumber = (TextView) convertView.findViewById(R.id.ent_number);
			mHolder.vPhone = (ImageView) convertView.findViewById(R.id.ent_phone);
			mHolder.vSelect = (ImageView) convertView.findViewById(R.id.ent_select);
			mHolder.userLogo = (ImageView) convertView.findViewById(R.id.ent_photo_iv);
			mHolder.isCompanyManagerFlyt = (FrameLayout) convertView.findViewById(R.id.is_company_Manager_flyt);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		
		UserModel mTempModel = mModel.get(position);
		// Header precedence is the const-user icon, then the leader icon, then the first character
		// as text.
		if (initalIndex(mTempModel,position)) {
			mHolder.vTileContainer.setVisibility(View.VISIBLE);
			if (mTempModel.getIsConstUser() > 0 ) {
				mHolder.vTitleImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_common_2));
				mHolder.vTitleImg.setVisibility(View.VISIBLE);
				mHolder.vTileText.setVisibility(View.GONE);
			}else if (mTempModel.getSortWeight() > 0){
				mHolder.vTitleImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_leader_2));
				mHolder.vTitleImg.setVisibility(View.VISIBLE);
				mHolder.vTileText.setVisibility(View.GONE);
			}else if(mTempModel.getFirstChat().equals("}")){
				mHolder.vTileText.setText("#");
				mHolder.vTitleImg.setVisibility(View.GONE);
				mHolder.vTileText.setVisibility(View.VISIBLE);
			}else{
				mHolder.vTileText.setText(mTempModel.getFirstChat().toUpperCase());
				mHolder.vTitleImg.setVisibility(View.GONE);
				mHolder.vTileText.setVisibility(View.VISIBLE);
			}
		}else {
			mHolder.vTileContainer.setVisibility(View.GONE);
		}
		
		//设置电话显示
		//--start
		String phone = "私密";
		// When the user hides contact info, phone keeps its placeholder text and the call button
		// is not restyled here; otherwise the account is shown (an empty string for an empty
		// account) and the button gets back its enabled style, which replaces a disabled look left
		// on a recycled row.
		if("1".equals(mTempModel.getIsHideContactInfo())){
			orgHideUserCount++;
		}else{
			if(StringUtils.isEmpty(mTempModel.getAccount())){
				phone = "";
			}else{
				phone = mTempModel.getAccount();
			}
			mHolder.vPhone.setImageDrawable(null);
			mHolder.vPhone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_phone));
			mHolder.vPhone.setEnabled(true);
		}
		//--end
		mHolder.vNumber.setText(phone);
		
		if(mTempModel.getRealname()!=null && mTempModel.getRealname().length()>0){
			mHolder.vName.setText(mTempModel.getRealname());
		}else{
			mHolder.vName.setText("");
		}
		
		// 设置用户头像
		//--start
		setUserLogo(mTempModel);
		//--end
		
		
		mHolder.vSelect.setClickable(false);
		if (mIsSelect) {
			mHolder.vSelect.setVisibility(View.VISIBLE);
			mHolder.vPhone.setVisibility(View.GONE);
			// A value of 1 or less uses the single-select drawable, any larger value the
			// multi-select one.
			if (needUserSelect <= 1) {
				mHolder.vSelect.setBackgroundResource(R.drawable.simple_user_select);
			} else{
				mHolder.vSelect.setBackgroundResource(R.drawable.select_contact);
			}
				
			if (mSelectSet != null) {
				if (mSelectSet.contains(mTempModel.getUserId())) {
					mHolder.vSelect.setSelected(true);
					orgSelectUserCount++;
				} else {
					mHolder.vSelect.setSelected(false);
				}
			}
		} else {
			mHolder.vSelect.setVisibility(View.GONE);
			mHolder.vPhone.setVisibility(View.VISIBLE);
			// The account is stored as the button's tag so the listener reads the number of the
			// row the button is bound to at the moment of the click.
			mHolder.vPhone.setTag(mTempModel.getAccount());
			mHolder.vPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = (String) v.getTag();
					// For example, account 13800001111 gives the URI tel:13800001111; ACTION_CALL
					// dials at once and on Android needs the CALL_PHONE permission.
					Uri uri = Uri.parse("tel:" + phone);
					Intent it = new Intent(Intent.ACTION_CALL, uri);
					mContext.startActivity(it);
				}
			});
		}
		
		//如果用户设置隐藏财商名片那么需要 根据其对应的页面显示相应的ui--start
		if (mTempModel != null && "1".equals(mTempModel.getIsHideContactInfo())&& filterHideContactInfo) {
			mHolder.vPhone.setClickable(false);
			mHolder.vSelect.setClickable(false);
			mHolder.vSelect.setSelected(false);
			mHolder.vSelect.setEnabled(false);
			mHolder.vSelect.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_setting_default));
			if (needUserSelect <= 1) {
				mHolder.vSelect.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.radio_contact_default));
			}
			mHolder.vPhone.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
			mHolder.vPhone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
		} 
		//如果用户设置隐藏财商名片那么需要 根据其对应的页面显示相应的ui--end
		
		if("Y".equals(mTempModel.getIsCompanyManager())){
			mHolder.isCompanyManagerFlyt.setVisibility(View.VISIBLE);
		}else{
			mHolder.isCompanyManagerFlyt.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class Holder {
		FrameLayout vTileContainer;// 标题容器
		TextView vTileText;
		ImageView vTitleImg;
		TextView vLastName;// 最后的名字
		TextView vName;// 名字
		TextView vNumber;// 电话
		ImageView vPhone;// 电话按钮
		ImageView vSelect;// 选择按钮
		
		ImageView userLogo;//用户头像显示
		
		//是经理标志层
		FrameLayout isCompanyManagerFlyt;
	}

	// 判断是否含有下标
	private boolean initalIndex(UserModel temp,int position) {
		// Returns true when position is the first row of the row's group. With keyIndex {"-1"=0,
		// "A"=3}, a const user at 0 returns true, a user whose first character is "A" returns true
		// at 3 and false at 4. A const user away from the "-1" position still gets a header if its
		// first-character key points to this position. A null or empty keyIndex gives no headers.
		if (keyIndex != null && keyIndex.size() > 0) {
			if ( temp.getIsConstUser() > 0 && keyIndex.get("-1") != null && keyIndex.get("-1").intValue() == position) {
				return true;
			}else if( temp.getSortWeight() > 0 && keyIndex.get("-2") != null && keyIndex.get("-2").intValue() == position ){
				return true;
			}else if (keyIndex.get(temp.getFirstChat()) != null && (keyIndex.get(temp.getFirstChat()) == position)) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**设置用户头像
	 * @param mTempModel
	 */
	private void setUserLogo(UserModel mTempModel) {
		//显示用户头像
		//--start
		String logoUrl = mTempModel.getLogoUrl();
        // Without a logo URL, coloured initials from HeaderViewUtils take the place of the image.
        if(!StringUtils.isEmpty(logoUrl)){
        	//获取到压缩后的小图片
        	int mark = logoUrl.lastIndexOf(".");
        	// Inserts "_small" before the last dot, for example ".../a.jpg" becomes
        	// ".../a_small.jpg". A URL whose file name has no dot is loaded as it is.
        	String smallLogoUrl = mark > logoUrl.lastIndexOf("/") ? logoUrl.substring(0, mark) + "_small" + logoUrl.substring(mark) : logoUrl;
        	
            // Loads through the shared BitmapUtils cache with the given config; the image view is
            // shown and the initials hidden so that a recycled row never shows both.
            mBitmapUtils.display(mHolder.userLogo, smallLogoUrl,mDisplayConfig);
            mHolder.userLogo.setVisibility(View.VISIBLE);
            mHolder.vLastName.setVisibility(View.GONE);
        	
        }else{
            //给用户设置配色方案--start
            setUserColor(mTempModel.getAccount(), mHolder.vLastName);
            //给用户设置配色方案--end
            HeaderViewUtils.setUserHeaderText(mHolder.vLastName, mTempModel.getRealname());
            mHolder.userLogo.setVisibility(View.GONE);
            mHolder.vLastName.setVisibility(View.VISIBLE);
        }
        //--end
	}
	
	
	/**显示大图
	 * @param bigLoginUrl
	 */
	private void showBigImage(String bigLoginUrl) {
		//进入到大图展示Activity
		Intent i = new Intent(mContext,ShowCropBigImage.class);
		i.putExtra("bigImagePath", bigLoginUrl);
		mContext.startActivity(i);
	}
	
	
	/**根据不同个人手机号根据个配色方案
	 *@param account 用户手机号
	 *@param llyt 设置个人姓名背景颜色
	 */
	public static void setUserColor(String account,TextView llyt){
		//根据手机号最后一位来配置颜色--start
		if(!StringUtils.isEmpty(account) && StringUtils.isNum(account)){
		    //手机号最后一位
		    int lastNumber = Integer.parseInt(account.substring(account.length()-1, account.length()));
		    //根据不同的数字设置不同背景
	        switch (lastNumber) {
	        // The colour follows the account's last digit in pairs: 1-2, 3-4, 5-6 and 7-8 each
	        // share a background, while 0 and 9 have their own. For example, "13800001237" ends in
	        // 7 and gets bg_radius_7.
	        case 0:
	            llyt.setBackgroundResource(R.drawable.bg_radius_0);
	            break;
	        case 1:
	        case 2:
	            llyt.setBackgroundResource(R.drawable.bg_radius_1);
	            break;
	        case 3:
	        case 4:
	            llyt.setBackgroundResource(R.drawable.bg_radius_3);
	            break;
	        case 5:
	        case 6:
	            llyt.setBackgroundResource(R.drawable.bg_radius_5);
	            break;
	        case 7:
	        case 8:
	            llyt.setBackgroundResource(R.drawable.bg_radius_7);
	            break;
	        case 9:
	            llyt.setBackgroundResource(R.drawable.bg_radius_9);
	            break;
	        }
		}else{
		    // Empty accounts and those StringUtils.isNum rejects fall back to the background used
		    // for digits 3 and 4.
		    llyt.setBackgroundResource(R.drawable.bg_radius_3);
		}
		//根据手机号最后一位来配置颜色--end
	}
}
