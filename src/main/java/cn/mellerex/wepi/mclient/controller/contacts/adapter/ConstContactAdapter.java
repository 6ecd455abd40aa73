/*
 * Fills frequent-contact rows from a list of UserModel records, reusing inflated views through a
 * Holder kept as each row's tag. For each row, getView sets the name and its last character, then
 * setUserLogo chooses between a remote small avatar and a text header and fills in the phone text.
 * The phone icon carries the UserModel as its tag, and its click listener reads that tag and
 * starts a call to the account value. When a contact's hide flag is "1", the number shows a
 * private label and the icon is made non-clickable with a disabled image.
 */
package cn.mellerex.wepi.mclient.controller.contacts.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.HeaderViewUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

/** 
 * Description: 常用联系人适配器
 * 
 */
public class ConstContactAdapter extends BaseAdapter {
    /** 上下文引用 */
    private Activity mContext;

    private List<UserModel> dataSource;
    
    /**
     * Holder of the row being bound, shared by getView and setUserLogo. setUserLogo depends on
     * getView having assigned it for the same row first.
     */
    private Holder mHolder;
    
    public ConstContactAdapter(Activity context, List<UserModel> data) {
        mContext = context;
        this.dataSource = data;
    }  
    
    @Override
    public int getCount() {
        // Both a null list and an empty list give zero rows.
        return dataSource != null && dataSource.size() > 0 ? dataSource.size() : 0;
    }

    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged.
     */
    public void setDataSource(List<UserModel> dataSource) {
        this.dataSource = dataSource;
    }
    
    public List<UserModel> getDataSource() {
        return dataSource;
    }
    
    @Override
    public UserModel getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        //item的id，position可以代表item的id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_const_contact, null, false);
            mHolder.vLastName = (TextView) convertView.findViewById(R.id.con_cotact_name_last);
            mHolder.vName = (TextView) convertView.findViewById(R.id.cont_contact_name);
            mHolder.vNumber = (TextView) convertView.findViewById(R.id.con_contact_number);
            mHolder.vPhone = (ImageView) convertView.findViewById(R.id.contact_phone);
            mHolder.userLogo = (ImageView) convertView.findViewById(R.id.ent_photo_iv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        final UserModel mUser = dataSource.get(position);
        // The name is trimmed before its last character is taken, so trailing spaces never become
        // the header letter, e.g. "王小明 " becomes "王小明" and the header shows "明".
        String temp = mUser.getRealname() != null ? mUser.getRealname().trim() : null;
        if (temp != null && !temp.equals("")) {
            String start = String.valueOf(temp.charAt(temp.trim().length()-1));
            mHolder.vLastName.setText(start);
            mHolder.vName.setText(temp);
        } else {
            mHolder.vLastName.setText("");
            mHolder.vName.setText("");
        }
        mUser.getAccount();
        //设置图标
        setUserLogo(mUser);
        //设置电话touser实体，方便onclik事件处理
        mHolder.vPhone.setTag(mUser);
        
        // A fresh listener is attached on every bind. Because it reads the tag at click time, a
        // recycled icon dials whichever contact it currently shows.
        mHolder.vPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel mModel = (UserModel) v.getTag();
                if (mModel != null && !StringUtils.isEmpty(mModel.getAccount())) {
                    // ACTION_CALL with a tel: URI places the call directly instead of opening the
                    // dialer, which requires the CALL_PHONE permission on Android.
                    Uri uri = Uri.parse("tel:" + mModel.getAccount().toString());  
                    Intent it = new Intent(Intent.ACTION_CALL, uri);
                    mContext.startActivity(it);
                }
            }
        });
        
        //手机为隐藏设置，禁用拨打事件
        if (mUser != null && "1".equals(mUser.getIsHideContactInfo())) {
            // This must come after setOnClickListener above, because that call makes the view
            // clickable again. In the opposite order, a hidden contact's icon would still respond
            // to clicks.
            mHolder.vPhone.setClickable(false);
            mHolder.vPhone.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.icon_contact_tel_disabled));
        }
        return convertView;
    }
    
    /**
     * 设置常用联系人LOGO头衔或者图标
     * @param mTempModel 联系人实体
     */
    private void setUserLogo(UserModel mTempModel) {
        String logoUrl = mTempModel.getLogoUrl();
        if (!StringUtils.isEmpty(logoUrl)) {
            // Inserts "_small" before the last dot, e.g. "a/b.png" becomes "a/b_small.png";
            // a URL whose file name has no dot is loaded as it is.
            int mark = logoUrl.lastIndexOf(".");
            String smallLogoUrl = mark > logoUrl.lastIndexOf("/") ? logoUrl.substring(0, mark) + "_small" + logoUrl.substring(mark) : logoUrl;
            ImageCacheUtil.loadImage(mHolder.userLogo, 
                    R.drawable.icon_yellowpages_photograph_nodata, R.drawable.icon_yellowpages_failure_384, smallLogoUrl);
            mHolder.userLogo.setVisibility(View.VISIBLE);
            mHolder.vLastName.setVisibility(View.GONE);
        } else {
            // With no logo, the text header is filled again from the real name through
            // HeaderViewUtils, after the last-character text that getView set.
            HeaderViewUtils.setUserHeaderText(mHolder.vLastName, mTempModel.getRealname());
            mHolder.userLogo.setVisibility(View.GONE);
            mHolder.vLastName.setVisibility(View.VISIBLE);
        }
        // This label is kept only when the hide flag is exactly "1". A null flag or any other
        // value counts as visible and is replaced by the account, or by an empty string if there
        // is no account.
        String phone = "私密";
        if (!"1".equals(mTempModel.getIsHideContactInfo())) {
            if (StringUtils.isEmpty(mTempModel.getAccount())) {
                phone = "";
            } else {
                phone = mTempModel.getAccount();
            }
            // Restores an icon that may be recycled from a hidden row: it puts back the normal
            // background, clears the disabled image and re-enables the view.
            mHolder.vPhone.setBackgroundDrawable(
                                    mContext.getResources().getDrawable(R.drawable.bg_phone));
            mHolder.vPhone.setImageDrawable(null);
            mHolder.vPhone.setEnabled(true);
        }
        mHolder.vNumber.setText(phone);
    }
    
    /** 
     * Description: model holder 
     */
    class Holder {
        //logo最后面字体
        public TextView vLastName;
        //常用名字
        public TextView vName;
        //电话号码
        public TextView vNumber;
        //手机拨号键
        public ImageView vPhone;
        //用户自定义Logo
        public ImageView userLogo;
    }
    
}
