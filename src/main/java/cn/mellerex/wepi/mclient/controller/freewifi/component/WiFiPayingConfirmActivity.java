/*
 * Shows the confirmation screen for buying a WiFi package and starts payment through the payment
 * plugin. The launching intent supplies a price, a card image resource, a description and a
 * validity start time. These fill the card views, and the price picks the card name and validity
 * text. Pressing the button disables it, shows a progress dialog and passes freshly built order
 * parameters to Plugin.pay. The plugin's answer arrives in onActivityResult, which on RESULT_OK
 * closes the dialog, hands the result data back to the caller and finishes.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.component;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.NetworkUtilities;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.bestpay.plugin.Plugin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * wifi套餐的支付确认界面
 */
public class WiFiPayingConfirmActivity extends BaseActivity {
	/**
	 * Tag for the debug log written when a result from another activity is ignored.
	 */
	private static final String TAG = "WiFiPayingConfirmActivity";

	/**等待用户支付返回成功*/
	private static final String PAYING_WAITING_TITLE = "正在准备支付";

	/**WiFI套餐详细信息 key名称*/ 
	public static final String PAY_PRICING = "WIFI_PAY_PRICING";
	/**
	 * Callers put an int drawable id under PAY_VIEW_RID, a String under PAY_PRICING_DESC and a
	 * long millisecond time under PAY_LAST_VALIDATE; PAY_PRICING carries an int price.
	 */
	public static final String PAY_VIEW_RID = "WIFI_PAY_VIEW_RID";
	public static final String PAY_PRICING_DESC = "WIFI_PAY_PRICING_DESC";
	public static final String PAY_LAST_VALIDATE = "WIFI_PAY_LAST_VALIDATE";

	/**用户ID*/
	private String userId;
	
	/**套餐价格面额*/
	private int mPayingPrice;
	/**套餐类型图片资源ID*/
	private int mCardTypeRid;
	/**套餐描述信息*/
	private String mPricingDesc;
	/**套餐有效期*/
	private long mLastValidate;
	
	/**套餐卡view*/
	private ImageView mPayingCardView;
	/**套餐描述信息1*/
	private TextView mPricingDescView;
	/**套餐描述信息2*/
	private TextView mCardNameView;
	/**套餐描述信息3*/
	private TextView mCardValidDescView;

	/**支付按钮*/
	private Button mBtnPayingConfirm;

	@Override
	public void initView() {
		// Arguments must be parsed before initUI, because initPayingCardInfo reads the fields they
		// fill.
		setContentView(R.layout.activity_wifi_paying_confirm);
		parseLaunchArgs();
		initUI();
		initData();
	}
	
