/*
 * Row view for one survey. Once inflated it looks up its text views. bind fills them from a
 * SurveyModel: the creation date, title, participant count, a status marker, an unread marker, and
 * a deadline label worked out from the current time. unbind does nothing. The static before and
 * after helpers compare dates with their arguments reversed.
 */
package cn.mellerex.wepi.mclient.controller.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.SurveyModel;
import cn.mellerex.wepi.mclient.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类名：SurveyListItem <br>
 *
 * 功能：调查列表的条目项 <br>
 */
public class SurveyListItem extends LinearLayout implements View.OnClickListener{

    SurveyModel model;
    TextView textView1,textView2,textView3,textView4,textView5,textView6;
    /**
     * 调查列表的条目项的构造函数
     * @param context 上下文
     * @param attrs 自定义的属性
     */
    public SurveyListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* 
    * overridden super class
    */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up once after inflation, and bind relies on this having run.
        textView1=(TextView) findViewById(R.id.textView1);
        textView2=(TextView)findViewById(R.id.textView2);
        textView4=(TextView)findViewById(R.id.textView4);
        textView5=(TextView)findViewById(R.id.textView5);
        textView6=(TextView)findViewById(R.id.textView6);
        textView3=(TextView)findViewById(R.id.textView3);
    }
    
    /* 
     * overridden super class
     */
    @Override
    public void onClick(View v) {
    }
    
    public final void bind(Context context, SurveyModel surveyModel, int position){
    	model=surveyModel;
    	textView1.setText(DateUtils.getTime(new Date(model.getCreateTime()), true));
    	textView2.setText(model.getTitle());
    	// textView5 is shown only for status 1.
    	if(model.getStatus()==1){
    		textView5.setVisibility(View.VISIBLE);
    	}else{
    		textView5.setVisibility(View.GONE);
    	}
    	textView6.setText(String.valueOf(model.getParticipantCount()));
    	// before(x, now) is true when x is later than now, and after(x, now) is true when x is
    	// earlier. Start one hour ahead and end two hours ahead takes the first branch. Start an
    	// hour ago and end an hour ahead takes the second. Both in the past takes the third. A
    	// start in the future with an end already past, or a time exactly equal to now, falls to
    	// the else and clears the text.
    	try {
    		Date currentTime = new Date(System.currentTimeMillis());
    		Date bTime = new Date(Long.valueOf(model.getCreateTime()));
    		Date eTime = new Date(Long.valueOf(model.getEndTime()));
    		if(before(bTime, currentTime)&&before(eTime, currentTime)&&!after(bTime, currentTime)&&!after(eTime, currentTime)){//开始时间与截止时间都晚于当前时间
    			// SimpleDateFormat uses the device's default locale and time zone. The pattern
    			// gives month, day and time followed by a deadline suffix.
    			SimpleDateFormat sfd=new SimpleDateFormat("MM月dd日 HH:mm截止");
    			textView4.setText(sfd.format(new Date(model.getEndTime())));
    		}else if(before(eTime, currentTime)&&after(bTime, currentTime)){//进行中(当前时间在开始与截止时间之间)
    			SimpleDateFormat sfd=new SimpleDateFormat("MM月dd日 HH:mm截止");
    			textView4.setText(sfd.format(new Date(model.getEndTime())));
    		}else if(after(bTime, currentTime)&&after(eTime, currentTime)){//已过截止时间
    			textView4.setText("已结束");
    		}else{
    			textView4.setText(null);//隐藏
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// textView3 marks unread surveys (read value 0) and is hidden for any other value.
    	if(model.getRead()==0){
    		textView3.setVisibility(View.VISIBLE);
    	}else{
    		textView3.setVisibility(View.GONE);
    	}
    }
    /**
     * Empty, so a recycled row keeps its last model and texts until the next bind.
     */
    public final void unbind(){
    	
    }
    /**
     * other 早于 date 时返回 true
     */
    public static boolean before(Date date, Date other) {
        return other.before(date);
    }
    /**
     * other 晚于 date 时返回 true
     */
    public static boolean after(Date date, Date other) {
        return other.after(date);
    }
}
