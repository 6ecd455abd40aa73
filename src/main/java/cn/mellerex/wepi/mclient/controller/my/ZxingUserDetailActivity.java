/*
 * Shows the profile carried in a scanned QR code and can save it as a device contact. The activity
 * reads a Base64 string from the "data" extra, decodes it to JSON, and fills the name, position,
 * company, phone and email views. It keeps the name, phone and email in fields so the add-contacts
 * button can pass them to insert. insert writes one raw contact and then one data row per
 * non-empty field. The nested IsChineseOrNot helpers test strings for replacement characters.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZxingUserDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the QR payload: the Base64-decoded JSON text, or the raw extra if decoding threw.
     */
    private String str;
    private TextView name,position,comply_name,phone,email;
    private Button add_contacts;
    String UTF_Str = "";
    String GB_Str = "";
    boolean is_cN = false;

    /**
     * Cached for insert: phone_str is "" when the key is absent, and email_str stays null unless
     * the email is non-empty.
     */
    private String name_str,phone_str,email_str;
    @Override
    public void initView() {
      setContentView(R.layout.activity_zxinguserdetail);
      // The layout must be set before initUI looks up views by id.
      initUI();
    }

    private void initUI(){
      str = getIntent().getStringExtra("data");
        try {
            // If decoding fails, only a toast is shown and str keeps the undecoded extra, which
            // loadData still parses.
            str=Base64.decodeString(str);
        } catch (Exception e) {
            WepiToastUtil.showShort(this, "无法识别的二维码");
        }
      setActionBarTitle("详细资料");
      name=(TextView) findViewById(R.id.name);
      position=(TextView) findViewById(R.id.position);
      comply_name=(TextView) findViewById(R.id.comply_name);
      phone=(TextView) findViewById(R.id.phone);
      email=(TextView) findViewById(R.id.email);
      add_contacts=(Button) findViewById(R.id.add_contacts);
      add_contacts.setOnClickListener(this);
      loadData();
    }
    private void loadData(){
        try {

            // Parsing runs before the emptiness test, so text that is not JSON lands in the catch,
            // while "{}" parses and is caught by the test below.
            JSONObject js = new JSONObject(str);
            if (StringUtils.isEmpty(str) || "{}".equals(str)) {
                showToastAndBack();
            } else {
                // A missing or empty userName shows the QR error toast and finishes the activity.
                if (StringUtils.isEmpty(getStringFromJson(js, "userName"))) {
                    showToastAndBack();
                }

                name.setText(getStringFromJson(js, "userName"));
                name_str=getStringFromJson(js, "userName");
                if (StringUtils.isEmpty(getStringFromJson(js, "positions"))) {
                    position.setText("暂无部门职位");
                } else {
                    position.setText(getStringFromJson(js, "positions"));
                }

                if (StringUtils.isEmpty(getStringFromJson(js, "companyName"))) {
                    comply_name.setText("尚未加入单位");
                } else {
                    comply_name.setText(getStringFromJson(js, "companyName"));
                }

                // The phone label is always set, even when the value is "".
                phone.setText("电话：" + getStringFromJson(js, "phone"));
                phone_str=getStringFromJson(js, "phone");
                if (StringUtils.isEmpty(getStringFromJson(js, "email"))) {
                    email.setText("邮箱：暂无设置");
                } else {
                    email.setText("邮箱：" + getStringFromJson(js, "email"));
                    email_str=getStringFromJson(js, "email");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToastAndBack();
        }
    }
    private void showToastAndBack() {
        WepiToastUtil.showShort(ZxingUserDetailActivity.this, getString(R.string.common_qrcode_error));
        finish();
    }

    /**
     * Returns "" instead of throwing when the key is missing or has a null JSON value, and logs
     * the key, so callers can treat absence and emptiness the same way.
     */
    private String getStringFromJson(JSONObject obj, String key) {
        String ss = "";
        try {
            // The value is encoded with the platform default charset and decoded as UTF-8, so it
            // comes back unchanged only when that default is UTF-8.
            ss = new String(obj.getString(key).getBytes(), "UTF-8");
        } catch (Exception e) {
            MyLog.error(this.getClass(), "key '" + key + "' not exists");
        }
        return ss;
    }


    @Override
    public void onClick(View v) {
        // Only add_contacts is handled. Its branch passes "" as the QQ value, so insert never
        // writes an IM row from here.
        switch (v.getId()) {
            case R.id.add_contacts:
                /**
                 * 首先判断 姓名是否为空
                 */
                if(StringUtils.isEmpty(name_str)){
                    // The button is hidden so a payload without a name cannot be submitted again.
                    add_contacts.setVisibility(View.GONE);
                    WepiToastUtil.showShort(this,"非有效的微派领航二维码，请重新扫描");

                }else{
		/**
         *调用插入联系人方法
		 */
                    if(insert(name_str, phone_str, email_str, "")==true){
                        // The button is hidden after a successful insert, so the same contact is
                        // not added twice from this screen.
                        add_contacts.setVisibility(View.GONE);
                        WepiToastUtil.showShort(this, "添加通讯录成功");
                    }else{
                        WepiToastUtil.showShort(this, "添加通讯录失败");
                    }
                }
                break;

        }
    }

    /**
     * Both checks are static and read only their argument. A null argument throws
     * NullPointerException.
     */
    public static class IsChineseOrNot {

        public static final boolean isChineseCharacter(String chineseStr) {
            char[] charArray = chineseStr.toCharArray();
            // char is unsigned, so the < 0 test never holds and the condition matches only 65533
            // and 65535. For example, 'A' (65) and 65534 pass. An empty string returns true.
            for (int i = 0; i < charArray.length; i++) {
                // 含有替换字符 U+FFFD 或 U+FFFF 时视为非正常文字
                if ((charArray[i] < 0 || charArray[i] >= 65533) && (charArray[i] <= 65533 || charArray[i] >= 65535))
                {
                    return false;
                }
            }
            return true;
        }

        public static final boolean isSpecialCharacter(String str) {
            // 判断是否有乱码
            boolean flag = false;
            // This returns true only when the exact literal appears as a substring.
            if (str.contains("ï¿½")) {
                flag = true;
            }
            return flag;
        }
    }

    /**
     * Creates a raw contact and attaches a row for each argument that is non-null and non-empty.
     * Returns false if any step throws, for example a SecurityException when contact write access
     * is missing. A raw contact is still created when all four arguments are empty.
     */
    public boolean insert( String given_name, String mobile_number, String work_email,String im_qq ) {
        boolean flag = true;
        try{
            ContentValues values = new ContentValues();

            //首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
            Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            // parseId reads the trailing id segment of the returned URI. A null URI makes it
            // throw, and the catch then returns false.
            long rawContactId = ContentUris.parseId(rawContactUri);

            //姓名
            if(given_name!=null&&given_name.length()>0){
                // The single ContentValues is reused for every row, so it must be cleared first or
                // the previous row's columns would be written again.
                values.clear();
                values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
                values.put(StructuredName.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE);
                values.put(StructuredName.GIVEN_NAME, given_name);
                getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }

            //手机号码
            if(mobile_number!=null&&mobile_number.length()>0){
                values.clear();
                values.put(Phone.RAW_CONTACT_ID, rawContactId);
                values.put(Phone.MIMETYPE,Phone.CONTENT_ITEM_TYPE );
                values.put(Phone.NUMBER, mobile_number);
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }

            // 邮件
            if(work_email!=null&&work_email.length()>0){
                values.clear();
                values.put(Email.RAW_CONTACT_ID, rawContactId);
                values.put(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                values.put(Email.DATA, work_email);
                // The email is stored under the work type. The phone above uses the mobile type.
                values.put(Email.TYPE, Email.TYPE_WORK);
                getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI,values);
            }

            //QQ号
            if(im_qq!=null&&im_qq.length()>0){
                values.clear();
                values.put(Im.RAW_CONTACT_ID, rawContactId);
                values.put(Im.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                values.put(Im.DATA, im_qq);
                values.put(Im.PROTOCOL,Im.PROTOCOL_QQ);
                getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI,values);
            }
        }
        catch(Exception e){
            // Rows inserted before the failing step are kept, because the inserts are separate
            // calls and not one batch.
            flag = false;
        }
        return flag;
    }

}
