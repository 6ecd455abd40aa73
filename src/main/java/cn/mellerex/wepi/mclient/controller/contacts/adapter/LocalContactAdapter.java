/*
 * Backs a contact list view. Each row shows a contact's name, account number, avatar text, an
 * optional type label and a manager badge, plus either a selection marker or a call button.
 * Alphabetic section headers come from keyIndex: a header appears only on the row whose position
 * that index maps to the row's first-character key. setDataSource, setType and SetSelected only
 * store new state and do not notify, so rows change only when the list next redraws, for example
 * after notifyDataSetChanged.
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
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalContactAdapter extends BaseAdapter {

	/**
	 * Rows to show. It may be null, in which case getCount reports 0.
	 */
	private List<UserModel> mModel;

	private Context mContext;

	private Holder mHolder;

	/**
	 * Maps a first-character key to the position of the row that carries that key's section
	 * header, e.g. {"a"=0, "b"=3}.
	 */
	private Map<String, Integer> keyIndex;

	/**
	 * When true, rows show the selection marker instead of the call button.
	 */
	private boolean mIsSelect;

	/**
	 * User ids of the selected contacts, matched against each row's getUserId. It may be null, and
	 * then the marker's selected state is left as it is.
	 */
	private Set<String> mSelectSet;

	/**
	 * "L" hides the per-row type label and any other value shows it. It must not be null, since
	 * getView calls equals on it.
	 */
	private String Type;

	/**
	 * Number of users to be picked. A value of 1 or less switches the marker to the single-choice
	 * drawable.
	 */
	private int needUserCount;

	public LocalContactAdapter(List<UserModel> mModel, Context mContext, Map<String, Integer> keyIndex, boolean mIsSelect, Set<String> mSelectSet, String Type, int needUserCount) {
		this.mModel = mModel;
		this.mContext = mContext;
		this.keyIndex = keyIndex;
		this.mIsSelect = mIsSelect;
		this.mSelectSet = mSelectSet;
		this.Type = Type;
		this.needUserCount = needUserCount;
	}

	public void setType(String mType) {
		this.Type = mType;
	}

	public void SetSelected(boolean mIsSelect, int needUserCount) {
		this.mIsSelect = mIsSelect;
		this.needUserCount = needUserCount;
	}

	/**
	 * The list and the index are replaced together so that keyIndex positions refer to the new
	 * list.
	 */
	public void setDataSource(List<UserModel> mModel, Map<String, Integer> keyIndex) {
		this.mModel = mModel;
		this.keyIndex = keyIndex;
	}

	@Override
	public int getCount() {
		return (mModel != null && mModel.size() > 0) ? mModel.size() : 0;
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

		// Child views are looked up once per inflated row and kept in its tag. Every visible
		// property below is set on each call, so a reused row does not keep the previous contact's
		// state.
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
			mHolder.userIcon = (ImageView) convertView.findViewById(R.id.ent_photo_iv);
			mHolder.isCompanyManagerFlyt = (FrameLayout) convertView.findViewById(R.id.is_company_Manager_flyt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final UserModel mTempModel = mModel.get(position);
		mHolder.userIcon.setVisibility(View.GONE);
		// In "L" mode the type label is hidden. Otherwise contacts of type "E" get "(单位)" and all
		// others get "(本地)".
		if (Type.equals("L")) {
			mHolder.vType.setVisibility(View.GONE);
		} else {
			mHolder.vType.setVisibility(View.VISIBLE);
			if ("E".equals(mTempModel.getType())) {
				mHolder.vType.setText("(单位)");
			} else {
				mHolder.vType.setText("(本地)");
			}
		}
		// The header shows only on the first row of its group. With keyIndex {"b"=3}, row 3 with
		// key "b" shows "B" and row 4 shows none. The key "}" is displayed as "#".
		if (initalIndex(mTempModel.getFirstChat(), position)) {
			mHolder.vTitle.setVisibility(View.VISIBLE);
			if (mTempModel.getFirstChat().equals("}")) {
				mHolder.vTitleText.setText("#");
			} else {
				mHolder.vTitleText.setText(mTempModel.getFirstChat().toUpperCase());
			}

		} else {
			mHolder.vTitle.setVisibility(View.GONE);
		}

		// Rows without an account get an empty number field and a fixed background from
		// DbOperation.getClor('a').
		if (mTempModel.getAccount() != null && !mTempModel.getAccount().equals("")) {
			HeaderViewUtils.setUserHeaderText(mHolder.vFirstName, mTempModel.getRealname());
			mHolder.vNumber.setText(mTempModel.getAccount());
		} else {
			mHolder.vNumber.setText("");
			mHolder.vFirstName.setBackgroundDrawable(DbOperation.getClor('a'));
		}
		mHolder.vFirstName.setVisibility(View.VISIBLE);

		// This block runs after the account block, so for a row with a real name its header text
		// is what vFirstName finally holds; without a name the avatar text is cleared.
		if (mTempModel.getRealname() != null && mTempModel.getRealname().length() > 0) {
			HeaderViewUtils.setUserHeaderText(mHolder.vFirstName, mTempModel.getRealname());
			mHolder.vName.setText(mTempModel.getRealname());
		} else {
			mHolder.vFirstName.setText("");
			mHolder.vName.setText("");
		}

		// In selection mode the marker itself is not clickable and the phone button is hidden.
		if (this.mIsSelect) {
			mHolder.vSelect.setVisibility(View.VISIBLE);
			mHolder.vSelect.setClickable(false);
			mHolder.vPhone.setVisibility(View.GONE);
			if (needUserCount <= 1) {
				mHolder.vSelect.setBackgroundResource(R.drawable.simple_user_select);
			} else {
				mHolder.vSelect.setBackgroundResource(R.drawable.select_contact);
			}
			if (mSelectSet != null) {
				if (mSelectSet.contains(mTempModel.getUserId())) {
					mHolder.vSelect.setSelected(true);
				} else {
					mHolder.vSelect.setSelected(false);
				}
			}
		} else {
			mHolder.vSelect.setVisibility(View.GONE);
			mHolder.vSelect.setClickable(false);
			mHolder.vPhone.setVisibility(View.VISIBLE);
			// The listener reads the contact from the button's tag and dials its account with
			// ACTION_CALL, which Android permits only with the CALL_PHONE permission. A null
			// account does nothing on click.
			mHolder.vPhone.setTag(mTempModel);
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
		// The manager badge shows only when getIsCompanyManager is exactly "Y".
		if ("Y".equals(mTempModel.getIsCompanyManager())) {
			mHolder.isCompanyManagerFlyt.setVisibility(View.VISIBLE);
		} else {
			mHolder.isCompanyManagerFlyt.setVisibility(View.GONE);
		}
		return convertView;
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
		public ImageView userIcon;
		public FrameLayout isCompanyManagerFlyt;
	}

	/**
	 * Returns true only when keyIndex has an entry for currentStr equal to pos. A null or empty
	 * index or an unknown key gives false, so no header is drawn.
	 */
	private boolean initalIndex(String currentStr, int pos) {
		if ((keyIndex != null) && (keyIndex.size() > 0)) {
			if (keyIndex.get(currentStr) != null) {
				if (keyIndex.get(currentStr) == pos) {
					return true;
				}
			}
		}
		return false;
	}
}
