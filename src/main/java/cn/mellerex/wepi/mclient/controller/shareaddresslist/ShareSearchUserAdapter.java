/*
 * Binds ShareUserModel rows into item_local_contact views: an avatar image or a coloured initial,
 * the name, the company, a phone number and a call button. setDataSource keeps the list it is
 * given, so the activity refreshes rows by changing that list and calling notifyDataSetChanged.
 * getView reuses rows through a Holder stored as the view's tag and resets the bound fields on
 * each call, so a recycled row does not keep the previous user's state. A hide flag of "1" masks
 * the number as "私密" and disables the call button.
 */
package cn.mellerex.wepi.mclient.controller.shareaddresslist;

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
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

/**
 * 通讯录滚动的适配器
 */
public class ShareSearchUserAdapter extends BaseAdapter {

	/**
	 * The holder of the row currently being bound; setUserLogo reads this field, so getView must
	 * assign it before calling setUserLogo.
	 */
	private Holder mHolder;
	private Context mContext;
	private List<ShareUserModel> mUserList;


	public ShareSearchUserAdapter(Context mContext, List<ShareUserModel> mUserList) {

		this.mContext = mContext;
		this.mUserList = mUserList;
	}

	/**
	 * Keeps the reference it is given; passing null makes getCount return 0.
	 */
	public void setDataSource(List<ShareUserModel> mUserList) {

		this.mUserList = mUserList;
	}

	@Override
	public int getCount() {

		return mUserList != null ? mUserList.size() : 0;
	}

