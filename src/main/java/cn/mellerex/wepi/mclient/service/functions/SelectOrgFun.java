/*
 * Serves org-tree queries in one of two modes, chosen by the "SELECT_ORG_FUN_BRANCHES" extra.
 * Child-node mode returns the direct sub-departments of the "fatherNode" extra as the response
 * list. Complete-nodes mode takes comma-separated permission node ids and walks their descendants
 * depth-first. Nodes that have children go into fatherNode and leaves into childNodesAll. When
 * there is more than one permission node, each node's ancestors are also walked up toward the
 * company id. The four instance lists are filled by the helpers during execute and combined at the
 * end into an EntUserPerModel. Any other mode value returns null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.EntUserPerModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectOrgFun implements Function {

    /**
     * These lists are instance fields rather than locals, so the recursive helpers can write to
     * them and execute reads them afterwards.
     */
    List<String> showNode = new ArrayList<String>();
    List<String> childNode = new ArrayList<String>();
    List<String> fatherNode = new ArrayList<String>();
    List<EntDepModel> childNodesAll = new ArrayList<EntDepModel>();

    @Override
    public void init(Map<String, String> params) {
    }

    @Override
    public Response execute(Request request) {

        Response reps = null;

        DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);

        if ("SELECT_ORG_FUN_CHILD_NODE".equals(request.getExtend("SELECT_ORG_FUN_BRANCHES"))) {

            String node = request.getExtend("fatherNode");

            List<EntDepModel> list = mDeptDao.queryDepartByOrg(node);

            reps = new Response();
            reps.setResultCode(0);

            reps.putList(list);

        } else if ("SELECT_COMPLETE_NODES".equals(request.getExtend("SELECT_ORG_FUN_BRANCHES"))) {

            // For example, "a,b" gives two starting nodes, and that count later decides how
            // fatherNodeDistinct behaves.
            String[] nodes = request.getExtend("permissionNodes").split(",");
            String companyId = request.getExtend("companyId");

            EntUserPerModel model = new EntUserPerModel();

            // The same array is passed as the starting nodes and as permissionNodes, whose length
            // drives fatherNodeDistinct.
            getNodeChildNodes(nodes, mDeptDao, companyId, nodes);

            for (int i = 0; i < nodes.length; i++) {
                // 开始取节点
                if (nodes.length > 1) {
                    // The ancestor walk runs only with several permission nodes. In that case
                    // fatherNodeDistinct always adds, so the node itself is appended too.
                    getFatherNode(nodes[i], companyId, mDeptDao, nodes);
                    fatherNodeDistinct(nodes[i], nodes);
                }
            }

            // Only leaf org ids are copied into childNode.
            for (int i = 0; i < childNodesAll.size(); i++) {

                childNode.add(childNodesAll.get(i).getOrgId());
            }

            // showNode lists father nodes before child nodes.
            showNode.addAll(fatherNode);
            showNode.addAll(childNode);

            model.fatherNode = fatherNode;
            model.permissions = nodes;
            model.showNode = showNode;
            model.childNode = childNode;

            reps = new Response();
            reps.setResultCode(0);
            reps.setResult(model);
        }
        return reps;
    }

    /**
     * Recursive depth-first walk. A node with children has fatherNodeDistinct run once per child
     * and is then appended to fatherNode before its children are visited. A node with no children
     * becomes a leaf entry.
     */
    private void getNodeChildNodes(String[] nodes, DeptDao mDeptDao, String companyId, String[] permissionNodes) {

        for (int i = 0; i < nodes.length; i++) {

            List<EntDepModel> tempChildNodes = mDeptDao.queryDepartByOrg(nodes[i]);

            if (tempChildNodes != null && tempChildNodes.size() > 0) {

                String[] temp = new String[tempChildNodes.size()];

                for (int j = 0; j < tempChildNodes.size(); j++) {

                    fatherNodeDistinct(nodes[i], permissionNodes);
                    temp[j] = tempChildNodes.get(j).getOrgId();
                }

                fatherNode.add(nodes[i]);

                getNodeChildNodes(temp, mDeptDao, companyId, permissionNodes);
            } else {

                // The leaf model carries only the org id, because only getOrgId is read from it
                // later.
                EntDepModel edModel = new EntDepModel();
                edModel.setOrgId(nodes[i]);
                childNodesAll.add(edModel);
            }
        }
    }

    /**
     * With exactly one permission node and the id already present, one occurrence is removed.
     * Otherwise the id is appended, so duplicates can accumulate.
     */
    private void fatherNodeDistinct(String nodes, String[] permissionNodes) {

        if (permissionNodes.length == 1 && fatherNode.contains(nodes)) {

            fatherNode.remove(nodes);

        } else {

            fatherNode.add(nodes);
        }
    }

    private void getFatherNode(String currNode, String companyId, DeptDao mDeptDao, String[] permissionNodes) {

        // Recursion stops at the company id, at a node whose parent is the company, or at an id
        // the DAO cannot find. For a chain D→C→B→company, starting at D records C, then B, and
        // stops there.
        if (!currNode.equals(companyId)) {

            EntDepModel currDepModel = mDeptDao.queryOrgById(currNode);

            if (currDepModel != null && companyId.equals(currDepModel.getParentId())) {

                return;
            } else if (currDepModel != null) {

                fatherNodeDistinct(currDepModel.getParentId(), permissionNodes);

                getFatherNode(currDepModel.getParentId(), companyId, mDeptDao, permissionNodes);
            }

        } else {

            return;
        }
    }

    /**
     * Returns null for a null or empty list, otherwise the set of user ids.
     */
    private Set<String> getUserSet(List<UserModel> mTemp) {

        Set<String> dataSet = null;

        if (mTemp != null && mTemp.size() > 0) {

            dataSet = new HashSet<String>();

            for (int i = 0; i < mTemp.size(); i++) {

                dataSet.add(mTemp.get(i).getUserId());
            }
        }

        return dataSet;

    }

}
