// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DAccessPrivilege extends DKeyed {
    private long[] userAccountKeys;

    public long[] getUserAccountKeys() {
        return userAccountKeys;
    }

    public void setUserAccountKeys(long[] userAccountKeys) {
        this.userAccountKeys = userAccountKeys;
    }
}
