/*
 * Shows the signed-in user's own QR business card. initUI reads a UserInformResult from the
 * "result" intent extra. initData shows the name and company, sets the avatar through setIcon, and
 * draws toJson's output as a 480-pixel QR image. The avatar is either a downloaded logo or a
 * coloured box that holds the last character of the real name.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.zbarscan.EncodingHandler;

import com.google.zxing.WriterException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZxingDetailActivity extends BaseActivity {
    /**
     * Replaced by the intent extra in initUI. If the extra is missing, this becomes null and
     * initData is skipped, so only the title and empty views are shown.
     */
    private UserInformResult inform = new UserInformResult();
    private TextView name_tv;
    private TextView comply_tv;
    private ImageView zXing_mg;
    private TextView vNameText;
    private String useId;
    private String userImageToke;
    private ImageView userIcon;
    @Override
    public void initView() {
        setContentView(R.layout.activity_zxingdetail);
        initUI();
    }
    private void initUI(){
        inform = (UserInformResult) getIntent().getSerializableExtra("result");
        setActionBarTitle("二维码名片");
        vNameText=(TextView) findViewById(R.id.iv_myinfo_photo);
        if(inform!=null&&inform.realName!=null&&!inform.realName.equals("")){
           // Shows only the final character of the real name. For example, a three-character name
           // shows its third character.
           vNameText.setText(String.valueOf(inform.realName.charAt(inform.realName.length()-1)));
        }
        name_tv=(TextView) findViewById(R.id.name_tv);
        comply_tv=(TextView) findViewById(R.id.comply_tv);
        zXing_mg=(ImageView) findViewById(R.id.zxing_img);
        userIcon=(ImageView) findViewById(R.id.iv_myinfo_photo_iv);
        if(inform!=null){
            initData();
        }
    }
    private void initData(){
       setIcon();
       name_tv.setText(inform.realName);
       comply_tv.setText(inform.companyName);
        try {
            String contentString = toJson();

            if (!contentString.equals("")) {
                //根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（480*480）
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString,480);
                zXing_mg.setImageBitmap(qrCodeBitmap);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    /**
     * Both views are hidden first so that exactly one ends up visible: the initials box when no
     * logo token is stored, or the loaded image when one is.
     */
    private void setIcon() {
        vNameText.setVisibility(View.GONE);
        userIcon.setVisibility(View.GONE);
        useId = getSp().getString(SPConfig.LOG_USER_ID, "");
        // The logo token is stored per user, so it is looked up under the current login id.
        userImageToke = getSp().getStringByUserId(useId, SPConfig.LOG_USER_LOGO, "");
        if (StringUtils.isEmpty(userImageToke)) {
            setUserColor();
            vNameText.setVisibility(View.VISIBLE);
        } else {
            String iconPath = FileUtils.getWepiImageDownloadUrl(userImageToke);
            // The small size is asked for by appending a query parameter. The two drawables are
            // the placeholder shown while loading and the image shown on failure.
            ImageCacheUtil.loadImage(userIcon, R.drawable.icon_yellowpages_photograph_nodata, R.drawable.icon_yellowpages_failure_384, iconPath + "&size=small");
            userIcon.setVisibility(View.VISIBLE);
        }
    }
    /**
     * set the clor of background
     */
    private void setUserColor() {
        String account = getSp().getString("USER_NAME_KEY","");
        if (account != null && account.length() > 0) {
            // The colour comes from the account name's last character. An empty account falls back
            // to 'a', so the box always gets a colour.
            vNameText.setBackgroundDrawable(DbOperation.getClor(account.charAt(account.length() - 1)));
        }else{
            vNameText.setBackgroundDrawable(DbOperation.getClor('a'));
        }
    }
    /**
     * 将UserInformResult转换为JSON格式
     */
    private String toJson(){
        // Each position becomes one line of the form "orgName  position\n". Two positions give two
        // lines inside a single "positions" string.
        List<UserInformResult.Position> position = inform.position;
        StringBuffer textDate = new StringBuffer();
        for (int i = 0; i < position.size(); i++) {
            textDate.append(position.get(i).orgName+"  "+position.get(i).position+ "\n"); // 获取单位和职务。
        }

        JSONObject js = new JSONObject();
        String s=null;
        try {
            js.put("userName", inform.realName);
            js.put("positions", textDate.toString());
            js.put("companyName", inform.companyName);
            // The phone field is filled from the stored login name, not from inform.
            js.put("phone", getSp().getString(SPConfig.LOG_USER_NAME, ""));
            js.put("email", inform.email);
            s=js.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // s stays null if building the JSON throws.
        return s;
    }
}