	@Override
	public ShareUserModel getItem(int position) {

		// Reads the list directly, so callers must pass a position below getCount.
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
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
			// Keeps the phone icon as inflated so that a row that is not hidden can restore it
			// after the row was recycled from a hidden one.
			mHolder.vPhoneDefault = mHolder.vPhone.getDrawable();

			convertView.setTag(mHolder);

			mHolder.isCompanyManagerFlyt = (FrameLayout) convertView.findViewById(R.id.is_company_Manager_flyt);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// setUserLogo runs before the name and company texts, which depend on the holder chosen
		// above.
		final ShareUserModel mTempModel = mUserList.get(position);
        setUserLogo(mTempModel);
		mHolder.isCompanyManagerFlyt.setVisibility(View.GONE);

		// A row with no company name shows an empty company text.
		if(!StringUtils.isEmpty(mTempModel.getCompanyName())) {
			mHolder.vType.setText(mTempModel.getCompanyName());
		} else {
			mHolder.vType.setText("");
		}
		// This runs after setUserLogo, so for a non-empty name the header text set here replaces
		// the last-character initial written there.
		if (mTempModel.getRealname() != null && mTempModel.getRealname().length() > 0) {
			HeaderViewUtils.setUserHeaderText(mHolder.vFirstName, mTempModel.getRealname());
			mHolder.vName.setText(mTempModel.getRealname());
		} else {
			mHolder.vFirstName.setText("");
			mHolder.vName.setText("");
		}

		mHolder.vSelect.setVisibility(View.GONE);
		mHolder.vSelect.setClickable(false);

		mHolder.vPhone.setVisibility(View.VISIBLE);
		mHolder.vPhone.setTag(mTempModel);
		// The listener captures this row's model and dials "tel:" followed by the account when the
		// account is not null.
		mHolder.vPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mTempModel != null && mTempModel.getAccount() != null) {
					Uri uri = Uri.parse("tel:" + mTempModel.getAccount());
					Intent it = new Intent(Intent.ACTION_CALL, uri);
					mContext.startActivity(it);
				}
			}
		});

		// Hidden rows get the disabled icon as both image and background, and their click is
		// turned off. Other rows get the saved default image back; their bg_phone background is
		// set in setUserLogo.
		if(mTempModel != null && "1".equals(mTempModel.getIsHideContactInfo())) {
            mHolder.vPhone.setClickable(false);
            mHolder.vPhone.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
            mHolder.vPhone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
        } else {
            mHolder.vPhone.setImageDrawable(mHolder.vPhoneDefault);
        }
		return convertView;
	}

    /**
     * 设置用户头像或首字以及显示的号码
     */
    private void setUserLogo(ShareUserModel mTempModel) {
        String logoUrl = mTempModel.getLogoUrl();

        // 显示用户logo或首字
        if (!StringUtils.isEmpty(logoUrl)) {

            // 获取小头像路径
            int mark = logoUrl.lastIndexOf(".");
            // Inserts "_small" before the last dot, e.g. "a/b.png" becomes "a/b_small.png". A URL
            // whose last path segment has no dot is used as it is.
            String smallLogoUrl = mark > logoUrl.lastIndexOf("/")
                    ? logoUrl.substring(0, mark) + "_small" + logoUrl.substring(mark) : logoUrl;

            // Loads the small URL, with a placeholder drawable shown while it loads and another
            // drawable shown if loading fails.
            ImageCacheUtil.loadImage(mHolder.userLogo, R.drawable.icon_yellowpages_photograph_nodata,
                    R.drawable.icon_yellowpages_failure_384, smallLogoUrl);
            mHolder.userLogo.setVisibility(View.VISIBLE);
            mHolder.vFirstName.setVisibility(View.GONE);
        } else {
            // Without a logo, the initial's background colour comes from the account. Its text is
            // the last character of the trimmed real name, so "Li Na" shows "a".
            setUserColor(mTempModel.getAccount(), mHolder.vFirstName);
            if (mTempModel.getRealname() != null && mTempModel.getRealname().trim().length() > 0) {
                mHolder.vFirstName.setText(String.valueOf(mTempModel.getRealname().trim().charAt(mTempModel.getRealname().trim().length()-1)));
            }
            mHolder.userLogo.setVisibility(View.GONE);
            mHolder.vFirstName.setVisibility(View.VISIBLE);
        }

        // The number defaults to "私密". Rows that are not hidden show the account, or "" when it is
        // empty, and their phone and select views are re-enabled.
        String phone = "私密";
        if (!"1".equals(mTempModel.getIsHideContactInfo())) {
            if(StringUtils.isEmpty(mTempModel.getAccount())) {
                phone = "";
            }else {
                phone = mTempModel.getAccount();
            }
            mHolder.vPhone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_phone));
            mHolder.vPhone.setEnabled(true);
            mHolder.vSelect.setEnabled(true);
        }
        mHolder.vNumber.setText(phone);
    }

    /**
     * 按号码的最后一位数字设置头像背景色
     */
    public static void setUserColor(String phone, TextView textView) {
        // An empty account, or one StringUtils.isNum rejects, gets bg_radius_3. Otherwise the last
        // digit picks the colour, with digits paired as 1-2, 3-4, 5-6 and 7-8, and 0 and 9 on
        // their own. For example, "13800001234" ends in 4 and gets bg_radius_3.
        if (StringUtils.isEmpty(phone)||!StringUtils.isNum(phone)) {
            textView.setBackgroundResource(R.drawable.bg_radius_3);
        }else {
            int lastNumber = Integer.parseInt(phone.substring(phone.length() - 1, phone.length()));
            switch (lastNumber) {
                case 0:
                    textView.setBackgroundResource(R.drawable.bg_radius_0);
                    break;
                case 1:
                case 2:
                    textView.setBackgroundResource(R.drawable.bg_radius_1);
                    break;
                case 3:
                case 4:
                    textView.setBackgroundResource(R.drawable.bg_radius_3);
                    break;
                case 5:
                case 6:
                    textView.setBackgroundResource(R.drawable.bg_radius_5);
                    break;
                case 7:
                case 8:
                    textView.setBackgroundResource(R.drawable.bg_radius_7);
                    break;
                case 9:
                    textView.setBackgroundResource(R.drawable.bg_radius_9);
                    break;
            }
        }
    }

    /**
     * Caches a row's views, so findViewById runs only when a row is first inflated.
     */
    class Holder {

        public FrameLayout isCompanyManagerFlyt;// 是管理员显示的 logo 样式
        public ImageView userLogo;
        public FrameLayout vTitle;
        public TextView vTitleText;
        public TextView vFirstName;
        public TextView vName;
        public TextView vType;
        public ImageView vPhone;
        public android.graphics.drawable.Drawable vPhoneDefault;
        public TextView vNumber;
        public ImageView vSelect;
    }

}
