/*
 * Shows a swipeable first-run guide of three images with a row of dot indicators, and sends the
 * user to the login screen from the last page. initView builds the pager and one dot per image.
 * onPageSelected keeps the dots and the login button in step with the current page. onClick
 * records that the guide was seen and leaves.
 */
package cn.mellerex.wepi.mclient.controller.start;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity  extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private HelpFragmentAdpter helpFragmentAdpter;
	private ViewPager helpPage;
	/**
	 * Number of guide pages, taken from imgsFirstSrc; the last page index is count - 1.
	 */
	private int count = 0;
	private Button loginBtn;		

	@Override
	public void initView() {
		setContentView(R.layout.activity_help);
		initUI();
		initTitle();
	}
	
	 /**
	  * Image for each guide page, in order; its length sets both the page count and the number of
	  * dots.
	  */
	 private static int[] imgsFirstSrc={
			R.drawable.pic_guide_01,R.drawable.pic_guide_im,
			R.drawable.pic_guide_xiaopai};
	 
	 private List<ImageView> imageViewList = new ArrayList<ImageView>();

	private void initUI() {
		helpPage = (ViewPager) this.findViewById(R.id.imageviewPager);		
		helpFragmentAdpter = new HelpFragmentAdpter(this,getSupportFragmentManager(), imgsFirstSrc,true);
		count = imgsFirstSrc.length;
	
		LinearLayout buttomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
		// One dot per page, added left to right with 5-pixel side margins, so dot i lines up with
		// page i.
		for (int i = 0; i < count; i++) 
		{
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			if (i == 0)
			{
				imageView.setBackgroundColor(R.drawable.dot_off);
			}
			else
			{
				imageView.setBackgroundColor(R.drawable.dot_on);
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			buttomLayout.addView(imageView, layoutParams);
			imageViewList.add(imageView);
			

		}
		buttomLayout.setVisibility(View.VISIBLE);
		
		helpPage.setAdapter(helpFragmentAdpter);
		helpPage.setOnPageChangeListener(this);
		loginBtn = (Button)this.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		helpPage.setCurrentItem(0);
		//初始化第一个位置的状态
		for (int i = 0; i < imageViewList.size(); i++) 
		{
			ImageView imageView = imageViewList.get(i);		
			if (i == 0)
			{
				imageView.setBackgroundResource(R.drawable.dot_off);
			}
			else
			{
				imageView.setBackgroundResource(R.drawable.dot_on);
			}
			
		}
		
		
	}

	private void initTitle() {
	   showActionBar(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Stores firstInstallation as false through getSp() before leaving the guide.
			getSp().setBoolean("firstInstallation", false);
			Intent intent = new Intent(this,LoginActivity.class);
			this.startActivity(intent);
			// finish() removes the guide from the back stack, so Back from the login screen does
			// not return here.
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// With three images count is 3, so only position 2 shows the login button; earlier pages
		// hide it but INVISIBLE keeps its space in the layout.
		if (count - 1==position) 
		{
			loginBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			loginBtn.setVisibility(View.INVISIBLE);
		}
		
		// The selected page's dot gets dot_off and every other dot gets dot_on, the same rule
		// applied at start-up.
		for (int i = 0; i < imageViewList.size(); i++) 
		{
			ImageView imageView = imageViewList.get(i);
			if (i == position) 
			{
				imageView.setBackgroundResource(R.drawable.dot_off);
			}
			else
			{
				imageView.setBackgroundResource(R.drawable.dot_on);
			}
			

		}
		
	}



}
