// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DUser extends DKeyed implements IExtendable {
    private DUserGroupUser[] userGroupUsers;
    private DUDAInstance userDefinedAttributes;

    public DUserGroupUser[] getUserGroupUsers() {
        return userGroupUsers;
    }

    public void setUserGroupUsers(DUserGroupUser[] userGroupUsers) {
        this.userGroupUsers = userGroupUsers;
    }

    public DUDAInstance getUserDefinedAttributes() {
        return userDefinedAttributes;
    }

    public void setUserDefinedAttributes(DUDAInstance userDefinedAttributes) {
        this.userDefinedAttributes = userDefinedAttributes;
    }
}
