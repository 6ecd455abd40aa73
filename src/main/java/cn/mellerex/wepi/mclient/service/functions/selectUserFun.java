/*
 * Builds the contact list of the organization named by the request's EntDepModel, plus an index
 * from section keys to list positions. A per-user setting picks the source. With "0", a page is
 * fetched from the server and its users are bucketed by first letter in static maps that persist
 * across calls and pages, and the merged list is indexed. With any other value, the org's users
 * are read from the local database and an already ordered list is scanned. Either way the result
 * is a ContractIndexModel holding the index and the users.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.contacts.DbOperation;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.ShareOrgMolde;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按组织查询联系人列表及其索引表
 */
public class selectUserFun implements Function {

    //按首字母分组的联系人集合
    private static Map<String, List<ShareUserModel>> map = null;

    //从服务器取出来的List
    private static List<ShareUserModel> processList = null;

    //用于加载大集团时记录当前部门Id
    private static String orgId = "";

    /**
     * Refilled by getNetWorkHeadsIndex for each server page and appended to the "-2" bucket by
     * firstChatAsc, so it must be set before that call.
     */
    private List<ShareUserModel> sortWeightTemp;//weight > 0 的temp集合

    private BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
    private String userId;

    /**
     * Bucket order of the merged list: "-2" for users with positive sort weight, then A to Z, then
     * "#" for every other first character.
     */
    private String[] sectionKeys = {"-2", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#",};

    @Override
    public void init(Map<String, String> params) {
    }

    @Override
    public Response execute(Request request) {
        // The user id selects whose CONTACTS_TYPE_BIG setting is read; when it is unset the
        // default "1" leads to the database path.
        userId = sp.getString(SPConfig.LOG_USER_ID, "");
        final String local = sp.getStringByUserId(userId, "CONTACTS_TYPE_BIG", "1");
        // Only the exact text "true" turns on the email-only filter; a missing extend means false.
        boolean isOnlyOwnMail = Boolean.TRUE.toString().equals(request.getExtend("ONLY_MAIL189"));
        // The page range is taken out of the caller's extends and later used as the body size of
        // the server call.
        String page = request.getExtend("page");
        request.removeExtend("page");
        EntDepModel mEntDep = (EntDepModel) request.getParam();
        Response mResponse = null;
        //大集团时向服务器请求数据

        if ("0".equals(local))
        {
            NetworkServiceHelper helper = new NetworkServiceHelper();
            helper.setBodyAction("11");
            helper.setHeadTo("S2003");
            helper.setHeadType("2003");
            helper.setBodySize(page);
            // A fresh Request carries only the org model, so none of the caller's extends are
            // posted.
            Request req = new Request();
            ShareOrgMolde model = new ShareOrgMolde();
            if (isOnlyOwnMail)
                model.hasEmail = "1";
            String []orgIds = new String[1];
            orgIds[0] =  mEntDep.getOrgId();
            model.orgIds = orgIds;
            req.putParam(model);

            //切换组织或加载第一页时重新统计字母分组
            map = mEntDep.getOrgId().equals(orgId) ? map : null;
            map = page.split("-")[0].equals("1") ? null : map;

            mResponse = helper.doSyncPost(req, ShareUserModel.class);

        if (mResponse != null && Config.WEPI_HTTP_STATUS == mResponse.getResultCode())
        {
            List<ShareUserModel> list = (List<ShareUserModel>) mResponse.getResultList();
            processList = new ArrayList<ShareUserModel>();

            // The first character is the first letter of the pinyin as stored, e.g. "zhang" gives
            // "z"; an empty pinyin gives "#".
            for(int i = 0; i < list.size(); i++){
                ShareUserModel bean = list.get(i);
                if(!StringUtils.isEmpty(bean.getPinyin())){
                    bean.setFirstChat(bean.getPinyin().substring(0, 1));
                }else{
                    bean.setFirstChat("#");
                }
                processList.add(bean);
            }

            // getNetWorkIndex also replaces processList with the bucket-ordered list, so the users
            // converted on the next lines are in index order.
            Map<String,Integer> indexMap = getNetWorkIndex();
            ContractIndexModel mIndexModel = new ContractIndexModel();
            mIndexModel.setmIndexMap(indexMap);
            mIndexModel.setmUserList(DbOperation.shareUserModelToUserModel(processList));
            mResponse.setResult(mIndexModel);
        }
        // Recorded after every server call, successful or not, so the next call can tell whether
        // the org changed.
        orgId = mEntDep.getOrgId();


        }
        else
        {//非大集团或特殊组织，数据库取
            UserDao mUserDao = (UserDao) DaoFactory.getInstance().getDao(UserDao.class);
            // Returns null when the org's user count is missing, empty or not above zero, and the
            // index is then null too.
            List<UserModel> mUserList = getUserByOrg(mEntDep, mUserDao, isOnlyOwnMail);
            int noHideContactUserCount = getNoHideContactUserCount(mEntDep, mUserDao);
            Map<String,Integer> indexMap = getIndexInform(mUserList);
            ContractIndexModel mIndexModel = new ContractIndexModel();
            mIndexModel.setmIndexMap(indexMap);
            mIndexModel.setmUserList(mUserList);
            mResponse = new Response();
            mResponse.setResultCode(0);
            mResponse.setResult(mIndexModel);
            mResponse.setExtend("NO_HIDE_CONTACT_USER_COUNT", String.valueOf(noHideContactUserCount));
        }

        return mResponse;
    }

    /**
     * 根据一级菜单ID从数据库获取下属联系人列表
     * @param mEntModel 一级菜单Model
     * @param mUserDao 联系人表dao
     * @return 联系人列表
     */
    private List<UserModel> getUserByOrg(EntDepModel mEntModel,UserDao mUserDao
            ,boolean isOnlyOwnMail){
        List<UserModel> mSelectList = null;
        // Integer.parseInt throws NumberFormatException for a non-numeric count.
        if(mEntModel.getUserCount() != null
                && !mEntModel.getUserCount().equals("")
                && Integer.parseInt(mEntModel.getUserCount()) > 0){
            mSelectList = mUserDao.queryUserByOrgId(mEntModel.getOrgId(),isOnlyOwnMail,false);
        }
        return mSelectList;
    }
    /**
     * 根据一级菜单ID从数据库获取未隐藏的下属联系人个数
     * @param mEntModel 一级菜单Model
     * @param mUserDao 联系人表dao
     */
    private int getNoHideContactUserCount(EntDepModel mEntModel,UserDao mUserDao){
        return mUserDao.queryNoHideContactUserCount(mEntModel.getOrgId());
    }


    /**
     * Returns null for an empty processList. getNetWorkHeadsIndex always returns 0, so the letter
     * scan covers the whole reordered list.
     */
    private Map<String, Integer> getNetWorkIndex() {
        Map<String,Integer> mIndexMap = null;
        if(processList != null && processList.size() > 0){
            mIndexMap = new HashMap<String, Integer>();
            int pos = 0;
            if(pos < processList.size()){
                pos = getNetWorkHeadsIndex(processList, mIndexMap, pos);
            }
            if(pos < processList.size()){
               getNetWorkCharsIndex(mIndexMap, pos);//排序后拼音顺序
            }
        }
        return mIndexMap;
    }

    private void getNetWorkCharsIndex(Map<String, Integer> mIndexMap, int Pos) {
        // processList is swapped for the accumulated, bucket-ordered list before the scan, so the
        // recorded positions refer to that list.
        processList = firstChatAsc();
        String mChar = "";
        for(int i = Pos;i < processList.size();i++){
            // Records the first position of each first character among users whose sort weight is
            // not above zero, skipping the positive-weight users under "-2" at the front. Keys are
            // the stored character, not upper-cased.
            if(processList.get(i).getSortWeight() <= 0 && !mChar.equals(processList.get(i).getFirstChat())){//出现新的字符则记录下来
                mChar = processList.get(i).getFirstChat();
                mIndexMap.put(mChar, i);
            }
        }
    }

    /**
     * 获取拼音排序好的数据集合
     */
    private List<ShareUserModel> firstChatAsc(){
        map = getMap();
        for (ShareUserModel model : processList) {
            if(model != null) {
                // Upper-casing sends "z" to bucket "Z"; a character with no bucket, such as a
                // digit, goes to "#".
                String userFirstChat = model.getFirstChat().toUpperCase();
                // Positive-weight users are never bucketed here; they arrive through
                // sortWeightTemp instead.
                if (!StringUtils.isEmpty(userFirstChat) && model.getSortWeight() <= 0) {
                    if (map.containsKey(userFirstChat)) {
                        map.get(userFirstChat).add(model);
                    } else {
                        map.get("#").add(model);
                    }
                } else if(StringUtils.isEmpty(model.getFirstChat()) && model.getSortWeight() <= 0){
                    map.get("#").add(model);
                }
            }
        }

        List<ShareUserModel> ascList = new ArrayList<>();

        // The current page's positive-weight users join the "-2" bucket, which comes first;
        // because the buckets persist, each page adds to them.
        map.get(sectionKeys[0]).addAll(sortWeightTemp);

        for (int i = 0; i < sectionKeys.length; i++) {
            List<ShareUserModel> temp = map.get(sectionKeys[i]);
            if (temp != null && temp.size() > 0) {
                ascList.addAll(temp); //拼音排好序的数据集合
            }
        }

        return ascList;
    }

    /**
     * List按照字母排序后，使用字符串作为HashMap的key，做了一个映射
     */
    private Map<String,List<ShareUserModel>> getMap(){
        // Buckets are created only after a reset, so users from earlier pages of the same org stay
        // in them.
        if(map == null){
            map = new HashMap<>();
            for (int i = 0; i < sectionKeys.length; i++) {
                List<ShareUserModel> list = new ArrayList<>();
                map.put(sectionKeys[i], list);
            }
        }
        return map;
    }

    /**
     * 收集SortWeight大于0的联系人，并记录其索引位置
     * @param mUserList 联系人列表
     * @param mIndexMap 索引表
     * @param pos 开始位置
     * @return 首要联系人的索引位置
     */
    private int getNetWorkHeadsIndex(List<ShareUserModel> mUserList, Map<String, Integer> mIndexMap, int pos) {
       // Rebuilt on each call from users at pos onward whose sort weight is positive; "-2" always
       // maps to 0 because firstChatAsc puts that bucket first.
       sortWeightTemp = new ArrayList<>();
        for(int i = pos;i < mUserList.size();i++){
            if(mUserList.get(i).getSortWeight() > 0){
                sortWeightTemp.add(mUserList.get(i));
            }
        }
        mIndexMap.put("-2", 0);
        return 0;
    }

    /**
     * 本地根据全部用户和下属用户获取索引表
     * @param mUserList 指定从数据库获得的联联系人列表
     * @return 索引表
     */
    private Map<String, Integer> getIndexInform(List<UserModel> mUserList){
        Map<String, Integer> mIndexMap = null;
        // Each helper starts where the previous one stopped, so the list is read as three runs:
        // const users, then positive-weight users, then users by first character.
        if(mUserList != null && mUserList.size() > 0){
            mIndexMap = new HashMap<String, Integer>();
            int pos = mIndexConst(mUserList, mIndexMap);//记录第一个大V联系人
            if(pos < mUserList.size()){
                pos = mIndexHead(mUserList, mIndexMap, pos);//记录第一个首要联系人
            }
            if(pos < mUserList.size()){
                mIndexChar(mUserList, mIndexMap, pos);//记录拼音顺序
            }
        }
        return mIndexMap;
    }
    /**
     * 记录第一个大V联系人的位置
     * @param mUserList 联系人列表
     * @param mIndexMap 索引表
     * @return 第一个非大V联系人的位置
     */
    private int mIndexConst(List<UserModel> mUserList, Map<String, Integer> mIndexMap) {
        boolean mIsRecord = false;
        int positon = 0;
        for(int i = 0;i < mUserList.size();i++){
            // Example: isConstUser values 1,1,0 map "-1" to 0 and return 2. If every user is a
            // const user, the loop never breaks and 0 is returned.
            if((mUserList.get(i).getIsConstUser() > 0) && !mIsRecord){//记录第一个大V联系人的位置
                mIndexMap.put("-1", i);
                mIsRecord = true;
            }else if(mUserList.get(i).getIsConstUser() <= 0){
                positon = i;
                break;
            }
        }
        return positon;
    }
    /**
     * 记录第一个首要联系人的位置
     * @param mUserList 联系人列表
     * @param mIndexMap 索引表
     * @param Pos 开始位置
     * @return 第一个SortWeight不大于0的联系人位置
     */
    private int mIndexHead(List<UserModel> mUserList, Map<String, Integer> mIndexMap, int Pos) {
        boolean mIsRecord = false;
        for(int i = Pos;i < mUserList.size();i++){
            // Example: from Pos 2 with weights 5,3,0, "-2" maps to 2 and 4 is returned; if no
            // weight is zero or below, the Pos passed in comes back unchanged.
            if((mUserList.get(i).getSortWeight() > 0) && !mIsRecord && mUserList.get(i).getIsConstUser() <= 0){
                mIndexMap.put("-2", i);
                mIsRecord = true;
            }else if(mUserList.get(i).getSortWeight() <= 0){
                Pos = i;
                break;
            }
        }
        return Pos;
    }
    /**
     * 拼音顺序排列字符位置
     * @param mUserList 联系人列表
     * @param mIndexMap 索引表
     * @param Pos position之后开始记录uniqueChat
     */
    private void mIndexChar(List<UserModel> mUserList, Map<String, Integer> mIndexMap, int Pos) {
        String mChar = "";
        for(int i = Pos;i < mUserList.size();i++){
            // Expects equal first characters to be adjacent: A,A,B from Pos 5 map A to 5 and B to
            // 7, and a character that reappears later is overwritten with the later position.
            if(!(mUserList.get(i).getIsConstUser() > 0) && mUserList.get(i).getSortWeight() <= 0
                    && !mChar.equals(mUserList.get(i).getFirstChat())){//出现新的字符则记录下来
                mChar = mUserList.get(i).getFirstChat();
                mIndexMap.put(mChar, i);
            }
        }
    }
}
