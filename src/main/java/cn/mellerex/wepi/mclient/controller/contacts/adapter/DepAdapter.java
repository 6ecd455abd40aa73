/*
 * Lists departments for contact browsing, where element 0 of the data list is either a header row
 * for the current department or null. When it is null, getCount hides it and getView shifts each
 * position up by one, so list positions and data indices differ by one. A row whose data index
 * equals selectPos is highlighted, and rows with child departments show a more icon. In selection
 * mode with more than one user needed, each row shows a checkbox whose state comes from the shared
 * org-id set; its tag is the data index, and its clicks go to the caller's listener.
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
import cn.mellerex.wepi.mclient.model.db.EntDepModel;

import java.util.List;
import java.util.Set;

/** 
 * Description: 通讯录部门人员切换Adapter
 */
public class DepAdapter extends BaseAdapter {

    /** 上下文引用 */
    private Context mContext;

    /** 数据Model */
    private List<EntDepModel> dataSource;

    /**
     * Holder of the row being bound, overwritten on every getView call.
     */
    private Holder mHolder;
    
    /** 指定item被点击 */
    private int selectPos = -1;
    
    /** 是否为选择模式  */
    private Boolean mIsSelection = false;
    
    /**
     * The caller's set is stored by reference, so changes made through getSet or by the caller
     * show up in the checkbox states on the next redraw.
     */
    private Set<String> mSelectOrgSet;
    
    public View.OnClickListener mCheckOnclikListion;
    
    /** 需要选择的人员个数  */
    private int needUserCount;
    
    public DepAdapter(Context context, List<EntDepModel> data, Set<String> selectOrgSet,
            View.OnClickListener listener, boolean isSelectionModel, int count) {
        this.mContext = context;
        this.dataSource = data;
        this.mIsSelection = isSelectionModel;
        this.mSelectOrgSet = selectOrgSet;
        this.mCheckOnclikListion = listener;
        this.needUserCount = count;
    }

    /**
     * Clears the highlight so it cannot point into the new list; it does not notify the view.
     */
    public void setDataSource(List<EntDepModel> dataSource) {
        this.dataSource = dataSource;
        //重置被点击标示
        selectPos = -1;
    }
    
    public List<EntDepModel> getDataSource() {
        return dataSource;
    }
    
    public void setSelectModel(Boolean model, int userCount) {
        this.mIsSelection = model;
        this.needUserCount = userCount;
    }
    
    public void setSelectPos(int pos) {
        this.selectPos = pos;
    }
    
    public Set<String> getSet() {
        return mSelectOrgSet;
    }
    
    @Override
    public int getCount() {
        //check头目为null就去掉第一个
        return dataSource != null && dataSource.size() > 0 
            ? dataSource.get(0) == null ? dataSource.size()- 1 : dataSource.size() : 0;
    }

    @Override
    public EntDepModel getItem(int position) {
        // This uses the raw index with no shift, so with a null first element getItem(0) returns
        // null.
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_dep, null);
            mHolder.vSelectMark = (ImageView) convertView.findViewById(R.id.contact_sel_mark);
            mHolder.vOrgState = (ImageView) convertView.findViewById(R.id.contact_org_state);
            mHolder.vSlection = (ImageView) convertView.findViewById(R.id.contact_select);
            mHolder.vDepName = (TextView) convertView.findViewById(R.id.contact_dep_name);
            mHolder.vDepNumber = (TextView) convertView.findViewById(R.id.contact_dep_number);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        //通讯录自定义实体
        EntDepModel mEnt = dataSource.get(position);

        //第一个元素为标题头，改变头目样式
        if (position == 0 && mEnt != null) {
            mHolder.vSelectMark.setVisibility(View.GONE);
     	    mHolder.vOrgState.setBackgroundDrawable(
     		                mContext.getResources().getDrawable(R.drawable.icon_contact_back_pressed));
     	    mHolder.vOrgState.setVisibility(View.VISIBLE);
            //改变文字的颜色
     	    mHolder.vDepName.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
            if (mEnt.getOrgName() != null) {
                mHolder.vDepName.setText(mEnt.getOrgName());
            }
            //设置部门人数
            mHolder.vDepNumber.setText(String.format(
                    mContext.getResources().getString(R.string.common_bracket_info_string),
                    mEnt.getUserCount()));
        } else {
            //第一个元素为null时，取其下面的一条
            if (dataSource.get(0) == null) {
                // With [null, A, B], position 0 maps to index 1 (A) and position 1 maps to index 2
                // (B). The shifted value is used below for selectPos and the checkbox tag.
                ++position;
                mEnt = dataSource.get(position);
            }
            //设置部门人数
            mHolder.vDepNumber.setText(String.format(
                    mContext.getResources().getString(R.string.common_bracket_info_string),
                    mEnt.getUserCount()));
            //点击一项的显示背景逻辑
            if (selectPos == position) {
                mHolder.vSelectMark.setVisibility(View.VISIBLE);
                mHolder.vOrgState.setBackgroundDrawable(
                        mContext.getResources().getDrawable(R.drawable.icon_contact_more_pressed));
                //改变文字的颜色
     		    mHolder.vDepName.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
            } else {
                mHolder.vSelectMark.setVisibility(View.GONE);
                mHolder.vOrgState.setBackgroundDrawable(
                        mContext.getResources().getDrawable(R.drawable.icon_contact_more_default));
     		    mHolder.vDepName.setTextColor(mContext.getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
            }
            
            if (mEnt.getOrgName() != null) {
                mHolder.vDepName.setText(mEnt.getOrgName());
            }
            //子部门判断
            if (mEnt.getChildOrgCount() != null && Integer.parseInt(mEnt.getChildOrgCount()) > 0) {
                mHolder.vOrgState.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so department names line up
                // across rows.
                mHolder.vOrgState.setVisibility(View.INVISIBLE);
            }
         }
        
        //设置组织CheckBox选择, 根据needUserCount判断需要选人的个数，大于1时有多选按钮，否则没有多选按钮
        if (mIsSelection && needUserCount > 1) {
            if (mSelectOrgSet.contains(mEnt.getOrgId())) {
                mHolder.vSlection.setSelected(true);
            } else {
                mHolder.vSlection.setSelected(false);
            }
            mHolder.vSlection.setVisibility(View.VISIBLE);
            //设置Tag角标处理
            mHolder.vSlection.setTag(position);
            //设置onclik回调，业务层复写
            mHolder.vSlection.setOnClickListener(mCheckOnclikListion);
        } else {
            mHolder.vSlection.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class Holder {
        //返回/子部门状态图标
        ImageView vOrgState;
        //选中标记
        ImageView vSelectMark;
        //部门名称
        TextView vDepName;
        //多选按钮
        ImageView vSlection;
        //部门人数
        TextView vDepNumber;
    }
}
