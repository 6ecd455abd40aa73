/*
 * Looks up display names for mail addresses and builds the intent that opens the contact picker.
 * The 189 contact table is read through one DAO that is cached in a static field, and address
 * lookups check that table before the user records. Two helpers set a background drawable from the
 * last digit of a phone number, so the same number always gets the same one of six drawables.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.contacts.ContactActivity;
import cn.mellerex.wepi.mclient.controller.contacts.EnpContactFragment;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.Mail189Contacts;
import cn.mellerex.wepi.mclient.dao.greendao.Mail189ContactsDao;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：工具类（拼装一些统一的操作代码）
 */
public class PersonContentUtile {

    /**
     * Cached DAO shared by every static query here; read it only through getMcDao, which fills it
     * on first use.
     */
    private static Mail189ContactsDao mcDao;

    /**
     * Fetches the DAO from the database manager's session only while the field is null, then
     * returns the same instance on later calls.
     */
    private static Mail189ContactsDao getMcDao() {
        if (mcDao == null) {
            mcDao = DatabaseManager.getInstance().getDaoSession().getMail189ContactsDao();
        }

        return mcDao;
    }

    public static List<MailBean> query189ContactsAll() {
        List<MailBean> mailList = new ArrayList<MailBean>();
        Mail189ContactsDao mcDao = getMcDao();
        // Loads every contact sorted ascending by pyAhead, so the returned list keeps that order.
        List<Mail189Contacts> allList = mcDao.queryBuilder().orderAsc(Mail189ContactsDao.Properties.pyAhead).list();
        for (int i = 0; i < allList.size(); i++) {
            Mail189Contacts dbModel = allList.get(i);
            // Each row becomes an unselected bean with type value 2; beans built from user records
            // below use 1 instead.
            MailBean bean = new MailBean(dbModel.getId(), dbModel.getLinkMan(), dbModel.getEmailAddress(), false, 2);
            mailList.add(bean);
        }
        return mailList;
    }

    public static MailBean queryNameByMial(String mail) {
        MailBean bean = null;
        Mail189ContactsDao mcDao = getMcDao();
        // Exact match on the stored address; when several rows share it only the first is used,
        // and null is returned when none match.
        List<Mail189Contacts> byMailist = mcDao.queryBuilder().where(Mail189ContactsDao.Properties.EmailAddress.eq(mail)).list();
        if (byMailist.size() >= 1) {
            Mail189Contacts dbModel = byMailist.get(0);
            bean = new MailBean(dbModel.getId(), dbModel.getLinkMan(), dbModel.getEmailAddress(), false, 2);
        }

        return bean;
    }

    /**
     * 根据邮箱查询他在用户或者在通讯录人的相关信息
     */
    public static MailBean mailNameByMailorWepiContact(String email) {
        MailBean bean = null;
        UserDao userDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
        // The contact table is searched with the address as given, while the user lookup below
        // trims it first.
        MailBean mailBean = queryNameByMial(email);
        //查询email189
        if (mailBean == null || (mailBean != null && StringUtils.isEmpty(mailBean.getNickName()))) {
            //查询用户能name信息
            List<UserModel> userList = userDao.queryByUserEmail(email.trim());
            // Returns null when no user matches, even if a contact row was found but had no
            // nickname, because bean is only assigned here or in the else branch.
            if (!userList.isEmpty() && userList.size() > 0) {
                UserModel userModel = userList.get(0);
                bean = new MailBean(userModel.getRealname(), email, false, 1);
            }
        } else {
            bean = mailBean;
        }

        return bean;
    }

    /**
     * 获取邮件的用户名称，此时他采用很古老的邮箱名称来进行显示
     */
    public static String getMailUserName(MailBean model) {
        return StringUtils.isEmpty(model.getNickName()) ? getMailPrefix(model.getMail()) : model.getNickName();
    }


    /**
     * 获取邮件前缀地址
     */
    public static String getMailPrefix(String mail) {
        // Keeps everything before the first '@'; the email check guards indexOf against returning
        // -1.
        return StringUtils.isEmail(mail) ? mail.substring(0, mail.indexOf("@")) : "";
    }

    /**
     * 获取189邮件通讯录的对应的intennt信息
     */
    public static Intent getMail189ContactIntent(Context mContext, int maxNumber, boolean ifLocal, List<UserModel> userList) {
        // Same intent as the address book picker, but with the ONLY_MAIL189 extra set to true and
        // no module name.
        return getContactIntent(mContext, maxNumber, ifLocal, userList, true, "");
    }

    /**
     * 获取通讯录的对应的intennt信息
     */
    public static Intent getContactIntent(Context mContext, int maxNumber, boolean ifLocal, List<UserModel> userList) {
        return getContactIntent(mContext, maxNumber, ifLocal, userList, false, "");
    }

