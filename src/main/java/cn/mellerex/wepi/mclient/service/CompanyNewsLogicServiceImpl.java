/*
 * Routes company-article requests to the server by function number. For each call, execute
 * configures a new NetworkServiceHelper with a body action and a fixed head target and type, then
 * posts synchronously and parses the reply as CompanyNewsModel. The private builders assemble
 * fixed CompanyNewsModel data in memory: one detailed article, five recommended entries and twenty
 * search entries.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 企业咨询逻辑层
 */
public class CompanyNewsLogicServiceImpl implements SpecialService {

    @Override
    public void init(Map<String, String> params) {
    }

    @Override
    public Response execute(Request request) {
        // The reply stays null unless a case matches, so any function number other than 1 to 5
        // makes execute return null.
        Response resp = null;
        // Creating the helper per call keeps body action, head and size settings from leaking
        // between requests.
        NetworkServiceHelper helper = new NetworkServiceHelper();
        // Each case differs in its body action. All five share the same head target and type, and
        // case 2 also sends a size.
        switch (request.getFunctionNumber()){
            case 1:
                //获取文章详情
                helper.setBodyAction("32");
                helper.setHeadTo("S2003");
                helper.setHeadType("2003");
                resp = helper.doSyncPost(request, CompanyNewsModel.class);
                break;

            case 2:
                //获取推荐系列文章
                helper.setBodyAction("28");
                helper.setHeadTo("S2003");
                helper.setHeadType("2003");
                // Case 2 requires the request parameter to be a CompanyNewsModel. Any other type
                // throws ClassCastException, and a null parameter fails on getSize before anything
                // is posted.
                helper.setBodySize(((CompanyNewsModel) request.getParam()).getSize());
                resp = helper.doSyncPost(request, CompanyNewsModel.class);
                break;

            case 3:
                //我的收藏
                helper.setBodyAction("30");
                helper.setHeadTo("S2003");
                helper.setHeadType("2003");
                resp = helper.doSyncPost(request, CompanyNewsModel.class);
                break;

            case 4:
                //收藏文章
                helper.setBodyAction("29");
                helper.setHeadTo("S2003");
                helper.setHeadType("2003");
                resp = helper.doSyncPost(request, CompanyNewsModel.class);
                break;

            case 5:
                //喜欢文章
                helper.setBodyAction("31");
                helper.setHeadTo("S2003");
                helper.setHeadType("2003");
                resp = helper.doSyncPost(request, CompanyNewsModel.class);
                break;
            default:
                break;
        }
        // The Response from doSyncPost is returned as is, or null for an unmatched function
        // number.
        return resp;
    }

    /**
     * Builds one fully populated CompanyNewsModel with a single picture file name in its list, a
     * long description, and fixed id and type fields.
     */
    private CompanyNewsModel getDetailDate(){
        List<String> pic = new ArrayList<String>();
        pic.add("9d7c06db-b824-4a8e-b62b-d75c07249a72.png");
        return new CompanyNewsModel(
                "蓝海数码集团",
                "037739650eb24e319c5005037fd4dc90.jpg",
                "蓝海数码集团成立于2001年，是由原青松网络集团与原蓝海数码集团两个实力雄厚的公司合并组成的，是示例电信的全资子公司，拥有多项集成及行业资质。",
                "示例省示例市示例区示例路1号示例大厦B座",
                "400-555-0100",
                "软件",
                pic,"115247",
                "产品介绍","1");
    }


