/*
 * Renders contact search results using the local contact row layout. Each row has an avatar (a
 * logo image or a coloured text tile), name, number, type label and manager badge, and either a
 * selection marker or a call button. setUserLogo fills the avatar and number and re-enables the
 * controls for ordinary contacts. getView then applies selection mode and afterwards the
 * hidden-contact rules, so those rules take effect last. Contacts whose getIsHideContactInfo is
 * "1" show "私密" instead of a number. With filterHideContactInfo set their marker is disabled;
 * otherwise their call button is greyed out.
 */
package cn.mellerex.wepi.mclient.controller.contacts.adapter;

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
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;
import java.util.Set;

public class SearchContactAdapter extends BaseAdapter {

	private List<UserModel> mUserList;

	private Context mContext;

	/**
	 * Selection mode flag: true shows the marker, false shows the call button.
	 */
	private boolean isSelected;

	/**
	 * User ids of the selected contacts, matched against getUserId. It may be null.
	 */
	private Set<String> mSelectUser;

	private Holder mHolder;

	/**
	 * Number of users to pick. A value of 1 or less uses the single-choice drawables.
	 */
	private int needUserSelect;

	/** 是否过滤带有特殊号码标签的单位 */
	private boolean filterHideContactInfo;

	public SearchContactAdapter(Context mContext, List<UserModel> mUserList, boolean isSelectd, Set<String> mSelectUser, int needUserSelect, boolean filterHideContactInfo) {
		this.mContext = mContext;
		this.mUserList = mUserList;
		this.isSelected = isSelectd;
		this.mSelectUser = mSelectUser;
		this.needUserSelect = needUserSelect;
		this.filterHideContactInfo = filterHideContactInfo;
	}

	/**
	 * Only swaps the list; rows change once the list is redrawn.
	 */
	public void setDataSource(List<UserModel> mUserList) {
		this.mUserList = mUserList;
	}

	@Override
	public int getCount() {
		return mUserList != null ? mUserList.size() : 0;
	}

