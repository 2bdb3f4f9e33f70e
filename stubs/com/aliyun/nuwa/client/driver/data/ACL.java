// Stand-in for the coordination driver's access control entry (com.aliyun.nuwa.client.driver.data.ACL);
// the driver hands it on as Apache ZooKeeper's ACL.
package com.aliyun.nuwa.client.driver.data;

/**
 * Permission bits granted to one identity (scheme and id, e.g. "world" / "anyone").
 */
public class ACL {
    private final int perms;
    private final String scheme;
    private final String id;

    public ACL(int perms, String scheme, String id) {
        this.perms = perms;
        this.scheme = scheme;
        this.id = id;
    }

    public int getPerms() {
        return perms;
    }

    public String getScheme() {
        return scheme;
    }

    public String getId() {
        return id;
    }
}