	/**
	 * 获取带入的参数
	 */
	private void parseLaunchArgs() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing price reads as 0, which matches no case in initPayingCardInfo, so the name
			// and validity views keep their layout text.
			mPayingPrice = intent.getIntExtra(PAY_PRICING, 0);
			mCardTypeRid = intent.getIntExtra(PAY_VIEW_RID, 0);
			mPricingDesc = intent.getStringExtra(PAY_PRICING_DESC);
			// Without this extra the validity start defaults to the moment the screen opens.
			mLastValidate = intent.getLongExtra(PAY_LAST_VALIDATE, System.currentTimeMillis());
		}
	}

	private void initData() {
		// Falls back to "" when no user ID is stored; it is read only later, when the order
		// parameters are built on click.
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
	}
	
	private void initUI() {
		initPayingCardInfo();
		mBtnPayingConfirm = (Button) findViewById(R.id.wifi_btn_paying_confirm);
		mBtnPayingConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button first stops a second tap from starting a second Plugin.pay
				// call while the first is pending.
				mBtnPayingConfirm.setEnabled(false);
				mBtnPayingConfirm.setClickable(false);
				SimpleProgressDialog.show(WiFiPayingConfirmActivity.this, PAYING_WAITING_TITLE);
				// The payment plugin reports back through onActivityResult below.
				Plugin.pay(WiFiPayingConfirmActivity.this, generateOrderParams());
			}
		});
	}
	
	/**
	 * 初始化卡的描述 类型等
	 */
	private void initPayingCardInfo() {
		
		mPayingCardView = (ImageView) findViewById(R.id.wifi_paying_card);
		if (mPayingCardView != null) {
			// A resource id of 0 means none was passed, so the image from the layout is kept.
			if (mCardTypeRid > 0) {
				mPayingCardView.setImageResource(mCardTypeRid);
			}
		}
		
		mPricingDescView = (TextView) findViewById(R.id.wifi_paying_price_desc);
		if (mPricingDescView != null) {
			// StringUtils.optValue is given "-" as the fallback text for the description.
			mPricingDescView.setText(StringUtils.optValue(mPricingDesc, "-"));
		}

		mCardNameView = (TextView) findViewById(R.id.wifi_card_name);
		mCardValidDescView = (TextView) findViewById(R.id.wifi_card_valid_desc);

		// The validity start, formatted as four-digit year, month and day separated by slashes,
		// appears in the month and year texts.
		String lastValidateDesc = DateUtils.formatDate(mLastValidate, "yyyy/MM/dd");
		String expiredDate = null;
		Date lastValidate = new Date(mLastValidate);
		// Only 100 (day card), 3000 (month card) and 30000 (year card) are recognised; any other
		// price leaves both text views unchanged.
		switch (mPayingPrice) {
		case 100:
			mCardNameView.setText(R.string.wifi_card_name_day);
			mCardValidDescView.setText(R.string.wifi_card_valid_desc_day);
			break;
			
		case 3000:
			mCardNameView.setText(R.string.wifi_card_name_month);
			// The month card's expiry shown is the start plus 30 days via DateUtils.addDay.
			expiredDate = DateUtils.formatDate(DateUtils.addDay(lastValidate, 30), "yyyy/MM/dd");
			mCardValidDescView.setText(getString(R.string.wifi_card_valid_desc_duration,
					lastValidateDesc, expiredDate));
			break;
			
		case 30000:
			mCardNameView.setText(R.string.wifi_card_name_year);
			// The year card's expiry shown is the start plus one year via DateUtils.addYear.
			expiredDate = DateUtils.formatDate(DateUtils.addYear(lastValidate, 1), "yyyy/MM/dd");
			mCardValidDescView.setText(getString(R.string.wifi_card_valid_desc_duration,
					lastValidateDesc, expiredDate));
			break;
			
		default:
			break;
		}
	}

	/**
	 * 生成翼支付参数
	 * @return
	 */
	private Hashtable<String, String> generateOrderParams() {
		// Gives 14-digit timestamps for ORDERTIME and ORDERVALIDITYTIME.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("MERCHANTID", ""); // 商户号
		param.put("SUBMERCHANTID", ""); 
		param.put("MERCHANTPWD", ""); // 商户密码
		// The order number is the current epoch milliseconds as a decimal string.
		param.put("ORDERSEQ", System.currentTimeMillis() + ""); // 商户订单号
		param.put("ORDERAMOUNT", 1 + ""); // 订单金额
		param.put("ORDERTIME",sdf.format(DateUtils.getCurrDate())); // 订单时间
		// Validity ends 2 * 60 * 60 * 1000 = 7,200,000 ms, that is two hours, after now.
		param.put("ORDERVALIDITYTIME", sdf.format(new Date(
				System.currentTimeMillis() + 2 * 60 * 60 * 1000))); // 订单有效时间
		// 商品描述
		param.put("PRODUCTDESC", mPricingDesc);
		param.put("CUSTOMERID", userId); // 用户id
		param.put("PRODUCTAMOUNT", 1 + ""); // 商品金额
		param.put("ATTACHAMOUNT", "0.00"); // 传0.00
		param.put("CURTYPE", "RMB"); // 目前是固定值
		param.put("BACKMERCHANTURL", ""); // 后台回调地址
		param.put("ATTACH", ""); // 备注
		// The product ID joins the price to a prefix, so a price of 3000 gives "WIFI3000".
		param.put("PRODUCTID", "WIFI" + mPayingPrice); // 商品ID
		param.put("USERIP", NetworkUtilities.queryLocalIpAddress()); // 用户IP
		param.put("DIVDETAILS", ""); // 传空字符串
		param.put("KEY", ""); // 传空字符串
		param.put("ACCOUNTID", ""); // 传空字符串
		// The request serial is a second read of the clock with "00001" appended, so its leading
		// digits can differ from ORDERSEQ by a few milliseconds.
		param.put("ORDERREQTRANSEQ", System.currentTimeMillis() + "00001"); // 订单请求流水号
		return param;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean responseFromBestPay = false;
		// Any requestCode up to 1003 counts as a payment response: 1002 gives 2 and 0 gives -1000,
		// both passing the test.
		if (requestCode - 1000 <= 3) {
			responseFromBestPay = true;
		}

		// Only RESULT_OK from the plugin is acted on; other result codes fall through with no
		// action here.
		if (!responseFromBestPay) {
			Log.d(TAG, "暂时忽略其他activity调用结果");
		} else if (RESULT_OK == resultCode) {
			/**订单支付成功*/
			SimpleProgressDialog.dismiss();
			// Passes the plugin's result intent unchanged to the activity that started this
			// screen.
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
}
