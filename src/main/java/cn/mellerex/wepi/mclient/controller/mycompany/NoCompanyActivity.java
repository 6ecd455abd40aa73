/*
 * Shows the screen for a user who belongs to no company and offers to create one or to search for
 * one to join. Both buttons first check that the user's real name is set. If it is not, the name
 * and logo edit page opens with a mark for the requested action, and the chosen page is not
 * started. The create page is started for a result, so returning from it closes this screen, and
 * an optional intent flag adds a title button that also closes it.
 */
package cn.mellerex.wepi.mclient.controller.mycompany;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.contacts.SearchEntActivity;
import cn.mellerex.wepi.mclient.controller.my.UpdateNameAndLogoActivity;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 无企业
 */
public class NoCompanyActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = NoCompanyActivity.class.getSimpleName();

    @ViewInject(R.id.bt_create_ok)
    private Button bt_create_ok;
    @ViewInject(R.id.bt_search_company)
    private Button bt_search_company;
    @ViewInject(R.id.ll_no_company)
    private LinearLayout ll_no_company;

    @Override
    public void initView() {
        // The layout must be set before ViewUtils.inject, which fills the annotated view fields
        // from it.
        setContentView(R.layout.activity_no_company);
        ViewUtils.inject(this);
        initTitle();
    }

    private void initTitle() {
        setActionBarTitle(R.string.company_add);
        // Defaults to false, so the ignore button appears only when the caller passes
        // isShowRightText as true.
        boolean isShowRightText = getIntent().getBooleanExtra("isShowRightText",false);
        if(isShowRightText){
            setRightBtn(R.string.company_ignore, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoCompanyActivity.this.finish();
                }
            },true);
        }
    }

    /**
     * xUtils binds this method to both button ids, and the clicked view's id picks the action.
     */
    @OnClick({ R.id.bt_create_ok,R.id.bt_search_company })
    public void clickMethod(View view) {
        switch (view.getId()) {
            case R.id.bt_create_ok:
                if (!openRealNamePageIfMissing("createCompany")) {
                    Intent intent1 = new Intent(this,
                            CreateCompanyActivity.class);
                    // Request code 888 is matched in onActivityResult to close this screen after
                    // the create page returns.
                    startActivityForResult(intent1, 888);
                }
                break;
            case R.id.bt_search_company:
                if (!openRealNamePageIfMissing("joinCompany")) {
                    Intent intent = new Intent(this, SearchEntActivity.class);
                    startActivity(intent);

                }
                break;
            default:
                break;
        }
    }

    //判断个人用户信息是否完善
    private boolean openRealNamePageIfMissing(String mark) {
        // With empty defaults, a missing real name counts as incomplete, and a real name equal to
        // the login user name is treated the same way. The method returns true when it has opened
        // the edit page, which tells clickMethod to skip its own navigation.
        String user = getSp().getString(SPConfig.LOG_USER_NAME, "");
        String userRealName = getSp()
                .getString("LOG_USER_REALNAME", "");
        boolean opened;
        if (StringUtils.isEmpty(userRealName) || user.equals(userRealName)) {
            Intent inten = new Intent(this, UpdateNameAndLogoActivity.class);
            // Passes the requested action, createCompany or joinCompany, to the edit page.
            inten.putExtra("modelMark", mark);
            startActivity(inten);
            opened=true;
        }else{
            opened=false;
        }
        return opened;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 888, including a cancel, closes this screen.
        switch (requestCode) {
        //从创建企业页面返回后关闭当前页面
        case 888:
            finish();
            break;
        default:
            break;
        }
    }
}
