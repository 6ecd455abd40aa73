/*
 * Lets the user pick a gender from two rows. The choice is held in sex as "0" or "1", set from the
 * incoming "sex" extra in initView and changed by onClick. Each choice recolours the two labels
 * and shows only the matching check icon. The confirm button calls updateSex, which sends that
 * code with the stored user and company ids under service code 580001. On the success code it
 * returns the code under "data" with result code 500, stores it as an int in preferences and
 * finishes.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.UpdateQQModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 修改性别
 */
public class ChangeSexActivity extends BaseActivity implements View.OnClickListener{
	private ImageView man_icon;
	private ImageView men_icon;
	private RelativeLayout man_layout;
	private RelativeLayout men_layout;
	private TextView man_tv;
	private TextView men_tv;
	
	/**
	 * Code sent to the server: "0" for 男 and "1" for 女. It starts as "0", so a screen that gets no
	 * usable extra submits "0".
	 */
	private String sex="0";
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_changesex);
		
		man_layout=(RelativeLayout)findViewById(R.id.man_layout);
		man_tv=(TextView)findViewById(R.id.man_tv);
		man_icon=(ImageView)findViewById(R.id.icon_man);
		man_layout.setOnClickListener(this);
		
		men_layout=(RelativeLayout)findViewById(R.id.men_layout);
		men_tv=(TextView)findViewById(R.id.men_tv);
		men_icon=(ImageView)findViewById(R.id.icon_men);
		men_layout.setOnClickListener(this);
		
		try {
           // The extra carries the display text (男 or 女), not the code; the branches below
           // translate it into the code.
           sex=getIntent().getStringExtra("sex");
           if (sex.equals("男")) {
			   man_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
			   men_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
			   man_icon.setVisibility(View.VISIBLE);
			   men_icon.setVisibility(View.GONE);
			   sex="0";
		    }
           else if(sex.equals("女")){
            	man_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
     	        men_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
     	        man_icon.setVisibility(View.GONE);
     	        men_icon.setVisibility(View.VISIBLE);
     	        sex="1";
		    }else {
		    	man_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
				   men_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
				   man_icon.setVisibility(View.VISIBLE);
				   men_icon.setVisibility(View.GONE);
				   sex="0";
			}
		} catch (Exception e) {
			sex="0";
		}
		
		setTitle();
	}

	@Override
	public void onClick(View v) {
		// The two rows are mutually exclusive. Tapping one colours its label, shows its icon,
		// hides the other icon and sets the code, repeating the styling initView applies. Taps on
		// other views fall through to default and change nothing.
		switch (v.getId()) {
		case R.id.man_layout:
			 man_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
			 men_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
			 man_icon.setVisibility(View.VISIBLE);
			 men_icon.setVisibility(View.GONE);
			 sex="0";
			break;
		case R.id.men_layout:
			 man_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.second_gray));
			 men_tv.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.shallow_green_byte));
			 man_icon.setVisibility(View.GONE);
			 men_icon.setVisibility(View.VISIBLE);
			 sex="1";
			break;
		default:
			break;
		}
	}

	private void setTitle() {
		setActionBarTitle("修改性别");
		setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No validation is needed before sending, because sex always holds a code once
				// initView has finished.
				updateSex();
				hideSoftkeyboard();

			}
		});
		setRightBtnEnabled(true);
	}
	
	private void updateSex(){
		Request request = new Request();
		request.setServiceCode(580001);
		
		// The model type is reused as the payload; only the two ids and the sex code are set.
		UpdateQQModel model=new UpdateQQModel();
		model.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		model.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
	    model.setSex(sex);
		request.putParam(model);
		
		asyncMessage(request, new AsyncTask.TaskCallback() {
			
			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(ChangeSexActivity.this);
			}
			
			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response res=(Response) result;
				if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
					WepiToastUtil.showLong(ChangeSexActivity.this, "修改成功");
					
					Intent data=new Intent();
					// The caller receives the code "0" or "1", not the 男/女 text it passed in,
					// under result code 500.
					data.putExtra("data", sex);
					setResult(500, data);
					// The code is also kept in preferences as an int under SPConfig.LOG_USER_SEX,
					// converted by StringUtils.getInteger, before the screen finishes.
					getSp().setInt(SPConfig.LOG_USER_SEX, StringUtils.getInteger(sex));
					finish();
				}else{
					WepiToastUtil.showLong(ChangeSexActivity.this,getErrorMsg(ChangeSexActivity.this, res.getResultCode()));	
				}
			}
			
			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				// Exceptions dismiss the dialog and toast only; the current selection stays, so
				// confirming again resends the same code.
				WepiToastUtil.showLong(ChangeSexActivity.this, "修改失败");
				
			}
			
			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request)params[0]);
			}
		});
	}

}
