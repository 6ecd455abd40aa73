/*
 * Shows a single announcement passed in the intent under "mAnnouncementEntity". initView fills the
 * view fields first, then the title bar, then the text. initData relies on that order because it
 * writes into the fields initUI looks up.
 */
package cn.mellerex.wepi.mclient.controller.announcement;

import android.content.res.Resources;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.model.db.AnnouncementEntity;
import cn.mellerex.wepi.mclient.model.vo.SkinPackageInfo;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.SkinManager;

public class AnnouncementDetailsActivity extends BaseActivity {

	private TextView annTitle;
	private TextView annTime;
	private TextView annContent;
	private TextView annReleaseName;
	private TextView annRange;

	@Override
	public void initView() {
		setContentView(R.layout.activity_announcement_details);
		initUI();
		initTitle();
		initData();
	}

	private void initUI() {
		annTitle = (TextView) findViewById(R.id.announce_title_tv);
		annReleaseName = (TextView) findViewById(R.id.tv_announce_person);
		annTime = (TextView) findViewById(R.id.announce_publishdate_tv);
		annContent = (TextView) findViewById(R.id.announce_content_tv);
		annRange = (TextView) findViewById(R.id.tv_range);
	}

	private void initTitle() {
		setActionBarTitle(R.string.homepage_ent_post_detail);
		setRightBtn(0, null, true);
	}

	private void initData() {
		// The extra must be present; a missing bundle or entity throws here.
		AnnouncementEntity mAnnouncementModel = (AnnouncementEntity) getIntent().getExtras().get("mAnnouncementEntity");

		String title = mAnnouncementModel.getTitle();
		// The stored creation time is turned into a string and formatted by DateUtils.
		String mCreateTime = DateUtils.getTime("" + mAnnouncementModel.getCreateTime());
		String name = mAnnouncementModel.getUsername();
		// A name longer than 6 characters keeps its first 5 plus "...". For example, a 7-character
		// name shows 5 characters and "...", while a 6-character name is shown whole.
		if (name.length() > 6) {
			name = name.substring(0, 5) + "...";
		}
		annTitle.setText(title);
		annReleaseName.setText(getString(R.string.announce_publisher_entmanager) + name);
		annTime.setText(getString(R.string.announce_review_publish_date) + mCreateTime);
		annContent.setText(mAnnouncementModel.getText());

		// The range line always shows the same "my company" text.
		annRange.setText(getString(R.string.announce_publish_range_myselfcompney));
	}

	/**
	 * Reads the logo, app name and white colour from the theme skin's resources.
	 */
	private void setColor() {
		SkinPackageInfo skin = new SkinPackageInfo();
		try {
			// If the skin lookup throws, the default SkinPackageInfo created above is used
			// instead.
			skin = SkinManager.getInstance().getThemeSkinInfo();
		} catch (Exception e) {
		}

		Resources res = skin.getSkinContext().getResources();
		res.getDrawable(cn.mellerex.wepi.mclient.R.drawable.logo);
		res.getString(R.string.app_name);
		res.getColor(cn.mellerex.wepi.mclient.R.color.pure_white);

	}
}
