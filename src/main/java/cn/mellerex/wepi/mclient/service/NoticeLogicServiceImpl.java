/*
 * Keeps request notices in the local NoticeDao store in step with the server. execute chooses the
 * work by function number. Case 1 posts a status query for one request and writes the returned
 * status onto that request's stored records. Case 2 fetches the notice list and passes it to
 * datatoDB, which sorts each item into rows to insert or rows whose status to update. Case 3
 * stores the notice passed in the request and, when it belongs to the user's current company,
 * deletes the stored company and user info. User and company ids come from shared preferences, and
 * a per-user first-load flag is read in case 2 and cleared at the end of datatoDB.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.NoticeDao;
import cn.mellerex.wepi.mclient.dao.UserInfoDao;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取信息列表，动态查询网络信息列表保存到数据库，动态查询
 */

public class NoticeLogicServiceImpl implements SpecialService {
    private BaseSharedPreferences sp;
    /**
     * Result code of a successful server reply; cases 1 and 2 touch the database only when the
     * response carries it.
     */
    private final int SERVER_SUCESS = 0;
    /**
     * Scratch lists that live for one datatoDB call. savaList holds notices to update or insert by
     * request id, and updataList holds status-only updates. Both are null between calls.
     */
    private List<EntNoticeModel> savaList = null;
    private List<EntNoticeModel> updataList = null;
    /**
     * Copied from the per-user IS_FRIST_LOAD_NODE preference in case 2, before datatoDB reads it.
     * When true, accepted or rejected notices about other users that have no stored record are
     * skipped.
     */
    private boolean isFristLoadNode = false;
    @Override
    public void init(Map<String, String> params) {
    }

