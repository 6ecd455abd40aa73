/*
 * Shows a shared dialog listing companies and reports which one was tapped. Each call to
 * showSelectCompanyDialog creates a new Dialog with an adapter over the given list, and the
 * singleton keeps it so that isShowing and dismiss refer to the latest one.
 */
package cn.mellerex.wepi.mclient.controller.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.CompanyModel;

import java.util.List;

public class SelectCompanyDialog {
	private static final String TAG = SelectCompanyDialog.class.getSimpleName();
	private static SelectCompanyDialog selectCompanyDialog = null;

	private Dialog dialog;
	private LayoutInflater layoutInflater;
	private LinearLayout view;
	private ListView lv_company;

	public static SelectCompanyDialog getInstance() {
		if (selectCompanyDialog == null) {
			selectCompanyDialog = new SelectCompanyDialog();
		}
		return selectCompanyDialog;
	}

	public interface WepiDialogClickListener {
		void onClick(View view, int position , String companyId);
	}

	public void showSelectCompanyDialog(final Context context, boolean isCancelable, final List<CompanyModel> mList, final WepiDialogClickListener wdcl) {
		
		// 获取Dialog布局
		layoutInflater = LayoutInflater.from(context);

		// 创建自定义样式的Dialog
		dialog = new Dialog(context, R.style.CustomDialog);
		// Only Back-key cancelling is configured here.
		dialog.setCancelable(isCancelable);// 设置是否可以通过点击Back键取消
		view = (LinearLayout) layoutInflater.inflate(R.layout.dialog_select_company, null);
		dialog.setContentView(view);// 设置布局
		
		lv_company = (ListView) view.findViewById(R.id.lv_company);
		lv_company.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public Object getItem(int position) {
				// Items are identified by position; the CompanyModel itself is read from mList in
				// getView and onClick.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Every row is inflated fresh, and convertView is not reused.
				View v = LayoutInflater.from(context).inflate(R.layout.dialog_select_company_items, null);
				TextView tv_company = (TextView) v.findViewById(R.id.tv_company);
				tv_company.setText(mList.get(position).companyName);
				LinearLayout ll_company = (LinearLayout) v.findViewById(R.id.ll_company);
				ll_company.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The id is read first, then the dialog is dismissed, and only then is the
						// callback given the row view, position and companyId.
						String companyId = mList.get(position).companyId;
						dismiss();
						
						if(wdcl!=null){
							wdcl.onClick(view,position, companyId);
						}
					}
				});

				return v;
			}
		});

		if (isShowing()) {
			dismiss();
		}
		dialog.show();
	}

	public boolean isShowing() {
		boolean result = false;
		if (dialog != null && dialog.isShowing()) {
			result = true;
		}
		return result;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

}
