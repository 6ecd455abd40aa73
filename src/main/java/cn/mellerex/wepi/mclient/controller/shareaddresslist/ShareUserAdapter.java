/*
 * Binds a list of shared-user records to the rows of a contact list, one row per record. getView
 * inflates a row once and caches its views in a Holder stored as the view's tag. It shows a group
 * header only when the row's position equals the position stored in keyIndex for that group. It
 * then fills the name and account, wires a call button and picks an avatar: either a remote
 * "_small" image or a text badge colored by the account's last digit. setDataSource swaps the list
 * and the index together but does not call notifyDataSetChanged itself.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ShareUserAdapter extends BaseAdapter {
	private List<ShareUserModel> mDataSource;
	private Context mContext;
	/**
	 * Holds the row currently being bound; getView sets it before setUserLogo reads it, so
	 * setUserLogo relies on being called from within getView.
	 */
	private Holder mHolder;
	/**
	 * Maps a group key to the list position of that group's first row; "-1" and "-2" mark the two
	 * special groups, and any other key is a record's first-character value.
	 */
	private Map<String,Integer> keyIndex;
	
	public ShareUserAdapter(List<ShareUserModel> mModel,Context mContext,Map<String,Integer> keyIndex) {
		super();
		this.mDataSource = mModel;
		this.mContext = mContext;
		this.keyIndex = keyIndex;
	}
	
	/**
	 * List and index are replaced together so that the header positions keep matching the list
	 * they were computed for.
	 */
	public void setDataSource(List<ShareUserModel> mModel, Map<String,Integer> keyIndex) {
		this.mDataSource = mModel;
		this.keyIndex = keyIndex;
	}

	@Override
	public int getCount() {
		if(mDataSource!=null&&mDataSource.size()>0) {
			return mDataSource.size();
		}else {
			return 0;
		}
	}

	@Override
	public ShareUserModel getItem(int position) {
		// Returns null instead of throwing when the list is null or empty, or when the position is
		// at or past the end.
		if(mDataSource==null||mDataSource.size()==0||mDataSource.size()<=position) {
			return null;
		}else {
			return mDataSource.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow its record when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ent_contact, null);
			mHolder.vTitleImg = (ImageView) convertView.findViewById(R.id.ent_title_img);
			mHolder.vLastName = (TextView) convertView.findViewById(R.id.ent_name_last);
			mHolder.vName = (TextView) convertView.findViewById(R.id.ent_name);
			mHolder.vNumber = (TextView) convertView.findViewById(R.id.ent_number);
			mHolder.vPhone = (ImageView) convertView.findViewById(R.id.ent_phone);
			// Keeps the layout's original phone icon so that a recycled row which last showed the
			// disabled icon can be restored further down.
			mHolder.phoneImage = mHolder.vPhone.getDrawable();
			mHolder.userLogo = (ImageView)convertView.findViewById(R.id.ent_photo_iv);
			mHolder.vTileText = (TextView) convertView.findViewById(R.id.ent_title_text);
			mHolder.vTileContainer = (FrameLayout) convertView.findViewById(R.id.ent_title);
			mHolder.isCompanyManagerFlyt = (FrameLayout) convertView.findViewById(R.id.is_company_Manager_flyt);
			convertView.setTag(mHolder);
		}else {
			mHolder = (Holder) convertView.getTag();
		}
		// Reset on every bind, because a recycled view may carry any earlier state and this list
		// never shows that frame.
		mHolder.isCompanyManagerFlyt.setVisibility(View.GONE);
		
		final ShareUserModel mTempModel = mDataSource.get(position);
		// Header content is chosen in a fixed order: constant user icon, then sort-weight icon,
		// then a letter. For example, a constant user at position 0 with keyIndex {"-1": 0} gets
		// the icon header.
		if(initalIndex(mTempModel,position)) {
			mHolder.vTileContainer.setVisibility(View.VISIBLE);
			if(mTempModel.getIsConstUser()>0) {
				mHolder.vTitleImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_common_2));
				mHolder.vTitleImg.setVisibility(View.VISIBLE);
				mHolder.vTileText.setVisibility(View.GONE);
			}else if(mTempModel.getSortWeight()>0) {
				mHolder.vTitleImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_leader_2));
				mHolder.vTitleImg.setVisibility(View.VISIBLE);
				mHolder.vTileText.setVisibility(View.GONE);
			}else {
				// The "}" group key is displayed as "#"; any other key is upper-cased, e.g. "a"
				// becomes "A".
				if(mTempModel.getFirstChat().equals("}")) {
					mHolder.vTileText.setText("#");
					mHolder.vTitleImg.setVisibility(View.GONE);
					mHolder.vTileText.setVisibility(View.VISIBLE);
				}else {
					mHolder.vTileText.setText(mTempModel.getFirstChat().toUpperCase());
					mHolder.vTitleImg.setVisibility(View.GONE);
					mHolder.vTileText.setVisibility(View.VISIBLE);
				}
			}
		}else {
			mHolder.vTileContainer.setVisibility(View.GONE);
		}
		// The placeholder text stays only when the hide flag is "1"; otherwise the row shows the
		// account, or empty text when there is none.
		String phone = "私密";
		if(!"1".equals(mTempModel.getIsHideContactInfo())) {
			if(StringUtils.isEmpty(mTempModel.getAccount())) {
				phone = "";
			}else {
				phone = mTempModel.getAccount();
			}
			// Restores the enabled look, since a recycled view may still show the disabled icon
			// from a hidden-contact row.
			mHolder.vPhone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_phone));
			mHolder.vPhone.setImageDrawable(mHolder.phoneImage);
			mHolder.vPhone.setEnabled(true);
		}
		mHolder.vNumber.setText(phone);
		if(mTempModel.getRealname() != null && mTempModel.getRealname().length()>0){
			mHolder.vName.setText(mTempModel.getRealname());
		}else{
			mHolder.vName.setText("");
		}

		setUserLogo(mTempModel);
		mHolder.vPhone.setVisibility(View.VISIBLE);
		mHolder.vPhone.setTag(mTempModel.getRealname());
		// The account is read when the button is clicked; ACTION_CALL dials directly and needs the
		// CALL_PHONE permission.
		mHolder.vPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = mTempModel.getAccount();
				Uri uri = Uri.parse("tel:"+phone);
				Intent it = new Intent(Intent.ACTION_CALL,uri);
				mContext.startActivity(it);
			}
		});
		if(mTempModel != null){
			// Runs after setOnClickListener because that call makes the view clickable again, so
			// only this later setClickable(false) leaves hidden-contact rows unclickable.
			if("1".equals(mTempModel.getIsHideContactInfo())){
				mHolder.vPhone.setClickable(false);
				mHolder.vPhone.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
				mHolder.vPhone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
			}
		}
		return convertView;
	}
	
	/**
	 * 设置用户logo
	 */
	private void setUserLogo(ShareUserModel mTempModel) {
		String logoUrl = mTempModel.getLogoUrl();
		if(!StringUtils.isEmpty(logoUrl)) {
			// Inserts "_small" before the last dot, e.g. "a/b.jpg" becomes "a/b_small.jpg";
			// without a dot in the file name the URL is used as is.
			int mark = logoUrl.lastIndexOf(".");
			final String smallLogoUrl = mark > logoUrl.lastIndexOf("/") ? logoUrl.substring(0, mark) + "_small" + logoUrl.substring(mark) : logoUrl;
			ImageCacheUtil.loadImage(mHolder.userLogo, R.drawable.icon_yellowpages_photograph_nodata, R.drawable.icon_yellowpages_failure_384, smallLogoUrl);
			mHolder.userLogo.setVisibility(View.VISIBLE);
			mHolder.vLastName.setVisibility(View.GONE);
		}else{
	    	// Without a logo URL, the avatar becomes a text badge built from the real name, with a
	    	// background color derived from the account.
	    	setUserColor(mTempModel.getAccount(),mHolder.vLastName);
	    	HeaderViewUtils.setUserHeaderText(mHolder.vLastName, mTempModel.getRealname());
			mHolder.userLogo.setVisibility(View.GONE);
			mHolder.vLastName.setVisibility(View.VISIBLE);
		}
	}
	
	private void showBigImage(String bigLoginUrl) {
		// Opens the image viewer, passing the URL under the "bigImagePath" extra.
		Intent i = new Intent(mContext, ShowCropBigImage.class);
		i.putExtra("bigImagePath",bigLoginUrl);
		mContext.startActivity(i);
	}
	
	/**
	 * 设置用户头像logo背景
	 * @param account
	 * @param llyt
	 */
	public static void setUserColor(String account,TextView llyt){
		String phone = account;
		// Only all-digit accounts are colored by their last digit, and digits share colors in
		// pairs. For example, "13800001237" ends in 7 and gets bg_radius_7. An empty or
		// non-numeric account falls back to bg_radius_3.
		if(!StringUtils.isEmpty(phone)&&StringUtils.isNum(phone)){
			int lastNumber = Integer.parseInt(phone.substring(phone.length() - 1,phone.length()));
			switch (lastNumber) {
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
				default:
					break;
			}
		}else{
			llyt.setBackgroundResource(R.drawable.bg_radius_3);
		}
	}
	
	
	
	/**
	 * 判断该位置是否为所在分组的第一项
	 * @param pos
	 */
	private boolean initalIndex(ShareUserModel mTempModel,int pos) {
		// A null or empty index means no row gets a header.
		if(keyIndex!=null&&keyIndex.size()>0) {
			// Each check falls through to the next, so a constant user not at the "-1" position
			// can still match the sort-weight or first-character entry.
			if(mTempModel.getIsConstUser()>0&&(keyIndex.get("-1")!=null&&keyIndex.get("-1")==pos)) {
				return true;
			}else if(mTempModel.getSortWeight()>0&&(keyIndex.get("-2")!=null&&keyIndex.get("-2")==pos)) {
				return true;
			}else if(keyIndex.get(mTempModel.getFirstChat())!=null&&keyIndex.get(mTempModel.getFirstChat())==pos) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Caches one row's child views so that findViewById runs only when the row is first inflated.
	 */
	class Holder {
		ImageView userLogo;
		TextView vLastName;
		ImageView vPhone;
		Drawable phoneImage;
		TextView vNumber;
		TextView vName;
		ImageView vTitleImg;
		FrameLayout isCompanyManagerFlyt;
		ImageView vSelect;
		TextView vTileText;
		FrameLayout vTileContainer;

	}

}
