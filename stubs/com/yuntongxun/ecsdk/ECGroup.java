// Stand-in for Yuntongxun ECSDK's ECGroup: an IM group's id and name.
package com.yuntongxun.ecsdk;

public class ECGroup {

    private String groupId;
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