	@Override
	public UserModel getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Child views are looked up once per inflated row and kept in its tag. Properties are set
		// again below because rows are reused.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_contact, null);
			mHolder.vTitle = (FrameLayout) convertView.findViewById(R.id.contact_tile);
			mHolder.vTitleText = (TextView) convertView.findViewById(R.id.contact_title_text);
			mHolder.vFirstName = (TextView) convertView.findViewById(R.id.cotact_name_last);
			mHolder.vName = (TextView) convertView.findViewById(R.id.contact_name);
			mHolder.vType = (TextView) convertView.findViewById(R.id.contact_type);
			mHolder.vPhone = (ImageView) convertView.findViewById(R.id.contact_phone);
			mHolder.vNumber = (TextView) convertView.findViewById(R.id.contact_number);
			mHolder.vSelect = (ImageView) convertView.findViewById(R.id.contact_select);
			mHolder.userLogo = (ImageView) convertView.findViewById(R.id.ent_photo_iv);
			mHolder.isCompanyManagerFlyt = (FrameLayout) convertView.findViewById(R.id.is_company_Manager_flyt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final UserModel mTempModel = mUserList.get(position);
		// This must run before the blocks below, which override the enabled state and drawables it
		// restores.
		this.setUserLogo(mTempModel);

		// Unlike the local list, the type label here is always visible.
		if ("E".equals(mTempModel.getType())) {
			mHolder.vType.setText("单位");
		} else {
			mHolder.vType.setText("本地");
		}

		// vFirstName gets the last character of the trimmed name, replacing what setUserLogo wrote
		// there; e.g. "Zhang San" gives "n".
		if (mTempModel.getRealname() != null && mTempModel.getRealname().trim().length() > 0) {
			mHolder.vFirstName.setText(String.valueOf(mTempModel.getRealname().trim().charAt(mTempModel.getRealname().trim().length() - 1)));
			mHolder.vName.setText(mTempModel.getRealname());
		} else {
			mHolder.vFirstName.setText("");
			mHolder.vName.setText("");
		}

		// The marker is not clickable itself. Its selected state follows whether the user id is in
		// mSelectUser.
		if (isSelected) {
			mHolder.vSelect.setVisibility(View.VISIBLE);
			mHolder.vSelect.setClickable(false);
			mHolder.vPhone.setVisibility(View.GONE);
			if (needUserSelect <= 1) {
				mHolder.vSelect.setBackgroundResource(R.drawable.simple_user_select);
			} else {
				mHolder.vSelect.setBackgroundResource(R.drawable.select_contact);
			}
			if (mSelectUser != null) {
				if (mSelectUser.contains(mTempModel.getUserId())) {
					mHolder.vSelect.setSelected(true);
				} else {
					mHolder.vSelect.setSelected(false);
				}
			}
		} else {
			mHolder.vSelect.setVisibility(View.GONE);
			mHolder.vSelect.setClickable(false);
			mHolder.vPhone.setVisibility(View.VISIBLE);
			mHolder.vPhone.setTag(mTempModel);
			// The listener dials the account of the tagged contact with ACTION_CALL and does
			// nothing when that account is null.
			mHolder.vPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserModel mModel = (UserModel) v.getTag();
					if (mModel != null && mModel.getAccount() != null) {
						Uri uri = Uri.parse("tel:" + mModel.getAccount());
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						mContext.startActivity(it);
					}
				}
			});
		}
		/**
		 * 选择的人的时候，不能选择带有特殊号码标签的人；单纯查看的时候，点击好友标签开启电话按钮为不可点击状态
		 */
		if (mTempModel != null && "1".equals(mTempModel.getIsHideContactInfo()) && filterHideContactInfo) {
			// Hidden contacts in filtering mode cannot be picked. The marker is cleared, disabled
			// and given the default checkbox drawable, or the radio drawable when at most one user
			// is needed.
			mHolder.vSelect.setClickable(false);
			mHolder.vSelect.setSelected(false);
			mHolder.vSelect.setEnabled(false);
			mHolder.vSelect.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_setting_default));
			if (needUserSelect <= 1) {
				mHolder.vSelect.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.radio_contact_default));
			}
		} else if (mTempModel != null && "1".equals(mTempModel.getIsHideContactInfo()) && !filterHideContactInfo) {
			// This runs after setOnClickListener, which makes the view clickable. So a hidden
			// contact's call button ends up unclickable, with the disabled icon as both image and
			// background.
			mHolder.vPhone.setClickable(false);
			mHolder.vPhone.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
			mHolder.vPhone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
		}
		// The manager badge shows only when getIsCompanyManager is exactly "Y".
		if ("Y".equals(mTempModel.getIsCompanyManager())) {
			mHolder.isCompanyManagerFlyt.setVisibility(View.VISIBLE);
		} else {
			mHolder.isCompanyManagerFlyt.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Chooses between the remote logo and the coloured text tile, then fills the number field
	 * according to the hide flag.
	 */
	private void setUserLogo(UserModel mTempModel) {
		String logoUrl = mTempModel.getLogoUrl();
		if (!StringUtils.isEmpty(logoUrl)) {
			// The "_small" suffix goes before the last dot, e.g. "a/b.png" becomes
			// "a/b_small.png"; a URL whose file name has no dot is loaded as it is.
			int mark = logoUrl.lastIndexOf(".");
			String smallLogoUrl = mark > logoUrl.lastIndexOf("/") ? logoUrl.substring(0, mark) + "_small" + logoUrl.substring(mark) : logoUrl;
			// Loads the small logo with a placeholder and a failure drawable, and hides the text
			// tile in its place.
			ImageCacheUtil.loadImage(mHolder.userLogo, R.drawable.icon_yellowpages_photograph_nodata, R.drawable.icon_yellowpages_failure_384, smallLogoUrl);
			mHolder.userLogo.setVisibility(View.VISIBLE);
			mHolder.vFirstName.setVisibility(View.GONE);
		} else {
			// Without a logo, the text tile is coloured from the account's last digit and filled
			// by HeaderViewUtils.
			setUserColor(mTempModel.getAccount(), mHolder.vFirstName);
			HeaderViewUtils.setUserHeaderText(mHolder.vFirstName, mTempModel.getRealname());
			mHolder.userLogo.setVisibility(View.GONE);
			mHolder.vFirstName.setVisibility(View.VISIBLE);
		}

		String phone = "";
		if ("1".equals(mTempModel.getIsHideContactInfo()))
			phone = "私密";
		else {
			// 只有非私密的信息才能显示电话
			if (StringUtils.isEmpty(mTempModel.getAccount())) {
				phone = "";
			} else {
				phone = mTempModel.getAccount();
			}

			// Restores the normal phone drawable and re-enables both controls, undoing what a
			// hidden contact may have left on a reused row.
			mHolder.vPhone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_phone));
			mHolder.vPhone.setImageDrawable(null);
			mHolder.vPhone.setEnabled(true);
			mHolder.vSelect.setEnabled(true);
		}
		mHolder.vNumber.setText(phone);
	}

	/**
	 * 根据账号,设置单位logo背景颜色规则
	 * 
	 */
	public static void setUserColor(String phone, TextView llyt) {
		// Colours are grouped by last digit. 0 and 9 each have their own drawable, while 1-2, 3-4,
		// 5-6 and 7-8 share one; e.g. "13800001237" ends in 7 and gets bg_radius_7. Empty or
		// non-numeric input gets bg_radius_3, the same as 3 and 4.
		if (StringUtils.isEmpty(phone) || StringUtils.isNum(phone) == false) {
			// 设置为默认颜色
			llyt.setBackgroundResource(R.drawable.bg_radius_3);
		} else {
			// Only the final character is parsed, so a long number cannot overflow int here.
			int lastNumber = Integer.parseInt(phone.substring(phone.length() - 1, phone.length()));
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
			}
		}
	}

	class Holder {
		public FrameLayout vTitle;
		public TextView vTitleText;
		public TextView vFirstName;
		public TextView vName;
		public TextView vType;
		public ImageView vPhone;
		public TextView vNumber;
		public ImageView vSelect;
		public ImageView userLogo;
		public FrameLayout isCompanyManagerFlyt;
	}
}