    @Override
    public Response execute(Request request) {
        // sp is assigned on each execute call rather than in init. datatoDB writes the first-load
        // flag through this field, so it depends on execute having set it.
        sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
        Response resp = null;
        NetworkServiceHelper helper = new NetworkServiceHelper();

        // Function numbers other than 1 to 3 fall through with resp still null, so the caller gets
        // null back.
        switch (request.getFunctionNumber()) {
            // 查询状态变更过的申请列表或新增的申请列表（返回的列表为动态信息）
            case 1:
                helper.setBodyAction("24");
                helper.setHeadTo("S2003");
                helper.setHeadType("2003");
                resp = helper.doSyncPost(request, EntNoticeModel.class);
                if (resp.getResultCode() == SERVER_SUCESS) {
                    EntNoticeModel model = (EntNoticeModel) resp.getResult();
                       //或得当前企业的id
                    String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
                    // A successful reply can still carry no model; then nothing is written.
                    if (model != null) {
                        model.setCurrentCmpId(cmpId);
                        NoticeDao noticDao = (NoticeDao) DaoFactory.getInstance()
                                .getDao(NoticeDao.class);
                        EntNoticeModel reqEntity = (EntNoticeModel) request
                                .getParam();
                        // savaDatainDB runs first to update or insert the request's own record
                        // with the server status. updataDataState then refreshes the current
                        // status on records found for that request id and user.
                        savaDatainDB(noticDao, model, reqEntity);
                        updataDataState(noticDao, model, reqEntity);
                    }
                }
                break;
            // 获取新的通知列表信息
            case 2:
                // Defaults to true, so a user with no stored flag counts as a first load. The flag
                // is cleared only at the end of datatoDB, which runs only when the reply succeeds
                // and the list is non-empty.
                isFristLoadNode = sp.getBooleanByUserId(userId, "IS_FRIST_LOAD_NODE", true);
                helper.setBodyAction("23");
                helper.setHeadTo("S2003");
                helper.setHeadType("2003");
                resp = helper.doSyncPost(request, EntNoticeModel.class);
                if (resp.getResultCode() == SERVER_SUCESS) {
                    NoticeDao noticDao = (NoticeDao) DaoFactory.getInstance()
                            .getDao(NoticeDao.class);
                    // 访问网络成功获取数据
                    List<EntNoticeModel> modelList = (List<EntNoticeModel>) resp
                            .getResultList();
                    if (modelList != null && modelList.size() > 0) {
                        datatoDB(modelList, noticDao);
                    }
                }
                break;
            // 是否同意加入该企业
            case 3:
                // The notice comes in as the request parameter, and unlike cases 1 and 2 no
                // network call is made.
                EntNoticeModel model = (EntNoticeModel) request.getParam();
                String cmpId = BaseSharedPreferences.getInstance(WepiApp.getInstance()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
                String userName = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString("LOG_USER_REALNAME", "");
                model.setCurrentCmpId(cmpId);
                // If the logged-in real name equals the notice's user name, the notice's user id
                // becomes the relevant user; otherwise its user name does.
                if (userName.equals(model.getUserName())) {
                    model.setRelevantUserId(model.getUserId());
                } else {
                    model.setRelevantUserId(model.getUserName());
                }
                NoticeDao noticDao = (NoticeDao) DaoFactory.getInstance()
                        .getDao(NoticeDao.class);
                // updateByRequestId returns the number of rows changed. 0 means no stored record
                // has this request id, so the notice is inserted instead. savaDatainDB and
                // datatoDB use the same update-or-insert step.
                if (noticDao.updateByRequestId(model, "HAS_SEE") == 0) {
                    noticDao.save(model);
                }
                //如果删除数据库该企业id
                CompanyDao companyDao = (CompanyDao) DaoFactory.getInstance()
                        .getDao(CompanyDao.class);
                // Company and user info are deleted only when the notice's company id equals the
                // company the user is currently logged into.
                if (cmpId.equals(model.getCompanyId())) {
                    companyDao.deleteCompany();
                    UserInfoDao.deleteByUserId(userId);
                }
                // Case 3 always reports code 0 and returns the company id, company name and
                // relevant user id in the extend map under these keys.
                resp = new Response();
                resp.setExtend("companyId", model.getCompanyId());
                resp.setExtend("companyName", model.getCompanyName());
                resp.setExtend("relevatUserId", model.getRelevantUserId());
                resp.setResultCode(0);
                break;
        }
        return resp;

    }

    /**
     * 保存有差异的数据并更改状态
     * @param noticDao
     * @param model
     */
    private void updataDataState(NoticeDao noticDao, EntNoticeModel model,
                                 EntNoticeModel reqMode) {
        String userId = BaseSharedPreferences.getInstance(
                WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID,
                "");
        List<EntNoticeModel> list = noticDao.queryNoticeListByRequestId(reqMode
                .getRequestId(), userId);
        // The request id is copied from the request entity so updateNoticeCurrentStaus targets the
        // same request that was just queried.
        model.setRequestId(reqMode.getRequestId());
        // Status is updated only when at least one stored notice exists for this request and user.
        if (list != null && list.size() > 0) {
            noticDao.updateNoticeCurrentStaus(model);
        }
    }

    /**
     * 保存数据并更改动态数据状态
     * @param noticDao
     * @param model
     */
    private void savaDatainDB(NoticeDao noticDao, EntNoticeModel model,
                              EntNoticeModel reqEntity) {
        // The server status goes into both status and current status, along with the last update
        // time. The request entity, not the server model, is what gets stored.
        reqEntity.setStatus(model.getStatus());
        reqEntity.setCurrentStaus(model.getStatus());
        reqEntity.setLastUpdateTime(model.getLastUpdateTime());
        if (noticDao.updateByRequestId(reqEntity, "HAS_SEE") == 0) {
            noticDao.save(reqEntity);
        }
    }

    /**
     * Counts stored unread notices for a user, capped at 99. For example, 150 unread gives 99, 5
     * gives 5, and none or a null list gives 0.
     */
    private int getUnReadNotice(NoticeDao dao, String useId) {
        int unreadCount = 99;
        // 通过已读未读来审查未读信息列表
        List<EntNoticeModel> unreadNotices = dao.queryUnReadNoticeList("false",
                useId);
        if (unreadNotices != null && unreadNotices.size() > 0) {
            if (unreadNotices.size() <= unreadCount)
                unreadCount = unreadNotices.size();
        } else {
            unreadCount = 0;
        }
        return unreadCount;
    }

    /**
     * 神序列处理网络数据
     * @param list
     * @param dao
     */
    private void datatoDB(List<EntNoticeModel> list, NoticeDao dao) {
        // Read once per call and stamped onto the incoming notices.
        String userId = BaseSharedPreferences
                .getInstance(WepiApp.getApplication()).getString(
                        SPConfig.LOG_USER_ID, "");
        String cmpId = BaseSharedPreferences
                .getInstance(WepiApp.getApplication()).getString(
                        SPConfig.LOG_USER_COMPANY_ID, "");

        // The count is taken before the new list is stored, so it reflects notices already saved.
        // A positive count sets the unReadNotice_ flag for this user; zero leaves the flag as it
        // was.
        int unReadNoticeNum = getUnReadNotice(dao, userId);
        if (unReadNoticeNum > 0) {
            BaseSharedPreferences
                    .getInstance(WepiApp.getApplication())
                    .setBoolean(
                            "unReadNotice_" + userId,
                            true);
        }
        savaList = new ArrayList<EntNoticeModel>();
        updataList = new ArrayList<EntNoticeModel>();
        List<EntNoticeModel> proList = null;
        // Every item gets current status equal to status and hasSee "false". Pending items go to
        // savaList. Non-pending items that have stored records produce status updates. Non-pending
        // items without stored records are saved only if accepted or rejected.
        for (int i = 0; i < list.size(); i++) {
            EntNoticeModel model = list.get(i);
            model.setCurrentCmpId(cmpId);
            model.setCurrentStaus(model.getStatus());
            model.setHasSee("false");
            // 进行数据预处理返回两个集合
            // 添加集合
            if ("PENDING".equals(model.getStatus())
                    && model.getApplyType() == 0) {
                model.setRelevantUserId(model.getUserId());
                savaList.add(model);
            }

            // Pending type-1 items made by the current user are not saved. For the rest, the
            // sender's id moves to relevantUserId and userId becomes the current user. For
            // example, item userId u2 with current user u1 gives relevant u2 and userId u1.
            if ("PENDING".equals(model.getStatus())
                    && model.getApplyType() == 1
                    && !userId.equals(model.getUserId())) {
                model.setRelevantUserId(model.getUserId());
                model.setUserId(userId);
                savaList.add(model);
            }

            if (!"PENDING".equals(model.getStatus())) {
                // Looks up stored notices for this request id under the current user.
                proList = dao.queryNoticeListByRequestId(model.getRequestId(),
                        userId);
                // 判定列表不为空，或长度大约1
                if (proList != null && proList.size() > 0) {
                    // The fresh entity carries only request id, status, current status and user
                    // id, so the update changes status fields without copying the rest of the
                    // server item.
                    EntNoticeModel entity = new EntNoticeModel();
                    for (int j = 0; j < proList.size(); j++) {
                        entity.setCurrentStaus(model.getStatus());
                        entity.setRequestId(model.getRequestId());
                        entity.setStatus(model.getStatus());
                        if (StringUtils.isEmpty(entity.getUserId())) {
                            entity.setUserId(userId);
                        }
                        updataList.add(entity);
                    }
                } else if (proList == null || proList.size() == 0) {
                    if ("ACCEPTED".equals(model.getStatus())
                            || "REJECTED".equals(model
                            .getStatus())) {
                        if (userId.equals(model.getUserId())) {
                            model.setRelevantUserId(userId);
                        } else {
                            if ("ACCEPTED".equals(model.getStatus())
                                    || "REJECTED".equals(model.getStatus())) {
                                // On a user's first load, outcomes of other users' requests are
                                // skipped instead of saved. The user's own requests are still
                                // saved, with the current user as relevant user.
                                if (isFristLoadNode) {
                                    continue;
                                }
                            }
                            model.setRelevantUserId(model.getUserId());
                            model.setUserId(userId);
                        }
                        savaList.add(model);
                    }
                }
            }
        }
        // Each collected notice is updated by request id, or inserted when no row changed. An
        // empty user id is filled with the current user only on insert.
        if (savaList != null && savaList.size() > 0) {
            for (int i = 0; i < savaList.size(); i++) {
                EntNoticeModel bean = savaList.get(i);
                if (dao.updateByRequestId(bean, "HAS_SEE") == 0) {
                    if (StringUtils.isEmpty(bean.getUserId())) {
                        bean.setUserId(userId);
                    }
                    dao.save(bean);
                }
            }
        }

        if (updataList != null && updataList.size() > 0) {
            for (int i = 0; i < updataList.size(); i++) {
                EntNoticeModel bean = updataList.get(i);
                dao.updateNoticeCurrentStaus(bean);
            }
        }

        // Lists are released so the fields are null again between calls.
        if (savaList != null) {
            savaList.clear();
            savaList = null;
        }
        if (updataList != null) {
            updataList.clear();
            updataList = null;
        }
        // Later syncs are no longer the first load.
        sp.setBooleanByUserId(userId, "IS_FRIST_LOAD_NODE", false);
    }

}
