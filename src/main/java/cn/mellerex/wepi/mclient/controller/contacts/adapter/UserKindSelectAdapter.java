/*
 * Supplies two or three contact-source labels for a dropdown. The closed control shows only the
 * text, while the opened list adds an icon for each label. The labels are built once in the
 * constructor in a fixed order: "单位", "本机", and "常用" only when isShowConst is true.
 */
package cn.mellerex.wepi.mclient.controller.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;

import java.util.ArrayList;
import java.util.List;

public class UserKindSelectAdapter extends BaseAdapter{

	/**
	 * Labels in display order. Positions passed to getView and getDropDownView index into this
	 * list.
	 */
	private List<String> mTextList;
	
	private Context mContext;
	
	private Holder mHolder;
	
	public UserKindSelectAdapter(boolean isShowConst, Context mContext) {
		// getData does not use mContext, so it is fine to build the list before mContext is
		// assigned.
		getData(isShowConst);
		this.mContext = mContext;
	}
	
	private void getData(boolean isShowConst) {
		mTextList = new ArrayList<String>();
		mTextList.add("单位");
		mTextList.add("本机");
		if (isShowConst) {
			mTextList.add("常用");
		}
	}

	@Override
	public int getCount() {
		return mTextList != null && mTextList.size() > 0 ? mTextList.size() : 0;
	}

	@Override
	public String getItem(int position) {
	
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_kind_select, null);
			mHolder.vImg = (ImageView) convertView.findViewById(R.id.kind_img);
			mHolder.vTextView = (TextView) convertView.findViewById(R.id.kind_text);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		String mText = mTextList.get(position);
		// Both views share one row layout. The closed view hides the icon that the drop-down rows
		// fill in.
		mHolder.vImg.setVisibility(View.GONE);
		if (mText.equals("单位")) {
			mHolder.vTextView.setText(mText);
		} else if (mText.equals("本机")) {
			mHolder.vTextView.setText(mText);
		} else {
			mHolder.vTextView.setText(mText);
		}
		
		return convertView;
	}

	
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_kind_select, null);
			mHolder.vImg = (ImageView) convertView.findViewById(R.id.kind_img);
			mHolder.vTextView = (TextView) convertView.findViewById(R.id.kind_text);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		String mText = mTextList.get(position);
		// The icon is chosen by label: "单位" and "本机" have their own icons, and any other label,
		// here only the optional "常用", gets the common icon.
		if (mText.equals("单位")) {
			mHolder.vImg.setImageResource(R.drawable.icon_contact_dropdownbox_enterprise);
			mHolder.vTextView.setText(mText);
		} else if (mText.equals("本机")) {
			mHolder.vImg.setImageResource(R.drawable.icon_contact_dropdownbox_local);
			mHolder.vTextView.setText(mText);
		} else {
			mHolder.vImg.setImageResource(R.drawable.icon_contact_dropdownbox_common);
			mHolder.vTextView.setText(mText);
		}

		return convertView;
	
	}

	
	/**
	 * View lookups cached on each row's tag. getView and getDropDownView both use it because they
	 * inflate the same layout.
	 */
	class Holder {
		TextView vTextView;
		ImageView vImg;
	}

}
