/*
 * Shows up to eight suggested contacts, each with a coloured initial tile, a name and a check
 * mark, and lets the user toggle them by tapping. Selection is kept as row positions in vSelctPos.
 * Every shown row starts out selected, and setDataSource resets the selection the same way.
 * getSelectUser maps the positions back to users in the current list.
 */
package cn.mellerex.wepi.mclient.controller.contacts.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.model.db.UserModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecomandContactAdapter extends BaseAdapter {

	private List<UserModel> dataSource;

	private Context mContext;

	private Holder mHolder;

	/**
	 * Positions of checked rows. They index into dataSource, so they only make sense for the list
	 * they were built from.
	 */
	private Set<Integer> vSelctPos;

	public RecomandContactAdapter(Context mContext, List<UserModel> dataSource) {
		this.mContext = mContext;
		this.dataSource = dataSource;
		vSelctPos = new HashSet<Integer>();
		initialSet();
	}

	public void setDataSource(List<UserModel> dataSource) {
		this.dataSource = dataSource;
		vSelctPos = new HashSet<Integer>();
		initialSet();
	}

	/**
	 * Marks every displayed row: a list of 12 gives positions 0 to 7, and a list of 3 gives 0 to
	 * 2. The cap of 8 matches getCount.
	 */
	private void initialSet() {
		if ((dataSource != null) && (dataSource.size() > 0)) {
			int count = 0;
			if (dataSource.size() > 8) {
				count = 8;
			} else {
				count = dataSource.size();
			}
			for (int i = 0; i < count; i++) {
				vSelctPos.add(i);
			}
		}
	}

	@Override
	public int getCount() {
		return ((dataSource != null) && (dataSource.size() > 0)) ? ((dataSource.size() > 8) ? 8 : dataSource.size()) : 0;
	}

	/**
	 * Returns null, not an empty list, when nothing is checked. Otherwise it returns users in the
	 * set's iteration order, which a HashSet does not tie to position.
	 */
	public List<UserModel> getSelectUser() {
		List<UserModel> mSelectPer = null;
		if (vSelctPos != null && vSelctPos.size() > 0) {
			mSelectPer = new ArrayList<UserModel>();
			for (Integer i : vSelctPos) {
				mSelectPer.add(dataSource.get(i));
			}
		}

		return mSelectPer;
	}

	@Override
	public UserModel getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recomand_contact, null);
			mHolder.vView = (TextView) convertView.findViewById(R.id.recom_contact_img);
			mHolder.vName = (TextView) convertView.findViewById(R.id.recom_contact_name);
			mHolder.vCheck = (ImageView) convertView.findViewById(R.id.recom_contact_check);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// The check mark is set on every call, because a reused view may carry the previous row's
		// state.
		if (vSelctPos.contains(position)) {
			mHolder.vCheck.setVisibility(View.VISIBLE);
		} else {
			mHolder.vCheck.setVisibility(View.GONE);
		}
		UserModel mModel = dataSource.get(position);
		String account = mModel.getAccount();
		// The tile colour comes from the account's last character, or from '\001' when there is no
		// account.
		if (account != null && account.length() > 0) {
			Drawable mBg = DbOperation.getClor(account.charAt(account.length() - 1));
			mHolder.vView.setBackgroundDrawable(mBg);
		} else {
			Drawable mBg = DbOperation.getClor('\001');
			mHolder.vView.setBackgroundDrawable(mBg);
		}
		// The tile text is the last character of the trimmed name; e.g. "Wang Li " gives "i".
		if (mModel.getRealname() != null && mModel.getRealname().trim().length() > 0) {
			mHolder.vView.setText(mModel.getRealname().trim().substring(mModel.getRealname().trim().length() - 1));
			mHolder.vName.setText(mModel.getRealname());
		} else {
			mHolder.vView.setText("");
			mHolder.vName.setText("");
		}
		// Tapping toggles this position in the set and redraws, so the check mark follows the set.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vSelctPos.contains(position)) {
					vSelctPos.remove(position);
				} else {
					vSelctPos.add(position);
				}
				notifyDataSetChanged();
			}
		});

		return convertView;

	}

	class Holder {
		TextView vView;
		TextView vName;
		ImageView vCheck;
	}

}
