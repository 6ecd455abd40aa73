/*
 * Renders one search hit in three text views: the subject, the submitter and the start time. bind
 * reads the match type and range that SearchTask stored on the model and colors the matched part.
 * The text view references are only set in onFinishInflate, so bind needs a row inflated from
 * layout.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.utils.DateUtils;

public class TogetherSearchListItem extends LinearLayout implements
		View.OnClickListener {
	DoTogetherResultModel model;
	TextView textView1;
	TextView textView2;
	TextView textView3;

	public TogetherSearchListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
	}

	public final void bind(Context context, DoTogetherResultModel bean,
			int position) {
		model = bean;
		// The time line is only set when a begin time exists; otherwise the view keeps whatever
		// text it already had.
		if(model.getBeginTime() != null){
			textView3.setText("时间："+DateUtils.getTime(model.getBeginTime(),true));
		}
		// Type 0 highlights the matched part of the title using matcheStart and matcheEnd; e.g.
		// title "ABCD" with start 1, end 3 shows "A", then "BC" in color, followed by "D".
		if(model.getMatcheType()==0){
			String str0 = model.getTitle().substring(0,model.getMatcheStart());
			String str = model.getTitle().substring(model.getMatcheStart(),model.getMatcheEnd());
			String str1 = model.getTitle().substring(model.getMatcheEnd());
			textView1.setText(Html.fromHtml("主题: "+str0+"<font color=\"#1abc9c\">"+str+"</font>"+str1));
			textView2.setText(model.getSubmitUser().getName()+"发起的");
		}else if(model.getMatcheType()==1){
			textView1.setText("主题: "+model.getTitle());
			textView2.setText(Html.fromHtml("<font color=\"#1abc9c\">我</font>发起的"));
		}else {
			textView1.setText("主题: "+model.getTitle());
			textView2.setText(Html.fromHtml("<font color=\"#1abc9c\">"+model.getSubmitUser().getName()+"</font>发起的"));
		}
	}

	private String getindextexx() {
		return null;
	}

	public final void unbind() {
	}

	@Override
	public void onClick(View v) {
	}
}
