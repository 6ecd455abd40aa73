/*
 * Turns a list of CompanyModel entries into rows that show each company's name, its logo and an
 * application status line. The logo is loaded through the injected BitmapUtils with the shared
 * display config. newView builds the rows and bindView fills them, and both read the list through
 * getNewDataSource, which asks the base adapter for data only while its cached list is null or
 * empty. The applyType value of each model decides which status text and marker dot appear.
 */
package cn.mellerex.wepi.mclient.controller.mycompany;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.CompanyStatus;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.vo.CompanyModel;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class MyCompanyAdapter extends BaseListAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = MyCompanyAdapter.class.getSimpleName();
    /**
     * Created once from the constructor's context and reused for every row that is inflated.
     */
    private final LayoutInflater mFactory;
    /**
     * Holds the base adapter's data; once it has at least one item, getNewDataSource returns it
     * without asking the base class again.
     */
    private List<CompanyModel> dataSource;
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;

    public MyCompanyAdapter(Context context,BitmapUtils mBitmapUtils,BitmapDisplayConfig mDisplayConfig) {
        super(context);
        this.mBitmapUtils = mBitmapUtils;
        this.mDisplayConfig = mDisplayConfig;
        mFactory = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        View view = mFactory.inflate(R.layout.activity_my_company_item,
                null);
        // Fills the cached list here as well, so it is loaded before any row is bound.
        dataSource = getNewDataSource();
        return view;
    }

    @Override
    public void bindView(View view, Context context, int position) {
        TextView tv_company_name = (TextView) view
                .findViewById(R.id.tv_company_name);
        ImageView iv_company_logo = (ImageView) view.findViewById(R.id.iv_company_logo);
        TextView tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        ImageView iv_company_spot = (ImageView) view.findViewById(R.id.iv_company_spot);
        dataSource = getNewDataSource();
        // position indexes the cached list directly, so it must be below that list's size.
        CompanyModel model = dataSource.get(position);

        tv_company_name.setText(model.companyName);
        mBitmapUtils.display(iv_company_logo, model.companyLogoUrl,mDisplayConfig);
        // 申请状态：0 等待回复，1 审核中
        if(null == model.applyType){
            tv_describe.setVisibility(View.GONE);
            iv_company_spot.setVisibility(View.GONE);
        }else if(model.applyType.intValue() == CompanyStatus.APPLY_TYPE_COMPANY_ASK_0){

            tv_describe.setText(context.getString(R.string.company_waiting_replay));
            tv_describe.setVisibility(View.VISIBLE);
            iv_company_spot.setVisibility(View.VISIBLE);
        }else if(model.applyType.intValue() == CompanyStatus.APPLY_TYPE_SUBMIT_1){
            tv_describe.setText(context.getString(R.string.company_reviewing));
            tv_describe.setVisibility(View.VISIBLE);
            iv_company_spot.setVisibility(View.GONE);
        }else{
            tv_describe.setVisibility(View.GONE);
            iv_company_spot.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the cache from getDataSource with an unchecked cast when the cache is null or empty;
     * if the base list is also empty, that empty list is returned as is.
     */
    public List<CompanyModel> getNewDataSource() {
        if (dataSource == null || dataSource.size() == 0) {
            dataSource = (List<CompanyModel>) getDataSource();
        }
        return dataSource;
    }

}
