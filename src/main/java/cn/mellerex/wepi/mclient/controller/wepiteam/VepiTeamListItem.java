/*
 * Row view for one team message: onFinishInflate caches its three text views, and bind then writes
 * a model's formatted update time, title and description into them, so bind must only run after
 * inflation completes.
 */
package cn.mellerex.wepi.mclient.controller.wepiteam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.WepiTeamModel;
import cn.mellerex.wepi.mclient.utils.DateUtils;

public class VepiTeamListItem extends LinearLayout implements View.OnClickListener {
	TextView time;
	TextView title;
	TextView content;
	WepiTeamModel model;

	public VepiTeamListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		time = ((TextView) findViewById(R.id.notice_time));
		title = ((TextView) findViewById(R.id.vepi_team_title));
		content = ((TextView) findViewById(R.id.vepi_team_content));
	}

	public final void bind(Context context, WepiTeamModel model, int index) {
		this.model = model;
		// Replaces a null or empty title on the model object itself, so the default text persists
		// in that shared instance.
		if (this.model.getTitle() == null || this.model.getTitle().equals("")) {
			this.model.setTitle("感谢您对我们的反馈！");
		}
		time.setText(DateUtils.getTime(this.model.getLastUpdateTime()));
		title.setText(this.model.getTitle());
		content.setText(this.model.getDesc());
	}

	public final void unbind() {

	}

	public void onClick(View v) {

	}
}
