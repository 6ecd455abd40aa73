/*
 * Builds a placeholder panel for when there is no data by inflating an empty-data layout into this
 * LinearLayout; the layout holds an image, a progress bar, a message and a refresh button. XML
 * attributes decide whether the button shows and what tip text it starts with. Later calls can
 * change the message, the button label, and whether the spinner or the image is shown. Clicks on
 * the button go to whichever OnBtnClickListener was set last.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class NoDataView extends LinearLayout{

	private ImageView noDataIv;
	private TextView textShowTv;
	private Button refreshButton;
	private ProgressBar loadingContactPb;
	private OnBtnClickListener listener;
	private boolean mBoolShowBtn = true;
	private String vTip = "";
	public interface OnBtnClickListener{
		public void onClick(View v);
	}
	
	public Button getRefreshButton() {
		return refreshButton;
	}

	public void setRefreshButton(Button refreshButton) {
		this.refreshButton = refreshButton;
	}

	public TextView getTextShowTv() {
		return textShowTv;
	}

	public void setTextShowTv(TextView textShowTv) {
		this.textShowTv = textShowTv;
	}

	public NoDataView(Context context) {
		super(context);
		init(context);
	}

	public NoDataView(Context context,AttributeSet attrs) {
		super(context,attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NoDataView);  
		// Both attributes are read before init, because init applies them to the inflated views.
		// The button stays visible when the attribute is absent.
		mBoolShowBtn = a.getBoolean(R.styleable.NoDataView_noDataShowBtn, true);
		vTip = a.getString(R.styleable.NoDataView_noDataTip);
		init(context);
		a.recycle();
	}
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.contro_emptydata_layou, this); 
		noDataIv = (ImageView) findViewById(R.id.nodata_iv);
		loadingContactPb = (ProgressBar) findViewById(R.id.loading_contact_pb);
		refreshButton = (Button) findViewById(R.id.btn_refresh_empty);
		if(mBoolShowBtn){
			refreshButton.setVisibility(View.VISIBLE);
		}else{
			refreshButton.setVisibility(View.GONE);
		}
		textShowTv = (TextView) findViewById(R.id.tv_nodata);
		if(!StringUtils.isEmpty(vTip)){
			textShowTv.setText(vTip);
		}
		// The listener field is read at click time, so setBtnClickListener works before or after
		// inflation. Clicks with no listener set are ignored.
		refreshButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onClick(v);
				}
			}
		});
	}

	public void setText(String text){
		if(textShowTv!=null){
			textShowTv.setText(text);;
		}
	}
	
	public void setText(int id){
		if(textShowTv!=null){
			textShowTv.setText(id);
		}
	}
	
	public void setBtnText(String btntext){
		if(refreshButton!=null){
			refreshButton.setText(btntext);;
		}
	}
	
	public void setBtnVisible(int visible){
		refreshButton.setVisibility(visible);
	}
	
	/**
	 * 设置加载数据时候可见
	 * @param visible
	 */
	public void setLoadingVisible(int visible){
		// Spinner and image swap places. Any value other than VISIBLE, such as INVISIBLE or GONE,
		// hides the spinner and shows the image.
		if(visible==View.VISIBLE){
			loadingContactPb.setVisibility(View.VISIBLE);
			noDataIv.setVisibility(View.GONE);
		}else{
			loadingContactPb.setVisibility(View.GONE);
			noDataIv.setVisibility(View.VISIBLE);
		}
	}
	
	public void setBtnClickListener(OnBtnClickListener listener){
		this.listener = listener;
	}
}
