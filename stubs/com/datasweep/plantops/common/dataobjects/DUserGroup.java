// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DUserGroup extends DKeyed {
    private DUserGroupUser[] userGroupUsers;

    public DUserGroupUser[] getUserGroupUsers() {
        return userGroupUsers;
    }

    public void setUserGroupUsers(DUserGroupUser[] userGroupUsers) {
        this.userGroupUsers = userGroupUsers;
    }
}
