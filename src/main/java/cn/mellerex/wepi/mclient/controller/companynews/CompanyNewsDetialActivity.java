/*
 * Detail screen for one company entry. It takes a CompanyNewsModel from the intent, requests full
 * details for it, and fills the name, kind, logo, intro, channel, phone, address, website and
 * picture grid. initView runs UI lookup, data loading, title setup and listener setup in that
 * order; the title needs the model and role id loaded first. A successful response replaces the
 * model and refills the views. A network error shows a toast and fills the views from the passed
 * model. The intro has a collapsed two-line container and an expanded one, swapped on click.
 * Picture clicks open a full-screen viewer, the phone icon dials, and the web icon opens the site.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.ShowImageView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;

/**  
 * 说明  黄页详细
 */
@SuppressLint("DefaultLocale")
public class CompanyNewsDetialActivity extends BaseActivity implements View.OnClickListener {
	private CompanyNewsDetailGridAdapter imageAdapter;
	private CompanyNewsModel model;
	private GridView vGridView;

	private TextView vEntName;
	private TextView vEntKind;
	private ImageView vComIcon;
	private ImageView vPhone;
	private TextView vEntPhone;
	private TextView vEntAdress;
	private TextView vChannel;  // 经营范围
	/**
	 * Role id read from shared preferences (default ""), compared with the model id to decide
	 * whether to offer editing.
	 */
	private String myCompanNewsId;

	/* 黄页简介部分 */
	private TextView introcuceShowText;
	private TextView introcuceHideText;
	private RelativeLayout introduceHideLlyt;
	private RelativeLayout introduceShowLlyt;
	// 简介是否全部显示
	private boolean introduceMark = false;

	private Drawable mDrawble;

	private TextView webText;
	private ImageView openIcon;
	private ImageView webIcon;
	private RelativeLayout webLLay;
	private LinearLayout vPicContainer;

