/*
 * Row view for one reply notice. It shows the replier's name followed by 回复：, then whether they
 * joined or declined, followed by the item's title in quotes.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.TogetherReplyModel;

public class TogetherReplyListItem extends LinearLayout implements View.OnClickListener
{
    TextView textView1;
    TextView textView2;
    TogetherReplyModel model;
    public TogetherReplyListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        textView1=(TextView) findViewById(R.id.textView1);
        textView2=(TextView) findViewById(R.id.textView2);
    }
    /**
     * context and position are unused; the model's status must be a numeric string.
     */
    public final void bind(Context context, TogetherReplyModel item, int position)
    {
        model = item;
        textView1.setText(String.format("%s 回复：", model.getName()));
		// Integer.valueOf throws NumberFormatException on a null or non-numeric status. A status
		// of 1 shows a green 参加, and any other number, such as 2 or 0, shows a red 不参加.
		if(Integer.valueOf(model.getStatus())==1){
			 textView2.setText(Html.fromHtml(String.format("<font color='#85d071'>参加</font><font color='#737373'>\"%s\"</font>", model.getTitle())));	
		}else{
			textView2.setText(Html.fromHtml(String.format("<font color='#f0665b'>不参加</font><font color='#737373'>\"%s\"</font>", model.getTitle())));	
		}
	
    }
    public final void unbind() {
    }
    @Override
    public void onClick(View v) {
    }
}