    /**
     * Produces five short entries, each with an id, a title and a category, in descending id
     * order.
     */
    private ModelList<CompanyNewsModel> getRecomDate(){
        CompanyNewsModel model1 = new CompanyNewsModel("115210","网通长途接入号","通讯服务");
        CompanyNewsModel model2 = new CompanyNewsModel("115209","联通长途接入号","通讯服务");
        CompanyNewsModel model3 = new CompanyNewsModel("115208","铁通IP接入号","通讯服务");
        CompanyNewsModel model4 = new CompanyNewsModel("115207","网通IP接入号","通讯服务");
        CompanyNewsModel model5 = new CompanyNewsModel("115206","移动IP接入号","通讯服务");
        List<CompanyNewsModel> listModel = new ArrayList<CompanyNewsModel>();
        listModel.add(model1);
        listModel.add(model2);
        listModel.add(model3);
        listModel.add(model4);
        listModel.add(model5);
        // The list is wrapped in a ModelList through addModelList, which is the container shape
        // that list results use here.
        ModelList<CompanyNewsModel> comModelList = new ModelList<CompanyNewsModel>();
        comModelList.addModelList(listModel);
        return comModelList;
    }

    /**
     * Produces twenty entries, each with an id, a name and an industry. The ids are increasing but
     * not contiguous, for example 2319 is followed by 2321.
     */
    private ModelList<CompanyNewsModel> getSearchlDate(){
        CompanyNewsModel model1 = new CompanyNewsModel("2313","示例企业一","木材加工");
        CompanyNewsModel model2 = new CompanyNewsModel("2314","示例企业二","婚纱摄影");
        CompanyNewsModel model3 = new CompanyNewsModel("2315","示例企业三","首饰、发饰");
        CompanyNewsModel model4 = new CompanyNewsModel("2316","示例企业四","房屋建设");
        // Some entries carry an empty industry string instead of null.
        CompanyNewsModel model5 = new CompanyNewsModel("2317","示例企业五","");
        CompanyNewsModel model6 = new CompanyNewsModel("2318","示例企业六","经贸");
        CompanyNewsModel model7 = new CompanyNewsModel("2319","佛山市禅城区人民代表大会常务委员会","经贸");
        CompanyNewsModel model8 = new CompanyNewsModel("2321","示例企业七","广播电视设备");
        CompanyNewsModel model9 = new CompanyNewsModel("2322","示例企业八","玩具制造");
        CompanyNewsModel model10 = new CompanyNewsModel("2323","示例企业九","汽车修理");
        CompanyNewsModel model11 = new CompanyNewsModel("2324","示例企业十","印染");
        CompanyNewsModel model12 = new CompanyNewsModel("2325","示例企业十一","公路建设");
        CompanyNewsModel model13 = new CompanyNewsModel("2326","示例企业十二","航运货运");
        CompanyNewsModel model14 = new CompanyNewsModel("2328","示例企业十三","投资管理");
        CompanyNewsModel model15 = new CompanyNewsModel("2331","示例企业十四","时装销售");
        CompanyNewsModel model16 = new CompanyNewsModel("2332","示例企业十五","经贸");
        CompanyNewsModel model17 = new CompanyNewsModel("2333","示例企业十六","驾驶员培训");
        CompanyNewsModel model18 = new CompanyNewsModel("2334","示例企业十七","");
        CompanyNewsModel model19 = new CompanyNewsModel("2336","示例企业十八","机电设备制造");
        CompanyNewsModel model20 = new CompanyNewsModel("2337","示例企业十九","");
        List<CompanyNewsModel> listModel = new ArrayList<CompanyNewsModel>();
        listModel.add(model1);
        listModel.add(model2);
        listModel.add(model3);
        listModel.add(model4);
        listModel.add(model5);
        listModel.add(model6);
        listModel.add(model7);
        listModel.add(model8);
        listModel.add(model9);
        listModel.add(model10);
        listModel.add(model11);
        listModel.add(model12);
        listModel.add(model13);
        listModel.add(model14);
        listModel.add(model15);
        listModel.add(model16);
        listModel.add(model17);
        listModel.add(model18);
        listModel.add(model19);
        listModel.add(model20);
        ModelList<CompanyNewsModel> comModelList = new ModelList<CompanyNewsModel>();
        comModelList.addModelList(listModel);
        return comModelList;
    }
}
