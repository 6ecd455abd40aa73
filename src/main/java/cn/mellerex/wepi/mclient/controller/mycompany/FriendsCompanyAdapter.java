/*
 * Displays each contact company as a list row with its logo, its name, a tip line built from a "#"
 * template, and a check box. The activity owns the selection state; this adapter only reflects
 * isSelect when it binds a row. Any check-box change the user makes is reported through
 * CBCheckedChangeListener.Change with the row's position. getNewDataSource keeps a cached
 * reference to the base adapter's list and reads the base adapter again only while that cache is
 * null or empty.
 */
package cn.mellerex.wepi.mclient.controller.mycompany;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.vo.SearchFriendsModel;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.util.List;

public class FriendsCompanyAdapter extends BaseListAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = FriendsCompanyAdapter.class.getSimpleName();
    private final LayoutInflater mFactory;
    private List<SearchFriendsModel> dataSource;
    private CBCheckedChangeListener cbCheckedChangeListener;
    public FriendsCompanyAdapter(Context context) {
        super(context);
        mFactory = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        View view = mFactory.inflate(R.layout.activity_search_company_item, null);
        // Refreshes the cached list whenever a new row view is created.
        dataSource = getNewDataSource();
        return view;
    }

    @Override
    public void bindView(View view, Context context, final int position) {
        ImageView iv_company_logo = (ImageView) view.findViewById(R.id.iv_company_logo);
        TextView tv_company_name = (TextView) view.findViewById(R.id.tv_company_name);
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        CheckBox ck_select = (CheckBox) view.findViewById(R.id.ck_select);

        dataSource = getNewDataSource();
        SearchFriendsModel searchResultModel = dataSource.get(position);
        ImageCacheUtil.loadImage(iv_company_logo, R.drawable.pic_128_default, R.drawable.pic_128_default, searchResultModel.companyLogoUrl);
        tv_company_name.setText(searchResultModel.companyName);
        // The placeholder becomes the first member's name, "等", and the member count; for example,
        // users [A, B, C] give "A等3". When there are no users, it is "0".
        String name = "0";
        if(searchResultModel.users!=null && searchResultModel.users.size()>0){
            name = searchResultModel.users.get(0).userName  + "等" + searchResultModel.users.size();
        }
        // The original template, still containing "#", is stored in the view's tag the first time.
        // Later binds of a reused view then substitute into the template, not into text that was
        // already filled in.
        Object tipsTemplate = tv_tips.getTag();
        if (tipsTemplate == null) {
            tipsTemplate = tv_tips.getText().toString();
            tv_tips.setTag(tipsTemplate);
        }
        tv_tips.setText(((String) tipsTemplate).replace("#", name));
        // The old listener is removed before setChecked. Otherwise restoring the state of a reused
        // view would report a change for the row that view showed before.
        ck_select.setOnCheckedChangeListener(null);
        ck_select.setChecked(searchResultModel.isSelect);
        ck_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (cbCheckedChangeListener != null) {
                    cbCheckedChangeListener.Change(position, isChecked);
                }
            }
        });

    }

    private class CBOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        }
    }

    public List<SearchFriendsModel> getNewDataSource() {
        // Once a non-empty list is cached, it is returned unchanged. A new non-empty list given to
        // the base adapter is read only after the cache becomes null or empty.
        if (dataSource == null || dataSource.size() == 0) {
            dataSource = (List<SearchFriendsModel>) getDataSource();
        }
        return dataSource;
    }

    public void setCBCheckedChangeListener(CBCheckedChangeListener cbCheckedChangeListener) {
        this.cbCheckedChangeListener = cbCheckedChangeListener;
    }

    /**
     * Implemented by FriendsCompanyActivity. Change receives the bound row position and the new
     * checked state.
     */
    public interface CBCheckedChangeListener {
        void Change(int position, boolean isChecked);
    }
}
