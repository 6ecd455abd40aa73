/*
 * Displays one news row: once inflated it looks up its icon and two text views, and bind fills
 * them from a NewsModle passed as a plain Object. The thumbnail decides whether the icon shows,
 * and the second line shows the author, which the entNews model replaces with a time string.
 */
package cn.mellerex.wepi.mclient.controller.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.NewsModle;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.Date;

public class NewsListItem extends RelativeLayout implements View.OnClickListener {
	
	private TextView text;
	
	private TextView from;
	
	private ImageView icon;
	
	private NewsModle arg;
	
	public NewsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	// 在布局加载完成之后进行调用
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The lookups happen here rather than in the constructor because the children exist only
		// after inflation, and bind needs these fields set first.
		icon = (ImageView)findViewById(R.id.icon);
		text = (TextView)findViewById(R.id.text);
		from = (TextView)findViewById(R.id.from);
	}
	
	public final void bind(Context context, Object _args, int position, String type, String userId, String modelName) {
		// The cast throws ClassCastException for anything other than a NewsModle.
		arg = (NewsModle) _args;
			text.setText(arg.getTitle());
			//加载图片
			if(StringUtils.isEmpty(arg.getThumbnail_pic_s())){
				icon.setVisibility(GONE);
			}else {
				icon.setVisibility(VISIBLE);
				ImageCacheUtil.loadImage(icon, R.drawable.pic_information_s_default, arg.getThumbnail_pic_s());
			}
			// 来源
			if(arg.getAuthor_name() != null){
				from.setText(arg.getAuthor_name());
			}else
			{
				from.setText(null);
			}
			//时间
		if("entNews".equals(modelName)){
			// This runs only when at least one of timeInterval and date is non-empty. timeInterval
			// wins when both are set; otherwise date is read as epoch milliseconds, so a
			// non-numeric date makes Long.parseLong throw NumberFormatException.
			if(!(StringUtils.isEmpty(arg.getTimeInterval()) && StringUtils.isEmpty(arg.getDate())))
			{
				String timeStr;
				if(StringUtils.isEmpty(arg.getTimeInterval()))
				{
					long date = Long.parseLong(arg.getDate());
					timeStr = DateUtils.formatDate(new Date(date), "yyyy-MM-dd");
				}
				else
				{
					timeStr = arg.getTimeInterval();
				}
				from.setText(timeStr);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	public final void unbind() {
	}
}