    public static Intent getContactIntent(Context mContext, int maxNumber, boolean ifLocal, List<UserModel> userList, String moduleName) {
        // Passes false for ONLY_MAIL189, so the module name is the only difference from the
        // four-argument form.
        return getContactIntent(mContext, maxNumber, ifLocal, userList, false, moduleName);
    }

    public static Intent getContactIntent(Context mContext, int maxNumber, boolean ifLocal, List<UserModel> userList, boolean onlyMail189, String moduleName) {
        Intent mIntent = new Intent(mContext, ContactActivity.class);
        ContactRequest mRequest = new ContactRequest();
        // Writes a static field on the fragment, so every call overwrites the message; maxNumber 5
        // gives "人数不能超过5!".
        EnpContactFragment.TIP_OUT_OF_RANGE = "人数不能超过" + maxNumber + "!";
        mRequest.setSelect(true);
        //ifLocal TRUE 为本地用户false为企业用户
        if (ifLocal) {
            mRequest.setShowUserType("L");
        } else {
            mRequest.setShowUserType("E");
        }
        // An empty or missing module name leaves the request's function type unset.
        if (!StringUtils.isEmpty(moduleName)) {
            mRequest.setmFucntionType(moduleName);
        }

        // The same maxNumber drives both this selection limit and the tip text above.
        mRequest.setmSelectCount(maxNumber);
        mRequest.setUserList(userList);
        // The request and the ONLY_MAIL189 flag travel as intent extras for ContactActivity to
        // read.
        mIntent.putExtra(ContactRequest.KEY, mRequest);

        //设置电子邮件通讯录处置为对应的intent
        mIntent.putExtra("ONLY_MAIL189", onlyMail189);

        return mIntent;
    }


    /**
     * 设置不同的人名颜色的提示区域
     */
    public static void setUserColor(String phone, LinearLayout llyt) {
        // Anything empty or not numeric falls through to bg_radius_3.
        if (!StringUtils.isEmpty(phone) && StringUtils.isNum(phone)) {
            // Only the last character is parsed; "13800000007" gives 7, which selects bg_radius_7.
            int lastNumber = Integer.parseInt(phone.substring(phone.length() - 1, phone.length()));
            // Digits are paired, 1-2, 3-4, 5-6 and 7-8, and each pair shares the drawable named
            // after its lower digit, while 0 and 9 each have their own.
            switch (lastNumber) {
                case 0:
                    llyt.setBackgroundResource(R.drawable.bg_radius_0);
                    break;
                case 1:
                case 2:
                    llyt.setBackgroundResource(R.drawable.bg_radius_1);
                    break;
                case 3:
                case 4:
                    llyt.setBackgroundResource(R.drawable.bg_radius_3);
                    break;
                case 5:
                case 6:
                    llyt.setBackgroundResource(R.drawable.bg_radius_5);
                    break;
                case 7:
                case 8:
                    llyt.setBackgroundResource(R.drawable.bg_radius_7);
                    break;
                case 9:
                    llyt.setBackgroundResource(R.drawable.bg_radius_9);
                    break;
                default:
                    break;
            }
        } else {
            llyt.setBackgroundResource(R.drawable.bg_radius_3);
        }
    }


    /**
     * 设置人名首个字体的颜色
     */
    public static void setFlags(TextView textView, String phone) {
        // The phone must be non-null, since trim runs before the emptiness check; unlike
        // setUserColor, surrounding spaces are removed before the last digit is read.
        phone = phone.trim();
        if (!StringUtils.isEmpty(phone) && StringUtils.isNum(phone)) {
            // Uses the same digit-to-drawable mapping as setUserColor, applied to the text view's
            // background.
            int lastNumber = Integer.parseInt(phone.substring(phone.length() - 1, phone.length()));
            switch (lastNumber) {
                case 0:
                    textView.setBackgroundResource(R.drawable.bg_radius_0);
                    break;
                case 1:
                case 2:
                    textView.setBackgroundResource(R.drawable.bg_radius_1);
                    break;
                case 3:
                case 4:
                    textView.setBackgroundResource(R.drawable.bg_radius_3);
                    break;
                case 5:
                case 6:
                    textView.setBackgroundResource(R.drawable.bg_radius_5);
                    break;
                case 7:
                case 8:
                    textView.setBackgroundResource(R.drawable.bg_radius_7);
                    break;
                case 9:
                    textView.setBackgroundResource(R.drawable.bg_radius_9);
                    break;
                default:
                    break;
            }
        } else {
            textView.setBackgroundResource(R.drawable.bg_radius_3);
        }
    }
}
