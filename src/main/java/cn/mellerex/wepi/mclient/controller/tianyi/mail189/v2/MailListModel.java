/*
 * Carries one mail list result: a list of MailHeader entries and a long count, each stored and
 * returned as given.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

import cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.vo.MailHeader;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

public class MailListModel extends BaseModel {

    private static final long serialVersionUID = 5752243692236563227L;
    /**
     * Set on its own and not derived from the size of mailHeaderList.
     */
    private long count;
    private List<MailHeader> mailHeaderList;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public List<MailHeader> getMailHeaderList() {
        return mailHeaderList;
    }

    public void setMailHeaderList(List<MailHeader> mailHeaderList) {
        this.mailHeaderList = mailHeaderList;
    }
}