	/**
	 * Result code the server uses for success.
	 */
	private final int SERVER_SUCESS = 0;
	/**
	 * Intent key used both to receive the model and to pass it on to the editor.
	 */
	private static final String YELLOW_DETAIL = "YELLOW_DE";
	@Override
	public void initView() {
		setContentView(R.layout.activity_companynews_detail);
		initUI();
		initData();
		// Runs after initData, which guarantees a non-null model, but before the async request
		// returns, so it uses the passed model's id.
		initTitle();
		initListener();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		introduceShowLlyt = (RelativeLayout) findViewById(R.id.yellow_introduce_show);
		introduceHideLlyt = (RelativeLayout) findViewById(R.id.yellow_introduce_container_hide);
		introcuceShowText = (TextView) findViewById(R.id.introduce_text_show);
		introcuceHideText = (TextView) findViewById(R.id.introduce_text_hide);
		vChannel = (TextView) findViewById(R.id.introduce_title_channel);
		webText = (TextView) findViewById(R.id.text_web);
		vEntName = (TextView) findViewById(R.id.yellow_ent_name);
		vEntKind = (TextView) findViewById(R.id.yellow_ent_kind);
		vComIcon = (ImageView) findViewById(R.id.yellow_ent_icon);
		openIcon = (ImageView) findViewById(R.id.open_content_icon);
		webIcon = (ImageView) findViewById(R.id.web_icon);
		vEntPhone = (TextView) findViewById(R.id.text_phone);
		vEntAdress = (TextView) findViewById(R.id.text_address);
		vGridView = (GridView) findViewById(R.id.pic_gv);
		vPhone = (ImageView) findViewById(R.id.phone_call);
		vPicContainer = (LinearLayout) findViewById(R.id.yellow_ent_channel);
		webLLay = (RelativeLayout) findViewById(R.id.web_llyt);
		vGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击时的选中背景
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		setActionBarTitle(R.string.compnews_detial_title);
		// The edit button appears only when the stored role id equals the model id and this flag
		// equals "Y" ignoring case; opening the editor closes this screen.
		String isCompanyManager = getSp().getString(SPConfig.IS_COMPANY_MANAGER, "");
		/*如果属于该公司且为管理员 显示编辑按钮否则隐藏按钮*/
		if (myCompanNewsId.equals(model.getId()) && "Y".equalsIgnoreCase(isCompanyManager)) {
			/*编辑按钮*/
			setRightBtn(R.string.common_editor_btn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(CompanyNewsDetialActivity.this, CompanyNewsEditorActivity.class);
					i.putExtra(YELLOW_DETAIL, model);
					startActivity(i);
					CompanyNewsDetialActivity.this.finish();
				}
			});
		} else {
			setRightBtn(0, null, true);
		}
	}

	/**
	 * 监听列表
	 */
	private void initListener() {
		vPhone.setOnClickListener(this);
		webIcon.setOnClickListener(this);
		introduceShowLlyt.setOnClickListener(this);
		introduceHideLlyt.setOnClickListener(this);
	}

	// 初始化数据
	private void initData() {
		// Null when the extra is absent; then an empty model is shown without any request.
		model = (CompanyNewsModel) getIntent().getSerializableExtra(YELLOW_DETAIL);
		myCompanNewsId = getSp().getString("YELLOW_PAGE_ROLE_ID", "");
		mDrawble = getResources().getDrawable(R.drawable.pic_128_default);
		if (model == null) {
			model = new CompanyNewsModel();
			setViewData();
		} else {
			reqCompanyNewsInfo();
		}
	}

	private void setViewData() {
		String notData = getString(R.string.common_not_data);
		// 当没有数据的时候做判断
		vEntName.setText(StringUtils.isEmpty(model.getName()) == true ? "" : model.getName());
		if (StringUtils.isEmpty(model.getClasstype())) {
			vEntKind.setVisibility(View.GONE);
			vEntKind.setText("");
		} else {
			vEntKind.setText(model.getClasstype());
			vEntKind.setVisibility(View.VISIBLE);
		}
		// A null logo leaves the URL empty; the default drawable's intrinsic size sets the load
		// size.
		String webLogo = "";
		if (model.getLogo() != null) {
			webLogo = FileUtils.getWepiImageDownloadUrl(model.getLogo());
		}
		ImageCacheUtil.loadImage(vComIcon, R.drawable.pic_128_default, R.drawable.pic_128_default, mDrawble
				.getIntrinsicWidth(), mDrawble.getIntrinsicHeight(), webLogo);
		// With an intro, both texts are set and the collapsed text stays invisible until
		// MyOpenTask has measured its lines; without one, both show the no-data text.
		if (!StringUtils.isEmpty(model.getIntro())) {
			introcuceShowText.setText(model.getIntro());
			introcuceHideText.setText(model.getIntro());
			introduceShowLlyt.setVisibility(View.VISIBLE);
			introcuceShowText.setVisibility(View.INVISIBLE);
		} else {
			introcuceHideText.setText(notData);
			introcuceShowText.setText(notData);
		}
		if (StringUtils.isEmpty(model.getChannelName())) {
			vChannel.setText(R.string.compnews_content_channel);
		} else {
			vChannel.setText(model.getChannelName());
		}
		vEntPhone.setText(StringUtils.isEmpty(model.getPhone()) == true ? notData : model.getPhone());
		vEntAdress.setText(StringUtils.isEmpty(model.getAddress()) == true ? notData : model.getAddress());
		// The dial icon is hidden when there is no phone number, so callPhone is not reached with
		// the placeholder text.
		if (StringUtils.isEmpty(model.getPhone())) {
			vPhone.setVisibility(View.GONE);
		} else {
			vPhone.setVisibility(View.VISIBLE);
		}
		String webUrl = model.getWeb();
		if (StringUtils.isEmpty(webUrl)) {
			webText.setText(notData);
			webIcon.setVisibility(View.GONE);
		} else {
			webLLay.setVisibility(View.VISIBLE);
			String url = "";
			// 解决网址大小写开头问题
			String[] webUrSplit = webUrl.split("://");
			if (webUrSplit.length == 2) {
				url = webUrSplit[0].toLowerCase() + "://" + webUrSplit[1];
			} else if (webUrSplit.length == 1) {
				url = "http://" + webUrSplit[0];
			}
			webText.setText(url);
		}
		if (model.getPic() != null && model.getPic().size() > 0) {
			// 删除其中的无效数据为空数据
			for (int i = 0; i < model.getPic().size(); i++) {
				if (StringUtils.isEmpty(model.getPic().get(i))) {
					model.getPic().remove(i);
					i--;
				}
			}
			if (model.getPic().size() > 0) {
				vPicContainer.setVisibility(View.VISIBLE);
				// A new adapter is built on each call, so a refill after the server response
				// replaces the earlier grid.
				imageAdapter = new CompanyNewsDetailGridAdapter(this);
				vGridView.setAdapter(imageAdapter);
				imageAdapter.changeDataSource(model.getPic());
			} else {
				vPicContainer.setVisibility(View.GONE);
			}

		} else {
			vPicContainer.setVisibility(View.GONE);
		}
		vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCompNews(position);
			}
		});
		// 计算文本行数
		MyOpenTask task = new MyOpenTask();
		task.execute(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void showCompNews(int position) {
		if (model != null && model.getPic().size() > 0) {
			// Each picture URL is wrapped with kind 1 and sent with the clicked position, so the
			// viewer opens at that picture.
			ArrayList<FImage> mIages = new ArrayList<FImage>();
			for (int i = 0; i < model.getPic().size(); i++) {
				FImage mi = new FImage();
				mi.mImageKind = 1;
				mi.netUrl = model.getPic().get(i);
				mIages.add(mi);
			}
			Intent i = new Intent(this, ShowImageView.class);
			i.putExtra("YELLOW_DE_P", mIages);
			i.putExtra("YELLOW_DE_PI", position);
			startActivity(i);
		}
	}

	/**
	 * 请求详细数据
	 */
	private void reqCompanyNewsInfo() {
		// The dialog is dismissed in onPostExecute and in onError, which shows a network message and fills
		// the views from the current model.
		SimpleProgressDialog.show(this); 
		final Request req = new Request();
		req.setServiceCode(340004);
		// The request carries the current model as its parameter.
		req.putParam(model);
		asyncMessage(req, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response resp = (Response) result;
				// Only code 0 refills the views; any other code shows the mapped error message and
				// keeps the current views, and a null response shows nothing.
				if (resp != null && resp.getResultCode() == SERVER_SUCESS) {
					model = (CompanyNewsModel) resp.getResult();
					setViewData();
				} else if (resp != null) {
					WepiToastUtil.showShort(CompanyNewsDetialActivity.this, getErrorMsg(CompanyNewsDetialActivity.this, resp.getResultCode()));
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(CompanyNewsDetialActivity.this, getString(R.string.common_open_net));
				setViewData();
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the collapsed and the expanded container toggle the intro.
		case R.id.yellow_introduce_show:
			showIntroduce();
			break;
		case R.id.yellow_introduce_container_hide:
			showIntroduce();
			break;
		case R.id.phone_call:
			callPhone();
			break;
		case R.id.web_icon:
			Intent i = new Intent(this, CompanyNewsOfficialWebsite.class);
			// Passes the normalized URL shown on screen, not the raw model value.
			i.putExtra("webUrl", webText.getText().toString().trim());
			i.putExtra("webTitle", "\u4f01\u4e1a\u7f51\u7ad9");
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换黄页简介的展开与收起
	 */
	private void showIntroduce() {
		if (!introduceMark) {
			introduceMark = true;
			introduceHideLlyt.setVisibility(View.VISIBLE);
			introduceShowLlyt.setVisibility(View.GONE);
		} else {
			introduceMark = false;
			introduceHideLlyt.setVisibility(View.GONE);
			introduceShowLlyt.setVisibility(View.VISIBLE);
		}
	}

	private void callPhone() {
		// Reads the displayed phone text; ACTION_CALL dials directly and needs the CALL_PHONE
		// permission.
		if (StringUtils.isEmpty(vEntPhone.getText().toString())) {
			WepiToastUtil.showShort(this, getString(R.string.compnew_tel_empty_prompt));
		} else {
			Uri uri = Uri.parse("tel:" + vEntPhone.getText().toString());
			Intent i = new Intent(Intent.ACTION_CALL, uri);
			startActivity(i);
		}
	}

	private class MyOpenTask extends android.os.AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			int linecount = introcuceShowText.getLineCount();
			// More than two lines are cut to two with a trailing ellipsis, the expand icon is
			// shown and the click is enabled; e.g. a five-line intro shows two lines. Otherwise
			// the full text shows and the container does not respond.
			if (linecount > 2) {
				introcuceShowText.setEllipsize(TextUtils.TruncateAt.END);
				introcuceShowText.setLines(2);
				openIcon.setVisibility(View.VISIBLE);
				introcuceShowText.setVisibility(View.VISIBLE);
				introduceShowLlyt.setEnabled(true);
			} else {
				introcuceShowText.setVisibility(View.VISIBLE);
				openIcon.setVisibility(View.GONE);
				introduceShowLlyt.setEnabled(false);
			}
		}
	}
}
